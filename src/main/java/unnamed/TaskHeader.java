package unnamed;

/**
 * Task header read from a task packet.
 *
 * Kinds 0 and 6 carry two strings, the second being the title. Kind 0 also
 * carries a counted list of item names with a byte each, followed by numeric
 * values that are skipped. Every kind above 0 except 6 ends with a text string.
 */
public final class TaskHeader {
    /**
     * Holds the kind byte; the checks further down use it to decide which fields follow on the
     * wire.
     */
    private byte type;
    public String title;
    private byte itemCount;
    private String[] itemNames;
    private byte[] itemCounts;
    public String text;

    public TaskHeader(NetMessage message) {
        this.type = message.getKind();
        if (message.getKind() == 0 || message.getKind() == 6) {
            // The first string of kinds 0 and 6 is read only to advance the stream, and only the
            // second is kept.
            message.readString();
            this.title = message.readString();
        }

        if (message.getKind() == 0) {
            message.readInt();
            this.itemCount = message.readByte();

            // A negative count byte makes these allocations throw NegativeArraySizeException.
            this.itemNames = new String[this.itemCount];
            this.itemCounts = new byte[this.itemCount];
            int i;
            for (i = 0; i < this.itemCount; ++i) {
                this.itemNames[i] = message.readString();
                this.itemCounts[i] = message.readByte();
            }

            // Values not kept by this class.
            message.readInt();
            message.readInt();
            message.readByte();
            message.readByte();
            message.readShort();
            message.readShort();
            message.readShort();
            message.readInt();
        }

        // Kind 6 already consumed its strings above, so only kinds above 0 other than 6 read a
        // trailing text.
        if (this.type > 0) {
            if (this.type != 6) {
                this.text = message.readString();
            }
        }
    }
}
