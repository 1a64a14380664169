/*
 * Runs the accept flow for one quest through the quest handler. The constructor sends message 16
 * with the task id and waits. update polls the handler's flags to move from loading either to a
 * one-row dialog or straight to a message box. handleInput then steps through the reward panels
 * and sends message 18, after which update waits for the reply title and shows it. The ItemUpdate
 * session is shared with MessageRouter: this class clears hasEntries and hasEntryText before
 * sending and reads the fields the handler fills. phase decides what is drawn and which keys
 * count; the loading and confirm phases ignore keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 任务屏面板。对话 → 奖励信息 → 确认 三阶段流程。 */
public final class QuestScreen extends BasePanel2 implements ActionListener {
    private static final byte PHASE_LOADING  = 0;
    private static final byte PHASE_DIALOG   = 1;
    private static final byte PHASE_REWARD   = 2;
    private static final byte PHASE_CONFIRM  = 3;
    /**
     * In the waiting phase, a final box or panel closes the screen on OK or back. update sets this
     * phase with the literal value 4.
     */
    private static final byte PHASE_WAITING  = 4;

    private TextListPanel dialog;
    private TitleBar helpBar;
    /**
     * The quest handler taken from MessageRouter; it is dropped when the screen closes.
     */
    private ItemUpdate session;

    private short taskId;
    private byte phase;
    private Widget view;
    /**
     * Counts the reward-phase pages shown after the first: 0, then 1 after the objective, then 2
     * after the reward.
     */
    private byte progress;

