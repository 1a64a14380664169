/*
 * Sends one player-interaction request (guild invite, team invite, trade or combat) or lets the
 * player pick a loot assignment mode, then shows a menu or notice for it. The constructor that
 * runs sets `kind`, and `kind` alone decides which branch `handleInput` and `paint` take. Invite
 * and trade constructors send their network message at once and leave only a message box to
 * dismiss. Combat either sends at once or first shows an option menu whose choice becomes a state
 * of 1 to 4 and goes out through `sendRequest`. Assign mode is two-step: a menu at step 0, then a
 * confirmation box at step 1 that sends message 2406 on OK.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 操作请求屏
 */
public final class ActionRequestScreen extends BasePanel2
{
    // === 请求类型常量 ===
    private static final byte TYPE_INVITE_GUILD = 0;
    private static final byte TYPE_COMBAT = 1;
    private static final byte TYPE_INVITE_TEAM = 2;
    private static final byte TYPE_TRADE = 3;
    /**
     * Only the three-argument (byte, int, int) constructor sets this kind, and it ignores its own
     * kind argument.
     */
    private static final byte TYPE_ASSIGN_MODE = 4;

    /**
     * One of the TYPE_* constants; it picks the branch in handleInput and paint, so it must be set
     * before either runs.
     */
    private byte kind;
    private int targetId;
    private String targetName;
    /**
     * For combat, -1 means the option menu is still showing. The values 1 to 4 are request codes
     * that go to setPendingAction, and getOptionName maps them to names.
     */
    private byte state;
    /**
     * Assign-mode phase: 0 shows the menu, 1 shows the confirmation box.
     */
    private byte step;
    /**
     * The menu row chosen at step 0 (0 = team, 1 = leader); it is later sent as the kind byte of
     * message 2406.
     */
    private int mode;

    private MessageBox message;
    private OptionMenu menu;
    /**
     * Maps each combat menu row to an index into optionNames. A leader facing a target outside the
     * team gets {0,1,2,3}; any other player who is not the target's teammate gets {0,1}.
     */
    private int[] optionIds;

    /**
     * Indexed by action id 0 to 3. handleInput maps action 0 to state 1, 1 to 3, 2 to 2 and 3 to
     * 4, and getOptionName reverses that mapping.
     */
    private String[] optionNames = {"切磋", "杀戮", "群殴", "群杀"};

