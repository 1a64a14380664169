/*
 * Ranking screen with six tabs whose rows come from a server reply and whose selected row opens an
 * option menu. onEnter sets busy, and loadGuild sends a request for the current tab through the
 * shared channel handler, pushes a HelpItem and sets state 100. update polls until the reply is
 * ready, then builds a FramedList that calls back into this class for column headers, rows and
 * footer, puts the player's own value and rank in a HintOverlay, and sets state 102. onKey routes
 * keys by state: 102 is the tab bar, 101 the list, 105 and viewMenuState the row menus, 106 waits
 * for a guild detail reply, 103 shows a message box and 111 runs an embedded panel. render draws
 * the parts that belong to the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 排行榜界面 — 多个标签页。
 * <p>
 * 标签页: 6 个 (等级排行、财富排行、PK值排行、击杀值排行、荣誉值排行、公会排行)<br>
 * 排名数据以 FramedList 展示，选中列表项时弹出选项菜单。<br>
 * 实现 MenuActionListener、SelectListener、ActionListener 用于列表的
 * 底部滚动文本、列标题和数据项渲染。
 */
public final class GuildScreen extends Screen implements MenuActionListener, SelectListener, ActionListener
{
    /** 列表子项菜单选项标签 */
    private String[] rankLabels = {"\u804a\u5929", "\u67e5\u770b", "\u597d\u53cb" };
    /** 公会标签页子项菜单选项标签 */
    private String[] viewLabels = {"\u67e5\u770b" };

    /** 公会标签页选项菜单打开时的状态值 */
    private byte viewMenuState = 14;

    /** 当前标签页索引 */
    private byte tab;

    /** 响应数据 */
    private ServerMessage info;
    /**
     * Guild record of the selected row on the guild tab, read when the detail reply arrives in
     * state 106.
     */
    private QuestTemplate rank;

    /**
     * Summary line for the player's own standing, rebuilt on each load for the current tab.
     */
    private StringBuffer text;

    /** 排行列表 */
    private FramedList list;
    /** 内嵌子面板 */
    private BasePanel2 panel;
    private boolean confirmed = false;  // 已打开 BattleFlowScreen，不再绘制选项菜单

    /** 标签页图标页码索引 */
    public byte[] tabIcons = {17, 111, 112, 113, 114, 11 };

    /**
     * 获取当前标签页索引
     */
    public final byte getTab() { return tab; }

