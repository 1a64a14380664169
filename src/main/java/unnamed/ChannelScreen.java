/*
 * Runs a chat screen with one message list per tab in menuCodes, each a Channel capped at maxItems
 * ChatItems. New messages arrive through pushMessage, render draws the tab bar, the visible list
 * and an overlay chosen by state, and onKey runs a state machine. In the home state keys switch
 * tabs or open a tab menu; in the select state they move between rows and the links in a row or
 * open a row menu; in state 111 they go to an embedded panel. Menu entries are bytes indexing
 * menuLabels, and executeAction turns the chosen one into a form, a pushed screen or a network
 * message. update polls the guild handler for replies and for pendingError, and getInstance
 * creates one shared instance on first use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChannelScreen extends Screen {

	/**
	 * State codes compared with the inherited state field. The literals 103 (message box shown),
	 * 106 (ScreenManager overlay drawn) and 111 (embedded panel gets keys and updates) are used
	 * directly elsewhere.
	 */
	private byte stateHome = 0;
	private byte stateSelect = 1;
	private byte stateInputText = 3;
	private byte stateInputList = 4;
	private byte stateResult = 5;
	private byte stateNotice = 6;
	/**
	 * One entry per tab: its length sets how many Channel lists exist and the highest tab index,
	 * and it is handed to ScreenPainter as the tab pages.
	 */
	public static final byte[] menuCodes;
	/**
	 * Indexed by the bytes in popupActions, so every action code used must be below the array
	 * length of 33.
	 */
	private static final String[] menuLabels;


	/**
	 * State to return to when a panel or message box closes; -1 means none, and closing a message
	 * box then falls back to home.
	 */
	private byte returnState = -1;
	/**
	 * Per-channel cap; when a list already holds this many rows, pushMessage sets an offset before
	 * adding.
	 */
	private byte maxItems = 30;
	private Channel[] channels;

	/**
	 * Read and cleared by update: 0 is dropped silently, while 1, 2, 4, 5 and 7 open a message box
	 * with matching text.
	 */
	private static byte pendingError = -1;
	private BasePanel2 panel;
	/**
	 * Set by invalidate; the next onEnter then opens tab 3 instead of the last tab.
	 */
	private boolean needsRefresh = false;
	/**
	 * Reset to -1 by onEnter; if it holds another value when the player backs out of the home
	 * state, pop runs twice.
	 */
	private static int pendingCode;

	/**
	 * List area geometry, fixed once in the constructor and shared by drawing and popup placement.
	 */
	private int listLeft;
	private int listTop;
	private int listHeight;
	private int listWidth;
	private int rowHeight;
	private int rowsPerPage;

	/**
	 * Index of the visible tab, kept between 0 and menuCodes.length - 1 by the tab-switching keys.
	 */
	private byte selectedChannel;
	/**
	 * Action codes of the open menu, each an index into menuLabels; null when no menu is open.
	 */
	private byte[] popupActions;
	/**
	 * Position and labels of the last tab menu, saved so action 14 can open RelationScreen2 at the
	 * same spot.
	 */
	private int popupX;
	private int popupY;
	private String[] popupItems;


	private static ChannelScreen instance;
	private MuteScreen subPanel;
	/**
	 * Set when action 3 pushes BattleFlowScreen and cleared in onExit; while set, render skips the
	 * row menu and re-syncs the tab page only under the condition at render's start.
	 */
	private boolean popupFlag = false;

	/**
	 * Empties every channel, clears the refresh flag and drops the reference to the next screen.
	 */
	public final void resetAll() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].reset();
		}
		needsRefresh = false;
		next = null;
	}

	public final byte getSelectedChannel() {
		return selectedChannel;
	}

	/**
	 * Example: on a 240x320 screen with a line height of 16, listWidth is 240 - 32 = 208,
	 * listHeight is 320 - 35 - 40 = 245 and rowsPerPage is 245 / 16 = 15.
	 */
	private ChannelScreen() {
		int count = menuCodes.length;

		listLeft = 16;
		listTop = 35;
		listWidth = GameConfig.screenWidth - 2 * listLeft;
		listHeight = GameConfig.screenHeight - listTop - 40;
		rowHeight = FontMetrics.lineHeight;
		rowsPerPage = listHeight / rowHeight;

		// Creates one Channel per tab, each holding up to maxItems rows and showing rowsPerPage
		// rows at a time.
		if (channels == null) {
			channels = new Channel[count];
			for (int i = 0; i < count; i++) {
				channels[i] = new Channel(maxItems, rowsPerPage);
			}
		}

		instance = this;
	}

	public static ChannelScreen getInstance() {
		if (instance == null) {
			instance = new ChannelScreen();
		}
		return instance;
	}

	/**
	 * Marks the game state manager busy unless the player is auto-fighting, clears pendingCode,
	 * and returns to the home state. It then reloads the tab pages and shows the hint line, which
	 * reads "left/right selects channel, up/down selects player".
	 */
	public final void onEnter() {
		if (!GameWorld.getInstance().getPlayer().isAutoFight()) {
			GameStateManager.getInstance().setBusy(true);
		}

		pendingCode = -1;
		if (needsRefresh) {
			selectedChannel = 3;
			needsRefresh = false;
		}

		refreshList();

		ScreenPainter.loadPages(menuCodes);
		ScreenPainter.showMessage(new StringBuffer().append(GameConfig.leftRightKeyLabel)
				.append("选择频道，").append(GameConfig.upDownKeyLabel).append("选择对应玩家").toString());
	}

	/**
	 * Switches tabs from outside: refreshList returns to home, and the tab bar page is moved to
	 * match.
	 */
	public final void selectChannel(byte param) {
		selectedChannel = param;
		refreshList();
		ScreenPainter.setPageIndex(param);
	}

	/**
	 * Returns to home and, for the visible tab, sets the list up again and clears each row's
	 * highlight and link selection so no earlier selection survives.
	 */
	private void refreshList() {
		state = stateHome;
		if (channels[selectedChannel].size() > 0) {
			channels[selectedChannel].setup(true, false);

			for (int i = 0; i < channels[selectedChannel].size(); i++) {
				ChatItem tempItem = channels[selectedChannel].getItem(i);
				tempItem.getBehavior().setHighlight(false);
				tempItem.getBehavior().clearSelection();
			}
		}
	}

	/**
	 * Adds a message to a channel, adjusting offset and selection first when the channel is full.
	 */
	public final void pushMessage(int channelIdx, ChatItem item) {
		Channel tempChannel = channels[channelIdx];
		byte tempSelect = tempChannel.getSelectedIndex();

		// On the visible tab, a full list also moves the selection. In channel 0, a selection of
		// -1 gives offset 1, a selection of 0 or 1 gives offset 1 or 2, and a higher selection
		// gives offset 1 with the selection lowered by one (5 becomes 4). Other channels do the
		// same with base offset 0, and only selection 0 gives offset 1.
		if (channelIdx == selectedChannel) {
			if (tempChannel.size() >= maxItems) {
				if (channelIdx == 0) {
					if (tempSelect == -1) {
						tempChannel.setOffset(1);
					} else if (tempSelect == 0) {
						tempChannel.setOffset(tempSelect + 1);
					} else if (tempSelect == 1) {
						tempChannel.setOffset(tempSelect + 1);
					} else {
						tempChannel.setOffset(1);
						tempChannel.setSelectedIndex((byte) (tempSelect - 1));
					}
				} else if (tempSelect == -1) {
					tempChannel.setOffset(0);
				} else if (tempSelect == 0) {
					tempChannel.setOffset(tempSelect + 1);
				} else {
					tempChannel.setOffset(0);
					tempChannel.setSelectedIndex((byte) (tempSelect - 1));
				}
			}

			tempChannel.add(item);

			// With no row selected, the list is laid out afresh; otherwise update is used so the
			// selected row is kept.
			if (tempSelect == -1) {
				tempChannel.setup(true, false);
			} else {
				tempChannel.update();
			}
		} else {
			// Hidden tabs only get the same base offset (1 for channel 0, 0 for the others) and
			// the new item; their selection is left alone.
			if (tempChannel.size() >= maxItems) {
				if (channelIdx == 0) {
					tempChannel.setOffset(1);
				} else {
					tempChannel.setOffset(0);
				}
			}
			tempChannel.add(item);
		}
	}

	/**
	 * Draw order matters: frame, tab bar (highlighted only in home), list border, hint line, then
	 * the list clipped to its area.
	 */
	public final void render(Graphics g) {
		ScreenPainter.drawScreen(g, 4);

		if (!popupFlag || getNext() != null && getNext() instanceof BattleFlowScreen && getNext().getState() == 101) {
			ScreenPainter.setPageIndex(selectedChannel);
		}

		ScreenPainter.drawTabBar(g, state == stateHome);
		ScreenPainter.drawBorderedRect(g, listLeft - 8, listTop - 4,
				listWidth + 16, listHeight + 8,
				0x232d28, 0xff);


		ScreenPainter.drawMessage(g);

		if (channels[selectedChannel].size() > 0) {
			g.setClip(listLeft, listTop, listWidth, listHeight);
		}
		channels[selectedChannel].draw(g, listLeft, listTop, listWidth, rowHeight);

		// At most one of these overlays is drawn, chosen by state: message box, embedded panel, or
		// the wait bar shown while the view request of action 10 is pending.
		if (state == 103 || state == stateNotice) {
			MessageBox.getInstance().draw(g);
		} else if (state == 111) {
			panel.paint(g);
		} else if (state == stateResult) {
			ScreenPainter.drawWaitBarLeft(g);
		}

		// The clip is reset before the menus so they can be drawn outside the list box.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		if (popupActions != null) {
			if (state == stateInputText) {
				g.setColor(0xffffff);
				OptionMenu.getMenu().draw(g);
			} else if (state == stateInputList) {
				g.setColor(0xffffff);
				// While BattleFlowScreen is pushed from the row menu, the row menu stays hidden
				// behind it.
				if (!popupFlag) {
					OptionMenu.getMenu().draw(g);
				}
			}
		}


		if (state == 106) {
			ScreenManager.getInstance().drawAll(g);
		}
	}

	/**
	 * Dispatches a key by state. Menu, select, notice and panel states take every key; the other
	 * states fall through to the key-specific branches lower down.
	 */
	public final void onKey(int key) {
		if (state == stateHome) {
			// In home, the settings key mapped to 4 leaves the screen, and key 3 is ignored.
			if (SettingsScreen.keyToSetting(key) == 4) {
				pop();
				return;
			}
			if (key == 3) {
				return;
			}
		}
		if (state == stateInputText) {
			// Result code 0 means an entry was chosen and runs its action by index; code 1 means
			// the menu was dismissed, which returns to home.
			KeyResult tempResult = OptionMenu.getMenu().handleKey2(key);
			if (tempResult.code == 0) {
				executeAction(tempResult.param);
				return;
			}
			if (tempResult.code == 1) {
				state = stateHome;
				popupActions = null;
			}
		} else if (state == stateInputList) {
			KeyResult tempResult = OptionMenu.getMenu().handleKey2(key);
			if (tempResult.code == 0) {
				executeAction(tempResult.param);
				return;
			}
			// Dismissing a row menu goes back to row selection, not home.
			if (tempResult.code == 1) {
				state = stateSelect;
				popupActions = null;
			}
		} else if (state == stateSelect) {
			// Opens the row menu only when a row is selected, that row has a selected link, and
			// the link has values.
			if (key == 21 || key == 5) {
				byte tempIndex = channels[selectedChannel].getSelectedIndex();
				if (tempIndex >= 0) {
					ChatItem tempItem = channels[selectedChannel].getItem(tempIndex);
					if (tempItem.getBehavior().getSelectedIndex() >= 0) {
						int[] params = tempItem.getBehavior().getSelectedValues();
						if (params != null) {
							buildPopup(params);
							state = stateInputList;
						}
					}
				}
			} else if (key == 22) {
				state = stateHome;
				int tempCount = channels[selectedChannel].size();
				byte tempSelect = channels[selectedChannel].getSelectedIndex();
				if (tempCount > 0) {
					ChatItem tempItem = channels[selectedChannel].getItem(tempSelect);
					tempItem.getBehavior().setHighlight(false);
					tempItem.getBehavior().clearSelection();
				}
				channels[selectedChannel].setSelectedIndex((byte) -1);
			} else if (key == 3) {
				int tempCount = channels[selectedChannel].size();
				// At the end of the list this key returns home; otherwise the channel moves its
				// own selection.
				if (channels[selectedChannel].isAtEnd()) {
					state = stateHome;
					channels[selectedChannel].setSelectedIndex((byte) -1);
					ChatItem tempItem = channels[selectedChannel].getItem(tempCount - 1);
					tempItem.getBehavior().clearSelection();
				} else {
					channels[selectedChannel].handleKey(key);
				}
			} else if (key == 1) {
				channels[selectedChannel].handleKey(key);
			} else if (key == 0) {
				byte tempSelect = channels[selectedChannel].getSelectedIndex();
				ChatItem tempItem = channels[selectedChannel].getItem(tempSelect);
				// The row first tries to move to an earlier link; the list moves only when the row
				// has none left.
				if (!tempItem.getBehavior().selectPreviousLink()) {
					int tempCount = channels[selectedChannel].size();
					// Moving on from the last row also returns home; a row with an earlier link
					// moves to that link instead.
					if (tempSelect == tempCount - 1) {
						state = stateHome;
						channels[selectedChannel].setup(false, false);
						tempItem = channels[selectedChannel].getItem(tempCount - 1);
						tempItem.getBehavior().clearSelection();
					} else {
						channels[selectedChannel].handleKey(key);
					}
				}
			} else if (key == 2) {
				channels[selectedChannel].handleKey(key);
			}
		} else if (state == stateNotice) {
			// Closing the notice reopens the row menu that led to it.
			KeyResult tempResult = MessageBox.getInstance().handleKey2(key);
			if (tempResult.code == 1) {
				state = stateInputList;
			}
		} else if (state == 111) {
			// Code 1 closes the panel and restores returnState. An EquipmentScreen also needs the
			// tab pages reloaded and is dropped.
			KeyResult tempResult = panel.handleInput(key);
			int tempCode = tempResult.code;
			if (tempCode == 1) {
				if (panel instanceof EquipmentScreen) {
					ScreenPainter.loadPages(menuCodes);
					ScreenPainter.setPageIndex(selectedChannel);
					panel = null;
				}
				state = returnState;
				returnState = -1;
				subPanel = null;
			} else if (tempCode == 0) {
				// Code 0 from an ItemUseMenu returns at once. When subPanel is set (a mute panel),
				// the result is shown in a message box that later returns to row selection.
				if (panel instanceof ItemUseMenu) {
					state = returnState;
					returnState = -1;
				}
				if (subPanel != null) {
					state = 103;
					returnState = stateSelect;
					subPanel = null;
				}
			}
		} else if (key == 12) {
			// key 12 is ignored here
		} else if (key == 21 || key == 5) {
			// In home, keys 21 and 5 build the tab menu; tab 0 is blocked while the game state
			// manager reports state 3.
			if (state == stateHome) {
				if (GameStateManager.getInstance().getState() == 3 && selectedChannel == 0) {
					return;
				}
				
				byte selectedChannel = this.selectedChannel;
				ChannelScreen self = this;
				if (selectedChannel >= 0) {
					self.popupActions = null;

					// Each tab gets its own action list, for example tab 3 gets send message,
					// history, friends, rebates, clear and blacklist list.
					if (selectedChannel == 0) {
						self.popupActions = new byte[1];
						self.popupActions[0] = 29;
					} else if (selectedChannel == 3) {
						self.popupActions = new byte[6];
						self.popupActions[0] = 11;
						self.popupActions[1] = 9;
						self.popupActions[2] = 14;
						self.popupActions[3] = 19;
						self.popupActions[4] = 6;
						self.popupActions[5] = 8;
					} else if (selectedChannel == 1) {
						// Opening the tab 1 menu also sends message id 48 with kind 0 through the
						// guild handler.
						BasePacket msgPacket = MessageRouter.getGuildHandler();
						NetMessage msg = new NetMessage();
						msg.setKind((byte) 0x00);
						msg.setId(48);
						msgPacket.writeTo(msg);


						self.popupActions = new byte[5];
						self.popupActions[3] = 23;
						self.popupActions[4] = 6;
						self.popupActions[0] = 0;
						self.popupActions[1] = 1;
						self.popupActions[2] = 16;
					} else if (selectedChannel == 2) {

						self.popupActions = new byte[6];
						self.popupActions[0] = 0;
						self.popupActions[1] = 1;
						self.popupActions[2] = 17;
						self.popupActions[3] = 16;
						self.popupActions[4] = 18;
						self.popupActions[5] = 6;
					} else if (selectedChannel == 5) {

						self.popupActions = new byte[6];
						self.popupActions[0] = 0;
						self.popupActions[1] = 1;
						self.popupActions[2] = 26;
						self.popupActions[3] = 18;
						self.popupActions[4] = 25;
						self.popupActions[5] = 6;
					} else if (selectedChannel == 4 && TeamList.getInstance().getCount() > 0 && TeamList.getInstance().isPlayerLeader()) {

						if (TeamList.stateCode == 4) {
							self.popupActions = new byte[6];
							self.popupActions[0] = 0;
							self.popupActions[1] = 1;
							self.popupActions[2] = 20;
							self.popupActions[3] = 24;
							self.popupActions[4] = 25;
							self.popupActions[5] = 6;
						} else {
							self.popupActions = new byte[5];
							self.popupActions[0] = 0;
							self.popupActions[1] = 1;
							self.popupActions[2] = 24;
							self.popupActions[3] = 25;
							self.popupActions[4] = 6;
						}
					} else if (selectedChannel == 4) {
						self.popupActions = new byte[4];
						self.popupActions[0] = 0;
						self.popupActions[1] = 1;
						self.popupActions[2] = 25;
						self.popupActions[3] = 6;
					} else {

						self.popupActions = new byte[3];
						self.popupActions[0] = 0;
						self.popupActions[1] = 1;
						self.popupActions[2] = 6;
					}
				}

				// The menu sits under the tab, clamped to the list's right edge. Example with
				// charWidth 12, listLeft 16 and listWidth 208 on tab 5: 24 + 6 + 144 + 2 = 176,
				// and 176 + 60 exceeds 224, so x becomes 164.
				int popupXPos = 2 * FontMetrics.charWidth + FontMetrics.charWidth / 2
						+ 3 * (self.selectedChannel - 1) * FontMetrics.charWidth + 2;
				int actionHeight = 3 + self.rowHeight;
				int popupWidth = 5 * FontMetrics.charWidth;
				if (popupXPos + popupWidth > self.listLeft + self.listWidth) {
					popupXPos = self.listLeft + self.listWidth - popupWidth;
				}

				// The labels are saved with the position so action 14 can reuse them.
				self.popupItems = self.buildLabels();
				self.popupX = popupXPos;
				self.popupY = actionHeight;
				OptionMenu.getMenu().setItems(self.buildLabels(), popupXPos, actionHeight);
				state = stateInputText;
			} else {
				// The same keys close a message box, returning to returnState or to home.
				if (state == 103) {
					if (returnState >= 0) {
						state = returnState;
						returnState = -1;
					} else {
						state = stateHome;
					}
				}
			}
		} else if (key == 22) {
			// Backing out of home clears the visible tab's selection and removes highlights from
			// every row of every tab before popping.
			if (state == stateHome) {
				ChannelScreen self = this;
				Screen tempNext = this.previous;

				self.channels[self.selectedChannel].setSelectedIndex((byte) -1);
				self.channels[self.selectedChannel].setup(true, false);
				self.state = stateHome;

				for (int i = 0; i < self.channels.length; i++) {
					for (int j = 0; j < self.channels[i].size(); j++) {
						ChatItem tempItem = self.channels[i].getItem(j);
						tempItem.getBehavior().setHighlight(false);
					}
				}

				self.pop();

				if (pendingCode != -1) {
					pop();
				}
			} else if (state == 103) {
				if (returnState >= 0) {
					state = returnState;
					returnState = -1;
				} else {
					state = stateHome;
				}
			}
		} else if (key == 1) {
			// Enters row selection at the last row, with that row's first link selected.
			if (state == 0) {
				if (channels[selectedChannel].size() > 0) {
					state = stateSelect;
					channels[selectedChannel].setSelectedIndex((byte) (channels[selectedChannel].size() - 1));
					byte tempSelect = channels[selectedChannel].getSelectedIndex();
					ChatItem tempItem = channels[selectedChannel].getItem(tempSelect);
					tempItem.getBehavior().selectFirstLink();
					channels[selectedChannel].update();
				}
			}
		} else if (key == 0) {
			// Keys 0 and 2 step between tabs with no wrap-around, laying out the new tab afresh.
			if (state == 0 && selectedChannel > 0) {
				selectedChannel = (byte) (selectedChannel - 1);
				channels[selectedChannel].setup(true, false);
			}
		} else if (key == 2) {
			if (state == 0 && selectedChannel < menuCodes.length - 1) {
				selectedChannel = (byte) (selectedChannel + 1);
				channels[selectedChannel].setup(true, false);
			}
		}
	}

	/**
	 * Builds the row menu from the selected link's values; the top byte of params[0] chooses the
	 * kind: 99 (player), 98, or any other.
	 */
	private void buildPopup(int[] params) {
		int popupType = params[0] >> 24;
		if (popupType == 99) {
			int target = params[1];
			popupActions = null;
			// The player's own name offers only emote and tease.
			if (target == GameWorld.getInstance().getPlayer().getId()) {
				popupActions = new byte[2];
				popupActions[0] = 1;
				popupActions[1] = 32;
			} else {
				// Other players get seven entries. Tabs 1 and 2 with GameConfig.ready give
				// [2,1,3,4,21,22,15], tab 4 gives [2,1,3,27,4,21,15], and any other tab gives
				// [2,1,3,4,21,15,32].
				if (GameConfig.ready && (selectedChannel == 1 || selectedChannel == 2)) {
					popupActions = new byte[7];
					popupActions[5] = 22;
					popupActions[6] = 15;
				} else if (selectedChannel == 4) {
					popupActions = new byte[7];
					popupActions[6] = 15;
				} else {
					popupActions = new byte[7];
					popupActions[5] = 15;
					popupActions[6] = 32;
				}
				popupActions[0] = 2;
				popupActions[1] = 1;
				popupActions[2] = 3;
				if (selectedChannel == 4) {
					popupActions[3] = 27;
					popupActions[4] = 4;
					popupActions[5] = 21;
				} else {
					popupActions[3] = 4;
					popupActions[4] = 21;
				}
			}
		} else if (popupType == 98) {
			// Kind 98 offers only action 12 (submit question); any other kind offers only action
			// 10 (view).
			popupActions = new byte[1];
			popupActions[0] = 12;
		} else {
			popupActions = new byte[1];
			popupActions[0] = 10;
		}

		// The menu is centred for five characters and opened at the row's measured y, then moved
		// up if it would pass the list bottom. Example with rowHeight 16, 7 entries and y 200: 200
		// + 112 + 10 > 245, so y becomes 200 - 122 + 16 = 94. A result of 16 or less snaps to
		// listTop.
		int popupX = (GameConfig.screenWidth - 5 * FontMetrics.charWidth) / 2;
		int popupY = channels[selectedChannel].measure(listTop, rowHeight);
		int popupHeight = popupActions.length * rowHeight;
		if (popupY + popupHeight + 10 > listHeight) {
			popupY = popupY - (popupHeight + 10) + rowHeight;
		}
		if (popupY <= 16) {
			popupY = listTop;
		}
		OptionMenu.getMenu().setItems(buildLabels(), popupX, popupY);
	}

	/**
	 * Maps each action code to its menuLabels text, keeping the menu order.
	 */
	private String[] buildLabels() {
		String[] labels = new String[popupActions.length];
		for (int i = 0; i < popupActions.length; i++) {
			labels[i] = menuLabels[popupActions[i]];
		}
		return labels;
	}

	/**
	 * Runs the chosen entry, with index being its position in popupActions.
	 */
	private void executeAction(int index) {
		String playerName = null;
		int playerId = -1;

		// These actions work on the player in the selected row's link: values[1] gives the id and
		// the link text gives the name.
		if (popupActions[index] == 2 || popupActions[index] == 3
				|| popupActions[index] == 4 || popupActions[index] == 5
				|| popupActions[index] == 7 || popupActions[index] == 12
				|| popupActions[index] == 15 || popupActions[index] == 22
				|| popupActions[index] == 27 || popupActions[index] == 28) {
			ChatItem tempItem = channels[selectedChannel].getSelectedItem();
			playerId = tempItem.getBehavior().getSelectedValues()[1];
			playerName = tempItem.getBehavior().getSelectedText();
		}
		// the system tab (0) has no channel for emotes (1) or teasing (32): the row menu stays open
		if (selectedChannel == 0 && (popupActions[index] == 1 || popupActions[index] == 32)) {
			return;
		}

		// Most branches either push a screen or set panel with returnState and enter state 111,
		// which then routes keys and updates to that panel.
		switch (popupActions[index]) {
			case 0:
				MessageForm.setMode(selectedChannel);
				MessageForm.setType((byte) 0);
				MessageForm.getInstance().showForm();
				panel = MessageForm.getInstance();
				returnState = 0;
				state = 111;
				return;
			case 1:
				// The return point depends on the menu used. A tab menu returns there, while a row
				// menu returns to row selection and passes the link value on. The earlier return
				// for tab 0 keeps selectedChannel - 1 from being -1.
				returnState = state;
				int floorId = 0;
				byte chatChannel = 0;
				if (returnState == stateInputText) {
					chatChannel = ChatChannel.primaryCodes[selectedChannel - 1];
				} else if (returnState == stateInputList) {
					returnState = stateSelect;
					ChatItem tempItem = channels[selectedChannel].getSelectedItem();
					floorId = tempItem.getBehavior().getSelectedValues()[1];
					chatChannel = ChatChannel.primaryCodes[selectedChannel - 1];
				}
				panel = new ActionListPanel(floorId, chatChannel);
				state = 111;
				return;
			case 2:
				// Chat, view and team each refuse to act on the player's own id and show a message
				// box instead.
				if (GameWorld.getInstance().getPlayer().getId() != playerId) {
					MessageForm.setTarget(playerId, playerName);
					MessageForm.setMode(3);
					MessageForm.setType((byte) 0);
					MessageForm.getInstance().showForm();
					panel = MessageForm.getInstance();
					returnState = stateSelect;
					state = 111;
					return;
				}
				returnState = state;
				MessageBox.getInstance().setOkMessage("不可以和自己聊天");
				state = 103;
				return;
			case 3:
				if (GameWorld.getInstance().getPlayer().getId() != playerId) {
					// popupFlag keeps the row menu hidden behind the pushed screen until onExit
					// clears it.
					popupFlag = true;
					push(new BattleFlowScreen(playerId, (byte) 5, GameConfig.screenWidth >> 1, channels[selectedChannel].measure(listTop, rowHeight)));
					return;
				}
				returnState = state;
				MessageBox.getInstance().setOkMessage("不可以查看自己!");
				state = 103;
				return;
			case 4:
				if (GameWorld.getInstance().getPlayer().getId() != playerId) {
					panel = new ActionRequestScreen((byte) 2, playerId, playerName);
					returnState = stateSelect;
					state = 111;
					return;
				}
				MessageBox.getInstance().setOkMessage("不可以和自己组队。");
				state = 103;
				returnState = state;
				return;
			case 5:
				panel = new FriendActionPanel((byte) 0, playerId, playerName);
				returnState = stateSelect;
				state = 111;
				return;
			case 6:
				// Clears only the visible tab's messages.
				channels[selectedChannel].reset();
				state = stateHome;
				return;
			case 7:
				panel = new FriendActionPanel((byte) 1, playerId, playerName);
				returnState = stateSelect;
				state = 111;
				return;
			case 8:
				push(new RelationScreen2((byte) 0));
				return;
			case 9:
				push(new HistoryScreen());
				return;
			case 10:
				ChatItem tempItem = channels[selectedChannel].getSelectedItem();
				int displayCode = tempItem.getBehavior().getSelectedValues()[1];
				// hasItem is cleared before the request so that update shows only the reply. The
				// request is message id 22 with a payload sized for the row code byte and the link
				// value int. The result state draws the wait bar until the reply arrives.
				MessageRouter.getGuildHandler().hasItem = false;
				
				BasePacket msgPacket = MessageRouter.getGuildHandler();
				byte targetCode = tempItem.getCode();
				int targetId = displayCode;
				byte packetType = targetCode;
				NetMessage msg = new NetMessage();
				msg.setId(22);
				msg.setPayload(new byte[5]);
				msg.writeByte(packetType);
				msg.writeInt(targetId);
				msgPacket.writeTo(msg);
				state = stateResult;
				return;
			case 11:
				MessageForm.setTarget(-1, null);
				MessageForm.setMode(3);
				MessageForm.setType((byte) 1);
				MessageForm.getInstance().showForm();
				panel = MessageForm.getInstance();
				returnState = 0;
				state = 111;
				return;
			case 12:
				MessageForm.setTarget(playerId, playerName);
				MessageForm.setMode(3);
				MessageForm.setType((byte) 2);
				// resultFlag is cleared before sending message id 34. The 106 state then draws the
				// ScreenManager overlay until update sees the flag and opens the form.
				MessageRouter.getGuildHandler().resultFlag = false;
				
				msgPacket = MessageRouter.getGuildHandler();
				msg = new NetMessage();
				msg.setId(34);
				msgPacket.writeTo(msg);
				
				ScreenManager.getInstance().push(new HelpItem());
				state = 106;
				return;
			case 13:
				return;
			case 14:
				push(new RelationScreen2((byte) 1, popupItems, popupX, popupY));
				return;
			case 15:
				// Removes the top ScreenManager screen before opening the report form of type 3.
				ScreenManager.getInstance().pop();
				MessageForm.setTarget(playerId, playerName);
				MessageForm.setMode(3);
				MessageForm.setType((byte) 3);
				MessageForm.getInstance().showForm();
				panel = MessageForm.getInstance();
				returnState = stateSelect;
				state = 111;
				return;
			case 16:
				push(new ColorPickerScreen());
				return;
			case 17:
			case 26:
				push(new BattleResultScreen(selectedChannel, (byte) 1));
				return;
			case 18:
				push(new BattleResultScreen(selectedChannel, (byte) 2));
				return;
			case 19:
				push(new ProfitPanel());
				return;
			case 20:
				panel = new TeamConfirmForm();
				returnState = 0;
				state = 111;
				return;
			case 21:
				// Replaces the open menu with a social submenu: friends and blacklist, plus guild
				// invite on tabs 2, 3 and 4. The state is unchanged, so the same menu state
				// handles the next key.
				popupActions = new byte[2];
				popupActions[0] = 5;
				popupActions[1] = 7;
				if (selectedChannel == 3 || selectedChannel == 2 || selectedChannel == 4) {
					popupActions = new byte[3];
					popupActions[0] = 5;
					popupActions[1] = 7;
					popupActions[2] = 28;
				}

				// actionY holds the horizontal position; placement follows the same rules as
				// buildPopup.
				int actionY = (GameConfig.screenWidth - 5 * FontMetrics.charWidth) / 2;
				int actionHeight = channels[selectedChannel].measure(listTop, rowHeight);
				int menuHeight = popupActions.length * rowHeight;
				if (actionHeight + menuHeight + 10 > listHeight) {
					actionHeight = actionHeight - (menuHeight + 10) + rowHeight;
				}
				if (actionHeight <= 16) {
					actionHeight = listTop;
				}
				OptionMenu.getMenu().setItems(buildLabels(), actionY, actionHeight);
				return;
			case 22:
				subPanel = null;
				// Kept in subPanel as well, so that onKey can tell a mute panel's confirm from
				// other panels.
				subPanel = new MuteScreen(playerId, playerName);
				panel = subPanel;
				returnState = state;
				state = 111;
				return;
			case 23:
				panel = new ItemListPanel();
				returnState = state;
				state = 111;
				return;
			case 24:
				// Placed under the tab with the same formula and clamp as the tab menu.
				int popupX = 2 * FontMetrics.charWidth + FontMetrics.charWidth / 2
						+ 3 * (selectedChannel - 1) * FontMetrics.charWidth + 2;
				int popupY = 3 + rowHeight;
				int popupWidth = 5 * FontMetrics.charWidth;
				if (popupX + popupWidth > listLeft + listWidth) {
					popupX = listLeft + listWidth - popupWidth;
				}

				panel = new ActionRequestScreen((byte) 4, popupX, popupY);
				returnState = stateHome;
				state = 111;
				return;
			case 25:
				MessageRouter.getGuildHandler().sendEdit(selectedChannel, (byte) 1, (byte) -1, (byte) -1, -1);
				return;
			case 27:
				panel = new FriendActionPanel((byte) 2, playerId, playerName);
				returnState = stateSelect;
				state = 111;
				return;
			case 28:
				panel = new ActionRequestScreen((byte) 0, playerId, playerName);
				returnState = stateSelect;
				state = 111;
				return;
			case 29:
				push(new ForumScreen());
				return;
			case 32:
				returnState = state;
				// Works like action 1 but opens ItemUseMenu, also passing the link text when the
				// action came from a row menu.
				int teamId = 0;
				chatChannel = 0;
				if (returnState == stateInputText) {
					chatChannel = ChatChannel.primaryCodes[selectedChannel - 1];
				} else if (returnState == stateInputList) {
					returnState = stateSelect;
					tempItem = channels[selectedChannel].getSelectedItem();
					teamId = tempItem.getBehavior().getSelectedValues()[1];
					chatChannel = ChatChannel.primaryCodes[selectedChannel - 1];
					playerName = tempItem.getBehavior().getSelectedText();
				}
				panel = new ItemUseMenu(teamId, chatChannel, playerName);
				state = 111;
				return;
		}
	}

	/**
	 * Called each frame. It runs the state 106 wait, shows pending errors, then either updates the
	 * panel or polls for the view reply.
	 */
	public final void update() {
		// Ends the wait started by action 12: the overlay is popped and the message form opens as
		// a panel.
		if (state == 106 && MessageRouter.getGuildHandler().resultFlag) {
			MessageRouter.getGuildHandler().resultFlag = false;
			ScreenManager.getInstance().pop();
			MessageForm.getInstance().showForm();
			panel = MessageForm.getInstance();
			returnState = stateSelect;
			state = 111;
		}
		// The unread-chat marks are cleared on every update while this screen is active.
		AlertSettings.getInstance().setPrimaryAlert(false);
		AlertSettings.getInstance().setSecondaryAlert(false);

		// Before showing the message, returnState records the current state so the box can return
		// to it.
		if (pendingError >= 0) {
			String message = null;
			switch (pendingError) {
				case 0:
					pendingError = -1;
					return;
				case 1:
					message = "对方此频道已经关闭";
					break;
				case 2:
					message = "不能找到要发送消息的玩家";
					break;
				case 4:
					message = "你被禁止发言";
					break;
				case 5:
					message = "你没有此频道的发言权限";
					break;
				case 7:
					message = "你当前没有大喇叭";
					break;
				default:
					break;
			}

			returnState = state;
			if (pendingError != -1) {
				MessageBox.getInstance().setOkMessage(message);
				state = 103;
			}
			pendingError = -1;
		}
		
		// The view reply is polled only while no panel is open.
		if (state == 111) {
			panel.update();
		} else {
			UpdatePacket updatePacket = MessageRouter.getGuildHandler();
			if (updatePacket.hasItem) {
				updatePacket.hasItem = false;
				byte resultCode = updatePacket.itemKind;
				StringBuffer resultText = new StringBuffer();
				// Kind 0 shows the item's description in style 1 and drops the item; kind 1 shows
				// "displayed item missing or message expired". Either way the notice state
				// follows.
				if (resultCode == 0) {
					resultText.append((Object) updatePacket.item.describe());
					updatePacket.item = null;
					MessageBox.getInstance().setMessageWithStyle(resultText.toString(), (byte) 1);
				} else if (resultCode == 1) {
					resultText.append("查看的展示物品不存在或此条消息已超时");
					MessageBox.getInstance().setOkMessage(resultText.toString());
				}
				state = stateNotice;
			}
		}
	}

	public final int getListWidth() {
		return listWidth;
	}

	/**
	 * The argument is ignored; the next onEnter opens tab 3.
	 */
	public final void invalidate(boolean refresh) {
		needsRefresh = true;
	}

	public static void setPendingCode(int code) {
		pendingCode = code;
	}

	/**
	 * Restores the hint and tab pages after a pushed screen. If the row menu was open, buildPopup
	 * sends its items to OptionMenu again.
	 */
	public final void onExit() {
		popupFlag = false;
		super.onExit();
		ScreenPainter.showMessage(new StringBuffer().append(GameConfig.leftRightKeyLabel)
				.append("选择频道，").append(GameConfig.upDownKeyLabel).append("选择对应玩家").toString());
		ScreenPainter.loadPages(menuCodes);
		ScreenPainter.setPageIndex(selectedChannel);
		if (state == stateInputList) {
			byte tempIndex = channels[selectedChannel].getSelectedIndex();
			if (tempIndex >= 0) {
				ChatItem tempItem = channels[selectedChannel].getItem(tempIndex);
				if (tempItem.getBehavior().getSelectedIndex() >= 0) {
					int[] params = tempItem.getBehavior().getSelectedValues();
					if (params != null) {
						buildPopup(params);
					}
				}
			}
		}
	}

	/**
	 * Jumps to a tab and clears its selections, then opens an ItemUseMenu panel that returns to
	 * home. The pendingCode parameter hides the static field, which stays unchanged.
	 */
	public final void openWindow(byte channel, int pendingCode, String entries) {
		selectedChannel = channel;
		if (channels[selectedChannel].size() > 0) {
			channels[selectedChannel].setup(true, false);

			for (int i = 0; i < channels[selectedChannel].size(); i++) {
				ChatItem tempItem = channels[selectedChannel].getItem(i);
				tempItem.getBehavior().setHighlight(false);
				tempItem.getBehavior().clearSelection();
			}
		}
		panel = new ItemUseMenu(pendingCode, channel, entries);
		state = 111;
		returnState = stateHome;
	}


	static {
		// Six tabs; the 33 labels cover action codes 0 to 32.
		menuCodes = new byte[]{6, 7, 8, 9, 10, 11};
		menuLabels = new String[]{
				"喊话",
				"做动作",
				"聊天",
				"查看",
				"组队",
				"好友",
				"清空",
				"黑名单",
				"黑名单列表",
				"历史记录",
				"查看",
				"发消息",
				"提交问题",
				"求组",
				"好友",
				"举报",
				"颜色设置",
				"战绩查看",
				"奖励查询",
				"返利记录",
				"转为团队",
				"社交",
				"禁言",
				"管理员",
				"分配设置",
				"掷点",
				"领地信息",
				"召唤",
				"邀请公会",
				"论坛",
				"角色",
				"佣兵",
				"捉弄",

		};

	}

}
