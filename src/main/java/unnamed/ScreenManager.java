package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stack of modal widgets over the current screen: keys go to the top widget and every widget
 * is drawn from the bottom up.
 */
public final class ScreenManager {
    private static ScreenManager instance;

    private final Vector stack = new Vector();

    public static ScreenManager getInstance() {
        if (instance == null)
            instance = new ScreenManager();
        return instance;
    }

    private ScreenManager() {
    }

    public final void push(Widget widget) {
        // Duplicates are not checked; a widget pushed twice is drawn twice.
        this.stack.addElement(widget);
    }

    public final void pop() {
        if (!this.stack.isEmpty())
            this.stack.removeElementAt(this.stack.size() - 1);
    }

    /**
     * Pops count widgets from the top.
     */
    public final void popTwice(int count) {
        // A count larger than the stack just empties it, since pop ignores an empty stack.
        for (int i = 0; i < count; ++i)
            this.pop();
    }

    public final void clear() {
        this.stack.removeAllElements();
    }

    /**
     * Hands the key to the top widget; with nothing stacked the key is kept (code 2).
     */
    public final KeyResult dispatchKey(int key) {
        if (this.stack.isEmpty())
            return new KeyResult(2);
        return ((Widget) this.stack.lastElement()).handleKey2(key);
    }

    public final void drawAll(Graphics g) {
        // Widgets are drawn in stack order, so the top widget is painted last, over the others.
        for (int i = 0; i < this.stack.size(); ++i)
            ((Widget) this.stack.elementAt(i)).draw(g);
    }

    /**
     * The type of the top widget, or -1 when the stack is empty.
     */
    public final byte getTopType() {
        if (this.stack.isEmpty())
            return -1;
        return ((Widget) this.stack.lastElement()).getType();
    }

    /**
     * Sets the active flag of every stacked widget, e.g. to give the focus back to the widgets
     * under a panel that has closed.
     */
    public final void showAll(boolean active) {
        for (int i = 0; i < this.stack.size(); ++i)
            ((Widget) this.stack.elementAt(i)).setActive(active);
    }
}
