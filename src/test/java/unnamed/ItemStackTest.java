/*
 * Checks the bag's stacking and consuming on items parsed from a serialized record. The item
 * helper writes the fields Item2.read expects into one message and reads them back from another.
 * Each test starts from a fresh ItemManager instance before adding to it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ItemStackTest {

    /** An item of the given type and count; flag 0x8 makes it stackable. */
    private static Item2 item(int typeId, int count, boolean stackable) {
        NetMessage out = new NetMessage();
        out.writeShort((short) typeId);
        out.writeString("n");
        out.writeString("s");
        out.writeString("d");
        out.writeInt(0);
        out.writeInt(stackable ? 0x8 : 0);
        // The count comes back through getKind, as the assertions below read it; the (byte) cast
        // wraps any count above 127.
        out.writeByte((byte) count);
        out.writeByte((byte) 20);
        out.writeByte((byte) 0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte((byte) 0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeString("1");
        out.writeByte((byte) 0);
        out.writeString("");
        out.writeByte((byte) 0);
        // A second message takes the written payload so that Item2.read starts at its first byte,
        // as with an incoming message.
        NetMessage in = new NetMessage();
        in.setPayload(out.getPayload());
        return Item2.read(in);
    }

    @Test
    public void stackableItemsMergeIntoOneEntry() {
        ItemManager.createInstance((short) 4);
        ItemManager bag = ItemManager.getInstance();
        bag.add(item(7, 3, true));
        bag.add(item(7, 2, true));
        bag.add(item(9, 1, false));
        bag.add(item(9, 1, false));
        // The 3 and 2 of type 7 merge into one entry of 5, while the two unstackable type 9 items
        // stay apart: 1 + 2 = 3 entries.
        assertEquals(3, bag.size());
        assertEquals(5, bag.findByType((short) 7).getKind());
    }

    @Test
    public void consumingAStackEmptiesItsSlot() {
        ItemManager.createInstance((short) 4);
        ItemManager bag = ItemManager.getInstance();
        bag.add(item(7, 3, true));
        bag.add(item(8, 1, false));
        bag.consumeByType((short) 7, 2);
        assertEquals(1, bag.findByType((short) 7).getKind());
        bag.consumeByType((short) 7, 1);
        // Consuming the last one removes the entry, so the type 8 item shifts up to index 0.
        assertNull(bag.findByType((short) 7));
        assertEquals(8, bag.get(0).getTypeId());
    }
}
