/*
 * Base for screens kept in a linked chain. push links a child after this screen and calls its
 * onEnter, and pop unlinks this screen from its parent. The state and phase bytes are left to
 * subclasses, and a static NPC context is shared by every screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    protected static NpcSprite context;
    protected byte state;
    protected byte phase;
    private Popup fallback;
    protected Screen previous;
    protected Screen next;
    protected Screen pending;
    protected byte type;

    public byte getState() {
        return state;
    }

    /**
     * Switches to another state; screens that set up each state on entry override this.
     */
    public void setState(byte state) {
        this.state = state;
    }

    public final byte getType() {
        return type;
    }

    public abstract void onEnter();

    public abstract void onKey(int key);

    public abstract void update();

    public abstract void render(Graphics g);

    public void onExit() {
    }

    public static void setContext(NpcSprite npc) {
        context = npc;
    }

    public static NpcSprite getContext() {
        return context;
    }

    public final void push(Screen screen) {
        next = screen;
        screen.previous = this;
        screen.onEnter();
    }

    /**
     * The parent's onExit runs, not this screen's. With no parent the fallback popup is shown
     * instead, and with neither nothing happens.
     */
    public void pop() {
        if (previous != null) {
            previous.next = null;
            previous.onExit();
            previous = null;
        } else if (fallback != null) {
            fallback.show();
        }
    }

    public final Screen getNext() {
        return next;
    }

    public final Screen getPrevious() {
        return previous;
    }

    public final void setPending(Screen screen) {
        pending = screen;
    }

    public final void setFallback(Popup popup) {
        fallback = popup;
    }

    /**
     * Pushing onto the parent makes the new screen take this one's place in the chain; a root
     * screen hands it to the fallback popup instead.
     */
    public final void delegatePush(Screen screen) {
        if (previous != null) {
            previous.push(screen);
        } else {
            fallback.push(screen);
        }
    }
}
