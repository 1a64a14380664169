/*
 * Runs an activity screen as a state machine over the shared session packet. Each request first
 * clears a load flag, sends a numbered NetMessage and enters state 106; update polls the flags and
 * moves to an info box (110), paged detail text (113) or a tabbed member/applicant list (111).
 * onKey moves between these states, and render draws the current one. paintDecor and paintItem are
 * callbacks that the two ChoiceList instances call while drawing their rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActivityScreen extends Screen implements SelectListener, ActionListener {
	/**
	 * Shared with MessageRouter. Its loaded flags are cleared here before each request and set
	 * true by the reply, which update then consumes.
	 */
	private GuildDetailPacket session = MessageRouter.getEventHandler();
	private MarkupText infoText;
	private MarkupText pageText;
	private Rect box;
	/**
	 * Holds the number of text lines that fit on one detail page, as computed in update, not a
	 * pixel height.
	 */
	private byte lineHeight;
	/**
	 * Index of the first detail line drawn, always (page - 1) times the lines per page.
	 */
	private byte scrollOffset;
	/**
	 * Whole pages beyond the first, so pages run 1 to pageCount + 1. For example, 25 lines at 10
	 * per page give pageCount 2 and three pages.
	 */
	private byte pageCount;
	private byte page;
	/**
	 * Selects the info box button: 0 is the upper button, which requests detail, and 1 is the
	 * lower button, which requests the list.
	 */
	private byte selection;
	private byte[] keyIcons = new byte[] {125, 126};
	private ChoiceList primaryList;
	private ChoiceList secondaryList;
	/**
	 * Within state 111, 102 means focus is on the tab bar, 101 on a list, 106 waits for the rules
	 * reply and 103 shows the message box.
	 */
	private byte subState;
	/**
	 * 0 shows the member list and memberIds, 1 shows the applicant list and applicantIds.
	 */
	private byte activeList = 0;

	public final void onEnter() {
		GameStateManager.getInstance().setBusy(true);
		this.session.basicInfoLoaded = false;
		this.session.writeTo(new NetMessage(0));
		this.state = 106;
	}

	public final void onKey(int key) {
		// In the info box, key 22 leaves, keys 3 and 1 pick the upper or lower button, and 21 or 5
		// confirm the choice.
		if(this.state == 110) {
			if(key == 22) {
				GameStateManager.getInstance().setBusy(false);
				this.pop();
				return;
			}

			if(key == 3) {
				this.selection = 0;
				return;
			}

			if(key == 1) {
				this.selection = 1;
				return;
			}

			if(key != 21 && key != 5 && key != 22) {
				return;
			}

			if(this.selection == 0) {
				// A level of -1 is the case update shows as no current activity, so confirming the
				// upper button then sends nothing.
				if(this.session.level != -1) {
					this.session.detailLoaded = false;
					BasePacket packet = this.session;
					short level = this.session.level;
					NetMessage request;
					(request = new NetMessage(2)).writeShort(level);
					packet.writeTo(request);
					this.state = 106;
					return;
				}
			} else if(this.selection == 1) {
				this.session.membersLoaded = false;
				ScreenPainter.loadPages(this.keyIcons);
				this.session.writeTo(new NetMessage(4));
				this.state = 106;
				return;
			}
		} else if(this.state == 113) {
			if(key == 0) {
				if(this.page > 1) {
					--this.page;
					this.scrollOffset = (byte)((this.page - 1) * this.lineHeight);
					return;
				}
			} else if(key == 2) {
				if(this.page - 1 < this.pageCount) {
					++this.page;
					this.scrollOffset = (byte)((this.page - 1) * this.lineHeight);
					return;
				}
			} else if(key == 21 || key == 5 || key == 22) {
				this.state = 110;
				return;
			}
		} else if(this.state == 111) {
			// Tab-bar focus: result code 1 leaves the list for the info box. Params 101 and 97
			// move focus into the current list, and 98 and 99 switch tabs, rebuilding a list only
			// when the tab actually changes.
			if(this.subState == 102) {
				KeyResult command;
				if((command = ScreenPainter.handlePageCommand(key)).code == 1) {
					ScreenManager.getInstance().clear();
					this.state = 110;
					return;
				}

				if(command.code != 0) {
					return;
				}

				if(command.param != 101 && command.param != 97) {
					if(command.param == 98) {
						if(this.activeList != 0) {
							this.activeList = 0;
							ScreenManager.getInstance().clear();
							this.primaryList = new ChoiceList(this);
							this.primaryList.open((short) this.session.memberCount, FontMetrics.lineHeight + 4, true, false, false);
							this.primaryList.setDecorPainter(this);
							this.primaryList.setItemRenderer(this);
							this.primaryList.setCursor((short)-1);
							ScreenManager.getInstance().push(this.primaryList);
							this.subState = 102;
							return;
						}

						return;
					}

					if(command.param == 99 && this.activeList != 1) {
						this.activeList = 1;
						ScreenManager.getInstance().clear();
						this.secondaryList = new ChoiceList(this);
						this.secondaryList.open((short) this.session.applicantCount, FontMetrics.lineHeight + 4, true, false, false);
						this.secondaryList.setDecorPainter(this);
						this.secondaryList.setItemRenderer(this);
						this.secondaryList.setCursor((short)-1);
						ScreenManager.getInstance().push(this.secondaryList);
						this.subState = 102;
						return;
					}

					return;
				}

				// Putting the cursor on the first visible row lets control fall through to the
				// end, which sets subState 101.
				if(this.activeList == 0) {
					this.primaryList.setCursor(this.primaryList.getFirstVisible());
				} else {
					if(this.activeList != 1) {
						return;
					}

					this.secondaryList.setCursor(this.secondaryList.getFirstVisible());
				}
			} else {
				KeyResult result;
				// List focus: key 3 on row 0, or result code 1 from the pushed list, hands focus
				// back to the tabs with no highlighted row. Code 0 requests the rules for the
				// chosen entry.
				if(this.subState == 101) {
					if(key == 3) {
						if(this.activeList == 0) {
							if(this.primaryList.getCursor() == 0) {
								this.primaryList.setCursor((short)-1);
								this.subState = 102;
								return;
							}
						} else if(this.secondaryList.getCursor() == 0) {
							this.secondaryList.setCursor((short)-1);
							this.subState = 102;
							return;
						}
					}

					if((result = ScreenManager.getInstance().dispatchKey(key)).code == 1) {
						if(this.activeList == 0) {
							this.primaryList.setCursor((short)-1);
							this.subState = 102;
							return;
						}

						this.secondaryList.setCursor((short)-1);
						this.subState = 102;
						return;
					}

					if(result.code == 0) {
						if(this.activeList == 0) {
							this.session.rulesLoaded = false;
							// The cursor indexes the id arrays directly.
							this.session.sendAction((byte)0, this.session.memberIds[this.primaryList.getCursor()]);
							this.subState = 106;
							return;
						}

						this.session.rulesLoaded = false;
						this.session.sendAction((byte)1, this.session.applicantIds[this.secondaryList.getCursor()]);
						this.subState = 106;
						return;
					}
					return;
				}

				// Only a message box result of code 0 or 1 gets past this check, and it returns
				// focus to the list.
				if(this.subState != 103 || MessageBox.getInstance().handleKey2(key).code != 1 && MessageBox.getInstance().handleKey2(key).code != 0) {
					return;
				}
			}

			this.subState = 101;
		}
	}

	public final void update() {
		// The else-if chain consumes at most one load flag per call.
		if(this.state == 106) {
			if(this.session.basicInfoLoaded) {
				this.session.basicInfoLoaded = false;
				StringBuffer info = new StringBuffer();
				if(this.session.level == -1) {
					info.append("　　现在没有在线活动");
				} else {
					info.append(new StringBuffer("　　").append(this.session.name).toString());
				}

				// The activity text is wrapped to 167 pixels so it fits inside the 198-wide box
				// drawn with a 15-pixel left inset.
				this.infoText = MarkupText.create(info.toString(), FontMetrics.font, 167);
				this.selection = 0;
				this.box = new Rect(21, 48, 198, 222);
				this.state = 110;
			} else if(this.session.detailLoaded) {
				this.session.detailLoaded = false;
				this.pageText = MarkupText.create(this.session.extraInfo, FontMetrics.font, GameConfig.screenWidth - 60);
				// Lines per page is (screenHeight - 87) / font line height. For example, a height
				// of 320 with 16-pixel lines gives 233 / 16 = 14.
				this.lineHeight = (byte)((GameConfig.screenHeight - 56 - 31) / FontMetrics.lineHeight);
				this.scrollOffset = 0;
				this.pageCount = (byte)(this.pageText.getLineCount() / this.lineHeight);
				this.page = 1;
				StringBuffer hint;
				(hint = new StringBuffer()).append(GameConfig.leftRightKeyLabel);
				hint.append("翻页,");
				hint.append(GameConfig.rightSoftKeyLabel).append("关闭");
				ScreenPainter.showMessage(hint.toString());
				this.state = 113;
			} else if(this.session.membersLoaded) {
				this.session.membersLoaded = false;
				StringBuffer hint;
				(hint = new StringBuffer()).append(GameConfig.directionKeyLabel).append("选择,");
				hint.append((new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel))).append("或").append(GameConfig.centerKeyLabel).append("查看详情").toString());
				ScreenPainter.showMessage(hint.toString());
				// Cursor -1 leaves every row unhighlighted while focus stays on the tab bar.
				this.primaryList = new ChoiceList(this);
				this.primaryList.open((short) this.session.memberCount, FontMetrics.lineHeight + 4, true, false, false);
				this.primaryList.setDecorPainter(this);
				this.primaryList.setItemRenderer(this);
				this.primaryList.setCursor((short)-1);
				ScreenManager.getInstance().push(this.primaryList);
				this.activeList = 0;
				this.subState = 102;
				this.state = 111;
			}
		} else {
			// Outside state 106, only the rules reply is polled, and only while subState 106 is
			// waiting for it.
			if(this.subState == 106 && this.session.rulesLoaded) {
				this.session.rulesLoaded = false;
				MessageBox.getInstance().setOkMessage(this.session.rules);
				this.subState = 103;
			}

		}
	}

	public final void render(Graphics g) {
		if(this.state == 110) {
			ScreenPainter.fillTiledRect(g, this.box.x, this.box.y, this.box.width, this.box.height, 6311019, 204);
			Painter.drawImage(g, UiAssets.pickBoxImage, this.box.x, this.box.y, 0, 0, 198, 34);
			ScreenPainter.drawRoundFrame(g, this.box.x, this.box.y, this.box.width, this.box.height);
			ScreenPainter.drawOutlinedString(g, "活动信息", 0, GameConfig.halfWidth, this.box.y + (34 - FontMetrics.lineHeight) / 2, 16776960, 0, 17);
			this.infoText.drawAll(g, this.box.x + 15, this.box.y + 36, FontMetrics.lineHeight + 3, 16777215);
			// Each button is four characters plus 8 pixels wide, centered horizontally.
			int buttonWidth = (FontMetrics.charWidth << 2) + 8;
			int buttonX = GameConfig.screenWidth - buttonWidth >> 1;
			UiAssets.drawBox(g, buttonX, 200, buttonWidth, 18, this.selection == 0?7232632:3219516);
			if(UiAssets.rechargeImage == null) {
				UiAssets.loadRecharge();
			}

			// The clip and offset pick a 47 by 11 slice of rechargeImage starting 48 pixels in and
			// 81 down as the upper button label. The second draw starts 92 down for the lower
			// label.
			g.setClip(GameConfig.halfWidth - 24, 203, 47, 11);
			g.drawImage(UiAssets.rechargeImage, GameConfig.halfWidth - 24 - 48, 122, 20);
			UiAssets.drawBox(g, buttonX, 232, buttonWidth, 18, this.selection == 1?7232632:3219516);
			g.setClip(GameConfig.halfWidth - 24, 235, 47, 11);
			g.drawImage(UiAssets.rechargeImage, GameConfig.halfWidth - 24 - 48, 143, 20);
		} else {
			if(this.state == 113) {
				ScreenPainter.drawBackdrop(g, 0);
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				ScreenPainter.drawFrame(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
				g.setColor(16777215);
				// Draws lineHeight lines starting at scrollOffset, the same line count that paging
				// assumes.
				this.pageText.drawLines(g, 31, 35, this.scrollOffset, this.lineHeight, FontMetrics.lineHeight, 16777215);
				int pagerY = GameConfig.screenHeight - 56;
				int pagerX = GameConfig.screenWidth / 2 - 2;
				UiAssets.drawDigitHalf(g, 0, pagerX, pagerY);
				UiAssets.drawNum(g, 0, this.page, pagerX - 9, pagerY);
				UiAssets.drawNum(g, 1, this.pageCount + 1, pagerX + 5, pagerY);
				if(this.page > 1) {
					UiAssets.drawDirectionArrow(g, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.animFlag, pagerY);
				}

				if(this.page < this.pageCount + 1) {
					UiAssets.drawDirectionArrow(g, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.animFlag, pagerY);
				}

				// bounce the arrows back and forth
				if(++UiAssets.animPhase == UiAssets.animCount) {
					UiAssets.animMode = (byte)(-UiAssets.animMode);
					UiAssets.animPhase = 0;
				}

				UiAssets.animFlag += UiAssets.animMode;
				ScreenPainter.drawMessage(g);
				UiAssets.drawStatusBars(g);
				return;
			}

			// The tab bar is highlighted while subState is 102. The message box overlays the list
			// in 103 and the wait bar in 106.
			if(this.state == 111 || this.subState == 104) {
				ScreenPainter.drawTabBar(g, this.subState == 102);
				ScreenPainter.drawBorderedRect(g, 8, 24, 224, 254, 6311019, 255);
				ScreenManager.getInstance().drawAll(g);
				ScreenPainter.drawMessage(g);
				if(this.subState == 103) {
					MessageBox.getInstance().draw(g);
				}

				if(this.subState == 106) {
					ScreenPainter.drawWaitBarLeft(g);
					return;
				}
			} else if(this.state == 106) {
				ScreenPainter.drawWaitBarLeft(g);
			}
		}

	}

	/**
	 * Places the two column captions at the name column and 100 pixels further right, matching
	 * where paintItem draws names and details.
	 */
	public final void paintDecor(Graphics g, int x, int y) {
		SpriteSheet2 caption;
		(caption = UiAssets.getLineCaption()).draw(g, x - 4 + FontMetrics.font.charWidth('【'), y, 25);
		caption.draw(g, x + FontMetrics.font.charWidth('【') + 100, y, 26);
	}

	/**
	 * Reads from the applicant arrays when activeList is 1 and from the member arrays when it is
	 * 0, indexed by the row. The cursor row gets brackets that move outward and inward with the
	 * shared animFlag, which advances once per draw of that row.
	 */
	public final void paintItem(Graphics g, int index, int x, int y) {
		if(this.activeList == 1) {
			if(this.secondaryList.getCursor() == index) {
				int nameWidth = FontMetrics.font.stringWidth(this.session.applicantNames[index]);
				g.drawChar('【', x - 4 - UiAssets.animFlag, y, 20);
				g.drawString(this.session.applicantNames[index], x - 4 + FontMetrics.font.charWidth('【'), y, 20);
				g.drawChar('】', x - 4 + UiAssets.animFlag + FontMetrics.font.charWidth('【') + nameWidth, y, 20);
				if(++UiAssets.animPhase == UiAssets.animCount) {
					UiAssets.animMode = (byte)(-UiAssets.animMode);
					UiAssets.animPhase = 0;
				}

				UiAssets.animFlag += UiAssets.animMode;
			} else {
				g.drawString(this.session.applicantNames[index], x - 4 + FontMetrics.font.charWidth('【'), y, 20);
			}

			int i = 0;

			// scans the info widths without using the result
			while(true) {
				if(i >= this.session.applicantCount || x + FontMetrics.font.charWidth('【') + 90 + FontMetrics.charWidth * this.session.applicantInfos[i].length() > 420) {
					// Always draws the info of the row being painted, whatever index the loop
					// stopped at.
					MarkupText.parse(this.session.applicantInfos[index]).drawAll(g, x + FontMetrics.font.charWidth('【') + 100, y, FontMetrics.lineHeight, 16777215);
					break;
				}

				++i;
			}
		} else {
			if(this.activeList == 0) {
				if(this.primaryList.getCursor() == index) {
					int nameWidth = FontMetrics.font.stringWidth(this.session.memberNames[index]);
					g.drawChar('【', x - 4 - UiAssets.animFlag, y, 20);
					g.drawString(this.session.memberNames[index], x - 4 + FontMetrics.font.charWidth('【'), y, 20);
					g.drawChar('】', x - 4 + UiAssets.animFlag + FontMetrics.font.charWidth('【') + nameWidth, y, 20);
					if(++UiAssets.animPhase == UiAssets.animCount) {
						UiAssets.animMode = (byte)(-UiAssets.animMode);
						UiAssets.animPhase = 0;
					}

					UiAssets.animFlag += UiAssets.animMode;
				} else {
					g.drawString(this.session.memberNames[index], x - 4 + FontMetrics.font.charWidth('【'), y, 20);
				}

				MarkupText.parse(this.session.memberTitles[index]).drawAll(g, x + FontMetrics.font.charWidth('【') + 100, y, FontMetrics.lineHeight, 16777215);
			}
		}
	}
}
