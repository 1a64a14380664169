package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

/**
 * The guild over the real connection, world, NPC menu and guild screens, against the stand-in
 * server: the guild NPC below the place of start creates a guild and disbands it.
 */
public class GuildTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
        // Runs after ShopTest.connect, so the device it wraps is the one that set-up left in
        // place.
        forms();
    }

    /**
     * What the guild's name and text forms need of the emulator: the test device gives its forms
     * blank UIs and an input method, and the MIDlet's display (which no MIDlet set up here) is one whose events stay queued.
     */
    private static void forms() throws Exception {
        // The earlier device is kept because every call the proxy below does not replace is passed
        // on to it.
        Device device = DeviceFactory.getDevice();
        UIFactory ui = new UIFactory() {
            public EventDispatcher createEventDispatcher(Display display) {
                // A dispatcher that no thread runs, so events given to the display stay queued.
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
        // Only getUIFactory and getInputMethod are answered here; every other device call goes to
        // the earlier device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, m, args) -> m.getName().equals("getUIFactory") ? ui
                        : m.getName().equals("getInputMethod") ? input : m.invoke(device, args)));
        // Display's constructor is not public, so it is opened up through reflection.
        Constructor<Display> display = Display.class.getDeclaredConstructor();
        display.setAccessible(true);
        Field current = MainMidlet.class.getDeclaredField("display");
        current.setAccessible(true);
        // A null target sets the static field, so the MIDlet's shared display is replaced for
        // every test in this class.
        current.set(null, display.newInstance());
    }

    /** A UI part that does nothing: its methods give blank parts, false and 0. */
    private static Object blank(Class<?> type) {
        // Checked before isPrimitive: a boxed 0 is an Integer, and returning it from a boolean
        // method of a proxy would throw a ClassCastException.
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive()) {
            // A long return needs 0L, because an Integer cannot be unboxed to long. Void methods
            // ignore their result, so null is returned for them.
            return type == void.class ? null : type == long.class ? 0L : 0;
        }
        // A proxy can only implement interfaces, so class return types get null. Interface return
        // types get another blank proxy, built anew on each call.
        return !type.isInterface() ? null : Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (proxy, m, args) -> blank(m.getReturnType()));
    }

    /** The guild state of this test's role forgotten, as a new client would not have it. */
    @After
    public void forgetTheGuild() {
        // The handler is shared through MessageRouter. Without this reset, a guild created in one
        // test would make the next test's check for rank -1 fail.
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
        // the shared player as a new client has it: an earlier test may have left it held
        player.setActive(true);
        // Waits for the player's reset before the map width is checked, so the walk starts on the
        // loaded map.
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        assertEquals(30, DataContext.getInstance().getWidth());
        // Walks with key 6 until the player is below the y of 356.
        ShopTest.walk(world, 6, () -> player.getY() > 356);
        return world;
    }

    /** Frames of the game loop: what a menu's opening takes before it picks keys. */
    private static void frames(GameStateManager world, int count) throws InterruptedException {
        // A one-element array, because the lambda can only capture an effectively final local.
        // Each check of the condition counts as one frame.
        int[] frame = {0};
        ShopTest.play(world, () -> ++frame[0] >= count);
    }

    /** The number key, as the canvas queues it. */
    private static void digit(GameStateManager world, int n) throws InterruptedException {
        // '0' + n gives the digit's character code. n outside 0 to 9 falls outside DIGIT_ACTIONS
        // and throws.
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[n], '0' + n, 1);
    }

    /** The screen on top of the world's chain of screens. */
    private static Screen top() {
        Screen s = BattleState.getInstance().getScene();
        // The chain is followed to its last screen. The scene itself must not be null.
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
        // Rank 0 is the post the founder holds once the create reply arrives.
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
        // State 1 is the world, the same check close() makes.
        assertEquals(1, world.getState());
    }

    /**
     * The steward's exchange code (3) typed into the shared form as the emulator shows it, on two
     * openings: the first claims the prize, and after its OK (which empties the form while it is
     * still shown) the second opening's field must take the typing too: the used code refused.
     * The emulator's display runs its events here, so a form set current is shown (its first field
     * focused for the input method) and the screen before it hidden.
     */
    @Test
    public void theExchangeCodeIsTypedIntoTheFormOnEachOpening() throws Exception {
        GameStateManager world = enterBesideTheGuildNpc("guild9", "Coder");
        Field field = MainMidlet.class.getDeclaredField("display");
        field.setAccessible(true);
        // The queued display is saved here and put back in the finally block, so later tests keep
        // a display whose events stay queued.
        Object queued = field.get(null);
        Constructor<Display> make = Display.class.getDeclaredConstructor();
        make.setAccessible(true);
        Display display = make.newInstance();
        Field events = Display.class.getDeclaredField("eventDispatcher");
        events.setAccessible(true);
        EventDispatcher dispatcher = (EventDispatcher) events.get(display);
        // This display's dispatcher runs on its own thread, so a form set current is really shown
        // and its first field is focused.
        new Thread(dispatcher).start();
        field.set(null, display);
        try {
            // The canvas is made current first, so the form's opening hides it and its return can
            // be seen.
            MainMidlet.setScreen(GameCanvas.getInstance());
            CurrentForm form = CurrentForm.getInstance();
            J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
            UnitCommand rewards = MessageRouter.getResourceHandler();
            ShopTest.press(world, 5, 8, 1);
            for (String outcome : new String[] {"兑换成功，获得精钢剑。", "这个兑换码已经用过了。"}) {
                digit(world, 3);
                assertTrue(top() instanceof GuildCreateScreen);
                // The input method types only into a shown form's focused field, so the paste
                // waits for the form to be shown.
                ShopTest.play(world, form::isShown);
                // Typed through the emulator's input method rather than setString, so the second
                // opening shows whether the field still takes input.
                input.clipboardPaste("abcde12345FGHIJ");
                assertEquals("abcde12345FGHIJ", ((TextField) form.get(0)).getString());
                rewards.hasSourceTitle = false; // as a new client has it
                ((CommandListener) top()).commandAction(form.getOkCommand(), form);
                // Waits for both the result state and the canvas being shown again, since the form
                // hides the canvas.
                ShopTest.play(world, () -> top().getState() == 103 && GameCanvas.getInstance().isShown());
                assertEquals(outcome, rewards.sourceDesc);
                // fire closes the result, back in the NPC's menu
                ShopTest.press(world, 5, 8, 1);
            }
        } finally {
            // Stops the dispatcher thread even when an assertion fails, before the queued display
            // is put back.
            dispatcher.cancel();
            field.set(null, queued);
        }
        MenuTest.close(world);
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
        // The donation list holds three amounts.
        assertEquals(3, guild.tagCount);
        // fire on the first (100): what it gives, fire again to give it
        ShopTest.press(world, 5, 8, 2);
        // The first amount is 100, so the money drops by exactly 100, for example from 1000 to
        // 900.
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
        // the guild's menu (the guild's settings asked for), whose fourth entry opens the guild's page
        guildMenu(world, 4);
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
        // Two days at rankLevel coupons each; with a rankLevel of 5, the count drops by 10.
        ShopTest.play(world, () -> player.getCouponCount() == coupons - 2 * guild.rankLevel);
        // the result, the day picker, the menu, the page, the guild's menu and the main menu closed
        close(world);
    }

    /** The other role applies to the named guild, as GuildListScreen asks: the list, then the guild's id. */
    private static void apply(OtherRole other, String name) throws IOException {
        other.send(0x1368, 0, new byte[0]);
        DataInputStream list = other.await(0x1369);
        int id = -1;
        // Every field of every entry is read in order, because only the name is compared and each
        // entry must be used up to reach the next one. If no name matches, id stays -1. If several
        // match, the last one wins.
        for (int n = list.readShort(), i = 0; i < n; i++) {
            int guild = list.readInt();
            id = list.readUTF().equals(name) ? guild : id;
            list.readByte();
            list.readShort();
            list.readUTF();
            list.readUTF();
            list.readByte();
            list.readUTF();
        }
        // The id is sent big-endian in four bytes, the order DataOutputStream.writeInt uses.
        other.send(0x1370, 0, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
        other.await(0x1371);
    }

    /** The other role's next guild state pushed: its post, or -1 for no guild. */
    /** The other role founds the named guild at the guild NPC's tile (15, 23); its post then. */
    static int found(OtherRole other, String name) throws IOException {
        ByteArrayOutputStream found = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(found);
        // The tile is written as two shorts ahead of the name's body.
        out.writeShort(15);
        out.writeShort(23);
        found.write(OtherRole.body(name));
        other.send(0x1300, 0, found.toByteArray());
        return post(other);
    }

    private static int post(OtherRole other) throws IOException {
        DataInputStream state = other.await(0x1303);
        // A nonzero kind on the awaited message stands for no guild, and the body is then left
        // unread.
        if (other.kind != 0) {
            return -1;
        }
        state.readUTF();
        return state.readByte();
    }

    /** The right soft key's menu, its fifth entry the guild's menu, and its entry. */
    private static void guildMenu(GameStateManager world, int entry) throws InterruptedException {
        ShopTest.press(world, 22, 22, 1);
        // Twenty frames let the menu finish opening before it picks keys; the guild menu also
        // waits until the guild's state has loaded.
        frames(world, 20);
        digit(world, 5);
        ShopTest.play(world, () -> MessageRouter.getMountHandler().loaded);
        frames(world, 20);
        digit(world, entry);
    }

    /** The right soft key until the world is back. */
    private static void close(GameStateManager world) throws InterruptedException {
        // At most ten presses, so a screen that never closes fails the assertion below instead of
        // looping.
        for (int i = 0; i < 10 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }

    @Test
    public void leaderAcceptsAMemberGivesHimAPostAndSetsThePostsRights() throws Exception {
        GameStateManager world = enterBesideTheGuildNpc("guild4", "Chief");
        create(world, "群英会");
        close(world);
        GuildState guild = MessageRouter.getMountHandler();
        try (OtherRole other = new OtherRole("guild5", "Recruit")) {
            apply(other, "群英会");
            // the guild's menu, its first entry the members' tabs: the leader alone
            guildMenu(world, 1);
            ShopTest.play(world, () -> top() instanceof GuildScreen2 && top().getState() == 101);
            assertEquals(1, guild.skillCount);
            // right to the applicants' tab, down into the list, fire and 2 accept the applicant
            ShopTest.press(world, 2, 5, 4);
            ShopTest.play(world, () -> GuildScreen2.getState((GuildScreen2) top()) == 4 && top().getState() == 101);
            assertEquals(1, guild.questEntryCount);
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            digit(world, 2);
            // A member accepted from the applicants starts at post 5, the newcomer's post.
            assertEquals(5, post(other));
            // the result closed, left to the members' tab: down twice to the new member, fire, 6
            // sets his post: fire on the first offered (the second post), fire to confirm
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 0, 2, 4);
            ShopTest.play(world, () -> GuildScreen2.getState((GuildScreen2) top()) == 0 && top().getState() == 101);
            assertEquals(2, guild.skillCount);
            ShopTest.press(world, 1, 6, 2);
            ShopTest.press(world, 5, 8, 1);
            digit(world, 6);
            ShopTest.press(world, 5, 8, 2);
            // Post 1 is the second post, the first one offered.
            assertEquals(1, post(other));
            close(world);
            // the guild's menu, 5 the leader's management, 1 the posts: down to the second post,
            // fire and 2 its rights; right forbids the first (accepting members), the left soft
            // key and fire set them, which the member of that post is told
            guildMenu(world, 5);
            digit(world, 1);
            ShopTest.play(world, () -> top() instanceof GuildCreateScreen && top().getState() == 101);
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            digit(world, 2);
            ShopTest.play(world, () -> top() instanceof PermissionScreen && top().getState() == 101);
            ShopTest.press(world, 2, 5, 1);
            ShopTest.press(world, 21, 21, 1);
            ShopTest.press(world, 5, 8, 1);
            // The pushed state is read by position; the fields before the asserted ones are
            // skipped in their order.
            DataInputStream state = other.await(0x1303);
            state.readUTF();
            state.readByte();
            state.readUTF();
            assertEquals(2, state.readByte());
            assertEquals(0, state.readByte());
            assertEquals(0, state.readInt());
            close(world);
        }
    }

    /**
     * Another role's guild invites the player (its player menu's invitation): the prompt waits
     * among the world's effects, fire accepts, the player is a newcomer and the inviter is told.
     */
    @Test
    public void invitedRoleAcceptsAndIsANewcomer() throws Exception {
        LoginTest.enterGameServer("guild10");
        LoginTest.createRole("Invitee", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        GuildState guild = MessageRouter.getMountHandler();
        try (OtherRole leader = new OtherRole("guild11", "Inviter")) {
            assertEquals(0, found(leader, "聚义堂"));
            // The invited role's id is sent big-endian in four bytes.
            leader.send(0x1310, 0, new byte[] {(byte) (roleId >> 24), (byte) (roleId >> 16), (byte) (roleId >> 8), (byte) roleId});
            TeamTest.awaitPrompt(world);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> guild.rank == 5);
            assertEquals("聚义堂", guild.title);
            assertEquals("Invitee加入了公会。", leader.await(0x1311).readUTF());
        }
    }

    @Test
    public void roleAppliesFromTheGuildListIsAcceptedAndLeaves() throws Exception {
        GameStateManager world = enterBesideTheGuildNpc("guild6", "Seeker");
        GuildState guild = MessageRouter.getMountHandler();
        try (OtherRole leader = new OtherRole("guild7", "Founder")) {
            // the other role founds its guild at the guild NPC's tile
            assertEquals(0, found(leader, "天下会"));
            // the NPC's menu, 4 the guild's menu, 2 the guilds: down to that guild, fire, 2 joins,
            // fire confirms
            ShopTest.press(world, 5, 8, 1);
            digit(world, 4);
            digit(world, 2);
            ShopTest.play(world, () -> top() instanceof GuildListScreen && top().getState() == 101);
            int row = 0;
            // battleSlots maps the shown rows to indexes in battleNames. If the guild is absent,
            // the loop runs past the end and throws rather than waiting.
            while (!guild.battleNames[guild.battleSlots[row]].equals("天下会")) {
                row++;
            }
            assertEquals("Founder", guild.battleRewards[guild.battleSlots[row]]);
            // Down once per row above that guild.
            ShopTest.press(world, 1, 6, row);
            ShopTest.press(world, 5, 8, 1);
            digit(world, 2);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> top().getState() == 103);
            // the leader's applicants: this role, whom it accepts
            leader.send(0x1372, 0, new byte[0]);
            DataInputStream applicants = leader.await(0x1373);
            // The leading byte is skipped; exactly one applicant is expected.
            applicants.readByte();
            assertEquals(1, applicants.readShort());
            int id = applicants.readInt();
            assertEquals("Seeker", applicants.readUTF());
            leader.send(0x1376, 0, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id});
            ShopTest.play(world, () -> guild.rank == 5);
            assertEquals("天下会", guild.title);
            close(world);
            // the member's guild menu, 5 leaves: fire confirms, and the guild is gone
            guildMenu(world, 5);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> guild.rank == -1);
            close(world);
        }
    }

    @Test
    public void offeringGivesPotionsToTheTotemAndRanksTheGuild() throws InterruptedException {
        GameStateManager world = enterBesideTheGuildNpc("guild8", "Pious");
        create(world, "祭坛会");
        ShopTest.press(world, 22, 22, 1);
        ClassInfo offering = MessageRouter.getSignHandler();
        // the NPC menu's seventh entry lists the offerings; fire on the first (one potion), fire confirms
        digit(world, 7);
        ShopTest.play(world, () -> top() instanceof OfferingScreen && top().getState() == 101);
        assertEquals("治疗药剂", offering.entryTail);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> top().getState() == 103);
        assertEquals(4, ItemManager.getInstance().findByType((short) 3).getKind());
        // the result and the list closed, the eighth entry ranks the guilds by their offerings
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 22, 22, 1);
        digit(world, 8);
        ShopTest.play(world, () -> top() instanceof OfferingScreen && top().getState() == 101);
        assertEquals("祭坛会", offering.groupLabel);
        assertEquals(1, offering.groupOffset);
        close(world);
    }

    @Test
    public void confirmingBeforeAnyNameAsksForOneAndSendsNothing() throws InterruptedException {
        GameStateManager world = enterBesideTheGuildNpc("guild12", "NoName");
        GuildState guild = MessageRouter.getMountHandler();
        // the NPC's menu, 4 the guild's menu, 1 its create screen, showing the prompt for a name
        ShopTest.press(world, 5, 8, 1);
        digit(world, 4);
        digit(world, 1);
        assertTrue(top() instanceof GuildCreateScreen);
        // the left soft key at once: the client asks for a name itself, and the prompt is not
        // sent as one (the stand-in's refusal would come back as the create reply's text)
        guild.name = null;
        ShopTest.press(world, 21, 21, 1);
        ShopTest.play(world, () -> top() instanceof MessageScreen);
        assertNull(guild.name);
        assertEquals(-1, guild.rank);
        close(world);
    }
}
