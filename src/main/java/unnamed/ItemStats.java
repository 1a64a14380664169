/*
 * Reads an item's stat block from a NetMessage, with two flags choosing which sections are
 * present, so the flags must match the stream. When either flag is set, a shared section comes
 * first: named attributes, durability and requirements. After it come the base-only fields, or the
 * extended-only fields when isBase is false.
 */
package unnamed;

public final class ItemStats {
    protected byte requiredProfession;
    /** The strength the item requires (ItemData's requirement lines); getScore and setScore use it. */
    protected int score;
    protected int requiredAgility;
    protected int levelA;
    protected int levelB;
    protected short code;
    protected byte modeByte;
    protected int modeValue;
    protected byte tier;
    protected byte attrCount;
    protected String[] attrNames;
    protected byte[] attrTypes;
    protected int durability;
    protected int maxDurability;

    /**
     * With both flags false nothing is read, and every field keeps its default, including null
     * attribute arrays.
     */
    public static ItemStats read(NetMessage pkt, boolean isBase, boolean isExtended) {
        ItemStats stats = new ItemStats();
        if (isBase || isExtended) {
            stats.attrCount = pkt.readByte();
            stats.attrNames = new String[stats.attrCount];
            stats.attrTypes = new byte[stats.attrCount];
            for (int i = 0; i < stats.attrCount; i++) {
                stats.attrNames[i] = pkt.readString();
                stats.attrTypes[i] = pkt.readByte();
            }
            stats.durability = pkt.readInt();
            stats.maxDurability = pkt.readInt();
            stats.requiredProfession = pkt.readByte();
            stats.score = pkt.readInt();
            stats.requiredAgility = pkt.readInt();
        }
        if (isBase) {
            stats.levelA = pkt.readInt();
            stats.levelB = pkt.readInt();
            stats.code = pkt.readShort();
            // This byte is consumed only to keep modeByte aligned with the stream.
            pkt.readByte(); // ignored
            stats.modeByte = pkt.readByte();
        } else if (isExtended) {
            stats.modeValue = pkt.readInt();
            stats.tier = pkt.readByte();
        }
        return stats;
    }

    public final int getScore() {
        return score;
    }

    /**
     * Returns requiredProfession, the byte read right after maxDurability.
     */
    public final byte getFlag() {
        return requiredProfession;
    }

    public final void setScore(int value) {
        score = value;
    }

    public final byte getAttrCount() {
        return attrCount;
    }
}
