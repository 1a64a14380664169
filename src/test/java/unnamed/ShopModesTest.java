package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NPC shops' other modes over the real connection, world and shop screen, against the
 * stand-in server: the merchant's unidentified goods are bought into the bag, the trade master's
 * sell mode sells them for money and its buy-back tab buys them back.
 */
public class ShopModesTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** The screen on top of the world's chain of screens. */
    static Screen scene() {
        return BattleState.getInstance().getCurrent();
    }

    /** The menu's entry of the digit (1-9) picked, as the canvas queues the number key. */
    static void pick(GameStateManager world, int digit) throws InterruptedException {
        // Only the digits 0 to 9 are accepted, because each one indexes DIGIT_ACTIONS.
        digits(world, String.valueOf(digit));
    }

    /** The number keys of the digits, as the canvas queues them. */
    static void digits(GameStateManager world, String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            // The character itself is passed as the key code, next to its digit's action.
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[c - '0'], c, 1);
        }
    }

    /** The trade master's and the warehouse keeper's x beside them, up and right of the start. */
    static final int TRADE_MASTER = 280, KEEPER = 320;

    /** Up from the start and right past x, beside an NPC of the row above, and its menu's entry of the digit. */
    static void openUpRight(GameStateManager world, Hero2 player, int x, int digit) throws InterruptedException {
        // This waits for the player handler's reset before any arrow is held.
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // Walking up ends once y is under 300, then walking right ends once x passes the given x.
        ShopTest.walk(world, 1, () -> player.getY() < 300);
        ShopTest.walk(world, 5, () -> player.getX() > x);
        // Fire opens the menu of the NPC the player now stands beside.
        ShopTest.press(world, 5, 8, 1);
        pick(world, digit);
    }

    /** The position of the item of the type in the client's bag. */
    static int indexOf(short typeId) {
        ItemManager bag = ItemManager.getInstance();
        // The loop returns -1 when the bag holds no item of the type.
        for (int i = 0; i < bag.size(); i++) {
            if (bag.get(i).getTypeId() == typeId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void unidentifiedGoodsBoughtSoldAndBoughtBack() throws InterruptedException {
        LoginTest.enterGameServer("shopmode1");
        LoginTest.createRole("ShopMod", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ShopTest.walk(world, 2, () -> player.getX() < 232);
        // the merchant's menu, its second entry: the unidentified goods, the list waited for
        ShopTest.press(world, 5, 8, 1);
        pick(world, 2);
        ShopTest.play(world, () -> scene() instanceof ShopPanel && scene().getState() == 102);
        UnitCommand shop = MessageRouter.getResourceHandler();
        // The type is kept because the list entry is the only handle on the goods once they are in
        // the bag.
        short goods = shop.sourceUnit.get(0).getTypeId();
        // down into the list, fire on the first goods, fire to confirm: the result shows its text
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> scene().getState() == 103);
        assertEquals("购买成功。", shop.sourceDesc);
        assertNotNull(ItemManager.getInstance().findByType(goods));
        // the result, the list, the shop and the menu closed
        ShopTest.press(world, 22, 22, 4);
        // State 1 is the world again, with every screen closed.
        assertEquals(1, world.getState());

        // up and right to the trade master: its first entry sells from the bag
        openUpRight(world, player, TRADE_MASTER, 1);
        ShopTest.play(world, () -> scene() instanceof ShopPanel && scene().getState() == 102);
        // down into the bag, right to the goods, the number key 1 sells it at once
        ShopTest.press(world, 1, 6, 1);
        // Each right press moves one slot, so the goods' index is the number of presses needed. An
        // index of -1 presses nothing.
        ShopTest.press(world, 2, 5, indexOf(goods));
        ShopTest.press(world, 6, 49, 1);
        ShopTest.play(world, () -> scene().getState() == 103);
        // This is read after the sale's result has shown.
        assertEquals(0, shop.itemFlags[0]);
        assertNull(ItemManager.getInstance().findByType(goods));
        // the result closed, back on the tabs, right to the buy-back tab: the sold goods are listed
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 2, 5, 1);
        // Type 4 is the buy-back tab's screen, and state 102 waits for its list.
        ShopTest.play(world, () -> scene().getType() == 4 && scene().getState() == 102);
        assertEquals(goods, shop.tagUnit.get(0).getTypeId());
        // down, fire on it, fire on its details, fire to confirm: it is back in the bag
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> scene().getState() == 103);
        // This is read once the buy-back's result has shown.
        assertEquals(0, shop.tagMode);
        assertNotNull(ItemManager.getInstance().findByType(goods));
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }
}
