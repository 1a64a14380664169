/*
 * Builds and handles one shared input form for channel chat, private messages (mode 3), feedback
 * (mode 3, type 2) and reports (mode 3, type 3). Callers set the static mode, type and target with
 * setMode, setType and setTarget before calling showForm. showForm rebuilds the items of
 * CurrentForm for that case and puts it on screen. On OK, commandAction validates the input, keeps
 * an optional three-entry history per channel, writes a NetMessage through
 * MessageRouter.getGuildHandler() and returns to GameCanvas. After that, paint, handleInput and
 * update run as a panel: they show a MessageBox or a wait bar and poll the guild handler for the
 * reply text.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class MessageForm
extends BasePanel2
implements CommandListener, ItemCommandListener, ItemStateListener {
    /**
     * Labels are looked up as channelNames[channelIndex(mode) + 2], so each chat mode reads one
     * entry from index 2 to 6.
     */
    private static String[] channelNames = new String[]{"\u804a\u5929\u5ba4", "\u5f00\u59cb\u804a\u5929", "\u4e16\u754c\u9891\u9053", "\u9635\u8425\u9891\u9053", "\u961f\u4f0d\u9891\u9053", "\u516c\u4f1a\u9891\u9053", "\u79c1\u4eba\u9891\u9053"};
    private TextField recipient;
    private TextField content;
    private TextField contact;
    private TextField model;
    private ChoiceGroup problemType;
    private ChoiceGroup reportType;
    private ChoiceGroup reportTarget;
    private ChoiceGroup saveMessage;
    /**
     * Character limit for chat content and feedback details; report reasons use their own limit of
     * 50.
     */
    private static int maxLength = 40;
    /**
     * Shared by every use of the singleton; channelIndex maps it to a history slot, and channel
     * chat sends it as the message kind.
     */
    private static int mode = 1;
    private static String targetName = "";
    private static int targetId = 0;
    /**
     * With mode 3, values 2 and 3 select feedback and report; commandAction also shows a sent
     * notice for 1, and cancel resets it to 0.
     */
    private static byte type;
    /**
     * Index 0 is a placeholder, and commandAction rejects it with an alert.
     */
    private static String[] reportTypes = new String[]{"\u8bf7\u9009\u62e9", "\u5916\u6302", "\u9a9a\u6270", "\u8bc8\u9a97", "\u7ba1\u7406\u5458", "\u5176\u5b83"};
    // report type code sent to the server, indexed by the selected entry of reportTypes
    private static byte[] typeCodes = new byte[]{0, 1, 2, 3, 5, 4};
    /**
     * True once the form has closed and the game canvas is back; paint and handleInput check it.
     */
    private boolean visible;
    private static MessageForm instance;
    /**
     * Set after a feedback or report is sent; update clears it when the guild handler reports
     * text.
     */
    private boolean awaitingResult = false;
    /**
     * Per-channel history of the three most recent messages, newest at index 0; rows are picked by
     * channelIndex, which yields 0 to 4.
     */
    private String[][] savedMessages = new String[][]{{"", "", ""}, {"", "", ""}, {"", "", ""}, {"", "", ""}, {"", "", ""}, {"", "", ""}};
    /**
     * Per-channel state of the save checkbox, kept between openings of the form.
     */
    private boolean[] savedFlags = new boolean[5];
    private ChoiceGroup history;
    /**
     * Inserted at the caret of the recipient field when that field's default command fires.
     */
    public static String quickInsertText = "";

    public static MessageForm getInstance() {
        if (instance == null) {
            instance = new MessageForm();
        }
        return instance;
    }

    private MessageForm() {
    }

    /**
     * Stays invisible while editing, so paint and handleInput do nothing until commandAction
     * closes the form.
     */
    public final void showForm() {
        this.visible = false;
        CurrentForm currentForm = CurrentForm.getInstance();
        CurrentForm form = currentForm;
        ((Form)currentForm).deleteAll();
        // These two checks pick the branch: chat, unless mode 3 comes with type 2 (feedback) or
        // type 3 (report).
        if (mode != 3 || type != 2) {
            if (mode != 3 || type != 3) {
                // The content field starts with the newest saved message of this channel, or empty
                // when nothing was saved.
                this.content = new TextField("\u6d88\u606f\u5185\u5bb9: " + channelNames[this.channelIndex(mode) + 2], this.savedMessages[this.channelIndex(mode)][0], maxLength, 0);
                // Built in every chat case because commandAction reads its text for any type but 2
                // and 3, though only mode 3 shows it.
                this.recipient = new TextField("\u63a5\u6536\u4eba", targetName, 20, 0);
                ((Form)form).append(this.content);
                // The history popup appears only when saving was left on for this channel.
                if (this.savedFlags[this.channelIndex(mode)]) {
                    ChoiceGroup choiceGroup;
                    this.history = choiceGroup = new ChoiceGroup("\u6d88\u606f\u8bb0\u5f55: " + channelNames[this.channelIndex(mode) + 2], 4, this.savedMessages[this.channelIndex(mode)], null);
                    ((Form)form).append(choiceGroup);
                }
                if (mode == 3) {
                    ((Form)form).append(this.recipient);
                }
                this.saveMessage = new ChoiceGroup("", 2);
                this.saveMessage.append("\u4fdd\u5b58\u6d88\u606f\u5185\u5bb9", null);
                // The checkbox starts in the saved state; commandAction writes it back to
                // savedFlags on close.
                this.saveMessage.setSelectedIndex(0, this.savedFlags[this.channelIndex(mode)]);
                ((Form)form).append(this.saveMessage);
            } else {
                ((Displayable)form).setTitle("\u4e3e\u62a5");
                this.reportType = new ChoiceGroup("\u4e3e\u62a5\u7c7b\u578b:", 4, reportTypes, null);
                ((Form)form).append(this.reportType);
                this.contact = new TextField("\u60a8\u7684\u8054\u7cfb\u65b9\u5f0f\uff08QQ,\u7535\u8bdd\uff09\uff0830\u4e2a\u5b57\u7b26\u4ee5\u5185\uff09\uff1a", "", 30, 0);
                ((Form)form).append(this.contact);
                this.content = new TextField("\u4e3e\u62a5\u539f\u56e0\uff0850\u4e2a\u5b57\u4ee5\u5185\uff09:", "", 50, 0);
                ((Form)form).append(this.content);
                this.reportTarget = new ChoiceGroup("\u4e3e\u62a5\u5bf9\u8c61", 1);
                this.reportTarget.append("\u540d\u5b57: " + targetName, null);
                this.reportTarget.setSelectedIndex(0, true);
                ((Form)form).append(this.reportTarget);
            }
        } else {
            this.contact = new TextField("\u8054\u7cfb\u65b9\u5f0f", "", 15, 3);
            this.model = new TextField("\u673a\u578b\u3000\u3000", "", 15, 0);
            // Problem types are copied from the guild handler's columnNames, columnCount entries;
            // sending feedback clears those arrays.
            String[] stringArray = new String[MessageRouter.getGuildHandler().columnCount];
            int n2 = 0;
            while (n2 < stringArray.length) {
                stringArray[n2] = MessageRouter.getGuildHandler().columnNames[n2];
                ++n2;
            }
            this.problemType = new ChoiceGroup("\u95ee\u9898\u7c7b\u578b:", 4, stringArray, null);
            ((Form)form).append(this.problemType);
            ((Form)form).append(this.model);
            ((Form)form).append(this.contact);
            this.content = new TextField("\u95ee\u9898\u8be6\u60c5", "", maxLength, 0);
            ((Form)form).append(this.content);
            ((Form)form).append(new StringBuffer().append("\u63a5\u6536\u4eba \uff1a").append(targetName).toString());
        }
        // For private chat with type 0 or 1, firing the form's default command on the recipient
        // field reaches commandAction(Command, Item), which inserts quickInsertText.
        if (mode == 3) {
            if (!(type != 0 && type != 1)) {
                ((Item)this.recipient).setItemCommandListener(this);
                ((Item)this.recipient).setDefaultCommand(form.getDefaultCommand());
            }
        }
        ((Displayable)form).setCommandListener(this);
        ((Form)form).setItemStateListener(this);
        MainMidlet.setScreen(form);
    }

    /**
     * Polled each frame: once the guild handler has text after a feedback or report, it shows the
     * feedback text or the report note in the shared MessageBox and ends the wait.
     */
    public final void update() {
        if (this.awaitingResult) {
            if (MessageRouter.getGuildHandler().hasText) {
                // Cleared first so the same reply is shown only once.
                MessageRouter.getGuildHandler().hasText = false;
                if (type == 2) {
                    MessageBox.getInstance().setOkMessage(MessageRouter.getGuildHandler().text);
                } else if (type == 3) {
                    MessageBox.getInstance().setOkMessage(MessageRouter.getGuildHandler().note);
                }
                this.awaitingResult = false;
            }
        }
    }

    // maps a chat mode to its slot in savedMessages / savedFlags
    private static int channelIndex(int n) {
        // Example: mode 4 gives slot 2, so its label is channelNames[4]; any unlisted mode shares
        // slot 0 with mode 1.
        if (n == 3) {
            return 4;
        }
        if (n == 4) {
            return 2;
        }
        if (n == 5) {
            return 3;
        }
        if (n == 2) {
            return 1;
        }
        if (n == 1) {
            return 0;
        }
        return 0;
    }

    @Override
    public final void commandAction(Command command, Item item) {
        // Active only for private chat with type 0 or 1, the same case in which showForm attached
        // this listener to the recipient field.
        if (mode == 3 && (type == 0 || type == 1)) {
            if (command == CurrentForm.getInstance().getDefaultCommand()) {
                if (item == this.recipient) {
                    this.recipient.insert(quickInsertText, this.recipient.getCaretPosition());
                }
            }
        }
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // Read only outside feedback and reports, since those forms have no recipient field.
        String string = "";
        CurrentForm form = CurrentForm.getInstance();
        if (type != 2) {
            if (type != 3) {
                string = this.recipient.getString();
            }
        }
        if (command == ((CurrentForm)form).getOkCommand()) {
            String string2 = this.content.getString();
            if (type == 2 || type == 3) {
                // Checks run in this order: a report type is chosen, content is non-empty with a
                // message per case, then the general empty check, which only chat can reach with
                // empty text.
                if (type == 3 && this.reportType.getSelectedIndex() == 0) {
                    Alert alert;
                    MainMidlet.showAlert(alert = new Alert("\u63d0\u793a", "\u8bf7\u9009\u62e9\u4e3e\u62a5\u7c7b\u578b", null, AlertType.ALARM), form);
                    return;
                }
                if (string2.length() == 0) {
                    if (type == 2) {
                        Alert alert;
                        MainMidlet.showAlert(alert = new Alert("\u63d0\u793a", "\u8bf7\u8f93\u5165\u95ee\u9898\u8be6\u60c5\u3002", null, AlertType.ALARM), form);
                        return;
                    }
                    Alert alert;
                    MainMidlet.showAlert(alert = new Alert("\u63d0\u793a", "\u8bf7\u8f93\u5165\u4e3e\u62a5\u539f\u56e0\u3002", null, AlertType.ALARM), form);
                    return;
                }
            }
            if (string2.length() == 0) {
                Alert alert;
                MainMidlet.showAlert(alert = new Alert("\u63d0\u793a", "\u8bf7\u8f93\u5165\u4f60\u60f3\u8bf4\u7684\u8bdd\u3002", null, AlertType.ALARM), form);
                return;
            }
            // For example, with slots {"a","b","c"}, sending "d" gives {"d","a","b"} and drops the
            // oldest, while sending "b" swaps it with slot 0 to give {"b","a","c"}.
            if (this.saveMessage != null && string2.length() != 0) {
                if (this.saveMessage.isSelected(0)) {
                    int n = 0;
                    int n2 = 0;
                    int n3 = 0;
                    while (n3 < this.savedMessages[this.channelIndex(mode)].length) {
                        if (this.savedMessages[this.channelIndex(mode)][n3].equals(string2)) {
                            // n serves as a found flag and n2 keeps the matching slot.
                            n = 1;
                            n2 = n3;
                            break;
                        }
                        ++n3;
                    }
                    if (n == 0) {
                        System.arraycopy(this.savedMessages[this.channelIndex(mode)], 0, this.savedMessages[this.channelIndex(mode)], 1, this.savedMessages[this.channelIndex(mode)].length - 1);
                        this.savedMessages[this.channelIndex(mode)][0] = string2;
                    } else {
                        String string3 = this.savedMessages[this.channelIndex(mode)][0];
                        this.savedMessages[this.channelIndex(mode)][0] = string2;
                        this.savedMessages[this.channelIndex(mode)][n2] = string3;
                    }
                }
            }
            // Runs after the history update, so a private message rejected for having no recipient
            // is still saved.
            boolean bl = string.length() == 0 && mode == 3 && type != 2 && type != 3;
            if (bl) {
                Alert alert;
                MainMidlet.showAlert(alert = new Alert("\u63d0\u793a", "\u79c1\u4eba\u9891\u9053\u9700\u8981\u8f93\u5165\u63a5\u6536\u4eba", null, AlertType.ALARM), form);
                return;
            }
            // Feedback sends message 32 with the model, the kind byte of the chosen problem type,
            // the contact and the details.
            if (type == 2) {
                MessageRouter.getGuildHandler().hasText = false;
                BasePacket sender = MessageRouter.getGuildHandler();
                String string4 = this.model.getString();
                byte by = MessageRouter.getGuildHandler().columnKinds[this.problemType.getSelectedIndex()];
                String string5 = this.contact.getString();
                NetMessage netMessage2 = new NetMessage();
                netMessage2.setId(32);
                netMessage2.writeString(string4);
                netMessage2.writeByte(by);
                netMessage2.writeString(string5);
                netMessage2.writeString(string2);
                sender.writeTo(netMessage2);
                // Clears the problem type lists, so the next feedback form is built from whatever
                // the guild handler holds at that time.
                MessageRouter.getGuildHandler().columnCount = 0;
                MessageRouter.getGuildHandler().columnKinds = null;
                MessageRouter.getGuildHandler().columnNames = null;
            } else if (type == 3) {
                // Report sends message 36 with the target id, the wire code from typeCodes, the
                // contact and the reason.
                MessageRouter.getGuildHandler().hasText = false;
                BasePacket sender = MessageRouter.getGuildHandler();
                int n = targetId;
                // Maps the chosen entry to its wire code; for example, entry 4 sends 5 and entry 5
                // sends 4.
                byte by = typeCodes[this.reportType.getSelectedIndex()];
                String string6 = this.contact.getString();
                NetMessage netMessage3 = new NetMessage();
                netMessage3.setId(36);
                netMessage3.writeInt(n);
                netMessage3.writeByte(by);
                netMessage3.writeString(string6);
                netMessage3.writeString(string2);
                sender.writeTo(netMessage3);
            } else if (mode == 3) {
                // If the recipient name was edited and no longer matches the stored target, the id
                // is sent as -1 alongside the typed name.
                if (!targetName.equals(string)) {
                    targetId = -1;
                }
                BasePacket sender = MessageRouter.getGuildHandler();
                int n = targetId;
                String string7 = string;
                String string8 = string2;
                byte[] byArray = TimedNode.toUtf8WithLength(string8);
                byte[] byArray2 = TimedNode.toUtf8WithLength(string7);
                NetMessage netMessage4 = new NetMessage();
                netMessage4.setId(2);
                netMessage4.setKind((byte) 3);
                // The payload holds one leading zero byte, the encoded text, 4 bytes for the int
                // id and the encoded name, written in that order.
                netMessage4.setPayload(new byte[byArray.length + 5 + byArray2.length]);
                netMessage4.writeByte((byte) 0);
                netMessage4.writeBytes(byArray);
                netMessage4.writeInt(n);
                netMessage4.writeBytes(byArray2);
                sender.writeTo(netMessage4);
            } else {
                // Channel chat uses the mode itself as the kind; the payload is one zero byte plus
                // the encoded text.
                BasePacket sender = MessageRouter.getGuildHandler();
                byte by = (byte) mode;
                String string9 = string2;
                byte[] byArray = TimedNode.toUtf8WithLength(string9);
                NetMessage netMessage5 = new NetMessage();
                netMessage5.setId(2);
                netMessage5.setKind(by);
                netMessage5.setPayload(new byte[byArray.length + 1]);
                netMessage5.writeByte((byte) 0);
                netMessage5.writeBytes(byArray);
                sender.writeTo(netMessage5);
            }
        } else if (command == ((CurrentForm)form).getCancelCommand()) {
            // Cancel clears type, so the closing step below forwards the cancel key to GameCanvas
            // instead of showing a notice or waiting.
            type = 0;
        }
        // Every alert above returns early, so this closing step runs only after a send or a
        // cancel.
        if (command == ((CurrentForm)form).getOkCommand() || command == ((CurrentForm)form).getCancelCommand()) {
            if (this.saveMessage != null) {
                this.savedFlags[this.channelIndex(mode)] = this.saveMessage.isSelected(0);
                // Turning saving off wipes all three history slots of this channel.
                if (!this.savedFlags[this.channelIndex(mode)]) {
                    this.savedMessages[this.channelIndex(mode)][0] = "";
                    this.savedMessages[this.channelIndex(mode)][1] = "";
                    this.savedMessages[this.channelIndex(mode)][2] = "";
                }
                this.saveMessage.setSelectedIndex(0, false);
                this.saveMessage = null;
                this.history = null;
            }
            ((Form)form).deleteAll();
            MainMidlet.setScreen(GameCanvas.getInstance());
            this.visible = true;
            // Mode 4 keeps its type only while TeamList holds entries; mode 5 always resets it,
            // so no sent notice follows.
            if (mode == 4) {
                if (TeamList.getInstance().getCount() == 0) {
                    type = 0;
                }
            } else if (mode == 5) {
                type = 0;
            }
            // After closing, type 1 shows a sent notice, and 2 and 3 wait for the reply polled in
            // update. Any other type passes -21 for OK or -22 for cancel to GameCanvas.keyPressed.
            if (type == 1) {
                MessageBox.getInstance().setOkMessage("消息已发送。");
            } else if (type != 2) {
                if (type != 3) {
                    GameCanvas.getInstance().keyPressed(command == ((CurrentForm)form).getOkCommand() ? -21 : -22);
                } else {
                    this.awaitingResult = true;
                }
            } else {
                this.awaitingResult = true;
            }
        }
    }

    @Override
    public final void itemStateChanged(Item item) {
        // Uses the same branch test as showForm, because only chat forms have a history popup.
        if (mode != 3 || type != 2) {
            if (mode != 3 || type != 3) {
                if (item == this.history) {
                    if (this.history != null) {
                        if (this.savedFlags[this.channelIndex(mode)]) {
                            // Picking a history entry copies it into the content field so it can
                            // be sent again.
                            this.content.setString(this.history.getString(this.history.getSelectedIndex()));
                        }
                    }
                }
            }
        }
    }

    public static void setMode(int n) {
        MessageForm.mode = n;
    }

    /**
     * A null name is stored as empty, so showForm and the recipient comparison in commandAction
     * never see null.
     */
    public static void setTarget(int n, String string) {
        targetId = n;
        if (string == null) {
            string = "";
        }
        targetName = string;
    }

    @Override
    public final void paint(Graphics graphics) {
        // Draws only after the form has closed and only for a result: the wait bar while
        // awaitingResult, otherwise the MessageBox.
        if (this.visible) {
            if (type > 0) {
                if (!this.awaitingResult) {
                    if (MessageBox.getInstance() != null) {
                        MessageBox.getInstance().draw(graphics);
                    }
                } else {
                    ScreenPainter.drawWaitBarLeft(graphics);
                }
            }
        }
    }

    public final KeyResult handleInput(int n) {
        // Returns KeyResult(2) while the form is open. After closing, a pending result lets
        // MessageBox take the key; otherwise it returns KeyResult(1).
        if (this.visible) {
            if (type > 0) {
                return MessageBox.getInstance().handleKey2(n);
            }
            return new KeyResult(1);
        }
        return new KeyResult(2);
    }

    public static void setType(byte by) {
        type = by;
    }

}
