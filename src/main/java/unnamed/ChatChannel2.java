/*
 * Holds a single queue of ChatMessage lines, oldest first. add stamps each line with the current
 * time and evicts the oldest once MAX_LINES are held. update drops lines older than SHOW_MS from
 * the front, and draw stacks the rest right-aligned, four pixels from the edge.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The HUD feed at the right edge (loot and the like): the newest few lines above the bottom
 * bar, each shown for a few seconds.
 */
public final class ChatChannel2 {
	private static final int MAX_LINES = 4;
	private static final long SHOW_MS = 3000L;
	private static final int BOTTOM = 64;

	private static ChatChannel2 instance;
	private Vector lines = new Vector();

	public static ChatChannel2 getInstance() {
		if (instance == null) {
			instance = new ChatChannel2();
		}
		return instance;
	}

	public final void add(ChatMessage message) {
		if (lines.size() >= MAX_LINES) {
			lines.removeElementAt(0);
		}
		message.postedAt = System.currentTimeMillis();
		lines.addElement(message);
	}

	public final void clear() {
		lines.removeAllElements();
	}

	public final void update() {
		long now = System.currentTimeMillis();
		// Only the front is checked: lines are stamped in the order they are added, so the oldest
		// is always at index 0.
		while (lines.size() > 0 && now - ((ChatMessage) lines.elementAt(0)).postedAt > SHOW_MS) {
			lines.removeElementAt(0);
		}
	}

	public final void draw(Graphics g) {
		// The block ends BOTTOM pixels above the screen bottom; for example, four lines of 12 px
		// on a 208 px screen start at 208-64-48=96.
		int y = GameConfig.screenHeight - BOTTOM - lines.size() * FontMetrics.lineHeight;
		Painter.resetClip(g);
		for (int i = 0; i < lines.size(); i++) {
			ChatMessage line = (ChatMessage) lines.elementAt(i);
			line.draw(g, GameConfig.screenWidth - 4 - line.getWidth(), y);
			y += FontMetrics.lineHeight;
		}
	}
}
