/*
 * Shows the player's task list as a tree and drives task details, abandoning and auto-travel
 * through a numeric state field. update() polls flags that the quest and player handlers raise
 * when replies arrive: state 100 builds the tree, 101 waits for a detail reply, 106 for an abandon
 * result and 105 for travel results. onKey handles each key by state (102 tab bar, 101 tree, 110
 * detail panel, 104 confirm box, 105 option menu or result box). Before switching state it usually
 * clears a handler flag and sends a request, so update reacts only to the fresh reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements NodeRenderer so the TreeView built in update calls renderNode back for every row it
 * paints.
 */
public final class AutoPathTaskScreen extends Screen implements NodeRenderer {

    /**
     * Built in update state 100, and refilled in place by TaskList2.buildList when an abandon
     * reply reports an entry count of 1; every later state finds the selected node through it.
     */
    private TreeView menu;

    /** 按等级差显示的任务颜色 */
    private int[] levelColors = {
        0xbdbdbd, 0x10e900, 0xffff00
    };

    /** 自动寻路标签 (1) */
    private String[] labels = {
        "\u81ea\u52a8\u5bfb\u8def"
    };

    /**
     * Option menu anchor x, set when the detail panel opens: the panel origin plus padding, plus
     * the widths of a fixed prefix string and the body's selected text.
     */
    private int buttonX;

    /**
     * Option menu anchor y, one line height below the panel's padded top.
     */
    private int buttonY;

    /**
     * Second element of the detail body's selected values. It is sent cast to short, so values
     * outside -32768..32767 wrap (for example 40000 goes out as -25536), while the copyId
     * comparison in onKey uses the full int.
     */
    private int targetId;

    /**
     * Set when the detail body has a selection with values. Key 5 opens the option menu only while
     * it is true, and closing the panel with a back result clears it.
     */
    private boolean hasTarget;

    /**
     * Player handler captured once at construction; state 105 polls its hasInfo, ready and mode
     * fields.
     */
    private CopyUpdate teamState;

    /**
     * Tab page codes given to ScreenPainter.loadPages on entry.
     */
    private byte[] menuCodes;

    public AutoPathTaskScreen() {
        teamState = MessageRouter.getPlayerHandler();
        menuCodes = new byte[] { -45, -46 };
    }

