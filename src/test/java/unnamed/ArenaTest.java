package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The events, rewards and arena over the real connection, world and screens, against the
 * stand-in server: the NPCs below the place of start open them from their menus.
 */
public class ArenaTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /**
     * Enters the world with a new role, then walks down a row and along it to the tile column
     * given, beside the NPC below it; the fire key opens that NPC's menu.
     */
    static GameStateManager enterBeside(String account, String role, int column) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ShopTest.walk(world, 6, () -> player.getY() > 350);
        if (column < 15) {
            ShopTest.walk(world, 2, () -> player.getX() < column * 16 + 16);
        } else if (column > 15) {
            ShopTest.walk(world, 5, () -> player.getX() >= column * 16);
        }
        ShopTest.press(world, 5, 8, 1);
        return world;
    }

    /**
     * The mercenary leader's second entry: the event running now, its details paged, the lists
     * of events and an entry's rules (an id above 127 kept whole); then back to the world.
     */
    @Test
    public void theEventScreenShowsTheRunningEventItsDetailsAndTheListsRules() throws InterruptedException {
        GameStateManager world = enterBeside("arena1", "ArenaEv", 13);
        assertEquals("佣兵头领", Screen.getContext().getName());
        ShopTest.press(world, 6, '2', 1);
        Screen events = BattleState.getInstance().getScene().getNext();
        assertTrue(events instanceof ActivityScreen);
        ShopTest.play(world, () -> events.getState() == 110);
        GuildDetailPacket session = MessageRouter.getEventHandler();
        assertEquals(201, session.level);
        // fire on the first button: the details, closed again with fire
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> events.getState() == 113);
        assertTrue(session.extraInfo.startsWith(session.name));
        ShopTest.press(world, 5, 8, 1);
        // down to the second button: the lists; fire enters the first, fire on its first row
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> events.getState() == 111);
        assertEquals(2, session.memberCount);
        session.rules = null;
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> session.rules != null);
        assertEquals("与其他玩家在竞技场比武，胜者得竞技积分。", session.rules);
        for (int i = 0; i < 8 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }
}
