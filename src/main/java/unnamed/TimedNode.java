package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * One key event of TimedEventQueue (action, raw key code, press time and its flags), and the
 * static big-endian byte codecs that messages and names use.
 */
public final class TimedNode {
	/** The game action (0..12, 21, 22 ...). */
	public int x;
	/** The raw key code (1, 2, 5, 6, 8, 21, 22, 35, 42, 48..57 ...). */
	public int y;
	public long timestamp;
	/** Set when the key is released. */
	public boolean linked;
	/** Set when a handler took the key. */
	public boolean ready;
	/** Set when the event is done; TimedEventQueue.removeFinished drops it. */
	public boolean expired;
	/** The event made before this one, for double presses. */
	public TimedNode previous;

	public TimedNode(int x, int y) {
		this.x = x;
		this.y = y;
		this.timestamp = System.currentTimeMillis();
		// Nodes must be made only through enqueue, so previous always points to the event made
		// just before this one.
		this.previous = TimedEventQueue.getLast();
	}

	/** Drops the event: the game loop no longer hands it on or moves the player for it. */
	public final void markFinished() {
		this.expired = true;
	}

	/** A two-byte big-endian length followed by the UTF-8 bytes (the readUTF layout). */
	public static byte[] toUtf8WithLength(String s) {
		byte[] utf = encode(s, "UTF-8");
		byte[] out = new byte[utf.length + 2];
		// The length takes two bytes and wraps past 65535. "ab" gives 00 02 61 62.
		out[0] = (byte) (utf.length >> 8);
		out[1] = (byte) utf.length;
		System.arraycopy(utf, 0, out, 2, utf.length);
		return out;
	}

	public static byte[] toGbkBytes(String s) {
		return encode(s, "GBK");
	}

	private static byte[] encode(String s, String charset) {
		try {
			return s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset falls back to the platform default encoding.
			return s.getBytes();
		}
	}

	public static short readShort(int off, byte[] b) {
		// The & 0xff masks stop sign extension. Bytes 01 F4 give 500, and FF FF give -1 as a
		// short.
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static int readInt(int off, byte[] b) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
				| (b[off + 3] & 0xff);
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	public static byte[] intToBytes(int v) {
		// High byte first: 500 gives 00 00 01 F4.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
