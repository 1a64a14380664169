package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Global settings: the screen size, the key names used in hints, the start values of /gs.ini,
 * the login and server settings, and the server list of /ip.ini.
 */
public final class GameConfig {
	public static short screenWidth = 240;
	public static short screenHeight = 320;
	/**
	 * The halves and clipRect are kept in step by setScreenSize, so change the size only through
	 * it.
	 */
	public static short halfWidth = 120;
	public static short halfHeight = 160;
	/** The whole screen, for visibility tests. */
	public static Rect clipRect = new Rect(0, 0, 240, 320);

	public static String leftSoftKeyLabel;
	public static String rightSoftKeyLabel;
	public static String centerKeyLabel;
	public static String upDownKeyLabel;
	public static String leftRightKeyLabel;
	public static String directionKeyLabel;
	public static String hashKeyLabel;
	public static String starKeyLabel;
	public static String leftKeyLabel;
	public static String numKey1Label;
	public static String numKey2Label;
	public static String numKey3Label;

	// Read from /gs.ini by GameCanvas.
	public static short currentKey;
	public static byte sItem;
	public static byte smkey;
	public static String startOutKey;
	public static boolean isDebug;

	public static boolean reservedKeyPressed;
	/** The web page the title menu offers; none when null or empty. */
	public static String serverIp;
	/** Set from the server's message 0x35. */
	public static String hostAddress;
	public static boolean ready;
	public static byte mode;
	public static byte modeOption;
	public static byte level;
	public static byte status;
	/** The client download page and jar name for a forced update. */
	public static String serverName = "";
	public static String jarName = "";
	/**
	 * This starts empty rather than null.
	 */
	public static byte[] clientInfo = new byte[0];
	/** Images are read as ".pngx" instead of ".png" when set. */
	public static boolean enabled;

	public static void setScreenSize(short width, short height) {
		screenWidth = width;
		screenHeight = height;
		// Halves round down: a width of 175 gives 87.
		halfWidth = (short) (width / 2);
		halfHeight = (short) (height / 2);
		// A new Rect is made, so holders of the old one keep the old size.
		clipRect = new Rect(0, 0, width, height);
	}

	/** Builds the key names that hints put in front of their actions, marked in the key colour. */
	public static void applyKeyRules() {
		leftSoftKeyLabel = keyTag("左软键");
		rightSoftKeyLabel = keyTag("右软键");
		centerKeyLabel = keyTag("中间键");
		upDownKeyLabel = keyTag("上下键");
		leftRightKeyLabel = keyTag("左右键");
		directionKeyLabel = keyTag("方向键");
		hashKeyLabel = keyTag("#键");
		starKeyLabel = keyTag("*键");
		leftKeyLabel = keyTag("左键");
		numKey1Label = keyTag("数字键1");
		numKey2Label = keyTag("数字键2");
		numKey3Label = keyTag("数字键3");
	}

	private static String keyTag(String name) {
		// For example, keyTag("#键") gives "<COL=0xfff707|#键>".
		return new StringBuffer("<COL=0xfff707|").append(name).append('>').toString();
	}

	/**
	 * The server addresses of /ip.ini, one a line: line 0 for net mode 0 (direct), line 1 for
	 * net mode 1.
	 */
	public static String[] loadIpConfig() {
		// The Vector starts with room for the two net modes and grows one at a time.
		Vector lines = new Vector(2, 1);
		try {
			InputStream in = ResourceLoader.getInstance().openResource("/ip.ini");
			StringBuffer line = new StringBuffer();
			int c;
			while (true) {
				c = in.read();
				// A line ends at '\n' or at end of stream, so the last line needs no newline. trim
				// also drops the '\r' of CRLF files.
				if (c == -1 || c == '\n') {
					String s = line.toString().trim();
					// Blank lines are skipped, so the indexes count only non-empty lines; a blank
					// first line does not shift the modes.
					if (s.length() > 0) {
						lines.addElement(s);
					}
					line.setLength(0);
					if (c == -1) {
						break;
					}
				} else {
					// Each byte becomes one char, so only single-byte text reads as written.
					line.append((char) c);
				}
			}
			in.close();
		} catch (Exception e) {
			// On any error the lines read so far are still returned, which may be fewer than two
			// or none.
			Log.error("loadIpConfig: " + e);
		}
		String[] servers = new String[lines.size()];
		lines.copyInto(servers);
		return servers;
	}
}
