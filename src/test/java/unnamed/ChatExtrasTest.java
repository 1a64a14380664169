package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chat screen's extras over the real connection, handlers and screens, against the stand-in
 * server: an item offered from the bag is said on the world channel with a link that shows it as
 * the bag does.
 * With a second role (OtherRole) in the world: an emote chosen on the
 * world channel reaches the other role in the colour picked, a private line of the other role is
 * in the history; an emote and an item offered on the team channel reach the members only.
 */
public class ChatExtrasTest {
    /** The canvas's action of each number key 0-9 (GameCanvas.keyPressed). */
    private static final int[] DIGIT_ACTIONS = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void itemOfferedFromTheBagIsSaidWithALinkThatShowsIt() throws Exception {
        LoginTest.enterGameServer("chatx3");
        LoginTest.createRole("ChatxC", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // F1, 2, 2: the bag; fire: into the list, the first item's description, its options
        keys(world, "[22FFF");
        // The place of the offer code (1) among the options depends on the item, so it is read
        // from the bag screen instead of fixing a count of downs.
        Field field = BagScreen.class.getDeclaredField("optionCodes");
        field.setAccessible(true);
        int[] options = (int[]) field.get(BattleState.getInstance().getCurrent());
        int offer = 0;
        // With no option coded 1 the index runs off the array and the test ends with an exception.
        while (options[offer] != 1) {
            offer++;
        }
        // down to 叫卖, fire: the phrase picker (the world channel, the first phrase); fire: offered
        for (int i = 0; i < offer; i++) {
            keys(world, "D");
        }
        keys(world, "FF");
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 103);
        // the right soft key out of the bag (close would empty the chat screen)
        for (int i = 0; i < 6 && world.getState() != 1; i++) {
            keys(world, "]");
        }
        // F2, 2: the chat screen on the world channel; down: the offer's row, right: its item link;
        // fire: the link's menu, fire: 查看, the item shown
        keys(world, "]2LLLLLR");
        ShopTest.play(world, () -> FriendTest.channelSize() > 0);
        keys(world, "DRFF");
        ShopTest.play(world, () -> ChannelScreen.getInstance().getState() == 6);
        assertEquals(0, MessageRouter.getGuildHandler().itemKind);
        // the message box shows the sword as the bag does: its damage and worn durability
        Field box = MessageBox.class.getDeclaredField("text");
        box.setAccessible(true);
        Field pieces = MarkupText.class.getDeclaredField("text");
        pieces.setAccessible(true);
        // String.join writes a null piece as "null", so that word is removed before matching.
        String shown = String.join("", (String[]) pieces.get(box.get(MessageBox.getInstance()))).replace("null", "");
        assertTrue(shown, shown.contains("单手伤害:") && shown.contains("24/30"));
        close(world);
    }

