/*
 * Shows an NPC dialog body as a paged list of wrapped lines inside a PlayerCard frame; in modes 3
 * and 4 the text is followed by a grid of up to six reward items. handleKey2 first pages through
 * the text via MenuBase, and once the last page is visible a further key 1, 21 or 5 sets
 * rewardShown so the grid takes the keys. Choosing a cell shows the item's description in the
 * alternate MessageBox and sets awaitingChoice, after which keys go to that box until it returns a
 * result. draw follows the same state: frame, then text or grid, then the open message box on top.
 * The grid reads the items given by setItems.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RewardPanel extends MenuBase {
    private PlayerCard frame;
    private MarkupText titleText;
    private MarkupText subtitleText;
    /**
     * Selects the layout: 1 and 2 add a quest flag icon above the text, 3 and 4 add the reward
     * grid, and other values show text only.
     */
    private byte mode;
    /**
     * True once the text has been paged to its end and the item grid is showing instead.
     */
    private boolean rewardShown;
    /**
     * Number of grid items from setItems, kept in a byte; it bounds selectedIndex.
     */
    private byte itemCount2;
    /**
     * Grid cell index: row is index / 3 and column is index % 3.
     */
    private byte selectedIndex;
    private Item2[] items;
    /**
     * True while the selected item's description is open in the alternate MessageBox; keys then go
     * to that box.
     */
    private boolean awaitingChoice;

    /**
     * Row height is the font line height but at least 21 pixels, and the body is wrapped to the
     * frame's text width. setup receives the body's line count, so each row drawn by drawList is
     * one wrapped body line. A title is wrapped to screen width minus 55, and its line count is
     * taken from 5 before the value goes to setup, e.g. a two-line title passes 3.
     */
    public RewardPanel(NpcSprite npc, String title, String body, byte mode) {
        int lineHeight;
        if ((lineHeight = FontMetrics.lineHeight) < 21) {
            lineHeight = 21;
        }
        frame = new PlayerCard(npc, title, lineHeight, 5);
        titleText = MarkupText.create(body, FontMetrics.font, frame.getTextArea().width);
        if (title != null) {
            subtitleText = MarkupText.create(title, FontMetrics.font, GameConfig.screenWidth - 55);
        }
        int subtitleLines = title == null ? 0 : subtitleText.getLineCount();
        setup(titleText.getLineCount(), 0, 0, lineHeight, 5 - subtitleLines, false, true, false);
        this.mode = mode;
    }

    /**
     * Untitled form in mode 0: text only, with no quest icon and no reward grid.
     */
    public RewardPanel(NpcSprite npc, String body) {
        this(npc, null, body, (byte) 0);
    }

    /**
     * Replaces the grid items and mode and restarts the selection at cell 0 with no description
     * open.
     */
    public final void setItems(Item2[] items, byte mode) {
        this.items = items;
        itemCount2 = (byte) items.length;
        this.mode = mode;
        selectedIndex = 0;
        awaitingChoice = false;
    }

    public final KeyResult handleKey2(int key) {
        // Modes other than 3 and 4 are plain text: keys 21 and 5 are forwarded to MenuBase as key
        // 1 while lines remain below the page and return result 0 on the last page; other keys go
        // straight to MenuBase.
        if (mode != 3 && mode != 4) {
            if (key != 21 && key != 5) {
                return super.handleKey2(key);
            }
            if (itemCount > 0 && firstVisible + pageSize < itemCount) {
                return super.handleKey2(1);
            }
            return new KeyResult(0);
        }
        // Grid phase: until a description is open, keys move the selection over the three-column
        // grid.
        if (rewardShown) {
            if (!awaitingChoice) {
                if (key == 3) {
                    // Key 3 on the top row (cells 0 to 2) leaves the grid and returns to the text
                    // with a new frame label; on lower rows it moves up one row, e.g. cell 4 goes
                    // to 1.
                    if (selectedIndex < 3) {
                        rewardShown = false;
                        frame.setLabel(MarkupText.create(MarkupText.itemTextTag(16315392, "\u4f60\u5c06\u83b7\u5f97\u5956\u52b1"), FontMetrics.font, GameConfig.screenWidth - 55));
                    } else {
                        selectedIndex -= 3;
                    }
                } else if (key == 1) {
                    // Moves down one row and clamps to the last item, e.g. with 5 items cell 2
                    // goes to 5 and is clamped to 4.
                    selectedIndex += 3;
                    if (selectedIndex > itemCount2 - 1) {
                        selectedIndex = (byte) (itemCount2 - 1);
                    }
                } else if (key == 0) {
                    // Keys 0 and 2 step one cell across row boundaries, clamped to the first and
                    // last item.
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                } else if (key == 2) {
                    selectedIndex++;
                    if (selectedIndex > itemCount2 - 1) {
                        selectedIndex = (byte) (itemCount2 - 1);
                    }
                } else if (key == 5) {
                    // Key 5 opens the selected item's description in the alternate box in both
                    // modes; from then on keys go to that box.
                    if (mode == 3) {
                        MessageBox.getAltInstance().setArrowMessage(items[selectedIndex].describe().toString());
                    } else if (mode == 4) {
                        MessageBox.getAltInstance().setArrowMessage(items[selectedIndex].describe().toString());
                    }
                    awaitingChoice = true;
                } else if (key == 21) {
                    // Key 21 returns the selected cell at once in mode 4, but in mode 3 it first
                    // opens the description, as key 5 does.
                    if (mode == 4) {
                        return new KeyResult(0, selectedIndex);
                    }
                    if (mode == 3) {
                        MessageBox.getAltInstance().setArrowMessage(items[selectedIndex].describe().toString());
                        awaitingChoice = true;
                    }
                } else if (key == 22) {
                    return new KeyResult(1);
                }
            } else if (mode == 3) {
                KeyResult result;
                if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 1) {
                    awaitingChoice = false;
                } else if (result.code == 0) {
                    return new KeyResult(0, selectedIndex);
                }
            } else if (mode == 4) {
                KeyResult result;
                if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 1) {
                    awaitingChoice = false;
                } else if (result.code == 0 && key == 5) {
                    awaitingChoice = false;
                } else if (result.code == 0 && key == 21) {
                    return new KeyResult(0, selectedIndex);
                }
            }
        } else if (key == 1 || key == 21 || key == 5) {
            // Text phase of modes 3 and 4: keys 1, 21 and 5 go to MenuBase as key 1 until the last
            // page is visible, and then the grid opens with a new frame label. With 8 lines and a
            // 3-row page, firstVisible 5 gives 5 + 3 >= 8, so the grid opens.
            if (firstVisible + pageSize >= itemCount) {
                rewardShown = true;
                frame.setLabel(MarkupText.create(MarkupText.itemTextTag(16315392, "\u4f60\u5c06\u83b7\u5f97\u4ee5\u4e0b\u4e00\u79cd\u5956\u52b1"), FontMetrics.font, GameConfig.screenWidth - 55));
                return new KeyResult(2);
            }
            return super.handleKey2(1);
        }
        // Every path in modes 3 and 4 that does not return earlier ends with result 2.
        return new KeyResult(2);
    }

    public final void draw(Graphics graphics) {
        frame.paint(graphics);
        // Modes 1 and 2 draw a quest flag (frame 2 or 0) just inside the text area, behind the
        // lines.
        if (mode == 1) {
            NpcSprite.getQuestFlags().draw(graphics, frame.getTextArea().x, frame.getTextArea().y + 2, 2);
        }
        if (mode == 2) {
            NpcSprite.getQuestFlags().draw(graphics, frame.getTextArea().x, frame.getTextArea().y + 2, 0);
        }
        if (mode != 3) {
            drawList(graphics);
        }
        // Mode 3 draws its text only in this branch, and only while the grid is hidden.
        if (mode == 3 || mode == 4) {
            if (rewardShown) {
                frame.drawTopBar(graphics);
                int left = frame.getTextArea().x;
                int top = frame.getTextArea().y;
                Painter.fillRect(graphics, left + 2, top + 4, frame.getTextArea().width - 4, frame.getTextArea().height - 8, 1645849);
                ScreenPainter.drawRoundFrame(graphics, left - 2, top, frame.getTextArea().width + 4, frame.getTextArea().height);
                // Cells are 26 pixels square, with three columns sharing the spare width in four
                // equal gaps and two rows sharing the spare height in three. A 180-wide area gives
                // a gap of (180 - 78) / 4 = 25, so columns start at left + 25 with a 51-pixel
                // pitch.
                int cellW = (frame.getTextArea().width - 78) / 4 + 26;
                int startX = left + (frame.getTextArea().width - 78) / 4;
                int cellH = (frame.getTextArea().height - 52) / 3 + 26;
                int startY = top + (frame.getTextArea().height - 52) / 3;
                // Six cell boxes are drawn every time. Only the first itemCount2 cells get an item
                // icon, drawn 13 pixels in from the cell corner, and the selected cell gets an
                // outline starting one pixel outside it.
                for (byte index = 0; index < 6; index++) {
                    UiAssets.getItemsBox().draw(graphics, startX + cellW * (index % 3), startY + index / 3 * cellH, 8);
                    if (index < itemCount2) {
                        items[index].drawWithCount(graphics, startX + cellW * (index % 3) + 13, startY + index / 3 * cellH + 13, items[index].getKind(), true);
                        if (index == selectedIndex) {
                            Painter.drawRect(graphics, startX + cellW * (index % 3) - 1, startY + index / 3 * cellH - 1, 27, 27, 65280);
                        }
                    }
                }
                // An open description is drawn over the grid.
                if (awaitingChoice) {
                    if (mode == 3) {
                        MessageBox.getAltInstance().draw(graphics);
                        return;
                    }
                    if (mode == 4) {
                        MessageBox.getAltInstance().draw(graphics);
                        return;
                    }
                }
                return;
            }
            drawList(graphics);
            if (firstVisible + pageSize >= itemCount) {
                frame.drawBottomBar(graphics);
            }
        }
    }

    /**
     * Draws each visible body line, one rowHeight apart from firstVisible. Modes 1 and 2 indent
     * lines by 13 pixels, lower them by 2 and draw each on a 174-wide filled strip. The top and
     * bottom bars mark lines above or below the page.
     */
    private void drawList(Graphics graphics) {
        if (itemCount > 0) {
            for (int row = firstVisible; row < firstVisible + pageSize && row < itemCount; row++) {
                if (mode != 1 && mode != 2) {
                    int left = frame.getTextArea().x;
                    int y = frame.getTextArea().y + (row - firstVisible) * rowHeight;
                    Painter.resetClip(graphics);
                    titleText.drawLine(graphics, row, left, y, 16777215);
                } else {
                    int x = frame.getTextArea().x + 13;
                    int y = frame.getTextArea().y + (row - firstVisible) * rowHeight;
                    Painter.fillRect(graphics, x - 2, y, 174, rowHeight, 4675662);
                    Painter.resetClip(graphics);
                    titleText.drawLine(graphics, row, x, y + 2, 16777215);
                }
            }
        }
        if (firstVisible > 0) {
            frame.drawTopBar(graphics);
        }
        if (firstVisible + pageSize < itemCount) {
            frame.drawBottomBar(graphics);
        }
    }

}
