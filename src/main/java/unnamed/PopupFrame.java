/*
 * Paints a full-screen popup backdrop: a tinted tiled fill, an outer panel, an optional inner
 * panel, a rounded box and a header strip. The header holds up to two sprite frames and a caption.
 * Callers set sprites and caption before paint, and the fields are read on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupFrame {
    public int boxX = 9;
    public int boxY = 32;
    /**
     * The box size is read from the screen size once, at construction. For example, a 176x208
     * screen gives a 158x144 box at (9,32).
     */
    public int boxWidth = GameConfig.screenWidth - (boxX << 1);
    public int boxHeight = GameConfig.screenHeight - (boxY << 1);
    private SpriteFrame primary;
    private SpriteFrame secondary;
    private String caption;

    public final void setComponents(SpriteFrame primary, SpriteFrame secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final void setSingleComponent(SpriteFrame primary) {
        this.primary = primary;
        this.secondary = null;
    }

    public final void paint(Graphics g) {
        paintFrame(g, true);
    }

    public final void paintFrame(Graphics g, boolean drawInner) {
        ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604C6B, 191);
        ScreenPainter.drawPanelStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (drawInner) {
            ScreenPainter.drawPanelStyle(g, 3, boxX + 7, boxY + 9, boxWidth - 14, boxHeight - 16);
        }
        ScreenPainter.drawRoundFrame(g, boxX, boxY, boxWidth, boxHeight);
        ScreenPainter.drawBorderedRect(g, 8, 6, GameConfig.screenWidth - 16, 36, 0x32213D, 255);
        if (primary != null) {
            // One sprite is drawn with last argument 3. Two sprites share the same centre point
            // and use 10 and 6.
            if (secondary == null) {
                primary.draw(g, GameConfig.screenWidth >> 1, 24, 3);
            } else {
                primary.draw(g, GameConfig.screenWidth >> 1, 24, 10);
                secondary.draw(g, GameConfig.screenWidth >> 1, 24, 6);
            }
        }
        if (caption != null) {
            Painter.drawText(g, caption, GameConfig.screenWidth >> 1, 16, 17, 0xFFFFFF);
        }
    }

    public final void setCaption(String str) {
        caption = str;
    }
}