    /**
     * An emote and an item offered (叫卖) on the team channel reach the team's members only: a role
     * outside the team hears the player's next emote, on the world channel, first.
     */
    @Test
    public void teamEmoteReachesTheMembersOnly() throws Exception {
        LoginTest.enterGameServer("chatx4");
        LoginTest.createRole("ChatxD", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        try (OtherRole member = new OtherRole("chatx5", "ChatxE"); OtherRole outsider = new OtherRole("chatx6", "ChatxF")) {
            // the member invites the player; fire accepts on the map
            member.send(0x0900, 0, new byte[] {(byte) (roleId >> 24), (byte) (roleId >> 16), (byte) (roleId >> 8), (byte) roleId});
            TeamTest.awaitPrompt(world);
            keys(world, "F");
            ShopTest.play(world, () -> TeamList.getInstance().getCount() == 2);
            // F2, 2: the chat screen, the team channel (right four times from the first); F1, down,
            // fire: 做动作; fire: the first emote
            keys(world, "]2LLLLLRRRR[DFF");
            // The first byte is the channel: 4 on the team channel here, 1 on the world channel
            // below.
            assertEquals(4, member.await(0xee05).readByte());
            // the member's 叫卖 of its sword (id 1) with the first phrase on the team channel
            member.send(0xee12, 0, new byte[] {0, 1, 4, 1});
            assertEquals(4, member.await(0xee05).readByte());
            // The right soft key until the channel's tabs are back, at most four presses.
            for (int i = 0; i < 4 && ChannelScreen.getInstance().getState() != 0; i++) {
                keys(world, "]");
            }
            // left three times: the world channel, the same emote there
            keys(world, "LLL[DFF");
            // The outsider's first line is this world-channel emote, so neither team-channel line
            // reached it.
            assertEquals(1, outsider.await(0xee05).readByte());
            close(world);
        }
    }

    @Test
    public void emoteReachesTheOtherRoleInThePickedColourAndPrivateLinesAreInTheHistory() throws Exception {
        LoginTest.enterGameServer("chatx1");
        LoginTest.createRole("ChatxA", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        OtherRole other = new OtherRole("chatx2", "ChatxB");
        // F2, 2: the chat screen; left to the first channel, right: the world channel; F1, down
        // twice, fire: 颜色设置; F1: the first colour of the palette, yellow
        keys(world, "]2LLLLLR[DDF[");
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() == ChannelScreen.getInstance());
        assertEquals(0xffff00, SettingsScreen.savedValues[0]);
        // back in the channel's menu: up, fire: 做动作; right, fire: the second emote, in that colour
        keys(world, "UFRF");
        DataInputStream line = other.await(0xee05);
        assertEquals(1, line.readByte());
        // The byte between the channel and the role id is not checked.
        line.readByte();
        assertEquals(roleId, line.readInt());
        assertEquals("ChatxA", line.readUTF());
        assertEquals("挥手", line.readUTF());
        assertEquals(0xffff00, line.readInt());
        // the other role's private line; right twice: the private channel; F1, down, fire: 历史记录
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(said);
        out.writeByte(0);
        out.writeUTF("hello history");
        out.writeInt(roleId);
        out.writeUTF("ChatxA");
        other.send(0xee02, 3, said.toByteArray());
        for (int i = 0; i < 4 && ChannelScreen.getInstance().getState() != 0; i++) {
            keys(world, "]");
        }
        keys(world, "RR[DF");
        UpdatePacket chat = MessageRouter.getGuildHandler();
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof HistoryScreen
                && BattleState.getInstance().getCurrent().getState() == 101);
        assertEquals(1, chat.value);
        assertEquals("ChatxB：hello history", chat.labels[0]);
        close(world);
        other.close();
    }

    /**
     * The keys pressed one by one as the canvas queues them: L, R, U, D the arrows, F fire, [ and ]
     * the left and right soft keys, a digit or # its number key.
     */
    static void keys(GameStateManager world, String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) {
            int at = "LRUDF[]#".indexOf(c);
            if (at >= 0) {
                // The two arrays run in parallel: the canvas action and the key code of each
                // character in "LRUDF[]#".
                ShopTest.press(world, new int[] {0, 2, 3, 1, 5, 21, 22, 12}[at], new int[] {2, 5, 1, 6, 8, 21, 22, '#'}[at], 1);
            } else {
                // Any other character is taken as a digit; one outside 0-9 indexes past
                // DIGIT_ACTIONS and throws.
                ShopTest.press(world, DIGIT_ACTIONS[c - '0'], c, 1);
            }
        }
    }

    /** The right soft key until the world is back, the chat screen left on its first channel. */
    static void close(GameStateManager world) throws InterruptedException {
        // At most eight rounds, so a screen that never closes cannot keep the test looping.
        for (int i = 0; i < 8 && world.getState() != 1; i++) {
            boolean tabs = BattleState.getInstance().getCurrent() == ChannelScreen.getInstance()
                    && ChannelScreen.getInstance().getState() == 0;
            // On the tabs, five lefts first, so the chat screen is left on its first channel when
            // it closes.
            keys(world, tabs ? "LLLLL]" : "]");
        }
        // The chat screen is one instance shared by all tests, so its channels are emptied before
        // the next test.
        ChannelScreen.getInstance().resetAll();
        assertEquals(1, world.getState());
    }
}
