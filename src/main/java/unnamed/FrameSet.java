package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation data in the layout of the ".ani" sheets (see ActionSprite): short rectangle count and
 * x, y, w, h shorts per rectangle; byte sequence count, then per sequence a byte frame count and
 * per frame a byte part count followed by the parts (rectangle index, dx, dy as shorts).
 */
public final class FrameSet {
    /** Number of sequences. */
    public short width;
    /** sequences[sequence][frame] holds the parts as triples {rectangle, dx, dy}. */
    public short[][][] sequences;
    private short[][] rects;

    public FrameSet(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        this.rects = readRects(in);
        this.sequences = readSequences(in);
        // This holds the sequence count, not a pixel width.
        this.width = (short) this.sequences.length;
        in.close();
    }

    /** The rectangle block: short count, then x, y, w, h shorts per rectangle. */
    static short[][] readRects(DataInputStream in) throws IOException {
        short[][] rects = new short[in.readShort()][4];
        for (int i = 0; i < rects.length; ++i)
            for (int k = 0; k < 4; ++k)
                rects[i][k] = in.readShort();
        return rects;
    }

    /** The sequence block: byte count, then per sequence its frames, each its parts. */
    static short[][][] readSequences(DataInputStream in) throws IOException {
        // All counts here are signed bytes; a count over 127 reads negative and the allocation
        // throws.
        short[][][] sequences = new short[in.readByte()][][];
        for (int s = 0; s < sequences.length; ++s) {
            sequences[s] = new short[in.readByte()][];
            for (int f = 0; f < sequences[s].length; ++f) {
                // Each part takes three shorts, so every frame's length is a multiple of 3.
                sequences[s][f] = new short[in.readByte() * 3];
                for (int p = 0; p < sequences[s][f].length; ++p)
                    sequences[s][f][p] = in.readShort();
            }
        }
        return sequences;
    }

    /**
     * The box around the parts of a frame of a sequence, relative to the anchor point.
     */
    public final Rect frameAt(int sequence, int frame) {
        short[] parts = this.sequences[sequence][frame];
        // A frame with no parts gets an empty Rect.
        if (parts.length < 3)
            return new Rect();
        // The extremes start out of range, so the first part sets all four edges.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int p = 0; p + 2 < parts.length; p += 3) {
            // The first short of a part indexes rects and must be below the rectangle count.
            short[] rect = this.rects[parts[p]];
            left = Math.min(left, parts[p + 1]);
            top = Math.min(top, parts[p + 2]);
            // An edge is the offset plus the rectangle's size. For example, parts at dx -5 with w
            // 10 and at dx 2 with w 4 give left -5, right 6 and width 11.
            right = Math.max(right, parts[p + 1] + rect[2]);
            bottom = Math.max(bottom, parts[p + 2] + rect[3]);
        }
        return new Rect(left, top, right - left, bottom - top);
    }

    /**
     * Draws the parts of a frame of a sequence from the image, offset from x, y.
     */
    public final void draw(Graphics g, Image image, int sequence, int frame, int x, int y) {
        short[] parts = this.sequences[sequence][frame];
        for (int p = 0; p + 2 < parts.length; p += 3) {
            short[] rect = this.rects[parts[p]];
            int dx = x + parts[p + 1];
            int dy = y + parts[p + 2];
            // The clip is cut to the part's size, then the whole image is shifted so the
            // rectangle's x, y lands on dx, dy. Only that rectangle shows.
            g.setClip(dx, dy, rect[2], rect[3]);
            g.drawImage(image, dx - rect[0], dy - rect[1], Graphics.TOP | Graphics.LEFT);
        }
        // The clip is reset so later drawing is not cut to the last part.
        Painter.resetClip(g);
    }
}
