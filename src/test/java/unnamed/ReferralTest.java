package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The referrer over the real connection, handlers and screens, against the stand-in server, with a
 * second role (OtherRole) in the world: a role that names the player its referrer is among the
 * player's recommendations and in its rebate record; the player, having added the other as a friend from the players' list,
 * names it its referrer in the friend list.
 */
public class ReferralTest {

    @BeforeClass
    public static void connect() throws Exception {
        // This runs the same connection and frame buffer setup the shop tests use.
        ShopTest.connect();
    }

    @Test
    public void referrerIsNamedFromTheFriendListAndNamingOneMakesARecommendation() throws Exception {
        LoginTest.enterGameServer("refer1");
        LoginTest.createRole("ReferA", (byte) 1, (byte) 1);
        // The first id the base handler lists is taken as the role just created.
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        // The other role's connection is closed when the block ends, even when an assertion fails.
        try (OtherRole other = new OtherRole("refer2", "ReferB")) {
            // the other role adds the player as its friend and names it its referrer
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The body is the player's role id followed by its name, and the same bytes go with
            // both of the other role's requests.
            new DataOutputStream(b).writeInt(roleId);
            b.write(OtherRole.body("ReferA"));
            other.send(0x0d00, 0, b.toByteArray());
            other.await(0x0d01);
            // This is sent only once the first answer has arrived, so the friendship exists before
            // the referrer is named.
            other.send(0x0d09, 0, b.toByteArray());
            other.await(0x0d10);
            assertEquals(0, other.kind);
            // F1, 2, 6, 3: the recommendations
            ChatExtrasTest.keys(world, "[263");
            CopyUpdate players = MessageRouter.getPlayerHandler();
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            assertEquals(1, players.iconCount);
            assertEquals("ReferB", players.iconNames[0]);
            // The screen is closed so that the next keys start from the world.
            ChatExtrasTest.close(world);
            // F2, 2, the private channel, F1, down three times: 返利记录, the other's row
            ChatExtrasTest.keys(world, "]2LLLLLRRR[DDDF");
            ProfileInfo rebates = MessageRouter.getFriendHandler();
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof ProfitPanel
                    && BattleState.getInstance().getCurrent().getState() == 101);
            assertEquals(1, rebates.extraCount);
            assertEquals("ReferB", rebates.extraEntries[0].title);
            assertEquals("1级", rebates.extraEntries[0].text);
            ChatExtrasTest.close(world);
            // F2, 3, 1: the players in the world; fire: the other's menu, 好友 (the fourth)
            ChatExtrasTest.keys(world, "]31");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            ChatExtrasTest.keys(world, "FDDDF");
            // This handler is taken here but only read after the friend list has been opened
            // again.
            ProfileInfo relations = MessageRouter.getFriendHandler();
            ChatExtrasTest.close(world);
            // F2, 2, the private channel, F1, down twice: 好友; fire: the friend's menu, 设为推荐
            // (the fifth), confirmed
            ChatExtrasTest.keys(world, "]2LLLLLRRR[DDF");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            assertEquals(1, relations.listCount);
            ChatExtrasTest.keys(world, "FDDDDFF");
            // Selected stays null until the confirmation has been answered.
            ShopTest.play(world, () -> relations.selected != null);
            assertTrue(relations.getEntry(0).online);
            assertEquals(other.id, relations.selected.id);
            ChatExtrasTest.close(world);
        }
    }
}