    /**
     * 界面更新回调。
     * 在 state=100 时加载数据，在 state=111 时委托子面板，
     * 在 state=106 时等待公会信息响应。
     */
    public final void update() {
        // Polls the channel handler's ready flag; clearing it means the list is built once per
        // reply.
        if (state == 100) {
            if (info.ready) {
                info.ready = false;
                // Drops the HelpItem pushed by loadGuild and any list from an earlier tab before
                // the new list is pushed.
                ScreenManager.getInstance().clear();
                list = new FramedList();
                // The list is sized to entryCount; for an empty reply the two trailing arguments
                // become 0 and false.
                list.setupFull(info.entryCount, true, true, info.entryCount > 0 ? 1 : 0, info.entryCount > 0);
                list.setDecorPainter(this);
                list.setItemRenderer(this);
                list.setFooterPainter(this);
                // Cursor -1 shows no highlighted row while focus is on the tab bar; focus moves to
                // the list by setting the cursor to the first visible row.
                list.setCursor((short) -1);
                ScreenManager.getInstance().push(list);
                text = new StringBuffer();
                switch (tab) {
                case 0:
                    // Each tab shows a different value (tab 0 valueJ, 1 valueK, 2 valueL, 3
                    // valueM, 4 valueN, 5 label and valueP). extraA 0 selects a fixed text in
                    // place of the rank number.
                    if (info.extraA == 0)
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      \u7b49\u7ea7:").append(info.valueJ).append("     \u540d\u6b21:\u672a\u77e5").toString());
                    else
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      \u7b49\u7ea7:").append(info.valueJ).append("     \u540d\u6b21:").append(info.extraA).toString());
                    break;
                case 1:
                    if (info.extraA == 0)
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      \u8d22\u5bcc:").append(info.valueK).append("\u91d1     \u540d\u6b21:")
                            .append("\u672a\u77e5").toString());
                    else
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      \u8d22\u5bcc:").append(info.valueK).append("\u91d1     \u540d\u6b21:")
                            .append(info.extraA).toString());
                    break;
                case 2:
                    if (info.extraA == 0)
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      PK\u503c:").append(info.valueL).append("     \u540d\u6b21:")
                            .append("\u672a\u77e5").toString());
                    else
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      PK\u503c:").append(info.valueL).append("     \u540d\u6b21:")
                            .append(info.extraA).toString());
                    break;
                case 3:
                    if (info.extraA == 0)
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      \u51fb\u6740\u503c:").append(info.valueM).append("     \u540d\u6b21:")
                            .append("\u672a\u77e5").toString());
                    else
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("      \u51fb\u6740\u503c:").append(info.valueM).append("     \u540d\u6b21:")
                            .append(info.extraA).toString());
                    break;
                case 4:
                    if (info.extraA == 0)
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("     \u8363\u8a89\u503c:").append(info.valueN).append("     \u540d\u6b21:")
                            .append("\u672a\u77e5").toString());
                    else
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("     \u8363\u8a89\u503c:").append(info.valueN).append("     \u540d\u6b21:")
                            .append(info.extraA).toString());
                    break;
                case 5:
                    if (info.extraA == 0)
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("     \u516c\u4f1a:").append(info.label).append("     \u4eba\u6570:").append(info.valueP)
                            .append("     \u540d\u6b21:").append("\u672a\u77e5").toString());
                    else
                        text.append(new StringBuffer().append(GameWorld.getInstance().getPlayer().getProfile().name)
                            .append("     \u516c\u4f1a:").append(info.label).append("     \u4eba\u6570:").append(info.valueP)
                            .append("     \u540d\u6b21:").append(info.extraA).toString());
                    break;
                }
                // The hint goes below the list: y = 70 + (lineHeight + 8) * (pageSize + 1). For
                // example, lineHeight 12 and pageSize 8 give 70 + 20 * 9 = 250.
                HintOverlay.getInstance().showSingle(text.toString(), 20, 70 + (FontMetrics.lineHeight + 8) * (list.getPageSize() + 1), 200, FontMetrics.lineHeight);
                state = 102;
            }
        } else if (state == 111)
            panel.update();
        else if (state == 106 && MessageRouter.getMountHandler().hasStatus) {
            MessageRouter.getMountHandler().hasStatus = false;
            // Result 1 pops the HelpItem and shows a message box saying no guild was found.
            if (MessageRouter.getMountHandler().statusType == 1)
            {
                // Status 1 removes the waiting HelpItem and reports that no guild was found;
                // status 0 builds the detail text.
                ScreenManager.getInstance().pop();
                MessageBox.getInstance().setOkMessage("\u672a\u627e\u5230\u516c\u4f1a"); // 未找到公会
                state = 103;
            }
            else if (MessageRouter.getMountHandler().statusType == 0)
            {
                ScreenManager.getInstance().pop();
                // Guild fields come from the row under the cursor; only statusIndex and
                // statusLabel come from the reply.
                rank = info.entries[list.getCursor()].subItem;
                StringBuffer buf = new StringBuffer();
                buf.append(new StringBuffer("\u3010").append(rank.title).append("\u3011").append("/m") // 【公会名】
                    .append("\u7b49\u7ea7: ").append(rank.sortOrder).append("/m") // 等级:
                    .append("\u4eba\u6570: ").append(rank.iconIndex).append("/").append(rank.priceIndex).append("/m") // 人数: x/y
                    .append("\u4f1a\u957f: ").append(rank.description).append("/m") // 会长:
                    .append("\u79ef\u5206: ").append(MessageRouter.getMountHandler().statusIndex).append("/m").toString()); // 积分:
                // The description section is added only when the reply's label is non-empty.
                if (MessageRouter.getMountHandler().statusLabel.length() != 0) {
                    buf.append("\u516c\u4f1a\u63cf\u8ff0:/m"); // 公会描述:
                    buf.append(MarkupText.itemTextTag(51543, MessageRouter.getMountHandler().statusLabel));
                }
                MessageBox.getInstance().setOkMessage(buf.toString());
                // State 103 shows the message box; closing it returns to the list in state 101.
                state = 103;
            }
        }
    }

    /**
     * 界面进入回调。
     * 加载对应标签页的响应数据。
     */
    public final void onEnter() {
        // Marks the game busy while the first request is outstanding.
        GameStateManager.getInstance().setBusy(true);
        loadGuild();
        // Registers this screen's tab icons with ScreenPainter, whose page index drives tab in the
        // tab-bar key handling.
        ScreenPainter.loadPages(tabIcons);
    }

    private void loadGuild()
    {
        // info is the shared channel handler; the same object sends the request and later reports
        // ready, entryCount and entries.
        info = MessageRouter.getChannelHandler();
        ScreenManager.getInstance().push(new HelpItem());
        NetMessage msg = new NetMessage();
        // The request kind is the tab index, so each tab asks for its own ranking.
        msg.setKind(tab);
        msg.setId(51);
        info.writeTo(msg);
        state = 100;
    }

    /**
     * 界面按键回调。
     * - state=102: 标签切换, 翻页, 返回
     * - state=101: 列表内滚动和菜单唤出
     * - state=105: 列表子项菜单 -> 聊天/查看/好友
     * - viewMenuState: 公会子项菜单 -> 查看公会信息
     * - state=111: 内嵌子面板
     * - state=103: 消息框
     */
    public final void onKey(int keyCode) {
        KeyResult result;

        if (state == 102) {
            // tab is re-read after every key so a page switch updates it before the param checks
            // below.
            result = ScreenPainter.handlePageCommand(keyCode);
            tab = ScreenPainter.getPageIndex();
            if (result.code == 1) {
                ScreenManager.getInstance().clear();
                pop();
            } else if (result.code == 0) {
                // Params 101 and 97 move focus into the list only when the reply has rows; 98 and
                // 99 clear the stack and reload for the new tab.
                if (result.param == 101 || result.param == 97) {
                    if (tab < 6 && info.entryCount > 0) {
                        list.setCursor(list.getFirstVisible());
                        state = 101;
                    }
                } else if (result.param == 98) {
                    ScreenManager.getInstance().clear();
                    loadGuild();
                } else if (result.param == 99) {
                    ScreenManager.getInstance().clear();
                    if (tab < 6)
                        loadGuild();
                }
            }
        } else if (state == 101) {
            // Key 3 on the top row hands focus back to the tab bar.
            if (keyCode == 3 && list.getCursor() == 0) {
                list.setCursor((short) -1);
                state = 102;
                return;
            }
            // Other keys go to the top of the screen stack, the FramedList; code 1 leaves the
            // list, code 0 means a row was chosen.
            result = ScreenManager.getInstance().dispatchKey(keyCode);
            if (result.code == 1) {
                list.setCursor((short) -1);
                state = 102;
            } else if (result.code == 0) {
                // The guild tab gets a one-item menu in state viewMenuState (14); other tabs get
                // the three-item menu in state 105. Both open at half the screen width, level with
                // the cursor row.
                if (tab == 5)
                {
                    OptionMenu.getMenu().setItems(viewLabels, GameConfig.screenWidth >> 1, list.getCursorY());
                    state = viewMenuState;
                }
                else
                {
                    OptionMenu.getMenu().setItems(rankLabels, GameConfig.screenWidth >> 1, list.getCursorY());
                    state = 105;
                }
            }
        } else if (state == 105) {
            if ((result = OptionMenu.getMenu().handleKey2(keyCode)).code == 1)
                state = 101;
            else if (result.code == 0) {
                int selected = result.param;
                // The chosen action acts on the row under the list cursor.
                RewardEntry entry = info.entries[list.getCursor()];
                if (selected == 0) { /* 聊天 */
                    MessageForm.setTarget(entry.id, entry.name);
                    MessageForm.setMode(3);
                    MessageForm.setType((byte) 1);
                    MessageForm.getInstance().showForm();
                    panel = MessageForm.getInstance();
                    state = 111;
                } else if (selected == 1) { /* 查看 */
                    // State stays 105 while BattleFlowScreen is pushed, so confirmed hides the
                    // option menu in render; onExit resets it.
                    confirmed = true;
                    BattleFlowScreen bs = new BattleFlowScreen(entry.id,
                            (byte) 0x05, GameConfig.screenWidth >> 1, list.getCursorY());
                    push(bs);
                } else if (selected == 2) { /* 好友 */
                    panel = new FriendActionPanel((byte) 0, entry.id, entry.name);
                    state = 111;
                }
            }
        } else if (state == viewMenuState) {
            if ((result = OptionMenu.getMenu().handleKey2(keyCode)).code == 1)
                state = 101;
            else if (result.code == 0) {
                int selected = result.param;
                RewardEntry entry = info.entries[list.getCursor()];
                if (selected == 0) { /* 查看 */
                    // Asks the mount handler for the guild's details keyed by the row's shortC,
                    // shows a HelpItem, and waits in state 106, where update handles the reply.
                    NetMessage msg = new NetMessage();
                    msg.setId('\u1306');
                    msg.writeShort(entry.shortC);
                    MessageRouter.getMountHandler().writeTo(msg);
                    ScreenManager.getInstance().push(new HelpItem());
                    state = 106;
                }
            }
        } else if (state == 111) {
            // When the panel finishes, the hidden screens are shown again and focus returns to the
            // list.
            if (panel.handleInput(keyCode).code == 1) {
                ScreenManager.getInstance().showAll(true);
                state = 101;
            }
        } else if (state == 103) {
            result = MessageBox.getInstance().handleKey2(keyCode);
            if (result.code == 1)
                state = 101;
        }
    }

    /**
     * 界面退出回调。
     * 重置确认标记，加载标签页图标并恢复标签页索引。
     */
    public final void onExit() {
        // Re-registers the tab icons and page index so ScreenPainter matches this screen's tab.
        confirmed = false;
        ScreenPainter.loadPages(tabIcons);
        ScreenPainter.setPageIndex(tab);
    }

    /**
     * 底部区域渲染回调 (MenuActionListener)。
     * 绘制底部滚动文本。
     */
    public final void paintFooter(Graphics g, int x, int y)
    {
        // The hint text exists only after the reply is loaded, so nothing is painted while still
        // in state 100.
        if (state != 100) {
            HintOverlay.getInstance().paint(g);
        }
    }

    /**
     * 界面渲染回调。
     * 绘制标签条、FramedList、启动提示和内嵌菜单。
     */
    public final void render(Graphics g) {
        // The tab bar is drawn highlighted only while it has focus (state 102).
        ScreenPainter.drawTabBar(g, state == 102);
        ScreenManager.getInstance().drawAll(g);
        if (state != 100) {
            ScreenPainter.drawStartHint(g);
        }
        // The row menu is drawn only while no BattleFlowScreen has been opened from it.
        if (state == 105 && !confirmed) {
            OptionMenu.getMenu().draw(g);
        }
        if (state == viewMenuState) {
            OptionMenu.getMenu().draw(g);
        }
        if (state == 103)
            MessageBox.getInstance().draw(g);
        if (state == 111)
            panel.paint(g);
    }

    /**
     * 装饰区域渲染回调 (SelectListener)。
     * 绘制每个标签页对应的列标题。
     */
    public final void paintDecor(Graphics g, int decorX, int decorY) {
        // Draws column header frames; the x offsets match those used for the same tab's rows, e.g.
        // tab 0 at +0, +50 and +150.
        SpriteSheet2 uiRes = UiAssets.getLineCaption();
        if (tab == 0) {
            uiRes.draw(g, decorX, decorY, 16);
            uiRes.draw(g, decorX + 50, decorY, 0);
            uiRes.draw(g, decorX + 150, decorY, 2);
        } else if (tab == 1) {
            uiRes.draw(g, decorX, decorY, 16);
            uiRes.draw(g, decorX + 50, decorY, 0);
            uiRes.draw(g, decorX + 150, decorY, 21);
        } else if (tab == 2) {
            uiRes.draw(g, decorX, decorY, 16);
            uiRes.draw(g, decorX + 50, decorY, 0);
            uiRes.draw(g, decorX + 140, decorY, 17);
        } else if (tab == 3) {
            uiRes.draw(g, decorX, decorY, 16);
            uiRes.draw(g, decorX + 50, decorY, 0);
            uiRes.draw(g, decorX + 140, decorY, 18);
        } else if (tab == 4) {
            uiRes.draw(g, decorX, decorY, 16);
            uiRes.draw(g, decorX + 40, decorY, 0);
            uiRes.draw(g, decorX + 145, decorY, 19);
        } else if (tab == 5) {
            uiRes.draw(g, decorX, decorY, 16);
            uiRes.draw(g, decorX + 40, decorY, 0);
            uiRes.draw(g, decorX + 110, decorY, 2);
            uiRes.draw(g, decorX + 160, decorY, 5);
        }
    }

    /**
     * 列表项渲染回调 (ActionListener)。
     * 根据当前标签页渲染对应类型的列表项文本。
     *
     * @param g     图形上下文
     * @param index 项目索引
     * @param posX  X坐标
     * @param posY  Y坐标
     */
    public final void paintItem(Graphics g, int index, int posX, int posY) {
        RewardEntry chatEntry;

        if (tab == 0) {
            chatEntry = info.entries[index];
            // The first column is the 1-based position, so row index 0 shows 1.
            Painter.drawText(g, new StringBuffer().append(index + 1).toString(), posX, posY, 16766720);
            Painter.drawText(g, chatEntry.name, posX + 50, posY, Unit.tierColor(chatEntry.kind));
            Painter.drawText(g, new StringBuffer().append(chatEntry.valueA).toString(), posX + 150, posY, 16766720);
        } else if (tab == 1) {
            chatEntry = info.entries[index];
            Painter.drawText(g, new StringBuffer().append(index + 1).toString(), posX, posY, 16766720);
            Painter.drawText(g, chatEntry.name, posX + 50, posY, Unit.tierColor(chatEntry.kind));
            // Tab 1 shows starLevel(valueB) as 1 to 6 asterisks; any other level leaves the column
            // empty.
            int starLevel = FontMetrics.starLevel(chatEntry.valueB);
            switch (starLevel) {
            case 1:
                Painter.drawText(g, "*", posX + 150, posY, 16766720);
                break;
            case 2:
                Painter.drawText(g, "**", posX + 150, posY, 16766720);
                break;
            case 3:
                Painter.drawText(g, "***", posX + 150, posY, 16766720);
                break;
            case 4:
                Painter.drawText(g, "****", posX + 150, posY, 16766720);
                break;
            case 5:
                Painter.drawText(g, "*****", posX + 150, posY, 16766720);
                break;
            case 6:
                Painter.drawText(g, "******", posX + 150, posY, 16766720);
                break;
            }
        } else if (tab == 2) {
            chatEntry = info.entries[index];
            Painter.drawText(g, new StringBuffer().append(index + 1).toString(), posX, posY, 16766720);
            Painter.drawText(g, chatEntry.name, posX + 50, posY, Unit.tierColor(chatEntry.kind));
            Painter.drawText(g, new StringBuffer().append(chatEntry.shortA).toString(), posX + 150, posY, 16766720);
        } else if (tab == 3) {
            chatEntry = info.entries[index];
            Painter.drawText(g, new StringBuffer().append(index + 1).toString(), posX, posY, 16766720);
            Painter.drawText(g, chatEntry.name, posX + 50, posY, Unit.tierColor(chatEntry.kind));
            Painter.drawText(g, new StringBuffer().append(chatEntry.shortB).toString(), posX + 150, posY, 16766720);
        } else if (tab == 4) {
            chatEntry = info.entries[index];
            Painter.drawText(g, new StringBuffer().append(index + 1).toString(), posX, posY, 16766720);
            Painter.drawText(g, chatEntry.name, posX + 40, posY, Unit.tierColor(chatEntry.kind));
            Painter.drawText(g, new StringBuffer().append(chatEntry.intC).toString(), posX + 145, posY, 16766720);
        } else if (tab == 5) {
            chatEntry = info.entries[index];
            Painter.drawText(g, new StringBuffer().append(index + 1).toString(), posX, posY, 16766720);
            // Guild rows read the nested subItem, the same record that supplies title, sortOrder
            // and iconIndex to the detail message in state 106.
            Painter.drawText(g, chatEntry.subItem.title, posX + 40, posY, 16766720);
            Painter.drawText(g, new StringBuffer().append(chatEntry.subItem.sortOrder).toString(), posX + 110, posY, 16766720);
            Painter.drawText(g, new StringBuffer().append(chatEntry.subItem.iconIndex).toString(), posX + 160, posY, 16766720);
        }
    }
}
