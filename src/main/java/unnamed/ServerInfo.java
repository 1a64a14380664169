/*
 * Stores the fields of a server information module as its messages arrive and raises a has-flag
 * for each group. readInfo dispatches on the low byte of the id. Message 7 differs from the
 * others: it shows a recharge prompt instead of raising a flag.
 */
package unnamed;

public final class ServerInfo extends BasePacket {
	public boolean hasName;
	public String name;
	public boolean hasInfo;
	public int infoId;
	public byte infoCount;
	public byte[] infoKinds;
	public byte[] infoLevels;
	public byte[] infoRanks;
	public int[] infoValues;
	public String infoText;
	public byte infoType;
	public boolean hasType;
	public byte infoTier;
	public String infoTitle;
	public byte infoCode;
	public String infoNote;
	public boolean hasNote;
	public String infoLink;

	public ServerInfo(int code) {
		super(21);
	}

	public final void readInfo(NetMessage pkt) {
		byte kind = pkt.getKind();
		switch (pkt.getId() & 255) {
			case 1:
				this.name = pkt.readString();
				this.hasName = true;
				return;
			case 3:
				this.infoType = kind;
				// Kind 0 carries an id and a count, clamped at 0, of records that are each a kind,
				// level and rank byte plus an int value. Kind 1 carries a text, and other kinds
				// carry no body.
				if (kind == 0) {
					this.infoId = pkt.readInt();
					this.infoCount = pkt.readByte();
					if (this.infoCount < 0) {
						this.infoCount = 0;
					}
					this.infoKinds = new byte[this.infoCount];
					this.infoLevels = new byte[this.infoCount];
					this.infoRanks = new byte[this.infoCount];
					this.infoValues = new int[this.infoCount];

					for (int i = 0; i < this.infoCount; i++) {
						this.infoKinds[i] = pkt.readByte();
						this.infoLevels[i] = pkt.readByte();
						this.infoRanks[i] = pkt.readByte();
						this.infoValues[i] = pkt.readInt();
					}
				} else if (kind == 1) {
					this.infoText = pkt.readString();
				}

				this.hasInfo = true;
				return;
			case 5:
				this.infoTitle = pkt.readString();
				// infoTier takes the kind, after the title has been read.
				this.infoTier = pkt.getKind();
				this.hasType = true;
				return;
			case 7:
				this.infoCode = pkt.readByte();
				this.infoNote = pkt.readString();
				PromptScreen prompt = PromptScreen.createRechargePrompt();
				EffectManager.getInstance().addEffect(prompt);
				return;
			case 9:
				this.infoLink = pkt.readString();
				this.hasNote = true;
				return;
			default:
		}
	}

	/**
	 * Sends message 8 with kind 0 and no body through writeTo.
	 */
	public final void sendInfoRequest(byte request) {
		NetMessage packet;
		(packet = new NetMessage(8)).setKind((byte) 0);
		this.writeTo(packet);
	}
}
