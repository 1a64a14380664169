/*
 * Lists the guild handler's entry names in a scrolling ColorSelector. Each name is coloured by its
 * entry flag and kind. The panel paints a frame and page arrows around the list. Key 22 returns
 * KeyResult(1), and keys 1 and 3 scroll by one row when the entries do not fit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends BasePanel2 implements ItemListener {

    private ColorSelector list;
    private String[] itemNames;
    private byte[] colorFlags;
    private byte[] colorIds;

    /**
     * Keeps the handler's three arrays as they are at construction. They are indexed in parallel
     * by list position.
     */
    public ItemListPanel() {
        itemNames = MessageRouter.getGuildHandler().entryNames;
        colorFlags = MessageRouter.getGuildHandler().entryFlags;
        colorIds = MessageRouter.getGuildHandler().entryKinds;

        list = new ColorSelector();
        // The last argument is the entry count, so an empty name array gives an empty list.
        list.setLayout(10, 45, 110, FontMetrics.lineHeight, 4, 2, itemNames.length);
        list.setItemListener(this);
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(Graphics g) {
        ScreenPainter.drawFrame(g, list.getX() - 6, list.getY() - 18, list.getWidth() + 6, list.getHeight() + 34, 0);
        list.draw(g);

        if (list.hasPrevPage()) {
            UiAssets.drawDirectionArrow(g, 0, list.getX() + list.getWidth() / 2, list.getY() - 8);
        }

        if (list.hasNextPage()) {
            UiAssets.drawDirectionArrow(g, 1, list.getX() + list.getWidth() / 2, list.getY() + list.getHeight() + 2);
        }
    }

    @Override
    public void paintHighlight(Graphics g, int index, int x, int y) {
    }

    @Override
    public void paintCell(Graphics g, int index, int x, int y) {
    }

    @Override
    public void paintItem(Graphics g, boolean selected, int index, int x, int y) {
        // Guards against an empty name array, where no index is valid in any of the arrays.
        if (itemNames.length == 0) {
            return;
        }

        int color;

        // Flag 1 takes a tier colour from the entry's kind. Any other flag uses one fixed colour.
        if (colorFlags[index] == 1) {
            color = Unit.tierColor(colorIds[index]);
        } else {
            color = 7039080;
        }

        g.setColor(color);
        g.drawString(itemNames[index], x, y, 20);
    }

    @Override
    public KeyResult handleInput(int keyCode) {
        if (keyCode == 22) {
            return new KeyResult(1);
        }

        // Offsets are in pixels, and page is the top visible row. With a 16-pixel row, 160 pixels
        // of content and 4 visible rows, offset 32 gives row 2. Key 1 then scrolls to 48 while the
        // row is below 6.
        if (list.getContentHeight() > list.getRowHeight() * list.getVisibleRows()) {
            int idx = list.getScrollOffset();
            int cnt = list.getContentHeight() / list.getRowHeight();
            int page = idx / list.getRowHeight();

            if (keyCode == 1) {
                if (page < cnt - list.getVisibleRows()) {
                    int newIdx = idx + list.getRowHeight();
                    list.setScrollOffset(newIdx);
                }
            } else if (keyCode == 3) {
                if (page > 0) {
                    int newIdx = idx - list.getRowHeight();
                    list.setScrollOffset(newIdx);
                }
            }
        }

        return new KeyResult(2);
    }
}
