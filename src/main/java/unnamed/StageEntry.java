/*
 * Reads one stage entry as a short id, a label string and six bytes in a fixed order;
 * StageTable.findEntries filters on kind, openLevel, closeLevel and target.
 */
package unnamed;

public final class StageEntry {
	public short id;
	public String label;
	public byte kind;
	public byte param;
	public byte minOpen;
	public byte openLevel;
	public byte closeLevel;
	public byte target;

	public StageEntry(StageTable table, NetMessage msg) {
		this.id = msg.readShort();
		this.label = msg.readString();
		this.kind = msg.readByte();
		this.param = msg.readByte();
		this.minOpen = msg.readByte();
		this.openLevel = msg.readByte();
		this.closeLevel = msg.readByte();
		this.target = msg.readByte();
	}
}
