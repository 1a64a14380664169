/*
 * Decodes the replies of this group and sends four of its requests. decode reads the kind byte
 * once as the result code, switches on the low byte of the message id, reads that reply's fields
 * in wire order into public fields, and sets the matching flag only after the fields are filled,
 * so a screen that sees the flag also sees the data. Several replies share fields: 7 and 73, 9 and
 * 81, and the card option list of 69 and 71. The nested Attributes turns a count-prefixed list of
 * lines into MessageBox markup.
 */
package unnamed;

/**
 * Handler of group 0x03: the bag (its content on entering the world; sort, discard, equip,
 * amulets, identify, open, use), the mount shown in the equipment screen and the card synthesis.
 * Each reply has the id of its request plus one; the screens poll the *Replied / *Received flags.
 */
public final class GameStateMessage extends BasePacket {
    /**
     * Set by reply 5 and cleared again by reset(); nothing else in this class clears it.
     */
    public boolean ready;
    public boolean sortReplied;
    public byte sortResult;
    public boolean identifyReplied;
    public byte identifyResult;
    public Item2 identifiedItem;
    public boolean equipReplied;
    public byte equipResult;
    public byte equipSlot;
    public String equipMessage;
    public boolean unequipReceived;
    public byte unequipResult;
    public String unequipMessage;
    public boolean amuletReplied;
    public byte amuletResult;
    public byte amuletKind;
    public boolean amuletUnequipReceived;
    public byte amuletUnequipResult;
    public boolean openReplied;
    public String openMessage;
    public boolean useReplied;
    public String useMessage;
    public EquipmentScreen equipmentScreen;
    /**
     * Replaced by a new HeroLook on every reply 11; null until the first one arrives.
     */
    private HeroLook mount;
    /** Set when message 11 has brought the player's look; the world load waits for it. */
    public boolean lookReceived;

    public boolean cardDataReceived;
    public int collectedCount;
    public int totalCount;
    public byte slotCount;
    /**
     * One state byte per card slot, slotCount of them.
     */
    public byte[] slotStates;
    public byte equippedCount;
    public byte[] equippedSlots;
    public int[] equippedCardIds;
    public int[] equippedCardImageIds;
    public int[] equippedBonusImageIds;
    public String[] equippedCardNames;
    public byte groupCount;
    public int[] groupIds;
    public byte[] groupSizes;
    public int[][] groupCardIds;
    public String[][] groupCardNames;
    public byte[][] groupCardUnlocked;
    public boolean slotInfoReceived;
    public byte slotInfoResult;
    public String slotInfoMessage;
    public String slotCardName;
    public byte slotCardQuality;
    public Attributes slotCardInfo;
    public byte comboStatus;
    public String comboName;
    public Attributes comboBonus;
    public boolean swapReceived;
    public byte swapResult;
    public String swapMessage;
    /**
     * Filled together with the four equipCard arrays below, index for index, by
     * readEquipOptions().
     */
    public String[] equipOptions;
    public int[] equipCardIds;
    public String[] equipCardNames;
    public byte[] equipCardQualities;
    public Attributes[] equipCardAttributes;
    public boolean cardDetailReceived;
    public int detailBackgroundId;
    public int detailCardImageId;
    public String cardTitle;
    public String synthesisCondition;
    public Attributes extraAttributes;
    public String materialText;
    public boolean synthesisReceived;
    public byte synthesisResult;
    public byte synthesisMode;
    public String synthesisMessage;
    public boolean unlockReceived;
    public byte unlockResult;
    public String unlockMessage;

    public GameStateMessage(int group) {
        super(group);
    }

