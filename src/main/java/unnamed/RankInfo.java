package unnamed;

public final class RankInfo extends BasePacket {
	public RankInfo(int a) {
		super(187);
	}

	public boolean flagA;
	public byte levelA;
	public ThreadGroup infoA;
	public String nameA;
	public boolean flagB;
	public byte levelB;
	public ThreadInfo infoB;
	public String textB;
	public boolean flagC;
	public byte levelC;
	public String textC;
	public boolean flagD;
	public byte levelD;
	public String textD;
	public boolean flagE;
	public byte levelE;
	public String textE;
	public boolean flagF;
	public String textF;
}
