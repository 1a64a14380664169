/*
 * Draws the MODE_ITEM item list from the names held by the dialog's session and forwards keys to
 * MenuBase. After each key it copies the cursor into the ListStyle, so the highlighted row follows
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item list view shown in MODE_ITEM.
 */
final class ItemListView extends MenuBase {
    private ListStyle listModel;
    private ItemDialog dialog;

    public ItemListView(ItemDialog dialog) {
        this.dialog = dialog;
        this.listModel = new ListStyle();
        // The row count comes from session.listSize, so listNames needs at least that many entries
        // for draw.
        this.listModel.visibleRows = ItemDialog.getSession(dialog).listSize;
        this.listModel.x = 65;
        this.listModel.y = 65;
        this.listModel.width = 110;
        // Each row is one text line plus 8 pixels. For example, a lineHeight of 12 gives 20-pixel
        // rows starting at y 65.
        this.listModel.rowHeight = FontMetrics.lineHeight + 8;
        this.setup(this.listModel.visibleRows, this.listModel.x, this.listModel.y, this.listModel.rowHeight, this.listModel.visibleRows, true, false, false);
    }

    public final void draw(Graphics g) {
        this.listModel.draw(g);
        Painter.resetClip(g);
        for (int i = 0; i < this.itemCount; ++i) {
            g.setColor(this.listModel.getColor(i));
            // Anchor 17 is Graphics.HCENTER | TOP, so each name is centred on halfWidth, 4 pixels
            // below its row top. With 20-pixel rows, row 2 is drawn at 65 + 40 + 4 = 109.
            g.drawString(ItemDialog.getSession(this.dialog).listNames[i], GameConfig.halfWidth, this.listModel.y + this.listModel.rowHeight * i + 4, 17);
        }
    }

    public final KeyResult handleKey2(int key) {
        KeyResult result = super.handleKey2(key);
        // The cursor is copied after every key, including keys that return a nonzero code, so the
        // highlight never lags behind.
        this.listModel.selectedOffset = this.getCursor();
        return result;
    }
}
