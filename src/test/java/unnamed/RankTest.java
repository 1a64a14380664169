package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rankings over the real connection, world and screens, against the stand-in server: the
 * right soft key's relations entry leads to them, each tab lists the roles the stand-in keeps,
 * ranked on its value, with the player's own place and value below.
 */
public class RankTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void theRankingsListTheRolesAndThePlayersPlace() throws InterruptedException {
        LoginTest.enterGameServer("rank1");
        LoginTest.createRole("RankOne", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // the right soft key, 3 the relations, 4 the rankings
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[3], '3', 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
        Screen ranks = BattleState.getInstance().getScene().getNext();
        assertTrue(ranks instanceof GuildScreen);
        ShopTest.play(world, () -> ranks.getState() == 102);
        ServerMessage info = MessageRouter.getChannelHandler();
        assertPlace(info, "RankOne");
        assertEquals(1, info.valueJ);
        // right: the wealth tab, the money the stand-in keeps (a new role's 1000)
        ShopTest.press(world, 2, 5, 1);
        ShopTest.play(world, () -> ranks.getState() == 102);
        assertEquals(1, ((GuildScreen) ranks).getTab());
        assertPlace(info, "RankOne");
        assertEquals(1000, info.valueK);
        for (int i = 1; i < info.entryCount; i++) {
            assertTrue(info.entries[i - 1].valueB >= info.entries[i].valueB);
        }
        // the right soft key leaves the tab bar, the relations and the menu
        MenuTest.close(world, new int[0]);
    }

    /** The player's name stands at the place the reply gives it. */
    private static void assertPlace(ServerMessage info, String name) {
        assertTrue(info.extraA > 0);
        if (info.extraA <= info.entryCount) {
            assertEquals(name, info.entries[info.extraA - 1].name);
        }
    }
}
