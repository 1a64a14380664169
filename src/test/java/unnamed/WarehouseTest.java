package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The warehouse keeper's personal depot over the real connection, world and depot screen, against
 * the stand-in server: an item of the bag is stored and taken out again, money is stored and
 * taken, and the depot is sorted.
 */
public class WarehouseTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** The number keys of the amount, then the fire key, in the money box. */
    private static void amount(GameStateManager world, String digits) throws InterruptedException {
        ShopModesTest.digits(world, digits);
        ShopTest.press(world, 5, 8, 1);
    }

    @Test
    public void itemAndMoneyStoredTakenAndDepotSorted() throws InterruptedException {
        LoginTest.enterGameServer("depot1");
        LoginTest.createRole("Depoter", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopModesTest.openUpRight(world, player, ShopModesTest.KEEPER, 2);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof WarehouseScreen && ShopModesTest.scene().getState() == 102);
        Screen depot = ShopModesTest.scene();
        UnitCommand data = MessageRouter.getResourceHandler();
        assertEquals(0, data.tierUnit.size());
        // right to the store tab, down into the bag, the number key 1 stores its first item
        short stored = ItemManager.getInstance().get(0).getTypeId();
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 6, 49, 1);
        ShopTest.play(world, () -> depot.getState() == 103);
        assertEquals(0, data.unitCostFlags[0]);
        assertNull(ItemManager.getInstance().findByType(stored));
        // the result closed, # opens the money box: 100 stored
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 12, 35, 1);
        amount(world, "100");
        ShopTest.play(world, () -> depot.getState() == 91 && player.getMoney() == 900);
        ShopTest.press(world, 5, 8, 1);
        // back on the tabs, left to the take tab: the item and the money are in the depot
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 0, 4, 1);
        ShopTest.play(world, () -> depot.getState() == 102);
        assertEquals(stored, data.tierUnit.get(0).getTypeId());
        assertEquals(100, data.tierValue);
        // down, the number key 1 takes it out into the bag
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 6, 49, 1);
        ShopTest.play(world, () -> depot.getState() == 103);
        assertNotNull(ItemManager.getInstance().findByType(stored));
        assertEquals(0, data.tierUnit.size());
        // 50 of the money taken
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 12, 35, 1);
        amount(world, "50");
        ShopTest.play(world, () -> depot.getState() == 91 && player.getMoney() == 950);
        assertEquals(50, data.tierValue);
        // the result closed, * sorts the personal depot
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 11, 42, 1);
        ShopTest.play(world, () -> depot.getState() == 90);
        // the sort's result, the tabs, the depot and the menu closed
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }
}
