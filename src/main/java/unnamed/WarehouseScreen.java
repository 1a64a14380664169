/*
 * Runs a warehouse NPC screen with three tabs, chosen by the inherited type field: tab 1 stores
 * items from the player's bag, tab 2 lists and takes items from the depot, and tab 3 fills a
 * SubPanel from the mount handler. onEnter sets each tab up. onKey sends keys by state to
 * handleAction for the tab bar, handleItemTap for the grid, or handleConfirm for dialogs, and
 * update polls MessageRouter flags for server replies, then turns them into message boxes and
 * local bag changes. All of these share the state byte: 100 waits for the first listing, 102
 * focuses the tab bar, 101 the grid, 104 a dialog, 106 a pending store or take, and 103 a result
 * box. The static depotType picks page sets, sprite frames and arrange support, and initLayouts
 * builds the static layouts once until leaving the screen clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WarehouseScreen extends Screen implements Renderable {

    /**
     * Built fresh by update for each store or take reply and drawn directly by render while the
     * state is 103; it is never pushed onto the ScreenManager stack.
     */
    private MessageBox messageBox;
    /**
     * Page sets passed to ScreenPainter.loadPages. Depot type 2 gets one extra page entry; every tab picks
     * between these two arrays by depotType.
     */
    private static byte[] keyMapBasic = {40, 41};
    private static byte[] keyMapWarehouse = {40, 41, -10};
    /**
     * Grid over currentStorage, rebuilt whenever the tab or listing changes. Its values array
     * marks multi-selected cells with 1, and update zeroes every mark after a reply so the next
     * key-6 count starts fresh.
     */
    private SellSelector itemGrid;
    /**
     * Empty 42-cell grid over tempStorage, used by render only in tab 2 while the state is 100, so
     * the frame has a grid before the server listing arrives.
     */
    private SellSelector storageGrid;
    /**
     * Bag shown by itemGrid: the player's bag filtered through accepts in tab 1, or the tierUnit
     * bag from the server in tab 2. Grid positions index it directly.
     */
    private ItemBag currentStorage;
    private ItemBag tempStorage;
    /**
     * Pending take request, as parallel arrays in the order they were sent. update pairs entry i
     * with reply slot i and then sets both to null, so a late duplicate reply changes no bag.
     */
    private short[] takeIds;
    private byte[] takeCounts;
    /**
     * Number of multi-selected cells in the last key-6 take. It is 0 for a single take, and update
     * then reads only the first reply flag.
     */
    private short takeCount;
    /**
     * All three sheets share one "depot" image, and their frames depend on depotType at the time
     * initLayouts first runs.
     */
    public static SpriteSheet2 mainLayout;
    public static SpriteSheet2 sideLayout;
    public static SpriteSheet2 fullLayout;
    private MenuList menuList;
    /**
     * Named state values compared against this.state. stateInit equals the money-menu state 0,
     * stateSelect waits for a money reply, stateStore waits for an arranged listing, stateArrange
     * shows the arrange message, and stateMessage shows a money result.
     */
    private byte stateInit = 0;
    private byte stateSelect = 1;
    private byte stateStore = 6;
    private byte stateArrange = 90;
    private byte stateMessage = 91;
    /**
     * Static, so it must hold the depot's type before onEnter runs. Value 2 selects
     * keyMapWarehouse and other frame rows, and it disables arranging. Value 0 selects the
     * personal-depot wording after an arrange.
     */
    public static byte depotType;
    private SubPanel subPanel;
    /**
     * Pending store request, as parallel arrays in the same order the request was sent. It is set
     * to null once update has applied the reply.
     */
    private short[] storeIds;
    private byte[] storeCounts;
    private short storeCount;

    /**
     * The screen always opens on tab 2, whose onEnter sends the listing request and waits in state
     * 100.
     */
    public WarehouseScreen(byte type) {
        byte[] defaults = {1, 74, 11};
        this.type = 2;
    }

    /**
     * Clears the busy flag and popup, then restores the page set that matches depotType. Tab 1
     * also reselects page 1, as its onEnter did. Tab 3 restores no page set.
     */
    public final void onExit() {
        GameStateManager.getInstance().setBusy(false);
        GameStateManager.getInstance().setPopup((ButtonBar)null);
        if (this.type == 1) {
            if (depotType == 2) {
                ScreenPainter.loadPages(keyMapWarehouse);
            } else {
                ScreenPainter.loadPages(keyMapBasic);
            }
            ScreenPainter.setPageIndex(1);
        } else if (this.type == 2) {
            if (depotType == 2) {
                ScreenPainter.loadPages(keyMapWarehouse);
            } else {
                ScreenPainter.loadPages(keyMapBasic);
            }
        }
    }

    /**
     * Builds the sheets only when mainLayout is null, so later calls reuse them until clearLayouts
     * runs. Each frame holds four shorts, and the zero-filled entries sit at index 8 of mainLayout
     * and at 0 and 4 of fullLayout. For depot type 2, only the first four frames of each sheet
     * change: rows 126, 115 and 137 replace 11, 0 and 22.
     */
    public static void initLayouts() {
        if (mainLayout == null) {
            mainLayout = new SpriteSheet2();
            sideLayout = new SpriteSheet2();
            fullLayout = new SpriteSheet2();
            SpriteSheet2 main = mainLayout;
            SpriteSheet2 side = sideLayout;
            SpriteSheet2 full = fullLayout;
            Image image = UiAssets.loadUiImage("depot");
            full.image = image;
            side.image = image;
            main.image = image;
            if (depotType == 2) {
                mainLayout.frames = new short[][]{{0, 126, 29, 11}, {29, 126, 29, 11}, {58, 126, 29, 11}, {87, 126, 29, 11},
                                                 {0, 44, 29, 11}, {29, 44, 29, 11}, {58, 44, 29, 11}, {87, 44, 29, 11},
                                                 new short[4], {0, 66, 83, 12}, {0, 78, 43, 13}, {43, 78, 43, 13}};
                sideLayout.frames = new short[][]{{0, 115, 29, 11}, {29, 115, 29, 11}, {58, 115, 29, 11}, {87, 115, 29, 11},
                                                 {0, 33, 29, 11}, {29, 33, 29, 11}, {58, 33, 29, 11}, {87, 33, 29, 11}};
                fullLayout.frames = new short[][]{new short[4], {29, 137, 29, 11}, {58, 137, 29, 11}, {87, 137, 29, 11},
                                                 new short[4], {0, 55, 29, 11}, {29, 55, 29, 11}, {58, 55, 29, 11}};
            } else {
                mainLayout.frames = new short[][]{{0, 11, 29, 11}, {29, 11, 29, 11}, {58, 11, 29, 11}, {87, 11, 29, 11},
                                                 {0, 44, 29, 11}, {29, 44, 29, 11}, {58, 44, 29, 11}, {87, 44, 29, 11},
                                                 new short[4], {0, 66, 83, 12}, {0, 78, 43, 13}, {43, 78, 43, 13}};
                sideLayout.frames = new short[][]{{0, 0, 29, 11}, {29, 0, 29, 11}, {58, 0, 29, 11}, {87, 0, 29, 11},
                                                 {0, 33, 29, 11}, {29, 33, 29, 11}, {58, 33, 29, 11}, {87, 33, 29, 11}};
                fullLayout.frames = new short[][]{new short[4], {0, 22, 29, 11}, {29, 22, 29, 11}, {58, 22, 29, 11},
                                                 new short[4], {0, 55, 29, 11}, {29, 55, 29, 11}, {58, 55, 29, 11}};
            }
        }

    }

    /**
     * Called on each exit path of handleAction, so the next initLayouts call rebuilds the sheets
     * and reads depotType again.
     */
    private static void clearLayouts() {
        mainLayout = null;
        sideLayout = null;
        fullLayout = null;
    }

    /**
     * Sends an arrange request for depot types other than 2. It clears hasTier first so that only
     * a fresh listing ends the wait. setMode gets depotType + 1, so type 0 sends 1 and type 1
     * sends 2. The HelpItem stays on top until update, in stateStore, rebuilds the grid. For type
     * 2 the call does nothing, which matches the onEnter hint that leaves out the arrange key.
     */
    private void returnToHome() {
        if (2 != depotType) {
            ScreenManager.getInstance().push(new HelpItem());
            MessageRouter.getResourceHandler().hasTier = false;
            MessageRouter.getResourceHandler().setMode((byte)(depotType + 1));
            this.state = this.stateStore;
        }

    }

    /**
     * Takes the item at the grid cursor. For a protected item, a count of 0 opens AmountInput with
     * both bounds set to the item's getKind and returns, and handleConfirm calls again with the
     * chosen amount. An unprotected item is always taken one at a time. The one-entry arrays are
     * kept for update, which reads them when hasTierUnit arrives in state 106.
     */
    private void takeItem(byte count) {
        Item2 item;
        if ((item = this.currentStorage.get(this.itemGrid.getPosition())).isProtected()) {
            if (count == 0) {
                AmountInput.getInstance().setRange(item.getKind(), item.getKind());
                ScreenManager.getInstance().push(AmountInput.getInstance());
                return;
            }
        } else {
            count = 1;
        }
        ScreenManager.getInstance().push(new HelpItem());
        MessageRouter.getResourceHandler().hasTierUnit = false;
        this.takeIds = new short[]{item.getTypeId()};
        this.takeCounts = new byte[]{count};
        // The count argument 1 matches the single-entry arrays. takeCount is not changed here.
        MessageRouter.getResourceHandler().sendFormationAlt(depotType, Screen.context.getX(), Screen.context.getY(), (short)1, this.takeIds, this.takeCounts);
        this.state = 106;
    }

    /**
     * Predicate passed to ItemManager.filter by tab 1, so the store grid lists only items whose
     * data has flag C set.
     */
    public final boolean accepts(Item2 item) {
        if (item.data.isFlagC()) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors takeItem for storing: it clears hasUnits instead of hasTierUnit and sends with
     * sendFormation. update consumes storeIds and storeCounts from both bags after a success.
     */
    private void storeItem(byte count) {
        Item2 item;
        if ((item = this.currentStorage.get(this.itemGrid.getPosition())).isProtected()) {
            if (count == 0) {
                AmountInput.getInstance().setRange(item.getKind(), item.getKind());
                ScreenManager.getInstance().push(AmountInput.getInstance());
                return;
            }
        } else {
            count = 1;
        }
        ScreenManager.getInstance().push(new HelpItem());
        MessageRouter.getResourceHandler().hasUnits = false;
        this.storeIds = new short[]{item.getTypeId()};
        this.storeCounts = new byte[]{count};
        MessageRouter.getResourceHandler().sendFormation(depotType, Screen.context.getX(), Screen.context.getY(), (short)1, this.storeIds, this.storeCounts);
        this.state = 106;
    }

    /**
     * Polled every frame. Each branch waits for a flag in MessageRouter and clears it before acting,
     * so a reply is handled exactly once.
     */
    public final void update() {
        byte result;
        UnitCommand data;
        switch(this.type) {
        case 1:
            if (this.state == 106) {
                // Tab 1 reply. unitRank is the overall result, and 0 means unitCostFlags carries
                // one flag per slot sent.
                if ((data = MessageRouter.getResourceHandler()).hasUnits) {
                    data.hasUnits = false;
                    result = data.unitRank;
                    StringBuffer buffer = new StringBuffer();
                    if (result == 0) {
                        // For a multi-store, the success text comes first if any slot is 0. After
                        // it comes at most one note, checked in this order: depot full (2), bound
                        // item (4), not storable (3), not found (1). The note uses the bracketed
                        // wording when something was stored. With flags {0,2,0}, the first loop
                        // sets stored, and the second loop counts slot 0, then meets the 2 and
                        // appends the bracketed full note.
                        if (this.storeCount > 1) {
                            boolean stored = false;
                            boolean checkMore = true;
                            int storedCount = 0;

                            int index;
                            for(index = 0; index < data.unitCostFlags.length; ++index) {
                                if (data.unitCostFlags[index] == 0) {
                                    buffer.append("物品已存入。");
                                    stored = true;
                                    break;
                                }
                            }

                            // This loop stops at the first flag 2, so storedCount equals the
                            // length only when no slot reports a full depot and every slot is 0.
                            for(index = 0; index < data.unitCostFlags.length; ++index) {
                                if (data.unitCostFlags[index] == 2) {
                                    if (stored == true) {
                                        buffer.append("（注：仓库已满,无法全部存入）");
                                    } else if (stored == false) {
                                        buffer.append("仓库已满,无法存入");
                                    }

                                    checkMore = false;
                                    break;
                                }

                                if (data.unitCostFlags[index] == 0) {
                                    ++storedCount;
                                }
                            }

                            // If every slot succeeded, the note checks are skipped and only the
                            // success text is shown.
                            if (storedCount == data.unitCostFlags.length) {
                                checkMore = false;
                            }

                            if (checkMore) {
                                for(index = 0; index < data.unitCostFlags.length; ++index) {
                                    if (data.unitCostFlags[index] == 4) {
                                        if (stored == true) {
                                            buffer.append("（注：已绑定物品无法存入公共仓库）");
                                        } else if (stored == false) {
                                            buffer.append("已绑定物品无法存入公共仓库");
                                        }

                                        checkMore = false;
                                        break;
                                    }
                                }
                            }

                            if (checkMore) {
                                for(index = 0; index < data.unitCostFlags.length; ++index) {
                                    if (data.unitCostFlags[index] == 3) {
                                        if (stored == true) {
                                            buffer.append("（注：某些物品不能存放仓库。）");
                                        } else if (stored == false) {
                                            buffer.append("物品不能存放仓库。");
                                        }

                                        checkMore = false;
                                        break;
                                    }
                                }
                            }

                            if (checkMore) {
                                for(index = 0; index < data.unitCostFlags.length; ++index) {
                                    if (data.unitCostFlags[index] == 1) {
                                        if (stored == true) {
                                            buffer.append("（注：某些位置物品没有找到。）");
                                        } else if (stored == false) {
                                            buffer.append("物品没有找到。");
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (data.unitCostFlags[0] == 0) {
                            buffer.append("物品已存入。");
                        } else if (data.unitCostFlags[0] == 1) {
                            buffer.append("没有找到该位置物品。");
                        } else if (data.unitCostFlags[0] == 2) {
                            buffer.append("仓库已满。");
                        } else if (data.unitCostFlags[0] == 3) {
                            buffer.append("该物品不能存放仓库。");
                        } else if (data.unitCostFlags[0] == 4) {
                            buffer.append("此物品为绑定的物品，不能存入。");
                        }

                        // Applies the successful slots locally by removing them from the shown
                        // storage and from the ItemManager bag. storeIds and storeCounts were sent in the
                        // same order as the reply slots, so slot i in the reply refers to entry i
                        // here. The arrays are then dropped, so a repeated reply changes nothing.
                        if (this.storeIds != null) {
                            for(int slot = 0; slot < data.unitSlots; ++slot) {
                                if (data.unitCostFlags[slot] == 0) {
                                    this.currentStorage.consumeByType(this.storeIds[slot], this.storeCounts[slot]);
                                    ItemManager.getInstance().consumeByType(this.storeIds[slot], this.storeCounts[slot]);
                                }

                                this.itemGrid.setCount(this.currentStorage.size());
                            }

                            this.storeIds = null;
                            this.storeCounts = null;
                        }

                        // Zeroes every selection mark so that items which moved cannot stay marked
                        // at indices that now hold other items.
                        for(int cell = 0; cell < this.itemGrid.getValues().length; ++cell) {
                            this.itemGrid.getValues()[cell] = 0;
                        }

                        this.itemGrid.setCount(this.currentStorage.size());
                        this.state = 101;
                    } else if (result == 1) {
                        // For a nonzero overall result, only the message is built. Neither bag is
                        // touched, and storeIds stays set.
                        buffer.append("该位置没有NPC");
                    } else if (result == 2) {
                        buffer.append("该NPC不是仓库");
                    } else if (result == 3) {
                        buffer.append("未加入工会");
                    } else if (result == 4) {
                        buffer.append("无此权限");
                    }

                    this.messageBox = new MessageBox();
                    this.messageBox.setOkMessage(buffer.toString());
                    // Removes the HelpItem pushed with the request. This happens for both
                    // success and refusal. State 103 shows messageBox until a key other than -1 is
                    // pressed.
                    ScreenManager.getInstance().pop();
                    this.state = 103;
                }
            } else if (this.state == this.stateSelect) {
                // Reply to the money request sent as packet 1318. The shared MessageBox is pushed
                // with unitNote, and onKey pops it again in stateMessage.
                if((data = MessageRouter.getResourceHandler()).hasNote)
                {
                    data.hasNote = false;
                    MessageBox.getInstance().setOkMessage(data.unitNote);
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    this.state = this.stateMessage;
                }
            }
            break;
        case 2:
            // The first depot listing has arrived; build the grid over it. Only depot type 2
            // passes false as the last SellSelector flag. Focus starts on the tab bar (state 102).
            if (this.state == 100) {
                if (MessageRouter.getResourceHandler().hasTier) {
                    if (depotType == 2) {
                        ScreenPainter.loadPages(keyMapWarehouse);
                    } else {
                        ScreenPainter.loadPages(keyMapBasic);
                    }

                    // The grid is built over the server's bag. tierId goes where tab 1 passes the
                    // player's bag capacity.
                    this.currentStorage = MessageRouter.getResourceHandler().tierUnit;
                    short tierId = MessageRouter.getResourceHandler().tierId;
                    if (depotType == 2) {
                        this.itemGrid = new SellSelector(this.currentStorage, false, tierId, (byte)1, false);
                    } else {
                        this.itemGrid = new SellSelector(this.currentStorage, false, tierId, (byte)1, true);
                    }

                    this.itemGrid.setActive(false);
                    ScreenManager.getInstance().push(this.itemGrid);
                    this.state = 102;
                }
            } else if (this.state == 106) {
                // Reply to a take request. The HelpItem is popped before the result is read,
                // so it goes away for refusals too. unitKind is the overall result, with 0 meaning
                // per-slot flags follow in unitFlags.
                if ((data = MessageRouter.getResourceHandler()).hasTierUnit) {
                    data.hasTierUnit = false;
                    ScreenManager.getInstance().pop();
                    result = data.unitKind;
                    StringBuffer buffer = new StringBuffer();
                    if (result == 0) {
                        // For a multi-take, the success text is used if any slot is 0, with the
                        // bag-full note added if any slot is 2. If no slot succeeded, the bag-full
                        // text is used whatever flags came back. With flags {2,2}, the buffer
                        // stays empty and gets that text.
                        if (this.takeCount > 1) {
                            for(int index = 0; index < data.unitFlags.length; ++index) {
                                if (data.unitFlags[index] == 0) {
                                    buffer.append("物品已取出，请到背包查看。");

                                    for(int other = 0; other < data.unitFlags.length; ++other) {
                                        if (data.unitFlags[other] == 2) {
                                            buffer.append("（注：背包已满，无法全部取出。）");
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }

                            if (buffer.length() == 0) {
                                buffer.append("背包已满，无法取出。");
                            }
                        } else if (data.unitFlags[0] == 0) {
                            buffer.append("物品已取出，请到背包查看。");
                        } else if (data.unitFlags[0] == 1) {
                            buffer.append("该位置没有物品。");
                        } else if (data.unitFlags[0] == 2) {
                            buffer.append("背包已满，无法取出。");
                        } else if (data.unitFlags[0] == 3) {
                            buffer.append("目前该组物品数量不足。");
                        }

                        if (this.takeIds != null) {
                            // Each successful slot removes takeCounts[slot] of the reply's
                            // unitIds[slot] from the shown depot bag and adds the reply's own
                            // unitItems[slot] to the player's bag. The loop runs over unitIds, so
                            // the reply must list the same number of slots as were sent.
                            for(int slot = 0; slot < data.unitIds.length; ++slot) {
                                if (data.unitFlags[slot] == 0) {
                                    this.currentStorage.consumeByType(data.unitIds[slot], this.takeCounts[slot]);
                                    ItemManager.getInstance().add(data.unitItems[slot]);
                                }

                                this.itemGrid.setCount(this.currentStorage.size());
                            }

                            this.takeIds = null;
                            this.takeCounts = null;
                            this.takeCount = 0;
                        }

                        for(int cell = 0; cell < this.itemGrid.getValues().length; ++cell) {
                            this.itemGrid.getValues()[cell] = 0;
                        }

                        this.itemGrid.setCount(this.currentStorage.size());
                        this.state = 101;
                    } else if (result == 1) {
                        buffer.append("该位置没有NPC");
                    } else if (result == 2) {
                        buffer.append("该NPC不是仓库");
                    } else if (result == 3) {
                        buffer.append("未加入公会");
                    } else if (result == 4) {
                        buffer.append("公会仓库不能多选");
                    } else if (result == 5) {
                        buffer.append("无此权限或超出限制次数");
                    }

                    // Unlike tab 1, the HelpItem was already popped above. The box is drawn by
                    // render in state 103 until a key other than -1 arrives.
                    this.messageBox = new MessageBox();
                    this.messageBox.setOkMessage(buffer.toString());
                    this.state = 103;
                }
            } else if (this.state == this.stateSelect) {
                // Reply to packet 1316. When unitState is 0, the withdrawn unitScore is subtracted
                // from tierValue, the depot money that render shows, and the formatted amount is
                // reported. Otherwise the server's unitTitle is shown.
                if ((data = MessageRouter.getResourceHandler()).hasUnitName) {
                    data.hasUnitName = false;
                    if (data.unitState == 0) {
                        data.tierValue -= data.unitScore;
                        MessageBox.getInstance().setOkMessage(new StringBuffer("取出了").append(MoneyRenderer.formatMoney(data.unitScore)).toString());
                    } else {
                        MessageBox.getInstance().setOkMessage(data.unitTitle);
                    }

                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    this.state = this.stateMessage;
                }
            } else if (this.state == this.stateStore && MessageRouter.getResourceHandler().hasTier) {
                MessageRouter.getResourceHandler().hasTier = false;
                ScreenManager.getInstance().popTwice(2);
                this.currentStorage = MessageRouter.getResourceHandler().tierUnit;
                short sortKey = MessageRouter.getResourceHandler().tierId;
                this.itemGrid = new SellSelector(this.currentStorage, false, sortKey, (byte)1, true);
                this.itemGrid.setActive(false);
                ScreenManager.getInstance().push(this.itemGrid);

                StringBuffer buffer = new StringBuffer();
                if (depotType == 0) {
                    buffer.append("个人仓库整理完成。");
                } else {
                    buffer.append("公共仓库整理完成。");
                }

                MessageBox.getInstance().setOkMessage(buffer.toString());
                ScreenManager.getInstance().push(MessageBox.getInstance());
                this.state = this.stateArrange;
            }
            break;
        case 3:
            // States 100 (first entry) and 107 (after showPlayerSelect) both end when hasShopItems
            // is set. The flag is not cleared here; each request path clears it before sending.
            // From 100, focus stays on the tab bar; from 107, it moves into the panel.
            if ((this.state == 100 || this.state == 107) && MessageRouter.getMountHandler().hasShopItems) {
                this.subPanel.setLines(MessageRouter.getMountHandler().shopItems);
                if (this.state == 100) {
                    this.state = 102;
                    this.subPanel.setActive(false);
                } else if (this.state == 107) {
                    this.state = 101;
                    this.subPanel.setActive(true);
                }
            } else if (this.state == 111) {
                // While the state is 111, the panel is updated every frame.
                this.subPanel.update();
            }
        }

    }

    public final void onEnter() {
        StringBuffer buffer;
        switch(this.type) {
        case 1:
            if (depotType == 2) {
                ScreenPainter.loadPages(keyMapWarehouse);
            } else {
                ScreenPainter.loadPages(keyMapBasic);
            }

            ScreenPainter.setPageIndex(1);
            buffer = new StringBuffer();
            // The hint lists the soft and center keys that start selection, key 1 for quick store
            // and key 3 for marking a cell.
            buffer.append("按").append(GameConfig.leftSoftKeyLabel);
            buffer.append("或").append(GameConfig.centerKeyLabel);
            buffer.append("开始选择;按").append(GameConfig.numKey1Label);
            buffer.append("快速存入,按").append(new StringBuffer(String.valueOf(GameConfig.numKey3Label)).append("选中").toString());
            ScreenPainter.showMessage(buffer.toString());
            // No server round trip is needed. The grid lists the filtered player bag with grid
            // kind 0, and focus starts on the tab bar.
            this.currentStorage = ItemManager.getInstance().filter(this);
            this.itemGrid = new SellSelector(this.currentStorage, false, ItemManager.getInstance().getCapacity(), (byte)0, true);
            this.itemGrid.setActive(false);
            ScreenManager.getInstance().push(this.itemGrid);
            this.state = 102;
            break;
        case 2:
            if (depotType == 2) {
                ScreenPainter.loadPages(keyMapWarehouse);
            } else {
                ScreenPainter.loadPages(keyMapBasic);
            }

            // A 42-cell empty bag, drawn only during the state-100 wait.
            this.tempStorage = new ItemBag((short)42);
            this.storageGrid = new SellSelector(this.tempStorage, false, (short)42, (byte)0, false);
            initLayouts();
            // hasTier is cleared before sending so that a listing left from earlier cannot end the
            // wait at once.
            MessageRouter.getResourceHandler().hasTier = false;
            BasePacket connection = MessageRouter.getResourceHandler();
            byte kind = depotType;
            short x = Screen.context.getX();
            short y = Screen.context.getY();
            NetMessage packet;
            (packet = new NetMessage()).setId(1300);
            packet.setPayload(new byte[3]);
            packet.writeByte(kind);
            packet.writeShort(x);
            packet.writeShort(y);
            connection.writeTo(packet);
            buffer = new StringBuffer();
            buffer.append("按").append(GameConfig.leftSoftKeyLabel);
            buffer.append("或").append(GameConfig.centerKeyLabel);
            buffer.append("开始选择;按").append(GameConfig.numKey1Label);
            buffer.append("快速取出");
            // The arrange key is shown only where returnToHome acts.
            if (2 != depotType) {
                buffer.append(";按").append(GameConfig.numKey3Label).append("选中;按").append(GameConfig.starKeyLabel).append("整理仓库");
            }

            ScreenPainter.showMessage(buffer.toString());
            this.state = 100;
            break;
        case 3:
            if (depotType == 2) {
                ScreenPainter.loadPages(keyMapWarehouse);
            } else {
                ScreenPainter.loadPages(keyMapBasic);
            }

            // Page 2 is selected, the stale panel data is cleared, and sendToggle(0) asks for the
            // first list. update fills the panel when hasShopItems arrives.
            ScreenPainter.setPageIndex(2);
            MessageRouter.getMountHandler().hasShopItems = false;
            MessageRouter.getMountHandler().sendToggle((byte)0);
            buffer = new StringBuffer();
            buffer.append("按").append(GameConfig.leftSoftKeyLabel);
            buffer.append("或").append(GameConfig.centerKeyLabel);
            buffer.append("开始选择;按").append(GameConfig.numKey1Label);
            buffer.append("快速存入,按").append(new StringBuffer(String.valueOf(GameConfig.numKey3Label)).append("选中").toString());
            // The hint built just above is not passed to ScreenPainter.showMessage in this tab.
            this.subPanel = new SubPanel(this);
            this.subPanel.setActive(false);
            ScreenManager.getInstance().push(this.subPanel);
            this.state = 100;
        }

    }

    /**
     * Clears hasShopItems, then maps the selected page index: 0 stays 0, and any other m becomes 3
     * - m, so 1 sends 2 and 2 sends 1. State 107 makes update refill the panel and give it focus.
     */
    public final void showPlayerSelect() {
        MessageRouter.getMountHandler().hasShopItems = false;
        byte mode = ScreenPainter.getSelectedIndex();
        if (mode != 0) {
            mode = (byte)(3 - mode);
        }

        MessageRouter.getMountHandler().sendToggle(mode);
        this.state = 107;
    }

    /**
     * Lets other code set the state directly, bypassing the transitions in onKey and update.
     */
    public final void setState(byte state) {
        this.state = state;
    }

    /**
     * Key 12 in state 101 or 102 opens the money menu unless the top panel reports type 1. Tab 1
     * seeds the menu with the player's money and tab 2 with the depot's tierValue, and state 0
     * routes the following keys to menuList.
     */
    public final void onKey(int key) {
        KeyResult action;
        switch(this.type) {
            case 1:
                if (key == 12 && (this.state == 101 || this.state == 102)) {
                    if (ScreenManager.getInstance().getTopType() != 1) {
                        this.menuList = new MenuList(GameWorld.getInstance().getPlayer().getMoney());
                        this.state = 0;
                        return;
                    }
                }

                if (this.state == 101) {
                    this.handleItemTap(key, ScreenManager.getInstance().dispatchKey(key));
                } else if (this.state == 104) {
                    this.handleConfirm(ScreenManager.getInstance().dispatchKey(key));
                } else if (this.state != 103 && this.state != this.stateMessage) {
                    if (this.state == 102) {
                        this.handleAction(key);
                    } else if (this.state == 0) {
                        // Menu code 0 sends money request 1318, with the depot type as kind and x,
                        // y and the chosen amount as payload. stateSelect then waits for hasNote.
                        if ((action = this.menuList.select(key)).code == 0) {
                            MessageRouter.getResourceHandler().hasNote = false;
                            BasePacket connection = MessageRouter.getResourceHandler();
                            byte kind = depotType;
                            short x = Screen.context.getX();
                            short y = Screen.context.getY();
                            int amount = action.param;
                            NetMessage packet;
                            (packet = new NetMessage()).setId(1318);
                            packet.setKind(kind);
                            packet.setPayload(new byte[6]);
                            packet.writeShort(x);
                            packet.writeShort(y);
                            packet.writeInt(amount);
                            connection.writeTo(packet);
                            this.state = this.stateSelect;
                            return;
                        }

                        if (action.code == 1) {
                            // Closing the menu returns focus to the grid if it has a selection,
                            // otherwise to the tab bar.
                            this.state = (byte) (this.itemGrid.hasSelection() ? 101 : 102);
                        }
                    }
                } else if (key != -1) {
                    if (this.state == this.stateMessage) {
                        ScreenManager.getInstance().pop();
                    }

                    this.state = (byte) (this.itemGrid.hasSelection() ? 101 : 102);
                }
                break;
            case 2:
                if (key == 12 && (this.state == 101 || this.state == 102) && ScreenManager.getInstance().getTopType() != 1) {
                    this.menuList = new MenuList(MessageRouter.getResourceHandler().tierValue);
                    this.state = 0;
                    return;
                }

                if (this.state == 101) {
                    this.handleItemTap(key, ScreenManager.getInstance().dispatchKey(key));
                } else if (this.state == 104) {
                    this.handleConfirm(ScreenManager.getInstance().dispatchKey(key));
                } else if (this.state != 103 && this.state != this.stateMessage) {
                    // Keys 22, 21 and 5 dismiss the arrange message and hand focus to the rebuilt
                    // grid.
                    if (this.state == this.stateArrange) {
                        if (key == 22 || key == 21 || key == 5) {
                            ScreenManager.getInstance().pop();
                            this.itemGrid.setActive(true);
                            this.state = 101;
                        }
                    } else if (this.state == 102) {
                        this.handleAction(key);
                    } else if (this.state == 0) {
                        // Menu code 0 sends money request 1316, and stateSelect waits for
                        // hasUnitName.
                        if ((action = this.menuList.select(key)).code == 0) {
                            MessageRouter.getResourceHandler().hasUnitName = false;
                            BasePacket connection = MessageRouter.getResourceHandler();
                            byte kind = depotType;
                            short x = Screen.context.getX();
                            short y = Screen.context.getY();
                            int amount = action.param;
                            NetMessage packet;
                            (packet = new NetMessage()).setId(1316);
                            packet.setKind(kind);
                            packet.setPayload(new byte[6]);
                            packet.writeShort(x);
                            packet.writeShort(y);
                            packet.writeInt(amount);
                            connection.writeTo(packet);
                            this.state = this.stateSelect;
                            return;
                        }

                        if (action.code == 1) {
                            this.state = (byte) (this.itemGrid.hasSelection() ? 101 : 102);
                        }
                    }
                } else if (key != -1) {
                    if (this.state == this.stateMessage) {
                        ScreenManager.getInstance().pop();
                    }

                    this.state = (byte) (this.itemGrid.hasSelection() ? 101 : 102);
                }
                break;
            case 3:
                // In tab 3, states 101 and 111 pass keys through the top panel; state 102 drives
                // the tab bar.
                if (this.state != 101 && this.state != 111) {
                    if (this.state == 102) {
                        this.handleAction(key);
                    }
                } else {
                    this.handleItemTap(key, ScreenManager.getInstance().dispatchKey(key));
                }
        }

    }

    /**
     * Handles keys while the grid (or SubPanel) has focus. It receives the KeyResult that the top
     * panel returned for that key.
     */
    private void handleItemTap(int key, KeyResult action) {
        Item2 item;
        int cell;
        switch(this.type) {
            case 1:
                // When the top panel reports type 1, the result belongs to that panel rather than
                // the grid. Code 0 swaps it for the confirm box and enters state 104, and code 1
                // just closes it.
                if (ScreenManager.getInstance().getTopType() == 1) {
                    if (action.code == 0) {
                        ScreenManager.getInstance().pop();
                        MessageBox.getAltInstance().setArrowMessage("确定要存入吗？");
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                        this.state = 104;
                    } else if (action.code == 1) {
                        ScreenManager.getInstance().pop();
                    }
                } else if (action.code == 0) {
                    item = this.currentStorage.get(this.itemGrid.getPosition());
                    MessageBox.getAltInstance().setArrowMessageWithStyle(item.describe().toString(), (byte)1);
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                } else if (action.code == 1) {
                    this.itemGrid.setActive(false);
                    this.state = 102;
                } else if (key == 6 && !this.itemGrid.isPaging()) {
                    this.storeCount = 0;

                    for(cell = 0; cell < this.itemGrid.getValues().length; ++cell) {
                        if (this.itemGrid.getValues()[cell] == 1) {
                            ++this.storeCount;
                        }
                    }

                    if (this.storeCount == 0) {
                        this.storeItem(this.currentStorage.get(this.itemGrid.getPosition()).getKind());
                    } else {
                        this.storeIds = new short[this.storeCount];
                        this.storeCounts = new byte[this.storeCount];

                        for(cell = 0; cell < this.itemGrid.getValues().length; ++cell) {
                            if (this.itemGrid.getValues()[cell] == 1) {
                                // Each marked cell takes the first slot whose count is still 0, so
                                // the slots fill in cell order.
                                for(int slot = 0; slot < this.storeIds.length; ++slot) {
                                    if (this.storeCounts[slot] == 0) {
                                        this.storeIds[slot] = this.currentStorage.get(cell).getTypeId();
                                        this.storeCounts[slot] = this.currentStorage.get(cell).getKind();
                                        break;
                                    }
                                }
                            }
                        }

                        ScreenManager.getInstance().push(new HelpItem());
                        MessageRouter.getResourceHandler().hasUnits = false;
                        NpcSprite hero = Screen.context;
                        // Same reply path as storeItem: update waits for hasUnits in state 106.
                        MessageRouter.getResourceHandler().sendFormation(depotType, hero.getX(), hero.getY(), this.storeCount, this.storeIds, this.storeCounts);
                        this.state = 106;
                    }
                }
                break;
            case 2:
                if (ScreenManager.getInstance().getTopType() == 1) {
                    if (action.code == 0) {
                        ScreenManager.getInstance().pop();
                        MessageBox.getAltInstance().setArrowMessage("确定要取出吗？");
                        ScreenManager.getInstance().push(MessageBox.getAltInstance());
                        this.state = 104;
                    } else if (action.code == 1) {
                        ScreenManager.getInstance().pop();
                    }
                } else if (action.code == 0) {
                    item = this.currentStorage.get(this.itemGrid.getPosition());
                    MessageBox.getAltInstance().setArrowMessageWithStyle(item.describe().toString(), (byte)1);
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                } else if (action.code == 1) {
                    this.itemGrid.setActive(false);
                    this.state = 102;
                } else if (key == 6 && !this.itemGrid.isPaging()) {
                    // Same multi-selection scheme as the store branch, but with the take arrays
                    // and sendFormationAlt.
                    this.takeCount = 0;

                    for(cell = 0; cell < this.itemGrid.getValues().length; ++cell) {
                        if (this.itemGrid.getValues()[cell] == 1) {
                            ++this.takeCount;
                        }
                    }

                    if (this.takeCount == 0) {
                        this.takeItem(this.currentStorage.get(this.itemGrid.getPosition()).getKind());
                    } else {
                        this.takeIds = new short[this.takeCount];
                        this.takeCounts = new byte[this.takeCount];

                        for(cell = 0; cell < this.itemGrid.getValues().length; ++cell) {
                            if (this.itemGrid.getValues()[cell] == 1) {
                                for(int slot = 0; slot < this.takeIds.length; ++slot) {
                                    if (this.takeCounts[slot] == 0) {
                                        this.takeIds[slot] = this.currentStorage.get(cell).getTypeId();
                                        this.takeCounts[slot] = this.currentStorage.get(cell).getKind();
                                        break;
                                    }
                                }
                            }
                        }

                        ScreenManager.getInstance().push(new HelpItem());
                        MessageRouter.getResourceHandler().hasTierUnit = false;
                        NpcSprite hero = Screen.context;
                        MessageRouter.getResourceHandler().sendFormationAlt(depotType, hero.getX(), hero.getY(), this.takeCount, this.takeIds, this.takeCounts);
                        this.state = 106;
                    }
                } else if (key == 11) {
                    this.returnToHome();
                }
                break;
            case 3:
                // In tab 3, code 1 from the panel returns focus to the tab bar.
                if (action.code == 1) {
                    this.subPanel.setActive(false);
                    this.state = 102;
                }
        }

    }

    /**
     * Handles keys while the tab bar has focus. KeyResult code 0 with a parameter of 97 or 101 moves
     * focus into the current tab; any other parameter switches tab. Code 1 clears all panels and
     * layouts and leaves the screen.
     */
    private void handleAction(int key) {
        KeyResult action = ScreenPainter.handlePageCommand(key);
        switch(this.type) {
        case 1:
            switch(action.code) {
            case 0:
                if (action.param != 97 && action.param != 101) {
                    ScreenManager.getInstance().clear();
                    this.itemGrid = null;
                    this.currentStorage = null;
                    this.menuList = null;
                    // From tab 1, parameter 99 opens tab 3 and any other switching parameter opens
                    // tab 2.
                    if (99 == action.param) {
                        this.type = 3;
                    } else {
                        this.type = 2;
                    }

                    this.onEnter();
                } else if (this.currentStorage.size() > 0) {
                    this.state = 101;
                    this.itemGrid.setActive(true);
                }
                break;
            case 1:
                ScreenManager.getInstance().clear();
                clearLayouts();
                this.pop();
            }
            break;
        case 2:
            // Key 11 asks for an arrange from the tab bar as well, before the page command is
            // handled.
            if (key == 11) {
                this.returnToHome();
            }

            switch(action.code) {
            case 0:
                // As in the other tabs, the panel stack is cleared here before onEnter for the
                // store tab.
                if (action.param != 97 && action.param != 101) {
                    ScreenManager.getInstance().clear();
                    this.itemGrid = null;
                    this.currentStorage = null;
                    this.menuList = null;
                    // From tab 2, any switching parameter leads to tab 1.
                    this.type = 1;
                    this.onEnter();
                } else {
                    this.state = 101;
                    this.itemGrid.setActive(true);
                }
                break;
            case 1:
                ScreenManager.getInstance().clear();
                clearLayouts();
                this.pop();
            }
            break;
        case 3:
            switch(action.code) {
            case 0:
                if (action.param != 97 && action.param != 101) {
                    ScreenManager.getInstance().clear();
                    this.subPanel = null;
                    this.currentStorage = null;
                    this.menuList = null;
                    this.type = 1;
                    this.onEnter();
                } else {
                    this.state = 101;
                    this.subPanel.setActive(true);
                }
                break;
            case 1:
                ScreenManager.getInstance().clear();
                clearLayouts();
                this.pop();
            }
        }

    }

    /**
     * Both dialogs share state 104. When the top panel reports type 5 (AmountInput), its param is
     * the chosen amount. A plain confirm calls storeItem or takeItem with 0, which for a protected
     * item pushes AmountInput and leaves the state at 104. So a protected item goes confirm, then
     * amount, then a second call with, for example, 3, and that call sends the request.
     */
    private void handleConfirm(KeyResult action) {
        switch(this.type) {
        case 1:
            if (ScreenManager.getInstance().getTopType() == 5) {
                if (action.code == 0) {
                    ScreenManager.getInstance().pop();
                    this.storeItem((byte)action.param);
                } else if (action.code == 1) {
                    ScreenManager.getInstance().pop();
                    this.state = 101;
                }
            } else if (action.code == 0) {
                ScreenManager.getInstance().pop();
                this.storeItem((byte)0);
            } else if (action.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = 101;
            }
            break;
        case 2:
            if (ScreenManager.getInstance().getTopType() == 5) {
                if (action.code == 0) {
                    ScreenManager.getInstance().pop();
                    this.takeItem((byte)action.param);
                } else if (action.code == 1) {
                    ScreenManager.getInstance().pop();
                    this.state = 101;
                }
            } else if (action.code == 0) {
                ScreenManager.getInstance().pop();
                this.takeItem((byte)0);
            } else if (action.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = 101;
            }
        }

    }

    /**
     * Tab 2 draws the empty wait grid in state 100 and the normal background in other states. In
     * tabs 1 and 2, state 0 adds the menu and state stateSelect falls through to the wait bar at
     * the end; tab 3 reaches that bar only in states 100 and 107.
     */
    public final void render(Graphics graphics) {
        if (this.type == 2) {
            if (this.state == 100) {
                ScreenPainter.drawTabBar(graphics, false);
                ScreenPainter.drawStartHint(graphics);
                this.storageGrid.draw(graphics);
                // Frame 11 with the depot's tierValue is drawn here and again below for other
                // states; tab 1 draws frame 10 with the player's current money.
                mainLayout.draw(graphics, 20, 260, 11);
                MoneyRenderer.drawWideMoney(graphics, MessageRouter.getResourceHandler().tierValue, 0, -28);
                ScreenPainter.drawWaitBarLeft(graphics);
            } else {
                this.paintBackground(graphics);
            }

            ScreenManager.getInstance().drawAll(graphics);
            if (this.state == 103 && this.messageBox != null) {
                this.messageBox.draw(graphics);
            }

            // The arrange message was pushed, but it is drawn again here after drawAll.
            if (this.state == this.stateArrange) {
                MessageBox.getInstance().draw(graphics);
            } else if (this.state == 106) {
                ScreenPainter.drawWaitBarLeft(graphics);
            }

            if (this.state != 100) {
                mainLayout.draw(graphics, 20, 260, 11);
                MoneyRenderer.drawWideMoney(graphics, MessageRouter.getResourceHandler().tierValue, 0, -28);
            }

            if (this.state == 0) {
                this.menuList.draw(graphics);
                return;
            } else if (this.state != this.stateSelect) {
                return;
            }
        } else if (this.type == 1) {
            this.paintBackground(graphics);
            if (this.state == 106) {
                ScreenPainter.drawWaitBarLeft(graphics);
            }

            ScreenManager.getInstance().drawAll(graphics);
            if (this.state == 103 && this.messageBox != null) {
                this.messageBox.draw(graphics);
            }

            mainLayout.draw(graphics, 20, 260, 10);
            MoneyRenderer.drawCurrentMoney(graphics);
            if (this.state == 0) {
                this.menuList.draw(graphics);
                return;
            } else if (this.state != this.stateSelect) {
                return;
            }
        } else {
            if (this.type != 3) {
                return;
            }

            this.paintBackground(graphics);
            ScreenManager.getInstance().drawAll(graphics);
            if (this.state != 100 && this.state != 107) {
                return;
            }
        }

        // Shows the wait bar while a money request or a tab-3 list request is pending.
        ScreenPainter.drawWaitBarLeft(graphics);
    }

    /**
     * The tab bar is highlighted only while it has focus (state 102). Tab 3 draws no message line.
     */
    private void paintBackground(Graphics graphics) {
        if (this.type == 2) {
            ScreenPainter.drawTabBar(graphics, this.state == 102);
            ScreenPainter.drawMessage(graphics);
        } else {
            boolean selected;
            if (this.type == 1) {
                if (this.state == 102) {
                    selected = true;
                } else {
                    selected = false;
                }

                ScreenPainter.drawTabBar(graphics, selected);
                ScreenPainter.drawMessage(graphics);
            } else if (this.type == 3) {
                if (this.state == 102) {
                    selected = true;
                } else {
                    selected = false;
                }

                ScreenPainter.drawTabBar(graphics, selected);
            }
        }

    }
}
