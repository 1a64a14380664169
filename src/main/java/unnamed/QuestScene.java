/*
 * Runs an NPC interaction in one of two forms, chosen by type. With type 1 it sends the player's
 * position through the resource handler, waits in state 106 and pushes a MessageScreen through
 * previous. With type 0 it requests a list shown in a TextListPanel whose rows this class paints.
 * A selection fetches a task detail, then pages through goal and reward dialogs, then sends an
 * accept or submit request. Each request first clears a quest-handler flag that update polls. The
 * state field, compared with idleState and pendingState, picks which flag is polled, which keys
 * are handled and what render draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestScene extends Screen implements ActionListener {

	/**
	 * Header id of the task in the dialog. It is set on a confirming key and used by the accept
	 * and submit requests and to find the entry whose flagD is updated.
	 */
	private int targetId;

	private TextListPanel listView;

	/**
	 * Page counter inside the task dialog, reset to 0 when a detail arrives. Kind 4 goes goals,
	 * then rewards, then accept; kind 1 goes rewards, then submit.
	 */
	private int dialogStep;

	private Widget dialog;

	private UnitCommand messenger;

	private ScriptAction currentTask;

	private byte idleState;

	private byte pendingState;

	public QuestScene(byte type) {
		// idleState 0 is the wait for the accept answer and pendingState 1 the wait for the submit
		// answer; render draws the dialog under the wait bar in both.
		idleState = 0;
		pendingState = 1;
		this.type = type;
	}

	public final void update() {
		Object msgObj;
		if (type == 1) {
			if (state == 106 && messenger.hasUnitCosts) {
				messenger.hasUnitCosts = false;
				msgObj = new StringBuffer();
				byte level;
				// Level 0 shows the name sent back; levels 1 to 3 pick fixed messages; any other
				// value leaves the buffer empty.
				if ((level = messenger.unitLevel) == 0) {
					((StringBuffer) msgObj).append(messenger.unitName);
				} else if (level == 1) {
					((StringBuffer) msgObj).append("这里没有你想偷窃的对象。");
				} else if (level == 2) {
					((StringBuffer) msgObj).append("不能进行偷窃。");
				} else if (level == 3) {
					((StringBuffer) msgObj).append("你的背包已满，请腾出足够空间。");
				}
				previous.push(new MessageScreen(((StringBuffer) msgObj).toString(), '\0'));
				return;
			}
		} else {
			if (state == 100) {
				if (MessageRouter.getQuestHandler().hasList) {
					MessageRouter.getQuestHandler().hasList = false;
					listView = new TextListPanel(context, MessageRouter.getQuestHandler()
							.getItemCount());
					listView.setItemRenderer(this);
					state = 101;
				}
			} else if (state == 106) {
				// Only a detail requested from the list is taken here, since onKey saves phase as
				// 101 before switching to 106.
				if (phase == 101 && MessageRouter.getQuestHandler().hasDetail) {
					MessageRouter.getQuestHandler().hasDetail = false;
					currentTask = MessageRouter.getQuestHandler().detail;
					dialogStep = 0;
					// Kinds 0 and 1 open with the task's textC; every other kind opens with the
					// header's extra text.
					if (currentTask.kind != 1 && currentTask.kind != 0) {
						dialog = new RewardPanel(context, currentTask.header.extra);
					} else {
						dialog = new RewardPanel(context, currentTask.textC);
					}
					state = 110;
				}
			} else if (state == 0) {
				ItemUpdate handler;
				if ((handler = MessageRouter.getQuestHandler()).hasAux) {
					handler.hasAux = false;
					ConditionParser aux;
					byte kind = (aux = handler.aux).kind;
					StringBuffer buffer = new StringBuffer();
					// Aux kind 0 is the accept answer: the matching list entry gets aux's flagB as
					// its flagD, and a line goes to chat.
					if (kind == 0) {
						TextEntry item;
						if ((item = MessageRouter.getQuestHandler().findItemById(targetId)) != null) {
							item.flagD = aux.flagB;
						}
						buffer.append("接受任务【").append(currentTask.header.name).append("】");
						ChatPanel.getInstance().addMessage(buffer.toString());
						if (MessageRouter.getQuestHandler().auxKind == 0) {
							byte mode;
							// Outside modes 0 and 1, the battle state is reset, an optional prompt
							// effect is queued, the last timed event is finished and the player is
							// released.
							if ((mode = context.getMode()) != 0 && mode != 1) {
								BattleState.getInstance().reset();
								if (aux.textFlag == 1) {
									PromptScreen promptScene = PromptScreen
											.createMessage(aux.textD);
									EffectManager.getInstance().addEffect(promptScene);
								}
								TimedEventQueue.finishLast();
								GameWorld.getInstance().getPlayer().setMode((byte) -1);
								// the player, held while the NPC's menu was open, is let go with it
								GameWorld.getInstance().getPlayer().setActive(true);
								GameWorld.getInstance().getPlayer().setVisible(true);
							} else {
								state = 101;
							}
						} else if (MessageRouter.getQuestHandler().auxKind == 1
								|| MessageRouter.getQuestHandler().auxKind == 2) {
							// Aux kinds 1 and 2 offer a follow-up in the alt message box. State
							// 104 routes keys to it, and a confirm can start AutoPathScene or
							// AutoFightScreen.
							MessageBox.getAltInstance().setArrowMessage(
									MessageRouter.getQuestHandler().auxName);
							state = 104;
							return;
						}
					} else {
						buffer.append(aux.textE);
					}
					// Every path that gets here shows the buffer as a dialog in state 103, and the
					// next confirm or back key returns to the list.
					dialog = new RewardPanel(context, buffer.toString());
					state = 103;
				}
			} else if (state == pendingState) {
				if (MessageRouter.getQuestHandler().hasGroupInfo) {
					MessageRouter.getQuestHandler().hasGroupInfo = false;
					byte code;
					// Code 0 means the task was completed. It is dropped from TaskList2 and from
					// the list, and a completion line goes to chat.
					if ((code = MessageRouter.getQuestHandler().groupCode) == 0) {
						TaskList2.getInstance().removeItem(currentTask.header.id);
						listView.removeItem();
						msgObj = new StringBuffer();
						((StringBuffer) msgObj).append('【');
						((StringBuffer) msgObj)
								.append(currentTask.header.name)
								.append(
										"】已完成");
						ChatPanel.getInstance().addMessage(((StringBuffer) msgObj).toString());
						// With rows left the list is shown again. With none, the player is
						// released and state stays at pendingState.
						if (listView.getItemCount() > 0) {
							state = 101;
						} else {
							BattleState.getInstance().reset();
							GameWorld.getInstance().getPlayer().setActive(true);
							GameWorld.getInstance().getPlayer().setVisible(true);
						}
						return;
					}
					msgObj = new StringBuffer();
					// Code 6 shows the group info title; every other non-zero code shows its text.
					if (code == 6) {
						((StringBuffer) msgObj).append(
								MessageRouter.getQuestHandler().groupInfo.title);
					} else {
						((StringBuffer) msgObj).append(
								MessageRouter.getQuestHandler().groupInfo.text);
					}
					dialog = new RewardPanel(context, ((StringBuffer) msgObj).toString());
					state = 103;
				}
			}
			// keep the list length in step with the handler's item count
			if (state != 100 && listView != null) {
				while (listView.getItemCount() > MessageRouter.getQuestHandler().getItemCount()) {
					listView.removeItem();
				}
				while (listView.getItemCount() < MessageRouter.getQuestHandler().getItemCount()) {
					listView.addItem();
				}
			}
		}
	}

	public final void onEnter() {
		if (type == 1) {
			this.messenger = MessageRouter.getResourceHandler();
			this.messenger.hasUnitCosts = false;
			UnitCommand messenger = this.messenger;
			short x = context.getX();
			short y = context.getY();
			// Request 1312 carries the player's x and y.
			NetMessage msg = new NetMessage();
			msg.setId(1312);
			msg.setKind((byte) 0);
			msg.setPayload(new byte[2]);
			msg.writeShort(x);
			msg.writeShort(y);
			messenger.writeTo(msg);
			state = 106;
		} else {

			// The type 0 path clears any popup, marks the game not busy and shows the key hint
			// before asking for the list.
			GameStateManager.getInstance().setPopup((ButtonBar) null);
			GameStateManager.getInstance().setBusy(false);
			StringBuffer buffer = new StringBuffer();
			buffer.append(GameConfig.upDownKeyLabel).append("移动光标;");
			buffer.append(GameConfig.leftSoftKeyLabel).append("或");
			buffer.append(GameConfig.centerKeyLabel).append("确认;");
			buffer.append(GameConfig.rightSoftKeyLabel).append("返回");
			ScreenPainter.showMessage(buffer.toString());
			MessageRouter.getQuestHandler().hasList = false;
			BasePacket handler = MessageRouter.getQuestHandler();
			short x = context.getX();
			short y = context.getY();
			NetMessage msg = new NetMessage();
			// Request 4 carries the player's position; its answer sets hasList, which update waits
			// for.
			msg.setId(4);
			msg.setPayload(new byte[5]);
			msg.writeShort(x);
			msg.writeShort(y);
			handler.writeTo(msg);
			state = 100;
		}
	}

	public final void onKey(int keyCode) {
		if (type == 0) {
			if (state == 101) {
				KeyResult result;
				if ((result = listView.handleKey(keyCode)).code == 1) {
					pop();
				} else {
					TextEntry item;
					if (result.code == 0) {
						item = MessageRouter.getQuestHandler().getItem(result.param);
						// hasDetail is cleared before request 6 so that state 106 waits for this
						// answer. Request 6 also carries the chosen entry's idA.
						MessageRouter.getQuestHandler().hasDetail = false;
						BasePacket handler = MessageRouter.getQuestHandler();
						short x = context.getX();
						short y = context.getY();
						int id = item.idA;
						NetMessage msg = new NetMessage();
						msg.setId(6);
						msg.setPayload(new byte[6]);
						msg.writeShort(x);
						msg.writeShort(y);
						msg.writeInt(id);
						handler.writeTo(msg);
						phase = state;
						state = 106;
					}
				}
			} else if (state == 110) {
				KeyResult handleKey;
				// A code of 1 from the dialog returns to the list; code 0 advances the page or
				// sends the request.
				if ((handleKey = dialog.handleKey2(keyCode)).code != 1) {
					if (handleKey.code == 0) {
						targetId = currentTask.header.id;
						// Step 0 shows goals and step 1 shows rewards if the header has any.
						// Otherwise request 8 with position and task id is sent and the scene
						// waits in idleState. A task without rewards therefore goes from the goals
						// page straight to the request.
						if (currentTask.kind == 4) {
							if (dialogStep == 0) {
								dialog = new RewardPanel(context, MarkupText.itemTextTag(16315392, "任务目标"),
										currentTask.header.desc, (byte) 0);
								dialogStep++;
								return;
							} else if (dialogStep == 1 && currentTask.header.hasReward()) {
								dialog = new RewardPanel(context, MarkupText.itemTextTag(16315392, "你将获得奖励"),
										currentTask.header.rewardSummary(), (byte) 0);
								// Optional reward items are listed with mode 3 on the accept path
								// and with mode 4 on the submit path.
								if (currentTask.header.optionalCount > 0) {
									((RewardPanel) dialog).setItems(
											currentTask.header.optionalItems, (byte) 3);
								}
								dialogStep++;
								return;
							} else {
								MessageRouter.getQuestHandler().hasAux = false;
								BasePacket handler = MessageRouter.getQuestHandler();
								short x = context.getX();
								short y = context.getY();
								int id = targetId;
								NetMessage msg = new NetMessage();
								msg.setId(8);
								msg.setPayload(new byte[6]);
								msg.writeShort(x);
								msg.writeShort(y);
								msg.writeInt(id);
								handler.writeTo(msg);
								state = 0;
								return;
							}
						} else if (currentTask.kind == 1) {
							if (dialogStep == 0 && currentTask.header.hasReward()) {
								dialog = new RewardPanel(context, MarkupText.itemTextTag(16315392, "获得奖励"),
										currentTask.header.rewardSummary(), (byte) 0);
								if (currentTask.header.optionalCount > 0) {
									((RewardPanel) dialog).setItems(
											currentTask.header.optionalItems, (byte) 4);
								}
								dialogStep++;
								return;
							} else {
								MessageRouter.getQuestHandler().hasGroupInfo = false;
								// The dialog's param picks an optional reward; with none, or a
								// param beyond the array, -1 is sent. For example, param 2 with
								// three optional items sends the third item's type id.
								if (currentTask.header.optionalCount > 0
										&& handleKey.param < currentTask.header.optionalItems.length) {
									MessageRouter.getQuestHandler().sendItemSlot(
											context.getX(),
											context.getY(),
											targetId,
											currentTask.header.optionalItems[handleKey.param]
													.getTypeId());
								} else {
									MessageRouter.getQuestHandler().sendItemSlot(
											context.getX(), context.getY(), targetId,
											(short) -1);
								}
								state = pendingState;
							}
						} else {
							// Other kinds only show text, so confirming returns to the list.
							state = 101;
						}
					}
				} else {
					state = 101;
				}
			}
			if (state == 103) {
				KeyResult result;
				if ((result = dialog.handleKey2(keyCode)).code == 0
						|| result.code == 1) {
					state = 101;
					return;
				}
			} else if (state == 104) {
				KeyResult result;
				if ((result = MessageBox.getAltInstance().handleKey2(
						keyCode)).code == 0) {
					// auxLevel and auxValue become AutoPathScene's zone and slot.
					if (MessageRouter.getQuestHandler().auxKind == 1) {
						BattleState.getInstance().clearSelection();
						BattleState.getInstance().push(
								new AutoPathScene(MessageRouter.getQuestHandler().auxLevel,
										MessageRouter.getQuestHandler().auxValue));
						return;
					} else if (MessageRouter.getQuestHandler().auxKind == 2) {
						BattleState.getInstance().clearSelection();
						BattleState.getInstance().push(new AutoFightScreen());
						return;
					}
				} else if (result.code == 1) {
					state = 101;
				}
			}
		}
	}

	public final void render(Graphics g) {
		if (type == 1) {
			if (state == 106) {
				ScreenPainter.drawWaitBarLeft(g);
				return;
			}
		} else {
			if (state == 100) {
				ScreenPainter.drawWaitBarLeft(g);
				return;
			}
			if (state == 110) {
				dialog.draw(g);
			} else if (state == idleState || state == pendingState) {
				dialog.draw(g);
				ScreenPainter.drawWaitBarLeft(g);
			} else if (state == 103) {
				dialog.draw(g);
			} else if (state == 104) {
				renderList(g);
				MessageBox.getAltInstance().draw(g);
			} else {
				renderList(g);
			}
			ScreenPainter.drawMessage(g);
			UiAssets.drawStatusBars(g);
		}
	}

	private void renderList(Graphics g) {
		listView.draw(g);
	}

	public final void paintItem(Graphics g, int index, int x, int y) {
		int flag;
		TextEntry item;
		// flagD 4 draws icon frame 0 and flagD 1 draws frame 2; any other value draws frame 4.
		if ((item = MessageRouter.getQuestHandler().getItem(index)).flagD == 4) {
			flag = 0;
		} else if (item.flagD == 1) {
			flag = 2;
		} else {
			flag = 4;
		}
		SpriteSheet2 icon = NpcSprite.getQuestFlags();
		icon.draw(g, x, y, flag);
		Painter.resetClip(g);
		// Text starts 13 pixels right of the icon.
		x += 13;
		StringBuffer msg = new StringBuffer();
		msg.append(item.text);
		// With flagD 4 the bracketed label comes from typeNames indexed by flagC; otherwise it
		// comes from statusNames indexed by flagD.
		if (item.flagD == 4) {
			msg.append("(")
					.append(TaskReward.typeNames[item.flagC])
					.append(")");
		} else {
			msg.append("(")
					.append(TaskReward.statusNames[item.flagD])
					.append(")");
		}
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawString(msg.toString(), x, y, 20);
	}
}