    /**
     * An id outside the listed cases is ignored and leaves every field as it was. The masking with
     * 255 makes the id compare as 0 to 255 whatever its sign.
     */
    public final void decode(NetMessage msg) {
        byte kind = msg.getKind();
        switch (msg.getId() & 255) {
            case 1:
                // on entering the world: the role's bag (its capacity, then its items) and what it
                // wears, in the layout of the equipment blocks
                ItemManager.createInstance(msg.readShort());
                // The count is read once as the loop start; 0 reads no items.
                for (int i = msg.readShort(); i > 0; i--) {
                    ItemManager.getInstance().add(Item2.read(msg));
                }
                Settings.getInstance().clearSlots();
                Settings.getInstance().readFrom(msg);
                // then the amulet bar (the equipment screen's, InfoBar): its places and the amulets on it
                InfoBar.init(msg.readShort());
                for (int i = msg.readByte(); i > 0; i--) {
                    InfoBar.getInstance().add(Item2.read(msg));
                }
                break;
            case 3:
                this.sortResult = kind;
                this.sortReplied = true;
                break;
            case 5:
                this.ready = true;
                break;
            case 7:
            case 73:
                // bag equip and card equip share the result fields
                this.equipResult = kind;
                // Only a successful reply 7 carries the slot byte; reply 73 and any failed reply
                // carry a text. For example id 73 with kind 0 reads equipMessage, not equipSlot.
                if (kind == 0 && (msg.getId() & 255) == 7) {
                    this.equipSlot = msg.readByte();
                } else {
                    this.equipMessage = msg.readString();
                }
                // The flag comes last so a polling screen never sees it before the result fields
                // are set.
                this.equipReplied = true;
                break;
            case 9:
            case 81:
                // Replies 9 and 81 fill the same unequip fields, so a screen cannot tell them
                // apart from these fields alone.
                this.unequipResult = kind;
                this.unequipMessage = msg.readString();
                this.unequipReceived = true;
                break;
            case 11:
                this.mount = new HeroLook();
                this.mount.read(msg);
                this.lookReceived = true;
                // tick() runs only while an equipment screen is attached; otherwise the look is
                // just stored for getMount().
                if (this.equipmentScreen != null) {
                    this.equipmentScreen.tick();
                }
                break;
            case 19:
                this.amuletResult = kind;
                // The amulet kind is read only on success (kind 0); on failure amuletKind keeps
                // its earlier value.
                if (kind == 0) {
                    this.amuletKind = msg.readByte();
                }
                this.amuletReplied = true;
                break;
            case 21:
                this.amuletUnequipResult = kind;
                this.amuletUnequipReceived = true;
                break;
            case 39:
                // On failure identifiedItem is left as it was, which may be an item from an
                // earlier reply until reset() clears it.
                this.identifyResult = kind;
                if (kind == 0) {
                    this.identifiedItem = Item2.read(msg);
                }
                this.identifyReplied = true;
                break;
            case 49:
                this.openMessage = msg.readString();
                this.openReplied = true;
                break;
            case 51:
                this.useMessage = msg.readString();
                this.useReplied = true;
                break;
            case 67:
                readCardData(msg);
                this.cardDataReceived = true;
                break;
            case 69:
                this.slotInfoResult = kind;
                // Kind 1 brings the slot's card and its combo state, kind 2 the list of cards that
                // may be equipped, any other kind a text.
                if (kind == 1) {
                    this.slotCardName = msg.readString();
                    this.slotCardQuality = msg.readByte();
                    this.slotCardInfo = new Attributes(msg);
                    this.comboStatus = msg.readByte();
                    // Status 0 means a combo name and bonus follow; any other status ends the
                    // reply, leaving the old comboName and comboBonus.
                    if (this.comboStatus == 0) {
                        this.comboName = msg.readString();
                        this.comboBonus = new Attributes(msg);
                    }
                } else if (kind == 2) {
                    readEquipOptions(msg);
                } else {
                    this.slotInfoMessage = msg.readString();
                }
                this.slotInfoReceived = true;
                break;
            case 71:
                this.swapResult = kind;
                // Kind 0 refreshes the same option arrays that reply 69 kind 2 fills.
                if (kind == 0) {
                    readEquipOptions(msg);
                } else {
                    this.swapMessage = msg.readString();
                }
                this.swapReceived = true;
                break;
            case 83:
                this.detailBackgroundId = msg.readInt();
                this.detailCardImageId = msg.readInt();
                this.cardTitle = msg.readString();
                this.synthesisCondition = msg.readString();
                this.extraAttributes = new Attributes(msg);
                this.materialText = msg.readString();
                this.cardDetailReceived = true;
                break;
            case 85:
                this.synthesisResult = kind;
                // The mode byte comes only on success, but the message text follows on every
                // result.
                if (kind == 0) {
                    this.synthesisMode = msg.readByte();
                }
                this.synthesisMessage = msg.readString();
                this.synthesisReceived = true;
                break;
            case 87:
                this.unlockResult = kind;
                this.unlockMessage = msg.readString();
                this.unlockReceived = true;
                break;
        }
    }

