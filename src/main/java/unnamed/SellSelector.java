package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid selector paged at 42 cells per page, with a page tab row above it. paging is true while the
 * focus is on the tabs rather than the grid.
 */
public class SellSelector extends Component {
    private Cell[] cells;
    private Cell[] cellsAlt;
    private short count;
    private byte pageCount;
    private boolean paging;
    private Cursor cursor;
    private byte layout;
    private boolean wrapKeys;

    public final boolean isPaging() {
        return paging;
    }

    public SellSelector(GameMap map, boolean paging, short itemCount, byte layoutType, boolean wrapKeys) {
        count = itemCount;
        cursor = new PagedCursor(this, map, true);
        cursor.setMultiSelect(paging);
        this.wrapKeys = wrapKeys;
        WarehouseScreen.initLayouts();
        // Rounds up to whole pages: 43 items give 2. The byte cast limits this to 127 pages.
        pageCount = (byte) ((itemCount + 42 - 1) / 42);
        layout = layoutType;
        buildCells();
        this.paging = pageCount > 1;
        cursor.setActive(!this.paging);
    }

    public final void reset(GameMap map, short newCount) {
        count = newCount;
        pageCount = (byte) ((newCount + 42 - 1) / 42);
        cursor.map = map;
        // Rebuilding the cells resets the shared tab index, so the current page is saved and
        // restored around it.
        byte savedIdx = Draw.getSelectedIndex();
        buildCells();
        Draw.setSelectedIndex(savedIdx);
        cursor.setActive(true);
    }

    private void buildCells() {
        cells = new Cell[4];
        cellsAlt = new Cell[4];
        int[] types = null;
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
            // Pages that exist use mainLayout and any slots beyond them use fullLayout.
            cells[i] = new Cell(i < pageCount ? WarehouseScreen.mainLayout : WarehouseScreen.fullLayout, types[i]);
            cellsAlt[i] = new Cell(WarehouseScreen.sideLayout, types[i]);
        }
        Draw.setItemCount(types.length);
    }

    public void draw(Graphics g) {
        cursor.draw(g);
        Draw.drawItemRow(g, cells, cellsAlt, false, paging && pageCount > 1 && active);
    }

    public final Action handleKey2(int key) {
        if (pageCount == 1) {
            Action act;
            if ((act = cursor.onKey(key)).code == 1) {
                cursor.setActive(false);
            } else if (wrapKeys) {
                if (key == 8 && DeviceInfo.getModelId() == 51) {
                    cursor.select(cursor.getFocus());
                }
            }
            return act;
        }
        if (paging) {
            Action act;
            // Right on the last tab leaves the selector.
            if (key == 2 && Draw.getSelectedIndex() == pageCount - 1) {
                return new Action(2);
            }
            if ((act = Draw.handleItemCommand(key)).code == 0) {
                // 97 and 101 move focus into the grid, 101 only when the page has items, and 98 or
                // 99 switch the page by moving the cursor's top to its first cell.
                if (act.param == 97) {
                    paging = false;
                    cursor.setActive(true);
                    cursor.moveTo(cursor.top);
                } else if (act.param == 101) {
                    if (cursor.count > Draw.getSelectedIndex() * 42) {
                        paging = false;
                        cursor.setActive(true);
                        cursor.moveTo(cursor.top);
                    }
                } else if (act.param == 98 || act.param == 99) {
                    cursor.top = Draw.getSelectedIndex() * 42;
                }
            } else {
                if (act.code == 1) {
                    setActive(false);
                    return act;
                }
                if (key == 3) {
                    setActive(false);
                    return new Action(1);
                }
            }
        } else {
            // Up from the top row of a page clears all marks before the cursor handles the key.
            if (key == 3 && getPosition() % (cursor.rows * cursor.columns) / cursor.columns <= 0) {
                for (int i = 0; i < cursor.getMarks().length; i++) {
                    cursor.getMarks()[i] = 0;
                }
            }
            Action act;
            if ((act = cursor.onKey(key)).code == 0) {
                return act;
            }
            if (act.code == 1) {
                cursor.setActive(false);
                for (int i = 0; i < cursor.getMarks().length; i++) {
                    cursor.getMarks()[i] = 0;
                }
                paging = true;
            } else if (wrapKeys) {
                if (key == 8 && DeviceInfo.getModelId() == 51) {
                    cursor.select(cursor.getFocus());
                }
            }
        }
        return new Action(2);
    }

    @Override
	public final byte getType() {
        return 0;
    }

    @Override
	public final void setPosition(int pos) {
        // A position past the start of the current page becomes the new count. Otherwise, when the
        // page empties, focus goes back to the tabs.
        if (pos > Draw.getSelectedIndex() * 42) {
            cursor.setCount(pos);
        } else {
            cursor.count = pos;
            if (cursor.isEmpty() && !paging) {
                paging = true;
                cursor.setActive(false);
            }
        }
    }

    public final int getPosition() {
        int pos;
        return pos = cursor.getFocus();
    }

    @Override
	public final void setListener(ActionListener listener) {
        cursor.setActionListener(listener);
    }

    @Override
	public final void setIndex(int i) {
        cursor.moveTo(i);
    }

    @Override
	public final int[] getValues() {
        return cursor.marks;
    }

    @Override
	public final void setActive(boolean active) {
        super.setActive(active);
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
