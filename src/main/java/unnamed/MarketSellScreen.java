/*
 * Shows the player's own consigned items and lets one be withdrawn, driven by the inherited state
 * field and the shared EntityUpdatePacket handler. onEnter sends request 8 and shows an empty
 * placeholder list in state 100 until update sees hasSecond, then builds the real list and gives
 * focus to the tab bar (102). In the list (101), choosing a row opens a detail box (110) and then
 * a confirmation (104), which sends cancel request 16 and waits in state 106. update turns the
 * reply into a message (103) and, on success, removes the row from both the handler's data and the
 * list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Market consignment screen \u2014 lists the player\u2019s consigned items,
 * shows their details, and sends a cancel-consignment request to the
 * server.
 */
public final class MarketSellScreen extends Screen implements ActionListener {

    private ItemBag itemList;

    /**
     * Placeholder drawn over an empty 42-slot bag while the real list is still loading.
     */
    private Cursor sellListView;

    /**
     * The real list, built in update from secondMap with this screen as its action listener.
     */
    private Cursor sellList;

    private ItemBag emptyItemList;

    private EntityUpdatePacket tradeData;

    private MessageBox messageBox;

    /** Label for the consignment price. */
    private String priceLabel = "\u5bc4\u5356\u4ef7:";

    public final void update() {
        StringBuffer alt;
        switch (super.state) {
        case 100:
            if (this.tradeData.hasSecond) {
                this.tradeData.hasSecond = false;
                this.itemList = this.tradeData.secondMap;
                this.sellList = new MarketSellList(this, this.itemList);
                this.sellList.setActionListener(this);
                this.sellList.setActive(false);
                super.state = 102;
            }
            break;
        case 106:
            if (this.tradeData.hasTail) {
                this.tradeData.hasTail = false;
                byte result = this.tradeData.tailCode;
                alt = new StringBuffer();
                if (result == 0) {
                    alt.append("\u5bc4\u5356\u5df2\u53d6\u6d88\u3002");
                    // The handler's arrays and the list are both trimmed at the selected index,
                    // which keeps secondIds, secondFlags and secondValues aligned with the rows.
                    tradeData.removeEntry(sellList.getSelectedIndex());
                    sellList.removeItem();
                } else {
                    alt.append(this.tradeData.tailText);
                    // tailText is dropped once it has been copied into the message.
                    this.tradeData.tailText = null;
                }
                this.messageBox = new MessageBox();
                messageBox.setOkMessage(alt.toString());
                super.state = 103;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Create the placeholder list, request the consignment list from the
     * server (packet type 8), and set the initial state.
     */
    public final void onEnter() {
        this.emptyItemList = new ItemBag((short) 42);
        this.sellListView = new MarketSellList(this, this.emptyItemList);
        this.tradeData = MessageRouter.getBagHandler();
        this.tradeData.hasSecond = false;
        short accountId = Screen.context.getX();
        short roleId = Screen.context.getY();
        // Request 8 carries the account and role ids. Its reply is expected to set hasSecond and
        // secondMap, which update reads in state 100.
        NetMessage packet = new NetMessage();
        packet.setId(8);
        packet.setPayload(new byte[2]);
        packet.writeShort(accountId);
        packet.writeShort(roleId);
        this.tradeData.writeTo(packet);
        super.state = 100;
        ScreenPainter.loadPages(MarketBuyScreen.VERSION);
        // Selects tab page 2 after the shared market pages are loaded.
        ScreenPainter.setPageIndex(2);
    }

    public final void onKey(int key) {
        if (super.state == 102) {
            int key2 = key;
            MarketSellScreen ths = this;
            KeyResult pageCmd = ScreenPainter.handlePageCommand(key2);
            // Code 0 with param 97 or 101 enters the list only when it has rows, param 98 pushes a
            // ConsignScreen, and code 1 releases the handler arrays and pops the screen.
            switch (pageCmd.code) {
            case 0:
                if (pageCmd.param == 97
                        || pageCmd.param == 101) {
                    if (ths.itemList.size() > 0) {
                        ths.state = 101;
                        ths.sellList.setActive(true);
                    }
                } else if (pageCmd.param == 98) {
                    ths.previous.push(new ConsignScreen());
                }
                break;
            case 1:
                ths.tradeData.secondIds = null;
                ths.tradeData.secondMap = null;
                ths.tradeData.secondFlags = null;
                ths.tradeData.secondValues = null;
                ths.tradeData = null;
                ths.pop();
                break;
            default:
                break;
            }
            return;
        }
        if (super.state == 101) {
            int key3 = key;
            MarketSellScreen ths = this;
            KeyResult result = this.sellList.handleKey2(key3);
            // Code 1 or key 22 returns to the tab bar. Code 0 shows the selected row's description
            // and consignment price, read from the parallel second arrays at the same index.
            if (result.code == 1 || key3 == 22) {
                ths.sellList.setActive(false);
                ths.state = 102;
            } else if (result.code == 0) {
                int idx = ths.sellList.getSelectedIndex();
                Item2 selected = ths.itemList.get(idx);
                StringBuffer descr = selected.describe();
                descr.append("/m");
                descr.append("\u5bc4\u5356\u4ef7:");
                descr.append(ScreenPainter.localize(MoneyRenderer.formatCoin(
                        (int) ths.tradeData.secondFlags[idx],
                        ths.tradeData.secondValues[idx])));
                MessageBox.getAltInstance().setArrowMessageWithStyle(descr
                        .toString(), (byte) 1);
                ths.phase = ths.state;
                ths.state = 110;
            }
        } else if (super.state == 104) {
            int key4 = key;
            MarketSellScreen ths = this;
            KeyResult result = MessageBox.getAltInstance().handleKey2(key4);
            if (result.code == 0) {
                // hasTail is cleared before request 16 is sent with the listing id from secondIds,
                // so update waits for this reply.
                ths.tradeData.hasTail = false;
                short accountId = Screen.context.getX();
                short roleId = Screen.context.getY();
                int goodsId = ths.tradeData.secondIds[ths.sellList
                        .getSelectedIndex()];
                NetMessage packet = new NetMessage();
                packet.setId(16);
                packet.setPayload(new byte[6]);
                packet.writeShort(accountId);
                packet.writeShort(roleId);
                packet.writeInt(goodsId);
                ths.tradeData.writeTo(packet);
                ths.state = 106;
            } else if (result.code == 1) {
                ths.state = 101;
            }
        } else if (super.state == 110) {
            int key5 = key;
            MarketSellScreen ths = this;
            KeyResult result = MessageBox.getAltInstance().handleKey2(key5);
            if (result.code == 0) {
                MessageBox.getAltInstance().setArrowMessage(
                        "\u786e\u5b9a\u8981\u53d6\u6d88\u5bc4\u5356\u5417\uff1f");
                ths.state = 104;
            } else if (result.code == 1) {
                ths.state = 101;
            }
        } else if (super.state == 103
                && (messageBox.handleKey2(key).code == 0 || messageBox
                        .handleKey2(key).code == 1)) {
            // Either dismissal code returns to the list rather than to phase.
            super.state = 101;
        }
    }

    /**
     * Render based on the current FSM state.
     */
    public final void render(Graphics g) {
        ScreenPainter.drawTabBar(g, super.state == 102);
        if (super.state == 100) {
            sellListView.draw(g);
            ScreenPainter.drawStartHint(g);
            ScreenPainter.drawWaitBarLeft(g);
        } else if (super.state == 102) {
            drawFrame(g);
        } else if (super.state == 101) {
            drawFrame(g);
        } else if (super.state == 103) {
            drawFrame(g);
            messageBox.draw(g);
        } else if (super.state == 106) {
            drawFrame(g);
            ScreenPainter.drawWaitBarLeft(g);
        } else if (super.state == 104
                || super.state == 110) {
            drawFrame(g);
            MessageBox.getAltInstance().draw(g);
        }
    }

    /**
     * Draw the consignment list and the start hint.
     */
    private void drawFrame(Graphics g) {
        this.sellList.draw(g);
        ScreenPainter.drawStartHint(g);
    }

    public final void onExit() {
        // The pages are reloaded on exit only when a result message was showing.
        if (super.state == 103) {
            ScreenPainter.loadPages(MarketBuyScreen.VERSION);
            ScreenPainter.setPageIndex(2);
        }
    }

    /**
     * index addresses itemList and the secondFlags and secondValues arrays together.
     */
    public final void paintItem(Graphics g, int index, int cx, int cy) {
        Item2 item = this.itemList.get(index);
        ItemDrawer.drawItemInfo(g, item.getName(),
                priceLabel, this.tradeData.secondFlags[index],
                this.tradeData.secondValues[index], cx, cy,
                item.getWeaponSlot());
    }
}
