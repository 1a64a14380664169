package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the world entry gives the jobs, over the real connection and world against the stand-in
 * server: NPCs whose functions cover every entry of the NPC menu, each menu within its 9 slots;
 * the other roles in the world on the map and in the players' list.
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
            all |= npcs.getUnits()[i].getIndex();
        }
        // every bit MenuScreen reads (8192 standing for 16384 too) but 0x8000, which no job names
        int[] bits = {1, 2, 4, 8, 16, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 65536, 131072, 262144, 524288,
            1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456, 536870912,
            1073741824, 0x80000000};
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
            ShopTest.play(world, () -> {
                for (int i = 0; i < 10; i++) {
                    MapMonster m = GameWorld.getInstance().getEffect(i);
                    if (m != null && m.getData() != null && m.getData().statD.id == other.id) {
                        return true;
                    }
                }
                return false;
            });
            // the relation list, asked as RelationScreen asks it
            CopyUpdate players = MessageRouter.getPlayerHandler();
            players.hasTitle = false;
            NetMessage ask = new NetMessage();
            ask.setId(20);
            ask.setKind((byte) 0);
            players.writeTo(ask);
            LoginTest.await(() -> players.hasTitle);
            assertEquals(1, players.entryCount);
            assertEquals("Passer", players.entries[0].name);
        }
    }
}
