/*
 * Runs the screen where a player picks, creates or deletes a game role, as a state machine on
 * super.state that update, onKey and render all switch over. onEnter sends the login request and
 * waits in state 100. From there, update polls flags that the base handler of MessageRouter raises
 * when replies arrive, clearing each before acting on it, and moves between the role list (7),
 * create form (8), name form (9), delete confirmation and countdown (10, 13) and the reply waits
 * (11, 12, 112). Role data sits in the serverInfo parallel arrays, indexed by selectedIndex
 * alongside rolePanels and roleIds. State 103 shows a message and then returns to the state held
 * in super.phase.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Beyond holding the return state for messages, super.phase doubles as the operation code that
 * state 112 switches on, where 8 means a role creation is pending.
 */
public final class RoleSelectScreen extends Screen implements CommandListener {

    /**
     * Highlighted row of the create form: 0 faction, 1 profession, 2 gender, 3 appearance, 4 name
     * entry, 5 finish; keys 3 and 1 move it with wrap-around.
     */
    private byte cursor = 0;
    // 角色列表中每个角色的职业序号（从 0 开始）
    private int[] roleIcons;
    // 已创建角色列表交互态
    private SlotHandler[] rolePanels;
    /**
     * Id of the role each panel in rolePanels was built for, kept parallel to it; -1 marks a slot
     * emptied by a deletion.
     */
    private int[] roleIds;
    /**
     * Character preview on the create form, built from the four selection indexes; paintCreate
     * draws it without a null check, so enterState(8) must have set it before state 8 is rendered.
     */
    private SlotHandler previewPanel;
    /**
     * Icon index in the zt sheet for each of the six create-form rows, read by paintCreate through
     * its row number.
     */
    private static final byte[] tabIcons = {0, 4, 1, 9, 5, 3};
    /**
     * Either 0 or 1; the server receives it plus one, and together with professionIndex it picks
     * the serverNames entry for the hint text.
     */
    private byte factionIndex;
    /**
     * From 0 to 4, sent plus one as the profession number.
     */
    private byte professionIndex;
    /**
     * Gender is 0 or 1, and appearance below is 0 to 3; both are sent without the plus one.
     */
    private byte genderIndex;
    private byte appearanceIndex;
    private TextField nameField;
    /**
     * Name entered in the name form; enterState(8) resets it to the empty string, and finishing
     * creation requires it to be non-empty.
     */
    private String roleName;
    /**
     * Index into the role list that may point past the last real role: the scroll rules in onKey
     * allow at most 4, and any index at or above serverInfo.count stands for an empty "not
     * created" slot.
     */
    private byte selectedIndex;
    /**
     * Frame counter that lets paintCreate advance the shared arrow animation only every third
     * frame.
     */
    private byte animationTick;
    /**
     * Index of the role shown in the top visible list row; selectedIndex is kept between
     * scrollOffset and scrollOffset + 3.
     */
    private byte scrollOffset = 0;
    /**
     * Clock time at which the delete countdown began, set when the deletion is confirmed; state 13
     * measures 20 seconds from it.
     */
    private long deleteStartTime;

