package unnamed;

public final class EquipAttr {
	private byte kind;
	public byte valueA;
	public byte valueB;
	public byte valueC;
	public byte valueD;

	/**
	 * Kind 0 carries four bytes; any other kind carries one string that is read and dropped.
	 */
	public EquipAttr(NetMessage msg) {
		this.kind = msg.getKind();
		if (this.kind == 0) {
			this.valueA = msg.readByte();
			this.valueB = msg.readByte();
			this.valueC = msg.readByte();
			this.valueD = msg.readByte();
		} else {
			msg.readString();
		}

	}
}
