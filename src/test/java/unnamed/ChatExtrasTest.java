package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chat screen's extras over the real connection, handlers and screens, against the stand-in
 * server, with a second role (OtherRole, a raw connection) in the world: an emote chosen on the
 * world channel reaches the other role, a private line of the other role is in the history.
 */
public class ChatExtrasTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void emoteReachesTheOtherRoleAndPrivateLinesAreInTheHistory() throws Exception {
        LoginTest.enterGameServer("chatx1");
        LoginTest.createRole("ChatxA", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        OtherRole other = new OtherRole("chatx2", "ChatxB");
        // F2, 2: the chat screen; left to the first channel, right: the world channel; F1, down, fire: 做动作; right, fire: the second emote
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 3, '2', 1);
        ShopTest.press(world, 0, 2, 5);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, 5, 1);
        ShopTest.press(world, 5, 8, 1);
        DataInputStream line = other.await(0xee05);
        assertEquals(1, line.readByte());
        line.readByte();
        assertEquals(roleId, line.readInt());
        assertEquals("ChatxA", line.readUTF());
        assertEquals("挥手", line.readUTF());
        // the other role's private line; right twice: the private channel; F1, down, fire: 历史记录
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(said);
        out.writeByte(0);
        out.writeUTF("hello history");
        out.writeInt(roleId);
        out.writeUTF("ChatxA");
        other.send(0xee02, 3, said.toByteArray());
        for (int i = 0; i < 4 && ChannelScreen.getInstance().getState() != 0; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        ShopTest.press(world, 2, 5, 2);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        UpdatePacket chat = MessageRouter.getGuildHandler();
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof HistoryScreen
                && BattleState.getInstance().getCurrent().getState() == 101);
        assertEquals(1, chat.value);
        assertEquals("ChatxB：hello history", chat.labels[0]);
        close(world);
        other.close();
    }

    /** The right soft key until the world is back. */
    static void close(GameStateManager world) throws InterruptedException {
        for (int i = 0; i < 8 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }
}
