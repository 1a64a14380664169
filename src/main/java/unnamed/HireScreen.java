/*
 * Runs the mercenary-manager NPC dialogs; the constructor's type byte picks the flow: 0 hires from
 * a list, 1 revives the current mercenary, 3 dismisses it, and 2 lists entrusted mercenaries and
 * lets the player entrust or recall one. onEnter sends a request or shows a message and sets
 * waiting. update is then polled: it watches a reply flag on the shared WorldUpdatePacket, turns
 * the reply code into a message or a list, and clears both the flag and waiting. onKey sends each
 * key first to an open OK box, then to an open confirm box, then to the list or option menu for
 * the current state. The class also paints the list rows for its PointerList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the list painter interfaces so the PointerList it builds calls back into paintItem,
 * paintSelection, paintScroll and paintIcon. The type field set by the constructor is fixed for
 * the screen's life, while state moves between steps: 21 and 26 for hiring, and 11 to 15 for the
 * entrust list.
 */
public final class HireScreen extends Screen implements ActionListener, SelectionPainter, ScrollPainter, IconPainter {
    /**
     * Taken once at construction and used by types 0, 1 and 3; the type 2 branches fetch the
     * handler again on each call. Reply flags on it are set outside this class and cleared here
     * once a reply is consumed.
     */
    private WorldUpdatePacket hireState = MessageRouter.getEquipHandler();

    /**
     * Built only for type 2 in onEnter; the type 2 branch of render draws it with no null check,
     * so onEnter must run before the first render.
     */
    private TitleBar dialog;
    /**
     * True from the moment a request is sent until update consumes its reply; it gates every
     * branch of update, draws the wait bar, and in state 11 blocks list input.
     */
    private boolean waiting = false;
    /**
     * When set, the OK message box is drawn and takes every key before anything else.
     */
    private boolean showMessage = false;
    /**
     * When set, the alternate message box holds a confirm prompt; in onKey code 0 confirms and
     * code 1 cancels.
     */
    private boolean confirmPending = false;

    /**
     * Created lazily, reused across reloads, and pushed onto the ScreenManager stack once a list
     * reply arrives.
     */
    private PointerList selectionMenu;

    /**
     * Option menu entries; the selected index comes back as result.param, where 0 leads to the fee
     * confirmation and 1 to the detail text.
     */
    private static final String[] actionNames = new String[]{"雇佣",
            "查看"};

    /**
     * Indexed by tier minus one, like icons, so list tiers must be 1 to 5.
     */
    private TextLabel[] slots = new TextLabel[5];

    /**
     * Filled once in onEnter from UI images named "1" to "5"; paintItem reads icons[tier - 1].
     */
    private Image[] icons;
    /**
     * Reply code of a recall; 0 makes onKey reload the list after the player closes the message.
     */
    private byte recallStatus;
    /**
     * Reply code of an entrust; 0 clears the local hero in update and reloads the list in onKey.
     */
    private byte dismissStatus;

    private String entrustedTitle = "已托管佣兵";
    private String hirePrompt = "你想雇佣谁";
    private String feeLabel = "佣金：";

    /**
     * Only stores the flow type; no loading or network work happens until onEnter.
     */
    public HireScreen(byte type) {
        this.type = type;
    }

