/*
 * Draws one entry of an item list as a boxed tooltip, along with a money panel behind the list.
 * drawItemRow works in two passes over the same fields of an NpcTemplate. The first pass counts
 * rows and finds the widest text to size a LabelItem box. The second pass draws those rows top to
 * bottom in the same order. The wrappedText field carries the one result the first pass hands to
 * the second: the skill names pre-wrapped into lines when the box would be too wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ConsignItemList extends Cursor {
	/**
	 * Label shown at the start of every requirement row. Its width is measured once in the
	 * constructor and cached in labelWidth.
	 */
	private String requireLabel = "\u9700\u8981:";
	private int labelWidth;
	/**
	 * Non-null only while a row is being drawn whose width hit the 215-pixel cap and which has
	 * skills. In that case the skill names are drawn from this wrapped text instead of one row per
	 * skill.
	 */
	private MarkupText wrappedText;

	/**
	 * The list's view is 9 pixels shorter, leaving room for the money rows drawn by paintBackground.
	 */
	public ConsignItemList(ConsignMenuScreen c, ItemBag v, boolean flag) {
		super(v, true);
		this.labelWidth = FontMetrics.font.stringWidth(this.requireLabel);
		this.wrappedText = null;
		viewHeight -= 9;
	}

	/**
	 * Draws the current money and then four money values. The values sit in two rows at 63 and 83
	 * pixels above the screen bottom. The coin value is alone on the lower row, and ingots,
	 * exchange value and coupons are on the upper row at x 20, 94 and 160.
	 */
	protected final void paintBackground(Graphics g) {
		MoneyRenderer.drawCurrentMoney(g);
		MoneyRenderer.drawMoneyItem(g, GameWorld.getInstance().getPlayer().getCoinCount(), 20,
				GameConfig.screenHeight - 63, 60, 7);
		MoneyRenderer.drawMoneyItem(g, GameWorld.getInstance().getPlayer().getIngotCount(), 20,
				GameConfig.screenHeight - 83, 60, 5);
		MoneyRenderer.drawMoneyItem(g, GameWorld.getInstance().getPlayer().getCouponCount(), 160,
				GameConfig.screenHeight - 83, 60, 8);
		MoneyRenderer.drawMoneyItem(g, GameWorld.getInstance().getPlayer().getExchangeValue(), 94,
				GameConfig.screenHeight - 83, 60, 6);
	}

	/**
	 * Draws a row only when the index is inside the list and the list is active; otherwise it
	 * draws nothing. The box height in rows and its width are computed first, then the box is
	 * drawn, then each populated field is written one row below the previous one.
	 */
	public final void drawItemRow(Graphics g, int index, int x, int y) {
		// Cleared on every call so that wrapped skill text from an earlier row is never drawn
		// under a row that did not wrap.
		this.wrappedText = null;
		if (index < this.items.size() & this.active) {
			// The box is anchored at the horizontal centre of the cell and the bottom edge of the
			// cell.
			x += this.cellWidth / 2;
			y += this.cellHeight;
			NpcTemplate line = (NpcTemplate) this.items.get(index);
			String name = line.getName();
			String subName = line.getSubName();

			int width;
			int lineCount;
			// The name takes one row, and a sub-name adds a second. The starting width is the
			// wider of the two strings in either case.
			if (line.data.hasSubName()) {
				lineCount = 2;
				width = Math.max(FontMetrics.font.stringWidth(subName), FontMetrics.font.stringWidth(name));
			} else {
				lineCount = 1;
				width = Math.max(FontMetrics.font.stringWidth(subName), FontMetrics.font.stringWidth(name));
			}

			int hp = line.hp;
			int attack = line.attack;
			int defense = line.defense;
			int speed = line.speed;
			int accuracy = line.accuracy;
			int evasion = line.evasion;
			int i;
			// hp and attack share a single row. The widest case is when both are positive: the
			// label plus hp, one extra FontMetrics.charWidth, and the coin graphic width for
			// attack.
			if (hp > 0 || attack > 0) {
				++lineCount;
				if (hp > 0 && attack <= 0) {
					width = Math.max(width, FontMetrics.font
							.stringWidth((new StringBuffer(String.valueOf(this.requireLabel))).append(hp).toString())
							+ FontMetrics.charWidth);
				} else if (hp <= 0 && attack > 0) {
					width = Math.max(width, MoneyRenderer.getWidth((byte) 0, attack));
				} else if (hp > 0 && attack > 0) {
					width = Math.max(width, FontMetrics.font
							.stringWidth((new StringBuffer(String.valueOf(this.requireLabel))).append(hp).toString())
							+ FontMetrics.charWidth + MoneyRenderer.getWidth((byte) 0, attack));
				}
			}

			// Each positive value among defense, speed, accuracy and evasion adds its own row. Its
			// width is the label plus the number plus a fixed allowance: 13 pixels for defense and
			// 15 for the other three.
			if (defense > 0) {
				++lineCount;
				width = Math.max(width, FontMetrics.font
						.stringWidth((new StringBuffer(String.valueOf(this.requireLabel))).append(defense).toString())
						+ 13);
			}

			if (speed > 0) {
				++lineCount;
				width = Math.max(width, FontMetrics.font
						.stringWidth((new StringBuffer(String.valueOf(this.requireLabel))).append(speed).toString())
						+ 15);
			}

			if (accuracy > 0) {
				++lineCount;
				width = Math.max(width, FontMetrics.font
						.stringWidth((new StringBuffer(String.valueOf(this.requireLabel))).append(accuracy).toString())
						+ 15);
			}

			if (evasion > 0) {
				++lineCount;
				width = Math.max(width, FontMetrics.font
						.stringWidth((new StringBuffer(String.valueOf(this.requireLabel))).append(evasion).toString())
						+ 15);
			}

			// Each skill takes one row before wrapping. A cost above 1 adds a "*cost" suffix to
			// the measured width.
			if (line.skillCount > 0) {
				for (i = 0; i < line.skillCount; ++i) {
					++lineCount;
					if (line.skillCosts[i] > 1) {
						width = Math.max(width, FontMetrics.font.stringWidth(line.skillNames[i]) + this.labelWidth
								+ FontMetrics.font.stringWidth((new StringBuffer("*")).append(line.skillCosts[i])
										.toString()));
					} else {
						width = Math.max(width, this.labelWidth + FontMetrics.font.stringWidth(line.skillNames[i]));
					}
				}
			}

			// Width is capped at 215. When skills exist, they are joined into one colour-tagged
			// string with ";" between them and wrapped to 215 pixels. For example, with no
			// sub-name, hp > 0 and three skills, lineCount is 1 + 1 + 3 = 5; if the wrap yields 2
			// lines, it becomes 5 - 3 + 2 = 4.
			if (width > 215) {
				width = 215;
				if (line.skillCount > 0) {
					StringBuffer buffer;
					(buffer = new StringBuffer()).append(this.requireLabel);

					for (i = 0; i < line.skillCount; ++i) {
						if (line.skillCosts[i] > 1) {
							buffer.append(MarkupText.itemTextTag(Item2.colors[line.skillKinds[i]],
											(new StringBuffer(String.valueOf(line.skillNames[i]))).append("*")
													.append(line.skillCosts[i]).toString()))
									.append(";");
						} else {
							buffer.append(MarkupText.itemTextTag(Item2.colors[line.skillKinds[i]],
									line.skillNames[i])).append(";");
						}
					}

					this.wrappedText = MarkupText.create(buffer.toString(), FontMetrics.font, 215);
					lineCount = lineCount - line.skillCount + this.wrappedText.getLineCount();
				}
			}

			LabelItem box;
			(box = new LabelItem(lineCount, x, y, width, 204)).draw(g);
			if (line.data.hasSubName()) {
				box.drawLabel(g, name, line.getWeaponSlot(), 0);
				box.drawLabel(g, subName, line.getWeaponSlot(), 1);
			} else {
				box.drawLabel(g, subName, line.getWeaponSlot(), 0);
			}

			// Text rows start below the name rows, which take two row heights when a sub-name is
			// present and one otherwise.
			int textX = box.getRect().x;
			if (line.data.hasSubName()) {
				y = box.getRect().y + (box.getRowHeight() << 1);
			} else {
				y = box.getRect().y + box.getRowHeight();
			}

			if (hp > 0 || attack > 0) {
				// Both positive: the label, hp and a suffix are drawn, and then the coin graphic
				// for attack directly after that text. The offset (lineHeight - 19) / 2 moves the
				// graphic down by 2 pixels when lineHeight is 23.
				if (hp > 0 && attack > 0) {
					Painter.resetClip(g);
					Painter.drawText(g,
							(new StringBuffer(String.valueOf(this.requireLabel))).append(hp).append("级;").toString(),
							textX, y, 16777215);
					MoneyRenderer.drawCoinsAt(g, attack, textX + FontMetrics.font.stringWidth(
							(new StringBuffer(String.valueOf(this.requireLabel))).append(hp).append("级;").toString()),
							y + (FontMetrics.lineHeight - 19) / 2);
					y += box.getRowHeight();
				}

				// Only one of hp and attack is positive. The row shows either label plus hp with
				// its suffix, or label plus the coin graphic.
				if (hp > 0 && attack <= 0) {
					Painter.resetClip(g);
					Painter.drawText(g,
							(new StringBuffer(String.valueOf(this.requireLabel))).append(hp).append("级;").toString(),
							textX, y, 16777215);
					y += box.getRowHeight();
				} else if (hp <= 0 && attack > 0) {
					Painter.resetClip(g);
					Painter.drawText(g, this.requireLabel, textX, y, 16777215);
					MoneyRenderer.drawCoinsAt(g, attack, textX + FontMetrics.font.stringWidth(this.requireLabel),
							y + (FontMetrics.lineHeight - 19) / 2);
					y += box.getRowHeight();
				}
			}

			// Each stat row draws the label followed by a value box. The last argument differs per
			// stat (5 to 8), and y advances one row height each time, mirroring the counting order
			// above.
			if (defense > 0) {
				Painter.resetClip(g);
				Painter.drawText(g, this.requireLabel, textX, y, 16777215);
				MoneyRenderer.drawValueBox(g, defense, textX + FontMetrics.font.stringWidth(this.requireLabel),
						y + (FontMetrics.lineHeight - 19) / 2, 5);
				y += box.getRowHeight();
			}

			if (speed > 0) {
				Painter.resetClip(g);
				Painter.drawText(g, this.requireLabel, textX, y, 16777215);
				MoneyRenderer.drawValueBox(g, speed, textX + FontMetrics.font.stringWidth(this.requireLabel),
						y + (FontMetrics.lineHeight - 19) / 2, 6);
				y += box.getRowHeight();
			}

			if (accuracy > 0) {
				Painter.resetClip(g);
				Painter.drawText(g, this.requireLabel, textX, y, 16777215);
				MoneyRenderer.drawValueBox(g, accuracy, textX + FontMetrics.font.stringWidth(this.requireLabel),
						y + (FontMetrics.lineHeight - 19) / 2, 7);
				y += box.getRowHeight();
			}

			if (evasion > 0) {
				Painter.resetClip(g);
				Painter.drawText(g, this.requireLabel, textX, y, 16777215);
				MoneyRenderer.drawValueBox(g, evasion, textX + FontMetrics.font.stringWidth(this.requireLabel),
						y + (FontMetrics.lineHeight - 19) / 2, 8);
				y += box.getRowHeight();
			}

			// When wrapped text exists, it is drawn as a block at the text origin, because its
			// lines already include the label. Otherwise the label is drawn once on the first
			// skill row, and each name is drawn at the label's indent in its kind's colour, one
			// per row.
			if (line.skillCount > 0) {
				if (this.wrappedText != null) {
					Painter.resetClip(g);
					this.wrappedText.drawAll(g, textX, y, FontMetrics.lineHeight, 16777215);
				} else {
					Painter.drawText(g, this.requireLabel, textX, y, 16777215);

					for (i = 0; i < line.skillCount; ++i) {
						Painter.resetClip(g);
						if (line.skillCosts[i] > 1) {
							// Ampersands are stripped here because this path draws plain text
							// rather than markup.
							Painter.drawText(g, (new StringBuffer(String.valueOf(
									MarkupText.stripAmpersands(line.skillNames[i])))).append("*")
									.append(line.skillCosts[i]).toString(),
									textX + FontMetrics.font.stringWidth(this.requireLabel), y,
									Item2.colors[line.skillKinds[i]]);
						} else {
							Painter.drawText(g, MarkupText.stripAmpersands(line.skillNames[i]),
									textX + FontMetrics.font.stringWidth(this.requireLabel), y,
									Item2.colors[line.skillKinds[i]]);
						}

						y += box.getRowHeight();
					}
				}
			}

		}
	}
}
