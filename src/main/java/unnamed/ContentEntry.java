/*
 * Reads a reward header, then four strings and a flag. The wire order is titleC, titleD, titleF,
 * the flag, then footer, which is not the order the fields are declared in.
 */
package unnamed;

public final class ContentEntry {
	public TaskReward header;
	public String footer;
	public String titleC;
	public String titleD;
	public byte flagE;
	public String titleF;

	public ContentEntry(NetMessage mz) {
		this.header = TaskReward.parse(mz);
		titleC = mz.readString();
		titleD = mz.readString();
		titleF = mz.readString();
		flagE = mz.readByte();
		this.footer = mz.readString();
	}
}