    /**
     * Polled repeatedly. Each branch does nothing until waiting is set and its reply flag is
     * raised, then handles the reply once and returns.
     */
    public final void update() {
        int handled;
        if (this.type == 0) {
            switch (state) {
                case 21:
                    // Consumes the reply to the queueOp0 request that onEnter sent for type 0.
                    if (waiting && this.hireState.isResetPending()) {
                        StringBuffer buffer = new StringBuffer();
                        // Code 0 means the hire list is available; codes 1 and 2 get a text, and
                        // any other positive code gets an empty OK box, because the buffer stays
                        // empty.
                        switch (this.hireState.primaryValue) {
                            case 0:
                                if (selectionMenu == null) {
                                    selectionMenu = new PointerList();
                                }
                                // The primary table holds the hireable mercenaries; its count sets
                                // the number of menu rows.
                                DataTable table = DataTable.getPrimary();
                                selectionMenu.init(table.getCount(), 32, true, true, false);
                                selectionMenu.setItemRenderer(this);
                                selectionMenu.setSelectionPainter(this);
                                selectionMenu.setScrollPainter(this);
                                selectionMenu.setIconPainter(this);
                                // Pop then push swaps whatever is on top of the ScreenManager
                                // stack for the menu, so the list is not stacked twice.
                                ScreenManager.getInstance().pop();
                                ScreenManager.getInstance().push(selectionMenu);
                                break;
                            case 1:
                                buffer.append("该位置没有NPC");
                                break;
                            case 2:
                                buffer.append("该NPC不是雇佣兵管理员");
                                break;
                            default:

                        }

                        // Code 0 shows the list with no message box; only positive codes open the
                        // OK box.
                        if (this.hireState.primaryValue > 0) {
                            MessageBox.getInstance().setOkMessage(buffer.toString());
                            showMessage = true;
                        }
                        // Clearing both waiting and the flag stops the next update call from
                        // handling the same reply again.
                        waiting = false;
                        this.hireState.clearResetPending(false);
                        return;
                    }
                    break;
                // onKey leaves state at 26 after the hire is confirmed, so the reply to the hire
                // packet is handled here.
                case 26:
                    if (waiting) {
                        WorldUpdatePacket hireState = this.hireState;
                        HireScreen screen = this;
                        handled = 0;
                        if (hireState.hasSecondary) {
                            StringBuffer buffer = new StringBuffer();
                            switch (hireState.secondaryValue) {
                                case 0:
                                    // A successful hire closes the dialog through pause.
                                    screen.pause();
                                    break;
                                case 1:
                                    buffer.append("该位置没有NPC");
                                    break;
                                case 2:
                                    buffer.append("该NPC不是雇佣兵管理员");
                                    break;
                                case 3:
                                    buffer.append("没有找到雇佣对象");
                                    break;
                                case 4:
                                    buffer.append("你的等级不够雇佣该佣兵。请在“查看”里获取更多信息。");
                                    break;
                                case 5:
                                    buffer.append("你的金钱不够雇佣该佣兵");
                                    break;
                                case 6:
                                    buffer.append("你已经拥有一名忠于你的佣兵，请先托管！");
                                    break;
                                case 7:
                                    // Code 7 branches on whether ItemManager finds "fe23": if
                                    // found, a plain OK message; if not, a prompt effect is added
                                    // and state goes back to 21 without opening the OK box.
                                    if (ItemManager.getInstance().findByName("fe23") != null) {
                                        buffer.append("当前已达佣兵数量上限!");
                                        MessageBox.getInstance().setOkMessage(buffer.toString());
                                        screen.showMessage = true;
                                    } else {
                                        PromptScreen prompt = PromptScreen.createActionPrompt("当前佣兵数量已达上限,去商城购买【佣兵征集令】扩大你的佣兵阵容吧!", (byte) 1);
                                        EffectManager.getInstance().addEffect(prompt);
                                        screen.state = 21;
                                    }
                                    break;
                                case 8:
                                    buffer.append("当前已达佣兵数量上限,不能雇佣更多佣兵!");
                            }

                            hireState.hasSecondary = false;
                            // Code 7 is excluded because its branch already handled display, and
                            // code 0 closed the screen; every other positive code, including 8,
                            // gets the OK box.
                            if (hireState.secondaryValue > 0 && hireState.secondaryValue != 7) {
                                MessageBox.getInstance().setOkMessage(buffer.toString());
                                screen.showMessage = true;
                            }
                            screen.waiting = false;
                            // The handled flag is what makes update return early once a reply has
                            // been consumed.
                            handled = 1;
                        }
                        if (handled != 0) {
                            return;
                        }
                    }
                    break;
            }
        } else if (this.type == 1) {
            // Type 1 waits for the reply to the queueOp20 request sent when revival is confirmed.
            if (waiting) {
                WorldUpdatePacket hireState = this.hireState;
                HireScreen screen = this;
                handled = 0;
                if (hireState.isFlagPending()) {
                    StringBuffer buffer = new StringBuffer();
                    switch (hireState.typeCode) {
                        case 0:
                            buffer.append("复活成功");
                            Mercenary pet;
                            (pet = GameWorld.getInstance().getHero()).revive();
                            break;
                        case 1:
                            buffer.append("该位置没有NPC");
                            break;
                        case 2:
                            buffer.append("该NPC不是雇佣兵管理员");
                            break;
                        case 3:
                            buffer.append("你没有雇佣佣兵");
                            break;
                        case 4:
                            buffer.append("你的佣兵没有死亡");
                            break;
                        case 5:
                            buffer.append("你当前的金钱不够复活佣兵");
                    }

                    // Unlike type 0, the message is shown for every code, success included;
                    // closing it in onKey then closes the whole screen, because the type is 1.
                    hireState.clearFlagPending(false);
                    screen.waiting = false;
                    MessageBox.getInstance().setOkMessage(buffer.toString());
                    screen.showMessage = true;
                    handled = 1;
                }
                if (handled != 0) {
                    return;
                }
            }
        } else if (this.type == 3) {
            // Type 3 waits for the reply to the queueOp16 request sent when dismissal is
            // confirmed.
            if (waiting) {
                WorldUpdatePacket hireState = this.hireState;
                HireScreen screen = this;
                handled = 0;
                if (hireState.hasSubtype) {
                    StringBuffer buffer = new StringBuffer();
                    switch (hireState.subtypeCode) {
                        case 0:
                            buffer.append("解雇成功");
                            // On success the local hero is cleared and FontTable.secondaryTable is
                            // dropped, the same steps taken after a successful entrust in state
                            // 14.
                            GameWorld.getInstance().clearHero((short) 30);
                            FontTable.secondaryTable = null;
                            break;
                        case 1:
                            buffer.append("该位置没有NPC");
                            break;
                        case 2:
                            buffer.append("该NPC不是雇佣兵管理员");
                            break;
                        case 3:
                            buffer.append("你没有雇佣佣兵");
                            break;
                        case 4:
                            buffer.append("你的佣兵已经死亡，请先复活佣兵");
                    }

                    hireState.hasSubtype = false;
                    screen.waiting = false;
                    MessageBox.getInstance().setOkMessage(buffer.toString());
                    screen.showMessage = true;
                    handled = 1;
                }
                if (handled != 0) {
                    return;
                }
            }
        } else if (this.type == 2) {
            // In type 2, 11 is the list, 12 and 13 wait on a confirm for entrust or recall, and 14
            // and 15 wait for those replies.
            switch (state) {
                case 11:
                    if (waiting) {
                        WorldUpdatePacket hireState = MessageRouter.getEquipHandler();
                        HireScreen screen = this;
                        handled = 0;
                        // listReady is raised by the reply to sendOp68; it is cleared before every
                        // send so a stale list is never picked up.
                        if (hireState.listReady) {
                            // The secondary table holds the entrusted mercenaries and sizes the
                            // menu.
                            DataTable table = DataTable.getSecondary();
                            if (screen.selectionMenu == null) {
                                screen.selectionMenu = new PointerList();
                            }
                            screen.selectionMenu.init(table.getCount(), 32, true, true, false);
                            screen.selectionMenu.setItemRenderer(screen);
                            screen.selectionMenu.setSelectionPainter(screen);
                            screen.selectionMenu.setScrollPainter(screen);
                            screen.selectionMenu.setIconPainter(screen);
                            // Replacing the top of the stack means a reload after an entrust or
                            // recall swaps the old menu out instead of stacking a second one.
                            ScreenManager.getInstance().pop();
                            ScreenManager.getInstance().push(screen.selectionMenu);
                            screen.waiting = false;
                            hireState.listReady = false;
                            handled = 1;
                        }

                        if (handled != 0) {
                            return;
                        }
                    }
                    break;
                case 12:
                case 13:
                default:
                    break;

                case 14:
                    if (waiting) {
                        WorldUpdatePacket hireState = MessageRouter.getEquipHandler();
                        HireScreen screen = this;
                        handled = 0;
                        // Entrust reply: the server's text is shown as is, and its code is kept in
                        // dismissStatus for onKey.
                        if (hireState.hasVersion) {
                            StringBuffer buffer = new StringBuffer();
                            screen.dismissStatus = hireState.versionCode;
                            buffer.append(hireState.versionText);
                            hireState.hasVersion = false;
                            MessageBox.getInstance().setOkMessage(buffer.toString());
                            screen.showMessage = true;
                            screen.waiting = false;
                            // Code 0 means the current mercenary was entrusted, so the local hero
                            // is cleared.
                            if (screen.dismissStatus == 0) {
                                GameWorld.getInstance().clearHero((short) 30);
                                FontTable.secondaryTable = null;
                            }

                            handled = 1;
                        }

                        if (handled != 0) {
                            return;
                        }
                    }
                    break;
                case 15:
                    if (waiting) {
                        WorldUpdatePacket hireState = MessageRouter.getEquipHandler();
                        HireScreen screen = this;
                        handled = 0;
                        // Recall reply: the code is kept in recallStatus and the server's name
                        // text is shown.
                        if (hireState.isFlagT()) {
                            StringBuffer buffer = new StringBuffer();
                            screen.recallStatus = hireState.recordCode;
                            buffer.append(hireState.recordName);
                            hireState.clearFlagT(false);
                            MessageBox.getInstance().setOkMessage(buffer.toString());
                            screen.showMessage = true;
                            screen.waiting = false;
                            handled = 1;
                        }

                        if (handled != 0) {
                            return;
                        }
                    }
            }
        }

    }

