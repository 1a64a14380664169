/*
 * Decodes skill messages. handle routes on the low byte of the id, with the message kind as a
 * selector. Some cases fill SkillManager with the skill table, the cooldown slots and their icons,
 * or fill the hero's skill list. The others fill this object's detail fields and has* flags.
 * getSlotCosts exposes the costs parsed by case 0x05. The public flag field, which this class
 * never assigns, decides whether case 0x07 reads baseInfo first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SkillState extends BasePacket {
    public boolean hasLevels = false;
    public boolean hasIcons = false;
    public boolean hasRoles = false;
    public ActorInfo baseInfo;
    public ItemInfo slot;
    public byte flag;
    public byte level;
    public short cost;
    private byte subCount;
    public byte[] costs;
    private byte itemCount;
    private byte[] slotTypes;
    private short[] slotCosts;
    public boolean hasDetail = false;
    public byte kind;
    public byte detailType;
    public ActorInfo target = null;

    public SkillState(int cap) {
        super(4);
    }

    /**
     * Returns the internal array itself. It is null until the first 0x05 message with kind 0.
     */
    public final short[] getSlotCosts() {
        return this.slotCosts;
    }

    public final void handle(NetMessage nm) {
        byte group = nm.getKind();
        switch (nm.getId() & 0xFF) {
            case 0x01:
                // Any exception while decoding is printed and swallowed. The table is then not
                // installed, and hasLevels keeps its old value.
                try {
                    byte bb = nm.readByte();
                    ItemInfo[][] skills = null;
                    // entries are stored in rows of ten
                    if (bb > 20) {
                        int rows = (bb + 9) / 10;
                        skills = new ItemInfo[rows][];
                        for (int r = 0; r < rows - 1; r++) {
                            skills[r] = new ItemInfo[10];
                        }
                        skills[rows - 1] = new ItemInfo[bb - (rows - 1) * 10];
                    } else {
                        skills = new ItemInfo[2][10];
                    }
                    for (int i = 0; i < bb; i++) {
                        skills[i / 10][i % 10] = ItemInfo.read(nm);
                    }
                    // Kind 0 installs the whole table. Any other kind copies the first six cells
                    // of row 0 to the hero, and cells past the count read stay null.
                    if (group == 0) {
                        SkillManager.getInstance().setTable(skills);
                        this.hasLevels = true;
                    } else {
                        Mercenary npc = GameWorld.getInstance().getHero();
                        Hero hd = npc.getHeroData();
                        ItemInfo[] ski = new ItemInfo[6];
                        for (int i2 = 0; i2 < 6; i2++) {
                            ski[i2] = skills[0][i2];
                        }
                        hd.setSkills(ski);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 0x03:
                try {
                    SkillManager skm = SkillManager.getInstance();
                    // Slots are cleared before the new count is set, so no slot from an earlier
                    // message survives.
                    skm.clearSlots();
                    byte count = nm.readByte();
                    skm.setCount(count);
                    for (int i3 = 0; i3 < count; i3++) {
                        byte index = nm.readByte();
                        ActorInfo rds = ActorInfo.read(nm);
                        Cooldown cds = new Cooldown(rds);
                        StringBuffer sb = new StringBuffer();
                        sb.append("skill_").append(rds.id).toString();
                        StringBuffer sb2 = new StringBuffer();
                        sb2.append("skill_").append(rds.id).toString();
                        // The cooldown's kind is set to its slot index, and the icon is stored
                        // under that same index. The icon is loaded from the "skill/small" image
                        // set using the resource table's secondary value for the actor id.
                        cds.kind = index;
                        skm.setSlot(index, cds);
                        ActorInfo rd = cds.owner;
                        Image image = UiAssets.loadIndexedImage("skill/small", ResourceTable.getInstance().getSecondaryValue(rd.id));
                        SkillManager.getInstance().setIcon(cds.kind, image);
                    }
                    this.hasIcons = true;
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 0x05:
                this.detailType = group;
                if (group == 0) {
                    this.target = ActorInfo.read(nm);
                    // A negative count becomes 0, giving empty slot arrays. For non-zero kinds the
                    // arrays and target keep their previous values.
                    this.itemCount = nm.readByte();
                    if (this.itemCount < 0) {
                        this.itemCount = 0;
                    }
                    this.slotTypes = new byte[this.itemCount];
                    this.slotCosts = new short[this.itemCount];
                    for (int i4 = 0; i4 < this.itemCount; i4++) {
                        this.slotTypes[i4] = nm.readByte();
                        this.slotCosts[i4] = nm.readShort();
                    }
                }
                this.hasRoles = true;
                return;
            case 0x07:
                this.kind = group;
                if (group == 0) {
                    // baseInfo is part of the body only while flag is 0. With any other flag the
                    // reader goes straight to the ItemInfo.
                    if (this.flag == 0) {
                        this.baseInfo = ActorInfo.read(nm);
                    }
                    this.slot = ItemInfo.read(nm);
                    this.level = nm.readByte();
                    this.cost = nm.readShort();
                    this.subCount = nm.readByte();
                    if (this.subCount < 0) {
                        this.subCount = 0;
                    }
                    // Negative counts are clamped above, so costs is sized 0 to 127.
                    this.costs = new byte[this.subCount];
                    for (int i5 = 0; i5 < this.subCount; i5++) {
                        this.costs[i5] = nm.readByte();
                    }
                }
                this.hasDetail = true;
                return;
            default:
                return;
        }
    }
}
