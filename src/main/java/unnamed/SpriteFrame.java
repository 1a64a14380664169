package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One picture cut out of an image: the image and the source rectangle.
 */
public final class SpriteFrame {
    public Image image;

    public Rect region;

    public SpriteFrame() {
    }

    /** Takes frame frameIndex of the sheet. */
    public SpriteFrame(SpriteSheet2 sheet, int frameIndex) {
        short[] f = sheet.frames[frameIndex];
        image = sheet.image;
        // The rectangle is built from the frame row's values now, so later changes to the sheet's
        // table leave this picture as it is.
        region = new Rect(f[0], f[1], f[2], f[3]);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        Painter.drawImage(g, image, x, y, region.x, region.y, region.width, region.height, anchor);
    }
}
