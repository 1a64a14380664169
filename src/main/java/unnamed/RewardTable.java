/*
 * Parses one reward table, called per table by GuildData.readFrom: an int id, a name, a count byte
 * and that many triples of shorts.
 */
package unnamed;

/** Guild reward table: an id, a name and three parallel short arrays. */
public final class RewardTable {
    private int id;
    private String name;
    private byte count;
    private short[] firstValues;
    private short[] secondValues;
    private short[] thirdValues;

    public final void read(NetMessage message) {
        this.id = message.readInt();
        this.name = message.readString();
        this.count = message.readByte();
        this.firstValues = new short[this.count];
        this.secondValues = new short[this.count];
        this.thirdValues = new short[this.count];
        // Each pass reads one triple, so getPrices, getAmounts and getBonuses return its first,
        // second and third values at the same index.
        for (int i = 0; i < this.count; ++i) {
            this.firstValues[i] = message.readShort();
            this.secondValues[i] = message.readShort();
            this.thirdValues[i] = message.readShort();
        }
    }

    public final short[] getAmounts() {
        return this.secondValues;
    }

    public final short[] getPrices() {
        return this.firstValues;
    }

    public final short[] getBonuses() {
        return this.thirdValues;
    }

    public final int getCardType() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }
}
