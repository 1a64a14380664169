package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * System messages shown one at a time in a strip near the top of the screen, each for a fixed
 * time, in the order they arrived. At most MAX_PENDING wait; beyond that the oldest waiting one
 * is dropped.
 */
public final class ChatManager {
	private static final int MAX_PENDING = 8;
	private static final long SHOW_MS = 2500L;
	private static final int TOP = 46;

	private static ChatManager instance;
	private Vector pending = new Vector();
	private MarkupText current;
	private long shownAt;

	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	public final void addMessage(String message) {
		if (pending.size() >= MAX_PENDING) {
			// Drops the oldest waiting message, never the one on screen.
			pending.removeElementAt(0);
		}
		pending.addElement(message);
	}

	public final void clear() {
		pending.removeAllElements();
		current = null;
	}

	/** Draws the message being shown, moving on to the next one once its time is up. */
	public final void draw(Graphics g) {
		long now = System.currentTimeMillis();
		// Timing runs inside draw, so messages only advance while the strip is drawn.
		if (current != null && now - shownAt > SHOW_MS) {
			current = null;
		}
		if (current == null) {
			if (pending.size() == 0) {
				return;
			}
			// Wrapped when it comes up, not when queued, 20 px narrower than the screen. Its show
			// time starts on this first draw.
			current = MarkupText.create((String) pending.elementAt(0), FontMetrics.font, GameConfig.screenWidth - 20);
			pending.removeElementAt(0);
			shownAt = now;
		}
		int height = current.getLineCount() * FontMetrics.lineHeight;
		Painter.resetClip(g);
		Painter.fillRect(g, 0, TOP - 2, GameConfig.screenWidth, height + 4, 0x202020);
		int y = TOP;
		for (int i = 0; i < current.getLineCount(); i++) {
			// Each line is centred on its own width.
			current.drawLine(g, i, (GameConfig.screenWidth - current.getLineWidth(i)) / 2, y, 0xffffff);
			y += FontMetrics.lineHeight;
		}
	}
}
