/*
 * Full-screen reader that wraps a body text to the panel width and shows linesPerPage lines from
 * scrollOffset, with a title bar above and arrows when lines are hidden above or below. Without
 * items, keys only scroll or return a result. Once setItems has supplied items, links in the body
 * become selectable: keys 0 to 3 move the link selection. A link with a negative value opens the
 * matching item's description in MessageBox.getInstance(), and keys then go to that box until it
 * returns result 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableTextPanel extends Widget {
    /**
     * Top-left of the body box; originY equals the title bar height, so the bar sits directly
     * above the box.
     */
    public int originX;
    public int originY;
    private int width;
    private int height;
    public int paddingX;
    public int paddingY;
    private int textWidth;
    private int textHeight;
    /**
     * Line height plus 10 when a title string is given, otherwise 0.
     */
    private int titleHeight;
    private int footerHeight;
    /**
     * Index of the first body line shown; scrollDown stops once the last line is on the page, and
     * scrollUp stops at 0.
     */
    private int scrollOffset;
    private int lineCount;
    private int lineHeight;
    private int linesPerPage;
    private MarkupText body;
    private NpcSprite owner;
    private String title;
    private int titleColor;
    private Item2[] items;
    /**
     * True while an item description is open in MessageBox.getInstance().
     */
    private boolean awaitingChoice;

    public final MarkupText getBody() {
        return this.body;
    }

    public ScrollableTextPanel(String bodyText, String title) {
        this(bodyText, title, null);
    }

    /**
     * Sets no layout and no body.
     */
    public ScrollableTextPanel() {
    }

    /**
     * The layout uses 10-pixel side margins, a 35-pixel footer and a text area inset 6 by 15
     * pixels. linesPerPage counts whole lines only, e.g. a 200-pixel box leaves 170 text pixels,
     * which is 10 lines at a 16-pixel line height. The first link is selected up front so link
     * moves have a starting point.
     */
    private ScrollableTextPanel(String bodyText, String title, NpcSprite npc) {
        this.title = title;
        this.owner = npc;
        if (title != null) {
            this.titleHeight = FontMetrics.lineHeight + 10;
        }
        this.footerHeight = 35;
        this.originX = 10;
        this.originY = this.titleHeight;
        this.width = GameConfig.screenWidth - 2 * this.originX;
        this.height = GameConfig.screenHeight - this.titleHeight - this.footerHeight;
        this.lineHeight = FontMetrics.lineHeight;
        this.paddingX = 6;
        this.paddingY = 15;
        this.textWidth = this.width - 2 * this.paddingX;
        this.textHeight = this.height - 2 * this.paddingY;
        this.linesPerPage = this.textHeight / this.lineHeight;
        this.body = MarkupText.create(bodyText, FontMetrics.font, this.textWidth);
        this.body.selectFirstLink();
        this.scrollOffset = 0;
        this.lineCount = this.body.getLineCount();
    }

    /**
     * Advances only while the line after the page exists, e.g. 12 lines at 10 per page stop at
     * offset 2.
     */
    private void scrollDown() {
        if (this.scrollOffset + this.linesPerPage < this.lineCount) {
            this.scrollOffset++;
        }
    }

    private void scrollUp() {
        if (this.scrollOffset > 0) {
            this.scrollOffset--;
        }
    }



    /**
     * Painted back to front: the tinted full-screen backdrop, the body box and its visible lines,
     * then the title bar over the top margin, the optional NPC icon, the centred title, the scroll
     * arrows and finally any open item description.
     */
    public final void draw(Graphics graphics) {
        ScreenPainter.fillTiledRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 6311019, 191);
        ScreenPainter.drawPanelStyle(graphics, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        ScreenPainter.fillTiledRect(graphics, this.originX, this.originY, this.width, this.height, 2305320, 255);
        ScreenPainter.drawRoundFrame(graphics, this.originX, this.originY, this.width, this.height);
        this.body.drawLines(graphics, this.originX + this.paddingX, this.originY + this.paddingY, this.scrollOffset, this.linesPerPage, this.lineHeight, 16777215);
        ScreenPainter.drawBorderedRect(graphics, this.originX - 7, this.originY - this.titleHeight + 7, this.width + 14, this.titleHeight, 3285309, 255);
        if (this.owner != null) {
            UiAssets.newboxSprite.draw(graphics, this.originX + 4, this.originY - this.titleHeight + 4, 29);
        }
        // Without a title string the owner's name is shown, so a null title needs an owner.
        String displayTitle = title == null ? this.owner.getName() : title;
        // A titleColor of 0 is replaced by the default on first draw.
        if (titleColor == 0) {
            titleColor = 9884416;
        }
        Painter.drawText(graphics, displayTitle, GameConfig.screenWidth / 2, 7 + (this.titleHeight - this.lineHeight) / 2, 17, titleColor);
        if (this.scrollOffset > 0) {
            UiAssets.drawDirectionArrow(graphics, 0, this.originX + this.width / 2, this.originY + this.paddingY - 9);
        }
        // The down arrow appears while lines remain below the page.
        if (this.body.getLineCount() > this.linesPerPage + this.scrollOffset) {
            UiAssets.drawDirectionArrow(graphics, 1, this.originX + this.width / 2, this.originY + this.paddingY + this.textHeight + 2);
        }
        if (items != null) {
            if (awaitingChoice) {
                MessageBox.getInstance().draw(graphics);
            }
        }
    }

    public final byte getType() {
        return 9;
    }

    /**
     * Giving items switches handleKey2 to link navigation and closes any open description.
     */
    public final void setItems(Item2[] items) {
        this.items = items;
        awaitingChoice = false;
    }



    public final KeyResult handleKey2(int key) {
        if (items != null) {
            if (!awaitingChoice) {
                // Example: at offset 2 with 10 of 15 lines per page, the selected link must lie
                // from lineStarts[2] up to but not including lineStarts[12]. When the page reaches
                // the last line, the upper bound lookup is skipped.
                if (key == 5) {
                    // Confirm acts only when the selected link lies within the visible lines.
                    // They run from the first one's start to the next line's start, or to the end.
                    int afterView = scrollOffset + (linesPerPage > lineCount ? lineCount : linesPerPage);
                    boolean inView = body.getSelectedIndex() >= body.getLineStarts()[scrollOffset]
                            && (afterView >= lineCount || body.getSelectedIndex() < body.getLineStarts()[afterView]);
                    // a positive link value confirms, a negative one opens the description of item (-value - 1)
                    if (body.getSelectedValues()[1] > 0) {
                        if (inView) {
                            return new KeyResult(0);
                        }
                    } else if (body.getSelectedValues()[1] < 0) {
                        if (inView) {
                            this.awaitingChoice = true;
                            MessageBox.getInstance().setOkMessage(this.items[Math.abs(body.getSelectedValues()[1]) - 1].describe().toString());
                        }
                    }
                } else if (key == 21) {
                    return new KeyResult(0);
                } else if (key == 22) {
                    return new KeyResult(1);
                } else if (key == 3) {
                    // Keys 3 and 1 scroll one line and also step the link selection in the same
                    // direction.
                    scrollUp();
                    body.selectPreviousLink();
                } else if (key == 1) {
                    scrollDown();
                    body.selectNextLink();
                } else if (key == 2) {
                    body.selectNextLink();
                } else if (key == 0) {
                    body.selectPreviousLink();
                }
            } else {
                KeyResult result;
                // While a description is open, only the box's result 1 closes it; the panel
                // returns result 2 throughout.
                if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                    awaitingChoice = false;
                }
            }
            return new KeyResult(2);
        } else {
            // Without items, key 5 returns result 0 only when the text is at the top; elsewhere it
            // does nothing.
            if (key == 5) {
                if (this.scrollOffset == 0) {
                    return new KeyResult(0);
                }
            } else {
                if (key == 21) {
                    return new KeyResult(0);
                }

                if (key == 22) {
                    return new KeyResult(1);
                }

                if (key == 3) {
                    scrollUp();
                } else if (key == 1) {
                    scrollDown();
                }
            }

            return new KeyResult(2);
        }
    }
}
