package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * The one native text-entry Form that screens fill and show, with its confirm and back soft keys
 * already added and a default command for items.
 */
public final class CurrentForm extends Form {
    private static CurrentForm instance;

    private final Command okCommand = new Command("确定", Command.OK, 1);
    private final Command cancelCommand = new Command("返回", Command.BACK, 1);
    /**
     * The default command is only built here, never added. Screens fetch it through
     * getDefaultCommand.
     */
    private final Command defaultCommand = new Command("选择", Command.ITEM, 1);

    public static CurrentForm getInstance() {
        if (instance == null)
            instance = new CurrentForm();
        return instance;
    }

    /**
     * The two soft keys are added once, here. Form.deleteAll removes items only, so every emptying
     * keeps them.
     */
    private CurrentForm() {
        // The title is empty. Screens put in the fields.
        super("");
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
    }

    /**
     * Empties the form unless it is on screen. The screens empty it in its own OK and back
     * commands, before the canvas they set current has hidden it, and MicroEmulator then keeps the
     * place of the focused field it no longer finds, so the next filling's field never got the
     * focus and took no typing. Kept until hidden, the form lets go of that focus; every filling
     * empties it first, when it is not shown.
     */
    public void deleteAll() {
        if (!this.isShown())
            super.deleteAll();
    }

    public final Command getOkCommand() {
        return this.okCommand;
    }

    public final Command getCancelCommand() {
        return this.cancelCommand;
    }

    public final Command getDefaultCommand() {
        return this.defaultCommand;
    }
}