    /**
     * Creates only the missing labels, so calling it again on a later onEnter keeps existing ones;
     * label i gets the name i + 1 followed by the first entry of AssetTypes.EXTENSIONS.
     */
    private void initSlots() {
        for (int i = 0; i < 5; ++i) {
            if (slots[i] == null) {
                slots[i] = new TextLabel(true, (byte) 20, i + 1 + AssetTypes.EXTENSIONS[0]);
            }
        }

    }

    /**
     * Asks all five labels to load, then checks readiness. It dereferences every slot, so
     * initSlots must run first.
     */
    private boolean refreshSlots() {
        boolean loaded = false;

        int i;
        for (i = 0; i < 5; ++i) {
            slots[i].load();
        }

        for (i = 0; i < 5; ++i) {
            if (slots[i].isReady()) {
                loaded = true;
            } else {
                loaded = false;
            }
        }

        return loaded;
    }

    /**
     * Loads any missing icons, then starts the flow for this type. Types 0 and 2 send a list
     * request and set waiting, while types 1 and 3 first check the local hero.
     */
    public final void onEnter() {
        if (icons == null) {
            icons = new Image[5];
        }

        for (int i = 1; i < 6; ++i) {
            if (icons[i - 1] == null) {
                icons[i - 1] = UiAssets.loadUiImage(i + "");
            }
        }
        if (this.type != 2) {
            Mercenary hero = GameWorld.getInstance().getHero();
            switch (this.type) {
                case 0:
                    // The flag is cleared before queueing so a leftover reply cannot be taken for
                    // the answer to this request.
                    MessageRouter.getEquipHandler().clearResetPending(false);
                    // The request carries the coordinates from Screen.context.getX() and getY(),
                    // as does every NPC request in this class.
                    MessageRouter.getEquipHandler().queueOp0(Screen.context.getX(), Screen.context.getY());
                    initSlots();
                    refreshSlots();
                    waiting = true;
                    state = 21;
                    return;
                case 1:
                    if (hero == null) {
                        MessageBox.getInstance().setOkMessage("你还没有雇佣佣兵，别来捣乱.");
                        showMessage = true;
                        return;
                    } else {
                        // Revival is offered only when cooldownRate is nonzero or the hero is
                        // dead; otherwise the OK box says the mercenary is healthy and no request
                        // is sent.
                        if (hero.getHeroData().cooldownRate == 0 && !GameWorld.getInstance().getHero().isDead()) {
                            MessageBox.getInstance().setOkMessage("你的佣兵还很健康.");
                            showMessage = true;
                            return;
                        }
                        // The cost shown in the prompt comes from the hero's data; nothing is sent
                        // until the player confirms in onKey.
                        int reviveCost = GameWorld.getInstance().getHero().getHeroData().reviveCost;
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("复活佣兵需要花费");
                        buffer.append(MoneyRenderer.formatCoin(0, reviveCost));
                        buffer.append(',');
                        buffer.append("确定复活吗？");
                        MessageBox.getAltInstance().setArrowMessage(buffer.toString());
                        confirmPending = true;
                    }
                    return;
                case 3:
                    if (hero == null) {
                        MessageBox.getInstance().setOkMessage("你还没有雇佣佣兵，别来捣乱.");
                        showMessage = true;
                        return;
                    } else if (hero.getHeroData().cooldownRate != 1 && !GameWorld.getInstance().getHero().isDead()) {
                        confirmPending = true;
                        MessageBox.getAltInstance().setArrowMessage("解雇佣兵则佣兵的装备和药品都将销毁，确定解雇吗？");
                        return;
                    } else {
                        MessageBox.getInstance().setOkMessage("你的佣兵已经死亡，请先复活佣兵.");
                        showMessage = true;
                        return;
                    }
                default:
            }
            return;
        }
        if (this.type == 2) {
            this.dialog = new TitleBar();
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(GameConfig.numKey1Label);
            buffer.append("托管,");
            buffer.append(GameConfig.numKey2Label);
            buffer.append("召回");
            this.dialog.setText(buffer.toString());
            // Clearing listReady before sendOp68 makes update in state 11 wait for a fresh reply.
            MessageRouter.getEquipHandler().listReady = false;
            MessageRouter.getEquipHandler().sendOp68();
            this.initSlots();
            this.refreshSlots();
            this.waiting = true;
            this.state = 11;
        }
    }

