package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll list panel for the market-sell screen; its body shows the
 * player's money.
 */
public final class MarketSellList extends Cursor {

    /**
     * The owner parameter is not stored.
     */
    public MarketSellList(MarketSellScreen owner, ItemBag items) {
        super(items, true);
    }

    /**
     * The money box is used when MoneyRenderer.mode is 1; otherwise the current money is drawn.
     */
    protected final void paintBackground(Graphics g) {
        if (MoneyRenderer.mode == 1) {
            MoneyRenderer.drawMoneyBox(g, GameConfig.halfWidth);
            return;
        }
        MoneyRenderer.drawCurrentMoney(g);
    }
}
