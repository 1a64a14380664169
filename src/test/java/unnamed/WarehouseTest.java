package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
        // Digits go in first, then the fire key confirms the amount.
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
        // The screen exists before it reaches state 102, so both conditions are awaited.
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof WarehouseScreen && ShopModesTest.scene().getState() == 102);
        Screen depot = ShopModesTest.scene();
        UnitCommand data = MessageRouter.getResourceHandler();
        // A new role's depot starts empty.
        assertEquals(0, data.tierUnit.size());
        // right to the store tab, down into the bag, the number key 1 stores its first item
        short stored = ItemManager.getInstance().get(0).getTypeId();
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 6, 49, 1);
        ShopTest.play(world, () -> depot.getState() == 103);
        assertEquals(0, data.unitCostFlags[0]);
        // Storing removes the item from the bag.
        assertNull(ItemManager.getInstance().findByType(stored));
        // the result closed, # opens the money box: 100 stored
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 12, 35, 1);
        amount(world, "100");
        // 1000 less the 100 stored leaves 900.
        ShopTest.play(world, () -> depot.getState() == 91 && player.getMoney() == 900);
        ShopTest.press(world, 5, 8, 1);
        // back on the tabs, left to the take tab: the item and the money are in the depot
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 0, 4, 1);
        ShopTest.play(world, () -> depot.getState() == 102);
        assertEquals(stored, data.tierUnit.get(0).getTypeId());
        // The depot holds the 100 stored.
        assertEquals(100, data.tierValue);
        // down, the number key 1 takes it out into the bag
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 6, 49, 1);
        ShopTest.play(world, () -> depot.getState() == 103);
        assertNotNull(ItemManager.getInstance().findByType(stored));
        // Taking the one item out empties the depot again.
        assertEquals(0, data.tierUnit.size());
        // 50 of the money taken
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 12, 35, 1);
        amount(world, "50");
        // 900 plus the 50 taken gives 950.
        ShopTest.play(world, () -> depot.getState() == 91 && player.getMoney() == 950);
        // 100 less the 50 taken leaves 50 in the depot.
        assertEquals(50, data.tierValue);
        // the result closed, * sorts the personal depot
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 11, 42, 1);
        ShopTest.play(world, () -> depot.getState() == 90);
        // the sort's result, the tabs, the depot and the menu closed
        ShopTest.press(world, 5, 8, 1);
        // Three presses close the tabs, the depot and the menu, which ends on the map (state 1).
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    /**
     * The keeper's third entry, the public depot: # on the store tab puts money in, the take tab
     * shows it, and * sorts this depot too.
     */
    @Test
    public void publicDepotTakesMoneyAndIsSorted() throws InterruptedException {
        LoginTest.enterGameServer("depot4");
        LoginTest.createRole("Commons", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopModesTest.openUpRight(world, player, ShopModesTest.KEEPER, 3);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof WarehouseScreen && ShopModesTest.scene().getState() == 102);
        Screen depot = ShopModesTest.scene();
        // The public depot is depotType 1; the guild's depot is 2.
        assertEquals(1, WarehouseScreen.depotType);
        // right to the store tab, # opens the money box: 200 stored
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 12, 35, 1);
        amount(world, "200");
        // 1000 less the 200 stored leaves 800.
        ShopTest.play(world, () -> depot.getState() == 91 && player.getMoney() == 800);
        // the result closed, left to the take tab: the money is there; * sorts
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 0, 4, 1);
        ShopTest.play(world, () -> depot.getState() == 102);
        assertEquals(200, MessageRouter.getResourceHandler().tierValue);
        ShopTest.press(world, 11, 42, 1);
        ShopTest.play(world, () -> depot.getState() == 90);
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world);
    }

    /** The other role's request on the guild depot (kind 2): the shorts and (where marked) bytes of its body, and its reply. */
    private static DataInputStream guildDepot(OtherRole other, int id, int kind, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        for (Object f : fields) {
            // A Byte field is written as one byte. Any other field must be an Integer and is
            // written as a short, so only its low 16 bits are sent.
            if (f instanceof Byte b) {
                out.writeByte(b);
            } else {
                out.writeShort((Integer) f);
            }
        }
        other.send(id, kind, body.toByteArray());
        // The reply's id is one more than the request's, so 0x0514 is answered by 0x0515.
        return other.await(id + 1);
    }

    /**
     * The keeper's fourth entry, for a role in a guild, is the guild's depot, which its members
     * share: the player stores an item, another member finds it there and takes it, and the depot's
     * log tab (right of the store tab) names who stored and who took it, the newest first.
     */
    @Test
    public void guildDepotIsSharedByTheMembersAndLogged() throws Exception {
        LoginTest.enterGameServer("depot2");
        LoginTest.createRole("Keeper", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(roleId);
        GuildState guild = MessageRouter.getMountHandler();
        try (OtherRole other = new OtherRole("depot3", "Steward")) {
            // the other role founds a guild and invites the player, who accepts
            assertEquals(0, GuildTest.found(other, "金库会"));
            // The role id is sent as four bytes, high byte first, so 0x01020304 goes as 01 02 03
            // 04.
            other.send(0x1310, 0, new byte[] {(byte) (roleId >> 24), (byte) (roleId >> 16), (byte) (roleId >> 8), (byte) roleId});
            TeamTest.awaitPrompt(world);
            ShopTest.press(world, 5, 8, 1);
            // Waits until the player's guild rank becomes 5 after accepting.
            ShopTest.play(world, () -> guild.rank == 5);
            ShopModesTest.openUpRight(world, player, ShopModesTest.KEEPER, 4);
            ShopTest.play(world, () -> ShopModesTest.scene() instanceof WarehouseScreen && ShopModesTest.scene().getState() == 102);
            Screen depot = ShopModesTest.scene();
            assertEquals(2, WarehouseScreen.depotType);
            assertEquals(0, MessageRouter.getResourceHandler().tierUnit.size());
            // right to the store tab, down into the bag, the number key 1 stores its first item
            short stored = ItemManager.getInstance().get(0).getTypeId();
            ShopTest.press(world, 2, 5, 1);
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 6, 49, 1);
            ShopTest.play(world, () -> depot.getState() == 103);
            assertEquals(0, MessageRouter.getResourceHandler().unitCostFlags[0]);
            // the other member lists the guild's depot: the item is there; it takes it
            // (the keeper's tile is 21, 17)
            DataInputStream listing = guildDepot(other, 0x0514, 0, (byte) 2, 21, 17);
            // Reply kind 0 is required before the body is read.
            assertEquals(0, other.kind);
            // The int and the short before the count are skipped.
            listing.readInt();
            listing.readShort();
            assertEquals(1, listing.readShort());
            assertEquals(stored, listing.readShort());
            // The take request carries the keeper's tile, 1, the stored type and the byte 1.
            DataInputStream taken = guildDepot(other, 0x0516, 2, 21, 17, 1, (int) stored, (byte) 1);
            assertEquals(0, other.kind);
            taken.readShort();
            taken.readShort();
            // A result byte of 0 is required.
            assertEquals(0, taken.readByte());
            // the result closed, back on the tabs, right to the log tab: the taking, then the storing
            guild.hasShopItems = false;
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 22, 22, 1);
            ShopTest.press(world, 2, 5, 1);
            ShopTest.play(world, () -> guild.hasShopItems && depot.getState() == 102);
            assertEquals(2, guild.shopItems.length);
            // The newest entry comes first, so the taking precedes the storing.
            assertTrue(guild.shopItems[0], guild.shopItems[0].contains("Steward>取出了"));
            assertTrue(guild.shopItems[1], guild.shopItems[1].contains("Keeper>存入了"));
            MenuTest.close(world);
        } finally {
            // The handler outlives this test, so the player's guild rank is put back to -1 even
            // when the test fails.
            guild.rank = -1;
        }
    }
}
