/*
 * Reads one link as a short target id followed by mode and weight bytes.
 */
package unnamed;

public final class StageLink {
	public short targetId;
	public byte mode;
	public byte weight;

	public StageLink(StageTable table, NetMessage msg) {
		this.targetId = msg.readShort();
		this.mode = msg.readByte();
		this.weight = msg.readByte();
	}
}
