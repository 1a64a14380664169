package unnamed;

/**
 * Holder of fields; parse fills them from a message and checks nothing.
 */
public final class ChainEntry {
	public ResultEntry result;
	public int valueB;
	public int valueC;
	public int valueD;
	public int valueE;
	public byte flagF;
	public short attrG;
	public short attrH;
	public short attrI;
	public short attrJ;
	public Settings data;

	/** Reads the owner record, the four int and five narrow values, then the equipment block, in field order. */
	public final void parse(NetMessage msg) {
		this.result = new ResultEntry();
		this.result.parse(msg);
		this.valueB = msg.readInt();
		this.valueC = msg.readInt();
		this.valueD = msg.readInt();
		this.valueE = msg.readInt();
		this.flagF = msg.readByte();
		this.attrG = msg.readShort();
		this.attrH = msg.readShort();
		this.attrI = msg.readShort();
		this.attrJ = msg.readShort();
		this.data = Settings.read(msg);
	}
}
