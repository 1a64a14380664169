/*
 * Checks TimedNode's byte codec: integers and shorts are written big-endian and read back from any
 * offset, and strings become a two-byte length then UTF-8 bytes, or GBK bytes with no length.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodecTest {

    @Test
    public void numbersAreBigEndianAndRoundTrip() {
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, TimedNode.intToBytes(0x12345678));
        assertArrayEquals(new byte[] { (byte) 0xfe, 0x01 }, TimedNode.shortToBytes((short) 0xfe01));
        byte[] b = { 9, (byte) 0x80, 0, 0, 1, (byte) 0xff, (byte) 0xfe };
        // Offset 1 skips the leading 9, so bytes 80 00 00 01 give the sign bit plus one.
        assertEquals(0x80000001, TimedNode.readInt(1, b));
        assertEquals((short) -2, TimedNode.readShort(5, b));
        assertEquals(-123456789, TimedNode.readInt(0, TimedNode.intToBytes(-123456789)));
    }

    @Test
    public void stringsAreLengthPrefixedUtf8OrGbk() throws Exception {
        byte[] utf = TimedNode.toUtf8WithLength("中a");
        assertArrayEquals(new byte[] { 0, 4, (byte) 0xe4, (byte) 0xb8, (byte) 0xad, 'a' }, utf);
        // readUTF parsing it back shows the prefix counts bytes: three for 中, one for a.
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(utf));
        assertEquals("中a", in.readUTF());
        assertArrayEquals(new byte[] { (byte) 0xd6, (byte) 0xd0, 'a' }, TimedNode.toGbkBytes("中a"));
    }
}
