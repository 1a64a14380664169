/*
 * Drives the pre-game front end as a state machine keyed on the byte state field: setState
 * switches state and prepares the target screen, update advances the current state once per call,
 * render draws it and onKey routes input. State 0 loads resources over numbered frames, then moves
 * to the splash state 10 or the title state 8. From state 8, key 22 opens the network-mode menu
 * (state 4) and a confirm key leads to state 5, which hands off to the login screen in state 2.
 * States 1, 2 and 7 delegate to child screens created on demand, and netStatus carries a short
 * handshake between onKey, update and render before setState(5) is called.
 */
package unnamed;

import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneManager extends Screen implements ActionListener {
	/**
	 * Lazily created by getInstance; the constructor also assigns it, so the most recently
	 * constructed manager is the one returned.
	 */
	private static SceneManager instance;
	private ResourceUpdateScreen loadingScene;
	private AccountLoginScreen loginScene;
	private RoleSelectScreen helpScene;
	/**
	 * Set by the constructor and setState; the next update call runs onEnter instead of the
	 * state's step, and onEnter clears it, so each state change spends one update on entry work.
	 */
	private static boolean needRedraw;
	public static int tick;
	private Image bgImage;
	private Image splashImage;
	/**
	 * Index of the next loading chunk in state 0; onEnter resets it to 0 and update increments it
	 * once per call until the state is left.
	 */
	private short loadStep;
	private long startTime;
	private boolean showOverlay;
	private boolean connecting;
	private boolean busy;
	private boolean pending2;
	/**
	 * Built lazily by render in state 8 and emptied then dropped by release.
	 */
	private StringBuffer versionText = null;
	private HintOverlay[] menuItems;
	private MarkupText titleLabel;
	/**
	 * Row labels for the network menu, in the same order as menuItems and the values of
	 * selectedIndex.
	 */
	private final String[] modeNames = { "\u9ad8  \u901f", "\u666e  \u901a", "\u81ea  \u52a8" };
	/**
	 * Highlighted row of the network menu; onKey keeps it within 0..2, and setState seeds it from
	 * the stored network mode.
	 */
	private byte selectedIndex;
	/**
	 * Static, so it survives instance changes; set true only when row 2 is confirmed, which lets
	 * checkConnection retry through tryPendingConnect before reporting failure.
	 */
	private static boolean autoMode = false;
	/**
	 * Handshake value: -1 idle, 0 a prompt is showing, 1 and 2 waiting frames stepped by update
	 * until setState(5) is called.
	 */
	private byte netStatus = -1;
	private byte hintFrame;
	/**
	 * Sprite sheet over the welcome image, cut by frameTable; entries 31 and 32 are the two
	 * 25-pixel-wide buttons drawn at the bottom of the network menu.
	 */
	private SpriteSheet2 infoPanel;
	// source rectangles {x, y, width, height} in the button sheet
	private final short[][] frameTable = new short[][] { { 0, 0, 25, 13 }, { 25, 0, 25, 13 }, { 50, 0, 25, 13 },
			{ 0, 13, 37, 13 }, { 37, 13, 37, 13 }, { 74, 13, 37, 13 }, { 111, 13, 37, 13 },
			{ 0, 26, 49, 13 }, { 49, 26, 49, 13 }, { 98, 26, 49, 13 },
			{ 0, 39, 49, 13 }, { 49, 39, 49, 13 }, { 98, 39, 49, 13 },
			{ 0, 52, 49, 13 }, { 49, 52, 49, 13 }, { 98, 52, 49, 13 },
			{ 0, 65, 49, 13 }, { 49, 65, 49, 13 }, { 98, 65, 49, 13 },
			{ 0, 78, 49, 13 }, { 49, 78, 49, 13 }, { 98, 78, 49, 13 },
			{ 0, 91, 49, 13 }, { 49, 91, 49, 13 }, { 98, 91, 49, 13 },
			{ 0, 104, 49, 13 }, { 49, 104, 49, 13 },
			{ 0, 117, 61, 13 }, { 61, 117, 61, 13 },
			{ 0, 130, 49, 13 }, { 49, 130, 49, 13 },
			{ 98, 104, 25, 13 }, { 123, 104, 25, 13 } };

	/**
	 * Returns the shared manager, creating it on first use.
	 */
	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	public SceneManager() {
		instance = this;
		needRedraw = true;
	}

	@Override
	public final void setState(byte newState) {
		this.phase = this.state;
		this.state = newState;
		needRedraw = true;
		if (newState == 1) {
			if (this.loadingScene == null) {
				this.loadingScene = new ResourceUpdateScreen();
			}
			this.loadingScene.onEnter();
			return;
		} else if (newState == 2) {
			// The update screen is dropped on entering login, so state 1 must be re-entered
			// through setState to rebuild it.
			this.loadingScene = null;
			if (this.loginScene == null) {
				this.loginScene = new AccountLoginScreen();
			}
			this.loginScene.onEnter();
			return;
		} else if (newState == 7) {
			if (this.helpScene == null) {
				this.helpScene = new RoleSelectScreen();
			}
			this.helpScene.onEnter();
			return;
		} else if (newState == 5) {
			// Lets update in state 5 poll the shop handler flags.
			this.connecting = true;
			MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
			// Cleared before the request goes out, so update reacts only to a value set after this
			// point.
			MessageRouter.getShopHandler().pendingSend = false;
			BasePacket connection = MessageRouter.getShopHandler();
			// Outgoing message with id 10, amount 0 and kind 0, written through the shop handler.
			final NetMessage message = new NetMessage();
			message.setAmount(0);
			message.setKind((byte) 0);
			message.setId(10);
			connection.writeTo(message);
			return;
		} else if (newState == 8) {
			UiAssets.loadWelcome();
			return;
		} else if (newState == 4) {
			if (this.helpScene != null) {
				this.helpScene = null;
			}
			// Infrequently needed role screen is released while the network menu is open; state 7
			// recreates it on demand.
			if (this.infoPanel == null) {
				(this.infoPanel = new SpriteSheet2())
						.frames = this.frameTable;
			}
			// The welcome image is loaded once and shared with UiAssets, which release clears.
			if (this.infoPanel.image == null) {
				UiAssets.loadWelcome();
				this.infoPanel.image = UiAssets.welcomeImage;
			}
			this.netStatus = -1;
			this.selectedIndex = PlayerData.getInstance().getNetMode();
			final StringBuffer hint = new StringBuffer();
			hint.append("\u6309");
			hint.append(MarkupText.itemTextTag(52275, "\u4e0a\u4e0b\u952e"));
			hint.append("\u9009\u62e9\u8054\u7f51\u65b9\u5f0f");
			// Title line is wrapped to a 200-pixel width and drawn by paintNetworkPanel.
			this.titleLabel = MarkupText.create(hint.toString(), FontMetrics.font, 200);
			// Three text boxes 200 wide and 22 tall at y 78, 146 and 214, each 68 apart, matching
			// the row offsets used in paintNetworkPanel.
			this.menuItems = new HintOverlay[3];
			final StringBuffer fastText = new StringBuffer();
			fastText.append("\u9002\u5408");
			fastText.append(MarkupText.itemTextTag(52275, "cmnet,\u8054\u901a,\u7535\u4fe1,wifi"));
			fastText.append("\u7528\u6237\u53ca\u5176\u4ed6\u7528\u6237\u4f7f\u7528");
			(this.menuItems[0] = new HintOverlay()).showBox(fastText.toString(), 16, 78, 200, 22, false);
			final StringBuffer normalText = new StringBuffer();
			normalText.append("\u9002\u5408");
			normalText.append(MarkupText.itemTextTag(52275, "cmwap"));
			normalText.append("\u7528\u6237\u4f7f\u7528.\uff08");
			normalText.append(MarkupText.itemTextTag(52275, "cmwap"));
			normalText.append("\u65e0\u9650\u6d41\u91cf\u5361\u4e13\u7528\uff09");
			(this.menuItems[1] = new HintOverlay()).showBox(normalText.toString(), 16, 146, 200, 22, false);
			// The third box's x is shifted left by (200 - 6 * charWidth) / 2; with charWidth 12
			// that is 16 - 64 = -48.
			final StringBuffer autoText = new StringBuffer();
			autoText.append("\u81ea\u52a8\u9009\u62e9\u7f51\u7edc");
			(this.menuItems[2] = new HintOverlay()).showBox(autoText.toString(), 16 - (200 - 6 * FontMetrics.charWidth) / 2, 214, 200, 22, false);
			for (int i = 0; i < 3; ++i) {
				this.menuItems[i].setScroll(0);
			}
			// Gives row 0 the same setting onKey gives the selected row; onKey sets the others to
			// true.
			this.menuItems[0].setNoWrap(false);
			return;
		} else {
			if (newState == 10) {
				// Start of the splash timer checked by update in state 10.
				this.startTime = System.currentTimeMillis();
			}
			return;
		}
	}

	/**
	 * Handles a menu choice: 0 resumes the role screen, 1 resumes the login list, 2 re-runs
	 * setState(2). Choices 0 and 1 assign state directly, so needRedraw is not set and onEnter
	 * does not run; busy and pending2 are cleared for every n.
	 */
	public final void onMenuChoice(final int n) {
		if (this.loginScene != null) {
			this.loginScene.closeMenu();
		}
		if (n == 0) {
			this.state = 7;
			this.helpScene.resume();
		} else if (n == 1) {
			this.state = 2;
			this.loginScene.resumeList();
		} else if (n == 2) {
			this.state = 2;
			this.setState(this.state);
		}
		this.busy = false;
		this.pending2 = false;
	}

	/**
	 * Releases the front-end images, boxes and text; after this the network menu needs setState(4)
	 * to rebuild its panel and boxes.
	 */
	public final void release() {
		if (this.loginScene != null) {
			this.loginScene.releaseStyleImages();
		}
		if (this.menuItems != null) {
			for (int i = 0; i < this.menuItems.length; ++i) {
				this.menuItems[i] = null;
			}
		}
		UiAssets.welcomeImage = null;
		this.titleLabel = null;
		if (this.infoPanel != null) {
			this.infoPanel.frames = null;
			this.infoPanel.image = null;
			this.infoPanel = null;
		}
		UiAssets.unloadGameLogo();
		if (this.versionText != null) {
			// The buffer is emptied before the reference is dropped.
			this.versionText.delete(0, this.versionText.length());
		}
		this.versionText = null;
	}

	@Override
	public final void onEnter() {
		this.phase = -1;
		switch (this.state) {
		case 0: {
			if (this.bgImage == null) {
				this.bgImage = UiAssets.loadImage("image", "0");
			}
			// The splash image is only needed by state 10, which update enters only when
			// reservedKeyPressed is set.
			if (this.splashImage == null && GameConfig.reservedKeyPressed) {
				this.splashImage = UiAssets.loadImage("image", "dangle");
			}
			this.loadStep = 0;
			break;
		}
		case 2: {
			this.bgImage = null;
			UiAssets.loadCover();
			UiAssets.loadGameLogo();
			break;
		}
		}
		needRedraw = false;
	}

	/**
	 * While showOverlay is true, render draws the box on top of every state and onKey sends all
	 * keys to it until it returns code 1.
	 */
	public final void showMessage(final String okMessage) {
		MessageBox.getInstance().setOkMessage(okMessage);
		this.showOverlay = true;
		this.phase = -1;
	}

	/**
	 * Advances the current state by one step; on the first call after a state change it only runs
	 * onEnter.
	 */
	public final void update() {
		if (needRedraw) {
			this.onEnter();
			return;
		}
		switch (this.state) {
		case 0: {
			// The load manager is stepped on every call alongside the numbered chunks below.
			LoadManager.getInstance().step();
			// Once the load manager reports finished, config strings and player data are read; the
			// check is made on every call in state 0.
			if (LoadManager.getInstance().isFinished()) {
				MainMidlet.strings = GameConfig.loadIpConfig();
				PlayerData.getInstance().load();
			}
			// At most one chunk runs per call, spreading singleton creation and asset loading over
			// steps 2 to 12; steps 0, 1 and 13 onward only advance the counter.
			if (this.loadStep == 2) {
				AlertSettings.getInstance();
				EffectManager.getInstance();
				GameStateManager.getInstance();
			} else if (this.loadStep == 3) {
				GameWorld.getInstance();
				UiAssets.loadAdmin();
				UiAssets.loadGm();
			} else if (this.loadStep == 4) {
				SpriteBank.getInstance();
				EffectBank.getInstance();
				ActorBank.getInstance();
				ItemBank.getInstance();
			} else if (this.loadStep == 5) {
				UiAssets.loadPickBox();
				CellRenderer.getInstance();
				UiAssets.loadRoundPrompt();
			} else if (this.loadStep == 6) {
				UiAssets.loadNewBox();
				UiAssets.loadLogin();
			} else if (this.loadStep == 7) {
				UiAssets.loadAlpha();
				UiAssets.loadNum();
			} else if (this.loadStep == 8) {
				UiAssets.loadDamageNum();
			} else if (this.loadStep == 9) {
				UiAssets.loadEquipShadow();
				UiAssets.resetAnim(0, 3, 1, 0);
			} else if (this.loadStep == 10) {
				UiAssets.loadDigits();
				UiAssets.loadFonts();
			} else if (this.loadStep == 11) {
				UiAssets.loadWenhao();
			} else if (this.loadStep == 12 && !EffectBank.getInstance().isLoaded()) {
				EffectBank.getInstance().load();
			}
			++this.loadStep;
			// Leaves state 0 only after more than 13 steps and a finished load manager; if the
			// manager finishes late, loadStep keeps rising while it waits.
			if (this.loadStep > 13 && LoadManager.getInstance().isFinished()) {
				if (GameConfig.reservedKeyPressed) {
					this.setState((byte) 10);
					break;
				}
				this.setState((byte) 8);
				break;
			} else {
				break;
			}
		}
		case 1: {
			this.loadingScene.update();
			break;
		}
		case 2: {
			this.loginScene.update();
			break;
		}
		case 5: {
			if (this.connecting) {
				// Once pendingSend is true, it is cleared, the session reconnects and a message
				// with id 20 carrying currentKey is sent.
				if (MessageRouter.getShopHandler().pendingSend) {
					MessageRouter.getShopHandler().pendingSend = false;
					MessageRouter.getSessionManager().connect(MainMidlet.getString(), false);
					MessageRouter.getShopHandler().loginPending = false;
					final BasePacket connection = MessageRouter.getShopHandler();
					final NetMessage message = new NetMessage();
					message.setId(20);
					message.writeShort(GameConfig.currentKey);
					connection.writeTo(message);
				}
				if (MessageRouter.getShopHandler().loginPending) {
					MessageRouter.getShopHandler().loginPending = false;
					// setState(2) creates loginScene before setRole is called on it, so this order
					// must be kept.
					UiAssets.loadCaption();
					this.setState((byte) 2);
					PlayerData.getInstance().clearRoles();
					PlayerData.getInstance().load();
					this.loginScene.setRole(PlayerData.getInstance().getRole(MessageRouter.getShopHandler().slotIndex));
					PlayerData.getInstance().selectRole(MessageRouter.getShopHandler().slotIndex);
				}
			}
			break;
		}
		case 4: {
			// Confirm in state 4 sets netStatus 1; this steps to 2 and the next call to
			// setState(5), so the waiting message set in onKey is drawn on the frames between.
			if (this.netStatus == 1) {
				this.netStatus = 2;
				break;
			}
			if (this.netStatus == 2) {
				this.setState((byte) 5);
				break;
			}
			break;
		}
		case 10: {
			// The splash stays up for just over 2000 ms after setState(10) recorded startTime.
			if (System.currentTimeMillis() - this.startTime > 2000L) {
				this.setState((byte) 8);
			}
			break;
		}
		case 7: {
			this.helpScene.update();
			break;
		}
		case 8: {
			// Same handshake as state 4 with one step fewer: 0 becomes 1, then 1 triggers
			// setState(5).
			if (this.netStatus == 0) {
				this.netStatus = 1;
				break;
			}
			if (1 == this.netStatus) {
				this.setState((byte) 5);
				break;
			}
			break;
		}
		}
	}

	@Override
	public final void render(final Graphics graphics) {
		switch (this.state) {
		case 0: {
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// Centers a 200 by 128 image; with a 240 by 320 screen the top-left corner is (20,
			// 96), and anchor 20 is TOP | LEFT.
			final int x = GameConfig.screenWidth - 200 >> 1;
			final int y = GameConfig.screenHeight - 128 >> 1;
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (this.bgImage != null) {
				graphics.drawImage(this.bgImage, x, y, 20);
			}
			break;
		}
		case 1: {
			this.loadingScene.render(graphics);
			break;
		}
		case 2: {
			this.loginScene.render(graphics);
			break;
		}
		case 7: {
			this.helpScene.render(graphics);
			break;
		}
		case 10: {
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			final int x = GameConfig.screenWidth - 128 >> 1;
			final int y = GameConfig.screenHeight - 128 >> 1;
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			if (this.splashImage != null) {
				graphics.drawImage(this.splashImage, x, y, 20);
			}
			break;
		}
		case 8: {
			UiAssets.drawSplash(graphics, false);
			// hintFrame cycles 0..4 and the lines are drawn only on 0, 1 and 2, so they blink
			// three frames on and two off.
			if (this.hintFrame < 3) {
				ScreenPainter.drawOutlinedString(graphics, "\u53f3\u8f6f\u952e\u8bbe\u7f6e\u7f51\u7edc", 4, GameConfig.screenWidth / 2,
						GameConfig.screenHeight - 45, 16776960, 0, 17);
				ScreenPainter.drawOutlinedString(graphics, "\u6309\u5de6\u8f6f\u6216\u4e2d\u95f4\u952e\u8fdb\u5165\u6e38\u620f", 4, GameConfig.screenWidth / 2,
						GameConfig.screenHeight - 65, 16776960, 0, 17);
			}
			++this.hintFrame;
			if (this.hintFrame == 5) {
				this.hintFrame = 0;
			}
			// Two 49 by 13 button images from the welcome sheet at source x 0 and 99, y 143,
			// placed in the bottom corners.
			Painter.drawImage(graphics, UiAssets.welcomeImage, 5, GameConfig.screenHeight - 16, 0, 143, 49, 13);
			Painter.drawImage(graphics, UiAssets.welcomeImage, GameConfig.screenWidth - 49 - 5, GameConfig.screenHeight - 16, 99, 143, 49, 13);
			UiAssets.drawPanel(graphics, 3, GameConfig.screenHeight - 18, 53, 17);
			UiAssets.drawPanel(graphics, GameConfig.screenWidth - 49 - 7, GameConfig.screenHeight - 18, 53, 17);
			Painter.resetClip(graphics);
			if (this.versionText == null) {
				(this.versionText = new StringBuffer()).append("V").append("3").append(".").append("0").append(".").append("5");
			}
			ScreenPainter.drawOutlinedTextDefault(graphics, this.versionText.toString(), 4, 5, 8, 16776960, 0);
			// Anchor 24 is TOP | RIGHT, so the text ends 5 pixels from the right edge.
			ScreenPainter.drawOutlinedString(graphics, "\u6c38\u4e45\u514d\u8d39", 5, GameConfig.screenWidth - 5, 8, 16776960, 0, 24);
			// The waiting message box is drawn while netStatus is 0 or 1.
			if (this.netStatus == 0 || this.netStatus == 1) {
				MessageBox.getInstance().draw(graphics);
				break;
			}
			break;
		}
		case 4: {
			this.paintNetworkPanel(graphics);
			break;
		}
		}
		if (this.showOverlay) {
			MessageBox.getInstance().draw(graphics);
		}
	}

	/**
	 * Draws the network menu: three rows 68 pixels apart starting at y 56, a marker beside the row
	 * of the stored mode, the highlight on selectedIndex, and the bottom buttons.
	 */
	private void paintNetworkPanel(final Graphics graphics) {
		Painter.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// The marker follows the stored mode, not selectedIndex, so it moves only after a confirm.
		Painter.drawText(graphics, "\u5f53\u524d", 166, 56 + PlayerData.getInstance().getNetMode() * 68, 16737945);
		ScreenPainter.drawSlicedPiece(graphics, this.infoPanel, 9);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		for (int i = 0; i < 3; ++i) {
			final int offset = i * 68;
			Painter.resetClip(graphics);
			graphics.setColor(10066329);
			graphics.drawLine(18, offset + 116, 218, offset + 116);
			Painter.fillRect(graphics, 16, offset + 56, 3 * FontMetrics.charWidth + 3, 22, 3219516);
			Painter.drawText(graphics, this.modeNames[i], 20, offset + 58, 65535);
			if (i == 0) {
				// The extra label is drawn only on row 0, at fixed y 58.
				Painter.drawText(graphics, "\u63a8\u8350", 20 + 3 * FontMetrics.charWidth, 58, 16776960);
			}
			this.menuItems[i].paint(graphics);
		}
		UiAssets.drawPanel(graphics, 16, 56 + this.selectedIndex * 68, 3 * FontMetrics.charWidth + 3, 21);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.titleLabel.drawAll(graphics, 30, 260, 20, 16777215);
		this.infoPanel.draw(graphics, 12, GameConfig.screenHeight - 9 - 13, 31);
		this.infoPanel.draw(graphics, GameConfig.screenWidth - 12 - 25, GameConfig.screenHeight - 9 - 13, 32);
		UiAssets.drawPanel(graphics, 10, GameConfig.screenHeight - 9 - 13 - 2, 29, 17);
		UiAssets.drawPanel(graphics, GameConfig.screenWidth - 12 - 25 - 2, GameConfig.screenHeight - 9 - 13 - 2, 29, 17);
		// netStatus 0 shows the confirmation box that onKey filled, 1 and 2 the waiting box.
		if (this.netStatus == 0) {
			MessageBox.getAltInstance().draw(graphics);
		} else if (this.netStatus == 1 || this.netStatus == 2) {
			MessageBox.getInstance().draw(graphics);
		}
	}

	@Override
	public final void onKey(final int n) {
		if (this.showOverlay) {
			if (MessageBox.getInstance().handleKey2(n).code == 1) {
				this.showOverlay = false;
			}
			return;
		}
		switch (this.state) {
		case 1: {
			this.loadingScene.onKey(n);
			return;
		}
		case 2: {
			this.loginScene.onKey(n);
			return;
		}
		case 4: {
			// While the confirmation box is up, result code 0 starts waiting (netStatus 1) and
			// code 1 cancels back to -1.
			if (this.netStatus == 0) {
				final KeyResult handleKey2 = MessageBox.getAltInstance().handleKey2(n);
				if (handleKey2.code == 0) {
					MessageBox.getInstance().setOkMessage("\u7f51\u7edc\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
					this.netStatus = 1;
					return;
				}
				if (handleKey2.code == 1) {
					this.netStatus = -1;
				}
			} else {
				if (n == -1) {
					break;
				}
				// Key 1 moves down and key 3 moves up, clamped to rows 0..2; only the selected box
				// gets setNoWrap(false) and every box scrolls back to 0.
				if (n == 1) {
					++this.selectedIndex;
					if (this.selectedIndex == 3) {
						this.selectedIndex = 2;
					}
					for (int i = 0; i < 3; ++i) {
						if (this.selectedIndex == i) {
							this.menuItems[i].setNoWrap(false);
						} else {
							this.menuItems[i].setNoWrap(true);
						}
						this.menuItems[i].setScroll(0);
					}
					return;
				}
				if (n == 3) {
					--this.selectedIndex;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}
					for (int j = 0; j < 3; ++j) {
						if (this.selectedIndex == j) {
							this.menuItems[j].setNoWrap(false);
						} else {
							this.menuItems[j].setNoWrap(true);
						}
						this.menuItems[j].setScroll(0);
					}
					return;
				}
				// Keys 5 and 21 store the mode for the highlighted row and fill the confirmation
				// box; row 2 stores mode 0 and turns autoMode on.
				if (n == 5 || n == 21) {
					final StringBuffer sb = new StringBuffer();
					if (this.selectedIndex == 0) {
						SceneManager.autoMode = false;
						PlayerData.getInstance().setNetMode((byte) 0);
						sb.append("[\u9ad8\u901f]\u6a21\u5f0f,\u9700\u5c06\u7cfb\u7edf\u7684\u8fde\u63a5\u65b9\u5f0f\u8bbe\u5b9a\u4e3a[");
						sb.append(MarkupText.itemTextTag(16776960, "GPRS"));
						sb.append("\u8fde\u63a5\u4e92\u8054\u7f51");
						sb.append(MarkupText.itemTextTag(16776960, "CMNET"));
						sb.append("].");
					} else if (this.selectedIndex == 1) {
						SceneManager.autoMode = false;
						PlayerData.getInstance().setNetMode((byte) 1);
						sb.append("[\u666e\u901a]\u6a21\u5f0f,\u53ea\u5efa\u8bae\u79fb\u52a8");
						sb.append(MarkupText.itemTextTag(16776960, "WAP\u65e0\u9650\u6d41\u91cf\u5361"));
						sb.append("\u7528\u6237\u4f7f\u7528.");
					} else if (this.selectedIndex == 2) {
						PlayerData.getInstance().setNetMode((byte) 0);
						SceneManager.autoMode = true;
						sb.append("[\u81ea\u52a8]\u6a21\u5f0f,\u7cfb\u7edf\u5c06\u4e3a\u4f60\u81ea\u52a8\u9009\u62e9\u7f51\u7edc.\u5982\u957f\u65f6\u95f4\u8fde\u4e0d\u4e0a\u670d\u52a1\u5668,\u8bf7\u91cd\u65b0\u8bbe\u7f6e\u4f60\u7684\u624b\u673a\u8054\u7f51\u65b9\u5f0f,\u6bd4\u5982");
						sb.append(MarkupText.itemTextTag(16776960, "CMNET"));
						sb.append(".");
					}
					MessageBox.getAltInstance().setArrowMessage(sb.toString());
					this.netStatus = 0;
					return;
				}
				// Key 22 leaves the menu for the title state.
				if (n == 22) {
					this.setState((byte) 8);
					break;
				}
				break;
			}
			break;
		}
		case 7: {
			this.helpScene.onKey(n);
			return;
		}
		case 8: {
			// On the title screen, key 22 opens the network menu and keys 5 or 21 start the
			// connect handshake.
			if (n == 22) {
				this.setState((byte) 4);
				return;
			}
			if (n == 5 || n == 21) {
				this.netStatus = 0;
				MessageBox.getInstance().setOkMessage("\u7f51\u7edc\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
				break;
			}
			break;
		}
		}
	}

	public final AccountLoginScreen getLoginScene() {
		return this.loginScene;
	}

	public final boolean isBusy() {
		return this.busy;
	}

	public final void setBusy(final boolean busy) {
		this.busy = busy;
	}

	public final boolean isFromForm() {
		return this.pending2;
	}

	public final void setFromForm(final boolean pending2) {
		this.pending2 = pending2;
	}

	public final RoleSelectScreen getHelpScene() {
		return this.helpScene;
	}

	/**
	 * Acts only once MessageRouter.isSessionReady() is true: it disables the router, then in auto
	 * mode retries through state 5 if a pending connect starts; otherwise it shows the failure
	 * text as an overlay and returns to the network menu.
	 */
	public final void checkConnection() {
		if (MessageRouter.isSessionReady()) {
			MessageRouter.setEnabled(false);
			if (SceneManager.autoMode && MessageRouter.getSessionManager().tryPendingConnect()) {
				this.setState((byte) 5);
				this.netStatus = -1;
				return;
			}
			final StringBuffer sb = new StringBuffer();
			sb.append("\u8fde\u63a5\u5931\u8d25\uff01\u7531\u4e8e\u7f51\u7edc\u539f\u56e0\u8fde\u63a5\u4e0d\u6210\u529f\uff0c\u8bf7\u5c1d\u8bd5\u7528\u5176\u5b83\u8054\u7f51\u65b9\u5f0f\u8fdb\u5165\u6e38\u620f\u3002");
			this.showMessage(sb.toString());
			this.setState((byte) 4);
			this.netStatus = -1;
		}
	}

	@Override
	public final void paintItem(final Graphics graphics, final int index, final int x, final int y) {
		final String s = MessageRouter.getShopHandler().roleNames[index];
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(16777215);
		int charWidth = 0;
		int end = 0;
		// find how many characters fit into 120 pixels
		while (end < s.length()) {
			final char ch = s.charAt(end);
			charWidth += FontMetrics.font.charWidth(ch);
			if (charWidth > 120) {
				break;
			}
			++end;
		}
		String label;
		// When the name is cut, one more character is dropped and three dots added; with 14-pixel
		// characters, 8 fit (112) and the 9th overflows, so end is 8 and the label is the first 7
		// characters plus the dots.
		if (end < s.length()) {
			label = s.substring(0, end - 1);
			label = new StringBuffer(String.valueOf(label)).append('.').toString();
			label = new StringBuffer(String.valueOf(label)).append('.').toString();
			label = new StringBuffer(String.valueOf(label)).append('.').toString();
		} else {
			label = s;
		}
		graphics.drawString(label, x + 5, y, 20);
	}
}
