package unnamed;

import com.evrabex.GameLoop;

/**
 * The result line of a turn or of the battle's end, shown at the top while BattleCanvas is in its
 * result state: the text of the result payload that BattleCanvas keeps as its script.
 */
public final class ResultPanel {
    private static ResultPanel instance;

    public String text = "";
    private Portrait shown;
    /** Milliseconds of frame time the result has been on screen since open. */
    private int shownTime;

    public static ResultPanel getInstance() {
        if (instance == null)
            instance = new ResultPanel();
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public final void open() {
        this.shown = null;
        this.text = "";
        this.update();
        this.shownTime = 0;
    }

    /**
     * Takes the text of the payload BattleCanvas holds whenever that payload changes, and counts
     * the frame's time on screen.
     */
    public final void update() {
        Portrait result = BattleCanvas.getInstance().script;
        if (result != this.shown) {
            this.shown = result;
            this.text = result != null && result.text != null ? result.text : "";
        }
        this.shownTime += GameLoop.elapsed;
    }

    /** True once the result has been on screen for about 1000 ms of frame time. */
    public final boolean isDone() {
        return this.shownTime >= 1000;
    }
}
