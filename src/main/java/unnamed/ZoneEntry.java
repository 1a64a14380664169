/*
 * Reads one zone entry from a NetMessage as an int id, a string name and a byte status, in that
 * order.
 */
package unnamed;

public final class ZoneEntry {

    public int id;
    public String name;
    public byte status;

    public ZoneEntry(ZoneTable zoneTable, NetMessage packet) {
        id = packet.readInt();
        name = packet.readString();
        status = packet.readByte();
    }
}
