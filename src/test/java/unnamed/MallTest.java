package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The promotions of the main menu over the real connection, world and mall screens, against the
 * stand-in server: the promotion shows, its goods are listed, and one bought with 元宝 lands in
 * the bag.
 */
public class MallTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void promotionGoodsBoughtWithIngotsLandInTheBag() throws InterruptedException {
        LoginTest.enterGameServer("mall1");
        LoginTest.createRole("Maller", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // A balance of 1000 shows the profile has arrived before the menus open.
        ShopTest.play(world, () -> player.getMoney() == 1000);
        // The ingots are read before buying, so the price can be checked against them.
        int ingots = player.getIngotCount();
        // the right soft key's menu, its first entry, its first entry: the promotion
        ShopTest.press(world, 22, 22, 1);
        ShopModesTest.pick(world, 1);
        ShopModesTest.pick(world, 1);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof PromoScreen && ShopModesTest.scene().getState() == 101);
        // fire on its buy button: the goods, waited for
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof PurchaseScreen && ShopModesTest.scene().getState() == 102);
        // The screen is kept because scene() may return another screen after the presses.
        Screen mall = ShopModesTest.scene();
        GuildInfo goods = MessageRouter.getTradeHandler();
        // The first good is read from the handler, which gives the type and the price to check
        // against.
        Attribute first = (Attribute) goods.groups[0].get(0);
        // fire into the goods, on the first, on its details, on the 元宝 row: bought
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> mall.getState() == 103);
        assertNotNull(ItemManager.getInstance().findByType(first.getTypeId()));
        // The ingots are waited for separately, since their update may come after the item.
        ShopTest.play(world, () -> player.getIngotCount() == ingots - first.price);
        // the result, the goods, the mall, the promotion and the menus closed
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world);
    }
}
