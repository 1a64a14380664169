package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chat over the real connection, handlers and channel screen, against the stand-in server: a line
 * said on the world channel comes back to everyone online, the sender too, as the sender's row.
 */
public class ChatTest {

    @BeforeClass
    public static void connect() throws Exception {
        LoginTest.connect();
    }

    @Test
    public void lineSaidOnTheWorldChannelComesBackAsTheSendersRow() throws Exception {
        LoginTest.enterGameServer("chat1");
        LoginTest.createRole("Chatter", (byte) 1, (byte) 1);
        // The first role id in the server info is the role just created. The sent line should come
        // back under this id.
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        // the channel screen opened as the world's chat key opens it; the right arrow: the world channel
        world.transitionTo((byte) 2);
        // Puts the channel screen in the battle state's scene so the presses below reach it.
        BattleState.getInstance().setScene(ChannelScreen.getInstance());
        press(world, 2, 5);
        ChannelScreen screen = ChannelScreen.getInstance();
        byte mode = screen.getSelectedChannel();
        assertEquals(1, mode);
        // the message form's line on that channel: a flag byte and the text
        String text = "hello all";
        byte[] utf = TimedNode.toUtf8WithLength(text);
        NetMessage line = new NetMessage();
        line.setId(2);
        line.setKind(mode);
        // Sized exactly: one flag byte plus the length-prefixed UTF-8. For "hello all" that is 1 +
        // 2 + 9 = 12 bytes.
        line.setPayload(new byte[utf.length + 1]);
        line.writeByte((byte) 0);
        line.writeBytes(utf);
        MessageRouter.getGuildHandler().writeTo(line);
        // Read by reflection; the array is indexed by the channel mode, here 1.
        Field field = ChannelScreen.class.getDeclaredField("channels");
        field.setAccessible(true);
        Channel channel = ((Channel[]) field.get(screen))[mode];
        LoginTest.await(world, () -> channel.size() > 0);
        // The newest row is last, so the returned line is the one just added.
        MarkupText row = channel.getItem(channel.size() - 1).getBehavior();
        // the sender's name links to the sender, then the text (each character 6 pixels wide)
        row.selectFirstLink();
        assertEquals(roleId, row.getSelectedValues()[1]);
        assertEquals("Chatter", row.getSelectedText());
        // "Chatter:hello all" is 17 characters, so 6 × 17 = 102 pixels.
        assertEquals(6 * ("Chatter:" + text).length(), row.getLineWidth(0));
        // the right soft key leaves the channel screen for the world
        press(world, 22, 22);
        // State 1 is the world, the same state CraftTest.closeAll waits for.
        assertEquals(1, world.getState());
    }

    /** The key pressed and released, as the canvas queues it. */
    private static void press(GameStateManager world, int action, int code) throws InterruptedException {
        TimedEventQueue.enqueue(action, code);
        TimedEventQueue.getLast().linked = true;
        // Waits for frames until the queue's current event is ready, so a following press does not
        // start before this one is handled.
        LoginTest.await(world, () -> TimedEventQueue.getCurrent().ready);
    }
}
