package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image atlas: one image and a table of frame rectangles {x, y, width, height}.
 */
public class SpriteSheet2 {
    public Image image;

    public short[][] frames;

    public SpriteSheet2() {
    }

    public void draw(Graphics g, int x, int y, int frame) {
        draw(g, x, y, frame, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws one frame placed by the anchor, as Graphics.drawImage places a whole image.
     */
    public void draw(Graphics g, int x, int y, int frame, int anchor) {
        short[] f = frames[frame];
        Painter.drawImage(g, image, x, y, f[0], f[1], f[2], f[3], anchor);
    }

    /**
     * Repeats the frame over the rectangle, cutting the last copy at its edge; a width or height of
     * 0 or less takes the frame's own.
     */
    public void draw(Graphics g, int x, int y, int w, int h, int frame) {
        short[] f = frames[frame];
        if (w <= 0)
            w = f[2];
        if (h <= 0)
            h = f[3];
        // A zero width or height would never advance the loops below, so such frames draw nothing.
        if (f[2] <= 0 || f[3] <= 0)
            return;
        // Copies start every frame width: w 50 with a 16-wide frame gives copies at 0, 16, 32 and
        // 48, the last cut to 2 pixels by the x, y, w, h clip.
        for (int i = 0; i < w; i += f[2])
            for (int j = 0; j < h; j += f[3])
                Painter.drawRegion(g, image, x + i, y + j, f[0], f[1], f[2], f[3], x, y, w, h);
    }

    /**
     * Draws the frame at the point of the rectangle that the anchor names (a corner, an edge middle
     * or the centre), anchored there; the corners of a box use 20, 24, 36 and 40.
     */
    public void draw(Graphics g, int x, int y, int w, int h, int frame, int anchor) {
        // Anchor 40 (BOTTOM | RIGHT) with x 10 and w 100 moves the point to 110, so the frame's
        // right edge lands on the box's right edge.
        if ((anchor & Graphics.HCENTER) != 0)
            x += w / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x += w;
        if ((anchor & Graphics.VCENTER) != 0)
            y += h / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y += h;
        draw(g, x, y, frame, anchor);
    }

    /**
     * Draws the frame with its top-left at (x, y), only inside the given clip rectangle.
     */
    public void drawFrame(Graphics g, int x, int y, int frame, int clipX, int clipY, int clipW, int clipH) {
        short[] f = frames[frame];
        Painter.drawRegion(g, image, x, y, f[0], f[1], f[2], f[3], clipX, clipY, clipW, clipH);
    }
}
