/*
 * Shows a server-supplied list of players for one relation kind and lets the user act on a chosen
 * row through nested menus. onEnter sends request 20 with that kind and shows a HelpItem; once
 * playerInfo.hasTitle is set, update builds a FramedList that calls paintItem for rows and
 * paintDecor for the column header. onKey takes key results from the top of the ScreenManager
 * stack: the main menu (105) leads to a submenu (107) or a sub screen (111), and phase records
 * which menu to restore when the sub screen returns code 1. OptionMenu.getMenu() and getList() are
 * shared objects, refilled with items each time they are shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RelationScreen
    extends Screen
    implements SelectListener,
    ActionListener {

    /**
     * Shared reply handler; hasTitle, entryCount, entries, entryNames, titleKind and rank are read
     * from it after request 20.
     */
    private CopyUpdate playerInfo;

    /**
     * Main menu labels; the selected index arrives as action.param in state 105 and is handled as
     * 0 to 5.
     */
    private String[] tabNames;

    /**
     * Submenu for subMode 0, where index 0 opens MessageForm and index 1 opens ActionListPanel.
     */
    private String[] memberNames;

    /**
     * Rows from the reply, indexed by list.getCursor().
     */
    private StatRecord[] items;

    private short memberCount;

    private FramedList list;

    /**
     * Set to null when the user leaves from the list.
     */
    private Image relationIcon;

    /**
     * Tells state 107 which submenu is open: 0 from main entry 1, 10 from entry 4, 5 from entry 5.
     */
    private int subMode;

    /**
     * Sent as the request kind in onEnter.
     */
    private byte relationType;
    /**
     * Panel that gets update, keys and paint while state is 111.
     */
    private BasePanel2 subScreen;
    private String[] chatMenu;
    /**
     * Four-entry combat menu; its first two labels equal chatMenu's, and killMenu's first label
     * equals chatMenu's second.
     */
    private String[] duelMenu;
    private String[] killMenu;
    private String[] killOnlyMenu;
    private String[] socialMenu;

    public RelationScreen(int kind) {
        playerInfo = MessageRouter.getPlayerHandler();
        tabNames = new String[] {
            "\u67e5\u770b", "\u804a\u5929", "\u7ec4\u961f",
            "\u597d\u53cb", "\u6218\u6597", "\u793e\u4ea4"
        };
        memberNames = new String[] {
            "\u79c1\u804a", "\u52a8\u4f5c"
        };
        String[] roleTabs = {
            "\u89d2\u8272", "\u4f63\u5175"
        };
        chatMenu = new String[] {
            "\u5207\u78cb", "\u6740\u622e"
        };
        duelMenu = new String[] {
            "\u5207\u78cb", "\u6740\u622e", "\u7fa4\u6bb4", "\u7fa4\u6740"
        };
        killMenu = new String[] {
            "\u6740\u622e", "\u7fa4\u6740"
        };
        killOnlyMenu = new String[] {
            "\u6740\u622e"
        };
        socialMenu = new String[] {
            "\u4ea4\u6613", "\u9080\u8bf7\u516c\u4f1a", "\u9ed1\u540d",
            "\u4e3e\u62a5", "\u590d\u5236\u540d\u5b57"
        };

        relationIcon = UiAssets.loadUiImage("relation");
        // Narrowed to a byte because NetMessage.setKind takes one.
        relationType = (byte) kind;
    }

    // 100: waiting for the list, 101: list, 105: main menu, 107: sub menu, 111: sub screen
    public final void update() {
        // Clearing hasTitle makes the list be built once per reply.
        if (state == 100) {
            if (playerInfo.hasTitle) {
                playerInfo.hasTitle = false;
                memberCount = playerInfo.entryCount;
                items = playerInfo.entries;
                list = new FramedList();
                SpriteFrame header = new SpriteFrame(UiAssets.getCaption(), 9);
                list.setupWithOptions(memberCount, true, true);
                // The casts pick which listener role this object plays: header painter or row
                // renderer.
                list.setDecorPainter( (SelectListener) this);
                list.setFrame(header, null);
                list.setItemRenderer( (ActionListener) this);
                // Swaps the HelpItem for the list; onEnter cleared the stack, so the list is then
                // its only entry.
                ScreenManager.getInstance().pop();
                ScreenManager.getInstance().push(list);
                state = 101;
            }
        }
        else if (state == 111) {
            subScreen.update();
        }
    }

    public final void paintItem(Graphics g, int index, int childX,
                                   int childY) {
        // Columns: optional 16-pixel class icon then name at +0, relation icon at +94, class icon
        // or entryNames text at +95 or +75, level at +130, status frame at +165.
        StatRecord player = items[index];
        int iconOffset = 0;

        if (playerInfo.titleKind == 1) {
            // Centers a 16-pixel icon in the row; with lineHeight 20 it is drawn 2 pixels down.
            int iconY = childY + (FontMetrics.lineHeight - 16) / 2;
            UiAssets.drawZY(g, childX, iconY, (byte)(player.classId - 1));
            Painter.resetClip(g);
            iconOffset = 16;
        }

        StringBuffer nameBuf = new StringBuffer();
        nameBuf.append(player.name);

        if (player.typeB == 1) {
            nameBuf.append("(*)");
        }

        // Marked rows are drawn red through Graphics directly, anchor 20 being TOP | LEFT; the
        // rest use the tier color of specialization.
        if (player.marked == 1) {
            g.setColor(16711680);
            g.drawString(nameBuf.toString(), childX + iconOffset, childY, 20);
        }
        else {
            Painter.drawText(g, nameBuf.toString(), childX + iconOffset, childY,
                Unit.tierColor(player.specialization));
        }

        if (player.flagL == 0) {
            // Draws the relation icon only when flagL is 0.
            Painter.drawImage(g, relationIcon, childX + 94, childY + (FontMetrics.lineHeight - 15) / 2,
                0, 0, 15, 16, 24);
        }

        // titleKind 0 shows a class icon; otherwise entryNames, parallel to items, supplies the
        // text for that column.
        if (playerInfo.titleKind == 0) {
            UiAssets.drawMenuIcon1(g, player.classId, childX + 95,
                                  childY + (FontMetrics.lineHeight - 14) / 2, 20);
        }
        else {
            Painter.drawText(g, playerInfo.entryNames[index],
                childX + 75, childY, 16777215);
        }

        ScreenPainter.drawNumber(g, 0, player.level, childX + 130,
            childY + (FontMetrics.lineHeight - 9) / 2);

        // Frame index: flagK 4 gives 57, 32 gives 58, any other value gives 4 + flagK, so 1 gives
        // 5.
        UiAssets.getCaption().draw(g, childX + 165,
                                   childY + (FontMetrics.lineHeight - 11) / 2,
                                   player.flagK == 4 ? 57 : player.flagK == 32 ? 58 : 4 + player.flagK);
    }

    /**
     * Header offsets 95 or 75, 130 and 165 match the columns paintItem uses for the same
     * titleKind.
     */
    public final void paintDecor(Graphics g, int posX, int posY) {
        SpriteSheet2 theme = UiAssets.getLineCaption();
        theme.draw(g, posX, posY, 0);
        if (playerInfo.titleKind == 0) {
            theme.draw(g, posX + 95, posY, 23);
        }
        else {
            theme.draw(g, posX + 75, posY, 11);
        }
        theme.draw(g, posX + 130, posY, 2);
        theme.draw(g, posX + 165, posY, 3);
        Painter.resetClip(g);
    }

    public final void onEnter() {
        // The stack is cleared so the HelpItem is the only overlay while waiting.
        GameStateManager.getInstance().setBusy(true);
        ScreenManager.getInstance().clear();
        ScreenManager.getInstance().push(new HelpItem());
        CopyUpdate handler = playerInfo;
        byte kind = relationType;
        BasePacket connection = handler;
        // Reset before sending so an earlier reply cannot satisfy the wait in update.
        handler.hasTitle = false;
        NetMessage request = new NetMessage();
        request.setId(20);
        request.setKind(kind);
        connection.writeTo(request);
        state = 100;
    }

    public final void onKey(int keyAction) {
        // While a sub screen is open it gets every key; on code 1 the menu that was popped when it
        // opened is pushed back (main menu for phase 105, list for 107).
        if (state == 111) {
            KeyResult action1 = subScreen.handleInput(keyAction);
            if (action1.code == 1) {
                if (phase == 105) {
                    ScreenManager.getInstance().push(OptionMenu.getMenu());
                }
                else if (phase == 107) {
                    ScreenManager.getInstance().push(OptionMenu.getList());
                }
                state = phase;
            }
        }
        else {
            // Otherwise the key goes to the top of the ScreenManager stack: the player list in
            // 101, the main menu in 105, a submenu in 107.
            KeyResult action = ScreenManager.getInstance().dispatchKey(keyAction);
            if (state == 101) {
                // Code 1 leaves the screen; code 0 opens the main menu at half the screen width,
                // level with the cursor row.
                if (action.code == 1) {
                    ScreenManager.getInstance().clear();
                    relationIcon = null;
                    pop();
                }
                else if (action.code == 0) {
                    OptionMenu.getMenu().setItems(tabNames, GameConfig.
                        screenWidth >> 1, list.getCursorY());
                    ScreenManager.getInstance().push(OptionMenu.getMenu());
                    state = 105;
                }
            } else if (state == 105) {
                if (action.code != 1) {
                    if (action.code == 0) {
                        int menuKind = action.param;
                        // Entry 0 pushes a BattleFlowScreen as a screen rather than into
                        // ScreenManager; state stays 105.
                        if (menuKind == 0) {
                            ScreenManager.getInstance().pop();
                            BattleFlowScreen subMenu = new BattleFlowScreen(
                                items[list.getCursor()].id,
                                (byte)0,
                                GameConfig.screenWidth >> 1,
                                list.getCursorY());
                            push(subMenu);
                            return;
                        }
                        // Each branch first pops the main menu, then opens a submenu or a sub
                        // screen for the row under the cursor.
                        if (menuKind == 1) {
                            ScreenManager.getInstance().pop();
                            OptionMenu.getList().setItems(memberNames,
                                GameConfig.screenWidth >> 1,
                                list.getCursorY());
                            ScreenManager.getInstance().push(OptionMenu.getList());
                            subMode = 0;
                            state = 107;
                            return;
                        }
                        if (menuKind == 2) {
                            ScreenManager.getInstance().pop();
                            StatRecord playerItem = items[list.getCursor()];
                            subScreen = new ActionRequestScreen( (byte) 2,
                                playerItem.id, playerItem.name);
                            phase = state;
                            state = 111;
                            return;
                        }
                        if (menuKind == 3) {
                            ScreenManager.getInstance().pop();
                            StatRecord statRcd = items[list.getCursor()];
                            subScreen = new FriendActionPanel( (byte) 0,
                                statRcd.id, statRcd.name);
                            phase = state;
                            state = 111;
                            return;
                        }
                        // Combat submenu: rank 6 gets killOnlyMenu; the same camp as the row's
                        // classId gets duelMenu when in a team with a non-member target, else
                        // chatMenu; another camp gets killMenu when in a team, else killOnlyMenu.
                        if (menuKind == 4) {
                            ScreenManager.getInstance().pop();
                            StatRecord groupRecord = items[list.getCursor()];
                            if (playerInfo.rank == 6) {
                                OptionMenu.getList().setItems(killOnlyMenu,
                                    GameConfig.screenWidth >>
                                    1, list.getCursorY());
                            }
                            else if (GameWorld.getInstance().getPlayer().getProfile().camp
                                == groupRecord.classId) {
                                if (TeamList.getInstance().getCount() > 0
                                    && TeamList.getInstance().findById(groupRecord.id) ==
                                    null) {
                                    OptionMenu.getList().setItems(duelMenu,
                                        GameConfig.screenWidth >> 1,
                                        list.getCursorY());
                                }
                                else {
                                    OptionMenu.getList().setItems(chatMenu,
                                        GameConfig.screenWidth >> 1,
                                        list.getCursorY());
                                }
                            }
                            else if (TeamList.getInstance().getCount() > 0) {
                                OptionMenu.getList().setItems(killMenu,
                                    GameConfig.screenWidth >> 1,
                                    list.getCursorY());
                            }
                            else {
                                OptionMenu.getList().setItems(killOnlyMenu,
                                    GameConfig.screenWidth >> 1,
                                    list.getCursorY());
                            }
                            ScreenManager.getInstance().push(OptionMenu.getList());
                            subMode = 10;
                            state = 107;
                            return;
                        }
                        if (menuKind == 5) {
                            ScreenManager.getInstance().pop();
                            OptionMenu.getList().setItems(socialMenu,
                                GameConfig.screenWidth >> 1,
                                list.getCursorY());
                            ScreenManager.getInstance().push(OptionMenu.getList());
                            subMode = 5;
                            state = 107;
                        }
                    }
                }
                else {
                    // Code 1 closes the main menu and returns to the list.
                    ScreenManager.getInstance().pop();
                    state = 101;
                }
            } else if (state == 107) {
                // Code 1 swaps the submenu back for the main menu.
                if (action.code == 1) {
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(OptionMenu.getMenu());
                    state = 105;
                }
                else if (action.code == 0) {
                    int cmdIndex = action.param;
                    // The target is always the list row under the cursor, read again for each
                    // command.
                    StatRecord chatRecord = items[list.getCursor()];
                    // Both entries pop the submenu first; entry 0 opens MessageForm in mode 3,
                    // type 1.
                    if (subMode == 0) {
                        if (cmdIndex == 0) {
                            ScreenManager.getInstance().pop();
                            MessageForm.setTarget(
                                chatRecord.id, chatRecord.name);
                            MessageForm.setMode(3);
                            MessageForm.setType( (byte) 1);
                            MessageForm.getInstance().showForm();
                            subScreen = MessageForm.getInstance();
                            phase = state;
                            state = 111;
                        }
                        else if (cmdIndex == 1) {
                            ScreenManager.getInstance().pop();
                            subScreen = new ActionListPanel(
                                chatRecord.id, (byte) 3);
                            phase = state;
                            state = 111;
                            return;
                        }
                    }
                    else if (subMode == 5) {
                        // Entries 0 to 3 open a sub screen; entry 4 copies the name into
                        // MessageForm.quickInsertText and returns to the main menu.
                        if (cmdIndex == 0) {
                            ScreenManager.getInstance().pop();
                            subScreen = new ActionRequestScreen( (byte) 3,
                                chatRecord.id, chatRecord.name);
                            phase = state;
                            state = 111;
                            return;
                        }
                        if (cmdIndex == 1) {
                            ScreenManager.getInstance().pop();
                            subScreen = new ActionRequestScreen( (byte) 0,
                                chatRecord.id, chatRecord.name);
                            phase = state;
                            state = 111;
                            return;
                        }
                        if (cmdIndex == 2) {
                            ScreenManager.getInstance().pop();
                            subScreen = new FriendActionPanel(( (byte) 1),
                                chatRecord.id, chatRecord.name);
                            phase = state;
                            state = 111;
                            return;
                        }
                        if (cmdIndex == 3) {
                            ScreenManager.getInstance().pop();
                            MessageForm.setTarget(
                                chatRecord.id, chatRecord.name);
                            MessageForm.setMode(3);
                            MessageForm.setType( (byte) 3);
                            MessageForm.getInstance().showForm();
                            subScreen = MessageForm.getInstance();
                            phase = state;
                            state = 111;
                        }
                        else if (cmdIndex == 4) {
                            MessageForm.quickInsertText = chatRecord.name;
                            ScreenManager.getInstance().pop();
                            ScreenManager.getInstance().push(OptionMenu.getMenu());
                            state = 105;
                        }
                    }
                    else if (subMode == 10) {
                        // Maps the menu index back to an action code through the same rank and
                        // camp tests used to choose the menu, so equal labels give equal codes:
                        // first killMenu or killOnlyMenu entry gives 3, duelMenu gives 1, 3, 2, 4;
                        // action2 stays 0 for an unmatched index.
                        int action2 = 0;
                        if (playerInfo.rank == 6) {
                            if (cmdIndex == 0) {
                                action2 = 3;
                            }
                        }
                        else if (GameWorld.getInstance().getPlayer().getProfile().camp
                            == chatRecord.classId) {
                            if (cmdIndex == 0) {
                                action2 = 1;
                            }
                            else if (cmdIndex == 1) {
                                action2 = 3;
                            }
                            else if (cmdIndex == 2) {
                                action2 = 2;
                            }
                            else if (cmdIndex == 3) {
                                action2 = 4;
                            }
                        }
                        else {
                            if (cmdIndex == 0) {
                                action2 = 3;
                            }
                            else if (cmdIndex == 1) {
                                action2 = 4;
                            }
                        }
                        // This overload takes the id and name first and the action code last.
                        ScreenManager.getInstance().pop();
                        subScreen = new ActionRequestScreen(chatRecord.id,
                            chatRecord.name, (byte) action2);
                        phase = state;
                        state = 111;
                    }

                }
            }
        }
    }

    /**
     * Reopens the main menu at the list cursor, so list must already be built.
     */
    public final void onExit() {
        OptionMenu.getMenu().setItems(tabNames, GameConfig.screenWidth >> 1,
                                      list.getCursorY());
        ScreenManager.getInstance().push(OptionMenu.getMenu());
    }

    /**
     * Status bars are hidden only while waiting for the list, and the sub screen is painted over
     * the stack.
     */
    public final void render(Graphics g) {
        ScreenManager.getInstance().drawAll(g);
        if (state != 100) {
            UiAssets.drawStatusBars(g);
        }
        if (state == 111) {
            subScreen.paint(g);
        }
    }
}
