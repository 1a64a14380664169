/*
 * Reads one friend row: id, name, an online byte (1 is online), a flag byte, and only when that
 * flag is 1 a text, a kind byte and an int.
 */
package unnamed;

public final class FriendInfo {
    public int id;
    public String name;
    public boolean online;
    public byte extraFlag;
    public String extraText;
    public byte extraKind;
    public int extraValue;

    public FriendInfo(NetMessage pkt) {
        id = pkt.readInt();
        name = pkt.readString();
        online = pkt.readByte() == 1;
        extraFlag = pkt.readByte();
        if (extraFlag == 1) {
            extraText = pkt.readString();
            extraKind = pkt.readByte();
            extraValue = pkt.readInt();
        }
    }
}
