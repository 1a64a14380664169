/*
 * Reads a bonus record in fixed order: id, name, kind, then extra name, id and level only when
 * kind is 1; otherwise those stay null or 0.
 */
package unnamed;

public final class BonusEntry {
    public int id;
    public String name;
    public byte kind;
    public String extraName;
    public int extraId;
    public byte extraLevel;

    public BonusEntry(NetMessage pkt) {
        id = pkt.readInt();
        name = pkt.readString();
        kind = pkt.readByte();
        if (kind == 1) {
            extraName = pkt.readString();
            extraId = pkt.readInt();
            extraLevel = pkt.readByte();
        }
    }
}
