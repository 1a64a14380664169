/*
 * Runs a paged exchange screen as a state machine driven by onKey and update, using the inherited
 * state and phase fields. Selecting a tab page and slot sends request 1344 and waits in state 100
 * until the shared handler sets hasAliasTag. update then calls onExit, which builds the item list
 * from the handler's aliasUnit. Picking an item leads through an optional choice or amount input
 * to a confirmation box (state 104 or 111). That box sends sendAttackOrder and waits in state 106
 * for hasAliasFlag; the reply is shown in state 103 or triggers a second confirmation in state
 * 111. The sprite sheets are static, shared across instances, and built on first entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConsignMenuScreen extends Screen {

	/**
	 * Page definitions passed to ScreenPainter.loadPages on entry and again when onExit restores
	 * the tabs.
	 */
	private byte[] sequenceData = { 21, -4, -3, -20, -17, -16 };
	/**
	 * Shared resource handler. Its alias fields are the channel through which server replies reach
	 * update and onKey.
	 */
	private UnitCommand gameState;

	/**
	 * Slot sent with each request: the page times 5 plus the selected position in the page.
	 */
	private byte slotIndex = 0;
	private byte currentPage = 0;
	private ConsignItemList itemList;
	private ConsignItemList stockList;
	private ItemBag stockData;
	private SpriteFrame[][] leftSlots;
	private SpriteFrame[][] rightSlots;
	private boolean confirming;
	/**
	 * Both sheets use the same image and the same 20 frame rectangles. layoutB's rectangles are
	 * layoutA's moved down by 66 pixels.
	 */
	private static SpriteSheet2 layoutA;
	private static SpriteSheet2 layoutB;
	/**
	 * Choice sent with the exchange order. confirmExchange resets it to 1 when the item cannot
	 * take a choice.
	 */
	private byte pendingChoice = 1;
	private MessageBox dialog;

	public ConsignMenuScreen() {
		this.gameState = MessageRouter.getResourceHandler();
	}

	public final void onEnter() {
		GameStateManager.getInstance().setBusy(true);
		// The stock list starts as an empty bag and is shown while a slot request is pending.
		this.stockData = new ItemBag((short) 42);
		this.stockList = new ConsignItemList(this, this.stockData, true);
		ScreenPainter.loadPages(this.sequenceData);
		this.currentPage = ScreenPainter.getPageIndex();
		// Built only once until the exit key clears both sheets, so later instances reuse the
		// loaded image.
		if (layoutA == null) {
			layoutA = new SpriteSheet2();
			layoutB = new SpriteSheet2();
			layoutB.image = layoutA.image = UiAssets.loadUiImage("consignmenu");

			short[][] c = new short[20][];
			c[0] = new short[] { 0, 0, 23, 11 };
			c[1] = new short[] { 23, 0, 23, 11 };
			c[2] = new short[] { 46, 0, 23, 11 };
			c[3] = new short[] { 69, 0, 23, 11 };
			c[4] = new short[] { 46, 33, 23, 11 };
			c[5] = new short[] { 47, 55, 24, 11 };
			c[6] = new short[] { 71, 55, 24, 11 };
			c[7] = new short[] { 95, 55, 24, 11 };
			c[8] = new short[] { 119, 55, 24, 11 };
			c[9] = new short[] { 23, 55, 23, 11 };
			c[10] = new short[] { 69, 33, 23, 11 };
			c[11] = new short[] { 92, 33, 23, 11 };
			c[12] = new short[] { 115, 33, 23, 11 };
			c[13] = new short[] { 0, 55, 23, 11 };
			c[14] = new short[] { 92, 0, 23, 11 };
			c[15] = new short[] { 115, 44, 23, 11 };
			c[16] = new short[] { 69, 44, 23, 11 };
			c[17] = new short[] { 92, 44, 23, 11 };
			c[18] = new short[] { 139, 0, 23, 11 };
			c[19] = new short[] { 139, 11, 23, 11 };
			layoutA.frames = c;
			c = new short[20][];
			c[0] = new short[] { 0, 66, 23, 11 };
			c[1] = new short[] { 23, 66, 23, 11 };
			c[2] = new short[] { 46, 66, 23, 11 };
			c[3] = new short[] { 69, 66, 23, 11 };
			c[4] = new short[] { 46, 99, 23, 11 };
			c[5] = new short[] { 47, 121, 24, 11 };
			c[6] = new short[] { 71, 121, 24, 11 };
			c[7] = new short[] { 95, 121, 24, 11 };
			c[8] = new short[] { 119, 121, 24, 11 };
			c[9] = new short[] { 23, 121, 23, 11 };
			c[10] = new short[] { 69, 99, 23, 11 };
			c[11] = new short[] { 92, 99, 23, 11 };
			c[12] = new short[] { 115, 99, 23, 11 };
			c[13] = new short[] { 0, 121, 23, 11 };
			c[14] = new short[] { 92, 66, 23, 11 };
			c[15] = new short[] { 115, 110, 23, 11 };
			c[16] = new short[] { 69, 110, 23, 11 };
			c[17] = new short[] { 92, 110, 23, 11 };
			c[18] = new short[] { 139, 66, 23, 11 };
			c[19] = new short[] { 139, 77, 23, 11 };
			layoutB.frames = c;
		}

		// Frames for each page's slot row: pages 0-2 hold 5 slots, page 3 holds 3, and pages 4 and
		// 5 hold 2 each. onKey sets ScreenPainter's item count to these same sizes.
		this.leftSlots = new SpriteFrame[6][];
		this.rightSlots = new SpriteFrame[6][];

		int row;
		for (row = 0; row < 3; ++row) {
			this.leftSlots[row] = new SpriteFrame[5];
			this.rightSlots[row] = new SpriteFrame[5];
		}

		this.leftSlots[3] = new SpriteFrame[3];
		this.rightSlots[3] = new SpriteFrame[3];
		this.leftSlots[4] = new SpriteFrame[2];
		this.rightSlots[4] = new SpriteFrame[2];
		this.leftSlots[5] = new SpriteFrame[2];
		this.rightSlots[5] = new SpriteFrame[2];
		int[] frameIds = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

		// Pages 0-3 take frames page * 5 + slot, so page 3 gets frames 15-17. Page 4 uses frames
		// 18 and 19, and page 5 uses 18 and 17.
		for (row = 0; row < 6; ++row) {
			for (int t = 0; t < 5; ++t) {
				if (row == 3) {
					this.leftSlots[row][0] = new SpriteFrame(layoutA, frameIds[row * 5]);
					this.rightSlots[row][0] = new SpriteFrame(layoutB, frameIds[row * 5]);
					this.leftSlots[row][1] = new SpriteFrame(layoutA, frameIds[row * 5 + 1]);
					this.rightSlots[row][1] = new SpriteFrame(layoutB, frameIds[row * 5 + 1]);
					this.leftSlots[row][2] = new SpriteFrame(layoutA, frameIds[row * 5 + 2]);
					this.rightSlots[row][2] = new SpriteFrame(layoutB, frameIds[row * 5 + 2]);
				} else if (row == 4) {
					this.leftSlots[row][0] = new SpriteFrame(layoutA, frameIds[18]);
					this.rightSlots[row][0] = new SpriteFrame(layoutB, frameIds[18]);
					this.leftSlots[row][1] = new SpriteFrame(layoutA, frameIds[19]);
					this.rightSlots[row][1] = new SpriteFrame(layoutB, frameIds[19]);
				} else if (row == 5) {
					this.leftSlots[row][0] = new SpriteFrame(layoutA, frameIds[18]);
					this.rightSlots[row][0] = new SpriteFrame(layoutB, frameIds[18]);
					this.leftSlots[row][1] = new SpriteFrame(layoutA, frameIds[17]);
					this.rightSlots[row][1] = new SpriteFrame(layoutB, frameIds[17]);
				} else {
					this.leftSlots[row][t] = new SpriteFrame(layoutA, frameIds[row * 5 + t]);
					this.rightSlots[row][t] = new SpriteFrame(layoutB, frameIds[row * 5 + t]);
				}
			}
		}

		// Entry starts on the tab row (state 102) with five items and no selection, then
		// immediately requests the first slot.
		ScreenPainter.setItemCount(5);
		ScreenPainter.setSelectedIndex((byte) -1);
		state = 102;
		this.enterSelection();
	}

	/**
	 * Replaces the screen stack with the stock list and a HelpItem. It records the current state
	 * in phase so onExit can return to it. For example, page 2 with slot 3 selected gives
	 * slotIndex 13, and page 2 with no selection gives 10.
	 */
	private void enterSelection() {
		ScreenManager.getInstance().clear();
		ScreenManager.getInstance().push(this.stockList);
		ScreenManager.getInstance().push(new HelpItem());
		phase = state;
		if (ScreenPainter.getSelectedIndex() < 0) {
			this.slotIndex = (byte) (this.currentPage * 5);
		} else {
			this.slotIndex = (byte) (this.currentPage * 5 + ScreenPainter.getSelectedIndex());
		}

		// The flag is cleared before sending, so only the reply to this request ends the wait in
		// state 100.
		this.gameState.hasAliasTag = false;
		BasePacket client = this.gameState;
		short x = Screen.context.getX();
		short y = Screen.context.getY();
		// request 1344 carries the position and the selected slot
		NetMessage request = new NetMessage();
		request.setId(1344);
		request.writeShort(x);
		request.writeShort(y);
		request.writeByte(this.slotIndex);
		client.writeTo(request);
		state = 100;
	}

	/**
	 * Polls the handler once per frame. In state 106, a reply first pops the HelpItem pushed when
	 * the order was sent. aliasFlag 0 shows aliasTag in an OK dialog (state 103). aliasFlag 1
	 * shows it in a confirmation box (state 111), whose OK resends the order with a final flag of
	 * 1.
	 */
	public final void update() {
		if (state == 100 && this.gameState.hasAliasTag) {
			this.gameState.hasAliasTag = false;
			this.onExit();
		}

		if (state == 106 && this.gameState.hasAliasFlag) {
			this.gameState.hasAliasFlag = false;
			ScreenManager.getInstance().pop();
			if (this.gameState.aliasFlag == 0) {
				this.dialog = new MessageBox();
				this.dialog.setOkMessage(this.gameState.aliasTag);
				state = 103;
			} else if (this.gameState.aliasFlag == 1) {
				MessageBox.getAltInstance().setArrowMessage(this.gameState.aliasTag);
				ScreenManager.getInstance().push(MessageBox.getAltInstance());
				state = 111;
			}
		}

	}

	/**
	 * The item is read from aliasUnit at the list's selected index. A tradable item of kind 0 or 1
	 * with mode 0 first asks for an amount between 1 and its stack count, and the state is left
	 * unchanged. Every other case ends in the confirmation box in state 104.
	 */
	private void confirmExchange(byte mode) {
		NpcTemplate item = (NpcTemplate) this.gameState.aliasUnit.get(this.itemList.getSelectedIndex());
		if (item.isTradable() && item.getKind() <= 1) {
			if (mode == 0) {
				AmountInput.getInstance().setRange(1, item.data.getStackCount());
				ScreenManager.getInstance().push(AmountInput.getInstance());
				return;
			}
		} else {
			this.pendingChoice = 1;
		}

		MessageBox.getAltInstance().setArrowMessage("确定兑换这件物品吗？");
		ScreenManager.getInstance().push(MessageBox.getAltInstance());
		state = 104;
	}

	/**
	 * States: 102 is the tab row, 107 the slot row, 101 the item list and its pop-ups, 104 and 111
	 * the confirmations, and 103 the result dialog. Cancelling 104 or 111, and dismissing 103, all
	 * fall through to the final state = 101.
	 */
	public final void onKey(int input) {
		KeyResult keyResult;
		NpcTemplate item;
		if (state == 102) {
			keyResult = ScreenPainter.handlePageCommand(input);
			this.currentPage = ScreenPainter.getPageIndex();
			if (keyResult.code == 0) {
				// Param 101 or 97 moves focus from the tabs to the slots, selecting slot 0 if none
				// is selected. Any other code 0 means the page changed, so the item count is reset
				// to that page's size and a new request is sent.
				if (keyResult.param == 101 || keyResult.param == 97) {
					if (ScreenPainter.getSelectedIndex() < 0) {
						ScreenPainter.setSelectedIndex((byte) 0);
					} else {
						ScreenPainter.setSelectedIndex(ScreenPainter.getSelectedIndex());
					}

					this.confirming = true;
					state = 107;
					return;
				}

				if (ScreenPainter.getPageIndex() == 3) {
					ScreenPainter.setItemCount(3);
				} else if (ScreenPainter.getPageIndex() != 4 && ScreenPainter.getPageIndex() != 5) {
					ScreenPainter.setItemCount(5);
				} else {
					ScreenPainter.setItemCount(2);
				}

				ScreenPainter.setSelectedIndex((byte) -1);
				this.enterSelection();
				return;
			}

			// Leaving the screen drops both static sprite sheets, so the next onEnter rebuilds
			// them.
			if (input == 22) {
				layoutA = null;
				layoutB = null;
				ScreenManager.getInstance().clear();
				this.pop();
			}
		} else {
			if (state == 107) {
				keyResult = ScreenPainter.handleItemCommand(input);
				if (keyResult.code == 0) {
					// Focus moves into the item list only when the last reply contained items.
					if (keyResult.param == 97 || keyResult.param == 101) {
						if (this.gameState.aliasUnit.size() <= 0) {
							return;
						}

						this.confirming = false;
						this.itemList.setActive(true);
						this.itemList.moveTo(this.itemList.top);
						state = 101;
						return;
					}

					// Params 98 and 99 change slot and re-request. Because state is 107 here,
					// phase becomes 107 and the reply returns focus to the slots.
					if (keyResult.param == 98 || keyResult.param == 99) {
						this.enterSelection();
						return;
					}
				} else if (keyResult.code == 1 || input == 3) {
					this.confirming = false;
					state = 102;
				}
			} else if (state == 101) {
				keyResult = ScreenManager.getInstance().dispatchKey(input);
				// Top type 5 hands its param to pendingChoice and confirmExchange. Top type 1 goes
				// on to confirmExchange with mode 0. Otherwise the list itself has focus: code 0
				// shows the item's full description, adding baseInfo when present, and code 1
				// returns to the slot row.
				if (ScreenManager.getInstance().getTopType() == 5) {
					if (keyResult.code == 0) {
						ScreenManager.getInstance().pop();
						this.pendingChoice = (byte) keyResult.param;
						this.confirmExchange((byte) keyResult.param);
						return;
					}

					if (keyResult.code == 1) {
						ScreenManager.getInstance().pop();
						state = 101;
					}
				} else if (ScreenManager.getInstance().getTopType() == 1) {
					if (keyResult.code == 0) {
						ScreenManager.getInstance().pop();
						this.confirmExchange((byte) 0);
						return;
					}

					if (keyResult.code == 1) {
						ScreenManager.getInstance().pop();
					}
				} else {
					if (keyResult.code == 0) {
						item = (NpcTemplate) this.gameState.aliasUnit.get(this.itemList.getSelectedIndex());
						if (item.baseInfo != null) {
							MessageBox.getAltInstance()
									.setArrowMessageWithStyle(
											item.data.describeFull(null, (byte) -1, true).append(item.baseInfo.describe())
													.toString(),
											(byte) 1);
						} else {
							MessageBox.getAltInstance().setArrowMessageWithStyle(
									item.data.describeFull(null, (byte) -1, true).toString(), (byte) 1);
						}

						ScreenManager.getInstance().push(MessageBox.getAltInstance());
						return;
					}

					if (keyResult.code == 1) {
						this.itemList.setActive(false);
						this.confirming = true;
						state = 107;
						return;
					}
				}

				return;
			}

			if (state == 104) {
				keyResult = ScreenManager.getInstance().dispatchKey(input);
				if (keyResult.code == 0) {
					ScreenManager.getInstance().pop();
					item = (NpcTemplate) this.gameState.aliasUnit.get(this.itemList.getSelectedIndex());
					this.gameState.hasAliasFlag = false;
					// The order carries the position, slot, item rank and pendingChoice, with a
					// final flag of 0. The HelpItem stays on the stack until update pops it when
					// hasAliasFlag arrives.
					this.gameState.sendAttackOrder(Screen.context.getX(), Screen.context.getY(), this.slotIndex,
							item.rank, this.pendingChoice, (byte) 0);
					ScreenManager.getInstance().push(new HelpItem());
					state = 106;
					return;
				}

				// Codes other than 0 and 1 leave the confirmation on screen.
				if (keyResult.code != 1) {
					return;
				}

				ScreenManager.getInstance().pop();
			} else if (state == 111) {
				keyResult = ScreenManager.getInstance().dispatchKey(input);
				if (keyResult.code == 0) {
					ScreenManager.getInstance().pop();
					item = (NpcTemplate) this.gameState.aliasUnit.get(this.itemList.getSelectedIndex());
					this.gameState.hasAliasFlag = false;
					// Same order as state 104 but with a final flag of 1, sent after the server
					// asked for a second confirmation.
					this.gameState.sendAttackOrder(Screen.context.getX(), Screen.context.getY(), this.slotIndex,
							item.rank, this.pendingChoice, (byte) 1);
					ScreenManager.getInstance().push(new HelpItem());
					state = 106;
					return;
				}

				if (keyResult.code != 1) {
					return;
				}

				ScreenManager.getInstance().pop();
			} else if (state == 103) {
				// Only code 0 or 1 closes the result dialog; any other key keeps state 103.
				if (this.dialog.handleKey2(input).code != 0 && this.dialog.handleKey2(input).code != 1) {
					return;
				}
			} else {
				return;
			}

			state = 101;
		}

	}

	/**
	 * The tab bar is drawn as focused only in state 102. The slot row comes from the current
	 * page's frames, and the result dialog is drawn last so it appears over the stacked screens.
	 */
	public final void render(Graphics g) {
		ScreenPainter.drawTabBar(g, state == 102);
		ScreenPainter.drawItemRow(g, this.leftSlots[ScreenPainter.getPageIndex()],
				this.rightSlots[ScreenPainter.getPageIndex()], false, this.confirming);
		ScreenPainter.drawStartHint(g);
		ScreenManager.getInstance().drawAll(g);
		if (state == 103) {
			if (this.dialog != null) {
				this.dialog.draw(g);
			}
		}

	}

	public final void onExit() {
		// State 100 means the reply has arrived. The item list is rebuilt from aliasUnit in an
		// inactive state, the state saved in phase is restored, and the list replaces the stock
		// list and HelpItem. In any other state the tab pages and current page are reloaded and
		// the existing list is pushed again.
		if (state == 100) {
			this.itemList = null;
			this.itemList = new ConsignItemList(this, this.gameState.aliasUnit, true);
			this.itemList.setActive(false);
			state = phase;
			ScreenManager.getInstance().clear();
			ScreenManager.getInstance().push(this.itemList);
		} else {
			ScreenPainter.loadPages(this.sequenceData);
			ScreenPainter.setPageIndex(this.currentPage);
			ScreenManager.getInstance().clear();
			ScreenManager.getInstance().push(this.itemList);
		}

	}
}
