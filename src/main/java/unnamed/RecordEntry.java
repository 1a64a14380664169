package unnamed;

/**
 * The server's text record answering a bounty action (publish, pay, claim), shown as it is.
 */
public final class RecordEntry {
	private String text;

	public RecordEntry(NetMessage msg) {
		// The whole message body is this one string.
		text = msg.readString();
	}

	public final String getText() {
		return text;
	}
}
