package unnamed;

/**
 * The mercenary lists of the hire screen: the primary table lists the mercenaries for hire, the
 * secondary one those the player has. Each is a byte count followed by its rows.
 */
public final class DataTable {
	private static DataTable primary;
	private static DataTable secondary;

	private short count;
	private short[] ids;
	private byte[] types;
	private byte[] flags;
	private byte[] tiers;
	private String[] labels;
	private String[] descriptions;
	private int[] values;
	private int[] costs;

	public static DataTable getPrimary() {
		if (primary == null) {
			primary = new DataTable();
		}
		return primary;
	}

	public static DataTable getSecondary() {
		if (secondary == null) {
			secondary = new DataTable();
		}
		return secondary;
	}

	public static void readPrimary(NetMessage msg) {
		getPrimary().read(msg);
	}

	public static void readSecondary(NetMessage msg) {
		getSecondary().read(msg);
	}

	/** Drops both tables, as when the hire screen is left. */
	public static void reset() {
		// The next getPrimary or getSecondary builds a new empty table.
		primary = null;
		secondary = null;
	}

	/** Each row: id, type, flag, tier, label, description, value (the level) and cost. */
	private void read(NetMessage msg) {
		count = msg.readByte();
		// A negative count is read as an empty table.
		if (count < 0) {
			count = 0;
		}
		// Every array is replaced at the new count, so no row of an earlier read remains.
		ids = new short[count];
		types = new byte[count];
		flags = new byte[count];
		tiers = new byte[count];
		labels = new String[count];
		descriptions = new String[count];
		values = new int[count];
		costs = new int[count];
		// Fields are read in wire order. A change in the order or width of one field shifts every
		// later row.
		for (int i = 0; i < count; i++) {
			ids[i] = msg.readShort();
			types[i] = msg.readByte();
			flags[i] = msg.readByte();
			tiers[i] = msg.readByte();
			labels[i] = msg.readString();
			descriptions[i] = msg.readString();
			values[i] = msg.readInt();
			costs[i] = msg.readInt();
		}
	}

	public final short getCount() {
		return count;
	}

	public final short getId(int row) {
		// Rows must lie below getCount. A table that was never read has no arrays yet.
		return ids[row];
	}

	public final byte getType(int row) {
		return types[row];
	}

	public final byte getFlag(int row) {
		return flags[row];
	}

	public final byte getTier(int row) {
		return tiers[row];
	}

	public final String getLabel(int row) {
		return labels[row];
	}

	public final String getDescription(int row) {
		return descriptions[row];
	}

	public final int getValue(int row) {
		return values[row];
	}

	public final int getCost(int row) {
		return costs[row];
	}
}
