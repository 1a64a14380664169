package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the cells of a ColorSelector grid.
 */
public interface ItemListener {
    /**
     * Draws the item at index in the cell at x, y; selected is true for the focused selection.
     */
    void paintItem(Graphics g, boolean selected, int index, int x, int y);

    /**
     * Draws the background of the cell of index at x, y, before its item.
     */
    void paintCell(Graphics g, int index, int x, int y);

    /**
     * Draws the selection mark over the selected cell of index at x, y.
     */
    void paintHighlight(Graphics g, int index, int x, int y);
}
