/*
 * Runs one of four item-combining screens chosen by mode, where the player fills item slots from a
 * filtered bag, the screen sends the chosen items to the server through a shared handler, and
 * replies refill the slots or show a result alert. onEnter calls initSlots to fetch the handler
 * into state2, build the board sprite and allocate slots, and it must run before any key or paint.
 * onKey routes by the inherited state: 101 moves the cursor, 107 hands keys to the item picker,
 * 104 to the confirm box, 103 to the alert, and 111 to a selection dialog in modes 1 and 3. Each
 * send clears one handler flag and waits in state 106, and update polls those flags each frame to
 * copy the server's material lists into slots. Render draws the layout for the current state, and
 * accepts decides which bag items the picker offers for the focused slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen supplies the state field and pop(); accepts(Item2) is the filter handed to
 * ItemManager.filter(this) whenever the picker is built.
 */
public final class CraftScreen extends Screen implements Renderable {
    /**
     * Index of the focused slot. In mode 1 the value -1 focuses the type box above the slots, and
     * in mode 3 it is read together with subFocused.
     */
    private byte cursor;
    /**
     * Slot layout per mode: mode 0 uses 0 for equipment, 1 for the blueprint and 2-7 for
     * materials; mode 1 uses 0-2 for server-supplied materials and 3-5 for auxiliaries; mode 2
     * uses 0 and 1 for equipment and blueprint, 2-4 for materials and 5-7 for auxiliaries; mode 3
     * uses 0 for equipment, 1-3 for materials and 4-6 for auxiliaries. An item whose type id is -1
     * is a required material the player lacks.
     */
    private Item2[] slots;
    /**
     * Number of slots in use. In mode 0 the server sets it to 2 plus the material count, and the
     * grid crosses out slots at or past it and keeps the cursor below it.
     */
    private byte slotCount;
    /**
     * Item picker built from the filtered bag; while state is 107 it takes the keys and is painted
     * instead of the screen.
     */
    private PanelScreen craftResult;
    /**
     * Handler taken from MessageRouter in initSlots, used both to send messages (as a BasePacket)
     * and to hold the reply flags and data that update polls.
     */
    private ItemState state2;
    /**
     * Fixed at construction: 0, 1, 2 or 3 select the layout, the keys, the messages and the reply
     * handling throughout.
     */
    private int mode;
    /**
     * Top-left pixel of each slot, indexed like slots; only modes 2 and 3 set it, while modes 0
     * and 1 compute positions from grid formulas.
     */
    private short[][] slotPositions = null;
    /**
     * Count of server-supplied materials: slots 0 onward in mode 1 and slots 1 onward in mode 3.
     * Slots of the material row at or past it are crossed out, and the cursor is clamped to it.
     */
    private byte filledCount;

    /**
     * Sprite sheet over the "compose" image with nine frames set up in initSlots; drawScreen draws
     * frames by index and the dialogs receive it as well.
     */
    private SpriteSheet2 board;
    /**
     * Label of the type picked in mode 1; while null the box shows the default prompt.
     */
    private String title;
    /**
     * Mode 1 type dialog, created on first use and reset on later uses; its selectedIndex and
     * pendingIndex become selectRow and selectCol.
     */
    private ItemDialog selectPanel;
    /**
     * Index into state2.listTypes for the type byte sent in mode 1 messages.
     */
    private int selectRow;
    /**
     * Index into state2.pairKeys for the key string sent in mode 1 messages.
     */
    private int selectCol;
    /**
     * Mode 3 selection dialog, rebuilt each time the type box is confirmed and dropped after each
     * result reply.
     */
    private ItemDialog subPanel;
    /**
     * Mode 3 focus on the type box row between the equipment slot and the materials; while true no
     * slot gets the hover highlight.
     */
    private boolean subFocused;
    /**
     * Name taken from the mode 3 dialog and written into the 5170 and 5172/5188 messages; until it
     * is set the strengthen confirmation does nothing.
     */
    private String sourceName;
    /**
     * Type label shown in the mode 3 type box, cleared whenever the equipment or the sub selection
     * changes.
     */
    private String resultName;
    /**
     * Mode 3 special-flow label for the left box, tracked from the dialog's selectedName.
     */
    private String subName;
    /**
     * Set when the equipment in slot 0 has weapon type 1112; it switches mode 3 to two boxes,
     * dialog variant 3 and message id 5188.
     */
    private boolean specialFlag;

    /**
     * Only records the mode and slot positions; slots, state2 and board stay null until onEnter
     * runs initSlots.
     */
    public CraftScreen(int mode) {
        this.mode = mode;
        // Mode 2 has two top slots at x 155 (y 33 and 69), then rows of three at y 136 and y 202,
        // holding indices 2-4 and 5-7.
        if (this.mode == 2) {
            this.slotPositions = new short[][]{{155, 33}, {155, 69}, {51, 136}, {103, 136}, {155, 136}, {51, 202},
                    {103, 202}, {155, 202}};
        } else if (this.mode == 3) {
            // Mode 3 has a single top slot, so its two rows of three hold indices 1-3 and 4-6.
            this.slotPositions = new short[][]{{155, 33}, {51, 136}, {103, 136}, {155, 136}, {51, 202}, {103, 202}, {155, 202}};
        }
    }

    /**
     * Drawn in two passes. With hover false it paints the frame, the item and a shade for a
     * missing material, and crosses out slots at or past slotCount. With hover true it paints only
     * the cursor's highlight and a label under the slot. For example, with slotCount 4 index 5 is
     * crossed and can never take the highlight.
     */
    private void drawSlot(Graphics g, int x, int y, int index, boolean hover) {
        Item2 item;
        if (!hover) {
            UiAssets.getItemsBox().draw(g, x, y, 8);
            item = this.slots[index];
            if (item != null) {
                // Adding 13 centres the item in the 26-pixel slot; getKind is passed as the count
                // to show.
                item.drawWithCount(g, x + 13, y + 13, item.getKind(), true);
                // A type id of -1 marks a material the player does not own, so the slot is shaded.
                if (item.getTypeId() == -1) {
                    ScreenPainter.drawBorderedRect(g, x, y, 26, 26, 1712158, 102);
                }
            }
        }

        // Slots at or past slotCount never get a label, because the cursor cannot reach them.
        if (index < this.slotCount) {
            if (hover && index == this.cursor) {
                Item2.drawSlot(g, x, y);
                item = this.slots[index];
                if (item != null) {
                    // Builds the label; for example a name "X" with kind 3 becomes "X*3", and a
                    // kind of 1 or less adds nothing.
                    StringBuffer sb = new StringBuffer(item.getName());
                    if (item.getKind() > 1) {
                        sb.append('*').append(item.getKind());
                    }

                    // Missing materials get the "需要:" prefix, and the same prefix is then drawn
                    // again in red over the label's start.
                    if (item.getTypeId() == -1) {
                        sb.insert(0, "需要:");
                    }

                    // The label sits just under the slot (y + 26) and uses the item's weapon slot
                    // value for its style.
                    LabelItem l;
                    (l = new LabelItem(sb.toString(), x, y + 26, item.getWeaponSlot(), 204)).draw(g);
                    if (item.getTypeId() == -1) {
                        // Redraws only the prefix at the label's top-left in red so it stands out
                        // from the rest of the text.
                        Painter.drawText(g, "需要:", l.getRect().x, l.getRect().y, 0xFF0000);
                        return;
                    }
                }
            }
        } else if (!hover) {
            // A non-hover slot past slotCount is crossed out, which shows it cannot be used.
            drawCross(g, x, y);
        }

    }

    /**
     * Shifts by one pixel so the two 24-pixel diagonals fall inside the 26-pixel frame; resetClip
     * keeps a clip left by earlier drawing from cutting the lines.
     */
    private static void drawCross(Graphics g, int x, int y) {
        ++x;
        ++y;
        Painter.resetClip(g);
        g.setColor(0xFF0000);
        g.drawLine(x, y, x + 24, y + 24);
        g.drawLine(x + 24, y, x, y + 24);
    }

