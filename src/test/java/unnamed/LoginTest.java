package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evrabex.MainMidlet;

import stubserver.StubServer;

/**
 * The login path and the entry into the world over the real connection and handlers, against the
 * stand-in server on a free port (one for all the tests): the requests are built as the login and role screens build them.
 */
public class LoginTest {
    /** The port of the one stand-in of the tests, started by the first test class. */
    static int port;

    @BeforeClass
    public static void connect() throws Exception {
        TestDevice.install();
        // The port is static, so only the first class in the JVM starts the server. Port 0 lets
        // the system pick a free one. The thread is a daemon so it never keeps the JVM alive.
        if (port == 0) {
            StubServer server = new StubServer(0);
            Thread serving = new Thread(server);
            serving.setDaemon(true);
            serving.start();
            port = server.getPort();
        }
        String address = "127.0.0.1:" + port;
        // the server list of /ip.ini, for both net modes
        MainMidlet.strings = new String[] {address, address};
        MessageRouter.getSessionManager().connect(MainMidlet.strings[0], false);
    }

    /** Waits up to some 20 seconds for the reply, the session read as the game loop reads it. */
    static void await(BooleanSupplier replied) throws InterruptedException {
        // Replies are handled only when updateSession runs, so the waiting thread drives the
        // session. The limit is 2000 × 10 ms = 20 s, and the assert below fails the test on a
        // timeout.
        for (int i = 0; i < 2000 && !replied.getAsBoolean(); i++) {
            MessageRouter.updateSession();
            Thread.sleep(10);
        }
        assertTrue(replied.getAsBoolean());
    }

    /** Registers (and so logs in) as AccountLoginScreen does, then enters the zone and the game server. */
    static GroupCommand enterGameServer(String account) throws InterruptedException {
        ServerInfoMessage accounts = MessageRouter.getShopHandler();
        NetMessage register = new NetMessage(2);
        register.writeString(account);
        register.writeString("secret12");
        register.writeByte((byte) 0);
        register.writeShort((short) 0);
        register.writeString("test");
        register.writeByte((byte) 0);
        register.writeByte((byte) 0);
        // Each flag is reset before its request, so a true left from an earlier request cannot end
        // the wait at once.
        accounts.registerResponded = false;
        accounts.writeTo(register);
        await(() -> accounts.registerResponded);
        assertEquals(0, accounts.registerResult);

        NetMessage zone = new NetMessage(6);
        // This enters the first entry of the first zone the registration reply lists.
        zone.writeInt(accounts.zoneTable.zoneEntries[0][0].id);
        accounts.enterResponded = false;
        accounts.writeTo(zone);
        await(() -> accounts.enterResponded);
        assertEquals(0, accounts.enterResult);

        ActionPacketSender game = MessageRouter.getBaseHandler();
        NetMessage login = new NetMessage(16);
        login.writeInt(accounts.serverId);
        login.writeString(accounts.serverName);
        login.writeInt(0);
        login.writeBytes(new byte[] {0, 0, 0});
        game.ready = false;
        game.writeTo(login);
        await(() -> game.ready);
        assertEquals(0, game.serverInfo.level);
        return game.serverInfo;
    }

    /** Creates a role as RoleSelectScreen does; gives the result, after the new list on success. */
    static byte createRole(String name, byte faction, byte profession) throws InterruptedException {
        return createRole(name, faction, profession, (byte) 1);
    }

    /** As above, with the gender the create form picked. */
    static byte createRole(String name, byte faction, byte profession, byte gender) throws InterruptedException {
        ActionPacketSender game = MessageRouter.getBaseHandler();
        NetMessage create = new NetMessage(22);
        create.writeString(name);
        create.writeBytes(new byte[] {faction, profession, 0, gender, 0, 0});
        game.playerInfo = null;
        game.ready = false;
        game.writeTo(create);
        await(() -> game.playerInfo != null);
        // Only a result of 0 waits for ready. Any other result, such as 1 for a taken name,
        // returns at once.
        if (game.playerInfo.level == 0) {
            await(() -> game.ready);
        }
        return game.playerInfo.level;
    }

    @Test
    public void accountLogsInWithItsPasswordOnly() throws InterruptedException {
        enterGameServer("login1");
        ServerInfoMessage accounts = MessageRouter.getShopHandler();
        accounts.loginResponded = false;
        accounts.sendLogin("login1", "wrong12", 0, 0);
        await(() -> accounts.loginResponded);
        assertEquals(5, accounts.loginResult);

        accounts.loginResponded = false;
        accounts.sendLogin("login1", "secret12", 0, 0);
        await(() -> accounts.loginResponded);
        assertEquals(1, accounts.loginResult);
        assertEquals(1, accounts.zoneTable.zoneCount);
    }

    @Test
    public void createdRoleAppearsInTheRoleList() throws InterruptedException {
        // A new account starts with no roles.
        assertEquals(0, enterGameServer("roles1").count);
        assertEquals(0, createRole("Hero1", (byte) 2, (byte) 3));
        GroupCommand roles = MessageRouter.getBaseHandler().serverInfo;
        assertEquals(1, roles.count);
        assertEquals("Hero1", roles.names[0]);
        assertEquals(2, roles.typeA[0]);
        assertEquals(3, roles.typeB[0]);
        // the name is taken now
        assertEquals(1, createRole("Hero1", (byte) 1, (byte) 1));
    }

