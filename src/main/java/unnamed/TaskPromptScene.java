/*
 * Fetches a text or a list of entries from the resource handler, chosen by type, and shows it.
 * onEnter marks the game busy, shows the key hint and sends request 1360 for type 0 or 1362 for
 * type 1, clearing the matching flag that update polls in state 100. Type 0 shows the returned
 * text in a RewardPanel. Type 1 shows either a list or a message; choosing an entry sends request
 * 1364 and waits in state 106 for a message. In state 103, a confirm or back key closes the scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskPromptScene extends Screen implements ActionListener {

	private MessageBox panel;

	private UnitCommand playerData;

	private RewardPanel dialog;

	private TextListPanel list;

	public TaskPromptScene(byte type) {
		playerData = MessageRouter.getResourceHandler();
		this.type = type;
	}

	public final void onEnter() {
		GameStateManager.getInstance().setBusy(true);
		StringBuffer buffer = new StringBuffer();
		buffer.append(GameConfig.upDownKeyLabel).append("移动光标;");
		buffer.append(GameConfig.leftSoftKeyLabel).append("或");
		buffer.append(GameConfig.centerKeyLabel).append("确认;");
		buffer.append(GameConfig.rightSoftKeyLabel).append("返回");
		ScreenPainter.showMessage(buffer.toString());
		BasePacket packet;
		NetMessage msg;
		// A type other than 0 or 1 sends nothing and leaves state unchanged.
		switch (type) {
		case 0:
			packet = playerData;
			msg = new NetMessage();
			msg.setId(1360);
			packet.writeTo(msg);
			playerData.hasNoteBody = false;
			state = 100;
			break;
		case 1:
			packet = playerData;
			msg = new NetMessage();
			msg.setId(1362);
			packet.writeTo(msg);
			playerData.hasNoteTag = false;
			state = 100;
		}
	}

	public final void onKey(int code) {
		if (state == 103) {
			if (type == 0) {
				// Both confirm and back close the scene, since there is nothing after the text.
				if (dialog.handleKey2(code).code == 1 || dialog.handleKey2(code).code == 0) {
					pop();
					return;
				}
			} else if (type == 1) {
				if (panel.handleKey2(code).code == 1 || panel.handleKey2(code).code == 0) {
					pop();
					return;
				}
			}
		} else if (state == 101) {
			KeyResult result;
			if ((result = list.handleKey(code)).code == 1) {
				pop();
			} else if (result.code == 0) {
				// The number of the row under the cursor goes out as an int. hasTag is cleared so
				// that state 106 waits for this reply.
				int itemNumber = playerData.tagHolder.items[list.getCursor()].number;
				BasePacket packet = playerData;
				NetMessage msgObj = new NetMessage();
				msgObj.setId(1364);
				msgObj.writeInt(itemNumber);
				packet.writeTo(msgObj);
				playerData.hasTag = false;
				state = 106;
			}
		}
	}

	public final void update() {
		switch (type) {
		case 0:
			if (state == 100) {
				if (playerData.hasNoteBody) {
					playerData.hasNoteBody = false;
					dialog = new RewardPanel(context, playerData.noteTag);
					state = 103;
				}
			}
			break;
		case 1:
			if (state != 100) {
				if (state == 106) {
					if (playerData.hasTag) {
						playerData.hasTag = false;
						panel = new MessageBox();
						panel.setOkMessage(playerData.tagValue);
						state = 103;
					}
				}
			} else if (playerData.hasNoteTag) {
				playerData.hasNoteTag = false;
				// tagKind 0 means there are entries to list; any other value shows tagName in an
				// OK box instead.
				if (playerData.tagKind == 0) {
					list = new TextListPanel(context,
							playerData.tagHolder.label,
							playerData.tagHolder.itemCount);
					list.setItemRenderer(this);
					state = 101;
				} else {
					panel = new MessageBox();
					panel.setOkMessage(playerData.tagName);
					state = 103;
				}
			}
		}
	}

	public final void render(Graphics g) {
		switch (state) {
		case 100:
			ScreenPainter.drawWaitBarLeft(g);
			break;
		case 101:
			list.draw(g);
			ScreenPainter.drawMessage(g);
			break;
		case 103:
			if (type == 0) {
				dialog.draw(g);
				ScreenPainter.drawMessage(g);
			} else if (type == 1) {
				panel.draw(g);
			}
			break;
		// The list stays drawn under the wait bar while the choice is being answered.
		case 106:
			list.draw(g);
			ScreenPainter.drawWaitBarLeft(g);
			ScreenPainter.drawMessage(g);
		}
	}

	public final void paintItem(Graphics g, int index, int x, int y) {
		PlayerInfo item = playerData.tagHolder.items[index];
		SpriteSheet2 icon = NpcSprite.getQuestFlags();
		// Every row uses icon frame 2, and its label starts 13 pixels to the right.
		int id = 2;
		icon.draw(g, x, y, id);
		Painter.resetClip(g);
		x += 13;

		StringBuffer buffer = new StringBuffer();
		buffer.append(item.label);
		g.drawString(buffer.toString(), x, y, 20);
	}

}
