package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The smith's work over the real connection, world, NPC menu and screens, against the stand-in
 * server: the fire key beside the smith opens its menu (talk, repair, piercing, the four craft
 * modes), whose screens send their requests and show the stand-in's results.
 */
public class CraftTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /**
     * Enters the world with a new role, buys the merchant's goods of the given places in its list
     * (the smith's blueprints and materials, from 3 on), and walks up and left to the smith; its
     * menu is open.
     */
    static void toSmith(String account, int... goods) throws InterruptedException {
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = shop(account, goods);
        // up to the smith, three tiles above the merchant
        ShopTest.walk(world, 1, () -> player.getY() < 300);
        ShopTest.walk(world, 2, () -> player.getX() < 224);
        // One fire beside the smith opens its menu; the context name shows it is the smith's.
        ShopTest.press(world, 5, 8, 1);
        assertEquals("铁匠", Screen.getContext().getName());
    }

    /** Enters the world with a new role, walks to the merchant and buys the goods of the given places in its list. */
    static Hero2 shop(String account, int... goods) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(account, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // Waits for the world's reset before walking, so keys are not lost to it.
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // left to the merchant, as ShopTest walks
        ShopTest.walk(world, 2, () -> player.getX() < 232);
        if (goods.length > 0) {
            // as ShopTest buys: the merchant's menu and shop, into the list, then to each goods:
            // its description, buy, confirm, the result closed
            ShopTest.press(world, 5, 8, 2);
            ShopTest.play(world, () -> MessageRouter.getResourceHandler().pendingA);
            ShopTest.press(world, 5, 8, 1);
            int at = 0;
            for (int place : goods) {
                // Moves on by the gap from the last place bought, so places must be given in
                // ascending order. A repeat such as 6, 6 moves zero and buys the same goods again.
                ShopTest.press(world, 2, 5, place - at);
                int bag = ItemManager.getInstance().size();
                ShopTest.press(world, 5, 8, 3);
                // Each purchase must grow the bag by one entry before the next key, so presses do
                // not run ahead of the replies.
                ShopTest.play(world, () -> ItemManager.getInstance().size() == bag + 1);
                ShopTest.press(world, 5, 8, 1);
                at = place;
            }
            // Backs out of the list, the shop and the merchant's menu.
            ShopTest.press(world, 22, 22, 3);
        }
        return player;
    }

    /** The piercing screen (the menu's third entry) makes a socket in the bag's first weapon or armour, the sword. */
    private static void pierceTheSword() throws InterruptedException {
        GameStateManager world = GameStateManager.getInstance();
        // fire on the sword shows it, fire to pierce, fire to confirm; the result closed, back to the menu
        digit(3);
        ShopTest.press(world, 5, 8, 3);
        // The sword is type 1 (the armour type 2). Piercing is done once its socket limit reaches
        // 1.
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1).data.getSocketLimit() == 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
    }

    /** The number key, as the canvas queues it (MenuTest's digit actions). */
    static void digit(int d) throws InterruptedException {
        // Indexed by the digit, giving that number key's canvas action. The key code is the
        // digit's character.
        int[] actions = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};
        ShopTest.press(GameStateManager.getInstance(), actions[d], '0' + d, 1);
    }

    /** The right soft key until the world is back, its menus and screens closed. */
    static void closeAll() throws InterruptedException {
        GameStateManager world = GameStateManager.getInstance();
        // At most 8 presses, so a screen that never closes fails the assertion instead of looping.
        for (int i = 0; i < 8 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }

    private static int durability(Item2 item) {
        return item.data.getStats().durability;
    }

    @Test
    public void repairOneItemThenEverythingRestoresTheDurability() throws InterruptedException {
        toSmith("craft1");
        GameStateManager world = GameStateManager.getInstance();
        Item2 sword = ItemManager.getInstance().findByType((short) 1);
        Item2 armour = ItemManager.getInstance().findByType((short) 2);
        assertTrue(durability(sword) < 30 && durability(armour) < 30);
        Hero2 player = GameWorld.getInstance().getPlayer();
        // Read before either repair, so the final money check covers both: 2 × (6 + 10) = 32.
        int money = player.getMoney();
        UnitCommand repair = MessageRouter.getResourceHandler();
        // The handler is shared, so its costs are cleared; the wait then sees only the reply to
        // this repair list.
        repair.itemCosts = null;
        // the menu's second entry, repair; its second entry, one item of the bag: the list of the
        // worn-down ones, the first the sword, fire and fire again to confirm its cost
        digit(2);
        digit(2);
        ShopTest.play(world, () -> repair.itemCosts != null && !repair.repairPending);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> durability(sword) == 30);
        assertTrue(durability(armour) < 30);
        // the result closed, out of the list; the first entry, everything, confirmed
        ShopTest.press(world, 22, 22, 2);
        // Cleared again so the wait below sees the second list's costs, not the first.
        repair.itemCosts = null;
        digit(1);
        ShopTest.play(world, () -> repair.itemCosts != null && !repair.repairPending);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> durability(armour) == 30);
        // two points of money a point of durability: 6 of the sword's, 10 of the armour's
        ShopTest.play(world, () -> player.getMoney() == money - 32);
        // the result closed, out of the repair screen and the menu
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    @Test
    public void piercingAddsASocketToTheChosenItem() throws InterruptedException {
        toSmith("craft2");
        pierceTheSword();
        ShopTest.press(GameStateManager.getInstance(), 22, 22, 1);
        assertEquals(1, GameStateManager.getInstance().getState());
    }

    @Test
    public void injectingFillsTheSocketsOfTheEquipmentWithTheBlueprintsRuneWord() throws InterruptedException {
        // the rune blueprint and a rune stone bought, the sword pierced
        toSmith("craft3", 3, 5);
        pierceTheSword();
        GameStateManager world = GameStateManager.getInstance();
        // the fourth entry, inject: fire on the equipment's slot picks the sword, down to the
        // blueprint's, fire picks it (fire opens the picker, shows the item, takes it): its
        // materials fill the slots; 0 and fire to inject
        ItemState rank = MessageRouter.getRankHandler();
        // Cleared so the wait below only passes on the reply to this pick.
        rank.finalView = null;
        digit(4);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> rank.finalView != null && !rank.hasFinal);
        digit(0);
        ShopTest.press(world, 5, 8, 1);
        // The one socket made by pierceTheSword is now filled.
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1).data.getSocketCount() == 1);
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    @Test
    public void composingTakesTheRecipesMaterialsFromTheBag() throws InterruptedException {
        // two iron and a luck stone bought
        toSmith("craft4", 6, 6, 7);
        GameStateManager world = GameStateManager.getInstance();
        ItemState rank = MessageRouter.getRankHandler();
        // the fifth entry, compose: fire on the kind selector lists the kinds, fire takes the
        // first, fire its first item: its materials fill the slots; 0 and fire to compose
        rank.reset();
        digit(5);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.listNames != null && !rank.hasList);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.pairKeys != null && !rank.hasPairs);
        ShopTest.press(world, 5, 8, 1);
        // A type id of -1 marks an empty material slot. The second slot filled means the recipe's
        // materials are in.
        ShopTest.play(world, () -> rank.attrs != null && rank.attrs.materials[1].getTypeId() != -1 && !rank.hasAttrs);
        // down twice to the first auxiliary slot, the luck stone picked: the price with it comes
        // back (0x1417) and the screen takes keys again
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> rank.bonus != null && !rank.hasBonus);
        assertEquals(30, rank.bonus.priceFraction);
        // Cleared so the wait after composing sees this compose's reward.
        rank.rewardName = null;
        digit(0);
        ShopTest.press(world, 5, 8, 1);
        // the result shown (0x1419), the materials shown again, the iron spent: needed now; the
        // client's bag holds the rune stone made and no iron, as the stand-in's does
        ShopTest.play(world, () -> rank.rewardName != null && !rank.hasReward);
        assertEquals(0, rank.rewardKind);
        // The first material slot is empty again, since the iron was spent.
        assertEquals(-1, rank.attrs.materials[0].getTypeId());
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 24) == null);
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
        // The client's bag for this role must match the one the server keeps.
        BagTest.keptAsTheStandInKeepsIt(MessageRouter.getBaseHandler().serverInfo.ids[0]);
    }

    @Test
    public void enchantingTakesTheBlueprintsMaterials() throws InterruptedException {
        // the enchant blueprint and an iron bought
        toSmith("craft5", 4, 6);
        GameStateManager world = GameStateManager.getInstance();
        ItemState rank = MessageRouter.getRankHandler();
        // Cleared so the wait below sees the enchant's reply.
        rank.costName = null;
        // the sixth entry, enchant: the sword picked, down, the blueprint picked; 0 and fire
        digit(6);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> rank.costList != null && rank.costList.materials[0].getTypeId() != -1 && !rank.hasCostList);
        digit(0);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.costName != null);
        assertEquals(0, rank.costKind);
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    @Test
    public void strengtheningRaisesTheEquipmentsPower() throws InterruptedException {
        // an iron bought
        toSmith("craft6", 6);
        GameStateManager world = GameStateManager.getInstance();
        ItemState rank = MessageRouter.getRankHandler();
        // Cleared so the wait after strengthening sees its reply.
        rank.tailItem = null;
        // the seventh entry, strengthen: the sword picked, down to the kinds, fire lists them and
        // fire takes the first: its materials fill the slots; 0 and fire to strengthen
        digit(7);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.press(world, 1, 6, 1);
        // Cleared just before the fire that lists the kinds, so the two waits see replies to these
        // presses.
        rank.slotNames = null;
        rank.extra = null;
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.slotNames != null && !rank.hasSlots);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.extra != null && !rank.hasExtra);
        // The power is read before strengthening; the result must be exactly one higher.
        int power = ItemManager.getInstance().findByType((short) 1).data.getStats().levelB;
        digit(0);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> rank.tailItem != null);
        assertEquals(0, rank.tailKind);
        assertEquals(power + 1, rank.tailItem.data.getStats().levelB);
        // the bag sent again: the sword strengthened in the client's bag, the iron out of it
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1).data.getStats().levelB == power + 1);
        // Type 24 is the iron (see the compose test); it was used up.
        assertEquals(null, ItemManager.getInstance().findByType((short) 24));
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    @Test
    public void aCardIsSynthesisedFromTheBagsMaterials() throws InterruptedException {
        // an iron bought; the left soft key's menu, its second entry, its fifth: the cards
        shop("craft7", 6);
        GameStateManager world = GameStateManager.getInstance();
        GameStateMessage cards = MessageRouter.getGroupHandler();
        // Cleared so the wait below sees the picked card's detail.
        cards.cardTitle = null;
        ShopTest.press(world, 21, 21, 1);
        digit(2);
        digit(5);
        ShopTest.play(world, () -> cards.groupCount == 1 && !cards.cardDataReceived);
        // fire to the slots, down into the cards, down to the first card, fire: its detail and
        // images; fire to synthesise, fire to confirm
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> cards.cardTitle != null && !cards.cardDetailReceived);
        cards.synthesisMessage = null;
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> cards.synthesisMessage != null && !cards.synthesisReceived);
        ShopTest.press(world, 5, 8, 1);
        // The first card of the first group is now unlocked.
        ShopTest.play(world, () -> cards.groupCardUnlocked[0][0] == 1);
        // the result closed, out of the detail, the cards, the slots, the screen and the menus
        ShopTest.press(world, 5, 8, 1);
        closeAll();
    }

    @Test
    public void theBagsItemActionsInlayStrengthenAndDecompose() throws InterruptedException {
        // a rune stone and a strengthening stone bought, the sword pierced; out of the smith's
        // menu, the left soft key's menu, its second entry, its second: the bag
        toSmith("craft8", 5, 8);
        pierceTheSword();
        GameStateManager world = GameStateManager.getInstance();
        ItemState rank = MessageRouter.getRankHandler();
        // pierceTheSword leaves the smith's menu open; this closes it before the left soft key's
        // menu.
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 21, 21, 1);
        digit(2);
        digit(2);
        // into the list, the sword's description, its options (equip, strengthen, inlay, ...):
        // down twice to inlay, fire: the gems; fire, fire to take the rune stone, fire to confirm
        ShopTest.press(world, 5, 8, 3);
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1).data.getSocketCount() == 1);
        int power = ItemManager.getInstance().findByType((short) 1).data.getStats().levelB;
        // the result closed; the options (equip, strengthen, ...), down to strengthen, fire: the
        // stones; fire, fire to take one: its kinds; fire takes the first, fire to confirm
        ShopTest.press(world, 22, 22, 1);
        // Cleared before the stones' kinds are asked for, so the wait sees this reply.
        rank.pairKeys = null;
        ShopTest.press(world, 5, 8, 2);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> rank.pairKeys != null && !rank.hasPairs);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1).data.getStats().levelB == power + 1);
        // the result closed; the options (equip, strengthen, sell, decompose, ...), down to
        // decompose, fire and fire to confirm: its text shown
        ShopTest.press(world, 22, 22, 1);
        // Set to a non-null value so the wait for null only passes once the decompose reply clears
        // it.
        rank.targetName = "";
        ShopTest.press(world, 5, 8, 2);
        ShopTest.press(world, 1, 6, 3);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> rank.targetName == null);
        // the open bag screen shows the bag sent again: the stones spent, the sword an iron
        ShopTest.play(world, () -> ItemManager.getInstance().findByType((short) 1) == null);
        closeAll();
        BagTest.keptAsTheStandInKeepsIt(MessageRouter.getBaseHandler().serverInfo.ids[0]);
    }
}
