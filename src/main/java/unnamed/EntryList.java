package unnamed;

/**
 * A count-prefixed list of avatar offers read from a message: a byte count, then the entries.
 */
public final class EntryList {
    public int count;
    public AvatarEntry[] entries;

    public EntryList(NetMessage msg) {
        // The count is a signed byte: a value over 127 comes out negative and the allocation
        // throws.
        this.count = msg.readByte();
        this.entries = new AvatarEntry[this.count];
        for (int i = 0; i < this.count; ++i)
            this.entries[i] = new AvatarEntry(msg);
    }
}
