/*
 * A ButtonBar that, whenever step is above 0, also draws a tag above the bar with a unit icon and
 * the text "Lv." level "." rank, taken from the ResultEntry given to setInfo. reset follows the
 * base reset with startOpen, so the bar appears at rest at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelBar extends ButtonBar {
    private ResultEntry info;

    public LevelBar(byte[] labels, int count) {
        super(labels, count);
    }

    public final void reset() {
        super.reset();
        this.startOpen();
    }

    public final void paint(Graphics graphics) {
        // Step 0 means hidden. setInfo must have been called before any paint with a nonzero step.
        if(this.step != 0) {
            super.paint(graphics);
            StringBuffer buffer;
            (buffer = new StringBuffer()).append("Lv.").append(this.info.statD.level);
            buffer.append('.');
            buffer.append(this.info.statD.rank);
            String text = buffer.toString();
            // The tag width is the text width plus 40 pixels. Text 50 pixels wide gives a 90-pixel
            // tag.
            int boxWidth = FontMetrics.stringWidth(text, FontMetrics.font) + 5 * 8;
            int boxY = GameConfig.screenHeight - 58;
            ScreenPainter.fillTiledRect(graphics, 27, boxY, boxWidth, 23, 6311019, 255);
            UiAssets.drawPanel(graphics, 27, boxY, boxWidth, 23);
            Unit.drawIcon(graphics, this.info.statD.classId, this.info.statD.flagE, this.info.typeE, 10, boxY - 2);
            Painter.drawText(graphics, text, 52, boxY + ((23 - FontMetrics.lineHeight) / 2) + 1, 20, 16777215);
        }
    }

    public final void setInfo(ResultEntry info) {
        this.info = info;
    }
}
