package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Death and the battles over the real connection, world and screens, against the stand-in server:
 * the wolf below the place of entry kills the role, the death screen revives it at the start.
 */
public class BattleTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /**
     * Walked down to the wolf, the role is bitten to death; the death screen's tombstone plays,
     * the right soft key revives it at the revive point: the map is entered again at the start and
     * the role is alive.
     */
    @Test
    public void killedRoleIsRevivedAtTheStart() throws InterruptedException {
        LoginTest.enterGameServer("battle1");
        LoginTest.createRole("BtlDie", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        short startY = player.getY();
        // the down arrow held down to the wolf's row, the left arrow until the wolf comes
        Teammate wolf = (Teammate) GameWorld.getInstance().getSprite(2);
        TimedEventQueue.enqueue(0, 6);
        ShopTest.play(world, () -> player.getY() >= wolf.mapY);
        TimedEventQueue.getLast().linked = true;
        TimedEventQueue.enqueue(0, 2);
        ShopTest.play(world, () -> wolf.getMovement().getState() != MovementController.HOME);
        TimedEventQueue.getLast().linked = true;
        // bitten to death, the death screen opens, the tombstone plays and the choice is offered
        ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof ReviveScreen);
        ReviveScreen death = (ReviveScreen) BattleState.getInstance().getScene();
        assertTrue(player.P());
        ShopTest.play(world, () -> death.state == 0);
        // the right soft key: at the revive point
        ShopTest.press(world, 22, 22, 1);
        ShopTest.play(world, () -> world.getState() == 1 && player.isActive());
        assertEquals(startY, player.getY());
        assertTrue(player.getCurrentHp() > 0);
    }

    /**
     * With the sword worn (from the bag, as BagTest wears it), the left soft key's auto-fight
     * entry opens its screen; its left soft key asks, again confirms, and the stand-in's answer
     * turns the auto-fight on; the same entry turns it off.
     */
    @Test
    public void autoFightStartsWithAWeaponWorn() throws InterruptedException {
        LoginTest.enterGameServer("battle2");
        LoginTest.createRole("BtlAuto", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        world.transitionTo((byte) 2);
        BattleState.getInstance().setScene(new BagScreen());
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> Settings.getInstance().getHandState() == 1);
        ShopTest.press(world, 22, 22, 3);
        // left soft key, 6: the auto-fight screen, which waits for its texts
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 2, '6', 1);
        AutoFightScreen auto = (AutoFightScreen) top();
        ShopTest.play(world, () -> auto.getState() == 101);
        // no skills set: the left soft key, and again to confirm
        ShopTest.press(world, 21, 21, 2);
        ShopTest.play(world, () -> player.isAutoFight());
        assertEquals(1, world.getState());
        // the entry again turns it off; the right soft key closes the menu
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 2, '6', 1);
        assertTrue(!player.isAutoFight());
        ShopTest.press(world, 22, 22, 1);
        assertEquals(1, world.getState());
    }

    /**
     * The right soft key's chat, its tab 2, the left soft key's menu: the battle record asks
     * the stand-in and shows its panel, whose left soft key opens its list of opponents; back, the
     * reward query shows the stand-in's text.
     */
    @Test
    public void battleRecordAndItsRewardsAreShown() throws InterruptedException {
        LoginTest.enterGameServer("battle3");
        LoginTest.createRole("BtlRes", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ClassInfo results = MessageRouter.getSignHandler();
        openChat(world, 2);
        // the menu's third entry: the record
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 1);
        BattleResultScreen record = (BattleResultScreen) top();
        ShopTest.play(world, () -> record.getState() == 101);
        assertEquals("战绩：胜0场，负0场。", results.memberHead);
        ShopTest.press(world, 21, 21, 1);
        assertTrue(top() instanceof PlayerMenuScreen);
        ShopTest.press(world, 22, 22, 2);
        assertTrue(top() instanceof ChannelScreen);
        // back in the menu, two entries down: the rewards
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> top() instanceof MessageScreen);
        assertEquals("胜0场，暂无可领取的奖励。", results.enclosingName);
        MenuTest.close(world);
    }

    /**
     * Another role's line on the world channel: the fire key on its name offers the view, whose
     * role entry shows that role's equipment (the stand-in's page of it) and whose mercenary
     * entry the stand-in's text.
     */
    @Test
    public void otherRoleSeenFromItsChatLine() throws Exception {
        LoginTest.enterGameServer("battle4");
        LoginTest.createRole("BtlView", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // the channels emptied of earlier tests' lines (as the world's exit empties them)
        ChannelScreen.getInstance().resetAll();
        // the rival a 猎人 (class 5), its attribute page's camp icon from its camp
        try (OtherRole rival = new OtherRole("battle4b", "BtlSeen", (byte) 5)) {
            ChannelScreen chat = openChat(world, 1);
            // its line on the world channel (kind 1): no flag, the text
            java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
            line.write(0);
            line.write(OtherRole.body("hello"));
            rival.send(0xee02, 1, line.toByteArray());
            ServerMessage view = MessageRouter.getChannelHandler();
            java.lang.reflect.Field field = ChannelScreen.class.getDeclaredField("channels");
            field.setAccessible(true);
            Channel world1 = ((Channel[]) field.get(chat))[1];
            ShopTest.play(world, () -> world1.size() > 0);
            // down to the newest line's name, fire: the popup, its third entry: the view
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 1, 6, 2);
            ShopTest.press(world, 5, 8, 1);
            assertTrue(top() instanceof BattleFlowScreen);
            // the role: its equipment page
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> view.battleInfo != null && view.battleInfo.result.statD.name.equals("BtlSeen"));
            assertEquals(rival.id, view.battleInfo.result.statD.id);
            // the rival adds 2 to its strength, learns its first skill and binds it to key 1; right:
            // the second tab's question, fire: its attributes, bound skill and skill tree
            rival.send(0x0202, 0, new byte[] {0, 2, 0, 0, 0, 0, 0, 0});
            rival.await(0x0203);
            rival.send(0x0406, 0, new byte[] {0, 1});
            rival.await(0x0407);
            rival.send(0x0404, 0, new byte[] {0, 0, 1});
            rival.await(0x0405);
            ShopTest.press(world, 2, 5, 1);
            ShopTest.play(world, () -> view.flagX == 2 && !view.hasWordFlag);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> view.secondaryMapInfo != null && "BtlSeen".equals(view.secondaryMapInfo.name));
            assertEquals(12, view.secondaryMapInfo.strength);
            assertEquals(1, view.itemSlots[0].id);
            assertEquals(1, view.skillGrid[0][0].level);
            assertEquals(20, view.skillGrid[1][9].id);
            // back in the view's menu, its second entry: the mercenary
            ShopTest.press(world, 22, 22, 1);
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> "BtlSeen没有佣兵。".equals(view.wordA));
            // the rival hires one at the leader's tile and puts its sword on it: now it is seen
            rival.send(0x0f02, 0, new byte[] {0, 12, 0, 23, 0, 1, 1});
            rival.await(0x0f03);
            rival.send(0x0f22, 0, new byte[] {0, 1, 2});
            rival.await(0x0f23);
            // the armour the rival itself wears is not in its bag: the mercenary is refused it (2)
            rival.send(0x0306, 0, new byte[] {0, 2, 4});
            rival.await(0x0307);
            rival.send(0x0f22, 0, new byte[] {0, 2, 4});
            rival.await(0x0f23);
            assertEquals(2, rival.kind);
            ShopTest.press(world, 5, 8, 2);
            ShopTest.play(world, () -> view.flagX == 2 && !view.hasWordFlag);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> view.npcInfo != null && "佣兵".equals(view.npcInfo.nickname));
            assertEquals("木剑", view.npcInfo.getEquipment().getSlot((byte) 2).getName());
            // right to its stats page, fire twice: the view stays on its tab bar (102) and opens
            // no rename of the player's own mercenary (its name row 99, its menu 98)
            java.lang.reflect.Field shown = BattleFlowScreen.class.getDeclaredField("reviveView");
            shown.setAccessible(true);
            Screen mercenary = (Screen) shown.get(top());
            ShopTest.press(world, 2, 5, 1);
            ShopTest.press(world, 5, 8, 1);
            assertEquals(102, mercenary.getState());
            ShopTest.press(world, 5, 8, 1);
            assertEquals(102, mercenary.getState());
            ShopTest.press(world, 22, 22, 1);
        }
        for (int i = 0; i < 8 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }

    /**
     * Another role in sight: the '#' key's player menu, its sixth entry's submenu, its second
     * action (the guild invite, refused with a text for a role with no guild); fire closes the
     * text back to the submenu, and the world is no longer held busy behind the menu, which the
     * right soft key then closes.
     */
    @Test
    public void aSubmenuActionFromThePlayerMenuGivesTheWorldBack() throws Exception {
        LoginTest.enterGameServer("battle9");
        LoginTest.createRole("BtlInv", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        try (OtherRole rival = new OtherRole("battle9b", "BtlInvd")) {
            display();
            ShopTest.play(world, () -> MapMonster.highlighted);
            ShopTest.press(world, 35, 35, 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[6], '6', 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
            ShopTest.press(world, 5, 8, 1);
            java.lang.reflect.Field busy = GameStateManager.class.getDeclaredField("busy");
            busy.setAccessible(true);
            assertEquals(false, busy.get(world));
            MenuTest.close(world);
        }
    }

    /**
     * Another role in sight: the '#' key (bound to the player menu) on it, the challenge of its
     * fourth entry, put to that role, which accepts; the stand-in starts the battle on both
     * clients, the canvas loads it and asks for the first turn, and each turn is played from both
     * roles' attacks, the challenger's first, its text sent to both.
     */
    @Test
    public void challengedRoleIsFoughtInATurnBattle() throws Exception {
        LoginTest.enterGameServer("battle5");
        LoginTest.createRole("BtlDuel", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        try (OtherRole rival = new OtherRole("battle5b", "BtlFoe")) {
            // three attacks of 40 take the other role's 100 points before its third: the end
            assertEquals(3, fight(world, rival));
            assertEquals("BtlDuel攻击BtlFoe，造成40点伤害。", BattleCanvas.getInstance().script.text);
            assertEquals(player.getId(), BattleCanvas.getInstance().getActiveUnit().ownerId);
            // the other client: the same turns' texts, and its end, lost
            rival.await(0x1019);
            DataInputStream second = rival.await(0x1019);
            second.readByte();
            assertEquals("BtlDuel攻击BtlFoe，造成40点伤害。BtlFoe攻击BtlDuel，造成40点伤害。", second.readUTF());
            DataInputStream end = rival.await(0x1025);
            end.readByte();
            assertEquals("战斗失败", end.readUTF());
            leave(world);
            assertTrue(player.isActive());
        }
    }

    /**
     * The other role challenges the player: the group kind is refused with a text; the 切磋 waits
     * on the player's map as a prompt, whose right soft key refuses it (the challenger told), and
     * fire accepts the next: both clients in the battle, the player at the other side's code; a
     * turn from each (the challenger defends, the player's attack halved, the text to both), a
     * second such turn's text held on screen while no time passes, then the challenger flees and
     * the player wins.
     */
    @Test
    public void challengeOfAnotherRoleIsRefusedThenAccepted() throws Exception {
        LoginTest.enterGameServer("battle7");
        LoginTest.createRole("BtlAsked", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        LoginTest.enterWorld(roleId);
        display();
        try (OtherRole rival = new OtherRole("battle7b", "BtlAsker")) {
            byte[] id = {(byte) (roleId >> 24), (byte) (roleId >> 16), (byte) (roleId >> 8), (byte) roleId};
            rival.send(0x1000, 2, id);
            assertEquals("无法发起群体战斗。", rival.await(0x1005).readUTF());
            rival.send(0x1000, 1, id);
            TeamTest.awaitPrompt(world);
            ShopTest.press(world, 22, 22, 1);
            assertEquals("BtlAsked拒绝了你的切磋请求。", rival.await(0x1005).readUTF());
            rival.send(0x1000, 1, id);
            TeamTest.awaitPrompt(world);
            ShopTest.press(world, 5, 8, 1);
            DataInputStream start = rival.await(0x1017);
            assertEquals(2, start.readByte());
            assertEquals(0, start.readByte());
            start.readShort();
            assertEquals(rival.id, start.readInt());
            ShopTest.play(world, () -> world.getState() == 3 && canvasState() == 3);
            assertEquals(50, BattleCanvas.getInstance().getActiveUnit().code);
            // the challenger defends, the player attacks: both see both moves
            assertEquals(1, turns(world, rival, 4, 1));
            String text = "BtlAsker防御。BtlAsked攻击BtlAsker，造成20点伤害。";
            assertEquals(text, BattleCanvas.getInstance().script.text);
            DataInputStream result = rival.await(0x1019);
            result.readByte();
            assertEquals(text, result.readUTF());
            // it defends again: while no time passes, the turn's text stays on screen
            long frame = com.evrabex.GameLoop.elapsed;
            com.evrabex.GameLoop.elapsed = 0;
            Portrait shown = BattleCanvas.getInstance().script;
            ShopTest.play(world, () -> BattleActionMenu.getInstance().state == 1);
            rival.send(0x1018, 0, new byte[] {4, -1});
            ShopTest.press(world, 5, 8, 1);
            int[] frames = {0};
            ShopTest.play(world, () -> BattleCanvas.getInstance().script != shown && ++frames[0] >= 30);
            assertEquals(4, canvasState());
            assertEquals(text, ResultPanel.getInstance().text);
            com.evrabex.GameLoop.elapsed = frame;
            // it flees: the player's battle ends, won
            assertEquals(1, turns(world, rival, 3, 1));
            assertEquals("BtlAsker逃跑了。", BattleCanvas.getInstance().script.text);
            DataInputStream end = rival.await(0x1025);
            end.readByte();
            assertEquals("战斗失败", end.readUTF());
            leave(world);
        }
    }

    /**
     * The challenge of the other role standing with the player, which it receives and accepts,
     * and fire (the attack) each turn until the battle ends, the other role attacking too; the turns.
     */
    static int fight(GameStateManager world, OtherRole rival) throws Exception {
        display();
        // the next position report brings the other role, standing at the start with the player
        ShopTest.play(world, () -> MapMonster.highlighted);
        // '#': the player menu on it; its fifth entry, then its first: the challenge
        ShopTest.press(world, 35, 35, 1);
        assertTrue(top() instanceof BattleMenuScreen);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[5], '5', 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[1], '1', 1);
        // the other role's prompt: the challenger's name (a 切磋, kind 1); it accepts
        assertEquals(GameWorld.getInstance().getPlayer().getProfile().name, rival.await(0x1001).readUTF());
        assertEquals(1, rival.kind);
        rival.send(0x1002, 1, new byte[] {0});
        // the battle loads and the first turn comes: the player's unit takes the command
        return turns(world, rival, 1, 5);
    }

    /** The battle loaded and its first turn come, fire (the attack) each turn to the end; the turns. */
    static int turns(GameStateManager world) throws Exception {
        return turns(world, null, 0, 5);
    }

    /**
     * The battle loaded and its turn come, fire (the attack) each turn to the end or for the turns
     * given, the other role (if any) giving its command of that kind each turn first; the turns.
     */
    static int turns(GameStateManager world, OtherRole rival, int move, int most) throws Exception {
        // frames of 100 ms: each turn's result stays on screen for its time
        long frame = com.evrabex.GameLoop.elapsed;
        com.evrabex.GameLoop.elapsed = 100;
        ShopTest.play(world, () -> world.getState() == 3 && canvasState() == 3);
        // each turn fire for the attack, on the one other unit, until the battle ends
        int turns = 0;
        BattleCanvas canvas = BattleCanvas.getInstance();
        while (canvasState() == 3 && turns < most) {
            Portrait shown = canvas.script;
            ShopTest.play(world, () -> BattleActionMenu.getInstance().state == 1);
            if (rival != null) {
                rival.send(0x1018, 0, new byte[] {(byte) move, -1});
            }
            ShopTest.press(world, 5, 8, 1);
            // the turn's result, then the next turn (or the end)
            ShopTest.play(world, () -> canvas.script != shown && (canvasState() == 3 || canvasState() >= 6
                    || world.getState() != 3));
            turns++;
        }
        com.evrabex.GameLoop.elapsed = frame;
        return turns;
    }

    /** The end's message leaves after its time (frames of 100 ms) for the map, entered again. */
    static void leave(GameStateManager world) throws InterruptedException {
        long frame = com.evrabex.GameLoop.elapsed;
        com.evrabex.GameLoop.elapsed = 100;
        ShopTest.play(world, () -> world.getState() == 1);
        com.evrabex.GameLoop.elapsed = frame;
    }

    /**
     * The offline auto-fight's settings, opened from the entry menu (the right soft key, 1, 5): the
     * stand-in's offer of lengths and prices, its help (down, fire), and the longest length (up,
     * right twice, fire, confirmed) refused for the coupons it costs.
     */
    @Test
    public void offlineSettingsShowTheOfferAndRefuseWhatTheCouponsDoNotCover() throws InterruptedException {
        LoginTest.enterGameServer("battle6");
        LoginTest.createRole("BtlOff", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        MenuTest.open(world, new int[] {22, 1, 5});
        ShopTest.play(world, () -> QuestTest.showing(OfflineSettingsScreen.class, 101));
        Screen offline = BattleState.getInstance().getCurrent();
        ServerInfo offer = MessageRouter.getItemHandler();
        assertEquals(3, offer.infoCount);
        assertEquals(100, offer.infoId);
        assertEquals(20, offer.infoValues[0]);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> offline.getState() == 103);
        assertTrue(offer.name.startsWith("离线挂机"));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 3, '2', 1);
        ShopTest.press(world, 2, 5, 2);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.play(world, () -> offline.getState() == 103);
        assertEquals("金券不足，需要120金券。", offer.infoTitle);
        ShopTest.press(world, 5, 8, 1);
        MenuTest.close(world);
    }

    /** The MIDlet's display, which the battle shows its canvas on (a plain run has no MIDlet). */
    static void display() throws ReflectiveOperationException {
        java.lang.reflect.Constructor<javax.microedition.lcdui.Display> display =
                javax.microedition.lcdui.Display.class.getDeclaredConstructor();
        display.setAccessible(true);
        java.lang.reflect.Field field = com.evrabex.MainMidlet.class.getDeclaredField("display");
        field.setAccessible(true);
        field.set(null, display.newInstance());
    }

        /** The right soft key's chat (2), then the arrows to the tab (the screen keeps its tab). */
    static ChannelScreen openChat(GameStateManager world, int tab) throws InterruptedException {
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 3, '2', 1);
        ChannelScreen chat = ChannelScreen.getInstance();
        for (int i = 0; i < 6 && chat.getSelectedChannel() != tab; i++) {
            ShopTest.press(world, chat.getSelectedChannel() < tab ? 2 : 0, chat.getSelectedChannel() < tab ? 5 : 2, 1);
        }
        return chat;
    }

    /** The battle canvas's state (3: the player's command). */
    static byte canvasState() {
        try {
            java.lang.reflect.Field field = BattleCanvas.class.getDeclaredField("state");
            field.setAccessible(true);
            return field.getByte(BattleCanvas.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen on top of the world's chain of screens. */
    static Screen top() {
        Screen screen = BattleState.getInstance().getScene();
        while (screen != null && screen.getNext() != null) {
            screen = screen.getNext();
        }
        return screen;
    }
}
