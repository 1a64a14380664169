/*
 * Acts as its own row renderer and picks each row's text by the owning dialog's mode. MODE_ITEM
 * reads the session's pairValues, MODE_PAIR reads slotLabels, and MODE_SLOT reads item names or
 * the chosen item's labels, depending on whether an item is selected yet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Single-column list of the dialog's current entries; paints its own rows.
 */
final class OptionList extends StyledList implements ActionListener {
    private ItemDialog owner;

    public OptionList(ItemDialog owner, short itemCount, int styleIndex) {
        // styleIndex selects the frame inside the dialog owner's SpriteSheet2, so the owner must
        // be set before this list is built.
        super(itemCount, 1, 5, 65, new SpriteFrame(ItemDialog.getOwner(owner), styleIndex));
        this.owner = owner;
        this.itemRenderer = this;
    }

    public final void paintItem(Graphics g, int index, int x, int y) {
        if (ItemDialog.getMode(this.owner) == 1) {
            g.drawString(ItemDialog.getSession(this.owner).pairValues[index], x, y, 17);
        } else if (ItemDialog.getMode(this.owner) == 2) {
            g.drawString(ItemDialog.getSession(this.owner).slotLabels[index], x, y, 17);
        } else if (ItemDialog.getMode(this.owner) == 3) {
            // In slot mode, selectedIndex -1 shows the distinct item names and any other value
            // shows the labels of the chosen item. Null entries are left blank.
            if (this.owner.selectedIndex == -1) {
                if (ItemDialog.getItemNames(this.owner)[index] != null) {
                    g.drawString(ItemDialog.getItemNames(this.owner)[index], x, y, 17);
                }
            } else if (ItemDialog.getOptionKeys(this.owner)[index] != null) {
                g.drawString(ItemDialog.getOptionKeys(this.owner)[index], x, y, 17);
            }
        }
    }
}
