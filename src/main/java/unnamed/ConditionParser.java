package unnamed;

public final class ConditionParser {
	public byte kind;
	public byte flagB;
	public byte textFlag;
	public String textD;
	public String textE;

	/**
	 * Kind comes from the message header; only kind 0 or message id 1801 read a body, other kinds
	 * read nothing.
	 */
	public ConditionParser(NetMessage mz) {
		this.kind = mz.getKind();
		if (this.kind == 0) {
			this.flagB = mz.readByte();
			mz.readInt();
			this.textFlag = (byte) mz.readByte();
			if (this.textFlag == 1) {
				this.textD = mz.readString();
			}
		} else if ((this.kind > 0) && (mz.getId() == 1801)) {
			this.textE = mz.readString();
		}
	}
}
