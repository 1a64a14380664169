package unnamed;

/**
 * The result of a battle round or of the battle, as the room sends it: an outcome code and the
 * line shown at the top of the battle screen (ResultPanel).
 */
public final class Portrait {
	public byte outcome;
	public String text;

	public final void read(NetMessage msg) {
		// The message order is fixed: the outcome byte comes first, then the text.
		this.outcome = msg.readByte();
		this.text = msg.readString();
	}
}
