package unnamed;

/** Keeps what the client was last told about itself (the record of base message 0xcb). */
public final class ClientContext {
	private static ClientContext instance;
	/**
	 * Replaced whole by whoever stores it, and null until then.
	 */
	public PacketRecord packetRecord;

	public static ClientContext getInstance() {
		if (instance == null) {
			instance = new ClientContext();
		}
		return instance;
	}
}