    /**
     * Counts every non-null entry across the whole array, not just up to slotCount; mode 0 uses it
     * for the confirm check and to size the message array.
     */
    private byte countFilledSlots() {
        byte count = 0;

        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Handles keys while the picker is open (state 107). Code 1 cancels back to 101. Code 0 stores
     * the picked item at the cursor, then does what the mode needs: a material-list request, a
     * price refresh, a reset, or just a return to 101.
     */
    private void onDialogResult(int keyCode) {
        KeyResult result;
        if ((result = this.craftResult.handleInput(keyCode)).code == 1) {
            this.state = 101;
        } else if (result.code == 0) {
            short itemId;
            switch (this.mode) {
                // In mode 0 the picker only opens for cursor 0 or 1, so these two branches cover
                // every pick.
                case 0:
                    // The equipment slot needs nothing more. The blueprint slot asks the server
                    // for its material list (5176), and update's hasFinal branch later fills slots
                    // 2 onward.
                    this.slots[this.cursor] = this.craftResult.getSelectedItem();
                    if (this.cursor == 0) {
                        this.state = 101;
                        return;
                    }

                    if (this.cursor == 1) {
                        // Cleared before sending so that update only reacts to the reply to this
                        // request.
                        this.state2.hasFinal = false;
                        BasePacket connection = this.state2;
                        itemId = this.craftResult.getSelectedItem().getTypeId();
                        NetMessage packet;
                        (packet = new NetMessage()).setId(5176);
                        packet.writeShort(itemId);
                        connection.writeTo(packet);
                        // Leaving state 107 for 106 closes the picker and shows the wait bar until
                        // the reply arrives.
                        this.state = 106;
                        return;
                    }
                    break;
                case 1:
                    // Placing an auxiliary changes the price, so the mode 1 price request is sent
                    // at once.
                    this.slots[this.cursor] = this.craftResult.getSelectedItem();
                    this.sendCraftPacket();
                    return;
                case 2:
                    this.slots[this.cursor] = this.craftResult.getSelectedItem();
                    // A new blueprint asks for its material list (5152); update's hasCostList
                    // branch fills slots 2-4 and clears the auxiliaries.
                    if (this.cursor == 1) {
                        this.state2.hasCostList = false;
                        BasePacket connection = this.state2;
                        itemId = this.slots[this.cursor].getTypeId();
                        NetMessage packet;
                        (packet = new NetMessage()).setId(5152);
                        packet.writeShort(itemId);
                        connection.writeTo(packet);
                        this.state = 106;
                        return;
                    }

                    // Auxiliary slots 5-7 trigger a price refresh; equipment and other slots
                    // return to 101.
                    if (this.cursor >= 5) {
                        this.sendCraftPacket();
                        return;
                    }

                    this.state = 101;
                    return;
                case 3:
                    // In mode 3 the cursor reaches slots past 0 only after slot 0 is filled, so
                    // slots[0] is set when specialFlag is recomputed here.
                    this.slots[this.cursor] = this.craftResult.getSelectedItem();
                    if (this.slots[0].data.getWeaponType() == 1112) {
                        this.specialFlag = true;
                    } else {
                        this.specialFlag = false;
                    }

                    // New equipment makes every dependent value stale, so the type names, the
                    // material slots 1-3, the auxiliaries 4-6 and the cached price data are all
                    // dropped.
                    if (this.cursor == 0) {
                        this.filledCount = 0;
                        this.sourceName = null;
                        this.resultName = null;
                        if (this.specialFlag) {
                            this.subName = null;
                        }

                        // Clears slots 1-3 and 4-6 together, one pair each turn.
                        for (int i = 0; i < 3; ++i) {
                            this.slots[i + 1] = null;
                            this.slots[i + 4] = null;
                        }

                        // Clearing both price sources makes the mode 3 price show zero until a new
                        // type is chosen.
                        this.state2.extra = null;
                        this.state2.extraList = null;
                        this.state = 101;
                        return;
                    }

                    // An auxiliary slot (4-6) triggers a price refresh; slots 1-3 are never picked
                    // here because the picker only opens for 0 and 4 onward.
                    if (this.cursor >= 4) {
                        this.sendCraftPacket();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles keys on the confirm box (state 104). Code 1 returns to 101. Code 0 clears the mode's
     * reply flag, sends the final request and waits in 106 for update.
     */
    private void onConfirmDialog(int keyCode) {
        KeyResult result;
        if ((result = MessageBox.getConfirm().handleKey2(keyCode)).code == 1) {
            this.state = 101;
        } else if (result.code == 0) {
            switch (this.mode) {
                case 0: {
                    // Collects the type ids of the filled slots in slot order. Reaching here needs
                    // slots 0 and 1 set and at least three filled, so items[0] is the equipment
                    // and items[1] the blueprint.
                    short[] items = new short[this.countFilledSlots()];
                    byte cnt = 0;

                    for (int j = 0; j < this.slots.length; ++j) {
                        if (this.slots[j] != null) {
                            items[cnt] = this.slots[j].getTypeId();
                            ++cnt;
                        }
                    }

                    this.state2.hasMain = false;
                    BasePacket connection = this.state2;
                    // Screen.context's X and Y are written first, ahead of the two item ids.
                    short playerId = Screen.context.getX();
                    short mapId = Screen.context.getY();
                    short param1 = items[0];
                    short param2 = items[1];
                    NetMessage packet;
                    (packet = new NetMessage()).setId(5122);
                    packet.writeShort(playerId);
                    packet.writeShort(mapId);
                    packet.writeShort(param1);
                    packet.writeShort(param2);
                    connection.writeTo(packet);
                    break;
                }
                case 1: {
                    this.state2.hasReward = false;
                    // Type and key come from the mode 1 dialog's selection. Then the message
                    // writes the count of filled auxiliary slots 3-5 and a (kind, type id) pair
                    // for each in slot order. For example, with slots 3 and 5 filled it writes a
                    // count of 2 and then two pairs.
                    byte type = this.state2.listTypes[this.selectRow];
                    String key = this.state2.pairKeys[this.selectCol];
                    BasePacket connection = this.state2;
                    Item2[] selected = this.slots;
                    // The key is encoded through TimedNode with its length and written as raw
                    // bytes, while the price request uses writeString.
                    byte[] keyBytes = TimedNode.toUtf8WithLength(key);
                    NetMessage msg = new NetMessage();
                    msg.setId(5144);
                    // A 100-byte body, zero past the fields; 5142 in sendCraftPacket sends the
                    // same fields with no padding.
                    msg.setPayload(new byte[100]);
                    msg.writeByte(type);
                    msg.writeBytes(keyBytes);

                    byte count = 0;

                    for (int i = 0; i < 3; ++i) {
                        if (selected[i + 3] != null) {
                            ++count;
                        }
                    }

                    msg.writeByte(count);

                    for (int i = 0; i < 3; ++i) {
                        if (selected[i + 3] != null) {
                            msg.writeByte(selected[i + 3].getKind());
                            msg.writeShort(selected[i + 3].getTypeId());
                        }
                    }

                    connection.writeTo(msg);
                    break;
                }
                case 2: {
                    // Mode 2 sends the context X and Y, the equipment and blueprint ids, then a
                    // count and pairs for auxiliary slots 5-7.
                    this.state2.hasCost = false;
                    BasePacket connection = this.state2;
                    short playerId = Screen.context.getX();
                    short mapId = Screen.context.getY();
                    Item2[] items = this.slots;
                    NetMessage packet;
                    (packet = new NetMessage()).setId(5156);
                    packet.writeShort(playerId);
                    packet.writeShort(mapId);
                    packet.writeShort(items[0].getTypeId());
                    packet.writeShort(items[1].getTypeId());

                    byte count = 0;

                    for (int i = 0; i < 3; ++i) {
                        if (items[i + 5] != null) {
                            ++count;
                        }
                    }

                    packet.writeByte(count);

                    for (int i = 0; i < 3; ++i) {
                        if (items[i + 5] != null) {
                            packet.writeByte(items[i + 5].getKind());
                            packet.writeShort(items[i + 5].getTypeId());
                        }
                    }

                    connection.writeTo(packet);
                    break;
                }
                case 3: {
                    // Mode 3 sends the equipment id and sourceName, then a count and pairs for
                    // auxiliary slots 4-6; specialFlag picks the message id.
                    this.state2.hasTail = false;
                    BasePacket connection = this.state2;
                    short itemId = this.slots[0].getTypeId();
                    String name = this.sourceName;
                    Item2[] items = this.slots;
                    NetMessage packet;
                    (packet = new NetMessage()).setId(this.specialFlag ? 5188 : 5172);
                    packet.writeShort(itemId);
                    packet.writeString(name);

                    byte count = 0;

                    for (int j = 0; j < 3; ++j) {
                        if (items[j + 4] != null) {
                            ++count;
                        }
                    }

                    packet.writeByte(count);

                    for (int j = 0; j < 3; ++j) {
                        if (items[j + 4] != null) {
                            packet.writeByte(items[j + 4].getKind());
                            packet.writeShort(items[j + 4].getTypeId());
                        }
                    }

                    connection.writeTo(packet);
                    break;
                }
                default:
                    break;
            }

            // Every mode, including one with no message, leaves the confirm box for the wait
            // state.
            this.state = 106;
        }

    }

    /**
     * Paints the layout, labels, price figure and slots for the mode. Render calls it under the
     * alert, confirm and wait overlays and under the mode 1 and 3 dialogs.
     */
    private void drawScreen(Graphics g) {
        byte aCount;
        byte wCount;
        byte rCost;
        byte rPay;
        switch (this.mode) {
            case 0:
                ScreenPainter.drawRoundFrame(g, 9, 9, 223, 275);
                ScreenPainter.drawFrame(g, 14, 18, 213, 199, 1514519);
                ScreenPainter.drawFrame(g, 14, 221, 213, 50, 1514519);
                // The text x of 87 is the middle of the 90-wide box at 42 and the y of 45 is the
                // middle of the 22-high box at 34, which fits 17 being Graphics.HCENTER |
                // Graphics.TOP.
                this.board.draw(g, GameConfig.halfWidth, 239, 3, 17);
                UiAssets.drawBox(g, 42, 34, 90, 22, 7232632);
                Painter.drawText(g, "待注入装备", 87, 45 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 42, 70, 90, 22, 7232632);
                Painter.drawText(g, "图纸", 87, 81 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 42, 106, 148, 22, 7232632);
                Painter.drawText(g, "注入符文之语", GameConfig.halfWidth, 117 - FontMetrics.lineHeight / 2, 17, 16777215);
                // The top two slots are painted plain first and then with hover, so the highlight
                // and label land above both frames.
                this.drawSlot(g, 155, 30, 0, false);
                this.drawSlot(g, 155, 69, 1, false);
                this.drawSlot(g, 155, 30, 0, true);
                this.drawSlot(g, 155, 69, 1, true);

                // first pass draws the slots, second pass the highlighted one and the locked marks
                for (int pass = 0; pass < 2; ++pass) {
                    // The index col + 2 + row * 3 gives 2-4 for the upper row and 5-7 for the
                    // lower row. A slot is locked when its index is greater than the equipment's
                    // socket limit plus one; for example a limit of 3 leaves 2, 3 and 4 open and
                    // crosses 5, 6 and 7.
                    for (int col = 2; col >= 0; --col) {
                        for (int row = 1; row >= 0; --row) {
                            if (this.slots[0] != null && col + 2 + row * 3 > this.slots[0].data.getSocketLimit() + 1 && pass == 1) {
                                Painter.resetClip(g);
                                g.setColor(0xFF0000);
                                g.drawLine(52 + col * 51, 140 + row * 36, 52 + col * 51 + 24, 140 + row * 36 + 24);
                                g.drawLine(52 + col * 51 + 24, 140 + row * 36, 52 + col * 51, 140 + row * 36 + 24);
                            }

                            // Pass 0 paints every frame and pass 1 only the cursor's highlight, so
                            // the label is not covered by later frames.
                            this.drawSlot(g, 51 + col * 51, 139 + row * 36, col + 2 + row * 3, pass == 1);
                        }
                    }
                }

                // Every mode except 1 draws the start hint right after the frames; mode 1 does so
                // before its slots.
                ScreenPainter.drawStartHint(g);
                return;
            case 1:
                ScreenPainter.drawRoundFrame(g, 9, 9, 223, 275);
                ScreenPainter.drawFrame(g, 14, 18, 213, 234, 1514519);
                ScreenPainter.drawFrame(g, 9, 253, 223, 30, 1514519);
                this.board.draw(g, GameConfig.halfWidth, 263, 3, 17);
                ScreenPainter.drawStartHint(g);

                // The type box is highlighted only when the cursor is -1 and no dialog is open.
                Painter.fillRect(g, 54, 42, 129, 22, 7232632);
                if (this.state == 101 && this.cursor == -1) {
                    UiAssets.drawItemsBox(g, 54, 42, 129, 22);
                }
                String icState = this.title == null ? "合成物品类型选择" : this.title;
                // The title is white (0xFFFFFF) while the type dialog is open and yellow
                // (0xFFFF00) otherwise.
                int fontColor = this.state == 111 ? 16777215 : 16776960;
                Painter.drawText(g, icState, GameConfig.halfWidth, 53 - FontMetrics.lineHeight / 2, 17, fontColor);

                UiAssets.drawBox(g, 45, 88, 148, 22, 7232632);
                Painter.drawText(g, "放入合成物品", GameConfig.halfWidth, 99 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 45, 166, 148, 22, 7232632);
                Painter.drawText(g, "辅助材料", GameConfig.halfWidth, 177 - FontMetrics.lineHeight / 2, 17, 16777215);

                // Frame 4 is the mode 1 price caption; modes 2 and 3 use frames 8 and 5 at their
                // own x.
                this.board.draw(g, 40, 234, 4);
                aCount = 0;
                wCount = 0;
                rCost = 0;
                rPay = 0;
                // The price from the auxiliary refresh (bonus) takes precedence over the base
                // price in attrs; nothing is shown while the type dialog is open or before attrs
                // arrives.
                if (this.state != 111 && this.state2.attrs != null) {
                    if (this.state2.bonus == null) {
                        aCount = this.state2.attrs.priceWhole;
                        wCount = this.state2.attrs.priceFraction;
                        rCost = this.state2.attrs.altPriceWhole;
                        rPay = this.state2.attrs.altPriceFraction;
                    } else {
                        aCount = this.state2.bonus.priceWhole;
                        wCount = this.state2.bonus.priceFraction;
                        rCost = this.state2.bonus.altPriceWhole;
                        rPay = this.state2.bonus.altPriceFraction;
                    }
                }

                // With no alternate price a single figure is drawn; otherwise both figures are
                // drawn together, starting 14 pixels further left (120 instead of 134).
                if (rCost == 0 && rPay == 0) {
                    ScreenPainter.drawDecimalNumber(g, 0, aCount, wCount, 134, 235, 16777215);
                } else {
                    ScreenPainter.drawParenthesized(g, 0, 2, aCount, wCount, rCost, rPay, 120, 235, 16777215, 65535);
                }

                // The index row * 3 + col places required slots 0-2 in the row at y 119 and
                // auxiliaries 3-5 at y 197. Required slots at or past filledCount are crossed
                // unless the dialog is open; for example filledCount 2 crosses slot 2 only.
                for (int pass = 0; pass < 2; ++pass) {
                    for (int col = 0; col < 3; ++col) {
                        int x = 55 + col * 52;

                        for (int row = 0; row < 2; ++row) {
                            int y = 119 + row * 78;
                            int index = row * 3 + col;
                            if (pass == 0) {
                                this.drawSlot(g, x, y, index, false);
                                if (index < 3 && index >= this.filledCount && this.state != 111) {
                                    drawCross(g, x, y);
                                }
                            } else if (index == this.cursor) {
                                this.drawSlot(g, x, y, index, true);
                            }
                        }
                    }
                }
                return;
            case 2:
                ScreenPainter.drawRoundFrame(g, 9, 9, 223, 275);
                ScreenPainter.drawFrame(g, 14, 18, 213, 236, 1514519);
                ScreenPainter.drawFrame(g, 9, 253, 223, 30, 1514519);
                this.board.draw(g, GameConfig.halfWidth, 263, 3, 17);
                ScreenPainter.drawStartHint(g);

                UiAssets.drawBox(g, 42, 34, 90, 22, 7232632);
                Painter.drawText(g, "待附魔装备", 87, 45 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 42, 70, 90, 22, 7232632);
                Painter.drawText(g, "图纸", 87, 81 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 42, 106, 148, 22, 7232632);
                Painter.drawText(g, "附魔材料", GameConfig.halfWidth, 117 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 42, 172, 148, 22, 7232632);
                Painter.drawText(g, "辅助材料", GameConfig.halfWidth, 183 - FontMetrics.lineHeight / 2, 17, 16777215);

                // Mode 2 does not check state: the price shows whenever costList is set, and
                // rewardList from the auxiliary refresh overrides it.
                this.board.draw(g, 35, 234, 8);
                aCount = 0;
                wCount = 0;
                rCost = 0;
                rPay = 0;
                if (this.state2.costList != null) {
                    if (this.state2.rewardList == null) {
                        aCount = this.state2.costList.priceWhole;
                        wCount = this.state2.costList.priceFraction;
                        rCost = this.state2.costList.altPriceWhole;
                        rPay = this.state2.costList.altPriceFraction;
                    } else {
                        aCount = this.state2.rewardList.priceWhole;
                        wCount = this.state2.rewardList.priceFraction;
                        rCost = this.state2.rewardList.altPriceWhole;
                        rPay = this.state2.rewardList.altPriceFraction;
                    }
                }

                if (rCost == 0 && rPay == 0) {
                    ScreenPainter.drawDecimalNumber(g, 0, aCount, wCount, 129, 235, 16777215);
                } else {
                    ScreenPainter.drawParenthesized(g, 0, 2, aCount, wCount, rCost, rPay, 115, 235, 16777215, 65535);
                }

                // All eight positions are painted plain, then the cursor's slot again with hover;
                // the mode 2 cursor always stays within 0-7.
                for (int i = 0; i < 8; ++i) {
                    this.drawSlot(g, this.slotPositions[i][0], this.slotPositions[i][1], i, false);
                }

                this.drawSlot(g, this.slotPositions[this.cursor][0], this.slotPositions[this.cursor][1], this.cursor, true);
                return;
            case 3:
                ScreenPainter.drawRoundFrame(g, 9, 9, 223, 275);
                ScreenPainter.drawFrame(g, 14, 18, 213, 236, 1514519);
                ScreenPainter.drawFrame(g, 9, 253, 223, 30, 1514519);
                this.board.draw(g, GameConfig.halfWidth, 263, 3, 17);
                ScreenPainter.drawStartHint(g);

                UiAssets.drawBox(g, 42, 34, 90, 22, 7232632);
                Painter.drawText(g, "待强化装备", 87, 45 - FontMetrics.lineHeight / 2, 17, 16777215);
                String labelText = "类型选择";
                String shownText;
                // In the special flow two boxes replace the single type box: the right one shows
                // resultName and the left one subName, each falling back to its prompt. The
                // highlight follows the dialog's own state (113 right, 110 left) or subFocused
                // when no dialog is open.
                if (this.specialFlag) {
                    Painter.fillRect(g, 120, 74, 90, 22, 7232632);
                    shownText = this.resultName != null ? this.resultName : labelText;
                    Painter.drawText(g, shownText, 165, 85 - FontMetrics.lineHeight / 2, 17, 16777215);
                    if (this.state == 111 && this.subPanel.getState() == 113) {
                        UiAssets.drawItemsBox(g, 120, 74, 90, 22);
                    }

                    labelText = "装备选择";
                    Painter.fillRect(g, 20, 74, 90, 22, 7232632);
                    shownText = this.subName != null ? this.subName : labelText;
                    Painter.drawText(g, shownText, 65, 85 - FontMetrics.lineHeight / 2, 17, 16777215);
                    if (this.state == 101 && this.subFocused) {
                        UiAssets.drawItemsBox(g, 20, 74, 90, 22);
                    }

                    if (this.state == 111 && this.subPanel.getState() == 110) {
                        UiAssets.drawItemsBox(g, 20, 74, 90, 22);
                    }
                } else {
                    Painter.fillRect(g, 54, 74, 130, 22, 7232632);
                    shownText = this.resultName != null ? this.resultName : labelText;
                    Painter.drawText(g, shownText, GameConfig.halfWidth, 85 - FontMetrics.lineHeight / 2, 17, 16777215);
                    if (this.state == 101 && this.subFocused) {
                        UiAssets.drawItemsBox(g, 54, 74, 130, 22);
                    }
                }

                UiAssets.drawBox(g, 42, 106, 148, 22, 7232632);
                Painter.drawText(g, "放入强化材料", GameConfig.halfWidth, 117 - FontMetrics.lineHeight / 2, 17, 16777215);
                UiAssets.drawBox(g, 42, 172, 148, 22, 7232632);
                Painter.drawText(g, "辅助材料", GameConfig.halfWidth, 183 - FontMetrics.lineHeight / 2, 17, 16777215);

                // The mode 3 price reads extra, overridden by extraList once the auxiliary refresh
                // replies.
                this.board.draw(g, 40, 234, 5);
                aCount = 0;
                wCount = 0;
                rCost = 0;
                rPay = 0;
                if (this.state2.extra != null) {
                    if (this.state2.extraList == null) {
                        aCount = this.state2.extra.priceWhole;
                        wCount = this.state2.extra.priceFraction;
                        rCost = this.state2.extra.altPriceWhole;
                        rPay = this.state2.extra.altPriceFraction;
                    } else {
                        aCount = this.state2.extraList.priceWhole;
                        wCount = this.state2.extraList.priceFraction;
                        rCost = this.state2.extraList.altPriceWhole;
                        rPay = this.state2.extraList.altPriceFraction;
                    }
                }

                if (rCost == 0 && rPay == 0) {
                    ScreenPainter.drawDecimalNumber(g, 0, aCount, wCount, 134, 235, 16777215);
                } else {
                    ScreenPainter.drawParenthesized(g, 0, 2, aCount, wCount, rCost, rPay, 120, 235, 16777215, 65535);
                }

                // Required slots 1-3 past filledCount are crossed when no dialog is open. In the
                // special flow they are also crossed while the dialog is open but not in its own
                // state 101. For example filledCount 1 crosses slots 2 and 3.
                for (int i = 0; i < 7; ++i) {
                    this.drawSlot(g, this.slotPositions[i][0], this.slotPositions[i][1], i, false);
                    if (i > 0 && i < 4 && i - 1 >= this.filledCount && this.state != 111) {
                        drawCross(g, this.slotPositions[i][0], this.slotPositions[i][1]);
                    } else if (i > 0 && i < 4 && i - 1 >= this.filledCount && this.state == 111 && this.mode == 3 && this.specialFlag && this.subPanel != null && this.subPanel.getState() != 101) {
                        drawCross(g, this.slotPositions[i][0], this.slotPositions[i][1]);
                    }
                }

                // No slot highlight while the type box row has focus.
                if (!this.subFocused) {
                    this.drawSlot(g, this.slotPositions[this.cursor][0], this.slotPositions[this.cursor][1], this.cursor, true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called every frame. It polls state2's reply flags and clears each one before acting, so
     * every reply is applied once. Depending on the mode it refills slots from the reply, then
     * either returns to 101 or shows the reply's message in the alert (state 103).
     */
    public final void update() {
        int i;
        switch (this.mode) {
            case 0:
                // Mode 0 only looks at replies while waiting in 106.
                if (this.state == 106) {
                    if (this.state2.hasMain) {
                        this.state2.hasMain = false;
                        // A mainKind of 0 empties all slots, restores full slotCount and the
                        // cursor, and replaces the bag entry for the returned item's type with the
                        // returned item; any other kind leaves the slots as they were. Both cases
                        // show mainName.
                        if (this.state2.mainKind == 0) {
                            for (i = 0; i < this.slots.length; ++i) {
                                this.slots[i] = null;
                            }

                            this.slotCount = (byte) this.slots.length;
                            this.cursor = 0;
                            Item2 item = this.state2.mainItem;
                            ItemManager.getInstance().replace(item.getTypeId(), item);
                        }

                        MessageBox.getAlert().setOkMessage(this.state2.mainName);
                        this.state = 103;
                    }

                    // Reply to the blueprint request: slotCount becomes 2 plus the material count.
                    // For example a count of 3 gives slotCount 5, fills slots 2-4 and leaves 5-7
                    // empty and crossed out.
                    if (this.state2.hasFinal) {
                        this.state2.hasFinal = false;
                        this.slotCount = (byte) (2 + this.state2.finalView.materialCount);

                        // Clears all old materials before copying, so a shorter list does not
                        // leave stale entries.
                        for (i = 2; i < 8; ++i) {
                            this.slots[i] = null;
                        }

                        for (i = 2; i < this.slotCount; ++i) {
                            this.slots[i] = this.state2.finalView.materials[i - 2];
                        }

                        this.state = 101;
                        return;
                    }
                }
                return;
            case 1:
                // While the type dialog is open its update runs every frame; a pendingIndex other
                // than -1 means a choice was made.
                if (this.state == 111) {
                    this.selectPanel.update();
                    if (this.selectPanel.pendingIndex != -1) {
                        this.selectRow = this.selectPanel.selectedIndex;
                        this.selectCol = this.selectPanel.pendingIndex;
                        this.title = this.selectPanel.selectedLabel;
                        // Takes the material list from attrs, clears every active slot including
                        // the auxiliaries, then copies the required materials into slots 0 onward.
                        this.filledCount = this.state2.attrs.materialCount;

                        for (i = 0; i < this.slotCount; ++i) {
                            this.slots[i] = null;
                        }

                        for (i = 0; i < this.filledCount; ++i) {
                            this.slots[i] = this.state2.attrs.materials[i];
                        }

                        this.state = 101;
                        return;
                    }
                } else if (this.state == 106) {
                    // Reply to the craft request. With rewardKind 0 it also waits for hasAttrs,
                    // returning early with hasReward still set so the next frame checks again.
                    // Then it clears all six slots and reloads the required materials from attrs.
                    if (this.state2.hasReward) {
                        if (this.state2.rewardKind == 0) {
                            if (!this.state2.hasAttrs) {
                                return;
                            }

                            this.state2.hasAttrs = false;

                            for (i = 0; i < 6; ++i) {
                                this.slots[i] = null;
                            }

                            for (i = 0; i < this.filledCount; ++i) {
                                this.slots[i] = this.state2.attrs.materials[i];
                            }
                        }

                        // Dropping bonus makes the price fall back to attrs, because the
                        // auxiliaries it priced may be gone.
                        this.state2.hasReward = false;
                        MessageBox.getAlert().setOkMessage(this.state2.rewardName);
                        this.state2.bonus = null;
                        this.state = 103;
                    }

                    // Reply to the price refresh: bonus now holds the new figures and the screen
                    // returns to input.
                    if (this.state2.hasBonus) {
                        this.state2.hasBonus = false;
                        this.state = 101;
                    }
                }
                return;
            case 2:
                // Mode 2 polls in every state. The blueprint reply clears materials 2-4 and
                // auxiliaries 5-7, drops the auxiliary price and copies costList's materials from
                // slot 2 onward.
                if (this.state2.hasCostList) {
                    this.state2.hasCostList = false;

                    for (i = 0; i < 3; ++i) {
                        this.slots[i + 2] = null;
                        this.slots[i + 5] = null;
                    }

                    this.state2.rewardList = null;

                    for (i = 0; i < this.state2.costList.materialCount; ++i) {
                        this.slots[i + 2] = this.state2.costList.materials[i];
                    }

                    this.state = 101;
                }

                // Reply to the enchant request. With costKind 0 it empties every slot and both
                // price lists; either way the result text is shown.
                if (this.state2.hasCost) {
                    this.state2.hasCost = false;
                    if (this.state2.costKind == 0) {
                        for (i = 0; i < this.slots.length; ++i) {
                            this.slots[i] = null;
                        }

                        this.state2.costList = null;
                        this.state2.rewardList = null;
                    }

                    MessageBox.getAlert().setOkMessage(this.state2.costName);
                    this.state = 103;
                }

                // Reply to the mode 2 price refresh; rewardList now holds the figures drawn over
                // costList.
                if (this.state2.hasRewardList) {
                    this.state2.hasRewardList = false;
                    this.state = 101;
                }

                return;
            case 3:
                // The dialog updates while open. In the special flow a change of its selectedName
                // replaces subName and drops resultName, slots 1-6 and filledCount, so no
                // materials from the earlier choice remain.
                if (this.state == 111) {
                    this.subPanel.update();
                    if (this.specialFlag) {
                        if (this.subName == null) {
                            if (this.subPanel.selectedName != null) {
                                this.subName = this.subPanel.selectedName;
                            }
                        } else if (!this.subName.equals(this.subPanel.selectedName)) {
                            this.subName = this.subPanel.selectedName;
                            this.resultName = null;

                            for (i = 1; i < 7; ++i) {
                                this.slots[i] = null;
                            }

                            this.filledCount = 0;
                        }
                    }

                    // When the dialog yields a result, it stores both names, reloads required
                    // slots 1-3 from extra, clears auxiliaries 4-6 and their price, and closes the
                    // dialog by returning to 101.
                    if (this.subPanel.resultName != null) {
                        this.sourceName = this.subPanel.resultName;
                        this.resultName = this.subPanel.resultType;

                        for (i = 0; i < 3; ++i) {
                            this.slots[i + 1] = null;
                        }

                        for (i = 0; i < this.state2.extra.materialCount; ++i) {
                            this.slots[i + 1] = this.state2.extra.materials[i];
                        }

                        for (i = 0; i < 3; ++i) {
                            this.slots[i + 4] = null;
                        }

                        this.filledCount = this.state2.extra.materialCount;
                        this.state2.extraList = null;
                        this.state = 101;
                    }
                }

                // Reply to the strengthen request. tailKind 0, 1 or 2 takes the else branch, 3
                // resets the whole screen, and any other value keeps the slots; every case shows
                // tailName and drops the dialog.
                if (this.state2.hasTail) {
                    this.state2.hasTail = false;
                    byte count;
                    if ((count = this.state2.tailKind) != 0 && count != 1 && count != 2) {
                        if (count == 3) {
                            for (i = 0; i < this.slots.length; ++i) {
                                this.slots[i] = null;
                            }

                            this.resultName = null;
                            this.sourceName = null;
                            this.state2.extra = null;
                            this.subPanel = null;
                            this.cursor = 0;
                            this.subFocused = false;
                            this.filledCount = 0;
                        }
                    } else {
                        // Empties every slot and puts the returned item back into slot 0. When the
                        // reply also carried a fresh list (hasExtra), it reloads slots 1-3 from
                        // extra; otherwise the type and price data are cleared so a new type must
                        // be chosen.
                        for (i = 0; i < this.slots.length; ++i) {
                            this.slots[i] = null;
                        }

                        if (this.state2.hasExtra) {
                            this.state2.hasExtra = false;
                            this.subPanel = null;
                            this.cursor = 0;
                            this.subFocused = false;
                            this.filledCount = 0;
                            this.slots[0] = this.state2.tailItem;

                            for (i = 0; i < this.state2.extra.materialCount; ++i) {
                                this.slots[i + 1] = this.state2.extra.materials[i];
                            }

                            for (i = 0; i < 3; ++i) {
                                this.slots[i + 4] = null;
                            }

                            this.filledCount = this.state2.extra.materialCount;
                            this.state2.hasExtra = false;
                            this.state2.extraList = null;
                        } else {
                            this.resultName = null;
                            this.sourceName = null;
                            this.state2.extra = null;
                            this.subPanel = null;
                            this.cursor = 0;
                            this.subFocused = false;
                            this.filledCount = 0;
                            this.slots[0] = this.state2.tailItem;
                        }
                    }

                    MessageBox.getAlert().setOkMessage(this.state2.tailName);
                    this.state2.extraList = null;
                    this.subPanel = null;
                    this.state = 103;
                }

                // Reply to the mode 3 price refresh; extraList now overrides extra in the price
                // display.
                if (this.state2.hasExtraList) {
                    this.state2.hasExtraList = false;
                    this.state = 101;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sizes the slots for the mode (8, 6, 8 or 7) and clears the handler's cached prices so
     * figures from an earlier visit are not drawn.
     */
    public final void onEnter() {
        switch (this.mode) {
            case 0:
                this.initSlots((byte) 8);
                return;
            case 1:
                this.initSlots((byte) 6);
                // Mode 1 starts on the type box, because no materials can be shown until a type is
                // chosen.
                this.cursor = -1;
                this.state2.attrs = null;
                this.state2.bonus = null;
                this.state = 101;
                return;
            case 2:
                this.initSlots((byte) 8);
                this.state2.costList = null;
                this.state2.rewardList = null;
                return;
            case 3:
                this.initSlots((byte) 7);
                this.state2.extra = null;
                this.state2.extraList = null;
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the shared handler, builds the nine four-value frames of the board sheet, with unset
     * values left at zero, over the "compose" image, and allocates a fresh slot array. It also
     * resets the cursor to 0 and the state to 101, so every screen starts in input.
     */
    private void initSlots(byte count) {
        this.state2 = MessageRouter.getRankHandler();
        SpriteSheet2 board = this.board = new SpriteSheet2();
        short[][] cellBoundsArray = new short[9][];
        short[] sa2 = new short[4];
        sa2[2] = 60;
        sa2[3] = 11;
        cellBoundsArray[0] = sa2;
        short[] sa3 = new short[4];
        sa3[0] = 61;
        sa3[2] = 22;
        sa3[3] = 11;
        cellBoundsArray[1] = sa3;
        short[] sa4 = new short[4];
        sa4[1] = 11;
        sa4[2] = 72;
        sa4[3] = 11;
        cellBoundsArray[2] = sa4;
        short[] sa5 = new short[4];
        sa5[1] = 22;
        sa5[2] = 154;
        sa5[3] = 11;
        cellBoundsArray[3] = sa5;
        short[] sa6 = new short[4];
        sa6[1] = 33;
        sa6[2] = 75;
        sa6[3] = 11;
        cellBoundsArray[4] = sa6;
        short[] sa7 = new short[4];
        sa7[0] = 78;
        sa7[1] = 33;
        sa7[2] = 76;
        sa7[3] = 11;
        cellBoundsArray[5] = sa7;
        short[] sa8 = new short[4];
        sa8[0] = 5;
        sa8[1] = 44;
        sa8[2] = 90;
        sa8[3] = 11;
        cellBoundsArray[6] = sa8;
        short[] sa9 = new short[4];
        sa9[0] = 6;
        sa9[1] = 55;
        sa9[2] = 90;
        sa9[3] = 11;
        cellBoundsArray[7] = sa9;
        short[] sa = new short[4];
        sa[1] = 66;
        sa[2] = 75;
        sa[3] = 11;
        cellBoundsArray[8] = sa;
        // The frames array is fully built before it is assigned, and the image is set right after,
        // so both are in place before any draw.
        board.frames = cellBoundsArray;
        this.board.image = UiAssets.loadUiImage("compose");
        // A new array replaces any earlier one, so items from a previous visit are not carried
        // over.
        this.slots = new Item2[count];
        this.slotCount = count;
        this.cursor = 0;
        this.state = 101;
    }

    /**
     * Modes 1 and 3 send keys to their dialog while in state 111; all other combinations dispatch
     * on state. In states 106 and 107 outside modes 0-3, and in any unknown state, keys are
     * ignored.
     */
    public final void onKey(int keyCode) {
        if (this.mode != 1 && this.mode != 3 || this.state != 111) {
            switch (this.state) {
                case 101:
                    this.handleInput(keyCode);
                    return;
                case 103:
                    // The alert closes only on code 1, returning to input.
                    if (MessageBox.getAlert().handleKey2(keyCode).code == 1) {
                        this.state = 101;
                    }
                    break;
                case 104:
                    this.onConfirmDialog(keyCode);
                    return;
                case 107:
                    this.onDialogResult(keyCode);
                    return;
                default:
                    break;
            }

            return;
        }

        // Dialog result in the special flow: code 0 with param 100 returns to the equipment slot;
        // param 101 moves to the first material slot, but only once all three names exist. Code 1
        // pops the whole screen if the dialog is in state 110 or 113 and otherwise returns to
        // input. Outside the special flow code 0 and code 1 both return to input.
        KeyResult result = null;
        if (this.mode == 1) {
            result = this.selectPanel.handleInput(keyCode);
        } else if (this.mode == 3) {
            result = this.subPanel.handleInput(keyCode);
        }

        if (result != null) {
            if (this.specialFlag) {
                if (result.code == 0) {
                    if (result.param == 100) {
                        this.subFocused = false;
                        this.cursor = 0;
                        this.state = 101;
                        return;
                    }

                    if (result.param == 101 && this.sourceName != null && this.resultName != null && this.subName != null) {
                        this.subFocused = false;
                        this.cursor = 1;
                        this.state = 101;
                        return;
                    }
                } else if (result.code == 1) {
                    if (this.subPanel.getState() != 110 && this.subPanel.getState() != 113) {
                        this.state = 101;
                        return;
                    }

                    this.pop();
                    return;
                }
            } else {
                if (result.code == 0) {
                    this.state = 101;
                    return;
                }

                if (result.code == 1) {
                    this.state = 101;
                }
            }

        }
    }

    /**
     * Key -1 is ignored. The logical key comes from TimedEventQueue.getCurrentY: 22 leaves, 48
     * confirms, 35 clears, 6 and 1 move by a row (plus or minus 3), 2 and 5 move by one. Mode 0
     * also picks on 21 or 8, and mode 1 picks when the raw keyCode is 21 or 5.
     */
    private void handleInput(int keyCode) {
        if (keyCode == -1) {
            return;
        }

        switch (this.mode) {
            case 0: {
                int key = TimedEventQueue.getCurrentY();
                if (key == 22) {
                    this.pop();
                } else if (key == 21 || key == 8) {
                    // Only the equipment and blueprint slots open the picker. The bag is filtered
                    // through accepts, and each placed item is deducted once so it cannot be
                    // offered again.
                    if (this.cursor < 2) {
                        ItemBag pack = ItemManager.getInstance().filter(this);

                        for (int i = 0; i < this.slots.length; ++i) {
                            if (this.slots[i] != null) {
                                pack.consume(this.slots[i].getTypeId(), 1);
                            }
                        }

                        this.craftResult = new PanelScreen(pack, false);
                        this.state = 107;
                    }
                } else if (key == 48) {
                    byte filled;
                    // Confirmation needs both top slots and every active slot filled, at least
                    // three in all; for example slotCount 5 needs slots 0-4.
                    if (this.slots[0] != null && this.slots[1] != null && (filled = this.countFilledSlots()) >= 3
                            && filled == this.slotCount) {
                        MessageBox.getConfirm().setArrowMessage("是否确定注入？");
                        this.state = 104;
                    }
                } else if (key == 35) {
                    // Clearing a top slot also clears every slot after it. Clearing the equipment
                    // restores full slotCount, while clearing the blueprint keeps the current
                    // count.
                    if (this.cursor < 2) {
                        for (int i = this.cursor; i < this.slots.length; ++i) {
                            this.slots[i] = null;
                        }

                        if (this.cursor == 0) {
                            this.slotCount = (byte) this.slots.length;
                        }
                    }
                } else if (key == 6) {
                    // From the top slots the cursor advances only past a filled slot, so the
                    // blueprint cannot be reached before the equipment. In the grid it moves down
                    // a row if that slot is active, otherwise one step; for example slotCount 6
                    // and cursor 3 gives 4, because 6 is not active.
                    if (this.cursor < 2) {
                        if (this.slots[this.cursor] != null) {
                            ++this.cursor;
                        }
                    } else if (this.cursor + 3 < this.slotCount) {
                        this.cursor = (byte) (this.cursor + 3);
                    } else if (this.cursor + 1 < this.slotCount) {
                        ++this.cursor;
                    }
                } else if (key == 1) {
                    // From the upper grid row (2-4) up leads to the blueprint slot, from the lower
                    // row it moves up 3, and from the blueprint it leads to the equipment.
                    if (this.cursor - 3 < 2 && this.cursor > 1) {
                        this.cursor = 1;
                    } else if (this.cursor - 3 >= 2) {
                        this.cursor = (byte) (this.cursor - 3);
                    } else if (this.cursor > 0) {
                        --this.cursor;
                    }
                } else if (key == 2) {
                    // Left moves unless the cursor is in the left column; slot 5 is the exception
                    // and goes to 4, the end of the row above.
                    if (this.cursor > 1 && ((this.cursor - 2) % 3 > 0 || this.cursor > 4)) {
                        --this.cursor;
                    }
                } else if (key == 5 && this.cursor > 1) {
                    // Right moves within a row while the next slot is active; at 4 it wraps to 5
                    // if slotCount exceeds 5.
                    if ((this.cursor - 2) % 3 < 2 && this.cursor + 1 < this.slotCount) {
                        ++this.cursor;
                    } else if (this.cursor == 4 && this.slotCount > 5) {
                        ++this.cursor;
                    }
                }
                break;
            }
            case 1: {
                int key = TimedEventQueue.getCurrentY();
                // Every key other than the raw select codes goes through the logical-key branches.
                if (keyCode != 21 && keyCode != 5) {
                    if (key == 22) {
                        this.pop();
                    } else if (key == 48) {
                        boolean enough = true;

                        // A required slot holding a -1 placeholder blocks confirmation and shows a
                        // shortage alert instead.
                        for (int i = 0; i < this.filledCount; ++i) {
                            if (this.slots[i].getTypeId() == -1) {
                                enough = false;
                                break;
                            }
                        }

                        if (enough) {
                            MessageBox.getConfirm().setArrowMessage("是否确定合成？");
                            this.state = 104;
                        } else {
                            StringBuffer sb = new StringBuffer();
                            sb.append("选择失败!");
                            sb.append("/m");
                            sb.append("材料数量不足!");
                            MessageBox.getAlert().setOkMessage(sb.toString());
                            this.state = 103;
                        }
                    } else if (key == 6) {
                        // Down goes from the type box (-1) to slot 0, and from the required row to
                        // the auxiliary below; up reverses this, going to -1 from the required
                        // row.
                        if (this.cursor == -1) {
                            this.cursor = 0;
                        } else if (this.cursor < 3) {
                            this.cursor = (byte) (this.cursor + 3);
                        }
                    } else if (key == 1) {
                        if (this.cursor >= 3) {
                            this.cursor = (byte) (this.cursor - 3);
                        } else {
                            this.cursor = -1;
                        }
                    } else if (key == 2) {
                        if (this.cursor >= 0 && this.cursor % 3 > 0) {
                            --this.cursor;
                        }
                    } else if (key == 5) {
                        if (this.cursor >= 0 && this.cursor % 3 < 2) {
                            ++this.cursor;
                        }
                    } else if (key == 35 && this.cursor >= 3 && this.slots[this.cursor] != null) {
                        this.slots[this.cursor] = null;
                        this.sendCraftPacket();
                    }
                } else if (this.cursor == -1) {
                    if (this.selectPanel == null) {
                        this.selectPanel = new ItemDialog(Screen.context, this.board, (byte) 1);
                    } else {
                        this.selectPanel.reset();
                    }

                    this.state = 111;
                } else if (this.cursor >= 3) {
                    ItemBag pack = ItemManager.getInstance().filter(this);

                    for (int i = 0; i < this.slotCount; ++i) {
                        if (this.slots[i] != null) {
                            pack.consume(this.slots[i].getTypeId(), this.slots[i].getKind());
                        }
                    }

                    this.craftResult = new PanelScreen(pack, true);
                    if (this.craftResult.getContext().size() == 0) {
                        PromptScreen prompt = PromptScreen.createActionPrompt("当前背包没有你需要的材料，是否立即去商城购买？", (byte) 1);
                        EffectManager.getInstance().addEffect(prompt);
                        this.state = 107;
                    } else {
                        this.state = 107;
                    }
                }

                // After any key the cursor is kept inside the required row's filled range. For
                // example filledCount 2 and cursor 2 gives 1; with filledCount 0 a cursor of 0
                // becomes -1, back on the type box.
                if (this.cursor < 3 && this.cursor >= this.filledCount) {
                    this.cursor = (byte) (this.filledCount - 1);
                }
                break;
            }
            case 2:
                this.handleEnchantKey(keyCode);
                break;
            case 3:
                this.handleStrengthenKey(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the backdrop and panel, then the view for the state; state 107 shows only the picker.
     * In modes 1 and 3 state 111 has no case in the switch, so the screen is drawn after it and
     * the dialog on top.
     */
    public final void render(Graphics g) {
        ScreenPainter.drawBackdrop(g, 0);
        ScreenPainter.drawPanelStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (this.state) {
            case 101:
                this.drawScreen(g);
                break;
            case 103:
                this.drawScreen(g);
                MessageBox.getAlert().draw(g);
                break;
            case 104:
                this.drawScreen(g);
                MessageBox.getConfirm().draw(g);
                break;
            case 106:
                this.drawScreen(g);
                ScreenPainter.drawWaitBarLeft(g);
                break;
            case 107:
                this.craftResult.paint(g);
                break;
            default:
                break;
        }

        if ((this.mode == 1 || this.mode == 3) && this.state == 111) {
            this.drawScreen(g);
            if (this.mode == 3) {
                this.subPanel.paint(g);
            } else if (this.mode == 1) {
                this.selectPanel.paint(g);
            }

        }
    }

    /**
     * Filter for the picker. The answer depends on the mode and the focused slot, so the same bag
     * gives different choices per slot. In mode 3, slots 1-3 accept nothing.
     */
    public final boolean accepts(Item2 item) {
        int typeId;
        switch (this.mode) {
            case 0:
                switch (this.cursor) {
                    case 0:
                        // Accepts only identified equipment (kind 1) of type 100 or 200 to 300 that has
                        // sockets and none of them used.
                        if (item.data.getKind() == 1 && ((typeId = item.data.getRank()) == 100 || typeId >= 200 && typeId <= 300) && item.data.getSocketCount() == 0 && item.data.getSocketLimit() > 0) {
                            return true;
                        }
                        break;
                    // The blueprint slot accepts only weapon type 804.
                    case 1:
                        typeId = item.data.getWeaponType();
                        if (typeId == 804) {
                            return true;
                        }
                        break;
                    // Material slots in mode 0 match rank 700, though the mode 0 picker only opens
                    // for slots 0 and 1.
                    default:
                        typeId = item.data.getRank();
                        if (typeId == 700) {
                            return true;
                        }
                        break;
                }

                return false;
            // Mode 1 tests the item's own weapon type (not item.data), accepting only 809 for any
            // slot.
            case 1:
                if (item.getWeaponType() == 809) {
                    return true;
                }
                break;
            // Mode 2 equipment must be kind 1 with rank 100 or 200-300, the blueprint weapon type
            // 805, and auxiliaries 5-7 weapon type 809.
            case 2:
                if (this.cursor == 0) {
                    if (item.data.getKind() == 1) {
                        typeId = item.data.getRank();
                        if (typeId == 100) {
                            return true;
                        }

                        if (typeId >= 200 && typeId <= 300) {
                            return true;
                        }
                    }
                } else if (this.cursor == 1) {
                    typeId = item.data.getWeaponType();
                    if (typeId == 805) {
                        return true;
                    }
                } else if (this.cursor >= 5 && item.getWeaponType() == 809) {
                    return true;
                }

                return false;
            // Mode 3 equipment must be kind 1 with rank 100, rank 200-400 or weapon type 1112; the
            // last one turns on specialFlag once placed.
            case 3:
                if (this.cursor == 0) {
                    if (item.data.getKind() == 1) {
                        typeId = item.data.getRank();
                        if (typeId == 100) {
                            return true;
                        }

                        if (typeId >= 200 && typeId <= 400) {
                            return true;
                        }

                        if (item.data.getWeaponType() == 1112) {
                            return true;
                        }
                    }
                } else if (this.cursor >= 4) {
                    if (item.getWeaponType() == 809) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Mode 2 keys. The raw codes 21 and 5 open the picker: the top slots with one unit of each
     * placed item deducted, auxiliaries 5-7 with full quantities deducted, and materials 2-4 not
     * at all.
     */
    private void handleEnchantKey(int keyCode) {
        int key = TimedEventQueue.getCurrentY();
        if (keyCode == 21 || keyCode == 5) {
            if (this.cursor < 2) {
                ItemBag pack = ItemManager.getInstance().filter(this);

                for (int i = 0; i < this.slots.length; ++i) {
                    if (this.slots[i] != null) {
                        pack.consume(this.slots[i].getTypeId(), 1);
                    }
                }

                this.craftResult = new PanelScreen(pack, false);
                this.state = 107;
                return;
            }

            if (this.cursor >= 5) {
                ItemBag pack = ItemManager.getInstance().filter(this);

                for (int i = 0; i < this.slotCount; ++i) {
                    if (this.slots[i] != null) {
                        pack.consume(this.slots[i].getTypeId(), this.slots[i].getKind());
                    }
                }

                this.craftResult = new PanelScreen(pack, true);
                if (this.craftResult.getContext().size() == 0) {
                    PromptScreen prompt = PromptScreen.createActionPrompt("当前背包没有你需要的材料，是否立即去商城购买？", (byte) 1);
                    EffectManager.getInstance().addEffect(prompt);
                    this.state = 107;
                } else {
                    this.state = 107;
                }
            }
        } else if (key == 22) {
            this.pop();
        } else {
            StringBuffer sb;
            int i;
            if (key == 48) {
                boolean enough = true;

                // Confirmation needs the equipment and the blueprint placed and no -1 placeholder
                // among materials 2-4.
                for (i = 0; i < 2; ++i) {
                    if (this.slots[i] == null) {
                        enough = false;
                        break;
                    }
                }

                for (i = 0; i < 3; ++i) {
                    if (this.slots[i + 2] != null && this.slots[i + 2].getTypeId() == -1) {
                        enough = false;
                        break;
                    }
                }

                if (enough) {
                    MessageBox.getConfirm().setArrowMessage("是否确定附魔？");
                    this.state = 104;
                } else {
                    sb = new StringBuffer();
                    sb.append("选择失败!");
                    sb.append("/m");
                    sb.append("材料不足!");
                    MessageBox.getAlert().setOkMessage(sb.toString());
                    this.state = 103;
                }
            } else if (key == 6) {
                if (this.cursor == 0) {
                    this.cursor = 1;
                    return;
                }

                if (this.cursor >= 5 || this.slots[0] == null || this.slots[1] == null) {
                    return;
                }

                this.cursor = (byte) (this.cursor + 3);
            } else if (key == 1) {
                if (this.cursor == 1) {
                    --this.cursor;
                } else if (this.cursor <= 1 || this.cursor >= 5) {
                    if (this.cursor < 5) {
                        return;
                    }

                    this.cursor = (byte) (this.cursor - 3);
                } else {
                    this.cursor = 1;
                }
            } else if (key == 2) {
                if ((this.cursor - 2) % 3 <= 0) {
                    return;
                }

                --this.cursor;
            } else if (key == 5) {
                if ((this.cursor - 2) % 3 >= 2) {
                    return;
                }

                ++this.cursor;
            } else if (key == 35) {
                if (this.cursor == 0) {
                    this.slots[this.cursor] = null;
                    return;
                }

                if (this.cursor == 1) {
                    for (i = this.cursor; i < this.slotCount; ++i) {
                        this.slots[i] = null;
                    }

                    return;
                }

                if (this.cursor < 5 || this.slots[this.cursor] == null) {
                    return;
                }

                this.slots[this.cursor] = null;
                this.sendCraftPacket();
            }

        }
    }

    /**
     * Sends a price refresh after the auxiliaries change, clearing the mode's refresh flag first
     * and then waiting in 106. Mode 0 has no price and sends nothing.
     */
    private void sendCraftPacket() {
        int i;
        switch (this.mode) {
            case 0:
                return;
            case 1: {
                byte type = this.state2.listTypes[this.selectRow];
                String key = this.state2.pairKeys[this.selectCol];
                // Mode 1 writes the type byte, the key via writeString, then the count of
                // auxiliaries 3-5 and a (kind, type id) pair for each.
                this.state2.hasBonus = false;
                BasePacket connection = this.state2;
                Item2[] selected = this.slots;
                NetMessage msg3 = new NetMessage();
                msg3.setId(5142);
                msg3.writeByte(type);
                msg3.writeString(key);

                byte count = 0;

                for (i = 0; i < 3; ++i) {
                    if (selected[i + 3] != null) {
                        ++count;
                    }
                }

                msg3.writeByte(count);

                for (i = 0; i < 3; ++i) {
                    if (selected[i + 3] != null) {
                        msg3.writeByte(selected[i + 3].getKind());
                        msg3.writeShort(selected[i + 3].getTypeId());
                    }
                }

                connection.writeTo(msg3);
                this.state = 106;
                return;
            }
            case 2: {
                this.state2.hasRewardList = false;
                BasePacket connection = this.state2;
                // Mode 2 prices by blueprint id plus auxiliaries 5-7, so slot 1 must be filled
                // before any auxiliary is placed or cleared.
                short itemId = this.slots[1].getTypeId();
                Item2[] items2 = this.slots;
                NetMessage msg2 = new NetMessage();
                msg2.setId(5154);
                msg2.writeShort(itemId);

                byte count = 0;

                for (i = 0; i < 3; ++i) {
                    if (items2[i + 5] != null) {
                        ++count;
                    }
                }

                msg2.writeByte(count);

                for (i = 0; i < 3; ++i) {
                    if (items2[i + 5] != null) {
                        msg2.writeByte(items2[i + 5].getKind());
                        msg2.writeShort(items2[i + 5].getTypeId());
                    }
                }

                connection.writeTo(msg2);
                this.state = 106;
                return;
            }
            case 3: {
                this.state2.hasExtraList = false;
                BasePacket connection = this.state2;
                short itemId = this.slots[0].getTypeId();
                // Mode 3 prices by equipment id and sourceName plus auxiliaries 4-6.
                String name = this.sourceName;
                Item2[] items = this.slots;
                NetMessage msg1 = new NetMessage();
                msg1.setId(5170);
                msg1.writeShort(itemId);
                msg1.writeString(name);

                byte count = 0;

                for (i = 0; i < 3; ++i) {
                    if (items[i + 4] != null) {
                        ++count;
                    }
                }

                msg1.writeByte(count);

                for (i = 0; i < 3; ++i) {
                    if (items[i + 4] != null) {
                        msg1.writeByte(items[i + 4].getKind());
                        msg1.writeShort(items[i + 4].getTypeId());
                    }
                }

                connection.writeTo(msg1);
                this.state = 106;
                break;
            }
            default:
                break;
        }

    }

    /**
     * Mode 3 keys, sharing the row and cursor arithmetic of mode 2 but with the type box row
     * (subFocused) between the equipment and the materials.
     */
    private void handleStrengthenKey(int keyCode) {
        int key = TimedEventQueue.getCurrentY();
        if (keyCode != 21 && keyCode != 5) {
            if (key == 48) {
                // Confirmation needs the equipment and a chosen type; any -1 placeholder among
                // slots 1 to filledCount leads to the shortage alert.
                if (this.slots[0] != null && this.sourceName != null) {
                    boolean enough = this.sourceName != null;

                    for (int i = 0; i < this.filledCount; ++i) {
                        if (this.slots[i + 1].getTypeId() == -1) {
                            enough = false;
                            break;
                        }
                    }

                    if (enough) {
                        MessageBox.getConfirm().setArrowMessage("是否确定强化？");
                        this.state = 104;
                    } else {
                        StringBuffer sb;
                        (sb = new StringBuffer()).append("选择失败!");
                        sb.append("/m");
                        sb.append("材料不足!");
                        MessageBox.getAlert().setOkMessage(sb.toString());
                        this.state = 103;
                    }
                }
            } else if (key == 22) {
                this.pop();
            } else if (key == 6) {
                // Down from the type box goes to the first material. In the special flow the
                // dialog's resultType is also cleared.
                if (this.subFocused) {
                    this.subFocused = false;
                    this.cursor = 1;
                    if (this.specialFlag && (this.subName != null) & (this.subPanel != null)) {
                        this.subPanel.resultType = null;
                    }
                } else if (this.cursor == 0) {
                    if (this.slots[0] != null) {
                        this.subFocused = true;
                        if (this.specialFlag && this.subName != null && this.subPanel != null) {
                            this.state = 111;
                        }
                    }
                } else if (this.cursor < 4 && this.slots[0] != null && this.sourceName != null) {
                    this.cursor = (byte) (this.cursor + 3);
                }
            } else if (key == 1) {
                if (this.subFocused) {
                    this.subFocused = false;
                    this.cursor = 0;
                } else if (this.cursor > 0 && this.cursor < 4) {
                    this.subFocused = true;
                    if (this.specialFlag && (this.subName != null) & (this.subPanel != null)) {
                        this.subPanel.resultName = null;
                        this.subPanel.requestClose((byte) 113);
                        this.state = 111;
                    }
                } else if (this.cursor >= 4) {
                    this.cursor = (byte) (this.cursor - 3);
                }
            } else if (key == 2) {
                if (!this.subFocused && (this.cursor - 1) % 3 > 0) {
                    --this.cursor;
                }
            } else if (key == 5) {
                if (!this.subFocused && (this.cursor - 1) % 3 < 2) {
                    ++this.cursor;
                }
            } else if (key == 35 && this.cursor >= 4 && this.slots[this.cursor] != null) {
                this.slots[this.cursor] = null;
                this.sendCraftPacket();
            }
        } else if (this.subFocused) {
            this.subPanel = new ItemDialog(Screen.context, this.slots[0], this.board, (byte) (this.specialFlag ? 3 : 2));
            this.state = 111;
        } else if (this.cursor == 0) {
            ItemBag pack = ItemManager.getInstance().filter(this);
            this.craftResult = new PanelScreen(pack, false);
            this.state = 107;
        } else if (this.cursor >= 4) {
            ItemBag pack = ItemManager.getInstance().filter(this);

            for (int i = 0; i < this.slotCount; ++i) {
                if (this.slots[i] != null) {
                    pack.consume(this.slots[i].getTypeId(), this.slots[i].getKind());
                }
            }

            this.craftResult = new PanelScreen(pack, true);
            if (this.craftResult.getContext().size() == 0) {
                PromptScreen prompt = PromptScreen.createActionPrompt("当前背包没有你需要的材料，是否立即去商城购买？", (byte) 1);
                EffectManager.getInstance().addEffect(prompt);
                this.state = 107;
            } else {
                this.state = 107;
            }
        }

        // Keeps the cursor within the filled materials. For example filledCount 2 and cursor 3
        // gives 2; filledCount 0 and cursor 1 gives 0, back on the equipment slot.
        if (this.cursor < 4 && this.cursor > 0 && this.cursor >= this.filledCount) {
            this.cursor = this.filledCount;
        }

    }

    /**
     * Modes 1-3 rebuild the filtered picker with placed quantities deducted. Each -1 placeholder
     * then takes the type id of a bag item found by its description and kind, if one exists. Mode
     * 0 does nothing here.
     */
    public final void onExit() {
        switch (this.mode) {
            case 1:
            case 2:
            case 3:
                ItemBag pack = ItemManager.getInstance().filter(this);
                int i;
                for (i = 0; i < this.slotCount; ++i) {
                    if (this.slots[i] != null) {
                        pack.consume(this.slots[i].getTypeId(), this.slots[i].getKind());
                    }
                }

                this.craftResult = new PanelScreen(pack, true);
                for (i = 0; i < this.slotCount; ++i) {
                    Item2 realItem;
                    if (this.slots[i] != null && this.slots[i].getTypeId() == -1 && (realItem = ItemManager.getInstance().findByName(this.slots[i].data.getDescription(), this.slots[i].getKind())) != null) {
                        this.slots[i].setTypeId(realItem.getTypeId());
                    }
                }
                break;
            default:
                break;
        }

    }
}
