package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Modal text box. An OK box closes (code 1) on confirm or back; an arrow box answers confirm with
 * code 0 and back with code 1. Text taller than the box scrolls with up and down (code 2).
 */
public final class MessageBox extends Widget {
    private static final int MARGIN = 16;
    private static final int PADDING = 8;

    /**
     * Each accessor keeps its own box, so text laid out in one does not change the others.
     */
    private static MessageBox instance;
    private static MessageBox altInstance;
    private static MessageBox alert;
    private static MessageBox confirm;

    /** Dims the screen behind the box while it is drawn. */
    public boolean selected;
    private MarkupText text;
    private byte style;
    private int color = 16777215;
    private boolean asking;
    private int x;
    private int y;
    private int width;
    private int height;
    private int visibleLines;
    private int firstLine;

    public static MessageBox getInstance() {
        if (instance == null)
            instance = new MessageBox();
        return instance;
    }

    public static MessageBox getAltInstance() {
        if (altInstance == null)
            altInstance = new MessageBox();
        return altInstance;
    }

    public static MessageBox getAlert() {
        if (alert == null)
            alert = new MessageBox();
        return alert;
    }

    public static MessageBox getConfirm() {
        if (confirm == null)
            confirm = new MessageBox();
        return confirm;
    }

    public MessageBox() {
        this.active = true;
    }

    public final void setOkMessage(String message) {
        this.layoutMessage(message, (byte) 0, 16777215, (byte) 0);
    }

    public final void setMessageWithStyle(String message, byte style) {
        this.layoutMessage(message, style, 16777215, (byte) 0);
    }

    public final void setArrowMessage(String message) {
        this.layoutMessage(message, (byte) 0, 16777215, (byte) 1);
    }

    public final void setArrowMessageWithStyle(String message, byte style) {
        this.layoutMessage(message, style, 16777215, (byte) 1);
    }

    /**
     * Centres the box on screen. Mode 1 makes it an arrow box, any other mode an OK box.
     */
    public final void layoutMessage(String message, byte style, int color, byte mode) {
        // For example, a 240-wide screen gives a 208-wide box and 192 pixels of text width.
        int boxWidth = GameConfig.screenWidth - MARGIN * 2;
        this.setText(message, style, color, mode == 1, boxWidth - PADDING * 2);
        // Room is left for twice MARGIN above and below: 320 high with 16-pixel lines allows at
        // most 16 lines.
        int maxLines = (GameConfig.screenHeight - MARGIN * 4) / FontMetrics.lineHeight;
        // At least one line is kept even for empty text; longer text scrolls within visibleLines.
        this.visibleLines = Math.max(1, Math.min(this.text.getLineCount(), maxLines));
        this.width = boxWidth;
        this.height = this.visibleLines * FontMetrics.lineHeight + PADDING * 2;
        this.x = MARGIN;
        this.y = (GameConfig.screenHeight - this.height) / 2;
    }

    /**
     * Lays the text out at x, y within the given height, as wide as the screen minus x on both
     * sides; the box is an OK box.
     */
    public final void layoutMessageAt(String message, byte style, int color, int x, int y, int height) {
        int boxWidth = GameConfig.screenWidth - x * 2;
        // A negative style means no frame, so no padding either.
        int pad = style >= 0 ? PADDING : 0;
        this.setText(message, style, color, false, boxWidth - pad * 2);
        // The line count comes from the given height, not from the text. Height 64 with 16-pixel
        // lines gives 3.
        this.visibleLines = Math.max(1, (height - pad * 2) / FontMetrics.lineHeight);
        this.width = boxWidth;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    private void setText(String message, byte style, int color, boolean asking, int textWidth) {
        this.text = MarkupText.create(message, FontMetrics.font, textWidth);
        this.style = style;
        this.color = color;
        this.asking = asking;
        // New text always starts scrolled to the top.
        this.firstLine = 0;
    }

    public final KeyResult handleKey2(int key) {
        // Key 3 scrolls up and key 1 down; each stops at its end, and both answer code 2.
        if (key == 3) {
            if (this.firstLine > 0)
                --this.firstLine;
        } else if (key == 1) {
            if (this.firstLine + this.visibleLines < this.text.getLineCount())
                ++this.firstLine;
        } else {
            // Keys 21 and 5 confirm: code 0 for an arrow box, 1 for an OK box. Key 22 always
            // answers code 1. Any other key gives code 2.
            if (key == 21 || key == 5)
                return new KeyResult(this.asking ? 0 : 1);
            if (key == 22)
                return new KeyResult(1);
        }
        return new KeyResult(2);
    }

    public final void draw(Graphics g) {
        // A negative style draws without the frame.
        this.drawAt(g, this.y, this.style >= 0);
    }

    /**
     * Draws the box with its top at the given y; without the frame only the text is drawn.
     */
    public final void drawAt(Graphics g, int top, boolean framed) {
        Painter.resetClip(g);
        if (this.selected)
            ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 128);
        // This matches the padding used by the layout, so text lands where it was wrapped.
        int pad = this.style >= 0 ? PADDING : 0;
        if (framed) {
            if (this.style == 1)
                ScreenPainter.drawPanelStyle(g, 1, this.x, top, this.width, this.height);
            else
                ScreenPainter.drawFrame(g, this.x, top, this.width, this.height, 2431533);
        }
        Painter.resetClip(g);
        this.text.drawLines(g, this.x + pad, top + pad, this.firstLine, this.visibleLines,
                FontMetrics.lineHeight, this.color);
        // The arrows show only while text lies above or below the visible lines.
        if (this.firstLine > 0)
            UiAssets.drawDirectionArrow(g, 0, this.x + this.width / 2, top + 2);
        if (this.firstLine + this.visibleLines < this.text.getLineCount())
            UiAssets.drawDirectionArrow(g, 1, this.x + this.width / 2, top + this.height - 2);
        if (framed) {
            UiAssets.drawHpBar(g, this.x + 9, top + this.height - 9);
            // Only an arrow box gets the second badge at the bottom right.
            if (this.asking)
                UiAssets.drawLoginBadge(g, this.x + this.width - 9, top + this.height - 9);
        }
    }

    public final int getTop() {
        return this.y;
    }

    public final byte getType() {
        return 1;
    }
}
