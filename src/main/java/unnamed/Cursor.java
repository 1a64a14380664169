package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of item cells over an ItemBag with a focus cell that the arrow keys move, a window of rows
 * that scrolls to keep the focus visible, optional multi-select marks and a popup for the focused
 * item. With showMoney the player's money is drawn under the grid.
 */
public class Cursor extends Widget implements KeyHandler, ActionListener {
    protected ItemBag items;
    protected int count;
    protected int top;
    protected int focus;
    protected int rows;
    protected int columns;
    protected int originX;
    protected int originY;
    protected int cellWidth;
    protected int cellHeight;
    protected int viewHeight;
    protected int[] marks;
    protected ActionListener painter;
    private boolean showMoney;
    private boolean multiSelect;
    private boolean wrap;
    private KeyHandler delegate;

    public Cursor(ItemBag items, boolean showMoney) {
        this.items = items;
        this.showMoney = showMoney;
        this.columns = 7;
        this.cellWidth = 29;
        this.cellHeight = 29;
        // With a 240-wide screen, 7 cells of 29 take 203 pixels, so the grid starts at (240 - 203)
        // / 2 = 18.
        this.originX = (GameConfig.screenWidth - this.columns * this.cellWidth) / 2;
        this.originY = 60;
        // The money rows take the bottom of the screen when they are shown.
        int space = GameConfig.screenHeight - this.originY - (showMoney ? 60 : 30);
        // There is always at least one row. For example, a 320-high screen with money gives (320 -
        // 60 - 60) / 29 = 6 rows.
        this.rows = Math.max(1, space / this.cellHeight);
        // The extra 8 pixels are the frame: getBounds reaches 4 pixels past the cells on each
        // side.
        this.viewHeight = this.rows * this.cellHeight + 8;
        this.count = items.size();
        // Marks cover at least the bag capacity, so items added later up to it already have a
        // slot. setCount grows the array past that.
        this.marks = new int[Math.max(items.getCapacity(), this.count)];
        // By default the grid takes its own keys. handleKey2 always goes through the delegate.
        this.delegate = this;
    }

    /**
     * Places the grid: cellW by cellH cells, rows by cols of them on screen, count items.
     */
    public final void setLayout(int x, int y, int cellW, int cellH, int rows, int cols, int count) {
        this.originX = x;
        this.originY = y;
        this.cellWidth = cellW;
        this.cellHeight = cellH;
        this.rows = rows;
        this.columns = cols;
        this.viewHeight = rows * cellH + 8;
        this.setCount(count);
    }

    public final void setDelegate(KeyHandler delegate) {
        this.delegate = delegate;
    }

    public final void setActionListener(ActionListener painter) {
        this.painter = painter;
    }

    public final void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public final int getSelectedIndex() {
        return this.focus;
    }

    public final int getCount() {
        return this.count;
    }

    public final int[] getMarks() {
        return this.marks;
    }

    /**
     * True when no item lies in or after the shown window.
     */
    public final boolean isEmpty() {
        return this.count <= this.top;
    }

    /**
     * Changes the item count and pulls the focus and the window back inside it.
     */
    public final void setCount(int count) {
        this.count = count;
        // The grown array keeps the old marks. It never shrinks, so marks past a lowered count
        // stay set.
        if (count > this.marks.length) {
            int[] grown = new int[count];
            System.arraycopy(this.marks, 0, grown, 0, this.marks.length);
            this.marks = grown;
        }
        if (this.focus >= count)
            this.focus = Math.max(0, count - 1);
        // The window steps back one row at a time until its first cell holds an item. If top is
        // not a row start it can step below 0, and the next check holds it at 0.
        while (this.top > 0 && this.top >= count)
            this.top -= this.columns;
        if (this.top < 0)
            this.top = 0;
    }

    public final void removeItem() {
        // This only lowers the count; the bag is not touched. An empty grid stays empty.
        if (this.count > 0)
            this.setCount(this.count - 1);
    }

    /**
     * Moves the focus to the index, within the items, and scrolls the window to show it.
     */
    public final void moveTo(int index) {
        // An index past the end goes to the last item. An index below 0, or any index in an empty
        // grid, goes to 0.
        if (index >= this.count)
            index = this.count - 1;
        this.focus = Math.max(0, index);
        this.scrollToFocus();
    }

    /**
     * Toggles the mark of the index in multi-select mode, otherwise moves the focus there.
     */
    public final void select(int index) {
        if (this.multiSelect) {
            // Indexes outside the marks are ignored. A mark is always 1 or 0.
            if (index >= 0 && index < this.marks.length)
                this.marks[index] = this.marks[index] == 1 ? 0 : 1;
        } else {
            this.moveTo(index);
        }
    }

    /**
     * A focus above the window makes its row the top row. A focus below it makes its row the
     * bottom row: with 6 rows of 7 and focus 45, top = (45 / 7 - 6 + 1) * 7 = 7.
     */
    private void scrollToFocus() {
        int page = this.rows * this.columns;
        if (this.focus < this.top)
            this.top = this.focus - this.focus % this.columns;
        else if (this.focus >= this.top + page)
            this.top = (this.focus / this.columns - this.rows + 1) * this.columns;
    }

    public final Rect getBounds() {
        return new Rect(this.originX - 4, this.originY - 4, this.columns * this.cellWidth + 8, this.viewHeight);
    }

    public boolean hasPrev() {
        return this.top > 0;
    }

    public boolean hasNext() {
        return this.top + this.rows * this.columns < this.count;
    }

    public KeyResult handleKey2(int key) {
        return this.delegate.handleKey(key);
    }