    public final void update() {
        // First tick after onEnter. The row height is the font line plus 8, backward wrap is off
        // and forward wrap is on, and focus starts on the tab bar (102).
        if (state == 100) {
            ScreenManager.getInstance().pop();
            menu = new TreeView(FontMetrics.lineHeight + 8);
            menu.setRenderer(this);
            TaskList2.getInstance().buildList(menu);
            menu.setWrapBackward(false);
            menu.enableWrapForward(true);
            ScreenManager.getInstance().push(menu);
            state = 102;
        } else if (state == 101) {
            // Proceeds only once the top screen has type 7 and the quest handler holds a header.
            // The flag is cleared before the panel is built, so later ticks don't build it again.
            if (ScreenManager.getInstance().getTopType() == 7 && MessageRouter.getQuestHandler().hasHeader) {
                TreeNode selected;
                // The selected node's index and marker identify the TaskProgress whose labelC
                // titles the panel.
                int fileIndex = (selected = menu.findSelected()).getIndex();
                int fileOffset = selected.getMarker();
                TaskProgress listItem = TaskList2.getInstance().findItem(fileIndex, fileOffset);
                MessageRouter.getQuestHandler().hasHeader = false;
                MessageEntry messageEntry = MessageRouter.getQuestHandler().header;
                ScreenManager.getInstance().pop();
                ScrollableTextPanel scrollableTextPanel = new ScrollableTextPanel(messageEntry.buildText(), listItem.labelC);
                // Optional reward items are attached only when the reward exists and its
                // optionalCount is positive.
                if (messageEntry.reward != null && messageEntry.reward.optionalCount > 0) {
                    scrollableTextPanel.setItems(messageEntry.reward.optionalItems);
                }
                buttonX = (scrollableTextPanel.originX + scrollableTextPanel.paddingX) + FontMetrics.stringWidth("\u3010\u63d0\u4ea4\u3011", FontMetrics.font) + FontMetrics.stringWidth(scrollableTextPanel.getBody().getSelectedText(), FontMetrics.font);
                buttonY = scrollableTextPanel.originY + scrollableTextPanel.paddingY + FontMetrics.lineHeight;
                // Without a selected index of 0 or more and non-null values, targetId and
                // hasTarget keep whatever they held before.
                if (scrollableTextPanel.getBody().getSelectedIndex() >= 0 && scrollableTextPanel.getBody().getSelectedValues() != null) {
                    targetId = scrollableTextPanel.getBody().getSelectedValues()[1];
                    hasTarget = true;
                }
                ScreenManager.getInstance().push(scrollableTextPanel);
                state = 110;
            }
        } else if (state == 106) {
            // Abandon reply: popTwice(2) drops the stacked screens. An entry count of 1 refills
            // the whole tree from TaskList2 instead of editing it locally.
            if (MessageRouter.getQuestHandler().hasGroup) {
                MessageRouter.getQuestHandler().hasGroup = false;
                ScreenManager.getInstance().popTwice(2);
                byte resultCode = MessageRouter.getQuestHandler().groupKind;
                if (MessageRouter.getQuestHandler().entryCount == 1) {
                    TaskList2.getInstance().buildList(menu);
                }
                StringBuffer stringBuffer = new StringBuffer();
                // Result 0 is success. Unless the tree was refilled, the item is removed from
                // TaskList2 by marker; the node at index 0 stays as a placeholder with a cleared
                // marker and fixed text, and any other node is removed. Results 1 and 2 get fixed
                // messages, and other codes show the raw number, e.g. "option = 3".
                if (resultCode == 0) {
                    TreeNode selected = menu.findSelected();
                    stringBuffer.append("\u4efb\u52a1\u5df2\u653e\u5f03\u3002");
                    if (MessageRouter.getQuestHandler().entryCount != 1) {
                        TaskList2.getInstance().removeItem(selected.getMarker());
                        if (selected.getIndex() == 0) {
                            selected.clearMarker(-1);
                            selected.setText("[\u4e3b]\u7a7a");
                        } else {
                            menu.removeSelected();
                        }
                    }
                } else if (resultCode == 1) {
                    stringBuffer.append("\u4f60\u6ca1\u6709\u8fd9\u4e2a\u4efb\u52a1\u3002");
                } else if (resultCode == 2) {
                    stringBuffer.append("\u4e0d\u80fd\u653e\u5f03\u4e3b\u7ebf\u4efb\u52a1\u3002");
                } else {
                    stringBuffer.append("option = " + resultCode);
                }
                // The next keys are handled in state 101 while the pushed message sits on top.
                state = 101;
                push(new MessageScreen(stringBuffer.toString(), (char)0));
            }
        } else if (state == 105) {
            // An info reply replaces the top screen. When infoKind is 0 it shows the alternate box
            // with text built from infoBlock, passing whether infoLevel is 1; otherwise it shows
            // the OK box with infoText.
            CopyUpdate copyInfoHandler = teamState;
            if (copyInfoHandler.hasInfo) {
                copyInfoHandler.hasInfo = false;
                ScreenManager.getInstance().pop();
                byte subType;
                if ((subType = copyInfoHandler.infoKind) == 0) {
                    MessageBox.getAltInstance().setArrowMessage(copyInfoHandler.infoBlock.build(copyInfoHandler.infoLevel == 1));
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                } else {
                    MessageBox.getInstance().setOkMessage(copyInfoHandler.infoText);
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                }
            }
            // Checked in the same tick, independent of the info reply. A ready reply with a
            // nonzero mode replaces the top screen with copyName in the OK box; mode 0 only clears
            // the flag.
            if (teamState.ready) {
                teamState.ready = false;
                if (teamState.mode != 0) {
                    ScreenManager.getInstance().pop();
                    MessageBox.getInstance().setOkMessage(teamState.copyName);
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                }
            }
        }
    }