    /**
     * Reads counted blocks in order: collected and total counts, slot states, equipped cards
     * (slot, id, image id, bonus image id, name), then groups, each with its id and its cards (id,
     * name, unlocked byte).
     */
    private void readCardData(NetMessage msg) {
        this.collectedCount = msg.readInt();
        this.totalCount = msg.readInt();
        this.slotCount = msg.readByte();
        this.slotStates = msg.readBytes(this.slotCount);
        this.equippedCount = msg.readByte();
        // All five equipped arrays share equippedCount as length, so index i describes one card
        // across them; a count of 0 leaves them empty.
        this.equippedSlots = new byte[this.equippedCount];
        this.equippedCardIds = new int[this.equippedCount];
        this.equippedCardImageIds = new int[this.equippedCount];
        this.equippedBonusImageIds = new int[this.equippedCount];
        this.equippedCardNames = new String[this.equippedCount];
        for (int i = 0; i < this.equippedCount; i++) {
            this.equippedSlots[i] = msg.readByte();
            this.equippedCardIds[i] = msg.readInt();
            this.equippedCardImageIds[i] = msg.readInt();
            this.equippedBonusImageIds[i] = msg.readInt();
            this.equippedCardNames[i] = msg.readString();
        }
        this.groupCount = msg.readByte();
        this.groupIds = new int[this.groupCount];
        this.groupSizes = new byte[this.groupCount];
        this.groupCardIds = new int[this.groupCount][];
        this.groupCardNames = new String[this.groupCount][];
        this.groupCardUnlocked = new byte[this.groupCount][];
        for (int i = 0; i < this.groupCount; i++) {
            this.groupIds[i] = msg.readInt();
            // Each group's size byte sizes its three inner arrays; groups may differ in size.
            byte size = msg.readByte();
            this.groupSizes[i] = size;
            this.groupCardIds[i] = new int[size];
            this.groupCardNames[i] = new String[size];
            this.groupCardUnlocked[i] = new byte[size];
            for (int j = 0; j < size; j++) {
                this.groupCardIds[i][j] = msg.readInt();
                this.groupCardNames[i][j] = msg.readString();
                this.groupCardUnlocked[i][j] = msg.readByte();
            }
        }
    }

    /**
     * Every call allocates fresh arrays, so the lists of an earlier reply are dropped, not merged.
     */
    private void readEquipOptions(NetMessage msg) {
        byte count = msg.readByte();
        this.equipOptions = new String[count];
        this.equipCardIds = new int[count];
        this.equipCardNames = new String[count];
        this.equipCardQualities = new byte[count];
        this.equipCardAttributes = new Attributes[count];
        for (int i = 0; i < count; i++) {
            this.equipCardIds[i] = msg.readInt();
            this.equipCardNames[i] = msg.readString();
            this.equipCardQualities[i] = msg.readByte();
            this.equipCardAttributes[i] = new Attributes(msg);
            // the menu rows are drawn by paintItem; the option text is the card name
            this.equipOptions[i] = this.equipCardNames[i];
        }
    }

    /** Drops the results that hold items or texts once a screen has shown them. */
    public final void reset() {
        // The *Replied and *Received flags and the result bytes are not touched here.
        this.identifiedItem = null;
        this.equipMessage = null;
        this.openMessage = null;
        this.useMessage = null;
        this.ready = false;
    }

    public final HeroLook getMount() {
        return this.mount;
    }

    /**
     * Request 2 with the sort mode in the kind byte; by the id-plus-one rule its answer is reply
     * 3, which sets sortReplied.
     */
    public final void requestSort(byte mode) {
        NetMessage msg = new NetMessage(2);
        msg.setKind(mode);
        writeTo(msg);
    }

    /**
     * Request 4: item type id as a short, then the count as a byte; by the id-plus-one rule its
     * reply is 5, which sets ready.
     */
    public final void sendDiscard(short typeId, byte count) {
        NetMessage msg = new NetMessage(4);
        msg.writeShort(typeId);
        msg.writeByte(count);
        writeTo(msg);
    }

    /**
     * Request 6 with the mode in the kind byte, then type id and target slot; reply 7 answers it.
     */
    public final void sendEquip(byte mode, short typeId, byte slot) {
        NetMessage msg = new NetMessage(6);
        msg.setKind(mode);
        msg.writeShort(typeId);
        msg.writeByte(slot);
        writeTo(msg);
    }

    /**
     * Request 18 carries only the type id; reply 19 answers it.
     */
    public final void sendAmuletEquip(short typeId) {
        NetMessage msg = new NetMessage(18);
        msg.writeShort(typeId);
        writeTo(msg);
    }

    /** Lines of card attributes, rendered as MessageBox markup. */
    public static final class Attributes {
        private final String[] lines;

        Attributes(NetMessage msg) {
            // A count byte, then that many strings.
            this.lines = msg.readStrings(msg.readByte());
        }

        public final int getLineCount() {
            return this.lines.length;
        }

        /** The pixel width of the widest line. */
        public final int getMaxWidth() {
            // Starts at 0, so an empty list measures 0; widths use the shared font, not the
            // graphics context's.
            int max = 0;
            for (int i = 0; i < this.lines.length; i++) {
                max = Math.max(max, FontMetrics.font.stringWidth(this.lines[i]));
            }
            return max;
        }

        public final String toMarkup(int color) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < this.lines.length; i++) {
                // The separator goes only between lines: lines A and B give tag(A)/mtag(B), with
                // no trailing /m.
                if (i > 0) {
                    text.append("/m");
                }
                text.append(MarkupText.itemTextTag(color, this.lines[i]));
            }
            return text.toString();
        }

        public final String format(String title, int titleColor, int color) {
            // Title, separator, lines, then a trailing separator; with no lines the result is the
            // title tag followed by /m/m.
            return new StringBuffer(MarkupText.itemTextTag(titleColor, title)).append("/m")
                    .append(toMarkup(color)).append("/m").toString();
        }
    }
}
