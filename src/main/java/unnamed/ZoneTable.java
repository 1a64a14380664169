/*
 * Reads a list of zones from a NetMessage: a byte count, then for each zone a string, a byte entry
 * count and that many ZoneEntry records. Zone names come from a fixed list chosen by position, not
 * from the stream. Each zone's entries go into their own row of zoneEntries, sized by that zone's
 * count, with zoneTypes recording the count.
 */
package unnamed;

public final class ZoneTable {

    public byte zoneCount;
    public String[] zoneNames;
    private byte[] zoneTypes;
    public ZoneEntry[][] zoneEntries;

    public ZoneTable(NetMessage packet) {
        // The count is a signed byte. A count of 0 gives empty arrays, and a negative count makes
        // the array allocation throw NegativeArraySizeException.
        zoneCount = packet.readByte();
        zoneNames = new String[zoneCount];
        zoneTypes = new byte[zoneCount];
        zoneEntries = new ZoneEntry[zoneCount][];
        for (int i = 0; i < zoneCount; ++i) {
            // The name sent in the stream is skipped; zones are named by position.
            packet.readString();
            String zoneName = null;
            // Only positions 1 to 10 have a fixed name; from the eleventh zone on, zoneNames holds
            // null.
            switch (i + 1) {
                case 1:
                    zoneName = "\u4e00\u533a";
                    break;
                case 2:
                    zoneName = "\u4e8c\u533a";
                    break;
                case 3:
                    zoneName = "\u4e09\u533a";
                    break;
                case 4:
                    zoneName = "\u56db\u533a";
                    break;
                case 5:
                    zoneName = "\u4e94\u533a";
                    break;
                case 6:
                    zoneName = "\u516d\u533a";
                    break;
                case 7:
                    zoneName = "\u4e03\u533a";
                    break;
                case 8:
                    zoneName = "\u516b\u533a";
                    break;
                case 9:
                    zoneName = "\u4e5d\u533a";
                    break;
                case 10:
                    zoneName = "\u5341\u533a";
                    break;
                default:
                    break;
            }
            zoneNames[i] = zoneName;
            // The entry count must be read after the discarded name string. It sizes this zone's
            // row, so rows can differ in length, and a count of 0 leaves an empty row.
            final byte zoneTypesIndex = packet.readByte();
            zoneTypes[i] = zoneTypesIndex;
            zoneEntries[i] = new ZoneEntry[zoneTypesIndex];
            for (int j = 0; j < zoneTypesIndex; ++j) {
                zoneEntries[i][j] = new ZoneEntry(this, packet);
            }
        }
    }
}
