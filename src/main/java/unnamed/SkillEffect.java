package unnamed;

public final class SkillEffect {
	public byte type;
	public String text;
	public byte rank;
	public byte grade;
	public byte slot;
	public byte tier;
	public byte count;
	public Item2[] entries;

	/**
	 * Kind 0 carries five bytes and count entries; any other kind carries only text.
	 */
	public SkillEffect(NetMessage msg) {
		this.type = msg.getKind();
		if (msg.getKind() == 0) {
			this.rank = msg.readByte();
			this.grade = msg.readByte();
			this.slot = msg.readByte();
			this.tier = msg.readByte();
			this.count = msg.readByte();
			this.entries = new Item2[this.count];

			for (int index = 0; index < this.count; ++index) {
				this.entries[index] = Item2.read(msg);
			}
		} else {
			this.text = msg.readString();
		}

	}
}
