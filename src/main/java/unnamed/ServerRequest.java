/*
 * Declares public reply fields, each paired with a has-flag, that this class itself never fills,
 * and sends two requests by building a NetMessage and passing it to writeTo.
 */
package unnamed;

public final class ServerRequest extends BasePacket {
    public boolean hasFlag;

    public String groupName;

    public boolean hasTimer;

    public CountdownTimer timer;

    public boolean hasKind;

    public byte kind;

    public String text;

    public boolean hasPairs;

    public IntPairList pairs;

    public boolean hasText;

    public String textValue;

    public boolean hasSheet;

    public SpriteSheet sheet;

    public boolean hasCaption;

    public String caption;

    public boolean hasCount;

    public int countA;

    public int countB;

    public int countC;

    public boolean hasExtra;

    public String extraText;

    public boolean hasGroupTable;

    public GroupTable groupTable;

    public ServerRequest(int id) {
        super(24);
    }

    /**
     * Message 7's body is the single value byte; message 13 below carries no body at all.
     */
    public final void sendSetting(byte value) {
        NetMessage msg = new NetMessage();
        msg.setId(7);
        msg.writeByte(value);
        writeTo(msg);
    }

    public final void sendRequest() {
        NetMessage msg = new NetMessage();
        msg.setId(13);
        writeTo(msg);
    }
}
