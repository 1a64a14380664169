package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Death and the battles over the real connection, world and screens, against the stand-in server:
 * the wolf below the place of entry kills the role, the death screen revives it at the start.
 */
public class BattleTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /**
     * Walked down to the wolf, the role is bitten to death; the death screen's tombstone plays,
     * the right soft key revives it at the revive point: the map is entered again at the start and
     * the role is alive.
     */
    @Test
    public void killedRoleIsRevivedAtTheStart() throws InterruptedException {
        LoginTest.enterGameServer("battle1");
        LoginTest.createRole("BtlDie", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        short startY = player.getY();
        // the down arrow held down to the wolf's row, the left arrow until the wolf comes
        Teammate wolf = (Teammate) GameWorld.getInstance().getSprite(2);
        TimedEventQueue.enqueue(0, 6);
        ShopTest.play(world, () -> player.getY() >= wolf.mapY);
        TimedEventQueue.getLast().linked = true;
        TimedEventQueue.enqueue(0, 2);
        ShopTest.play(world, () -> wolf.getMovement().getState() != MovementController.HOME);
        TimedEventQueue.getLast().linked = true;
        // bitten to death, the death screen opens, the tombstone plays and the choice is offered
        ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof ReviveScreen);
        ReviveScreen death = (ReviveScreen) BattleState.getInstance().getScene();
        assertTrue(player.P());
        ShopTest.play(world, () -> death.state == 0);
        // the right soft key: at the revive point
        ShopTest.press(world, 22, 22, 1);
        ShopTest.play(world, () -> world.getState() == 1 && player.isActive());
        assertEquals(startY, player.getY());
        assertTrue(player.getCurrentHp() > 0);
    }

    /**
     * With the sword worn (from the bag, as BagTest wears it), the left soft key's auto-fight
     * entry opens its screen; its left soft key asks, again confirms, and the stand-in's answer
     * turns the auto-fight on; the same entry turns it off.
     */
    @Test
    public void autoFightStartsWithAWeaponWorn() throws InterruptedException {
        LoginTest.enterGameServer("battle2");
        LoginTest.createRole("BtlAuto", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        world.transitionTo((byte) 2);
        BattleState.getInstance().setScene(new BagScreen());
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> Settings.getInstance().getHandState() == 1);
        ShopTest.press(world, 22, 22, 3);
        // left soft key, 6: the auto-fight screen, which waits for its texts
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 2, '6', 1);
        AutoFightScreen auto = (AutoFightScreen) top();
        ShopTest.play(world, () -> auto.getState() == 101);
        // no skills set: the left soft key, and again to confirm
        ShopTest.press(world, 21, 21, 2);
        ShopTest.play(world, () -> player.isAutoFight());
        assertEquals(1, world.getState());
        // the entry again turns it off; the right soft key closes the menu
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 2, '6', 1);
        assertTrue(!player.isAutoFight());
        ShopTest.press(world, 22, 22, 1);
        assertEquals(1, world.getState());
    }

    /**
     * The right soft key's chat, its tab 2, the left soft key's menu: the battle record asks
     * the stand-in and shows its panel, whose left soft key opens its list of opponents; back, the
     * reward query shows the stand-in's text.
     */
    @Test
    public void battleRecordAndItsRewardsAreShown() throws InterruptedException {
        LoginTest.enterGameServer("battle3");
        LoginTest.createRole("BtlRes", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ClassInfo results = MessageRouter.getSignHandler();
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 3, '2', 1);
        // the arrows to the tab 2 (the screen keeps its tab)
        ChannelScreen chat = ChannelScreen.getInstance();
        for (int i = 0; i < 6 && chat.getSelectedChannel() != 2; i++) {
            ShopTest.press(world, chat.getSelectedChannel() < 2 ? 2 : 0, chat.getSelectedChannel() < 2 ? 5 : 2, 1);
        }
        // the menu's third entry: the record
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 1);
        BattleResultScreen record = (BattleResultScreen) top();
        ShopTest.play(world, () -> record.getState() == 101);
        assertEquals("战绩：胜0场，负0场。", results.memberHead);
        ShopTest.press(world, 21, 21, 1);
        assertTrue(top() instanceof PlayerMenuScreen);
        ShopTest.press(world, 22, 22, 2);
        assertTrue(top() instanceof ChannelScreen);
        // back in the menu, two entries down: the rewards
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> top() instanceof MessageScreen);
        assertEquals("胜0场，暂无可领取的奖励。", results.enclosingName);
        for (int i = 0; i < 6 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }

    /** The screen on top of the world's chain of screens. */
    static Screen top() {
        Screen screen = BattleState.getInstance().getScene();
        while (screen != null && screen.getNext() != null) {
            screen = screen.getNext();
        }
        return screen;
    }
}
