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

    /**
     * The guild steward's exchange code (any case) and its rewards, listed, described and claimed:
     * their items are in the bag the stand-in keeps, which the next entry brings; a code used
     * once is refused.
     */
    @Test
    public void aCodeAndAClaimedRewardPutTheirItemsIntoTheBag() throws InterruptedException {
        GameStateManager world = enterBeside("arena2", "ArenaRw", 15);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        int bagSize = ItemManager.getInstance().size();
        assertEquals("帮会总管", Screen.getContext().getName());
        UnitCommand rewards = MessageRouter.getResourceHandler();
        // the exchange code (any case) as the code form (3, a text box the test device cannot show)
        // sends it at the NPC's tile, twice
        for (String outcome : new String[] {"兑换成功，获得精钢剑。", "这个兑换码已经用过了。"}) {
            rewards.hasSourceTitle = false;
            NetMessage code = new NetMessage();
            code.setId(1352);
            code.writeShort(Screen.getContext().getX());
            code.writeShort(Screen.getContext().getY());
            code.writeBytes(TimedNode.toUtf8WithLength("abcde12345FGHIJ"));
            rewards.writeTo(code);
            ShopTest.play(world, () -> rewards.hasSourceTitle);
            assertEquals(outcome, rewards.sourceDesc);
        }
        // 2: the rewards, the first one's description, claimed
        ShopTest.press(world, 6, '2', 1);
        Screen list = BattleState.getInstance().getScene().getNext();
        ShopTest.play(world, () -> list.getState() == 101);
        assertEquals(2, rewards.sourceRank);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> list.getState() == 110);
        assertEquals("成长礼包：铁剑一把。", rewards.sourceText);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> list.getState() == 103);
        assertEquals("铁剑", rewards.aliasSource);
        // any key gives the world back, and the player (held while the menu was open) with it
        ShopTest.press(world, 5, 8, 1);
        assertEquals(1, world.getState());
        assertTrue(GameWorld.getInstance().getPlayer().isActive());
        // the screens left as they are, let go as MenuTest does; the next entry brings the bag
        BattleState.getInstance().reset();
        LoginTest.enterWorld(roleId);
        assertEquals(bagSize + 2, ItemManager.getInstance().size());
        assertTrue(ItemManager.getInstance().findByType((short) 21) != null);
        assertTrue(ItemManager.getInstance().findByType((short) 23) != null);
    }
}
