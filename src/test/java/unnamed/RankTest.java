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

    /**
     * The sixth tab ranks the guilds by their points: a guild another role founded and gave money
     * to stands there with its level and members; 查看 on its row shows its points, and once the guild
     * is disbanded says there is none such and gives the list back.
     */
    @Test
    public void theGuildTabRanksTheGuildsAndShowsOne() throws Exception {
        LoginTest.enterGameServer("rank2");
        LoginTest.createRole("RankTwo", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        try (OtherRole other = new OtherRole("rank3", "Banner")) {
            assertEquals(0, GuildTest.found(other, "排行会"));
            // the third donation, 1000 of its money, into the guild's points
            other.send(0x1356, 0, new byte[] {2});
            other.await(0x1357);
            assertEquals(0, other.kind);
            ShopTest.press(world, 22, 22, 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[3], '3', 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
            GuildScreen ranks = (GuildScreen) BattleState.getInstance().getScene().getNext();
            ShopTest.play(world, () -> ranks.getState() == 102);
            // right five times to the guild tab
            ShopTest.press(world, 2, 5, 5);
            ShopTest.play(world, () -> ranks.getTab() == 5 && ranks.getState() == 102);
            ServerMessage info = MessageRouter.getChannelHandler();
            int row = 0;
            while (!info.entries[row].subItem.title.equals("排行会")) {
                row++;
            }
            assertEquals(1, info.entries[row].subItem.sortOrder);
            assertEquals(1, info.entries[row].subItem.iconIndex);
            assertEquals("Banner", info.entries[row].subItem.description);
            for (int i = 1; i < info.entryCount; i++) {
                assertTrue(info.entries[i - 1].subItem.sortOrder >= info.entries[i].subItem.sortOrder);
            }
            // the player is in no guild: no place
            assertEquals(0, info.extraA);
            // down into the list and to the row, fire, fire on 查看: the guild's points
            GuildState guild = MessageRouter.getMountHandler();
            ShopTest.press(world, 1, 6, 1 + row);
            ShopTest.press(world, 5, 8, 2);
            ShopTest.play(world, () -> ranks.getState() == 103);
            assertEquals(0, guild.statusType);
            assertEquals(1000, guild.statusIndex);
            // the guild disbanded: 查看 again is told none such; closed, fire on the row opens its menu
            ShopTest.press(world, 5, 8, 1);
            other.send(0x1350, 0, new byte[] {0, 15, 0, 23});
            other.await(0x1351);
            ShopTest.press(world, 5, 8, 2);
            ShopTest.play(world, () -> ranks.getState() == 103);
            assertEquals(1, guild.statusType);
            ShopTest.press(world, 5, 8, 2);
            assertEquals(14, ranks.getState());
            MenuTest.close(world);
        }
    }

    /** The player's name stands at the place the reply gives it. */
    private static void assertPlace(ServerMessage info, String name) {
        assertTrue(info.extraA > 0);
        if (info.extraA <= info.entryCount) {
            assertEquals(name, info.entries[info.extraA - 1].name);
        }
    }
}
