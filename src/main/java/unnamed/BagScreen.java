package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Inventory screen driven by a numeric state machine: onKey moves between states on user input,
 * update() polls reply flags set by the network layer, and render() picks what to draw from the
 * current state. Numeric states 101 (list active), 102 (tab bar), 103 (message shown), 104 (yes/no
 * confirm), 105 (option menu) and 111 (quest view) are literals; the rest are the fields below.
 */
public final class BagScreen extends Screen implements Renderable {

	/**
	 * State constants are per-instance byte fields, not static finals, so they cannot be used as
	 * switch labels; every dispatch uses if/else chains.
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
	 * Indexed by option code, not by menu position: optionCodes[n] selects the label, so codes 4
	 * and 5 both read "装备" and code 8 is an empty entry that onKey never emits.
	 */
	private final String[] menuLabels = { "丢弃", "叫卖", "鉴定", "使用", "装备", "装备", "打开", "镶嵌", "", "使用", "任务", "分解", "移除", "强化", "查看" };

	private String[] optionNames;


	private int[] optionCodes;


	private int optionCount;


	private SellSelector itemList;


	private GameMap bag;


	private PanelScreen selectionList;


	private GameMap targetBag;


	private GameMap secondaryBag;


	private byte selectedSlot;


	private PhrasePicker useSelection;


	private short pendingItemId;


	private byte confirmAction;


	private DialogScreen2 decomposeView;


	private GameStateMessage session;

	private String pendingText;


