/*
 * Shows three switchable lists of server-supplied entries and turns a selection into a request
 * whose reply appears in a message box. Level 0 lists namesB/valuesB (countB rows) and level 1
 * lists namesA/valuesA (countA rows) from the channel handler; level 2 lists rows of the mount
 * handler's shopPrices. handleWaiting works the tab bar and rebuilds a list when the level
 * changes, while handleChoice and handleResult take list and confirm-box keys. Each request clears
 * a reply flag and sets state 106, and update then shows the reply with state 103, or 104 for a
 * confirm box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskDetailScreen extends StatefulScreen implements ActionListener {

    /**
     * Mount handler whose shopPrices rows hold a name at [0], a value at [1] and detail text at
     * [2].
     */
    private GuildState session;

    /**
     * Channel handler supplying the counts, names, values and flagsB, plus the text, hasText and
     * hasCfg reply fields.
     */
    private ServerMessage taskData;

    private byte[] menuKeys;

    {
        // Three tab page codes, loaded by onEnter.
        menuKeys = new byte[] {

            108, 109, 11
        };
    }

    /**
     * Only the current level's list is on the screen stack; it is recreated with cursor -1 each
     * time its level is entered.
     */
    private TaskListPanel secondList;

    private TaskListPanel firstList;

    private TaskListPanel thirdList;

    /** 列表级别 */
    private byte level;

    /**
     * Starts on level 0; tab command 98 lowers the level and 99 raises it, keeping it within 0..2.
     */
    public TaskDetailScreen() {
        level = 0;
    }

    protected final void handleChoice(int keyCode) {
        // Key 3 on row 0 of the current list hides the cursor (-1) and returns focus to the tab
        // bar without dispatching the key.
        if (keyCode == 3) {
            if (level == 0) {
                if (firstList.getCursor() == 0) {
                    firstList.setCursor((short) -1);
                    state = 102;
                    return;
                }
            } else if (level == 1) {
                if (secondList.getCursor() == 0) {
                    secondList.setCursor((short) -1);
                    state = 102;
                    return;
                }
            } else if (level == 2) {
                if (thirdList.getCursor() == 0) {
                    thirdList.setCursor((short) -1);
                    state = 102;
                    return;
                }
            }
        }
        KeyResult keyResult = ScreenManager.getInstance().dispatchKey(keyCode);

        // Result code 1 does the same from any row.
        if (keyResult.code == 1) {
            if (level == 0) {
                firstList.setCursor((short) -1);
                state = 102;
                return;
            }
            if (level == 1) {
                secondList.setCursor((short) -1);
                state = 102;
                return;
            }
            if (level == 2) {
                thirdList.setCursor((short) -1);
                state = 102;
                return;
            }
        } else if (keyResult.code == 0) {
            // A choice clears hasText so update waits for a fresh reply, then sends a command
            // pair: 1 with the cursor at level 0, and 0 with the cursor at levels 1 and 2. The
            // cursor is cast to byte, so rows above 127 wrap, e.g. 130 becomes -126.
            if (level == 0) {
                taskData.hasText = false;
                taskData.sendCommandPair((byte) 1, (byte) firstList.getCursor());
                state = 106;
                return;
            }
            if (level == 1) {
                taskData.hasText = false;
                taskData.sendCommandPair((byte) 0, (byte) secondList.getCursor());
                state = 106;
                return;
            }
            if (level == 2) {
                taskData.hasText = false;
                taskData.sendCommandPair((byte) 0, (byte) thirdList.getCursor());
                state = 106;
                return;
            }
        }
    }

    protected final void handleResult(int keyCode) {
        // Keys go to the alternate message box. Code 1 returns to the list (101), and code 0 acts
        // on the level 0 cursor.
        if (MessageBox.getAltInstance().handleKey2(keyCode).code == 1) {
            state = 101;
            return;
        }
        if (MessageBox.getAltInstance().handleKey2(keyCode).code == 0) {
            // Row 0 requests info type 0 from the item handler plus a channel refresh, clearing
            // both reply flags so update waits for hasNote and hasCfg together.
            if (firstList.getCursor() == 0) {
                MessageRouter.getItemHandler().hasNote = false;
                MessageRouter.getItemHandler().sendInfoRequest((byte)0);
                taskData.requestRefresh();
                taskData.hasCfg = false;
                state = 106;
                return;
            }
            // Row 1 sends message 8 to the event handler and waits for announcementLoaded.
            if (firstList.getCursor() == 1) {
                MessageRouter.getEventHandler().announcementLoaded = false;
                MessageRouter.getEventHandler().writeTo(new NetMessage(8));
                state = 106;
                return;
            }
        }
    }

    protected final void handleWaiting(int keyCode) {
        KeyResult handlePageCommand;
        // Result code 1 clears the stack and closes the screen.
        if ((handlePageCommand = ScreenPainter.handlePageCommand(keyCode)).code == 1) {
            ScreenManager.getInstance().clear();
            pop();
            return;
        }
        if (handlePageCommand.code == 0) {
            // Param 101 or 97 moves focus into the current list with the cursor on its first
            // visible row.
            if (handlePageCommand.param == 101 || handlePageCommand.param == 97) {
                if (level == 0) {
                    firstList.setCursor(firstList.getFirstVisible());
                    state = 101;
                    return;
                }
                if (level == 1) {
                    secondList.setCursor(secondList.getFirstVisible());
                    state = 101;
                    return;
                }
                if (level == 2) {
                    thirdList.setCursor(thirdList.getFirstVisible());
                    state = 101;
                    return;
                }
            } else if (handlePageCommand.param == 98) {
                if (level != 0) {
                    level--;
                    ScreenManager.getInstance().clear();
                    if (level == 0) {
                        firstList = new TaskListPanel(this);
                        firstList.setup((short) taskData.countB, FontMetrics.lineHeight + 4, true, false, false);
                        firstList.setItemRenderer(this);
                        firstList.setCursor((short) -1);
                        ScreenManager.getInstance().push(firstList);
                    } else if (1 == level) {
                        secondList = new TaskListPanel(this);
                        secondList.setup((short) taskData.countA, FontMetrics.lineHeight + 4, true, false, false);
                        secondList.setItemRenderer(this);
                        secondList.setCursor((short) -1);
                        ScreenManager.getInstance().push(secondList);
                    }
                    state = 102;
                    return;
                }
            } else if (handlePageCommand.param == 99 && level != 2) {
                level++;
                ScreenManager.getInstance().clear();
                if (1 == level) {
                    secondList = new TaskListPanel(this);
                    secondList.setup((short) taskData.countA, FontMetrics.lineHeight + 4, true, false, false);
                    secondList.setItemRenderer(this);
                    secondList.setCursor((short) -1);
                    ScreenManager.getInstance().push(secondList);
                } else if (2 == level) {
                    thirdList = new TaskListPanel(this);
                    thirdList.setup((short) session.shopPrices.length, FontMetrics.lineHeight + 4, true, false, false);
                    thirdList.setItemRenderer(this);
                    thirdList.setCursor((short) -1);
                    ScreenManager.getInstance().push(thirdList);
                }
                state = 102;
                return;
            }
        }
    }

    protected final void paintBody(Graphics graphics) {

        // The tab bar is highlighted only while focused (102). A fixed 224x254 bordered frame at
        // 8,31 sits behind the stacked list and the message line.
        ScreenPainter.drawTabBar(graphics, state == 102);
        ScreenPainter.drawBorderedRect(graphics, 8, 31, 224, 254, 0x604c6b, 255);
        ScreenManager.getInstance().drawAll(graphics);
        ScreenPainter.drawMessage(graphics);
    }

    public final void update() {
        if (state == 100) {
            // Waits for the refresh requested by onEnter. The hint text is then set and the level
            // 0 list is pushed with no cursor, with focus on the tab bar.
            if (taskData.hasCfg) {
                taskData.hasCfg = false;
                ScreenManager.getInstance().pop();
                StringBuffer stringBuffer;
                (stringBuffer = new StringBuffer()).append(GameConfig.directionKeyLabel).append("\u9009\u62e9,");
                stringBuffer.append(new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("\u6216").append(GameConfig.centerKeyLabel).append("\u67e5\u770b\u8be6\u60c5").toString());
                ScreenPainter.showMessage(stringBuffer.toString());
                firstList = new TaskListPanel(this);
                firstList.setup((short) taskData.countB, FontMetrics.lineHeight + 4, true, false, false);
                firstList.setItemRenderer(this);
                firstList.setCursor((short)-1);
                ScreenManager.getInstance().push(firstList);
                state = 102;
                return;
            }
        } else if (state == 106) {
            // Level 2 needs no reply: the chosen row's detail text at shopPrices[cursor][2] goes
            // straight into the OK box.
            if (level == 2) {
                state = 103;
                MessageBox.getInstance().setOkMessage(session.shopPrices[thirdList.getCursor()][2]);
                return;
            }
            if (taskData.hasText) {
                taskData.hasText = false;
                // For a level 0 reply, flagsB of the chosen row picks the box: 1 gives the
                // alternate arrow box and state 104, anything else the OK box and state 103.
                // Levels 1 and 2 always use the OK box.
                if (level == 0) {
                    if (taskData.flagsB[firstList.getCursor()] == 1) {
                        MessageBox.getAltInstance().setArrowMessage(taskData.text);
                        state = 104;
                    } else {
                        MessageBox.getInstance().setOkMessage(taskData.text);
                        state = 103;
                    }
                } else {
                    MessageBox.getInstance().setOkMessage(taskData.text);
                    state = 103;
                }
            }
            // These checks run in the same tick as the one above. When several match, the last
            // one's state and OK-box text remain.
            if (MessageRouter.getItemHandler().hasNote && taskData.hasCfg) {
                taskData.hasCfg = false;
                MessageRouter.getItemHandler().hasNote = false;
                MessageBox.getInstance().setOkMessage(MessageRouter.getItemHandler().infoLink);
                state = 103;
            }
            if (MessageRouter.getEventHandler().announcementLoaded) {
                MessageRouter.getEventHandler().announcementLoaded = false;
                MessageBox.getInstance().setOkMessage(MessageRouter.getEventHandler().announcement);
                state = 103;
            }
        }
    }

    public final void onEnter() {
        // hasCfg is cleared before the refresh so that update state 100 only proceeds on new data.
        // Message 4966 goes to the mount handler with no payload, and nothing here waits for its
        // reply.
        GameStateManager.getInstance().setBusy(true);
        BasePacket connection2;
        (taskData = MessageRouter.getChannelHandler()).hasCfg = false;
        taskData.requestRefresh();
        session = MessageRouter.getMountHandler();
        connection2 = session;
        NetMessage packet;
        (packet = new NetMessage()).setId(4966);
        connection2.writeTo(packet);
        ScreenPainter.loadPages(menuKeys);
        state = 100;
    }

    public final void paintItem(Graphics g, int index, int x, int y) {
        int valueOffset = 110;
        int beginIndex = 0;
        MarkupText create;

        if (level == 1) {
            // The selected row's name sits between two framing characters that move apart and
            // back. animPhase counts up to animCount, then animMode flips sign, and animFlag moves
            // by animMode on every paint of a selected row.
            if(secondList.getCursor() == index) {
                int stringWidth = FontMetrics.font.stringWidth(taskData.namesA[index]);
                g.drawChar('\u3010', x - UiAssets.animFlag, y, 20);
                g.drawString(taskData.namesA[index], x + FontMetrics.font.charWidth('\u3010'), y, 20);
                g.drawChar('\u3011', x + UiAssets.animFlag + FontMetrics.font.charWidth('\u3010') + stringWidth, y, 20);
                if (++UiAssets.animPhase == UiAssets.animCount) {
                    UiAssets.animMode = (byte)(-UiAssets.animMode);
                    UiAssets.animPhase = 0;
                }
                UiAssets.animFlag += UiAssets.animMode;
            } else {
                g.drawString(taskData.namesA[index], x + FontMetrics.font.charWidth('\u3010'), y, 20);
            }
            // Scans every value at this level. If any would end past x 240 when started 110 pixels
            // after the left framing character, every row uses offset 90 instead; e.g. x 23,
            // character width 12 and a 9-character value give 23+12+110+108 = 253 > 240, so 90.
            while (beginIndex < taskData.countA) {
                if (x + FontMetrics.font.charWidth('\u3010') + 110 + FontMetrics.charWidth * taskData.valuesA[beginIndex].length() > 240) {
                    valueOffset = 90;
                    break;
                }
                ++beginIndex;
            }
            // The value text wraps at 168 pixels and is drawn in white.
            create = MarkupText.create(taskData.valuesA[index], FontMetrics.font, 168);
            create.drawAll(g, x + FontMetrics.font.charWidth('\u3010') + valueOffset, y, FontMetrics.lineHeight, 16777215);
            return;
        }

        if (level == 0) {
            if (firstList.getCursor() == index) {
                int stringWidth2 = FontMetrics.font.stringWidth(taskData.namesB[index]);
                g.drawChar('\u3010', x - UiAssets.animFlag, y, 20);
                g.drawString(taskData.namesB[index], x + FontMetrics.font.charWidth('\u3010'), y, 20);
                g.drawChar('\u3011', x + UiAssets.animFlag + FontMetrics.font.charWidth('\u3010') + stringWidth2, y, 20);
                if (++UiAssets.animPhase == UiAssets.animCount) {
                    UiAssets.animMode = (byte)(-UiAssets.animMode);
                    UiAssets.animPhase = 0;
                }
                UiAssets.animFlag += UiAssets.animMode;
            } else {
                g.drawString(taskData.namesB[index], x + FontMetrics.font.charWidth('\u3010'), y, 20);
            }
            while (beginIndex < taskData.countB) {
                if (x + FontMetrics.font.charWidth('\u3010') + 110 + FontMetrics.charWidth * taskData.valuesB[beginIndex].length() > 240) {
                    valueOffset = 90;
                    break;
                }
                ++beginIndex;
            }
            (create = MarkupText.create(taskData.valuesB[index], FontMetrics.font, 168)).drawAll(g, x + FontMetrics.font.charWidth('\u3010') + valueOffset, y, FontMetrics.lineHeight, 16777215);
            return;
        }
        if (level == 2) {
            if (thirdList.getCursor() == index) {
                int stringWidth3 = FontMetrics.font.stringWidth(session.shopPrices[index][0]);
                g.drawChar('\u3010', x - UiAssets.animFlag, y, 20);
                g.drawString(session.shopPrices[index][0], x + FontMetrics.font.charWidth('\u3010'), y, 20);
                g.drawChar('\u3011', x + UiAssets.animFlag + FontMetrics.font.charWidth('\u3010') + stringWidth3, y, 20);
                if (++UiAssets.animPhase == UiAssets.animCount) {
                    UiAssets.animMode = (byte)(-UiAssets.animMode);
                    UiAssets.animPhase = 0;
                }
                UiAssets.animFlag += UiAssets.animMode;
            } else {
                g.drawString(session.shopPrices[index][0], x + FontMetrics.font.charWidth('\u3010'), y, 20);
            }
            // The same width scan, over the shopPrices values in column 1.
            while (true) {
                final int row = beginIndex;
                final GuildState guildState = session;
                if (row >= guildState.shopPrices.length) {
                    break;
                }
                if (x + FontMetrics.font.charWidth('\u3010') + 110 + FontMetrics.charWidth * guildState.shopPrices[beginIndex][1].length() > 240) {
                    valueOffset = 90;
                    break;
                }
                ++beginIndex;
            }
            (create = MarkupText.create(session.shopPrices[index][1], FontMetrics.font, 168)).drawAll(g, x + FontMetrics.font.charWidth('\u3010') + valueOffset, y, FontMetrics.lineHeight, 16777215);
        }
    }
}
