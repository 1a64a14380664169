package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Box of a popup list: visibleRows rows of rowHeight at x, y, width wide, with a bar behind the
 * row at selectedOffset (none when it is -1) and the text colour of each row.
 */
public final class ListStyle {
    public int x;
    public int y;
    public int width;
    public int rowHeight;
    public int visibleRows;
    public int selectedOffset;
    /** Darkens the whole screen behind the box. */
    public boolean dimBackground;

    public final void draw(Graphics g) {
        Painter.resetClip(g);
        if (this.dimBackground)
            ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 128);
        // Any offset outside 0 to visibleRows - 1, such as -1 or one past the last row, draws no
        // bar.
        ScreenPainter.drawFrame(g, this.x, this.y, this.width, this.rowHeight * this.visibleRows, 2431533);
        if (this.selectedOffset >= 0 && this.selectedOffset < this.visibleRows) {
            Painter.resetClip(g);
            g.setColor(6311019);
            // The bar sits 3 pixels in from each side and 2 from the row's top and bottom, so
            // rowHeight 20 gives a bar 16 high.
            g.fillRect(this.x + 3, this.y + this.selectedOffset * this.rowHeight + 2, this.width - 6, this.rowHeight - 4);
        }
    }

    /**
     * Yellow for the selected row, white for the others.
     */
    public final int getColor(int row) {
        return row == this.selectedOffset ? 16776960 : 16777215;
    }
}