    /**
     * 22 closes (code 1), 21 or 5 picks the focused item (code 0 with its index), and the arrows
     * move the focus (code 2). Up from the top row leaves the grid with code 1 unless wrapping, and
     * the other edges stop the focus or wrap it round.
     */
    public KeyResult handleKey(int key) {
        // Key 22 is checked first, so an empty grid can still be closed.
        if (key == 22)
            return new KeyResult(1);
        // An empty grid takes no other key and stays put.
        if (this.count == 0)
            return new KeyResult(2);
        if (key == 21 || key == 5)
            return new KeyResult(0, this.focus);
        if (key == 3) {
            if (this.focus >= this.columns)
                this.focus -= this.columns;
            else if (this.wrap)
                this.focus = Math.min(this.count - 1, (this.count - 1) / this.columns * this.columns + this.focus);
            else
                return new KeyResult(1);
        } else if (key == 1) {
            if (this.focus + this.columns < this.count)
                this.focus += this.columns;
            else if (this.wrap)
                this.focus %= this.columns;
        } else if (key == 0) {
            if (this.focus > 0)
                --this.focus;
            else if (this.wrap)
                this.focus = this.count - 1;
        } else if (key == 2) {
            if (this.focus < this.count - 1)
                ++this.focus;
            else if (this.wrap)
                this.focus = 0;
        }
        this.scrollToFocus();
        return new KeyResult(2);
    }

    public void draw(Graphics g) {
        Painter.resetClip(g);
        this.paintBackground(g);
        int page = this.rows * this.columns;
        // Every cell of the page gets its slot, empty ones past the count included. Items are
        // drawn only where both the count and the bag reach.
        for (int i = this.top; i < this.top + page; ++i) {
            int x = this.originX + (i - this.top) % this.columns * this.cellWidth;
            int y = this.originY + (i - this.top) / this.columns * this.cellHeight;
            this.paintCell(g, i, x, y);
            if (i < this.count && i < this.items.size())
                this.items.get(i).draw(g, x + 13, y + 13, false);
        }
        if (this.active && this.count > 0) {
            int x = this.originX + (this.focus - this.top) % this.columns * this.cellWidth;
            int y = this.originY + (this.focus - this.top) / this.columns * this.cellHeight;
            Painter.resetClip(g);
            g.setColor(16776960);
            // The 27-pixel frame sits one pixel round a 26-pixel cell, whatever cellWidth is.
            g.drawRect(x - 1, y - 1, 27, 27);
        }
        // Marks and the popup come after the focus frame, so they are drawn over it.
        this.paintCells(g);
        int centerX = this.originX + this.columns * this.cellWidth / 2;
        if (this.hasPrev())
            UiAssets.drawDirectionArrow(g, 0, centerX, this.originY - 8);
        if (this.hasNext())
            UiAssets.drawDirectionArrow(g, 1, centerX, this.originY + this.rows * this.cellHeight + 2);
    }

    /**
     * Background of one cell.
     */
    public void paintCell(Graphics g, int index, int x, int y) {
        Item2.drawSlot(g, x, y);
    }

    /**
     * Marked cells get a translucent highlight; the focused item gets its popup while active.
     */
    protected void paintCells(Graphics g) {
        int page = this.rows * this.columns;
        for (int i = this.top; i < this.top + page && i < this.marks.length; ++i) {
            if (this.marks[i] == 1) {
                int x = this.originX + (i - this.top) % this.columns * this.cellWidth;
                int y = this.originY + (i - this.top) / this.columns * this.cellHeight;
                ScreenPainter.fillTiledRect(g, x, y, 26, 26, 0x99FF, 127);
            }
        }
        // This guard keeps an empty grid from asking for a popup of item 0.
        if (this.active && this.focus < this.count) {
            int x = this.originX + (this.focus - this.top) % this.columns * this.cellWidth;
            int y = this.originY + (this.focus - this.top) / this.columns * this.cellHeight;
            this.drawItemRow(g, this.focus, x, y);
        }
    }

    /**
     * The popup of the focused item, drawn by the listener.
     */
    public void drawItemRow(Graphics g, int index, int x, int y) {
        if (this.painter != null)
            this.painter.paintItem(g, index, x, y);
    }

    /**
     * The focused item's name in a popup: the listener of a grid whose screen gives none.
     */
    public void paintItem(Graphics g, int index, int x, int y) {
        drawItem(g, this.items.get(index), x, y, false);
    }

    protected void paintBackground(Graphics g) {
        if (this.showMoney)
            MoneyRenderer.drawCurrentMoney(g);
    }

    /**
     * A popup box at x, y with the item's name in its colour and, with withDescription, its
     * description below.
     */
    public static void drawItem(Graphics g, Item2 item, int x, int y, boolean withDescription) {
        String name = item.getSubName();
        // The box is at least 100 pixels wide, and the description wraps to that same width.
        int width = Math.max(FontMetrics.font.stringWidth(name), 100);
        MarkupText text = null;
        int lines = 1;
        if (withDescription) {
            text = MarkupText.create(item.describe().toString(), FontMetrics.font, width);
            // One row holds the name, plus one row per description line.
            lines += text.getLineCount();
        }
        LabelItem box = new LabelItem(lines, x, y, width, 204);
        box.draw(g);
        // The weapon slot picks the name colour, wrapping round the colour table.
        box.drawLabel(g, name, Item2.colors[item.getWeaponSlot() % Item2.colors.length], 0);
        if (text != null) {
            Painter.resetClip(g);
            // The description starts one row below the top of the box, under the name.
            text.drawAll(g, box.getRect().x, box.getRect().y + box.getRowHeight(), FontMetrics.lineHeight, 16777215);
        }
    }

    public final byte getType() {
        return 3;
    }
}
