/*
 * Abstract widget base whose getType always reports type code 0.
 */
package unnamed;

public abstract class BasePanel extends Widget {
    public final byte getType() {
        return 0;
    }
}
