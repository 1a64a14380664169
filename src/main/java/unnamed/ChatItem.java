package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One chat message wrapped to a width. The sender's name is a link (an ID tag marked 99 with the
 * sender id), so selecting the row gives the player to act on.
 */
public final class ChatItem {
	/** Colour of the sender link. */
	private static final int NAME_COLOR = 0xffff00;

	private byte code;
	private int color;
	private MarkupText text;
	/** When ChatHistory took the row. */
	long postedAt;

	public ChatItem(byte channel, int senderId, String senderName, String text, String extra, int wrapWidth, int color) {
		this.code = channel;
		this.color = color;
		StringBuffer buf = new StringBuffer();
		// With no name there is no prefix and no colon.
		if (senderName != null && senderName.length() > 0) {
			// Only a positive sender id gets a link; otherwise the name is plain text.
			if (senderId > 0) {
				// The tag's number is written in decimal. Its top byte holds 99 as the link mark
				// and its low 24 bits the colour, so yellow gives 0x63ffff00.
				buf.append("<ID=").append(0x63000000 | NAME_COLOR).append('|').append(senderId).append('|').append(senderName).append('>');
			} else {
				buf.append(senderName);
			}
			buf.append(':');
		}
		buf.append(text);
		if (extra != null) {
			buf.append(extra);
		}
		// Wrapped once, here, so the row's line count never changes afterwards.
		this.text = MarkupText.create(buf.toString(), FontMetrics.font, wrapWidth);
	}

	/** The link text: its selection picks the sender link of this row. */
	public final MarkupText getBehavior() {
		return text;
	}

	public final byte getCode() {
		return code;
	}

	public final int getLineCount() {
		return text.getLineCount();
	}

	public final void drawLine(Graphics g, int line, int x, int y) {
		text.drawLine(g, line, x, y, color);
	}
}
