package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The alert bar of the world screen: invitations and warnings wait in turn, the first one is
 * drawn and takes the keys until it is answered, and two marks tell of unread chat.
 */
public final class AlertSettings {
	private static AlertSettings instance;
	/**
	 * Starts with room for 4 prompts and grows by 2.
	 */
	private final Vector prompts = new Vector(4, 2);
	private boolean primaryAlert;
	private boolean secondaryAlert;

	public static AlertSettings getInstance() {
		if (instance == null) {
			instance = new AlertSettings();
		}
		return instance;
	}

	public void add(PromptScreen prompt) {
		this.prompts.addElement(prompt);
	}

	/** Sets the input mode of every waiting prompt (mode 0: any key closes a message). */
	public void setMode(byte mode) {
		for (int i = 0; i < this.prompts.size(); i++) {
			((PromptScreen) this.prompts.elementAt(i)).setMode(mode);
		}
	}

	/** Unread chat of the first kind (channel 3 and private messages). */
	public void setPrimaryAlert(boolean on) {
		this.primaryAlert = on;
	}

	/** Unread chat of the second kind (channel 4). */
	public void setSecondaryAlert(boolean on) {
		this.secondaryAlert = on;
	}

	public void reset() {
		this.prompts.removeAllElements();
		this.primaryAlert = false;
		this.secondaryAlert = false;
	}

	/** Hands the key to the first waiting prompt; true when it took the key. */
	public boolean handleKey(int key) {
		if (this.prompts.isEmpty()) {
			return false;
		}
		PromptScreen prompt = (PromptScreen) this.prompts.elementAt(0);
		boolean handled = prompt.handleKey(key);
		// A finished prompt is dropped whether or not it took the key, so the next key goes to the
		// next prompt.
		if (prompt.finished) {
			this.prompts.removeElement(prompt);
		}
		return handled;
	}

	public void draw(Graphics g) {
		// Marks are placed from the right edge, 16 pixels apart. The primary mark takes the
		// rightmost place, and the secondary mark moves left only when the primary one is shown.
		int x = GameConfig.screenWidth - 16;
		if (this.primaryAlert) {
			drawMark(g, x, 0xffff00);
			x -= 16;
		}
		if (this.secondaryAlert) {
			drawMark(g, x, 0x00ff00);
		}
		if (!this.prompts.isEmpty()) {
			((PromptScreen) this.prompts.elementAt(0)).draw(g);
		}
	}

	/** A small letter: a box with the flap drawn in. */
	private static void drawMark(Graphics g, int x, int color) {
		int y = 20;
		// The clip is kept to the 13 by 10 mark and reset afterwards so later drawing is not cut.
		g.setClip(x, y, 13, 10);
		g.setColor(color);
		// A 12 by 9 outline covers 13 by 10 pixels, the size of the clip.
		g.drawRect(x, y, 12, 9);
		g.drawLine(x, y, x + 6, y + 5);
		g.drawLine(x + 6, y + 5, x + 12, y);
		Painter.resetClip(g);
	}
}
