package unnamed;

/**
 * One row of the friend list (friend handler reply 5).
 */
public final class FriendInfo {
    public int id;
    public String name;
    /** Set on the friend who is the player's referrer; the handler keeps that one as selected. */
    public boolean referrer;
    /** 1 while the friend is online; the map, tier and level follow only then. */
    public byte online;
    public String mapName;
    public byte tier;
    public int level;

    public FriendInfo(NetMessage pkt) {
        id = pkt.readInt();
        name = pkt.readString();
        referrer = pkt.readByte() == 1;
        online = pkt.readByte();
        if (online == 1) {
            mapName = pkt.readString();
            tier = pkt.readByte();
            level = pkt.readInt();
        }
    }
}
