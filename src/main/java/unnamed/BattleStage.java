package unnamed;

/**
 * The state of one battle turn as the server sends it before the command phase: the turn number,
 * each unit's two bar values, the entries the units play out, the units that leave the battle,
 * and the cooldowns of the player's skills, the mercenary's skills and both sides' items.
 * Fields are read in the order they are declared.
 */
public final class BattleStage {
    public short turn;
    public byte unitCount;
    public byte[] unitIds;
    public int[] unitValueA;
    public int[] unitValueB;
    public int groupCount;
    public byte[] groupUnitIds;
    public byte[] groupSizes;
    public byte[][] groupSlots;
    public byte[] groupFlags;
    public int listCount;
    public byte[] listUnitIds;
    public byte[] listSizes;
    public short[][] listValues;
    public byte[] listSlotCounts;
    public byte[][] listSlots;
    public int finalCount;
    public byte[] finalIds;
    public SlotTable skillRecords;
    public SlotTable itemRecords;
    /** Item cooldowns per side (0 player, 1 mercenary): weapon types and turns left. */
    private byte[][] itemTypes = new byte[2][];
    private byte[][] itemTurns = new byte[2][];

    /**
     * Fields are read in the server's order, so nothing may be reordered. Each count is one signed
     * byte, which limits a list to 127 entries.
     */
    public static BattleStage read(NetMessage nm) {
        BattleStage stage = new BattleStage();
        stage.turn = nm.readShort();
        stage.unitCount = nm.readByte();
        stage.unitIds = new byte[stage.unitCount];
        stage.unitValueA = new int[stage.unitCount];
        stage.unitValueB = new int[stage.unitCount];
        for (int i = 0; i < stage.unitCount; ++i) {
            // Each unit is sent as an id byte followed by its two int values.
            stage.unitIds[i] = nm.readByte();
            stage.unitValueA[i] = nm.readInt();
            stage.unitValueB[i] = nm.readInt();
        }
        stage.groupCount = nm.readByte();
        stage.groupUnitIds = new byte[stage.groupCount];
        stage.groupSizes = new byte[stage.groupCount];
        stage.groupSlots = new byte[stage.groupCount][];
        stage.groupFlags = new byte[stage.groupCount];
        // Each group is sent as a unit id and a size, then that many slot bytes, then a flag byte
        // after the slots.
        for (int i = 0; i < stage.groupCount; ++i) {
            stage.groupUnitIds[i] = nm.readByte();
            stage.groupSizes[i] = nm.readByte();
            stage.groupSlots[i] = new byte[stage.groupSizes[i]];
            for (int k = 0; k < stage.groupSizes[i]; ++k) {
                stage.groupSlots[i][k] = nm.readByte();
            }
            stage.groupFlags[i] = nm.readByte();
        }
        stage.listCount = nm.readByte();
        stage.listUnitIds = new byte[stage.listCount];
        stage.listSizes = new byte[stage.listCount];
        stage.listValues = new short[stage.listCount][];
        stage.listSlotCounts = new byte[stage.listCount];
        stage.listSlots = new byte[stage.listCount][];
        // Each list is sent as a unit id and a size, then size shorts, then a slot count and that
        // many slot bytes.
        for (int i = 0; i < stage.listCount; ++i) {
            stage.listUnitIds[i] = nm.readByte();
            stage.listSizes[i] = nm.readByte();
            stage.listValues[i] = new short[stage.listSizes[i]];
            for (int k = 0; k < stage.listSizes[i]; ++k) {
                stage.listValues[i][k] = nm.readShort();
            }
            stage.listSlotCounts[i] = nm.readByte();
            stage.listSlots[i] = new byte[stage.listSlotCounts[i]];
            for (int k = 0; k < stage.listSlotCounts[i]; ++k) {
                stage.listSlots[i][k] = nm.readByte();
            }
        }
        stage.finalCount = nm.readByte();
        stage.finalIds = new byte[stage.finalCount];
        for (int i = 0; i < stage.finalCount; ++i) {
            stage.finalIds[i] = nm.readByte();
        }
        // Skill cooldowns come before item cooldowns.
        stage.skillRecords = SlotTable.read(nm);
        stage.itemRecords = SlotTable.read(nm);
        // Side 0, the player, is read before side 1, the mercenary. Each side sends a count, then
        // pairs of weapon type and turns left.
        for (int side = 0; side < 2; ++side) {
            byte count = nm.readByte();
            stage.itemTypes[side] = new byte[count];
            stage.itemTurns[side] = new byte[count];
            for (int i = 0; i < count; ++i) {
                stage.itemTypes[side][i] = nm.readByte();
                stage.itemTurns[side][i] = nm.readByte();
            }
        }
        return stage;
    }

    /**
     * Turns left before items of this weapon type can be used again by the side (0 the player, 3
     * the mercenary), or -1 when they can be used now.
     */
    public final byte getCount(byte side, int weaponType) {
        // Any side other than 0 reads the second list, so the mercenary's 3 maps to index 1.
        int index = side == 0 ? 0 : 1;
        byte[] types = this.itemTypes[index];
        // The first matching type wins; a type not listed gives -1.
        for (int i = 0; i < types.length; ++i) {
            if (types[i] == weaponType) {
                return this.itemTurns[index][i];
            }
        }
        return -1;
    }
}
