/*
 * A widget that only draws the wait bar, reports type 7, and answers every key with code 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpItem extends Widget {
    public final void draw(Graphics g) {
        ScreenPainter.drawWaitBarLeft(g);
    }

    public final byte getType() {
        return 7;
    }

    public final KeyResult handleKey2(int key) {
        return new KeyResult(2);
    }
}
