/*
 * Drives the shared ScreenManager with Probe widgets that echo their type as each key result's
 * param, so every assert shows which widget is on top after a push or pop; clear() first empties
 * the singleton's stack.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ScreenManagerTest {

    /** Answers every key with its own type as the param, so the test sees which widget got it. */
    static class Probe extends Widget {
        private final byte type;

        Probe(int type) {
            this.type = (byte) type;
        }

        public void draw(Graphics g) {
        }

        public byte getType() {
            return type;
        }

        public KeyResult handleKey2(int key) {
            return new KeyResult(2, type);
        }
    }

    @Test
    public void keysGoToTheTopWidgetAndPoppingUncoversTheOneBelow() {
        ScreenManager stack = ScreenManager.getInstance();
        stack.clear();
        stack.push(new Probe(1));
        stack.push(new Probe(5));
        assertEquals(5, stack.getTopType());
        assertEquals(5, stack.dispatchKey(21).param);
        stack.pop();
        assertEquals(1, stack.getTopType());
        assertEquals(1, stack.dispatchKey(21).param);
        stack.push(new Probe(7));
        // popTwice(2) leaves nothing of Probe(7) and Probe(1), as the -1 below shows.
        stack.popTwice(2);
        assertEquals(-1, stack.getTopType());
        // An empty stack still answers dispatchKey with a result, whose code is 2.
        assertEquals(2, stack.dispatchKey(21).code);
    }
}
