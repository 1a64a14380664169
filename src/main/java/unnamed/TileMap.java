package unnamed;

/**
 * The ground of a map: a grid of 16-pixel tiles, each with a blocking flag and the index of its
 * picture in the map's tile sheet.
 */
public final class TileMap {
	private final int width;
	private final int height;
	private final byte[] blocks;
	private final short[] ground;

	public TileMap(int width, int height) {
		this.width = width;
		this.height = height;
		// Tiles are stored row after row at ty * width + tx: with width 20, tile (3, 2) is at 43.
		this.blocks = new byte[width * height];
		this.ground = new short[width * height];
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	/** True for a tile that cannot be walked on; everything outside the map blocks. */
	public final boolean isBlocked(int tx, int ty) {
		if (tx < 0 || ty < 0 || tx >= this.width || ty >= this.height) {
			return true;
		}
		// Only isBlocked checks bounds. The setters and getGround need in-map tiles; a tx past the
		// width lands in the next row.
		return this.blocks[ty * this.width + tx] != 0;
	}

	public final void setBlocked(int tx, int ty, boolean blocked) {
		this.blocks[ty * this.width + tx] = (byte) (blocked ? 1 : 0);
	}

	public final short getGround(int tx, int ty) {
		return this.ground[ty * this.width + tx];
	}

	public final void setGround(int tx, int ty, short picture) {
		this.ground[ty * this.width + tx] = picture;
	}
}
