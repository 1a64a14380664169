package unnamed;

/**
 * The chat channel codes: 0 system, 1 world, 2 camp, 3 private, 4 team, 5 guild.
 */
public final class ChatChannel {
	private static final String[] names = {"\u7cfb\u7edf", "\u4e16\u754c", "\u9635\u8425", "\u79c1\u4eba", "\u961f\u4f0d", "\u516c\u4f1a"};

	/** The channel code of each ChannelScreen tab after the first (system) one. */
	public static byte[] primaryCodes = {1, 2, 3, 4, 5};

	/** The channels a phrase or a shown item can be sent to. */
	public static byte[] secondaryCodes = {1, 2, 4, 5};

	public static String channelName(byte code) {
		// Codes outside 0 to 5 give an empty name instead of throwing.
		if (code < 0 || code >= names.length) {
			return "";
		}
		return names[code];
	}
}
