/*
 * Holds one lazily created table of records loaded from a byte array, stored as parallel arrays
 * indexed by record position. load must run before any lookup, because the id array is null until
 * then. Each lookup finds the first record with the given id by a linear scan and returns -1 when
 * none matches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceTable {
	private short count;
	public String[] names;
	public String[] descriptions;
	public byte[] kinds;
	public byte[] grades;
	public byte[] levels;
	public byte[] flags;
	private short[] ids;
	private short[] primaryValues;
	private short[] secondaryValues;
	private byte[] modes;
	private static ResourceTable instance = null;

	public static ResourceTable getInstance() {
		if (instance == null)
			instance = new ResourceTable();
		return instance;
	}

	/**
	 * Reads a big-endian short count, then for each record two UTF strings, three shorts and five
	 * bytes in a fixed order.
	 */
	public final void load(byte[] data) {
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

		try {
			count = stream.readShort();
			names = new String[count];
			ids = new short[count];
			descriptions = new String[count];
			primaryValues = new short[count];
			secondaryValues = new short[count];
			modes = new byte[count];
			kinds = new byte[count];
			grades = new byte[count];
			levels = new byte[count];
			flags = new byte[count];

			for (int index = 0; index < count; ++index) {
				names[index] = stream.readUTF();
				ids[index] = stream.readShort();
				descriptions[index] = stream.readUTF();
				primaryValues[index] = stream.readShort();
				secondaryValues[index] = stream.readShort();
				modes[index] = stream.readByte();
				kinds[index] = stream.readByte();
				grades[index] = stream.readByte();
				levels[index] = stream.readByte();
				flags[index] = stream.readByte();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int indexOf(short id) {
		for (int index = 0; index < ids.length; ++index) {
			if (ids[index] == id) {
				return index;
			}
		}

		return -1;
	}

	public final short getSecondaryValue(short id) {
		int index;
		// The empty loop stops at the first matching id or at count, so when none of the count
		// records matches, the result is -1.
		for (index = 0; index < count && ids[index] != id; ++index)
			;

		return index == count ? -1 : secondaryValues[index];
	}

	/**
	 * The mode byte of the record with this id (for a skill, its cast animation type), or -1 when
	 * no record has the id.
	 */
	public final byte getMode(short id) {
		int index = indexOf(id);
		return index < 0 ? -1 : modes[index];
	}

	public final short getPrimaryValue(short id) {
		int index;
		for (index = 0; index < count && ids[index] != id; ++index)
			;

		return index == count ? -1 : primaryValues[index];
	}
}
