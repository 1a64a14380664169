package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll and selection arrows that bounce: each draw moves them one pixel outwards or back,
 * turning round every three draws. Lists keep their own instance; getInstance() is the shared one.
 */
public final class ArrowIndicator {
    private static final int PERIOD = 3;

    private static ArrowIndicator instance;

    private int tick;

    private int step = 1;

    private int offset;

    public static ArrowIndicator getInstance() {
        if (instance == null) {
            instance = new ArrowIndicator();
        }
        return instance;
    }

    /**
     * A left arrow ending at leftX and a right arrow starting at rightX, both centred on row y.
     */
    public void drawSideArrows(Graphics g, int leftX, int y, int rightX) {
        // Both arrows share one offset and advance once, so they move apart and back in step.
        UiAssets.drawDirectionArrow(g, 2, leftX - 6 - offset, y - 5);
        UiAssets.drawDirectionArrow(g, 3, rightX + offset, y - 5);
        advance();
    }

    /** An up arrow with its top-left at (x, y), bouncing upwards. */
    public void drawUpArrow(Graphics g, int x, int y) {
        UiAssets.drawDirectionArrow(g, 0, x, y - offset);
        advance();
    }

    /** A down arrow with its top-left at (x, y), bouncing downwards. */
    public void drawDownArrow(Graphics g, int x, int y) {
        UiAssets.drawDirectionArrow(g, 1, x, y + offset);
        advance();
    }

    public void drawLeftArrow(Graphics g, int x, int y) {
        UiAssets.drawDirectionArrow(g, 2, x - offset, y);
        advance();
    }

    public void drawRightArrow(Graphics g, int x, int y) {
        UiAssets.drawDirectionArrow(g, 3, x + offset, y);
        advance();
    }

    private void advance() {
        // Draws see offsets 0, 1, 2, 1, 0, -1 and then repeat. Every draw on an instance advances
        // it, so several arrows drawn from one instance in a frame do not stay in step.
        if (++tick == PERIOD) {
            step = -step;
            tick = 0;
        }
        offset += step;
    }
}
