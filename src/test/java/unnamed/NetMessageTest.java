/*
 * Round-trips NetMessage bodies and pins down their byte layout: numbers are big-endian, strings
 * are a two-byte length then UTF-8, and a payload set beforehand is written over from its start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetMessageTest {

    @Test
    public void bodyWritesReadBackInOrder() {
        NetMessage out = new NetMessage(0x0304);
        out.writeByte((byte) -5);
        out.writeShort((short) -2);
        out.writeInt(123456789);
        out.writeString("名字abc");
        out.writeBytes(new byte[] {9, 8});
        out.writeShort((short) 7);
        out.writeShort((short) 8);
        out.writeInt(-1);
        out.writeInt(2);
        out.writeString("x");
        out.writeString("");

        // A fresh message given the payload reads it from the beginning, each read taking the
        // width its matching write used.
        NetMessage in = new NetMessage();
        in.setPayload(out.getPayload());
        assertEquals(-5, in.readByte());
        assertEquals(-2, in.readShort());
        assertEquals(123456789, in.readInt());
        assertEquals("名字abc", in.readString());
        assertArrayEquals(new byte[] {9, 8}, in.readBytes(2));
        assertArrayEquals(new short[] {7, 8}, in.readShortArray(2));
        assertArrayEquals(new int[] {-1, 2}, in.readIntArray(2));
        assertArrayEquals(new String[] {"x", ""}, in.readStrings(2));
    }

    @Test
    public void numbersAreBigEndianAndStringsLengthPrefixedUtf8() {
        NetMessage out = new NetMessage();
        out.writeInt(0x01020304);
        out.writeShort((short) 0x0506);
        out.writeString("é");
        // 0x01020304 gives 1, 2, 3, 4 with the high byte first, and é is two UTF-8 bytes, so its
        // prefix is 0, 2.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0, 2, (byte) 0xc3, (byte) 0xa9}, out.getPayload());
    }

    @Test
    public void presizedBodyIsFilledFromTheStartAndGrowsWhenFull() {
        NetMessage out = new NetMessage();
        out.setPayload(new byte[4]);
        out.writeShort((short) 1);
        assertArrayEquals(new byte[] {0, 1, 0, 0}, out.getPayload());
        out.writeInt(2);
        // The int needs bytes 2 to 5 of a 4-byte array, so the array grows, and the length counts
        // only the 6 bytes written.
        assertEquals(6, out.getLength());
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 2}, out.getPayload());
    }
}
