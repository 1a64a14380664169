package unnamed;

/**
 * Plain holder of fields; nothing here fills or checks them.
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
}
