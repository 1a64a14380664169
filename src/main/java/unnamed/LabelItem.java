/*
 * A widget drawn as a tinted box around a rectangle of text rows, optionally with one label
 * inside. It reports type 0 and answers keys with null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Widget {
    private int rowHeight = FontMetrics.lineHeight;
    private Rect rect;
    private int color;
    private String label;
    private int labelIndex;

    public LabelItem(int rows, int x, int y, int width, int colorVal) {
        int height = rows * rowHeight;
        int clampedX = x;
        // A box that would pass 12 pixels short of the right screen edge is shifted left to end
        // there: screen 240, width 100 and x 150 give x 128.
        if (clampedX + width > GameConfig.screenWidth - 12) {
            clampedX = GameConfig.screenWidth - 12 - width;
        }
        rect = new Rect(clampedX, y, width, height);
        color = colorVal;
    }

    public LabelItem(String str, int x, int y, int index, int colorVal) {
        // Sized to one row as wide as the string, with box color 204.
        this(1, x, y, FontMetrics.stringWidth(str, FontMetrics.font), 204);
        label = str;
        labelIndex = index;
    }

    public final void draw(Graphics g) {
        // The box reaches 10 pixels past each side and 3 above and below the text rectangle.
        UiAssets.drawBoxAlpha(g, rect.x - 10, rect.y - 3, rect.width + 20, rect.height + 6, 0,
                color);
        if (label != null) {
            drawLabel(g, label, labelIndex, 0);
        }
    }

    /**
     * row goes to Painter.drawText as its last argument, while col picks the text row: y moves
     * down one rowHeight per col.
     */
    public final void drawLabel(Graphics g, String text, int row, int col) {
        Painter.drawText(g, text, rect.x, rect.y + col * rowHeight, 20, row);
    }

    public final byte getType() {
        return 0;
    }

    public final KeyResult handleKey2(int key) {
        return null;
    }

    public final int getRowHeight() {
        return rowHeight;
    }

    public final Rect getRect() {
        return rect;
    }
}
