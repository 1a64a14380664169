/*
 * Drives a request-and-wait screen for one task item, identified by a zone and a slot, on top of
 * the shared ScreenManager stack. It alternates between state 100, where a HelpItem sits on the
 * stack while update polls flags on the quest and player handlers, and state 105, where keys go to
 * whatever was pushed in reply. Each reply pops the waiting item and pushes a text panel with an
 * option menu or a message box. Each confirming key sends a new request, pushes HelpItem again and
 * returns to 100.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AutoPathScene extends Screen {

	/**
	 * Taken from the second selected value of the text panel and sent as a short in later updates.
	 */
	private int targetId;

	private byte zoneIndex;

	private int slotIndex;

	private int menuX;

	private int menuY;

	private String[] menuLabels = { "自动寻路" };

	private CopyUpdate pathState;

	public AutoPathScene(byte zone, int slot) {
		pathState = MessageRouter.getPlayerHandler();
		zoneIndex = zone;
		slotIndex = slot;
	}

	public final void onEnter() {
		MessageRouter.getQuestHandler().hasHeader = false;
		// hasHeader is cleared before the request so that update reacts only to the header that
		// answers it.
		MessageRouter.getQuestHandler().sendItemCount(zoneIndex, slotIndex);
		ScreenManager.getInstance().push(new HelpItem());
		state = 100;
	}

	public final void onKey(int keyCode) {
		if (state == 105) {
			KeyResult result = ScreenManager.getInstance().dispatchKey(keyCode);
			TaskProgress item = TaskList2.getInstance().findItem(zoneIndex, slotIndex);
			// Branches on the kind of screen on top of the stack. A code of 1 pops that screen in
			// kinds 0 and 1, but in any other kind it leaves this scene through pop().
			if (ScreenManager.getInstance().getTopType() == 0) {
				if (result.code == 1) {
					ScreenManager.getInstance().pop();
				}
			} else if (ScreenManager.getInstance().getTopType() == 1) {
				if (result.code == 1) {
					ScreenManager.getInstance().pop();
				} else if (result.code == 0) {
					ScreenManager.getInstance().pop();
					pathState.hasBounds = false;
					pathState.ready = false;
					pathState.sendValueUpdate((short) targetId, item.amountB);
					ScreenManager.getInstance().push(new HelpItem());
					state = 100;
				}
			} else {
				if (result.code == 0 && result.param >= 0) {
					// If the player handler's copyId already equals targetId, a value update is
					// sent. Otherwise hasInfo is cleared and a status change with 1 is sent, so
					// that update sees its answer.
					if (MessageRouter.getPlayerHandler().copyId == targetId) {
						pathState.hasBounds = false;
						pathState.sendValueUpdate((short) targetId, item.amountB);
						ScreenManager.getInstance().push(new HelpItem());
						state = 100;
					} else {
						MessageRouter.getPlayerHandler().hasInfo = false;
						MessageRouter.getPlayerHandler().sendStatusChange((short) targetId, (byte) 1);
						ScreenManager.getInstance().push(new HelpItem());
						state = 100;
					}
				} else if (result.code == 1) {
					pop();
				}
			}
		}
	}

	public final void update() {
		if (state == 100) {
			if (MessageRouter.getQuestHandler().hasHeader) {

				MessageRouter.getQuestHandler().hasHeader = false;
				ScreenManager.getInstance().pop();
				TaskProgress item = TaskList2.getInstance().findItem(zoneIndex, slotIndex);
				MessageEntry header = MessageRouter.getQuestHandler().header;
				ScrollableTextPanel textPanel = new ScrollableTextPanel(header.buildText(), item
						.labelC);
				ScreenManager.getInstance().push(textPanel);
				// The menu sits right of the tag plus the selected text, one line below the padded
				// origin. For example, origin 10, padding 4, tag 24 px and text 40 px give menuX
				// 78.
				menuX = textPanel.originX + textPanel.paddingX
						+ FontMetrics.stringWidth("【提交】", FontMetrics.font)
						+ FontMetrics.stringWidth(textPanel.getBody().getSelectedText(), FontMetrics.font);
				menuY = textPanel.originY + textPanel.paddingY + FontMetrics.lineHeight;
				if (textPanel.getBody().getSelectedIndex() >= 0) {
					if (textPanel.getBody().getSelectedValues() != null) {
						targetId = textPanel.getBody().getSelectedValues()[1];
					}
					// The single menu entry is enabled only when the header's flag is 1.
					boolean[] flags = { MessageRouter.getQuestHandler().header.flag == 1
					};
					OptionMenu.getMenu().setItems(menuLabels, flags, menuX, menuY,
							MessageRouter.getQuestHandler().header.flag == 1);
					ScreenManager.getInstance().push(OptionMenu.getMenu());
				}
				state = 105;
			}
			if (pathState.hasInfo) {
				pathState.hasInfo = false;
				ScreenManager.getInstance().pop();
				byte type;
				if ((type = pathState.infoKind) == 0) {

					MessageBox.getAltInstance().setArrowMessage(
							pathState.infoBlock.build(pathState.infoLevel == 1));
					ScreenManager.getInstance().push(MessageBox.getAltInstance());
				} else {

					MessageBox.getInstance().setOkMessage(pathState.infoText);
					ScreenManager.getInstance().push(MessageBox.getInstance());
				}
				state = 105;
			}
			if (pathState.ready) {
				pathState.ready = false;
				// With mode 0 nothing is popped or shown, so the waiting item stays on the stack
				// while the state moves to 105.
				if (pathState.mode != 0) {
					ScreenManager.getInstance().pop();
					MessageBox.getInstance().setOkMessage(pathState.copyName);
					ScreenManager.getInstance().push(MessageBox.getInstance());
				}
				state = 105;
			}
		}
	}

	public final void render(Graphics g) {
		ScreenManager.getInstance().drawAll(g);
		ScreenPainter.drawStartHint(g);
	}
}
