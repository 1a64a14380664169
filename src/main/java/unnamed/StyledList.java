/*
 * A MenuBase list drawn inside a ListStyle box. Rows are centred on the screen's half width, an
 * optional header sprite goes under the rows, and a page counter with side arrows closes the
 * bottom. The box is two rows taller than the visible list to make room for the header and footer.
 * handleKey2 keeps the style's selectedOffset in step with the cursor after every key, so the box
 * highlights the right row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StyledList extends MenuBase {
    private ListStyle style;
    private SpriteFrame header;

    protected StyledList(int count, int x, int y, int width, SpriteFrame header) {
        this.header = header;
        // Visible rows are clamped to 1..5. An empty list still gets one row.
        int rows = count;
        if(count > 5) {
            rows = 5;
        }

        if(rows <= 0) {
            rows = 1;
        }

        this.style = new ListStyle();
        this.style.visibleRows = rows + 2;
        this.style.x = 65;
        this.style.y = 65;
        this.style.width = 110;
        this.style.rowHeight = FontMetrics.lineHeight + 8;
        this.setup(count, this.style.x, this.style.y, this.style.rowHeight, rows, true, true, true);
    }

    /**
     * Rows are first capped at maxRows and then raised to minRows, so minRows wins if the two
     * conflict. With count 12, min 3 and max 6, the result is 6 rows.
     */
    public StyledList(int count, int minRows, int maxRows, int x, int y, int width) {
        int rows = count;
        if(count > maxRows) {
            rows = maxRows;
        }

        if(rows < minRows) {
            rows = minRows;
        }

        this.style = new ListStyle();
        this.style.visibleRows = rows + 2;
        this.style.x = x;
        this.style.y = y;
        this.style.width = width;
        this.style.rowHeight = FontMetrics.lineHeight + 8;
        this.setup(count, this.style.x, this.style.y, this.style.rowHeight, rows, true, true, true);
    }

    public final KeyResult handleKey2(int key) {
        KeyResult result = super.handleKey2(key);
        // Turns the absolute cursor into an offset on the current page, which the style uses when
        // colouring rows.
        this.style.selectedOffset = this.getCursor() - this.getFirstVisible();
        return result;
    }

    public void draw(Graphics graphics) {
        this.style.draw(graphics);
        Painter.resetClip(graphics);
        // The first row starts 4 pixels inside the box.
        int rowY = this.style.y + 4;

        for(int row = 0; row < this.pageSize; ++row) {
            if(row + this.firstVisible < this.itemCount) {
                graphics.setColor(this.style.getColor(row));
                this.itemRenderer.paintItem(graphics, row + this.firstVisible, GameConfig.halfWidth, rowY);
            }

            // Advances even for empty rows, so the header and footer stay at fixed places on a
            // partly filled page.
            rowY += this.style.rowHeight;
        }

        if(this.header != null) {
            this.header.draw(graphics, GameConfig.halfWidth, rowY + this.style.rowHeight / 2 - 6, 17);
        }

        // The footer is one row below the header row, in the second extra row the box reserves.
        int footerY = rowY + this.style.rowHeight;
        ScreenPainter.drawNumberPair(graphics, 0, this.getPageIndex(), this.getPageCount(), GameConfig.halfWidth - 5, footerY + 5);
        ArrowIndicator arrows;
        (arrows = ArrowIndicator.getInstance()).drawSideArrows(graphics, GameConfig.halfWidth - 5 - 15, footerY + 9, GameConfig.halfWidth + 15);
    }

    public final ListStyle getStyle() {
        return this.style;
    }
}
