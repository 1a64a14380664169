package unnamed;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second player for the jobs between two roles: the client is made of singletons, so this one
 * is a raw connection to the same stand-in, registering, creating a role and entering the world
 * with the requests as the stand-in reads them, then sending requests and reading the messages
 * the stand-in sends it.
 */
final class OtherRole {
    /** A message received: its id, kind and body. */
    static final class Message {
        final int id;
        final byte kind;
        final DataInputStream in;

        Message(int id, byte kind, byte[] body) {
            this.id = id;
            this.kind = kind;
            this.in = new DataInputStream(new ByteArrayInputStream(body));
        }
    }

    final int id;
    final String name;
    private final Socket socket;
    private final DataOutputStream out;
    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

    OtherRole(String account, String name) throws IOException, InterruptedException {
        this.name = name;
        socket = new Socket("127.0.0.1", LoginTest.port);
        out = new DataOutputStream(socket.getOutputStream());
        Thread reading = new Thread(this::read);
        reading.setDaemon(true);
        reading.start();
        send(0x8002, 0, 0, w -> {
            w.writeUTF(account);
            w.writeUTF("secret12");
        });
        await(0x8003);
        send(0x0010, 0, 0, w -> {
            w.writeInt(1);
            w.writeUTF("");
            w.writeInt(0);
        });
        await(0x0015);
        send(0x0016, 0, 0, w -> {
            w.writeUTF(name);
            w.write(new byte[] {1, 1, 0, 0});
        });
        id = await(0x0017).in.readInt();
        send(0x0018, 0, id, w -> {
        });
        await(0x0941);
    }

    interface Writer {
        void write(DataOutputStream body) throws IOException;
    }

    /** A request with its kind and amount, the body written by the writer. */
    void send(int requestId, int kind, int amount, Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.write(new DataOutputStream(bytes));
        synchronized (out) {
            out.writeShort(requestId);
            out.writeInt(bytes.size());
            out.writeInt(amount);
            out.write(new byte[] {1, 0, (byte) kind, 0});
            bytes.writeTo(out);
            out.flush();
        }
    }

    /** The next message of the id, those before it dropped. */
    Message await(int messageId) throws InterruptedException {
        for (Message m; (m = received.poll(5, TimeUnit.SECONDS)) != null;) {
            if (m.id == messageId) {
                return m;
            }
        }
        assertNotNull(Integer.toHexString(messageId), null);
        return null;
    }

    void close() throws IOException {
        socket.close();
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int messageId = in.readUnsignedShort();
                byte[] body = new byte[in.readInt()];
                in.readInt();
                in.readShort();
                byte kind = in.readByte();
                in.readByte();
                in.readFully(body);
                received.add(new Message(messageId, kind, body));
            }
        } catch (IOException e) {
            // closed
        }
    }
}
