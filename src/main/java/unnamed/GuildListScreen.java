/*
 * Lists guilds received from the server and lets the player sort them by one of three columns,
 * view one guild's details, or ask to join it. A state number drives everything: onKey acts on the
 * result of whatever ScreenManager has on top, update polls the flags on the shared GuildState
 * handler for server replies, and render draws the ScreenManager stack plus the detail popup. Rows
 * never move inside the data arrays; battleSlots maps each display position to a data index, and
 * every reader goes through it. The sort column and direction are kept between visits as bits in
 * the PlayerData flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildListScreen extends Screen implements SelectListener, ActionListener {

    /**
     * Shared handler object. update polls its hasBattleList and hasAnnouncement flags and clears
     * each one once it has been read.
     */
    private GuildState data = MessageRouter.getMountHandler();

    private FramedList listView;
    private String[] tabNames = {"\u4ecb\u7ecd", "\u52a0\u5165", "\u6392\u5e8f"};
    private String[] columnNames = {"\u7b49\u7ea7", "\u4eba\u6570", "\u521b\u5efa\u65f6\u95f4"};

    private byte sortMode; // 2=等级 4=人数 0=创建时间
    private byte sortOrder; // 1=升序, 0=降序

    private PopupFrame detailPopup;
    private MarkupText descriptionText;

    /**
     * This is a snapshot of battleSlots from the latest list load. Every later sort starts from it,
     * not from the last sorted order.
     */
    private short[] sortedIndex;

    /**
     * Restores the saved sort settings, requests the list with message 104, and waits in state
     * 100.
     */
    public final void onEnter() {
        PlayerData.getInstance().save();
        byte savedFlags = PlayerData.getInstance().getFlags();
        // The low three bits hold sortMode and bit 3 holds the order; for example, flags 0x0C give
        // sortMode 4 and sortOrder 1.
        sortMode = (byte) (savedFlags & 0x07);
        sortOrder = (byte) (((savedFlags & 0x08) != 0) ? 1 : 0);
        ScreenManager.getInstance().clear();
        // Clearing the flag before sending means only a reply that arrives after this request
        // moves update out of state 100.
        data.hasBattleList = false;
        BasePacket packet = data;
        NetMessage msg = new NetMessage();
        msg.setId(104);
        packet.writeTo(msg);
        // This item stays on top of the ScreenManager stack until update pops it when the reply
        // arrives.
        ScreenManager.getInstance().push(new HelpItem());
        state = 100;
    }

    public final void onKey(int keyCode) {
        KeyResult result = null;
        // In state 110 nothing is dispatched and result stays null. That case reads keyCode
        // directly, so every other case can rely on result being set.
        if (state != 110) {
            result = ScreenManager.getInstance().dispatchKey(keyCode);
        }
        switch (state) {
            case 101:
                // Code 1 leaves the screen. The order is flipped back before saving because update
                // flips it after each sort, and the flags are packed in the same layout that
                // onEnter reads.
                if (result.code == 1) {
                    pop();
                    ScreenManager.getInstance().clear();
                    sortOrder = (byte) (sortOrder == 0 ? 1 : 0);
                    byte flags = (byte) ((sortOrder << 3) | (sortMode & 0x0F));
                    PlayerData.getInstance().setFlags(flags);
                    PlayerData.getInstance().save();
                } else if (result.code == 0) {
                    // Opens the tab menu anchored at mid-screen, at the cursor's row.
                    OptionMenu.getMenu().setItems(tabNames, GameConfig.screenWidth >> 1, listView.getCursorY());
                    ScreenManager.getInstance().push(OptionMenu.getMenu());
                    state = 105;
                }
                break;
            case 103:
                if (result.code == 1) {
                    ScreenManager.getInstance().pop();
                    state = 105;
                }
                break;
            case 104:
                if (result.code == 1) {
                    ScreenManager.getInstance().pop();
                    state = 105;
                } else if (result.code == 0) {
                    // Replaces the confirmation box with the waiting item and sends message 112
                    // with the id of the guild under the cursor. State 100 then waits for
                    // hasAnnouncement.
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(new HelpItem());
                    data.hasAnnouncement = false;
                    BasePacket packet = data;
                    // The cursor is a display position, so it goes through battleSlots to reach
                    // the data index that battleIds uses.
                    int guildId = data.battleIds[data.battleSlots[listView.getCursor()]];
                    NetMessage msg = new NetMessage();
                    msg.setId(112);
                    msg.writeInt(guildId);
                    packet.writeTo(msg);
                    state = 100;
                }
                break;
            case 105: // 选项菜单状态
                if (result.code == 1) {
                    ScreenManager.getInstance().pop();
                    state = 101;
                } else if (result.code == 0) {
                    switch (result.param) {
                        case 0: { // "介绍"
                            // State 110 stops key dispatch, so only key 22 closes the popup.
                            // descriptionText is built lazily on the first render.
                            detailPopup = new PopupFrame();
                            detailPopup.setCaption(data.battleNames[data.battleSlots[listView.getCursor()]]);
                            state = 110;
                            break;
                        }
                        case 1: { // "加入"
                            StringBuffer confirmMsg = new StringBuffer();
                            confirmMsg.append("\u786e\u5b9a\u8981\u52a0\u5165[")
                                      .append(data.battleNames[data.battleSlots[listView.getCursor()]])
                                      .append("]\u516c\u4f1a\u5417?");
                            MessageBox.getAltInstance().setArrowMessage(confirmMsg.toString());
                            ScreenManager.getInstance().push(MessageBox.getAltInstance());
                            state = 104;
                            break;
                        }
                        case 2: { // "排序"
                            // Removes the option menu before showing the column list, so backing
                            // out of the list in state 107 has to push the menu again.
                            ScreenManager.getInstance().pop();
                            OptionMenu.getList().setItems(columnNames, GameConfig.screenWidth >> 1, listView.getCursorY());
                            ScreenManager.getInstance().push(OptionMenu.getList());
                            state = 107;
                            break;
                        }
                    }
                }
                break;
            case 107: // 排序选项状态
                if (result.code == 1) {
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(OptionMenu.getMenu());
                    state = 105;
                } else if (result.code == 0) {
                    switch (result.param) {
                        // The column positions map to sort keys: the first to 2 (battleTypes), the
                        // second to 4 (battleLevels), the third to 0 (battleLeaders).
                        case 0:
                            sortMode = 2;
                            break;
                        case 1:
                            sortMode = 4;
                            break;
                        case 2:
                            sortMode = 0;
                            break;
                    }
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(new HelpItem());
                    // The sort itself runs on the next update in state 106, after this waiting
                    // item is on top.
                    state = 106;
                }
                break;
            case 110:
                if (keyCode == 22) {
                    // Dropping the text forces the next popup to wrap the description of the guild
                    // then under the cursor.
                    descriptionText = null;
                    state = 105;
                }
                break;
        }
    }

    public final void update() {
        switch (state) {
            case 100:
                // Each time the list arrives, a fresh FramedList is built and sortedIndex is
                // taken again from the new data.
                if (data.hasBattleList) {
                    data.hasBattleList = false;
                    listView = new FramedList();
                    listView.setup(data.battleCount, true);
                    listView.setFrameDefault(new SpriteFrame(UiAssets.getCaption(), 12));
                    listView.setItemRenderer(this);
                    listView.setDecorPainter(this);
                    // The base order is copied once per list load. Re-sorting never stacks on the
                    // previous result.
                    if (data.battleCount > 0) {
                        // With a count of zero the snapshot keeps its old value and state 106
                        // skips sorting.
                        sortedIndex = new short[data.battleCount];
                        System.arraycopy(data.battleSlots, 0, sortedIndex, 0, data.battleCount);
                    }
                    state = 106;
                } else if (data.hasAnnouncement) {
                    // Reply to the join request: the waiting item is popped and the server text is
                    // shown in an OK box. Closing that box in state 103 returns to the option
                    // menu.
                    data.hasAnnouncement = false;
                    ScreenManager.getInstance().pop();
                    MessageBox.getInstance().setOkMessage(data.announcementText);
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    state = 103;
                }
                break;
            case 106:
                // Each branch is an insertion sort that moves the key array and the slot array
                // together, so each slot follows its key. With sortOrder 1 an element shifts while
                // its left neighbour is strictly larger, which gives ascending order with ties
                // kept in place. With 0 it shifts while the neighbour is smaller or equal, which
                // gives descending order with ties reversed. For example, levels [3,1,2] with
                // order 1 end as [1,2,3].
                if (data.battleCount > 0) {
                    switch (sortMode) {
                        case 4: {
                            short[] levels = new short[data.battleCount];
                            System.arraycopy(data.battleLevels, 0, levels, 0, data.battleCount);
                            short[] indices = new short[data.battleCount];
                            System.arraycopy(sortedIndex, 0, indices, 0, data.battleCount);
                            byte order = sortOrder;
                            short[] levelArr = levels;
                            short[] indexArr = indices;
                            for (int i = 1; i < levelArr.length; i++) {
                                short currentLevel = levelArr[i];
                                short currentIndex = indexArr[i];
                                int j = i;
                                while (j > 0 && (order == 1 ? levelArr[j - 1] > currentLevel : levelArr[j - 1] <= currentLevel)) {
                                    levelArr[j] = levelArr[j - 1];
                                    indexArr[j] = indexArr[j - 1];
                                    j--;
                                }
                                levelArr[j] = currentLevel;
                                indexArr[j] = currentIndex;
                            }
                            // The sorted slots replace battleSlots, so paintItem, the detail popup
                            // and the join request all see the new order.
                            data.battleSlots = indices;
                            break;
                        }
                        case 2: {
                            byte[] types = new byte[data.battleCount];
                            System.arraycopy(data.battleTypes, 0, types, 0, data.battleCount);
                            short[] indices = new short[data.battleCount];
                            System.arraycopy(sortedIndex, 0, indices, 0, data.battleCount);
                            byte order = sortOrder;
                            short[] indexArr = indices;
                            byte[] typeArr = types;
                            for (int i = 1; i < typeArr.length; i++) {
                                byte currentType = typeArr[i];
                                short currentIndex = indexArr[i];
                                int j = i;
                                while (j > 0 && (order == 1 ? typeArr[j - 1] > currentType : typeArr[j - 1] <= currentType)) {
                                    typeArr[j] = typeArr[j - 1];
                                    indexArr[j] = indexArr[j - 1];
                                    j--;
                                }
                                typeArr[j] = currentType;
                                indexArr[j] = currentIndex;
                            }
                            data.battleSlots = indices;
                            break;
                        }
                        case 0: {
                            short[] indices = new short[data.battleCount];
                            System.arraycopy(sortedIndex, 0, indices, 0, data.battleCount);
                            GuildRank[] ranks = new GuildRank[data.battleCount];
                            for (short i = 0; i < data.battleCount; i++) {
                                // Each leader string is read as three numbers, from characters
                                // 0–3, 5–6 and 8–9, and GuildRank.isGreaterThan compares them in
                                // that order.
                                ranks[i] = new GuildRank(this,
                                    Short.parseShort(data.battleLeaders[i].substring(0, 4)),
                                    Byte.parseByte(data.battleLeaders[i].substring(5, 7)),
                                    Byte.parseByte(data.battleLeaders[i].substring(8, 10)));
                            }
                            byte order = sortOrder;
                            short[] indexArr = indices;
                            GuildRank[] rankArr = ranks;
                            for (int i = 1; i < rankArr.length; i++) {
                                GuildRank currentRank = rankArr[i];
                                short currentIndex = indexArr[i];
                                int j = i;
                                // Same shift rule as the numeric cases, with isGreaterThan taking
                                // the place of the > comparison.
                                while (j > 0 && (order == 1 ? rankArr[j - 1].isGreaterThan(currentRank) : !rankArr[j - 1].isGreaterThan(currentRank))) {
                                    rankArr[j] = rankArr[j - 1];
                                    indexArr[j] = indexArr[j - 1];
                                    j--;
                                }
                                rankArr[j] = currentRank;
                                indexArr[j] = currentIndex;
                            }
                            data.battleSlots = indices;
                            break;
                        }
                    }
                    // Pops the waiting item, then flips the order so that choosing a column again
                    // sorts it the other way.
                    ScreenManager.getInstance().pop();
                    sortOrder = (byte) (sortOrder == 0 ? 1 : 0);
                } else {
                    ScreenManager.getInstance().pop();
                }
                state = 101;
                // The list goes back on top of the stack, and state 101 handles its key results.
                ScreenManager.getInstance().push(listView);
                break;
        }
    }

    public final void render(Graphics g) {
        ScreenManager.getInstance().drawAll(g);

        // The hint is skipped while waiting for the list or for a sort.
        if (state != 100 && state != 106) {
            ScreenPainter.drawStartHint(g);
        }
        if (state == 110) { // 详情弹窗
            detailPopup.paint(g);
            ScreenPainter.drawStartHint(g);

            ScreenPainter.drawBorderedRect(g, 13, 42, 214, 240, 0x232D28, 0xFF);

            // Text starts 10 pixels inside the popup box and wraps to the box width minus 20.
            int x = detailPopup.boxX + 10;
            int y = detailPopup.boxY + 20;
            int w = detailPopup.boxWidth - 20;

            Painter.drawText(g, "\u7b49\u7ea7: ", x, y, 0xC957);
            Painter.drawText(g, data.battleTypes[data.battleSlots[listView.getCursor()]] + "", x + FontMetrics.charWidth * 3, y, 0xFFFFFF);
            y += FontMetrics.lineHeight;

            Painter.drawText(g, "\u4f1a\u957f: ", x, y, 0xC957);
            Painter.drawText(g, data.battleRewards[data.battleSlots[listView.getCursor()]] + "", x + FontMetrics.charWidth * 3, y,
                Unit.tierColor(data.battleStates[data.battleSlots[listView.getCursor()]]));
            y += FontMetrics.lineHeight;

            Painter.drawText(g, "\u4f1a\u5458: ", x, y, 0xC957);
            Painter.drawText(g, data.battleLevels[data.battleSlots[listView.getCursor()]] + "", x + FontMetrics.charWidth * 3, y, 0xFFFFFF);
            // The unit is placed right after the number: for 25 members digitCount gives 2, so the
            // unit starts 5 character widths from x.
            Painter.drawText(g, "\u4eba", x + FontMetrics.charWidth * (3 + FontMetrics.digitCount(data.battleLevels[data.battleSlots[listView.getCursor()]])), y, 0xFFFFFF);
            y += FontMetrics.lineHeight;

            Painter.drawText(g, "\u6210\u7acb\u65f6\u95f4: ", x, y, 0xC957);
            Painter.drawText(g, data.battleLeaders[data.battleSlots[listView.getCursor()]] + "", x + FontMetrics.charWidth * 5, y, 0xFFFFFF);

            y += FontMetrics.lineHeight << 1;
            Painter.drawText(g, "\u516c\u4f1a\u4ecb\u7ecd: ", x, y, 0xC957);

            y += FontMetrics.lineHeight;
            // Built once each time the popup opens and then reused, since render runs on every
            // frame.
            if (descriptionText == null) {
                descriptionText = MarkupText.create(data.battleTargets[data.battleSlots[listView.getCursor()]], FontMetrics.font, w);
            }
            descriptionText.drawAll(g, x + 10, y, FontMetrics.lineHeight, 0xFDC363);
            Painter.resetClip(g);

            g.setColor(0x999999);
            g.fillRect(x, 260, w, 1);
        }
    }

    /**
     * Draws the caption sprites at the same x offsets (0, 80, 140 and 170) that paintItem uses for
     * its columns.
     */
    public final void paintDecor(Graphics g, int x, int y) {
        SpriteSheet2 caption = UiAssets.getLineCaption();
        caption.draw(g, x, y, 42);
        caption.draw(g, x + 80, y, 45);
        caption.draw(g, x + 140, y, 2);
        caption.draw(g, x + 170, y, 5);
    }

    /**
     * index is a display row, and battleSlots turns it into the data index for every column read.
     */
    public final void paintItem(Graphics g, int index, int x, int y) {
        Painter.drawText(g, data.battleNames[data.battleSlots[index]], x, y, 0xFFFFFF);
        Painter.drawText(g, data.battleRewards[data.battleSlots[index]], x + 80, y,
            Unit.tierColor(data.battleStates[data.battleSlots[index]]));
        Painter.drawText(g, data.battleTypes[data.battleSlots[index]] + "", x + 140, y, 0xFFFFFF);
        Painter.drawText(g, data.battleLevels[data.battleSlots[index]] + "", x + 170, y, 0xFFFFFF);
    }
}
