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
    private final Command defaultCommand = new Command("选择", Command.ITEM, 1);

    public static CurrentForm getInstance() {
        if (instance == null)
            instance = new CurrentForm();
        return instance;
    }

    private CurrentForm() {
        super("");
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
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
