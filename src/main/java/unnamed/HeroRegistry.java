package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The scenery of a map (trees, houses, rocks): pieces of the map's scenery sheet, each standing at
 * a world position and sorted into the sprites by its foot. Only pieces flagged 1 are listed.
 */
public final class HeroRegistry {
	private final SpriteSheet2 sheet;
	private final short[] xs;
	private final short[] ys;
	private final short[] pictures;
	private final byte[] flags;

	public HeroRegistry(SpriteSheet2 sheet, short[] xs, short[] ys, short[] pictures, byte[] flags) {
		this.sheet = sheet;
		this.xs = xs;
		this.ys = ys;
		this.pictures = pictures;
		this.flags = flags;
	}

	/**
	 * Reads the scenery block of a map file: short frame count and the frames (x, y, w, h), then
	 * short piece count and per piece x, y, frame (shorts) and the flag (byte).
	 */
	public static HeroRegistry read(DataInputStream in, javax.microedition.lcdui.Image image) throws IOException {
		SpriteSheet2 sheet = new SpriteSheet2();
		sheet.image = image;
		sheet.frames = FrameSet.readRects(in);
		// The arrays are parallel: index i of each one describes the same piece.
		int count = in.readShort();
		short[] xs = new short[count];
		short[] ys = new short[count];
		short[] pictures = new short[count];
		byte[] flags = new byte[count];
		for (int i = 0; i < count; i++) {
			xs[i] = in.readShort();
			ys[i] = in.readShort();
			pictures[i] = in.readShort();
			flags[i] = in.readByte();
		}
		return new HeroRegistry(sheet, xs, ys, pictures, flags);
	}

	public final short getCount() {
		// The count is held as a short, which is the width it was read with.
		return (short) this.xs.length;
	}

	public final byte[] getFlags() {
		return this.flags;
	}

	public final short getX(short index) {
		return this.xs[index];
	}

	public final short getY(short index) {
		return this.ys[index];
	}

	/** Draws the piece with its foot (bottom centre) at the screen point (x, y). */
	public final void draw(Graphics g, short index, int x, int y) {
		// With no sheet image nothing is drawn. The index is not checked here.
		if (this.sheet.image == null) {
			return;
		}
		this.sheet.draw(g, x, y, this.pictures[index], Graphics.BOTTOM | Graphics.HCENTER);
	}
}
