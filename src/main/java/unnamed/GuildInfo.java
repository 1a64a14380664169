/*
 * Decodes guild messages by the low byte of the message id into public fields, and builds two
 * outgoing requests. Each section raises its own flag once filled (hasNames, hasTitle, ready,
 * hasLeader), so readers can tell which fields hold data. This class sets those flags and never
 * clears them.
 */
package unnamed;

public final class GuildInfo extends BasePacket {
    public byte[] levels;
    public short[] ids;
    public ItemBag[] groups;
    public String name;
    public String title;
    public boolean hasNames;
    public String desc;
    public boolean hasTitle;
    public String leader;
    public boolean hasLeader;
    public boolean ready;
    /**
     * Entry count read by case 0x05. It is clamped at zero, so it sizes all four arrays at 0 to
     * 127.
     */
    private byte count;
    public byte[] types;

    public GuildInfo(int cap) {
        super(12);
    }

    /**
     * Only the low 8 bits of the id pick the section: an id of 0x0C05 lands in case 0x05. Unknown
     * sub-ids return without reading the body.
     */
    public final void handle(NetMessage nm) {
        switch (nm.getId() & 0xFF) {
            case 0x01:
                this.name = nm.readString();
                this.title = nm.readString();
                this.hasNames = true;
                return;
            case 0x03:
                this.desc = nm.readString();
                this.hasTitle = true;
                return;
            case 0x05:
                this.count = nm.readByte();
                // A wire byte of 0x80 reads as -128. Clamping it to 0 gives empty arrays instead
                // of a NegativeArraySizeException.
                if (this.count < 0) {
                    this.count = 0;
                }
                this.levels = new byte[this.count];
                this.types = new byte[this.count];
                this.ids = new short[this.count];
                this.groups = new ItemBag[this.count];
                for (int i = 0; i < this.count; i++) {
                    // Each entry is read as type byte, level byte, id short, then ids[i]
                    // attributes. The read order must match the sender byte for byte.
                    this.types[i] = nm.readByte();
                    this.levels[i] = nm.readByte();
                    this.ids[i] = nm.readShort();
                    this.groups[i] = new ItemBag(this.ids[i]);
                    // ids[i] is also the number of attributes that follow
                    for (int j = 0; j < this.ids[i]; j++) {
                        this.groups[i].add(new Attribute(nm));
                    }
                }
                // Set only after every entry and attribute has been read. A read that throws
                // midway leaves ready unchanged.
                this.ready = true;
                return;
            case 0x07:
                this.leader = nm.readString();
                this.hasLeader = true;
                return;
            default:
                return;
        }
    }

    // ========== Outgoing packet senders ==========

    public final void sendFlags(byte first, short second, byte third, byte fourth) {
        // Written in argument order with no prefix: a byte, the short goods id, two bytes.
        NetMessage nm = new NetMessage(3078);
        nm.writeByte(first);
        nm.writeShort(second);
        nm.writeByte(third);
        nm.writeByte(fourth);
        writeTo(nm);
    }

    /**
     * Sends message 3072 with an empty body.
     */
    public final void sendRequest() {
        writeTo(new NetMessage(3072));
    }
}
