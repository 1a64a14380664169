/*
 * Reads a one-byte count, then that many subgroups, each of which parses its own part of the
 * message.
 */
package unnamed;

public final class GroupBlock {
	public byte count;
	public SubGroup[] subgroups;

	public GroupBlock(NetMessage mz) {
		this.count = (byte) mz.readByte();
		this.subgroups = new SubGroup[this.count];
		for (byte i = 0; i < this.count; i = (byte) (i + 1))
			this.subgroups[i] = new SubGroup(this, mz);
	}
}
