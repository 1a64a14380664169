/*
 * Panel widget that handles no keys; its static helper fills a rectangle and outlines it in a
 * second colour after opening the clip to the full screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoxPanel extends BasePanel {
    public final KeyResult handleKey2(int key) {
        return null;
    }

    public final void draw(Graphics graphics) {
        int alpha = 0;
        int fillColor = 0;
        int borderColor = 0;
        int height = 0;
        int width = 0;
        int y = 0;
        int x = 0;
        Graphics canvas = graphics;
        ScreenPainter.fillTiledRect(graphics, x, y, width, height, fillColor, alpha);
        canvas.setColor(borderColor);
        canvas.drawRect(x, y, width, height);
    }



    /**
     * The clip is reset to the whole screen first so an earlier clip cannot cut off the frame, and
     * the outline is drawn after the fill so it stays on top.
     */
    public static void drawFramedRect(Graphics graphics, int x, int y, int width, int height, int borderColor, int fillColor) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width, height);
    }
}
