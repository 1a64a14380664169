package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bag's options that come from each item's data, and the craft pickers' '#', over the real
 * connection, world and screens, against the stand-in server: an unidentified good is
 * identified, a potion quick-used and the mall's scroll used, a box opened, an amulet worn and
 * taken off, a mercenary's summon previewed and used; the compose picker shows the item it makes
 * and the strengthen picker its entry's text.
 */
public class ItemOptionsTest {

    @BeforeClass
    public static void connect() throws Exception {
        // The server and connection are shared by every class. Each test here uses its own account
        // ("opts1" to "opts5"), because createRole answers 1 for a name that is already taken.
        ShopTest.connect();
    }

    /** The bag opened as the world's bag key opens it, into its list, right to the item at the place. */
    private static BagScreen bagAt(GameStateManager world, int place) throws InterruptedException {
        // The world switches to state 2 before the bag becomes the battle state's scene, so the
        // key presses below reach the bag through the world.
        world.transitionTo((byte) 2);
        BagScreen bag = new BagScreen();
        BattleState.getInstance().setScene(bag);
        ShopTest.press(world, 5, 8, 1);
        // The place is the ItemManager index. bagAt(world, 3) lands on the item that get(3)
        // returns, and each step right moves one index from 0.
        ShopTest.press(world, 2, 5, place);
        return bag;
    }

