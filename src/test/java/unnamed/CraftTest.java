package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The smith's work over the real connection, world, NPC menu and screens, against the stand-in
 * server: the fire key beside the smith opens its menu (talk, repair, piercing, the four craft
 * modes), whose screens send their requests and show the stand-in's results.
 */
public class CraftTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** Enters the world with a new role and walks up and left to the smith; its menu is open. */
    private static Hero2 toSmith(String account) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(account, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ShopTest.walk(world, 1, () -> player.getY() < 300);
        ShopTest.walk(world, 2, () -> player.getX() < 232);
        ShopTest.press(world, 5, 8, 1);
        assertEquals("铁匠", Screen.getContext().getName());
        return player;
    }

    /** The number key, as the canvas queues it (MenuTest's digit actions). */
    private static void digit(int d) throws InterruptedException {
        int[] actions = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};
        ShopTest.press(GameStateManager.getInstance(), actions[d], '0' + d, 1);
    }

    private static int durability(Item2 item) {
        return item.data.getStats().durability;
    }

    @Test
    public void piercingAddsASocketToTheChosenItem() throws InterruptedException {
        toSmith("craft2");
        GameStateManager world = GameStateManager.getInstance();
        // the menu's third entry, piercing: the bag's weapons and armours, the first the sword;
        // fire on it shows it, fire to pierce, fire to confirm
        digit(3);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1).data.getSocketLimit() == 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 2);
        assertEquals(1, world.getState());
    }
}
