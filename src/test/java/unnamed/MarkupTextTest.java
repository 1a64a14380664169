/*
 * Checks MarkupText layout by recording each drawString call's text, colour and x instead of
 * painting it; the fixed fonts make each character 6 wide, as the expected positions show.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class MarkupTextTest {

    /** Keeps what drawString was given: the text and the colour it was drawn in. */
    static class TextGraphics extends Graphics {
        int color;
        Vector texts = new Vector();

        public void setColor(int color) {
            this.color = color;
        }

        public void drawString(String s, int x, int y, int anchor) {
            texts.addElement(s + "@" + Integer.toHexString(color) + "," + x);
        }
    }

    @BeforeClass
    public static void fixedFonts() {
        TestDevice.install();
    }

    /**
     * Draws one line at the origin with white as the default colour, then joins the recorded
     * segments with spaces.
     */
    private static String line(MarkupText text, int line) {
        TextGraphics g = new TextGraphics();
        text.drawLine(g, line, 0, 0, 0xffffff);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < g.texts.size(); i++)
            b.append(i > 0 ? " " : "").append(g.texts.elementAt(i));
        return b.toString();
    }

    @Test
    public void colourTagsColourTheirTextOnly() {
        MarkupText text = MarkupText.create("a" + MarkupText.itemTextTag(0x00ff00, "green") + "b", Font.getDefaultFont(), 240);
        assertEquals(1, text.getLineCount());
        // "green" starts after the 6-wide "a", and "b" starts at 6 + 5 × 6 = 36; text outside the
        // tag keeps white.
        assertEquals("a@ffffff,0 green@ff00,6 b@ffffff,36", line(text, 0));
    }

    @Test
    public void longTextWrapsAtTheWidthAndBreakMarksStartLines() {
        // Width 18 fits three characters, so the text wraps as abc, def and gh, and /m starts xy
        // on a fourth line.
        MarkupText text = MarkupText.create("abcdefgh/mxy", Font.getDefaultFont(), 18);
        assertEquals(4, text.getLineCount());
        assertEquals("abc@ffffff,0", line(text, 0));
        assertEquals("def@ffffff,0", line(text, 1));
        assertEquals("gh@ffffff,0", line(text, 2));
        assertEquals("xy@ffffff,0", line(text, 3));
    }

    @Test
    public void centredLineDrawsItsSegmentsSideBySideCentredAsAWhole() {
        MarkupText text = MarkupText.create("/cab" + MarkupText.itemTextTag(0xff0000, "WARN") + "cd", Font.getDefaultFont(), 240);
        // The eight characters span 48, so the line starts at (240 − 48) / 2 = 96.
        assertEquals("ab@ffffff,96 WARN@ff0000,108 cd@ffffff,132", line(text, 0));
        MarkupText tag = MarkupText.create("/c" + MarkupText.itemTextTag(0xff0000, "WARN"), Font.getDefaultFont(), 240);
        // Alone, WARN's width of 24 centres it at 108, and an empty white segment is still drawn
        // there first.
        assertEquals("@ffffff,108 WARN@ff0000,108", line(tag, 0));
    }
}
