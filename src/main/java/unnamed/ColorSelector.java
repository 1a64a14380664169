/*
 * Keeps a selected index and a pixel scroll offset. setLayout resets both, and handleKey and
 * setSelectedIndex move the selection and then call scrollToSelection. draw asks the listener to
 * paint each visible cell and then the highlight on the selection. The getters expose the
 * geometry, the cursor position and the page state, for scroll arrows and for menus placed at the
 * cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid menu of rows by columns cells over count entries, scrolled a row at a time to keep the
 * selection visible; an ItemListener paints the cells.
 */
public final class ColorSelector {
    private int x;
    private int y;
    private int cellWidth;
    private int cellHeight;
    private int rows;
    private int columns;
    private int count;
    /**
     * Flat index into the entries; the row and column come from dividing it by columns.
     */
    private int selected;
    /**
     * In pixels, not rows; scrollToSelection only sets multiples of cellHeight.
     */
    private int scrollOffset;
    /**
     * When false, every cell is painted as unselected, but the highlight is still drawn.
     */
    private boolean focused = true;
    private ItemListener listener;

    /**
     * cellW by cellH cells, rows of them visible, cols per row, count entries.
     */
    public final void setLayout(int x, int y, int cellW, int cellH, int rows, int cols, int count) {
        this.x = x;
        this.y = y;
        this.cellWidth = cellW;
        this.cellHeight = cellH;
        this.rows = rows;
        this.columns = cols;
        this.count = count;
        this.selected = 0;
        this.scrollOffset = 0;
    }

    public final void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public final int getSelectedIndex() {
        return this.selected;
    }

    public final void setSelectedIndex(int index) {
        this.selected = index;
        this.scrollToSelection();
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return this.focused;
    }

    /**
     * 22 closes (code 1), 21 or 5 picks the selection (code 0 with its index), and the arrows move
     * it within the entries (code 2).
     */
    public final KeyResult handleKey(int key) {
        if (key == 22)
            return new KeyResult(1);
        // With no entries, picking is refused as well as moving, so code 0 never carries an index
        // into an empty list.
        if (this.count == 0)
            return new KeyResult(2);
        if (key == 21 || key == 5)
            return new KeyResult(0, this.selected);
        // Up and down move by a whole row. Down is refused when the cell below would be past
        // count; for example, with 3 columns and 7 entries, index 5 stays put because 8 is not
        // below 7.
        if (key == 3) {
            if (this.selected >= this.columns)
                this.selected -= this.columns;
        } else if (key == 1) {
            if (this.selected + this.columns < this.count)
                this.selected += this.columns;
        } else if (key == 0) {
            // Left and right step the flat index, so they wrap from one row's end to the next
            // row's start.
            if (this.selected > 0)
                --this.selected;
        } else if (key == 2) {
            if (this.selected < this.count - 1)
                ++this.selected;
        }
        this.scrollToSelection();
        return new KeyResult(2);
    }

    private void scrollToSelection() {
        // Scrolls the least amount needed. For example, with 3 visible rows of 20 px, selecting
        // row 5 from offset 0 sets the offset to (5-3+1)*20=60, showing rows 3 to 5.
        int row = this.selected / this.columns;
        int first = this.scrollOffset / this.cellHeight;
        if (row < first)
            this.scrollOffset = row * this.cellHeight;
        else if (row >= first + this.rows)
            this.scrollOffset = (row - this.rows + 1) * this.cellHeight;
    }

    public final void draw(Graphics g) {
        if (this.listener == null)
            return;
        // Turns the offset into the first cell of the top visible row; last stops at count, so a
        // short final row draws only its entries.
        int first = this.scrollOffset / this.cellHeight * this.columns;
        int last = Math.min(this.count, first + this.rows * this.columns);
        for (int i = first; i < last; ++i) {
            int cx = this.x + i % this.columns * this.cellWidth;
            // Rows are counted from the first visible one, so the top visible row is drawn at y.
            int cy = this.y + (i - first) / this.columns * this.cellHeight;
            Painter.resetClip(g);
            this.listener.paintCell(g, i, cx, cy);
            this.listener.paintItem(g, this.focused && i == this.selected, i, cx, cy);
        }
        // The highlight is drawn only while the selection is on screen, and after the cells so it
        // lies above them.
        if (this.selected >= first && this.selected < last) {
            Painter.resetClip(g);
            this.listener.paintHighlight(g, this.selected, this.x + this.selected % this.columns * this.cellWidth,
                    this.getCursorY());
        }
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.columns * this.cellWidth;
    }

    public final int getHeight() {
        return this.rows * this.cellHeight;
    }

    public final int getRowHeight() {
        return this.cellHeight;
    }

    public final int getVisibleRows() {
        return this.rows;
    }

    /**
     * Height of all the rows of entries.
     */
    public final int getContentHeight() {
        // Rounds up to whole rows: 7 entries in 3 columns take 3 rows.
        return (this.count + this.columns - 1) / this.columns * this.cellHeight;
    }

    /**
     * Top of the selected cell on screen.
     */
    public final int getCursorY() {
        return this.y + this.selected / this.columns * this.cellHeight - this.scrollOffset;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    public final boolean hasPrevPage() {
        return this.scrollOffset > 0;
    }

    public final boolean hasNextPage() {
        // For example, 3 rows of 20 px at offset 0 with 80 px of content leave 20 px below, so
        // this is true.
        return this.scrollOffset + this.rows * this.cellHeight < this.getContentHeight();
    }
}
