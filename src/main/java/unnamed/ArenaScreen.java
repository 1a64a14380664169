/*
 * Drives a ranking screen for types 0–5 and a reward request screen for types 6 and 7. For
 * rankings, onEnter loads the tab pages and sends a page request, and update waits in state 100
 * until the reply flags rows. It then rebuilds the list and gives focus to the list (state 101) or
 * the tab bar (state 102). onKey moves between those states, the option menu (state 105) and a
 * sub-panel (state 111). For rewards, onEnter sends a request, update builds a RewardPanel when
 * the reply arrives, and a confirm or back key closes the screen. This object also paints the
 * list's header, rows and footer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArenaScreen extends Screen implements MenuActionListener, SelectListener, ActionListener {
    private BasePanel2 battleView;
    private Widget subScreen;

    private ClassInfo playerState = MessageRouter.getSignHandler();
    private ServerMessage rankData = MessageRouter.getChannelHandler();
    private FramedList listMenu;
    /**
     * Key sets handed to ScreenPainter.loadPages in onEnter. Modes 3, 4 and 5 use their own array,
     * and the other ranking types use keysDefault.
     */
    public byte[] keysDefault = {12, 13, 14, 15};
    public byte[] keysMode3 = {-36, 15};
    public byte[] keysMode4 = {-41};
    public byte[] keysMode5 = {12, -38};
    /**
     * Index of the first row on the current page. It moves in steps of the list's page size and is
     * reset to 0 on entry and on a tab change.
     */
    private short scrollOffset;
    private String[] tabNames;
    /**
     * Tab index read back from ScreenPainter after each tab-bar key. It is sent with every request
     * and checked when painting rows and headers.
     */
    private byte stage;
    /**
     * Set while the BattleFlowScreen chosen from the option menu is pushed, so render stops
     * drawing the option menu; onExit clears it.
     */
    private boolean pendingDialog = false;
    /**
     * Scratch widths recomputed for each row in paintItem.
     */
    private int nameWidth;
    private int countWidth;
    private int digitWidth;

    public final byte getStage() {
        return this.stage;
    }

    public ArenaScreen(byte type) {
        // The width of '5' is used to estimate a number's pixel width as digit count times this
        // width, which places the value column.
        this.digitWidth = FontMetrics.font.charWidth('5');
        this.type = type;
        // Types 1–5 offer two row options, and type 0 adds a third, handled as option 2 in onKey.
        // Types 6 and 7 leave this null and never reach the option menu.
        if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5) {
            this.tabNames = new String[] {"私聊", "查看"};
        } else if (type == 0) {
            this.tabNames = new String[] {"私聊", "查看", "好友"};
        }
    }

    @Override
    public final void update() {
        if ((this.type == 0 || this.type == 2 || this.type == 1 || this.type == 3 || this.type == 4 || this.type == 5)) {
            if (this.state == 100) {
                // Polled each frame. The reply sets hasRows, and clearing it here makes the list
                // rebuild once per response.
                if (this.rankData.hasRows) {
                    this.rankData.hasRows = false;
                    // Removes the waiting item pushed by requestRanking before the new list goes
                    // on the stack.
                    ScreenManager.getInstance().pop();
                    this.listMenu = new ArenaListMenu(this);
                    if (this.stage == 0 && this.type == 0) {
                        this.listMenu.setup(this.rankData.countI, true);
                    } else if (this.type == 5) {
                        this.listMenu.setupFull(this.rankData.countI, true, true, 0, this.rankData.countI > 0);
                    } else {
                        this.listMenu.setupFull(this.rankData.countI, true, true, this.rankData.countI > 0 ? 1 : 0, this.rankData.countI > 0);
                    }
                    this.listMenu.setDecorPainter(this);
                    this.listMenu.setItemRenderer(this);
                    this.listMenu.setFooterPainter(this);
                    // Cursor -1 leaves no row selected, as when the tab bar has focus.
                    this.listMenu.setCursor((short)-1);
                    ScreenManager.getInstance().push(this.listMenu);
                    if (this.type != 5) {
                        // Summary line under the list: player name, own rank (0 is shown as
                        // unknown) and the type's score from intG. It is placed one row below the
                        // last list row.
                        StringBuffer sb = new StringBuffer();
                        sb.append(GameWorld.getInstance().getPlayer().getProfile().name).append("    名次:").append(this.rankData.shortA == 0 ? "未知" : String.valueOf(this.rankData.shortA));
                        switch (this.type) {
                            case 0:
                                sb.append("    获胜次数:");
                                break;
                            case 1:
                                sb.append("    竞技积分:");
                                break;
                            case 2:
                                sb.append("    消费积分:");
                                break;
                            case 3:
                                sb.append("    名气值:");
                                break;
                            case 4:
                                sb.append("    排位积分:");
                                break;
                            case 5:
                                sb.append("    层数:");
                                break;
                        }
                        sb.append(this.rankData.intG);
                        HintOverlay.getInstance().showSingle(sb.toString(), 20, 70 + (8 + FontMetrics.lineHeight) * (this.listMenu.getPageSize() + 1), 200, FontMetrics.lineHeight);
                    }
                    // Paging sets phase 101, so the new page opens with its first row selected. A
                    // tab change sets 102 and leaves focus on the tab bar.
                    if (this.phase == 101) {
                        this.listMenu.setCursor((short)0);
                        this.state = 101;
                    } else {
                        this.state = 102;
                    }
                }
            } else if (this.state == 111) {
                this.battleView.update();
            }
        } else if (this.type == 6) {
            // Both reward types follow the same pattern: consume the reply flag once and build a
            // RewardPanel from the matching rewards.
            if (this.playerState.pendingRewardA) {
                this.playerState.pendingRewardA = false;
                this.subScreen = new RewardPanel(Screen.context, this.playerState.rewardsA);
                this.state = 101;
                return;
            }
        } else if (this.type == 7 && this.playerState.pendingRewardB) {
            this.playerState.pendingRewardB = false;
            this.subScreen = new RewardPanel(Screen.context, this.playerState.rewardsB);
            this.state = 101;
        }
    }

    @Override
    public final void onEnter() {
        if (this.type == 0 || this.type == 2 || this.type == 1 || this.type == 3 || this.type == 4 || this.type == 5) {
            // Ranking types load the tab pages for their mode, start on the page ScreenPainter
            // reports and request the first page of rows.
            GameStateManager.getInstance().setBusy(true);
            if (this.type == 3) {
                ScreenPainter.loadPages(this.keysMode3);
            } else if (this.type == 4) {
                ScreenPainter.loadPages(this.keysMode4);
            } else if (this.type == 5) {
                ScreenPainter.loadPages(this.keysMode5);
            } else {
                ScreenPainter.loadPages(this.keysDefault);
            }
            this.stage = ScreenPainter.getPageIndex();
            this.scrollOffset = 0;
            this.requestRanking();
        } else if (this.type == 6) {
            // The flag is cleared before the request goes out, so update only reacts to the reply
            // to this request. The message carries the context's x and y.
            this.playerState.pendingRewardA = false;
            final BasePacket sh = this.playerState;
            final short x = Screen.context.getX();
            final short y = Screen.context.getY();
            final NetMessage sm2;
            sm2 = new NetMessage(6);
            sm2.writeShort(x);
            sm2.writeShort(y);
            sh.writeTo(sm2);
            this.state = 100;
        } else if (this.type == 7) {
            // Same request as type 6, but with message id 5650 and the second reward flag.
            this.playerState.pendingRewardB = false;
            final BasePacket sh = this.playerState;
            final short x = Screen.context.getX();
            final short y = Screen.context.getY();
            final NetMessage sm2;
            (sm2 = new NetMessage()).setId(5650);
            sm2.writeShort(x);
            sm2.writeShort(y);
            sh.writeTo(sm2);
            this.state = 100;
        }
    }

    // Requests one page of rows; the row count is derived from the list area height
    private void requestRanking() {
        // Cleared first so update waits for the new reply. Each row is lineHeight + 8 tall within
        // 211 pixels, and types other than 5 also reserve a line for the summary. For example,
        // lineHeight 12 gives (211-12-20)/20 = 8 rows, and (211-20)/20 = 9 rows for type 5.
        this.rankData.hasRows = false;
        if (this.type == 5) {
            this.rankData.sendShortCommand(this.type, this.stage, this.scrollOffset, (byte)((211 - (8 + FontMetrics.lineHeight)) / (8 + FontMetrics.lineHeight)));
        } else {
            this.rankData.sendShortCommand(this.type, this.stage, this.scrollOffset, (byte)((211 - FontMetrics.lineHeight - (8 + FontMetrics.lineHeight)) / (8 + FontMetrics.lineHeight)));
        }
        // The pushed item stays on the stack until update pops it when rows arrive.
        ScreenManager.getInstance().push(new HelpItem());
        this.state = 100;
    }

    @Override
    public final void onKey(final int key) {
        // Non-ranking types react only in state 101 and only to keys 22, 5 and 21. Those keys fall
        // through to the pop at the end and close the screen.
        if (this.type != 0 && this.type != 1 && this.type != 2 && this.type != 3 && this.type != 4 && this.type != 5) {
            if ((this.type != 6 && this.type != 7) || this.state != 101 || (key != 22 && key != 5 && key != 21)) {
                return;
            }
        } else if (this.state != 102) {
            if (this.state == 101) {
                // Key 3 on the first row hands focus back to the tab bar instead of moving the
                // cursor.
                if (key == 3 && this.listMenu.getCursor() == 0) {
                    this.listMenu.setCursor((short)-1);
                    this.state = 102;
                    return;
                }
                // The list handles the key first, so the cursor read below is already updated.
                ScreenManager.getInstance().dispatchKey(key);
                switch (key) {
                    case 5:
                    case 21: {
                        // Rows with a non-positive id open no option menu. The menu is placed at
                        // the screen centre and at the cursor row's y.
                        if (this.listMenu.getItemCount() > 0 && this.rankData.idsI[this.listMenu.getCursor()] > 0) {
                            OptionMenu.getMenu().setItems(this.tabNames, GameConfig.screenWidth >> 1, this.listMenu.getCursorY());
                            this.state = 105;
                            break;
                        }
                        break;
                    }
                    case 22: {
                        this.listMenu.setCursor((short)-1);
                        this.state = 102;
                        break;
                    }
                    case 0: {
                        // Paging pops the current list and requests the neighbouring page, and
                        // update builds the replacement. Moving forward needs rows beyond the
                        // page: with page size 7 and 20 rows only offsets 0, 7 and 14 are reached,
                        // since 14 + 7 is not below 20.
                        if (this.scrollOffset > 0) {
                            this.scrollOffset = (short)(this.scrollOffset - this.listMenu.getPageSize());
                            ScreenManager.getInstance().pop();
                            this.phase = 101;
                            this.requestRanking();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.scrollOffset + this.listMenu.getPageSize() < this.rankData.shortH) {
                            this.scrollOffset = (short)(this.scrollOffset + this.listMenu.getPageSize());
                            ScreenManager.getInstance().pop();
                            this.phase = 101;
                            this.requestRanking();
                            break;
                        }
                        break;
                    }
                }
            } else if (this.state == 105) {
                // Code 1 cancels back to the list. Code 0 carries the chosen option index in
                // param, in the same order as tabNames.
                final KeyResult keyResult = OptionMenu.getMenu().handleKey2(key);
                if (keyResult.code == 1) {
                    this.state = 101;
                    return;
                }
                if (keyResult.code == 0) {
                    switch (keyResult.param) {
                        case 0: {
                            // Option 0 opens the message form aimed at the selected row's id and
                            // name, and state 111 routes keys and painting to it.
                            MessageForm.setTarget(this.rankData.idsI[this.listMenu.getCursor()], this.rankData.namesI[this.listMenu.getCursor()]);
                            MessageForm.setMode(3);
                            MessageForm.setType((byte)1);
                            MessageForm.getInstance().showForm();
                            this.battleView = MessageForm.getInstance();
                            this.state = 111;
                            break;
                        }
                        case 1: {
                            // Option 1 pushes a BattleFlowScreen for the row. The state stays 105,
                            // and pendingDialog hides the menu.
                            this.pendingDialog = true;
                            this.push(new BattleFlowScreen(this.rankData.idsI[this.listMenu.getCursor()], (byte)5, GameConfig.screenWidth >> 1, this.listMenu.getCursorY()));
                            break;
                        }
                        case 2: {
                            // Option 2 exists only for type 0 and opens a friend action panel for
                            // the row.
                            this.battleView = new FriendActionPanel((byte)0, this.rankData.idsI[this.listMenu.getCursor()], this.rankData.namesI[this.listMenu.getCursor()]);
                            this.state = 111;
                            break;
                        }
                    }
                }
            } else if (this.state == 111 && this.battleView.handleInput(key).code == 1) {
                this.state = 101;
            }
            return;
        } else if (this.type == 3 || this.type == 4 || this.type == 5) {
            // With tab bar focus, the page command updates stage. Code 1 clears the stack and
            // leaves, param 101 or 97 moves into the list when the tab allows it and rows exist,
            // and 98 or 99 reload from offset 0 for the new tab. Types 3–5 allow the list move
            // only on tabs 0 and 1.
            final KeyResult keyResult = ScreenPainter.handlePageCommand(key);
            this.stage = ScreenPainter.getPageIndex();
            if (keyResult.code != 1) {
                if (keyResult.code == 0) {
                    if (keyResult.param == 101 || keyResult.param == 97) {
                        if (this.stage < 2 && this.rankData.countI > 0) {
                            this.listMenu.setCursor((short)0);
                            this.state = 101;
                        }
                    } else if (keyResult.param == 98) {
                        ScreenManager.getInstance().clear();
                        this.scrollOffset = 0;
                        this.phase = 102;
                        this.requestRanking();
                    } else if (keyResult.param == 99) {
                        ScreenManager.getInstance().clear();
                        this.scrollOffset = 0;
                        this.phase = 102;
                        this.requestRanking();
                    }
                }
                return;
            }
            ScreenManager.getInstance().clear();
        } else {
            final KeyResult keyResult = ScreenPainter.handlePageCommand(key);
            this.stage = ScreenPainter.getPageIndex();
            if (keyResult.code != 1) {
                if (keyResult.code == 0) {
                    if (keyResult.param == 101 || keyResult.param == 97) {
                        // Other ranking types allow the list move on tabs 0 to 3; the rest matches
                        // the branch above.
                        if (this.stage < 4 && this.rankData.countI > 0) {
                            this.listMenu.setCursor((short)0);
                            this.state = 101;
                        }
                    } else if (keyResult.param == 98) {
                        ScreenManager.getInstance().clear();
                        this.scrollOffset = 0;
                        this.phase = 102;
                        this.requestRanking();
                    } else if (keyResult.param == 99) {
                        ScreenManager.getInstance().clear();
                        this.scrollOffset = 0;
                        this.phase = 102;
                        this.requestRanking();
                    }
                }
                return;
            }
            ScreenManager.getInstance().clear();
        }
        // leave this screen
        this.pop();
    }

    @Override
    public final void onExit() {
        // Lets render draw the option menu again.
        this.pendingDialog = false;
    }

    @Override
    public final void paintFooter(final Graphics g, final int x, final int y) {
        // Nothing extra is drawn while waiting for rows.
        if (this.state != 100) {
            HintOverlay.getInstance().paint(g);
            ScreenPainter.drawStartHint(g);
        }
    }

    @Override
    public final void render(final Graphics g) {
        if ((this.type == 0 || this.type == 1 || this.type == 2 || this.type == 3 || this.type == 4 || this.type == 5)) {
            // The tab bar is highlighted only while it has focus (state 102). drawAll paints the
            // stacked list or the waiting item.
            ScreenPainter.drawTabBar(g, this.state == 102);
            ScreenManager.getInstance().drawAll(g);
            if (this.type == 5) {
                ScreenPainter.drawStartHint(g);
            }
            if (this.state == 105 && !this.pendingDialog) {
                OptionMenu.getMenu().draw(g);
            }
            if (this.state == 111) {
                this.battleView.paint(g);
            }
        } else if (this.type == 6 || this.type == 7) {
            // Reward types show a wait bar until update builds the panel.
            if (this.state == 100) {
                ScreenPainter.drawWaitBarLeft(g);
            } else if (this.state == 101) {
                this.subScreen.draw(g);
                ScreenPainter.drawStartHint(g);
                UiAssets.drawStatusBars(g);
            }
        }
    }

    @Override
    public final void paintItem(final Graphics g, final int index, final int x, final int y) {
        // The rank number is page offset plus row index plus 1, so offset 14 and index 2 show 17.
        // On tab 0 a negative id shows only the rank and the name.
        if (this.stage == 0 && this.rankData.idsI[index] < 0) {
            Painter.drawText(g, new StringBuffer().append(this.scrollOffset + index + 1).toString(), x, y, 16766720);
            Painter.drawText(g, this.rankData.namesI[index], x + 35, y, 16777215);
        } else {
            Painter.drawText(g, new StringBuffer().append(this.scrollOffset + index + 1).toString(), x, y, 16766720);
            // The icon frame is flagsI minus 1, vertically centred for a 15-pixel icon. The name
            // colour comes from the row's typesI.
            UiAssets.drawZY(g, x + 30, y + (FontMetrics.lineHeight - 15) / 2, (byte)(this.rankData.flagsI[index] - 1));
            Painter.drawText(g, this.rankData.namesI[index], x + 45, y, Unit.tierColor(this.rankData.typesI[index]));
            this.countWidth = Integer.toString(this.rankData.valuesI[index]).length() * this.digitWidth;
            this.nameWidth = this.rankData.namesI[index].length() * FontMetrics.charWidth;
            // The value column sits at x + 145 when it fits before 220. Otherwise it is
            // right-aligned at 220 (anchor 24 is RIGHT|TOP), unless name and value together
            // overflow, in which case it follows the name. For example, x 10 and a value width of
            // 30 give 185, so the value stays at 155.
            if (x + 145 + this.countWidth > 220) {
                if (x + 45 + this.nameWidth + this.countWidth > 220) {
                    Painter.drawText(g, new StringBuffer().append(this.rankData.valuesI[index]).toString(), x + 47 + this.nameWidth, y, 16777215);
                } else {
                    Painter.drawText(g, new StringBuffer().append(this.rankData.valuesI[index]).toString(), 220, y, 24, 16777215);
                }
            } else {
                Painter.drawText(g, new StringBuffer().append(this.rankData.valuesI[index]).toString(), x + 145, y, 16777215);
            }
        }
    }

    @Override
    public final void paintDecor(final Graphics g, final int x, final int y) {
        final SpriteSheet2 c = UiAssets.getLineCaption();
        // Header captions line up with the row columns at x, x + 30 and x + 145. The first frame
        // differs only on tab 0 of type 0, and the value header depends on the type.
        c.draw(g, x, y, (this.stage != 0 || this.type != 0) ? 16 : 28);
        c.draw(g, x + 30, y, 0);
        if (this.type == 3) {
            c.draw(g, x + 145, y, 46);
        } else if (this.type == 4) {
            c.draw(g, x + 145, y, 40);
        } else if (this.type == 5) {
            c.draw(g, x + 145, y, 47);
        } else {
            final int n = x + 145;
            int n2;
            if (this.type == 0) {
                n2 = 29;
            } else if (this.type == 1) {
                n2 = 39;
            } else {
                n2 = 38;
            }
            c.draw(g, n, y, n2);
        }
    }

    /**
     * Static accessors that give ArenaListMenu the row total and offset for its page numbers.
     */
    static ServerMessage getRankData(ArenaScreen screen) {
        return screen.rankData;
    }

    static short getScrollOffset(ArenaScreen screen) {
        return screen.scrollOffset;
    }
}
