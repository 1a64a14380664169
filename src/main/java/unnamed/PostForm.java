/*
 * A single shared instance builds an LCDUI form for a new post (mode 0) or a reply (mode 1), shows
 * it, and on OK checks the fields before sending message 20 or 22 through the fight handler. open
 * must run first: it records the mode, target and two extra bytes, rebuilds CurrentForm's items
 * and registers this object as the command listener. commandAction then reads the fields that open
 * created. After a sent OK or a Cancel it clears the form, returns the display to the game canvas
 * and calls the close listener. The panel methods do nothing, because input arrives through form
 * commands.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 帖子表单
 * 发帖/回帖表单，显示在 CurrentForm 上
 */
public final class PostForm extends BasePanel2 implements CommandListener
{
    // === 字段 ===
    private static PostForm instance;

    /**
     * titleField and contentField exist only for mode 0 and replyField only for mode 1; each open
     * replaces them.
     */
    private TextField titleField;
    private TextField contentField;
    private TextField replyField;

    private String postTip = "请正常发帖，发表色情、反动政治及违反国家法律法规等内容贴将会被封号处理。";
    private String replyTip = "请正常回帖，发表色情、反动政治及违反国家法律法规等内容贴将会被封号处理。";

    /**
     * 0 means post and 1 means reply. Any other value builds a form with no fields, and OK then
     * only closes it.
     */
    private byte mode;
    private int targetId;
    private byte assignMode;
    private byte subType;
    /**
     * Set to 0 by open and to 1 once a post or reply message has been written.
     */
    public byte submitted;

    /**
     * Created on first call; every later open reuses this instance and overwrites its fields.
     */
    public static PostForm getInstance()
    {
        if (instance == null)
        {
            instance = new PostForm();
        }
        return instance;
    }

    // === 核心方法 ===

    /**
     * 打开表单
     * @param mode 0=发帖, 1=回帖
     * @param targetId 目标帖子ID
     * @param header 回帖头部文本
     * @param assignMode 随发帖消息发送的附加字节
     * @param subType 随消息发送的附加字节
     */
    public final void open(byte mode, int targetId, String header, byte assignMode, byte subType)
    {
        // Reset on each open so an earlier send does not count for this form.
        submitted = 0;
        this.mode = mode;
        this.targetId = targetId;
        this.assignMode = assignMode;
        this.subType = subType;
        CurrentForm form = CurrentForm.getInstance();
        // The form is shared, so items from a previous open must be removed before new ones are
        // added.
        form.deleteAll();

        if (mode == 0)
        {
            form.setTitle("发帖");
            // LCDUI enforces the 20- and 100-character limits given as each field's maximum size.
            titleField = new TextField("帖子标题(必填,不超过20个字)", "", 20, TextField.ANY);
            form.append(titleField);
            contentField = new TextField("内容(必填,不超过100个字)", "", 100, TextField.ANY);
            form.append(contentField);
            form.append(postTip);
        } else if (mode == 1)
        {
            form.setTitle("回帖");
            // The reply header is optional; null leaves it out.
            if (header != null)
            {
                form.append(header);
            }
            replyField = new TextField("内容(必填,不超过100个字)", "", 100, TextField.ANY);
            form.append(replyField);
            form.append(replyTip);
        }
        // Registered again on every open so OK and Cancel reach this instance.
        form.setCommandListener(this);
        MainMidlet.setScreen(form);
    }

    // === CommandListener ===

    /**
     * 命令处理
     */
    public final void commandAction(Command cmd, Displayable displayable)
    {
        CurrentForm form = CurrentForm.getInstance();
        if (cmd == form.getOkCommand())
        {
            if (mode == 0)
            {
                Alert alert;
                String title = this.titleField.getString();
                String content = this.contentField.getString();
                // The title is checked before the content. On either failure an alert is shown
                // over the form and the method returns, so nothing is sent and the form stays
                // open.
                if (title.length() == 0)
                {
                    alert = new Alert("提示", "请输入你的帖子标题。", null, AlertType.ALARM);
                    MainMidlet.showAlert(alert, form);
                    return;
                }
                if (content.length() == 0)
                {
                    alert = new Alert("提示", "请输入你的帖子内容。", null, AlertType.ALARM);
                    MainMidlet.showAlert(alert, form);
                    return;
                }
                if (title.length() != 0 && content.length() != 0)
                {
                    BasePacket connection = MessageRouter.getFightHandler();
                    byte assign = this.assignMode;
                    byte sub = this.subType;
                    byte assignCopy = assign;
                    String contentCopy = content;
                    String titleCopy = title;
                    BasePacket sender = connection;
                    String titleCopy2 = titleCopy;
                    // Title and content are written as length-prefixed UTF-8 blocks. The order is
                    // role id, server slot, title, content, assignMode, subType; any reorder must
                    // match the reader of message 20.
                    byte[] titleBytes = TimedNode.toUtf8WithLength(titleCopy);
                    String contentCopy2 = contentCopy;
                    byte[] contentBytes = TimedNode.toUtf8WithLength(contentCopy);
                    NetMessage msg = new NetMessage();
                    msg.setId(20);
                    msg.writeInt(PlayerData.getInstance().getRoleId());
                    // The server slot is cut to one byte, so values above 127 go out as negative.
                    msg.writeByte((byte) PlayerData.getInstance().getServerSlot());
                    msg.writeBytes(titleBytes);
                    msg.writeBytes(contentBytes);
                    msg.writeByte(assignCopy);
                    msg.writeByte(sub);
                    sender.writeTo(msg);
                    // Marked only after writeTo has been called.
                    submitted = 1;
                }
            } else if (mode == 1)
            {
                Alert alert;
                String content = this.replyField.getString();
                // A reply needs only non-empty content.
                if (content.length() == 0)
                {
                    alert = new Alert("提示", "请输入你的帖子内容。", null, AlertType.ALARM);
                    MainMidlet.showAlert(alert, form);
                    return;
                }
                BasePacket connection = MessageRouter.getFightHandler();
                int targetCopy = this.targetId;
                byte sub = this.subType;
                String contentCopy = content;
                BasePacket sender = connection;
                String contentCopy2 = contentCopy;
                byte[] replyBytes = TimedNode.toUtf8WithLength(contentCopy);
                NetMessage msg = new NetMessage();
                // Reply message 22 carries the target post id between the server slot and the content.
                // It has no assignMode byte, unlike message 20.
                msg.setId(22);
                msg.writeInt(PlayerData.getInstance().getRoleId());
                msg.writeByte((byte) PlayerData.getInstance().getServerSlot());
                msg.writeInt(targetCopy);
                msg.writeBytes(replyBytes);
                msg.writeByte(sub);
                sender.writeTo(msg);
                submitted = 1;
            }
        }
        // Reached after a successful send or on Cancel. Failed checks returned earlier, so those
        // leave the form up.
        if (cmd == form.getOkCommand() || cmd == form.getCancelCommand())
        {
            form.setTitle("");
            form.deleteAll();
            MainMidlet.setScreen(GameCanvas.getInstance());
            // The listener is optional; with none set the form simply closes.
            if (super.listener != null)
            {
                super.listener.onClose();
            }
        }
    }

    // === 接口实现 ===

    @Override public final KeyResult handleInput(int key) { return null; }
    /**
     * update and paint do nothing because the native form draws itself while it is shown.
     */
    @Override public final void update() {}
    @Override public final void paint(Graphics g) {}
}
