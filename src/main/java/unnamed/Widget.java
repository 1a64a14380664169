package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every modal widget that ScreenManager stacks over a screen: it draws itself, answers
 * keys with a KeyResult and tells its kind through getType.
 */
public abstract class Widget {
    /**
     * Starts false, so a new widget is inactive until setActive(true) is called.
     */
    protected boolean active;

    public abstract void draw(Graphics g);

    public abstract byte getType();

    /**
     * Each key is answered with a KeyResult.
     */
    public abstract KeyResult handleKey2(int key);

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }
}
