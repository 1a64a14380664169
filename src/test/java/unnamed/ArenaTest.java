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
        // Opens the connection as ShopTest does. The tests share it, and each one enters with its
        // own account.
        ShopTest.connect();
    }

    /**
     * Enters the world with a new role, then walks down a row and along it to the tile column
     * given, beside the NPC of that name below it; the fire key opens its menu.
     */
    static GameStateManager enterBeside(String account, String role, int column, String npc)
            throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // Action 6 moves the role down until it is below y 350, which is the row the NPCs stand
        // on.
        ShopTest.walk(world, 6, () -> player.getY() > 350);
        // Tiles are 16 pixels wide. For column 13 the role walks left until x < 224, which is
        // inside that tile (208 to 223). For column 17 it walks right until x >= 272.
        if (column < 15) {
            ShopTest.walk(world, 2, () -> player.getX() < column * 16 + 16);
        } else if (column > 15) {
            ShopTest.walk(world, 5, () -> player.getX() >= column * 16);
        }
        ShopTest.press(world, 5, 8, 1);
        // The context's name shows that the menu opened belongs to the expected NPC, not to a
        // neighbour.
        assertEquals(npc, Screen.getContext().getName());
        return world;
    }

    /** The NPC menu's entry of that digit: its screen, once in the state given. */
    static Screen entry(GameStateManager world, int digit, int state) throws InterruptedException {
        // The key code is the digit's character, so digit 2 sends 50.
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[digit], '0' + digit, 1);
        // The screen the entry opened is the one stacked next on the scene.
        Screen screen = BattleState.getInstance().getScene().getNext();
        ShopTest.play(world, () -> screen.getState() == state);
        return screen;
    }

    /** The fire key, then frames until the screen is in the state given. */
    static void fire(GameStateManager world, Screen screen, int state) throws InterruptedException {
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> screen.getState() == state);
    }

    /**
     * The mercenary leader's second entry: the event running now, its details paged, the lists
     * of events and an entry's rules (an id above 127 kept whole); then back to the world.
     */
    @Test
    public void theEventScreenShowsTheRunningEventItsDetailsAndTheListsRules() throws InterruptedException {
        GameStateManager world = enterBeside("arena1", "ArenaEv", 13, "佣兵头领");
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
        Screen events = BattleState.getInstance().getScene().getNext();
        assertTrue(events instanceof ActivityScreen);
        ShopTest.play(world, () -> events.getState() == 110);
        GuildDetailPacket session = MessageRouter.getEventHandler();
        // 201 does not fit a signed byte. A sign-extended read would give -55, so this check
        // catches the id being cut.
        assertEquals(201, session.level);
        // fire on the first button: the details, closed again with fire
        fire(world, events, 113);
        // The details text opens with the event's name.
        assertTrue(session.extraInfo.startsWith(session.name));
        ShopTest.press(world, 5, 8, 1);
        // down to the second button: the lists; fire enters the first, fire on its first row
        ShopTest.press(world, 1, 6, 1);
        fire(world, events, 111);
        assertEquals(2, session.memberCount);
        // Cleared so that the wait below sees the reply to this request, not an earlier value.
        session.rules = null;
        // The first fire enters the list and the second fires on its first row.
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> session.rules != null);
        assertEquals("与其他玩家在竞技场比武，胜者得竞技积分。", session.rules);
        MenuTest.close(world, new int[0]);
    }

    /**
     * The guild steward's exchange code (any case) and its rewards, listed, described and claimed:
     * their items are in the client's bag at once, as in the bag the stand-in keeps, which the next
     * entry brings; a code used once is refused.
     */
    @Test
    public void aCodeAndAClaimedRewardPutTheirItemsIntoTheBag() throws InterruptedException {
        GameStateManager world = enterBeside("arena2", "ArenaRw", 15, "帮会总管");
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        int bagSize = ItemManager.getInstance().size();
        UnitCommand rewards = MessageRouter.getResourceHandler();
        // the exchange code (any case) as the code form (3, a text box the test device cannot show)
        // sends it at the NPC's tile, twice
        for (String outcome : new String[] {"兑换成功，获得精钢剑。", "这个兑换码已经用过了。"}) {
            // Reset on each round so the wait sees this sending's answer. The second sending is
            // refused because the code has been used.
            rewards.hasSourceTitle = false;
            NetMessage code = new NetMessage();
            code.setId(1352);
            // The code goes with the NPC's tile position, as the code form sends it.
            code.writeShort(Screen.getContext().getX());
            code.writeShort(Screen.getContext().getY());
            // A mixed-case code, because the code is accepted in any case.
            code.writeBytes(TimedNode.toUtf8WithLength("abcde12345FGHIJ"));
            rewards.writeTo(code);
            ShopTest.play(world, () -> rewards.hasSourceTitle);
            assertEquals(outcome, rewards.sourceDesc);
        }
        // 2: the rewards, the first one's description, claimed
        Screen list = entry(world, 2, 101);
        // The list holds two rewards.
        assertEquals(2, rewards.sourceRank);
        fire(world, list, 110);
        assertEquals("成长礼包：铁剑一把。", rewards.sourceText);
        fire(world, list, 103);
        assertEquals("铁剑", rewards.aliasSource);
        // any key gives the world back, and the player (held while the menu was open) with it
        ShopTest.press(world, 5, 8, 1);
        // State 1 is the world.
        assertEquals(1, world.getState());
        assertTrue(GameWorld.getInstance().getPlayer().isActive());
        // the screens left as they are; the next entry brings the bag the client shows
        BagTest.keptAsTheStandInKeepsIt(roleId);
        // Two more entries than at the start: one from the code and one from the claimed reward.
        assertEquals(bagSize + 2, ItemManager.getInstance().size());
        assertTrue(ItemManager.getInstance().findByType((short) 11) != null);
        assertTrue(ItemManager.getInstance().findByType((short) 13) != null);
    }

    /**
     * The arena master: signing up (2) puts the role on the arena's ranking of wins (6), with its
     * own place below; leaving (4) is answered; then back to the world.
     */
    @Test
    public void aRoleSignedUpForTheArenaIsOnItsRanking() throws InterruptedException {
        GameStateManager world = enterBeside("arena3", "ArenaFt", 17, "竞技场主");
        ClassInfo arena = MessageRouter.getSignHandler();
        entry(world, 2, 101);
        // Signing up is answered with a text, so no screen needs to be waited on.
        assertEquals("你已报名竞技场，请等待对手。", arena.rewardsA);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[6], '6', 1);
        Screen ranking = BattleState.getInstance().getScene().getNext();
        // ArenaScreen serves more than one list; type 0 is the ranking.
        assertTrue(ranking instanceof ArenaScreen && ranking.getType() == 0);
        ShopTest.play(world, () -> ranking.getState() == 102);
        ServerMessage rows = MessageRouter.getChannelHandler();
        assertTrue(rows.shortA > 0);
        // The new role is in the last row. For example, shortA 3 puts it at namesI[2].
        assertEquals("ArenaFt", rows.namesI[rows.shortA - 1]);
        // The right soft key (22) closes the ranking.
        ShopTest.press(world, 22, 22, 1);
        // 4: leave the arena, answered in a box
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
        // The answer to leaving comes in a message box, so the test waits for that box before
        // reading the text.
        ShopTest.play(world, () -> BattleState.getInstance().getScene().getNext() instanceof MessageScreen);
        assertEquals("你已退出竞技场。", arena.debugLine);
        MenuTest.close(world, new int[0]);
    }

    /**
     * The events envoy: its event prizes (2) listed and one claimed (answered in a box, once), the
     * ring (6), its champion among the roles signed up for the arena, and a gift (8) claimed,
     * its answer shown.
     */
    @Test
    public void theEventsEnvoyGivesAPrizeOnceAndShowsTheRing() throws InterruptedException {
        GameStateManager world = enterBeside("arena4", "ArenaEn", 20, "活动使者");
        ClassInfo envoy = MessageRouter.getSignHandler();
        Screen prizes = entry(world, 2, 101);
        // One prize is listed.
        assertEquals(1, envoy.innerCount);
        fire(world, prizes, 110);
        assertEquals("领取成功，获得皮甲。", envoy.ownerName);
        ShopTest.press(world, 22, 22, 1);
        // listed again: nothing left to claim
        Screen again = entry(world, 2, 101);
        // On the second listing, innerKind 1 stands for nothing left to claim.
        assertEquals(1, envoy.innerKind);
        ShopTest.press(world, 22, 22, 1);
        // 6: the ring
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[6], '6', 1);
        Screen ring = BattleState.getInstance().getScene().getNext();
        assertTrue(ring instanceof RelationScreen2);
        ShopTest.play(world, () -> ring.getState() == 101);
        // "无" is shown when no role is signed up, and otherwise the first name is shown.
        assertEquals(envoy.permittedCount == 0 ? "无" : envoy.permittedNames[0], envoy.permittedName);
        // 8: the gifts, the first claimed: its answer in a box
        ShopTest.press(world, 22, 22, 1);
        Screen gifts = entry(world, 8, 101);
        UnitCommand rewards = MessageRouter.getResourceHandler();
        assertEquals(1, rewards.aliasCode);
        fire(world, gifts, 103);
        assertEquals("领取成功，获得治疗药剂。", rewards.aliasText);
        MenuTest.close(world, new int[0]);
    }
}
