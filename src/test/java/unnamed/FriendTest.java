package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Friends and the blacklist over the real connection, handlers and screens, against the stand-in
 * server, with a second role (OtherRole) in the world: its row in the world channel adds it as a
 * friend, the friend list shows it online, it goes from there onto the blacklist, which the
 * private channel's menu lists, and is removed from it.
 */
public class FriendTest {

    @BeforeClass
    public static void connect() throws Exception {
        // Reuses ShopTest's connection set-up, so this class needs no set-up of its own and runs
        // against the same server as ShopTest.
        ShopTest.connect();
    }

    @Test
    public void friendIsListedOnlineThenBlacklistedAndRemoved() throws Exception {
        LoginTest.enterGameServer("friend1");
        LoginTest.createRole("FriendA", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ProfileInfo relations = MessageRouter.getFriendHandler();
        try (OtherRole other = new OtherRole("friend2", "FriendB")) {
            other.send(0xee02, 1, say("hi all"));
            // F2, 2: the chat screen, the world channel; down: its newest row, the other's line;
            // fire: the player's menu, 社交 (the fifth), fire: 好友
            ChatExtrasTest.keys(world, "]2LLLLLR");
            // The keys that follow act on the channel's newest row, so this waits until the world
            // channel is selected and the other role's line has arrived in it.
            ShopTest.play(world, () -> ChannelScreen.getInstance().getSelectedChannel() == 1
                    && channelSize() > 0);
            ChatExtrasTest.keys(world, "DFDDDDFF");
            // the result closed, the menus left; right twice: the private channel; F1, down twice: 好友
            leaveMenus(world);
            ChatExtrasTest.keys(world, "RR[DDF");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            // Exactly one friend, and it is the other role, so no earlier entry is left over.
            assertEquals(1, relations.listCount);
            assertEquals("FriendB", relations.getEntry(0).name);
            // in the world (the byte after the referrer flag, which FriendInfo names online)
        assertEquals(1, relations.getEntry(0).extraFlag);
            // fire: its menu; 其他 (the sixth), 拉黑 (the second): it leaves the friends for the blacklist
            ChatExtrasTest.keys(world, "FDDDDDFDF");
            // The move to the blacklist is seen only as the friend list emptying, which is why
            // this waits on the friend count.
            ShopTest.play(world, () -> relations.listCount == 0);
            // the result closed, the list left; F1, down five times: 黑名单列表
            ChatExtrasTest.keys(world, "]]");
            leaveMenus(world);
            ChatExtrasTest.keys(world, "[DDDDDF");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            assertEquals(1, relations.secondCount);
            // The blacklist entry is matched by the other role's id, not by its name.
            assertEquals(other.id, relations.getSlot(0).id);
            // fire: its menu (查看, 好友, 移除); 移除, confirmed: the blacklist is empty
            ChatExtrasTest.keys(world, "FDDFF");
            ShopTest.play(world, () -> relations.secondCount == 0);
            ChatExtrasTest.keys(world, "]]");
            ChatExtrasTest.close(world);
        }
    }

    /** A world channel line as the message form writes it: a flag byte, the text. */
    static byte[] say(String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(OtherRole.body(text));
        return b.toByteArray();
    }

    /** The rows of the chat screen's channel on show. */
    static int channelSize() {
        try {
            // The channels array is private, so it is read through reflection and indexed by the
            // selected channel.
            Field field = ChannelScreen.class.getDeclaredField("channels");
            field.setAccessible(true);
            ChannelScreen screen = ChannelScreen.getInstance();
            return ((Channel[]) field.get(screen))[screen.getSelectedChannel()].size();
        } catch (ReflectiveOperationException e) {
            // Turns a reflection failure into a test failure, since the callers use this inside a
            // wait condition that cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The right soft key until the chat screen is at its tabs. */
    static void leaveMenus(GameStateManager world) throws InterruptedException {
        // At most six presses, so a screen that never gets back to the tabs fails the assertion
        // below instead of looping forever; both the current screen and the tab state are checked.
        for (int i = 0; i < 6 && (BattleState.getInstance().getCurrent() != ChannelScreen.getInstance()
                || ChannelScreen.getInstance().getState() != 0); i++) {
            ChatExtrasTest.keys(world, "]");
        }
        assertEquals(0, ChannelScreen.getInstance().getState());
    }
}
