/*
 * Reads a kind byte and a count byte, then count NamedValue records into bs, passing each the
 * owning group and kind.
 */
package unnamed;

public final class SubGroup {
	public byte kind;
	public byte count;
	public ByteList bs;

	public SubGroup(GroupBlock group, NetMessage mz) {
		this.kind = (byte) mz.readByte();
		this.count = (byte) mz.readByte();
		this.bs = new ByteList();
		for (byte i = 0; i < this.count; i = (byte) (i + 1))
			this.bs.add(new NamedValue(group, mz, this.kind));
	}
}
