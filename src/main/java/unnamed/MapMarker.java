package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A question mark standing on a tile of the map; the player can ask about it while it is shown.
 * It bobs up and down as it is drawn.
 */
public final class MapMarker {
	private final short x;
	private final short y;
	private boolean visible;
	private byte bob;

	public MapMarker(short x, short y, boolean visible) {
		this.x = x;
		this.y = y;
		this.visible = visible;
	}

	public static MapMarker read(NetMessage msg) {
		short x = msg.readShort();
		short y = msg.readShort();
		// The mark is visible only when the flag byte is exactly 1.
		return new MapMarker(x, y, msg.readByte() == 1);
	}

	public final short getX() {
		return this.x;
	}

	public final short getY() {
		return this.y;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Draws the mark with its foot at the world point (wx, wy). */
	public final void draw(Graphics g, int wx, int wy) {
		Image picture = ItemBank.getInstance().get("wenhao");
		if (picture == null) {
			return;
		}
		DataContext map = DataContext.getInstance();
		// The offset advances once per draw and wraps at the table length, so the bob speed
		// follows the frame rate. The index is a byte, so the table must stay under 128 entries.
		this.bob = (byte) ((this.bob + 1) % BobOffsets.OFFSETS.length);
		g.drawImage(picture, wx - map.getOffsetX() + TileMetrics.WIDTH / 2,
				wy - map.getOffsetY() + BobOffsets.OFFSETS[this.bob], Graphics.BOTTOM | Graphics.HCENTER);
	}
}
