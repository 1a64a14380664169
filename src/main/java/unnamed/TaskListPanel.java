/*
 * Lays out a MenuBase list inside a freshly created PopupFrame box and paints it. setup derives
 * the origin and page size from that box, so it must run before draw or paintContent. draw paints
 * optional per-row backgrounds, a tiled highlight on the cursor row, each visible item through the
 * item renderer and the cursor icon. paintContent then adds a separator and either page numbers or
 * scroll arrows. handleKey2 answers some navigation keys itself with result code 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paged list used by TaskDetailScreen, framed by a PopupFrame box.
 */
final class TaskListPanel extends MenuBase {

    /**
     * Assigned in setup; the box position and size drive all layout.
     */
    private PopupFrame bounds;

    private boolean outlined;

    /**
     * Arrow painter for the footer.
     */
    private ArrowIndicator scrollBar;

    private TaskListPanel(TaskDetailScreen taskDetailScreen, byte b) {
        scrollBar = new ArrowIndicator();
    }

    /**
     * Rows start 20 pixels below the box top, and a page holds (boxHeight - 42) / rowHeight rows,
     * e.g. 10 for boxHeight 242 and rowHeight 20. The flags passed on are fixed at true, false,
     * false.
     */
    public final void setup(short itemCount, int rowHeight, boolean bl, boolean bl2, boolean bl3) {
        bounds = new PopupFrame();
        int pageSize = (bounds.boxHeight - 42) / rowHeight;
        setup(itemCount, bounds.boxX, bounds.boxY + 20, rowHeight, pageSize, true, false, false);
        outlined = false;
    }

    /**
     * With items present, key 1 on the last row of a circular list and keys 0 and 2 return code 2
     * without reaching MenuBase. For example, a circular list with 5 items and cursor 4 gives code
     * 2 on key 1 instead of moving. An empty list sends every key to MenuBase.
     */
    public final KeyResult handleKey2(int keyCode) {
        if (itemCount > 0) {
            if (keyCode == 1 && circular && cursor == itemCount - 1) {
                return new KeyResult(2);
            }
            if (keyCode == 0 || keyCode == 2) {
                return new KeyResult(2);
            }

        }
        return super.handleKey2(keyCode);
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Row boxes are inset 10 pixels from each box side and are 4 pixels shorter than a row.
        int left = bounds.boxX + 10;
        int width = bounds.boxWidth - 20;
        int rowHeight = super.rowHeight - 4;
        int row;
        if (selectionPainter != null) {
            row = 0;
            // Visits rows while the row is within the page and its item exists; the painter's flag
            // is true on the cursor's row.
            while (true) {
                int visible = (row < pageSize) ? 1 : 0;

                if (row + firstVisible >= itemCount) {
                    visible &= 0;
                } else {
                    visible &= 1;
                }
                if (visible == 0) {
                    break;
                }
                int rowY = originY + row * super.rowHeight + 2;
                selectionPainter.paintSelection(g, left + 5, rowY + 1, row == cursor - firstVisible);
                ++row;
            }
        } else if (outlined) {

            row = 0;

            while (true) {

                int visible = (row < pageSize) ? 1 : 0;

                if (row + firstVisible < itemCount) {
                    visible &= 1;
                } else {
                    visible &= 0;
                }

                if (visible != 0) {
                    int rowY = originY + row * super.rowHeight + 2;
                    g.setColor(11049389);
                    g.fillRect(left + 1, rowY, width - 2, rowHeight);
                    g.fillRect(left, rowY + 1, width, rowHeight - 2);
                    g.setColor(0);
                    g.fillRect(left + 2, rowY + 1, width - 4, rowHeight - 2);
                    g.fillRect(left + 1, rowY + 2, width - 2, rowHeight - 4);
                    ++row;
                } else {
                    break;
                }
            }
        }
        if (itemCount > 0) {
            int index = firstVisible;
            // The clip is reset on each row before the item renderer runs.
            while (index < firstVisible + pageSize && index < itemCount) {
                int rowY = originY + (index - firstVisible) * super.rowHeight + 2;
                if (index == cursor) {
                    ScreenPainter.fillTiledRect(g, bounds.boxX + 4, rowY - 2, width + 12, super.rowHeight, 0, 191);
                }
                g.setColor(16777215);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                if (itemRenderer != null) {
                    itemRenderer.paintItem(g, index, left + 5, rowY + 1);
                }

                ++index;
            }

            if (iconPainter != null) {
                int rowY = originY + (cursor - firstVisible) * super.rowHeight + 2;
                iconPainter.paintIcon(g, left + 5, rowY + 1);
            }
        }
        if (itemCount > 0) {
            // The footer sits at the screen centre minus 3, 10 pixels below the last page row.
            paintContent(g, GameConfig.screenWidth / 2 - 3, originY + pageSize * super.rowHeight + 10);
        }
    }

    /**
     * The separator spans the screen minus 28 pixels on each side, 6 pixels above y. Unpaged lists
     * show a down arrow while rows follow the page and the cursor isn't on the last one. They show
     * an up arrow when cursor plus firstVisible reaches the page size or the page has scrolled,
     * raised by the page height plus 22, e.g. 10 rows of 20 with y 250 put it at 28.
     */
    public final void paintContent(Graphics graphics, int x, int y) {
        if (itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(0x191d19);
            graphics.fillRect(28, y - 6, GameConfig.screenWidth - 56, 1);
            if (paged) {

                ScreenPainter.drawStackedNumbers(graphics, 0, getPageIndex(), getPageCount(), x, y);

                scrollBar.drawSideArrows(graphics, x - 5 - 10, y + 4, x + 20);
            } else {
                if((firstVisible + pageSize < itemCount && cursor + 1 < itemCount)) {
                    scrollBar.drawDownArrow(graphics, x - 5, y + 4);
                } else if((cursor + 1 < itemCount && firstVisible + pageSize < itemCount)) {
                    scrollBar.drawDownArrow(graphics, x - 5, y + 4);
                }
                if (cursor + firstVisible >= pageSize) {
                    scrollBar.drawUpArrow(graphics, x - 5, y - pageSize * rowHeight - 22);
                } else if (firstVisible > 0) {
                    scrollBar.drawUpArrow(graphics, x - 5, y - pageSize * rowHeight - 22);
                }
            }
        }
    }

    /**
     * Package constructor used by TaskDetailScreen; it passes 0 as the extra byte.
     */
    TaskListPanel(TaskDetailScreen taskDetailScreen) {
        this(taskDetailScreen, (byte) 0);
    }
}
