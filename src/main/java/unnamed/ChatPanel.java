package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tip box above the player ("技能冷却中", a quest list). A tip is shown for a short time. While
 * a dungeon counter runs (setActive(false) right after it is posted), the counter stays pinned
 * and comes back whenever no newer tip is showing, until setActive(true).
 */
public final class ChatPanel {
	private static final long SHOW_MS = 2000L;

	private static ChatPanel instance;
	private String[] lines;
	private long shownAt;
	private String[] pinned;

	public static ChatPanel getInstance() {
		if (instance == null) {
			instance = new ChatPanel();
		}
		return instance;
	}

	/** false pins the tip just posted; true drops the pin. */
	public static void setActive(boolean active) {
		ChatPanel panel = getInstance();
		// Pins whatever lines hold now, so it must follow addMessage. If that tip has already
		// expired, null is pinned and nothing stays.
		panel.pinned = active ? null : panel.lines;
	}

	public final void addMessage(String message) {
		addMessage(new String[] {message});
	}

	public final void addMessage(String[] messages) {
		// A newer tip replaces the shown one and restarts the time; the pin is untouched.
		lines = messages;
		shownAt = System.currentTimeMillis();
	}

	public final void clear() {
		lines = null;
		pinned = null;
	}

	public final void draw(Graphics g) {
		// Expiry is checked only when drawing.
		if (lines != null && System.currentTimeMillis() - shownAt > SHOW_MS) {
			lines = null;
		}
		// A live tip comes first, and the pinned lines return once it expires.
		String[] shown = lines != null ? lines : pinned;
		if (shown == null) {
			return;
		}
		int width = 0;
		for (int i = 0; i < shown.length; i++) {
			width = Math.max(width, FontMetrics.stringWidth(shown[i], FontMetrics.font));
		}
		// 6 px of padding on each side of the widest line.
		width += 12;
		int height = shown.length * FontMetrics.lineHeight + 6;
		int x = (GameConfig.screenWidth - width) / 2;
		// The box's bottom sits 40 px above the screen middle and grows upward.
		int y = GameConfig.screenHeight / 2 - 40 - height;
		Painter.resetClip(g);
		Painter.fillRect(g, x, y, width, height, 0x181818);
		Painter.drawRect(g, x, y, width, height, 0x909090);
		for (int i = 0; i < shown.length; i++) {
			Painter.drawText(g, shown[i], GameConfig.screenWidth / 2, y + 3 + i * FontMetrics.lineHeight, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		}
	}
}
