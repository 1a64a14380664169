/*
 * A grid cursor over an item bag that splits its cells into pages of 42. It asks its SellSelector
 * owner for the page count and reads the current page from ScreenPainter.getSelectedIndex.
 * handleKey2 swallows keys that would cross a page edge before the base Cursor sees them. hasPrev
 * and hasNext test the visible window only within one page, and painting adds highlights for
 * marked cells and a money background for layout 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PagedCursor extends Cursor {
    private SellSelector owner;

    public PagedCursor(SellSelector owner, ItemBag mapData, boolean useExtended) {
        super(mapData, true);
        this.owner = owner;
        // the focused item's popup, until the screen sets a listener of its own
        this.painter = this;
    }

    public final KeyResult handleKey2(int key) {
        // Page edges only matter when there is more than one page. KeyResult 2 swallows the key
        // rather than crossing into the next page.
        if (count > 42) {
            if (key == 3) {
                // Moving a row back from the page's first row hands focus to the owner's tabs: on
                // page 1 (cells 42 to 83) with 6 columns, focus 45 gives 39 < 42.
                if (ScreenPainter.getSelectedIndex() > 0 && focus - columns < ScreenPainter.getSelectedIndex() * 42) {
                    SellSelector.getCursor(owner).setActive(false);
                    SellSelector.setPaging(owner, true);
                    return new KeyResult(2);
                }
            } else if (key == 1) {
                // Moving a row forward past the page's last row is swallowed when a later page
                // exists: page 0 with 6 columns and focus 38 gives 44 >= 42.
                if (ScreenPainter.getSelectedIndex() + 1 < SellSelector.getPageCount(owner)
                        && focus + columns >= ScreenPainter.getSelectedIndex() * 42 + 42) {
                    return new KeyResult(2);
                }
            } else if (key == 0) {
                // Key 0 on a page's first cell and key 2 on its last cell are swallowed in the
                // same way.
                if (ScreenPainter.getSelectedIndex() > 0 && focus == ScreenPainter.getSelectedIndex() * 42) {
                    return new KeyResult(2);
                }
            } else if (key == 2 && ScreenPainter.getSelectedIndex() + 1 < SellSelector.getPageCount(owner)
                    && focus + 1 == (ScreenPainter.getSelectedIndex() + 1) * 42) {
                return new KeyResult(2);
            }
        }
        return super.handleKey2(key);
    }

    @Override
    public final boolean hasPrev() {
        // True when the window's first row is not at the start of its page: top 48 gives 48 % 42 =
        // 6.
        if (count > 0)

        {
            int startOffset;
            if ((startOffset = top % 42) > 0) {
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public final boolean hasNext() {
        if (count > 0)

        {
            int endOffset;
            // True while the window ends before its page does: top 42 with 4 rows of 6 gives 0 +
            // 24 < 42.
            if ((endOffset = top % 42) + rows * columns < 42) {
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public final void paintCell(Graphics g, int i, int x, int y) {
        // Cells beyond the owner's item count get frame 13 in place of 8.
        UiAssets.getItemsBox().draw(g, x, y, i < SellSelector.getCount(owner) ? 8 : 13);
    }

    @Override
    protected final void paintCells(Graphics g) {
        if (count > 0) {
            for (int i = 0; i < marks.length; i++) {
                if (marks[i] == 1) {
                    // Each marked cell gets a tinted 26-pixel square. Its row counts from top, and
                    // its column comes from the cell's index within a block of rows times columns.
                    int cellIndex = i % (SellSelector.getCursor(owner).rows * SellSelector.getCursor(owner).columns);
                    int row = (i - top) / columns;
                    int col = cellIndex % columns;
                    ScreenPainter.fillTiledRect(g, originX + col * cellWidth, originY + row * cellHeight, 26, 26, 0x99FF, 127);
                }
            }
            if (focus < count) {
                int row = (focus - top) / columns;
                int col = focus % columns;
                int drawX = originX + col * cellWidth;
                int drawY = originY + row * cellHeight;
                // The focused cell is drawn through painter, which the constructor sets to this
                // cursor.
                painter.paintItem(g, focus, drawX, drawY);
            }
            return;
        }
    }

    @Override
    protected final void paintBackground(Graphics g) {
        // Layout 2 replaces the base background with the money display; MoneyRenderer.mode picks
        // which of its two forms is drawn.
        if (SellSelector.getLayout(owner) == 2) {
            if (MoneyRenderer.mode == 1) {
                MoneyRenderer.drawMoneyBox(g, GameConfig.halfWidth);
            } else {
                MoneyRenderer.drawCurrentMoney(g);
            }
        } else {
            super.paintBackground(g);
        }
    }
}
