/*
 * Routes keys and painting by the numeric state inherited from Screen. States 101, 102 and 104
 * hand keys to the subclass hooks. State 103 is a message box that returns to 101 when it reports
 * code 1. States 100 and 106 ignore keys and show the wait bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens whose keys and painting depend on the state:
 * onKey() delegates to handleWaiting/handleChoice/handleResult and
 * render() delegates to paintBody.
 */
public abstract class StatefulScreen extends Screen {
    /**
     * States 100 and 106 have no branch here, so keys are dropped while a request is pending.
     */
    public void onKey(int key) {
        if (state == 102) {
            this.handleWaiting(key);
        } else if (state == 101) {
            this.handleChoice(key);
        } else if (state == 104) {
            this.handleResult(key);
        } else if (state == 103) {
            if (MessageBox.getInstance().handleKey2(key).code == 1) {
                state = 101;
            }
        }
    }

    protected abstract void handleWaiting(int key);

    protected abstract void handleChoice(int key);

    protected abstract void handleResult(int key);

    protected abstract void paintBody(Graphics g);

    /**
     * State 100 draws only the wait bar with no body. State 104 draws the alternate message box,
     * while state 103 uses the main one that onKey watches.
     */
    public void render(Graphics g) {
        if (state == 100) {
            ScreenPainter.drawWaitBarLeft(g);
            return;
        }
        if (state == 101 || state == 102) {
            paintBody(g);
        } else if (state == 104) {
            paintBody(g);
            MessageBox.getAltInstance().draw(g);
        } else if (state == 106) {
            paintBody(g);
            ScreenPainter.drawWaitBarLeft(g);
        } else if (state == 103) {
            paintBody(g);
            MessageBox.getInstance().draw(g);
        }
    }
}