    /**
     * Per-frame logic: each waiting state checks its reply flag on the base handler, clears it and
     * reacts; nothing blocks, so a state with no reply yet just returns and is polled again on the
     * next frame.
     */
    @Override
    public void update() {
        switch (super.state) {
            case 7:
            case 8: {
                // Only the selected row's panel gets release() each frame; the other panels are
                // left untouched.
                for (int i = 0; i < rolePanels.length; ++i) {
                    if (rolePanels[i] != null && i == selectedIndex) {
                        rolePanels[i].release();
                    }
                }
                // In the create form the preview panel also gets release(), in addition to the
                // selected list panel handled above.
                if (super.state == 8 && previewPanel != null) {
                    previewPanel.release();
                    return;
                }
                return;
            }
            case 11: {
                ActionPacketSender base = MessageRouter.getBaseHandler();
                // hasNames signals the delete reply; it is cleared first so the same reply is
                // handled only once.
                if (base.hasNames) {
                    base.hasNames = false;
                    if (base.nameType == 0) {
                        showMessage("操作成功，角色已删除。");
                        GroupCommand list = base.serverInfo;
                        byte idx = selectedIndex;
                        // Removes the deleted role from every serverInfo array by shifting later
                        // entries down one place after lowering count; with count 3 and
                        // selectedIndex 0, entries 1 and 2 move to 0 and 1 and count becomes 2.
                        list.count -= 1;
                        for (int i = idx; i < list.count; ++i) {
                            list.ids[i] = list.ids[i + 1];
                            list.typeA[i] = list.typeA[i + 1];
                            list.typeB[i] = list.typeB[i + 1];
                            list.typeD[i] = list.typeD[i + 1];
                            list.values[i] = list.values[i + 1];
                            list.names[i] = list.names[i + 1];
                            list.typeC[i] = list.typeC[i + 1];
                            list.descriptions[i] = list.descriptions[i + 1];
                            list.typeE[i] = list.typeE[i + 1];
                            list.details[i] = list.details[i + 1];
                        }
                        // Shifts rolePanels and roleIds the same way so they stay aligned with
                        // serverInfo; each step clears the slot it copied from, which leaves the
                        // last slot null and -1.
                        rolePanels[selectedIndex] = null;
                        roleIds[selectedIndex] = -1;
                        int i = selectedIndex;
                        while (i < rolePanels.length - 1) {
                            rolePanels[i] = rolePanels[i + 1];
                            roleIds[i] = roleIds[i + 1];
                            int n = i + 1;
                            rolePanels[n] = null;
                            roleIds[n] = -1;
                            ++i;
                        }
                        // If the deleted role was the last one, the selection now rests on an
                        // empty slot, so the tip switches to the create prompt.
                        if (selectedIndex >= MessageRouter.getBaseHandler().serverInfo.count) {
                            showRoleTip();
                        }
                        super.state = 7;
                    } else {
                        showMessage("角色删除失败：系统异常。");
                        super.state = 7;
                    }
                }
                return;
            }
            case 12: {
                // hasPlayerList signals the enter-game reply, and a listType of 0 means the server
                // accepted the role.
                if (!MessageRouter.getBaseHandler().hasPlayerList) return;
                MessageRouter.getBaseHandler().hasPlayerList = false;
                if (MessageRouter.getBaseHandler().listType == 0) {
                    // On success the chosen role id is persisted, the scene manager released and
                    // the game loop switched to state 1; the panels and serverInfo are then
                    // dropped because the list is no longer used.
                    PlayerData.getInstance().save();
                    SceneManager.getInstance().release();
                    GameLoop.enterState((byte) 1, (byte) 0);
                    if (rolePanels != null) {
                        for (int k = 0; k < rolePanels.length; ++k)
                            rolePanels[k] = null;
                    }
                    previewPanel = null;
                    MessageRouter.getBaseHandler().serverInfo = null;
                } else {
                    switch (MessageRouter.getBaseHandler().listType) {
                        case 1:
                            showMessage("进入游戏失败：账号中角色与登录角色不符。");
                            break;
                        case 5:
                            showMessage("该角色已登录，请稍后再试。");
                            break;
                        case 6:
                            showMessage("服务器人数已满，请稍后再试。");
                            break;
                        case 7:
                            showMessage("进入游戏失败：未知错误。");
                            break;
                        default:
                            showMessage("进入游戏失败：系统异常。");
                            break;
                    }
                    // A failure while the scene manager is busy, the case in which onEnter already
                    // called enterGame, goes to failure state 0 and overrides the 103 that
                    // showMessage set.
                    if (SceneManager.getInstance().isBusy()) {
                        super.state = 0;
                    }
                }
                return;
            }
            case 13: {
                // The countdown runs for 20000 ms; until then the warning is rebuilt every frame
                // so the seconds shown tick down, and key 22 in onKey can still cancel.
                if (System.currentTimeMillis() - deleteStartTime < 20000L) {
                    GroupCommand list = MessageRouter.getBaseHandler().serverInfo;
                    int c = Unit.tierColor(list.typeB[selectedIndex]);
                    String nm = list.names[selectedIndex];
                    String cls = Unit.professionName(list.typeB[selectedIndex]);
                    int lv = list.values[selectedIndex];
                    StringBuffer sb = new StringBuffer();
                    sb.append("/c");
                    sb.append(MarkupText.itemTextTag(16711680, "【警告】"));
                    sb.append("/m");
                    sb.append("即将删除：");
                    sb.append(MarkupText.itemTextTag(c, nm)).append("/");
                    sb.append(MarkupText.itemTextTag(65280, new StringBuffer(String.valueOf(lv)).append("级").toString())).append("/");
                    sb.append(MarkupText.itemTextTag(16777215, cls));
                    sb.append("/m");
                    sb.append("本操作将使你永久性失去这个角色并无法恢复,你还有");
                    // Whole seconds left, truncated: after 7400 ms elapsed is 7 and 13 is shown;
                    // the last figure shown before the request is 1.
                    int elapsed = (int) ((System.currentTimeMillis() - deleteStartTime) / 1000L);
                    int remain = 20 - elapsed;
                    sb.append(MarkupText.itemTextTag(16711680, new StringBuffer().append(remain).toString()));
                    sb.append("秒可以后悔,");
                    sb.append(MarkupText.itemTextTag(15594310, "右键取消删除。"));
                    MessageBox.getInstance().setOkMessage(sb.toString());
                    return;
                }
                // Cleared before the request so state 11 reacts only to the reply to this
                // deletion.
                MessageRouter.getBaseHandler().hasNames = false;
                BasePacket base = MessageRouter.getBaseHandler();
                // Packet id 36 carries a four-byte payload holding only the id of the selected
                // role.
                int delId = MessageRouter.getBaseHandler().serverInfo.ids[selectedIndex];
                BasePacket outPkt = base;
                byte sendCmd = 36;
                NetMessage delMsg = new NetMessage();
                delMsg.setId(sendCmd);
                delMsg.setPayload(new byte[4]);
                delMsg.writeInt(delId);
                outPkt.writeTo(delMsg);
                // Waits in state 11 for the delete result.
                super.state = 11;
                break;
            }
            case 100: {
                // hasMap carries the login reply code in mapIndex. Codes 0 and 2 do nothing. Code
                // 1 moves to the enter-game wait in state 12, keeping 100 in phase. Codes 3 to 6
                // clear all routers and fall to state 0 with a message.
                if (MessageRouter.getBaseHandler().hasMap) {
                    MessageRouter.getBaseHandler().hasMap = false;
                    byte map = MessageRouter.getBaseHandler().mapIndex;
                    if (map != 0) {
                        if (map == 1) {
                            super.phase = super.state;
                            super.state = 12;
                        } else if (map == 2) {
                            // 什么也不做
                        } else if (map == 3) {
                            MessageRouter.clearAll();
                            MessageBox.getInstance().setOkMessage("验证码不正确。");
                            super.state = 0;
                        } else if (map == 4) {
                            MessageRouter.clearAll();
                            MessageBox.getInstance().setOkMessage("登录超时。");
                            super.state = 0;
                        } else if (map == 5) {
                            MessageRouter.clearAll();
                            MessageBox.getInstance().setOkMessage("服务器忙碌。");
                            super.state = 0;
                        } else if (map == 6) {
                            MessageRouter.clearAll();
                            MessageBox.getInstance().setOkMessage("由于充值操作被暂时锁定。");
                            super.state = 0;
                        }
                    }
                }
                // ready marks that the role list in serverInfo has arrived; its level field must
                // be 0 for the login to count as accepted.
                if (MessageRouter.getBaseHandler().ready) {
                    MessageRouter.getBaseHandler().ready = false;
                    switch (MessageRouter.getBaseHandler().serverInfo.level) {
                        case 0: {
                            // When PlayerData reports not bound or not matched, its stored role id
                            // is reset to -1 and saved, and the selection returns to the first
                            // row.
                            if (!PlayerData.getInstance().isBound() ||
                                    !PlayerData.getInstance().isMatched()) {
                                PlayerData.getInstance().setRoleId(-1);
                                PlayerData.getInstance().save();
                                selectedIndex = 0;
                                scrollOffset = 0;
                            }
                            // Panels must exist before state 7 renders, because paintRoleDetail
                            // draws rolePanels[selectedIndex] without a null check.
                            buildRolePanels();
                            enterState((byte) 7);
                            showRoleTip();
                            return;
                        }
                        default: {
                            MessageRouter.clearAll();
                            MessageBox.getInstance().setOkMessage("登录游戏服务器失败，请稍后再试。");
                            super.state = 0;
                            return;
                        }
                    }
                }
                return;
            }
            case 112: {
                // 单次异步操作模块：行为由 phase（动作码）决定
                switch (super.phase) {
                    case 8: {
                        // playerInfo carries the create reply and stays null until the server
                        // answers.
                        if (MessageRouter.getBaseHandler().playerInfo == null) return;
                        switch (MessageRouter.getBaseHandler().playerInfo.level) {
                            case 0: {
                                // Success also waits for the refreshed role list (ready); until it
                                // arrives this returns without clearing playerInfo, so the same
                                // check repeats next frame.
                                if (MessageRouter.getBaseHandler().ready) {
                                    buildRolePanels();
                                    // Phase 7 makes the message box return to the list; every
                                    // failure code below sets phase 8 instead, so the player
                                    // returns to the create form with the choices kept.
                                    super.phase = 7;
                                    showMessage("角色创建成功，请选择角色进入游戏。");
                                    // Selects the new role, which is last in the list, and scrolls
                                    // so it is visible: with count 5, selectedIndex becomes 4 and
                                    // scrollOffset 1.
                                    selectedIndex = (byte) (MessageRouter.getBaseHandler().serverInfo.count - 1);
                                    scrollOffset = selectedIndex > 3 ? (byte) (selectedIndex - 3) : 0;
                                    showRoleTip();
                                    break;
                                }
                                return;
                            }
                            case 1: {
                                super.phase = 8;
                                showMessage("这个名字已经被人使用，请重新输入。");
                                break;
                            }
                            case 2: {
                                super.phase = 8;
                                showMessage("对不起，你不能使用这个名字，请重新输入。");
                                break;
                            }
                            case 3: {
                                super.phase = 8;
                                showMessage("请使用2-4个汉字或3-8位字母为你的角色起名。");
                                break;
                            }
                            case 4: {
                                super.phase = 8;
                                showMessage("对不起，你不能再创建更多的角色。");
                                break;
                            }
                            case 5: {
                                super.phase = 8;
                                showMessage("创建角色失败：职业编号错误。");
                                break;
                            }
                            case 6: {
                                super.phase = 8;
                                showMessage("创建角色失败：服务器异常。");
                                break;
                            }
                            case 7: {
                                super.phase = 8;
                                showMessage("当前服务器已锁定，不能再创建角色");
                                break;
                            }
                            case 8: {
                                super.phase = 8;
                                showMessage("账号未登录");
                                break;
                            }
                            case 9: {
                                super.phase = 8;
                                showMessage("创建失败");
                                break;
                            }
                            default: {
                                super.phase = 8;
                                showMessage("创建失败");
                                break;
                            }
                        }
                        // Cleared after any handled reply so it is not processed twice.
                        MessageRouter.getBaseHandler().playerInfo = null;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                return;
            }
        }
    }

    /**
     * Puts a key hint in the message line: enter or delete while the selection is on a real role,
     * create while it is on an empty slot, using the same validity test as the rest of the class.
     */
    private void showRoleTip() {
        byte count = MessageRouter.getBaseHandler().serverInfo.count;
        boolean b1 = count > 0;
        boolean b2 = selectedIndex < count;
        String tip = b1 & b2 ?
                new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("或").append(GameConfig.centerKeyLabel).append("进入游戏，").append(GameConfig.hashKeyLabel).append("删除角色").toString()
                :
                new StringBuffer(String.valueOf(GameConfig.leftSoftKeyLabel)).append("或").append(GameConfig.centerKeyLabel).append("创建新角色").toString();
        ScreenPainter.showMessage(tip);
    }

    /**
     * Shows an OK message and moves to state 103; callers set super.phase beforehand to choose the
     * state it returns to.
     */
    private void showMessage(String string) {
        MessageBox.getInstance().setOkMessage(string);
        super.state = 103;
    }

    /**
     * Builds one SlotHandler per listed role from that role's serverInfo fields and look, with
     * action direction (2, 1). The arrays are sized to the capacity of serverInfo.ids rather than
     * count, so slots past the last role stay null and 0.
     */
    private void buildRolePanels() {
        GroupCommand list = MessageRouter.getBaseHandler().serverInfo;
        int len = MessageRouter.getBaseHandler().serverInfo.ids.length;
        rolePanels = new SlotHandler[len];
        roleIds = new int[len];
        for (int i = 0; i < list.count; ++i) {
            int id = list.ids[i];
            // Both arrays are newly allocated just above, so this test holds for every listed role
            // and each one gets a fresh panel.
            if (id != roleIds[i] || rolePanels[i] == null) {
                byte performerType = list.typeA[i];
                byte overlayStyle = list.typeB[i];
                byte infoMask = list.typeD[i];
                byte effectStyle = list.typeE[i];
                HeroLook look = list.details[i];
                rolePanels[i] = new SlotHandler();
                rolePanels[i].setup(performerType, overlayStyle, effectStyle, infoMask);
                rolePanels[i].setLook(look);
                rolePanels[i].setActionDirection((byte) 2, (byte) 1);
                roleIds[i] = id;
            }
        }
    }

    /**
     * Loads the zt sheet, sends the login request for the selected server and waits in state 100.
     * When the scene manager is busy it first calls enterGame with the stored role id, and that id
     * goes into the request; otherwise role id 0 is sent and stored.
     */
    @Override
    public void onEnter() {
        UiAssets.loadZt();
        // Cleared so a stale login reply cannot be taken as the answer to this request.
        MessageRouter.getBaseHandler().hasMap = false;
        int roleId = 0;
        if (SceneManager.getInstance().isBusy()) {
            roleId = PlayerData.getInstance().getRoleId();
            enterGame(roleId);
        }
        PlayerData.getInstance().setRoleId(roleId);
        SceneManager.tick = MessageRouter.getShopHandler().serverId;
        BasePacket base = MessageRouter.getBaseHandler();
        int serverId = MessageRouter.getShopHandler().serverId;
        String serverName = MessageRouter.getShopHandler().serverName;
        byte mode = GameConfig.mode;
        byte place = GameConfig.modeOption;
        byte loginCmd = (byte) 16;
        byte loginSub = 2;
        NetMessage loginMsg = new NetMessage();
        loginMsg.setId(loginCmd);
        loginMsg.setMode(loginSub);
        byte[] serverNameBytes = TimedNode.toUtf8WithLength(serverName);
        // The fixed 13 bytes must cover both ints, the three single bytes and all of
        // GameConfig.clientInfo, so changing any of those writes requires changing this size too.
        loginMsg.setPayload(new byte[(short) (serverNameBytes.length + 13)]);
        loginMsg.writeInt(serverId);
        loginMsg.writeBytes(serverNameBytes);
        loginMsg.writeInt(roleId);
        loginMsg.writeByte(mode);
        loginMsg.writeByte(place);
        loginMsg.writeBytes(GameConfig.clientInfo);
        loginMsg.writeByte((byte) 0);
        base.writeTo(loginMsg);
        MessageRouter.getShopHandler().flush();
        super.state = 100;
    }

    /**
     * Clears the busy and ready flags, drops the preview, sends packet 20 with no payload and
     * leaves the state at 100, the waiting state.
     */
    @Override
    public void onExit() {
        SceneManager.getInstance().setBusy(false);
        previewPanel = null;
        MessageRouter.getBaseHandler().ready = false;
        BasePacket base = MessageRouter.getBaseHandler();
        byte cmd = (byte) 20;
        NetMessage outMsg = new NetMessage();
        outMsg.setId(cmd);
        base.writeTo(outMsg);
        super.state = 100;
    }

    /**
     * Goes back to the role list, as the scene manager's menu choice 0 asks.
     */
    public final void resume() {
        enterState((byte) 7);
    }

    /**
     * Sets the state and prepares it: 7 rebuilds the icon list and list assets, 8 resets the name
     * and builds a preview from the current selections, and 9 shows the native name form. Any
     * other value, such as 112, only sets the state.
     */
    private void enterState(byte b) {
        super.state = b;
        CurrentForm.getInstance();
        switch (b) {
            case 7: {
                super.pending = null;
                roleIcons = null;
                UiAssets.resetAnim(0, 3, 1, 0);
                // roleIcons holds each role's profession number minus one, so a stored profession
                // 1 becomes 0; like rolePanels, it is sized to capacity.
                roleIcons = new int[MessageRouter.getBaseHandler().serverInfo.ids.length];
                int i = 0;
                while (i < MessageRouter.getBaseHandler().serverInfo.count) {
                    int icon = MessageRouter.getBaseHandler().serverInfo.typeB[i] - 1;
                    roleIcons[i] = icon;
                    ++i;
                }
                UiAssets.loadSz();
                return;
            }
            case 8: {
                // Empty rather than null, so finishing without ever visiting the name form fails
                // the empty-name check in onKey.
                roleName = "";
                previewPanel = new SlotHandler();
                previewPanel.setup((byte) (factionIndex + 1), (byte) (professionIndex + 1), genderIndex, appearanceIndex);
                previewPanel.setLook(null);
                // The hint text comes from serverNames at professionIndex + factionIndex * 5, five
                // entries per faction: faction 1 with profession 2 reads entry 7.
                HintOverlay.getInstance().show(MessageRouter.getBaseHandler().serverNames[professionIndex + factionIndex * 5], 22, 212, 199, 65);
                break;
            }
            case 9: {
                if (nameField == null) {
                    // Created once and then reused; its maximum size is 8 characters, and
                    // constraints 0 place no restriction on the input.
                    nameField = new TextField("角色名字", "", 8, 0);
                }
                nameField.setString(roleName);
                CurrentForm form = CurrentForm.getInstance();
                ((Form) form).deleteAll();
                ((Form) form).append(nameField);
                ((Form) form).append("（请输入2-4个汉字或3-8位字母、数字）");
                // While the state is 9, commandAction on this screen receives the form's OK and
                // Cancel commands.
                form.setCommandListener(this);
                MainMidlet.setScreen(form);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Prepares the game world for a role: resets the player, gives it the id, loads game resources
     * and starts ConnectTask for that id. Both entering from the list and onEnter in the busy case
     * call it.
     */
    private static void enterGame(int roleId) {
        GameWorld.getInstance().resetPlayer();
        GameWorld.getInstance().getPlayer().setRoleId(roleId);
        GameStateManager.getInstance().loadResources();
        ConnectTask.connect(roleId);
    }

    /**
     * Handles one key code according to the state; the states not listed ignore keys.
     */
    @Override
    public void onKey(int key) {
        switch (super.state) {
            // State 0 only waits for the message box to be dismissed with code 1, then asks the
            // scene manager for menu choice 1.
            case 0: {
                if (MessageBox.getInstance().handleKey2(key).code == 1)
                    SceneManager.getInstance().onMenuChoice(1);
                return;
            }
            // Key 22 during the countdown cancels the deletion before any request is sent.
            case 13: {
                if (key == 22) {
                    super.state = 7;
                }
                return;
            }
            case 10: {
                KeyResult mr = MessageBox.getAltInstance().handleKey2(key);
                // Code 0 confirms: the warning is shown with the full 20 seconds and the countdown
                // starts in state 13. Code 1 returns to the list, and any other code keeps the
                // dialog open.
                if (mr.code == 0) {
                    GroupCommand list = MessageRouter.getBaseHandler().serverInfo;
                    int c = Unit.tierColor(list.typeB[selectedIndex]);
                    String nm = list.names[selectedIndex];
                    String cls = Unit.professionName(list.typeB[selectedIndex]);
                    int lv = list.values[selectedIndex];
                    StringBuffer sb = new StringBuffer();
                    sb.append("/c");
                    sb.append(MarkupText.itemTextTag(16711680, "【警告】"));
                    sb.append("/m");
                    sb.append("即将删除：");
                    sb.append(MarkupText.itemTextTag(c, nm)).append("/");
                    sb.append(MarkupText.itemTextTag(65280, new StringBuffer(String.valueOf(lv)).append("级").toString())).append("/");
                    sb.append(MarkupText.itemTextTag(16777215, cls));
                    sb.append("/m");
                    sb.append("本操作将使你永久性失去这个角色并无法恢复,你还有");
                    sb.append(MarkupText.itemTextTag(16711680, "20"));
                    sb.append("秒可以后悔,");
                    sb.append(MarkupText.itemTextTag(15594310, "右键取消删除。"));
                    MessageBox.getInstance().setOkMessage(sb.toString());
                    deleteStartTime = System.currentTimeMillis();
                    super.state = 13;
                } else {
                    if (mr.code != 1) return;
                    super.state = 7;
                }
                return;
            }
            case 7: {
                // Index of the last real role, or -1 when there are none.
                byte lastIndex = (byte) (MessageRouter.getBaseHandler().serverInfo.count - 1);
                // Keys 21 and 5 act on the selection: an empty slot starts creation, and a real
                // role enters the game.
                if (key == 21 || key == 5) {
                    if (selectedIndex > lastIndex) {
                        // A lastIndex of 4 means five roles already exist, which is the most the
                        // list can select.
                        if (lastIndex >= 4) {
                            MessageBox.getInstance().setOkMessage("对不起，你不能再创建更多的角色。");
                            super.phase = 7;
                            super.state = 103;
                            return;
                        }
                        Random rnd = new Random();
                        // nextInt(999999) is at most 999998, so dividing by 500000 gives 0 or 1;
                        // the next line gives 0 to 4 the same way (1499998 / 300000 = 4), picking
                        // a random starting faction and profession.
                        int faction = rnd.nextInt(999999) / 500000;
                        int job = rnd.nextInt(1499999) / 300000;
                        factionIndex = (byte) faction;
                        professionIndex = (byte) job;
                        genderIndex = 0;
                        appearanceIndex = 0;
                        enterState((byte) 8);
                        roleIcons[selectedIndex] = 0;
                        cursor = 0;
                        return;
                    }
                    // Stores the chosen id, which onEnter reads back in the busy case. It also
                    // clears hasPlayerList so state 12 waits for a new reply, and calls enterGame
                    // before the request is sent.
                    int roleId = MessageRouter.getBaseHandler().serverInfo.ids[selectedIndex];
                    PlayerData.getInstance().setRoleId(roleId);
                    PlayerData.getInstance().save();
                    MessageRouter.getBaseHandler().hasPlayerList = false;
                    enterGame(roleId);
                    BasePacket base = MessageRouter.getBaseHandler();
                    {
                        int localId = roleId;
                        byte packetById = (byte) 24;
                        NetMessage entryMsg = new NetMessage();
                        entryMsg.setId(packetById);
                        // Packet id 24 carries the role id through setAmount instead of a payload.
                        entryMsg.setAmount(localId);
                        base.writeTo(entryMsg);
                        MessageRouter.getMailHandler().reset();
                    }
                    // Phase 7 makes a failed entry return to the list and lets render draw the
                    // list behind the wait bar.
                    super.state = 12;
                    super.phase = 7;
                    return;
                }
                // Key 22 leaves for the login scene and registers this screen as that scene's
                // pending screen.
                if (key == 22) {
                    ((Screen) SceneManager.getInstance().getLoginScene()).setPending(this);
                    SceneManager.getInstance().onMenuChoice(1);
                } else if (key == 3) {
                    // Key 3 moves the selection up one row, or scrolls when it is already on the
                    // top visible row; the tip is refreshed only when the move crosses between a
                    // real role and an empty slot.
                    byte count = MessageRouter.getBaseHandler().serverInfo.count;
                    boolean b1 = count > 0;
                    boolean b2 = selectedIndex < count;
                    boolean prevValid = b1 & b2;
                    if (selectedIndex > scrollOffset) {
                        --selectedIndex;
                        boolean nb1 = count > 0;
                        boolean nb2 = selectedIndex < count;
                        boolean nextValid = nb1 & nb2;
                        if (prevValid != nextValid) {
                            showRoleTip();
                        }
                    } else if (selectedIndex == scrollOffset && scrollOffset > 0) {
                        --scrollOffset;
                        --selectedIndex;
                    }
                } else if (key == 1) {
                    byte count = MessageRouter.getBaseHandler().serverInfo.count;
                    boolean b1 = count > 0;
                    boolean b2 = selectedIndex < count;
                    boolean prevValid = b1 & b2;
                    // Key 1 moves down within the four visible rows. From the bottom row it
                    // scrolls one step only while selectedIndex is 3 or more roles lie below. With
                    // five roles, index 3 scrolls to offset 1 and index 4; index 4 then stops,
                    // being neither 3 nor below count - 1 = 4.
                    if (selectedIndex >= scrollOffset && selectedIndex < scrollOffset + 3) {
                        ++selectedIndex;
                        boolean nb1 = count > 0;
                        boolean nb2 = selectedIndex < count;
                        boolean nextValid = nb1 & nb2;
                        if (prevValid != nextValid) {
                            showRoleTip();
                        }
                    } else if (selectedIndex == scrollOffset + 3 && (selectedIndex == 3 || selectedIndex < count - 1)) {
                        ++scrollOffset;
                        ++selectedIndex;
                    }
                } else if (key == 12) {
                    // Key 12 starts a deletion, but only when a real role is selected.
                    byte count = MessageRouter.getBaseHandler().serverInfo.count;
                    boolean b1 = count > 0;
                    boolean b2 = selectedIndex < count;
                    boolean valid = b1 & b2;
                    if (valid) {
                        MessageBox.getAltInstance().setArrowMessage("你将永久失去这个角色，确定要删除吗？");
                        super.state = 10;
                    }
                }
                return;
            }
            case 8: {
                // On the name row keys 21 and 5 open the name form; on the finish row they check
                // the name and send the create request.
                if (key == 21 || key == 5) {
                    if (cursor == 4) {
                        enterState((byte) 9);
                    } else if (cursor == 5) {
                        if (roleName == null) {
                            MessageBox.getInstance().setOkMessage("请填写角色名字后再选择完成创建。");
                            super.phase = super.state;
                            super.state = 103;
                        } else if (roleName.length() == 0) {
                            MessageBox.getInstance().setOkMessage("请填写角色名字后再选择完成创建。");
                            super.phase = super.state;
                            super.state = 103;
                        } else {
                            // Phase becomes 8 so state 112 knows a creation is pending, and the
                            // game canvas is made current again.
                            super.phase = super.state;
                            enterState((byte) 112);
                            MainMidlet.setScreen(GameCanvas.getInstance());
                            GroupCommand list = MessageRouter.getBaseHandler().serverInfo;
                            // The new role's name, faction, profession and appearance are written
                            // into the next free serverInfo slot, at index count, before the reply
                            // arrives; count itself is not raised here.
                            byte slot = list.count;
                            list.names[slot] = roleName;
                            list.typeA[slot] = (byte) (factionIndex + 1);
                            list.typeB[slot] = (byte) (professionIndex + 1);
                            list.typeD[slot] = appearanceIndex;
                            MessageRouter.getBaseHandler().ready = false;
                            BasePacket base = MessageRouter.getBaseHandler();
                            String name = roleName;
                            // Whatever the local names say, the bytes sent after the encoded name
                            // are faction + 1, profession + 1, appearance, gender, then
                            // GameConfig.mode and modeOption.
                            byte faction = (byte) (factionIndex + 1);
                            byte job = (byte) (professionIndex + 1);
                            byte gender = genderIndex;
                            byte mode = appearanceIndex;
                            byte reserveMode = gender;
                            byte platform = job;
                            byte clientKind = faction;
                            byte[] nb = TimedNode.toUtf8WithLength(name);
                            // The six single bytes written after the name account for the + 6.
                            int totalLen = nb.length + 6;
                            byte kindMode = 22;
                            NetMessage createMsg = new NetMessage();
                            createMsg.setId(kindMode);
                            createMsg.setPayload(new byte[totalLen]);
                            createMsg.writeBytes(nb);
                            createMsg.writeByte(clientKind);
                            createMsg.writeByte(platform);
                            createMsg.writeByte(mode);
                            createMsg.writeByte(reserveMode);
                            createMsg.writeByte(GameConfig.mode);
                            createMsg.writeByte(GameConfig.modeOption);
                            base.writeTo(createMsg);
                        }
                    }
                    return;
                }
                // Key 2 steps the value on rows 0 to 3 forward with wrap-around and key 0 steps it
                // back; the preview is rebuilt after each change.
                if (key == 2) {
                    if (cursor < 4) {
                        switch (cursor) {
                            case 0: {
                                int faction = (factionIndex + 1) % 2;
                                factionIndex = (byte) faction;
                                refreshPreview();
                                break;
                            }
                            case 1: {
                                int prof = (professionIndex + 1) % 5;
                                professionIndex = (byte) prof;
                                refreshPreview();
                                break;
                            }
                            case 2: {
                                int gen = (genderIndex + 1) % 2;
                                genderIndex = (byte) gen;
                                refreshPreview();
                                break;
                            }
                            case 3: {
                                int app = (appearanceIndex + 1) % 4;
                                appearanceIndex = (byte) app;
                                refreshPreview();
                                break;
                            }
                        }
                    }
                } else if (key == 0) {
                    if (cursor < 4) {
                        switch (cursor) {
                            case 0: {
                                int faction = (factionIndex + 2 - 1) % 2;
                                factionIndex = (byte) faction;
                                refreshPreview();
                                break;
                            }
                            case 1: {
                                // Adding the count minus one before the modulo keeps the result
                                // non-negative: profession 0 steps back to (0 + 5 - 1) % 5 = 4.
                                int prof = (professionIndex + 5 - 1) % 5;
                                professionIndex = (byte) prof;
                                refreshPreview();
                                break;
                            }
                            case 2: {
                                int gen = (genderIndex + 2 - 1) % 2;
                                genderIndex = (byte) gen;
                                refreshPreview();
                                break;
                            }
                            case 3: {
                                int app = (appearanceIndex + 4 - 1) % 4;
                                appearanceIndex = (byte) app;
                                refreshPreview();
                                break;
                            }
                        }
                    }
                } else if (key == 22) {
                    // Key 22 abandons the form and returns to the list through enterState, which
                    // rebuilds its icons.
                    enterState((byte) 7);
                } else if (key == 3) {
                    // Key 3 moves up, wrapping from row 0 to row 5; key 1 moves down, wrapping
                    // from 5 to 0.
                    if (cursor > 0) {
                        --cursor;
                    } else if (cursor == 0) {
                        cursor = 5;
                    }
                } else if (key == 1) {
                    if (cursor < 5) {
                        ++cursor;
                    } else if (cursor == 5) {
                        cursor = 0;
                    }
                }
                return;
            }
            case 103: {
                // Once the message is dismissed with code 1, returns to the state saved in
                // super.phase.
                if (MessageBox.getInstance().handleKey2(key).code == 1) {
                    super.state = super.phase;
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Draws the current state; the waiting and message states first draw the list, the create form
     * or the pending screen beneath their overlay.
     */
    @Override
    public void render(Graphics graphics) {
        switch (super.state) {
            case 0: {
                SceneManager.getInstance().getLoginScene().render(graphics);
                MessageBox.getInstance().draw(graphics);
                return;
            }
            case 7: {
                paintRoleDetail(graphics);
                return;
            }
            case 8: {
                paintCreate(graphics);
                return;
            }
            case 10: {
                paintRoleDetail(graphics);
                MessageBox.getAltInstance().draw(graphics);
                return;
            }
            case 11: {
                paintRoleDetail(graphics);
                ScreenPainter.drawWaitBarLeft(graphics);
                return;
            }
            case 12: {
                // When a pending screen is set it is drawn instead of the list; enterState(7)
                // clears it.
                if (super.pending != null) {
                    super.pending.render(graphics);
                } else if (super.phase == 7) {
                    paintRoleDetail(graphics);
                }
                ScreenPainter.drawWaitBarCenter(graphics);
                return;
            }
            case 13: {
                paintRoleDetail(graphics);
                MessageBox.getInstance().draw(graphics);
                return;
            }
            case 100: {
                if (super.pending != null) {
                    super.pending.render(graphics);
                } else {
                    paintRoleDetail(graphics);
                }
                ScreenPainter.drawWaitBarCenter(graphics);
                return;
            }
            // The message box is drawn over the view that super.phase names, 7 for the list and 8
            // for the form; any other phase shows it on its own.
            case 103: {
                if (super.phase == 7) {
                    paintRoleDetail(graphics);
                } else if (super.phase == 8) {
                    paintCreate(graphics);
                }
                MessageBox.getInstance().draw(graphics);
                return;
            }
            case 112: {
                if (super.phase == 7) {
                    paintRoleDetail(graphics);
                }
                ScreenPainter.drawWaitBarLeft(graphics);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Draws the role list: four visible slots with names or a "not created" label, scroll arrows,
     * the selected role's panel or the drawWenhao image, and its level, camp, job and area, or "?"
     * on an empty slot. Nothing is drawn while serverInfo is null.
     */
    private void paintRoleDetail(Graphics graphics) {
        if (MessageRouter.getBaseHandler().serverInfo == null) {
            return;
        } else {
            byte count = MessageRouter.getBaseHandler().serverInfo.count;
            Painter.fillRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
            Painter.drawRect(graphics, 7, 6, 226, 29, 3285309);
            UiAssets.getCaption().draw(graphics, GameConfig.screenWidth / 2, 9, 2, 17);
            ScreenPainter.drawRoundFrame(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ScreenPainter.drawRoundFrame(graphics, 8, 33, 223, 255);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Row i shows list entry i + scrollOffset, 32 pixels apart from y 44; the row where
            // selectedIndex - scrollOffset equals i gets the highlight colour.
            for (int i = 0; i < 4; ++i) {
                int slotColor = selectedIndex - scrollOffset == i ? 7232632 : 3285309;
                Painter.drawRect(graphics, 15, 44 + i * 32, 121, 28, slotColor);
                UiAssets.drawPanel(graphics, 15, 44 + i * 32, 121, 28);
                // The name is centred vertically in the 32-pixel row, using the line height of the
                // font.
                if (count > 0 & i + scrollOffset < count) {
                    Painter.drawText(graphics, MessageRouter.getBaseHandler().serverInfo.names[i + scrollOffset], 75,
                            44 + i * 32 + (32 - FontMetrics.lineHeight) / 2, 17, 16711166);
                } else {
                    UiAssets.drawOutlinedText(graphics, "未创建", 75 - FontMetrics.charWidth * 3 / 2,
                            44 + i * 32 + (32 - FontMetrics.lineHeight) / 2, 0, 11645104, 1);
                }
            }
            // The up arrow shows while rows are scrolled away above; the down arrow shows at
            // offset 0 or while more than four rows remain below.
            if (scrollOffset > 0) {
                UiAssets.drawDirectionArrow(graphics, 0, 70, 37 - UiAssets.animFlag);
            }
            if (scrollOffset == 0 || scrollOffset + 4 < count) {
                UiAssets.drawDirectionArrow(graphics, 1, 70, 170 + UiAssets.animFlag);
            }
            // Advances the arrow bob: animPhase counts to animCount, then animMode flips sign, so
            // animFlag moves back and forth; these are shared UiAssets statics that paintCreate
            // also moves.
            if (++UiAssets.animPhase == UiAssets.animCount) {
                UiAssets.animMode = (byte) (-UiAssets.animMode);
                UiAssets.animPhase = 0;
            }
            UiAssets.animFlag += UiAssets.animMode;
            ScreenPainter.drawPanelStyle(graphics, 1, 145, 60, 77, 91);
            // Requires a panel in rolePanels for every index below count, which buildRolePanels
            // and the deletion shift maintain.
            if (selectedIndex < count & count > 0) {
                SlotHandler p = rolePanels[selectedIndex];
                p.draw(graphics, 182, 133);
            } else {
                UiAssets.drawWenhao(graphics, 183, 105);
            }
            boolean valid = count > 0 & selectedIndex < count;
            GroupCommand list = MessageRouter.getBaseHandler().serverInfo;
            ScreenPainter.drawPanelStyle(graphics, 1, 16, 181, 207, 92);
            int levelX = Painter.drawText(graphics, "等级:", 29, 189, 16314110);
            String levelText = valid ? new StringBuffer().append(list.values[selectedIndex]).toString() : "?";
            Painter.drawText(graphics, levelText, levelX, 189, 15594310);
            int campX = Painter.drawText(graphics, "阵营:", 119, 189, 16314110);
            String campText = valid ? Unit.campName(list.typeA[selectedIndex]) : "?";
            Painter.drawText(graphics, campText, campX, 189, 15594310);
            int jobX = Painter.drawText(graphics, "职业:", 29, 220, 16314110);
            // A positive typeC shows the specialization name; otherwise the base profession name
            // from typeB is shown.
            String jobText = valid ? (list.typeC[selectedIndex] > 0 ? Unit.specializationName(list.typeC[selectedIndex]) : Unit.professionName(list.typeB[selectedIndex])) : "?";
            Painter.drawText(graphics, jobText, jobX, 220, 15594310);
            int areaX = Painter.drawText(graphics, "所在地区:", 29, 250, 16314110);
            String areaText = valid ? list.descriptions[selectedIndex] : "?";
            Painter.drawText(graphics, areaText, areaX, 250, 15594310);
            ScreenPainter.drawMessage(graphics);
            UiAssets.drawStatusBars(graphics);
            UiAssets.drawStatusBars(graphics);
            return;
        }
    }

    /**
     * Draws the create form: six rows 32 pixels apart from y 12, the four value rows with arrows,
     * a wider name row and a full-width finish row, then the hint overlay, the preview and a
     * footer line.
     */
    private void paintCreate(Graphics graphics) {
        byte activeRow = cursor;
        ScreenPainter.drawFrame(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int rowTop = 12;
        int idx = 0;
        while (idx < 6) {
            // Rows 0 to 4 each get a label box and a value field, with the name row's field wider;
            // row 5 is a single wide box.
            if (idx < 5) {
                int rowColor = activeRow == idx ? 7232632 : 3285309;
                UiAssets.drawBox(graphics, 14, rowTop, 54, 28, rowColor);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(activeRow == idx ? 11049389 : 3285309);
                if (idx < 4) {
                    graphics.fillRect(70, rowTop + 2, 73, 24);
                } else if (idx == 4) {
                    graphics.fillRect(70, rowTop + 2, 151, 24);
                }
            } else {
                int rowColor = activeRow == idx ? 11049389 : 3285309;
                UiAssets.drawBox(graphics, 15, rowTop, 207, 25, rowColor);
            }
            byte tabIdx = tabIcons[idx];
            if (idx < 5) {
                UiAssets.drawZt(graphics, tabIdx, 28, rowTop + 7, 20);
            } else {
                // Centres the finish-row icon by treating it as seven cells of cellSize[0] width.
                int iconOffset = (GameConfig.screenWidth - 7 * UiAssets.cellSize[0]) / 2;
                UiAssets.drawZt(graphics, tabIdx, iconOffset, rowTop + 6, 20);
            }
            if (idx < 4) {
                if (idx == activeRow) {
                    UiAssets.drawDirectionArrow(graphics, 2, 73 - UiAssets.animFlag, rowTop + 7);
                    UiAssets.drawDirectionArrow(graphics, 3, 135 + UiAssets.animFlag, rowTop + 7);
                } else {
                    UiAssets.drawDirectionArrow(graphics, 2, 73, rowTop + 7);
                    UiAssets.drawDirectionArrow(graphics, 3, 133, rowTop + 7);
                }
            }
            if (idx == 0) {
                UiAssets.drawMenuIcon1(graphics, factionIndex + 1, 94, rowTop + 7, 20);
            } else if (idx == 1) {
                UiAssets.drawMenuIcon2(graphics, professionIndex + 1, 108, rowTop + 7, 17);
            } else if (idx == 3) {
                UiAssets.drawSz(graphics, appearanceIndex, 101, rowTop + 7);
            } else if (idx == 2) {
                UiAssets.drawMenuIcon3(graphics, genderIndex, 100, rowTop + 7, 20);
            } else if (idx == 4) {
                if (roleName != null) {
                    int nameColor = 7075302;
                    int shadow = 2451140;
                    // The name is centred on x 148 by subtracting half its width in the current
                    // font.
                    int nameX = 148 - FontMetrics.font.stringWidth(roleName) / 2;
                    int nameY = rowTop + 15 - FontMetrics.lineHeight / 2;
                    UiAssets.drawOutlinedText(graphics, roleName, nameX, nameY, nameColor, shadow, 1);
                }
            }
            rowTop += 32;
            ++idx;
        }
        ScreenPainter.drawPanelStyle(graphics, 1, 150, 24, 79, 103);
        // Moves the shared arrow animation once every third frame and resets the counter, so the
        // byte never grows past 3.
        if (++animationTick % 3 == 0) {
            if (++UiAssets.animPhase == UiAssets.animCount) {
                UiAssets.animMode = (byte) (-UiAssets.animMode);
                UiAssets.animPhase = 0;
            }
            UiAssets.animFlag += UiAssets.animMode;
            animationTick = 0;
        }
        ScreenPainter.drawBorderedRect(graphics, 10, 200, 223, 89, 3285309, 255);
        HintOverlay.getInstance().paint(graphics);
        // Needs previewPanel, which enterState(8) sets before state 8 is first drawn.
        previewPanel.draw(graphics, 194, 100);
        Painter.drawRect(graphics, 6, 291, 228, 24, 3285309);
        Painter.drawText(graphics, "点击确定即可创新角色",
                GameConfig.screenWidth / 2, 291 + (24 - FontMetrics.lineHeight) / 2, 17, 16512766);
        UiAssets.drawStatusBars(graphics);
    }

    /**
     * Rebuilds the preview after a selection change. The faction and profession rows rebuild it
     * and refresh the hint text, and the gender row rebuilds it without a new hint. The appearance
     * row calls setSimple on the existing panel, so it relies on the panel made by enterState(8).
     */
    private void refreshPreview() {
        byte faction = (byte) (factionIndex + 1);
        byte job = (byte) (professionIndex + 1);
        switch (cursor) {
            case 0:
            case 1: {
                if (previewPanel == null) previewPanel = new SlotHandler();
                previewPanel.setup(faction, job, genderIndex, appearanceIndex);
                previewPanel.setLook(null);
                HintOverlay.getInstance().show(MessageRouter.getBaseHandler().serverNames[professionIndex + factionIndex * 5], 22, 212, 199, 65);
                break;
            }
            case 2: {
                if (previewPanel == null) previewPanel = new SlotHandler();
                previewPanel.setup(faction, job, genderIndex, appearanceIndex);
                previewPanel.setLook(null);
                break;
            }
            case 3: {
                previewPanel.setSimple(faction, appearanceIndex, genderIndex);
                previewPanel.setLook(null);
                break;
            }
        }
    }

    /**
     * Handles the name form's commands while the state is 9, ignoring them otherwise. OK checks
     * the name and returns to the create form with it; Cancel returns to the create form and
     * leaves roleName unchanged.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
        if (super.state == 9) {
            if (command == CurrentForm.getInstance().getOkCommand()) {
                String name = nameField.getString();
                // Any space rejects the name with an alert over the same form, which stays open
                // for another attempt.
                for (int i = 0; i < name.length(); ++i) {
                    char c = name.charAt(i);
                    if (c == ' ') {
                        MainMidlet.showAlert(new Alert("提示", "角色名字不能包含空格。",
                                null, AlertType.WARNING), CurrentForm.getInstance());
                        return;
                    }
                }
                byte[] nameBytes = TimedNode.toGbkBytes(name);
                // The limit counts bytes from TimedNode.toGbkBytes, not characters; with two bytes
                // per Chinese character, 3 to 8 bytes matches the hint of 2 to 4 Chinese
                // characters or 3 to 8 letters.
                if (nameBytes.length > 8 || nameBytes.length < 3) {
                    MainMidlet.showAlert(new Alert("提示", "名字只能由2-4个汉字或3-8位数字组成。",
                            null, AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                if (name.length() <= 0) {
                    MainMidlet.showAlert(new Alert("提示", "请输入角色名字。", null,
                            AlertType.WARNING), CurrentForm.getInstance());
                    return;
                }
                // Only a name that passes every check reaches roleName; the create form then shows
                // it on row 4.
                roleName = nameField.getString();
                super.state = 8;
                MainMidlet.setScreen(GameCanvas.getInstance());
            } else if (command == CurrentForm.getInstance().getCancelCommand()) {
                super.state = 8;
                MainMidlet.setScreen(GameCanvas.getInstance());
            }
        }
    }
}