    /**
     * Input priority is the OK box, then the confirm box, then the list or option menu for the
     * current state; each layer returns, so one key is handled by one layer only.
     */
    public final void onKey(int key) {
        KeyResult result;
        if (this.showMessage) {
            if (this.type != 2) {
                // Code 1 closes the box. Type 0 just hides it and goes back to the list, while
                // types 1 and 3 close the whole screen.
                if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                    if (this.type != 1 && this.type != 3) {
                        this.showMessage = false;
                        return;
                    }
                    this.pause();
                    return;
                }
            } else if (this.type == 2 && (result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                this.showMessage = false;
                // After a successful recall or entrust the list is requested again so it shows the
                // change, and update rebuilds the menu. Either way state returns to 11.
                if (this.recallStatus == 0 && this.state == 15) {
                    MessageRouter.getEquipHandler().listReady = false;
                    MessageRouter.getEquipHandler().sendOp68();
                    this.state = 11;
                    this.waiting = true;
                }

                if (this.dismissStatus == 0 && this.state == 14) {
                    MessageRouter.getEquipHandler().listReady = false;
                    MessageRouter.getEquipHandler().sendOp68();
                    this.state = 11;
                    this.waiting = true;
                }

                this.state = 11;
            }
            return;
        }

        if (this.confirmPending) {
            if (this.type != 2) {
                // Code 0 confirms: each type sends its request and leaves waiting set so update
                // picks up the reply.
                if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
                    switch (this.type) {
                        case 0: {
                            // The hire confirm is only opened from option 0 in state 26, so the
                            // menu exists and its cursor row is the chosen mercenary.
                            short cursor = selectionMenu.getCursor();
                            short mercId = DataTable.getPrimary().getId(cursor);
                            byte mercType = DataTable.getPrimary().getType(cursor);
                            // Cleared before sending so the state 26 branch of update waits for
                            // this reply.
                            MessageRouter.getEquipHandler().hasSecondary = false;
                            short x = Screen.context.getX();
                            short y = Screen.context.getY();
                            NetMessage packet = new NetMessage();
                            packet.setId(2);
                            // The command 2 payload holds the position, merc id and type. The order
                            // must match what the server reads.
                            packet.setPayload(new byte[5]);
                            packet.writeShort(x);
                            packet.writeShort(y);
                            packet.writeShort(mercId);
                            packet.writeByte(mercType);
                            MessageRouter.getEquipHandler().writeTo(packet);
                            waiting = true;
                            break;
                        }
                        case 1:
                            MessageRouter.getEquipHandler().clearFlagPending(false);
                            MessageRouter.getEquipHandler().queueOp20(Screen.context.getX(), Screen.context.getY());
                            waiting = true;
                            break;
                        case 3:
                            MessageRouter.getEquipHandler().queueOp16(Screen.context.getX(), Screen.context.getY());
                            waiting = true;
                            break;
                        default:
                            break;
                    }

                    this.confirmPending = false;
                    this.waiting = true;
                    return;
                }
                // Cancelling a hire only hides the prompt and keeps state 26; cancelling a revive
                // or dismissal closes the screen.
                if (result.code == 1) {
                    if (this.type == 0) {
                        this.confirmPending = false;
                        return;
                    }
                    this.pause();
                    return;
                }
            } else if (this.type == 2) {
                if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
                    // State 12 entrusts the current mercenary with a bare packet 70, and state 14
                    // then waits for its reply.
                    if (this.state == 12) {
                        MessageRouter.getEquipHandler().hasVersion = false;
                        NetMessage packet = new NetMessage();
                        packet.setId(70);
                        MessageRouter.getEquipHandler().writeTo(packet);
                        this.state = 14;
                        this.waiting = true;
                    } else if (this.state == 13) {
                        // State 13 recalls the selected row: the row's flag from the secondary
                        // table goes into packet 72 as an int, and state 15 waits for the reply.
                        short cursor = selectionMenu.getCursor();
                        byte flag = DataTable.getSecondary().getFlag(cursor);
                        MessageRouter.getEquipHandler().clearFlagT(false);
                        NetMessage packet = new NetMessage();
                        packet.setId(72);
                        packet.writeInt(flag);
                        MessageRouter.getEquipHandler().writeTo(packet);
                        this.state = 15;
                        this.waiting = true;
                    }
                    this.confirmPending = false;
                    this.waiting = true;
                    return;
                }
                // Cancel puts the list back in control without sending anything.
                if (result.code == 1) {
                    this.confirmPending = false;
                    this.state = 11;
                }
            }
            return;
        }

        if (this.type == 0) {
            switch (this.state) {
                case 21:
                    // handleKey2 can return null, which is checked. Code 0 opens the option menu
                    // next to the selected row and code 1 closes the screen.
                    if (this.selectionMenu != null && (result = this.selectionMenu.handleKey2(key)) != null) {
                        if (result.code == 0) {
                            int menuY = this.selectionMenu.getCursorY2();
                            // The menu sits 30 pixels in from the right edge of the list content;
                            // for example, content x 10 and width 186 give x 166.
                            int menuX = this.selectionMenu.getContentX() + (this.selectionMenu.getContentWidth() - 30);
                            OptionMenu.getMenu().setItems(actionNames, menuX, menuY);
                            this.state = 26;
                            return;
                        }
                        if (result.code == 1) {
                            this.pause();
                        }
                    }
                    return;
                case 26:
                    // Code 1 backs out to the list in state 21, and code 0 acts on the chosen
                    // entry in param.
                    if ((result = OptionMenu.getMenu().handleKey2(key)).code == 1) {
                        this.state = 21;
                        return;
                    }
                    if (result.code == 0) {
                        switch (result.param) {
                            case 0:
                                // The fee of the row under the cursor is put in the confirm
                                // prompt; the hire packet itself is built in the confirm branch.
                                int fee = DataTable.getPrimary().getCost(selectionMenu.getCursor());
                                StringBuffer buffer;
                                (buffer = new StringBuffer()).append("佣金为");
                                buffer.append(MoneyRenderer.formatCoin(0, fee));
                                buffer.append("是否雇佣?");
                                MessageBox.getAltInstance().setArrowMessage(buffer.toString());
                                confirmPending = true;
                                return;
                            case 1:
                                StringBuffer details = new StringBuffer();
                                String label = DataTable.getPrimary().getLabel(selectionMenu.getCursor());
                                String description = DataTable.getPrimary().getDescription(selectionMenu.getCursor());
                                int colorTag;
                                // When the label holds a "<COL" marker after its first character,
                                // only the part before it is wrapped by itemTextTag and the rest
                                // is appended as is. For example, "Axe<COL…" gives colorTag 3. A
                                // marker at index 0 fails the > 0 test, so the whole label is
                                // wrapped.
                                if ((colorTag = label.indexOf("<COL")) > 0) {
                                    details.append(MarkupText.itemTextTag(65535, label.substring(0, colorTag)));
                                    details.append(label.substring(colorTag));
                                } else {
                                    details.append(MarkupText.itemTextTag(65535, label));
                                }
                                // The label and description are joined by "/m" in the text given
                                // to the OK box.
                                details.append("/m");
                                details.append(description);
                                MessageBox.getInstance().setOkMessage(details.toString());
                                showMessage = true;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        if (this.type == 2) {
            switch (this.state) {
                case 11:
                    // Ignored while a list request is in flight, so the menu cannot be used before
                    // it is rebuilt.
                    if (!this.waiting) {
                        // keys '1' (49) and '2' (50) are handled below instead of moving the list
                        if (this.selectionMenu != null && this.selectionMenu.getItemCount() > 0 && TimedEventQueue.getCurrentY() != 50) {
                            this.selectionMenu.handleKey(key);
                        }
                        // Key 22 closes the screen; for type 2, pop also removes the pushed menu.
                        if (key == 22) {
                            this.pop();
                            return;
                        }
                        // Entrusting needs a current hero; without one only a message is shown and
                        // state stays at 11.
                        if (key == 6 && TimedEventQueue.getCurrentY() == 49) {
                            if (GameWorld.getInstance().getHero() == null) {
                                MessageBox.getInstance().setOkMessage("你还没有佣兵，请先雇佣！");
                                this.showMessage = true;
                                return;
                            }
                            MessageBox.getAltInstance().setArrowMessage("是否确定要托管当前佣兵？");
                            this.confirmPending = true;
                            this.state = 12;
                            return;
                        }
                        // Recalling needs at least one listed row; the cursor row is then read
                        // when the recall is confirmed.
                        if (key == 3 && TimedEventQueue.getCurrentY() == 50) {
                            if (this.selectionMenu.getItemCount() == 0) {
                                MessageBox.getInstance().setOkMessage("当前没有托管的佣兵!");
                                this.showMessage = true;
                                return;
                            }
                            MessageBox.getAltInstance().setArrowMessage("是否确定要召回当前选中的佣兵？");
                            this.confirmPending = true;
                            this.state = 13;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Pops the top of the ScreenManager stack, then closes this screen through pop, which for type
     * 2 pops one more entry.
     */
    private void pause() {
        ScreenManager.getInstance().pop();
        pop();
    }

    /**
     * Later draws land on top: background, stacked screens, title, option menu, wait bar, OK box,
     * then confirm box.
     */
    public final void render(Graphics g) {
        if (this.type != 2) {
            if (this.state == 21 || this.state == 26) {
                ScreenPainter.drawScreen(g, 0);
                ScreenManager.getInstance().drawAll(g);
                // The clip is reset because the row painters called by drawAll leave their own
                // clip set.
                Painter.resetClip(g);
                g.setColor(65280);
                g.drawString(this.hirePrompt, 25, 35, 20);
            }

            if (this.state == 26) {
                OptionMenu.getMenu().draw(g);
            }

            if (this.waiting) {
                ScreenPainter.drawWaitBarLeft(g);
            }

            if (this.showMessage) {
                MessageBox.getInstance().draw(g);
            }

            if (this.confirmPending) {
                MessageBox.getAltInstance().draw(g);
            }
        } else if (this.type == 2) {
            ScreenPainter.drawScreen(g, 0);
            ScreenManager.getInstance().drawAll(g);
            g.setColor(65280);
            // The type 2 title is drawn in place of the hire prompt, and the hint bar is drawn
            // last, above any message box.
            g.drawString(entrustedTitle, 25, 35, 20);
            if (this.waiting) {
                ScreenPainter.drawWaitBarLeft(g);
            }

            if (this.showMessage) {
                MessageBox.getInstance().draw(g);
            }

            if (this.confirmPending) {
                MessageBox.getAltInstance().draw(g);
            }

            this.dialog.draw(g);
        }


    }

    /**
     * Type 2 pushes its menu onto the ScreenManager stack, so it pops that entry before closing
     * itself.
     */
    public final void pop() {
        if (this.type == 2) {
            ScreenManager.getInstance().pop();
        }

        super.pop();
    }

    /**
     * Reads the primary table for the hire list and the secondary table for the entrusted list.
     * Each row is clipped to 186 by 28, with the tier icon at the left, the label text, the slot
     * image and a value right-aligned near x 182.
     */
    public final void paintItem(Graphics g, int index, int x, int y) {
        DataTable table;
        if (this.type == 0) {
            table = DataTable.getPrimary();
        } else {
            table = DataTable.getSecondary();
        }
        if (table != null) {
            g.setClip(x, y, 186, 28);
            g.drawImage(icons[table.getTier(index) - 1], x + 2, y + 2, 20);
            String label = table.getLabel(index);
            // The text is centred on the row's middle; for y 40 and a baseline position of 12,
            // textY is 54 and labelY is 54 - 6 - 2 = 46.
            int textY = y + 28 / 2;
            int labelY = textY - FontMetrics.font.getBaselinePosition() / 2 - 2;
            MarkupText.create(label, FontMetrics.font, 400).drawAll(g, x + 35, labelY, FontMetrics.lineHeight, 65535);
            // A label that is not ready yet is asked to load again, so its image appears on a
            // later repaint.
            if (slots[table.getTier(index) - 1].isReady()) {
                g.drawImage(slots[table.getTier(index) - 1].getImage(), 132, textY, 6);
            } else {
                slots[table.getTier(index) - 1].load();
            }

            // drawNumber returns an x position, and font character 18 is drawn one pixel past it
            // at the same height.
            UiAssets.drawFontChar(g, 18, ScreenPainter.drawNumber(g, 0, table.getValue(index), 182, textY - 6 + 2) + 1, textY - 6);
        }

    }

    /**
     * Draws a 28 by 28 box for the icon, then a 155-wide bar 31 pixels to its right; only the
     * bar's colour changes with the selected flag.
     */
    public final void paintSelection(Graphics g, int x, int y, boolean selected) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(1645849);
        g.fillRect(x, y, 28, 28);
        g.setColor(0);
        g.drawRect(x, y, 27, 27);
        g.setColor(6052956);
        g.drawRect(x + 1, y + 1, 25, 25);
        x += 31;
        if (selected) {
            g.setColor(7232632);
        } else {
            g.setColor(1645849);
        }

        g.drawLine(x + 1, y, x + 154, y);
        g.drawLine(x + 1, y + 27, x + 154, y + 27);
        g.fillRect(x, y + 1, 155, 27);
    }

    /**
     * The panel is 190 by 32, starting one pixel left of and two pixels above the row it frames.
     */
    public final void paintScroll(Graphics g, int x, int y) {
        UiAssets.drawPanel(g, x - 1, y - 2, 190, 32);
    }

    /**
     * Only the hire list shows this: a box under the selected row with the fee label and the fee
     * in coins. Its width is three character widths plus the coin text width plus 16, and it is
     * right-aligned to the 190-pixel row.
     */
    public final void paintIcon(Graphics g, int x, int y) {
        if (this.type == 0) {
            int fee = DataTable.getPrimary().getCost(selectionMenu.getCursor());
            int boxWidth = 3 * FontMetrics.charWidth + MoneyRenderer.getWidth((byte) 0, fee) + 16;
            int boxX = x + 190 - boxWidth - 1;
            int boxY = y + 27;
            UiAssets.drawBoxAlpha(g, boxX, boxY, boxWidth, 24, 1645849, 255);
            g.setColor(16777215);
            int textBaseline = boxY + 24 / 2;

            g.drawString(this.feeLabel, boxX + 8, textBaseline - FontMetrics.font.getBaselinePosition() / 2 - 2, 20);
            int coinY = textBaseline - 4;
            int drawX = boxX + boxWidth - 10;

            // the fee is split into three coin denominations of base 100, drawn right to left
            int low = fee % 100;
            // For example, fee 12345 gives low 45, rest 123, middle 23 and high 1, drawn right to
            // left as 1, 23, 45, each with its own coin frame 0, 1 or 2.
            int rest = (fee - low) / 100;
            int middle = rest % 100;
            int high = (rest - middle) / 100;

            // The lowest part is also drawn when the whole fee is zero, so a fee of 0 shows a
            // single 0 with the lowest coin.
            if (low > 0 || middle == 0 && high == 0 && high == 0) {
                UiAssets.getCoinSheet().draw(g, drawX - 8, coinY, 2);
                drawX -= 10;
                drawX = ScreenPainter.drawNumberRtl(g, 0, low, drawX, coinY);
                // A part under 10 gets a leading zero when a higher part follows; fee 10105 draws
                // 1, 01 and 05.
                if (low < 10 && (middle > 0 || high > 0)) {
                    drawX = ScreenPainter.drawNumberRtl(g, 0, 0, drawX, coinY);
                }
            }

            // The middle part is skipped when it is zero, so fee 10005 draws only the high and low
            // parts.
            if (middle > 0) {
                UiAssets.getCoinSheet().draw(g, drawX - 8, coinY, 1);
                drawX -= 10;
                drawX = ScreenPainter.drawNumberRtl(g, 0, middle, drawX, coinY);
                if (middle < 10 && high > 0) {
                    drawX = ScreenPainter.drawNumberRtl(g, 0, 0, drawX, coinY);
                }
            }

            if (high > 0) {
                UiAssets.getCoinSheet().draw(g, drawX - 8, coinY, 0);
                drawX -= 10;
                ScreenPainter.drawNumberRtl(g, 0, high, drawX, coinY);
            }

        }
    }
}
