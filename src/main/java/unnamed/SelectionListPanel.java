/*
 * Draws a paged selection list inside the owner's popup frame. It sizes rows from the font, then
 * paints a frame, row backgrounds, an optional header row, a highlight on the cursor row and each
 * item through itemRenderer. setup must run before draw, because setup creates the PopupFrame
 * whose box bounds draw reads from the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectionListPanel extends MenuBase {

    private AccountLoginScreen owner;

    public SelectionListPanel(AccountLoginScreen listener) {
        this.owner = listener;
    }

    public final void setOwner(AccountLoginScreen owner) {
        this.owner = owner;
    }

    public final void setup(short maxItems, boolean showHeader) {
        this.owner.menuPanel = new PopupFrame();
        byte height;
        // Taller fonts get less padding: lineHeight 16 gives rows of 24. The count passed on is
        // (screenHeight - 123) / height, so screenHeight 320 gives 197 / 24 = 8.
        if (FontMetrics.lineHeight > 18) {
            height = this.rowHeight = (byte) (FontMetrics.lineHeight + 6);
        } else {
            height = this.rowHeight = (byte) (FontMetrics.lineHeight + 8);
        }
        super.setup(maxItems, 20, 65, height, (GameConfig.screenHeight - 65 - 58) / height, true, false, false);
    }

    public final void draw(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int left = this.owner.menuPanel.boxX + 10;
        int width = this.owner.menuPanel.boxWidth - 20;
        int innerHeight = this.rowHeight - 4;
        // The frame starts 25 pixels below the box top and ends 5 pixels above its bottom, and
        // rows are inset 10 pixels on each side.
        ScreenPainter.drawFrame(graphics, this.owner.menuPanel.boxX, this.owner.menuPanel.boxY + 25, this.owner.menuPanel.boxWidth, this.owner.menuPanel.boxHeight - 25 - 5, 3);
        if (this.itemCount > 0) {
            // Two overlapping rectangles, offset by one pixel, give each row background cut
            // corners. The non-short-circuit & still checks both bounds.
            for (int k = 0; ((k < this.pageSize ? 1 : 0) & (k + this.firstVisible < this.itemCount ? 1 : 0)) != 0; k++) {
                int rowTop = this.originY + k * this.rowHeight + 2;
                graphics.setColor(3285309);
                graphics.fillRect(left + 2, rowTop + 1, width - 4, innerHeight - 2);
                graphics.fillRect(left + 1, rowTop + 2, width - 2, innerHeight - 4);
            }
        }
        if (this.decorPainter != null && this.itemCount > 0) {
            // The header row sits one row height above originY and is drawn only when a
            // decorPainter is set. Its icon is centred for a 13-pixel height, then raised 2
            // pixels.
            int rowY = this.originY - this.rowHeight + 2;
            graphics.setColor(2694956);
            graphics.fillRect(left + 1, rowY, width - 2, innerHeight);
            graphics.fillRect(left, rowY + 1, width, innerHeight - 2);
            graphics.setColor(4338246);
            graphics.fillRect(left + 2, rowY + 1, width - 4, innerHeight - 2);
            graphics.fillRect(left + 1, rowY + 2, width - 2, innerHeight - 4);
            this.decorPainter.paintDecor(graphics, left + 5, rowY + (innerHeight - 13) / 2 - 2);
        }
        if (this.itemCount > 0) {
            for (int row = this.firstVisible; row < this.firstVisible + this.pageSize && row < this.itemCount; row++) {
                int rowY = this.originY + (row - this.firstVisible) * this.rowHeight + 2;
                if (row == this.cursor) {
                    UiAssets.drawBox(graphics, left, rowY, width, innerHeight, 7232632);
                }
                graphics.setColor(16777215);
                // The clip is reset for each row, so a clip left by the previous itemRenderer call
                // does not apply to the next row.
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (this.itemRenderer != null) {
                    this.itemRenderer.paintItem(graphics, row, left + 5, rowY + 2);
                }
            }
        }
        Graphics clipped = graphics;
        MenuBase base = this;
        clipped.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // paintContent draws at the screen's horizontal centre less 3, 55 pixels above the bottom.
        base.paintContent(clipped, GameConfig.screenWidth / 2 - 3, GameConfig.screenHeight - 55);
    }
}
