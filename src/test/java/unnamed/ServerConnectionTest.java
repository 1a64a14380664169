/*
 * Round-trips one NetMessage through ServerConnection: sendPacket writes it into an in-memory
 * stream, the test checks the fourteen header bytes, then readPacket parses those same bytes into
 * a fresh message whose fields and payload must match.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class ServerConnectionTest {

    @Test
    public void sentPacketIsReadBackThroughTheFourteenByteHeader() throws Exception {
        ServerConnection conn = new ServerConnection();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // outputStream is private, so reflection swaps in a stream over a byte buffer to capture
        // what sendPacket writes.
        Field out = ServerConnection.class.getDeclaredField("outputStream");
        out.setAccessible(true);
        out.set(conn, new DataOutputStream(wire));

        NetMessage sent = new NetMessage(0x8004);
        sent.setAmount(0x01020304);
        sent.setLevel((byte) 3);
        sent.setKind((byte) -1);
        sent.setSubKind((byte) 5);
        sent.writeShort((short) 0x0a0b);
        sent.writeString("ok");
        conn.sendPacket(sent);

        byte[] bytes = wire.toByteArray();
        assertEquals(14 + 6, bytes.length);
        // The id as two bytes, the payload length 6 as a big-endian int, the amount's four bytes,
        // a byte of 1, then level, kind and sub-kind.
        assertArrayEquals(new byte[] {(byte) 0x80, 4, 0, 0, 0, 6, 1, 2, 3, 4, 1, 3, -1, 5},
                java.util.Arrays.copyOf(bytes, 14));

        conn.inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
        NetMessage read = new NetMessage();
        conn.readPacket(read);
        assertEquals(0x8004, read.getId());
        assertEquals(0x01020304, read.getAmount());
        assertEquals(3, read.getLevel());
        assertEquals(-1, read.getKind());
        assertEquals(5, read.getSubKind());
        assertEquals(0x0a0b, read.readShort());
        assertEquals("ok", read.readString());
    }
}
