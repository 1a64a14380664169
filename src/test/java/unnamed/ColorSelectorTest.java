/*
 * Drives ColorSelector's keys on a small grid: the selection stops at the first and last entries,
 * keys 21 and 22 return different codes, and moving below the visible rows scrolls by one cell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorSelectorTest {

    /** Two visible rows of three 10-pixel cells over 8 entries (rows 0 to 2). */
    private static ColorSelector grid() {
        ColorSelector grid = new ColorSelector();
        grid.setLayout(0, 0, 10, 10, 2, 3, 8);
        return grid;
    }

    @Test
    public void selectionStopsAtTheEdgesOfTheEntries() {
        ColorSelector grid = grid();
        grid.handleKey(3);
        grid.handleKey(0);
        assertEquals(0, grid.getSelectedIndex());
        // Two downs reach row 2 at index 6; the rights stop at 7, the last entry.
        grid.handleKey(1);
        grid.handleKey(1);
        grid.handleKey(2);
        grid.handleKey(2);
        assertEquals(7, grid.getSelectedIndex());
        grid.handleKey(1);
        assertEquals(7, grid.getSelectedIndex());
        // Key 21 returns code 0 with the selected index as its param.
        KeyResult picked = grid.handleKey(21);
        assertEquals(0, picked.code);
        assertEquals(7, picked.param);
        assertEquals(1, grid.handleKey(22).code);
    }

    @Test
    public void movingPastTheVisibleRowsScrollsOneRow() {
        ColorSelector grid = grid();
        grid.handleKey(1);
        assertEquals(0, grid.getScrollOffset());
        // Row 2 lies past the two visible rows, so the view scrolls one 10-pixel row; no row
        // follows it.
        grid.handleKey(1);
        assertEquals(10, grid.getScrollOffset());
        assertEquals(10, grid.getCursorY());
        assertEquals(false, grid.hasNextPage());
        grid.handleKey(3);
        grid.handleKey(3);
        assertEquals(0, grid.getScrollOffset());
        assertEquals(true, grid.hasNextPage());
    }
}
