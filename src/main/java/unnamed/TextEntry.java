/*
 * An id, a text and two flags, either read from a message or built locally. The local constructor
 * keeps only the text and sets the other fields to zero.
 */
package unnamed;

public final class TextEntry {
	public int idA;
	public String text;
	public byte flagC;
	public byte flagD;

	public TextEntry(int id, String text, byte classIndex, byte entryIndex) {
		idA = 0;
		this.text = text;
		flagC= 0;
		flagD = 0;
	}

	public TextEntry(NetMessage mz) {
		this.idA = mz.readInt();
		this.text = mz.readString();
		this.flagC = (byte) mz.readByte();
		this.flagD = (byte) mz.readByte();
	}

}
