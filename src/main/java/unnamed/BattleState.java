/*
 * Keeps one shared battle timer on a Popup singleton. While active is set, each update adds the
 * frame's elapsed time to timer; once timer reaches limit, update zeroes all four fields and
 * leaves battle. reset also tears down the screen, the state manager and the renderer state before
 * clearing the same fields.
 */
package unnamed;

import com.evrabex.GameLoop;

/**
 * 战斗全局状态
 */
public final class BattleState extends Popup {

    public int timer;
    public int count;
    public int limit;
    public boolean active;

    private static BattleState instance;
    public static BattleState getInstance() {
        if (instance == null)
            instance = new BattleState();
        return instance;
    }

    /**
     * Creating the singleton cancels any attack the player currently has in progress.
     */
    private BattleState() {
        refreshIfOwned();
    }

    public final void update() {
        super.update();
        if (active) {
            // Example: with limit 3000 and 50 ms frames, timer reaches 3000 after 60 updates, and
            // the 61st update clears the state instead of adding time. With limit 0, the first
            // active update ends the battle.
            if (timer >= limit) {
                getInstance().timer = 0;
                getInstance().count = 0;
                getInstance().limit = 0;
                getInstance().active = false;
                return;
            }
            timer += GameLoop.elapsed;
        }
    }

    public static void refreshIfOwned() {
        if (GameWorld.getInstance().getPlayer().isAttacking())
            GameWorld.getInstance().getPlayer().cancelAttack();
    }

    public final void reset() {
        clearSelection();
        GameStateManager.getInstance().setBusy(false);
        GameStateManager.getInstance().resetToMain((byte) 1);
        CellRenderer.getInstance().reset();
        getInstance().timer = 0;
        getInstance().count = 0;
        getInstance().limit = 0;
        getInstance().active = false;
    }

    public final void clearSelection() {
        Screen.setContext(null);
        // scene is an inherited field; isBattleMode reads it, so after this call isBattleMode
        // returns false.
        scene = null;
        MessageRouter.getGroupHandler().reset();
        ScreenManager.getInstance().clear();
        GameStateManager.getInstance().setPopup(null);
    }

    public final boolean isBattleMode() {
        if (scene == null)
            return false;
        if (scene instanceof BattleMenuScreen)
            return true;
        return false;
    }

    public final void pauseBattle() {
        if (getCurrent() instanceof BattleFlowScreen)
            ((BattleFlowScreen) getCurrent()).refreshHud();
    }
}
