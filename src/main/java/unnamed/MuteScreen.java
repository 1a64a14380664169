/*
 * Builds a mute request form on the shared CurrentForm: a popup of five durations, a reason field
 * and two text items. It then shows the form in place of the game canvas. On OK, a reason under
 * four characters triggers a warning alert. Otherwise message id 40 is sent and a confirmation is
 * shown. Cancel simply dismisses the form. Both outcomes clear the form, return to GameCanvas and
 * press a key there. handleInput then reports 1 after cancel, 0 after submit and 2 while the form
 * is open.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MuteScreen extends BasePanel2 implements CommandListener {

    private boolean dismissed;
    private boolean submitted;

    private ChoiceGroup durationChoice;
    private TextField reasonField;
    private String targetName;
    private int targetId;

    /**
     * Indexed by the popup's selected position. The five values pair in order with the five
     * entries appended in the constructor.
     */
    private static final short[] DURATIONS_MINUTES = {10, 30, 60, 480, 1440};

    public MuteScreen(int id, String n) {
        CurrentForm currentForm = CurrentForm.getInstance();
        ((Form) currentForm).deleteAll();
        currentForm.setTitle("\u7981\u8a00");

        targetName = n;
        targetId = id;

        durationChoice = new ChoiceGroup("\u7981\u8a00\u65f6\u95f4\uff1a", Choice.POPUP);
        durationChoice.append("10\u5206\u949f", null);
        durationChoice.append("30\u5206\u949f", null);
        durationChoice.append("1\u5c0f\u65f6", null);
        durationChoice.append("8\u5c0f\u65f6", null);
        durationChoice.append("24\u5c0f\u65f6", null);
        ((Form) currentForm).append(durationChoice);

        // Input is capped at 50 characters. The four-character minimum is enforced only in
        // commandAction.
        reasonField = new TextField("\u7981\u8a00\u539f\u56e0\uff084~50\u4e2a\u5b57\uff09\uff1a", "", 50, TextField.ANY);
        ((Form) currentForm).append(reasonField);
        StringItem nameItem = new StringItem("\u7981\u8a00\u5bf9\u8c61\uff1a", n);
        ((Form) currentForm).append(nameItem);
        StringItem descItem = new StringItem("\u7981\u8a00\u8bf4\u660e\uff1a",
                "\u4e3a\u7ef4\u62a4\u597d\u7ba1\u7406\u5458\u7684\u516c\u5e73\u516c\u6b63\u6027\uff0c\u8bf7\u8c28\u614e\u4f7f\u7528\u6b64\u7981\u8a00\u529f\u80fd\uff0c\u5426\u5219\u5c06\u88ab\u53d6\u6d88\u7ba1\u7406\u5458\u6743\u9650\uff01");
        ((Form) currentForm).append(descItem);
        ((Form) currentForm).append("\n");

        currentForm.addCommand(currentForm.getOkCommand());
        currentForm.addCommand(currentForm.getCancelCommand());
        // Registers this object so the OK and Cancel commands reach commandAction.
        currentForm.setCommandListener(this);
        MainMidlet.setScreen(currentForm);
        dismissed = false;
        submitted = false;
    }

    public void commandAction(Command c, Displayable d) {
        CurrentForm currentForm = CurrentForm.getInstance();

        if (c == currentForm.getOkCommand()) {
            // A short reason returns early with submitted still false. The form stays on screen
            // behind the alert, so the user can edit the reason.
            if (reasonField.getString().length() < 4) {
                Alert alert = new Alert("\u63d0\u793a\uff1a", "\u7981\u8a00\u539f\u56e0\u4e0d\u80fd\u5c11\u4e8e4\u4e2a\u5b57\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01", null, AlertType.WARNING);
                MainMidlet.showAlert(alert, currentForm);
                return;
            }
            submitted = true;
            BasePacket stream = MessageRouter.getGuildHandler();
            int namid = targetId;
            String targName = targetName;
            // A POPUP ChoiceGroup with entries always has one selected index, so the array lookup
            // stays within the five values.
            short sWhatreason = DURATIONS_MINUTES[durationChoice.getSelectedIndex()];
            String whatreason = reasonField.getString();
            // The payload is written in this order: target id as int, target name, duration as
            // short, reason text.
            NetMessage msg = new NetMessage();
            msg.setKind((byte) 0);
            msg.setId(40);
            msg.writeInt(namid);
            msg.writeString(targName);
            msg.writeShort(sWhatreason);
            msg.writeString(whatreason);
            stream.writeTo(msg);
            MessageBox.getInstance().setOkMessage("\u7981\u8a00\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\uff01");
        } else if (c == currentForm.getCancelCommand()) {
            dismissed = true;
        }

        // Each command that ends the form clears it and its title before the canvas is shown
        // again.
        if (submitted || dismissed) {
            ((Form) currentForm).deleteAll();
            currentForm.setTitle("");
            MainMidlet.setScreen(GameCanvas.getInstance());
            // Replays the key code from the current timed event into the canvas. The key press
            // then runs once the form has gone.
            int keyCode = TimedEventQueue.getCurrent().x;
            GameCanvas.getInstance().keyPressed(keyCode);
        }
    }

    public KeyResult handleInput(int keyCode) {
        // Cancel is checked before submit. Cancel gives 1, submit gives 0, and an open form gives
        // 2.
        if (dismissed) {
            return new KeyResult(1);
        }
        if (submitted) {
            return new KeyResult(0);
        }
        return new KeyResult(2);
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
