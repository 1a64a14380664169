/*
 * Shows a scrollable list of wrapped markup rows inside a framed area, with a row of three cells
 * above it, and routes keys through a small state machine. While navigating, keys go to
 * ScreenPainter's cell row. Otherwise type picks the handler: 101 moves a cursor over rows, 105
 * runs the option menu for a selected link, 111 forwards to a sub-screen, and 103 draws the
 * message box. firstRow, lastRow and lastRowLines, kept by recalcVisible, decide which rows draw
 * and how many lines of the last one fit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SubPanel extends Widget {
    private Rect bounds;
    private SpriteFrame[] normalCells;
    private SpriteFrame[] selectedCells;

    private boolean navigating;
    private MarkupText[] lines;
    /**
     * Number of text lines that fit in the list area, derived in the constructor from
     * bounds.height.
     */
    private byte visibleRows;
    /**
     * How many wrapped lines of lastRow fit; 10 when every remaining row fits completely.
     */
    private byte lastRowLines;
    private byte firstRow;
    private byte lastRow;
    private byte cursor;
    private WarehouseScreen owner;
    /**
     * Indices into OPTION_NAMES for the menu currently shown; the menu's selected position is
     * looked up here.
     */
    private byte[] options;
    private byte type;

    private static final String[] OPTION_NAMES = {
        "\u804a\u5929", // "Chat"
        "\u505a\u52a8\u4f5c", // "Action"
        "\u67e5\u770b", // "View"
        "\u7ec4\u961f", // "Team"
        "\u597d\u53cb", // "Friend"
        "\u9ed1\u540d\u5355", // "Blacklist"
        "\u4e3e\u62a5" // "Report"
    };

    private BasePanel2 subScreen;
    /**
     * State that type returns to when the sub-screen reports code 1; -1 when nothing is pending.
     */
    private byte pendingState = -1;

    public SubPanel(WarehouseScreen warehouse) {
        owner = warehouse;
        bounds = new Rect();
        bounds.x = 7;
        bounds.y = 47;
        // The area is centred with a 7-pixel margin on each side; e.g. a 240-wide screen gives
        // width 226.
        bounds.width = GameConfig.screenWidth - (bounds.x << 1);
        bounds.height = GameConfig.screenHeight - bounds.y - 35;

        // Example: screen height 320 gives height 238, and with lineHeight 16 visibleRows is (238
        // - 8) / 16 = 14.
        visibleRows = (byte) ((bounds.height - 8) / FontMetrics.lineHeight);

        SpriteSheet2 highlightStyle = new SpriteSheet2();
        SpriteSheet2 normalStyle = new SpriteSheet2();
        normalStyle.image = WarehouseScreen.mainLayout.image;
        // normal frames
        normalStyle.frames = new short[][]{
            {0, 91, 24, 12},
            {24, 91, 24, 12},
            {48, 91, 24, 12},
        };
        // highlight frames (different y)
        highlightStyle.image = WarehouseScreen.mainLayout.image;
        highlightStyle.frames = new short[][]{
            {0, 103, 24, 12},
            {24, 103, 24, 12},
            {48, 103, 24, 12},
        };

        normalCells = new SpriteFrame[3];
        selectedCells = new SpriteFrame[3];
        for (int i = 0; i < 3; i++) {
            normalCells[i] = new SpriteFrame(normalStyle, i);
            selectedCells[i] = new SpriteFrame(highlightStyle, i);
        }

        // Tells ScreenPainter the row has three cells, matching the two arrays built above.
        ScreenPainter.setItemCount(3);
        // setLines uses bounds and visibleRows, so it must run after they are set; null starts an
        // empty list.
        setLines((String[]) null);

        // Builds a help text from the configured key labels; draw renders it later through
        // ScreenPainter.drawMessage.
        StringBuffer msg = new StringBuffer();
        msg.append("\u6309");
        msg.append(new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("\u6216").append(GameConfig.centerKeyLabel).toString()).append("\u5f00\u59cb\u9009\u62e9;");
        msg.append(GameConfig.upDownKeyLabel).append("\u67e5\u770b\u8bb0\u5f55;");
        msg.append("\u67e5\u770b\u8bb0\u5f55\u65f6");
        msg.append(GameConfig.leftRightKeyLabel).append("\u5feb\u901f\u8df3\u8fc7\u591a\u6761\u8bb0\u5f55\u3002");

        ScreenPainter.showMessage(msg.toString());
        // Starts in row browsing; navigating stays false until setActive(true).
        type = 101;
    }

    /**
     * Wraps each string to screenWidth - 32 (the list width less inner padding), then resets
     * scrolling and the cursor to the top.
     */
    public final void setLines(String[] lines) {
        if (lines == null) {
            this.lines = new MarkupText[0];
        } else {
            this.lines = new MarkupText[lines.length];
        }
        // With null input the array has length 0, so lines[i] is never read.
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = MarkupText.create(lines[i], FontMetrics.font, GameConfig.screenWidth - 2 * bounds.x - 18);
        }
        firstRow = 0;
        cursor = 0;
        recalcVisible();
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        navigating = active;
    }

    /**
     * Walks rows from firstRow, subtracting each row's wrapped line count from visibleRows. The
     * row that uses up the space becomes lastRow, and lastRowLines is how many of its lines fit.
     * Example: visibleRows 10 and counts 3, 4, 5 give remaining 7, 3, -2, so the third row is
     * lastRow with 5 + (-2) = 3 lines.
     */
    private void recalcVisible() {
        int remaining = visibleRows;
        for (byte i = firstRow; i < lines.length; i++) {
            remaining -= lines[i].getLineCount();
            if (remaining <= 0) {
                lastRow = i;
                lastRowLines = (byte) (lines[i].getLineCount() + remaining);
                return;
            }
        }
        // Everything from firstRow fits, so the last row draws with the 10-line cap. An empty list
        // gives lastRow -1, and draw shows no rows.
        lastRow = (byte) (lines.length - 1);
        lastRowLines = 10;
    }

    /**
     * Returns KeyResult(2) when the key is handled here. Only the navigating branch returns
     * anything else, and only after deactivating.
     */
    public final KeyResult handleKey2(int key) {
        KeyResult action;

        // Navigating mode - handling item navigation
        if (navigating) {
            // Key 2 on the third cell is consumed here and never reaches ScreenPainter.handleItemCommand.
            if (key == 2 && ScreenPainter.getSelectedIndex() == 2) {
                return new KeyResult(2);
            }

            action = ScreenPainter.handleItemCommand(key);
            if (action.code == 0) {
                // Params 97 and 101 move focus into the list by selecting the current row's first
                // link; 98 and 99 open the owner's player selection.
                if (action.param == 97) {
                    if (lines.length > 0) {
                        lines[cursor].selectFirstLink();
                        navigating = false;
                    }
                } else if (action.param == 101) {
                    if (lines.length > 0) {
                        lines[cursor].selectFirstLink();
                        navigating = false;
                    }
                } else if (action.param == 98 || action.param == 99) {
                    owner.showPlayerSelect();
                }
            } else if (action.code == 1) {
                // Code 1 from the cell row ends this panel's focus and is passed up unchanged.
                setActive(false);
                return action;
            } else if (key == 3) {
                setActive(false);
                return new KeyResult(1);
            }
        } // Popup menu interaction
        else if (type == 105) {
            action = OptionMenu.getMenu().handleKey2(key);
            if (action.code == 0) {
                int optionIdx = action.param;
                // vals[1] of the selected link is the id compared with the local player's id
                // below; the link text serves as its name.
                int selectedValue = lines[cursor].getSelectedValues()[1];
                String selectedName = lines[cursor].getSelectedText();

                // Case values are OPTION_NAMES indices reached through options, not menu
                // positions.
                switch (options[optionIdx]) {
                    case 0:
                        // Acting on one's own id shows the message box in state 103 and saves 105
                        // in pendingState instead of opening a sub-screen.
                        if (GameWorld.getInstance().getPlayer().getId() != selectedValue) {
                            MessageForm.setTarget(selectedValue, selectedName);
                            MessageForm.setMode(3);
                            MessageForm.setType((byte) 0);
                            MessageForm.getInstance().showForm();
                            subScreen = MessageForm.getInstance();
                            // Sub-screen cases save 101, so closing the sub-screen returns to row
                            // browsing rather than to the menu.
                            pendingState = 101;
                            type = 111;
                        } else {
                            MessageBox.getInstance().setOkMessage("\u4e0d\u53ef\u4ee5\u548c\u81ea\u5df1\u804a\u5929");
                            pendingState = type;
                            type = 103;
                        }
                        break;
                    case 1:
                        subScreen = new ActionListPanel(selectedValue, (byte) 3);
                        pendingState = 101;
                        type = 111;
                        break;
                    case 2:
                        if (GameWorld.getInstance().getPlayer().getId() != selectedValue) {
                            subScreen = new EquipmentScreen(selectedValue, (byte) 5, true);
                            pendingState = 101;
                            type = 111;
                            // Cases 2 and 4 also notify the owner of the switch to state 111.
                            owner.onKey(type);
                        } else {
                            pendingState = type;
                            MessageBox.getInstance().setOkMessage("\u4e0d\u53ef\u4ee5\u67e5\u770b\u81ea\u5df1!");
                            type = 103;
                        }
                        break;
                    case 3:
                        if (GameWorld.getInstance().getPlayer().getId() != selectedValue) {
                            subScreen = new ActionRequestScreen((byte) 2, selectedValue, selectedName);
                            pendingState = 101;
                            type = 111;
                        } else {
                            MessageBox.getInstance().setOkMessage("\u4e0d\u53ef\u4ee5\u548c\u81ea\u5df1\u7ec4\u961f\u3002");
                            pendingState = type;
                            type = 103;
                        }
                        break;
                    case 4:
                        subScreen = new FriendActionPanel((byte) 0, selectedValue, selectedName);
                        pendingState = 101;
                        type = 111;
                        owner.onKey(type);
                        break;
                    case 5:
                        subScreen = new FriendActionPanel((byte) 1, selectedValue, selectedName);
                        pendingState = 101;
                        type = 111;
                        break;
                    case 6:
                        MessageForm.setTarget(selectedValue, selectedName);
                        MessageForm.setMode(3);
                        MessageForm.setType((byte) 3);
                        MessageForm.getInstance().showForm();
                        subScreen = MessageForm.getInstance();
                        pendingState = 101;
                        type = 111;
                        break;
                    default:
                        break;
                }
            } else if (action.code == 1) {
                // Leaving the menu with code 1 drops the option list and returns to row browsing.
                type = 101;
                options = null;
            }
        } else if (type == 101) {
            // The selection is cleared first and reselected at the end while still browsing, so
            // the highlighted link follows the cursor.
            lines[cursor].clearSelection();
            // Key 22 hands focus to the cell row, with the cursor parked on the first visible row.
            if (key == 22) {
                cursor = firstRow;
                navigating = true;
            } else if (key == 1) {
                if (cursor < lines.length - 1) {
                    cursor++;
                    if (cursor > lastRow) {
                        firstRow++;
                        recalcVisible();
                    }
                }
            } else if (key == 3) {
                if (cursor > 0) {
                    cursor--;
                    if (cursor < firstRow) {
                        firstRow--;
                        recalcVisible();
                    }
                } else {
                    // Key 3 on the first row hands focus back to the cell row.
                    navigating = true;
                }
            } else if (key == 0) {
                // Key 0 first jumps to the top visible row; pressed again there, it pages up.
                if (cursor != firstRow) {
                    cursor = firstRow;
                } else if (firstRow > 0) {
                    // page up: step back until the rows walked over fill the view
                    int rem = visibleRows;
                    for (byte i = firstRow; i >= 0; i--) {
                        rem -= lines[i].getLineCount();
                        if (rem <= 0) {
                            firstRow = i;
                            recalcVisible();
                            break;
                        }
                        if (i == 0) {
                            firstRow = 0;
                            cursor = firstRow;
                            recalcVisible();
                            break;
                        }
                    }
                }
            } else if (key == 2) {
                // Key 2 first jumps to lastRow; pressed again there, it scrolls so that row
                // becomes the first, with the cursor still on it.
                if (cursor != lastRow) {
                    cursor = lastRow;
                } else if (cursor < lines.length - 1) {
                    firstRow = lastRow;
                    recalcVisible();
                }
            } else if (key == 21 || key == 5) {
                lines[cursor].selectFirstLink();
                // Only a link whose first value has 99 in its top byte opens the menu. The local
                // player's own id gets just the action entry; any other id gets four entries.
                if (cursor >= 0 && lines[cursor].getSelectedIndex() >= 0) {
                    int[] vals = lines[cursor].getSelectedValues();
                    if (vals != null && vals[0] >> 24 == 99) {
                        int typeVal = vals[0] >> 24;
                        if (typeVal == 99) {
                            int targetId = vals[1];
                            options = null;
                            if (targetId == GameWorld.getInstance().getPlayer().getId()) {
                                options = new byte[1];
                                options[0] = 1; // "Action"
                            } else {
                                options = new byte[4];
                                options[0] = 0; // "Chat"
                                options[1] = 1; // "Action"
                                options[2] = 2; // "View"
                                options[3] = 4; // "Friend"
                            }
                        }
                        // The menu is centred for five characters of width; e.g. screenWidth 240
                        // and charWidth 12 give x = 90.
                        int popupX = (GameConfig.screenWidth - 5 * FontMetrics.charWidth) / 2;
                        int popupY = bounds.y + FontMetrics.lineHeight * 0;
                        // popupY lands below the cursor row by adding the wrapped heights of rows
                        // firstRow through cursor.
                        int row = firstRow;
                        while (row <= cursor) {
                            popupY += lines[row].getLineCount() * FontMetrics.lineHeight;
                            row++;
                        }
                        int menuH = options.length * FontMetrics.lineHeight;
                        // Example: lineHeight 16 and four entries give menuH 64; past
                        // bounds.height the menu moves up by 74 - 16 = 58 to sit above the row. A
                        // result of 16 or less becomes bounds.height, and every value is capped at
                        // 250.
                        if (popupY + menuH + 10 > bounds.height) {
                            popupY = popupY - (menuH + 10) + FontMetrics.lineHeight;
                        }
                        if (popupY <= 16) {
                            popupY = bounds.height;
                        }
                        if (popupY > 250) {
                            popupY = 250;
                        }
                        String[] menuTexts = new String[options.length];
                        for (row = 0; row < options.length; row++) {
                            menuTexts[row] = OPTION_NAMES[options[row]];
                        }
                        OptionMenu.getMenu().setItems(menuTexts, popupX, popupY);
                        type = 105;
                    }
                }
            }
            if (!navigating) {
                lines[cursor].selectFirstLink();
            }
        } else if (type == 111) {
            // The sub-screen gets every key; its code 1 restores the state saved in pendingState.
            KeyResult subAction = subScreen.handleInput(key);
            if (subAction.code == 1) {
                type = pendingState;
                pendingState = -1;
            }
        }
        return new KeyResult(2);
    }

    /**
     * Draws the cell row, the frame and the help message, then the visible rows, and last the
     * overlay for the current state, so the overlay sits on top.
     */
    public final void draw(Graphics g) {
        ScreenPainter.drawItemRow(g, normalCells, selectedCells, false, navigating);

        ScreenPainter.drawBorderedRect(g, bounds.x, bounds.y, bounds.width, bounds.height, 2305320, 255);
        ScreenPainter.drawMessage(g);

        // Resets the clip to the full screen so no clip left by earlier drawing cuts the rows.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int drawY = bounds.y + 4 + FontMetrics.lineHeight * 0;
        for (int i = firstRow; i <= lastRow; i++) {
            // Rows before lastRow draw up to 10 lines; lastRow draws only the lines recalcVisible
            // found room for.
            byte rowLines = i == lastRow ? lastRowLines : 10;
            // The cursor row gets a bar only while the list has focus and the widget is active;
            // its height matches the lines actually drawn.
            if (!navigating && active && i == cursor) {
                g.setColor(4675662);
                int h = Math.min(rowLines, lines[i].getLineCount()) * FontMetrics.lineHeight;
                g.fillRect(bounds.x + 8, drawY, bounds.width - 16, h);
            }
            // drawLines returns the y after the row, which becomes the start of the next row.
            drawY = lines[i].drawLines(g, bounds.x + 9, drawY, 0, rowLines, FontMetrics.lineHeight, 16371082);
        }

        if (type == 105) {
            g.setColor(16777215);
            OptionMenu.getMenu().draw(g);
        } else if (type == 111) {
            subScreen.paint(g);
        } else if (type == 103) {
            MessageBox.getInstance().draw(g);
        }
    }

    public final void update() {
        // Forwards the frame tick to the current sub-screen.
        subScreen.update();
    }

    public final byte getType() {
        return 0;
    }
}
