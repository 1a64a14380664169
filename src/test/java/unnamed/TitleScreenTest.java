/*
 * Drives a scene manager as the frame loop would, one update a frame, until its staged loading
 * reaches the title state (8), then renders it into a Graphics that records text and checks the
 * shown prompt. A right soft key press (22) followed by one update moves it to the network panel
 * (state 4), checked the same way. The emulator device is installed once before the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class TitleScreenTest {

    /**
     * A Graphics that keeps its font and the strings drawn, one a line, and refuses a null image
     * as the phone does.
     */
    static class TextGraphics extends Graphics {
        final StringBuffer drawn = new StringBuffer();
        Font font = FontMetrics.font;

        public Font getFont() {
            return font;
        }

        public void setFont(Font f) {
            font = f;
        }

        public void drawString(String s, int x, int y, int anchor) {
            // Each string ends with a newline, so the test searches the joined text and prints it
            // in a failed assertion's message.
            drawn.append(s).append('\n');
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            if (img == null) {
                throw new NullPointerException();
            }
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }

    @BeforeClass
    public static void device() {
        // Must come before anything loads FontMetrics, so the fixed 6-by-12 font is the one
        // measured.
        TestDevice.install();
        new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
    }

    @Test
    public void startLoadsToTheTitleAndRightSoftKeyOpensTheNetworkPanel() {
        // As the frame loop drives it: one update a frame until the staged loading ends.
        SceneManager scenes = new SceneManager();
        // The 40-frame bound turns a load that never reaches state 8 into a failed assertion
        // instead of an endless loop.
        for (int frame = 0; frame < 40 && scenes.getState() != 8; frame++) {
            scenes.update();
        }
        assertEquals(8, scenes.getState());
        TextGraphics title = new TextGraphics();
        scenes.render(title);
        assertTrue(title.drawn.toString(), title.drawn.indexOf("\u53f3\u8f6f\u952e\u8bbe\u7f6e\u7f51\u7edc") >= 0);

        // The key is acted on by the next update, so the render after it shows the panel.
        scenes.onKey(22);
        scenes.update();
        TextGraphics panel = new TextGraphics();
        scenes.render(panel);
        assertEquals(4, scenes.getState());
        assertTrue(panel.drawn.toString(), panel.drawn.indexOf("\u81ea  \u52a8") >= 0);
    }
}
