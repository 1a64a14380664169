package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bounty board over the real connection, world and screens, against the stand-in server:
 * beside the bounty envoy a bounty published on another role is on the board with its details,
 * among the poster's own bounties (drawn as the phone draws, where a text must not be null) and
 * its cost out of the poster's purse; a bounty whose target is beaten in a player battle is the
 * winner's card, which it claims.
 */
public class BountyTest {

    /** The screens' frames drawn as MIDP draws text: a null string throws. */
    private static MenuTest.FlatGraphics phone;

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
        phone = new MenuTest.FlatGraphics() {
            public void drawString(String s, int x, int y, int anchor) {
                // Calling toString on the text makes a null string throw NullPointerException, as
                // MIDP drawing does.
                super.drawString(s.toString(), x, y, anchor);
            }
        };
    }

    @Test
    public void aPublishedBountyIsListedDetailedAndAmongThePostersOwn() throws InterruptedException {
        LoginTest.enterGameServer("bounty1");
        LoginTest.createRole("BountyT", (byte) 1, (byte) 1);
        LoginTest.createRole("BountyP", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        // ids[1] is the second role created, BountyP, the poster; BountyT is only the target.
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[1]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // down a row, left beside the bounty envoy, fire: its menu
        ShopTest.walk(world, 6, () -> player.getY() > 350);
        ShopTest.walk(world, 2, () -> player.getX() < 176);
        ShopTest.press(world, 5, 8, 1);
        assertEquals("悬赏使者", Screen.getContext().getName());
        // a bounty of 300 money on the other role, as the publish screen (3; its name is typed
        // into a text box the test device cannot show) sends it
        InventoryMessage board = MessageRouter.getPetHandler();
        // The tile sent is the envoy's own, read from its screen.
        publish(world, Screen.getContext().getX(), Screen.getContext().getY(), "BountyT", 300);
        assertEquals(0, board.typeB);
        // 700 is the starting 1000 less the 300 of the bounty.
        ShopTest.play(world, () -> player.getMoney() == 700);
        // 2: the board, the bounty on top; down into the list, fire: its details
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
        Screen list = BattleState.getInstance().getScene().getNext();
        ShopTest.play(world, () -> list.getState() == 102);
        assertEquals("BountyT", board.slotsJ[0].name);
        assertEquals("BountyP", board.slotsJ[0].label);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> list.getNext() instanceof MessageScreen);
        assertTrue(board.recordN.getText().endsWith("说明: 悬赏测试"));
        // the details closed, back to the tabs, right: the poster's own bounties
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 2, 5, 1);
        // Right replaces the list, so the new tab's screen is reached through the list's previous
        // screen.
        Screen own = list.getPrevious().getNext();
        assertTrue(own instanceof TradeScene && own.getType() == 2);
        ShopTest.play(world, () -> own.getState() == 102);
        assertEquals(1, board.slotCount);
        assertEquals("BountyT", board.slotsF[0].name);
        // Drawn through the phone graphics, so a null text in any row fails the test.
        own.render(phone);
        MenuTest.close(world, new int[0]);
    }

    @Test
    public void aBountyOnARoleBeatenInABattleIsTheWinnersCardToClaim() throws Exception {
        LoginTest.enterGameServer("bounty2");
        LoginTest.createRole("BountyH", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        try (OtherRole target = new OtherRole("bounty2t", "BountyF");
                OtherRole poster = new OtherRole("bounty2p", "BountyQ")) {
            // the poster, at the bounty envoy's tile (9, 23), publishes 200 money on the target,
            // then walks off, leaving the target alone with the player at the start
            java.io.ByteArrayOutputStream publish = new java.io.ByteArrayOutputStream();
            // The poster's publish is written field for field in the order the publish helper
            // below writes them: tile, target, a zero byte, amount, description.
            java.io.DataOutputStream out = new java.io.DataOutputStream(publish);
            out.writeShort(9);
            out.writeShort(23);
            out.write(OtherRole.body("BountyF"));
            out.writeByte(0);
            out.writeInt(200);
            out.write(OtherRole.body("悬赏测试"));
            // 0x1100 is 4352, the id the publish helper sends.
            poster.send(0x1100, 0, publish.toByteArray());
            // The answer must arrive before the poster moves, or it could walk off with the bounty
            // unsent.
            poster.await(0x1101);
            // The answer's kind is 0, as typeB is for the player's own publish in the first test.
            assertEquals(0, poster.kind);
            poster.send(0x5816, 0, new byte[] {0, 40, 0, 40, 0});
            // the player beats the target in a battle, and is back on the map
            BattleTest.fight(world, target);
            BattleTest.leave(world);
            // beside the bounty envoy, 4: the player's cards, the bounty hunted (status 1)
            ShopTest.walk(world, 6, () -> player.getY() > 350);
            ShopTest.walk(world, 2, () -> player.getX() < 176);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
            Screen cards = BattleState.getInstance().getScene().getNext();
            assertTrue(cards instanceof TradeScene && cards.getType() == 3);
            InventoryMessage board = MessageRouter.getPetHandler();
            // The cards list reports ready with 101, not the 102 of the board and own lists.
            ShopTest.play(world, () -> cards.getState() == 101);
            assertEquals(1, board.slotCount);
            assertEquals("BountyF", board.slotsF[0].name);
            assertEquals(1, board.slotsF[0].status);
            // fire, down to the claim, fire, and fire to confirm: claimed (status 2)
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> board.slotsF[0].status == 2);
            assertEquals("已向BountyQ申请赏金。", board.textQ);
            cards.render(phone);
            MenuTest.close(world, new int[0]);
        }
    }

    @Test
    public void aClaimedBountyIsPaidOrRefusedByItsPoster() throws Exception {
        LoginTest.enterGameServer("bounty3");
        LoginTest.createRole("BountyR", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        InventoryMessage board = MessageRouter.getPetHandler();
        try (OtherRole target = new OtherRole("bounty3t", "BountyS")) {
            // two bounties on the target (200 and 100 money), published at the envoy's tile
            publish(world, (short) 9, (short) 23, "BountyS", 200);
            publish(world, (short) 9, (short) 23, "BountyS", 100);
            ShopTest.play(world, () -> player.getMoney() == 700);
            // the player beats the target: both are its cards, and it claims both
            BattleTest.fight(world, target);
            BattleTest.leave(world);
            ShopTest.walk(world, 6, () -> player.getY() > 350);
            ShopTest.walk(world, 2, () -> player.getX() < 176);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
            Screen cards = BattleState.getInstance().getScene().getNext();
            // Both cards must have arrived, or the second pass of the loop finds no second row.
            ShopTest.play(world, () -> cards.getState() == 101 && board.slotCount == 2);
            for (int row = 0; row < 2; row++) {
                ShopTest.press(world, 5, 8, 1);
                ShopTest.press(world, 1, 6, 1);
                ShopTest.press(world, 5, 8, 1);
                ShopTest.press(world, 5, 8, 1);
                // Copied because the lambda below may only read an effectively final variable.
                int claimed = row;
                ShopTest.play(world, () -> board.slotsF[claimed].status == 2);
                // Back to the list and down a row, so the next pass claims the second card.
                ShopTest.press(world, 22, 22, 1);
                ShopTest.press(world, 1, 6, 1);
            }
            // out of the cards; 2, right: the poster's own bounties, both claimed
            ShopTest.press(world, 22, 22, 1);
            ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
            Screen list = BattleState.getInstance().getScene().getNext();
            ShopTest.play(world, () -> list.getState() == 102);
            ShopTest.press(world, 2, 5, 1);
            Screen own = list.getPrevious().getNext();
            ShopTest.play(world, () -> own.getState() == 102 && board.slotCount == 2);
            // down into the list; the first: pay (the second option), confirmed: 200 to the hunter
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 1, 6, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 5, 8, 1);
            // The paid bounty leaves the poster's list, one row remaining.
            ShopTest.play(world, () -> board.slotCount == 1);
            assertEquals("赏金已给予BountyR。", board.textQ);
            // Paying the hunter pays the player itself: 700 plus 200 gives 900.
            ShopTest.play(world, () -> player.getMoney() == 900);
            // the other: refuse (the third option), confirmed: the amount is kept
            ShopTest.press(world, 22, 22, 1);
            ShopTest.press(world, 5, 8, 1);
            // Down twice, from the first option to the third.
            ShopTest.press(world, 1, 6, 2);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.press(world, 5, 8, 1);
            ShopTest.play(world, () -> board.slotCount == 0);
            assertEquals("你拒绝了给予赏金。", board.textQ);
            // Refusing pays nothing, so the purse stays at 900.
            assertEquals(900, player.getMoney());
            MenuTest.close(world, new int[0]);
        }
    }

    /** A bounty of money on the named role, published at the tile as the publish screen sends it; its answer. */
    private static void publish(GameStateManager world, short x, short y, String target, int amount)
            throws InterruptedException {
        InventoryMessage board = MessageRouter.getPetHandler();
        NetMessage publish = new NetMessage();
        publish.setId(4352);
        publish.writeShort(x);
        publish.writeShort(y);
        publish.writeString(target);
        publish.writeByte((byte) 0);
        publish.writeInt(amount);
        publish.writeString("悬赏测试");
        // Cleared before sending, so the wait below ends on this publish's answer and not an
        // earlier one.
        board.hasFlagA = false;
        board.writeTo(publish);
        ShopTest.play(world, () -> board.hasFlagA);
    }
}
