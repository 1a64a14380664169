package unnamed;

public final class ActionPacket extends BasePacket {
    public int targetId;

    public int value;

    public boolean enabled = false;

    public byte mode;

    public byte level;

    public byte[] payload;

    public Item2[] items;

    public boolean selected = false;

    public ItemTemplate template;

    public boolean ready;

    public byte kind;

    public boolean flag;

    public byte extra;

    /** Kill reward 0x01: the exp and the money gained. */
    public int expValue;

    public int moneyValue;

    /** Pickup reply 0x05 (PickupPanel): the kind, then the codes and items picked up. */
    public byte entryKind;

    public byte entryCount;

    public byte[] entryCodes;

    public Item2[] entryItems;

    public boolean hasEntries = false;

    /** Reply 0x11 to the ping of message 16 (ReviveScreen): the status code. */
    public byte statusCode;

    public boolean statusReceived;

    /** Reply 0x13 to the revive choice of message 18 (ReviveScreen): the kind is the code. */
    public byte replyCode;

    public boolean replyReceived;

    /**
     * The id argument is ignored; the base is always built with 115.
     */
    public ActionPacket(int id) {
        super(115);
    }

    /**
     * The message holds 5 bytes of header besides the data: two shorts take 4 bytes, plus one
     * length byte. The buffer is made 3 bytes longer than the data and grows as it is written,
     * so length 10 gives 15 bytes. The data array must hold at least length bytes.
     */
    public final void sendPayload(short gate, short sequence, byte length, byte[] data) {
        NetMessage msg = new NetMessage(4);

        msg.setPayload(new byte[length + 3]);
        msg.writeShort(gate);
        msg.writeShort(sequence);
        msg.writeByte(length);
        msg.writeBytes(data);

        writeTo(msg);
    }

    /**
     * Message 6 with kind 0 and a 4-byte body that holds only the map id.
     */
    public final void sendPosition(int mapId) {
        NetMessage msg = new NetMessage();
        msg.setId(6);
        msg.setKind((byte) 0);
        msg.setPayload(new byte[4]);
        msg.writeInt(mapId);
        writeTo(msg);
    }

    /**
     * Message 0: the monster at this place of the map's monster list was killed at the tile; the
     * reward comes back in 0x01.
     */
    public final void sendKill(short index, short tileX, short tileY) {
        NetMessage msg = new NetMessage();
        msg.setId(0);
        msg.setPayload(new byte[6]);
        msg.writeShort(index);
        msg.writeShort(tileX);
        msg.writeShort(tileY);
        writeTo(msg);
    }

    public final void sendPing() {
        NetMessage msg = new NetMessage();
        msg.setId(16);
        writeTo(msg);
    }
}
