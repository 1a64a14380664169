package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The team over the real connection, handlers and screens, against the stand-in server, with a
 * second role (OtherRole) in the world: the player invites it from the players' list, it accepts,
 * both get the team list; in the team panel the player appoints it leader and leaves, and the
 * team is gone for the other too. A summons and an application to team up are answered on the map.
 */
public class TeamTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void invitedRoleJoinsIsAppointedLeaderAndTheTeamEndsWhenThePlayerLeaves() throws Exception {
        LoginTest.enterGameServer("team1");
        LoginTest.createRole("TeamA", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        // The team list is shared, so this reference sees every later change.
        TeamList team = TeamList.getInstance();
        try (OtherRole other = new OtherRole("team2", "TeamB")) {
            // F2, 3, 1: the players in the world; fire: the other's menu, 组队 (the third)
            ChatExtrasTest.keys(world, "]31");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            // 查看 (the first) and back from the view: the menu is there again, then 组队
            ChatExtrasTest.keys(world, "FF]DDF");
            // The invite names the player by its role id and then its name.
            DataInputStream invite = other.await(0x0903);
            assertEquals(roleId, invite.readInt());
            assertEquals("TeamA", invite.readUTF());
            ChatExtrasTest.close(world);
            // the other accepts: both are in the team, the player leading
            other.send(0x0904, 0, new byte[0]);
            DataInputStream list = other.await(0x0925);
            // Two bytes come before the member count.
            list.readByte();
            list.readByte();
            assertEquals(2, list.readByte());
            ShopTest.play(world, () -> team.getCount() == 2);
            assertEquals(roleId, team.findLeader().id);
            // the player enters again (its team list emptied by the world's loading): its team is sent
            LoginTest.enterWorld(roleId);
            ShopTest.play(world, () -> team.getCount() == 2);
            assertEquals(roleId, team.findLeader().id);
            // F2, 4, 1: the team panel; down to the other, fire: its menu, 委任队长 (the fourth), confirmed
            ChatExtrasTest.keys(world, "]41");
            ChatExtrasTest.keys(world, "DFDDDFF");
            // The player's list shows the new leader before the other role is told.
            ShopTest.play(world, () -> team.findLeader().id == other.id);
            DataInputStream leader = other.await(0x0919);
            assertEquals(other.id, leader.readInt());
            // the result closed; up to the player, fire: its menu, 退出队伍, confirmed: the team is gone for both
            ChatExtrasTest.keys(world, "]UFFF");
            // This is read right after the keys, with no frames played.
            assertEquals(0, team.getCount());
            other.await(0x0915);
            assertEquals(1, other.kind);
            ChatExtrasTest.close(world);
        }
    }

