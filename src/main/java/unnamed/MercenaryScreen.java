/*
 * Drives the mercenary screen: a paged view of a mercenary's stats and potion bag (mode 0), its
 * equipment grid (mode 1) and its six skill slots (mode 2), plus a standalone battle-mode chooser
 * (mode 3). Control runs as a state machine in the inherited state field: 102 focuses the tab bar,
 * 101 the page body, 99 to 97 the rename flow, 103 a local popup, 107 the item picker and 106 a
 * wait for the server. Key handlers build NetMessage requests and enter 106; update() then polls
 * flags on the two MessageRouter handlers, applies each result to the local model or shows its
 * error text, and leaves 106. The same pages can show another player's mercenary, fetched by the
 * four-argument constructor, where selecting an entry only shows its description.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/** 佣兵系统界面 */
public final class MercenaryScreen
extends Screen
implements Renderable, CommandListener {
	/**
	 * Page codes passed to ScreenPainter.loadPages when the own mercenary is shown; the keys array
	 * below serves the same call for another player's mercenary.
	 */
	private static byte[] codes = new byte[]{18, 21, 19};
	/**
	 * Set by the single-argument constructor and cleared in pop(), so it is true while an
	 * own-mercenary screen is open; the inspection constructor leaves it untouched.
	 */
	public static boolean active = false;
	private String name;
	private byte level;
	/**
	 * Built in onEnter() from level plus the first entry of AssetTypes.EXTENSIONS; the headers
	 * draw its image only once getImage() returns non-null.
	 */
	private TextLabel portraitLabel;
	private CharacterPreview preview;
	/**
	 * Percent markers read from PlayerData; onKey keeps them in 0 to 100 with ten-point steps and
	 * drawStatPanel places an arrow at that fraction of the HP and MP bars.
	 */
	private byte hp;
	private byte mp;
	/**
	 * Item picker created by openItemMenu(); it only receives keys and is only painted while state
	 * is 107.
	 */
	private PanelScreen itemMenu;
	/**
	 * Item removed from ItemManager while an equip request is pending: update() puts it into the
	 * equipment slot when the reply code is 0 and adds it back to ItemManager on any error code.
	 */
	private Item2 selectedItem;
	/**
	 * While true, onKey sends keys to the message box branch instead of the page, and render draws
	 * the shared MessageBox over the page.
	 */
	private boolean showingMessage = false;
	/**
	 * Set when an occupied equipment cell shows its description in the alternate MessageBox;
	 * moveCursor then gives the next key to that box before any cursor movement. It is cleared
	 * when the option menu is answered or the box is dismissed.
	 */
	private boolean awaitingConfirm = false;
	/**
	 * True while the AmountInput dialog for the HP or MP marker is open on page 0; its result is
	 * written back to PlayerData.
	 */
	private boolean awaitingPick = false;
	private boolean menuOpen = false;
	/**
	 * Equipment of the mercenary being shown, read by itemAt() and cursorToSlot(); onEnter() and
	 * the server replies in update() replace it.
	 */
	private Settings slots;
	private String[] equipCommands = new String[]{"\u6362\u88c5", "\u5378\u4e0b"};
	private String[] storeCommands = new String[]{"\u653e\u5165", "\u5378\u4e0b"};
	private String[] upgradeCommands = new String[]{"\u5347\u7ea7"};
	/**
	 * Current page: 0 stats and potions, 1 equipment grid, 2 skill slots, 3 battle-mode chooser.
	 * The single-argument constructor sets it from its argument; the inspection constructor starts
	 * on 1.
	 */
	private byte mode;
	private Image[] skillIcons;
	/**
	 * False only when the four-argument constructor is used; it decides whether data comes from
	 * the local hero or from otherPet and the session reply.
	 */
	private boolean isOwn = true;
	private byte[] keys = new byte[]{21, 18, 19};
	/**
	 * Handler polled in update() for the inspection reply; its hasStatus flag is cleared before
	 * the request is sent so only a fresh reply is taken.
	 */
	private ServerMessage session = MessageRouter.getChannelHandler();
	private Hero otherPet;
	/**
	 * Byte values checked by hasSkill(); the values 9, 10, 11 and 12 unlock four of the equipment
	 * cells in drawSkillGrid and moveCursor.
	 */
	private byte[] learnedSkills;
	private FontTable otherStats;
	private ProgressTrack valueLabel;
	private TextLabel levelLabel;
	private MessageBox messagePanel;
	/**
	 * Handler whose has* flags update() polls during state 106; each key action clears the flag it
	 * waits for before writing its message, so a stale result cannot be taken as the answer.
	 */
	private WorldUpdatePacket request = MessageRouter.getEquipHandler();
	/**
	 * Hero captured at construction; later calls go through it rather than looking the hero up
	 * again, except where GameWorld is queried directly.
	 */
	private Mercenary player = GameWorld.getInstance().getHero();
	/**
	 * Equipment cell index, column * 6 + row over a two-column, six-row grid, so 0 to 5 are the
	 * left column and 6 to 11 the right one.
	 */
	private byte cursor;
	private String[] renameCommands = new String[]{"\u6539\u540d"};
	private final String[] battleModes = new String[]{"1 \u4e3b\u52a8\u653b\u51fb", "2 \u88ab\u52a8\u653b\u51fb", "3 \u8ddf\u968f"};
	/**
	 * Highlighted row of the battle-mode chooser, 0 to 2; onEnter() starts it at the hero's
	 * current faction value.
	 */
	private byte battleModeIndex;
	/**
	 * Focus row on page 0: 0 and 1 are the two potion slots, 2 and 3 the HP and MP markers, 4 to 9
	 * the six stat rows on the left.
	 */
	private byte tab = 0;
	/**
	 * Stat row to return to when moving left from the right column; starting at 4 sends the first
	 * such move to the top stat row.
	 */
	private byte savedTab = 4;
	/**
	 * Help pages indexed by tab - 4 for the stat rows (entries 0 to 5) and by tab + 4 for the HP
	 * and MP rows (entries 6 and 7).
	 */
	private String[] helpTexts = new String[]{"    \u529b\u91cf\u4ee3\u8868\u5f3a\u58ee\u7a0b\u5ea6\uff0c\u5c11\u8bb8\u589e\u52a0\u8fd1\u6218\u57fa\u7840\u7269\u7406\u4f24\u5bb3\uff0c\u8db3\u591f\u5f3a\u58ee\u624d\u80fd\u914d\u5907\u66f4\u5f3a\u5927\u7684\u88c5\u5907\u3002", "    \u654f\u6377\u4f53\u73b0\u4eba\u7269\u52a8\u4f5c\u7684\u7075\u654f\u6548\u679c\uff0c\t\u5c11\u8bb8\u589e\u52a0\u8fdc\u7a0b\u57fa\u7840\u7269\u7406\u4f24\u5bb3\u3001\u547d\u4e2d\u548c\u9632\u5fa1\uff0c\u8db3\u591f\u7075\u654f\u624d\u80fd\u4f7f\u7528\u66f4\u5f3a\u5927\u7684\u88c5\u5907\u3002", "    \u4f53\u529b\u4e3a\u4eba\u7684\u8eab\u4f53\u7d20\u8d28\uff0c\u4f53\u529b\u9ad8\u5219\u751f\u547d\u4e5f\u9ad8\u3002", "    \u7cbe\u529b\u662f\u4eba\u610f\u5fd7\u7684\u5f3a\u5ea6\uff0c\u7cbe\u529b\u9ad8\u5219\u6cd5\u529b\u4e5f\u9ad8\u3002", "    \u5fe0\u8bda\u5f71\u54cd\u4f63\u5175\u7684\u4f24\u5bb3\u3002\u4f63\u5175\u7b49\u7ea7\u63d0\u5347\u7684\u540c\u65f6\u5fe0\u8bda\u4e5f\u4f1a\u63d0\u9ad8\u3002", "    \u54c1\u8d28\u5f71\u54cd\u4f63\u5175\u7684\u751f\u547d\u6cd5\u529b\u4e0a\u9650\u548c\u4f24\u5bb3\u3002\u4f63\u5175\u7b49\u7ea7\u63d0\u5347\u7684\u540c\u65f6\u54c1\u8d28\u4e5f\u4f1a\u63d0\u9ad8\uff0c\u4f46\u4e0d\u4f1a\u8d85\u8fc7\u5f53\u524d\u7b49\u7ea7\u503c\u3002", "\u5f53\u751f\u547d\u4f4e\u4e8e\u6240\u8bbe\u767e\u5206\u6bd4\u65f6\uff0c\u4f63\u5175\u4f1a\u81ea\u52a8\u4f7f\u7528\u6cbb\u7597\u836f\u5242\u3002", "\u5f53\u6cd5\u529b\u4f4e\u4e8e\u6240\u8bbe\u767e\u5206\u6bd4\u65f6\uff0c\u4f63\u5175\u4f1a\u81ea\u52a8\u4f7f\u7528\u6cd5\u529b\u836f\u5242\u3002"};
	/**
	 * Highlighted skill slot on page 2, kept in 0 to 5 by onKey.
	 */
	private byte selectedSlot;
	/**
	 * Input field of the rename form; commandAction reads it when the OK command arrives.
	 */
	private TextField nameField;

	public final boolean isShowingMessage() {
		return this.showingMessage;
	}

	/**
	 * Linear scan of learnedSkills, which must already be set by onEnter() or the inspection
	 * reply; returns false for values it does not contain.
	 */
	private boolean hasSkill(byte value) {
		int index = 0;
		while (index < this.learnedSkills.length) {
			if (this.learnedSkills[index] == value) {
				return true;
			}
			++index;
		}
		return false;
	}

	/**
	 * Opens the equipment page of another player's mercenary: it asks the server for the data and
	 * waits in state 106 until update() receives the reply and calls onEnter() itself.
	 */
	public MercenaryScreen(int targetId, byte targetType, byte extra, boolean flag) {
		this.mode = 1;
		this.isOwn = false;
		// Clearing the flag before sending makes update() react only to the reply to this request,
		// which it recognises by mode 4, the last argument below.
		this.session.hasStatus = false;
		this.session.sendSelect(targetId, targetType, (byte)4);
		ScreenPainter.loadPages(this.keys);
		this.state = 106;
	}

	/**
	 * Opens the own mercenary on the given page; mode 3 turns the screen into the battle-mode
	 * chooser only.
	 */
	public MercenaryScreen(byte mode) {
		MercenaryScreen.active = true;
		this.mode = mode;
	}

	/**
	 * Clears the open flag before the base class removes the screen.
	 */
	public final void pop() {
		MercenaryScreen.active = false;
		super.pop();
	}

	/**
	 * Per-frame tick: advances the preview animation and, only while waiting in state 106,
	 * consumes the server replies. Each reply branch resets its flag and moves the state on, so a
	 * result is handled exactly once.
	 */
	@Override
	public final void update() {
		// The battle-mode chooser sends its request without waiting, so there is nothing to poll.
		if (this.mode == 3) {
			return;
		}
		// The preview is created lazily because the hero's sprite data may not be ready on the
		// first frames; once created it is only advanced.
		if (this.preview == null) {
			Mercenary mercenary;
			if (this.isOwn && (mercenary = GameWorld.getInstance().getHero()).isReady()) {
				this.preview = new CharacterPreview(mercenary.getRankText(), mercenary.getLevelText());
			}
		} else {
			this.preview.nextFrame();
		}
		if (this.state == 106) {
			byte code;
			// Reply to the equip request (message 34). Code 0 places selectedItem in the slot
			// named by the reply, any other code selects an error text by number.
			if (this.request.hasCount) {
				if ((code = this.request.countCode) == 0) {
					Hero hero = GameWorld.getInstance().getHero().getHeroData();
					byte equipSlot = this.request.countValue;
					hero.getEquipment().setSlot(equipSlot, (byte)1, this.selectedItem);
					this.slots = hero.getEquipment();
				} else {
					// Codes outside 1 to 11 leave the buffer empty, so an empty message box is
					// shown.
					StringBuffer stringBuffer = new StringBuffer();
					switch (code) {
						case 1: {
							stringBuffer.append("\u4f60\u5f53\u524d\u6ca1\u6709\u4f63\u5175.");
							break;
						}
						case 2: {
							stringBuffer.append("\u8be5\u4f4d\u7f6e\u6ca1\u6709\u7269\u54c1.");
							break;
						}
						case 3: {
							stringBuffer.append("\u8be5\u4f4d\u7f6e\u4e0d\u662f\u88c5\u5907.");
							break;
						}
						case 4: {
							stringBuffer.append("\u4e0d\u80fd\u88c5\u5907\u672a\u9274\u5b9a\u7684\u7269\u54c1.");
							break;
						}
						case 5: {
							stringBuffer.append("\u4f63\u5175\u7684\u529b\u91cf\u4e0d\u591f.");
							break;
						}
						case 6: {
							stringBuffer.append("\u4f63\u5175\u7684\u654f\u6377\u4e0d\u591f.");
							break;
						}
						case 7: {
							stringBuffer.append("\u4f63\u5175\u7684\u7b49\u7ea7\u4e0d\u591f.");
							break;
						}
						case 8: {
							stringBuffer.append("\u88c5\u5907\u7684\u7269\u54c1\u4e0e\u90e8\u4f4d\u4e0d\u76f8\u7b26.");
							break;
						}
						case 9: {
							stringBuffer.append("\u4f63\u5175\u4e0d\u80fd\u88c5\u5907\u8be5\u7c7b\u578b\u7269\u54c1.");
							break;
						}
						case 10: {
							stringBuffer.append("\u73a9\u5bb6\u5305\u88f9\u7a7a\u95f4\u4e0d\u591f.");
							break;
						}
						case 11: {
							stringBuffer.append("\u8fd9\u4ef6\u7269\u54c1\u53ea\u80fd\u88c5\u5907\u4e00\u4ef6.");
						}
					}
					// The item was removed from ItemManager before sending, so every failure puts
					// it back to keep the inventory whole.
					ItemManager.getInstance().add(this.selectedItem);
					MessageBox.getInstance().setOkMessage(stringBuffer.toString());
					this.showingMessage = true;
				}
				// Every reply returns focus to the page body whether it succeeded or failed.
				this.state = 101;
				this.request.hasCount = false;
			}
			// Reply to the potion store request (message 38); code 0 needs no local change here,
			// other codes return selectedItem and show an error text.
			if (this.request.hasMap) {
				if ((code = this.request.mapCode) != 0) {
					StringBuffer stringBuffer = new StringBuffer();
					switch (code) {
						case 1: {
							stringBuffer.append("\u4f60\u5f53\u524d\u6ca1\u6709\u4f63\u5175");
							break;
						}
						case 2: {
							stringBuffer.append("\u539f\u5305\u88f9\u4f4d\u7f6e\u6ca1\u6709\u7269\u54c1");
							break;
						}
						case 3: {
							stringBuffer.append("\u8be5\u4f4d\u7f6e\u4e0d\u662f\u836f\u54c1");
							break;
						}
						case 4: {
							stringBuffer.append("\u653e\u5165\u6570\u91cf\u4e0d\u6b63\u786e");
							break;
						}
						case 5: {
							stringBuffer.append("\u653e\u5165\u4f63\u5175\u5305\u88f9\u7684\u4f4d\u7f6e\u4e0d\u6b63\u786e");
							break;
						}
						case 6: {
							stringBuffer.append("\u4f60\u7684\u80cc\u5305\u5df2\u6ee1");
						}
					}
					ItemManager.getInstance().add(this.selectedItem);
					MessageBox.getInstance().setOkMessage(stringBuffer.toString());
					this.showingMessage = true;
				}
				this.state = 101;
				this.request.hasMap = false;
			}
			// Reply to the unequip request (message 36). The cursor still names the right cell
			// because onKey ignores keys while waiting in state 106.
			if (this.request.hasLevel) {
				if ((code = this.request.levelCode) == 0) {
					// A successful unequip clears the slot that sits under the cursor. This uses
					// the same cursor-to-slot table as cursorToSlot(), so the two must stay in
					// step.
					switch (this.cursor) {
						case 0: {
							this.slots.clearSlot((byte)5);
							break;
						}
						case 1: {
							this.slots.clearSlot((byte)11);
							break;
						}
						case 2: {
							this.slots.clearSlot((byte)4);
							break;
						}
						case 3: {
							this.slots.clearSlot((byte)6);
							break;
						}
						case 4: {
							// Cell 4 shows slot 1 when it is occupied and slot 2 otherwise, the
							// same choice itemAt() and cursorToSlot() make.
							if (this.slots.getSlot((byte)1) == null) {
								this.slots.clearSlot((byte)2);
								break;
							}
							this.slots.clearSlot((byte)1);
							break;
						}
						case 5: {
							this.slots.clearSlot((byte)8);
							break;
						}
						case 6: {
							this.slots.clearSlot((byte)7);
							break;
						}
						case 7: {
							this.slots.clearSlot((byte)12);
							break;
						}
						case 8: {
							this.slots.clearSlot((byte)9);
							break;
						}
						case 9: {
							this.slots.clearSlot((byte)10);
							break;
						}
						case 10: {
							this.slots.clearSlot((byte)3);
						}
					}
				} else {
					StringBuffer stringBuffer = new StringBuffer();
					switch (code) {
						case 1: {
							stringBuffer.append("\u4f60\u5f53\u524d\u6ca1\u6709\u4f63\u5175.");
							break;
						}
						case 2: {
							stringBuffer.append("\u8be5\u4f4d\u7f6e\u6ca1\u6709\u88c5\u5907.");
							break;
						}
						case 3: {
							stringBuffer.append("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3.");
						}
					}
					MessageBox.getInstance().setOkMessage(stringBuffer.toString());
					this.showingMessage = true;
				}
				this.state = 101;
				this.request.hasLevel = false;
			}
			// Reply to the potion removal request (message 40); on success the local bag drops
			// every item of the type tied to the focused potion row.
			if (this.request.hasMapValue) {
				if ((code = this.request.mapValue) == 0) {
					Hero hero = GameWorld.getInstance().getHero().getHeroData();
					if (this.tab == 0) {
						hero.getBag().consumeAllByType((short)0);
					} else if (this.tab == 1) {
						hero.getBag().consumeAllByType((short)1);
					}
				} else {
					StringBuffer stringBuffer = new StringBuffer();
					switch (code) {
						case 1: {
							stringBuffer.append("\u4f60\u5f53\u524d\u6ca1\u6709\u4f63\u5175.");
							break;
						}
						case 2: {
							stringBuffer.append("\u4f63\u5175\u5305\u88f9\u4e2d\u8be5\u4f4d\u7f6e\u6ca1\u6709\u7269\u54c1.");
							break;
						}
						case 3: {
							stringBuffer.append("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3.");
						}
					}
					MessageBox.getInstance().setOkMessage(stringBuffer.toString());
					this.showingMessage = true;
				}
				this.state = 101;
				this.request.hasMapValue = false;
			}
			// Reply to the skill upgrade request (message 80). On code 0 a point is spent and the
			// new skill data are stored before the info text and menu are rebuilt, so they show
			// the upgraded level.
			if (this.request.hasGroup) {
				if (this.request.groupCode == 0) {
					this.player.getHeroData().remainingPoints--;
					this.player.getBehaviour().learnSkill(this.request.groupInfo);
					this.player.getHeroData().setSkill(this.selectedSlot, this.request.groupStack);
					this.showSkillInfo(this.player.getHeroData().getSkill(this.selectedSlot));
					this.showMenu();
					this.state = 101;
				} else if (this.request.groupCode > 0) {
					if (this.messagePanel == null) {
						this.messagePanel = new MessageBox();
					}
					this.messagePanel.setOkMessage(this.request.groupText);
					this.state = 103;
				}
				this.request.hasGroup = false;
			}
			// Reply to the inspection request made by the four-argument constructor; mode 4
			// matches the value it sent.
			if (this.session.hasStatus && this.session.mode == 4) {
				this.session.hasStatus = false;
				if ((code = this.session.subType) == 0) {
					this.slots = this.session.npcInfo.getEquipment();
					this.otherPet = this.session.npcInfo;
					this.otherStats = this.session.npcView;
					this.learnedSkills = this.otherPet.getExtraData();
					// Both labels pick their asset kind by the same threshold: ids below 10 use
					// kinds 19 and 18, other ids use 3 and 2.
					if (this.session.npcInfo.imageId < 10) {
						this.levelLabel = new TextLabel(true, (byte)19, new StringBuffer(String.valueOf(this.session.npcInfo.imageId)).append(AssetTypes.EXTENSIONS[0]).toString());
					} else {
						this.levelLabel = new TextLabel(true, (byte)3, new StringBuffer(String.valueOf(this.session.npcInfo.imageId)).append(AssetTypes.EXTENSIONS[0]).toString());
					}
					if (this.session.npcInfo.imageId < 10) {
						this.valueLabel = new ProgressTrack(true, (byte)18, new StringBuffer(String.valueOf(this.session.npcInfo.animationId)).toString());
					} else {
						this.valueLabel = new ProgressTrack(true, (byte)2, new StringBuffer(String.valueOf(this.session.npcInfo.animationId)).toString());
					}
				} else {
					// On failure the channel screen's pages and selection are restored before the
					// error text is shown, and focus goes to the tab bar.
					ScreenPainter.loadPages(ChannelScreen.menuCodes);
					ScreenPainter.setPageIndex(ChannelScreen.getInstance().getSelectedChannel());
					MessageBox.getInstance().setOkMessage(this.session.message);
					this.showingMessage = true;
					this.state = 102;
				}
			}
			// Reply to the rename request (message 86): on code 0 both the screen and the hero
			// take the new name; otherwise the alternative text is pushed as a message screen.
			// Either way focus returns to the name row.
			if (this.request.hasNote) {
				this.request.hasNote = false;
				if (this.request.noteCode == 0) {
					this.name = this.request.noteText;
					this.player.getHeroData().name = this.name;
				} else {
					this.push(new MessageScreen(this.request.noteTextAlt, '\0'));
				}
				this.state = 99;
			}
			// Finishes the inspection set-up once both labels have loaded. onEnter() moves state
			// to 102, which ends this block, so the set-up runs a single time.
			if (!this.isOwn && this.valueLabel != null && this.levelLabel != null) {
				this.valueLabel.load();
				this.levelLabel.load();
				boolean ready = this.levelLabel.isReady() && this.valueLabel.isReady();
				if (ready) {
					this.onEnter();
					this.preview = new CharacterPreview(this.valueLabel, this.levelLabel);
				}
			}
		}
	}

	/**
	 * Loads the data the pages draw from, for either the own hero or the inspected one, and leaves
	 * focus on the tab bar (state 102). For the inspected mercenary it runs only after update()
	 * has received the server reply.
	 */
	@Override
	public final void onEnter() {
		// The chooser marks the game busy, starts on the hero's current faction and goes straight
		// to the page body.
		if (this.mode == 3) {
			GameStateManager.getInstance().setBusy(true);
			this.battleModeIndex = this.player.getHeroData().getFaction();
			this.state = 101;
			return;
		}
		GameStateManager.getInstance().setBusy(true);
		StringBuffer stringBuffer = new StringBuffer();
		// The hint line lists cursor, adjust and submit keys for the own mercenary but only cursor
		// keys for an inspected one, since the latter cannot be changed.
		if (this.isOwn) {
			stringBuffer.append(GameConfig.upDownKeyLabel).append("\u79fb\u52a8\u5149\u6807,");
			stringBuffer.append(GameConfig.leftRightKeyLabel).append("\u8c03\u6574\u6570\u503c,");
			stringBuffer.append(GameConfig.leftSoftKeyLabel).append("\u63d0\u4ea4");
			ScreenPainter.showMessage(stringBuffer.toString());
		}
		if (!this.isOwn) {
			stringBuffer.append(GameConfig.upDownKeyLabel).append("\u79fb\u52a8\u5149\u6807");
			ScreenPainter.showMessage(stringBuffer.toString());
		}
		if (this.isOwn) {
			// refreshStats() runs before the stats, skills and equipment are read, so the pages
			// show current values.
			Hero hero = this.player.getHeroData();
			hero.refreshStats();
			this.learnedSkills = hero.getExtraData();
			this.slots = hero.getEquipment();
			// The HP and MP markers are always the local player's settings, also when another
			// mercenary is being inspected.
			this.hp = PlayerData.getInstance().getHp();
			this.mp = PlayerData.getInstance().getMp();
			this.name = hero.name;
			this.level = hero.formation;
		}
		if (!this.isOwn) {
			Hero hero = this.otherPet;
			hero.refreshStats(this.otherStats);
			this.slots = hero.getEquipment();
			this.hp = PlayerData.getInstance().getHp();
			this.mp = PlayerData.getInstance().getMp();
			this.name = hero.name;
			this.level = hero.formation;
		}
		// The portrait asset is chosen from the level value plus the first extension, for example
		// level 3 gives "3" followed by that extension.
		this.portraitLabel = new TextLabel(true, (byte)20, new StringBuffer(String.valueOf(this.level)).append(AssetTypes.EXTENSIONS[0]).toString());
		this.portraitLabel.load();
		this.portraitLabel.isReady();
		if (this.isOwn) {
			// The own preview is rebuilt from the hero's current sprite texts; if the sprite is
			// null, update() creates the preview later.
			CharacterPreview previewInfo;
			if ((previewInfo = (CharacterPreview)GameWorld.getInstance().getHero().getSprite()) != null) {
				this.preview = new CharacterPreview(previewInfo.getRankText(), previewInfo.getLevelText());
			}
			ScreenPainter.loadPages(codes);
		}
		// Restarts the shared arrow animation that render() advances for the focus arrows.
		UiAssets.resetAnim(0, 3, 1, 0);
		this.state = 102;
		// Exactly six skill icons are loaded, one per skill slot, so getSkills() must hold at
		// least six entries.
		this.skillIcons = new Image[6];
		int index = 0;
		while (index < this.skillIcons.length) {
			if (this.isOwn) {
				short iconId = ResourceTable.getInstance().getPrimaryValue(this.player.getHeroData().getSkills()[index].id);
				this.skillIcons[index] = UiAssets.loadIndexedImage("skill/large", iconId);
			} else {
				short iconId = ResourceTable.getInstance().getPrimaryValue(this.otherPet.getSkills()[index].id);
				this.skillIcons[index] = UiAssets.loadIndexedImage("skill/large", iconId);
			}
			++index;
		}
		// The own screen opens on the tab of its page, while the inspected one always opens on the
		// first tab.
		if (this.isOwn) {
			ScreenPainter.setPageIndex(this.mode);
		} else {
			ScreenPainter.setPageIndex(0);
		}
		// Page 0 fills the lower panel with the resistance summary as soon as it is entered.
		if (this.mode == 0) {
			this.showStats(false);
		}
	}

	/**
	 * True when the focused place holds no item: the cell under the cursor on page 1, the focused
	 * potion row on page 0. Any other mode or potion tab also returns true.
	 */
	private boolean isSlotEmpty() {
		Hero hero;
		if (this.isOwn) {
			hero = GameWorld.getInstance().getHero().getHeroData();
		} else {
			hero = this.otherPet;
		}
		Item2 item = null;
		if (this.mode == 1) {
			item = this.itemAt(this.cursor);
		} else if (this.mode == 0) {
			switch (this.tab) {
				case 0: {
					item = hero.getBag().findByType((short)0);
					break;
				}
				case 1: {
					item = hero.getBag().findByType((short)1);
				}
			}
		}
		if (item == null) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the option menu for the current page and marks it open so onKey routes the next keys
	 * to it.
	 */
	private void showMenu() {
		if (this.mode == 1) {
			OptionMenu.getMenu().setItems(this.equipCommands, -1, -1);
		} else if (this.mode == 0) {
			// The menu sits beside the potion row in focus: y 82 for the first row and 118 for the
			// second, 36 pixels lower, like the rows drawn in drawStatPanel.
			int menuY = 82;
			if (this.tab == 1) {
				menuY = 118;
			}
			OptionMenu.getMenu().setItems(this.storeCommands, 164, menuY);
		} else if (this.mode == 2) {
			// The menu is anchored above y 258 by one row per command; with one command and a line
			// height of 12 it starts at 258 - 22 = 236.
			int menuX = 218 + 3 * FontMetrics.charWidth;
			int menuY = 258 - this.upgradeCommands.length * (10 + FontMetrics.lineHeight);
			// The upgrade command is disabled unless the skill's subCategory is 1 and points
			// remain, so the menu still opens but cannot be chosen.
			boolean canUpgrade = this.player.getHeroData().getSkill(this.selectedSlot).subCategory == 1 && this.player.getHeroData().remainingPoints > 0;
			OptionMenu.getMenu().setItems(this.upgradeCommands, new boolean[]{canUpgrade}, menuX, menuY, false);
		}
		this.menuOpen = true;
	}

	/**
	 * Shows the item picker filtered through accepts(). Its result is handled in onKey() under
	 * state 107.
	 */
	private void openItemMenu() {
		// The picker lists only items for which accepts() returns true, so its contents depend on
		// the current mode and cursor at this moment.
		this.itemMenu = new PanelScreen(ItemManager.getInstance().filter(this));
		this.itemMenu.deactivate();
		this.itemMenu.setResultPending(true);
		this.state = 107;
	}

	/**
	 * Handles keys while the tab bar has focus (state 102): code 22 closes the own screen, codes
	 * 5, 21 and 1 enter the page, code 2 moves to the next page and code 0 to the previous one.
	 */
	private void switchMode(int keyCode) {
		if (keyCode == 22) {
			if (this.isOwn) {
				this.pop();
				return;
			}
		} else if (keyCode == 5 || keyCode == 21 || keyCode == 1) {
			// On the own view, page 0 enters through state 99, the name row, and not through the
			// page body.
			if (this.isOwn && this.mode == 0) {
				this.state = 99;
				return;
			}
			this.state = 101;
			if (!this.isOwn && this.mode == 0) {
				this.state = 102;
				return;
			}
		} else if (keyCode == 2) {
			if (this.mode == 0) {
				if (this.isOwn) {
					if (GameWorld.getInstance().getHero() != null) {
						this.mode = 1;
						ScreenPainter.setPageIndex(1);
						return;
					}
				} else if (!this.isOwn) {
					this.mode = 2;
					ScreenPainter.setPageIndex(2);
					return;
				}
			} else if (this.mode == 1) {
				if (this.isOwn) {
					if (GameWorld.getInstance().getHero() != null) {
						this.mode = 2;
						ScreenPainter.setPageIndex(2);
						return;
					}
				} else if (!this.isOwn) {
					this.mode = 0;
					ScreenPainter.setPageIndex(1);
					if (this.mode == 0) {
						this.showStats(false);
						return;
					}
				}
			}
		} else if (keyCode == 0) {
			if (this.mode == 2) {
				if (this.isOwn) {
					this.mode = 1;
					ScreenPainter.setPageIndex(1);
					return;
				}
				if (!this.isOwn) {
					this.mode = 0;
					ScreenPainter.setPageIndex(1);
					return;
				}
			} else if (this.mode == 1) {
				if (this.isOwn) {
					this.mode = 0;
					ScreenPainter.setPageIndex(0);
					if (this.mode == 0) {
						this.showStats(false);
						return;
					}
				}
			} else if (this.mode == 0) {
				if (this.isOwn) {
					ScreenPainter.setPageIndex(0);
					return;
				}
				if (!this.isOwn) {
					this.mode = 1;
					ScreenPainter.setPageIndex(0);
					return;
				}
			}
		} else if (keyCode == 12 && this.mode == 0) {
			this.showStats(true);
		}
	}

	/**
	 * Moves the equipment cursor and handles selection on page 1. Codes 0 and 2 jump between
	 * columns (cursor minus or plus 6), codes 3 and 1 move up and down a column, and locked cells
	 * are skipped by asking hasSkill().
	 */
	private void moveCursor(int keyCode) {
		// While an item description is open, the key goes to that box: confirming on the own
		// screen opens the equip menu, otherwise the box is closed.
		if (this.awaitingConfirm) {
			KeyResult keyResult;
			if ((keyResult = MessageBox.getAltInstance().handleKey2(keyCode)).code == 0) {
				if (this.isOwn) {
					this.showMenu();
					return;
				}
				this.awaitingConfirm = false;
			} else if (keyResult.code == 1) {
				this.awaitingConfirm = false;
			}
			return;
		}
		// Left: cells 6 and 8 to 10 always have a partner in the left column; cell 7 moves to cell
		// 1 only if value 11 unlocks it. Cell 11 has no move.
		if (keyCode == 0) {
			if (this.cursor == 6 || 7 < this.cursor && this.cursor < 11) {
				this.cursor = (byte)(this.cursor - 6);
				return;
			}
			if (this.cursor == 7 && this.hasSkill((byte)11)) {
				this.cursor = (byte)(this.cursor - 6);
				return;
			}
		} else if (keyCode == 2) {
			if (this.cursor == 0 || this.cursor == 4) {
				this.cursor = (byte)(this.cursor + 6);
				return;
			}
			if (this.cursor == 1) {
				if (this.hasSkill((byte)12)) {
					this.cursor = (byte)(this.cursor + 6);
					return;
				}
			} else if (this.cursor == 2) {
				if (this.hasSkill((byte)9)) {
					this.cursor = (byte)(this.cursor + 6);
					return;
				}
			} else if (this.cursor == 3 && this.hasSkill((byte)10)) {
				this.cursor = (byte)(this.cursor + 6);
				return;
			}
		} else if (keyCode == 3) {
			if (this.cursor == 0 || this.cursor == 6) {
				this.state = 102;
				return;
			}
			if (this.cursor == 1 || 2 < this.cursor && this.cursor < 6 || this.cursor == 7) {
				this.cursor = (byte)(this.cursor - 1);
				return;
			}
			if (this.cursor == 2) {
				if (this.hasSkill((byte)11)) {
					this.cursor = (byte)(this.cursor - 1);
					return;
				}
				this.cursor = (byte)(this.cursor - 2);
				return;
			}
			// Example: from cell 8 with value 12 missing, cell 7 is locked, so the cursor goes to
			// 8 - 2 = 6.
			if (this.cursor == 8) {
				if (this.hasSkill((byte)12)) {
					this.cursor = (byte)(this.cursor - 1);
					return;
				}
				this.cursor = (byte)(this.cursor - 2);
				return;
			}
			if (this.cursor == 9) {
				if (this.hasSkill((byte)9)) {
					this.cursor = (byte)(this.cursor - 1);
					return;
				}
				if (this.hasSkill((byte)12)) {
					this.cursor = (byte)(this.cursor - 2);
					return;
				}
				this.cursor = (byte)(this.cursor - 3);
				return;
			}
			if (this.cursor == 10) {
				if (this.hasSkill((byte)10)) {
					this.cursor = (byte)(this.cursor - 1);
					return;
				}
				if (this.hasSkill((byte)9)) {
					this.cursor = (byte)(this.cursor - 2);
					return;
				}
				if (this.hasSkill((byte)12)) {
					this.cursor = (byte)(this.cursor - 3);
					return;
				}
				this.cursor = (byte)(this.cursor - 4);
				return;
			}
		} else if (keyCode == 1) {
			if (this.cursor > 0 && this.cursor < 6 || this.cursor == 9) {
				this.cursor = (byte)(this.cursor + 1);
				return;
			}
			if (this.cursor == 0) {
				if (this.hasSkill((byte)11)) {
					this.cursor = (byte)(this.cursor + 1);
					return;
				}
				this.cursor = (byte)(this.cursor + 2);
				return;
			}
			if (this.cursor == 6) {
				if (this.hasSkill((byte)12)) {
					this.cursor = (byte)(this.cursor + 1);
					return;
				}
				if (this.hasSkill((byte)9)) {
					this.cursor = (byte)(this.cursor + 2);
					return;
				}
				if (this.hasSkill((byte)10)) {
					this.cursor = (byte)(this.cursor + 3);
					return;
				}
				this.cursor = (byte)(this.cursor + 4);
				return;
			}
			if (this.cursor == 7) {
				if (this.hasSkill((byte)9)) {
					this.cursor = (byte)(this.cursor + 1);
					return;
				}
				if (this.hasSkill((byte)10)) {
					this.cursor = (byte)(this.cursor + 2);
					return;
				}
				this.cursor = (byte)(this.cursor + 3);
				return;
			}
			if (this.cursor == 8) {
				if (this.hasSkill((byte)10)) {
					this.cursor = (byte)(this.cursor + 1);
					return;
				}
				this.cursor = (byte)(this.cursor + 2);
				return;
			}
		} else if (keyCode == 21 || keyCode == 5) {
			if (this.isOwn) {
				if (!this.isSlotEmpty()) {
					MessageBox.getAltInstance().setArrowMessage(this.itemAt(this.cursor).data.describeFull(this.slots.getSuit(), this.cursorToSlot(), false).toString());
					this.awaitingConfirm = true;
				} else {
					if (this.cursor == 11) return;
					boolean needsItem = true;
					if (this.cursor == 10) {
						// the shield slot only matters for mercenaries that can carry one
						needsItem = GameWorld.getInstance().getHero().getHeroData().hasAccessoryIds();
					}
					if (!needsItem) {
						MessageBox.getInstance().setOkMessage("\u4f60\u7684\u4f63\u5175\u65e0\u9700\u88c5\u5907\u76fe\u724c\u3002");
						this.showingMessage = true;
						return;
					}
					this.openItemMenu();
				}
			} else if (!this.isSlotEmpty()) {
				if (this.messagePanel == null) {
					this.messagePanel = new MessageBox();
				}
				this.messagePanel.setOkMessage(this.itemAt(this.cursor).data.describeFull(this.slots.getSuit(), this.cursorToSlot(), false).toString());
				this.state = 103;
			}
		} else if (keyCode == 22) {
			this.state = 102;
		}
	}

	/**
	 * Draws the page 1 side panel: name header, preview box and the stat block read from the stats
	 * array of the shown mercenary.
	 */
	private void drawEquipPanel(Graphics graphics) {
		int[] stats;
		if (this.isOwn) {
			stats = this.player.getHeroData().getStats();
			this.drawOwnHeader(graphics, stats);
		} else {
			stats = this.session.npcInfo.getStats();
			this.drawOtherHeader(graphics, stats);
		}
		Painter.fillRect(graphics, 55, 68, 130, 71, 2305320);
		Painter.drawRect(graphics, 55, 68, 130, 71, 7829367);
		UiAssets.getShadowSheet().draw(graphics, 120, 127, 1, 3);
		if (this.preview != null) {
			this.preview.draw(graphics, 120, 127);
		}
		UiAssets.drawPanel(graphics, this.slots.flag, this.slots.version, 182, 116);
		Painter.fillRect(graphics, 56, 149, 130, 123, 1645849);
		Painter.drawRect(graphics, 56, 149, 130, 123, 7829367);
		UiAssets.drawFontChar(graphics, 12, 68, 155);
		ScreenPainter.drawNumberPair(graphics, 0, stats[8], stats[9], 111, 157);
		UiAssets.drawFontChar(graphics, 8, 68, 173);
		ScreenPainter.drawNumber(graphics, 0, stats[11], 111, 175);
		UiAssets.drawFontChar(graphics, 13, 68, 191);
		ScreenPainter.drawNumber(graphics, 0, stats[12], 111, 193);
		UiAssets.drawFontChar(graphics, 9, 68, 208);
		UiAssets.drawDigitShifted(graphics, 0, ScreenPainter.drawNumber(graphics, 0, stats[13], 111, 210), 210);
		UiAssets.drawFontChar(graphics, 5, 68, 234);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[14], 120, 236);
		UiAssets.drawFontChar(graphics, 3, 124, 234);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[16], 172, 236);
		UiAssets.drawFontChar(graphics, 2, 68, 251);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[15], 120, 253);
		UiAssets.drawFontChar(graphics, 4, 124, 251);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[17], 172, 253);
	}

	/**
	 * Draws the two-by-six equipment grid with each equipped item and its cell highlight; the cell
	 * order matches itemAt(), with index column * 6 + row.
	 */
	private void drawSkillGrid(Graphics graphics) {
		Painter.fillRect(graphics, 8, 23, 224, 289, 5128278);
		ScreenPainter.drawRoundFrame(graphics, 7, 50, 226, 235);
		int column = 0;
		while (column < 2) {
			int cellX = 13 + column * 180;
			int row = 0;
			while (row < 6) {
				int cellY = 60 + row * 35;
				// Frame 5 is used for the top row, frame 7 for the bottom row and frame 6 in
				// between, giving the column a joined border.
				int frame = row == 0 ? 0 : (row == 5 ? 2 : 1);
				UiAssets.getItemsBox().draw(graphics, cellX, cellY, frame + 5);
				UiAssets.getItemsBox().draw(graphics, cellX + 4, cellY + 5, 8);
				int shadowIndex = column * 6 + row;
				if (shadowIndex != -1) {
					UiAssets.getEquipShadow().draw(graphics, cellX + 17, cellY + 18, shadowIndex, 3);
				}
				int slot = column * 6 + row;
				Item2 item;
				if ((item = this.itemAt(slot)) != null) {
					item.draw(graphics, cellX + 17, cellY + 18, true);
				}
				// Cells 0, 2 to 6 and 10 are always open, cells 1, 7, 8 and 9 open only with
				// values 11, 12, 9 and 10, and cell 11 is always covered with the locked frame.
				if (slot != 0 && slot != 2 && slot != 4 && slot != 10 && slot != 3 && slot != 5 && slot != 6 && (slot != 1 || !this.hasSkill((byte)11)) && (slot != 7 || !this.hasSkill((byte)12)) && (slot != 8 || !this.hasSkill((byte)9)) && (slot != 9 || !this.hasSkill((byte)10))) {
					UiAssets.getItemsBox().draw(graphics, cellX + 4, cellY + 5, 13);
				} else if (this.cursor == slot && this.state == 101) {
					Item2.drawSlot(graphics, cellX + 4, cellY + 5);
				}
				++row;
			}
			++column;
		}
	}

	/**
	 * Maps the cursor cell to the equipment slot number sent to the server; cells outside 0 to 10
	 * give -1. The table must match itemAt() and the unequip branch of update().
	 */
	private byte cursorToSlot() {
		int slot = -1;
		switch (this.cursor) {
			case 0: {
				slot = 5;
				break;
			}
			case 1: {
				slot = 11;
				break;
			}
			case 2: {
				slot = 4;
				break;
			}
			case 3: {
				slot = 6;
				break;
			}
			case 4: {
				if (this.slots.getSlot((byte)1) == null) {
					slot = 2;
					break;
				}
				slot = 1;
				break;
			}
			case 5: {
				slot = 8;
				break;
			}
			case 6: {
				slot = 7;
				break;
			}
			case 7: {
				slot = 12;
				break;
			}
			case 8: {
				slot = 9;
				break;
			}
			case 9: {
				slot = 10;
				break;
			}
			case 10: {
				slot = 3;
			}
		}
		return (byte)slot;
	}

	/**
	 * Returns the item of a grid cell using the same cell-to-slot table as cursorToSlot(); cell 11
	 * and any other index give null.
	 */
	private Item2 itemAt(int position) {
		Item2 item = null;
		switch (position) {
			case 0: {
				item = this.slots.getSlot((byte)5);
				break;
			}
			case 1: {
				item = this.slots.getSlot((byte)11);
				break;
			}
			case 2: {
				item = this.slots.getSlot((byte)4);
				break;
			}
			case 3: {
				item = this.slots.getSlot((byte)6);
				break;
			}
			case 4: {
				if ((item = this.slots.getSlot((byte)1)) != null) break;
				item = this.slots.getSlot((byte)2);
				break;
			}
			case 5: {
				item = this.slots.getSlot((byte)8);
				break;
			}
			case 6: {
				item = this.slots.getSlot((byte)7);
				break;
			}
			case 7: {
				item = this.slots.getSlot((byte)12);
				break;
			}
			case 8: {
				item = this.slots.getSlot((byte)9);
				break;
			}
			case 9: {
				item = this.slots.getSlot((byte)10);
				break;
			}
			case 10: {
				item = this.slots.getSlot((byte)3);
			}
		}
		return item;
	}

	/**
	 * Filter used by the item picker: on page 0 only items of rank 10 are offered; on page 1 the
	 * hero decides whether the item fits the cell under the cursor; other modes offer nothing.
	 */
	public final boolean accepts(Item2 item) {
		if (this.mode == 0) {
			if (item.getRank() == 10) {
				return true;
			}
		} else if (this.mode == 1) {
			return GameWorld.getInstance().getHero().getHeroData().matchesRequirement(this.cursor, item);
		}
		return false;
	}

	public final byte getState() {
		return this.state;
	}

	/**
	 * Routes a key by mode and then by state. Modes 0 to 2 check an open message first, then an
	 * open option menu, then the focused state; mode 3 only reacts while in state 101.
	 */
	@Override
	public final void onKey(int keyCode) {
		switch (this.mode) {
			case 3: {
				if (this.state != 101) return;
				if (keyCode != 21 && keyCode != 5) {
					// Codes 49 to 51 from TimedEventQueue pick battle modes 0 to 2 directly. The code
					// is then reset, so the same shortcut is not applied again.
					if (TimedEventQueue.getCurrentY() != 49 && TimedEventQueue.getCurrentY() != 50 && TimedEventQueue.getCurrentY() != 51) {
						if (keyCode == 22) {
							this.pop();
							return;
						}
						// Code 3 and code 1 move the highlight up and down, stopping at rows 0 and
						// 2 without wrapping.
						if (keyCode == 3) {
							if (this.battleModeIndex > 0) {
								this.battleModeIndex = (byte)(this.battleModeIndex - 1);
							}
							return;
						}
						if (keyCode == 1 && this.battleModeIndex < this.battleModes.length - 1) {
							this.battleModeIndex = (byte)(this.battleModeIndex + 1);
						}
						return;
					}
					// The queue value 49 to 51 maps to index 0 to 2, for example 50 gives index 1.
					// substring(2) drops the leading number and space from the label for the chat
					// line.
					this.player.getHeroData().setFaction((byte)(TimedEventQueue.getCurrentY() - 49));
					this.request.sendOp64((byte)(TimedEventQueue.getCurrentY() - 49));
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("\u4f63\u5175\u6218\u6597\u6a21\u5f0f\u4e3a\u3010");
					stringBuffer.append(this.battleModes[TimedEventQueue.getCurrentY() - 49].substring(2));
					stringBuffer.append("\u3011");
					ChatPanel.getInstance().addMessage(stringBuffer.toString());
					TimedEventQueue.finishLast();
					BattleState.getInstance().reset();
					return;
				}
				// Codes 21 and 5 commit the highlighted mode: the hero is updated, the server is
				// told, a chat line confirms it and the chooser's queue entry is finished.
				this.player.getHeroData().setFaction(this.battleModeIndex);
				this.request.sendOp64(this.battleModeIndex);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("\u4f63\u5175\u6218\u6597\u6a21\u5f0f\u4e3a\u3010");
				stringBuffer.append(this.battleModes[this.battleModeIndex].substring(2));
				stringBuffer.append("\u3011");
				ChatPanel.getInstance().addMessage(stringBuffer.toString());
				TimedEventQueue.finishLast();
				BattleState.getInstance().reset();
				return;
			}
			case 0: 
			case 1: 
			case 2: {
				KeyResult keyResult;
				// Normal key path when no message and no local popup is shown. In state 106 no
				// branch below matches, so keys do nothing until update() leaves the wait.
				if (!this.showingMessage && this.state != 103) {
					if (this.menuOpen) {
						keyResult = OptionMenu.getMenu().handleKey2(keyCode);
						// On page 1 the equip menu offers replace (param 0), which opens the
						// picker, and unequip (param 1), which sends the slot of the cell and
						// waits.
						if (this.mode == 1) {
							switch (this.cursor) {
								case 0: 
								case 1: 
								case 2: 
								case 3: 
								case 4: 
								case 5: 
								case 6: 
								case 7: 
								case 8: 
								case 9: 
								case 10: {
									if (keyResult.code == 0) {
										if (keyResult.param == 0) {
											this.openItemMenu();
											this.menuOpen = false;
											this.awaitingConfirm = false;
										} else if (keyResult.param == 1) {
											this.request.hasLevel = false;
											byte equipSlot = this.cursorToSlot();
											// Message 36 carries one byte, the slot number from
											// cursorToSlot().
											NetMessage message = new NetMessage();
											message.setId(36);
											message.setPayload(new byte[1]);
											message.writeByte(equipSlot);
											this.request.writeTo(message);
											this.state = 106;
										}
										this.menuOpen = false;
										this.awaitingConfirm = false;
										return;
									}
									// Code 1 closes the menu but keeps awaitingConfirm, so the
									// item description stays open.
									if (keyResult.code == 1) {
										this.menuOpen = false;
									}
									return;
								}
							}
							return;
						}
						// On page 0 the menu offers replace (param 0), which opens the picker, and
						// remove, which sends the bag position of the focused row as a short in
						// message 40.
						if (this.mode == 0) {
							if (keyResult.code == 0) {
								if (keyResult.param == 0) {
									this.openItemMenu();
									this.menuOpen = false;
									return;
								}
								this.request.hasMapValue = false;
								int bagSlot = 0;
								if (this.tab == 1) {
									bagSlot = 1;
								}
								NetMessage message = new NetMessage();
								message.setId(40);
								message.setPayload(new byte[2]);
								message.writeShort((short)bagSlot);
								this.request.writeTo(message);
								this.menuOpen = false;
								this.state = 106;
								return;
							}
							if (keyResult.code == 1) {
								this.menuOpen = false;
							}
						}
						return;
					}
					if (this.state == 102) {
						this.switchMode(keyCode);
						return;
					}
					if (this.state == 101) {
						switch (this.mode) {
							case 0: {
								// While the amount dialog is open it owns the keys: code 0 stores
								// the picked value into the focused marker, code 1 closes the
								// dialog without a change, other codes keep it open.
								if (this.awaitingPick) {
									keyResult = AmountInput.getInstance().handleKey2(keyCode);
									if (keyResult.code != 1) {
										if (keyResult.code != 0) return;
										if (this.tab == 2) {
											PlayerData.getInstance().setHp((byte)keyResult.param);
											this.hp = PlayerData.getInstance().getHp();
										} else if (this.tab == 3) {
											PlayerData.getInstance().setMp((byte)keyResult.param);
											this.mp = PlayerData.getInstance().getMp();
										}
									}
									this.awaitingPick = false;
									return;
								}
								switch (keyCode) {
									// Left: on the marker rows it lowers the value by 10 with a
									// floor of 0 (15 becomes 5, 7 becomes 0); on the potion rows
									// it jumps to the remembered stat row.
									case 0: {
										if (this.tab < 4) {
											if (this.tab == 2) {
												byte value;
												if ((value = PlayerData.getInstance().getHp()) > 10) {
													PlayerData.getInstance().setHp((byte)(value - 10));
												} else {
													PlayerData.getInstance().setHp((byte)0);
												}
												this.hp = PlayerData.getInstance().getHp();
												return;
											}
											if (this.tab == 3) {
												byte value;
												if ((value = PlayerData.getInstance().getMp()) > 10) {
													PlayerData.getInstance().setMp((byte)(value - 10));
												} else {
													PlayerData.getInstance().setMp((byte)0);
												}
												this.mp = PlayerData.getInstance().getMp();
												return;
											}
											this.tab = this.savedTab;
										}
										return;
									}
									// Down: the stat rows run 4 to 9 and row 9 wraps to potion row
									// 0 after remembering itself; the right column stops at row 3.
									case 1: {
										if (this.tab >= 4) {
											if (this.tab == 9) {
												this.savedTab = this.tab;
												this.tab = 0;
												return;
											}
											this.tab = (byte)(this.tab + 1);
											return;
										}
										if (this.tab != 3) {
											this.tab = (byte)(this.tab + 1);
										}
										return;
									}
									// Right: from a stat row it remembers that row and jumps to
									// potion row 0; on the marker rows it raises the value by 10
									// with a ceiling of 100 (85 becomes 95, 95 becomes 100).
									case 2: {
										if (this.tab >= 4) {
											this.savedTab = this.tab;
											this.tab = 0;
											return;
										}
										if (this.tab == 2) {
											byte value;
											if ((value = PlayerData.getInstance().getHp()) < 90) {
												PlayerData.getInstance().setHp((byte)(value + 10));
											} else {
												PlayerData.getInstance().setHp((byte)100);
											}
											this.hp = PlayerData.getInstance().getHp();
											return;
										}
										if (this.tab == 3) {
											byte value;
											if ((value = PlayerData.getInstance().getMp()) < 90) {
												PlayerData.getInstance().setMp((byte)(value + 10));
											} else {
												PlayerData.getInstance().setMp((byte)100);
											}
											this.mp = PlayerData.getInstance().getMp();
										}
										return;
									}
									// Up moves one row; leaving the top of either column saves the
									// markers through PlayerData and returns to the name row.
									case 3: {
										if (this.tab >= 4) {
											// Moving up from the first stat row or from tab 0
											// saves the thresholds and returns to the name
											// row.
											if (this.tab == 4) {
												PlayerData.getInstance().save();
												this.phase = this.tab;
												this.state = 99;
												return;
											}
											this.tab = (byte)(this.tab - 1);
											return;
										}
										if (this.tab == 0) {
											PlayerData.getInstance().save();
											this.state = 99;
											return;
										}
										this.tab = (byte)(this.tab - 1);
										return;
									}
									// Selecting a stat row shows its help text. On the marker rows
									// code 5 shows help and code 21 opens the amount dialog; on
									// the potion rows an empty slot opens the picker and a filled
									// one opens the store menu.
									case 5: 
									case 21: {
										if (this.tab >= 4) {
											MessageBox.getInstance().setOkMessage(this.helpTexts[this.tab - 4]);
											this.showingMessage = true;
											return;
										}
										if (this.tab == 2 || this.tab == 3) {
											if (keyCode == 5) {
												MessageBox.getInstance().setOkMessage(this.helpTexts[this.tab + 4]);
												this.showingMessage = true;
												return;
											}
											if (keyCode != 21) return;
											byte value = 0;
											switch (this.tab) {
												case 2: {
													value = PlayerData.getInstance().getHp();
													break;
												}
												case 3: {
													value = PlayerData.getInstance().getMp();
												}
											}
											// The dialog starts at the current marker value with
											// an upper bound of 99.
											AmountInput.getInstance().setRangeWithMode(value, 99, (byte)1);
											this.awaitingPick = true;
											return;
										}
										if (this.tab != 0 && this.tab != 1) return;
										if (this.isSlotEmpty()) {
											this.openItemMenu();
											return;
										}
										this.showMenu();
										return;
									}
									case 12: {
										this.showStats(true);
										return;
									}
									// Leaving the page saves the markers and gives focus to the
									// tab bar; from a stat row that row is remembered first.
									case 22: {
										if (this.tab >= 4) {
											this.savedTab = this.tab;
											PlayerData.getInstance().save();
											this.state = 102;
											return;
										}
										PlayerData.getInstance().save();
										this.state = 102;
										return;
									}
								}
								return;
							}
							case 1: {
								this.moveCursor(keyCode);
								return;
							}
							case 2: {
								// Codes 1 and 2 move to the next skill slot up to 5; codes 3 and 0
								// move back, and moving before slot 0 returns focus to the tab
								// bar.
								if (keyCode != 21 && keyCode != 5) {
									if (keyCode == 22) {
										this.state = 102;
										return;
									}
									if (keyCode != 1 && keyCode != 2) {
										if (keyCode == 3 || keyCode == 0) {
											this.selectedSlot = (byte)(this.selectedSlot - 1);
											if (this.selectedSlot == -1) {
												this.selectedSlot = 0;
												this.state = 102;
											}
										}
									} else {
										this.selectedSlot = (byte)(this.selectedSlot + 1);
										if (this.selectedSlot > 5) {
											this.selectedSlot = 5;
										}
									}
									return;
								}
								// Own skills show their info together with the upgrade menu; a
								// skill whose stackable value is 7 gets no menu. An inspected
								// skill only shows its info.
								if (this.isOwn) {
									ItemInfo skill = GameWorld.getInstance().getHero().getHeroData().getSkill(this.selectedSlot);
									this.showSkillInfo(skill);
									this.showMenu();
									if (skill.stackable == 7) {
										this.menuOpen = false;
									}
								} else {
									this.showSkillInfo(this.otherPet.getSkill(this.selectedSlot));
								}
								this.showingMessage = true;
								return;
							}
						}
						return;
					}
					// The picker reports code 0 for a chosen item and code 1 for cancel, which
					// returns to the page body.
					if (this.state == 107) {
						keyResult = this.itemMenu.handleInput(keyCode);
						if (keyResult.code == 0) {
							Item2 picked = this.itemMenu.getSelectedItem();
							byte kind = this.itemMenu.getSelectedItem().getKind();
							// Equipping removes every item of the chosen type from ItemManager
							// first, so update() must add selectedItem back on failure.
							if (this.mode == 1) {
								this.selectedItem = picked;
								ItemManager.getInstance().consumeAllByType(this.selectedItem.getTypeId());
								byte equipSlot = picked.getSlot();
								// Cells 8 and 9 send slots 9 and 10, the same numbers
								// cursorToSlot() gives them, instead of the slot value stored in
								// the item.
								if (this.cursor == 8) {
									equipSlot = 9;
								} else if (this.cursor == 9) {
									equipSlot = 10;
								}
								short typeId = picked.getTypeId();
								this.request.hasCount = false;
								NetMessage message = new NetMessage();
								message.setId(34);
								message.setKind((byte)0);
								message.setPayload(new byte[3]);
								message.writeShort(typeId);
								message.writeByte(equipSlot);
								this.request.writeTo(message);
							} else if (this.mode == 0) {
								this.selectedItem = null;
								short typeId = picked.getTypeId();
								short bagSlot = 0;
								if (this.mode == 0) {
									bagSlot = (short)(this.tab == 0 ? 0 : 1);
								}
								this.request.hasMap = false;
								NetMessage message = new NetMessage();
								message.setId(38);
								message.setPayload(new byte[5]);
								message.writeShort(typeId);
								message.writeShort(bagSlot);
								message.writeByte(kind);
								this.request.writeTo(message);
							}
							this.state = 106;
							return;
						}
						if (keyResult.code == 1) {
							this.state = 101;
						}
						return;
					}
					// Name row (state 99): code 3 and code 22 go to the tab bar, code 1 enters
					// page 0 at potion row 0, codes 5 and 21 open the rename menu.
					if (this.state == 99) {
						if (keyCode == 3) {
							this.state = 102;
							return;
						}
						if (keyCode == 1) {
							if (this.mode == 0) {
								this.state = 101;
								this.tab = 0;
							}
							return;
						}
						if (keyCode == 5 || keyCode == 21) {
							OptionMenu.getMenu().setItems(this.renameCommands, 80, 40);
							this.state = 98;
							return;
						}
						if (keyCode == 22) {
							this.state = 102;
						}
						return;
					}
					// Rename menu (state 98): confirming asks a yes or no question in the
					// alternate MessageBox (state 97); cancel falls through to the name row; other
					// results keep the menu.
					if (this.state == 98) {
						if ((keyResult = OptionMenu.getMenu().handleKey2(keyCode)) == null) return;
						if (keyResult.code == 0) {
							StringBuffer stringBuffer = new StringBuffer();
							stringBuffer.append("\u662f\u5426\u786e\u5b9a\u6539\u540d?").append("/m").append("\u5c06\u76f4\u63a5\u6263\u53bb10").append(MarkupText.fourIconTag()).append(".");
							MessageBox.getAltInstance().setArrowMessage(stringBuffer.toString());
							this.state = 97;
							return;
						}
						if (keyResult.code != 1) return;
					} else {
						// In state 97 any key closes the question and returns to the name row;
						// only a confirmation also opens the rename form, whose answer arrives in
						// commandAction.
						if (this.state != 97) return;
						if ((keyResult = MessageBox.getAltInstance().handleKey2(keyCode)) != null && keyResult.code == 0) {
							CurrentForm form = CurrentForm.getInstance();
							form.deleteAll();
							// The field accepts up to 20 characters; the length rule is checked in
							// commandAction after OK.
							this.nameField = new TextField("\u8bf7\u8f93\u5165\u4f63\u5175\u65b0\u540d\u5b57", "", 20, 0);
							form.append(this.nameField);
							form.append("(\u8bf7\u8f93\u51652-4\u4e2a\u6c49\u5b57\u62163-8\u4f4d\u5b57\u6bcd,\u6570\u5b57)");
							form.append("--------------------------");
							form.append("\u63d0\u793a:\u540d\u5b57\u53ea\u80fd\u4fee\u6539\u4e00\u6b21.");
							form.setCommandListener(this);
							MainMidlet.setScreen(CurrentForm.getInstance());
						}
					}
					this.state = 99;
					return;
				}
				// Keys while a message or the local popup is showing: dismissing it (code 1)
				// returns to where it was opened, which differs per page.
				byte currentMode = this.mode;
				if (currentMode == 2) {
					if (this.state == 103) {
						if (this.messagePanel.handleKey2(keyCode).code == 1) {
							this.state = 101;
						}
						return;
					}
					if (this.state == 101) {
						keyResult = MessageBox.getInstance().handleKey2(keyCode);
						// While the queue value is 49 on the own screen, the key goes to the
						// upgrade menu, and choosing it sends message 80 with the skill id and
						// waits for the reply handled in update().
						if (TimedEventQueue.getCurrentY() == 49 && this.isOwn) {
							if (OptionMenu.getMenu().handleKey2(keyCode).code == 0) {
								this.request.hasGroup = false;
								short skillId = this.player.getHeroData().getSkill(this.selectedSlot).id;
								NetMessage message = new NetMessage();
								message.setId(80);
								message.writeShort(skillId);
								this.request.writeTo(message);
								this.state = 106;
							}
							return;
						}
						if (keyResult.code == 1) {
							this.showingMessage = false;
							this.menuOpen = false;
						}
					}
					return;
				}
				if (currentMode == 0) {
					// A popup on page 0 was opened from the tab bar by the stats key, so closing
					// it gives focus back to the tab bar.
					if (this.state == 103) {
						if (this.messagePanel.handleKey2(keyCode).code == 1) {
							this.state = 102;
						}
						return;
					}
					if (MessageBox.getInstance().handleKey2(keyCode).code == 1) {
						this.showingMessage = false;
					}
					return;
				}
				if (currentMode == 1) {
					if (this.state == 103) {
						if (this.messagePanel.handleKey2(keyCode).code == 1) {
							this.state = 101;
						}
						return;
					}
					if (MessageBox.getInstance().handleKey2(keyCode).code == 1) {
						this.showingMessage = false;
					}
					return;
				}
				if (MessageBox.getInstance().handleKey2(keyCode).code == 1) {
					this.showingMessage = false;
				}
				return;
			}
		}
	}

	/**
	 * Header for the own mercenary: the name box is framed while the rename flow (states 99 to 97)
	 * has focus, and the number after the portrait is stats[22].
	 */
	private void drawOwnHeader(Graphics graphics, int[] stats) {
		if (this.state == 99 || this.state == 98 || this.state == 97) {
			BoxPanel.drawFramedRect(graphics, 28, 26, 70, 23, 12630188, 2305320);
		}
		Painter.drawText(graphics, this.name, 64, 36 - FontMetrics.font.getBaselinePosition() / 2, 17, 65535);
		if (this.portraitLabel.getImage() != null) {
			graphics.drawImage(this.portraitLabel.getImage(), 117, 24, 20);
		}
		// drawNumber returns the x where the digits end, so the next glyph follows directly one
		// pixel later whatever the digit count.
		int numberEnd = ScreenPainter.drawNumber(graphics, 0, stats[22], 170, 26) + 1;
		UiAssets.drawFontChar(graphics, 18, numberEnd, 24);
		ScreenPainter.drawDecimalNumber(graphics, 0, stats[0], stats[1], 170, 40, 16777215);
		UiAssets.drawFontChar(graphics, 11, 123, 38);
	}

	/**
	 * Header for an inspected mercenary: the nickname is drawn after the name, one char width per
	 * name character plus 10 pixels, in the color of its tier.
	 */
	private void drawOtherHeader(Graphics graphics, int[] stats) {
		Painter.drawText(graphics, this.name, 9, 38 - FontMetrics.lineHeight / 2, 20, 65535);
		Painter.drawText(graphics, new StringBuffer("(").append(this.otherPet.nickname).append(")").toString(), 10 + FontMetrics.charWidth * this.name.length(), 38 - FontMetrics.lineHeight / 2, 20, Unit.tierColor(this.otherPet.state));
		if (this.portraitLabel.getImage() != null) {
			graphics.drawImage(this.portraitLabel.getImage(), 158, 32, 20);
		}
		int numberEnd = ScreenPainter.drawNumber(graphics, 0, stats[22], 207, 34) + 1;
		UiAssets.drawFontChar(graphics, 18, numberEnd, 32);
	}

	/**
	 * Paints the tab bar, then the current page, then the overlays in a fixed order so later ones
	 * cover earlier ones: message box, option menu, wait bar, hint line and the local popup.
	 */
	@Override
	public final void render(Graphics graphics) {
		// The tab bar is hidden for the chooser, and for an inspected equipment page while its
		// error message is shown or while waiting for its data.
		if (this.mode != 3 && (this.mode != 1 || this.isOwn || !this.showingMessage) && (this.mode != 1 || this.isOwn || this.state != 106)) {
			ScreenPainter.drawTabBar(graphics, this.state == 102);
		}
		switch (this.mode) {
			case 0: {
				// An inspected mercenary's stat page is drawn only once its data have arrived,
				// which leaves state 106.
				if (this.isOwn || this.state == 101 || this.state == 102 || this.state == 103) {
					this.drawStatPanel(graphics);
				}
				if (this.state == 101) {
					if (this.tab != 2 && this.tab != 3) {
						if (this.tab != 0 && this.tab != 1) {
							// Stat rows 4 to 9 get arrows at 64 + 23 per row below 4, matching the
							// rows in drawStatPanel; rows 8 and 9 use wider boxes, so the right
							// arrow moves 26 pixels further out.
							int arrowY = 64;
							int rightX = 77;
							switch (this.tab) {
								case 5: {
									arrowY += 23;
									break;
								}
								case 6: {
									arrowY += 46;
									break;
								}
								case 7: {
									arrowY += 69;
									break;
								}
								case 8: {
									rightX += 26;
									arrowY += 92;
									break;
								}
								case 9: {
									rightX += 26;
									arrowY += 115;
								}
							}
							UiAssets.drawDirectionArrow(graphics, 2, 15 - UiAssets.animFlag, arrowY);
							UiAssets.drawDirectionArrow(graphics, 3, rightX + UiAssets.animFlag, arrowY);
							// Ping-pong animation: the offset changes by animMode each frame and
							// animMode flips sign after animCount frames, so both arrows swing in
							// and out.
							if (++UiAssets.animPhase == UiAssets.animCount) {
								UiAssets.animMode = (byte)(-UiAssets.animMode);
								UiAssets.animPhase = 0;
							}
							UiAssets.animFlag += UiAssets.animMode;
						} else {
							Hero hero;
							if (this.isOwn) {
								hero = GameWorld.getInstance().getHero().getHeroData();
							} else {
								hero = this.otherPet;
							}
							// Potion rows: the label sits on the slot, 36 pixels lower for the
							// second row, and the focused slot is drawn at x 192.
							int slotY = 82;
							int labelX = 192;
							int labelY = 98;
							Item2 potion = null;
							switch (this.tab) {
								case 0: {
									labelY += 10;
									potion = hero.getBag().findByType((short)0);
									break;
								}
								case 1: {
									slotY += 36;
									labelY += 36;
									potion = hero.getBag().findByType((short)1);
								}
							}
							Item2.drawSlot(graphics, 192, slotY);
							if (potion != null) {
								String label = potion.getName();
								// The label box is right-aligned to x 192: a 4-character name with
								// a char width of 12 is 48 + 10 = 58 wide and starts at 134.
								int labelWidth = label.length() * FontMetrics.charWidth;
								labelWidth += 10;
								int left = 192 - labelWidth;
								UiAssets.drawBoxAlpha(graphics, left, labelY, labelWidth, FontMetrics.lineHeight + 4, 0, 204);
								graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
								graphics.setColor(Item2.colors[potion.data.getSlot()]);
								graphics.drawString(label, left + 5, labelY + 2, 20);
							} else {
								String label = "\u836f\u5242";
								int labelWidth = "\u836f\u5242".length() * FontMetrics.charWidth;
								labelWidth += 10;
								if (this.cursor == 2 || this.cursor == 3) {
									labelX = 192 - labelWidth;
								}
								UiAssets.drawBoxAlpha(graphics, labelX, labelY, labelWidth, FontMetrics.lineHeight + 4, 0, 204);
								graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
								graphics.setColor(16777215);
								graphics.drawString(label, labelX + 5, labelY + 2, 20);
							}
						}
					} else {
						// Marker rows get arrows beside the HP bar at y 162 or the MP bar at y
						// 184, using the same swinging offset.
						int arrowY = 162;
						if (this.tab == 3) {
							arrowY = 184;
						}
						UiAssets.drawDirectionArrow(graphics, 2, 126 - UiAssets.animFlag, arrowY);
						UiAssets.drawDirectionArrow(graphics, 3, 222 + UiAssets.animFlag, arrowY);
						if (++UiAssets.animPhase == UiAssets.animCount) {
							UiAssets.animMode = (byte)(-UiAssets.animMode);
							UiAssets.animPhase = 0;
						}
						UiAssets.animFlag += UiAssets.animMode;
					}
				} else if (this.state == 107) {
					this.itemMenu.paint(graphics);
				}
				if (this.awaitingPick) {
					AmountInput.getInstance().draw(graphics);
				}
				if (this.state == 97) {
					MessageBox.getAltInstance().draw(graphics);
				}
				break;
			}
			case 1: {
				if (!this.isOwn) {
					if (this.showingMessage) {
						MessageBox.getInstance().draw(graphics);
						return;
					}
					if (this.state == 101 || this.state == 102 || this.state == 103) {
						this.drawSkillGrid(graphics);
						this.drawEquipPanel(graphics);
					}
				} else {
					this.drawSkillGrid(graphics);
					this.drawEquipPanel(graphics);
				}
				if (this.state != 106) {
					ScreenPainter.drawMessage(graphics);
				}
				if (this.state == 101) {
					// The label under the focused cell shows the item name in its slot color, or
					// the cell's name from EquipmentScreen.SLOT_NAMES when the cell is empty or is
					// cell 11.
					int cellX = 13 + 180 * (this.cursor / 6);
					int cellY = 60 + this.cursor % 6 * 35;
					Item2 item = this.itemAt(this.cursor);
					if (item != null && this.cursor != 11) {
						new LabelItem(item.getName(), cellX + 17, cellY + 36, item.getWeaponSlot(), 204).draw(graphics);
					} else {
						new LabelItem(EquipmentScreen.SLOT_NAMES[this.cursor], cellX + 17, cellY + 36, 16777215, 204).draw(graphics);
					}
				} else if (this.state == 107) {
					this.itemMenu.paint(graphics);
				}
				if (this.awaitingConfirm) {
					MessageBox.getAltInstance().draw(graphics);
				}
				break;
			}
			case 2: {
				this.drawSkillSlots(graphics);
				break;
			}
			// The chooser is a centered box, three lines high and eight characters wide plus
			// 20-pixel margins, with a title row above it; the faction currently in use gets a
			// trailing star.
			case 3: {
				if (this.state != 101) break;
				int boxHeight = 3 * FontMetrics.lineHeight + 20;
				int boxWidth = 8 * FontMetrics.charWidth + 20;
				int left = (GameConfig.screenWidth - boxWidth) / 2;
				int top = (GameConfig.screenHeight - boxHeight) / 2;
				ScreenPainter.fillTiledRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 191);
				ScreenPainter.drawBorderedRect(graphics, left, top - FontMetrics.lineHeight - 7, boxWidth, boxHeight + FontMetrics.lineHeight + 7, 0, 204);
				int titleY = top - (FontMetrics.lineHeight + 7);
				ScreenPainter.drawOutlinedString(graphics, "\u8bbe\u7f6e\u6218\u6597\u6a21\u5f0f", 0, GameConfig.screenWidth / 2, titleY + 5, 16776960, 0, 17);
				int rowY = titleY + (FontMetrics.lineHeight + 7);
				int row = 0;
				while (row < 3) {
					if (row == this.battleModeIndex) {
						graphics.setColor(5323308);
						graphics.fillRect(left + 5, rowY + 5, boxWidth - 10, FontMetrics.lineHeight);
						graphics.setColor(16630627);
					} else {
						graphics.setColor(16777215);
					}
					graphics.drawString(row == this.player.getHeroData().getFaction() ? new StringBuffer(String.valueOf(this.battleModes[row])).append('*').toString() : this.battleModes[row], left + 5, rowY + 5, 20);
					rowY += FontMetrics.lineHeight;
					++row;
				}
				break;
			}
		}
		// The chooser draws no shared overlays.
		if (this.mode == 3) return;
		if (this.showingMessage) {
			MessageBox.getInstance().draw(graphics);
		}
		if (this.menuOpen) {
			OptionMenu.getMenu().draw(graphics);
		}
		if (this.state == 106) {
			ScreenPainter.drawWaitBarLeft(graphics);
		}
		if (this.mode == 0) {
			ScreenPainter.drawMessage(graphics);
		}
		if (this.messagePanel == null) return;
		if (this.mode != 2 && this.mode != 1 && this.mode != 0) return;
		if (this.state != 103) return;
		this.messagePanel.draw(graphics);
	}

	private void showStats(boolean asPopup) {
		StringBuffer stringBuffer = new StringBuffer();
		FontTable fontTable;
		if (this.isOwn) {
			fontTable = GameWorld.getInstance().getHero().getStats();
		} else {
			fontTable = this.session.npcView;
		}
		StringBuffer line = new StringBuffer();
		int index = 0;
		while (index < 12) {
			switch (index) {
				case 0: {
					line.append("\u7269\u7406\u4f24\u5bb3\u51cf\u5c11:").append(fontTable.getPairFirst()).append("%");
					break;
				}
				case 1: {
					line.append("\u7cbe\u795e\u4f24\u5bb3\u51cf\u5c11:").append(fontTable.getFlagFirst()).append("%");
					break;
				}
				case 2: {
					line.append("\u81f4\u547d\u653b\u51fb:").append(fontTable.getIndexA()).append("%");
					break;
				}
				case 3: {
					line.append("\u538b\u788e\u6253\u51fb:").append(fontTable.getWeight()).append("%");
					break;
				}
				case 4: {
					line.append("\u6495\u88c2\u4f24\u53e3:").append(fontTable.getLevelA()).append("%");
					break;
				}
				case 5: {
					line.append("\u751f\u547d\u5438\u53d6:").append(fontTable.getIndexB()).append("%");
					break;
				}
				case 6: {
					line.append("\u6cd5\u529b\u5438\u53d6:").append(fontTable.getIndexC()).append("%");
					break;
				}
				case 7: {
					line.append("\u7729\u6655\u62b5\u6297:").append(fontTable.getFlagC()).append("%");
					break;
				}
				case 8: {
					line.append("\u51b0\u51bb\u62b5\u6297:").append(fontTable.getFlagB()).append("%");
					break;
				}
				case 9: {
					line.append("\u7761\u7720\u62b5\u6297:").append(fontTable.getFlagA()).append("%");
					break;
				}
				case 10: {
					line.append("\u6c89\u9ed8\u62b5\u6297:").append(fontTable.getFlagD()).append("%");
					break;
				}
				case 11: {
					line.append("\u7981\u9522\u62b5\u6297:").append(fontTable.getFlagF()).append("%");
				}
			}
			if (index < 2) {
				stringBuffer.append(MarkupText.itemTextTag(65280, line.toString()));
			} else if (index < 5) {
				stringBuffer.append(MarkupText.itemTextTag(16776960, line.toString()));
			} else if (index < 7) {
				stringBuffer.append(MarkupText.itemTextTag(16711935, line.toString()));
			} else if (index < 12) {
				stringBuffer.append(MarkupText.itemTextTag(16736512, line.toString()));
			}
			stringBuffer.append("/m");
			line.delete(0, line.length());
			++index;
		}
		// As a popup it adds a closing note and opens the local popup in state 103; otherwise it
		// fills the hint area at 18, 205, inside the lower panel drawStatPanel fills.
		if (asPopup) {
			stringBuffer.append("\u88c5\u5907\u63d0\u4f9b\u7684 [\u989d\u5916\u91d1\u94b1]\u6548\u679c\u4e0d\u4f1a\u5bf9\u4f63\u5175\u751f\u6548");
			if (this.messagePanel == null) {
				this.messagePanel = new MessageBox();
			}
			this.messagePanel.setOkMessage(stringBuffer.toString());
			this.state = 103;
		} else {
			HintOverlay.getSecondInstance().show(stringBuffer.toString(), 18, 205, 148, 77);
		}
	}

	/**
	 * Draws a marker four pixels wide and nine tall: each column has a dot at top and bottom and a
	 * seven-pixel line between them one pixel to the right. The first two columns take the kind's
	 * color, the last two fixed colors.
	 */
	private static void drawArrow(Graphics graphics, int kind, int x, int y) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int color;
		if (kind == 0) {
			color = 3997696;
		} else {
			color = 67138;
		}
		int column = 0;
		while (column < 4) {
			if (column < 2) {
				graphics.setColor(color);
			} else if (column == 2) {
				graphics.setColor(11163140);
			} else {
				graphics.setColor(16762368);
			}
			graphics.drawLine(x, y, x, y);
			graphics.drawLine(x + 1, y + 1, x + 1, y + 7);
			graphics.drawLine(x, y + 8, x, y + 8);
			++x;
			++column;
		}
	}

	/**
	 * Draws page 0: six stat boxes on the left, the attack block on the right, HP and MP bars with
	 * their markers, the own potion slots and the hint panel below.
	 */
	private void drawStatPanel(Graphics graphics) {
		Painter.fillRect(graphics, 8, 23, 224, 289, 5128278);
		Painter.drawRect(graphics, 9, 201, 222, 0, 7829367);
		Painter.fillRect(graphics, 10, 202, 220, 82, 1645849);
		ScreenPainter.drawRoundFrame(graphics, 9, 50, 225, 239);
		int[] stats;
		if (this.isOwn) {
			stats = this.player.getHeroData().getStats();
			this.drawOwnHeader(graphics, stats);
		} else {
			stats = this.session.npcInfo.getStats();
			this.drawOtherHeader(graphics, stats);
		}
		int rowY = 60;
		int row = 0;
		while (row < 6) {
			// Rows 4 and 5 show two numbers each, so their boxes are 80 wide instead of 54.
			BoxPanel.drawFramedRect(graphics, 21, rowY, row != 4 && row != 5 ? 54 : 80, 18, 12630188, 2305320);
			if (row == 0) {
				UiAssets.drawFontChar(graphics, 1, 25, rowY + 4);
				ScreenPainter.drawNumberRtl(graphics, 0, stats[2], 72, rowY + 5);
			} else if (row == 1) {
				UiAssets.drawFontChar(graphics, 0, 25, rowY + 4);
				ScreenPainter.drawNumberRtl(graphics, 0, stats[3], 72, rowY + 5);
			} else if (row == 2) {
				UiAssets.drawFontChar(graphics, 6, 25, rowY + 4);
				ScreenPainter.drawNumberRtl(graphics, 0, stats[4], 72, rowY + 5);
			} else if (row == 3) {
				UiAssets.drawFontChar(graphics, 7, 25, rowY + 4);
				ScreenPainter.drawNumberRtl(graphics, 0, stats[5], 72, rowY + 5);
			} else if (row == 4) {
				UiAssets.drawFontChar(graphics, 20, 25, rowY + 4);
				ScreenPainter.drawNumberPairRtl(graphics, 0, stats[6], stats[23], 97, rowY + 5);
			} else if (row == 5) {
				UiAssets.drawFontChar(graphics, 21, 25, rowY + 4);
				ScreenPainter.drawNumberPairRtl(graphics, 0, stats[7], stats[24], 97, rowY + 5);
			}
			rowY += 23;
			++row;
		}
		UiAssets.drawFontChar(graphics, 12, 85, 60);
		// stats[10] chooses the digit style of the first pair; nonzero values are shifted down by
		// one.
		if (stats[10] == 0) {
			ScreenPainter.drawNumberPair(graphics, stats[10], stats[8], stats[9], 129, 62);
		} else {
			ScreenPainter.drawNumberPair(graphics, stats[10] - 1, stats[8], stats[9], 129, 62);
		}
		UiAssets.drawFontChar(graphics, 8, 85, 78);
		ScreenPainter.drawNumber(graphics, 0, stats[11], 129, 80);
		UiAssets.drawFontChar(graphics, 13, 85, 96);
		ScreenPainter.drawNumber(graphics, 0, stats[12], 129, 98);
		UiAssets.drawFontChar(graphics, 9, 85, 114);
		UiAssets.drawDigitShifted(graphics, 0, ScreenPainter.drawNumber(graphics, 0, stats[13], 129, 116), 116);
		UiAssets.drawFontChar(graphics, 5, 164, 207);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[14], 207, 210);
		UiAssets.drawFontChar(graphics, 3, 164, 223);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[16], 207, 226);
		UiAssets.drawFontChar(graphics, 2, 164, 239);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[15], 207, 242);
		UiAssets.drawFontChar(graphics, 4, 164, 255);
		ScreenPainter.drawNumberRtl(graphics, 0, stats[17], 207, 258);
		UiAssets.drawFontStrip(graphics, 154, 271, 0, 74, 71, 11);
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int maxHp = stats[19];
		int maxMp = stats[21];
		int currentHp;
		int currentMp;
		// Current HP and MP are clamped into 0 to the maximum, and a value over the maximum is
		// also written back to the player, so later frames read the clamped value.
		if (this.isOwn) {
			if ((currentHp = this.player.getCurrentHp()) < 0) {
				currentHp = 0;
			}
			if (currentHp > maxHp) {
				currentHp = maxHp;
				this.player.setCurrentHp(currentHp);
			}
			if ((currentMp = this.player.getCurrentMp()) < 0) {
				currentMp = 0;
			}
			if (currentMp > maxMp) {
				currentMp = maxMp;
				this.player.setCurrentMp(currentMp);
			}
			// When cooldownRate is 1 both bars are drawn empty. An inspected mercenary's bars are
			// always drawn full.
			if (this.player.getHeroData().cooldownRate == 1) {
				currentHp = 0;
				currentMp = 0;
			}
		} else {
			currentHp = maxHp;
			currentMp = maxMp;
		}
		GameStateManager.drawHpBar(graphics, 134, 164, 82, currentHp, maxHp, true, true);
		// The marker sits at the chosen percent of the 82-pixel bar: a value of 50 gives 41, so
		// the arrow is drawn at x 175.
		int hpMark = 82 * this.hp / 100;
		if (this.isOwn) {
			MercenaryScreen.drawArrow(graphics, 0, hpMark + 134, 164);
		}
		GameStateManager.drawMpBar(graphics, 134, 186, 82, currentMp, maxMp, true, true);
		int mpMark = 82 * this.mp / 100;
		if (this.isOwn) {
			MercenaryScreen.drawArrow(graphics, 1, mpMark + 134, 186);
		}
		// The text is centered over a 100-pixel area at 7 pixels per glyph: 350/1200 has 3 + 4 + 1
		// = 8 glyphs, so it starts at (100 - 56) / 2 + 134 = 156.
		int hpDigits = FontMetrics.digitCount(currentHp) + FontMetrics.digitCount(stats[19]);
		hpDigits++;
		int hpTextX = (100 - hpDigits * 7) / 2 + 134;
		ScreenPainter.drawNumberPairRtl(graphics, 0, currentHp, stats[19], hpTextX, 154);
		int mpDigits = FontMetrics.digitCount(currentMp) + FontMetrics.digitCount(stats[21]);
		mpDigits++;
		int mpTextX = (100 - mpDigits * 7) / 2 + 134;
		ScreenPainter.drawNumberPairRtl(graphics, 0, currentMp, stats[21], mpTextX, 176);
		if (this.isOwn) {
			int slotY = 78;
			short bagSlot = 0;
			while (bagSlot < 2) {
				UiAssets.getItemsBox().draw(graphics, 188, slotY, 6);
				UiAssets.getItemsBox().draw(graphics, 192, slotY + 5, 8);
				Hero hero = this.isOwn ? GameWorld.getInstance().getHero().getHeroData() : this.otherPet;
				Item2 potion;
				if ((potion = hero.getBag().findByType(bagSlot)) != null) {
					potion.draw(graphics, 205, slotY + 18, true);
				}
				slotY += 36;
				++bagSlot;
			}
		}
		HintOverlay.getSecondInstance().paint(graphics);
		if (this.state == 98 || this.state == 97) {
			OptionMenu.getMenu().draw(graphics);
		}
	}

	/**
	 * Lays out a skill's text in the shared MessageBox: name and description from ResourceTable,
	 * cooldown, level and title once the skill is learned, and for the own mercenary the next
	 * level with its player level requirement.
	 */
	private void showSkillInfo(ItemInfo itemInfo) {
		StringBuffer stringBuffer = new StringBuffer();
		int index = ResourceTable.getInstance().indexOf(itemInfo.id);
		String skillName = ResourceTable.getInstance().names[index];
		String skillTitle = ResourceTable.getInstance().descriptions[index];
		stringBuffer.append(MarkupText.itemTextTag(1622538, skillName));
		stringBuffer.append("/m");
		stringBuffer.append(skillTitle);
		stringBuffer.append("/m");
		if (itemInfo.quality > 0) {
			int cooldown;
			// Cooldown is stored in thousandths and shown with at most one decimal: 2500 gives
			// "2.5", 3000 gives "3", and values below 100 are left out.
			if ((cooldown = itemInfo.maxValue) >= 100) {
				stringBuffer.append("\u51b7\u5374\u65f6\u95f4:").append(cooldown / 1000);
				int tenths;
				if ((tenths = cooldown % 1000 / 100) > 0) {
					stringBuffer.append(".").append(tenths);
				}
				stringBuffer.append("/m");
			}
			stringBuffer.append("\u5f53\u524d\u7b49\u7ea7:");
			stringBuffer.append(itemInfo.quality);
			stringBuffer.append('\u7ea7');
			stringBuffer.append("/m");
			stringBuffer.append(itemInfo.title);
		}
		if (this.isOwn) {
			stringBuffer.append("/m");
			stringBuffer.append("\u4e0b\u4e00\u7b49\u7ea7");
			stringBuffer.append("/m");
			stringBuffer.append(itemInfo.description);
			// The requirement line is light when the player's level reaches it and red when it
			// does not; skills whose stackable value is 7 show none.
			if (itemInfo.stackable != 7) {
				int requiredLevel = itemInfo.cost;
				int playerLevel = GameWorld.getInstance().getPlayer().getProfile().level;
				String requirement = new StringBuffer("\u9700\u8981\u4eba\u7269\u7b49\u7ea7:").append(requiredLevel).toString();
				if (playerLevel >= requiredLevel) {
					stringBuffer.append(MarkupText.itemTextTag(14540253, requirement));
				} else {
					stringBuffer.append(MarkupText.itemTextTag(0xFF0000, requirement));
				}
			}
		}
		MessageBox.getInstance().layoutMessage(stringBuffer.toString(), (byte)0, 16777215, (byte)1);
	}

	/** 绘制佣兵技能槽界面 */
	private void drawSkillSlots(Graphics graphics) {
		// Draws the six skill slots in two passes: frames, icons and levels first, then the
		// selection frame and name tip, so the tip is never covered by a later icon.
		Painter.fillRect(graphics, 8, 23, 224, 289, 5128278);
		ScreenPainter.drawMessage(graphics);
		ScreenPainter.drawBorderedRect(graphics, 7, 51, 226, 236, 1447188, 255);
		if (!this.isOwn) {
			this.drawOtherHeader(graphics, this.session.npcInfo.getStats());
		}
		if (this.isOwn) {
			Painter.drawText(graphics, this.name, 64, 36 - FontMetrics.font.getBaselinePosition() / 2, 17, 65535);
			Painter.drawImage(graphics, UiAssets.fontBagImage, 164, 30 + (FontMetrics.lineHeight - 11) / 2, 104, 77, 36, 11, 17);
			ScreenPainter.drawNumber(graphics, 0, this.player.getHeroData().remainingPoints, 203, 32 + (FontMetrics.lineHeight - 11) / 2);
		}
		Painter.resetClip(graphics);
		graphics.setColor(3293753);
		graphics.drawLine(12, 272, 228, 272);
		byte slot = 0;
		while (slot < 6) {
			int iconX = 104;
			int lineLeft = 11;
			int lineRight = 229;
			// Slot 0 is centered at x 104, slots 1 and 3 sit 50 to the left, slots 2 and 4 50 to
			// the right, and slot 5 is centered below; the side slots shorten their connector line
			// toward the middle.
			if (slot == 1 || slot == 3) {
				iconX -= 50;
				lineRight = 136;
			} else if (slot == 2 || slot == 4) {
				iconX += 50;
				lineLeft = 104;
			}
			// Rows step by 52 pixels for pairs of slots: slot 0 is at y 60, slots 1 and 2 at 112,
			// slots 3 and 4 at 164, and slot 5, 8 pixels lower again, at 224.
			int iconY = 51 + ((slot + 1) / 2 * 52 + (slot == 5 ? 8 : 0));
			ItemInfo itemInfo = this.isOwn ? this.player.getHeroData().getSkill(slot) : this.otherPet.getSkill(slot);
			iconY += 9;
			graphics.setColor(3293753);
			if (slot < 5) {
				graphics.drawLine(lineLeft, iconY + 16, iconX, iconY + 16);
				graphics.drawLine(iconX + 32, iconY + 16, lineRight, iconY + 16);
			} else {
				graphics.drawLine(lineLeft, iconY - 2, lineRight, iconY - 2);
				graphics.drawLine(lineLeft, iconY - 4, lineRight, iconY - 4);
			}
			UiAssets.drawPanel(graphics, iconX, iconY, 32, 32);
			Painter.resetClip(graphics);
			graphics.drawImage(this.skillIcons[slot], iconX + (slot == 5 ? 2 : 4), iconY + (slot == 5 ? 2 : 4), 20);
			// The level is drawn right of the icon, 3 pixels further for two digits, in style 0
			// when quality equals level and style 4 otherwise.
			if (itemInfo.quality > 0) {
				if (itemInfo.quality > 9) {
					iconX += 28;
				} else {
					iconX += 25;
				}
				iconY += 34;
				int numberEnd;
				if (itemInfo.quality == itemInfo.level) {
					numberEnd = ScreenPainter.drawNumberRtl(graphics, 0, itemInfo.quality, iconX, iconY);
				} else {
					numberEnd = ScreenPainter.drawNumberRtl(graphics, 4, itemInfo.quality, iconX, iconY);
				}
				UiAssets.drawDigitLarge(graphics, numberEnd - 8, iconY);
			}
			++slot;
		}
		slot = 0;
		while (slot < 6) {
			int iconX = 104;
			if (slot == 1 || slot == 3) {
				iconX -= 50;
			} else if (slot == 2 || slot == 4) {
				iconX += 50;
			}
			int iconY = 51 + ((slot + 1) / 2 * 52 + (slot == 5 ? 8 : 0));
			ItemInfo itemInfo = this.isOwn ? this.player.getHeroData().getSkill(slot) : this.otherPet.getSkill(slot);
			iconY += 9;
			if (slot == this.selectedSlot && this.state == 101) {
				graphics.setColor(65280);
				graphics.drawLine(iconX + 2, iconY + 1, iconX + 32 - 3, iconY + 1);
				graphics.drawLine(iconX + 2, iconY + 32 - 2, iconX + 32 - 3, iconY + 32 - 2);
				graphics.drawLine(iconX + 1, iconY + 2, iconX + 1, iconY + 32 - 3);
				graphics.drawLine(iconX + 32 - 2, iconY + 2, iconX + 32 - 2, iconY + 32 - 3);
				graphics.setColor(1409767);
				graphics.drawLine(iconX + 3, iconY + 2, iconX + 32 - 4, iconY + 2);
				graphics.drawLine(iconX + 3, iconY + 32 - 3, iconX + 32 - 4, iconY + 32 - 3);
				graphics.drawLine(iconX + 2, iconY + 3, iconX + 2, iconY + 32 - 3);
				graphics.drawLine(iconX + 32 - 3, iconY + 3, iconX + 32 - 3, iconY + 32 - 4);
				graphics.setColor(7916281);
				graphics.drawLine(iconX + 4, iconY + 3, iconX + 32 - 4, iconY + 3);
				graphics.drawLine(iconX + 4, iconY + 32 - 4, iconX + 32 - 4, iconY + 32 - 4);
				graphics.drawLine(iconX + 3, iconY + 3, iconX + 3, iconY + 32 - 4);
				graphics.drawLine(iconX + 32 - 4, iconY + 4, iconX + 32 - 4, iconY + 32 - 4);
				// The tip is as wide as the name plus two char widths. For slot 2 at x 154 with a
				// 4-character name and char width 12, 186 + 72 passes 240, so the tip flips to x
				// 82.
				int index = ResourceTable.getInstance().indexOf(itemInfo.id);
				String skillName = ResourceTable.getInstance().names[index];
				int tipX = iconX + 32;
				int tipWidth = (skillName.length() + 2) * FontMetrics.charWidth;
				int tipHeight = FontMetrics.lineHeight + 8;
				// flip the tooltip to the left of the icon when it would run off screen
				if (tipX + tipWidth >= 240) {
					tipX = tipX - 32 - tipWidth < 0 ? 0 : tipX - 32 - tipWidth;
				}
				UiAssets.drawBoxAlpha(graphics, tipX, iconY + 29, tipWidth, tipHeight, 2305320, 204);
				Painter.resetClip(graphics);
				graphics.setColor(16777215);
				graphics.drawString(skillName, tipX + FontMetrics.charWidth, iconY + 29 + 4, 20);
			}
			++slot;
		}
	}

	/**
	 * Handles the rename form: OK checks the text and sends it as message 86, then waits in state
	 * 106 on the game canvas for the reply handled in update(); cancel clears the form and returns
	 * without sending.
	 */
	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if (command == CurrentForm.getInstance().getOkCommand()) {
			String string;
			byte[] byteArray;
			string = this.nameField.getString();
			int index = 0;
			// A name with any space is refused with a warning, and the form stays open for another
			// try.
			while (index < string.length()) {
				if (string.charAt(index) == ' ') {
					MainMidlet.showAlert(new Alert("\u63d0\u793a", "\u4f63\u5175\u540d\u5b57\u4e0d\u80fd\u5305\u542b\u7a7a\u683c\u3002", null, AlertType.WARNING), CurrentForm.getInstance());
					return;
				}
				++index;
			}
			// The length rule is checked on the bytes from TimedNode.toGbkBytes: 3 to 8 bytes
			// pass, so a 9-byte or a 2-byte result is refused.
			if ((byteArray = TimedNode.toGbkBytes(string)).length > 8 || byteArray.length < 3) {
				MainMidlet.showAlert(new Alert("\u63d0\u793a", "\u8bf7\u8f93\u51652-4\u4e2a\u6c49\u5b57\u62163-8\u4f4d\u5b57\u6bcd,\u6570\u5b57", null, AlertType.WARNING), CurrentForm.getInstance());
			} else if (string.length() <= 0) {
				MainMidlet.showAlert(new Alert("\u63d0\u793a", "\u8bf7\u8f93\u5165\u65b0\u540d\u5b57", null, AlertType.WARNING), CurrentForm.getInstance());
			} else {
				NetMessage message = new NetMessage();
				message.setId(86);
				message.writeString(string);
				this.request.writeTo(message);
				this.state = 106;
				MainMidlet.setScreen(GameCanvas.getInstance());
			}
			return;
		}
		if (command == CurrentForm.getInstance().getCancelCommand()) {
			((Form)CurrentForm.getInstance()).deleteAll();
			MainMidlet.setScreen(GameCanvas.getInstance());
		}
	}
}
