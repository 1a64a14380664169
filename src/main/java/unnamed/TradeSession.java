/*
 * Runs a trade with another player as a small state machine on the state field inherited from
 * Screen: 101 waits for a key, 102 shows the action menu, 103 the bag item picker, 104 the money
 * input and 105 the closing message box. onEnter clears the trade flags of the shared trade
 * handler, whose fields hold the partner's side. update polls those flags each frame and opens the
 * closing box once the trade has ended or a notice has come. The player's own offer, lock and
 * confirm are kept here and sent through the same handler, and render draws both sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The trade with another player. Each side puts in bag items and money, locks its offer and
 * then confirms; the trade handler reports the partner's offer, lock and confirm and the end of
 * the trade. The partner's name, group, tier and level are set before the screen opens.
 */
public final class TradeSession extends Screen {
	public static byte tradeGroup;
	private static String partnerName;
	private static byte partnerTier;
	private static byte partnerLevel;

	/**
	 * The add-item action opens the picker only while the offer holds fewer than six items.
	 */
	private static final int MAX_ITEMS = 6;
	/** Trade message ids: the handler group 11 in the high byte. */
	private static final int MSG_OFFER = 2832;
	private static final int MSG_LOCK = 2834;
	private static final int MSG_CONFIRM = 2836;
	private static final int MSG_CANCEL = 2838;
	/**
	 * Entries in the order doAction takes them: 0 add item, 1 set money, 2 lock, 3 confirm, 4
	 * cancel.
	 */
	private static final String[] ACTIONS = {"\u653e\u5165\u7269\u54c1", "\u653e\u5165\u91d1\u94b1", "\u9501\u5b9a", "\u786e\u8ba4\u4ea4\u6613", "\u53d6\u6d88\u4ea4\u6613"};

	private TradePacketHandler handler;
	private ItemBag offer;
	private int money;
	private boolean locked;
	private boolean confirmed;
	private PanelScreen picker;
	private MessageBox box;

	public static void setName(String name) {
		partnerName = name;
	}

	public static void setTier(byte tier) {
		partnerTier = tier;
	}

	public static void setLevel(byte level) {
		partnerLevel = level;
	}

	public final void onEnter() {
		// Clearing every flag first keeps a result or notice left from an earlier trade from
		// closing this one at once.
		handler = MessageRouter.getTaskHandler();
		handler.hasItemList = false;
		handler.tradeLocked = false;
		handler.tradeConfirmed = false;
		handler.tradeFinished = false;
		handler.hasTradeRequest = false;
		handler.tradeMoney = 0;
		handler.tradeItemSize = 0;
		offer = new ItemBag((short) MAX_ITEMS);
		state = 101;
	}

	public final void update() {
		// Once the end box is open, later results are ignored, so the box text is not replaced.
		if (state == 105) {
			return;
		}
		if (handler.tradeFinished) {
			handler.tradeFinished = false;
			// Result code 0 shows the fixed success text; any other code shows the handler's
			// message.
			showEnd(handler.tradeResultCode == 0 ? "\u4ea4\u6613\u6210\u529f\u3002" : handler.tradeMessage);
		} else if (handler.hasTradeRequest) {
			// The partner left the trade; the handler holds the notice.
			handler.hasTradeRequest = false;
			showEnd(handler.tradeRequester);
		}
	}