    /**
     * Another role summons the player: its prompt waits on the map, fire accepts, and the player
     * stands where the summoner stands.
     */
    @Test
    public void summonedPlayerAcceptsAndStandsBesideItsSummoner() throws Exception {
        LoginTest.enterGameServer("team3");
        LoginTest.createRole("TeamC", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(roleId);
        try (OtherRole other = new OtherRole("team4", "TeamD")) {
            other.send(0x5816, 0, new byte[] {0, 72, 1, 8, 0});
            // The role id is written big-endian, highest byte first.
            other.send(0x0952, 0, new byte[] {(byte) (roleId >> 24), (byte) (roleId >> 16), (byte) (roleId >> 8), (byte) roleId});
            other.await(0x0953);
            awaitPrompt(world);
            ShopTest.press(world, 5, 8, 1);
            // All three conditions are awaited together, so the move and the return to the world
            // must both finish.
            ShopTest.play(world, () -> player.getX() == 72 && player.getY() == 264 && world.getState() == 1);
        }
    }

    /**
     * Another role applies to team up (the team screen's request) and is put to the player, who
     * leads a team with room: the prompt waits on the map, fire accepts, the applicant is told,
     * joins (the player's team gets it) and its application ends.
     */
    @Test
    public void applicationIsPutToTheLeaderWhoAcceptsIt() throws Exception {
        LoginTest.enterGameServer("team5");
        LoginTest.createRole("TeamE", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        TeamList team = TeamList.getInstance();
        try (OtherRole member = new OtherRole("team6", "TeamF")) {
            // F2, 3, 1: the players in the world; fire: the other's menu, 组队; it accepts
            ChatExtrasTest.keys(world, "]31");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            // Down twice and fire picks the third entry.
            ChatExtrasTest.keys(world, "FDDF");
            member.await(0x0903);
            ChatExtrasTest.close(world);
            member.send(0x0904, 0, new byte[0]);
            ShopTest.play(world, () -> team.getCount() == 2);
            try (OtherRole applicant = new OtherRole("team7", "TeamG")) {
                // The applicant applies first, and its prompt then waits on the player's map.
                applicant.send(0x0968, 0, new byte[] {0});
                applicant.await(0x0969);
                awaitPrompt(world);
                ShopTest.press(world, 5, 8, 1);
                // Fire accepts, and the applicant learns the leader's name.
                assertEquals("TeamE", applicant.await(0x0947).readUTF());
                assertEquals(0, applicant.kind);
                applicant.await(0x0971);
                ShopTest.play(world, () -> team.getCount() == 3);
                // The member already in the team is told the applicant's id.
                assertEquals(applicant.id, member.await(0x0909).readInt());
            }
        }
    }

    /**
     * In a team of three led by another role, the leader leaves: the player is first told the
     * leader is gone, then that it is the new leader, and its team list marks it leading.
     */
    @Test
    public void whenTheLeaderLeavesThePlayerIsMarkedTheNewLeader() throws Exception {
        LoginTest.enterGameServer("team8");
        LoginTest.createRole("TeamH", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        TeamList team = TeamList.getInstance();
        try (OtherRole leader = new OtherRole("team9", "TeamI");
                OtherRole third = new OtherRole("team10", "TeamJ")) {
            // the other invites the player, whose prompt waits on the map: fire accepts
            leader.send(0x0900, 0, ByteBuffer.allocate(4).putInt(roleId).array());
            awaitPrompt(world);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> team.getCount() == 2);
            leader.send(0x0900, 0, ByteBuffer.allocate(4).putInt(third.id).array());
            third.await(0x0903);
            third.send(0x0904, 0, new byte[0]);
            ShopTest.play(world, () -> team.getCount() == 3);
            assertEquals(leader.id, team.findLeader().id);
            // the leader leaves: the player, first of the members left, leads
            leader.send(0x0914, 0, new byte[0]);
            // This waits for the leader to be set as well, because the departure comes before the
            // new leader arrives.
            ShopTest.play(world, () -> team.getCount() == 2 && team.findLeader() != null);
            assertEquals(roleId, team.findLeader().id);
        }
    }

    /**
     * In the players' list, the other's combat entry sends its request at once: the option list
     * is taken off the stack for the request screen, so once that closes it is there once, the
     * relation list under it.
     */
    @Test
    public void combatRequestFromThePlayersListLeavesTheOptionListOnce() throws Exception {
        LoginTest.enterGameServer("team11");
        LoginTest.createRole("TeamK", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(roleId);
        try (OtherRole other = new OtherRole("team12", "TeamL")) {
            ChatExtrasTest.keys(world, "]31");
            ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
            // fire: the other's menu, its combat entry (the fifth), fire on its first; fire closes the request
            ChatExtrasTest.keys(world, "FDDDDFFF");
            assertEquals(107, BattleState.getInstance().getCurrent().getState());
            // The stack is private, so reflection reads it to count the screens.
            Field f = ScreenManager.class.getDeclaredField("stack");
            f.setAccessible(true);
            Vector<?> stack = (Vector<?>) f.get(ScreenManager.getInstance());
            // Two screens remain: the relation list under the option list.
            assertEquals(2, stack.size());
            // The option list is on top, and only once.
            assertEquals(OptionMenu.getList(), stack.lastElement());
            ChatExtrasTest.close(world);
        }
    }

    /** Plays until a prompt waits among the world's effects, which take the fire key first. */
    static void awaitPrompt(GameStateManager world) throws Exception {
        // The effects are private, so reflection reads them. The same list is checked on every
        // frame.
        Field effects = EffectManager.class.getDeclaredField("effects");
        effects.setAccessible(true);
        ByteList waiting = (ByteList) effects.get(EffectManager.getInstance());
        ShopTest.play(world, () -> waiting.size() > 0);
    }
}
