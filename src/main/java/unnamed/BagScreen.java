/*
 * Runs the inventory screen as a state machine kept in the inherited state field: onKey turns key
 * presses into menu choices, confirmations and outgoing packets, and update polls reply flags on
 * the message-router handlers each frame to finish those requests. Each request clears its reply
 * flag, sends, and moves to a waiting state, and update later clears the flag again, shows the
 * result in a MessageBox and moves to state 103. render draws the list, any selection list, wait
 * bars and overlays for the current state. accepts is the filter used by bag.filter and reads the
 * current state to choose its rule.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BagScreen extends Screen implements Renderable {

	/**
	 * The byte fields below are state codes compared against the inherited state. Their values, 2
	 * to 21, sit below the literal codes 101 to 111 used elsewhere (102 tab bar, 101 browsing, 105
	 * option menu, 104 confirm, 103 result shown, 111 quest view), so the two sets never collide.
	 */
	private byte stateDiscardDone = 2;

	private byte stateIdentifyWait = 4;

	private byte statePackOrganize = 6;

	private byte stateUseWait = 7;

	private byte stateSortWait = 8;

	private byte stateEquipWait = 9;

	private byte stateEquipResult = 10;

	private byte stateEquipAction = 11;

	private byte stateServerWait = 12;

	private byte stateSelectTarget = 13;

	private byte stateConfirmServer = 14;

	private byte stateConfirmEmbed = 15;

	private byte stateSelectInlay = 16;

	private byte stateSelectFromList = 17;

	private byte stateInlayWait = 18;

	private byte stateConfirmSelect = 19;

	private byte stateSummonShow = 20;

	private byte stateSummonSelect = 21;

	/**
	 * Indexed by option code, not by menu position. Code 8 is never produced by the menu builder.
	 * Codes 3 and 9 share a label, as do 4 and 5, so the code rather than the text decides the
	 * action.
	 */
	private final String[] menuLabels = { "丢弃", "叫卖", "鉴定", "使用", "装备", "装备", "打开", "镶嵌", "", "使用", "任务", "分解", "移除", "强化", "查看" };

	/**
	 * Labels for the open option menu, built from optionCodes so that optionNames[n] is
	 * menuLabels[optionCodes[n]].
	 */
	private String[] optionNames;


	/**
	 * Option codes for the open menu, in display order. The builder adds at most nine codes: one
	 * of 2 or 13, one of 3/4/5/6/9, then 7, 10, 14, 1, 11, 12 and 0. That fits the array of ten.
	 */
	private int[] optionCodes;


	/**
	 * Number of valid entries at the front of optionCodes and optionNames.
	 */
	private int optionCount;


	/**
	 * Browsing list over bag. Its getPosition is the bag index that every item action in this
	 * screen reads.
	 */
	private SellSelector itemList;


	private ItemBag bag;


	/**
	 * Candidate list shown while choosing a gem or an enhancement item. getSelectedItem supplies
	 * the second item id in packets 5126 and 64.
	 */
	private PanelScreen selectionList;


	private ItemBag targetBag;


	private ItemBag secondaryBag;


	/**
	 * Slot byte sent with a discard. It is the item's own kind, or the value chosen in AmountInput
	 * for protected items.
	 */
	private byte selectedSlot;


	/**
	 * Picker opened by option 1. Its confirm moves the screen to stateSortWait, where the guild
	 * handler's reply is awaited.
	 */
	private PhrasePicker useSelection;


	/**
	 * Type id of the item last described or sent for identification. trimSelectionToItem moves the
	 * cursor back toward it.
	 */
	private short pendingItemId;


	/**
	 * Which action the state-104 confirmation performs on OK: 0 discard, 2 use (packet 818), 3
	 * decompose (5124), 4 remove socket contents (5174).
	 */
	private byte confirmAction;


	/**
	 * Holds the QuestScreen opened by option 10. It receives all keys and updates while state is
	 * 111.
	 */
	private BasePanel2 decomposeView;


	/**
	 * Group handler cached in onEnter. Its sortReplied flag is checked at the end of every update.
	 */
	private GameStateMessage session;

	/**
	 * Text sent as the string field of packet 64. It comes from the item's enchant name or from
	 * the chosen pairValues entry.
	 */
	private String pendingText;


	/**
	 * Runs once per frame. The first chain finishes whichever request the current state waits on,
	 * clearing its flag before acting so each reply is handled once. The second chain keeps the
	 * cursor and any sub-views current. The final block handles sort results that arrive in any
	 * state.
	 */
	@Override
	public final void update() {
		if (state == stateDiscardDone) {
			// Discard reply: the item at the cursor is removed locally with the same slot byte
			// that was sent, then the list length is refreshed so the cursor cannot pass the new
			// end.
			if (MessageRouter.getGroupHandler().ready) {
				StringBuffer buf = new StringBuffer();
				ItemManager.getInstance().consume(itemList.getPosition(), selectedSlot);
				itemList.setCount(ItemManager.getInstance().size());
				buf.append("物品已丢弃。");
				MessageBox.getInstance().setOkMessage(buf.toString());
				ScreenManager.getInstance().push(MessageBox.getInstance());
				// In state 103, a code-1 key pops the box and returns to browsing.
				this.state = 103;
			}
		} else if (state == statePackOrganize) {
			// The flag is cleared here first, so the sortReplied check at the end of update does
			// not run again for this reply in the same frame.
			if (MessageRouter.getGroupHandler().sortReplied) {
				MessageRouter.getGroupHandler().sortReplied = false;
				// Pops the HelpItem overlay pushed by openPackSort. The list is rebuilt because
				// sorting changes which item sits at each index.
				ScreenManager.getInstance().pop();
				bag = ItemManager.getInstance();
				itemList = new SellSelector(bag, true, ItemManager.getInstance().getCapacity(), (byte) 0, false);
				StringBuffer buf = new StringBuffer();
				buf.append("背包整理完成。");
				MessageBox.getInstance().setOkMessage(buf.toString());
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateSortWait) {
			UpdatePacket sess = MessageRouter.getGuildHandler();
			if (sess.resultReady) {
				sess.resultReady = false;
				// A non-empty text replaces the box message and is then cleared to null.
				if (sess.resultText.length() > 0) {
					MessageBox.getInstance().setOkMessage(sess.resultText);
					sess.resultText = null;
				}
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateEquipWait) {
			GameStateMessage s = MessageRouter.getGroupHandler();
			// Identify reply (sent as packet 806 from option 2). Result 0 swaps in the identified
			// item and shows its full description. Codes 1 to 3 map to error texts, and any other
			// code leaves the text empty.
			if (s.identifyReplied) {
				s.identifyReplied = false;
				byte result = s.identifyResult;
				StringBuffer sb = new StringBuffer();
				if (result == 0) {
					// 鉴定成功
					ItemManager.getInstance().replace(pendingItemId, s.identifiedItem);
					// Keeps the cursor on the item whose id was recorded in pendingItemId.
					this.trimSelectionToItem();
					sb = s.identifiedItem.describe();
					if (s.identifiedItem.data.extAttrs != null) {
						sb.append(s.identifiedItem.data.extAttrs.describe());
					}
					s.reset();
					MessageBox.getAltInstance().setArrowMessageWithStyle(sb.toString(), (byte) 1);
					ScreenManager.getInstance().push(MessageBox.getAltInstance());
					// Returns to browsing with the description box on top, like the state reached
					// by selecting an item in the list.
					this.state = 101;
				} else {
					if (result == 1) {
						sb.append("该位置的物品不存在");
					} else if (result == 2) {
						sb.append("此物品不需要鉴定");
					} else if (result == 3) {
						sb.append("你没有鉴定卷轴,可以在城镇的杂货商人处购得.");
					}
					MessageBox.getInstance().setMessageWithStyle(sb.toString(), (byte) 1);
					ScreenManager.getInstance().push(MessageBox.getInstance());
					this.state = 103;
				}
			}
		} else if (state == stateEquipResult) {
			if (MessageRouter.getGroupHandler().equipReplied) {
				MessageRouter.getGroupHandler().equipReplied = false;
				byte res = MessageRouter.getGroupHandler().equipResult;
				StringBuffer buf = new StringBuffer();
				if (res == 0) {
					// The item is fetched before consumeAllByType removes its type from the bag,
					// so the same object can still be placed into the equipment slot named by the
					// reply.
					Item2 item = this.bag.get(itemList.getPosition());
					ItemManager.getInstance().consumeAllByType(item.getTypeId());
					// 实施 装备
					Settings.getInstance().setSlot(MessageRouter.getGroupHandler().equipSlot, (byte) 1, item);
					buf.append("已装备【").append(item.getName()).append("】。");
				} else {
					buf.append(MessageRouter.getGroupHandler().equipMessage);
					MessageRouter.getGroupHandler().reset();
				}
				MessageBox.getInstance().setOkMessage(buf.toString());
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateEquipAction) {
			// Amulet equip reply (from option 5). On success the item leaves the bag, takes the
			// kind the server returned and is added to InfoBar. Codes 3 to 6 have texts, and any
			// other code is shown as a raw number.
			if (MessageRouter.getGroupHandler().amuletReplied) {
				MessageRouter.getGroupHandler().amuletReplied = false;
				byte res = MessageRouter.getGroupHandler().amuletResult;
				StringBuffer buf = new StringBuffer();
				if (res == 0) {
					// success
					Item2 item = this.bag.get(itemList.getPosition());
					ItemManager.getInstance().consumeAllByType(item.getTypeId());
					item.setKind(MessageRouter.getGroupHandler().amuletKind);
					InfoBar.getInstance().add(item);
					buf.append("【").append(item.getName()).append("】已装备。");
				} else if (res == 3) {
					buf.append("你没有到达这件物品所需等级。");
				} else if (res == 4) {
					buf.append("护符栏已满。");
				} else if (res == 5) {
					buf.append("无法装备未鉴定的物品。");
				} else if (res == 6) {
					buf.append("这件物品只能装备一件。");
				} else {
					buf.append(new StringBuffer("option = ").append(res).toString());
				}
				MessageBox.getInstance().setOkMessage(buf.toString());
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateServerWait) {
			// This state is shared by open (816), use (818), decompose (5124) and socket removal
			// (5174). The four checks are independent ifs, so each reply that has arrived is
			// handled in the same frame, and each pushes its own box.
			if (MessageRouter.getGroupHandler().openReplied) {
				MessageRouter.getGroupHandler().openReplied = false;
				bag = ItemManager.getInstance();
				MessageBox.getInstance().setOkMessage(MessageRouter.getGroupHandler().openMessage);
				MessageRouter.getGroupHandler().reset();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
			if (MessageRouter.getGroupHandler().useReplied) {
				MessageRouter.getGroupHandler().useReplied = false;
				bag = ItemManager.getInstance();
				itemList.setCount(bag.size());
				MessageBox.getInstance().setOkMessage(MessageRouter.getGroupHandler().useMessage);
				MessageRouter.getGroupHandler().reset();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
			if (MessageRouter.getRankHandler().hasTarget) {
				MessageRouter.getRankHandler().hasTarget = false;
				MessageBox.getInstance().setOkMessage(MessageRouter.getRankHandler().targetName);
				MessageRouter.getRankHandler().reset();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
			if (MessageRouter.getRankHandler().hasNote) {
				MessageRouter.getRankHandler().hasNote = false;
				MessageBox.getInstance().setOkMessage(MessageRouter.getRankHandler().note);
				MessageRouter.getRankHandler().reset();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == this.stateConfirmServer) {
			ItemState s = MessageRouter.getRankHandler();
			if (s.hasSource) {
				s.hasSource = false;
				// Embed reply (packet 5126). Only kind 0 writes the updated item back into the
				// bag, but the message is shown for every kind.
				if (s.sourceKind == 0) {
					bag.replace(s.sourceItem.getTypeId(), s.sourceItem);
				}
				MessageBox.getInstance().setOkMessage(s.sourceName);
				s.reset();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if ((state == 101) || (state == 105) || (state == 111)) {
			// Browsing, menu and quest states refresh the list length every frame so it follows
			// bag changes made elsewhere.
			itemList.setCount(bag.size());
		}
		if (state == 101) {
			// Runs after the first chain, so a state set to 101 above is trimmed in the same
			// frame. The trim only happens when the top overlay reports type 1.
			if (ScreenManager.getInstance().getTopType() == 1) {
				this.trimSelectionToItem();
			}
		} else if ((state == 105) || (state == 104)) {
			this.trimSelectionToItem();
		} else if (state == stateInlayWait) {
			// Reply to packet 66. When choices exist, their keys fill the shared option list. With
			// none, the screen returns to choosing an item. The hasPairs flag is cleared only in
			// the first case.
			if (MessageRouter.getRankHandler().hasPairs) {
				if (MessageRouter.getRankHandler().pairCount > 0) {
					MessageRouter.getRankHandler().hasPairs = false;
					OptionMenu.getList().setItems(MessageRouter.getRankHandler().pairKeys);
					this.state = stateSelectFromList;
				} else {
					this.state = stateSelectInlay;
				}
			}
			if (MessageRouter.getRankHandler().hasTail) {
				byte res = MessageRouter.getRankHandler().tailKind;
				// Result kinds 0 to 2 carry an updated item that replaces the bag copy. Other
				// kinds only show the text.
				if (res == 0 || res == 1 || res == 2) {
					bag.replace(MessageRouter.getRankHandler().tailItem.getTypeId(), MessageRouter.getRankHandler().tailItem);
				}

				MessageRouter.getRankHandler().hasTail = false;
				MessageBox.getInstance().setOkMessage(MessageRouter.getRankHandler().tailName);
				MessageRouter.getRankHandler().reset();
				ScreenManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateSummonSelect) {
			if (MessageRouter.getEquipHandler().hasOption) {
				MessageRouter.getEquipHandler().hasOption = false;
				byte res = MessageRouter.getEquipHandler().optionCode;
				if (res == 0){
					// The preview is built once per optionData and reused. Face and hair parts are
					// loaded first if they are not ready.
					if (MessageRouter.getEquipHandler().optionData.preview == null) {
						if (!MessageRouter.getEquipHandler().optionData.facePart.isReady()) {
							MessageRouter.getEquipHandler().optionData.facePart.load();
						}
						if (!MessageRouter.getEquipHandler().optionData.hairPart.isReady()) {
							MessageRouter.getEquipHandler().optionData.hairPart.load();
						}
						MessageRouter.getEquipHandler().optionData.preview = new CharacterPreview(MessageRouter.getEquipHandler().optionData.facePart, MessageRouter.getEquipHandler().optionData.hairPart);
					}
					MessageRouter.getEquipHandler().optionData.preview.setAction((byte) 1);
					ScreenPainter.showMessage("点击确定后立刻替换当前召唤的佣兵形象.");
					this.state = stateSummonShow;
				} else{
					MessageBox.getInstance().setOkMessage(MessageRouter.getEquipHandler().optionText);
					ScreenManager.getInstance().push(MessageBox.getInstance());
					this.state = 103;
				}
			}
		} else if (state == stateSummonShow) {
			// Advances the preview animation one frame per update while it is on screen.
			MessageRouter.getEquipHandler().optionData.preview.nextFrame();
		}
		if (state == 111) {
			decomposeView.update();
		}
		// Catches sort results outside statePackOrganize, because that state clears the flag
		// before reaching here. Result 1 reloads the list from the manager at its current
		// capacity.
		if (session.sortReplied) {
			session.sortReplied = false;
			if (session.sortResult == 1) {
				bag = ItemManager.getInstance();
				itemList.reset(ItemManager.getInstance(), ItemManager.getInstance().getCapacity());
			}
		}
	}

	/**
	 * Walks the cursor back one index at a time until the item under it has pendingItemId, or the
	 * cursor reaches 0. For example, with the cursor at 5 and the id at index 3, the cursor moves
	 * 5 to 4 to 3 and stops. If the id is absent, it ends at 0. It never moves forward.
	 */
	private void trimSelectionToItem() {
		while (itemList.getPosition() > 0) {
			int index = itemList.getPosition();
			Item2 item = bag.get(index);
			if (item.getTypeId() == pendingItemId) {
				break;
			}
			itemList.setIndex(index - 1);
		}
	}

	@Override
	public final void onEnter() {
		TimedEventQueue.keyHeld = false;
		this.session = MessageRouter.getGroupHandler();
		GameStateManager.getInstance().setBusy(true);
		ScreenManager.getInstance().clear();
		ScreenPainter.loadPages(SkillPointScreen.keyCodes);
		ScreenPainter.setPageIndex(1);
		bag = ItemManager.getInstance();
		itemList = new SellSelector(bag, true, ItemManager.getInstance().getCapacity(), (byte) 0, false);
		itemList.setActive(false);
		session.sortReplied = false;
		ScreenPainter.showMessage(new StringBuffer("按").append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("开始选择，按").append(GameConfig.starKeyLabel).append("整理背包").toString());
		this.state = 102;
	}

	@Override
	public final void onKey(int keyCode) {
		// In the quest view, keys go only to that view, and codes 0 and 1 both return to the list.
		if (this.state == 111) {
			KeyResult action = decomposeView.handleInput(keyCode);
			if ((action.code == 0) || (action.code == 1)) {
				this.resetToMainList((byte) 101);
			}
			return;
		} else {
			// Keys go to the overlay stack first. Several states below replace this result with
			// their own handler's result.
			KeyResult action = ScreenManager.getInstance().dispatchKey(keyCode);
			if (state == 102) {
				if (SettingsScreen.keyToSetting(keyCode) == 1) {
					pop();
					return;
				}
				// Tab-bar commands. Code 1 closes the screen, and code 0 param 101 or 97 moves
				// focus into the list. Params 98 and 99 replace this page with other screens. Key
				// 11 starts a bag sort.
				action = ScreenPainter.handlePageCommand(keyCode);
				if (action.code == 1) {
					ScreenManager.getInstance().clear();
					pop();
					return;
				} else if (action.code == 0) {
					if ((action.param == 101) || (action.param == 97)) {
						itemList.setActive(true);
						this.state = 101;
						return;
					} else if (action.param == 98) {
						ScreenManager.getInstance().clear();
						this.push(new SkillPointScreen());
						return;
					} else if (action.param == 99) {
						ScreenManager.getInstance().clear();
						this.push(new BagScreen2());
						return;
					}
				} else {
					if (keyCode == 11) {
						this.openPackSort();
						return;
					}
				}
			} else if (this.state == 101) {
				// With the description box on top, code 0 builds the option menu for the item and
				// code 1 closes the box. Otherwise keys move the list.
				if (ScreenManager.getInstance().getTopType() == 1) {
					if (action.code == 0) {
						if (ItemManager.getInstance().size() > 0) {
							itemList.setActive(false);
							optionCount = 0;
							Item2 item = ItemManager.getInstance().get(itemList.getPosition());
							// Menu order is fixed by the checks below. For example, an item with
							// kind 0 and required attr 1, no free socket, task flag 0, weapon type
							// not 810, charges 0, no stats and not unique gives codes {2, 3, 1},
							// shown as 鉴定, 使用, 叫卖.
							optionCodes = new int[10];
							if (item.data.getKind() == 0) {
								optionCodes[optionCount++] = 2;
							}
							if (item.data.getRequiredAttr() == 1) {
								optionCodes[optionCount++] = 3;
							} else {
								// Only one of codes 6, 5, 4 or 9 is added, in this priority. Rank
								// 900 opens, a locked item of rank 400 uses the amulet equip,
								// other locked items use normal equip, and required attr 2 or 3
								// means use.
								if (item.getRank() == 900) {
									optionCodes[optionCount++] = 6;
								} else if (item.data.isLocked()) {
									if (item.getRank() == 400) {
										optionCodes[optionCount++] = 5;
									} else {
										optionCodes[optionCount++] = 4;
									}
								} else if (item.data.getRequiredAttr() == 2 || item.data.getRequiredAttr() == 3) {
									optionCodes[optionCount++] = 9;
								}
							}
							if (item.data.getKind() == 1) {
								int q = item.data.getRank();
								if (q == 100 || (q >= 200 && q <= 400)) {
									optionCodes[optionCount++] = 13;
								}
							}
							if (item.data.getSocketCount() < item.data.getSocketLimit()) {
								optionCodes[optionCount++] = 7;
							}
							if (item.data.getTaskFlag() == 1) {
								optionCodes[optionCount++] = 10;
							}
							if (item.getWeaponType() == 810) {
								optionCodes[optionCount++] = 14;
							}
							optionCodes[optionCount++] = 1;
							boolean rankDecomposable = false;
							Item2 item2 = item;
							// Decompose is offered only when charges is neither 0 nor 5 and rank
							// is one of 100, 200, 300, 400 or 500.
							if (item.data.getCharges() != 0 && item.data.getCharges() != 5) {
								switch (item2.getRank()) {
								case 400:
								case 300:
								case 200:
								case 100:
								case 500:
									rankDecomposable = true;
									break;
								default:
									break;
								}
							}
							if (rankDecomposable) {
								optionCodes[optionCount++] = 11;
							}
							ItemStats stats = item.data.getStats();
							if (stats != null && stats.getAttrCount() > 0) {
								optionCodes[optionCount++] = 12;
							}
							if (item.data.isUnique()) {
								optionCodes[optionCount++] = 0;
							}
							optionNames = new String[optionCount];
							for (int n = 0; n < optionCount; ++n) {
								optionNames[n] = menuLabels[optionCodes[n]];
							}
							OptionMenu menu = OptionMenu.getMenu();
							menu.setItems(optionNames, -1, -1);
							ScreenManager.getInstance().push(OptionMenu.getMenu());
							this.state = 105;
							return;
						}
					} else if (action.code == 1) {
						ScreenManager.getInstance().pop();
						itemList.setActive(true);
						return;
					}
				} else {
					action = itemList.handleKey2(keyCode);
					if (action.code == 0) {
						itemList.setActive(false);
						// Selecting an item records its id and shows its description. That pushed
						// box is what makes the menu branch above take the next key.
						Item2 item = bag.get(itemList.getPosition());
						this.pendingItemId = item.getTypeId();
						StringBuffer des = item.describe();
						if (item.data.extAttrs != null) {
							des.append(item.data.extAttrs.describe());
						}
						MessageBox.getAltInstance().setArrowMessageWithStyle(des.toString(), (byte) 1);
						ScreenManager.getInstance().push(MessageBox.getAltInstance());
						return;
					} else if (action.code == 1) {
						this.state = 102;
						return;
					}
					if (keyCode == 11) {
						this.openPackSort();
						return;
					}
				}
			} else if (this.state == 105) {
				if (action.code == 1) {
					// After popping the menu, the description box is on top again. The list is
					// therefore left inactive even though resetToMainList activates it.
					ScreenManager.getInstance().pop();
					this.resetToMainList((byte) 101);
					itemList.setActive(false);
				} else if (action.code == 0) {
					// Removes both the menu and the description box beneath it before acting.
					ScreenManager.getInstance().popTwice(2);
					Item2 item = ItemManager.getInstance().get(itemList.getPosition());
					// action.param is the menu position; optionCodes maps it back to the option
					// code used by the branches below.
					int option = optionCodes[action.param];
					if (option == 0) {
						StringBuffer buf = new StringBuffer();
						buf.append("确定要丢弃【");
						buf.append(item.getName());
						buf.append("】?");
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
						ScreenManager.getInstance().push(MessageBox.getAltInstance());
						confirmAction = 0;
						this.state = 104;
						return;
					} else if (option == 1) {
						this.useSelection = new PhrasePicker();
						this.useSelection.setMode((byte) 0);
						this.useSelection.show(item);
						this.state = stateUseWait;
						return;
					} else if (option == 2) {
						// 鉴定
						this.pendingItemId = item.getTypeId();
						MessageRouter.getGroupHandler().identifyReplied = false;
						BasePacket s = MessageRouter.getGroupHandler();
						short itemType = item.getTypeId();
						NetMessage packet = new NetMessage();
						packet.setId(806);
												// Two-byte payload holding the item type id, written
												// by writeShort.
												packet.setPayload(new byte[2]);
						packet.writeShort(itemType);
						s.writeTo(packet);
						this.state = stateEquipWait;
						return;
					} else if (option == 3) {
						// 快捷使用
						if (item.data.getCategory() == 10) {
							GameWorld.getInstance().getPlayer().useItem(item);
							StringBuffer buf = new StringBuffer();
							buf.append("已使用【");
							buf.append(item.getSubName());
							buf.append("】。");
							MessageBox.getInstance().setOkMessage(buf.toString());
							ScreenManager.getInstance().push(MessageBox.getInstance());
							this.state = 103;
							return;
						} else {
							// Items outside category 10 get no action here and return to the list.
							this.resetToMainList((byte) 101);
						}
					} else if (option == 4) {
						// 装备
						MessageRouter.getGroupHandler().equipReplied = false;
						byte kind = item.getSlot();
						MessageRouter.getGroupHandler().sendEquip((byte) 1, item.getTypeId(), kind);
						this.state = stateEquipResult;
						return;
					} else if (option == 5) {
						// 装备
						MessageRouter.getGroupHandler().amuletReplied = false;
						MessageRouter.getGroupHandler().sendAmuletEquip(item.getTypeId());
						this.state = stateEquipAction;
						return;
					} else if (option == 6) {
						// 打开
						MessageRouter.getGroupHandler().openReplied = false;
						BasePacket s = MessageRouter.getGroupHandler();
						short itemType = item.getTypeId();
						NetMessage packet = new NetMessage();
						packet.setId(816);
						packet.setPayload(new byte[2]);
						packet.writeShort(itemType);
						s.writeTo(packet);
						this.state = stateServerWait;
						return;
					} else if (option == 7) {
						// bag.filter(this) builds the candidate list with this screen as filter, so
						// isSelectable decides which items appear in each selection state.
						this.targetBag = bag.filter(this);
						this.selectionList = new PanelScreen(this.targetBag, false);

						this.state = stateSelectTarget;
						return;
					} else if (option == 9) {
						StringBuffer buf = new StringBuffer();
						buf.append("确定使用").append(item.getSubName()).append("？");
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
						ScreenManager.getInstance().push(MessageBox.getAltInstance());
						confirmAction = 2;
						this.state = 104;
						return;
					} else if (option == 10) {
						// 任务
						this.decomposeView = new QuestScreen(item.getTypeId());
						this.state = 111;
						return;
					} else if (option == 11) {
						// 分解
						MessageBox.getAltInstance().setArrowMessage("确认将这件物品进行分解?");
						ScreenManager.getInstance().push(MessageBox.getAltInstance());
						confirmAction = 3;
						this.state = 104;
						return;
					} else if (option == 12) {
						// 移除
						MessageBox.getAltInstance().setArrowMessage("移除会将镶嵌孔内的所有物品摧毁，确认要这么做吗？");
						ScreenManager.getInstance().push(MessageBox.getAltInstance());
						confirmAction = 4;
						this.state = 104;
						return;
					} else if (option == 13) {
						// state is set before filtering, so accepts uses its socket-item rule.
						// Swapping these two lines would give the rank rule instead.
						this.state = stateSelectInlay;
						this.secondaryBag = bag.filter(this);
						this.selectionList = new PanelScreen(secondaryBag, false);
						return;
					} else if (option == 14) {
						// 预览召唤佣兵
						BasePacket s = MessageRouter.getEquipHandler();
						short itemType = item.getTypeId();
						NetMessage packet = new NetMessage();
						// Sent to the equip handler. Its reply is read in update under
						// stateSummonSelect.
						packet.setId(100);
						packet.writeShort(itemType);
						s.writeTo(packet);
						this.state = stateSummonSelect;
						return;
					}
				}
			} else if (state == 103) {
				// ok
				if (action.code == 1) {
					ScreenManager.getInstance().pop();
					itemList.setActive(true);
					this.state = 101;
				}
			} else if (state == 104) {
				if (action.code == 0) {
					// ok
					ScreenManager.getInstance().pop();
					Item2 item = ItemManager.getInstance().get(itemList.getPosition());
					if (confirmAction == 0) {
						// Unprotected items are discarded at once using their own kind as the
						// slot. Protected items first open AmountInput, limited to exactly that
						// kind, and the chosen value is sent instead.
						if (!item.isProtected()) {
							selectedSlot = item.getKind();
							MessageRouter.getGroupHandler().sendDiscard(item.getTypeId(), selectedSlot);
							MessageRouter.getGroupHandler().ready = false;
							this.state = stateDiscardDone;
						} else {
							AmountInput.getInstance().setRange(item.getKind(), item.getKind());
							ScreenManager.getInstance().push(AmountInput.getInstance());
							this.state = stateIdentifyWait;
						}
						return;
					} else if (confirmAction == 2) {
						MessageRouter.getGroupHandler().useReplied = false;
						BasePacket s = MessageRouter.getGroupHandler();
						short itemType = item.getTypeId();
						NetMessage packet = new NetMessage();
						packet.setId(818);
						packet.setPayload(new byte[2]);
						packet.writeShort(itemType);
						s.writeTo(packet);
						this.state = stateServerWait;
					} else if (confirmAction == 3) {
						// 分解
						MessageRouter.getRankHandler().hasTarget = false;
						BasePacket s = MessageRouter.getRankHandler();
						short itemType = item.getTypeId();
						NetMessage packet = new NetMessage();
						packet.setId(5124);
						packet.writeShort(itemType);
						s.writeTo(packet);
						this.state = stateServerWait;
					} else if (confirmAction == 4) {
						// 移除物品
						MessageRouter.getRankHandler().hasNote = false;
						BasePacket s = MessageRouter.getRankHandler();
						short itemType = item.getTypeId();
						NetMessage packet = new NetMessage();
						packet.setId(5174);
						packet.writeShort(itemType);
						s.writeTo(packet);
						this.state = stateServerWait;
					}
				} else if (action.code == 1) {
					// cancel
					ScreenManager.getInstance().pop();
					this.resetToMainList((byte) 101);
					return;
				}
			} else if (state == stateIdentifyWait) {
				if (action.code == 1) {
					ScreenManager.getInstance().pop();
					itemList.setActive(true);
					this.state = 101;
				} else if (action.code == 0) {
					ScreenManager.getInstance().pop();
					Item2 item = ItemManager.getInstance().get(itemList.getPosition());
					// The value chosen in AmountInput becomes the slot byte for the discard.
					selectedSlot = (byte) action.param;
					MessageRouter.getGroupHandler().sendDiscard(item.getTypeId(), selectedSlot);
					MessageRouter.getGroupHandler().ready = false;
					this.state = stateDiscardDone;
				}
				return;
			} else if (state == stateUseWait) {
				// Keys go only to the picker here. A confirm waits for the guild handler's reply
				// in stateSortWait.
				action = useSelection.handleInput(keyCode);
				if (action.code == 0) {
					// 尝试使用
					this.state = this.stateSortWait;
				} else if (action.code == 1) {
					// 退出
					itemList.setActive(true);
					state = 101;
				}
			} else if (state == stateSelectTarget) {
				action = selectionList.handleInput(keyCode);
				if (action.code == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					StringBuffer buf = new StringBuffer();
					buf.append("是否确定在");
					buf.append(target.getDisplayName());
					buf.append("上镶嵌【").append(item.getName()).append("】?");
					// The confirmation is not pushed onto the overlay stack. render draws it
					// directly in stateConfirmEmbed, and onKey sends keys straight to it.
					MessageBox.getAltInstance().setArrowMessage(buf.toString());
					this.state = stateConfirmEmbed;
					return;
				} else if (action.code == 1) {
					// cancel
					this.resetToMainList((byte) 101);
					return;
				}
			} else if (state == this.stateSelectInlay) {
				action = selectionList.handleInput(keyCode);
				if (action.code == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					// When the chosen item carries enchant text, the confirmation is shown right
					// away and the enchant name becomes the text to send. Otherwise packet 66 asks
					// the server which choices apply to the target.
					if (item.data.getEnchant() != null && item.data.getEnchant().text != null) {
						StringBuffer buf = new StringBuffer();
						buf.append("是否确定使用");
						buf.append(item.getDisplayName());
						buf.append("对").append(target.getDisplayName());
						buf.append(MarkupText.itemTextTag(16711680, item.data.getEnchant().text));
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
						pendingText = item.data.getEnchant().name;
						// phase remembers the state to return to if the confirmation is cancelled.
						phase = state;
						state = stateConfirmSelect;
					} else {
						MessageRouter.getRankHandler().hasPairs = false;
						BasePacket s = MessageRouter.getRankHandler();
						short itemType = target.getTypeId();
						NetMessage packet = new NetMessage();
						packet.setId(66);
						packet.writeShort(itemType);
						s.writeTo(packet);// 如果没有则直接使用
						state = stateInlayWait;
					}
					return;
				} else if (action.code == 1) {
					// cancel
					this.resetToMainList((byte) 101);
					return;
				}
			} else if (state == stateSelectFromList) {
				action = OptionMenu.getList().handleKey2(keyCode);
				if (action.code == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					StringBuffer buf = new StringBuffer();
					buf.append("是否确定使用");
					buf.append(item.getDisplayName());
					buf.append("对").append(target.getDisplayName());
					// The keys are shown to the player. The pairValues entry at the same index is
					// the text that gets sent.
					buf.append(MarkupText.itemTextTag(16711680, MessageRouter.getRankHandler().pairKeys[action.param]));
					MessageBox.getAltInstance().setArrowMessage(buf.toString());
					pendingText = MessageRouter.getRankHandler().pairValues[action.param];
					phase = state;
					state = stateConfirmSelect;
					return;
				} else if (action.code == 1) {
					// cancel
					state = this.stateSelectInlay;
				}
			} else if (state == stateConfirmSelect) {
				action = MessageBox.getAltInstance().handleKey2(keyCode);
				if (action.code == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					MessageRouter.getRankHandler().hasTail = false;
					BasePacket s = MessageRouter.getRankHandler();
					short target2 = target.getTypeId();
					short item2 = item.getTypeId();
					String text = pendingText;
					NetMessage packet = new NetMessage();
					// Carries target id, item id and the pending text. The reply arrives as the
					// tail fields read under stateInlayWait.
					packet.setId(64);
					packet.writeShort(target2);
					packet.writeShort(item2);
					packet.writeString(text);
					s.writeTo(packet);
					state = stateInlayWait;
				} else if (action.code == 1) {
					// Cancel returns to whichever selection state opened the confirmation.
					state = this.phase;
				}
			} else if (state == this.stateConfirmEmbed) {
				// ok
				action = MessageBox.getAltInstance().handleKey2(keyCode);
				if (action.code == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					MessageRouter.getRankHandler().hasSource = false;
					BasePacket s = MessageRouter.getRankHandler();
					short target2 = target.getTypeId();
					short item2 = item.getTypeId();
					NetMessage packet = new NetMessage();
					packet.setId(5126);
					// Four-byte payload holding two shorts: target id, then the embedded item id.
					packet.setPayload(new byte[4]);
					packet.writeShort(target2);
					packet.writeShort(item2);
					s.writeTo(packet);
					this.state = stateConfirmServer;
				} else if (action.code == 1) {
					// cancel
					this.state = stateSelectTarget;
					return;
				}
			} else if (this.state == stateSummonShow) {
				// Confirming the preview reuses the use confirmation (confirmAction 2), which
				// sends packet 818 on OK. Key 22 closes it. Both paths restore the hint text
				// replaced when the preview opened.
				if(keyCode == 5 || keyCode == 21){
					StringBuffer buf = new StringBuffer();
					buf.append("确定使用").append(ItemManager.getInstance().get(itemList.getPosition()).getSubName()).append("？");
					MessageBox.getAltInstance().setArrowMessage(buf.toString());
					ScreenManager.getInstance().push(MessageBox.getAltInstance());
					confirmAction = 2;
					this.state = 104;
					ScreenPainter.showMessage(new StringBuffer("按").append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("开始选择，按").append(GameConfig.starKeyLabel).append("整理背包").toString());
				} else if(keyCode == 22){
					ScreenManager.getInstance().pop();
					this.itemList.setActive(true);
					this.state = 101;
					ScreenPainter.showMessage(new StringBuffer("按").append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("开始选择，按").append(GameConfig.starKeyLabel).append("整理背包").toString());
				}
			}
		}
	}

	/**
	 * Pushes a HelpItem overlay that update pops when the sort reply arrives. The flag is cleared
	 * before the request so an earlier reply is not taken for this one.
	 */
	private void openPackSort() {
		ScreenManager.getInstance().push(new HelpItem());
		MessageRouter.getGroupHandler().sortReplied = false;
		MessageRouter.getGroupHandler().requestSort((byte) 0);
		this.state = statePackOrganize;
	}

	/**
	 * The argument is not read. The state always becomes 101 and the list is reactivated.
	 */
	private void resetToMainList(byte keepState) {
		this.state = 101;
		itemList.setActive(true);
	}

	@Override
	public final void render(Graphics g) {
		// Draw order matters. The tab bar and list come first, then the wait bars and overlay
		// stack, and last the views drawn outside the stack, so those stay on top.
		ScreenPainter.drawTabBar(g, state == 102);
		if (state == stateSelectTarget || state == stateSelectInlay || state == stateSelectFromList || state == stateInlayWait) {
			selectionList.paint(g);
		} else {
			itemList.draw(g);
		}
		if (state == stateInlayWait) {
			ScreenPainter.drawWaitBarLeft(g);
		} else if (state == stateSelectFromList) {
			OptionMenu.getList().draw(g);
		}
		ScreenPainter.drawMessage(g);
		if ((state == stateDiscardDone) || (state == stateEquipResult) || (state == stateEquipAction) || (state == stateServerWait) || (state == stateConfirmServer) || (state == stateEquipWait)) {
			ScreenPainter.drawWaitBarLeft(g);
		}
		ScreenManager.getInstance().drawAll(g);
		if (state == stateUseWait) {
			useSelection.paint(g);
		} else if (state == stateSortWait) {
			useSelection.paint(g);
			ScreenPainter.drawWaitBarLeft(g);
		} else if ((state == stateConfirmEmbed) || (state == stateConfirmSelect)) {
			MessageBox.getAltInstance().draw(g);
		} else if (state == 111) {
			decomposeView.paint(g);
		}
		// Summon preview panel: name on top, the animated preview in the middle once it exists,
		// and the duration below.
		if (state == stateSummonShow) {
			UiAssets.drawBoxAlpha(g, 0x1e, 0x44, 0xb4, 0xd2, 0, 0xcc);
			Painter.drawText(g, new StringBuffer("名字:").append(MessageRouter.getEquipHandler().optionData.name).toString(), 0x78, 0x5c, 33, 0xfff000);
			UiAssets.drawNewBox(g, 0x20, 0x5c, 0xb0);
			if (MessageRouter.getEquipHandler().optionData.preview != null) {
				if (!MessageRouter.getEquipHandler().optionData.facePart.isReady()) {
					MessageRouter.getEquipHandler().optionData.facePart.load();
					MessageRouter.getEquipHandler().optionData.hairPart.load();
				}
				MessageRouter.getEquipHandler().optionData.preview.draw(g, 0x78, 0xdc);
			}
			UiAssets.drawNewBox(g, 0x20, 0xfe, 0xb0);
			Painter.drawText(g, new StringBuffer("时效:").append(MessageRouter.getEquipHandler().optionData.time).toString(), 0x78, 0x116, 33, 0xfff000);
		}
	}

	/**
	 * Filter used by bag.filter. In stateSelectInlay it keeps weapon type 1111, or 1112 when the
	 * item has enchant data. In every other state it keeps ranks 500, 600 and 700. Callers must
	 * set the state before filtering.
	 */
	public final boolean accepts(Item2 item) {
		if (this.state == stateSelectInlay) {
			if (item.getWeaponType() == 1111 || (item.getWeaponType() == 1112 && item.data.getEnchant() != null)) {
				return true;
			} else {
				return false;
			}
		} else {
			switch (item.getRank()) {
			case 500:
			case 600:
			case 700:
				return true;

			default:
				return false;
			}
		}
	}
}
