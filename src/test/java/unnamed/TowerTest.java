package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The death tower against the stand-in server: entered at its keeper, climbed floor by floor in
 * turn battles, left between two floors for the map or lost, after which the role waits to revive
 * on the map seen around it.
 */
public class TowerTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /**
     * The keeper's enrolment starts the first floor's battle; won, the pause between floors opens
     * (DeathTowerScreen 1), where '0' and the left soft key leave the tower for the map.
     */
    @Test
    public void towerIsLeftBetweenFloors() throws Exception {
        GameStateManager world = enter("tower1", "TwrLeave");
        climb(world, 2, true);
        ShopTest.press(world, 10, '0', 1);
        ShopTest.press(world, 21, 21, 1);
        // The map is state 1.
        ShopTest.play(world, () -> world.getState() == 1);
        assertTrue(GameWorld.getInstance().getPlayer().isActive());
    }

    /**
     * Won, the pause's fire key asks for the next floor, a key pressed while it loads; floor 2 is
     * won too, floor 3's guardian wins: back on the map the role waits to revive (DeathTowerScreen 0) until the
     * stand-in's countdown ends the wait.
     */
    @Test
    public void lostFloorEndsTheClimbWithARevivalWait() throws Exception {
        GameStateManager world = enter("tower2", "TwrLose");
        climb(world, 2, true);
        ShopTest.press(world, 5, 8, 1);
        // the next floor's battle loading (its intro): the key finds its units
        ShopTest.play(world, () -> world.getState() == 3);
        assertEquals(0, BattleTest.canvasState());
        ShopTest.press(world, 5, 8, 1);
        // floor 2 is won in three attacks; floor 3's guardian wins
        climb(world, 3, true);
        ShopTest.press(world, 5, 8, 1);
        climb(world, 3, false);
        ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof DeathTowerScreen);
        Hero2 player = GameWorld.getInstance().getPlayer();
        assertTrue(player.P());
        // the countdown's time passes (frames of a second): the wait ends, the role stands again
        long frame = com.evrabex.GameLoop.elapsed;
        com.evrabex.GameLoop.elapsed = 1000;
        ShopTest.play(world, () -> world.getState() == 1);
        // The frame time is restored so that later tests run with the time they had.
        com.evrabex.GameLoop.elapsed = frame;
        assertTrue(!player.P());
        // the map is seen around the role again (the battle had the map's manager reset)
        assertEquals(player.getX() - GameConfig.screenWidth / 2, DataContext.getInstance().getOffsetX());
        assertEquals(player.getY() - GameConfig.screenHeight / 2, DataContext.getInstance().getOffsetY());
    }

    /** Beside the keeper, its menu's second entry: the enrolment, the first floor's battle. */
    private static GameStateManager enter(String account, String role) throws Exception {
        GameStateManager world = ArenaTest.enterBeside(account, role, 24, "死亡之塔守卫");
        BattleTest.display();
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
        return world;
    }

    /** A floor's battle fought with fire each turn to its end; won, the pause between floors. */
    private static void climb(GameStateManager world, int attacks, boolean won) throws Exception {
        // Asserts that the battle took exactly this many attacks to end.
        assertEquals(attacks, BattleTest.turns(world));
        // the end's message leaves after its time (frames of 100 ms)
        long frame = com.evrabex.GameLoop.elapsed;
        com.evrabex.GameLoop.elapsed = 100;
        // A won floor ends when the pause screen is on top; a lost one ends when the game leaves
        // state 3.
        ShopTest.play(world, () -> won ? BattleTest.top() instanceof DeathTowerScreen : world.getState() != 3);
        // Restored so that the next battle's messages keep their normal time.
        com.evrabex.GameLoop.elapsed = frame;
        if (won) {
            Screen pause = BattleTest.top();
            // Returns only once the pause has reached state 101, the state the caller's next key
            // presses start from.
            ShopTest.play(world, () -> pause.getState() == 101);
        }
    }
}
