/*
 * Builds a table from one message: two lists of name and level pairs packed into strings, then a
 * counted list of StageEntry records and a counted list of StageLink records. Each record reads
 * itself from the same message, so the order of these reads must match the wire order. findEntries
 * later selects entries by kind, level and target and returns them as an array.
 */
package unnamed;

import java.util.Vector;

public final class StageTable {
	public String[] names;
	public byte[] levels;
	public String[] keys;
	public byte[] keyLevels;
	private short entryCount;
	private StageEntry[] entries;
	private short linkCount;
	public StageLink[] links;

	public StageTable(NetMessage msg) {
		// The text holds pairs joined by ';', each written as name_level; e.g. "A_3;B_10" gives
		// names A and B with levels 3 and 10.
		String text = msg.readString();
		String[] parts = MarkupText.splitOn(text, ";");
		this.names = new String[parts.length];
		this.levels = new byte[parts.length];

		int index;
		String[] pair;
		for (index = 0; index < parts.length; ++index) {
			pair = MarkupText.splitOn(parts[index], "_");
			this.names[index] = pair[0];
			// The level is narrowed to a byte, so a value of 300 would become 44.
			this.levels[index] = (byte) Integer.parseInt(pair[1]);
		}

		text = msg.readString();
		parts = MarkupText.splitOn(text, ";");
		this.keys = new String[parts.length];
		this.keyLevels = new byte[parts.length];

		for (index = 0; index < parts.length; ++index) {
			pair = MarkupText.splitOn(parts[index], "_");
			this.keys[index] = pair[0];
			this.keyLevels[index] = (byte) Integer.parseInt(pair[1]);
		}

		this.entryCount = msg.readShort();
		this.entries = new StageEntry[this.entryCount];

		for (index = 0; index < this.entryCount; ++index) {
			this.entries[index] = new StageEntry(this, msg);
		}

		this.linkCount = msg.readShort();
		this.links = new StageLink[this.linkCount];

		for (index = 0; index < this.linkCount; ++index) {
			this.links[index] = new StageLink(this, msg);
		}

		// The team handler's matching state is reset only after the whole table has been read.
		MessageRouter.getMailHandler().reset();
	}

	/**
	 * Kind 0 matches entries of kind 0 or 1 whose openLevel is at most level. Kind 1 matches only
	 * kind 1 and tests closeLevel instead. Any other kind must match exactly and is tested on
	 * openLevel. In every case the entry's target must equal target or be 3. E.g. target 2, level
	 * 5, kind 0 accepts an entry of kind 1 with openLevel 4 and target 3.
	 */
	public final StageEntry[] findEntries(byte target, int level, byte kind) {
		Vector matches = new Vector();
		int index;
		if (kind == 0) {
			for (index = 0; index < this.entries.length; ++index) {
				if ((this.entries[index].kind == 0 || this.entries[index].kind == 1) && this.entries[index].openLevel <= level
						&& (target == this.entries[index].target || this.entries[index].target == 3)) {
					matches.addElement(this.entries[index]);
				}
			}
		} else if (kind == 1) {
			for (index = 0; index < this.entries.length; ++index) {
				if (this.entries[index].kind == 1 && this.entries[index].closeLevel <= level && (target == this.entries[index].target
						|| this.entries[index].target == 3)) {
					matches.addElement(this.entries[index]);
				}
			}
		} else {
			for (index = 0; index < this.entries.length; ++index) {
				if (this.entries[index].kind == kind && this.entries[index].openLevel <= level && (target == this.entries[index].target
						|| this.entries[index].target == 3)) {
					matches.addElement(this.entries[index]);
				}
			}
		}

		// No match returns null rather than an empty array, so callers must check for null.
		if (matches.size() > 0) {
			StageEntry[] result = new StageEntry[matches.size()];

			for (index = 0; index < matches.size(); ++index) {
				result[index] = (StageEntry) matches.elementAt(index);
			}

			return result;
		} else {
			return null;
		}
	}
}
