package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

import com.evrabex.MainMidlet;

/**
 * The guild over the real connection, world, NPC menu and guild screens, against the stand-in
 * server: the guild NPC below the place of start creates a guild and disbands it.
 */
public class GuildTest {

    /** The canvas's action of each number key 0-9 (GameCanvas.keyPressed). */
    private static final int[] DIGIT_ACTIONS = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
        forms();
    }

    /**
     * What the guild's name and text forms need of the emulator: the test device gives its forms
     * blank UIs and an input method, and the MIDlet's display (which no MIDlet set up here) is one whose events stay queued.
     */
    private static void forms() throws Exception {
        Device device = DeviceFactory.getDevice();
        UIFactory ui = new UIFactory() {
            public EventDispatcher createEventDispatcher(Display display) {
                return new EventDispatcher();
            }

            public AlertUI createAlertUI(Alert alert) {
                return (AlertUI) blank(AlertUI.class);
            }

            public CanvasUI createCanvasUI(Canvas canvas) {
                return (CanvasUI) blank(CanvasUI.class);
            }

            public CommandUI createCommandUI(Command command) {
                return (CommandUI) blank(CommandUI.class);
            }

            public FormUI createFormUI(Form form) {
                return (FormUI) blank(FormUI.class);
            }

            public ListUI createListUI(javax.microedition.lcdui.List list) {
                return (ListUI) blank(ListUI.class);
            }

            public TextBoxUI createTextBoxUI(TextBox box) {
                return (TextBoxUI) blank(TextBoxUI.class);
            }
        };
        InputMethod input = new J2SEInputMethod();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, m, args) -> m.getName().equals("getUIFactory") ? ui
                        : m.getName().equals("getInputMethod") ? input : m.invoke(device, args)));
        Constructor<Display> display = Display.class.getDeclaredConstructor();
        display.setAccessible(true);
        Field current = MainMidlet.class.getDeclaredField("display");
        current.setAccessible(true);
        current.set(null, display.newInstance());
    }

    /** A UI part that does nothing: its methods give blank parts, false and 0. */
    private static Object blank(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive()) {
            return type == void.class ? null : type == long.class ? 0L : 0;
        }
        return !type.isInterface() ? null : Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (proxy, m, args) -> blank(m.getReturnType()));
    }

    /** The guild state of this test's role forgotten, as a new client would not have it. */
    @After
    public void forgetTheGuild() {
        MessageRouter.getMountHandler().rank = -1;
        MessageRouter.getMountHandler().pendingReset = false;
    }

    /** Enters the world with a new role and walks down beside the guild NPC. */
    private static GameStateManager enterBesideTheGuildNpc(String account, String role) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // entered twice: the map load LoginTest.enterWorld starts can come before the map entry
        // names the map (then a blank map of one screen blocks the way down)
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        assertEquals(30, DataContext.getInstance().getWidth());
        ShopTest.walk(world, 6, () -> player.getY() > 356);
        return world;
    }

    /** Frames of the game loop: what a menu's opening takes before it picks keys. */
    private static void frames(GameStateManager world, int count) throws InterruptedException {
        int[] frame = {0};
        ShopTest.play(world, () -> ++frame[0] >= count);
    }

    /** The number key, as the canvas queues it. */
    private static void digit(GameStateManager world, int n) throws InterruptedException {
        ShopTest.press(world, DIGIT_ACTIONS[n], '0' + n, 1);
    }

    /** The screen on top of the world's chain of screens. */
    private static Screen top() {
        Screen s = BattleState.getInstance().getScene();
        while (s.getNext() != null) {
            s = s.getNext();
        }
        return s;
    }

    /** Types the text into the open form's field and confirms it, as the form's OK command does. */
    private static void type(String text) {
        CurrentForm form = CurrentForm.getInstance();
        ((TextField) form.get(0)).setString(text);
        ((CommandListener) top()).commandAction(form.getOkCommand(), form);
    }

    /**
     * The fire key opens the NPC's menu, its fourth entry the guild's menu, whose first creates: fire
     * opens the name's form, the name typed, the left soft key asks for the guild. Back in the
     * guild's menu once the role leads the guild.
     */
    private static void create(GameStateManager world, String name) throws InterruptedException {
        ShopTest.press(world, 5, 8, 1);
        assertEquals("帮会总管", Screen.getContext().getName());
        digit(world, 4);
        digit(world, 1);
        assertTrue(top() instanceof GuildCreateScreen);
        ShopTest.press(world, 5, 8, 1);
        type(name);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.play(world, () -> MessageRouter.getMountHandler().rank == 0);
        assertEquals(name, MessageRouter.getMountHandler().title);
        // the result closed, and the name's screen
        ShopTest.press(world, 22, 22, 2);
    }

    @Test
    public void guildIsCreatedAtTheNpcAndDisbanded() throws InterruptedException {
        GameStateManager world = enterBesideTheGuildNpc("guild1", "Guilder");
        GuildState guild = MessageRouter.getMountHandler();
        assertEquals(-1, guild.rank);
        create(world, "铁血盟");
        assertEquals("铁血盟", guild.title);
        assertEquals("会长", guild.description);
        // the guild's menu now offers the disband as its third entry
        digit(world, 3);
        assertTrue(top() instanceof GuildCreateScreen);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.play(world, () -> guild.rank == -1);
        // the result, the guild's menu and the NPC's menu closed: the player is back in the world
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    @Test
    public void donationTakesTheMoneyIntoTheGuildsPoints() throws InterruptedException {
        GameStateManager world = enterBesideTheGuildNpc("guild2", "Donor");
        create(world, "聚宝阁");
        Hero2 player = GameWorld.getInstance().getPlayer();
        int money = player.getMoney();
        GuildState guild = MessageRouter.getMountHandler();
        // the guild's menu closed, the NPC menu's sixth entry lists the donations
        ShopTest.press(world, 22, 22, 1);
        digit(world, 6);
        ShopTest.play(world, () -> top() instanceof GuildCreateScreen && top().getState() == 101);
        assertEquals(3, guild.tagCount);
        // fire on the first (100): what it gives, fire again to give it
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> player.getMoney() == money - 100);
        assertEquals(0, guild.contactType);
        assertTrue(guild.contactText.contains("公会积分100"));
        // the result closed, the list, and the NPC's menu
        ShopTest.press(world, 22, 22, 3);
        assertEquals(1, world.getState());
    }

    @Test
    public void leaderEditsTheNoticeAndPublishesTheIntroForCoupons() throws InterruptedException {
        GameStateManager world = enterBesideTheGuildNpc("guild3", "Herald");
        create(world, "告示堂");
        ShopTest.press(world, 22, 22, 2);
        GuildState guild = MessageRouter.getMountHandler();
        Hero2 player = GameWorld.getInstance().getPlayer();
        int coupons = player.getCouponCount();
        // the right soft key's menu, its fifth entry the guild's menu (the guild's settings asked
        // for), whose fourth opens the guild's page
        ShopTest.press(world, 22, 22, 1);
        frames(world, 20);
        digit(world, 5);
        ShopTest.play(world, () -> guild.loaded);
        frames(world, 20);
        digit(world, 4);
        ShopTest.play(world, () -> top() instanceof GuildNoticeEditor && top().getState() == 101);
        assertEquals("Herald", guild.leaderInfo.author);
        // the left soft key's menu, its second entry the notice's form; the text typed is sent
        ShopTest.press(world, 21, 21, 1);
        digit(world, 2);
        type("今晚八点集合");
        ShopTest.play(world, () -> top() instanceof MessageScreen);
        assertEquals(0, guild.titleType);
        // the result closed, the page closed and opened again: the stand-in keeps the notice
        ShopTest.press(world, 22, 22, 2);
        digit(world, 4);
        ShopTest.play(world, () -> top() instanceof GuildNoticeEditor && top().getState() == 101);
        assertEquals("今晚八点集合", guild.leaderInfo.lastReply);
        // the menu's third entry publishes the intro: two days, the left soft key pays them
        ShopTest.press(world, 21, 21, 1);
        digit(world, 3);
        ShopTest.play(world, () -> top().getState() == 107);
        digit(world, 2);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.play(world, () -> top().getState() == 113);
        assertEquals(2, guild.rankValue);
        ShopTest.play(world, () -> player.getCouponCount() == coupons - 2 * guild.rankLevel);
        // the result, the day picker, the menu, the page, the guild's menu and the main menu closed
        for (int i = 0; i < 8 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }
}
