package unnamed;

public final class ZoneEntry {

    public int entryId;
    public String entryName;
    public byte entryKind;

    /**
     * Reads an id, a name and a kind byte, in that order; the zone table argument is not used.
     */
    public ZoneEntry(ZoneTable zoneTable, NetMessage packet) {
        entryId = packet.readInt();
        entryName = packet.readString();
        entryKind = packet.readByte();
    }
}
