/*
 * Lays out the rows of ProfitPanel's list from a PopupFrame and the screen height.
 */
package unnamed;

public final class ProfitList extends FramedList {
    private ProfitPanel panel;

    public ProfitList(ProfitPanel profitPanel) {
        this.panel = profitPanel;
    }

    public final void setup(short count) {
        this.customFrame = true;
        this.frame = new PopupFrame();
        int boxX = this.frame.boxX;
        // Rows are lineHeight + 6 tall when lineHeight is over 18 px and lineHeight + 8 otherwise,
        // so lineHeight 16 gives 24.
        byte rowHeight = FontMetrics.lineHeight > 18 ? (this.rowHeight = (byte)(FontMetrics.lineHeight + 6)) : (this.rowHeight = (byte)(FontMetrics.lineHeight + 8));
        int listHeight = GameConfig.screenHeight - 150;
        // With screenHeight 320 and rows of 24, listHeight is 170 and (170 - 24) / 24 gives 6 rows
        // per page.
        this.setup(count, boxX, 46 + rowHeight, rowHeight, (listHeight - rowHeight) / rowHeight, true, true, this.circular);
    }
}
