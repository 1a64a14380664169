/*
 * Runs the game's top-level state machine through a lazily created singleton. update, render and
 * handleKeyEvent each dispatch on state: 0 steps through loading a map, 1 runs and draws the
 * world, 2 draws a BattleState scene (optionally over the world), 3 hands control to the
 * BattleCanvas, and 4 tears the session down behind a progress bar. Server results arrive as flags
 * and readers on MessageRouter handlers. update polls and clears these each frame before ticking
 * the world, sending periodic position reports and opening screens. World drawing uses a pooled,
 * y-sorted list of SpriteEntry records that collectSprites rebuilds and renderWorld paints in
 * shadow, body and overlay passes.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameStateManager
{
	/**
	 * Top-level mode read by update, render and handleKeyEvent: 0 loading, 1 world, 2 BattleState
	 * scene, 3 BattleCanvas, 4 exit teardown.
	 */
	private byte state;
	/**
	 * Set only when entering state 3. The state-3 update, key and render paths dereference it, and
	 * state 2 also paints it while transitioning is true.
	 */
	private BattleCanvas scene;
	/**
	 * BattleState singleton, assigned on entering state 2 or 3. update, render and handleKeyEvent
	 * in state 2 need it to be set.
	 */
	public BattleState sceneManager;
	private static GameStateManager instance;
	private ButtonBar popup;
	/**
	 * Read by the state-4 teardown. A non-zero value closes the session at the first step, and the
	 * value is passed to SceneManager.setState at the last step; checkConnection sets it to 2.
	 */
	public int disconnectReason;
	/**
	 * When true, the world-state update skips player logic, the server-result checks and the side
	 * panel, and render skips the HUD and panel; only effects keep updating.
	 */
	private boolean busy;
	private boolean ready;
	/**
	 * Gates the per-frame polling of quest and player-handler messages at the start of update.
	 */
	private boolean active;
	/**
	 * In state 2, whether the world is drawn underneath the scene.
	 */
	private boolean showWorld;
	/**
	 * Cleared by every switchState and transitionTo. While it is true in state 2, the BattleCanvas
	 * is painted under the scene.
	 */
	public boolean transitioning;
	private ChatQueue updater;
	private ChatManager toast;
	private ChatHistory hud;
	private SidePanel panel;
	/**
	 * Current stage, from 0 up to 9, of updateLoadSteps; resetState puts it back to 0.
	 */
	private int loadStep;
	/**
	 * Variant of the load. 0 waits for extra server data and applies the facing from copyKind. A
	 * non-zero value skips those waits and resumes the world when the reply's mode is not 0.
	 */
	private byte subState;
	/**
	 * Background tasks queued on ChatQueue during loading. Step 6 waits for both to report done
	 * and then drops them.
	 */
	private MultiStepLoader loadTask;
	private TaskWaiter dataTask;
	private boolean worldReady;
	/**
	 * 0 sends keys and ticks to the player; 4 sends them to interactor instead. No other value is
	 * assigned in this class.
	 */
	private byte interactMode;
	private PickupPanel interactor;
	/**
	 * Lets update make its switchState(2, 1) call only once per entry into the world;
	 * transitionTo(1) clears it.
	 */
	private boolean loginSent;
	/**
	 * Four clock digits set by setTimeDigits and drawn when the time display is on.
	 */
	private byte[] timeDigits = new byte[4];
	private GameWorld world;
	private Hero2 player;
	private DataContext mapManager;
	private EffectManager battleUi;
	private ChatPanel chatPanel;
	private TeamList friendList;
	private ChatChannel2 hintPanel;
	private AlertSettings shortcutBar;
	/**
	 * Draw list for the world, kept in ascending y. Its entries come from spritePool, and the
	 * first spriteCount pool entries are in use.
	 */
	private NodeList spriteList = new NodeList();
	private ByteList spritePool = new ByteList(40, 5);
	private short spriteCount;
	private boolean showTips;
	/**
	 * Last value passed to recordSample, starting at a random value; pendingSyncValue holds the
	 * value at the start of the current batch.
	 */
	private int lastSyncValue = FontMetrics.randomBetween(5, 555);
	private int pendingSyncValue;
	/**
	 * Number of sample bytes stored in pendingBytes and not yet sent; pendingTypeThreeCount counts
	 * how many of them equal 3.
	 */
	private int pendingCount;
	private int pendingTypeThreeCount;
	private byte[] pendingBytes;
	/**
	 * Position reporting: reportState 0 is idle and 1 waits for the server's acknowledgement.
	 * lastReportTime is when the last acknowledgement was seen.
	 */
	private long lastReportTime;
	private int reportState;
	/**
	 * When true, renderWorld skips painting the popup.
	 */
	public static boolean overlayHidden;
	/**
	 * Loaded the first time renderWorld needs it, then kept for the life of the class.
	 */
	private static Image heroIcon;

	/**
	 * Creates the manager on the first call and returns the same one afterwards. The first call
	 * runs the constructor, which fetches the other UI and world singletons and loads the small
	 * map image.
	 */
	public static final GameStateManager getInstance()
	{
		if (instance == null)
		{
			instance = new GameStateManager();
		}
		return instance;
	}

	private GameStateManager()
	{
		// Ten sample bytes per batch; recordSample sends the batch once all ten are filled.
		pendingBytes = new byte[10];
		// The first batch starts from the random seed value.
		pendingSyncValue = lastSyncValue;
		updater = ChatQueue.getInstance();
		toast = ChatManager.getInstance();
		hud = ChatHistory.getInstance();
		panel = SidePanel.getInstance();
		world = GameWorld.getInstance();
		mapManager = DataContext.getInstance();
		battleUi = EffectManager.getInstance();
		chatPanel = ChatPanel.getInstance();
		friendList = TeamList.getInstance();
		hintPanel = ChatChannel2.getInstance();
		shortcutBar = AlertSettings.getInstance();
		UiAssets.loadSmallMap();

		// Pre-fills the pool with 20 entries, so obtainSprite only allocates when more than 20
		// entries are listed at once.
		for (int i = 0; i < 20; i++)
		{
			SpriteEntry spriteEntry = new SpriteEntry();
			spritePool.add(spriteEntry);
		}

	}

	/**
	 * Prepares shared UI for a new session. It loads images, resets panels and lists, and builds
	 * the buff icons and labels once; afterwards the manager is in state 1 with ready and active
	 * set.
	 */
	public final void loadResources()
	{
		UiAssets.loadLineCaption();
		UiAssets.loadPickupTip();
		UiAssets.loadYasui();
		// the branches' sign of the world's trees (task lists, help, market)
		UiAssets.loadExpandSheet();
		state = 1;
		ResourceCache.clear();
		panel.reset();
		ChatPanel.getInstance().clear();
		TeamList.getInstance().clear();
		AlertSettings.getInstance().reset();
		ChatChannel2.getInstance().clear();

		// Built only once per run: later calls keep the existing icons and labels.
		if (ImageTable.icons == null)
		{

			ImageTable.icons = new Image[33];
			for (int i = 0; i < ImageTable.icons.length; i++)
			{
				// Icons are numbered from 1, so slot 0 holds image 1 and slot 32 holds image 33.
				ImageTable.icons[i] = UiAssets.loadIndexedImage("buff", i + 1);
			}

			ImageTable.descLabels = new TextLabel[3];
			ImageTable.nameLabels = new ProgressTrack[3];

			for (int i = 0; i < 3; i++)
			{
				// Resource names are the index plus 6, so the three pairs use names 6, 7 and 8;
				// the text labels get the first extension appended.
				ImageTable.descLabels[i] = new TextLabel(true, (byte) 17, new StringBuffer(String.valueOf(i + 6)).append(AssetTypes.EXTENSIONS[0]).toString());
				ImageTable.nameLabels[i] = new ProgressTrack(true, (byte) 16, new StringBuffer(String.valueOf(i + 6)).toString());
				ImageTable.descLabels[i].load();
				ImageTable.nameLabels[i].load();
			}

		}

		ready = true;
		active = true;
		// Drops any tasks still queued from before.
		updater.clear();
	}

	/**
	 * Enters a state with a given sub-state. State 0 releases the BattleCanvas and restarts
	 * loading with that sub-state. State 2 either starts a fresh SplashScreen (sub-state 0, world
	 * hidden, busy) or reshows the existing one over the world (any other sub-state).
	 */
	public final void switchState(byte state, byte subState)
	{
		this.state = state;
		transitioning = false;

		switch (this.state)
		{
		case 0:
			BattleCanvas.release();
			resetState();
			this.subState = subState;
			break;
		case 1:
		default:
			break;
		case 2:
			sceneManager = BattleState.getInstance();
			BattleState.refreshIfOwned();

			if (subState == 0)
			{
				showWorld = false;
				busy = true;
				SplashScreen.instance = new SplashScreen();
				sceneManager.setScene(SplashScreen.instance);
			}
			else
			{
				showWorld = true;
				busy = false;
				// Reuses the static SplashScreen.instance, so a non-zero sub-state needs an
				// earlier call with 0 to have created it.
				sceneManager.reshow(SplashScreen.instance);
			}

			return;
		}
	}

	/**
	 * Returns to the world state, finishes the last timed event and lifts busy; the flag argument
	 * is not read.
	 */
	public final void resetToMain(byte flag)
	{
		state = 1;

		if (state == 1)
		{
			TimedEventQueue.finishLast();
			busy = false;
		}

	}

	/**
	 * Enters a state and sets up its fields. Unlike switchState, state 0 starts loading with
	 * sub-state 0 and busy set, state 1 resets the world session, state 3 opens the enemy
	 * selection and state 4 starts the teardown bar.
	 */
	public final void transitionTo(byte state)
	{
		this.state = state;
		transitioning = false;

		switch (this.state)
		{
		case 0:
			busy = true;
			resetState();
			subState = 0;
			break;
		case 1:
			busy = false;
			// Caches the player. update and render dereference it in states 1 and 2, so state 1
			// must be entered before they run there.
			player = world.getPlayer();
			UiAssets.loadJyUi();
			// Allows update to make its one switchState(2, 1) call again.
			loginSent = false;
			world.clearEffects(true);
			// Restarts position reporting, so the first report goes out as soon as update reaches
			// it.
			reportState = 0;
			lastReportTime = 0L;
			// Shadows the field of the same name; this local only holds the item count that
			// decides whether the fight prompt is shown.
			byte subState = (byte) 0;

			if (MessageRouter.getBaseHandler().itemInfo != null)
			{
				subState = MessageRouter.getBaseHandler().itemInfo.count;
			}

			if (subState > 0)
			{
				PromptScreen prompt = PromptScreen.createFightPrompt();
				battleUi.addEffect(prompt);
			}

			interactMode = 0;

			if (GameWorld.getInstance().getPlayer() != null)
			{
				GameWorld.getInstance().getPlayer().i();
			}
			break;
		case 2:
			busy = false;
			showWorld = true;
			sceneManager = BattleState.getInstance();
			BattleState.refreshIfOwned();
			return;
		case 3:
			sceneManager = BattleState.getInstance();
			sceneManager.clearSelection();
			busy = true;
			scene = BattleCanvas.getInstance();
			scene.showEnemySelect();
			return;
		case 4:
			EffectManager.getInstance().clear();
			// The teardown bar has 13 steps. update runs one teardown step each time the bar's
			// current value is odd.
			ProgressBar.getInstance().reset(13, GameConfig.screenWidth - 16);
			return;
		default:
			return;
		}

	}

	/**
	 * Advances one frame. Outside state 3 it first consumes one queued quest message and any
	 * player-handler message. Then it ticks the task queue, the popup and the current state,
	 * counts down the channel timer and runs world logic in states 1 and 2. Last, outside states 0
	 * and 4, it updates the side panel and HUD.
	 */
	public final void update()
	{
		if (state != 3)
		{
			// Only the head of the quest queue is handled per frame and removed at the end, so a
			// backlog drains one message per update.
			if (active && MessageRouter.getQuestHandler().entries.size() != 0)
			{
				BufferReader reader = (NetMessage) MessageRouter.getQuestHandler().entries.elementAt(0);
				MessageRouter.getQuestHandler();
				BufferReader reader2 = reader;
				// Leading byte: when it is zero the lines are built but not shown.
				byte count = reader.readByte();
				byte count2;
				String[] ss = new String[count2 = reader2.readByte()];

				// Each record holds kind, id, name and result, followed by two shorts and a string
				// only when the result is 0.
				for (int i = 0; i < count2; i++)
				{
					byte kind = reader2.readByte();
					int n = reader2.readInt();
					String s = reader2.readString();
					byte result = reader2.readByte();

					if (TaskList2.getInstance().findItem(kind, n) != null)
					{
						TaskProgress taskProgress1 = TaskList2.getInstance().findItem(kind, n);
						byte b1 = result;
						TaskProgress taskProgress2 = taskProgress1;
						taskProgress1.mode = b1;

						// Result 0 carries a count pair and a target name. Every target whose name
						// ends with that string gets the pair, and the line reads, for example,
						// 【name】3/10.
						if (result == 0)
						{
							short m = reader2.readShort();
							short m1 = reader2.readShort();
							String s1 = reader2.readString();
							TaskProgress2 detail = TaskList2.getInstance().findItem(kind, n).detail;
							String s2 = s1;
							short s3 = m1;
							short s4 = m;
							TaskProgress2 progress = detail;

							for (int i1 = 0; i1 < progress.names.length; i1++)
							{
								if (progress.names[i1].endsWith(s2))
								{
									progress.xs[i1] = s4;
									progress.ys[i1] = s3;
								}
							}

							StringBuffer buffer;
							(buffer = new StringBuffer()).append("【").append(s).append("】");
							buffer.append(m).append("/").append(m1);
							ss[i] = buffer.toString();
						}
						else if (result == 3)
						{
							StringBuffer buffer;
							(buffer = new StringBuffer()).append("【").append(s).append("】");
							buffer.append("失败了");
							ss[i] = buffer.toString();
						}
						else if (result == 1)
						{
							StringBuffer buffer;
							(buffer = new StringBuffer()).append("【").append(s).append("】");
							buffer.append("(完成)");
							ss[i] = buffer.toString();
						}
					}
					else if (result == 0)
					{
						// An unknown task still has its extra fields read and dropped, so the next
						// record starts at the right offset.
						reader2.readShort();
						reader2.readShort();
						reader2.readString();
					}
				}

				if (count != 0)
				{
					// ChatPanel gets the whole array, including null entries for unknown tasks and
					// for results other than 0, 1 and 3.
					ChatPanel.getInstance().addMessage(ss);
				}

				MessageRouter.getQuestHandler().entries.removeElementAt(0);
			}

			// The player handler holds at most one pending message. Its kind selects the update,
			// and the reader is cleared afterwards whatever the kind.
			if (active && MessageRouter.getPlayerHandler().reader != null)
			{
				NetMessage ac = MessageRouter.getPlayerHandler().reader;
				CopyUpdate copyUpdate1 = MessageRouter.getPlayerHandler();
				byte a1 = ac.getKind();
				BufferReader reader = ac;
				byte b1 = a1;
				CopyUpdate copyUpdate2 = copyUpdate1;
				StringBuffer buffer = new StringBuffer();

				if (b1 == 0)
				{
					short m = reader.readShort();
					short m1 = reader.readShort();
					buffer.append("剩余怪物:");
					buffer.append(m).append("/").append(m1);
					ChatPanel.getInstance().addMessage(buffer.toString());
					// ChatPanel goes inactive after each count line and becomes active again only
					// when the first value is 0, e.g. 0/12.
					ChatPanel.setActive(false);

					if (m == 0)
					{
						ChatPanel.setActive(true);
					}
				}
				else if (b1 == 1)
				{
					short m = reader.readShort();
					short m1 = reader.readShort();
					buffer.append("玩家:");
					buffer.append(m).append("/").append(m1);
					ChatPanel.getInstance().addMessage(buffer.toString());
					ChatPanel.setActive(false);

					// Here the second value decides instead: 3/0 reactivates the panel, 0/3 does
					// not.
					if (m1 == 0)
					{
						ChatPanel.setActive(true);
					}
				}
				else if (b1 == 2)
				{
					short m = reader.readShort();
					short m1 = reader.readShort();
					// Stored counts that renderWorld shows in the top status line when neither
					// reader text nor compilation text takes priority.
					copyUpdate2.boundW = m;
					copyUpdate2.boundH = m1;
				}
				else if (b1 == 3)
				{
					copyUpdate2.readerKind = reader.readByte();
					copyUpdate2.versionText = reader.readString();

					// Kinds 1 and 2 get the text wrapped in 【】; kind 0 means no reader.
					if (copyUpdate2.readerKind == 1 || copyUpdate2.readerKind == 2)
					{
						copyUpdate2.versionText = new StringBuffer(String.valueOf('【')).append(copyUpdate2.versionText).append('】').toString();
					}

					copyUpdate2.hasReader = copyUpdate2.readerKind != 0;
				}

				MessageRouter.getPlayerHandler().reader = null;
			}
		}

		// The task queue runs every frame in every state, including loading and teardown.
		updater.update();

		if (popup != null)
		{
			popup.update();
		}

		switch (this.state)
		{
		case 0:
			updateLoadSteps();
			break;
		case 2:
			sceneManager.update();
			break;
		case 3:
			scene.update();
			break;
		case 4:
			// Teardown steps are keyed by half of the bar's odd current value. 1 closes the
			// session if a reason is set, 3 drops world objects, 5 clears sprites and panels, 7
			// resets handler flags and the popup, 11 releases the mount handler and HUD bar, and
			// 13 hands control back with the stored reason.
			int d;

			if ((d = ProgressBar.getInstance().getCurrent()) % 2 == 1)
			{
				int i;

				if ((i = d / 2) == 0)
				{
					if (disconnectReason != 0)
					{
						MessageRouter.getSessionManager().setCloseRequested(false);
						MessageRouter.clearAll();
					}
				}
				else if (i == 1)
				{
					MessageRouter.getChannelHandler().hasValueV = false;
					updater.clear();
					HudBar.getInstance().setDone(false);
					GameWorld.getInstance().releaseAll(true);
				}
				else if (i == 2)
				{
					clearSprites();
					DataContext.getInstance().clear();
					ChannelScreen.getInstance().resetAll();
					toast.clear();
					hud.clear();
					panel.reset();
					ChatPanel.getInstance().clear();
				}
				else if (i == 3)
				{
					MessageRouter.getSignHandler();
					MessageRouter.getPlayerHandler().hasReader = false;
					MessageRouter.getSignHandler().hasCompilation = false;
					MessageRouter.getPlayerHandler().boundW = 0;
					MessageRouter.getPlayerHandler().boundH = 0;
					popup = null;
				}
				else if (i == 5)
				{
					MessageRouter.releaseMountHandler();
					HudBar.release();
				}
				else if (i == 6)
				{
					SceneManager.getInstance().setState((byte) disconnectReason);
					GameLoop.resetState((byte) 0);
				}
			}

			ProgressBar.getInstance().animate();
			break;
		}

		// A server-set countdown. Each update subtracts the elapsed frame time, and once the value
		// goes below zero message 66 is sent once and the countdown stops; e.g. 500 with 200 per
		// frame fires on the third frame.
		if (MessageRouter.getChannelHandler().hasValueV)
		{
			int i = (int) (MessageRouter.getChannelHandler().valueV - GameLoop.elapsed);
			MessageRouter.getChannelHandler().valueV = i;

			if (i < 0)
			{
				ServerMessage serverMessage1;
				(serverMessage1 = MessageRouter.getChannelHandler()).writeTo(new NetMessage(66));
				MessageRouter.getChannelHandler().hasValueV = false;
			}
		}

		switch (this.state)
		{
		case 1:
		case 2:
			// A pending walk target from the server takes priority. Auto-fight is switched off and
			// announced, the selection is cleared and the player is sent toward the target; update
			// then returns, skipping the rest of this frame, including the panel and HUD.
			if (MessageRouter.getPlayerHandler().hasBounds)
			{
				MessageRouter.getPlayerHandler().hasBounds = false;

				if (player.isAutoFight())
				{
					MessageRouter.getChannelHandler().hasList = false;
					MessageRouter.getChannelHandler()
							.sendArrayData((byte) 1, (byte) 0, null, null);
					player.setAutoFight(false);
					player.getMovement()
							.stop();
					ChatManager.getInstance()
							.addMessage("自动挂机已关闭");
				}

				BattleState.getInstance()
						.clearSelection();
				// the screen that asked for the walk (the task list) held the world busy
				busy = false;
				GameWorld.getInstance()
						.getPlayer()
						.b(MessageRouter.getPlayerHandler().boundX, MessageRouter.getPlayerHandler().boundY);
				return;
			}

			// The three server results below are checked in order, and at most one is acted on per
			// frame; each opens its screen in state 2.
			if (!busy)
			{
				GameStateManager self = this;

				if (MessageRouter.getSignHandler().hasMembers)
				{
					MessageRouter.getSignHandler().hasMembers = false;
					BattleState.getInstance()
							.clearSelection();
					self.transitionTo((byte) 2);
					BattleState.getInstance()
							.setScene(new BattleResultScreen((byte) 2, (byte) 0));
					break;
				}

				if (MessageRouter.getSignHandler().hasTypeVars)
				{
					MessageRouter.getSignHandler().hasTypeVars = false;
					BattleState.getInstance()
							.clearSelection();
					self.transitionTo((byte) 2);
					BattleState.getInstance()
							.setScene(new BattleResultScreen((byte) 5, (byte) 0));
					break;
				}

				if (MessageRouter.getChannelHandler().stateZ > 0)
				{
					// The player is paused, and a living hero with a zero cooldown rate is
					// dismissed before the tower screen opens; stateZ is consumed afterwards.
					self.player.setPaused(true);
					DeathTowerScreen.wasDefeated = false;

					if (GameWorld.getInstance().getHero() != null && !GameWorld.getInstance().getHero()
							.isDead() && GameWorld.getInstance().getHero()
							.getHeroData().cooldownRate == 0)
					{
						GameWorld.getInstance().getHero()
								.dismiss();
					}

					self.transitionTo((byte) 2);
					BattleState.getInstance()
							.setScene(new DeathTowerScreen(MessageRouter.getChannelHandler().stateZ, (byte) 0));
					MessageRouter.getChannelHandler().stateZ = 0;
					break;
				}

				// interactMode 4 gives the frame to the pickup panel and skips all the world
				// ticking below.
				switch (self.interactMode)
				{
				case 4:
					self.interactor.update();
					break;
				default:
					// On the first frame in the world with a BattleState scene present, the splash
					// is reshown over the world once.
					if (!self.loginSent && (BattleState.getInstance()
							.getScene() != null))
					{
						self.loginSent = true;
						self.switchState((byte) 2, (byte) 1);
					}

					GameStateManager self2;

					// Position reports are sent only outside loading and teardown.
					if ((self2 = self).state != 0 && self2.state != 4)
					{
						GameStateManager self1 = self2;

						if (self1.reportState == 0)
						{
							// report the player's position at most every 3 seconds
							if (System.currentTimeMillis() - self1.lastReportTime > 3000L)
							{
								// resetDone is cleared before sending and set again by the
								// handler's acknowledgement. The 3-second gap is counted from that
								// acknowledgement, not from the send.
								MessageRouter.getPlayerHandler().resetDone = false;
								BasePacket basePacket1 = MessageRouter.getPlayerHandler();
								short q = self1.player.getX();
								short r = self1.player.getY();
								byte b1 = self1.player.getFacing();
								byte syncCounter = self1.player.tickCounter;
								byte u = self1.player.stepCount;
								byte v = self1.player.hitCount;
								byte b2 = u;
								byte b3 = syncCounter;
								byte b4 = b1;
								short s = r;
								short s1 = q;
								BasePacket basePacket2 = basePacket1;
								NetMessage message;
								(message = new NetMessage()).setId(22);
								// Eight bytes: x and y as shorts, then facing and the three
								// counters as single bytes.
								message.setPayload(new byte[8]);
								message.writeShort(s1);
								message.writeShort(s);
								message.writeByte(b4);
								message.writeByte(b3);
								message.writeByte(b2);
								message.writeByte(v);
								basePacket2.writeTo(message);
								self1.reportState = 1;
							}
						}
						else if (self1.reportState == 1 && MessageRouter.getPlayerHandler().resetDone)
						{
							// Until the acknowledgement arrives, no new report is sent, however
							// long that takes.
							self1.reportState = 0;
							self1.lastReportTime = System.currentTimeMillis();
						}
					}

					// World, map, effects and hints tick only when the manager is neither busy nor
					// in interaction mode.
					self.world.updateAll();
					self.mapManager.tick();
					self.battleUi.updateAll();
					self.hintPanel.update();

					// When no ReviveScreen is showing or next in line and player.h() is false, any
					// other state returns to the world and the popup is dropped. Then either a
					// ReviveScreen opens or, when rank is 6, the player's buffs and effects are
					// cleared, a ping is sent and busy is set.
					if (!(BattleState.getInstance()
							.getScene() instanceof ReviveScreen) && !(BattleState.getInstance()
							.getScene() != null && BattleState.getInstance()
							.getScene()
							.getNext() instanceof ReviveScreen) && !self.player.h())
					{
						GameStateManager self3 = self;

						if (self.state != 1)
						{
							ButtonBar menu = null;
							GameStateManager self4 = self;
							self.popup = menu;
							self.resetToMain((byte) 1);
						}

						if (MessageRouter.getPlayerHandler().rank != 6)
						{
							self.transitionTo((byte) 2);
							BattleState.getInstance()
									.setScene(new ReviveScreen());
						}
						else if (MessageRouter.getPlayerHandler().rank == 6)
						{
							GameWorld.getInstance()
									.getPlayer()
									.getEffects()
									.clearBuffs();
							GameWorld.getInstance()
									.getPlayer()
									.getEffects()
									.reset();
							MessageRouter.getNpcHandler().statusReceived = false;
							MessageRouter.getNpcHandler()
									.sendPing();
							boolean flag = true;
							GameStateManager self4 = self;
							self.busy = flag;
						}
					}
				}

				break;
			}

			// While busy, only effects advance.
			battleUi.updateAll();
			break;
		}

		// Loading and teardown draw their own UI and skip the panel and HUD.
		switch (this.state)
		{
		case 0:
		case 4:
			return;
		}

		if (!busy)
		{
			panel.update();
		}

		hud.update();
	}

	/**
	 * When MessageRouter.isSessionReady() is true and teardown is not already running, disables
	 * the router, shows the game canvas and starts teardown with reason 2 and a message.
	 */
	public final void checkConnection()
	{
		if (state != 4 && MessageRouter.isSessionReady())
		{
			MessageRouter.setEnabled(false);
			MainMidlet.setScreen(GameCanvas.getInstance());
			transitionTo((byte) 4);
			// Set after transitionTo(4); teardown reads it only in later updates, so the value is
			// in place before the first step uses it.
			disconnectReason = 2;
			SceneManager.getInstance()
					.showMessage("网络连接已关闭！");
		}
	}

	/**
	 * Routes one key event by state. Most paths set ready on the event, but in the world state
	 * events whose y is 49 to 54, 1, 2, 5 or 6 return without it.
	 */
	public final void handleKeyEvent(TimedNode keyEvent)
	{
		// While rank is 6 and player.P() holds, a key only finishes the last timed event.
		if (MessageRouter.getPlayerHandler().rank == 6 && player.P())
		{
			TimedEventQueue.finishLast();
			return;
		}

		switch (state)
		{
		case 1:
			// While player.g() holds, only y 49 reaches the player: it calls a(false), stops
			// movement and sends action 1. Every other key is only marked ready.
			if (GameWorld.getInstance()
					.getPlayer()
					.g())
			{
				if (keyEvent.y == 49)
				{
					keyEvent.ready = true;
					GameWorld.getInstance()
							.getPlayer()
							.a(false);
					GameWorld.getInstance()
							.getPlayer()
							.getMovement()
							.stop();
					MessageRouter.getPlayerHandler()
							.sendAction((byte) 1);
					return;
				}

				keyEvent.ready = true;
				return;
			}

			TimedNode keyEvent2;

			// Effects get the key first; the interaction or player logic sees it only when
			// updateEffects returns false.
			if (!battleUi.updateEffects((keyEvent2 = keyEvent).x))
			{
				GameStateManager self2;
				GameStateManager self = self2 = this;

				switch (self.interactMode)
				{
				case 0:
					TimedNode keyEvent3 = keyEvent2;
					GameStateManager self1 = self2;
					int c = keyEvent3.x;
					self1.player.updateFlags();
					boolean flag = self1.player.R();
					int d = keyEvent3.y;

					l3: {
						// During auto-fight, events with these y values are finished and ignored.
						if (self1.player.isAutoFight())
						{
							switch (d)
							{
							case 1:
							case 2:
							case 5:
							case 6:
							case 8:
							case 49:
							case 50:
							case 51:
							case 52:
							case 53:
							case 54:
								keyEvent3.markFinished();
								break l3;
							}
						}

						if (c == 21)
						{
							// Interaction targets are tried in order: overlay, then item, then
							// marker. The PickupPanel is created once and reused. With no
							// target, the pet copy screen opens.
							TimedEventQueue.finishLast();
							ObjectRegistry dataBlock;
							MapOverlay overlay;

							if ((overlay = (dataBlock = self1.mapManager.getRegistry()).nearestOverlay()) != null)
							{
								if (self1.interactor == null)
								{
									self1.interactor = new PickupPanel(self1);
								}

								self1.interactor.setTarget(overlay);
								self1.interactor.setKind((byte) 1);
								self1.interactMode = 4;
							}
							else
							{
								MapItem mapItem;

								if ((mapItem = dataBlock.nearestItem()) != null)
								{
									if (self1.interactor == null)
									{
										self1.interactor = new PickupPanel(self1);
									}

									self1.interactor.setTarget(mapItem);
									self1.interactor.setKind((byte) 0);
									self1.interactMode = 4;
								}
								else
								{
									MapMarker marker;

									if ((marker = dataBlock.nearestMarker()) != null)
									{
										if (self1.interactor == null)
										{
											self1.interactor = new PickupPanel(self1);
										}

										self1.interactor.setTarget(marker);
										self1.interactor.setKind((byte) 2);
										self1.interactMode = 4;
									}
									else
									{
										PetCopyScreen petCopyScreen;
										(petCopyScreen = PetCopyScreen.getInstance()).resetSelection((byte) 0);
										self1.transitionTo((byte) 2);
										BattleState.getInstance()
												.setScene(PetCopyScreen.getInstance());
									}
								}
							}
						}
						else
						{
							// Code 5 opens the nearest unit's menu when the R() flag is set and
							// the player is active. Otherwise it falls through to the player at
							// the end, like any unhandled key.
							if (c == 5 && TimedEventQueue.getCurrentY() != 53)
							{
								NpcSprite npc;

								if (flag && self1.player.isActive() && (npc = self1.mapManager.getRegistry()
										.nearestUnit()) != null)
								{
									self1.player.M();
									self1.transitionTo((byte) 2);
									Screen.setContext(npc);
									BattleState.getInstance()
											.setScene(new MenuScreen());
									break l3;
								}
							}
							else
							{
								if (c == 22)
								{
									self1.transitionTo((byte) 2);
									BattleState.getInstance()
											.setScene(PetCopyScreen.getInstance());
									PetCopyScreen.getInstance()
											.returnToMainMenu();
									break l3;
								}

								// The shortcut bar and settings keys apply only when y is outside
								// 49 to 54. keyToSetting maps the code to 0 through 5, each
								// opening its screen in state 2, and a negative result falls
								// through to the player.
								if (d < 49 || d > 54)
								{
									if (self1.shortcutBar.handleKey(c))
									{
										break l3;
									}

									byte b1;

									if ((b1 = SettingsScreen.keyToSetting(c)) >= 0)
									{
										if (b1 == 0)
										{
											self1.transitionTo((byte) 2);
											BattleState battleState;
											(battleState = BattleState.getInstance()).setScene(new SkillPointScreen());
											break l3;
										}

										if (b1 == 1)
										{
											self1.transitionTo((byte) 2);
											BattleState battleState;
											(battleState = BattleState.getInstance()).setScene(new BagScreen());
											break l3;
										}

										if (b1 == 2)
										{
											self1.transitionTo((byte) 2);
											BattleState battleState;
											(battleState = BattleState.getInstance()).setScene(new BagScreen2());
											break l3;
										}

										if (b1 == 3)
										{
											self1.transitionTo((byte) 2);
											BattleState battleState;
											(battleState = BattleState.getInstance()).setScene(new AutoPathTaskScreen());
											break l3;
										}

										if (b1 == 4)
										{
											self1.transitionTo((byte) 2);
											Popup menuHost = BattleState.getInstance();
											ChannelScreen.setPendingCode(c);
											menuHost.setScene(ChannelScreen.getInstance());
											break l3;
										}

										if (b1 == 5)
										{
											self1.player.getHitBox();
											ResultEntry selection;

											// Setting 5 opens the battle menu for the default
											// target, or the big map when there is none.
											if ((selection = GameWorld.getDefaultTarget()) != null)
											{
												BattleMenuScreen.setTeam(selection);
												self1.transitionTo((byte) 2);
												BattleState.getInstance()
														.setScene(new BattleMenuScreen());
												BattleMenuScreen.setPendingId(c);
											}
											else
											{
												self1.transitionTo((byte) 2);
												BattleState battleState;
												(battleState = BattleState.getInstance()).setScene(new BigMapScreen());
											}
										}

										break l3;
									}
								}
							}

							// Keys nothing else took go to the player only while the flag is set;
							// a linked event is finished first.
							if (flag)
							{
								if (keyEvent3.linked)
								{
									keyEvent3.markFinished();
								}

								self1.player.a(keyEvent3);
							}
						}
					}

					if (keyEvent2.y >= 49 && keyEvent2.y <= 54 || keyEvent2.y == 1 || keyEvent2.y == 6 || keyEvent2.y == 2 || keyEvent2.y == 5)
					{
						return;
					}

					break;
				case 4:
					// In interaction mode every key goes to the pickup panel.
					self.interactor.handleKey(keyEvent2.x);
					break;
				}
			}

			keyEvent2.ready = true;

			return;
		case 3:
			scene.handleKey(keyEvent.x);
			break;
		case 2:
			// A PurchaseScreen gets every key directly; other scenes let effects take the key
			// first.
			if (!(sceneManager.getScene() instanceof PurchaseScreen))
			{
				if (battleUi.updateEffects(keyEvent.x))
				{
					keyEvent.ready = true;

					return;
				}
			}
			else
			{
				keyEvent.ready = true;
				sceneManager.handleKey(keyEvent.x);

				return;
			}

			keyEvent.ready = true;
			sceneManager.handleKey(keyEvent.x);

			return;
		case 4:
			keyEvent.ready = true;
			return;
		}

		keyEvent.ready = true;
	}

	/**
	 * Draws the frame for the current state. Outside loading and teardown it then draws the HUD
	 * and side panel unless busy, and the toast on top of everything.
	 */
	public final void render(Graphics graphics)
	{
		switch (state)
		{
		case 2:
			if (showWorld)
			{
				renderWorld(graphics);
			}

			// The BattleCanvas shows under the scene only during a transition.
			if (transitioning && scene != null)
			{
				scene.paint(graphics);
			}

			sceneManager.render(graphics);

			if (!(sceneManager.getScene() instanceof PurchaseScreen))
			{
				battleUi.render(graphics, (byte) 7);
			}

			break;
		case 0:
			// Until the server's load reply has arrived, only a wait bar is shown; afterwards the
			// splash, the hint text and the progress bar at y 213.
			if (!worldReady)
			{
				ScreenPainter.drawWaitBarCenter(graphics);
			}
			else
			{
				Painter.resetClip(graphics);
				Painter.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
				UiAssets.drawSplash(graphics, true);
				HintOverlay.getInstance()
						.paint(graphics);
				Painter.resetClip(graphics);
				ProgressBar.getInstance()
						.draw(graphics, 213);
			}
			break;
		case 3:
			scene.paint(graphics);
			break;
		case 4:
			graphics.setColor(0);
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// The text sits at three quarters of the screen height, anchored HCENTER|BOTTOM (33),
			// 5 pixels above the bar. E.g. a height of 320 puts the bar at y 240 and the text
			// bottom at 235.
			int i = GameConfig.screenHeight - GameConfig.screenHeight / 4;
			graphics.setColor(16777215);
			graphics.drawString("退出游戏", GameConfig.screenWidth >> 1, i - 5, 33);
			ProgressBar.getInstance()
					.draw(graphics, i);
			return;
		case 1:
			renderWorld(graphics);
			break;
		}

		switch (state)
		{
		case 0:
		case 4:
			return;
		}

		if (!busy)
		{
			// The HUD is hidden while a Screen with a context is the scene, or while a
			// ChannelScreen or MenuScreen is showing.
			if ((Screen.getContext() == null || !(BattleState.getInstance()
					.getScene() instanceof Screen)) && !(BattleState.getInstance()
					.getScene() instanceof ChannelScreen) && !(BattleState.getInstance()
					.getScene() instanceof MenuScreen))
			{
				hud.draw(graphics);
			}

			panel.draw(graphics);
		}

		toast.draw(graphics);
	}

	public final byte getState()
	{
		return state;
	}

	/**
	 * Returns to state 1, lifts busy and makes the player active and visible; the argument is not
	 * read.
	 */
	public final void resumeWorld(byte state)
	{
		this.state = 1;

		if (this.state == 1)
		{
			boolean flag = false;
			GameStateManager self = this;
			self.busy = flag;
			// the player, held while an NPC's menu is open, is back also when a screen of the
			// menu gives the world back without closing it (the rewards' claim)
			GameWorld.getInstance().getPlayer().setActive(true);
			GameWorld.getInstance().getPlayer().setVisible(true);
		}

	}

	public final ButtonBar getPopup()
	{
		return popup;
	}

	public final void setPopup(ButtonBar popup)
	{
		this.popup = popup;
	}

	public final void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public final void setShowTips(boolean showTips)
	{
		this.showTips = showTips;
	}

	/**
	 * Clears the scene selection in state 2 and the ScreenManager in every state.
	 */
	public final void updateScene()
	{
		switch (state)
		{
		case 2:
			sceneManager.clearSelection();
			break;
		}

		ScreenManager.getInstance().clear();
	}

	public final boolean isReady()
	{
		return ready;
	}

	public final void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final void setShowWorld(boolean showWorld)
	{
		this.showWorld = showWorld;
	}

	/**
	 * Drives map loading as a chain of steps in loadStep. Each frame it tries the current step
	 * and, when that step needs nothing more, falls into the next within the same frame. Steps 3,
	 * 4 and 7 end the frame, and steps 2, 5, 6 and 8 wait on server flags or tasks. The bar target
	 * starts at 2, grows by 8, 5, 5, 10 and 10, and is finally forced to 100.
	 */
	private void updateLoadSteps()
	{
		// A sub-state of 1 becomes 0 once a BattleState scene exists, so later steps take the
		// sub-state 0 path.
		if (subState == 1 && (BattleState.getInstance()
				.getScene() != null))
		{
			subState = 0;
		}

		// The load reply also shows its motto as hint text and switches render from the wait bar
		// to the loading screen.
		if (MessageRouter.getPlayerHandler().ready)
		{
			HintOverlay.getInstance()
					.show(MessageRouter.getPlayerHandler().motto, 5, 230, GameConfig.screenWidth - 10, 50);
			worldReady = true;
		}

		if (!worldReady)
		{
			return;
		}

		ProgressBar progressBar1 = ProgressBar.getInstance();

		// After the first step, every frame refreshes the player's popups and clears world
		// objects, so none remain while loading.
		if (loadStep > 0)
		{
			GameWorld.getInstance()
					.getPlayer()
					.getEffects().updatePopups();
			GameWorld.getInstance()
					.removeAllObjects();
		}

		// Step 0 runs on the server reply. Mode 0 places the player at the reply's coordinates,
		// clears the old map and queues the loaders. Any other mode ends the load, returning to
		// the start with a message for sub-state 0 or resuming the world with a prompt otherwise.
		// The reply flag is cleared in every case, so a load that does not get mode 0 stays at
		// step 0 until another reply.
		if (loadStep == 0 && MessageRouter.getPlayerHandler().ready)
		{
			byte b1;

			if ((b1 = MessageRouter.getPlayerHandler().mode) == 0)
			{
				BaseCombatant combatant1;

				if ((combatant1 = GameWorld.getInstance()
						.getPlayer()).getMode() == 100)
				{
					// Mode 100 is reset to -1 before the new position is applied.
					combatant1.setMode((byte) -1);
				}

				short a1 = MessageRouter.getPlayerHandler().copyInfo.x;
				short b2 = MessageRouter.getPlayerHandler().copyInfo.y;
				combatant1.setMapX(a1);
				combatant1.setMapY(b2);

				if (subState == 0)
				{
					// copyKind 1 gives facing 1 and anything else facing 0; this is set only on a
					// sub-state 0 load.
					combatant1.setFacing(MessageRouter.getPlayerHandler().copyKind == 1 ? (byte) 1 : (byte) 0);
				}

				GameWorld.getInstance()
						.releaseAll(false);
				clearSprites();
				DataContext.getInstance()
						.clear();
				loadTask = new MultiStepLoader(ProgressBar.getInstance());
				ChatQueue.getInstance()
						.enqueue(loadTask);
				DataContext.getInstance()
						.startLoading((byte) 0, progressBar1);
				ChatQueue.getInstance()
						.enqueue(DataContext.getInstance());
				loadStep++;
				progressBar1.addTarget(8);
			}
			else if (subState == 0)
			{
				GameLoop.resetState((byte) 0);
				SceneManager.getInstance()
						.showMessage(MessageRouter.getPlayerHandler().copyName);
			}
			else
			{
				EffectManager.getInstance()
						.addEffect(PromptScreen.createMessage(MessageRouter.getPlayerHandler().copyName));
				Log.info(new StringBuffer("--gamecontroller  tip : ").append(MessageRouter.getPlayerHandler().copyName)
						.toString());
				getInstance().resumeWorld((byte) 1);
			}

			MessageRouter.getPlayerHandler().ready = false;
		}

		if (loadStep == 1)
		{
			Hero2 combatant1;
			(combatant1 = GameWorld.getInstance()
					.getPlayer()).j();
			combatant1.setMode((byte) -1);
			Hero2 combatant2 = combatant1;
			combatant1.pendingAction = false;
			combatant1.stopAction();
			Hero2 combatant3 = combatant1;
			// stepCount takes the old tickCounter plus one and tickCounter advances, e.g. 7 makes
			// both 8; hitCount restarts at 0. These three go out in each position report.
			combatant1.stepCount = combatant3.tickCounter;
			combatant3.stepCount++;
			combatant3.tickCounter++;
			combatant3.hitCount = 0;
			combatant3.dirty = false;

			if (!(BattleState.getInstance()
					.getScene() != null))
			{
				BattleState.getInstance()
						.clearSelection();
			}

			MessageRouter.getPlayerHandler().hasReader = false;
			MessageRouter.getSignHandler().hasCompilation = false;
			MessageRouter.getPlayerHandler().boundW = 0;
			MessageRouter.getPlayerHandler().boundH = 0;
			loadStep++;
			progressBar1.addTarget(5);
		}

		if (loadStep == 2)
		{
			// Sub-state 0 restarts the sample batch and waits for the monster levels before
			// queuing the HUD bar and data task; any other sub-state queues them at once.
			if (subState == 0)
			{
				pendingSyncValue = lastSyncValue;
				pendingCount = 0;
				pendingTypeThreeCount = 0;

				if (MessageRouter.getMonsterHandler().hasLevels)
				{
					MessageRouter.getMonsterHandler().hasLevels = false;
					HudBar.getInstance()
							.setProgress(progressBar1);
					ChatQueue.getInstance()
							.enqueue(HudBar.getInstance());
					dataTask = new TaskWaiter(false, progressBar1);
					ChatQueue.getInstance()
							.enqueue(dataTask);
					loadStep++;
				}
			}
			else
			{
				HudBar.getInstance()
						.setProgress(progressBar1);
				ChatQueue.getInstance()
						.enqueue(HudBar.getInstance());
				dataTask = new TaskWaiter(true, progressBar1);
				ChatQueue.getInstance()
						.enqueue(dataTask);
				loadStep++;
			}
		}

		if (loadStep == 3)
		{
			UiAssets.loadRageHit();
			UiAssets.loadChest();
			UiAssets.loadCoinSheet();
			UiAssets.loadForumSheet();
			UiAssets.loadItemsBox();
			UiAssets.loadHeadPortrait();
			UiAssets.loadHpMp();
			UiAssets.loadFontBag();
			UiAssets.loadInputTip();
			UiAssets.loadExit();
			UiAssets.loadHeroFlag();
			ObjectRegistry dataBlock = DataContext.getInstance()
					.getRegistry();
			GameWorld gameWorld;
			(gameWorld = GameWorld.getInstance()).setSlotCount(dataBlock.size());
			// One unit slot per registry unit, in registry order.
			byte i = dataBlock.size();

			for (int i1 = 0; i1 < i; i1++)
			{
				GameWorld.getInstance()
						.addUnitSlot(i1, dataBlock.getUnits()[i1]);
			}

			// Category 0 tasks are dropped from the queue once the slots are set up.
			ChatQueue.getInstance()
					.removeCategory((byte) 0);
			loadStep++;
			progressBar1.addTarget(5);
			return;
		}

		if (loadStep == 4)
		{
			UiAssets.loadBl();
			UiAssets.loadLm();
			UiAssets.loadZl();
			BattleState.getInstance();
			BattleState.refreshIfOwned();
			loadStep++;
			progressBar1.addTarget(10);
			return;
		}

		if (loadStep == 5)
		{
			if (subState == 0)
			{
				// Waits until the group's look and the guild's attributes and conditions have all
				// arrived, then consumes the four flags. It then fills HP and MP to their maxima
				// and sets up the player's sprite from the profile and mount.
				if (MessageRouter.getGroupHandler().ready && MessageRouter.getGroupHandler().lookReceived && MessageRouter.getGuildHandler().hasAttributes && MessageRouter.getGuildHandler().hasConditions)
				{
					MessageRouter.getGroupHandler().ready = false;
					MessageRouter.getGroupHandler().lookReceived = false;
					MessageRouter.getGuildHandler().hasAttributes = false;
					MessageRouter.getGuildHandler().hasConditions = false;
					Hero2 combatant1;
					(combatant1 = GameWorld.getInstance()
							.getPlayer()).setCurrentHp(combatant1.getStats()
							.getMaxHp());
					combatant1.setCurrentMp(combatant1.getStats()
							.getMaxMp());
					combatant1.i();
					SlotHandler slotHandler1;
					(slotHandler1 = (SlotHandler) combatant1.getSprite()).setup(combatant1.getProfile().camp, combatant1.getProfile().profession, combatant1.getProfile().gender, combatant1.getProfile().appearance);
					slotHandler1.setLook(MessageRouter.getGroupHandler()
							.getMount());
					loadStep++;
					progressBar1.addTarget(10);
				}
			}
			else
			{
				loadStep++;
				progressBar1.addTarget(10);
			}
		}

		// Waits for the map data, the HUD bar and both queued tasks; the hero, if there is one, is
		// then placed beside the player.
		if (loadStep == 6 && DataContext.getInstance()
				.isDone() && HudBar.getInstance()
				.isDone() && loadTask.isDone() && dataTask.isDone())
		{
			loadTask = null;
			dataTask = null;
			BaseCombatant combatant;

			if ((combatant = world.getHero()) != null)
			{
				// Tile coordinates from the player's pixel position, with y first raised by half a
				// tile; e.g. x 168 and y 200 with a tile height of 16 give tile (10, 12).
				int i = world.getPlayer()
						.getX() >> 4;
				int i1 = world.getPlayer()
						.getY() - TileMetrics.HEIGHT / 2 >> 4;
				TileMap tileMap = DataContext.getInstance()
						.getTileMap();
				// Neighbours are checked left, right, up, down; if all four are blocked, the hero
				// goes onto the player's own tile.
				int i2 = i;
				int i3 = i1;

				// move onto the first free neighbouring tile
				if (!tileMap.isBlocked(i - 1, i1))
				{
					i2--;
				}
				else if (!tileMap.isBlocked(i + 1, i1))
				{
					i2++;
				}
				else if (!tileMap.isBlocked(i, i1 - 1))
				{
					i3--;
				}
				else if (!tileMap.isBlocked(i, i1 + 1))
				{
					i3++;
				}

				// Pixel position is the centre of the chosen tile: tile (9, 12) with 16-pixel
				// tiles gives (152, 200).
				combatant.setMapX((short) ((i2 << 4) + TileMetrics.WIDTH / 2));
				combatant.setMapY((short) ((i3 << 4) + TileMetrics.HEIGHT / 2));
			}

			loadStep++;
		}

		if (loadStep == 7)
		{
			collectSprites();

			// Slots 0 to 30 take their animation, width and height from their sprite, except types
			// 2, 5 and 6 and inactive or spriteless slots.
			for (int i = 0; i < 31; i++)
			{
				BaseCombatant combatant;
				ActorSprite sprite;

				if ((combatant = GameWorld.getInstance()
						.getSprite(i)) != null && combatant.isActive() && combatant.getType() != 2 && combatant.getType() != 6 && combatant.getType() != 5 && (sprite = combatant.getSprite()) != null)
				{
					CombatStats stats = sprite.getAnimation();
					combatant.setAnimation(stats);
					combatant.setWidth(stats.getSpeed());
					combatant.setHeight((short) sprite.getFrameHeight());
				}
			}

			loadStep++;
			// Forcing target and current to 100 lets step 8 proceed as soon as the player has no
			// popups left.
			progressBar1.setTarget(100);
			progressBar1.setCurrent(100);
			return;
		}

		// Finishes loading: sends action 0, drops the popup, enters state 1 and unloads the logo.
		// loadStep 9 matches no step, so any later frame in state 0 only animates the bar.
		if (loadStep == 8 && progressBar1.getCurrent() == progressBar1.getTarget() && GameWorld.getInstance()
				.getPlayer()
				.getEffects()
				.getPopupCount() == 0)
		{
			MessageRouter.getPlayerHandler()
					.sendAction((byte) 0);
			loadStep++;
			TimedEventQueue.finishLast();
			GameWorld.getInstance()
					.getPlayer()
					.M();
			GameStateManager self = getInstance();
			ButtonBar menu = null;
			GameStateManager self2 = self;
			self.popup = menu;
			getInstance().transitionTo((byte) 1);
			UiAssets.unloadGameLogo();
		}

		progressBar1.animate();
	}

	public final void setSubState(byte subState)
	{
		this.subState = subState;
	}

	public final byte getSubState()
	{
		return subState;
	}

	/**
	 * Prepares a new load: the world is not ready, there are no tasks, the logo is loaded, the
	 * step is 0 and the bar has 100 steps with an initial target of 2.
	 */
	private void resetState()
	{
		worldReady = false;
		loadTask = null;
		dataTask = null;
		UiAssets.loadGameLogo();
		loadStep = 0;
		ProgressBar.getInstance().reset(100, GameConfig.screenWidth - 16);
		ProgressBar.getInstance().setTarget(2);
	}

	/**
	 * Leaves interaction mode and calls player.i(); the argument is not read.
	 */
	public final void resetInteraction(byte b1)
	{
		interactMode = 0;
		player.i();
	}

	/**
	 * The tick reaches player.l() only in the world state, outside interaction mode and
	 * auto-fight; the argument is not read.
	 */
	public final void tickPlayerMove(int i)
	{
		switch (state)
		{
		case 1:
			switch (interactMode)
			{
			case 0:
				if (!player.isAutoFight())
				{
					player.l();
				}

				return;
			}

			return;
		}
	}

	public final byte getInteractMode()
	{
		return interactMode;
	}

	private final void renderWorld(Graphics graphics)
	{
		// The map is drawn first. The three passes below use the spriteList as collectSprites last
		// built it.
		mapManager.drawScene(graphics, true);
		MapMonster.highlighted = false;
		DataContext dataContext1;
		ObjectRegistry dataBlock = (dataContext1 = DataContext.getInstance()).getRegistry();
		HeroRegistry heroRegistry = dataContext1.getScenery();
		// This is the first of three passes over the same y-sorted list. In this pass, kinds 0 and
		// 2 draw only when the shadow setting is 1. Kinds 6 and 7 always draw their b() layer. Every
		// pass walks the list front to back, so lower entries overdraw higher ones in each layer.
		for (SpriteEntry spriteEntry = (SpriteEntry) spriteList.getHead(); spriteEntry != null; spriteEntry = (SpriteEntry) spriteEntry.next)
		{
			switch (spriteEntry.kind)
			{
			case 0:
				BaseCombatant combatant;

				if (SettingsScreen.shadowMode == 1 && (combatant = world.getSprite(spriteEntry.index)) != null)
				{
					combatant.drawShadow(graphics);
				}

				break;
			case 2:
				MapOverlay overlay;

				if (SettingsScreen.shadowMode == 1 && (overlay = dataBlock.getOverlay(spriteEntry.index)) != null)
				{
					// The overlay shadow is placed at the entry's x plus 8, converted to screen
					// space by the map offset.
					short c = spriteEntry.x;
					short d = spriteEntry.y;
					short s = c;
					Graphics graphics2 = graphics;
					int i = s - DataContext.getInstance()
							.getOffsetX() + 8;
					int i1 = d - DataContext.getInstance()
							.getOffsetY();
					UiAssets.getShadowSheet()
							.draw(graphics2, i, i1, 2, 3);
				}

				break;
			case 6:
				MapMonster monster;

				if ((monster = world.getEffect(spriteEntry.index)) != null)
				{
					monster.drawShadow(graphics);
				}

				break;
			case 7:
				UnitSlot actor;

				if ((actor = world.getUnit(spriteEntry.index)) != null)
				{
					actor.drawShadow(graphics);
				}
				break;
			}
		}

		for (SpriteEntry spriteEntry = (SpriteEntry) spriteList.getHead(); spriteEntry != null; spriteEntry = (SpriteEntry) spriteEntry.next)
		{
			// each on the whole screen: the picture drawers leave the clip on what they drew
			Painter.resetClip(graphics);
			switch (spriteEntry.kind)
			{
			case 0:
				BaseCombatant combatant;

				if ((combatant = world.getSprite(spriteEntry.index)) != null)
				{
					combatant.draw(graphics);
				}

				break;
			case 1:
				// Scenery is drawn by index at the entry's position minus the map offset.
				heroRegistry.draw(graphics, spriteEntry.index, spriteEntry.x - dataContext1.getOffsetX(), spriteEntry.y - dataContext1.getOffsetY());
				break;
			case 2:
				MapOverlay overlay;

				if ((overlay = dataBlock.getOverlay(spriteEntry.index)) != null)
				{
					overlay.draw(graphics, spriteEntry.x, spriteEntry.y);
				}

				break;
			case 3:
				MapItem mapItem;

				if ((mapItem = dataBlock.getItem(spriteEntry.index)) != null)
				{
					mapItem.draw(graphics, spriteEntry.x, spriteEntry.y);
				}

				break;
			case 4:
				MapMarker marker;

				if ((marker = dataBlock.getMarker(spriteEntry.index)) != null)
				{
					marker.draw(graphics, spriteEntry.x, spriteEntry.y);
				}

				break;
			case 5:
				BaseCombatant combatant2;

				// Kind 5 entries store the object's key as their index, so they are looked up by
				// id.
				if ((combatant2 = world.findObjectById((int) spriteEntry.index)) != null)
				{
					combatant2.draw(graphics);
				}

				break;
			case 6:
				MapMonster monster;

				if ((monster = world.getEffect(spriteEntry.index)) != null)
				{
					monster.draw(graphics);
				}

				break;
			case 7:
				UnitSlot actor;

				if ((actor = world.getUnit(spriteEntry.index)) != null)
				{
					actor.draw(graphics);
				}
				break;
			}
		}

		for (SpriteEntry spriteEntry = (SpriteEntry) spriteList.getHead(); spriteEntry != null; spriteEntry = (SpriteEntry) spriteEntry.next)
		{
			// the names and bars on the whole screen too
			Painter.resetClip(graphics);
			switch (spriteEntry.kind)
			{
			case 0:
				BaseCombatant combatant;

				if ((combatant = world.getSprite(spriteEntry.index)) != null)
				{
					combatant.drawOverlay(graphics);
				}

				break;
			case 6:
				MapMonster monster;

				if ((monster = world.getEffect(spriteEntry.index)) != null)
				{
					monster.drawOverlay(graphics);
				}

				break;
			case 7:
				UnitSlot actor;

				if ((actor = world.getUnit(spriteEntry.index)) != null)
				{
					actor.drawOverlay(graphics);
				}
				break;
			}
		}

		Graphics graphics2 = graphics;
		GameStateManager self = this;

		// minimap
		if (SettingsScreen.miniMapMode == 1)
		{
			Graphics graphics3 = graphics2;
			GameStateManager self3 = self;
			// Minimap: a 34 by 14 tile window drawn at 2 pixels per tile, 76 pixels in from the
			// right edge.
			int i = GameConfig.clipRect.width - 76;
			graphics3.setClip(0, 0, GameConfig.clipRect.width, GameConfig.screenHeight);
			graphics3.drawImage(UiAssets.smallMapImage, i - 1, 2, 20);
			i += 2;
			// The window starts 17 tiles left of and 7 tiles above the player's tile, clamped to
			// the map. E.g. player tile 50 on a 60-wide map gives 33, and 33 + 34 reaches 60, so
			// the start becomes 25.
			int i1 = (self3.player.getX() >> 4) - 17;
			int i2 = (self3.player.getY() >> 4) - 7;

			if (i1 < 0)
			{
				i1 = 0;
			}

			if (i1 + 34 >= self3.mapManager.getWidth())
			{
				i1 = self3.mapManager.getWidth() - 34 - 1;
			}

			if (i2 < 0)
			{
				i2 = 0;
			}

			if (i2 + 14 >= self3.mapManager.getHeight())
			{
				i2 = self3.mapManager.getHeight() - 14 - 1;
			}

			graphics3.setClip(0, 0, GameConfig.clipRect.width, GameConfig.screenHeight);
			graphics3.setColor(16776960);
			// The player's dot is yellow, placed at twice the tile offset from the window start;
			// e.g. tile 50 with start 25 lands 50 pixels right of the minimap origin.
			graphics3.fillRect(i + ((self3.player.getX() >> 4) - i1 << 1), 5 + ((self3.player.getY() >> 4) - i2 << 1), 2, 2);
			ObjectRegistry block = self3.mapManager.getRegistry();
			byte i3 = block.size();

			for (int i4 = 0; i4 < i3; i4++)
			{
				NpcSprite npc;

				// Unit positions are used as stored, without the >> 4 applied to the combatants
				// below.
				if (Rect.contains((npc = block.getUnits()[i4]).getX(), npc.getY(), i1, i2, 34, 14))
				{
					graphics3.setColor(65280);
					graphics3.fillRect(i + (npc.getX() - i1 << 1), 5 + (npc.getY() - i2 << 1), 2, 2);
				}
			}

			byte f = block.getCount();

			for (int i4 = 0; i4 < f; i4++)
			{
				BaseCombatant combatant;

				// Active sprite slots from 1 up to the registry count show in red. isActive is
				// called without a null check, so those slots must exist.
				if ((combatant = self3.world.getSprite(i4 + 1)).isActive())
				{
					int i5 = combatant.getX() >> 4;
					int i6 = combatant.getY() >> 4;

					if (Rect.contains(i5, i6, i1, i2, 34, 14))
					{
						graphics3.setColor(16711680);
						graphics3.fillRect(i + (i5 - i1 << 1), 5 + (i6 - i2 << 1), 2, 2);
					}
				}
			}

			byte b1 = block.getGroupCount();

			for (int i4 = 0; i4 < b1; i4++)
			{
				MapPointGroup pointGroup = block.getGroups()[i4];

				for (int i5 = 0; i5 < pointGroup.count; i5++)
				{
					short s = pointGroup.xs[i5];
					short s1 = pointGroup.ys[i5];

					if (Rect.contains(s, s1, i1, i2, 34, 14))
					{
						graphics3.setColor(16777215);
						graphics3.fillRect(i + (s - i1 << 1), 5 + (s1 - i2 << 1), 2, 2);
					}
				}
			}

			byte i4 = block.size();

			for (int i5 = 0; i5 < i4; i5++)
			{
				NpcSprite npc;
				byte e;

				// Units in modes 0, 1 and 2 also get a quest flag frame chosen by their mode.
				if ((e = (npc = block.getUnits()[i5]).getMode()) == 0 || e == 1 || e == 2)
				{
					short c = npc.getX();
					short d = npc.getY();

					if (Rect.contains(c, d, i1, i2, 34, 14))
					{
						NpcSprite.getSmallQuestFlags()
								.draw(graphics3, i + (c - i1 << 1) + 1, 5 + (d - i2 << 1) - 1, npc.getMode(), 33);
					}
				}
			}
		}

		FontTable fontTable = self.player.getStats();
		Unit unit = self.player.getProfile();
		Image k = UiAssets.hpmpImage;
		Unit.drawIcon(graphics2, unit.camp, unit.gender, unit.appearance, 5, 5, false);
		ScreenPainter.drawNumber(graphics2, 6, unit.level, 22, 1);
		// Frames for both bars come first, then the HP and MP icon halves through clips, then the
		// fills over them.
		drawHpBar(graphics2, 44, 10, 51, fontTable.getHp(), fontTable.getMaxHp(), true, false);
		// The 12x8 clip shows the top 8 rows of hpmpImage. The second draw shifts the image up 8,
		// so the clip at y 20 shows rows 8 to 15.
		graphics2.setClip(32, 10, 12, 8);
		graphics2.drawImage(k, 32, 10, 20);
		drawMpBar(graphics2, 44, 20, 51, fontTable.getMp(), fontTable.getMaxMp(), true, false);
		graphics2.setClip(32, 20, 12, 8);
		graphics2.drawImage(k, 32, 12, 20);
		drawHpBar(graphics2, 44, 10, 51, fontTable.getHp(), fontTable.getMaxHp(), false, true);
		drawMpBar(graphics2, 44, 20, 51, fontTable.getMp(), fontTable.getMaxMp(), false, true);
		SpriteSheet2 j = UiAssets.newboxSprite;
		GameStateManager self4 = self;
		byte e = self.state;
		boolean drawFlag = false;

		// With a Screen context, or in state 2 with no scene, only the corner box is drawn;
		// otherwise the full bottom bar with the HP strip.
		if (Screen.getContext() != null)
		{
			j.draw(graphics2, GameConfig.clipRect.width - 18, GameConfig.screenHeight - 12, 34);
		}
		else if (e == 2 && !(BattleState.getInstance()
				.getScene() != null))
		{
			j.draw(graphics2, GameConfig.clipRect.width - 18, GameConfig.screenHeight - 12, 34);
		}
		else
		{
			drawFlag = true;
		}

		if (drawFlag)
		{
			UiAssets.drawJyUi(graphics2);
			Unit unit2;
			int i1;

			// scale down large values to avoid int overflow
			if ((unit2 = self.player.getProfile()).hpValue > 10000000)
			{
				// E.g. 20,000,000 of 40,000,000 becomes 156,250 of 312,500 and still gives 71
				// pixels of 143.
				i1 = 143 * (unit2.hpValue >> 7) / (unit2.hpLimit >> 7);
			}
			else
			{
				// E.g. 500 of 1000 gives 143 * 500 / 1000 = 71 pixels.
				i1 = 143 * unit2.hpValue / unit2.hpLimit;
			}

			Painter.fillRect(graphics2, 49, 310, i1, 1, 12234883);
			Painter.fillRect(graphics2, 49, 311, i1, 3, 10104554);
			Painter.fillRect(graphics2, i1 + 49, 312, 1, 1, 10104554);
			Painter.fillRect(graphics2, 49, 314, i1, 1, 12234883);
			HudBar.getInstance()
					.draw(graphics2);
			j.draw(graphics2, 1, GameConfig.screenHeight - 20, 77);
			j.draw(graphics2, GameConfig.clipRect.width - 18, GameConfig.screenHeight - 12, 34);
		}

		if (SettingsScreen.timeSwitchMode == 1)
		{
			int i1 = GameConfig.clipRect.width - 35;
			// Drawn as HH:MM, 6 pixels per digit, with two 3x3 dots as the colon.
			UiAssets.drawNum(graphics2, 0, self.timeDigits[0], i1, 52);
			i1 += 6;
			UiAssets.drawNum(graphics2, 0, self.timeDigits[1], i1, 52);
			i1 += 6;
			Painter.drawImage(graphics2, UiAssets.loginImage, i1, 54, 0, 90, 3, 3);
			Painter.drawImage(graphics2, UiAssets.loginImage, i1, 58, 0, 90, 3, 3);
			i1 += 4;
			UiAssets.drawNum(graphics2, 0, self.timeDigits[2], i1, 52);
			i1 += 6;
			UiAssets.drawNum(graphics2, 0, self.timeDigits[3], i1, 52);
		}

		CopyUpdate copyUpdate = MessageRouter.getPlayerHandler();
		Painter.resetClip(graphics2);
		int i1 = GameConfig.clipRect.width - 40;

		// Portrait variants: grade 1 with copy mode 1 draws it 35 pixels further left with the
		// icon's top strip; tier 1 draws it with the icon's lower strip; otherwise only the
		// portrait is drawn. Without a portrait, the owner's name is drawn.
		if (copyUpdate.portrait != null)
		{
			if (copyUpdate.grade == 1 && GameWorld.getInstance()
					.getPlayer()
					.getProfile().copyMode == 1)
			{
				int i2 = i1 - 35;
				graphics2.drawImage(copyUpdate.portrait, i2, 37, 24);

				// On the frame the hero icon is loaded it is not drawn yet; it appears from the
				// next frame on.
				if (heroIcon == null)
				{
					heroIcon = UiAssets.loadUiImage("hero");
				}
				else
				{
					Painter.drawImage(graphics2, heroIcon, i2, 37, 0, 0, 35, 13);
				}
			}
			else if (copyUpdate.tier == 1)
			{
				if (heroIcon == null)
				{
					// In the tier 1 case, neither the portrait nor the icon is drawn on the frame
					// the icon is loaded.
					heroIcon = UiAssets.loadUiImage("hero");
				}
				else
				{
					graphics2.drawImage(copyUpdate.portrait, i1, 37, 24);
					Painter.drawImage(graphics2, heroIcon, i1 + 5, 50, 0, 13, 45, 13, 24);
				}

			}
			else
			{
				graphics2.drawImage(copyUpdate.portrait, i1, 37, 24);
			}
		}
		else
		{
			ScreenPainter.drawOutlinedString(graphics2, copyUpdate.ownerName, 4, i1, 35, 4125955, 0, 24);
		}

		Image q = UiAssets.loginImage;
		Painter.drawImage(graphics2, q, i1, 37, 0, 95, 5, 12);
		i1 += 5;
		// Player tile coordinates in brackets, drawn left to right, with each drawNumber result
		// used as the x of the next glyph.
		int a2 = ScreenPainter.drawNumber(graphics2, 2, self.player.getX() >> 4, i1, 39);
		Painter.drawImage(graphics2, q, a2, 42, 7, 90, 5, 5);
		a2 += 5;
		Painter.drawImage(graphics2, q, ScreenPainter.drawNumber(graphics2, 2, self.player.getY() >> 4, a2, 39), 37, 7, 95, 5, 12);

		// Top status line, first match wins: reader text (kind 3 shows a fixed red text), then the
		// compilation text, then the count pair when either value is non-zero.
		if (MessageRouter.getPlayerHandler().hasReader && MessageRouter.getPlayerHandler().readerKind != 0)
		{
			byte ae = MessageRouter.getPlayerHandler().readerKind;
			short d = GameConfig.halfWidth;

			if (ae == 3)
			{
				Painter.drawText(graphics, "争夺中", d, 29, 17, 16711680);
			}
			else
			{
				UiAssets.drawZY(graphics, d - 45, 29 + (FontMetrics.lineHeight - 15) / 2, (byte) (ae - 1));
				Painter.resetClip(graphics);
				ScreenPainter.drawOutlinedTextDefault(graphics, MessageRouter.getPlayerHandler().versionText, 0, d - 28, 29, 16776960, 0);
			}

		}
		else if (MessageRouter.getSignHandler().hasCompilation && MessageRouter.getSignHandler().compilationUnit != null)
		{
			Painter.drawText(graphics, MessageRouter.getSignHandler().compilationUnit, GameConfig.halfWidth, 29, 17, 16711680);
		}
		else if (MessageRouter.getPlayerHandler().boundW > 0 || MessageRouter.getPlayerHandler().boundH > 0)
		{
			int i2;

			// The counts start at x 60 for grade 1 with copy mode 1, otherwise at 80.
			if (MessageRouter.getPlayerHandler().grade == 1 && GameWorld.getInstance()
					.getPlayer()
					.getProfile().copyMode == 1)
			{
				i2 = 60;
			}
			else
			{
				i2 = 80;
			}

			UiAssets.drawZY(graphics, i2, 29, (byte) 0);
			UiAssets.drawZY(graphics, ScreenPainter.drawCompactNumber(graphics, 0, MessageRouter.getPlayerHandler().boundW, MessageRouter.getPlayerHandler().boundH, i2 + 15, 32) + 1, 29, (byte) 1);
		}

		GameStateManager self5 = this;
		ButtonBar h;

		if ((h = popup) != null && !overlayHidden)
		{
			h.paint(graphics);
		}

		shortcutBar.draw(graphics);

		// Team list: rows of 28 pixels from y 33 for at most four members. When the player's own
		// index is 4 or more, members from index 4 onward are shown instead.
		if (friendList.getCount() > 0)
		{
			int i2 = 33;
			int o = self.player.getId();
			String s = friendList.getActiveName();
			int i3 = 0;
			// If the player is not found, i3 stays 0, the same as index 0.
			for (int i4 = 0; i4 < friendList.getCount(); i4++)
			{
				if (o == friendList.get(i4).id)
				{
					i3 = i4;
					break;
				}
			}

			int i4 = 0;
			int b1 = friendList.getCount();

			if (i3 < 4)
			{
				b1 = b1 < 4 ? b1 : 4;
			}
			else
			{
				i4 = 4;
			}

			for (int i5 = i4; i5 < b1; i5++)
			{
				ServerRecord record = friendList.get(i5);

				// The player's own row is skipped and takes no space, except that kind 1 puts the
				// badge at the top left.
				if (o != record.id)
				{
					byte d = record.stateD;
					byte g = record.stateC;
					byte f = record.stateB;
					String s1 = s;
					ServerRecord record2 = record;
					Unit.drawIcon(graphics, d, g, f, 5, i2, record.remark.endsWith(s1));
					ServerRecord record3 = record;

					if (record.flag == 0)
					{
						UiAssets.fillAlphaTiles(graphics, 5, i2, 27, 26);
					}

					ScreenPainter.drawNumber(graphics, 6, record.port, 22, i2 - 4);
					String b2 = record.name;
					int stringWidth = FontMetrics.font.stringWidth(b2);
					graphics.setColor(Unit.tierColor(record.stateA));

					// Names wider than three character widths show two clipped characters, then an
					// ellipsis in the third slot.
					if (stringWidth > 3 * FontMetrics.charWidth)
					{
						graphics.setClip(35, i2 + 5, 2 * FontMetrics.charWidth, FontMetrics.lineHeight);
						graphics.drawString(b2, 35, i2 + 5, 20);
						graphics.setClip(35, i2 + 5, 3 * FontMetrics.charWidth, FontMetrics.lineHeight);
						graphics.drawString("...", 35 + 2 * FontMetrics.charWidth, i2 + 5, 20);
					}
					else
					{
						graphics.setClip(35, i2 + 5, 3 * FontMetrics.charWidth, FontMetrics.lineHeight);
						graphics.drawString(b2, 35, i2 + 5, 20);
					}

					if (record.kind == 1)
					{
						UiAssets.drawLoginBadgeSmall(graphics, 3, i2 - 4);
					}

					i2 += 28;
				}
				else if (record.kind == 1)
				{
					UiAssets.drawLoginBadgeSmall(graphics, 3, 1);
				}
			}

		}

		hintPanel.draw(graphics);

		// Interaction mode draws the pickup panel with effect layer 7 above it.
		if (interactMode == 4)
		{
			interactor.render(graphics);
			battleUi.render(graphics, (byte) 7);
		}

		chatPanel.draw(graphics);
		GameStateManager self6 = this;

		if (state == 1)
		{
			// Effect layer 0 is drawn only in the world state.
			battleUi.render(graphics, (byte) 0);
		}

		if (GameWorld.getInstance()
				.getPlayer()
				.g())
		{
			UiAssets.getCaption()
					.draw(graphics, 76, 272, 43);
		}

		if (showTips)
		{
			ScreenPainter.drawWaitBarLeft(graphics);
		}

	}

	/**
	 * Draws the bar frame, the fill or both at (i, i1) with inner width i2, for value i3 out of
	 * maximum i4. Negative values draw as 0 and values above the maximum as full. i4 must not be
	 * 0, since the fill divides by it.
	 */
	public static final void drawHpBar(Graphics graphics, int i, int i1, int i2, int i3, int i4, boolean drawFrame, boolean drawFill)
	{
		int i5 = i3 < 0 ? 0 : i3;

		if (drawFrame)
		{
			ScreenPainter.fillTiledRect(graphics, i + 2, i1, i2, 6, 131072, 127);
			SpriteSheet2 sheet;
			(sheet = UiAssets.newboxSprite).draw(graphics, i, i1 + 1, 24);
			sheet.draw(graphics, i + sheet.frames[24][2], i1, i2 + 4 - 2 * sheet.frames[24][2], 0, 23);
			sheet.draw(graphics, i + sheet.frames[24][2], i1 + 6, i2 + 4 - 2 * sheet.frames[24][2], 0, 26);
			sheet.draw(graphics, i + i2 + 4 - sheet.frames[24][2], i1 + 1, 25);
		}

		if (drawFill)
		{
			if (i5 > i4)
			{
				i5 = i4;
			}

			// Fill width is value times width over maximum. 20 of 100 on a width of 51 gives 10,
			// and 10 * 100 < 51 * 40 puts it under 40%; 50 of 100 gives 25 and is drawn in the
			// normal colours.
			int i6;

			// below 40% the bar is drawn in warning colours
			if ((i6 = i5 * i2 / i4) * 100 < i2 * 40)
			{
				if (i5 <= 0)
				{
					// An empty bar draws nothing.
					return;
				}

				Painter.fillRect(graphics, i + 2, i1 + 2, i6, 1, 15934760);
				// The middle two rows extend one pixel further than the outer two.
				Painter.fillRect(graphics, i + 2, i1 + 3, i6 + 1, 1, 16610934);
				Painter.fillRect(graphics, i + 2, i1 + 4, i6 + 1, 1, 16646664);
				Painter.fillRect(graphics, i + 2, i1 + 5, i6, 1, 10356230);
			}
			else
			{
				Painter.fillRect(graphics, i + 2, i1 + 2, i6, 1, 642391);
				Painter.fillRect(graphics, i + 2, i1 + 3, i6 + 1, 1, 1440555);
				Painter.fillRect(graphics, i + 2, i1 + 4, i6 + 1, 1, 642391);
				Painter.fillRect(graphics, i + 2, i1 + 5, i6, 1, 430161);
			}

		}
	}

	/**
	 * Uses the same frame as drawHpBar. The fill is clamped only at the maximum and uses one
	 * colour set at every level; i4 must not be 0.
	 */
	public static final void drawMpBar(Graphics graphics, int i, int i1, int i2, int i3, int i4, boolean drawFrame, boolean drawFill)
	{
		if (drawFrame)
		{
			ScreenPainter.fillTiledRect(graphics, i + 2, i1, i2, 6, 131072, 127);
			SpriteSheet2 sheet;
			(sheet = UiAssets.newboxSprite).draw(graphics, i, i1 + 1, 24);
			sheet.draw(graphics, i + sheet.frames[24][2], i1, i2 + 4 - 2 * sheet.frames[24][2], 0, 23);
			sheet.draw(graphics, i + sheet.frames[24][2], i1 + 6, i2 + 4 - 2 * sheet.frames[24][2], 0, 26);
			sheet.draw(graphics, i + i2 + 4 - sheet.frames[24][2], i1 + 1, 25);
		}

		if (drawFill)
		{
			if (i3 > i4)
			{
				i3 = i4;
			}

			// E.g. 30 of 60 on a bar 51 wide gives 25 pixels.
			int i5 = i3 * i2 / i4;
			Painter.fillRect(graphics, i + 2, i1 + 2, i5, 1, 807165);
			Painter.fillRect(graphics, i + 2, i1 + 3, i5, 1, 823037);
			Painter.fillRect(graphics, i + 2, i1 + 4, i5, 1, 807165);
			Painter.fillRect(graphics, i + 2, i1 + 5, i5, 1, 197565);
		}
	}

	/**
	 * Splits two values into tens and units: (9, 45) gives 0, 9, 4, 5. A value over 99 gives a
	 * tens digit above 9.
	 */
	public final void setTimeDigits(byte b1, byte b2)
	{
		timeDigits[0] = (byte) (b1 / 10);
		timeDigits[1] = (byte) (b1 % 10);
		timeDigits[2] = (byte) (b2 / 10);
		timeDigits[3] = (byte) (b2 % 10);
	}

	private void insertSprite(SpriteEntry spriteEntry)
	{
		// keep the list sorted by y so sprites are drawn back to front
		for (SpriteEntry spriteEntry2 = (SpriteEntry) spriteList.getHead(); spriteEntry2 != null; spriteEntry2 = (SpriteEntry) spriteEntry2.next)
		{
			// An entry with equal y goes after the existing ones, so among equal y the later-added
			// entry draws on top. Each insertion scans the list from the head.
			if (spriteEntry2.y > spriteEntry.y)
			{
				spriteList.insertBefore(spriteEntry, spriteEntry2);
				return;
			}
		}

		spriteList.append(spriteEntry);
	}

	/**
	 * Rebuilds the draw list from the current world and map. All pooled entries are released
	 * first. Then scenery, sprites 0 to 30, world objects, effects 0 to 9, unit slots, overlays,
	 * items and markers are added in that order, each inserted by y. Active combatants are
	 * projected with the map offset and listed only if visible; inactive ones are hidden.
	 */
	public final void collectSprites()
	{
		if (world == null)
		{
			world = GameWorld.getInstance();
		}

		if (spriteCount > 0)
		{
			clearSprites();
		}

		HeroRegistry heroRegistry;

		if ((heroRegistry = DataContext.getInstance()
				.getScenery()) != null)
		{
			short d = heroRegistry.getCount();

			for (short s = 0; s < d; s++)
			{
				// Only scenery flagged 1 is sorted in with the actors, as kind 1 entries.
				if (heroRegistry.getFlags()[s] == 1)
				{
					SpriteEntry spriteEntry1;
					(spriteEntry1 = obtainSprite()).set((byte) 1, s, heroRegistry.getX(s), heroRegistry.getY(s));
					insertSprite(spriteEntry1);
				}
			}
		}

		DataContext dataContext1;
		int f = (dataContext1 = DataContext.getInstance()).getOffsetX();
		int h = dataContext1.getOffsetY();

		for (short s = 0; s < 31; s++)
		{
			BaseCombatant combatant;

			if ((combatant = world.getSprite(s)) != null)
			{
				if (combatant.isActive())
				{
					combatant.project(f, h);
					addSprite(combatant, s, (byte) 0);
				}
				else
				{
					combatant.setVisible(false);
				}
			}
		}

		int b1 = world.getObjectCount();

		for (int i = 0; i < b1; i++)
		{
			GameObject mapObject;
			(mapObject = world.getObjectAt(i)).project(f, h);
			// World objects are always made visible and listed under their key as kind 5.
			mapObject.setVisible(true);
			addSprite(mapObject, mapObject.getKey(), (byte) 5);
		}

		for (short s = 0; s < 10; s++)
		{
			BaseCombatant combatant;

			if ((combatant = world.getEffect(s)) != null)
			{
				if (combatant.isActive())
				{
					combatant.project(f, h);
					addSprite(combatant, s, (byte) 6);
				}
				else
				{
					combatant.setVisible(false);
				}
			}
		}

		short j = world.getSlotCount();

		for (short s = 0; s < j; s++)
		{
			BaseCombatant combatant;

			if ((combatant = world.getUnit(s)) != null)
			{
				if (combatant.isActive())
				{
					combatant.project(f, h);
					addSprite(combatant, s, (byte) 7);
				}
				else
				{
					combatant.setVisible(false);
				}
			}
		}

		ObjectRegistry dataBlock = DataContext.getInstance()
				.getRegistry();

		for (short s = 0, l = dataBlock.getOverlayCount(); s < l; s++)
		{
			MapOverlay overlay;
			int i = ((overlay = dataBlock.getOverlay(s)).originX << 4) - DataContext.getInstance()
					.getOffsetX();
			int i1 = (overlay.originY << 4) - DataContext.getInstance()
					.getOffsetY();

			// An overlay is listed only if its 26x27 box, in screen space, passes GameConfig.clipRect.intersects.
			// Its sort key is the bottom edge: tile y times 16, minus 13, plus 27.
			if ((GameConfig.clipRect.intersects(i, i1, 26, 27) ? 1 : 0) != 0)
			{
				// E.g. an overlay at tile (5, 10) gives entry x 68 and sort y 174.
				MapOverlay overlay2 = dataBlock.getOverlay(s);
				SpriteEntry spriteEntry1;
				(spriteEntry1 = obtainSprite()).set((byte) 2, s, (short) ((overlay2.originX << 4) - 12), (short) ((overlay2.originY << 4) - 13 + 27));
				insertSprite(spriteEntry1);
			}
		}

		for (short s = 0, a1 = dataBlock.getItemCount(); s < a1; s++)
		{
			if (dataBlock.isItemVisible(s))
			{
				// Items sort at tile y times 16 plus 28, markers at tile y times 16 plus 16.
				MapItem mapItem = dataBlock.getItem(s);
				SpriteEntry spriteEntry1;
				(spriteEntry1 = obtainSprite()).set((byte) 3, s, (short) (mapItem.x << 4), (short) ((mapItem.y << 4) + 28));
				insertSprite(spriteEntry1);
			}
		}

		for (short s = 0, c = dataBlock.getMarkerCount(); s < c; s++)
		{
			MapMarker marker;

			if ((marker = dataBlock.getMarker(s)).isVisible())
			{
				SpriteEntry spriteEntry1;
				(spriteEntry1 = obtainSprite()).set((byte) 4, s, (short) (marker.getX() << 4), (short) ((marker.getY() << 4) + 16));
				insertSprite(spriteEntry1);
			}
		}

	}

	/**
	 * Drops entries whose sprite, object, effect or unit is gone or inactive, and markers that no
	 * longer exist; scenery, overlay and item entries always stay. Removed entries still count in
	 * spriteCount until clearSprites, so the pool does not hand them out again before then.
	 */
	public final void removeDoneSprites()
	{
		SpriteEntry spriteEntry1 = (SpriteEntry) spriteList.getHead();

		while (spriteEntry1 != null)
		{
			SpriteEntry spriteEntry2 = spriteEntry1;
			int i;
			switch (spriteEntry1.kind)
			{
			case 0:
				BaseCombatant combatant;

				if ((combatant = GameWorld.getInstance()
						.getSprite(spriteEntry2.index)) == null)
				{
					i = 0;
				}
				else
				{
					if (!combatant.isActive())
					{
						i = 0;
					}
					else
					{
						i = 1;
					}
				}
				break;
			case 4:
				MapMarker marker;

				if ((marker = DataContext.getInstance()
						.getRegistry()
						.getMarker(spriteEntry2.index)) == null)
				{
					i = 0;
				}
				else
				{
					i = 1;
				}
				break;
			case 5:
				BaseCombatant combatant5;

				if ((combatant5 = GameWorld.getInstance()
						.findObjectById((int) spriteEntry2.index)) == null)
				{
					i = 0;
				}
				else
				{
					if (!combatant5.isActive())
					{
						i = 0;
					}
					else
					{
						i = 1;
					}
				}

				break;
			case 6:
				BaseCombatant combatant6;

				if ((combatant6 = GameWorld.getInstance()
						.getEffect(spriteEntry2.index)) == null)
				{
					i = 0;
				}
				else
				{
					if (!combatant6.isActive())
					{
						i = 0;
					}
					else
					{
						i = 1;
					}
				}

				break;
			case 7:
				BaseCombatant combatant7;

				if ((combatant7 = GameWorld.getInstance()
						.getUnit(spriteEntry2.index)) == null)
				{
					i = 0;
				}
				else
				{
					if (!combatant7.isActive())
					{
						i = 0;
					}
					else
					{
						i = 1;
					}
				}

				break;
			default:
				i = 1;
				break;
			}

			if (i == 0)
			{
				SpriteEntry spriteEntry3 = spriteEntry1;
				// The next link is read before the entry is removed.
				spriteEntry1 = (SpriteEntry) spriteEntry1.next;
				spriteList.remove(spriteEntry3);

				continue;
			}

			spriteEntry1 = (SpriteEntry) spriteEntry1.next;
		}
	}

	/**
	 * Lists the combatant under kind b1 at its current position, but only if it is visible.
	 */
	private void addSprite(BaseCombatant combatant, short s, byte b1)
	{
		if (combatant.isVisible())
		{
			SpriteEntry spriteEntry1;
			(spriteEntry1 = obtainSprite()).set(b1, s, combatant.getX(), combatant.getY());
			insertSprite(spriteEntry1);
		}
	}

	/**
	 * Empties the list and makes every pooled entry available again; entries handed out earlier
	 * must not be kept past this call.
	 */
	public final void clearSprites()
	{
		spriteList.clear();
		spriteCount = 0;
	}

	/**
	 * Hands out pool entries in order and grows the pool by one when all are in use. A reused
	 * entry keeps its old values until set is called.
	 */
	private SpriteEntry obtainSprite()
	{
		if (spriteCount < spritePool.size())
		{
			SpriteEntry spriteEntry1 = (SpriteEntry) spritePool.get(spriteCount);
			spriteCount++;
			return spriteEntry1;
		}
		else
		{
			SpriteEntry spriteEntry1 = new SpriteEntry();
			spritePool.add(spriteEntry1);
			spriteCount++;
			return spriteEntry1;
		}
	}

	public final int getSyncValue()
	{
		return lastSyncValue;
	}

	/**
	 * Appends a sample byte and records i as the latest value. A batch goes out as message 152
	 * when ten bytes are stored or when the fourth byte equal to 3 arrives. The payload of 10 + 9
	 * bytes is the length byte, the ten array bytes, the value at batch start and i. The length
	 * byte is always 10, and all ten array bytes are written whatever pendingCount is.
	 */
	public final void recordSample(byte b1, int i)
	{
		pendingBytes[pendingCount] = b1;
		lastSyncValue = i;
		pendingCount++;

		if (b1 == 3)
		{
			pendingTypeThreeCount++;
		}

		if (pendingCount >= pendingBytes.length || pendingTypeThreeCount > 3)
		{
			NetMessage message;
			(message = new NetMessage(152)).setPayload(new byte[pendingBytes.length + 9]);
			message.writeByte((byte) pendingBytes.length);
			message.writeBytes(pendingBytes);
			message.writeInt(pendingSyncValue);
			message.writeInt(i);
			MessageRouter.getNpcHandler()
					.writeTo(message);
			// The next batch starts from i.
			pendingSyncValue = i;
			pendingCount = 0;
			pendingTypeThreeCount = 0;
		}

	}
}
