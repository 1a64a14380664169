/*
 * Reads a reward header, a skipped string and a kind byte. Kind 4 skips a fixed block of five
 * values, kinds 0 and 1 read textC, and other kinds read nothing more.
 */
package unnamed;

public final class ScriptAction {
	public TaskReward header;
	public byte kind;
	public String textC;

	public ScriptAction(NetMessage mz) {
		this.header = TaskReward.parse(mz);
		mz.readString();
		this.kind = mz.readByte();
		if (this.kind == 4) {
			mz.readInt();
			mz.readString();
			mz.readString();
			mz.readByte();
			mz.readInt();
		} else if ((this.kind == 1) || (this.kind == 0)) {
			this.textC = mz.readString();
		}
	}
}
