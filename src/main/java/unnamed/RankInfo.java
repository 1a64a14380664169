/*
 * Holds pending flags, levels and texts for opcode 187; the constructor ignores its argument, and
 * the class defines no read or send methods of its own.
 */
package unnamed;

public final class RankInfo extends BasePacket {
	public RankInfo(int a) {
		super(187);
	}

	public boolean loadPending;
	public byte levelA;
	public ThreadGroup postList;
	public String nameA;
	public boolean flagB;
	public byte levelB;
	public ThreadInfo infoB;
	public String textB;
	public boolean replyPending;
	public byte levelC;
	public String textC;
	public boolean flagD;
	public byte levelD;
	public String textD;
	public boolean actionPending;
	public byte levelE;
	public String textE;
	public boolean flagF;
	public String textF;
}
