/*
 * Parses one reward section from a NetMessage and is called once per section by
 * GuildData.readFrom. The section holds a name, a signed count byte, that many entries spread
 * across five parallel arrays at the same index, then three strings. The getters return those
 * fields and arrays directly.
 */
package unnamed;

/**
 * Reward section: a name, a counted list of entries (two strings, a type
 * byte and two shorts each) and three trailing strings.
 */
public final class RewardSection {
	private String name;
	private byte count;
	private String[] names;
	private String[] descs;
	private byte[] types;
	private short[] xs;
	private short[] ys;
	private String text1;
	private String text2;
	private String text3;

	public final String getProvinces() {
		return this.text1;
	}

	public final short[] getAmounts() {
		return this.xs;
	}

	public final byte getCount() {
		return this.count;
	}

	public final byte[] getPrices() {
		return this.types;
	}

	public final String getNote() {
		return this.text2;
	}

	public final String getName() {
		return this.name;
	}

	public final short[] getBonuses() {
		return this.ys;
	}

	public final String getPayee() {
		return this.text3;
	}

	public final String[] getSmsNumbers() {
		return this.descs;
	}

	/**
	 * Returns the first string of each entry; getSmsNumbers returns the second.
	 */
	public final String[] getSmsTexts() {
		return this.names;
	}

	/**
	 * The arrays are sized before the loop, so a count of 0 yields empty arrays and the three
	 * trailing strings are read right after it.
	 */
	public final void readFrom(NetMessage message) {
		this.name = message.readString();
		this.count = message.readByte();
		this.names = new String[this.count];
		this.descs = new String[this.count];
		this.types = new byte[this.count];
		this.xs = new short[this.count];
		this.ys = new short[this.count];
		for (int i = 0; i < this.count; ++i) {
			this.names[i] = message.readString();
			this.descs[i] = message.readString();
			this.types[i] = message.readByte();
			this.xs[i] = message.readShort();
			this.ys[i] = message.readShort();
		}

		this.text1 = message.readString();
		this.text2 = message.readString();
		this.text3 = message.readString();
	}
}
