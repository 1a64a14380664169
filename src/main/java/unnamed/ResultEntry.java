/*
 * parse reads a stat record, a type byte and a HeroLook, in that order. idA, idB and typeC are not
 * set by it.
 */
package unnamed;

public final class ResultEntry {
	public int idA;
	public int idB;
	public byte typeC;
	public StatRecord statD;
	public byte typeE;
	public HeroLook detailF;

	public final void parse(NetMessage mz) {
		this.statD = new StatRecord();
		this.statD.parse(mz);
		this.typeE = mz.readByte();
		this.detailF = new HeroLook();
		this.detailF.read(mz);
	}
}
