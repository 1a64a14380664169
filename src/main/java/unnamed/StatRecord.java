/*
 * parse reads id, name, classId, specialization, flagE, marked, typeA and level in that wire
 * order, which differs from the field order. typeB, rank, flagK and flagL are left unset.
 */
package unnamed;

public final class StatRecord {
	public byte typeA;
	public byte typeB;
	public int level;
	public String name;
	public byte flagE;
	public byte marked;
	public byte specialization;
	public byte classId;
	public byte rank;
	public int id;
	public byte flagK;
	public byte flagL;

	public final void parse(NetMessage mz) {
		id = mz.readInt();
		this.name = mz.readString();
		this.classId = mz.readByte();
		this.specialization = mz.readByte();
		this.flagE = mz.readByte();
		this.marked = mz.readByte();
		this.typeA = (byte) mz.readByte();
		this.level = mz.readInt();
	}
}
