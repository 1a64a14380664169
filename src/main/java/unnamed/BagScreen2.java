/*
 * Drives the equipment page of the bag: a grid of worn-gear slots, an amulet list, an item picker
 * and a shout phrase picker, all steered by one byte field, state, that onKey advances and render
 * reads. onEnter builds the slot model from the player's profile and starts on the tab bar. onKey
 * sends requests (equip, unequip, amulet equip and unequip, shout) and moves the screen into a
 * waiting state. update polls the shared reply object each frame; once a reply flag is set it
 * clears the flag, applies the change to Settings, ItemManager or InfoBar, and shows a result box.
 * Besides the named constants, the literals 101 (slot browsing), 102 (tab bar), 103 (result box,
 * then return to phase) and 107 (gear picker) are states too.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Passes itself to ItemManager.filter, which is handed accepts as the picker's filter, and to the
 * amulet list as its row renderer through paintItem.
 */
public final class BagScreen2 extends Screen implements ActionListener, Renderable {
    // 状态常量
    private byte stateIdle = 0;              // 护符栏菜单
    private byte stateAwaitEquipTarget = 1;  // 从背包选择护符
    private byte stateEquipResult = 2;       // 等待护符装备结果
    private byte stateUnequipResult = 3;     // 等待护符卸下结果
    private byte stateAwaitClose = 4;        // 护符操作结果提示
    private byte stateEquipMessage = 5;      // 等待装备结果
    private byte statePackCheck = 7;         // 叫卖
    private byte statePackWait = 8;          // 等待叫卖结果

    private VerticalList equipPanel;           // 护符菜单
    private PanelScreen itemPicker;   // 从背包选择物品
    private Animation equipData;             // 装备加成
    private PhrasePicker sellRequest;   // 叫卖
    private GameStateMessage pendingResponses;    // 服务器响应
    private String[] menuLabels;   // 弹出菜单选项
    private EquipmentScreen heroModel;              // 装备槽渲染器

    public BagScreen2() {
        // Order matters: in slot browsing the option menu reports param 0 for the swap, 1 for
        // unequip and 2 for the shout.
        this.menuLabels = new String[]{"换装", "卸下", "叫卖"};
        // One reply object is shared by every request this screen sends. Each request clears its
        // own reply flag just before sending, so update reacts only to the new reply.
        this.pendingResponses = MessageRouter.getGroupHandler();
    }

