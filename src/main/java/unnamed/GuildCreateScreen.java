/*
 * One screen class runs several guild and reward flows, picked by the type byte given to the
 * constructor, and most of its methods branch on that type. Each flow is a small state machine in
 * the inherited state field. onEnter usually sends a NetMessage through one of three MessageRouter
 * handlers and sets state 100. update then polls that handler's has-flags each frame, clears the
 * flag it consumed, builds a list, dialog or message from the reply and moves on. onKey turns key
 * presses into follow-up requests and waiting states such as 106, 110 or 111, while render draws
 * whatever the current state shows. Text entry uses the shared CurrentForm LCDUI form, and
 * commandAction hands the display back to GameCanvas.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The screen passes itself to its lists as item and decor painter (paintItem, paintDecor) and to
 * the input forms as command listener (commandAction).
 */
public final class GuildCreateScreen extends Screen implements SelectListener,
		ActionListener, CommandListener {

	/**
	 * Both name forms (the guild name for type 2 and the position title for type 4) append these
	 * two lines under the text field.
	 */
	private static final String[] tipTexts = new String[] {
			"【友情提示】",
			"公会名字长度最多为4个汉字,2个英文字母或数字相当于1个汉字,不能使用各种符号." };
	/**
	 * Reply holder for types 7, 8, 12 and 13; its has-flags are raised by replies and cleared here
	 * once they are consumed.
	 */
	private ClassInfo guildData = MessageRouter.getSignHandler();
	/**
	 * Reply holder for types 2, 4, 5 and 9; onEnter (types 4 and 9) and the type 2 send reassign
	 * it from the same getter, so it stays the current handler.
	 */
	private GuildState userData = MessageRouter.getMountHandler();
	/**
	 * Reply holder for types 6, 11 and 14.
	 */
	private UnitCommand roleData = MessageRouter.getResourceHandler();
	/**
	 * Type 4 roster list, built only when the roster reply arrives; its cursor indexes rosterNames
	 * and rosterTypes.
	 */
	private FramedList memberList;
	/**
	 * List for types 5, 6, 12, 13 and 14; set to null when the reply holds one message instead of
	 * rows, which makes onKey treat keys 5, 21 and 22 as exit.
	 */
	private TextListPanel selectList;
	/**
	 * Rows that paintItem reads by index for types 5, 6, 12 and 13; filled with exactly the count
	 * passed to the matching TextListPanel.
	 */
	private ByteList itemList;
	/**
	 * Laid-out form of guildName; render draws it, and onKey reads its width to tell whether a
	 * name was typed.
	 */
	private MarkupText nameTextView;
	/**
	 * Shared by the type 2 guild-name form and the type 4 position-title form; commandAction reads
	 * it after OK.
	 */
	private TextField nameField;
	/**
	 * Type 11 box for either the length error or the server's answer; onKey in state 103 dismisses
	 * it.
	 */
	private MessageBox messagePanel;
	/**
	 * Type 2 backdrop frame, created in onEnter before the first render.
	 */
	private PopupFrame guildIntroView;
	/**
	 * Name shown in the type 2 input box; it holds NAME_PROMPT until the form returns a string.
	 */
	private String guildName;
	/** The name shown until one is typed. */
	private static final String NAME_PROMPT = "按中间键输入名称";
	/**
	 * Reward or info panel for the types that answer with text; render in states 110, 111 and 103
	 * draws it without a null check, so every path into those states sets it first.
	 */
	private Widget dialog;

	/**
	 * Type 11 code entry field, limited to 15 characters by its constructor.
	 */
	private TextField exchangeCodeField;

	/**
	 * Static, so each construction replaces the list for all instances; OptionMenu returns the
	 * chosen index as result.param, which onKey type 4 maps 0, 1, 2 to edit, permissions and view.
	 */
	private static String[] menuItems;

	public GuildCreateScreen(byte type) {
		this.type = type;
		// The position list (type 4) offers edit, permissions and view
		if (type == 4) {
			menuItems = new String[] { "修改", "权限", "查看" };
		} else {
			menuItems = new String[] { "查看" };
		}
	}

	/**
	 * Called each frame; for each type it waits on a reply flag tied to the current state, clears
	 * it so the reply is handled once, and advances the state.
	 */
	public final void update() {
		StringBuffer buffer;
		switch (this.type) {
		case 0:
			// State 100 is set by onEnter; the confirm box is built once here and the state moves
			// to 104 so it is not pushed again.
			if (this.state == 100) {
				buffer = new StringBuffer();
				buffer.append(new StringBuffer(
						"解散公会将使得:1.公会仓库注销,包括所有物品和金钱;/m2.注销所有公会信息,包括等级/人员列表等./m你确定解散")
						.append(MessageRouter.getMountHandler().title).append(
								"公会?").toString());
				// The alt MessageBox instance sits on the ScreenManager stack; onKey for type 0
				// routes keys to it through dispatchKey.
				MessageBox.getAltInstance().setArrowMessage(buffer.toString());
				ScreenManager.getInstance().push(MessageBox.getAltInstance());
				this.state = 104;
			} else if (this.state == 106
					&& MessageRouter.getMountHandler().hasBuildings) {
				MessageRouter.getMountHandler().hasBuildings = false;
				ScreenManager.getInstance().popTwice(2);
				this.previous.push(new MessageScreen(
						MessageRouter.getMountHandler().buildingText, (char) 0));
			}
			break;
		case 1:
		case 3:
		case 10:
		default:
			break;
		case 2:
			// First frame after onEnter: shows the key hints, resets the name to the prompt and
			// lays it out before any render reads nameTextView.
			if (this.state == 100) {
				buffer = new StringBuffer();
				buffer.append(GameConfig.centerKeyLabel).append("输入;");
				buffer.append(GameConfig.leftSoftKeyLabel).append("确认创建;");
				buffer.append(GameConfig.rightSoftKeyLabel).append("返回");
				ScreenPainter.showMessage(buffer.toString());
				this.guildName = NAME_PROMPT;
				this.refreshNameView();
				this.state = 101;
			}

			// The creation reply: the HelpItem pushed with the request is popped, the server text
			// is shown, and the screen returns to 101 so another name can be tried.
			if (this.state == 106 && this.userData.hasName) {
				this.userData.hasName = false;
				ScreenManager.getInstance().pop();
				this.push(new MessageScreen(this.userData.name, (char) 0));
				this.state = 101;
			}
			break;
		case 4:
			if (this.state == 100) {
				// The check reads the handler directly while the clear goes through userData,
				// which onEnter set to that same handler.
				if (MessageRouter.getMountHandler().hasRoster) {
					this.userData.hasRoster = false;
					ScreenManager.getInstance().pop();
					this.memberList = new FramedList();
					// Row count comes from the reply; this screen then paints rows (paintItem) and
					// the header (paintDecor) of the list.
					this.memberList.setup(this.userData.rosterCount, true);
					this.memberList.setDecorPainter(this);
					this.memberList.setFrame(new SpriteFrame(
							UiAssets.getCaption(), 35), null);
					this.memberList.setItemRenderer(this);
					ScreenManager.getInstance().push(this.memberList);
					this.state = 101;
				}
			} else if (this.state == 106 && this.userData.hasNotice) {
				this.userData.hasNotice = false;
				ScreenManager.getInstance().pop();
				// noticeType 0 means the title change succeeded: the name typed in commandAction
				// is written into the local roster at the cursor so the list shows it without a
				// reload.
				if (this.userData.noticeType == 0) {
					this.userData.rosterNames[this.memberList.getCursor()] = this.nameField
							.getString();
					this.push(new MessageScreen(this.userData.noticeText,
							(char) 0));
					this.state = 101;
				} else if (this.userData.noticeType == 1) {
					this.push(new MessageScreen(this.userData.noticeText,
							(char) 0));
					this.state = 101;
				}
			}
			break;
		case 5:
			if (this.state == 100) {
				// Reply to the type 5 request from onEnter: one TextEntry per tag, and a list
				// sized to tagCount so paintItem never indexes past itemList.
				if (this.userData.hasTags) {
					this.userData.hasTags = false;
					this.itemList = new ByteList(5, 1);

					for (int index = 0; index < this.userData.tagCount; ++index) {
						this.itemList.add(new TextEntry(0,
								this.userData.tagNames[index], (byte) 0,
								(byte) 0));
					}

					this.selectList = new TextListPanel(Screen.context,
							this.userData.tagCount);
					this.selectList.setItemRenderer(this);
					this.state = 101;
				}
			} else if (this.state == 106) {
				// Reply to the 4948 selection sent from state 101; the panel is shown in state
				// 110, where onKey either confirms or dismisses it.
				if (this.userData.hasLinks) {
					this.userData.hasLinks = false;
					this.dialog = new RewardPanel(Screen.context,
							this.userData.motto, this.userData.website,
							(byte) 1);
					this.state = 110;
				}
			} else if (this.state == 111 && this.userData.hasContact) {
				this.userData.hasContact = false;
				if (this.userData.contactType == 0) {
					this.dialog = new RewardPanel(Screen.context,
							this.userData.contactText, "继续贡献", (byte) 2);
				} else {
					this.dialog = new RewardPanel(Screen.context,
							this.userData.contactText);
				}

				this.state = 103;
			}
			break;
		case 6:
			if (this.state == 100) {
				if (this.roleData.hasSourceText) {
					this.roleData.hasSourceText = false;
					// sourceLevel 0 means rows to pick from; a positive level means only a title,
					// shown as a panel with no list, so onKey exits on keys 5, 21 or 22.
					if (this.roleData.sourceLevel == 0) {
						this.itemList = new ByteList(5, 1);

						for (int index = 0; index < this.roleData.sourceRank; ++index) {
							this.itemList.add(new TextEntry(0,
									this.roleData.sourceNames[index], (byte) 0,
									(byte) 0));
						}

						this.selectList = null;
						this.selectList = new TextListPanel(Screen.context,
								this.roleData.sourceRank);
						this.selectList.setItemRenderer(this);
						this.state = 101;
					} else if (this.roleData.sourceLevel > 0) {
						this.selectList = null;
						this.dialog = new RewardPanel(Screen.context,
								this.roleData.sourceTitle);
						this.state = 101;
					}
				}
			} else if (this.state == 106) {
				// Reply to the 1334 selection; the panel shown in 110 carries a claim button, and
				// confirming sends 1336.
				if (this.roleData.hasSource) {
					this.roleData.hasSource = false;
					this.dialog = new RewardPanel(Screen.context,
							this.roleData.sourceText, "确认领取", (byte) 1);
					this.state = 110;
				}
			} else if (this.state == 111 && this.roleData.hasAliasUnit) {
				this.roleData.hasAliasUnit = false;
				if (this.roleData.aliasType > 0) {
					this.dialog = new RewardPanel(Screen.context,
							this.roleData.aliasHint);
				} else if (this.roleData.aliasType == 0) {
					buffer = new StringBuffer();
					buffer.append(new StringBuffer("物　品： ").append(
							MarkupText.itemTextTag(
									Item2.colors[this.roleData.sourceKind],
									this.roleData.aliasSource)).toString());
					buffer.append("/m");
					this.dialog = new RewardPanel(Screen.context,
							MarkupText.itemTextTag(16315392, "获得奖励"),
							buffer.toString(), (byte) 0);
				}

				// Both outcomes wait in 103; for type 6, onKey then resumes the world instead of
				// returning to the list.
				this.state = 103;
			}
			break;
		case 7:
			// Unlike most types this check ignores state: whenever the reply flag is set the panel
			// replaces the wait bar.
			if (this.guildData.hasResult) {
				this.guildData.hasResult = false;
				this.dialog = new RewardPanel(Screen.context,
						this.guildData.sourceFile);
				this.state = 101;
			}
			break;
		case 8:
			if (this.guildData.hasReward) {
				this.guildData.hasReward = false;
				// debugKind above 0 shows debugName alone; 0 shows a win line plus the prize tag
				// coloured by Item2.colors indexed by debugCount.
				if (this.guildData.debugKind > 0) {
					this.dialog = new RewardPanel(Screen.context,
							this.guildData.debugName);
				} else if (this.guildData.debugKind == 0) {
					buffer = new StringBuffer();
					buffer.append(new StringBuffer("(获得").append(
							MarkupText.itemTextTag(
									Item2.colors[this.guildData.debugCount],
									this.guildData.debugHead)).toString())
							.append(")");
					buffer.append("/m");
					this.dialog = new RewardPanel(Screen.context,
							"恭喜你赢得了胜利！这是给你的奖品。", buffer.toString(), (byte) 0);
				}

				this.state = 101;
			}
			break;
		case 9:
			// Reply to the 4960 request from onEnter; when shopType is nonzero the two top screens
			// are popped and the text goes to the previous screen. Either way the state returns to
			// 100.
			if (this.state == 106 && MessageRouter.getMountHandler().hasShop) {
				MessageRouter.getMountHandler().hasShop = false;
				if (MessageRouter.getMountHandler().shopType != 0) {
					ScreenManager.getInstance().popTwice(2);
					this.previous.push(new MessageScreen(
							MessageRouter.getMountHandler().shopText, (char) 0));
				}

				this.state = 100;
			}
			break;
		case 11:
			// Reply to the 1352 exchange request sent from commandAction; the answer appears in
			// messagePanel and state 103 waits for dismissal.
			if (this.state == 100 && this.roleData.hasSourceTitle) {
				this.roleData.hasSourceTitle = false;
				this.messagePanel = new MessageBox();
				this.messagePanel.setOkMessage(this.roleData.sourceDesc);
				this.state = 103;
			}
			break;
		case 12:
		case 13:
			if (this.state == 100) {
				// Type 12 answers through hasInnerClasses and type 13 through hasExtra; each kind
				// value chooses between a row list (0) and a single panel (above 0), as in type 6.
				if (this.guildData.hasInnerClasses) {
					this.guildData.hasInnerClasses = false;
					if (this.guildData.innerKind == 0) {
						this.itemList = new ByteList(4, 1);

						for (int index = 0; index < this.guildData.innerCount; ++index) {
							this.itemList.add(new TextEntry(0,
									this.guildData.innerNames[index], (byte) 0,
									(byte) 0));
						}

						this.selectList = new TextListPanel(Screen.context,
								this.guildData.innerCount);
						this.selectList.setItemRenderer(this);
						this.state = 101;
					} else if (this.guildData.innerKind > 0) {
						this.selectList = null;
						this.dialog = new RewardPanel(Screen.context,
								this.guildData.innerName);
						this.state = 101;
					}
				} else if (this.guildData.hasExtra) {
					this.guildData.hasExtra = false;
					if (this.guildData.exceptionKind == 0) {
						this.itemList = new ByteList(4, 1);

						for (int index = 0; index < this.guildData.exceptionCount; ++index) {
							this.itemList.add(new TextEntry(0,
									this.guildData.exceptionNames[index], (byte) 0,
									(byte) 0));
						}

						this.selectList = new TextListPanel(Screen.context,
								this.guildData.exceptionCount);
						this.selectList.setItemRenderer(this);
						this.state = 101;
					} else if (this.guildData.exceptionKind > 0) {
						this.selectList = null;
						this.dialog = new RewardPanel(Screen.context,
								this.guildData.exceptionName);
						this.state = 101;
					}
				}
			} else if (this.state == 106) {
				if (this.guildData.hasNotice) {
					this.guildData.hasNotice = false;
					if (this.guildData.ownerKind > 0) {
						this.dialog = new RewardPanel(Screen.context,
								this.guildData.ownerName);
						this.state = 110;
					}
				}

				if (this.guildData.hasError) {
					this.guildData.hasError = false;
					this.dialog = new RewardPanel(Screen.context,
							this.guildData.moduleName);
					this.state = 110;
				}
			}
			break;
		case 14:
			// Reply to the 100 request; the HelpItem pushed in onEnter is popped first, so the
			// list or panel pushed next is the top that dispatchKey reaches.
			if (this.state == 100 && this.roleData.hasAliases) {
				this.roleData.hasAliases = false;
				ScreenManager.getInstance().pop();
				if (this.roleData.aliasKind == 0) {
					this.selectList = new TextListPanel(Screen.context,
							this.roleData.aliasCode);
					this.selectList.setItemRenderer(this);
					ScreenManager.getInstance().push(this.selectList);
					this.state = 101;
				} else if (this.roleData.aliasKind > 0) {
					this.dialog = new RewardPanel(Screen.context,
							this.roleData.aliasText);
					ScreenManager.getInstance().push(this.dialog);
					this.state = 103;
				}
			}
			// the claim's answer (its request clears the flag): its text in a box, or the list again
			if (this.state == 106 && this.roleData.hasAliasLevel) {
				this.roleData.hasAliasLevel = false;
				ScreenManager.getInstance().pop();
				if (this.roleData.aliasLevel > 0) {
					this.dialog = new RewardPanel(Screen.context, this.roleData.aliasText);
					ScreenManager.getInstance().push(this.dialog);
					this.state = 103;
				} else {
					this.state = 101;
				}
			}
		}

	}

	/**
	 * Re-lays out guildName at width 184 in the shared font; it must run after every change to
	 * guildName, because render and the empty-name check read nameTextView.
	 */
	private void refreshNameView() {
		this.nameTextView = MarkupText.create(this.guildName,
				FontMetrics.font, 184);
	}

	/**
	 * Sets up each type once on entry: builds views or input forms and sends the first request,
	 * clearing the flag its reply will raise.
	 */
	public final void onEnter() {
		StringBuffer buffer;
		switch (this.type) {
		case 0:
			this.state = 100;
			break;
		case 1:
		case 3:
		case 10:
		default:
			break;
		case 2:
			this.guildIntroView = new PopupFrame();
			this.guildIntroView.setComponents(new SpriteFrame(
					UiAssets.getCaption(), 32), null);
			this.state = 100;
			break;
		case 4:
			// Takes the current handler again and clears hasRoster before asking, so update reacts
			// only to the new roster; HelpItem covers the screen until then.
			this.userData = MessageRouter.getMountHandler();
			this.userData.hasRoster = false;
			this.userData.sendRefresh();
			ScreenManager.getInstance().push(new HelpItem());
			this.state = 100;
			break;
		case 5:
		case 6:
		case 12:
		case 13:
		case 14:
			// Types 5, 6, 12, 13 and 14 share the hint text and each send a position-tagged
			// request (x, y from Screen.context) with its own id.
			GameStateManager.getInstance().setPopup((ButtonBar) null);
			GameStateManager.getInstance().setBusy(false);
			buffer = new StringBuffer();
			buffer.append(GameConfig.upDownKeyLabel).append("移动光标;");
			buffer.append(GameConfig.leftSoftKeyLabel).append("或");
			buffer.append(GameConfig.centerKeyLabel).append("确认;");
			buffer.append(GameConfig.rightSoftKeyLabel).append("返回");
			ScreenPainter.showMessage(buffer.toString());
			if (this.type == 5) {
				this.userData.hasTags = false;
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				NetMessage packet = new NetMessage();
				packet.setId(4946);
				packet.writeShort(x);
				packet.writeShort(y);
				this.userData.writeTo(packet);
			} else if (this.type == 6) {
				this.roleData.hasSourceText = false;
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				NetMessage packet = new NetMessage();
				packet.setId(1332);
				packet.writeShort(x);
				packet.writeShort(y);
				this.roleData.writeTo(packet);
			} else if (this.type == 12) {
				this.guildData.hasInnerClasses = false;
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				NetMessage packet = new NetMessage();
				packet.setId(56);
				packet.writeShort(x);
				packet.writeShort(y);
				this.guildData.writeTo(packet);
			} else if (this.type == 13) {
				this.guildData.hasExtra = false;
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				NetMessage packet = new NetMessage();
				packet.setId(66);
				packet.writeShort(x);
				packet.writeShort(y);
				this.guildData.writeTo(packet);
			} else if (this.type == 14) {
				this.roleData.hasAliases = false;
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				NetMessage packet = new NetMessage();
				packet.setId(100);
				packet.writeShort(x);
				packet.writeShort(y);
				this.roleData.writeTo(packet);
				// Type 14 empties the ScreenManager stack before pushing the waiting screen, since
				// update pops that top entry when the reply arrives.
				ScreenManager.getInstance().clear();
				ScreenManager.getInstance().push(new HelpItem());
			}

			this.state = 100;
			break;
		case 7: {
			this.guildData.hasResult = false;
			short x = Screen.context.getX();
			short y = Screen.context.getY();
			// Types 7 and 8 pass an id through the constructor instead of setId; the payload is
			// the same x, y pair.
			NetMessage packet = new NetMessage(0);
			packet.writeShort(x);
			packet.writeShort(y);
			this.guildData.writeTo(packet);
			this.state = 100;
			break;
		}
		case 8: {
			this.guildData.hasReward = false;
			short x = Screen.context.getX();
			short y = Screen.context.getY();
			NetMessage packet = new NetMessage(2);
			packet.writeShort(x);
			packet.writeShort(y);
			this.guildData.writeTo(packet);
			this.state = 100;
			break;
		}
		case 9: {
			// Type 9 goes straight to 106 and waits for hasShop; onKey and render do nothing for
			// this type.
			GameStateManager.getInstance().setBusy(true);
			this.userData = MessageRouter.getMountHandler();
			NetMessage packet = new NetMessage();
			packet.setId(4960);
			this.userData.writeTo(packet);
			ScreenManager.getInstance().push(new HelpItem());
			this.state = 106;
			break;
		}
		case 11:
			// Switches the display to the LCDUI form; commandAction validates the code on OK and
			// leaves the screen on Cancel.
			this.exchangeCodeField = new TextField("请输入兑换码:", "", 15, 0);
			CurrentForm form;
			(form = CurrentForm.getInstance()).deleteAll();
			form.append(this.exchangeCodeField);
			form.append("提示：兑换码不分大小写。");
			form.setCommandListener(this);
			MainMidlet.setScreen(CurrentForm.getInstance());
		}

	}

	/**
	 * Turns keys into actions per type and state; keys 5, 21 and 22 are the only codes compared
	 * directly, and lists and menus report through KeyResult code 0 (chosen, param is the index)
	 * or 1 (back).
	 */
	public final void onKey(int key) {
		KeyResult result;
		switch (this.type) {
		case 0:
			// Every key goes to the top of the ScreenManager stack (the confirm box) before it is
			// checked here.
			result = ScreenManager.getInstance().dispatchKey(key);
			if (this.state == 104) {
				// Key 21 sends the dissolve request and waits in 106; the early return skips the
				// close check below.
				if (key == 21) {
					GuildState handler = MessageRouter.getMountHandler();
					short x = Screen.context.getX();
					short y = Screen.context.getY();
					NetMessage packet = new NetMessage();
					packet.setId(4944);
					packet.writeShort(x);
					packet.writeShort(y);
					handler.writeTo(packet);
					ScreenManager.getInstance().push(new HelpItem());
					this.state = 106;
					return;
				}

				if (result.code == 1) {
					ScreenManager.getInstance().pop();
					this.pop();
				}
			}
			break;
		case 1:
		case 3:
		case 10:
		default:
			break;
		case 2:
			if (this.state == 101) {
				// Key 5 opens the name form, limited to 8 characters; the result comes back
				// through commandAction.
				if (key == 5) {
					this.nameField = new TextField("公会名称", "", 8, 0);
					CurrentForm form;
					(form = CurrentForm.getInstance()).deleteAll();
					form.append(this.nameField);
					form.append(tipTexts[0]);
					form.append(tipTexts[1]);
					form.setCommandListener(this);
					MainMidlet.setScreen(CurrentForm.getInstance());
				} else if (key == 22) {
					ScreenManager.getInstance().clear();
					this.pop();
				} else if (key == 21) {
					// The width of the rendered name decides whether a name was entered. The
					// placeholder text set on entry also has width, so it is excluded by value.
					if (this.nameTextView.measureTotalWidth() > 0
							&& !NAME_PROMPT.equals(this.guildName)) {
						// Sends the typed name with the position; hasName is cleared first so
						// update shows only this reply.
						this.userData = MessageRouter.getMountHandler();
						this.userData.hasName = false;
						short x = Screen.context.getX();
						short y = Screen.context.getY();
						String name = this.guildName;
						NetMessage packet = new NetMessage();
						packet.setId(4864);
						packet.writeShort(x);
						packet.writeShort(y);
						packet.writeString(name);
						this.userData.writeTo(packet);
						ScreenManager.getInstance().push(new HelpItem());
						this.state = 106;
					} else {
						this.push(new MessageScreen("请输入要创建的公会名称",
								(char) 0));
						this.state = 101;
					}
				}
			}
			break;
		case 4:
			if (this.state == 101) {
				// Keys also go to the stack top, so the roster list moves its cursor before the
				// menu check.
				ScreenManager.getInstance().dispatchKey(key);
				if (key == 22) {
					ScreenManager.getInstance().clear();
					this.pop();
				} else if (key == 21 || key == 5) {
					// Opens the menu at half the screen width beside the selected row; for example
					// a 240 pixel screen puts it at x 120.
					OptionMenu.getMenu().setItems(
							menuItems,
							GameConfig.screenWidth >> 1,
							this.memberList.getCursorY());
					this.state = 105;
				}
			} else if (this.state == 105) {
				result = OptionMenu.getMenu().handleKey2(key);
				if (result.code == 1) {
					this.state = 101;
					return;
				}

				if (result.code == 0) {
					// With the single-item list of non-4 types, param 0 still means edit here,
					// since the type 4 list is not in use.
					if (result.param == 0) {
						this.nameField = new TextField("请在下面方框中输入职务名称:",
								"", 8, 0);
						CurrentForm form;
						(form = CurrentForm.getInstance()).deleteAll();
						form.append(this.nameField);
						form.append(tipTexts[0]);
						form.append(tipTexts[1]);
						form.setCommandListener(this);
						MainMidlet.setScreen(CurrentForm.getInstance());
					} else if (result.param == 1) {
						this.push(new PermissionScreen(
								this.userData.rosterTypes[this.memberList
										.getCursor()],
								this.userData.rosterNames[this.memberList
										.getCursor()]));
					} else if (result.param == 2) {
						StringBuffer buffer = new StringBuffer();
						// Cursor values 0 to 5 each describe one rank using that row's name; any
						// higher cursor matches no case and the message is empty.
						switch (this.memberList.getCursor()) {
						case 0:
							buffer.append(this.userData.rosterNames[0]).append("——公会老大,公会内");
							buffer.append("的灵魂人物,领导着所有成员共同努力将公会发扬光大,公会中大小事务都是此人说了算.");
							break;
						case 1:
							buffer.append(this.userData.rosterNames[1]).append("——这位是公会里排行");
							buffer.append("老二的人,会长不在的时候,公会里大大小小的事情就靠他打理了.");
							break;
						case 2:
							buffer.append(this.userData.rosterNames[2]).append("——这位可是公会内");
							buffer.append("响当当的人物,给公会里做了不少贡献,深受会长器重.");
							break;
						case 3:
							buffer.append(this.userData.rosterNames[3]).append("——这些都是公会");
							buffer.append("里的精英,为公会扬名四海出了不少力啊!");
							break;
						case 4:
							buffer.append(this.userData.rosterNames[4]).append("——公会内的民众,");
							buffer.append("人数多力量大,为光大公会做出的贡献不容忽视!");
							break;
						case 5:
							buffer.append(this.userData.rosterNames[5]).append("——公会新人,热情");
							buffer.append("似火朝气蓬勃.");
						}

						this.push(new MessageScreen(buffer.toString(), (char) 0));
						this.state = 101;
					}
				}
			}
			break;
		case 5:
		case 6:
			if (this.state != 101) {
				// State 110 shows a reward panel: key 22 dismisses it back to the list, keys 5 or
				// 21 send the confirm and wait in 111.
				if (this.state == 110) {
					if (key == 22) {
						this.dialog = null;
						this.state = 101;
						return;
					}

					if (key == 5 || key == 21) {
						if (this.type == 5) {
							this.userData.hasContact = false;
							// The list cursor is narrowed to a byte to serve as the request index,
							// so rows above 127 would wrap negative.
							byte index = (byte) this.selectList.getCursor();
							NetMessage packet = new NetMessage();
							packet.setId(4950);
							packet.writeByte(index);
							this.userData.writeTo(packet);
							this.state = 111;
						} else if (this.type == 6) {
							this.roleData.hasAliasUnit = false;
							short x = Screen.context.getX();
							short y = Screen.context.getY();
							int sourceId = this.roleData.sourceIds[this.selectList
									.getCursor()];
							NetMessage packet = new NetMessage();
							packet.setId(1336);
							packet.writeShort(x);
							packet.writeShort(y);
							packet.writeInt(sourceId);
							this.roleData.writeTo(packet);
							this.state = 111;
						}
					}
				} else if (this.state == 103) {
					// Type 5 returns to the list after the result panel; type 6 stays in 103 and
					// hands control back to the world.
					result = this.dialog.handleKey2(key);
					if (this.type == 5) {
						if (result.code == 0 || result.code == 1) {
							this.dialog = null;
							this.state = 101;
						}
					} else if (this.type == 6
							&& (result.code == 0 || result.code == 1)) {
						GameStateManager.getInstance().resumeWorld((byte) 1);
					}
				}
			} else {
				// State 101: the list chooses an entry and sends its request; type 5 sends the row
				// index as a byte, type 6 sends the entry's id from sourceIds.
				if (this.selectList != null) {
					result = this.selectList.handleKey(key);
					if (result.code == 1) {
						this.pop();
						return;
					}

					if (result.code == 0) {
						if (this.type == 5) {
							this.userData.hasLinks = false;
							byte index = (byte) result.param;
							NetMessage packet = new NetMessage();
							packet.setId(4948);
							packet.writeByte(index);
							this.userData.writeTo(packet);
							this.state = 106;
						} else if (this.type == 6) {
							this.roleData.hasSource = false;
							int sourceId = this.roleData.sourceIds[result.param];
							NetMessage packet = new NetMessage();
							packet.setId(1334);
							packet.writeInt(sourceId);
							this.roleData.writeTo(packet);
							this.state = 106;
						}
					}
				} else if (key == 21 || key == 5 || key == 22) {
					this.pop();
				}
			}
			break;
		case 7:
		case 8:
			// Types 7 and 8 show one panel, and any of the three keys closes the screen once it is
			// shown.
			if (this.state == 101 && (key == 22 || key == 5 || key == 21)) {
				this.pop();
			}
			break;
		case 9:
			break;
		case 11:
			// Closes the screen once the box reports either result code.
			if (this.state == 103) {
				result = this.messagePanel.handleKey2(key);
				if (result.code == 0 || result.code == 1) {
					this.pop();
				}
			}
			break;
		case 12:
		case 13:
			if (this.state == 101) {
				if (this.selectList != null) {
					result = this.selectList.handleKey(key);
					if (result.code == 1) {
						this.pop();
						return;
					}

					if (result.code == 0) {
						if (this.type == 12) {
							this.guildData.hasNotice = false;
							short x = Screen.context.getX();
							short y = Screen.context.getY();
							// Type 12 sends the row's id from innerIndices with the position; type
							// 13 sends the id from exceptionIndices without it.
							int listId = this.guildData.innerIndices[result.param];
							NetMessage packet = new NetMessage();
							packet.setId(64);
							packet.writeShort(x);
							packet.writeShort(y);
							packet.writeInt(listId);
							this.guildData.writeTo(packet);
							this.state = 106;
						} else if (this.type == 13) {
							this.guildData.hasError = false;
							int extraId = this.guildData.exceptionIndices[result.param];
							NetMessage packet = new NetMessage();
							packet.setId(68);
							packet.writeInt(extraId);
							this.guildData.writeTo(packet);
							this.state = 106;
						}
					}
				} else if (key == 21 || key == 5 || key == 22) {
					this.pop();
				}
			} else if (this.state == 110
					&& (key == 22 || key == 5 || key == 21)) {
				this.pop();
			}
			break;
		case 14:
			// Keys go to the pushed list or panel; state 101 handles a list choice or back, and
			// state 103 closes on any of the three keys.
			result = ScreenManager.getInstance().dispatchKey(key);
			if (this.state == 101) {
				if (result.code == 1) {
					this.clearAndExit();
				} else if (result.code == 0) {
					this.roleData.hasAliasLevel = false;
					short x = Screen.context.getX();
					short y = Screen.context.getY();
					// The byte from aliasFlags at the chosen row is the request's payload, and the
					// message kind is set to 1 before the id.
					byte aliasId = this.roleData.aliasFlags[result.param];
					NetMessage packet = new NetMessage();
					packet.setKind((byte) 1);
					packet.setId(102);
					packet.writeShort(x);
					packet.writeShort(y);
					packet.writeByte(aliasId);
					this.roleData.writeTo(packet);
					ScreenManager.getInstance().push(new HelpItem());
					this.state = 106;
				}
			} else if (this.state == 103
					&& (key == 22 || key == 5 || key == 21)) {
				this.clearAndExit();
			}
		}

	}

	/**
	 * Empties the ScreenManager stack before leaving, so nothing pushed by this screen stays
	 * behind.
	 */
	private void clearAndExit() {
		ScreenManager.getInstance().clear();
		this.pop();
	}

	/**
	 * Draws per type and state; in waiting states it draws the wait bar over whatever is already
	 * built.
	 */
	public final void render(Graphics g) {
		switch (this.type) {
		case 0:
			ScreenManager.getInstance().drawAll(g);
			break;
		case 1:
		case 3:
		case 10:
		default:
			break;
		case 2:
			this.guildIntroView.paint(g);
			// Type 2 layout places rows at 59 plus line steps plus 5; with a 16 pixel line height
			// the rows sit at y 64, 80, 96 and 112, and the box at 128.
			ScreenPainter.drawBorderedRect(g, 13, 42, 214, 240, 2305320, 255);
			Painter.drawText(g, "请确认满足以下条件: ", 24, 59, 51543);
			Painter.drawText(g, "等级要求: 15级", 24,
					59 + FontMetrics.lineHeight + 5, 16777215);
			SpriteSheet2 sheet = UiAssets.getCoinSheet();
			Painter.drawText(g, "需要消费积分: 1000", 24,
					59 + (FontMetrics.lineHeight << 1) + 5, 16777215);
			// The coin icon is placed 9 character widths to the right of the text's x, on the cost
			// row, centred for an icon 4 pixels shorter than the line.
			sheet.draw(g, 24
					+ 9 * FontMetrics.charWidth,
					59 + (FontMetrics.lineHeight << 1)
							+ (FontMetrics.lineHeight - 4) / 2, 7);
			Painter.drawText(g, "请给你的公会起名", 24,
					59 + FontMetrics.lineHeight * 3 + 5, 51543);
			ScreenPainter.drawMessage(g);
			UiAssets.drawBox(g, 24,
					59 + (FontMetrics.lineHeight << 2) + 5, 180, 30, 6311019);
			// Clips to the input box area so a long name is cut at the box edge.
			g.setClip(24,
					59 + (FontMetrics.lineHeight << 2) + 5, 200, 40);
			// Text is centred vertically in the 30 pixel box: with a 16 pixel line, y is 59 + 64 +
			// 7 + 5 = 135.
			this.nameTextView.drawLines(g, 32, 59
					+ (FontMetrics.lineHeight << 2)
					+ (30 - FontMetrics.lineHeight) / 2 + 5, 0,
					this.nameTextView.getLineCount(), FontMetrics.lineHeight,
					16776960);
			UiAssets.drawStatusBars(g);
			// While the creation request waits, the stack (HelpItem and any message) is drawn on
			// top.
			if (this.state == 106) {
				ScreenManager.getInstance().drawAll(g);
			}
			break;
		case 4:
			ScreenManager.getInstance().drawAll(g);
			// The roster list draws through the stack; state 105 adds the option menu above it.
			if (this.state == 101) {
				ScreenPainter.drawStartHint(g);
				UiAssets.drawStatusBars(g);
			}

			if (this.state == 105) {
				OptionMenu.getMenu().draw(g);
				ScreenPainter.drawStartHint(g);
				UiAssets.drawStatusBars(g);
			}
			break;
		case 5:
		case 6:
			// State 100 draws only what already exists, plus the wait bar.
			if (this.state == 100) {
				if (this.dialog != null) {
					this.dialog.draw(g);
				}

				if (this.selectList != null) {
					this.selectList.draw(g);
				}

				ScreenPainter.drawWaitBarLeft(g);
			} else {
				if (this.state == 101) {
					if (this.selectList != null) {
						this.selectList.draw(g);
					}

					if (this.dialog != null) {
						this.dialog.draw(g);
					}
				} else if (this.state == 110) {
					this.dialog.draw(g);
				} else if (this.state == 111) {
					this.dialog.draw(g);
					ScreenPainter.drawWaitBarLeft(g);
				} else if (this.state == 103) {
					this.dialog.draw(g);
				} else if (this.state == 106) {
					this.selectList.draw(g);
					ScreenPainter.drawWaitBarLeft(g);
				}

				ScreenPainter.drawMessage(g);
				UiAssets.drawStatusBars(g);
			}
			break;
		case 7:
		case 8:
			if (this.state == 100) {
				ScreenPainter.drawWaitBarLeft(g);
			} else if (this.state == 101) {
				this.dialog.draw(g);
				ScreenPainter.drawStartHint(g);
				UiAssets.drawStatusBars(g);
			}
			break;
		case 9:
			break;
		case 11:
			if (this.state == 100) {
				ScreenPainter.drawWaitBarLeft(g);
			}

			if (this.state == 103) {
				this.messagePanel.draw(g);
			}
			break;
		case 12:
		case 13:
			// Types 12 and 13 follow the same layout as 5 and 6.
			if (this.state == 100) {
				ScreenPainter.drawWaitBarLeft(g);
			} else {
				if (this.state == 101) {
					if (this.selectList != null) {
						this.selectList.draw(g);
					}

					if (this.dialog != null) {
						this.dialog.draw(g);
					}
				} else if (this.state == 106) {
					this.selectList.draw(g);
					ScreenPainter.drawWaitBarLeft(g);
				} else if (this.state == 110) {
					this.dialog.draw(g);
				}

				ScreenPainter.drawMessage(g);
			}
			break;
		case 14:
			ScreenManager.getInstance().drawAll(g);
			if (this.state != 100) {
				ScreenPainter.drawMessage(g);
			}
		}

	}

	/**
	 * Row callback for the lists; index is the row being drawn, and the arrays it reads must hold
	 * at least as many entries as the list count.
	 */
	public final void paintItem(Graphics g, int index, int x, int y) {
		switch (this.type) {
		case 4:
			// Name at x and level at x + 120, matching the column headers drawn in paintDecor.
			Painter.drawText(g, this.userData.rosterNames[index], x,
					y + 1, 16777215);
			Painter.drawText(g, new StringBuffer("(").append(
					this.userData.rosterLevels[index]).append(")").toString(),
					x + 120, y + 1, 16777215);
			break;
		case 5:
		case 6:
		case 12:
		case 13:
			// Each row draws an icon, resets the clip and shifts the text 13 pixels right; anchor
			// 20 is Graphics.TOP | Graphics.LEFT.
			TextEntry entry = (TextEntry) this.itemList.get(index);
			NpcSprite.getQuestFlags().draw(g, x, y, 2);
			Painter.resetClip(g);
			x += 13;
			StringBuffer buffer;
			(buffer = new StringBuffer()).append(entry.text);
			g.drawString(buffer.toString(), x, y, 20);
			break;
		case 14:
			NpcSprite.getQuestFlags().draw(g, x, y, 2);
			Painter.resetClip(g);
			x += 13;
			g.drawString(this.roleData.aliasList[index], x, y, 20);
		}

	}

	/**
	 * Header callback: type 4 titles its two columns at x and x + 120, while other types draw four
	 * caption frames 50 pixels apart.
	 */
	public final void paintDecor(Graphics g, int x, int y) {
		if (this.type == 4) {
			Painter.drawText(g, "职务", x, y, 16777215);
			Painter.drawText(g, "人数", x + 120, y, 16777215);
		} else {
			SpriteSheet2 sheet;
			(sheet = UiAssets.getLineCaption()).draw(g, x, y, 0);
			sheet.draw(g, x + 50, y, 2);
			sheet.draw(g, x + 100, y, 14);
			sheet.draw(g, x + 150, y, 5);
		}

	}

	/**
	 * Handles OK and Cancel from the shared LCDUI form; each path empties the form and returns the
	 * display to GameCanvas before pushing any message.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == CurrentForm.getInstance().getOkCommand()) {
			// Type 4 renames the selected position; an empty title shows a message and returns to
			// the list without sending.
			if (this.type == 4) {
				if (this.nameField.getString().length() == 0) {
					((Form) CurrentForm.getInstance()).deleteAll();
					MainMidlet.setScreen(GameCanvas.getInstance());
					this.push(new MessageScreen("请输入职务名称", (char) 0));
					this.state = 101;
					return;
				}

				((Form) CurrentForm.getInstance()).deleteAll();
				MainMidlet.setScreen(GameCanvas.getInstance());
				GuildState handler = MessageRouter.getMountHandler();
				// The position type at the cursor names the rank to rename; the new title also
				// goes into the local roster once the reply reports success.
				byte rosterType = this.userData.rosterTypes[this.memberList.getCursor()];
				String title = this.nameField.getString();
				NetMessage packet = new NetMessage();
				packet.setId(4912);
				packet.writeByte(rosterType);
				packet.writeString(title);
				handler.writeTo(packet);
				ScreenManager.getInstance().push(new HelpItem());
				this.state = 106;
			} else if (this.type == 11) {
				// Exchange codes must have exactly 15 characters
				if (this.exchangeCodeField.getString().length() != 15) {
					((Form) CurrentForm.getInstance()).deleteAll();
					// Goes to state 103 so onKey closes the error box and then the screen.
					MainMidlet.setScreen(GameCanvas.getInstance());
					this.messagePanel = new MessageBox();
					this.messagePanel.setOkMessage("兑换码长度不正确");
					this.state = 103;
					return;
				}

				((Form) CurrentForm.getInstance()).deleteAll();
				MainMidlet.setScreen(GameCanvas.getInstance());
				short x = Screen.context.getX();
				short y = Screen.context.getY();
				String code = this.exchangeCodeField.getString();
				NetMessage packet = new NetMessage();
				packet.setId(1352);
				packet.writeShort(x);
				packet.writeShort(y);
				// The code is sent as UTF-8 bytes with their length; state 100 then waits for
				// hasSourceTitle.
				packet.writeBytes(TimedNode.toUtf8WithLength(code));
				this.roleData.writeTo(packet);
				this.state = 100;
			} else {
				// Type 2 name entry: the name is stored before the length check, and an empty
				// entry renders with zero width, so key 21 then asks for a name.
				this.guildName = this.nameField.getString();
				if (this.nameField.getString().length() > 8) {
					((Form) CurrentForm.getInstance()).deleteAll();
					MainMidlet.setScreen(GameCanvas.getInstance());
					this.push(new MessageScreen("公会名字长度不正确", (char) 0));
					this.state = 101;
				} else {
					// Lays the name out again so the box shows it and the width check sees it.
					this.refreshNameView();
					((Form) CurrentForm.getInstance()).deleteAll();
					MainMidlet.setScreen(GameCanvas.getInstance());
				}
			}
		} else if (command == CurrentForm.getInstance().getCancelCommand()) {
			((Form) CurrentForm.getInstance()).deleteAll();
			MainMidlet.setScreen(GameCanvas.getInstance());
			// Only the exchange form leaves the screen on Cancel; the name forms return to the
			// screen still open.
			if (this.type == 11) {
				this.pop();
			}
		}

	}
}