    /**
     * Sets up the tab pages and a soft-key hint, pushes a HelpItem and then clears the screen
     * stack. State 100 makes the next update build the tree.
     */
    public final void onEnter() {
        ScreenPainter.loadPages(menuCodes);
        ScreenPainter.setPageIndex(0);
        GameStateManager.getInstance().setBusy(true);
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer()).append(GameConfig.leftSoftKeyLabel);
        stringBuffer.append("\u653e\u5f03\u4efb\u52a1;");
        stringBuffer.append(GameConfig.centerKeyLabel);
        stringBuffer.append("\u81ea\u52a8\u5bfb\u8def;");
        stringBuffer.append(GameConfig.rightSoftKeyLabel).append("\u8fd4\u56de");
        ScreenPainter.showMessage(stringBuffer.toString());
        ScreenManager.getInstance().push(new HelpItem());
        state = 100;
        ScreenManager.getInstance().clear();
    }

    public final void onKey(int keyCode) {
        // Tab bar focus. Param 101 or 97 moves focus to the tree, 99 hands over to a TaskScreen
        // through delegatePush, and result code 1 clears the stack and closes this screen.
        if (state == 102) {
            KeyResult handlePageCommand;

            if ((handlePageCommand = ScreenPainter.handlePageCommand(keyCode)).code == 0) {

                if (handlePageCommand.param == 101 || handlePageCommand.param == 97) {
                    state = 101;
                    return;
                }

                if (handlePageCommand.param == 99) {
                    delegatePush(new TaskScreen());
                    return;
                }

            } else if (handlePageCommand.code == 1) {
                ScreenManager.getInstance().clear();
                pop();
                return;
            }
        } else {
            // Key 3 on the first tree row moves focus back to the tab bar without dispatching the
            // key to the stacked screens.
            if (state == 101 && keyCode == 3 && menu.selectedIndex == 0) {
                state = 102;
                return;
            }
            // The key goes to the top stacked screen first. The selected node and its TaskProgress
            // are then looked up for every state below; findItem yields null for nodes without a
            // task, as renderNode also allows.
            KeyResult dispatchKey = ScreenManager.getInstance().dispatchKey(keyCode);
            TreeNode selected;
            int fileIndex = (selected = menu.findSelected()).getIndex();
            int fileOffset = selected.getMarker();
            TaskProgress listItem = TaskList2.getInstance().findItem(fileIndex, fileOffset);

            // A key mapped to setting 3 closes the whole screen from any of these states, after
            // the top screen has already seen the key.
            if (SettingsScreen.keyToSetting(keyCode) == 3) {
                ScreenManager.getInstance().clear();
                pop();
                return;
            }
            if (state == 101) {
                if (dispatchKey.code == 1) {
                    state = 102;
                    return;
                }
                // Choosing a task clears hasHeader, requests its details by kindA and amountB, and
                // shows a HelpItem until update state 101 picks up the reply.
                if (dispatchKey.code == 0 && listItem != null) {
                    MessageRouter.getQuestHandler().hasHeader = false;
                    MessageRouter.getQuestHandler().sendItemCount(listItem.kindA, listItem.amountB);
                    ScreenManager.getInstance().push(new HelpItem());
                    return;
                }
            } else if (state == 110) {
                if (dispatchKey.code == 0) {
                    // Key 21 asks for confirmation unless the task mode is 2. The node at index 0
                    // gets a different prompt, and both prompts lead to state 104.
                    if (keyCode == 21) {
                        if (listItem.mode != 2) {
                            if (selected.getIndex() == 0) {
                                MessageBox.getAltInstance().setArrowMessage("\u786e\u5b9a\u8981\u653e\u5f03\u4e3b\u7ebf\u4efb\u52a1\uff1f");
                                ScreenManager.getInstance().push(MessageBox.getAltInstance());
                                state = 104;
                                return;
                            }
                            MessageBox.getAltInstance().setArrowMessage("\u786e\u5b9a\u8981\u653e\u5f03\u4efb\u52a1\uff1f");
                            ScreenManager.getInstance().push(MessageBox.getAltInstance());
                            state = 104;
                            return;
                        }
                    } else if (keyCode == 5 && hasTarget) {
                        // The single item's enable flag and the last argument are both true only
                        // when the header flag equals 1; the menu opens at buttonX, buttonY.
                        OptionMenu.getMenu().setItems(labels, new boolean[] { MessageRouter.getQuestHandler().header.flag == 1 }, buttonX, buttonY, MessageRouter.getQuestHandler().header.flag == 1);
                        ScreenManager.getInstance().push(OptionMenu.getMenu());
                        state = 105;
                        return;
                    }
                } else if (dispatchKey.code == 1) {
                    ScreenManager.getInstance().pop();
                    hasTarget = false;
                    state = 101;
                    return;
                }
            } else if (state == 104) {
                // 是否确定要放弃任务?
                if (dispatchKey.code == 0) {
                    // hasGroup is cleared first so that update state 106 waits for this reply.
                    // Message id 20 carries a 6-byte payload into which kindA is written as a
                    // byte, then amountB as an int.
                    ScreenManager.getInstance().pop();
                    MessageRouter.getQuestHandler().hasGroup = false;
                    BasePacket connection2 = MessageRouter.getQuestHandler();
                    byte kindA = listItem.kindA;
                    int amountB = listItem.amountB;
                    byte option = kindA;
                    NetMessage packet;
                    (packet = new NetMessage()).setId(20);
                    packet.setPayload(new byte[6]);
                    packet.writeByte(option);
                    packet.writeInt(amountB);
                    connection2.writeTo(packet);
                    ScreenManager.getInstance().push(new HelpItem());
                    state = 106;
                    return;
                }
                if (dispatchKey.code == 1) {
                    ScreenManager.getInstance().pop();
                    state = 110;
                    return;
                }
            } else if (state == 105) {
                // A top screen of type 0 is only dismissed, on result code 1.
                if (ScreenManager.getInstance().getTopType() == 0) {
                    if (dispatchKey.code == 1) {
                        ScreenManager.getInstance().pop();
                    }
                    return;
                }
                // On a top screen of type 1, code 1 dismisses it. Code 0 dismisses it, clears
                // hasBounds and ready and sends a value update for targetId and amountB; the reply
                // reaches update through the ready flag.
                if (ScreenManager.getInstance().getTopType() == 1) {
                    if (dispatchKey.code == 1) {
                        ScreenManager.getInstance().pop();
                        return;
                    }
                    if (dispatchKey.code == 0) {
                        ScreenManager.getInstance().pop();
                        teamState.hasBounds = false;
                        teamState.ready = false;
                        teamState.sendValueUpdate((short)targetId, listItem.amountB);
                        ScreenManager.getInstance().push(new HelpItem());
                        return;
                    }
                    return;
                }
                // The remaining case is the option menu. Anything but a choice with param 0 or
                // more does nothing, except code 1, which closes the menu and returns to the
                // detail panel.
                if (dispatchKey.code != 0 || dispatchKey.param < 0) {
                    if (dispatchKey.code == 1) {
                        ScreenManager.getInstance().pop();
                        state = 110;
                    }
                    return;
                }
                // When the player's copyId already equals targetId, a value update is sent
                // directly. Otherwise hasInfo is cleared and a status change with value 1 is sent,
                // and update shows its reply through hasInfo.
                if (MessageRouter.getPlayerHandler().copyId == targetId) {
                    teamState.hasBounds = false;
                    teamState.sendValueUpdate((short)targetId, listItem.amountB);
                    ScreenManager.getInstance().push(new HelpItem());
                    return;
                }
                MessageRouter.getPlayerHandler().hasInfo = false;
                MessageRouter.getPlayerHandler().sendStatusChange((short)targetId, (byte)1);
                ScreenManager.getInstance().push(new HelpItem());
            }
        }
    }

    public final void render(Graphics graphics) {
        // The tab bar is highlighted only while it holds focus (102). In state 100 the tree isn't
        // drawn because it isn't built yet; stacked screens draw over it, then the message line in
        // state 110 or the start hint in any other state.
        ScreenPainter.drawTabBar(graphics, state == 102);
        if (state != 100) {
            menu.drawFrame(graphics);
        }
        ScreenManager.getInstance().drawAll(graphics);
        if (state != 100) {
            if (state == 110) {
                ScreenPainter.drawMessage(graphics);
            } else {
                ScreenPainter.drawStartHint(graphics);
            }
        }
    }

    public final void renderNode(Graphics graphics, int x, int top, boolean selected, TreeNode treeNode) {
        // The row box starts 3 pixels left of the content area, and is 10 wider and 4 shorter than
        // a row.
        int left = menu.getContentX() - 3;
        int width = menu.getContentWidth() + 10;
        int height = menu.getRowHeight() - 4;
        int isolated;
        // 有兄弟节点的根节点使用固定宽度
        if ((((isolated = (treeNode.getPrevSibling() == null && treeNode.getParent() == null) ? 1 : 0) != 0 ? 0 : 1) & (treeNode.getParent() == null ? 1 : 0)) != 0) {
            width = FontMetrics.charWidth * 4 + 20;
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // isolated needs a null parent, so this picks the first colour for every child node and
        // the second for every root.
        if (isolated == 0 && treeNode.getParent() != null) {
            graphics.setColor(0x191d19);
        } else {
            graphics.setColor(0x32213d);
        }

        // The two overlapping fills give a box with its corner pixels cut.
        graphics.fillRect(left, top + 1, width, height - 2);
        graphics.fillRect(left + 1, top, width - 2, height);
        // Unselected rows are white when no TaskProgress matches, and otherwise coloured from
        // levelColors by totalD minus the player level. For example, totalD 10 gives -5 and index
        // 0 at level 15, -2 and index 1 at level 12, and -1 and index 2 at level 11.
        if (selected) {
            graphics.setColor(0xfdc363);
        } else {
            TaskProgress taskProgress;
            if ((taskProgress = TaskList2.getInstance().findItem(treeNode.getIndex(), treeNode.getMarker())) == null) {
                graphics.setColor(0xffffff);
            } else {
                int levelDiff = taskProgress.totalD - GameWorld.getInstance().getPlayer().getProfile().level;
                int colorIndex;
                if (levelDiff <= -4) {
                    colorIndex = 0;
                } else if (levelDiff <= -2) {
                    colorIndex = 1;
                } else {
                    colorIndex = 2;
                }
                graphics.setColor(levelColors[colorIndex]);
            }
        }
        // Anchor 20 is Graphics.TOP|LEFT, so the text hangs from the row's top-left point.
        graphics.drawString(treeNode.getText(), left + 4, top + 1, 20);
        if (selected) {
            // The selection frame is drawn after the text, one pixel larger on each side.
            UiAssets.drawPanel(graphics, left - 1, top - 1, width + 2, height + 2);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
