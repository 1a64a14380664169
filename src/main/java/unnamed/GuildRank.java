package unnamed;

/**
 * Sort key built from three numbers taken from a guild's date string.
 */
final class GuildRank {
    private short level;
    private byte memberCount;
    private byte createdDay;

    /**
     * The outer screen reference is accepted but not kept.
     */
    public GuildRank(GuildListScreen outer, short level2, byte memberCount2, byte day) {
        this.level = level2;
        this.memberCount = memberCount2;
        this.createdDay = day;
    }

    // true if any of the three parts is greater than the other's
    public final boolean isGreaterThan(GuildRank other) {
        // Because of this rule, two ranks can each count as greater than the other, so the
        // resulting order is not a strict total order.
        if (this.level <= other.level
                && this.memberCount <= other.memberCount
                && this.createdDay <= other.createdDay) {
            return false;
        }
        return true;
    }
}
