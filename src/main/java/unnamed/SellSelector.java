/*
 * Holds a grid of items split into pages of 42 and a row of four tab cells. Focus is either on the
 * tabs (paging true) or on the grid. The constructor and reset round up the page count and rebuild
 * the tab sprites. handleKey2 sends keys to the grid when there is one page; otherwise it sends
 * them to ScreenPainter's tab commands or to the PagedCursor, which hands focus back through
 * setPaging. The current page index lives in ScreenPainter, and the static accessors are what
 * PagedCursor reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SellSelector extends Widget {
    private SpriteFrame[] cells;
    private SpriteFrame[] cellsAlt;
    private short count;
    private byte pageCount;
    private boolean paging;
    private Cursor cursor;
    private byte layout;
    private boolean wrapKeys;

    public final boolean isPaging() {
        return paging;
    }

    public SellSelector(ItemBag map, boolean paging, short itemCount, byte layoutType, boolean wrapKeys) {
        count = itemCount;
        cursor = new PagedCursor(this, map, true);
        cursor.setMultiSelect(paging);
        this.wrapKeys = wrapKeys;
        WarehouseScreen.initLayouts();
        // Pages are rounded up: 43 items give 2 pages, 42 give 1, and 0 give 0.
        pageCount = (byte) ((itemCount + 42 - 1) / 42);
        layout = layoutType;
        buildCells();
        // With more than one page, the tabs take focus first and the grid starts inactive.
        this.paging = pageCount > 1;
        cursor.setActive(!this.paging);
    }

    public final void reset(ItemBag map, short newCount) {
        count = newCount;
        pageCount = (byte) ((newCount + 42 - 1) / 42);
        cursor.items = map;
        // Kept across buildCells, which calls ScreenPainter.setItemCount.
        byte savedIdx = ScreenPainter.getSelectedIndex();
        buildCells();
        ScreenPainter.setSelectedIndex(savedIdx);
        cursor.setActive(true);
    }

    private void buildCells() {
        cells = new SpriteFrame[4];
        cellsAlt = new SpriteFrame[4];
        int[] types = null;
        // Layouts 0 and 2 use frame types 4 to 7, and layout 1 uses types 0 to 3.
        if (layout == 0 || layout == 2) {
            types = new int[] { 4, 5, 6, 7 };
        } else if (layout == 1) {
            int[] arr = new int[4];
            arr[1] = 1;
            arr[2] = 2;
            arr[3] = 3;
            types = arr;
        }
        for (int i = 0; i < 4; i++) {
            // Tabs for pages that exist use mainLayout and the rest use fullLayout, so 2 pages
            // give two of each.
            cells[i] = new SpriteFrame(i < pageCount ? WarehouseScreen.mainLayout : WarehouseScreen.fullLayout, types[i]);
            cellsAlt[i] = new SpriteFrame(WarehouseScreen.sideLayout, types[i]);
        }
        ScreenPainter.setItemCount(types.length);
    }

    public void draw(Graphics g) {
        cursor.draw(g);
        // The tab row is highlighted only while the tabs hold focus, there is more than one page
        // and the widget is active.
        ScreenPainter.drawItemRow(g, cells, cellsAlt, false, paging && pageCount > 1 && active);
    }

    public final KeyResult handleKey2(int key) {
        // A single page skips the tabs: keys go straight to the grid, and code 1 from it
        // deactivates the grid.
        if (pageCount == 1) {
            KeyResult act;
            if ((act = cursor.handleKey2(key)).code == 1) {
                cursor.setActive(false);
            } else if (wrapKeys) {
                // Under wrapKeys, key 8 selects the focused item, but only while
                // TimedEventQueue.getCurrentY() is 51.
                if (key == 8 && TimedEventQueue.getCurrentY() == 51) {
                    cursor.select(cursor.getSelectedIndex());
                }
            }
            return act;
        }
        if (paging) {
            KeyResult act;
            // Key 2 on the last tab is swallowed.
            if (key == 2 && ScreenPainter.getSelectedIndex() == pageCount - 1) {
                return new KeyResult(2);
            }
            if ((act = ScreenPainter.handleItemCommand(key)).code == 0) {
                // Param 97 moves focus into the grid, and 101 does so only if the selected page
                // has items. Params 98 and 99 scroll the grid to the selected page's first cell,
                // so page 2 gives top 84.
                if (act.param == 97) {
                    paging = false;
                    cursor.setActive(true);
                    cursor.moveTo(cursor.top);
                } else if (act.param == 101) {
                    if (cursor.count > ScreenPainter.getSelectedIndex() * 42) {
                        paging = false;
                        cursor.setActive(true);
                        cursor.moveTo(cursor.top);
                    }
                } else if (act.param == 98 || act.param == 99) {
                    cursor.top = ScreenPainter.getSelectedIndex() * 42;
                }
            } else {
                // Code 1 from the tabs, or key 3 on them, deactivates the whole widget and reports
                // code 1.
                if (act.code == 1) {
                    setActive(false);
                    return act;
                }
                if (key == 3) {
                    setActive(false);
                    return new KeyResult(1);
                }
            }
        } else {
            // Key 3 in the first row of the position's rows-by-columns block clears all marks
            // before the cursor sees the key.
            if (key == 3 && getPosition() % (cursor.rows * cursor.columns) / cursor.columns <= 0) {
                for (int i = 0; i < cursor.getMarks().length; i++) {
                    cursor.getMarks()[i] = 0;
                }
            }
            KeyResult act;
            // Code 0 from the grid is passed straight up.
            if ((act = cursor.handleKey2(key)).code == 0) {
                return act;
            }
            // Code 1 from the grid clears all marks and returns focus to the tabs.
            if (act.code == 1) {
                cursor.setActive(false);
                for (int i = 0; i < cursor.getMarks().length; i++) {
                    cursor.getMarks()[i] = 0;
                }
                paging = true;
            } else if (wrapKeys) {
                if (key == 8 && TimedEventQueue.getCurrentY() == 51) {
                    cursor.select(cursor.getSelectedIndex());
                }
            }
        }
        // Every path that has not returned earlier reports code 2.
        return new KeyResult(2);
    }

    @Override
	public final byte getType() {
        return 0;
    }

    public final void setCount(int count) {
        // A count past the start of the current page is set on the grid, which keeps its cursor
        // within it. Otherwise, when the page empties, focus goes back to the tabs.
        if (count > ScreenPainter.getSelectedIndex() * 42) {
            cursor.setCount(count);
        } else {
            cursor.count = count;
            if (cursor.isEmpty() && !paging) {
                paging = true;
                cursor.setActive(false);
            }
        }
    }

    /** True while the grid (not the screen's tab bar) holds the focus. */
    public final boolean hasSelection() {
        return active;
    }

    public final int getPosition() {
        int pos;
        return pos = cursor.getSelectedIndex();
    }

    public final void setListener(ActionListener listener) {
        cursor.setActionListener(listener);
    }

    public final void setIndex(int i) {
        cursor.moveTo(i);
    }

    public final int[] getValues() {
        // Returns the cursor's own marks array, so writes through it change the marks.
        return cursor.marks;
    }

    @Override
	public final void setActive(boolean active) {
        super.setActive(active);
        // With one page the grid follows the widget's active state; with more pages, handleKey2
        // sets the grid's focus.
        if (pageCount == 1) {
            cursor.setActive(active);
        }
    }

    static Cursor getCursor(SellSelector selector) {
        return selector.cursor;
    }

    // always switches paging on, whatever value is passed
    static void setPaging(SellSelector selector, boolean value) {
        selector.paging = true;
    }

    static byte getPageCount(SellSelector selector) {
        return selector.pageCount;
    }

    static short getCount(SellSelector selector) {
        return selector.count;
    }

    static byte getLayout(SellSelector selector) {
        return selector.layout;
    }
}
