package unnamed;

public final class StatRecord {
	public byte typeA;
	public byte flagB;
	public int valueC;
	public String textD;
	public byte flagE;
	public byte flagF;
	public byte attrG;
	public byte attrH;
	public byte attrI;
	public int attrJ;
	public byte attrK;
	public byte flagL;

	/**
	 * Fields are read in wire order, which differs from declaration order; other fields are left
	 * untouched.
	 */
	public final void parse(NetMessage mz) {
		attrJ = mz.readInt();
		this.textD = mz.readString();
		this.attrH = mz.readByte();
		this.attrG = mz.readByte();
		this.flagE = mz.readByte();
		this.flagF = mz.readByte();
		this.typeA = (byte) mz.readByte();
		this.valueC = mz.readInt();
	}
}
