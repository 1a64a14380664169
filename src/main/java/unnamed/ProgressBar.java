package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading bar: the current value moves one step per animate() toward the target, and the bar
 * shows current out of max.
 */
public final class ProgressBar {
    private static ProgressBar instance;

    private int max = 1;
    private int width;
    private int target;
    private int current;

    public static ProgressBar getInstance() {
        if (instance == null)
            instance = new ProgressBar();
        return instance;
    }

    /**
     * Empties the bar for max steps drawn width pixels wide; the target starts at max.
     */
    public final void reset(int max, int width) {
        // Max is kept at least 1 so draw never divides by zero. The target still takes the max as
        // passed.
        this.max = max > 0 ? max : 1;
        this.width = width;
        this.current = 0;
        this.target = max;
    }

    public final void setTarget(int target) {
        this.target = target;
    }

    public final int getTarget() {
        return this.target;
    }

    public final void addTarget(int steps) {
        this.target += steps;
    }

    public final int getCurrent() {
        return this.current;
    }

    public final void setCurrent(int current) {
        this.current = current;
    }

    public final void animate() {
        // The bar rises by only one step per call but drops to a lower target at once.
        if (this.current < this.target)
            ++this.current;
        else if (this.current > this.target)
            this.current = this.target;
    }

    /**
     * Draws the bar centred across the screen with its top at y.
     */
    public final void draw(Graphics g, int y) {
        int x = (GameConfig.screenWidth - this.width) / 2;
        // Current is capped at max so the fill stays inside the frame. For example, width 102,
        // current 30 and max 60 give 100 * 30 / 60 = 50 pixels.
        int filled = (this.width - 2) * Math.min(this.current, this.max) / this.max;
        Painter.resetClip(g);
        g.setColor(8421504);
        g.drawRect(x, y, this.width - 1, 6);
        g.setColor(16756224);
        g.fillRect(x + 1, y + 1, filled, 5);
    }
}
