package unnamed;

/**
 * The sides of a battle as the server announces it at the start (message 0x17): for every unit its
 * code (below 50 one side, 50 and up the other), type (0 a player, 3 a mercenary, others
 * monsters), kind, owner id, HP and MP with their maxima, the two bar maxima and its profile.
 */
public final class EnemyGroup {
    private byte[] codes;
    private byte[] memberTypes;
    private byte[] kinds;
    private int[] ownerIds;
    private int[][] values;
    private Unit[] profiles;

    public static EnemyGroup read(NetMessage nm) {
        EnemyGroup group = new EnemyGroup();
        // The count is a signed byte, so 0 to 127 units; a byte above 127 reads negative and the
        // array allocation throws.
        byte count = nm.readByte();
        group.codes = new byte[count];
        group.memberTypes = new byte[count];
        group.kinds = new byte[count];
        group.ownerIds = new int[count];
        group.values = new int[count][6];
        group.profiles = new Unit[count];
        // The fields of each unit are read in wire order; reading one out of place shifts every
        // later unit.
        for (int i = 0; i < count; ++i) {
            group.codes[i] = nm.readByte();
            group.memberTypes[i] = nm.readByte();
            group.kinds[i] = nm.readByte();
            group.ownerIds[i] = nm.readInt();
            // hp, max hp, mp, max mp, max of bar A, max of bar B
            for (int k = 0; k < 6; ++k) {
                group.values[i][k] = nm.readInt();
            }
            // Each unit's profile block comes after its six values.
            group.profiles[i] = Unit.read(nm);
        }
        return group;
    }

    public final byte[] getMemberTypes() {
        return this.memberTypes;
    }

    public final byte[] getCodes() {
        return this.codes;
    }

    public final Unit getProfile(int index) {
        return this.profiles[index];
    }

    /**
     * Builds the battle units, each standing at rest; player units get their figure in the look of
     * their profile.
     */
    public final BattleUnit2[] createUnits() {
        BattleUnit2[] units = new BattleUnit2[this.codes.length];
        for (int i = 0; i < units.length; ++i) {
            BattleUnit2 unit = new BattleUnit2();
            unit.code = this.codes[i];
            unit.type = this.memberTypes[i];
            unit.kind = this.kinds[i];
            unit.ownerId = this.ownerIds[i];
            unit.hp = this.values[i][0];
            unit.maxHp = this.values[i][1];
            unit.mp = this.values[i][2];
            unit.maxMp = this.values[i][3];
            unit.maxA = this.values[i][4];
            unit.maxB = this.values[i][5];
            // Both bars start full, with the current value set to the maximum.
            unit.valueA = unit.maxA;
            unit.curB = unit.maxB;
            unit.profile = this.profiles[i];
            // Only type 0 (players) gets a look built here; mercenaries and monsters get none.
            if (unit.type == 0) {
                SlotHandler look = new SlotHandler();
                look.setup(unit.profile.camp, unit.profile.profession, unit.profile.gender, unit.profile.appearance);
                unit.slotHandler = look;
            }
            // This is called only after every field above is set.
            unit.refresh();
            units[i] = unit;
        }
        return units;
    }
}
