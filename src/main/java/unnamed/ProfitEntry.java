/*
 * Reads a profit record: a leading int that is discarded, then title, text, value and flag in
 * order.
 */
package unnamed;

public final class ProfitEntry {
    public String title;
    public String text;
    public int value;
    public byte flag;

    public ProfitEntry(NetMessage pkt) {
        pkt.readInt();
        title = pkt.readString();
        text = pkt.readString();
        value = pkt.readInt();
        flag = pkt.readByte();
    }
}
