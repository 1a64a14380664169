package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The debug log: lines go to the console and, while /gs.ini turns debug on, the latest ones are
 * drawn over the screen.
 */
public final class Log {
	private static final int MAX_LINES = 8;
	private static final Vector lines = new Vector(MAX_LINES);

	public static void error(String text) {
		info("ERROR " + text);
	}

	public static synchronized void info(String text) {
		System.out.println(text);
		// Only the newest 8 lines are kept for the screen; the console still gets every line.
		if (lines.size() == MAX_LINES) {
			lines.removeElementAt(0);
		}
		lines.addElement(text);
	}

	public static synchronized void paint(Graphics g) {
		// Lines are stored even while debug is off, so turning it on shows the latest ones.
		if (!GameConfig.isDebug) {
			return;
		}
		Painter.resetClip(g);
		g.setColor(0xffff00);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 2, 2 + i * FontMetrics.lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
