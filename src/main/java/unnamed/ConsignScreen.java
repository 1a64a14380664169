/*
 * Lets the player consign a bag item through a chain of `state` values. In state 102 the page tabs
 * have focus, 101 is the item grid, 104 shows the item's description for confirmation, 108 is a
 * two-value gauge, 107 is an extra prompt, and 106 waits for the reply. Keys are handled by
 * whichever component owns the current state. A confirmed gauge sends `sendEntryUpdate` on the
 * shared bag handler, and `update` then polls `hasTypeA` to report the result and remove the
 * consigned items. The static `consignData` sprite sheet is built once by `initConsignData` and
 * dropped by `reset` when the screen leaves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConsignScreen extends Screen implements ActionListener, Renderable {
    /**
     * Holds a `MarketItemPanel` over `items`, which calls back into `paintItem` for each cell.
     */
    private SellSelector selector;      
    private ItemBag items;     
    private SkillPanel gauge;             
    /**
     * Stored when the request is sent, so that the reply handler removes the same item type.
     */
    private short itemId;                 
    /**
     * The gauge's first value, later passed as the second argument of `consumeByType`.
     */
    private byte itemLevel;               

    public final void update() {
        EntityUpdatePacket st;
        StringBuffer msg;
        if (state == 106) {
            st = MessageRouter.getBagHandler();
            // The flag is cleared before each send, so only a reply to the current request is seen
            // here.
            if (st.hasTypeA) {
                st.hasTypeA = false;
                byte type = st.typeCode;
                msg = new StringBuffer();
                // Type 0 reports the fee from `numberValue` and removes the items from both the
                // local bag and the `ItemManager`; any other type shows `nameText` and clears it.
                if (type == 0) {
                    msg.append("已开始寄卖，托管费").append(MoneyRenderer.formatMoney(st.numberValue));
                    items.consumeByType(itemId, itemLevel);
                    ItemManager.getInstance().consumeByType(itemId, itemLevel);
                    // The bag may have shrunk or emptied, so the grid takes the new count, its cursor
                    // not left on a gone slot.
                    selector.setCount(items.size());
                } else {
                    msg.append(st.nameText);
                    st.nameText = null;
                }
                push(new MessageScreen(msg.toString(), '\0'));
                // After any reply the grid has focus again.
                state = 101;
            }
        }
    }

    public final void onEnter() {
        initConsignData();
        // `accepts` returns true for every item, so the whole bag is listed.
        items = ItemManager.getInstance().filter(this);
        selector = new MarketItemPanel(items);
        selector.setListener(this);
        // The grid starts inactive because focus begins on the page tabs in state 102.
        selector.setActive(false);
        state = 102;
        ScreenPainter.loadPages(MarketBuyScreen.VERSION);
        ScreenPainter.setPageIndex(1);
    }

    public final void onKey(int key) {
        if (state == 102) {
            KeyResult r = ScreenPainter.handlePageCommand(key);
        switch (r.code) {
            case 0:
                // Values 97 and 101 enter the grid only when the bag has items, while 98 and 99
                // switch to the buy or sell page.
                if (r.param == 97 || r.param == 101) {
                    if (items.size() > 0) {
                        state = 101;
                        selector.setActive(true);
                    }
                } else if (r.param == 98) {
                    // Clears the gauge and the static sheet, so the next `onEnter` rebuilds the
                    // sheet.
                    reset();
                    previous.push(new MarketBuyScreen());
                } else if (r.param == 99) {
                    reset();
                    previous.push(new MarketSellScreen());
                }
                break;
            case 1:
                reset();
                pop();
                break;
            default:
                break;
            }
        } else if (state == 101) {
            KeyResult r2 = selector.handleKey2(key);
            // Code 1 leaves the grid, code 0 opens the item description, and any other code is
            // ignored.
            if (r2.code != 1) {
                if (r2.code == 0) {
                    Item2 it = items.get(selector.getPosition());
                    MessageBox.getAltInstance().setArrowMessageWithStyle(it.describe().toString(), (byte) 1);
                    // Remembers the state that a cancel in state 104 goes back to.
                    phase = state;
                    state = 104;
                }
            } else {
                selector.setActive(false);
                state = 102;
            }
        } else if (state == 104) {
            KeyResult yn = MessageBox.getAltInstance().handleKey2(key);
            if (yn.code == 0) {
                Item2 it = items.get(selector.getPosition());
                // A tradable item supplies its own kind and any other item uses 1; the value fills
                // both kind arguments of the gauge.
                byte kind = it.isTradable() ? it.getKind() : 1;
                // The gauge's first argument is the reverse of the money mode: mode 1 gives 0 and
                // mode 0 gives 1.
                if (MoneyRenderer.mode == 1) {
                    gauge = new SkillPanel((byte) 0, kind, kind);
                } else if (MoneyRenderer.mode == 0) {
                    gauge = new SkillPanel((byte) 1, kind, kind);
                }
                state = 108;
            } else if (yn.code == 1) {
                state = phase;
            }
        } else if (state == 108) {
            KeyResult r3 = gauge.handleKey2(key);
            if (r3.code == 0) {
                itemId = items.get(selector.getPosition()).getTypeId();
                itemLevel = (byte) gauge.getFirstValue();
                // Both gauge values must be positive; otherwise the screen stays in state 108.
                if (itemLevel > 0 && gauge.getSecondValue() > 0) {
                    // An extra prompt is shown for protected items whose rank is in 100..400 when
                    // `hostAddress` is set, so a rank of 250 goes to state 107 and a rank of 401
                    // sends at once.
                    if (items.get(selector.getPosition()).isProtected2() && GameConfig.hostAddress != null &&
                            items.get(selector.getPosition()).getRank() >= 100 && items.get(selector.getPosition()).getRank() <= 400) {
                        MessageBox.getAltInstance().setArrowMessage(GameConfig.hostAddress);
                        state = 107;
                    } else {
                        // Cleared before sending, so state 106 waits for this request's reply.
                        MessageRouter.getBagHandler().hasTypeA = false;
                        MessageRouter.getBagHandler().sendEntryUpdate(context.getX(), context.getY(), itemId, itemLevel, MoneyRenderer.mode, gauge.getSecondValue());
                        state = 106;
                    }
                }
            } else if (r3.code == 1) {
                state = 101;
            }
        } else if (state == 107) {
            // OK sends the same request as the direct path in state 108, and cancel goes back to
            // the gauge.
            KeyResult r3 = MessageBox.getAltInstance().handleKey2(key);
            if (r3.code == 0) {
                itemId = items.get(selector.getPosition()).getTypeId();
                itemLevel = (byte) gauge.getFirstValue();
                MessageRouter.getBagHandler().hasTypeA = false;
                MessageRouter.getBagHandler().sendEntryUpdate(context.getX(), context.getY(), itemId, itemLevel, MoneyRenderer.mode, gauge.getSecondValue());
                state = 106;
            } else if (r3.code == 1) {
                state = 108;
            }
        }
    }

    private void reset() {
        gauge = null;
        consignData = null;
    }

    public final void render(Graphics g) {
        // The tab bar is highlighted only while it has focus.
        ScreenPainter.drawTabBar(g, state == 102);
        if (state == 102) {
            paintMenu(g);
        } else if (state == 101) {
            paintMenu(g);
        } else if (state == 104 || state == 107) {
            paintMenu(g);
            MessageBox.getAltInstance().draw(g);
        } else if (state == 105) {
            paintMenu(g);
            MessageBox.getAltInstance().draw(g);
            HintOverlay.getInstance().paint(g);
        } else if (state == 108) {
            paintMenu(g);
            gauge.draw(g);
        } else if (state == 106) {
            paintMenu(g);
            ScreenPainter.drawWaitBarLeft(g);
        }
    }

    private void paintMenu(Graphics g) {
        selector.draw(g);
        ScreenPainter.drawStartHint(g);
    }

    /**
     * Called back by the panel to draw cell `idx`.
     */
    public final void paintItem(Graphics g, int idx, int x, int y) {
        Cursor.drawItem(g, items.get(idx), x, y, false);
    }

    // ==================== 资源 ====================

    public static SpriteSheet2 consignData;  

    public static void initConsignData() {
        // Built only once, until `reset` sets it back to null.
        if (consignData == null) {
            consignData = new SpriteSheet2();
            SpriteSheet2 st = consignData;
            st.image = UiAssets.loadUiImage("consign");
            // 每帧为图集中的 {x, y, 宽, 高}
            short[][] frames = new short[17][4];
            frames[0][0] = 43; frames[0][1] = 0;   frames[0][2] = 43; frames[0][3] = 13;
            frames[1][0] = 0;  frames[1][1] = 0;   frames[1][2] = 43; frames[1][3] = 13;
            frames[2][0] = 0;  frames[2][1] = 26;  frames[2][2] = 107; frames[2][3] = 11;
            frames[3][0] = 0;  frames[3][1] = 37;  frames[3][2] = 107; frames[3][3] = 11;
            frames[4][0] = 0;  frames[4][1] = 48;  frames[4][2] = 107; frames[4][3] = 11;
            frames[5][0] = 0;  frames[5][1] = 13;  frames[5][2] = 31;  frames[5][3] = 13;
            frames[6][0] = 31; frames[6][1] = 13;  frames[6][2] = 9;   frames[6][3] = 13;
            frames[7][0] = 40; frames[7][1] = 13;  frames[7][2] = 31;  frames[7][3] = 13;
            frames[8][0] = 72; frames[8][1] = 70;  frames[8][2] = 23;  frames[8][3] = 11;
            frames[9][0] = 0;  frames[9][1] = 59;  frames[9][2] = 23;  frames[9][3] = 11;
            frames[10][0] = 24; frames[10][1] = 70; frames[10][2] = 23; frames[10][3] = 11;
            frames[11][0] = 0; frames[11][1] = 70; frames[11][2] = 23; frames[11][3] = 11;
            frames[12][0] = 72; frames[12][1] = 59; frames[12][2] = 23; frames[12][3] = 11;
            frames[13][0] = 48; frames[13][1] = 59; frames[13][2] = 23; frames[13][3] = 11;
            frames[14][0] = 24; frames[14][1] = 59; frames[14][2] = 23; frames[14][3] = 11;
            frames[15][0] = 48; frames[15][1] = 70; frames[15][2] = 23; frames[15][3] = 11;
            frames[16][0] = 0;  frames[16][1] = 81; frames[16][2] = 60; frames[16][3] = 11;
            st.frames = frames;
        }
    }

    public final boolean accepts(Item2 it) {
        return true;
    }
}
