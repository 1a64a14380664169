package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player menu and the trade over the real connection, world, handlers and screens, against the
 * stand-in server, with a second role (OtherRole) beside the player: the key bound to the players'
 * menu opens it on the other, its 交易 asks the other, which agrees; the player offers its sword for
 * the other's money, both lock and confirm, and the sword and the money change hands.
 */
public class TradeTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void swordIsTradedForMoneyFromThePlayerMenu() throws Exception {
        LoginTest.enterGameServer("trade1");
        LoginTest.createRole("TradeA", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        Item2 sword = ItemManager.getInstance().get(0);
        // Closing the other role at the end of the block happens even when an assertion fails.
        try (OtherRole other = new OtherRole("trade2", "TradeB")) {
            // the next position report's answer puts the other beside the player
            MessageRouter.getPlayerHandler().resetDone = false;
            ShopTest.play(world, () -> GameWorld.getDefaultTarget() != null);
            int money = player.getMoney();
            // #: the players' menu on the other; 6: its last entry, 1: 交易
            ChatExtrasTest.keys(world, "#");
            assertTrue(BattleState.getInstance().getScene() instanceof BattleMenuScreen);
            ChatExtrasTest.keys(world, "61");
            DataInputStream asked = other.await(0x0b03);
            // The request to the asked client starts with the asker's id.
            assertEquals(player.getId(), asked.readInt());
            // the asker's level (a new role's: 1) in the fourth byte after its name, as the asked client reads it
            assertEquals("TradeA", asked.readUTF());
            asked.skipBytes(3);
            assertEquals(1, asked.readByte());
            // An empty 0x0b04 body is the other's agreement.
            other.send(0x0b04, 0, new byte[0]);
            ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof TradeSession);
            // F1, fire: 放入物品; fire: the bag's first item, the sword, its description; fire: offered
            ChatExtrasTest.keys(world, "[FFF");
            DataInputStream offered = other.await(0x0b11);
            // The offer's fields are read in the order they are written (an int, a byte, then the
            // type id as a short); reading out of order misaligns every later field.
            assertEquals(0, offered.readInt());
            assertEquals(1, offered.readByte());
            assertEquals(sword.getTypeId(), offered.readShort());
            // the other offers 100 and locks
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // The body is the int 100 followed by one zero byte, 5 bytes in all.
            new DataOutputStream(b).writeInt(100);
            b.write(0);
            other.send(0x0b10, 0, b.toByteArray());
            other.send(0x0b12, 0, new byte[0]);
            TradePacketHandler trade = MessageRouter.getTaskHandler();
            // Waiting for both the lock and the money keeps the player's menu keys from running
            // before the other's offer is known.
            ShopTest.play(world, () -> trade.tradeLocked && trade.tradeMoney == 100);
            // F1, down twice, fire: 锁定; F1, down three times, fire: 确认交易; the other confirms
            ChatExtrasTest.keys(world, "[DDF[DDDF");
            // The other confirms only after the player's confirmation has reached it.
            other.await(0x0b15);
            other.send(0x0b14, 0, new byte[0]);
            ShopTest.play(world, () -> BattleState.getInstance().getScene().getState() == 105);
            assertEquals(0, trade.tradeResultCode);
            // The money arrives after the result, so it is polled: 1000 becomes 1100, for example.
            ShopTest.play(world, () -> player.getMoney() == money + 100);
            assertNull(ItemManager.getInstance().findByType(sword.getTypeId()));
            ChatExtrasTest.keys(world, "F");
            assertEquals(1, world.getState());
        }
    }
}
