package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Host of a chain of screens: scene is the first screen, each screen's next the one pushed on it,
 * and the last screen of the chain gets the keys and the frame updates.
 */
public class Popup {
    protected Screen scene;

    /**
     * Makes the screen the first of a new chain; a screen that pops with no parent falls back to
     * this host.
     */
    public final void setScene(Screen screen) {
        // The scene is set before onEnter runs, so a screen pushed from onEnter joins this chain
        // instead of starting another one.
        this.scene = screen;
        screen.setFallback(this);
        screen.onEnter();
    }

    public final Screen getScene() {
        return this.scene;
    }

    /**
     * Pushes onto the last screen of the chain, or starts a chain when there is none.
     */
    public final void push(Screen screen) {
        if (this.scene == null)
            this.setScene(screen);
        else
            this.getCurrent().push(screen);
    }

    /**
     * Shows a screen that was kept aside again on top of the chain (GameStateManager passes
     * SplashScreen.instance); nothing happens when there is none or it is in the chain already.
     */
    public final void reshow(Screen screen) {
        // A screen found anywhere in the chain counts as shown, not only the last one.
        for (Screen s = this.scene; s != null; s = s.getNext())
            if (s == screen)
                return;
        if (screen != null)
            push(screen);
    }

    /**
     * The last screen of the chain, or null when no chain is open.
     */
    public final Screen getCurrent() {
        // The chain is walked on every update, render and key, so the cost grows with its length.
        Screen current = this.scene;
        if (current != null)
            while (current.getNext() != null)
                current = current.getNext();
        return current;
    }

    /**
     * Called when the first screen pops: the chain is closed and the game goes back to the world.
     */
    public void show() {
        // Clearing scene first makes getCurrent return null from here on, so update, render and
        // handleKey do nothing until a new chain starts.
        this.scene = null;
        GameStateManager.getInstance().resumeWorld((byte) 1);
    }

    public void update() {
        Screen current = this.getCurrent();
        if (current != null)
            current.update();
    }

    public final void render(Graphics g) {
        Screen current = this.getCurrent();
        if (current != null)
            current.render(g);
    }

    public final void handleKey(int key) {
        Screen current = this.getCurrent();
        if (current != null)
            current.onKey(key);
    }
}
