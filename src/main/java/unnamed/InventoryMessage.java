/*
 * Decodes the bounty-board replies by the low byte of the message id and sends the matching
 * requests through writeTo. Each reply fills its own group of fields and then raises its hasFlag
 * field, so a poller that sees the flag finds the data already complete. Reply kind bytes are kept
 * as the type fields of replies 1, 7 and 9. removeSlot edits the reward list that reply 3 filled
 * and keeps slotsF and slotCount in step.
 */
package unnamed;

/**
 * Handler of group 0x11, the bounty posts of TradeScene: publish (request 0, reply 1), the own
 * reward and card list (2/3), the page of posts (4/5), the details of a post (6/7) and the
 * action on a reward or card (8/9). TradeScene polls the hasFlag* fields.
 */
public final class InventoryMessage extends BasePacket {
    public boolean hasFlagA;
    public byte typeB;
    public String textC;

    public boolean hasFlagD;
    public short slotCount;
    public ItemEntry[] slotsF;

    public boolean hasFlagG;
    public int valueH;
    public short slotCountI;
    public ItemEntry[] slotsJ;

    public boolean hasFlagK;
    public byte typeL;
    public String textM;
    public RecordEntry recordN;

    public boolean hasFlagO;
    public byte typeP;
    public String textQ;

    public InventoryMessage(int group) {
        super(group);
    }

    public final void decode(NetMessage msg) {
        byte kind = msg.getKind();
        // Only the odd reply ids are handled; any other id leaves every field as it was.
        switch (msg.getId() & 255) {
            case 1:
                this.typeB = kind;
                this.textC = msg.readString();
                this.hasFlagA = true;
                break;
            case 3:
                this.slotCount = msg.readShort();
                this.slotsF = new ItemEntry[this.slotCount];
                for (int i = 0; i < this.slotCount; i++) {
                    // Every entry begins with id, name and name colour; the fields read after that
                    // differ per reply and must follow the order in which the server writes them.
                    ItemEntry entry = readEntry(msg);
                    entry.currency = msg.readByte();
                    entry.amount = msg.readInt();
                    entry.status = msg.readByte();
                    entry.targetName = msg.readString();
                    entry.targetColor = msg.readByte();
                    this.slotsF[i] = entry;
                }
                this.hasFlagD = true;
                break;
            case 5:
                this.valueH = msg.readInt();
                this.slotCountI = msg.readShort();
                this.slotsJ = new ItemEntry[this.slotCountI];
                for (int i = 0; i < this.slotCountI; i++) {
                    ItemEntry entry = readEntry(msg);
                    entry.label = msg.readString();
                    entry.labelColor = msg.readByte();
                    entry.currency = msg.readByte();
                    entry.amount = msg.readInt();
                    this.slotsJ[i] = entry;
                }
                this.hasFlagG = true;
                break;
            case 7:
                this.typeL = kind;
                // Kind 0 carries a full record; any other kind carries only a text for the scene
                // to show.
                if (kind == 0) {
                    this.recordN = new RecordEntry(msg);
                } else {
                    this.textM = msg.readString();
                }
                this.hasFlagK = true;
                break;
            case 9:
                this.typeP = kind;
                this.textQ = msg.readString();
                this.hasFlagO = true;
                break;
        }
    }

    private static ItemEntry readEntry(NetMessage msg) {
        ItemEntry entry = new ItemEntry();
        entry.id = msg.readInt();
        entry.name = msg.readString();
        entry.nameColor = msg.readByte();
        return entry;
    }

    /** Drops the reward at index after the server has accepted the action on it. */
    public final void removeSlot(int index) {
        // index must lie in 0..slotCount-1. With slotCount 3 and index 1, entry 0 is copied, entry
        // 2 moves to position 1, and slotCount becomes 2.
        ItemEntry[] rest = new ItemEntry[this.slotCount - 1];
        System.arraycopy(this.slotsF, 0, rest, 0, index);
        System.arraycopy(this.slotsF, index + 1, rest, index, this.slotCount - 1 - index);
        this.slotsF = rest;
        this.slotCount--;
    }

    /** Asks for the rewards (mode 0) or the cards (mode 1) at the position. */
    public final void sendSlotMove(short x, short y, byte mode) {
        // Request 2; its answer arrives as reply 3.
        NetMessage msg = new NetMessage(2);
        msg.writeShort(x);
        msg.writeShort(y);
        msg.writeByte(mode);
        writeTo(msg);
    }

    public final void requestDetail(int id) {
        // Request 6; its answer arrives as reply 7.
        NetMessage msg = new NetMessage(6);
        msg.writeInt(id);
        writeTo(msg);
    }

    public final void sendItemAction(int id, byte choice) {
        // Request 8; its answer arrives as reply 9, after which the scene may call removeSlot.
        NetMessage msg = new NetMessage(8);
        msg.writeInt(id);
        msg.writeByte(choice);
        writeTo(msg);
    }
}
