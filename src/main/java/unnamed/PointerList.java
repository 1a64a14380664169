/*
 * A MenuBase list laid inside a PopupFrame's box. init puts the first row 20 pixels below the
 * frame top and fits as many rows as the frame height minus 42 allows. draw paints row backgrounds
 * through selectionPainter when one is set, or else rounded boxes when colorCycle is on. It then
 * paints items through itemRenderer, the cursor row's scrollPainter and iconPainter, and the page
 * counter, or calls paintEmpty when there are no items. The accessors return the same x offset and
 * widths that draw uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PointerList extends MenuBase {
    private PopupFrame frame;
    private boolean colorCycle;

    public final void init(short count, int rowHeight, boolean wrapAround, boolean highlightCursor, boolean colorCycle) {
        this.frame = new PopupFrame();
        PopupFrame popup;
        // With a frame height of 242 and rows of 40, (242 - 42) / 40 = 5 visible rows.
        this.setup(count, (popup = this.frame).boxX, popup.boxY + 20, rowHeight, (this.frame.boxHeight - 42) / rowHeight, wrapAround, highlightCursor, false);
        this.colorCycle = colorCycle;
    }

    public final void draw(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int left = this.frame.boxX + 10;
        int boxWidth = this.frame.boxWidth - 20;
        int boxHeight;
        // The outer box is 4 pixels shorter than a row, and the inner fill is 2 shorter still.
        int innerHeight = (boxHeight = this.rowHeight - 4) - 2;
        int row;
        if (this.selectionPainter != null) {
            // Stops at the last item on a partly filled page. The third argument marks the
            // cursor's row on this page.
            for(row = 0; row < this.pageSize & row + this.firstVisible < this.itemCount; ++row) {
                this.selectionPainter.paintSelection(graphics, left + 5, this.originY + row * this.rowHeight + 2 + 1, row == this.cursor - this.firstVisible);
            }
        } else if (this.colorCycle) {
            // rounded row boxes: light outline with a black inner area
            for(row = 0; row < this.pageSize & row + this.firstVisible < this.itemCount; ++row) {
                int rowY = this.originY + row * this.rowHeight + 2;
                graphics.setColor(11049389);
                // Each colour is filled as two offset rects, cutting 1-pixel corners and leaving a
                // light outline around the black inside.
                graphics.fillRect(left + 1, rowY, boxWidth - 2, boxHeight);
                graphics.fillRect(left, rowY + 1, boxWidth, innerHeight);
                graphics.setColor(0);
                graphics.fillRect(left + 2, rowY + 1, boxWidth - 4, innerHeight);
                graphics.fillRect(left + 1, rowY + 2, boxWidth - 2, innerHeight - 2);
            }
        }

        if (this.itemCount > 0) {
            for(int index = this.firstVisible; index < this.firstVisible + this.pageSize && index < this.itemCount; ++index) {
                int itemY = this.originY + (index - this.firstVisible) * this.rowHeight + 2;
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (this.itemRenderer != null) {
                    this.itemRenderer.paintItem(graphics, index, left + 5, itemY + 1);
                }

                if (this.scrollPainter != null && index == this.cursor) {
                    this.scrollPainter.paintScroll(graphics, left + 5, itemY + 1);
                }
            }
        }

        if (this.itemCount > 0) {
            this.paintContent(graphics, GameConfig.screenWidth / 2 - 3, this.originY + this.pageSize * this.rowHeight + 10);
            if (this.iconPainter != null) {
                // The icon goes at the top of the cursor row, using the same y as getCursorY2 plus
                // 1.
                this.iconPainter.paintIcon(graphics, left + 5, this.originY + (this.cursor - this.firstVisible) * this.rowHeight + 2 + 1);
            }
        } else {
            this.paintEmpty(graphics);
        }
    }

    public final int getCursorY2() {
        // The top of the cursor's row box as drawn, 2 pixels below the row start.
        return this.originY + (this.cursor - this.firstVisible) * this.rowHeight + 2;
    }

    public final int getContentX() {
        // Matches the left + 5 x that draw uses for item text.
        return this.frame.boxX + 10 + 5;
    }

    public final int getContentWidth() {
        return this.frame.boxWidth - 20;
    }
}
