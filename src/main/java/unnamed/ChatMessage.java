package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One coloured line of the HUD feed (ChatChannel2), stamped with the time it was posted.
 */
public final class ChatMessage {
	private int color;
	private MarkupText text;
	long postedAt;

	public ChatMessage(int color, String text) {
		this.color = color;
		this.text = MarkupText.create(text, FontMetrics.font, GameConfig.screenWidth);
	}

	final int getWidth() {
		return text.getLineWidth(0);
	}

	final void draw(Graphics g, int x, int y) {
		text.drawLine(g, 0, x, y, color);
	}
}
