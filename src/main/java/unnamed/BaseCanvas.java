package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen game mode that GameStateManager drives directly, frame by frame: one update, one
 * paint and the key events of each frame.
 */
public abstract class BaseCanvas {
    public abstract void update();

    public abstract void paint(Graphics graphics);

    /**
     * Called once per key event, so a frame may see several calls or none.
     */
    public abstract void handleKey(int keyCode);
}
