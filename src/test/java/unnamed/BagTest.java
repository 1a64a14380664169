package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bag over the real connection, handlers and bag screen, against the stand-in server: a new
 * role enters the world with its starter set, and its sword is equipped from the bag screen.
 */
public class BagTest {

    @BeforeClass
    public static void connect() throws Exception {
        // Only the login connection is needed here, not ShopTest's.
        LoginTest.connect();
    }

    @Test
    public void swordEquippedFromTheBagIsWornAndStaysWorn() throws InterruptedException {
        LoginTest.enterGameServer("bag1");
        LoginTest.createRole("Hero7", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        // The starter set gives three bag entries, and the sword is the first.
        assertEquals(3, ItemManager.getInstance().size());
        Item2 sword = ItemManager.getInstance().get(0);
        // Slot 2, the one the sword goes into, is empty before equipping.
        assertNull(Settings.getInstance().getSlot((byte) 2));
        // the bag opened as the world's bag key opens it; the centre key four times:
        // into the list, the first item's description, its options, the first option (equip)
        world.transitionTo((byte) 2);
        BattleState.getInstance().setScene(new BagScreen());
        press(world, 5, 8, 4);
        // The wait compares identity, so the same Item2 object must move from the bag into the
        // slot.
        LoginTest.await(world, () -> Settings.getInstance().getSlot((byte) 2) == sword);
        assertEquals(2, ItemManager.getInstance().size());
        // No bag entry of the sword's type is left.
        assertNull(ItemManager.getInstance().findByType(sword.getTypeId()));
        // the right soft key closes the message, leaves the list and the bag
        press(world, 22, 22, 3);
        assertEquals(1, world.getState());
        // the server kept the change: the next entry brings the sword worn, not in the bag
        LoginTest.enterWorld(roleId);
        assertEquals(sword.getName(), Settings.getInstance().getSlot((byte) 2).getName());
        assertEquals(2, ItemManager.getInstance().size());
    }

    /**
     * '*' sorts the bag (the potions, category 10, first); the potions' options' last, discard,
     * confirmed, takes the stack out of both bags; the equipment screen's unequip puts the worn
     * sword back into them.
     */
    @Test
    public void bagIsSortedAStackDiscardedAndTheSwordTakenOff() throws InterruptedException {
        LoginTest.enterGameServer("bag2");
        LoginTest.createRole("Hero8", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        world.transitionTo((byte) 2);
        BagScreen bag = new BagScreen();
        BattleState.getInstance().setScene(bag);
        press(world, 11, '*', 1);
        // State 103 is the message that tells the sort's outcome.
        LoginTest.await(world, () -> bag.getState() == 103);
        // The potions, category 10, are sorted to the front.
        assertEquals("治疗药剂", ItemManager.getInstance().get(0).getName());
        // the message closed (the list active again): the description, the options (使用, 叫卖,
        // 丢弃); down to the last
        press(world, 22, 22, 1);
        press(world, 5, 8, 2);
        // Down twice reaches the third option, discard.
        press(world, 1, 6, 2);
        // discard, confirmed, the whole stack's amount (5) confirmed
        press(world, 5, 8, 3);
        LoginTest.await(world, () -> bag.getState() == 103);
        // Three entries drop to two once the whole stack is gone.
        assertEquals(2, ItemManager.getInstance().size());
        // the message closed, the sword (first) equipped; out of the bag
        press(world, 22, 22, 1);
        press(world, 5, 8, 3);
        LoginTest.await(world, () -> Settings.getInstance().getSlot((byte) 2) != null);
        press(world, 22, 22, 3);
        // the equipment screen: into its slots, down to the weapon's, fire (its description),
        // fire (its menu), down to 卸下, fire: it is back in the bag
        world.transitionTo((byte) 2);
        BattleState.getInstance().setScene(new BagScreen2());
        press(world, 5, 8, 1);
        press(world, 1, 6, 4);
        press(world, 5, 8, 2);
        press(world, 1, 6, 1);
        press(world, 5, 8, 1);
        LoginTest.await(world, () -> Settings.getInstance().getSlot((byte) 2) == null);
        // With the sword back, there are two entries again, and the potions stay out.
        assertEquals(2, ItemManager.getInstance().size());
        // the screens let go (as MenuTest does); the next entry: the potions gone, the sword in
        // the bag, nothing worn
        BattleState.getInstance().reset();
        LoginTest.enterWorld(roleId);
        assertEquals(2, ItemManager.getInstance().size());
        assertNull(ItemManager.getInstance().findByType((short) 3));
        assertNull(Settings.getInstance().getSlot((byte) 2));
    }

    /**
     * The client's bag holds what the stand-in keeps: the count of each item type in it now is
     * that of the bag the next entry brings (the screens let go first, as MenuTest does).
     */
    static void keptAsTheStandInKeepsIt(int roleId) throws InterruptedException {
        // Counted before the screens are reset and the world is entered again, then compared with
        // the reloaded bag.
        Map<Short, Integer> shown = counts();
        BattleState.getInstance().reset();
        LoginTest.enterWorld(roleId);
        assertEquals(counts(), shown);
    }

    /** The client's bag: each item type and its count. */
    private static Map<Short, Integer> counts() {
        // A TreeMap keeps the types sorted, so a failed assertion prints both maps in the same
        // order.
        Map<Short, Integer> counts = new TreeMap<>();
        for (int i = 0; i < ItemManager.getInstance().size(); i++) {
            Item2 item = ItemManager.getInstance().get(i);
            // Counts are summed per type, so a type split over several entries is compared as one
            // total. For example, 2 and 3 count as 5.
            counts.merge(item.getTypeId(), (int) item.getKind(), Integer::sum);
        }
        return counts;
    }

    /** The key pressed and released, as the canvas queues it, the given number of times. */
    private static void press(GameStateManager world, int action, int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            TimedEventQueue.enqueue(action, code);
            // Marking the event linked releases the key at once. BattleTest leaves it unmarked to
            // hold an arrow down.
            TimedEventQueue.getLast().linked = true;
            // Each press waits until it has been handled, so the next one is not queued behind it.
            LoginTest.await(world, () -> TimedEventQueue.getCurrent().ready);
        }
    }
}
