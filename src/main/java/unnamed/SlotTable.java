package unnamed;

/**
 * The cooldowns of one side's skills for the coming battle turn: a byte of menu-hide flags
 * (128, 64, 32, 16), then a byte count of skill id (short) and turns left (byte) pairs.
 */
public final class SlotTable {
	private byte flags;
	private short[] ids;
	private byte[] values;

	public static SlotTable read(NetMessage msg) {
		SlotTable table = new SlotTable();
		table.flags = msg.readByte();
		byte count = msg.readByte();
		// A negative count byte reads as no entries, so there are at most 127 pairs and never a
		// negative array size.
		if (count < 0) {
			count = 0;
		}
		table.ids = new short[count];
		table.values = new byte[count];
		for (int i = 0; i < count; i++) {
			table.ids[i] = msg.readShort();
			table.values[i] = msg.readByte();
		}
		return table;
	}

	public final int size() {
		return ids.length;
	}

	public final short[] ids() {
		// Returns the table's own array, not a copy; values() does likewise.
		return ids;
	}

	public final byte[] values() {
		return values;
	}

	public final byte flags() {
		return flags;
	}
}
