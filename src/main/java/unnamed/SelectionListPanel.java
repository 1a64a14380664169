package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List panel drawn inside the owner's popup frame, with an optional header row above the first
 * list row.
 */
public final class SelectionListPanel extends ItemListBase {

    private ListOwner owner;

    public SelectionListPanel(ListOwner listener) {
        this.owner = listener;
    }

    public final void setup(short maxItems, boolean showHeader) {
        this.owner.popupFrame = new PopupFrame();
        byte height;
        // Tall fonts get less row padding, 6 instead of 8. Rows per page are whatever fits between
        // y 65 and 58 px above the bottom.
        if (FontMetrics.lineHeight > 18) {
            height = this.rowHeight = (byte) (FontMetrics.lineHeight + 6);
        } else {
            height = this.rowHeight = (byte) (FontMetrics.lineHeight + 8);
        }
        super.initList(maxItems, 20, 65, height, (GameConfig.screenHeight - 65 - 58) / height, true, false, false);
    }

    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int left = this.owner.popupFrame.x + 10;
        int width = this.owner.popupFrame.w - 20;
        int innerHeight = this.rowHeight - 4;
        ScreenPainter.drawFrame(graphics, this.owner.popupFrame.x, this.owner.popupFrame.y + 25, this.owner.popupFrame.w, this.owner.popupFrame.h - 25 - 5, 3);
        if (this.nItems > 0) {
            // Draws the background for every visible row, up to pageSize rows or the last item,
            // whichever comes first.
            for (int k = 0; ((k < this.pageSize ? 1 : 0) & (k + this.firstIndex < this.nItems ? 1 : 0)) != 0; k++) {
                int rowTop = this.rowTop + k * this.rowHeight + 2;
                graphics.setColor(3285309);
                graphics.fillRect(left + 2, rowTop + 1, width - 4, innerHeight - 2);
                graphics.fillRect(left + 1, rowTop + 2, width - 2, innerHeight - 4);
            }
        }
        if (this.itemRenderer != null && this.nItems > 0) {
            // The header sits one row height above the list top, and its text is centered for a 13
            // px tall item.
            int rowY = this.rowTop - this.rowHeight + 2;
            graphics.setColor(2694956);
            graphics.fillRect(left + 1, rowY, width - 2, innerHeight);
            graphics.fillRect(left, rowY + 1, width, innerHeight - 2);
            graphics.setColor(4338246);
            graphics.fillRect(left + 2, rowY + 1, width - 4, innerHeight - 2);
            graphics.fillRect(left + 1, rowY + 2, width - 2, innerHeight - 4);
            this.itemRenderer.paintItem(graphics, left + 5, rowY + (innerHeight - 13) / 2 - 2);
        }
        if (this.nItems > 0) {
            for (int row = this.firstIndex; row < this.firstIndex + this.pageSize && row < this.nItems; row++) {
                int rowY = this.rowTop + (row - this.firstIndex) * this.rowHeight + 2;
                if (row == this.highlightIndex) {
                    UiAssets.drawBox(graphics, left, rowY, width, innerHeight, 7232632);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (this.listRenderer != null) {
                    this.listRenderer.paintItem(graphics, row, left + 5, rowY + 2);
                }
            }
        }
        Graphics clipped = graphics;
        ItemListBase base = this;
        clipped.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        base.paintContent(clipped, GameConfig.screenWidth / 2 - 3, GameConfig.screenHeight - 55);
    }
}
