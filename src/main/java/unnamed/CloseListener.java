/*
 * Callback run when a panel closes; PostForm calls it after OK or Cancel.
 */
package unnamed;

/** 面板关闭回调接口。 */
public interface CloseListener {
    void onClose();
}