	@Override
	public final void update() {
		// Waits for the discard reply; the local bag is only changed after the server has
		// answered, using the count saved in selectedSlot.
		if (state == stateDiscardDone) {
			if (GameContext.getSession().ready) {
				StringBuffer buf = new StringBuffer();
				ItemManager.getInstance().consume(itemList.getPosition(), selectedSlot);
				// Reclamps the cursor after removal; update() does the same for states 101, 105
				// and 111, so the position never points past the shrunk list.
				itemList.setPosition(ItemManager.getInstance().size());
				buf.append("物品已丢弃。");
				MessageBox.getInstance().setOkMessage(buf.toString());
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == statePackOrganize) {
			// Pack sort rebuilds the list from scratch because slot order may have changed
			// entirely, so the old cursor position is meaningless.
			if (GameContext.getSession().sortReplied) {
				GameContext.getSession().sortReplied = false;
				PanelManager.getInstance().pop();
				bag = ItemManager.getInstance();
				itemList = new SellSelector(bag, true, ItemManager.getInstance().getCapacity(), (byte) 0, false);
				StringBuffer buf = new StringBuffer();
				buf.append("背包整理完成。");
				MessageBox.getInstance().setOkMessage(buf.toString());
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateSortWait) {
			UpdatePacket sess = GameContext.getUpdatePacket();
			if (sess.resultReady) {
				sess.resultReady = false;
				// resultText is read without a null check and then set to null, so a second reply
				// with resultReady set but no new text would fail on length().
				if (sess.resultText.length() > 0) {
					MessageBox.getInstance().setOkMessage(sess.resultText);
					sess.resultText = null;
				}
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateEquipWait) {
			GameStateMessage s = GameContext.getSession();
			if (s.identifyReplied) {
				s.identifyReplied = false;
				byte result = s.identifyResult;
				StringBuffer sb = new StringBuffer();
				// Result codes: 0 identified, 1 no item at that slot, 2 item needs no
				// identification, 3 no identify scroll. Any other code pushes an empty message
				// box.
				if (result == 0) {
					// 鉴定成功
					ItemManager.getInstance().updateItem(pendingItemId, s.identifiedItem);
					// Identification may reorder or replace the entry, so the cursor is walked
					// back until it sits on pendingItemId again before the description is shown.
					this.trimSelectionToItem();
					sb = s.identifiedItem.describe();
					if (s.identifiedItem.data.extraInfo != null) {
						sb.append(s.identifiedItem.data.extraInfo.getText());
					}
					s.reset();
					MessageBox.getAltInstance().setArrowMessageWithStyle(sb.toString(), (byte) 1);
					PanelManager.getInstance().push(MessageBox.getAltInstance());
					// Returns to 101 rather than 103 so the description stays open in the
					// alternate box over the list, as when the player opens an item normally.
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
					PanelManager.getInstance().push(MessageBox.getInstance());
					this.state = 103;
				}
			}
		} else if (state == stateEquipResult) {
			if (GameContext.getSession().equipReplied) {
				GameContext.getSession().equipReplied = false;
				byte res = GameContext.getSession().equipResult;
				StringBuffer buf = new StringBuffer();
				if (res == 0) {
					// Reads the item at the cursor when the reply arrives, so the cursor must not
					// move between sending the equip request and this reply.
					Item2 item = this.bag.get(itemList.getPosition());
					ItemManager.getInstance().removeItem(item.getTypeId());
					// 实施 装备
					Settings.getInstance().putEquipment(GameContext.getSession().equipSlot, (byte) 1, item);
					buf.append("已装备【").append(item.getName()).append("】。");
				} else {
					buf.append(GameContext.getSession().equipMessage);
					GameContext.getSession().reset();
				}
				MessageBox.getInstance().setOkMessage(buf.toString());
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateEquipAction) {
			if (GameContext.getSession().amuletReplied) {
				GameContext.getSession().amuletReplied = false;
				byte res = GameContext.getSession().amuletResult;
				StringBuffer buf = new StringBuffer();
				// Amulet result codes: 0 equipped, 3 level too low, 4 amulet bar full, 5
				// unidentified, 6 unique-equip limit; other codes are shown raw as "option = n".
				if (res == 0) {
					// success
					Item2 item = this.bag.get(itemList.getPosition());
					ItemManager.getInstance().removeItem(item.getTypeId());
					item.setKind(GameContext.getSession().amuletKind);
					InfoBar.getInstance().equip(item);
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
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateServerWait) {
			// All four reply flags are checked in one pass because open, use, decompose and remove
			// all share stateServerWait; whichever reply arrived sets state 103.
			if (GameContext.getSession().openReplied) {
				GameContext.getSession().openReplied = false;
				MessageBox.getInstance().setOkMessage(GameContext.getSession().openMessage);
				GameContext.getSession().reset();
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
			if (GameContext.getSession().useReplied) {
				GameContext.getSession().useReplied = false;
				bag = ItemManager.getInstance();
				MessageBox.getInstance().setOkMessage(GameContext.getSession().useMessage);
				GameContext.getSession().reset();
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
			if (GameContext.getItemState().decomposeReplied) {
				GameContext.getItemState().decomposeReplied = false;
				MessageBox.getInstance().setOkMessage(GameContext.getItemState().decomposeMessage);
				GameContext.getItemState().reset();
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
			if (GameContext.getItemState().removeReplied) {
				GameContext.getItemState().removeReplied = false;
				MessageBox.getInstance().setOkMessage(GameContext.getItemState().removeMessage);
				GameContext.getItemState().reset();
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == this.stateConfirmServer) {
			ItemState s = GameContext.getItemState();
			if (s.inlayReplied) {
				s.inlayReplied = false;
				if (s.inlayResult == 0) {
					// The bag entry is replaced only on success, so a failed inlay leaves the
					// local item unchanged while its message is still shown.
					bag.updateItem(s.inlayItem.getTypeId(), s.inlayItem);
				}
				MessageBox.getInstance().setOkMessage(s.inlayMessage);
				s.reset();
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if ((state == 101) || (state == 105) || (state == 111)) {
			itemList.setPosition(bag.size());
		}
		if (state == 101) {
			// Type 1 on top means the alternate description box is open; the cursor is kept on the
			// described item while it is visible.
			if (PanelManager.getInstance().getTopType() == 1) {
				this.trimSelectionToItem();
			}
		} else if ((state == 105) || (state == 104)) {
			this.trimSelectionToItem();
		} else if (state == stateInlayWait) {
			if (GameContext.getItemState().optionsReplied) {
				// A reply with no options skips the list and goes back to picking an inlay item;
				// optionsReplied is left set in that case.
				if (GameContext.getItemState().optionCount > 0) {
					GameContext.getItemState().optionsReplied = false;
					ConfirmDialog.getListInstance().setOptions(GameContext.getItemState().optionLabels);
					this.state = stateSelectFromList;
				} else {
					this.state = stateSelectInlay;
				}
			}
			if (GameContext.getItemState().strengthenReplied) {
				byte res = GameContext.getItemState().strengthenResult;
				// Codes 0, 1 and 2 all carry an updated item, so the bag is refreshed for each;
				// other codes only show the message.
				if (res == 0 || res == 1 || res == 2) {
					bag.updateItem(GameContext.getItemState().strengthenItem.getTypeId(), GameContext.getItemState().strengthenItem);
				}

				GameContext.getItemState().strengthenReplied = false;
				MessageBox.getInstance().setOkMessage(GameContext.getItemState().strengthenMessage);
				GameContext.getItemState().reset();
				PanelManager.getInstance().push(MessageBox.getInstance());
				this.state = 103;
			}
		} else if (state == stateSummonSelect) {
			if (GameContext.getPreviewState().previewReplied) {
				GameContext.getPreviewState().previewReplied = false;
				byte res = GameContext.getPreviewState().previewResult;
				if (res == 0){
					// The preview view is built once and reused; both pickers must be loaded
					// before the CharacterPreview is constructed from them.
					if (GameContext.getPreviewState().preview.view == null) {
						if (!GameContext.getPreviewState().preview.hairPicker.isLoaded()) {
							GameContext.getPreviewState().preview.hairPicker.load(false);
						}
						if (!GameContext.getPreviewState().preview.facePicker.isLoaded()) {
							GameContext.getPreviewState().preview.facePicker.load(false);
						}
						GameContext.getPreviewState().preview.view = new CharacterPreview(GameContext.getPreviewState().preview.hairPicker, GameContext.getPreviewState().preview.facePicker);
					}
					GameContext.getPreviewState().preview.view.setAction((byte) 1);
					Draw.showMessage("点击确定后立刻替换当前召唤的佣兵形象.");
					this.state = stateSummonShow;
				} else{
					MessageBox.getInstance().setOkMessage(GameContext.getPreviewState().previewMessage);
					PanelManager.getInstance().push(MessageBox.getInstance());
					this.state = 103;
				}
			}
		} else if (state == stateSummonShow) {
			GameContext.getPreviewState().preview.view.tick();
		}
		if (state == 111) {
			decomposeView.tick();
		}
		// Runs in every state so a sort reply that arrives outside statePackOrganize still
		// refreshes the list when sortResult is 1.
		if (session.sortReplied) {
			session.sortReplied = false;
			if (session.sortResult == 1) {
				itemList.reset(ItemManager.getInstance(), ItemManager.getInstance().getCapacity());
			}
		}
	}

	/**
	 * Steps the cursor backward until it sits on pendingItemId or reaches index 0. If the item is
	 * gone, it stops at 0 without finding a match.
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
		// Entering the screen clears any held key and the panel stack so no dialog from a previous
		// screen receives input here.
		InputState.keyHeld = false;
		this.session = GameContext.getSession();
		AppDisplay.getInstance().setBusy(true);
		PanelManager.getInstance().clear();
		Draw.setKeyCodes(SkillPointScreen.keyCodes);
		Draw.selectTab(1);
		bag = ItemManager.getInstance();
		itemList = new SellSelector(bag, true, ItemManager.getInstance().getCapacity(), (byte) 0, false);
		itemList.setActive(false);
		// Cleared before any sort request so the unconditional check at the end of update() does
		// not act on a stale reply.
		session.sortReplied = false;
		Draw.showMessage(new StringBuffer("按").append(ScreenSize.selectKeyA).append("或").append(ScreenSize.selectKeyB).append("开始选择，按").append(ScreenSize.sortKey).append("整理背包").toString());
		this.state = 102;
	}

	@Override
	public final void onKey(int keyCode) {
		// The quest view takes all input directly and bypasses the panel stack; results 0 and 1
		// both close it.
		if (this.state == 111) {
			Action action = decomposeView.handleInput(keyCode);
			if ((action.result == 0) || (action.result == 1)) {
				this.resetToMainList((byte) 101);
			}
			return;
		} else {
			// Dispatched first so the top panel consumes the key; branches below that need their
			// own widget overwrite action.
			Action action = PanelManager.getInstance().dispatchKey(keyCode);
			if (state == 102) {
				if (SaveScreen.translateKey(keyCode) == 1) {
					pop();
					return;
				}
				action = Draw.handleKey(keyCode);
				if (action.result == 1) {
					PanelManager.getInstance().clear();
					pop();
					return;
				} else if (action.result == 0) {
					// Tab-bar values: 101 and 97 enter the item list, 98 opens the skill point
					// screen, 99 opens the second bag screen.
					if ((action.value == 101) || (action.value == 97)) {
						itemList.setActive(true);
						this.state = 101;
						return;
					} else if (action.value == 98) {
						PanelManager.getInstance().clear();
						this.push(new SkillPointScreen());
						return;
					} else if (action.value == 99) {
						PanelManager.getInstance().clear();
						this.push(new BagScreen2());
						return;
					}
				} else {
					// Key code 11 starts a pack sort, both from the tab bar and from the active
					// list.
					if (keyCode == 11) {
						this.openPackSort();
						return;
					}
				}
			} else if (this.state == 101) {
				if (PanelManager.getInstance().getTopType() == 1) {
					if (action.result == 0) {
						if (ItemManager.getInstance().size() > 0) {
							itemList.setActive(false);
							optionCount = 0;
							Item2 item = ItemManager.getInstance().get(itemList.getPosition());
							// Ten slots are enough: at most one code is added per group below, and
							// no path adds more than ten.
							optionCodes = new int[10];
							if (item.data.getIdentifyState() == 0) {
								optionCodes[optionCount++] = 2;
							}
							if (item.data.getUseType() == 1) {
								optionCodes[optionCount++] = 3;
							} else {
								// Ranks used as item classes here: 900 makes the item openable,
								// and an equipment item of rank 400 goes through the amulet path
								// (code 5) rather than the normal equip path (code 4).
								if (item.getRank() == 900) {
									optionCodes[optionCount++] = 6;
								} else if (item.data.isEquipment()) {
									if (item.getRank() == 400) {
										optionCodes[optionCount++] = 5;
									} else {
										optionCodes[optionCount++] = 4;
									}
								} else if (item.data.getUseType() == 2 || item.data.getUseType() == 3) {
									optionCodes[optionCount++] = 9;
								}
							}
							if (item.data.getIdentifyState() == 1) {
								int q = item.data.getCategory();
								// Strengthen (13) is offered only for identified items whose
								// category is 100 or lies in 200..400.
								if (q == 100 || (q >= 200 && q <= 400)) {
									optionCodes[optionCount++] = 13;
								}
							}
							if (item.data.getSocketCount() < item.data.getSocketLimit()) {
								optionCodes[optionCount++] = 7;
							}
							if (item.data.getQuestFlag() == 1) {
								optionCodes[optionCount++] = 10;
							}
							if (item.getWeaponType() == 810) {
								optionCodes[optionCount++] = 14;
							}
							// Quick-use (1) is always offered; discard (0) is added last so it
							// ends the menu when it appears.
							optionCodes[optionCount++] = 1;
							boolean rankDecomposable = false;
							Item2 item2 = item;
							// Decompose needs slot type other than 0 or 5 and a rank of 100, 200,
							// 300, 400 or 500.
							if (item.data.getSlotType() != 0 && item.data.getSlotType() != 5) {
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
							ItemStats stats = item.data.getSockets();
							if (stats != null && stats.getFilledCount() > 0) {
								optionCodes[optionCount++] = 12;
							}
							if (item.data.isDiscardable()) {
								optionCodes[optionCount++] = 0;
							}
							optionNames = new String[optionCount];
							for (int n = 0; n < optionCount; ++n) {
								optionNames[n] = menuLabels[optionCodes[n]];
							}
							ConfirmDialog menu = ConfirmDialog.getInstance();
							menu.setItems(optionNames, -1, -1);
							PanelManager.getInstance().push(ConfirmDialog.getInstance());
							this.state = 105;
							return;
						}
					} else if (action.result == 1) {
						PanelManager.getInstance().pop();
						itemList.setActive(true);
						return;
					}
				} else {
					action = itemList.handleKey2(keyCode);
					if (action.result == 0) {
						itemList.setActive(false);
						Item2 item = bag.get(itemList.getPosition());
						this.pendingItemId = item.getTypeId();
						StringBuffer des = item.describe();
						if (item.data.extraInfo != null) {
							des.append(item.data.extraInfo.getText());
						}
						MessageBox.getAltInstance().setArrowMessageWithStyle(des.toString(), (byte) 1);
						PanelManager.getInstance().push(MessageBox.getAltInstance());
						return;
					} else if (action.result == 1) {
						this.state = 102;
						return;
					}
					if (keyCode == 11) {
						this.openPackSort();
						return;
					}
				}
			} else if (this.state == 105) {
				if (action.result == 1) {
					PanelManager.getInstance().pop();
					this.resetToMainList((byte) 101);
					itemList.setActive(false);
				} else if (action.result == 0) {
					// Pops both the option menu and the description box under it before the chosen
					// action pushes its own panel.
					PanelManager.getInstance().popTwice(2);
					Item2 item = ItemManager.getInstance().get(itemList.getPosition());
					// action.value is the menu position; optionCodes maps it back to the option
					// code used by the branches below.
					int option = optionCodes[action.value];
					if (option == 0) {
						StringBuffer buf = new StringBuffer();
						buf.append("确定要丢弃【");
						buf.append(item.getName());
						buf.append("】?");
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
						PanelManager.getInstance().push(MessageBox.getAltInstance());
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
						GameContext.getSession().identifyReplied = false;
						Connection2 s = GameContext.getSession();
						short itemType = item.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(806);
						// Identify (806), open (816) and use (818) packets each send two zero
						// bytes before the item id; decompose, remove and preview do not.
						packet.writeBytes(new byte[2]);
						packet.writeShort(itemType);
						s.send(packet);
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
							PanelManager.getInstance().push(MessageBox.getInstance());
							this.state = 103;
							return;
						}
					} else if (option == 4) {
						// 装备
						GameContext.getSession().equipReplied = false;
						byte kind = item.getSlot();
						GameContext.getSession().sendEquip((byte) 1, item.getTypeId(), kind);
						this.state = stateEquipResult;
						return;
					} else if (option == 5) {
						// 装备
						GameContext.getSession().amuletReplied = false;
						GameContext.getSession().sendAmuletEquip(item.getTypeId());
						this.state = stateEquipAction;
						return;
					} else if (option == 6) {
						// 打开
						GameContext.getSession().openReplied = false;
						Connection2 s = GameContext.getSession();
						short itemType = item.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(816);
						packet.writeBytes(new byte[2]);
						packet.writeShort(itemType);
						s.send(packet);
						this.state = stateServerWait;
						return;
					} else if (option == 7) {
						// bag.open(this) builds the candidate list with this screen as filter, so
						// isSelectable decides which items appear in each selection state.
						this.targetBag = bag.open(this);
						this.selectionList = new PanelScreen(this.targetBag, false);

						this.state = stateSelectTarget;
						return;
					} else if (option == 9) {
						StringBuffer buf = new StringBuffer();
						buf.append("确定使用").append(item.getSubName()).append("？");
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
						PanelManager.getInstance().push(MessageBox.getAltInstance());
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
						PanelManager.getInstance().push(MessageBox.getAltInstance());
						confirmAction = 3;
						this.state = 104;
						return;
					} else if (option == 12) {
						// 移除
						MessageBox.getAltInstance().setArrowMessage("移除会将镶嵌孔内的所有物品摧毁，确认要这么做吗？");
						PanelManager.getInstance().push(MessageBox.getAltInstance());
						confirmAction = 4;
						this.state = 104;
						return;
					} else if (option == 13) {
						// The state is set before bag.open so isSelectable sees stateSelectInlay
						// and lists inlay materials instead of socket gems.
						this.state = stateSelectInlay;
						this.secondaryBag = bag.open(this);
						this.selectionList = new PanelScreen(secondaryBag, false);
						return;
					} else if (option == 14) {
						// 预览召唤佣兵
						Connection2 s = GameContext.getPreviewState();
						short itemType = item.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(100);
						packet.writeShort(itemType);
						s.send(packet);
						this.state = stateSummonSelect;
						return;
					}
				}
			} else if (state == 103) {
				// ok
				if (action.result == 1) {
					PanelManager.getInstance().pop();
					itemList.setActive(true);
					this.state = 101;
				}
			} else if (state == 104) {
				if (action.result == 0) {
					// ok
					PanelManager.getInstance().pop();
					Item2 item = ItemManager.getInstance().get(itemList.getPosition());
					if (confirmAction == 0) {
						// Non-stackable items discard their full count directly; stackable ones
						// first ask for an amount, with both bounds set to the current count.
						if (!item.isStackable()) {
							selectedSlot = item.getCount();
							GameContext.getSession().sendDiscard(item.getTypeId(), selectedSlot);
							GameContext.getSession().ready = false;
							this.state = stateDiscardDone;
						} else {
							AmountInput.getInstance().setRange(item.getCount(), item.getCount());
							PanelManager.getInstance().push(AmountInput.getInstance());
							this.state = stateIdentifyWait;
						}
						return;
					} else if (confirmAction == 2) {
						GameContext.getSession().useReplied = false;
						Connection2 s = GameContext.getSession();
						short itemType = item.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(818);
						packet.writeBytes(new byte[2]);
						packet.writeShort(itemType);
						s.send(packet);
						this.state = stateServerWait;
					} else if (confirmAction == 3) {
						// 分解
						GameContext.getItemState().decomposeReplied = false;
						Connection2 s = GameContext.getItemState();
						short itemType = item.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(5124);
						packet.writeShort(itemType);
						s.send(packet);
						this.state = stateServerWait;
					} else if (confirmAction == 4) {
						// 移除物品
						GameContext.getItemState().removeReplied = false;
						Connection2 s = GameContext.getItemState();
						short itemType = item.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(5174);
						packet.writeShort(itemType);
						s.send(packet);
						this.state = stateServerWait;
					}
				} else if (action.result == 1) {
					// cancel
					PanelManager.getInstance().pop();
					this.resetToMainList((byte) 101);
					return;
				}
			} else if (state == stateIdentifyWait) {
				if (action.result == 1) {
					PanelManager.getInstance().pop();
					itemList.setActive(true);
					this.state = 101;
				} else if (action.result == 0) {
					PanelManager.getInstance().pop();
					Item2 item = ItemManager.getInstance().get(itemList.getPosition());
					// The amount is narrowed to a byte, so counts above 127 wrap negative before
					// they are sent and later used for the local consume.
					selectedSlot = (byte) action.value;
					GameContext.getSession().sendDiscard(item.getTypeId(), selectedSlot);
					GameContext.getSession().ready = false;
					this.state = stateDiscardDone;
				}
				return;
			} else if (state == stateUseWait) {
				action = useSelection.handleInput(keyCode);
				if (action.result == 0) {
					// 尝试使用
					this.state = this.stateSortWait;
				} else if (action.result == 1) {
					// 退出
					itemList.setActive(true);
					state = 101;
				}
			} else if (state == stateSelectTarget) {
				action = selectionList.handleInput(keyCode);
				if (action.result == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					StringBuffer buf = new StringBuffer();
					buf.append("是否确定在");
					buf.append(target.getDisplayName());
					buf.append("上镶嵌【").append(item.getName()).append("】?");
					MessageBox.getAltInstance().setArrowMessage(buf.toString());
					this.state = stateConfirmEmbed;
					return;
				} else if (action.result == 1) {
					// cancel
					this.resetToMainList((byte) 101);
					return;
				}
			} else if (state == this.stateSelectInlay) {
				action = selectionList.handleInput(keyCode);
				if (action.result == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					// Items with a preset effect label skip the option request and go straight to
					// confirmation using that effect value.
					if (item.data.getEffect() != null && item.data.getEffect().label != null) {
						StringBuffer buf = new StringBuffer();
						buf.append("是否确定使用");
						buf.append(item.getDisplayName());
						buf.append("对").append(target.getDisplayName());
						buf.append(ColorText.colorTag(16711680, item.data.getEffect().label));
						MessageBox.getAltInstance().setArrowMessage(buf.toString());
						pendingText = item.data.getEffect().value;
						// phase records which selection state to return to if the confirmation is
						// cancelled.
						phase = state;
						state = stateConfirmSelect;
					} else {
						GameContext.getItemState().optionsReplied = false;
						Connection2 s = GameContext.getItemState();
						short itemType = target.getTypeId();
						Packet packet = new Packet();
						packet.setCommand(66);
						// Uses putShort while the other packets use writeShort, and sends the
						// target's id rather than the selected item's.
						packet.putShort(itemType);
						s.send(packet);// 如果没有则直接使用
						state = stateInlayWait;
					}
					return;
				} else if (action.result == 1) {
					// cancel
					this.resetToMainList((byte) 101);
					return;
				}
			} else if (state == stateSelectFromList) {
				// Cancelling the list returns to inlay item selection and leaves the list dialog's
				// contents in place.
				action = ConfirmDialog.getListInstance().handleKey2(keyCode);
				if (action.result == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					StringBuffer buf = new StringBuffer();
					buf.append("是否确定使用");
					buf.append(item.getDisplayName());
					buf.append("对").append(target.getDisplayName());
					buf.append(ColorText.colorTag(16711680, GameContext.getItemState().optionLabels[action.value]));
					MessageBox.getAltInstance().setArrowMessage(buf.toString());
					pendingText = GameContext.getItemState().optionValues[action.value];
					phase = state;
					state = stateConfirmSelect;
					return;
				} else if (action.result == 1) {
					// cancel
					state = this.stateSelectInlay;
				}
			} else if (state == stateConfirmSelect) {
				action = MessageBox.getAltInstance().handleKey2(keyCode);
				if (action.result == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					GameContext.getItemState().strengthenReplied = false;
					Connection2 s = GameContext.getItemState();
					short target2 = target.getTypeId();
					short item2 = item.getTypeId();
					String text = pendingText;
					Packet packet = new Packet();
					packet.setCommand(64);
					packet.writeShort(target2);
					packet.writeShort(item2);
					packet.writeString(text);
					s.send(packet);
					state = stateInlayWait;
				} else if (action.result == 1) {
					state = this.phase;
				}
			} else if (state == this.stateConfirmEmbed) {
				// ok
				action = MessageBox.getAltInstance().handleKey2(keyCode);
				if (action.result == 0) {
					Item2 target = bag.get(itemList.getPosition());
					Item2 item = selectionList.getSelectedItem();
					GameContext.getItemState().inlayReplied = false;
					Connection2 s = GameContext.getItemState();
					short target2 = target.getTypeId();
					short item2 = item.getTypeId();
					Packet packet = new Packet();
					packet.setCommand(5126);
					packet.writeBytes(new byte[4]);
					packet.writeShort(target2);
					packet.writeShort(item2);
					s.send(packet);
					this.state = stateConfirmServer;
				} else if (action.result == 1) {
					// cancel
					this.state = stateSelectTarget;
					return;
				}
			} else if (this.state == stateSummonShow) {
				// Key codes 5 and 21 confirm the summon preview and reuse the confirmed use path
				// (confirmAction 2); key code 22 closes it.
				if(keyCode == 5 || keyCode == 21){
					StringBuffer buf = new StringBuffer();
					buf.append("确定使用").append(ItemManager.getInstance().get(itemList.getPosition()).getSubName()).append("？");
					MessageBox.getAltInstance().setArrowMessage(buf.toString());
					PanelManager.getInstance().push(MessageBox.getAltInstance());
					confirmAction = 2;
					this.state = 104;
					Draw.showMessage(new StringBuffer("按").append(ScreenSize.selectKeyA).append("或").append(ScreenSize.selectKeyB).append("开始选择，按").append(ScreenSize.sortKey).append("整理背包").toString());
				} else if(keyCode == 22){
					PanelManager.getInstance().pop();
					this.itemList.setActive(true);
					this.state = 101;
					Draw.showMessage(new StringBuffer("按").append(ScreenSize.selectKeyA).append("或").append(ScreenSize.selectKeyB).append("开始选择，按").append(ScreenSize.sortKey).append("整理背包").toString());
				}
			}
		}
	}

	private void openPackSort() {
		PanelManager.getInstance().push(new LoadingDialog());
		GameContext.getSession().sortReplied = false;
		GameContext.getSession().requestSort((byte) 0);
		this.state = statePackOrganize;
	}

	/**
	 * keepState is ignored; this always returns to state 101 and reactivates the list.
	 */
	private void resetToMainList(byte keepState) {
		this.state = 101;
		itemList.setActive(true);
	}

	@Override
	public final void render(Graphics g) {
		Draw.drawTabBar(g, state == 102);
		// Selection states draw the candidate list in place of the bag; stateInlayWait keeps it
		// visible behind the wait bar.
		if (state == stateSelectTarget || state == stateSelectInlay || state == stateSelectFromList || state == stateInlayWait) {
			selectionList.paint(g);
		} else {
			itemList.draw(g);
		}
		if (state == stateInlayWait) {
			Draw.drawWaitBarLeft(g);
		} else if (state == stateSelectFromList) {
			ConfirmDialog.getListInstance().draw(g);
		}
		Draw.drawMessage(g);
		if ((state == stateDiscardDone) || (state == stateEquipResult) || (state == stateEquipAction) || (state == stateServerWait) || (state == stateConfirmServer) || (state == stateEquipWait)) {
			Draw.drawWaitBarLeft(g);
		}
		PanelManager.getInstance().drawAll(g);
		if (state == stateUseWait) {
			useSelection.paint(g);
		} else if (state == stateSortWait) {
			useSelection.paint(g);
			Draw.drawWaitBarLeft(g);
		} else if ((state == stateConfirmEmbed) || (state == stateConfirmSelect)) {
			MessageBox.getAltInstance().draw(g);
		} else if (state == 111) {
			decomposeView.paint(g);
		}
		if (state == stateSummonShow) {
			// Fixed pixel layout for the summon preview panel: name line at y 92, character at
			// (120, 220), expiry line at y 278.
			GameUi.drawBoxAlpha(g, 0x1e, 0x44, 0xb4, 0xd2, 0, 0xcc);
			Drawer.drawText(g, new StringBuffer("名字:").append(GameContext.getPreviewState().preview.name).toString(), 0x78, 0x5c, 33, 0xfff000);
			GameUi.drawNewBox(g, 0x20, 0x5c, 0xb0);
			if (GameContext.getPreviewState().preview.view != null) {
				if (!GameContext.getPreviewState().preview.hairPicker.isLoaded()) {
					GameContext.getPreviewState().preview.hairPicker.load(false);
					GameContext.getPreviewState().preview.facePicker.load(false);
				}
				GameContext.getPreviewState().preview.view.paint(g, 0x78, 0xdc);
			}
			GameUi.drawNewBox(g, 0x20, 0xfe, 0xb0);
			Drawer.drawText(g, new StringBuffer("时效:").append(GameContext.getPreviewState().preview.expireText).toString(), 0x78, 0x116, 33, 0xfff000);
		}
	}

	/**
	 * Filter passed to bag.open. In stateSelectInlay it accepts weapon type 1111, or 1112 when the
	 * item has an effect; otherwise it accepts ranks 500, 600 and 700.
	 */
	public final boolean isSelectable(Item2 item) {
		if (this.state == stateSelectInlay) {
			if (item.getWeaponType() == 1111 || (item.getWeaponType() == 1112 && item.data.getEffect() != null)) {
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
