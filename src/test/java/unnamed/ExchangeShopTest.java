package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trade master's exchange shop over the real connection, world and exchange screen, against
 * the stand-in server: its first row's goods are exchanged for money and items of the bag.
 */
public class ExchangeShopTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void goodsExchangedForMoneyAndBagItems() throws InterruptedException {
        LoginTest.enterGameServer("exchange1");
        LoginTest.createRole("Swapper", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // Starts with 1000, so ending at 800 means exactly 200 was taken.
        ShopTest.play(world, () -> player.getMoney() == 1000);
        // the trade master's eighth entry: the exchange shop, its first page's goods waited for
        ShopModesTest.openUpRight(world, player, ShopModesTest.TRADE_MASTER, 8);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof ConsignMenuScreen && ShopModesTest.scene().getState() == 102);
        Screen shop = ShopModesTest.scene();
        UnitCommand data = MessageRouter.getResourceHandler();
        NpcTemplate goods = (NpcTemplate) data.aliasUnit.get(0);
        // The first goods' attack field holds 200, the amount the exchange takes off the money.
        assertEquals(200, goods.attack);
        // fire into the rows, fire into the goods, fire on the first, on its details, to confirm
        ShopTest.press(world, 5, 8, 5);
        ShopTest.play(world, () -> shop.getState() == 103);
        assertEquals("兑换成功。", data.aliasTag);
        assertNotNull(ItemManager.getInstance().findByType(goods.getTypeId()));
        // the bag sent again: two of the five potions taken
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 3).getKind() == 3);
        ShopTest.play(world, () -> player.getMoney() == 800);
        // the result, the goods, the rows, the shop and the menu closed
        ShopTest.press(world, 5, 8, 1);
        // Fire closes the result; four right soft keys leave the goods, the rows, the shop and the
        // menu.
        ShopTest.press(world, 22, 22, 4);
        assertEquals(1, world.getState());
    }
}
