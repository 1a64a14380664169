package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;

/**
 * Mercenaries over the real connection, world and screens, against the stand-in server.
 */
public class MercenaryTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** Walks the player down and left to the mercenary leader and opens its menu with the fire key. */
    static void openLeaderMenu(GameStateManager world, Hero2 player) throws InterruptedException {
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ShopTest.walk(world, 6, () -> player.getY() > 352);
        ShopTest.walk(world, 2, () -> player.getX() < 216);
        ShopTest.press(world, 5, 8, 1);
        assertEquals("佣兵头领", Screen.getContext().getName());
    }
}
