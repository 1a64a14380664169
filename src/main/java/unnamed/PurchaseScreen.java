/*
 * Runs the shop on the trade handler from MessageRouter. onEnter installs an empty placeholder
 * list, and beginPurchase(true) sends the handler's request and message 3076. update waits in
 * state 100 for ready, loads the tab pages from types, puts the current page's ItemBag into a
 * GoodsItemRenderer and leaves focus on the tab bar in 102. Choosing an item shows its prices in
 * the alt message box (104), and confirming offers one option per available payment type (105). A
 * tradable item with a level of at most 1 asks for a quantity (108). Each buy calls sendFlags and
 * waits in 106 for hasLeader, whose text is shown in 103.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PurchaseScreen extends StatefulScreen
{
    private GuildInfo context2;
    private Cursor panel;
    private ItemBag itemList;
    private TitleBar hintView;
    private byte pendingState;
    /**
     * Payment codes lined up with the confirm-menu labels: 3 for price and 1 for couponPrice, the
     * same codes GoodsItemRenderer passes to MoneyRenderer for those amounts.
     */
    private byte[] buyTypes;
    private byte chosenType;

    /**
     * Results 97 and 101 move focus into the item list, 99 and 98 rebuild the list for the page
     * now selected, and code 1 leaves the shop.
     */
    protected final void handleWaiting(final int key) {
        KeyResult result;
        if ((result = ScreenPainter.handlePageCommand(key)).code == 0) {
            if (result.param == 97 || result.param == 101) {
                this.panel.setActive(true);
                this.state = 101;
            }
            else if (result.param == 99 || result.param == 98) {
                this.beginPurchase(false);
            }
        }
        else if (result.code == 1) {
            this.pop();
        }
    }

    public final void pop() {
        // The lists cached on the shared handler are cleared when this screen is left.
        this.context2.ids = null;
        this.context2.groups = null;
        super.pop();
    }

    private void beginPurchase(final boolean b) {
        // true does a full fetch; false only switches to another cached page, so groups must
        // already hold the reply and getPageIndex must fall inside it.
        if (b) {
            this.context2.hasNames = false;
            this.context2.sendRequest();
            // ready is cleared before 3076 is written, and update in state 100 waits for it to be
            // set again.
            this.context2.ready = false;
            this.context2.writeTo(new NetMessage(3076));
            this.state = 100;
            return;
        }
        this.context2.ready = false;
        this.itemList = this.context2.groups[ScreenPainter.getPageIndex()];
        this.panel = new GoodsItemRenderer(this, this.itemList, true);
        // The new panel starts inactive, so GoodsItemRenderer draws no detail until focus enters
        // the list.
        this.panel.setActive(false);
        this.state = 102;
    }

    protected final void handleChoice(final int n) {
        final PurchaseScreen purchaseScreen = this;
        KeyResult handleKey;
        if ((handleKey = purchaseScreen.panel.handleKey(n)).code == 0) {
            final Attribute attribute = (Attribute) purchaseScreen.itemList.get(purchaseScreen.panel.getSelectedIndex());
            final MessageBox altInstance = MessageBox.getAltInstance();
            final Attribute item2;
            final Attribute item = item2 = attribute;
            final StringBuffer sb2;
            final StringBuffer buffer = sb2 = new StringBuffer();
            sb2.append(item2.getDisplayName());
            if (item.price > 0 && item.couponPrice > 0) {
                if (item.price != item.originalPrice && item.couponPrice != item.originalCouponPrice) {
                    buffer.append("/m");
                    buffer.append("原价:");
                    buffer.append(item.originalPrice).append(MarkupText.fourIconTag());
                    buffer.append(" 或 ");
                    buffer.append(item.originalCouponPrice).append(MarkupText.threeIconTag());
                }
                else if (item.price != item.originalPrice) {
                    buffer.append("/m");
                    buffer.append("原价:");
                    buffer.append(item.originalPrice).append(MarkupText.fourIconTag());
                }
                else if (item.couponPrice != item.originalCouponPrice) {
                    buffer.append("/m");
                    buffer.append("原价:");
                    buffer.append(item.originalCouponPrice).append(MarkupText.threeIconTag());
                }
                buffer.append("/m");
                buffer.append(MarkupText.itemTextTag(16776960, "现价:"));
                buffer.append(MarkupText.itemTextTag(16776960, new StringBuffer(String.valueOf(item.price)).toString())).append(MarkupText.fourIconTag());
                buffer.append(MarkupText.itemTextTag(16776960, " 或 "));
                buffer.append(MarkupText.itemTextTag(16776960, new StringBuffer(String.valueOf(item.couponPrice)).toString())).append(MarkupText.threeIconTag());
            }
            else if (item.price > 0) {
                if (item.price != item.originalPrice) {
                    buffer.append("/m");
                    buffer.append("原价:");
                    buffer.append(item.originalPrice).append(MarkupText.fourIconTag());
                }
                buffer.append("/m");
                buffer.append(MarkupText.itemTextTag(16776960, "现价:"));
                buffer.append(MarkupText.itemTextTag(16776960, new StringBuffer(String.valueOf(item.price)).toString())).append(MarkupText.fourIconTag());
            }
            else if (item.couponPrice > 0) {
                if (item.couponPrice != item.originalCouponPrice) {
                    buffer.append("/m");
                    buffer.append("原价:");
                    buffer.append(item.originalCouponPrice).append(MarkupText.threeIconTag());
                }
                buffer.append("/m");
                buffer.append(MarkupText.itemTextTag(16776960, "现价:"));
                buffer.append(MarkupText.itemTextTag(16776960, new StringBuffer(String.valueOf(item.couponPrice)).toString())).append(MarkupText.threeIconTag());
            }
            // The points line and the description follow whichever price lines were written;
            // tradable items also show their stack size.
            if (item.points > 0) {
                buffer.append("/m");
                buffer.append(MarkupText.itemTextTag(16776960, "元宝购买送积分"));
                buffer.append(MarkupText.itemTextTag(65280, new StringBuffer(String.valueOf(item.points)).toString())).append(MarkupText.sevenIconTag());
            }
            buffer.append("/m");
            buffer.append(item.data.getDescription());
            if (item.isTradable()) {
                buffer.append("/m");
                buffer.append("每组堆叠:").append(item.data.getStackCount());
            }
            altInstance.setArrowMessage(buffer.toString());
            purchaseScreen.pendingState = 0;
            purchaseScreen.state = 104;
        }
        else if (handleKey.code == 1 || n == 22) {
            purchaseScreen.panel.setActive(false);
            purchaseScreen.state = 102;
        }
    }

    /**
     * Entries with both prices get two options, otherwise one; buyTypes is rebuilt each time so
     * its index matches the menu.
     */
    protected final void handleResult(final int n) {
        KeyResult keyResult;
        if ((keyResult = MessageBox.getAltInstance().handleKey2(n)).code == 0) {
            final Attribute attribute = (Attribute) this.itemList.get(this.panel.getSelectedIndex());
            String[] array = null;
            if (attribute.price > 0 && attribute.couponPrice > 0) {
                this.buyTypes = new byte[] { 3, 1 };
                array = new String[] { "元宝购买", "金券购买" };
            }
            else if (attribute.price > 0) {
                this.buyTypes = new byte[] { 3 };
                array = new String[] { "元宝购买" };
            }
            else if (attribute.couponPrice > 0) {
                this.buyTypes = new byte[] { 1 };
                array = new String[] { "金券购买" };
            }
            OptionMenu.getConfirm().setItems(array, -1, -1);
            this.state = 105;
        }
        else if (keyResult.code == 1) {
            this.state = 101;
        }
    }

    public final void onKey(final int n) {
        // States 105 and 108 are handled here; every other state goes to StatefulScreen.onKey.
        if (this.state == 105) {
            final OptionMenu confirm = OptionMenu.getConfirm();
            final int n2 = n;
            final PurchaseScreen purchaseScreen = this;
            KeyResult keyResult;
            if ((keyResult = confirm.handleKey2(n2)).code == 0) {
                // The menu index picks the payment code: with both prices, the second option gives
                // buyTypes[1] = 1.
                purchaseScreen.chosenType = purchaseScreen.buyTypes[keyResult.param];
                final Attribute attribute = (Attribute) purchaseScreen.itemList.get(purchaseScreen.panel.getSelectedIndex());
                // hasLeader is cleared before any buy goes out, so update shows only this buy's
                // answer.
                purchaseScreen.context2.hasLeader = false;
                if (attribute.isTradable()) {
                    // When the goods come as a stack of more than one, the buy is always for a
                    // quantity of 1 and no picker appears.
                    if (attribute.data.getLevel() > 1) {
                        final GuildInfo context2 = purchaseScreen.context2;
                        // Each buy sends the page's levels entry, the item id, the quantity and
                        // the payment code.
                        final byte b = purchaseScreen.context2.levels[ScreenPainter.getPageIndex()];
                        final short id = attribute.id;
                        final byte n3 = 1;
                        context2.sendFlags(b, id, n3, purchaseScreen.chosenType);
                        purchaseScreen.state = 106;
                        return;
                    }
                    // let the player pick how many to buy
                    AmountInput.getInstance().setRange(1, attribute.data.getStackCount());
                    purchaseScreen.state = 108;
                    return;
                }
                // Non-tradable items are always bought one at a time.
                final GuildInfo context2 = purchaseScreen.context2;
                final byte b = purchaseScreen.context2.levels[ScreenPainter.getPageIndex()];
                final short id = attribute.id;
                final byte n3 = 1;
                context2.sendFlags(b, id, n3, purchaseScreen.chosenType);
                purchaseScreen.state = 106;
            }
            else if (keyResult.code == 1) {
                purchaseScreen.state = 104;
            }
        }
        else if (this.state == 108) {
            final AmountInput instance = AmountInput.getInstance();
            final int n4 = n;
            final PurchaseScreen purchaseScreen2 = this;
            final KeyResult keyResult;
            if ((keyResult = instance.handleKey2(n4)).code == 0) {
                final Attribute attribute3 = (Attribute) purchaseScreen2.itemList.get(purchaseScreen2.panel.getSelectedIndex());
                final GuildInfo context3 = purchaseScreen2.context2;
                final byte b2 = purchaseScreen2.context2.levels[ScreenPainter.getPageIndex()];
                final short id2 = attribute3.id;
                // The cast keeps the low 8 bits, so an amount above 127 is sent negative, e.g. 200
                // as -56.
                final byte n5 = (byte)keyResult.param;
                context3.sendFlags(b2, id2, n5, purchaseScreen2.chosenType);
                purchaseScreen2.state = 106;
            }
            else if (keyResult.code == 1) {
                // Cancelling the amount goes back to the list, not to the payment menu.
                purchaseScreen2.state = 101;
            }
        }
        else {
            super.onKey(n);
        }
    }

    public final void render(final Graphics graphics) {
        // The payment menu is drawn over the panel and the detail box, the amount input over the
        // panel; other states use the StatefulScreen drawing.
        if (this.state == 105) {
            this.paintBody(graphics);
            MessageBox.getAltInstance().draw(graphics);
            OptionMenu.getConfirm().draw(graphics);
        }
        else if (this.state == 108) {
            this.paintBody(graphics);
            AmountInput.getInstance().draw(graphics);
        }
        else {
            super.render(graphics);
        }
    }

    protected final void paintBody(final Graphics graphics) {
        ScreenPainter.drawTabBar(graphics, this.state == 102);
        // The hint bar shows only on pages of type 107, and only once a title has arrived.
        if (this.context2.types[ScreenPainter.getPageIndex()] == 107 && this.hintView != null) {
            this.hintView.draw(graphics);
        }
        ScreenPainter.drawStartHint(graphics);
        this.panel.draw(graphics);
    }

    public final void update() {
        if (this.state == 100) {
            if (this.context2.ready) {
                this.context2.ready = false;
                ScreenPainter.loadPages(this.context2.types);
                this.itemList = this.context2.groups[ScreenPainter.getPageIndex()];
                this.panel = new GoodsItemRenderer(this, this.itemList, true);
                this.panel.setActive(false);
                this.state = 102;
            }
        }
        else if (this.state == 106 && this.context2.hasLeader) {
            this.context2.hasLeader = false;
            MessageBox.getInstance().setOkMessage(this.context2.leader);
            this.state = 103;
        }
        // Checked in every state, so a new title can replace the hint bar at any time.
        if (this.context2.hasNames) {
            this.context2.hasNames = false;
            (this.hintView = new TitleBar(25)).setText(this.context2.title);
        }
    }

    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        this.context2 = MessageRouter.getTradeHandler();
        // A placeholder empty list, so the panel exists before the first reply arrives.
        this.itemList = new ItemBag((short)1);
        this.panel = new GoodsItemRenderer(this, this.itemList, true);
        this.beginPurchase(true);
    }
}
