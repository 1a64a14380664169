/*
 * Decodes incoming messages of packet family 14 into public fields and sets a matching has-flag
 * once each branch's reads are done. The branch is picked by the message id's low byte and, in
 * most cases, by the message kind. Id 1 rebuilds a tree of choices through the recursive
 * readEntry. Ids 7 and 9 fill parallel arrays with one slot per record, and removeEntry later
 * edits the id-9 arrays in place. sendEntryUpdate works the other way, building an outgoing id-2
 * message and handing it to writeTo.
 */
package unnamed;

public final class EntityUpdatePacket extends BasePacket {
    public boolean hasHeader;
    public ListPanel entryTree;
    public boolean hasTypeA;
    public byte typeCode;
    public String nameText;
    public int numberValue;
    public boolean hasInfo;
    public byte infoCode;
    public String infoText;
    public boolean hasList;
    public int listCount;
    public int[] listIds;
    public ItemBag listMap;
    public byte[] listFlags;
    public int[] listValues;
    public String[] listNames;
    public boolean hasSecond;
    public int[] secondIds;
    public ItemBag secondMap;
    public byte[] secondFlags;
    public int[] secondValues;
    public boolean hasTail;
    public byte tailCode;
    public String tailText;
    private byte listSize;
    private short secondSize;

    public EntityUpdatePacket(final int unused) {
        super(14);
    }

    public final void applyUpdate(NetMessage msg) {
        byte type = msg.getKind();
        // Only the low eight bits of the id choose the branch, so every case label is compared
        // against a value from 0 to 255.
        switch (msg.getId() & 0xFF) {
            case 1:
                this.entryTree = new ListPanel();
                // count is a signed byte, so a value above 127 reads as negative and the loop then
                // adds no top-level entries.
                byte count = msg.readByte();

                for(int idx = 0; idx < count; ++idx) {
                    this.readEntry(msg, this.entryTree, (ChoiceItem)null);
                }

                this.hasHeader = true;
                break;

            case 3:
                // A positive kind carries a string. A zero or negative kind carries an int
                // instead.
                if (type > 0) {
                    this.nameText = msg.readString();
                } else {
                    this.numberValue = msg.readInt();
                }

                this.typeCode = type;
                this.hasTypeA = true;
                break;

            case 5:
                if (type == 0) {
                    // For kind 0 the item, byte and int are read and dropped only to move past
                    // them in the stream, and infoText keeps whatever it held before.
                    Item2.read(msg);
                    msg.readByte();
                    msg.readInt();
                } else {
                    this.infoText = msg.readString();
                }

                this.infoCode = type;
                this.hasInfo = true;
                break;

            case 7:
                if (type == 0) {
                    this.listCount = msg.readInt();
                    // The record count follows listCount, and all five containers are sized from
                    // it.
                    this.listSize = msg.readByte();
                    this.listIds = new int[this.listSize];
                    this.listMap = new ItemBag(this.listSize);
                    this.listFlags = new byte[this.listSize];
                    this.listValues = new int[this.listSize];
                    this.listNames = new String[this.listSize];

                    // Each record is an int id, an item, a flag byte, an int value and a string
                    // name, read in that order. Slot i of every array belongs to the same record.
                    for(int idx = 0; idx < this.listSize; ++idx) {
                        this.listIds[idx] = msg.readInt();
                        this.listMap.append(Item2.read(msg));
                        this.listFlags[idx] = msg.readByte();
                        this.listValues[idx] = msg.readInt();
                        this.listNames[idx] = msg.readString();
                    }
                } else {
                    // For a nonzero kind the string is consumed and dropped. The arrays keep their
                    // previous contents, but hasList is still set.
                    msg.readString();
                }

                this.hasList = true;
                break;

            case 9:
                if (type == 0) {
                    // Same layout as id 7 but with a short count and no name string, so each
                    // record is an int, an item, a byte and an int.
                    this.secondSize = msg.readShort();
                    this.secondIds = new int[this.secondSize];
                    this.secondMap = new ItemBag(this.secondSize);
                    this.secondFlags = new byte[this.secondSize];
                    this.secondValues = new int[this.secondSize];

                    for(int idx = 0; idx < this.secondSize; ++idx) {
                        this.secondIds[idx] = msg.readInt();
                        this.secondMap.append(Item2.read(msg));
                        this.secondFlags[idx] = msg.readByte();
                        this.secondValues[idx] = msg.readInt();
                    }
                } else {
                    msg.readString();
                }

                this.hasSecond = true;
                break;

            case 17:
                // A zero kind carries no text, and tailText then keeps its earlier value.
                if (type != 0) {
                    this.tailText = msg.readString();
                }

                this.tailCode = type;
                this.hasTail = true;
        }

    }

    /**
     * Reads one choice as four bytes (slot, cost, tier, child flag) and attaches it to the panel
     * when parent is null, or under parent otherwise. A child flag of exactly 1 is followed by a
     * count byte and that many nested entries, read depth first, so the stream is a pre-order walk
     * of the tree. Example: a root with flag 1 and count 2 takes 5 bytes, then two child entries
     * of at least 4 bytes each.
     */
    private void readEntry(NetMessage msg, ListPanel panel, ChoiceItem parent) {
        byte slot = msg.readByte();
        byte cost = msg.readByte();
        byte tier = msg.readByte();
        byte hasChildren = msg.readByte();
        ChoiceItem choice;
        (choice = new ChoiceItem("", false, slot, hasChildren)).slot = slot;
        choice.cost = cost;
        choice.tier = tier;
        if (parent == null) {
            panel.addNode(choice);
        } else {
            parent.addChild(choice);
        }

        // Any other flag value, including values above 1, means no count byte follows.
        if (hasChildren == 1) {
            byte childCount = msg.readByte();

            for (int idx = 0; idx < childCount; ++idx) {
                this.readEntry(msg, panel, choice);
            }
        }

    }

    /**
     * Builds an id-2 message on a fresh 20-byte payload, writes the six fields in parameter order,
     * and passes the message to writeTo.
     */
    public final void sendEntryUpdate(short id, short x, short y, byte mode, byte subMode, int amount) {
        NetMessage msg;
        (msg = new NetMessage()).setId(2);
        msg.setPayload(new byte[20]);
        msg.writeShort(id);
        msg.writeShort(x);
        msg.writeShort(y);
        msg.writeByte(mode);
        msg.writeByte(subMode);
        msg.writeInt(amount);
        this.writeTo(msg);
    }

    /**
     * Removes record index from the id-9 arrays. The size is decremented first, so the loop copies
     * each slot from its right neighbour up to the new end. Example: size 4 and index 1 give size
     * 3, and slots 2 and 3 are copied into 1 and 2; slot 3 keeps a stale copy that lies past
     * secondSize. Requires 0 <= index < secondSize and arrays filled by a kind-0 id-9 message.
     */
    public final void removeEntry(int index) {
        --this.secondSize;
        this.secondMap.remove(index);

        for(int idx = index; idx < this.secondSize; ++idx) {
            this.secondIds[idx] = this.secondIds[1 + idx];
            this.secondFlags[idx] = this.secondFlags[1 + idx];
            this.secondValues[idx] = this.secondValues[1 + idx];
        }

    }
}
