/*
 * Decodes a reward entry whose layout depends on type. Types 0 to 4 share an int id, a string name
 * and a byte kind, then each adds one trailing value of its own. Type 5 reads a short and a nested
 * QuestTemplate. Any other type reads nothing and leaves every field at its default.
 */
package unnamed;

public final class RewardEntry {
	public int id;
	public String name;
	public byte kind;
	public int valueA;
	public int valueB;
	public short shortA;
	public short shortB;
	public int intC;
	public short shortC;
	public QuestTemplate subItem;

	public RewardEntry(byte type, NetMessage msg) {
		if (type == 0) {
			this.id = msg.readInt();
			this.name = msg.readString();
			this.kind = msg.readByte();
			this.valueA = msg.readInt();
		} else if (type == 1) {
			this.id = msg.readInt();
			this.name = msg.readString();
			this.kind = msg.readByte();
			this.valueB = msg.readInt();
		} else if (type == 2) {
			this.id = msg.readInt();
			this.name = msg.readString();
			this.kind = msg.readByte();
			this.shortA = msg.readShort();
		} else if (type == 3) {
			this.id = msg.readInt();
			this.name = msg.readString();
			this.kind = msg.readByte();
			this.shortB = msg.readShort();
		} else if (type == 4) {
			this.id = msg.readInt();
			this.name = msg.readString();
			this.kind = msg.readByte();
			// Type 4 has an extra string before its int, which is read and dropped.
			msg.readString();
			this.intC = msg.readInt();
		} else if (type == 5) {
			this.shortC = msg.readShort();
			this.subItem = new QuestTemplate(msg);
		}

	}
}
