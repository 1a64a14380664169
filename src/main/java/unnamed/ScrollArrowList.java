/*
 * A 200-pixel-wide list with horizontal rules between rows and up and down arrows drawn by an
 * ArrowIndicator. init centres it horizontally at y 67 and fits 211 / lineHeight rows, one text
 * line per row. draw paints a bordered background from the frame box, the rules, a fill behind the
 * cursor, the items and the arrows. handleKey2 returns KeyResult(2) for key 1 on a last page that
 * is not full and for key 3 on the first page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollArrowList extends MenuBase {
    private ArrowIndicator arrowPainter;
    private PopupFrame frame;
    private int width;

    public ScrollArrowList() {
        this.arrowPainter = new ArrowIndicator();
    }

    public final void init(int count, int x, boolean wrapAround, boolean highlightCursor) {
        this.frame = new PopupFrame();
        this.width = 200;
        int lineHeight = FontMetrics.lineHeight;
        // With a 16-pixel line, 211 / 16 = 13 visible rows.
        this.setup(count, (GameConfig.screenWidth - 200) / 2, 67, lineHeight, 211 / lineHeight, false, false, false);
    }

    public final void draw(Graphics graphics) {
        // The background is placed from the frame box: 8 pixels wider than the list and 240 tall.
        ScreenPainter.drawBorderedRect(graphics, this.frame.boxX + 7, this.frame.boxY + 17,
                this.width + 8, 240, 0, 200);
        int row;
        for(row = 0; row < this.pageSize; ++row) {
            int lineY = this.originY + row * this.rowHeight + 3;
            graphics.setColor(3293753);
            graphics.drawLine(this.originX, lineY, this.originX + this.width, lineY);
            graphics.drawLine(this.originX, lineY + this.rowHeight, this.originX + this.width, lineY + this.rowHeight);
        }

        if(this.itemCount > 0) {
            for(row = this.firstVisible; row < this.firstVisible + this.pageSize && row < this.itemCount; ++row) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The cursor fill appears only when MenuBase's circular flag is set.
                if(row == this.cursor & this.circular) {
                    graphics.setColor(3505763);
                    graphics.fillRect(this.originX + 1, this.originY + (row - this.firstVisible) * this.rowHeight + 3, this.width - 3, this.rowHeight);
                }

                graphics.setColor(16777215);
                if(this.itemRenderer != null) {
                    this.itemRenderer.paintItem(graphics, row, this.originX + 2, this.originY + (row - this.firstVisible) * this.rowHeight + 3);
                }
            }

            if(this.itemCount > 0) {
                this.paintContent(graphics, GameConfig.screenWidth / 2 - 3, this.originY + this.pageSize * this.rowHeight);
            }
        }

    }

    public final KeyResult handleKey2(int key) {
        // With 20 items, 13 rows and firstVisible 13, only 7 remain, so key 1 is refused.
        return key == 1 && this.itemCount - this.firstVisible < this.pageSize ? new KeyResult(2) : (key == 3 && this.firstVisible == 0 ? new KeyResult(2) : super.handleKey2(key));
    }

    public final void paintContent(Graphics graphics, int x, int y) {
        if(this.itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(1645849);
            // y is the bottom of the list. The down arrow goes below it when items lie past this
            // page, and the up arrow goes above the list top when earlier items exist.
            if(this.pageSize + this.firstVisible < this.itemCount) {
                this.arrowPainter.drawDownArrow(graphics, x - 5, y + 8);
            }

            if(this.firstVisible > 0) {
                this.arrowPainter.drawUpArrow(graphics, x - 5, y - this.pageSize * this.rowHeight - 8);
            }

        }
    }
}