    /**
     * 按类型发送公会邀请、组队邀请或交易请求
     */
    public ActionRequestScreen(byte kind, int targetId, String targetName)
    {
        this.kind = kind;
        switch (kind)
        {
            case TYPE_COMBAT:
                break;

            case TYPE_INVITE_GUILD:
            {
                // A handler rank of -1 is taken as having no guild, so only the refusal notice is
                // built and nothing is sent.
                if (MessageRouter.getMountHandler().rank == -1)
                {
                    this.message = new MessageBox();
                    StringBuffer sb = new StringBuffer();
                    sb.append("没有公会，无法邀请。");
                    this.message.setOkMessage(sb.toString());
                    return;
                }
                BasePacket sender = MessageRouter.getMountHandler();
                int id = targetId;
                NetMessage msg = new NetMessage();
                // Message 4880 carries only the target id as an int, sent through the mount
                // handler.
                msg.setId(4880);
                msg.writeInt(id);
                sender.writeTo(msg);
                this.message = new MessageBox();
                StringBuffer sb = new StringBuffer();
                sb.append("你邀请").append(targetName);
                sb.append("加入你的公会。");
                sb.append("/m");
                sb.append("请等待对方的回应。");
                this.message.setOkMessage(sb.toString());
                return;
            }

            case TYPE_INVITE_TEAM:
            {
                // The leader and full-team checks apply only when a team exists; with zero members
                // the invite is sent straight away.
                if (TeamList.getInstance().getCount() > 0)
                {
                    if (!TeamList.getInstance().isPlayerLeader())
                    {
                        this.message = new MessageBox();
                        StringBuffer sb = new StringBuffer();
                        sb.append("你不是队长，只有队长才有权邀请别人组队。");
                        this.message.setOkMessage(sb.toString());
                        return;
                    }
                    // The team counts as full when its member count equals TeamList.stateCode.
                    if (TeamList.getInstance().getCount() == TeamList.stateCode)
                    {
                        this.message = new MessageBox();
                        StringBuffer sb = new StringBuffer();
                        sb.append("队伍已满，无法邀请。");
                        this.message.setOkMessage(sb.toString());
                        return;
                    }
                }
                // The team invite is sent through the mail handler as message 2304 with kind 0.
                BasePacket groupHandler = MessageRouter.getMailHandler();
                int groupId = targetId;
                // A 4-byte body holding the invite target id.
                byte[] junk = new byte[4];
                NetMessage groupMsg = new NetMessage();
                groupMsg.setId(2304);
                groupMsg.setKind((byte) 0);
                groupMsg.setPayload(junk);
                groupMsg.writeInt(groupId);
                groupHandler.writeTo(groupMsg);
                this.message = new MessageBox();
                StringBuffer sb = new StringBuffer();
                sb.append("你邀请").append(targetName);
                sb.append("加入你的队伍。");
                sb.append("/m");
                sb.append("请等待对方的回应。");
                this.message.setOkMessage(sb.toString());
                return;
            }

            case TYPE_TRADE:
            {
                // Auto-fight blocks the trade before any effect is changed or any message is sent.
                if (GameWorld.getInstance().getPlayer().isAutoFight())
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("您正在挂机，无法交易！");
                    this.message = new MessageBox();
                    this.message.setOkMessage(sb.toString());
                    return;
                }
                // Effects of type 2 are removed before the trade notice effect for this target is
                // added, and both steps happen before the request goes out.
                EffectManager.getInstance().removeEffectByType((byte) 2);
                EffectManager.getInstance().addEffect(PromptScreen.createSimpleNotice((byte) 1, targetId, targetName));
                BasePacket connection = MessageRouter.getTaskHandler();
                int tradeTargetId = targetId;
                BasePacket sender4 = connection;
                NetMessage tradeMsg = new NetMessage();
                // The trade request is message 2816 with kind 0, sent through the task handler.
                tradeMsg.setId(2816);
                tradeMsg.setKind((byte) 0);
                // Same layout as the team invite: a 4-byte body holding the target id.
                tradeMsg.setPayload(new byte[4]);
                tradeMsg.writeInt(tradeTargetId);
                sender4.writeTo(tradeMsg);
                StringBuffer sb = new StringBuffer();
                sb.append("交易请求已发送，请等待");
                sb.append(targetName);
                sb.append("的回应。");
                this.message = new MessageBox();
                this.message.setOkMessage(sb.toString());
                break;
            }
        }
    }

    /**
     * Combat chooser. It keeps the target id and name for sendRequest and starts with state -1,
     * which means the menu is pending.
     */
    public ActionRequestScreen(int targetId, String targetName, int itemsPerPage, int maxItems)
    {
        this.kind = TYPE_COMBAT;
        this.targetId = targetId;
        this.targetName = targetName;
        this.state = (byte) -1;
        int count;
        // Three outcomes: a leader whose target is not in the team gets four options; a target who
        // is a teammate is sent a request at once; anyone else gets two options.
        if (TeamList.getInstance().isPlayerLeader() && TeamList.getInstance().findById(this.targetId) == null)
        {
            int[] iArr = new int[4];
            iArr[1] = 1;
            iArr[2] = 2;
            iArr[3] = 3;
            this.optionIds = iArr;
            count = 4;
        } else if (TeamList.getInstance().findById(this.targetId) != null)
        {
            // State 1 maps through getOptionName to optionNames[0]. The request is sent here, so
            // handleInput only ever sees the message box for this screen.
            this.state = (byte) 1;
            MessageRouter.getAchievementHandler().setPendingAction(this.state, this.targetId);
            StringBuffer sb = new StringBuffer();
            sb.append(getOptionName());
            sb.append("请求已发送，请等待对方回应。");
            this.message = new MessageBox();
            this.message.setOkMessage(sb.toString());
            return;
        } else
        {
            // A new int array starts as zeros, so setting slot 1 gives the ids {0,1}.
            this.optionIds = new int[2];
            this.optionIds[1] = 1;
            count = 2;
        }
        String[] names = new String[count];
        // Builds the visible labels through optionIds; in the two-option case names becomes
        // {optionNames[0], optionNames[1]}.
        for (int idx = 0; idx < count; idx++)
        {
            names[idx] = this.optionNames[this.optionIds[idx]];
        }
        this.menu = new OptionMenu();
        // itemsPerPage and maxItems are passed to the menu unchanged.
        this.menu.setItems(names, itemsPerPage, maxItems);
    }

    /**
     * The kind argument is ignored. The menu lists two assignment modes and marks the mail
     * handler's current mode with "*".
     */
    public ActionRequestScreen(byte kind, int itemsPerPage, int maxItems)
    {
        this.kind = TYPE_ASSIGN_MODE;
        this.menu = new OptionMenu();
        String[] names = new String[2];
        byte assignMode = MessageRouter.getMailHandler().mode;
        StringBuffer sb = new StringBuffer();
        sb.append("队伍分配");
        // Example: with a current mode of 1 the labels become "队伍分配" and "队长分配*".
        sb.append(assignMode == 0 ? "*" : "");
        names[0] = sb.toString();
        sb = new StringBuffer();
        sb.append("队长分配");
        sb.append(assignMode == 1 ? "*" : "");
        names[1] = sb.toString();
        this.menu.setItems(names, itemsPerPage, maxItems);
        this.step = (byte) 0;
    }

    /**
     * For a state that is already known, the request is sent immediately with no menu. A state
     * other than -1 sends handleInput and paint to the message box.
     */
    public ActionRequestScreen(int targetId, String targetName, byte state)
    {
        this.kind = TYPE_COMBAT;
        this.targetId = targetId;
        this.targetName = targetName;
        this.state = state;
        sendRequest();
    }

    @Override
    public final KeyResult handleInput(int key)
    {
        switch (this.kind)
        {
            case TYPE_INVITE_GUILD:
            case TYPE_INVITE_TEAM:
            case TYPE_TRADE:
                // These requests were sent by the constructor, so keys only go to the notice box
                // and its result is passed back as is.
                return this.message.handleKey2(key);

            case TYPE_COMBAT:
                if (this.state == (byte) -1)
                {
                    KeyResult result = this.menu.handleKey2(key);
                    // Code 0 from the menu is treated as a choice and code 1 as backing out.
                    if (result.code == 0)
                    {
                        // result.param is the menu row, and optionIds turns it into an action id.
                        int action = this.optionIds[result.param];
                        // Example: in the four-option menu, row 1 gives action 1 and so state 3,
                        // which sendRequest words as an attack on the target.
                        if (action == 0)
                        {
                            this.state = (byte) 1;
                        } else if (action == 1)
                        {
                            this.state = (byte) 3;
                        } else if (action == 2)
                        {
                            this.state = (byte) 2;
                        } else if (action == 3)
                        {
                            this.state = (byte) 4;
                        }
                        // sendRequest replaces the menu with a message box. Because state is no
                        // longer -1, later keys and paints go to that box.
                        sendRequest();
                    } else if (result.code == 1)
                    {
                        // On back, param is set to -1 before the result is returned to the caller.
                        result.param = -1;
                        return result;
                    }
                    // After a choice, or on any other menu code, KeyResult(2) is returned so the
                    // screen stays open.
                    return new KeyResult(2);
                }
                return this.message.handleKey2(key);

            case TYPE_ASSIGN_MODE:
                switch (this.step)
                {
                    case 0:
                        KeyResult result = this.menu.handleKey2(key);
                        if (result.code == 0)
                        {
                            // The menu rows follow the constructor's order, so row 0 is team
                            // assignment and row 1 is leader assignment.
                            this.mode = result.param;
                            String modeName = "";
                            String modeDesc = "";
                            switch (this.mode)
                            {
                                case 0:
                                    modeName = "队伍";
                                    modeDesc = "以队伍形式分配特殊财宝，所有参加战斗的队员参与分配。";
                                    break;

                                case 1:
                                    modeName = "队长";
                                    modeDesc = "队长全权分配回合战斗中获得的特殊财宝。";
                                    break;
                            }
                            StringBuffer confirmMsg = new StringBuffer();
                            confirmMsg.append("确认将分配模式设为").append(modeName).append("分配么?");
                            confirmMsg.append(modeDesc);
                            this.message = new MessageBox();
                            this.message.setArrowMessage(confirmMsg.toString());
                            // Step 1 sends both paint and input to the confirmation box. The
                            // menu's result is still returned as it came.
                            this.step = (byte) 1;
                        }
                        return result;

                    case 1:
                        KeyResult result2 = this.message.handleKey2(key);
                        if (result2.code == 0)
                        {
                            BasePacket mailHandler = MessageRouter.getMailHandler();
                            byte byteMode = (byte) this.mode;
                            BasePacket sender = mailHandler;
                            NetMessage modeMsg = new NetMessage();
                            // Message 2406 has no body; the chosen mode travels in its kind byte.
                            modeMsg.setId(2406);
                            modeMsg.setKind(byteMode);
                            sender.writeTo(modeMsg);
                            // After a confirmed send, code 0 is rewritten to 1. Any other box
                            // result is returned unchanged.
                            result2.code = 1;
                        }
                        return result2;

                    default:
                        // An unknown step returns null.
                        return null;
                }
        }
        // A kind outside the five constants returns null.
        return null;
    }

    @Override
    public void paint(Graphics g)
    {
        // Follows the same kind, state and step checks as handleInput, so the widget drawn is
        // always the one receiving keys.
        switch (this.kind)
        {
            case TYPE_INVITE_GUILD:
            case TYPE_INVITE_TEAM:
            case TYPE_TRADE:
                this.message.draw(g);
                return;

            case TYPE_COMBAT:
                if (this.state == (byte) -1)
                {
                    this.menu.draw(g);
                    return;
                }
                this.message.draw(g);
                return;

            case TYPE_ASSIGN_MODE:
                switch (this.step)
                {
                    case 0:
                        this.menu.draw(g);
                        return;

                    case 1:
                        this.message.draw(g);
                        return;

                    default:
                        return;
                }

            default:
                return;
        }
    }

    /**
     * Does nothing each frame; all work happens in the constructors and in handleInput.
     */
    @Override
    public void update()
    {
    }

    // 请求状态(1..4)对应的选项名下标
    private String getOptionName()
    {
        // Precondition: state is 1 to 4. Example: state 3 reads index 2 of {0,2,1,3}, which is 1,
        // so the name is optionNames[1]; state 2 gives optionNames[2].
        int actionId = new int[]{0, 2, 1, 3}[this.state - 1];
        return this.optionNames[actionId];
    }

    private void sendRequest()
    {
        // The pending action is recorded on the achievement handler before the notice is built.
        MessageRouter.getAchievementHandler().setPendingAction(this.state, this.targetId);
        StringBuffer sb = new StringBuffer();
        // State 3 is worded as an attack on the player and state 4 as an attack on the player's
        // team; states 1 and 2 use the option name.
        if (this.state == 3)
        {
            sb.append("你向").append(this.targetName);
            sb.append("发起了攻击，请等待服务器回应。");
        } else if (this.state == 4)
        {
            sb.append("你向").append(this.targetName);
            sb.append("的队伍发起了攻击，请等待服务器回应。");
        } else
        {
            sb.append(getOptionName());
            sb.append("请求已发送，请等待对方回应。");
        }
        // Each call makes a new box, replacing any earlier menu or message.
        this.message = new MessageBox();
        this.message.setOkMessage(sb.toString());
    }
}
