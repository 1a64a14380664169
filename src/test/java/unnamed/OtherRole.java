package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A second role in the world for the jobs between two roles: the client's classes are singletons,
 * so this one speaks to the tests' stand-in over a socket of its own, in the frames the client's
 * ServerConnection writes, and reads the replies it is sent.
 */
final class OtherRole implements AutoCloseable {
    private final Socket socket;
    private final DataOutputStream out;
    private final DataInputStream in;
    final int id;
    /** The kind byte of the last reply awaited. */
    byte kind;

    /** Registers the account, creates the role (camp 1, class 1) and enters the world with it. */
    OtherRole(String account, String name) throws IOException {
        this(account, name, (byte) 1);
    }

    /** The same with a role of that class. */
    OtherRole(String account, String name, byte profession) throws IOException {
        // The same local port as the client's connection, so both roles are in one world.
        socket = new Socket("127.0.0.1", LoginTest.port);
        // A ten-second read timeout turns a reply that never comes into an exception instead of a
        // hung test.
        socket.setSoTimeout(10000);
        out = new DataOutputStream(socket.getOutputStream());
        in = new DataInputStream(socket.getInputStream());
        send(0x8002, 0, body(account, "secret12"));
        await(0x8003);
        ByteArrayOutputStream zone = new ByteArrayOutputStream();
        // The zone request's body is the single int 1.
        new DataOutputStream(zone).writeInt(1);
        send(0x8006, 0, zone.toByteArray());
        await(0x8007);
        ByteArrayOutputStream login = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(login);
        d.writeInt(1);
        // writeUTF of "" writes only its two-byte length, 0.
        d.writeUTF("");
        d.writeInt(0);
        send(0x0010, 0, login.toByteArray());
        await(0x0015);
        ByteArrayOutputStream role = new ByteArrayOutputStream();
        role.write(body(name));
        // Camp 1 and then the class, followed by two zero bytes.
        role.write(new byte[] {1, profession, 0, 0});
        send(0x0016, 0, role.toByteArray());
        // The role id is the first int of the create reply's body, and is needed to enter with it.
        id = await(0x0017).readInt();
        // Role entry carries the id in the int field that send fills only for 0x0018.
        send(0x0018, id, new byte[0]);
        await(0x0019);
    }

    /** Strings as the client writes them. */
    static byte[] body(String... strings) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String s : strings) {
            byte[] utf = s.getBytes(StandardCharsets.UTF_8);
            new DataOutputStream(b).writeShort(utf.length);
            b.write(utf);
        }
        return b.toByteArray();
    }

    /** A request: its id, the kind byte (the amount field for role entry) and body. */
    void send(int id, int kind, byte[] body) throws IOException {
        // The header is 14 bytes: id 2, body length 4, an int 4, then four bytes with kind in the
        // third. await reads the same layout back.
        out.writeShort(id);
        out.writeInt(body.length);
        out.writeInt(id == 0x0018 ? kind : 0);
        out.write(new byte[] {0, 0, (byte) (id == 0x0018 ? 0 : kind), 0});
        out.write(body);
        out.flush();
    }

    /** The body of the next message with that id, those before it passed over; its kind in kind. */
    DataInputStream await(int id) throws IOException {
        while (true) {
            int got = in.readUnsignedShort();
            // The whole header and body are read even for skipped messages, so the stream stays in
            // step with frame boundaries.
            byte[] body = new byte[in.readInt()];
            in.readInt();
            in.readShort();
            byte k = in.readByte();
            in.readByte();
            in.readFully(body);
            if (got == id) {
                // kind is set only on the awaited message, never by the ones passed over.
                kind = k;
                return new DataInputStream(new ByteArrayInputStream(body));
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
