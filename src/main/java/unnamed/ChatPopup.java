package unnamed;

/**
 * The chat host opened with key 0 during a battle; it leaves the battle canvas when its screen
 * closes.
 */
public final class ChatPopup extends Popup {
    public final void show() {
        super.show();
        BattleCanvas.getInstance().popup = null;
    }
}
