/*
 * Decodes a reward record from a NetMessage and then runs a two-stage display for it. read fills
 * the fields according to the leading type byte. reset clears the stage state and, for type 1,
 * lays out the unit list as markup text. tick moves from stage 0, a small banner, to stage 1, a
 * full panel with a countdown, and then ends the screen through BattleCanvas. onKey lets the
 * player leave stage 1 early or scroll it, and paint draws the current stage. paint writes
 * visibleLines and onKey reads it, so the scroll limits come from the last frame drawn.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MissionInfo {
	private byte type;
	private int bonusIcon;
	private byte dateMode;
	private int dateValue;
	private byte itemCount;
	private byte[] itemAmounts;
	private String[] itemNames;
	private byte[] itemColors;
	private byte textCount;
	private String[] textLines;
	private byte[] textColors;
	private String title;
	private int firstIcon;
	private int startDate;
	private int thirdIcon;
	private byte startDateMode;
	private int endDate;
	private byte unitCount;
	private String[] unitNames;
	private byte[] unitLevels;
	private byte[] unitColors;
	/**
	 * Stage 0 draws the banner and stage 1 the detail panel; tick and reset are the only writers.
	 */
	private byte state;
	/**
	 * Sum of GameLoop.elapsed since the current stage began. tick compares it with 3000 and 10000,
	 * and paint divides it by 1000 for the countdown.
	 */
	private int stateTimer;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int dayPart;
	private int monthPart;
	private int yearPart;
	private int primaryReward;
	private int secondaryReward;
	private MarkupText messageLines;
	private int scrollOffset;
	/**
	 * Set by paint from the space left under the reward rows, and read by onKey as its scroll
	 * bound.
	 */
	private int visibleLines;
	/**
	 * Drawn centered in the footer strip of the stage 1 panel.
	 */
	private String exitHint;

	public MissionInfo() {
		exitHint = "\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u6218\u6597";
	}

	/**
	 * The wire order is type, title and two reward ints, then a tail that depends on the type.
	 * Types other than 0 and 1 stop after the rewards. A count byte of zero or below leaves its
	 * arrays null, and reset and paint touch those arrays only when the count is positive.
	 */
	public static MissionInfo read(final NetMessage pkt) {
		final MissionInfo msg = new MissionInfo();
		msg.type = pkt.readByte();
		msg.title = pkt.readString();
		msg.primaryReward = pkt.readInt();
		msg.secondaryReward = pkt.readInt();
		if (msg.type == 0) {
			msg.bonusIcon = pkt.readInt();
			msg.dateMode = pkt.readByte();
			msg.dateValue = pkt.readInt();
			// dates are packed as yyyymmdd
			if (msg.dateValue > 0) {
				// For example, 10203 splits into day 3, month 2 and year 1. A value of zero or
				// below leaves all three parts at 0.
				msg.dayPart = msg.dateValue % 100;
				msg.monthPart = msg.dateValue / 100 % 100;
				msg.yearPart = msg.dateValue / 10000;
			}
			msg.itemCount = pkt.readByte();
			if (msg.itemCount > 0) {
				msg.itemAmounts = new byte[msg.itemCount];
				msg.itemNames = new String[msg.itemCount];
				msg.itemColors = new byte[msg.itemCount];
				for (int i = 0; i < msg.itemCount; ++i) {
					msg.itemAmounts[i] = pkt.readByte();
					msg.itemNames[i] = pkt.readString();
					msg.itemColors[i] = pkt.readByte();
				}
			}
			msg.textCount = pkt.readByte();
			if (msg.textCount > 0) {
				msg.textLines = new String[msg.textCount];
				msg.textColors = new byte[msg.textCount];
				for (int i = 0; i < msg.textCount; ++i) {
					msg.textLines[i] = pkt.readString();
					msg.textColors[i] = pkt.readByte();
				}
			}
		} else if (msg.type == 1) {
			// These two bytes, and the int after firstIcon, are read and dropped so that the later
			// fields come from the right stream position.
			pkt.readByte();
			pkt.readByte();
			msg.firstIcon = pkt.readInt();
			pkt.readInt();
			msg.startDate = pkt.readInt();
			msg.thirdIcon = pkt.readInt();
			msg.startDateMode = pkt.readByte();
			msg.endDate = pkt.readInt();
			// Start and end dates are split with the same arithmetic as the type 0 date.
			if (msg.startDate > 0) {
				msg.startDay = msg.startDate % 100;
				msg.startMonth = msg.startDate / 100 % 100;
				msg.startYear = msg.startDate / 10000;
			}
			if (msg.endDate > 0) {
				msg.endDay = msg.endDate % 100;
				msg.endMonth = msg.endDate / 100 % 100;
				msg.endYear = msg.endDate / 10000;
			}
			msg.unitCount = pkt.readByte();
			if (msg.unitCount > 0) {
				msg.unitNames = new String[msg.unitCount];
				msg.unitLevels = new byte[msg.unitCount];
				msg.unitColors = new byte[msg.unitCount];
				for (int i = 0; i < msg.unitCount; ++i) {
					msg.unitNames[i] = pkt.readString();
					msg.unitLevels[i] = pkt.readByte();
					msg.unitColors[i] = pkt.readByte();
				}
			}
		}
		return msg;
	}

	/**
	 * Returns to stage 0 with a zero timer and the scroll at the top. For type 1, each unit
	 * becomes a color tag from Item2.colors. "*level" is appended when the level is positive, each
	 * tag is prefixed by /c, and tags are joined by /m. Units A at level 0 and B at level 3 give
	 * /c<A tag>/m/c<B*3 tag>.
	 */
	final void reset() {
		this.state = 0;
		this.stateTimer = 0;
		this.messageLines = null;
		this.scrollOffset = 0;
		if (this.type == 1 && this.unitCount > 0) {
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < this.unitCount; ++i) {
				final int color = Item2.colors[this.unitColors[i]];
				String name = this.unitNames[i];
				if (this.unitLevels[i] > 0) {
					name = String.valueOf(name) + "*" + this.unitLevels[i];
				}
				final String text = MarkupText.itemTextTag(color, name);
				if (i > 0) {
					sb.append("/m");
				}
				sb.append("/c").append(text);
			}
			this.messageLines = MarkupText.create(sb.toString(), FontMetrics.font, GameConfig.screenWidth);
		}
	}

	/**
	 * Stage 0 ends when the timer reaches 3000. Types 2 and above with no positive primaryReward
	 * then close at once, and the others enter stage 1 with a fresh timer. Stage 1 closes at
	 * 10000. Each transition returns before the add, so the timer grows only on ticks that change
	 * nothing.
	 */
	protected final void tick() {
		if (this.state == 0) {
			if (this.stateTimer >= 3000) {
				if (this.type >= 2 && this.primaryReward <= 0) {
					if (BattleCanvas.getInstance().getMenuIndex() == 4) {
						// This close path also appears in stage 1 and in onKey. With menu index 4,
						// the resource handler is released only when the achievement handler is in
						// mode 0; otherwise the achievement handler is closed. BattleCanvas then
						// moves to state 7.
						if (MessageRouter.getAchievementHandler().mode == 0) {
							MessageRouter.getResourceHandler().release();
						}
					} else {
						MessageRouter.getAchievementHandler().close();
					}
					BattleCanvas.getInstance().changeState((byte) 7);
					return;
				}
				this.state = 1;
				this.stateTimer = 0;
				return;
			}
		} else {
			if (this.state != 1) {
				return;
			}
			if (this.stateTimer >= 10000) {
				if (BattleCanvas.getInstance().getMenuIndex() == 4) {
					if (MessageRouter.getAchievementHandler().mode == 0) {
						MessageRouter.getResourceHandler().release();
					}
				} else {
					MessageRouter.getAchievementHandler().close();
				}
				BattleCanvas.getInstance().changeState((byte) 7);
				this.stateTimer = 0;
				return;
			}
		}
		this.stateTimer += GameLoop.elapsed;
	}

	/**
	 * Keys are ignored outside stage 1. Key 22 closes the screen in the same way tick does.
	 */
	protected final void onKey(final int key) {
		if (this.state == 1) {
			if (key == 22) {
				if (BattleCanvas.getInstance().getMenuIndex() == 4) {
					if (MessageRouter.getAchievementHandler().mode == 0) {
						MessageRouter.getResourceHandler().release();
					}
				} else {
					MessageRouter.getAchievementHandler().close();
				}
				BattleCanvas.getInstance().changeState((byte) 7);
			}
			if (this.messageLines == null) {
				return;
			}
			final int lineCount = this.messageLines.getLineCount();
			// Scrolling works only when there are more lines than fit. Key 3 moves up to offset 0,
			// and key 1 moves down to lineCount - visibleLines. With 7 lines and 3 visible, the
			// offset ranges from 0 to 4.
			if (lineCount > this.visibleLines) {
				if (key == 3) {
					if (this.scrollOffset > 0) {
						--this.scrollOffset;
					}
				} else if (key == 1 && this.scrollOffset < lineCount - this.visibleLines) {
					++this.scrollOffset;
				}
			}
		}
	}

	/**
	 * Background and units are drawn first, then the current stage on top. Positions are fixed
	 * pixel values, except those taken from halfWidth and the screen size.
	 */
	protected final void paint(final Graphics g) {
		BattleCanvas.getInstance();
		BattleCanvas.drawBackground(g);
		BattleCanvas.getInstance().drawUnits(g);
		switch (this.state) {
			case 0: {
				final Graphics g2 = g;
				// The banner is 180 by 45 pixels, centered horizontally at y 110. The prompt
				// frames sit four character widths on either side of the center, and the middle
				// glyph index is 23, 22 or 26 depending on type.
				final int boxLeft = GameConfig.screenWidth - 180 >> 1;
				final int boxTop = 110;
				final int boxW = 180;
				final int boxH = 45;
				ScreenPainter.fillTiledRect(g2, boxLeft, boxTop, boxW, boxH, 3285309, 191);
				ScreenPainter.drawRoundFrame(g2, boxLeft, boxTop, boxW, boxH);
				final Image pickbox = UiAssets.pickBoxImage;
				g2.setClip(boxLeft + 5, boxTop + 9, 171, 26);
				g2.drawImage(pickbox, GameConfig.halfWidth, boxTop + 9 - 35, 17);
				g2.setColor(3285309);
				g2.fillRect(boxLeft + 5, boxTop + 12, 171, 20);
				final int leftIconX = GameConfig.halfWidth - (FontMetrics.charWidth << 2);
				final int rightIconX = GameConfig.halfWidth + (FontMetrics.charWidth << 2);
				if (type == 0) {
					UiAssets.drawRoundPromptFrame(g2, leftIconX, boxTop + 12, 33, 0, 16, 20);
					UiAssets.drawRoundPromptFrame(g2, rightIconX - 16, boxTop + 12, 33, 0, 16, 20);
					g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					UiAssets.drawFontBagChar(g2, 23, GameConfig.halfWidth, boxTop + 17, 0);
				} else if (type == 1) {
					UiAssets.drawRoundPromptFrame(g2, leftIconX, boxTop + 12, 20, 0, 12, 20);
					UiAssets.drawRoundPromptFrame(g2, rightIconX - 12, boxTop + 12, 20, 0, 12, 20);
					g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					UiAssets.drawFontBagChar(g2, 22, GameConfig.halfWidth, boxTop + 17, 0);
				} else {
					UiAssets.drawRoundPromptFrame(g2, leftIconX, boxTop + 12, 20, 0, 12, 20);
					UiAssets.drawRoundPromptFrame(g2, rightIconX - 12, boxTop + 12, 20, 0, 12, 20);
					g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					UiAssets.drawFontBagChar(g2, 26, GameConfig.halfWidth, boxTop + 17, 0);
				}
				break;
			}
			case 1: {
				final Graphics g2 = g;
				// boxTop2 holds the left x of the 202-wide panel centered on halfWidth, which
				// spans y 62 to 282.
				final int boxTop2 = GameConfig.halfWidth - 101;
				final int boxTop3 = 62;
				final int boxW2 = 202;
				final int boxH2 = 220;
				ScreenPainter.fillTiledRect(g2, boxTop2, boxTop3, boxW2, boxH2, 3285309, 191);
				final Image pickbox2 = UiAssets.pickBoxImage;
				// The footer row sits at y 241, which is 62 + 220 - 41. The pick box image is
				// drawn there in two clipped pieces, and the hint and countdown go over a filled
				// strip.
				g2.setClip(30, boxTop3 + 220 - 41, 171, 26);
				g2.drawImage(pickbox2, 30, boxTop3 + 220 - 41 - 35, 0);
				g2.setClip(201, boxTop3 + 220 - 41, 9, 26);
				g2.drawImage(pickbox2, 201, boxTop3 + 220 - 41 - 35, 0);
				g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g2.setColor(3285309);
				g2.fillRect(30, boxTop3 + 220 - 41 + 5, 180, FontMetrics.lineHeight);
				g2.setColor(16777215);
				// Integer division rounds the shown seconds up: a timer of 0 to 999 shows 10, and
				// a timer of 9000 to 9999 shows 1.
				final int secLeft = (10999 - stateTimer) / 1000;
				g2.drawString(exitHint, GameConfig.halfWidth, boxTop3 + 220 - 41 + 6, 17);
				// MIDP anchor 17 is TOP|HCENTER and 24 is TOP|RIGHT, so the hint is centered and
				// the count is right-aligned at x 200.
				g2.drawString(String.valueOf(secLeft), 200, boxTop3 + 220 - 41 + 6, 24);
				ScreenPainter.drawRoundFrame(g2, boxTop2, boxTop3, boxW2, boxH2);
				g2.setClip(21, 30, 198, 34);
				g2.drawImage(pickbox2, 21, 30, 20);
				ScreenPainter.drawRoundFrame(g2, boxTop2, 25, boxW2, 43);
				UiAssets.drawRoundOver(g2, 38);
				UiAssets.drawRoundPromptFrame(g2, GameConfig.halfWidth - 45 - 19, 38, 0, 0, 19, 16);
				Painter.drawImageTransformed(g2, UiAssets.roundPromptImage, GameConfig.halfWidth + 45, 38, 19, 16, 0, 0, 2);
				UiAssets.drawPanel(g2, 27, 79, 186, 191);
				UiAssets.drawBox(g2, GameConfig.halfWidth - 31, 70, 62, 22, 0);
				g2.setColor(1973789);
				g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g2.drawLine(34, 104, 207, 104);
				g2.setColor(16446885);
				g2.drawString(title, 40, 108, 20);
				if (type == 0) {
					UiAssets.drawFontBagChar(g2, 20, GameConfig.halfWidth, 76, 0);
					UiAssets.drawFontBagChar(g2, 24, 60, 89, 0);
					// Rows stack 18 pixels apart from y 125. The bonus row is pinned at y 114, and
					// each row that is present pushes the later rows down.
					int nextY = 125;
					if (bonusIcon > 0) {
						UiAssets.drawRewardNumber(g2, 2, bonusIcon, 202, 114);
						nextY += 18;
					}
					if (dateValue > 0) {
						// The date is drawn right to left from x 191, and the x returned by each
						// drawRewardCount call becomes the right edge of the next piece. If day
						// ends at 170, dx becomes 169, the separator frame is drawn at 159 and
						// month ends at 158. The year is drawn even when the day or month is zero.
						if (dateMode == 0) {
							int dx = 202;
							if (dayPart > 0) {
								UiAssets.getCoinSheet().draw(g2, 192, nextY, 2);
								dx = UiAssets.drawRewardCount(g2, dayPart, 191, nextY, (byte) 2);
							}
							if (monthPart > 0) {
								--dx;
								UiAssets.getCoinSheet().draw(g2, dx - 10, nextY, 1);
								dx -= 11;
								dx = UiAssets.drawRewardCount(g2, monthPart, dx, nextY, (byte) 2);
							}
							--dx;
							UiAssets.getCoinSheet().draw(g2, dx - 10, nextY, 0);
							dx -= 11;
							UiAssets.drawRewardCount(g2, yearPart, dx, nextY, (byte) 1);
						} else {
							// In the other date mode the packed value is drawn whole, with frame 3
							// as its marker.
							UiAssets.getCoinSheet().draw(g2, 192, nextY, 3);
							UiAssets.drawRewardCount(g2, dateValue, 191, nextY, (byte) 1);
						}
						nextY += 18;
					}
					g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					if (primaryReward > 0) {
						UiAssets.drawRewardNumber(g2, 4, primaryReward, 202, nextY);
						nextY += 18;
					}
					if (secondaryReward > 0) {
						UiAssets.drawRewardNumber(g2, 7, secondaryReward, 202, nextY);
						nextY += 18;
					}
					if (textCount > 0) {
						// Text lines and then item lines are centered, each advancing by the font
						// baseline position plus 2. An item with a positive amount is shown as
						// name*amount.
						for (int i = 0; i < textCount; ++i) {
							g2.setColor(Item2.colors[textColors[i]]);
							g2.drawString(textLines[i], GameConfig.halfWidth, nextY, 17);
							nextY += FontMetrics.font.getBaselinePosition() + 2;
						}
					}
					if (itemCount > 0) {
						for (int i = 0; i < itemCount; ++i) {
							g2.setColor(Item2.colors[itemColors[i]]);
							final StringBuffer sb = new StringBuffer();
							sb.append(itemNames[i]);
							if (itemAmounts[i] > 0) {
								sb.append('*');
								sb.append(itemAmounts[i]);
							}
							g2.drawString(sb.toString(), GameConfig.halfWidth, nextY, 17);
							nextY += FontMetrics.font.getBaselinePosition() + 2;
						}
					}
					break;
				}
				if (type == 1) {
					UiAssets.drawFontBagChar(g2, 21, GameConfig.halfWidth, 76, 0);
					UiAssets.drawFontBagChar(g2, 25, 60, 89, 0);
					int nextY = 125;
					if (firstIcon > 0) {
						UiAssets.drawRewardNumber(g2, 0, firstIcon, 202, 114);
						nextY += 18;
					}
					// The start date always shows all three parts, while each part of the end date
					// appears only when it is positive.
					if (startDate > 0) {
						UiAssets.getCoinSheet().draw(g2, 192, nextY, 2);
						int dx = UiAssets.drawRewardCount(g2, startDay, 191, nextY, (byte) 2);
						--dx;
						UiAssets.getCoinSheet().draw(g2, dx - 10, nextY, 1);
						dx -= 11;
						dx = UiAssets.drawRewardCount(g2, startMonth, dx, nextY, (byte) 2);
						--dx;
						UiAssets.getCoinSheet().draw(g2, dx - 10, nextY, 0);
						dx -= 11;
						UiAssets.drawRewardCount(g2, startYear, dx, nextY, (byte) 1);
						nextY += 18;
					}
					if (endDate > 0) {
						if (startDateMode == 0) {
							int dx = 202;
							if (endDay > 0) {
								UiAssets.getCoinSheet().draw(g2, 192, nextY, 2);
								dx = UiAssets.drawRewardCount(g2, endDay, 191, nextY, (byte) 2);
							}
							if (endMonth > 0) {
								--dx;
								UiAssets.getCoinSheet().draw(g2, dx - 10, nextY, 1);
								dx -= 11;
								dx = UiAssets.drawRewardCount(g2, endMonth, dx, nextY, (byte) 2);
							}
							if (endYear > 0) {
								--dx;
								UiAssets.getCoinSheet().draw(g2, dx - 10, nextY, 0);
								dx -= 11;
								UiAssets.drawRewardCount(g2, endYear, dx, nextY, (byte) 1);
							}
						} else {
							UiAssets.getCoinSheet().draw(g2, 192, nextY, 3);
							UiAssets.drawRewardCount(g2, endDate, 191, nextY, (byte) 1);
						}
						nextY += 18;
					}
					if (thirdIcon > 0) {
						UiAssets.drawRewardNumber(g2, 3, thirdIcon, 202, nextY);
						nextY += 18;
					}
					if (primaryReward > 0) {
						UiAssets.drawRewardNumber(g2, 4, primaryReward, 202, nextY);
						nextY += 18;
					}
					if (secondaryReward > 0) {
						UiAssets.drawRewardNumber(g2, 6, secondaryReward, 202, nextY);
						nextY += 18;
					}
					g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					if (messageLines != null) {
						nextY += 5;
						// The height left down to y 240 becomes the message window. With three
						// rows, nextY is 179, plus 5 gives 184, and if lineHeight is 14 then (240
						// - 184) / 16 gives 3 lines. At least one line is always shown.
						visibleLines = (240 - nextY) / (FontMetrics.lineHeight + 2);
						visibleLines = ((visibleLines <= 0) ? 1 : visibleLines);
						messageLines.drawLines(g2, 0, nextY, scrollOffset, visibleLines, FontMetrics.lineHeight + 2, 16711680);
						// The up arrow shows once the text is scrolled, and the down arrow at y
						// 235 shows while lines remain below.
						if (scrollOffset > 0) {
							ArrowIndicator.getInstance().drawUpArrow(g2, GameConfig.halfWidth, nextY - 5);
						}
						if (scrollOffset < messageLines.getLineCount() - visibleLines) {
							ArrowIndicator.getInstance().drawDownArrow(g2, GameConfig.halfWidth, 235);
							break;
						}
						break;
					}
					break;
				} else {
					UiAssets.drawFontBagChar(g2, 26, GameConfig.halfWidth, 76, 0);
					UiAssets.drawFontBagChar(g2, 27, 60, 89, 0);
					// Other types show at most two rows: primaryReward at y 114, then
					// secondaryReward 18 pixels lower if the first row was drawn.
					int nextY = 114;
					g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					if (primaryReward > 0) {
						UiAssets.drawRewardNumber(g2, 5, primaryReward, 202, 114);
						nextY += 18;
					}
					if (secondaryReward > 0) {
						UiAssets.drawRewardNumber(g2, 6, secondaryReward, 202, nextY);
						break;
					}
					break;
				}
			}
		}
	}
}
