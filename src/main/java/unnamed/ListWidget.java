package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A panel of rows stacked from the top: spacer rows of a fixed height and line rows that show as
 * many lines as fit the height given to scrollTo. The panel is centred on screen and each row is
 * painted by drawRow.
 */
public abstract class ListWidget {
    /**
     * Pixels per margin unit: margins 2 adds 16 pixels to a line row.
     */
    private static final int MARGIN_UNIT = 8;

    /** Per row: {line height (0 for a spacer), line count or spacer height, margin units, visible lines}. */
    private final Vector rows = new Vector();
    private int width = GameConfig.screenWidth;

    public final void addSpacer(int height) {
        this.rows.addElement(new int[] { 0, height, 0, 0 });
    }

    /**
     * A row of count lines of lineHeight, with margins times 8 pixels around them.
     */
    public final void addRow(int lineHeight, int count, int margins) {
        // The last entry, visible lines, starts at the full count; scrollTo may cut it down.
        this.rows.addElement(new int[] { lineHeight, count, margins, count });
    }

    /**
     * Cuts the line rows down so the whole panel fits in maxHeight, keeping at least one line.
     */
    public final void scrollTo(int maxHeight) {
        // Spacers and the margins of line rows never shrink, so their height is counted first.
        int fixed = 0;
        for (int i = 0; i < this.rows.size(); ++i) {
            int[] row = (int[]) this.rows.elementAt(i);
            fixed += row[0] == 0 ? row[1] : row[2] * MARGIN_UNIT;
        }
        for (int i = 0; i < this.rows.size(); ++i) {
            int[] row = (int[]) this.rows.elementAt(i);
            if (row[0] > 0) {
                // Each line row takes what the rows before it left, in list order. For example,
                // maxHeight 200, fixed 40 and lineHeight 16 give at most 10 lines. One line is
                // always kept, so the panel can still be taller than maxHeight.
                row[3] = Math.max(1, Math.min(row[1], (maxHeight - fixed) / row[0]));
                fixed += row[3] * row[0];
            }
        }
    }

    /**
     * The number of lines shown by the row (the height of a spacer row).
     */
    public final int getFirstRowValue(int row) {
        int[] r = (int[]) this.rows.elementAt(row);
        return r[0] == 0 ? r[1] : r[3];
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    private int rowHeight(int[] row) {
        // A spacer's height is its own; a line row is visible lines times line height plus margins
        // times 8.
        return row[0] == 0 ? row[1] : row[3] * row[0] + row[2] * MARGIN_UNIT;
    }

    public void draw(Graphics g) {
        int height = 0;
        for (int i = 0; i < this.rows.size(); ++i)
            height += this.rowHeight((int[]) this.rows.elementAt(i));
        int x = (GameConfig.screenWidth - this.width) / 2;
        // A panel taller than the screen gets a negative y, so it overflows the top and bottom
        // equally.
        int y = (GameConfig.screenHeight - height) / 2;
        this.drawBackground(g, x, y, this.width, height);
        for (int i = 0; i < this.rows.size(); ++i) {
            int[] row = (int[]) this.rows.elementAt(i);
            int h = this.rowHeight(row);
            // The clip is reset before every row, so a clip set by drawRow does not carry over
            // into the next row.
            Painter.resetClip(g);
            this.drawRow(g, i, x, y, this.width, h, row[0]);
            y += h;
        }
    }

    /**
     * Paints row rowIdx at x, y, w wide and itemH high; rowH is its line height (0 for a spacer).
     */
    protected abstract void drawRow(Graphics g, int rowIdx, int x, int y, int w, int itemH, int rowH);

    protected void drawBackground(Graphics g, int x, int y, int w, int h) {
        ScreenPainter.drawFrame(g, x, y, w, h, 6311019);
    }
}
