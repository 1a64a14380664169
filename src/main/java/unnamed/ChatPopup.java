package unnamed;

/**
 * The chat host opened with key 0 during a battle; when its screen closes it leaves the battle
 * canvas and the battle goes on.
 */
public final class ChatPopup extends Popup {
    public final void show() {
        // Clearing both the scene and the canvas popup hands the screen back to the running
        // battle.
        this.scene = null;
        BattleCanvas.getInstance().popup = null;
    }
}