    @Test
    public void theMerchantsUnidentifiedGoodIsIdentified() throws InterruptedException {
        LoginTest.enterGameServer("opts1");
        LoginTest.createRole("Opts1", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ShopTest.walk(world, 2, () -> player.getX() < 232);
        // as ShopModesTest buys it: the merchant's second entry, down, fire, fire; all closed
        ShopTest.press(world, 5, 8, 1);
        ShopModesTest.pick(world, 2);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof ShopPanel && ShopModesTest.scene().getState() == 102);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 2);
        // The new role's bag holds three items, so waiting for four means the bought good has
        // arrived, at index 3.
        ShopTest.play(world, () -> ItemManager.getInstance().size() == 4);
        ShopTest.press(world, 22, 22, 4);
        Item2 good = ItemManager.getInstance().get(3);
        // Here data.getKind() is 0 before the identify option and 1 after it. The wait below keys
        // on that change.
        assertEquals(0, good.data.getKind());
        // its description, its options (鉴定 first), fire: the identified item in its place
        BagScreen bag = bagAt(world, 3);
        ShopTest.press(world, 5, 8, 3);
        // This waits for the server's reply changing the item in place. The screen's state alone
        // would not show it.
        ShopTest.play(world, () -> ItemManager.getInstance().get(3).data.getKind() == 1);
        assertEquals("剑", ItemManager.getInstance().get(3).getName());
        // State 101 means the bag is back in its list after the identify option.
        assertEquals(101, bag.getState());
        MenuTest.close(world);
    }

    @Test
    public void aPotionIsQuickUsedAndTheMallsScrollUsed() throws InterruptedException {
        LoginTest.enterGameServer("opts2");
        LoginTest.createRole("Opts2", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // A balance of 1000 shows the role's profile has arrived, so the menus below act on a
        // loaded world.
        ShopTest.play(world, () -> player.getMoney() == 1000);
        // as MallTest buys: the promotion's goods, the first (the scroll) for 元宝
        ShopTest.press(world, 22, 22, 1);
        ShopModesTest.pick(world, 1);
        ShopModesTest.pick(world, 1);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof PromoScreen && ShopModesTest.scene().getState() == 101);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof PurchaseScreen && ShopModesTest.scene().getState() == 102);
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> ItemManager.getInstance().size() == 4);
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world);
        // The scroll's type is read after the purchase. It is whatever the promotion sells, so the
        // type is not fixed here.
        short scroll = ItemManager.getInstance().get(3).getTypeId();
        // the potions' options: quick-use (使用) first, one potion gone
        BagScreen bag = bagAt(world, 2);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> bag.getState() == 103);
        // getKind() gives the stack's count, as ItemStackTest checks. Quick use lowers the count
        // and leaves the entry in place.
        assertEquals(4, ItemManager.getInstance().findByType((short) 3).getKind());
        // the message closed, right to the scroll: its options, 使用, confirmed; the bag sent again
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> bag.getState() == 103);
        assertNull(ItemManager.getInstance().findByType(scroll));
        // An unchanged potion count shows that using the scroll took nothing but the scroll.
        assertEquals(4, ItemManager.getInstance().findByType((short) 3).getKind());
        MenuTest.close(world);
    }

    @Test
    public void aBoxIsOpenedAndAnAmuletWornAndTakenOff() throws InterruptedException {
        // the box and the amulet bought
        CraftTest.shop("opts3", 9, 10);
        GameStateManager world = GameStateManager.getInstance();
        // the box's options: 打开; its sword in its place
        BagScreen bag = bagAt(world, 3);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> bag.getState() == 103);
        // The box (type 61) is gone and its sword (type 11) is in the bag: opening replaces one
        // item with the other.
        assertNull(ItemManager.getInstance().findByType((short) 61));
        assertNotNull(ItemManager.getInstance().findByType((short) 11));
        // the message closed, the amulet now at the cursor: its options, 装备, onto the amulet bar
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> InfoBar.getInstance().size() == 1);
        // Wearing the amulet moves it out of the bag, so no copy of type 62 stays behind.
        assertNull(ItemManager.getInstance().findByType((short) 62));
        // the message closed, out of the list, right to the equipment tab: into its slots, right
        // and down to the amulet bar's, fire: the bar; fire on the amulet, fire, 卸下
        ShopTest.press(world, 22, 22, 2);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 1, 6, 5);
        ShopTest.press(world, 5, 8, 4);
        // Both conditions are waited for together: the bar emptied and the amulet back in the bag.
        ShopTest.play(world, () -> InfoBar.getInstance().size() == 0 && ItemManager.getInstance().findByType((short) 62) != null);
        // This clears the battle state's scene so that no bag screen holds the player while the
        // world is entered again.
        BattleState.getInstance().reset();
        // the stand-in kept it: the next entry brings it in the bag, the bar empty
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        assertNotNull(ItemManager.getInstance().findByType((short) 62));
        assertEquals(0, InfoBar.getInstance().size());
    }

    @Test
    public void theSummonShowsItsLookAndIsUsedOnTheMercenary() throws InterruptedException {
        // the summon bought, a mercenary hired
        Hero2 player = CraftTest.shop("opts4", 11);
        GameStateManager world = GameStateManager.getInstance();
        MercenaryTest.hire(world, player);
        // its options: 使用, 查看; 查看 shows the look; fire, fire to confirm its use
        BagScreen bag = bagAt(world, 3);
        // The handler is taken before the presses. The look's name is read from it once state 20
        // shows the look.
        WorldUpdatePacket mercs = MessageRouter.getEquipHandler();
        ShopTest.press(world, 5, 8, 2);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> bag.getState() == 20);
        assertEquals("稻草勇士", mercs.optionData.name);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> bag.getState() == 103);
        assertNull(ItemManager.getInstance().findByType((short) 63));
        MenuTest.close(world);
        // Dismissing the mercenary leaves the role as it was before the hire.
        MercenaryTest.dismiss(world);
    }

    @Test
    public void theCraftPickersShowTheComposedItemAndTheStrengthenEntrysText() throws InterruptedException {
        CraftTest.toSmith("opts5");
        GameStateManager world = GameStateManager.getInstance();
        ItemState rank = MessageRouter.getRankHandler();
        // compose: the kinds, the first kind's items; '#' on the first shows what it makes
        rank.reset();
        CraftTest.digit(5);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.listNames != null && !rank.hasList);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.pairKeys != null && !rank.hasPairs);
        ShopTest.press(world, 12, '#', 1);
        ShopTest.play(world, () -> rank.effectItem != null && !rank.hasEffect);
        assertEquals("符文石", rank.effectItem.getName());
        // the item, the items, the kinds and the screen closed: the smith's menu
        ShopTest.press(world, 22, 22, 4);
        // strengthen: the sword picked, down to the entries, fire lists them; '#' on the first
        // shows its text
        CraftTest.digit(7);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.press(world, 1, 6, 1);
        // Set to null before the press so that a value left from earlier cannot end the wait at
        // once.
        rank.slotNames = null;
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.slotNames != null && !rank.hasSlots);
        // Cleared for the same reason: only the text '#' brings back can end the wait.
        rank.desc = null;
        ShopTest.press(world, 12, '#', 1);
        ShopTest.play(world, () -> rank.desc != null && !rank.hasDesc);
        // The text itself is the failure message, so a mismatch shows what came back.
        assertTrue(rank.desc, rank.desc.contains("精铁"));
        ShopTest.press(world, 22, 22, 1);
        CraftTest.closeAll();
    }
}
