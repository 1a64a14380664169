package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static Graphics helpers: the full-screen clip and a clip stack, text, boxes and image regions.
 * Image-region draws set the clip to the region they draw and leave it there, as the asset
 * drawers do; callers reset the clip before drawing text again.
 */
public final class Painter {

    /** Saved clips, four ints (x, y, width, height) per pushClip. */
    private static int[] clipStack = new int[16];

    /**
     * Counts ints, not pushes: four per push.
     */
    private static int clipDepth;

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Saves the current clip and opens the whole screen; the matching popClip puts the saved clip
     * back, so pushes and pops nest.
     */
    public static void pushClip(Graphics g) {
        // Doubles when four more ints won't fit: 16 ints hold four pushes, and the fifth grows the
        // stack to 32.
        if (clipDepth + 4 > clipStack.length) {
            int[] grown = new int[clipStack.length * 2];
            System.arraycopy(clipStack, 0, grown, 0, clipDepth);
            clipStack = grown;
        }
        clipStack[clipDepth++] = g.getClipX();
        clipStack[clipDepth++] = g.getClipY();
        clipStack[clipDepth++] = g.getClipWidth();
        clipStack[clipDepth++] = g.getClipHeight();
        resetClip(g);
    }

    /**
     * Restores the clip saved by the last pushClip; with nothing saved the whole screen is opened.
     */
    public static void popClip(Graphics g) {
        // An unmatched pop opens the whole screen instead of reading below the stack.
        if (clipDepth == 0) {
            resetClip(g);
            return;
        }
        clipDepth -= 4;
        g.setClip(clipStack[clipDepth], clipStack[clipDepth + 1], clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH, int color) {
        g.setColor(color);
        g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    /** Draws left-aligned and returns the x just past the text, where a value can follow. */
    public static int drawText(Graphics g, String text, int x, int y, int color) {
        drawText(g, text, x, y, Graphics.TOP | Graphics.LEFT, color);
        // Width comes from the current font of g, so the font must be set before the call.
        return x + g.getFont().stringWidth(text);
    }

    /** Draws on the whole screen, whatever clip an image drawn before has left. */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        resetClip(g);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h) {
        drawImage(g, image, x, y, sx, sy, w, h, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the w by h region at (sx, sy) of the image, placed by the anchor like drawImage.
     */
    public static void drawImage(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
        // Only HCENTER/RIGHT and VCENTER/BOTTOM shift the box; any other anchor counts as
        // top-left. HCENTER at x 100 with w 40 starts at 80.
        x = anchorX(x, w, anchor);
        y = anchorY(y, h, anchor);
        g.setClip(x, y, w, h);
        // Drawing the whole image shifted by (sx, sy) puts the region at (x, y); the clip hides
        // the rest.
        g.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the w by h region at (sx, sy) with a Sprite transform (2 mirrors it), top-left at (x, y).
     */
    public static void drawImageTransformed(Graphics g, Image image, int x, int y, int w, int h, int sx, int sy,
            int transform) {
        g.setClip(x, y, w, h);
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Like drawImage, but only inside the given clip rectangle, which is left set as the
     * intersection.
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int clipX,
            int clipY, int clipW, int clipH) {
        // Clips the target box to the clip rectangle: x 10, w 20 against a clip from 15 to 40
        // gives 15 to 30.
        int left = Math.max(x, clipX);
        int top = Math.max(y, clipY);
        int right = Math.min(x + w, clipX + clipW);
        int bottom = Math.min(y + h, clipY + clipH);
        // With no overlap the clip is left as it was.
        if (right <= left || bottom <= top)
            return;
        g.setClip(left, top, right - left, bottom - top);
        g.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0)
            return x - w / 2;
        if ((anchor & Graphics.RIGHT) != 0)
            return x - w;
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0)
            return y - h / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            return y - h;
        return y;
    }
}
