/*
 * A FramedList for a DepositScreen. It builds its own PopupFrame and tells the owner the column
 * width, which is the frame width minus 20. Row height is the line height plus 6 for fonts over 18
 * pixels, or plus 8 otherwise, and the rows fit into the screen height minus 150.
 */
package unnamed;

public final class ScrollPage extends FramedList {
    private DepositScreen owner;

    public ScrollPage(DepositScreen owner) {
        this.owner = owner;
    }

    public final void setupWithOptions(short count, boolean wrapAround, boolean highlightCursor) {
        this.customFrame = true;
        this.frame = new PopupFrame();
        DepositScreen.setColWidth(this.owner, this.frame.boxWidth - 20);
        byte lineHeight;
        if(FontMetrics.lineHeight > 18) {
            lineHeight = this.rowHeight = (byte)(FontMetrics.lineHeight + 6);
        } else {
            lineHeight = this.rowHeight = (byte)(FontMetrics.lineHeight + 8);
        }

        int listHeight = GameConfig.screenHeight - 150;
        // The list starts one row plus 46 pixels from the top. With screen height 320 and a
        // 16-pixel font, rows are 24 tall, y is 70 and (170 - 24) / 24 = 6 rows are visible.
        this.setup(count, this.frame.boxX, lineHeight + 46, lineHeight, (listHeight - lineHeight) / lineHeight, true, true, true);
    }
}
