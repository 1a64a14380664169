/*
 * Parses a counted list of attribute entries (an id, a type byte and an int array each) from a
 * NetMessage and turns them into markup text built from SkillEffectDispatcher.describeEffect. Only
 * read produces a filled instance. The describe methods and maxTextWidth each walk the parallel
 * ids and values arrays up to count, formatting or measuring one effect line per entry. The
 * getters return the internal arrays themselves.
 */
package unnamed;

public final class AttrList {
    private byte count;
    private short[] ids;
    private int[][] values;
    private byte[] types;

    /**
     * Returns null when the leading count byte is zero or negative, so callers must check for
     * null. Otherwise it reads count entries, each an id short, a type byte, then the int array
     * that readIntArray decodes using that type byte.
     */
    public static AttrList read(NetMessage pkt) {
        AttrList result = null;
        byte n = pkt.readByte();
        if (n > 0) {
            result = new AttrList();
            result.count = n;
            result.ids = new short[n];
            result.types = new byte[n];
            result.values = new int[n][];
            // The arrays are filled index by index, so ids[i], types[i] and values[i] always
            // describe the same entry.
            for (int i = 0; i < n; i++) {
                result.ids[i] = pkt.readShort();
                byte t = pkt.readByte();
                result.types[i] = t;
                result.values[i] = pkt.readIntArray(t);
            }
        }
        return result;
    }

    public final byte getCount() {
        return count;
    }

    public final short[] getIds() {
        return ids;
    }

    public final int[][] getValues() {
        return values;
    }

    public final byte[] getTypes() {
        return types;
    }

    /**
     * Builds a human-readable description of this attribute list,
     * formatted with color tags and line breaks.
     */
    public final String describe() {
        StringBuffer out = new StringBuffer();
        // /m is the line-break marker, so the heading itself starts on a new line.
        out.append("/m");
        out.append(MarkupText.itemTextTag(9472088, "\u5957\u88c5\u5956\u52b1:")); // "套装奖励:" (Set Bonus)
        for (int i = 0; i < count; i++) {
            String effectText = SkillEffectDispatcher.describeEffect(ids[i], values[i]);
            out.append("/m");
            // The numeric label is i + 2, so entry 0 is labelled 2 and entry 2 is labelled 4.
            String countLabel = new StringBuffer("(").append(i + 2).append("\u4ef6)").toString(); // "n件" 
            out.append(MarkupText.itemTextTag(6974570, new StringBuffer(countLabel).append(effectText).toString()));
        }
        return out.toString();
    }

    /**
     * Describes this attribute list with an optional title line,
     * each effect line indented with two spaces.
     */
    public final String describeWithTitle(String title, int titleColor, int effectColor) {
        StringBuffer out = new StringBuffer();
        if (title != null) {
            out.append(MarkupText.itemTextTag(titleColor, title));
            out.append("/m");
        }
        // Unlike describeColored, every line here, the last one included, ends with /m.
        for (int i = 0; i < count; i++) {
            String effectText = SkillEffectDispatcher.describeEffect(ids[i], values[i]);
            out.append(MarkupText.itemTextTag(effectColor, new StringBuffer("  ").append(effectText).toString()));
            out.append("/m");
        }
        return out.toString();
    }

    /**
     * Describes each effect on its own line in a fixed color;
     * the argument is not used.
     */
    public final String describeColored(int colorHex) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < count; i++) {
            String effectText = SkillEffectDispatcher.describeEffect(ids[i], values[i]);
            // The break goes before every entry but the first, so there is no leading or trailing
            // break; an empty list gives an empty string.
            if (i > 0) out.append("/m");
            out.append(MarkupText.itemTextTag(10079487, effectText));
        }
        return out.toString();
    }

    /**
     * Returns the maximum pixel width among all effect description lines.
     */
    public final int maxTextWidth() {
        int maxW = 0;
        for (int i = 0; i < count; i++) {
            int width = 0;
            String text = SkillEffectDispatcher.describeEffect(ids[i], values[i]);
            int len = text.length();
            for (int j = 0; j < len; j++) {
                // Width is the sum of per-character widths from FontMetrics.font over the plain
                // effect text, without markup tags. An empty list returns 0.
                width += FontMetrics.font.charWidth(text.charAt(j));
            }
            maxW = Math.max(maxW, width);
        }
        return maxW;
    }
}
