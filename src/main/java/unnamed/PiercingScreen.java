/*
 * Lists the bag items that can be pierced and shows a fee for each. The player views an item's
 * description, confirms the piercing, and sends request 5120. `update` polls the shared rank
 * handler's `hasHeader` flag while in state 106. When the header kind is 0, it puts the returned
 * item into both the manager and the list, then shows the header text. States run 101 (list), 110
 * (description), 104 (confirm), 106 (waiting) and 103 (result box).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PiercingScreen extends Screen implements ActionListener, Renderable {
    private Cursor selector;                    
    private ItemBag itemList;              
    /**
     * The shared reply object from `MessageRouter`; this screen clears its `hasHeader` flag before
     * each request.
     */
    private ItemState pendingState;               

    public final void update() {
        // Acts only while waiting, and clears the flag so that a single reply is handled once.
        if (state == 106 && pendingState.hasHeader) {
            pendingState.hasHeader = false;
            // Kind 0 replaces the item by type id in the `ItemManager` and updates the list slot;
            // the header text is shown whatever the kind.
            if (pendingState.headerKind == 0) {
                ItemManager.getInstance().replace(pendingState.headerItem.getTypeId(), pendingState.headerItem);
                itemList.setItem(selector.getSelectedIndex(), pendingState.headerItem.copy());
            }
            MessageBox.getInstance().setOkMessage(pendingState.headerName);
            state = 103;
        }
    }

    public final void onEnter() {
        pendingState = MessageRouter.getRankHandler();
        // The list holds only the items that `accepts` lets through.
        itemList = ItemManager.getInstance().filter(this);
        selector = new Cursor(itemList, false);
        selector.setActionListener(this);
        state = 101;
    }

    public final void onKey(int key) {
        Item2 item;
        if (state == 101) {
            KeyResult r = selector.handleKey(key);
            if (r.code == 0) {
                item = itemList.get(selector.getSelectedIndex());
                StringBuffer desc = item.describe();
                MessageBox.getAltInstance().setArrowMessage(desc.toString());
                state = 110;
            } else if (r.code == 1) {
                // The references are dropped before the screen leaves.
                itemList = null;
                selector = null;
                pop();
            }
        } else if (state == 110) {
            KeyResult yn = MessageBox.getAltInstance().handleKey2(key);
            // Confirming the description leads to the piercing question; cancel returns to the
            // list.
            if (yn.code == 0) {
                item = itemList.get(selector.getSelectedIndex());
                StringBuffer m = new StringBuffer();
                m.append("确定要给");
                m.append(MarkupText.itemTextTag(item.getWeaponSlot(), item.getName()));
                m.append("打孔吗?");
                MessageBox.getAltInstance().setArrowMessage(m.toString());
                state = 104;
            } else if (yn.code == 1) {
                state = 101;
            }
        } else if (state == 104) {
            KeyResult yn = MessageBox.getAltInstance().handleKey2(key);
            if (yn.code == 0) {
                item = itemList.get(selector.getSelectedIndex());
                // Cleared before sending, so state 106 waits for a fresh reply.
                pendingState.hasHeader = false;
                short userId = context.getX();
                short channelId = context.getY();
                short typeId = item.getTypeId();
                // 打孔请求：命令 5120，写用户、频道与物品编号
                NetMessage msg = new NetMessage();
                msg.setId(5120);
                msg.setPayload(new byte[4]);
                msg.writeShort(userId);
                msg.writeShort(channelId);
                msg.writeShort(typeId);
                pendingState.writeTo(msg);
                state = 106;
            } else if (yn.code == 1) {
                state = 101;
            }
        } else if (state == 103) {
            KeyResult yn = MessageBox.getInstance().handleKey2(key);
            // Only code 1 closes the result box and returns to the list.
            if (yn.code == 1) {
                state = 101;
            }
        }
    }

    public final void render(Graphics g) {
        ScreenPainter.drawScreen(g, 0);
        selector.draw(g);
        if (state == 110 || state == 104) {
            MessageBox.getAltInstance().draw(g);
        } else if (state == 106) {
            ScreenPainter.drawWaitBarLeft(g);
        } else if (state == 103) {
            MessageBox.getInstance().draw(g);
        }
    }

    public final boolean accepts(Item2 it) {
        // Only kind 1 qualifies, and only at rank 100 or 200..299: rank 250 passes, while 150 and
        // 300 do not.
        if (it.data.getKind() == 1) {
            int level = it.data.getRank();
            if (level == 100) {
                return true;
            }
            if (level >= 200 && level < 300) {
                return true;
            }
        }
        return false;
    }

    public final void paintItem(Graphics g, int col, int x, int y) {
        Item2 it = itemList.get(col);
        int baseCost = 0;
        Item2 it2 = it;
        Item2 it3 = it;
        // The fee multiplies the item value by category: 0 gives ×1, 1 and 2 give ×5, 3 gives ×4,
        // 4 gives ×3 and 5 gives ×2, and any other category gives 0. For example, a value of 40 in
        // category 3 gives a fee of 160.
        switch (it.data.getCategory()) {
            case 0: baseCost = it3.getValue(); break;
            case 1: case 2: baseCost = it3.getValue() * 5; break;
            case 3: baseCost = it3.getValue() * 4; break;
            case 4: baseCost = it3.getValue() * 3; break;
            case 5: baseCost = it3.getValue() * 2; break;
        }
        ItemDrawer.drawItemInfo(g, it2.getName(), "打孔费:", (byte) 0, baseCost, x, y, it2.getWeaponSlot());
    }
}
