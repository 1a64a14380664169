package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The chat log over the map: the newest few chat rows above the bottom bar, each shown for a
 * while after it arrives.
 */
public final class ChatHistory {
	private static final int MAX_ITEMS = 3;
	private static final long SHOW_MS = 10000L;
	private static final int MARGIN = 4;
	/** The space left for the bottom HUD bar. */
	private static final int BOTTOM = 44;

	private static ChatHistory instance;
	private Vector items = new Vector();

	public static ChatHistory getInstance() {
		if (instance == null) {
			instance = new ChatHistory();
		}
		return instance;
	}

	/** The width chat rows are wrapped to for this log. */
	public final int getWidth() {
		return GameConfig.screenWidth - 2 * MARGIN;
	}

	public final void addItem(ChatItem item) {
		if (items.size() >= MAX_ITEMS) {
			// When full, the oldest row goes first.
			items.removeElementAt(0);
		}
		// update's expiry reads this stamp.
		item.postedAt = System.currentTimeMillis();
		items.addElement(item);
	}

	/** Drops the rows of a channel, as when that channel is no longer shown here. */
	public final void removeChannel(byte code) {
		// Runs backwards so a removal doesn't skip the row after it.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (((ChatItem) items.elementAt(i)).getCode() == code) {
				items.removeElementAt(i);
			}
		}
	}

	public final void clear() {
		items.removeAllElements();
	}

	/** Drops the rows that have been shown long enough; the oldest go first. */
	public final void update() {
		long now = System.currentTimeMillis();
		// Rows are oldest first, so expiry stops at the first row still in time.
		while (items.size() > 0 && now - ((ChatItem) items.elementAt(0)).postedAt > SHOW_MS) {
			items.removeElementAt(0);
		}
	}

	public final void draw(Graphics g) {
		int lines = 0;
		for (int i = 0; i < items.size(); i++) {
			lines += ((ChatItem) items.elementAt(i)).getLineCount();
		}
		if (lines == 0) {
			return;
		}
		// Bottom-aligned over BOTTOM, and wrapped rows push the block up. For example, 4 lines of
		// 12 on a 320 screen start at y 228.
		int y = GameConfig.screenHeight - BOTTOM - lines * FontMetrics.lineHeight;
		Painter.resetClip(g);
		// The background reaches 2 px past the text on each side and 1 px above and below.
		Painter.fillRect(g, MARGIN - 2, y - 1, getWidth() + 4, lines * FontMetrics.lineHeight + 2, 0x101010);
		for (int i = 0; i < items.size(); i++) {
			ChatItem item = (ChatItem) items.elementAt(i);
			for (int k = 0; k < item.getLineCount(); k++) {
				item.drawLine(g, k, MARGIN, y);
				y += FontMetrics.lineHeight;
			}
		}
	}
}
