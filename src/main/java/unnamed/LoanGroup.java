package unnamed;

/**
 * A labelled group of entries read from a network message.
 */
public final class LoanGroup {
    public String label;
    public short itemCount;
    public PlayerInfo[] items;

    public LoanGroup(NetMessage msg) {
        label = msg.readString();
        itemCount = msg.readShort();
        // The array is sized from the count read just before it, so the entries are read in
        // exactly that number, in message order.
        items = new PlayerInfo[itemCount];
        for (int i = 0; i < itemCount; i++)
            items[i] = new PlayerInfo(this, msg);
    }
}
