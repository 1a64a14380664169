/*
 * When level is 0, reads a list of entries into parallel arrays; for any other level nothing is
 * read and all arrays stay null. Each entry is an int id, five bytes, an int, two strings and a
 * HeroLook that reads its own data from the same message.
 */
package unnamed;

public final class GroupCommand extends GuildLevelData {
	public byte count;
	public int[] ids;
	public byte[] typeA;
	public byte[] typeB;
	public byte[] typeC;
	public byte[] typeD;
	public byte[] typeE;
	public int[] values;
	public String[] names;
	public String[] descriptions;
	public HeroLook[] details;

	public GroupCommand(byte level, NetMessage msg) {
		this.level = level;
		if (level == 0) {
			this.count = msg.readByte();
			// arrays always have room for at least five entries
			byte capacity = this.count >= 5 ? this.count : 5;
			this.ids = new int[capacity];
			this.typeA = new byte[capacity];
			this.typeB = new byte[capacity];
			this.typeC = new byte[capacity];
			this.typeD = new byte[capacity];
			this.typeE = new byte[capacity];
			this.values = new int[capacity];
			this.names = new String[capacity];
			this.descriptions = new String[capacity];
			this.details = new HeroLook[capacity];

			for (int index = 0; index < this.count; ++index) {
				this.ids[index] = msg.readInt();
				this.typeA[index] = msg.readByte();
				this.typeB[index] = msg.readByte();
				this.typeC[index] = msg.readByte();
				this.typeD[index] = msg.readByte();
				this.typeE[index] = msg.readByte();
				this.values[index] = msg.readInt();
				this.names[index] = msg.readString();
				this.descriptions[index] = msg.readString();
				this.details[index] = new HeroLook();
				this.details[index].read(msg);
			}

		}
	}
}
