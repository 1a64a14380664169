package unnamed;

/**
 * The two switches that close the guild configuration block, one byte each (1 = on).
 */
public final class GuildSettings {
	private boolean first;
	private boolean second;

	public GuildSettings(NetMessage msg) {
		// The order is fixed: the first byte read is the first switch. Any value other than 1
		// reads as off.
		first = msg.readByte() == 1;
		second = msg.readByte() == 1;
	}

	public final boolean isFirstEnabled() {
		return first;
	}

	public final boolean isSecondEnabled() {
		return second;
	}
}