    public QuestScreen(short taskId) {
        this.taskId = taskId;
        this.helpBar = new TitleBar();
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.upDownKeyLabel).append("移动光标;");
        sb.append(GameConfig.leftSoftKeyLabel).append("或");
        sb.append(GameConfig.centerKeyLabel).append("确认;");
        sb.append(GameConfig.rightSoftKeyLabel).append("返回");
        this.helpBar.setText(sb.toString());
        this.session = MessageRouter.getQuestHandler();
        // Cleared before sending, so update does not mistake a flag left from an earlier query for
        // the reply to this one.
        this.session.hasEntries = false;
        short taskIdCopy = taskId;
        BasePacket connection = this.session;
        NetMessage msg = new NetMessage();
        // Message 16 carries only the task id as a short.
        msg.setId(16);
        msg.writeShort(taskIdCopy);
        connection.writeTo(msg);
        this.phase = PHASE_LOADING;
    }

    @Override
    public final KeyResult handleInput(int key) {
        if (this.phase == PHASE_DIALOG) {
            KeyResult result = this.dialog.handleKey2(key);
            // Code 1 closes the screen and drops the session and dialog; code 0 opens the first
            // reward panel with header.extra.
            if (result.code == 1) {
                this.session = null;
                this.dialog = null;
                return new KeyResult(1);
            }
            if (result.code == 0) {
                ScriptAction detail = this.session.entryDetail;
                // Reset so every entry from the dialog starts again at the objective page.
                this.progress = (byte) 0;
                this.view = new RewardPanel(null, detail.header.extra);
                this.phase = PHASE_REWARD;
            }
        } else if (this.phase == PHASE_REWARD) {
            KeyResult result = this.view.handleKey2(key);
            if (result.code == 1) {
                // Backing out of any reward page returns to the dialog.
                this.phase = PHASE_DIALOG;
            } else if (result.code == 0) {
                ScriptAction detail = this.session.entryDetail;
                // Example: the first OK shows the objective (0 becomes 1). The second OK shows the
                // reward if hasReward, otherwise it sends. The next OK then sends message 18.
                if (this.progress == (byte) 0) {
                    this.view = new RewardPanel(null, MarkupText.itemTextTag(0xF8F400, "任务目标"), detail.header.desc, (byte) 0);
                    this.progress = (byte) (this.progress + 1);
                    return new KeyResult(2);
                }
                if (this.progress == 1 && detail.header.hasReward()) {
                    this.view = new RewardPanel(null, MarkupText.itemTextTag(0xF8F400, "你将获得奖励"), detail.header.rewardSummary(), (byte) 0);
                    this.progress = (byte) (this.progress + 1);
                    return new KeyResult(2);
                }
                // Cleared before the confirm request so the confirm phase waits for a new reply.
                this.session.hasEntryText = false;
                BasePacket sender = this.session;
                short taskIdCopy = this.taskId;
                NetMessage msg = new NetMessage();
                msg.setId(18);
                msg.writeShort(taskIdCopy);
                sender.writeTo(msg);
                // Keys are ignored from here until update switches to the waiting phase.
                this.phase = PHASE_CONFIRM;
            }
        } else if (this.phase == PHASE_WAITING) {
            KeyResult result = this.view.handleKey2(key);
            // Both OK and back close the screen.
            if (result.code == 0 || result.code == 1) {
                this.session = null;
                this.dialog = null;
                return result;
            }
        }
        // Every other case keeps the screen open.
        return new KeyResult(2);
    }

    /**
     * Row renderer the dialog uses once setItemRenderer is called. It draws the quest flag icon,
     * then 13 pixels to the right the quest name and the type label indexed by entryLevel, with
     * anchor 20 (TOP|LEFT).
     */
    @Override
    public final void paintItem(Graphics g, int index, int cx, int cy) {
        ScriptAction detail = this.session.entryDetail;
        NpcSprite.getQuestFlags().draw(g, cx, cy, 0);
        Painter.resetClip(g);
        cx += 13;
        StringBuffer sb = new StringBuffer();
        sb.append(detail.header.name);
        sb.append("(").append(TaskReward.typeNames[this.session.entryLevel]).append(")");
        g.drawString(sb.toString(), cx, cy, 20);
    }

    @Override
    public final void paint(Graphics g) {
        if (this.phase == PHASE_LOADING) {
            ScreenPainter.drawWaitBarLeft(g);
        } else if (this.phase == PHASE_DIALOG) {
            this.dialog.draw(g);
        } else if (this.phase == PHASE_REWARD) {
            this.view.draw(g);
        } else if (this.phase == PHASE_CONFIRM) {
            // The last reward panel stays under the wait bar, and the early return stops the help
            // bar being drawn twice.
            this.view.draw(g);
            this.helpBar.draw(g);
            ScreenPainter.drawWaitBarLeft(g);
            return;
        } else {
            // Any phase outside the five constants draws nothing.
            if (this.phase != PHASE_WAITING) {
                return;
            }
            if (this.view != null) {
                this.view.draw(g);
            }
        }
        this.helpBar.draw(g);
    }

    @Override
    public final void update() {
        if (this.phase == PHASE_LOADING) {
            if (this.session.hasEntries) {
                this.session.hasEntries = false;
                // Entry kind 0 opens a one-row dialog. Any other kind shows entryText in the
                // shared MessageBox and goes straight to the waiting phase.
                if (this.session.entryKind == 0) {
                    this.dialog = new TextListPanel(null, 1);
                    this.dialog.setItemRenderer(this);
                    this.phase = PHASE_DIALOG;
                } else {
                    MessageBox.getInstance().setOkMessage(this.session.entryText);
                    this.view = MessageBox.getInstance();
                    // The text is cleared once it has been handed to the box.
                    this.session.entryText = null;
                    this.phase = (byte) 4;
                }
            }
        } else if (this.phase == PHASE_CONFIRM) {
            ItemUpdate handler = MessageRouter.getQuestHandler();
            if (handler.hasEntryText) {
                handler.hasEntryText = false;
                StringBuffer sb = new StringBuffer();
                sb.append(handler.entryTitle);
                // The reply title is shown as a RewardPanel, which then handles the closing keys.
                this.view = new RewardPanel(null, sb.toString());
                this.phase = (byte) 4;
            }
        }
    }
}
