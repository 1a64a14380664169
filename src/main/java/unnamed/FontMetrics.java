package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * The game's one font and its metrics, text widths, the shared random numbers and the account
 * name rule.
 */
public final class FontMetrics {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int lineHeight = font.getHeight();
	/** The width of one Chinese character, the cell that layouts count in. */
	public static int charWidth = font.charWidth('\u4e2d');
	private static final Random random = new Random();

	public static int stringWidth(String text, Font f) {
		return f.stringWidth(text);
	}

	/** How many decimal digits the number shows (a minus sign not counted). */
	public static int digitCount(int n) {
		int count = 1;
		// Comparing against -10 keeps negatives working without Math.abs, which would leave
		// Integer.MIN_VALUE negative. For example, -1234 gives 4 and 0 gives 1.
		while (n >= 10 || n <= -10) {
			n /= 10;
			count++;
		}
		return count;
	}

	/** 0 up to n - 1. */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/** lo up to hi, both included. */
	public static int randomBetween(int lo, int hi) {
		// hi must not be below lo, since nextInt throws for a bound of 0 or less. For example, 3
		// and 5 give 3, 4 or 5.
		return lo + randomInt(hi - lo + 1);
	}

	/** The wealth stars of the guild ranking: one more for each further digit from 1000 on, 1 to 6. */
	public static int starLevel(int wealth) {
		// For example, 999 gives 0 and is raised to 1, 12345 gives 2, and 1000000000 (10 digits)
		// gives 7 and is capped at 6.
		int stars = digitCount(wealth) - 3;
		if (stars < 1) {
			return 1;
		}
		return stars > 6 ? 6 : stars;
	}

	/** An account name: 3 to 11 characters, each a letter (if letters are allowed) or a digit (if digits are). */
	public static boolean isValidName(String name, boolean letters, boolean digits) {
		int length = name.length();
		if (length < 3 || length > 11) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			char c = name.charAt(i);
			boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
			boolean digit = c >= '0' && c <= '9';
			// Only ASCII letters and digits count. With both flags false, no name passes.
			if (!(letter && letters) && !(digit && digits)) {
				return false;
			}
		}
		return true;
	}
}
