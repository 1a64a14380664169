package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bag over the real connection, handlers and bag screen, against the stand-in server: a new
 * role enters the world with its starter set, and its sword is equipped from the bag screen.
 */
public class BagTest {

    @BeforeClass
    public static void connect() throws Exception {
        LoginTest.connect();
    }

    @Test
    public void swordEquippedFromTheBagIsWornAndStaysWorn() throws InterruptedException {
        LoginTest.enterGameServer("bag1");
        LoginTest.createRole("Hero7", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        assertEquals(3, ItemManager.getInstance().size());
        Item2 sword = ItemManager.getInstance().get(0);
        assertNull(Settings.getInstance().getSlot((byte) 2));
        // the bag opened as the world's bag key opens it; the centre key four times:
        // into the list, the first item's description, its options, the first option (equip)
        world.transitionTo((byte) 2);
        BattleState.getInstance().setScene(new BagScreen());
        press(world, 5, 8, 4);
        LoginTest.await(world, () -> Settings.getInstance().getSlot((byte) 2) == sword);
        assertEquals(2, ItemManager.getInstance().size());
        assertNull(ItemManager.getInstance().findByType(sword.getTypeId()));
        // the right soft key closes the message, leaves the list and the bag
        press(world, 22, 22, 3);
        assertEquals(1, world.getState());
        // the server kept the change: the next entry brings the sword worn, not in the bag
        LoginTest.enterWorld(roleId);
        assertEquals(sword.getName(), Settings.getInstance().getSlot((byte) 2).getName());
        assertEquals(2, ItemManager.getInstance().size());
    }

    /** The key pressed and released, as the canvas queues it, the given number of times. */
    private static void press(GameStateManager world, int action, int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            TimedEventQueue.enqueue(action, code);
            TimedEventQueue.getLast().linked = true;
            LoginTest.await(world, () -> TimedEventQueue.getCurrent().ready);
        }
    }
}
