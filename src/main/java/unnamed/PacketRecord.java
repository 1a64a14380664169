package unnamed;

/**
 * The record the server sends as base message 0xcb: its kind byte and its body as received.
 */
public final class PacketRecord {
    public final byte kind;
    public final byte[] body;

    /**
     * Keeps the kind and payload the message gives at this moment.
     */
    public PacketRecord(NetMessage message) {
        this.kind = message.getKind();
        this.body = message.getPayload();
    }
}