	public final void onKey(int key) {
		if (state == 101) {
			if (key == 21 || key == 5) {
				OptionMenu.getMenu().setItems(ACTIONS, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
				state = 102;
			} else if (key == 22) {
				cancel();
			}
		} else if (state == 102) {
			// Code 0 is a chosen entry whose index goes to doAction; code 1 closes the menu; any
			// other code keeps it open.
			KeyResult result = OptionMenu.getMenu().handleKey2(key);
			if (result.code == 0) {
				state = 101;
				doAction(result.param);
			} else if (result.code == 1) {
				state = 101;
			}
		} else if (state == 103) {
			KeyResult result = picker.handleInput(key);
			if (result.code == 0) {
				// The whole offer is sent again, not just the new item.
				offer.add(picker.getSelectedItem());
				sendOffer();
				picker = null;
				state = 101;
			} else if (result.code == 1) {
				picker = null;
				state = 101;
			}
		} else if (state == 104) {
			KeyResult result = AmountInput.getInstance().handleKey2(key);
			if (result.code == 0) {
				// The amount replaces the earlier one; doAction set the input's range to 0 through
				// the player's money.
				money = AmountInput.getInstance().getValue();
				sendOffer();
				state = 101;
			} else if (result.code == 1) {
				state = 101;
			}
		} else if (state == 105) {
			// Any result code other than 2 closes the box and leaves the trade through
			// BattleState.reset.
			if (box.handleKey2(key).code != 2) {
				BattleState.getInstance().reset();
			}
		}
	}

	/** The offer can change only until it is locked; confirming needs both offers locked. */
	private void doAction(int action) {
		if (action == 4) {
			cancel();
		} else if (locked && action < 3) {
			ChatManager.getInstance().addMessage("\u4ea4\u6613\u5df2\u9501\u5b9a\u3002");
		} else if (action == 0) {
			if (offer.size() < MAX_ITEMS) {
				picker = new PanelScreen(ItemManager.getInstance().filter(null));
				state = 103;
			}
		} else if (action == 1) {
			AmountInput.getInstance().setRange(0, GameWorld.getInstance().getPlayer().getMoney());
			state = 104;
		} else if (action == 2) {
			locked = true;
			send(MSG_LOCK);
		} else if (action == 3 && !confirmed) {
			// Both locks are needed: locked here but handler.tradeLocked false gives only the
			// notice. Once confirmed is set, a later confirm does nothing.
			if (locked && handler.tradeLocked) {
				confirmed = true;
				send(MSG_CONFIRM);
			} else {
				ChatManager.getInstance().addMessage("\u53cc\u65b9\u9501\u5b9a\u540e\u624d\u80fd\u786e\u8ba4\u3002");
			}
		}
	}

	/** Money, then the item count and each item as type id and count. */
	private void sendOffer() {
		NetMessage msg = new NetMessage();
		msg.setId(MSG_OFFER);
		// Example: money 500 and one item gives int 500, byte 1, then that item's short type id
		// and byte count.
		msg.writeInt(money);
		msg.writeByte((byte) offer.size());
		for (int i = 0; i < offer.size(); i++) {
			msg.writeShort(offer.get(i).getTypeId());
			msg.writeByte(offer.get(i).getKind());
		}
		handler.writeTo(msg);
	}

	private void send(int id) {
		NetMessage msg = new NetMessage();
		msg.setId(id);
		handler.writeTo(msg);
	}

	private void cancel() {
		send(MSG_CANCEL);
		BattleState.getInstance().reset();
	}

	private void showEnd(String text) {
		box = new MessageBox();
		box.setOkMessage(text);
		state = 105;
	}

	public final void render(Graphics g) {
		ScreenPainter.drawScreen(g, 4);
		int h = FontMetrics.lineHeight;
		int y = 20;
		Painter.resetClip(g);
		// String.valueOf shows the text null when no partner name was set; the colour follows the
		// partner's tier.
		Painter.drawText(g, new StringBuffer(String.valueOf(partnerName)).append('(').append(partnerLevel).append("\u7ea7)").toString(), 16, y, Unit.tierColor(partnerTier));
		y += h + 4;
		// The partner's block comes first, from the handler's fields; the returned y places the
		// player's block below it.
		y = drawOffer(g, y, handler.tradeMoney, handler.tradeItems, handler.tradeItemSize, handler.tradeLocked, handler.tradeConfirmed);
		Painter.drawText(g, "\u6211\u65b9", 16, y, 0xffffff);
		y += h;
		Item2[] mine = new Item2[offer.size()];
		for (int i = 0; i < mine.length; i++) {
			mine[i] = offer.get(i);
		}
		drawOffer(g, y, money, mine, mine.length, locked, confirmed);
		if (state == 102) {
			OptionMenu.getMenu().draw(g);
		} else if (state == 103) {
			picker.paint(g);
		} else if (state == 104) {
			AmountInput.getInstance().draw(g);
		} else if (state == 105) {
			box.draw(g);
		}
	}

	/** One side: its money, its items with their counts and whether it is locked or confirmed. */
	private int drawOffer(Graphics g, int y, int amount, Item2[] items, int count, boolean isLocked, boolean isConfirmed) {
		int h = FontMetrics.lineHeight;
		MarkupText.create(MoneyRenderer.formatMoney(amount), FontMetrics.font, 200).drawLine(g, 0, 24, y, 0xffff00);
		y += h;
		// With a null items array only the money and status lines are drawn.
		for (int i = 0; i < count && items != null; i++) {
			Painter.resetClip(g);
			Painter.drawText(g, new StringBuffer(items[i].getSubName()).append(" x").append(items[i].getKind()).toString(), 24, y, 0xffffff);
			y += h;
		}
		// Confirmed takes the place of locked, so at most one status line is drawn.
		if (isConfirmed) {
			Painter.drawText(g, "\u5df2\u786e\u8ba4", 24, y, 0x00ff00);
			y += h;
		} else if (isLocked) {
			Painter.drawText(g, "\u5df2\u9501\u5b9a", 24, y, 0xffff00);
			y += h;
		}
		return y + 4;
	}
}