    /**
     * Runs every frame: it first refreshes the slot model, then handles at most one pending reply,
     * picked by the current state.
     */
    public final void update() {
        // Reloads the player's figures and copies nine of them into the hero detail, so the slot
        // view always paints current values; each index on the right picks the loaded value for
        // that detail field.
        this.equipData.load();
        ChainEntry detail = this.heroModel.getHeroDetail();
        detail.valueB = this.equipData.values[18];
        detail.valueC = this.equipData.values[19];
        detail.valueD = this.equipData.values[5];
        detail.valueE = this.equipData.values[4];
        detail.flagF = (byte) this.equipData.values[6];
        detail.attrG = (short) this.equipData.values[11];
        detail.attrH = (short) this.equipData.values[12];
        detail.attrI = (short) this.equipData.values[13];
        detail.attrJ = (short) this.equipData.values[14];
        this.heroModel.update();

        if (this.state == 101) {
            // 装备卸下响应
            if (ScreenManager.getInstance().getTopType() == 7
                    && this.pendingResponses.unequipReceived) {
                this.pendingResponses.unequipReceived = false;
                byte result = this.pendingResponses.unequipResult;
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    // 卸下成功
                    Item2 item = this.heroModel.getItemAt(
                            this.heroModel.getSelectedSlot());
                    buffer.append("【").append(item.getName()).append("】已被卸下。");
                    // On success the slot is cleared locally under its mapped type, so the grid
                    // shows it empty without waiting for a refresh.
                    Settings.getInstance().clearSlot(
                            this.heroModel.mapSlotType(item.getSlot()));
                } else if (result == 2) {
                    buffer.append("操作失败，背包已满。");
                }
                // Removes two screens: the loading dialog pushed with the request and the
                // description box beneath it.
                ScreenManager.getInstance().popTwice(2);
                MessageBox.getInstance().setOkMessage(buffer.toString());
                // Phase 101 makes closing the box return to slot browsing.
                this.phase = 101;
                this.state = 103;
            }
        } else if (this.state == this.stateEquipMessage) {
            // 装备响应
            if (this.pendingResponses.equipReplied) {
                this.pendingResponses.equipReplied = false;
                byte result = this.pendingResponses.equipResult;
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    // 装备待装备物品成功
                    Item2 item = this.itemPicker.getSelectedItem();
                    // Every copy of that type leaves the bag, and the item is recorded in the slot
                    // the server named in equipSlot.
                    ItemManager.getInstance().consumeAllByType(item.getTypeId());
                    Settings.getInstance().setSlot(
                            this.pendingResponses.equipSlot, (byte) 1, item);
                    buffer.append("【").append(item.getName()).append("】已装备。");
                    this.phase = 101;
                } else {
                    // Failure shows the server's own text and sets phase 107, so closing the box
                    // reopens the picker instead of the grid.
                    buffer.append(this.pendingResponses.equipMessage);
                    this.phase = 107;
                }
                MessageBox.getInstance().setOkMessage(buffer.toString());
                this.state = 103;
            }
        } else if (this.state == this.stateEquipResult) {
            // 护符装备结果
            if (this.pendingResponses.amuletReplied) {
                this.pendingResponses.amuletReplied = false;
                byte result = this.pendingResponses.amuletResult;
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    // 装备成功
                    Item2 item = this.itemPicker.getSelectedItem();
                    ItemManager.getInstance().consumeAllByType(item.getTypeId());
                    item.setKind(this.pendingResponses.amuletKind);
                    InfoBar.getInstance().add(item);
                    buffer.append("【").append(item.getName()).append("】已装备。");
                    // After a successful add, the list keeps a trailing add row only while InfoBar
                    // still has room. For example, with capacity 3, reaching two worn amulets adds
                    // a row (two amulets plus the add row), while reaching three leaves the count
                    // alone and the old add row becomes the new amulet's row.
                    InfoBar.getInstance().compact();
                    if (InfoBar.getInstance().getCount() < InfoBar.getInstance().getCapacity()) {
                        this.equipPanel.addItem();
                    }
                } else if (result == 3) {
                    buffer.append("你没有到达这件物品所需等级。");
                } else if (result == 4) {
                    buffer.append("护符栏已满");
                } else if (result == 5) {
                    buffer.append("无法装备未鉴定的物品。");
                } else if (result == 6) {
                    buffer.append("这件物品只能装备一件。");
                } else {
                    // Unknown result codes are shown as the raw number, for example "option = 9".
                    buffer.append(new StringBuffer("option = ").append(result).toString());
                }
                // The list was popped when the picker opened, so it is pushed back before the
                // result box goes over it.
                ScreenManager.getInstance().push(this.equipPanel);
                MessageBox.getInstance().setOkMessage(buffer.toString());
                ScreenManager.getInstance().push(MessageBox.getInstance());
                this.state = this.stateAwaitClose;
            }
        } else if (this.state == this.stateUnequipResult) {
            // 护符卸下结果
            if (this.pendingResponses.amuletUnequipReceived) {
                this.pendingResponses.amuletUnequipReceived = false;
                byte result = this.pendingResponses.amuletUnequipResult;
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    // 卸下成功
                    Item2 item = InfoBar.getInstance()
                            .get((int) this.equipPanel.getCursor());
                    InfoBar.getInstance().consumeAllByType(item.getTypeId());
                    buffer.append("【").append(item.getName()).append("】已卸下。");
                    // A row is removed only when the list has more than one row beyond the
                    // remaining amulets. Two amulets plus the add row (3 rows) falling to one
                    // amulet gives 1 + 1 < 3, so one row goes. A full list of 3 falling to 2 gives
                    // 2 + 1 < 3 false, so the last row turns into the add row.
                    if (InfoBar.getInstance().size() + 1 < this.equipPanel.getItemCount()) {
                        this.equipPanel.removeItem();
                    }
                } else if (result == 2) {
                    buffer.append("操作失败，背包已满。");
                } else {
                    buffer.append(new StringBuffer("option = ").append(result).toString());
                }
                // Pops the loading dialog and the amulet's description box beneath it, then the
                // result box goes on top; stateAwaitClose pops it back to the amulet list.
                ScreenManager.getInstance().popTwice(2);
                MessageBox.getInstance().setOkMessage(buffer.toString());
                ScreenManager.getInstance().push(MessageBox.getInstance());
                this.state = this.stateAwaitClose;
            }
        } else if (this.state == this.statePackWait) {
            // 叫卖结果等待
            UpdatePacket transaction = MessageRouter.getGuildHandler();
            if (transaction.resultReady) {
                transaction.resultReady = false;
                // A non-empty result text replaces the box message and is then consumed by setting
                // it to null; an empty one leaves the previous message showing.
                if (transaction.resultText.length() > 0) {
                    MessageBox.getInstance().setOkMessage(transaction.resultText);
                    transaction.resultText = null;
                }
                ScreenManager.getInstance().push(MessageBox.getInstance());
                this.phase = 101;
                this.state = 103;
            }
        }
    }

    public final void onEnter() {
        MercenaryScreen.active = false;
        // Clearing the stack first means dispatchKey and drawAll see only the screens this page
        // pushes.
        ScreenManager.getInstance().clear();
        GameStateManager.getInstance().setBusy(true);
        Hero2 player = GameWorld.getInstance().getPlayer();
        // equipData is built once here but reloaded on every update.
        this.equipData = new Animation(player);
        this.equipData.load();
        StatRecord stats = new StatRecord();
        stats.name = player.getProfile().name;
        // as StatRecord.parse fills it for other roles: classId the camp, specialization the profession
        stats.classId = player.getProfile().camp;
        stats.specialization = player.getProfile().profession;
        stats.flagE = player.getProfile().gender;
        stats.typeA = player.getProfile().rank;
        stats.level = player.getProfile().level;
        ChainEntry detail = new ChainEntry();
        // The detail object starts empty; update copies the player's figures into it each frame.
        this.heroModel = new EquipmentScreen(Settings.getInstance(), stats, detail);
        this.heroModel.inBagMode = true;
        // Loads the tab key codes shared with SkillPointScreen, marks page index 2 as current, and
        // starts in tab mode.
        ScreenPainter.loadPages(SkillPointScreen.keyCodes);
        ScreenPainter.setPageIndex(2);
        this.state = 102;
    }

    public final void onKey(int i) {
        // dispatchKey runs first for every key, so the screen on top of the stack has already
        // reacted; the states below then read its result from action.
        KeyResult action = ScreenManager.getInstance().dispatchKey(i);
        if (this.state == 102) {
            // 页签模式
            if (SettingsScreen.keyToSetting(i) == 2) { pop(); return; }
            KeyResult pageAction = ScreenPainter.handlePageCommand(i);
            // Code 1 leaves the page: the references are dropped and the stack is cleared before
            // popping.
            if (pageAction.code == 1) {
                this.equipPanel = null;
                this.heroModel = null;
                this.itemPicker = null;
                this.equipData = null;
                ScreenManager.getInstance().clear();
                pop();
                return;
            } else if (pageAction.code == 0) {
                // Params 101 and 97 stay on this page and enter slot browsing; 98 and 99 clear the
                // stack and switch to the bag and skill screens.
                if (pageAction.param == 101 || pageAction.param == 97) {
                    this.state = 101;
                } else if (pageAction.param == 98) {
                    ScreenManager.getInstance().clear();
                    delegatePush(new BagScreen());
                } else if (pageAction.param == 99) {
                    ScreenManager.getInstance().clear();
                    delegatePush(new SkillScreen((byte) 0));
                }
            }
        } else if (this.state == 101) {
            // 浏览模式
            if (ScreenManager.getInstance().getTopType() != 7) {
                if (ScreenManager.getInstance().getTopType() == 2) {
                    // 弹窗打开中 (换装/卸下/叫卖菜单)
                    if (action.code == 0) {
                        if (action.param == 0) {
                            // 换装 → 选择背包中要装备替换的物品
                            ScreenManager.getInstance().popTwice(2);
                            this.itemPicker = new PanelScreen(ItemManager.getInstance().filter(this));
                            this.state = 107;
                        } else if (action.param == 1) {
                            // 卸下 → 发送卸下请求
                            Item2 item = this.heroModel.getItemAt(this.heroModel.getSelectedSlot());
                            ScreenManager.getInstance().pop();
                            ScreenManager.getInstance().push(new HelpItem());
                            // The state stays 101; update's state-101 branch picks up the reply
                            // while the loading dialog pushed above is on top.
                            this.pendingResponses.unequipReceived = false;
                            byte b = this.heroModel.mapSlotType(item.getSlot());
                            // For example, an item whose own slot is 1 and whose mapped type is 2
                            // is sent as type 1.
                            if (b == 2 && item.getSlot() == 1) { b = 1; }
                            NetMessage packet = new NetMessage();
                            // Message 776 carries the mapped slot type as its first payload byte.
                            packet.setId(776);
                            packet.setPayload(new byte[3]);
                            packet.writeByte(b);
                            this.pendingResponses.writeTo(packet);
                        } else if (action.param == 2) {
                            // 叫卖
                            this.sellRequest = new PhrasePicker();
                            Item2 item = this.heroModel.getItemAt(this.heroModel.getSelectedSlot());
                            this.sellRequest.setMode((byte) 1);
                            this.sellRequest.show(item);
                            ScreenManager.getInstance().popTwice(2);
                            this.state = this.statePackCheck;
                        }
                    } else if (action.code == 1) {
                        ScreenManager.getInstance().pop();
                    }
                } else if (ScreenManager.getInstance().getTopType() == 1) {
                    // 打开操作菜单
                    if (action.code == 0) {
                        // Confirm on the type-1 screen opens the three-entry menu over it; cancel
                        // pops that screen.
                        OptionMenu.getMenu().setItems(this.menuLabels, -1, -1);
                        ScreenManager.getInstance().push(OptionMenu.getMenu());
                    } else if (action.code == 1) {
                        ScreenManager.getInstance().pop();
                    }
                } else {
                    // 正常浏览
                    if (i == 21 || i == 5) {
                        // Grid slot 11 opens the amulet list instead of a single item.
                        if (this.heroModel.getSelectedSlot() == 11) {
                            // 护符栏
                            if (this.equipPanel == null) {
                                // The list is created once and reused on later openings, and
                                // InfoBar is compacted before rows are counted.
                                this.equipPanel = new VerticalList();
                                InfoBar.getInstance().compact();
                            }
                            int count = InfoBar.getInstance().getCount();
                            short capacity = InfoBar.getInstance().getCapacity();
                            short used = InfoBar.getInstance().size();
                            // There is one row per amulet, plus a trailing add row while
                            // getCount() is below getCapacity(); for example, 2 worn with capacity
                            // 4 gives 3 rows.
                            this.equipPanel.setup(
                                    (count < capacity) ? (used + 1) : used,
                                    28, 54, 32, 6, true, false, false);
                            this.equipPanel.setItemRenderer(this);
                            ScreenManager.getInstance().push(this.equipPanel);
                            this.state = 0;
                        } else {
                            Item2 item = this.heroModel.getItemAt(this.heroModel.getSelectedSlot());
                            if (item != null) {
                                // The full description is built against the current suit and the
                                // item's mapped slot type.
                                ItemSuit wearerSnapshot = this.heroModel.getItemStore().getSuit();
                                MessageBox.getAltInstance().setArrowMessageWithStyle(
                                        item.data.describeFull(wearerSnapshot,
                                        this.heroModel.mapSlotType(item.getSlot()), false).toString(), (byte) 1);
                                ScreenManager.getInstance().push(MessageBox.getAltInstance());
                            } else {
                                // An empty slot goes straight to the picker.
                                this.itemPicker = new PanelScreen(ItemManager.getInstance().filter(this));
                                this.state = 107;
                            }
                        }
                    } else if (i == 22) {
                        // 返回页签
                        this.state = 102;
                    } else if (i == 3 & this.heroModel.getSelectedSlot() % 6 == 0) {
                        // 左键在最左列槽位 → 页签
                        this.state = 102;
                    } else {
                        this.heroModel.moveCursor(i);
                    }
                }
            }
        } else if (this.state == 107) {
            // 选择待装备物品
            KeyResult pickAction = this.itemPicker.handleInput(i);
            if (pickAction.code == 0) {
                Item2 item = this.itemPicker.getSelectedItem();
                this.pendingResponses.equipReplied = false;
                byte b = this.heroModel.mapSlotType(item.getSlot());
                // The target slot comes from the item's own slot type, not the cursor; accepts
                // already limits the picker to matching items.
                this.pendingResponses.sendEquip((byte) 0, item.getTypeId(), b);
                this.state = this.stateEquipMessage;
            } else if (pickAction.code == 1) {
                this.state = 101;
            }
        } else if (this.state == 103) {
            // MessageBox显示中
            KeyResult boxAction = MessageBox.getInstance().handleKey2(i);
            if (boxAction.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = this.phase;
            }
        } else if (this.state == this.stateAwaitClose) {
            // Cancel closes the amulet result box and goes back to the amulet list.
            if (action.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = 0;
            }
        } else if (this.state == this.stateIdle) {
            // 护符栏菜单
            if (ScreenManager.getInstance().getTopType() == 2) {
                if (action.code == 0) {
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(new HelpItem());
                    // The amulet is looked up at the cursor before the request, while it is still
                    // in InfoBar.
                    Item2 item = InfoBar.getInstance().get((int) this.equipPanel.getCursor());
                    // 发送护符卸下请求
                    this.pendingResponses.amuletUnequipReceived = false;
                    NetMessage packet = new NetMessage();
                    // Message 788 carries the amulet's type id as a 2-byte value.
                    packet.setId(788);
                    packet.setPayload(new byte[2]);
                    packet.writeShort(item.getTypeId());
                    this.pendingResponses.writeTo(packet);
                    this.state = this.stateUnequipResult;
                } else if (action.code == 1) {
                    ScreenManager.getInstance().pop();
                }
            } else if (ScreenManager.getInstance().getTopType() == 1) {
                if (action.code == 0) {
                    OptionMenu.getMenu().setItems(new String[]{"卸下"}, -1, -1);
                    ScreenManager.getInstance().push(OptionMenu.getMenu());
                } else if (action.code == 1) {
                    ScreenManager.getInstance().pop();
                }
            } else {
                if (action.code == 0) {
                    InfoBar.getInstance().compact();
                    // The last row is the add row only while there is room; once full, the last
                    // row is a real amulet and is described instead.
                    if (this.equipPanel.getCursor() == this.equipPanel.getItemCount() - 1
                            && InfoBar.getInstance().getCount() < InfoBar.getInstance().getCapacity()) {
                        // The picker is built while state is still 0, and the list is popped so
                        // the picker shows alone.
                        this.itemPicker = new PanelScreen(ItemManager.getInstance().filter(this));
                        ScreenManager.getInstance().pop();
                        this.state = this.stateAwaitEquipTarget;
                    } else {
                        Item2 item = InfoBar.getInstance().get((int) this.equipPanel.getCursor());
                        MessageBox.getAltInstance().setArrowMessageWithStyle(
                                item.describe().toString(), (byte) 1);
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                    }
                } else if (action.code == 1) {
                    // Cancel on the list itself returns to the slot grid.
                    ScreenManager.getInstance().pop();
                    this.state = 101;
                }
            }
        } else if (this.state == this.stateAwaitEquipTarget) {
            KeyResult pickAction = this.itemPicker.handleInput(i);
            if (pickAction.code == 0) {
                Item2 item = this.itemPicker.getSelectedItem();
                this.pendingResponses.amuletReplied = false;
                this.pendingResponses.sendAmuletEquip(item.getTypeId());
                this.state = this.stateEquipResult;
            }
            // Backing out of the picker pushes the list again, since it was popped when the picker
            // opened.
            if (pickAction.code == 1) {
                ScreenManager.getInstance().push(this.equipPanel);
                this.state = 0;
            }
        } else if (this.state == this.statePackCheck) {
            KeyResult sellAction = this.sellRequest.handleInput(i);
            // Code 0 means the phrase picker sent the shout; update then waits for the guild
            // reply.
            if (sellAction.code == 0) {
                this.state = this.statePackWait;
            } else if (sellAction.code == 1) {
                this.state = 101;
            }
        }
    }

    /**
     * Draws in three layers: the page background, then the screen stack, then overlays kept off
     * the stack (pickers, result box, wait bar).
     */
    public final void render(Graphics g) {
        // While picking gear (107), waiting on its reply (5) or showing a failure box that returns
        // to 107, only the tab bar is drawn under the picker.
        if (this.state != 107
                && (this.state != 103 || this.phase != 107)
                && this.state != this.stateEquipMessage) {
            // States 0 to 4 draw the amulet title; the rest draw the tab bar and the slot grid,
            // with the tab highlighted only in 102 and browsing marked only in 101.
            if (this.state < 5) {
                // 护符栏相关状态
                ScreenPainter.drawPieceTitle(g, UiAssets.getCaption(), 3);
                ScreenPainter.drawStartHint(g);
            } else {
                // 渲染装备槽
                ScreenPainter.drawTabBar(g, this.state == 102);
                this.heroModel.setBrowsing(this.state == 101);
                this.heroModel.paint(g);
            }
        } else {
            // 物品选择中 — 渲染页签
            ScreenPainter.drawTabBar(g, this.state == 102);
        }

        ScreenManager.getInstance().drawAll(g);

        // States 107 and 1 draw the picker on top; the others add their own overlay after the
        // stack.
        if (this.state != 107 && this.state != this.stateAwaitEquipTarget) {
            if (this.state == this.stateEquipMessage
                    || this.state == this.stateEquipResult) {
                this.itemPicker.paint(g);
                ScreenPainter.drawWaitBarLeft(g);
            } else if (this.state == 103) {
                // Phase 107 keeps the picker visible under a failed-equip box.
                if (this.phase == 107) {
                    this.itemPicker.paint(g);
                }
                MessageBox.getInstance().draw(g);
            } else if (this.state == this.statePackCheck) {
                this.sellRequest.paint(g);
            } else if (this.state == this.statePackWait) {
                this.sellRequest.paint(g);
                ScreenPainter.drawWaitBarLeft(g);
            }
        } else {
            this.itemPicker.paint(g);
        }
    }

    /**
     * Filter for the pickers. In state 0, the amulet list where its picker is built, only rank-400
     * items pass. Otherwise an item must report data.isLocked() and its slot type must match the
     * selected grid slot: grid slot 4 takes types 1 or 2, slots 8 and 9 both take 9 or 10, and
     * slot 11 or higher takes nothing.
     */
    public final boolean accepts(Item2 item) {
        if (this.state == 0) {
            // 护符栏菜单 — 仅 rank 为 400 的物品可选
            if (item.getRank() == 400) {
                return true;
            }
        } else if (item.data.isLocked()) {
            byte slot = item.getSlot();
            switch (this.heroModel.getSelectedSlot()) {
                case 0:  if (slot == 5) return true; break;
                case 1:  if (slot == 11) return true; break;
                case 2:  if (slot == 4) return true; break;
                case 3:  if (slot == 6) return true; break;
                case 4:  if (slot == 1 || slot == 2) return true; break;
                case 5:  if (slot == 8) return true; break;
                case 6:  if (slot == 7) return true; break;
                case 7:  if (slot == 12) return true; break;
                case 8:
                case 9:  if (slot == 9 || slot == 10) return true; break;
                case 10: if (slot == 3) return true; break;
            }
        }
        return false;
    }

    /**
     * Row renderer for the amulet list. The row whose index equals InfoBar.size() is the add row,
     * drawn as a label. Other rows draw the amulet icon at x + 14 and its name at x + 35, coloured
     * by getWeaponSlot(). Text is centred on y by subtracting half a line height, and anchor 20 is
     * TOP | LEFT.
     */
    public final void paintItem(Graphics g, int slotIdx, int x, int y) {
        if (slotIdx == InfoBar.getInstance().size()) {
            Painter.drawText(g, "装备护符", x + 35, y - FontMetrics.lineHeight / 2, 20, 16777215);
        } else {
            Item2 item = InfoBar.getInstance().get(slotIdx);
            item.draw(g, x + 14, y, true);
            Painter.drawText(g, item.getName(), x + 35, y - FontMetrics.lineHeight / 2, 20, item.getWeaponSlot());
        }
    }
}
