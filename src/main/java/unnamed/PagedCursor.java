package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Cursor that keeps moving within one 42-cell page and hands control back to the tabs at page
 * edges.
 */
final class PagedCursor extends Cursor {
    private SellSelector owner;

    public PagedCursor(SellSelector owner, GameMap mapData, boolean useExtended) {
        super(mapData, true);
        this.owner = owner;
    }

    public final Action onKey(int key) {
        // Page edges only matter when there is more than one page. Action 2 swallows the key
        // rather than crossing into the next page.
        if (count > 42) {
            if (key == 3) {
                if (Draw.getSelectedIndex() > 0 && focus - columns < Draw.getSelectedIndex() * 42) {
                    SellSelector.getCursor(owner).setActive(false);
                    SellSelector.setPaging(owner, true);
                    return new Action(2);
                }
            } else if (key == 1) {
                if (Draw.getSelectedIndex() + 1 < SellSelector.getPageCount(owner)
                        && focus + columns >= Draw.getSelectedIndex() * 42 + 42) {
                    return new Action(2);
                }
            } else if (key == 0) {
                if (Draw.getSelectedIndex() > 0 && focus == Draw.getSelectedIndex() * 42) {
                    return new Action(2);
                }
            } else if (key == 2 && Draw.getSelectedIndex() + 1 < SellSelector.getPageCount(owner)
                    && focus + 1 == (Draw.getSelectedIndex() + 1) * 42) {
                return new Action(2);
            }
        }
        return super.onKey(key);
    }

    @Override
    public final boolean hasPrev() {
        if (count > 0)

        {
            int startOffset;
            // top % 42 is the scroll offset inside the current page.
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
            if ((endOffset = top % 42) + rows * columns < 42) {
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public final void paintCell(Graphics g, int i, int x, int y) {
        // Frame 8 marks a cell holding an item and frame 13 an empty slot.
        GameUi.getItemsBox().drawFrame(g, x, y, i < SellSelector.getCount(owner) ? 8 : 13);
    }

    @Override
    protected final void paintCells(Graphics g) {
        if (count > 0) {
            for (int i = 0; i < marks.length; i++) {
                if (marks[i] == 1) {
                    int cellIndex = i % (SellSelector.getCursor(owner).rows * SellSelector.getCursor(owner).columns);
                    int row = (i - top) / columns;
                    int col = cellIndex % columns;
                    // Marked cells get a translucent 26x26 highlight.
                    Draw.fillTiledRect(g, originX + col * cellWidth, originY + row * cellHeight, 26, 26, 0x99FF, 127);
                }
            }
            if (focus < count) {
                int row = (focus - top) / columns;
                int col = focus % columns;
                int drawX = originX + col * cellWidth;
                int drawY = originY + row * cellHeight;
                painter.paintItem(g, focus, drawX, drawY);
            }
            return;
        }
    }

    @Override
    protected final void paintBackground(Graphics g) {
        if (SellSelector.getLayout(owner) == 2) {
            if (Icon.mode == 1) {
                Icon.drawMoneyBox(g, ScreenSize.halfWidth);
            } else {
                Icon.drawCurrentMoney(g);
            }
        } else {
            super.paintBackground(g);
        }
    }
}
