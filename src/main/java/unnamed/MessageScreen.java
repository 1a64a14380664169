/*
 * Shows one message dialog on top of the previous screen and pops itself when the dialog's key
 * handler returns code 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {
    private MessageBox dialog;

    public MessageScreen(String msg, byte type) {
        this.dialog = new MessageBox();
        this.dialog.setMessageWithStyle(msg, type);
    }

    /**
     * The char argument is ignored; this is the same as style 0.
     */
    public MessageScreen(String msg, char c) {
        this(msg, (byte) 0);
    }

    public MessageScreen(String msg) {
        this.dialog = new MessageBox();
        // Only this constructor sets selected before the message is laid out.
        this.dialog.selected = true;
        this.dialog.setMessageWithStyle(msg, (byte) 0);
    }

    @Override
    public void update() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onKey(int key) {
        if (this.dialog.handleKey2(key).code == 1) {
            this.pop();
        }
    }

    @Override
    public void render(Graphics g) {
        // Draws the screen underneath first so the dialog appears over it.
        if (this.previous != null) {
            this.previous.render(g);
        }
        this.dialog.draw(g);
    }
}
