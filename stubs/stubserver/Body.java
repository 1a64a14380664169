package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the game's server: a message body as the client reads it, big-endian
 * numbers and strings as a 2-byte length and UTF-8.
 */
final class Body extends ByteArrayOutputStream {

    /** A service's reply: its kind byte, then the body. */
    static Body reply(int kind) {
        return new Body().b(kind);
    }

    Body b(int v) {
        write(v);
        return this;
    }

    Body sh(int v) {
        return b(v >> 8).b(v);
    }

    Body i(int v) {
        return sh(v >> 16).sh(v);
    }

    Body s(String v) {
        byte[] utf = v.getBytes(StandardCharsets.UTF_8);
        sh(utf.length);
        write(utf, 0, utf.length);
        return this;
    }

    /** A string of the client's message. */
    static String str(DataInputStream in) throws IOException {
        byte[] utf = new byte[in.readUnsignedShort()];
        in.readFully(utf);
        return new String(utf, StandardCharsets.UTF_8);
    }
}
