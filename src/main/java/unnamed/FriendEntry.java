package unnamed;

/**
 * One row of the blacklist (friend handler reply 7). Laid out like a friend-list row without
 * the referrer flag: the remark, tier and level follow only while the player is online.
 */
public final class FriendEntry {
    public int id;
    public String name;
    public byte online;
    public String remark;
    public byte tier;
    public int level;

    public FriendEntry(NetMessage pkt) {
        id = pkt.readInt();
        name = pkt.readString();
        online = pkt.readByte();
        // Only a byte of exactly 1 brings the three fields. Otherwise remark stays null and tier
        // and level stay 0.
        if (online == 1) {
            remark = pkt.readString();
            tier = pkt.readByte();
            level = pkt.readInt();
        }
    }
}
