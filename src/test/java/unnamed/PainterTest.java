/*
 * Checks that Painter.pushClip saves the current clip and widens the clip to the full screen, and
 * that popClip restores the saved clips last-in, first-out. ClipGraphics stands in for the real
 * Graphics and only records clip values, so each assert can read the clip back.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class PainterTest {

    /** A Graphics that only keeps its clip. */
    static class ClipGraphics extends Graphics {
        int x, y, w, h;

        public void setClip(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int getClipX() {
            return x;
        }

        public int getClipY() {
            return y;
        }

        public int getClipWidth() {
            return w;
        }

        public int getClipHeight() {
            return h;
        }

        int[] clip() {
            return new int[] {x, y, w, h};
        }
    }

    @Test
    public void pushedClipsComeBackInReverseOrder() {
        ClipGraphics g = new ClipGraphics();
        g.setClip(10, 20, 30, 40);
        Painter.pushClip(g);
        // Each push resets the clip to 0, 0, screenWidth, screenHeight, whatever clip was set
        // before it.
        assertArrayEquals(new int[] {0, 0, GameConfig.screenWidth, GameConfig.screenHeight}, g.clip());
        g.setClip(1, 2, 3, 4);
        Painter.pushClip(g);
        // This clip is never pushed, so the pop replaces it with the last pushed clip (1, 2, 3,
        // 4).
        g.setClip(5, 6, 7, 8);
        Painter.popClip(g);
        assertArrayEquals(new int[] {1, 2, 3, 4}, g.clip());
        Painter.popClip(g);
        assertArrayEquals(new int[] {10, 20, 30, 40}, g.clip());
        // A third pop, after both pushed clips are restored, leaves the full-screen clip.
        Painter.popClip(g);
        assertArrayEquals(new int[] {0, 0, GameConfig.screenWidth, GameConfig.screenHeight}, g.clip());
    }
}
