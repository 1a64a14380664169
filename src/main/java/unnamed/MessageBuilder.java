package unnamed;

/**
 * A description block sent by the server (copy info, team request): a title, count pairs of
 * label and value, and a closing note; build renders it as MessageBox markup text.
 */
public final class MessageBuilder {
    private String title;
    public byte count;
    private String[] labels;
    private String[] values;
    private String note;

    public MessageBuilder(NetMessage message) {
        this.title = message.readString();
        this.count = message.readByte();
        this.labels = new String[this.count];
        this.values = new String[this.count];
        // Labels and values come in pairs, label first, so the read order must stay.
        for (int i = 0; i < this.count; i++) {
            this.labels[i] = message.readString();
            this.values[i] = message.readString();
        }
        this.note = message.readString();
    }

    /** With detail the closing note follows the pairs. */
    public final String build(boolean detail) {
        StringBuffer text = new StringBuffer();
        text.append(MarkupText.itemTextTag(0xfff000, this.title));
        for (int i = 0; i < this.count; i++) {
            // Every pair and the note start with the /m tag; the title has none.
            text.append("/m");
            text.append(MarkupText.itemTextTag(0x90a858, this.labels[i]));
            text.append(this.values[i]);
        }
        // An empty note is left out even with detail.
        if (detail && this.note.length() > 0) {
            text.append("/m").append(this.note);
        }
        return text.toString();
    }
}
