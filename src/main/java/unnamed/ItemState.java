/*
 * Keeps the decoded state of an item view. handle routes each server message by the low byte of
 * its id into one section, fills that section's fields and raises its has* flag. Several sections
 * treat the message kind, or a leading byte, as a selector that decides whether an Item2 record
 * follows the name. Three senders build requests from a short id plus text or positions. reset
 * drops much of the section data but leaves every has* flag as it is.
 */
package unnamed;

public final class ItemState extends BasePacket {
    public boolean hasHeader;
    public byte headerKind;
    public String headerName;
    public Item2 headerItem;
    public boolean hasMain;
    public byte mainKind;
    public String mainName;
    public Item2 mainItem;
    public boolean hasTarget;
    public String targetName;
    public boolean hasSource;
    public byte sourceKind;
    public String sourceName;
    public Item2 sourceItem;
    public boolean hasList;
    /**
     * Byte count for the list section, clamped at zero, so 0 to 127 entries.
     */
    public byte listSize;
    public byte[] listTypes;
    public String[] listNames;
    public boolean hasPairs;
    /**
     * Short count for the key/value section, clamped at zero, so up to 32767 pairs.
     */
    public short pairCount;
    public String[] pairKeys;
    public String[] pairValues;
    public boolean hasAttrs;
    public SkillEffect attrs;
    public boolean hasEffect;
    public byte effectKind;
    public Item2 effectItem;
    public boolean hasBonus;
    public EquipAttr bonus;
    public boolean hasCost;
    public byte costKind;
    public String costName;
    public boolean hasCostList;
    public SkillEffect costList;
    public boolean hasReward;
    public byte rewardKind;
    public String rewardName;
    public boolean hasRewardList;
    public EquipAttr rewardList;
    public boolean hasSlots;
    public byte slotCount;
    public String[] slotNames;
    public String[] slotLabels;
    public String[] slotDescriptions;
    public boolean hasDesc;
    public String desc;
    public boolean hasExtra;
    public SkillEffect extra;
    public boolean hasExtraList;
    public EquipAttr extraList;
    public boolean hasTail;
    public byte tailKind;
    public String tailName;
    public Item2 tailItem;
    public boolean hasNote;
    public String note;
    public boolean hasFinal;
    public SkillEffect finalView;

    public ItemState(int cap) {
        super(20);
    }

    /**
     * Nulls or zeroes the header, main, target, source, list, pair, attrs, effect, bonus and
     * costList data. costName, the reward, slot, desc, extra, tail, note and finalView fields keep
     * their values, and so do all flags.
     */
    public final void reset() {
        this.headerName = null;
        this.headerItem = null;
        this.mainName = null;
        this.mainItem = null;
        this.targetName = null;
        this.sourceName = null;
        this.sourceItem = null;
        this.listSize = 0;
        this.listTypes = null;
        this.listNames = null;
        this.pairCount = 0;
        this.pairKeys = null;
        this.pairValues = null;
        this.attrs = null;
        this.effectKind = 0;
        this.effectItem = null;
        this.bonus = null;
        this.costList = null;
    }

    /**
     * Builds message 5168 with a short id followed by a string. sendTag uses the same body layout
     * under id 5160.
     */
    public final void setPending(short id, String text) {
        NetMessage nm = new NetMessage();
        nm.setId(5168);
        nm.writeShort(id);
        nm.writeString(text);
        writeTo(nm);
    }

    public final void sendTag(short id, String text) {
        NetMessage nm = new NetMessage();
        nm.setId(5160);
        nm.writeShort(id);
        nm.writeString(text);
        writeTo(nm);
    }

    /**
     * Builds message 5158 with three shorts, written in the order id, from, to.
     */
    public final void sendMove(short id, short from, short to) {
        NetMessage nm = new NetMessage();
        nm.setId(5158);
        nm.writeShort(id);
        nm.writeShort(from);
        nm.writeShort(to);
        writeTo(nm);
    }

