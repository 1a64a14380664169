package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item pager over an {@link ItemBag}, sized by the registry's capacity.
 * It adds no logic of its own; drawing is delegated to the parent.
 */
public final class MarketItemPanel extends SellSelector {

    /**
     * The page capacity comes from ItemManager, and the remaining pager options are fixed.
     */
    public MarketItemPanel(ItemBag data) {
        super(data, true, ItemManager.getInstance().getCapacity(), (byte) 2,
                false);
    }

    public final void draw(Graphics g) {
        super.draw(g);
    }
}
