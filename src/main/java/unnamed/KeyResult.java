package unnamed;

/**
 * What a widget returns for a key: code 0 confirms (param holds the index or value), 1 closes, 2
 * keeps the widget open.
 */
public final class KeyResult {
    public int code;
    public int param;

    /**
     * param stays 0 here, since closing and staying open need no value.
     */
    public KeyResult(int code) {
        this.code = code;
    }

    public KeyResult(int code, int param) {
        this.code = code;
        this.param = param;
    }
}
