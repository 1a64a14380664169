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

    // true if this rank is greater than the other's, comparing level, then member count, then day
    public final boolean isGreaterThan(GuildRank other) {
        // Because the parts are compared in turn, two ranks can never each count as greater
        // than the other, so the resulting order is a strict total order.
        if (this.level != other.level) {
            return this.level > other.level;
        }
        if (this.memberCount != other.memberCount) {
            return this.memberCount > other.memberCount;
        }
        return this.createdDay > other.createdDay;
    }
}
