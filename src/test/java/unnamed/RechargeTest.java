package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recharge and the exchanges over the real connection, world and recharge screens, against the
 * stand-in server: the recharge screen shows its offers, a card payment is refused and an SMS
 * purchase fails to go out on this host; 元宝 are exchanged for 金券 on the recharge screen and
 * 金券 for 元宝 at the banker.
 */
public class RechargeTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
        // the start-out key, as GameCanvas reads it from /gs.ini
        GameConfig.startOutKey = "#";
    }

    private static Hero2 enter(String account, String role) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // A new role's 1000 money shows that the role's data has arrived.
        ShopTest.play(GameStateManager.getInstance(), () -> player.getMoney() == 1000);
        return player;
    }

    /** The right soft key's menu, its first entry, and the entry of the digit there. */
    private static void openMainMenu(GameStateManager world, int digit) throws InterruptedException {
        ShopTest.press(world, 22, 22, 1);
        ShopModesTest.pick(world, 1);
        ShopModesTest.pick(world, digit);
    }

    /**
     * Once the exchange screen is ready, the amount's digits, the left soft key and fire exchange
     * it until done; the result closed (no more exchanges) and the screens left.
     */
    private static void exchange(GameStateManager world, Class<?> screen, int ready, String amount, BooleanSupplier done)
            throws InterruptedException {
        // The class is checked with the state, since another screen may be on top in the same
        // state.
        ShopTest.play(world, () -> screen.isInstance(ShopModesTest.scene()) && ShopModesTest.scene().getState() == ready);
        ShopModesTest.digits(world, amount);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, done);
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world);
    }

    @Test
    public void cardRechargeIsRefusedAndSmsStaysUnsent() throws InterruptedException {
        enter("recharge1", "Charger");
        GameStateManager world = GameStateManager.getInstance();
        StatusUpdate recharge = MessageRouter.getTitleHandler();
        // the recharge screen: its kinds are the introduction, phone, SMS, card and online pay
        openMainMenu(world, 2);
        ShopTest.play(world, () -> ShopModesTest.scene() instanceof RechargeScreen && ShopModesTest.scene().getState() == 0);
        Screen screen = ShopModesTest.scene();
        assertEquals(1, GuildData.getInstance().getSectionCount());
        // down to the card, fire; the left soft key shows the terms, agreed to, the card's offer,
        // the card entry: number 12, down, password 34, the left soft key and fire submit it
        ShopTest.press(world, 1, 6, 3);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 21, 21, 4);
        ShopTest.play(world, () -> screen.getState() == 5);
        ShopModesTest.digits(world, "12");
        ShopTest.press(world, 1, 6, 1);
        ShopModesTest.digits(world, "34");
        // Cleared so the wait ends on this reply only, not on a title left from before.
        recharge.title = null;
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> recharge.title != null);
        assertEquals("本服务器不受理真实货币充值。", recharge.title);
        // the refusal closed, back to the kinds, up to SMS: its terms agreed to, its offer, fire
        // twice sends it: this host has no SMS, so it fails
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        ShopTest.play(world, () -> screen.getState() == 0);
        ShopTest.press(world, 3, 1, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 21, 21, 3);
        ShopTest.play(world, () -> screen.getState() == 8);
        // Reset so the wait ends on this attempt's result. Here that result is 2, the failure.
        GuildData.smsResult = 0;
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> GuildData.smsResult != 0);
        assertEquals(2, GuildData.smsResult);
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world);
    }

    @Test
    public void ingotsAndCouponsExchangedBothWays() throws InterruptedException {
        Hero2 player = enter("recharge2", "Changer");
        GameStateManager world = GameStateManager.getInstance();
        // Read first, so the checks below are relative to what the role already had.
        int ingots = player.getIngotCount(), coupons = player.getCouponCount();
        // the main menu's exchange: 5 元宝, the left soft key and fire exchange them for 50 金券
        openMainMenu(world, 3);
        // 5 元宝 give 50 金券, a rate of ten to one.
        exchange(world, RechargeScreen.class, 7, "5", () -> player.getCouponCount() == coupons + 50 && player.getIngotCount() == ingots - 5);
        // the banker's fifth bank entry: 20 金券, the left soft key and fire exchange them for 2 元宝
        ShopModesTest.openUpRight(world, player, ShopModesTest.KEEPER, 8);
        // Counted from the start: 50 - 20 = 30 more 金券, and -5 + 2 = 3 fewer 元宝.
        exchange(world, RechargeExchangeScreen.class, 101, "20", () -> player.getCouponCount() == coupons + 30 && player.getIngotCount() == ingots - 3);
    }
}