    @Test
    public void chosenRoleEntersTheGame() throws InterruptedException {
        enterGameServer("enter1");
        createRole("Hero2", (byte) 1, (byte) 2);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        // as RoleSelectScreen.enterGame and its message 24 with the role id
        ConnectTask.connect(roleId);
        NetMessage enter = new NetMessage(24);
        enter.setAmount(roleId);
        ActionPacketSender game = MessageRouter.getBaseHandler();
        game.hasPlayerList = false;
        game.writeTo(enter);
        await(() -> game.hasPlayerList);
        assertEquals(0, game.listType);
        assertEquals("Hero2", GameWorld.getInstance().getPlayer().getProfile().name);
    }

    /**
     * Deleting the first of two roles on the role screen (the '#' key, fire to confirm, the
     * countdown run out): the role left moves up with its own values, not only its name.
     */
    @Test
    public void deletedRoleLeavesTheNextWithItsOwnValues() throws Exception {
        enterGameServer("delete1");
        createRole("Gone1", (byte) 1, (byte) 1, (byte) 0);
        createRole("Kept1", (byte) 2, (byte) 3, (byte) 1);
        ActionPacketSender game = MessageRouter.getBaseHandler();
        // the role screen as the login path opens it, its login answered with the list
        game.ready = false;
        SceneManager scenes = new SceneManager();
        scenes.setState((byte) 7);
        // The screen is taken after setState(7). The wait below drives scenes.update() until the
        // screen itself reaches 7.
        RoleSelectScreen roles = scenes.getHelpScene();
        await(() -> {
            scenes.update();
            return roles.getState() == 7;
        });
        GroupCommand list = game.serverInfo;
        // The second role's look is held, so that assertSame shows the same object moved up with
        // the role.
        HeroLook look = list.details[1];
        // '#' on the first role, which is selected, and fire to confirm: the countdown starts
        scenes.onKey(12);
        scenes.onKey(5);
        assertEquals(13, roles.getState());
        // the 20 seconds to change one's mind already gone
        Field started = RoleSelectScreen.class.getDeclaredField("deleteStartTime");
        started.setAccessible(true);
        started.setLong(roles, 0L);
        await(() -> {
            scenes.update();
            return roles.getState() == 7;
        });
        assertEquals(1, list.count);
        assertEquals("Kept1", list.names[0]);
        // The two roles were created with genders 0 and 1, so their values differ. A value left
        // from the deleted role would show here.
        assertEquals(1, list.typeE[0]);
        assertSame(look, list.details[0]);
    }

    /** Frames of the game loop as GameLoop runs them in the world: the newest key, then the update. */
    static void await(GameStateManager game, BooleanSupplier done) throws InterruptedException {
        await(() -> {
            TimedNode key = TimedEventQueue.getCurrent();
            // A key is handled only until it is ready, so each press reaches handleKeyEvent only
            // once.
            if (!key.ready) {
                game.handleKeyEvent(key);
            }
            // A release (linked) on a handled key moves the player once, and expired keeps this
            // from running again.
            if (key.ready && !key.expired && key.linked) {
                game.tickPlayerMove(key.x);
                key.expired = true;
            }
            game.update();
            return done.getAsBoolean();
        });
    }

    /** Enters the world with the role as RoleSelectScreen and GameLoop do, until the map is loaded. */
    static Hero2 enterWorld(int roleId) throws InterruptedException {
        GameWorld.getInstance().resetPlayer();
        // the one player object, as a started program has it: not held by a screen another test left
        GameWorld.getInstance().getPlayer().setActive(true);
        GameWorld.getInstance().getPlayer().setRoleId(roleId);
        GameStateManager world = GameStateManager.getInstance();
        world.loadResources();
        ConnectTask.connect(roleId);
        NetMessage enter = new NetMessage(24);
        enter.setAmount(roleId);
        ActionPacketSender game = MessageRouter.getBaseHandler();
        game.hasPlayerList = false;
        // the map entry names the map the loading reads, so the loading starts once it is in
        MessageRouter.getPlayerHandler().copyInfo = null;
        game.writeTo(enter);
        await(() -> game.hasPlayerList && MessageRouter.getPlayerHandler().copyInfo != null);
        world.transitionTo((byte) 0);
        // State 1 is reached once the map has loaded.
        await(world, () -> world.getState() == 1);
        return GameWorld.getInstance().getPlayer();
    }

    /**
     * The map loads and the player stands where the stand-in put it; a step right is reported,
     * and the next entry puts the role where it walked to.
     */
    @Test
    public void enteredRoleWalksAndItsPositionIsKept() throws InterruptedException {
        enterGameServer("walk1");
        createRole("Hero4", (byte) 2, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = enterWorld(roleId);
        assertEquals(30, DataContext.getInstance().getWidth());
        assertEquals(248, player.getX());
        assertEquals(328, player.getY());
        // the report of the place of entry is answered; the walk is in the next report
        await(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // the right arrow held, as the canvas queues it, then released
        TimedEventQueue.enqueue(2, 5);
        // More than 12 pixels past 248 shows the held key has started the walk.
        await(world, () -> player.getX() > 260);
        TimedEventQueue.getLast().linked = true;
        short[] walked = {0};
        // The walk has ended when the mode is -1 and x is unchanged between two frames. The array
        // gives the lambda a value it can change.
        await(world, () -> {
            boolean still = player.getMode() == -1 && player.getX() == walked[0];
            walked[0] = player.getX();
            return still;
        });
        // A fresh report must be answered after the walk, or entering again could find the old
        // position.
        MessageRouter.getPlayerHandler().resetDone = false;
        await(world, () -> MessageRouter.getPlayerHandler().resetDone);
        assertEquals(walked[0], enterWorld(roleId).getX());
    }
}
