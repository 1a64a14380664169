package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Placeholder item that only shows the wait bar.
 */
public final class HelpItem extends Component {
    public final void draw(Graphics g) {
        Draw.drawWaitBarLeft(g);
    }

    public final byte getType() {
        return 7;
    }

    public final Action handleKey2(int key) {
        // Every key yields action code 2.
        return new Action(2);
    }
}
