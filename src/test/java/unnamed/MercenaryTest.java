package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mercenaries over the real connection, world and screens, against the stand-in server: one is
 * hired at the mercenary leader for money and follows, its menu shows its stats, puts the bag's
 * armour on it and sends it to rest; the leader dismisses it, or keeps it entrusted and gives it
 * back; its avatar shop sells a look for 元宝. The world menu's copies switch their mode and reset.
 */
public class MercenaryTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** Walks the player down and left to the mercenary leader and opens its menu with the fire key. */
    static void openLeaderMenu(GameStateManager world, Hero2 player) throws InterruptedException {
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // Direction 6 is down and 2 is left. The coordinate thresholds stop the player beside the
        // leader.
        ShopTest.walk(world, 6, () -> player.getY() > 352);
        ShopTest.walk(world, 2, () -> player.getX() < 216);
        ShopTest.press(world, 5, 8, 1);
        // The NPC's name is checked so that a walk which ended elsewhere fails here, not in a
        // later menu.
        assertEquals("佣兵头领", Screen.getContext().getName());
    }

    /** Beside the leader, its seventh entry dismisses the mercenary: fire to confirm, fire to close the result. */
    static void dismiss(GameStateManager world) throws InterruptedException {
        // Fire opens the leader's menu, and its entry 7 asks to dismiss.
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[7], '7', 1);
        ShopTest.press(world, 5, 8, 1);
        // Only once the world has no mercenary is the result closed. The path passed to close only
        // names the screen if it stays open.
        ShopTest.play(world, () -> GameWorld.getInstance().getHero() == null);
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world, new int[] {5, 7});
    }

    /**
     * At the leader, its fourth entry, hire: fire on the one mercenary offered, on hire, and to
     * confirm; the hired mercenary, paid for with the role's money, once its skills have come,
     * with the leader's menu closed.
     */
    static Hero hire(GameStateManager world, Hero2 player) throws InterruptedException {
        openLeaderMenu(world, player);
        // Taken before hiring. The drop must equal the cost of entry 0 in the primary table.
        int money = player.getMoney();
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> GameWorld.getInstance().getHero() != null && player.getMoney() < money);
        assertEquals(money - DataTable.getPrimary().getCost(0), player.getMoney());
        Hero hired = GameWorld.getInstance().getHero().getHeroData();
        // Skills arrive after the hire itself, so callers get a mercenary whose skills are already
        // set.
        ShopTest.play(world, () -> hired.getSkills() != null);
        MenuTest.close(world, new int[] {5, 4});
        return hired;
    }

    /**
     * The mercenary's equipment (left soft key, 4, 2): fire into the cells, down to the armour's,
     * fire, fire on wear, fire on the bag's armour: it wears it; the screen is left open.
     */
    static void wearArmour(GameStateManager world, Hero hired) throws InterruptedException {
        MenuTest.open(world, new int[] {21, 4, 2});
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 3);
        // The wait ends on the armour cell, slot 4, being filled. The equipment screen is left
        // open for the caller.
        ShopTest.play(world, () -> hired.getEquipment().getSlot((byte) 4) != null);
    }

    @Test
    public void hiredMercenaryShowsItsStatsRestsAndIsDismissed() throws InterruptedException {
        LoginTest.enterGameServer("merc1");
        LoginTest.createRole("MercHire", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // The bag's first item at entry is the wooden sword. Its type id later shows whether it is
        // worn or back in the bag.
        short sword = ItemManager.getInstance().get(0).getTypeId();
        // at the merchant (left), fire twice: its shop; fire into the list, on the iron sword, buy, confirm
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ShopTest.walk(world, 2, () -> player.getX() < 232);
        ShopTest.press(world, 5, 8, 2);
        // The shop's list must be in before fire is pressed on it.
        ShopTest.play(world, () -> MessageRouter.getResourceHandler().pendingA);
        int bagSize = ItemManager.getInstance().size();
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> ItemManager.getInstance().size() == bagSize + 1);
        // Four back presses leave the shop and return to the world.
        ShopTest.press(world, 22, 22, 4);
        Hero hired = hire(world, player);
        // This field reads 0 once the mercenary rests, as awaited further down.
        assertEquals(1, hired.getSex());
        // the left soft key's mercenary menu: its stats, worked out from its stats table
        MenuTest.open(world, new int[] {21, 4, 1});
        // A positive value at index 15 shows that the stats were worked out, not left empty.
        assertTrue(hired.getStats()[15] > 0);
        MenuTest.close(world, new int[] {21, 4, 1});
        wearArmour(world, hired);
        // down twice to the weapon's cell: the wooden sword worn as the armour was; then fire on it,
        // fire, fire on 换装, fire on the iron sword: the wooden one is back in the client's bag
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 3);
        // Out of the bag means the wooden sword is now worn. Back in the bag below means it was
        // swapped for the iron one.
        ShopTest.play(world, () -> ItemManager.getInstance().findByType(sword) == null);
        ShopTest.press(world, 5, 8, 5);
        ShopTest.play(world, () -> ItemManager.getInstance().findByType(sword) != null);
        MenuTest.close(world, new int[] {21, 4, 2});
        // its fifth entry sends it to rest
        MenuTest.open(world, new int[] {21, 4, 5});
        ShopTest.play(world, () -> hired.getSex() == 0);
        MenuTest.close(world, new int[] {21, 4, 5});
        dismiss(world);
        assertNull(GameWorld.getInstance().getHero());
    }

    @Test
    public void copyModeTogglesBackAndTheCopiesReset() throws InterruptedException {
        LoginTest.enterGameServer("merc2");
        LoginTest.createRole("MercCopy", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // the role pages' copies, the mode, fire to confirm: hero mode; again, back to normal
        int[] mode = {21, 2, 6, 2};
        MenuTest.open(world, mode);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> player.getProfile().copyMode == 1);
        MenuTest.close(world, mode);
        MenuTest.open(world, mode);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> player.getProfile().copyMode == 0);
        MenuTest.close(world, mode);
        // the reset, confirmed, is done
        int[] reset = {21, 2, 6, 1};
        MenuTest.open(world, reset);
        // Reset to -1 so the wait sees this reset's reply rather than an earlier 0.
        MessageRouter.getPlayerHandler().versionKind = -1;
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().versionKind == 0);
        MenuTest.close(world, reset);
    }

    @Test
    public void avatarShopSellsALookForIngots() throws InterruptedException {
        LoginTest.enterGameServer("merc3");
        LoginTest.createRole("MercLook", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        hire(world, player);
        // Taken after hiring. The drop must equal the price of the first look offered.
        int ingots = player.getIngotCount();
        // the mercenary menu's sixth entry, the avatar shop: fire into the first tab's looks, fire
        // to buy the first, fire to confirm
        WorldUpdatePacket shop = MessageRouter.getEquipHandler();
        MenuTest.open(world, new int[] {21, 4, 6});
        // The price is read from entryData, so fire is only pressed once it has come.
        ShopTest.play(world, () -> shop.entryData != null);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> player.getIngotCount() == ingots - shop.entryData.entries[0].price);
        MenuTest.close(world, new int[] {21, 4, 6});
        dismiss(world);
    }

    @Test
    public void entrustedMercenaryIsRecalled() throws InterruptedException {
        LoginTest.enterGameServer("merc4");
        LoginTest.createRole("MercKeep", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        Hero hired = hire(world, player);
        // Kept so the recalled mercenary can be checked to be the very same one.
        int id = hired.heroId;
        wearArmour(world, hired);
        MenuTest.close(world, new int[] {21, 4, 2});
        // the leader's sixth entry, the entrusted ones, once their list is up: 1 and fire entrust
        // it, fire closes the text
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[6], '6', 1);
        ShopTest.play(world, () -> ScreenManager.getInstance().getTopType() != -1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[1], '1', 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> GameWorld.getInstance().getHero() == null);
        ShopTest.press(world, 5, 8, 1);
        // 2 and fire recall it from the list: the same mercenary follows again
        ShopTest.play(world, () -> DataTable.getSecondary() != null && DataTable.getSecondary().getCount() == 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> GameWorld.getInstance().getHero() != null
                && GameWorld.getInstance().getHero().getHeroData() != null);
        assertEquals(id, GameWorld.getInstance().getHero().getHeroData().heroId);
        // the recalled one wears its armour again (0x0f07)
        ShopTest.play(world, () -> GameWorld.getInstance().getHero().getHeroData().getEquipment().getSlot((byte) 4) != null);
        assertEquals("布衣", GameWorld.getInstance().getHero().getHeroData().getEquipment().getSlot((byte) 4).getName());
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world, new int[] {5, 6});
        dismiss(world);
    }

    @Test
    public void refusedPotionPutInLeavesTheWornArmourOutOfTheBag() throws InterruptedException {
        LoginTest.enterGameServer("merc5");
        LoginTest.createRole("MercDose", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        Hero hired = hire(world, player);
        wearArmour(world, hired);
        // Type 2 must be out of the bag both before and after the refused put-in.
        assertNull(ItemManager.getInstance().findByType((short) 2));
        // right soft key to the tabs, left to the stats page, fire onto the name row, down to the
        // first potion slot; fire opens the bag's potions, three more take all the healing ones
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 0, 2, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 4);
        // The bag holding one entry shows that all the healing potions went in at once.
        ShopTest.play(world, () -> hired.getBag().size() == 1);
        // the client still lists them: put them in again, the stand-in refuses (none left), and
        // the armour the mercenary wears does not come back into the bag
        WorldUpdatePacket reply = MessageRouter.getEquipHandler();
        ShopTest.press(world, 5, 8, 4);
        // mapCode 2 with hasMap false on the equip handler is the refusal being waited for.
        ShopTest.play(world, () -> reply.mapCode == 2 && !reply.hasMap);
        assertNull(ItemManager.getInstance().findByType((short) 2));
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world, new int[] {21, 4, 2});
        dismiss(world);
    }
}
