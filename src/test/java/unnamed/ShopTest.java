package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NPC shop over the real connection, world, NPC menu and shop screen, against the stand-in
 * server: the fire key beside the merchant opens its menu and its shop, a bought item lands in
 * the bag, goods the role's money (the stand-in's) does not cover are refused, and the player is
 * back once the menu closes.
 */
public class ShopTest {

    /**
     * One buffer is shared by every frame play draws.
     */
    private static MenuTest.FlatGraphics buffer;

    @BeforeClass
    public static void connect() throws Exception {
        MenuTest.connect();
        buffer = new MenuTest.FlatGraphics();
    }

    @Test
    public void boughtItemLandsInTheBagAndGoodsBeyondTheMoneyAreRefused() throws InterruptedException {
        LoginTest.enterGameServer("shop1");
        LoginTest.createRole("Buyer", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // These are read on entry, before any purchase, as the sums to compare against.
        int bagSize = ItemManager.getInstance().size(), money = player.getMoney();
        UnitCommand shop = MessageRouter.getResourceHandler();
        // the left arrow held until the player is beside the merchant
        play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        walk(world, 2, () -> player.getX() < 232);
        // the fire key opens its menu, and again its one entry, the shop
        press(world, 5, 8, 2);
        // This waits for the shop's goods to arrive before the first entry is read.
        play(world, () -> shop.pendingA);
        Item2 goods = shop.sideUnit.get(0);
        // fire: into the list, the goods' description, buy, confirm
        press(world, 5, 8, 4);
        // The bag growing by one marks the purchase as done.
        play(world, () -> ItemManager.getInstance().size() == bagSize + 1);
        assertEquals(0, shop.sideSlot);
        // the price (300) taken from the money the profile brought, and the new sum sent after it
        assertEquals(1000, money);
        play(world, () -> player.getMoney() == 700);
        assertNotNull(ItemManager.getInstance().findByType(goods.getTypeId()));
        // the result closed, right twice to the dearest goods: the money left does not cover it
        press(world, 5, 8, 1);
        press(world, 2, 5, 2);
        // This entry is read after moving right twice, at the dearest goods.
        Item2 dear = shop.sideUnit.get(2);
        press(world, 5, 8, 3);
        play(world, () -> shop.sideSlot == 4);
        // The bag keeps its earlier size, so the refused goods did not land in it.
        assertEquals(bagSize + 1, ItemManager.getInstance().size());
        assertNull(ItemManager.getInstance().findByType(dear.getTypeId()));
        // the right soft key closes the result, leaves the list, the shop and the menu: the player,
        // held while the menu was open, is back in the world and the merchant let go
        press(world, 22, 22, 4);
        assertEquals(1, world.getState());
        assertTrue(player.isActive() && player.isVisible());
        assertNull(Screen.getContext());
    }

    /**
     * The arrow (code 1 up, 2 left, 5 right, 6 down) held, as the canvas queues it, until done,
     * then let go; back once the player stands beside an NPC.
     */
    static void walk(GameStateManager world, int code, BooleanSupplier done) throws InterruptedException {
        Hero2 player = GameWorld.getInstance().getPlayer();
        // Action 0 holds the arrow down until done holds.
        TimedEventQueue.enqueue(0, code);
        play(world, done);
        // Marking the last queued event as linked releases the arrow.
        TimedEventQueue.getLast().linked = true;
        // Mode -1 means the player has stopped, and the nearest-unit check means an NPC is beside
        // it.
        play(world, () -> player.getMode() == -1 && DataContext.getInstance().getRegistry().nearestUnit() != null);
    }

    /** The key pressed and released, as the canvas queues it, the given number of times. */
    static void press(GameStateManager world, int action, int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            TimedEventQueue.enqueue(action, code);
            // This marks the key to be released after it is pressed.
            TimedEventQueue.getLast().linked = true;
            play(world, () -> TimedEventQueue.getCurrent().ready);
            // The counter is an array so the lambda can change it. It makes each press wait 10
            // frames before the next.
            int[] frames = {0};
            play(world, () -> ++frames[0] >= 10);
        }
    }

    /** Frames of the game loop in the world, as LoginTest runs them, each drawn after its update. */
    static void play(GameStateManager world, BooleanSupplier done) throws InterruptedException {
        LoginTest.await(world, () -> {
            // This is cleared every frame before the world draws.
            SlotHandler.rendering = false;
            world.render(buffer);
            // Done is checked after the frame has been drawn, so a condition can rely on drawn
            // state.
            return done.getAsBoolean();
        });
    }
}
