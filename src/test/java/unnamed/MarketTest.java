package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trade master's market over the real connection, world and market screens, against the
 * stand-in server: another role's listing is found and bought for the player's money, and an item
 * the player lists shows in its own listings and is cancelled.
 */
public class MarketTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void listingFoundBoughtAndOwnListingCancelled() throws Exception {
        LoginTest.enterGameServer("market1");
        LoginTest.createRole("Marketer", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // another role lists its wooden sword (item 1) for 500 of money at the trade master
        try (OtherRole seller = new OtherRole("market2", "Seller")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(body);
            d.writeShort(18);
            d.writeShort(17);
            d.writeShort(1);
            d.writeByte(1);
            d.writeByte(0);
            // The int is the price. The buyer's money falls by exactly this, from 1000 to the 500
            // awaited below.
            d.writeInt(500);
            seller.send(0x0e02, 0, body.toByteArray());
            seller.await(0x0e03);
            // A kind of 0 in the 0x0e03 reply is the accepted listing. Any other value fails here,
            // before the buyer looks for it.
            assertEquals(0, seller.kind);
        }
        // Waiting for the starting 1000 makes the later check for 500 an exact measure of the
        // price paid.
        ShopTest.play(world, () -> player.getMoney() == 1000);
        ShopModesTest.openUpRight(world, player, ShopModesTest.TRADE_MASTER, 2);
        EntityUpdatePacket market = MessageRouter.getBagHandler();
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof MarketBuyScreen && ShopModesTest.scene().getState() == 102);
        Screen buying = ShopModesTest.scene();
        // down into the categories, fire searches the one; right into the results
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> buying.getState() == 0);
        assertEquals("Seller", market.listNames[0]);
        // Taken before buying, so the bought item shows as exactly one more entry. The consigned
        // item then brings the count back to this value.
        int bagSize = ItemManager.getInstance().size();
        ShopTest.press(world, 2, 5, 1);
        // fire on the listing, on its details, to confirm: bought, and the search shows it gone
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> buying.getState() == 103 && player.getMoney() == 500);
        assertEquals(0, market.infoCode);
        assertEquals(bagSize + 1, ItemManager.getInstance().size());
        assertEquals(0, market.listCount);
        // the result closed, back to the categories and the tabs, right to the consignment tab
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 2);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof ConsignScreen);
        Screen consigning = ShopModesTest.scene();
        // down into the bag, fire on its first item and its details, down to the price: 300
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.press(world, 1, 6, 1);
        ShopModesTest.digits(world, "300");
        // Reset to -1 so the wait below sees this listing's reply rather than a 0 left from an
        // earlier one.
        market.typeCode = -1;
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> market.typeCode == 0 && consigning.getState() == 101);
        // the item listed is out of the client's bag as well as the screen's list
        assertEquals(bagSize, ItemManager.getInstance().size());
        // the result closed, back to the tabs, right to the player's listings
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof MarketSellScreen && ShopModesTest.scene().getState() == 102);
        Screen selling = ShopModesTest.scene();
        // 300 is the price typed by the digits above, read back from the player's own listings.
        assertEquals(300, market.secondValues[0]);
        // down, fire on it, on its details, to confirm: cancelled
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> selling.getState() == 103);
        assertEquals(0, market.tailCode);
        // the result, the list, the tabs and the menu closed
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 3);
        // State 1 is the world itself, the same state MenuTest.close waits for.
        assertEquals(1, world.getState());
        // the cancelled item back in the client's bag, as in the stand-in's
        BagTest.keptAsTheStandInKeepsIt(MessageRouter.getBaseHandler().serverInfo.ids[0]);
    }
}
