package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The details behind a dungeon alert (prompt 12): asks the dungeon handler for the description
 * of the dungeon the alert names, shows it and closes on any answer key.
 */
public final class DetailPanel extends Screen {
	private MessageBox box;

	public final void onEnter() {
		CopyUpdate copy = MessageRouter.getPlayerHandler();
		// Cleared before the request, so update waits for this reply only.
		copy.hasInfo = false;
		// The hasInfo flag was cleared first, so the reply to this request is the one update waits
		// for.
		copy.sendStatusChange(MessageRouter.getMailHandler().sequence, (byte) 1);
		state = 100;
	}

	public final void update() {
		CopyUpdate copy = MessageRouter.getPlayerHandler();
		if (state == 100 && copy.hasInfo) {
			// The flag is cleared on use, so a later reply does not rebuild the box.
			copy.hasInfo = false;
			box = new MessageBox();
			if (copy.infoKind == 0) {
				// Kind 0 builds the block, with infoLevel 1 as its flag. Any other kind shows
				// plain text.
				box.setArrowMessage(copy.infoBlock.build(copy.infoLevel == 1));
			} else {
				box.setOkMessage(copy.infoText);
			}
			state = 101;
		}
	}

	public final void onKey(int key) {
		// Keys before the box exists are ignored. Any key result but 2 closes.
		if (state == 101 && box.handleKey2(key).code != 2) {
			BattleState.getInstance().reset();
		}
	}

	public final void render(Graphics g) {
		if (state == 100) {
			ScreenPainter.drawWaitBarLeft(g);
		} else if (state == 101) {
			box.draw(g);
		}
	}
}
