package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The note at the left edge of the map while the team handler reports a running auto-team
 * application (message 105, state 0): the dungeon applied for, if named, and the time waited.
 */
public final class SidePanel {
	private static SidePanel instance;
	private String text;

	public static SidePanel getInstance() {
		if (instance == null) {
			instance = new SidePanel();
		}
		return instance;
	}

	public final void reset() {
		text = null;
	}

	public final void update() {
		TeamPacketHandler team = MessageRouter.getMailHandler();
		// A panel that is inactive or in any state other than 0 clears the note.
		if (!team.active || team.activeState != 0) {
			text = null;
			return;
		}
		// For example, 125 seconds show as "2:05".
		long seconds = (System.currentTimeMillis() - team.activeStartTime) / 1000L;
		StringBuffer buf = new StringBuffer();
		if (team.pendingDialog != null) {
			buf.append(team.pendingDialog).append(' ');
		}
		buf.append(seconds / 60).append(':');
		// Seconds below 10 get a leading zero.
		if (seconds % 60 < 10) {
			buf.append('0');
		}
		text = buf.append(seconds % 60).toString();
	}

	public final void draw(Graphics g) {
		if (text == null) {
			return;
		}
		int y = GameConfig.screenHeight / 3;
		Painter.resetClip(g);
		// The box is 3 pixels wider than the text on each side, and 2 pixels taller at top and
		// bottom.
		Painter.fillRect(g, 0, y - 2, FontMetrics.stringWidth(text, FontMetrics.font) + 6, FontMetrics.lineHeight + 4, 0x202020);
		Painter.drawText(g, text, 3, y, 0xffff00);
	}
}
