/*
 * Keeps the player's client settings in static byte fields, lets the user edit them on three
 * tabbed pages of one list, and sends each edited page back to the server. loadSettings fills the
 * fields from a server message. onEnter and buildMenu copy one page's fields into the selections
 * array, and onKey cycles those entries through the option strings. saveSettings copies the array
 * back into the fields of the current page and writes a message whose bytes follow the load order.
 * The static getters let other code look up channel display modes and the actions bound to number
 * keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends Screen implements ActionListener {
    /**
     * Passed to ScreenPainter.loadPages here and by ShortcutScreen, so both screens draw the same
     * tab bar.
     */
    protected static final byte[] iconIds = {66, 67, 68, 121};
    private PointerList menu;
    private String[] itemNames;
    private String[][] optionValues;
    /**
     * Per-row index into the matching optionValues row; it holds copies of the static fields, so
     * edits reach those fields only when saveSettings runs.
     */
    private byte[] selections;
    /**
     * Each mode below is an index into the option strings of its row in buildMenu, for example 0
     * to 2 for the three-option rows.
     */
    private static byte playerCountMode;
    public static byte playerNameMode;
    public static byte mercenaryNameMode;
    private static byte worldChannelMode;
    private static byte gossipMode;
    private static byte guildChannelMode;
    private static byte campChannelMode;
    private static byte teamChannelMode;
    private static byte personalChannelMode;
    private static byte rebateNoticeMode;
    private static byte teamInviteMode;
    private static byte tradeInviteMode;
    private static byte cutInviteMode;
    private static byte teamPkMode;
    public static byte miniMapMode;
    public static byte shadowMode;
    public static byte timeSwitchMode;
    public static byte operationHintMode;
    /**
     * Each key action is an index 0 to 5 into the six shared options of page 1, returned by
     * keyToSetting and searched by indexOfKey.
     */
    private static byte key7Action;
    private static byte key8Action;
    private static byte key9Action;
    private static byte keyStarAction;
    private static byte key0Action;
    private static byte keyHashAction;
    private static byte savedValueCount;
    /**
     * Public; this class only fills it, with savedValueCount ints from loadSettings.
     */
    public static int[] savedValues;
    /**
     * ShortcutScreen sets this to 100 before pushing a new SettingsScreen; onEnter then opens on
     * page 2 and resets it to 0.
     */
    protected static byte returnState;

    /**
     * Reads 24 mode bytes in field order, then a count byte and that many ints, then one more byte
     * stored on the player's settings object. The byte order must match the incoming message, and
     * the three page layouts in saveSettings reuse spans of the same order.
     */
    public static void loadSettings(NetMessage message) {
        playerCountMode = message.readByte();
        playerNameMode = message.readByte();
        mercenaryNameMode = message.readByte();
        worldChannelMode = message.readByte();
        gossipMode = message.readByte();
        guildChannelMode = message.readByte();
        campChannelMode = message.readByte();
        teamChannelMode = message.readByte();
        personalChannelMode = message.readByte();
        rebateNoticeMode = message.readByte();
        teamInviteMode = message.readByte();
        tradeInviteMode = message.readByte();
        cutInviteMode = message.readByte();
        teamPkMode = message.readByte();
        miniMapMode = message.readByte();
        shadowMode = message.readByte();
        timeSwitchMode = message.readByte();
        operationHintMode = message.readByte();
        key7Action = message.readByte();
        key8Action = message.readByte();
        key9Action = message.readByte();
        keyStarAction = message.readByte();
        key0Action = message.readByte();
        keyHashAction = message.readByte();
        savedValueCount = message.readByte();
        // A count of 0 gives an empty array and the loop below reads no ints.
        savedValues = new int[savedValueCount];

        for (byte index = 0; index < savedValueCount; ++index) {
            savedValues[index] = message.readInt();
        }

        byte flag = message.readByte();
        GameWorld.getInstance().getPlayer().getSettings().settingFlag = flag;
    }

    public final void update() {
    }

    /**
     * Marks the game busy, shows the key hint line, then builds the list for the tab ScreenPainter
     * reports and starts in state 102, where the tab bar is drawn in its focused form and no row
     * has the cursor.
     */
    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("\u79fb\u52a8\u5149\u6807;");
        buffer.append(GameConfig.leftRightKeyLabel).append("\u4fee\u6539\u8bbe\u7f6e;");
        buffer.append(GameConfig.leftSoftKeyLabel).append("\u786e\u8ba4");
        buffer.append(GameConfig.rightSoftKeyLabel).append("\u8fd4\u56de");
        ScreenPainter.showMessage(buffer.toString());
        ScreenPainter.loadPages(iconIds);
        // returnState 100 means the user came back from the shortcut tab, so the last settings
        // page is shown; clearing it keeps later entries on the current tab.
        if (returnState == 100) {
            ScreenPainter.setPageIndex(2);
            this.buildMenu(ScreenPainter.getPageIndex());
            returnState = 0;
        } else {
            this.buildMenu(ScreenPainter.getPageIndex());
        }

        super.state = 102;
    }

    /**
     * Replaces the list and the three parallel arrays for one page; itemNames, optionValues and
     * selections must have the same length, since paintItem and onKey index all three by row.
     * Pages outside 0 to 2 assign none of them, so the previous page's arrays stay.
     */
    private void buildMenu(int page) {
        this.menu = new PointerList();
        short padding = 8;
        // Row height is the font line height plus 8 pixels, so with a 12-pixel line each row is 20
        // pixels tall.
        int itemHeight = FontMetrics.lineHeight + padding;
        short itemCount;
        if (page == 0) {
            this.itemNames = new String[]{"\u73a9\u5bb6\u6570\u76ee", "\u73a9\u5bb6\u540d\u5b57", "\u4f63\u5175\u540d\u5b57", "\u4e16\u754c\u9891\u9053", "\u8c23\u8a00\u4fe1\u606f", "\u516c\u4f1a\u9891\u9053", "\u9635\u8425\u9891\u9053", "\u961f\u4f0d\u9891\u9053", "\u4e2a\u4eba\u9891\u9053", "\u8fd4\u5229\u901a\u77e5"};
            this.optionValues = new String[][]{{"0", "5", "10"}, {"\u9690\u85cf", "\u663e\u793a"}, {"\u9690\u85cf", "\u663e\u793a"}, {"\u663e\u793a", "\u5c4f\u853d", "\u9690\u85cf"}, {"\u663e\u793a", "\u5c4f\u853d"}, {"\u663e\u793a", "\u5c4f\u853d", "\u9690\u85cf"}, {"\u663e\u793a", "\u5c4f\u853d", "\u9690\u85cf"}, {"\u663e\u793a", "\u5c4f\u853d", "\u9690\u85cf"}, {"\u663e\u793a", "\u5c4f\u853d", "\u9690\u85cf"}, {"\u663e\u793a", "\u5c4f\u853d", "\u9690\u85cf"}};
            this.selections = new byte[]{playerCountMode, playerNameMode, mercenaryNameMode, worldChannelMode, gossipMode, guildChannelMode, campChannelMode, teamChannelMode, personalChannelMode, rebateNoticeMode};
        } else if (page == 1) {
            this.itemNames = new String[]{"7\u952e", "8\u952e", "9\u952e", "*\u952e", "0\u952e", "#\u952e"};
            String[] keyOptions = new String[]{"\u5c5e\u6027", "\u80cc\u5305", "\u88c5\u5907", "\u4efb\u52a1", "\u804a\u5929", "\u5730\u56fe/\u73a9\u5bb6\u4ea4\u4e92"};
            // All six key rows share one option array, so every key action is an index 0 to 5 into
            // it.
            this.optionValues = new String[][]{keyOptions, keyOptions, keyOptions, keyOptions, keyOptions, keyOptions};
            this.selections = new byte[]{key7Action, key8Action, key9Action, keyStarAction, key0Action, keyHashAction};
        } else if (page == 2) {
            this.itemNames = new String[]{"\u7ec4\u961f\u9080\u8bf7", "\u4ea4\u6613\u9080\u8bf7", "\u5207\u78cb\u9080\u8bf7", "\u7ec4\u961fPK", "\u8ff7\u4f60\u5730\u56fe", "\u663e\u793a\u9634\u5f71", "\u65f6\u95f4\u5f00\u5173", "\u64cd\u4f5c\u63d0\u793a"};
            this.optionValues = new String[][]{{"\u624b\u52a8\u5904\u7406", "\u81ea\u52a8\u63a5\u53d7", "\u81ea\u52a8\u62d2\u7edd"}, {"\u624b\u52a8\u5904\u7406", "\u81ea\u52a8\u62d2\u7edd"}, {"\u624b\u52a8\u5904\u7406", "\u81ea\u52a8\u62d2\u7edd"}, {"\u5426", "\u662f"}, {"\u5426", "\u662f"}, {"\u5426", "\u662f"}, {"\u5426", "\u662f"}, {"\u5426", "\u662f"}};
            this.selections = new byte[]{teamInviteMode, tradeInviteMode, cutInviteMode, teamPkMode, miniMapMode, shadowMode, timeSwitchMode, operationHintMode};
        }

        itemCount = (short) this.itemNames.length;
        this.menu.init(itemCount, itemHeight, true, true, true);
        this.menu.setItemRenderer(this);
        // Cursor -1 matches no row index, so paintItem draws no arrows until a key puts the cursor
        // into the list.
        this.menu.setCursor((short) -1);
    }

    /**
     * State 102 moves between tabs and state 101 edits rows; in state 102 keys other than those
     * tested here are dropped, while in state 101 they go to the list.
     */
    public final void onKey(int key) {
        if (super.state == 102) {
            // Entering the list puts the cursor on the first row shown and switches to edit state
            // 101.
            if (key == 21 || key == 5) {
                this.menu.setCursor(this.menu.getFirstVisible());
                super.state = 101;
                return;
            }

            if (key == 22) {
                this.pop();
                return;
            }

            byte page;
            if (key == 1) {
                this.menu.setCursor(this.menu.getFirstVisible());
                super.state = 101;
                return;
            }

            if (key == 0) {
                // Key 0 moves one tab left unless already on page 0; the list is rebuilt from
                // whatever page index ScreenPainter holds afterwards.
                if ((page = ScreenPainter.getPageIndex()) > 0) {
                    ScreenPainter.handlePageCommand(key);
                    this.buildMenu(ScreenPainter.getPageIndex());
                }
            } else if (key == 2) {
                // page keeps the index from before handlePageCommand, so from page 1 the tab moves
                // to 2 and the check below fails; on page 2 the move is skipped and the shortcut
                // screen opens instead.
                if ((page = ScreenPainter.getPageIndex()) + 1 < 3) {
                    ScreenPainter.handlePageCommand(key);
                    this.buildMenu(ScreenPainter.getPageIndex());
                }
                // Moving right from the last settings page opens the shortcut editor
                if (page == 2) {
                    // ShortcutScreen comes back by the same clear-and-push route, setting
                    // returnState to 100 so page 2 reopens.
                    ScreenManager.getInstance().clear();
                    this.delegatePush(new ShortcutScreen());
                }
            }
        } else if (super.state == 101) {
            // Key 3 on the first row leaves the list; the page's edits are sent before focus goes
            // back to the tab bar.
            if (key == 3 & this.menu.getCursor() == 0) {
                this.menu.setCursor((short) -1);
                this.saveSettings();
                super.state = 102;
                return;
            }

            byte value;
            if (key == 0) {
                value = this.selections[this.menu.getCursor()];
                // Adding length minus 1 before the modulo steps back without going negative: value
                // 0 in a three-option row gives (0 + 2) % 3 = 2, wrapping to the last option.
                int previous = (value + this.optionValues[this.menu.getCursor()].length - 1) % this.optionValues[this.menu.getCursor()].length;
                this.selections[this.menu.getCursor()] = (byte) previous;
                return;
            }

            if (key == 2) {
                value = this.selections[this.menu.getCursor()];
                // Steps forward with wraparound: value 2 in a three-option row becomes 3 % 3 = 0.
                value = (byte) ((value + 1) % this.optionValues[this.menu.getCursor()].length);
                this.selections[this.menu.getCursor()] = value;
                return;
            }

            if (key == 11) {
                // Key 11 on the key-binding page restores the default binding, giving each of the
                // six keys the option at its own row index; nothing is sent until the page is
                // saved.
                if ((value = ScreenPainter.getPageIndex()) == 1) {
                    this.selections[0] = 0;
                    this.selections[1] = 1;
                    this.selections[2] = 2;
                    this.selections[3] = 3;
                    this.selections[4] = 4;
                    this.selections[5] = 5;
                }
            } else if (key == 21) {
                // Key 21 saves, posts a chat notice and closes the screen directly from the list.
                this.saveSettings();
                ChatPanel.getInstance().addMessage("\u8bbe\u7f6e\u5df2\u7ecf\u4fee\u6539");
                TimedEventQueue.finishLast();
                this.pop();
            } else if (key == 22) {
                // Key 22 keeps the edits as well: it saves and returns to the tab bar rather than
                // discarding them.
                this.menu.setCursor((short) -1);
                this.saveSettings();
                super.state = 102;
            } else {
                this.menu.handleKey(key);
            }
        }

    }

    /**
     * Copies the edited row values back into the static fields of the current page, sends that
     * page as one message, and on page 0 prunes chat history for channels no longer in mode 0. It
     * runs on every way out of the list, whether or not a value changed.
     */
    private void saveSettings() {
        byte page;
        if ((page = ScreenPainter.getPageIndex()) == 0) {
            playerCountMode = this.selections[0];
            playerNameMode = this.selections[1];
            mercenaryNameMode = this.selections[2];
            worldChannelMode = this.selections[3];
            gossipMode = this.selections[4];
            guildChannelMode = this.selections[5];
            campChannelMode = this.selections[6];
            teamChannelMode = this.selections[7];
            personalChannelMode = this.selections[8];
            rebateNoticeMode = this.selections[9];
        } else if (page == 1) {
            key7Action = this.selections[0];
            key8Action = this.selections[1];
            key9Action = this.selections[2];
            keyStarAction = this.selections[3];
            key0Action = this.selections[4];
            keyHashAction = this.selections[5];
        } else if (page == 2) {
            teamInviteMode = this.selections[0];
            tradeInviteMode = this.selections[1];
            cutInviteMode = this.selections[2];
            teamPkMode = this.selections[3];
            miniMapMode = this.selections[4];
            shadowMode = this.selections[5];
            timeSwitchMode = this.selections[6];
            operationHintMode = this.selections[7];
        }

        BasePacket channelHandler = MessageRouter.getChannelHandler();
        byte pageType = page;
        BasePacket target = channelHandler;
        NetMessage message = new NetMessage();
        if (pageType == 0) {
            message.setId(8);
        } else if (pageType == 1) {
            message.setId(16);
        } else if (pageType == 2) {
            message.setId(18);
        }

        // The 20-byte payload holds the largest page, which writes 10 bytes; page 1 writes 6 and
        // page 2 writes 8.
        message.setPayload(new byte[20]);
        BufferReader writer = message;
        // Each page writes its fields in the order loadSettings reads them, so each message
        // matches one span of that layout.
        if (pageType == 0) {
            writer.writeByte(playerCountMode);
            writer.writeByte(playerNameMode);
            writer.writeByte(mercenaryNameMode);
            writer.writeByte(worldChannelMode);
            writer.writeByte(gossipMode);
            writer.writeByte(guildChannelMode);
            writer.writeByte(campChannelMode);
            writer.writeByte(teamChannelMode);
            writer.writeByte(personalChannelMode);
            writer.writeByte(rebateNoticeMode);
        } else if (pageType == 1) {
            writer.writeByte(key7Action);
            writer.writeByte(key8Action);
            writer.writeByte(key9Action);
            writer.writeByte(keyStarAction);
            writer.writeByte(key0Action);
            writer.writeByte(keyHashAction);
        } else if (pageType == 2) {
            writer.writeByte(teamInviteMode);
            writer.writeByte(tradeInviteMode);
            writer.writeByte(cutInviteMode);
            writer.writeByte(teamPkMode);
            writer.writeByte(miniMapMode);
            writer.writeByte(shadowMode);
            writer.writeByte(timeSwitchMode);
            writer.writeByte(operationHintMode);
        }

        // Sent through MessageRouter's channel handler, the same object ShortcutScreen uses for
        // its save requests.
        target.writeTo(message);
        ChatHistory history = ChatHistory.getInstance();
        // On page 0, the rows of each channel that is not in mode 0 are dropped from ChatHistory.
        // Gossip and camp both drop code 2.
        if (page == 0) {
            // The channel codes here follow getSettingByType: 1 world, 5 guild, 2 camp, 4 team, 3
            // personal.
            if (worldChannelMode != 0) {
                history.removeChannel((byte) 1);
            }

            if (gossipMode != 0) {
                history.removeChannel((byte) 2);
            }

            if (guildChannelMode != 0) {
                history.removeChannel((byte) 5);
            }

            if (campChannelMode != 0) {
                history.removeChannel((byte) 2);
            }

            if (teamChannelMode != 0) {
                history.removeChannel((byte) 4);
            }

            if (personalChannelMode != 0) {
                history.removeChannel((byte) 3);
            }
        }

    }

    /**
     * The tab bar is drawn in its focused form only in state 102; page 1 also draws caption frame
     * 27 at (20, 270).
     */
    public final void render(Graphics graphics) {
        ScreenPainter.drawTabBar(graphics, super.state == 102);
        this.menu.draw(graphics);
        ScreenPainter.drawMessage(graphics);
        if (ScreenPainter.getPageIndex() == 1) {
            UiAssets.getCaption().draw(graphics, 20, 270, 27);
        }

    }

    /**
     * Row painter registered with the list through setItemRenderer. The value is drawn centred
     * (anchor 17, TOP|HCENTER) at valueX; the label is right-aligned (anchor 24, TOP|RIGHT) on
     * page 1 and left-aligned (anchor 20, TOP|LEFT) on pages 0 and 2, in each case 30 pixels left
     * of labelX.
     */
    public final void paintItem(Graphics graphics, int index, int x, int y) {
        int labelX = GameConfig.screenWidth >> 1;
        int labelAnchor = 24;
        String value = this.optionValues[index][this.selections[index]];
        int valueWidth = FontMetrics.stringWidth(value, FontMetrics.font);
        // With a 240-pixel screen and halfWidth 120, valueX is 120 - 10 + 60 = 170; page 1 moves
        // it 7 pixels left to 163.
        int valueX = GameConfig.halfWidth - 10 + GameConfig.screenWidth / 2 / 2;
        switch (ScreenPainter.getPageIndex()) {
            case 0:
            case 2:
                labelAnchor = 20;
                labelX = x + 29;
                break;
            case 1:
                valueX -= 7;
                labelX -= 7;
        }

        graphics.drawString(this.itemNames[index], labelX - 30, y, labelAnchor);
        graphics.drawString(value, valueX, y, 17);
        if (index == this.menu.getCursor()) {
            // The arrows sit 3 pixels outside each end of the centred value text, so a
            // 30-pixel-wide value at x 170 gets arrows at 152 and 188.
            ArrowIndicator.getInstance().drawSideArrows(graphics, valueX - valueWidth / 2 - 3, y + 8, valueX + valueWidth / 2 + 3);
        }

    }

    /**
     * Returns -1 when keyCode is -1; otherwise the action is chosen from the character
     * TimedEventQueue.getCurrentY reports, and any character other than 0, 7, 8, 9, * or # also
     * gives -1.
     */
    public static byte keyToSetting(int keyCode) {
        if (keyCode != -1) {
            switch (TimedEventQueue.getCurrentY()) {
                case '0':
                    return key0Action;
                case '7':
                    return key7Action;
                case '8':
                    return key8Action;
                case '9':
                    return key9Action;
                case '*':
                    return keyStarAction;
                case '#':
                    return keyHashAction;
                default:
            }
        }

        return -1;
    }

    /**
     * Reverse lookup giving the row (0 to 5, in the order 7, 8, 9, *, 0, #) of the first key bound
     * to the action, or -1; if keys 7 and 0 both hold action 2, the result is 0.
     */
    public static int indexOfKey(int action) {
        if (key7Action == action) {
            return 0;
        } else if (key8Action == action) {
            return 1;
        } else if (key9Action == action) {
            return 2;
        } else if (keyStarAction == action) {
            return 3;
        } else if (key0Action == action) {
            return 4;
        } else {
            return keyHashAction == action ? 5 : -1;
        }
    }

    /**
     * Maps a chat channel code to its display mode with the same codes saveSettings passes to
     * removeChannel; gossip and rebate notices have no code here, and any other type gives -1.
     */
    public static byte getSettingByType(byte type) {
        switch (type) {
            case 1:
                return worldChannelMode;
            case 2:
                return campChannelMode;
            case 3:
                return personalChannelMode;
            case 4:
                return teamChannelMode;
            case 5:
                return guildChannelMode;
            default:
                return -1;
        }
    }

    /** Private messages follow the display mode of the personal channel. */
    public static byte getPrivateSetting() {
        return personalChannelMode;
    }

    public static byte getRebateNoticeMode() {
        return rebateNoticeMode;
    }
}
