package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The banker's loans and deposits over the real connection, world and bank screens, against the
 * stand-in server: a loan is taken against 元宝, part of it deposited, the deposit listed and
 * withdrawn, and the loan repaid with its pledge.
 */
public class BankTest {

    /** One gold in the role's money. */
    private static final int GOLD = 10000;

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void loanTakenDepositedWithdrawnAndRepaid() throws InterruptedException {
        LoginTest.enterGameServer("bank1");
        LoginTest.createRole("Banker", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ServerRequest bank = MessageRouter.getWorldHandler();
        // The role's money once it is in the world, and again after the deposit.
        int money = 1000;
        // The money arrives after the entry, so the wait keeps the sums below from starting early.
        ShopTest.play(world, () -> player.getMoney() == 1000);
        int ingots = player.getIngotCount();
        // the banker's loan entry: the first offer (10 gold for 10 元宝) taken with the left soft key
        bank.groupTable = null;
        ShopModesTest.openUpRight(world, player, ShopModesTest.KEEPER, 4);
        ShopTest.play(world, () -> bank.groupTable != null);
        ShopTest.press(world, 21, 21, 1);
        // The loan of 10 gold is 1000 + 10 × 10000 = 101000.
        ShopTest.play(world, () -> player.getMoney() == money + 10 * GOLD);
        assertEquals(ingots - 10, player.getIngotCount());
        // its text closed, the screen left; the deposit entry: 10 gold for the first term
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        bank.pairs = null;
        ShopModesTest.pick(world, 6);
        ShopTest.play(world, () -> bank.pairs != null);
        ShopModesTest.digits(world, "10");
        ShopTest.press(world, 21, 21, 1);
        // Depositing 10 gold brings the money back to 1000.
        ShopTest.play(world, () -> player.getMoney() == money);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        // the deposit list: fire on the deposit, fire on its details, fire to withdraw it before its
        // due date, so without interest
        bank.sheet = null;
        ShopModesTest.pick(world, 7);
        ShopTest.play(world, () -> bank.sheet != null);
        assertEquals(1, bank.sheet.groupCount);
        // The one deposit holds 100000, the whole 10 gold.
        assertEquals(10 * GOLD, bank.sheet.groups[0].amount);
        ShopTest.press(world, 5, 8, 3);
        // Withdrawn before its due date, so it comes back without interest, exactly 101000.
        ShopTest.play(world, () -> player.getMoney() == money + 10 * GOLD);
        // the result closed: the only deposit is gone, so the screen too
        ShopTest.press(world, 5, 8, 1);
        // the repay entry: right to the pledge, fire, fire to confirm: the loan is repaid with it
        bank.timer = null;
        ShopModesTest.pick(world, 5);
        ShopTest.play(world, () -> bank.timer != null);
        assertEquals(11, bank.timer.baseHours);
        bank.text = null;
        // Action 2 with code 5 is the right arrow.
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> bank.text != null);
        assertEquals(0, bank.kind);
        // the text closes the screen; the repay entry again: no loan
        ShopTest.press(world, 5, 8, 1);
        bank.timer = null;
        ShopModesTest.pick(world, 5);
        ShopTest.play(world, () -> bank.timer != null);
        // Type 0 stands for no loan left to repay.
        assertEquals(0, bank.timer.type);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        assertEquals(1, world.getState());
        // The 10 元宝 are not given back on repayment.
        assertEquals(ingots - 10, player.getIngotCount());
    }
}