    /**
     * t is the message kind, read once from the header and reused as a selector by the header,
     * main and source cases. Unknown sub-ids are ignored without reading.
     */
    public final void handle(NetMessage nm) {
        byte t = nm.getKind();
        switch (nm.getId() & 0xFF) {
            case 0x01:
                this.headerKind = t;
                this.headerName = nm.readString();
                // Only kind 0 carries an Item2 after the name. For any other kind headerItem is
                // not assigned and keeps whatever an earlier message or reset left there.
                if (t == 0) {
                    this.headerItem = Item2.read(nm);
                }
                this.hasHeader = true;
                return;
            case 0x03:
                this.mainKind = t;
                this.mainName = nm.readString();
                if (t == 0) {
                    this.mainItem = Item2.read(nm);
                }
                this.hasMain = true;
                return;
            case 0x05:
                this.targetName = nm.readString();
                this.hasTarget = true;
                return;
            case 0x07:
                this.sourceKind = t;
                this.sourceName = nm.readString();
                if (t == 0) {
                    this.sourceItem = Item2.read(nm);
                }
                this.hasSource = true;
                return;
            case 0x09:
                this.listSize = nm.readByte();
                // A negative wire byte becomes 0, giving empty arrays instead of an exception.
                if (this.listSize < 0) {
                    this.listSize = 0;
                }
                this.listTypes = new byte[this.listSize];
                this.listNames = new String[this.listSize];
                for (int i = 0; i < this.listSize; i++) {
                    this.listTypes[i] = nm.readByte();
                    this.listNames[i] = nm.readString();
                }
                this.hasList = true;
                return;
            case 0x11:
                this.pairCount = nm.readShort();
                // Short counts above 32767 arrive negative and are clamped to 0 here.
                if (this.pairCount < 0) {
                    this.pairCount = 0;
                }
                this.pairKeys = new String[this.pairCount];
                this.pairValues = new String[this.pairCount];
                for (int i2 = 0; i2 < this.pairCount; i2++) {
                    this.pairKeys[i2] = nm.readString();
                    this.pairValues[i2] = nm.readString();
                }
                this.hasPairs = true;
                return;
            case 0x13:
                this.attrs = new SkillEffect(nm);
                this.hasAttrs = true;
                return;
            case 0x15:
                this.effectKind = nm.readByte();
                // Unlike the header cases, the selector here is a byte in the body, and 1 (not 0)
                // means an item follows. For other values effectItem keeps its previous value.
                if (this.effectKind == 1) {
                    this.effectItem = Item2.read(nm);
                }
                this.hasEffect = true;
                return;
            case 0x17:
                this.bonus = new EquipAttr(nm);
                this.hasBonus = true;
                return;
            // The cost and reward cases read the name first and then take the kind from the
            // message header, so the kind never changes the body layout.
            case 0x25:
                this.costName = nm.readString();
                this.costKind = nm.getKind();
                this.hasCost = true;
                return;
            case 0x21:
                this.costList = new SkillEffect(nm);
                this.hasCostList = true;
                return;
            case 0x23:
                this.rewardList = new EquipAttr(nm);
                this.hasRewardList = true;
                return;
            case 0x19:
                this.rewardName = nm.readString();
                this.rewardKind = nm.getKind();
                this.hasReward = true;
                return;
            case 0x27:
                // The slot table is parsed only for kind 0. hasSlots is raised for every kind, so
                // for a non-zero kind the slot arrays stay as they were.
                if (nm.getKind() == 0) {
                    this.slotCount = nm.readByte();
                    if (this.slotCount < 0) {
                        this.slotCount = 0;
                    }
                    this.slotNames = new String[this.slotCount];
                    this.slotLabels = new String[this.slotCount];
                    this.slotDescriptions = new String[this.slotCount];
                    for (int i3 = 0; i3 < this.slotCount; i3++) {
                        this.slotNames[i3] = nm.readString();
                        this.slotLabels[i3] = nm.readString();
                        this.slotDescriptions[i3] = nm.readString();
                    }
                }
                this.hasSlots = true;
                return;
            case 0x29:
                this.desc = nm.readString();
                this.hasDesc = true;
                return;
            case 0x31:
                this.extra = new SkillEffect(nm);
                this.hasExtra = true;
                return;
            case 0x33:
                this.extraList = new EquipAttr(nm);
                this.hasExtraList = true;
                return;
            case 0x35:
                this.tailKind = nm.getKind();
                this.tailName = nm.readString();
                // Kinds 0, 1 and 2 carry an Item2 after the name. Other kinds send the name only.
                if (this.tailKind == 0 || this.tailKind == 1 || this.tailKind == 2) {
                    this.tailItem = Item2.read(nm);
                }
                this.hasTail = true;
                return;
            case 0x37:
                this.note = nm.readString();
                this.hasNote = true;
                return;
            case 0x39:
                this.finalView = new SkillEffect(nm);
                this.hasFinal = true;
                return;
            default:
                return;
        }
    }
}
