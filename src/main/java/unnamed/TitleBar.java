package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line strip of markup text, scrolled sideways when it is wider than the strip: the key hint
 * at the foot of a screen (row 300, as ScreenPainter.drawStartHint), or a strip whose top row is
 * given. The popup style frames the strip.
 */
public final class TitleBar {
    private final HintOverlay text = new HintOverlay();

    /** Top row of the strip; -1 for the footer strip, placed once the font is known. */
    private final int top;

    private boolean popupStyle;

    public TitleBar() {
        // -1 selects the footer strip at row 300.
        this(-1);
    }

    public TitleBar(boolean popupStyle) {
        this();
        this.popupStyle = popupStyle;
    }

    /** A strip whose top is at row top. */
    public TitleBar(int top) {
        this.top = top;
    }

    public void setText(String message) {
        setTextColored(message, 0xffffff);
    }

    public void setTextColored(String message, int color) {
        // The text is placed at the current rowTop; it keeps a 7-pixel margin on each side, so its
        // width is screenWidth - 14.
        text.showAt(message, color, 7, rowTop(), GameConfig.screenWidth - 14, FontMetrics.lineHeight, true);
    }

    public void draw(Graphics g) {
        drawWithBackground(g, 0x191d19);
    }

    public void drawWithBackground(Graphics g, int bgColor) {
        Painter.resetClip(g);
        int y = rowTop();
        Painter.fillRect(g, 7, y, GameConfig.screenWidth - 14, FontMetrics.lineHeight, bgColor);
        if (popupStyle) {
            // The frame lies one pixel outside the fill on every side.
            Painter.drawRect(g, 6, y - 1, GameConfig.screenWidth - 13, FontMetrics.lineHeight + 1, 0xffffff);
        }
        text.paint(g, true);
        Painter.resetClip(g);
    }

    private int rowTop() {
        // The footer strip is centred on row 300. A line height of 16 puts its top at 292.
        return top >= 0 ? top : 300 - FontMetrics.lineHeight / 2;
    }
}
