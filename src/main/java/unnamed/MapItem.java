package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A chest on the map at a tile: closed (state 0) or opened, with the number of pickups left. The
 * chest picture holds the closed and the opened look side by side.
 */
public final class MapItem {
	public short x;
	public short y;
	public byte state;
	public byte count;

	public MapItem(short x, short y, byte state, byte count) {
		this.x = x;
		this.y = y;
		this.state = state;
		this.count = count;
	}

	public static MapItem read(NetMessage msg) {
		short x = msg.readShort();
		short y = msg.readShort();
		byte state = msg.readByte();
		byte count = msg.readByte();
		return new MapItem(x, y, state, count);
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final void setCount(byte count) {
		this.count = count;
	}

	/** Shown while closed or while pickups are left. */
	public final boolean isVisible() {
		return this.state == 0 || this.count > 0;
	}

	/** Draws the chest with its foot at the world point (wx, wy). */
	public final void draw(Graphics g, int wx, int wy) {
		Image picture = ItemBank.getInstance().get("chest");
		// Nothing is drawn until the picture is available.
		if (picture == null) {
			return;
		}
		DataContext map = DataContext.getInstance();
		// Each look is half the picture's width; the left half is the closed chest.
		int w = picture.getWidth() / 2;
		// The map offsets turn the world point into a screen point, and half a tile width centres
		// the chest on its tile.
		Painter.drawImage(g, picture, wx - map.getOffsetX() + TileMetrics.WIDTH / 2, wy - map.getOffsetY(),
				this.state == 0 ? 0 : w, 0, w, picture.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
	}
}
