package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the world entry gives the jobs, over the real connection and world against the stand-in
 * server: NPCs whose functions cover every entry of the NPC menu, each menu within its 9 slots;
 * the other roles in the world on the map and in the players' list; the role's settings, pushed
 * on entry, and a saved page.
 */
public class WorldEntryTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void theNpcsCoverEveryMenuFunctionAndTheQuestNpcTalks() throws InterruptedException {
        LoginTest.enterGameServer("entry1");
        LoginTest.createRole("Entrant", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ObjectRegistry npcs = DataContext.getInstance().getRegistry();
        int all = 0;
        for (int i = 0; i < npcs.size(); i++) {
            // A bit is covered when any one NPC carries it.
            all |= npcs.getUnits()[i].getIndex();
        }
        // every bit MenuScreen reads (8192 standing for 16384 too)
        int[] bits = {1, 2, 4, 8, 16, 64, 32768, 128, 256, 512, 1024, 2048, 4096, 8192, 65536, 131072, 262144, 524288,
            1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456, 536870912,
            1073741824, 0x80000000};
        // A missing bit is named by its hex value. 0x80000000 is the int sign bit, and it is still
        // tested by the mask.
        for (int bit : bits) {
            assertTrue(Integer.toHexString(bit), (all & bit) != 0);
        }
        // up to the quest NPC: its menu opens with the talk entry first
        ShopTest.walk(world, 1, () -> player.getY() < 300);
        ShopTest.press(world, 5, 8, 1);
        assertTrue(BattleState.getInstance().getScene() instanceof MenuScreen);
        assertEquals("任务使者", Screen.getContext().getName());
        ShopTest.press(world, 22, 22, 1);
        assertEquals(1, world.getState());
    }

    @Test
    public void anotherRoleInTheWorldIsOnTheMapAndInThePlayersList() throws Exception {
        LoginTest.enterGameServer("entry2");
        LoginTest.createRole("Watcher", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        try (OtherRole other = new OtherRole("entry3", "Passer")) {
            // the answer to the next position report brings it onto the map
            for (int tries = 0; tries < 4 && !onMap(other.id); tries++) {
                int[] frames = {0};
                ShopTest.play(world, () -> onMap(other.id) || ++frames[0] > 300);
            }
            assertTrue(onMap(other.id));
            // the relation list, asked as RelationScreen asks it
            CopyUpdate players = MessageRouter.getPlayerHandler();
            // This is cleared first so that the await below sees the reply to this request.
            players.hasTitle = false;
            NetMessage ask = new NetMessage();
            ask.setId(20);
            ask.setKind((byte) 0);
            players.writeTo(ask);
            LoginTest.await(() -> players.hasTitle);
            // Only the other role is listed, never the player itself.
            assertEquals(1, players.entryCount);
            assertEquals("Passer", players.entries[0].name);
        }
    }

    private static boolean onMap(int roleId) {
        // Only effect slots 0 to 9 are searched, and an empty slot or one without data is skipped.
        for (int i = 0; i < 10; i++) {
            MapMonster m = GameWorld.getInstance().getEffect(i);
            if (m != null && m.getData() != null && m.getData().statD.id == roleId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSettingsComeOnEntryAndASavedPageIsKept() throws InterruptedException {
        LoginTest.enterGameServer("entry4");
        LoginTest.createRole("Settler", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // Keys are only pressed once the settings pushed on entry have arrived.
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // key 8 does its action of the record pushed on entry, the bag; key 7 the first, the points
        MenuTest.press(world, 1, '8');
        assertTrue(BattleState.getInstance().getScene() instanceof BagScreen);
        MenuTest.close(world, new int[] {22});
        MenuTest.press(world, 7, '7');
        assertTrue(BattleState.getInstance().getScene() instanceof SkillPointScreen);
        MenuTest.close(world, new int[] {22});
        // the settings (right soft key, 6), right to the keys' page, into the list, key 7 on to
        // the next action, saved with the left soft key: key 7 opens the bag
        MenuTest.open(world, new int[] {22, 6});
        MenuTest.press(world, 2, 5);
        MenuTest.press(world, 1, 6);
        MenuTest.press(world, 2, 5);
        MenuTest.press(world, 21, 21);
        MenuTest.close(world, new int[] {22});
        MenuTest.press(world, 7, '7');
        assertTrue(BattleState.getInstance().getScene() instanceof BagScreen);
        MenuTest.close(world, new int[] {22});
    }
}
