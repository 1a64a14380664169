/*
 * A repair screen for the NPC in Screen.context. onEnter shows a category menu, and a pick sends
 * request 1288 and waits. update() then polls the resource handler's flags. Category 0 confirms
 * the total cost and sends 1298. Categories 1 and 2 show a Cursor list filtered through accepts,
 * and confirming an item's cost sends 1296 with its type id. Each reply becomes a message box in
 * S_RESULT, which returns to the menu or the list. State 0 means the list is showing, and phase
 * 100 marks a load that ended in a message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RepairPanel extends Screen implements ActionListener, Renderable {
    private static final byte S_LOADING = 100;    // waiting for repair info from server
    private static final byte S_OPTIONS = 101;    // showing category menu
    private static final byte S_SERVER = 106;     // waiting for server response
    private static final byte S_CONFIRM = 104;    // confirmation dialog
    private static final byte S_RESULT = 103;     // result message

    private SkillBar loader;
    private byte[] loaderData = {'.', 20, 21};
    /**
     * Set from loader.pick. update() and onKey act on the values 0, 1 and 2.
     */
    private byte repairMode;                      // selected menu entry; 0 repairs everything
    private ItemBag equipList;                 // repairable equipment list
    private Cursor listPanel;                     // list panel
    private byte pendingState = 0;

    public final void update() {
        if (state == S_LOADING) {
            // Waits for the reply to request 1288. Resetting phase to -1 clears any error mark
            // left by an earlier load.
            if (MessageRouter.getResourceHandler().repairPending) {
                phase = -1;
                MessageRouter.getResourceHandler().repairPending = false;
                // The total is checked before the category, so every mode can stop here. For
                // example, with itemTotal 500 and money 300, the second message is shown and phase
                // becomes 100.
                if (MessageRouter.getResourceHandler().itemTotal == 0) {
                    phase = 100;
                    MessageBox.getInstance().setOkMessage("\u6ca1\u6709\u88c5\u5907\u9700\u8981\u4fee\u7406\u3002");
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    state = S_RESULT;
                } else if (MessageRouter.getResourceHandler().itemTotal > GameWorld.getInstance().getPlayer().getMoney()) {
                    phase = 100;
                    MessageBox.getInstance().setOkMessage("\u4f60\u6ca1\u6709\u8db3\u591f\u7684\u4fee\u7406\u8d39\u3002");
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    state = S_RESULT;
                } else {
                    // Mode 0 asks for confirmation on the alternate message box. onKey sends 1298
                    // on code 0.
                    if (repairMode == 0) {
                        StringBuffer msg = new StringBuffer();
                        msg.append("\u4fee\u7406\u6240\u6709\u7684\u88c5\u5907\u9700\u8981\u82b1\u8d39").append(MoneyRenderer.formatMoney(MessageRouter.getResourceHandler().itemTotal));
                        msg.append("\uff0c\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f");
                        MessageBox.getAltInstance().setArrowMessage(msg.toString());
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                        state = S_CONFIRM;
                    } else if (repairMode == 1) {
                        // The registry builds the list through this screen as its Renderable, so
                        // only types accepted by accepts appear.
                        equipList = ItemManager.getInstance().filter(this);
                        listPanel = new Cursor(equipList, false);
                        listPanel.setActionListener(this);
                        ScreenManager.getInstance().push(listPanel);
                        // State 0 hands keys to the list branch of onKey.
                        state = 0;
                    } else if (repairMode == 2) {
                        equipList = Settings.getInstance().filterSlots(this);
                        listPanel = new Cursor(equipList, false);
                        listPanel.setActionListener(this);
                        ScreenManager.getInstance().push(listPanel);
                        state = 0;
                    }
                }
            }
        } else if (state == S_SERVER) {
            // Whole-repair replies come through resultReady and resultCode. Single-item replies
            // come through replyReady and goldKind. Any code not listed is shown as "option = "
            // followed by its number.
            if (repairMode == 0) {
                if (MessageRouter.getResourceHandler().resultReady) {
                    MessageRouter.getResourceHandler().resultReady = false;
                    byte result = MessageRouter.getResourceHandler().resultCode;
                    StringBuffer msg = new StringBuffer();
                    if (result == 0) {
                        msg.append("\u88c5\u5907\u4fee\u7406\u6210\u529f\u3002");
                    } else if (result == 3) {
                        msg.append("\u6ca1\u6709\u88c5\u5907\u9700\u8981\u4fee\u7406\u3002");
                    } else if (result == 4) {
                        msg.append("\u4f60\u6ca1\u6709\u8db3\u591f\u7684\u4fee\u7406\u8d39\u3002");
                    } else {
                        msg.append(new StringBuffer("option = ").append(result).toString());
                    }
                    MessageBox.getInstance().setOkMessage(msg.toString());
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    state = S_RESULT;
                }
            } else if (repairMode == 1 || repairMode == 2) {
                if (MessageRouter.getResourceHandler().replyReady) {
                    MessageRouter.getResourceHandler().replyReady = false;
                    byte result = MessageRouter.getResourceHandler().goldKind;
                    StringBuffer msg = new StringBuffer();
                    if (result == 0) {
                        msg.append("\u88c5\u5907\u4fee\u7406\u6210\u529f\u3002");
                        // The selected index is read before removeItem. The same index is then
                        // removed from the item bag and from the handler's entries.
                        int selectedIdx = listPanel.getSelectedIndex();
                        listPanel.removeItem();
                        equipList.consumeAllAt(selectedIdx);
                        MessageRouter.getResourceHandler().removeEntry(selectedIdx);
                    } else if (result == 4) {
                        msg.append("\u8fd9\u4ef6\u88c5\u5907\u4e0d\u9700\u8981\u4fee\u7406\u3002");
                    } else if (result == 5) {
                        msg.append("\u4f60\u6ca1\u6709\u8db3\u591f\u7684\u4fee\u7406\u8d39\u3002");
                    } else if (result == 6) {
                        msg.append("\u8fd9\u4ef6\u88c5\u5907\u4e0d\u80fd\u4fee\u7406\u3002");
                    } else {
                        msg.append(new StringBuffer("option = ").append(result).toString());
                    }
                    MessageBox.getInstance().setOkMessage(msg.toString());
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    state = S_RESULT;
                }
            }
        }
    }

    public final void onEnter() {
        // The screen stack is cleared before the category menu is opened for the current NPC, so
        // no earlier screen remains under it.
        ScreenManager.getInstance().clear();
        loader = new SkillBar(loaderData, loaderData.length);
        loader.open(Screen.context);
        GameStateManager.getInstance().setPopup(loader);
        loader.setActive(true);
        state = S_OPTIONS;
    }

    public final void onKey(int key) {
        // The key is always dispatched to the top screen first, so result holds that screen's
        // answer, such as a message box or the list, for the state branches below.
        KeyResult result = ScreenManager.getInstance().dispatchKey(key);
        byte category;
        if (state == S_OPTIONS) {
            if (key != -1) {
                // Key 22 on the menu closes this panel.
                if (key == 22) {
                    RepairPanel repairPanel = this;
                    pop();
                    return;
                }
                // A negative pick means no category was chosen.
                if ((category = loader.pick(key)) >= 0) {
                    repairMode = category;
                    NpcSprite npc = Screen.context;
                    // The flag is cleared before the request, so update() waits for this reply and
                    // not a stale one.
                    MessageRouter.getResourceHandler().repairPending = false;
                    BasePacket handler = MessageRouter.getResourceHandler();
                    short x = npc.getX(), y = npc.getY();
                    NetMessage pkt = new NetMessage();
                    // The request layout is the category byte, two zero bytes, then the NPC's x
                    // and y as shorts.
                    pkt.setId(1288);
                    pkt.writeByte(repairMode);
                    pkt.writeBytes(new byte[2]);
                    pkt.writeShort(x);
                    pkt.writeShort(y);
                    handler.writeTo(pkt);
                    state = S_LOADING;
                }
            }
        } else if (state == S_CONFIRM) {
            // Code 1 cancels the whole repair and returns to the menu. Code 0 sends request 1298
            // with the NPC position.
            if (result.code == 1) {
                ScreenManager.getInstance().pop();
                state = S_OPTIONS;
                return;
            }
            if (result.code == 0) {
                ScreenManager.getInstance().pop();
                NpcSprite npc = Screen.context;
                BasePacket handler = MessageRouter.getResourceHandler();
                short x = npc.getX(), y = npc.getY();
                NetMessage pkt = new NetMessage();
                pkt.setId(1298);
                pkt.setPayload(new byte[4]);
                pkt.writeShort(x);
                pkt.writeShort(y);
                handler.writeTo(pkt);
                state = S_SERVER;
                return;
            }
        } else if (state == S_RESULT) {
            if (result.code == 1) {
                ScreenManager.getInstance().pop();
                // Mode 0, or a load that ended in a message (phase 100), returns to the menu.
                // Single-item replies return to the list.
                if (repairMode == 0 || phase == 100) {
                    state = S_OPTIONS;
                } else {
                    state = 0;
                }
                return;
            }
        } else if (state == 0) {
            // When getTopType() is 1, the key is taken as the answer to the confirmation pushed by
            // the branch below. Code 0 sends request 1296, and code 1 only pops it.
            if (ScreenManager.getInstance().getTopType() == 1) {
                if (result.code == 0) {
                    ScreenManager.getInstance().pop();
                    MessageRouter.getResourceHandler().replyReady = false;
                    NpcSprite npc = Screen.context;
                    BasePacket handler = MessageRouter.getResourceHandler();
                    short x = npc.getX(), y = npc.getY();
                    short typeId = equipList.get(listPanel.getSelectedIndex()).getTypeId();
                    NetMessage pkt = new NetMessage();
                    pkt.setId(1296);
                    pkt.writeByte(repairMode);
                    // The request layout is the category byte, four zero bytes, the NPC's x and y,
                    // then the item's type id.
                    pkt.writeBytes(new byte[4]);
                    pkt.writeShort(x);
                    pkt.writeShort(y);
                    pkt.writeShort(typeId);
                    handler.writeTo(pkt);
                    state = S_SERVER;
                    return;
                }
                if (result.code == 1) {
                    ScreenManager.getInstance().pop();
                }
                return;
            }
            if (result.code == 0) {
                // itemGold is indexed the same way as the rows of the list, so the selected row
                // gives the cost shown in the confirmation.
                int cost = MessageRouter.getResourceHandler().itemGold[listPanel.getSelectedIndex()];
                StringBuffer msg = new StringBuffer();
                msg.append("\u786e\u5b9a\u4fee\u7406\u5417\uff1f\u4fee\u7406\u8d39\u7528");
                msg.append(MoneyRenderer.formatMoney(cost));
                MessageBox.getAltInstance().setArrowMessage(msg.toString());
                ScreenManager.getInstance().push(MessageBox.getAltInstance());
                return;
            }
            // Code 1 from the list itself closes it and returns to the menu.
            if (result.code == 1) {
                ScreenManager.getInstance().pop();
                state = S_OPTIONS;
            }
        }
    }

    public final void render(Graphics g) {
        // The 0/1 integers combined with & behave as a logical and. The backdrop is drawn only in
        // list modes, outside the menu, and when the load did not end in a message.
        if (repairMode > 0 && ((phase != 100 ? 1 : 0) & (state != S_OPTIONS ? 1 : 0)) != 0) {
            ScreenPainter.drawScreen(g, 0);
        }
        ScreenManager.getInstance().drawAll(g);
        if (state == S_LOADING || state == S_SERVER) {
            ScreenPainter.drawWaitBarLeft(g);
        }
    }

    /**
     * An item is accepted when its type id equals one of the first itemCount entries of the
     * handler's itemCosts array. For example, with itemCount 2 and entries {7, 9}, type 9 is kept
     * and type 8 is not.
     */
    public final boolean accepts(Item2 item) {
        short repairableCount = MessageRouter.getResourceHandler().itemCount;
        short[] repairableTypes = MessageRouter.getResourceHandler().itemCosts;
        for (int i = 0; i < repairableCount; i++) {
            if (item.getTypeId() == repairableTypes[i]) {
                return true;
            }
        }
        return false;
    }

    public final void paintItem(Graphics g, int index, int x, int y) {
        Item2 item = equipList.get(index);
        // The cost is read at the row index, so itemGold must stay aligned with equipList.
        int cost = MessageRouter.getResourceHandler().itemGold[index];
        ItemDrawer.drawItemInfo(g, item.getName(), "\u4fee\u7406\u8d39:", (byte) 0, cost, x, y, item.getWeaponSlot());
    }
}
