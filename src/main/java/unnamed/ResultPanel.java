package unnamed;

/**
 * The result line of the battle's end, shown at the top while BattleCanvas is in its result
 * state: the text of the result payload that BattleCanvas keeps as its script.
 */
public final class ResultPanel {
    private static ResultPanel instance;

    public String text = "";
    private Portrait shown;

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
    }

    /**
     * Takes the text of the payload BattleCanvas holds whenever that payload changes.
     */
    public final void update() {
        Portrait result = BattleCanvas.getInstance().script;
        // The payload is compared by identity. A new Portrait refreshes the text even when the
        // text is equal, but a change made inside the same object is not picked up.
        if (result != this.shown) {
            this.shown = result;
            // A null payload or a null text shows as empty.
            this.text = result != null && result.text != null ? result.text : "";
        }
    }
}
