package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A region of a big-map level: an area (type 0), which may open a map of its own, or a link
 * (type 1) to a region elsewhere in the tree. It has a picture at its place on the level, and
 * the header region of a level also has the title and the badge (background) of the level.
 */
public final class MapRegion {
	/** The shared picture of the region marks. */
	public static TextLabel mapLabel;

	public short id;
	public byte type;
	public String name;
	public String info;
	public short x;
	public short y;
	public byte category;
	public byte camp;
	public byte flag;
	public byte unlocked;
	public byte hasChildMap;
	public short link;
	private short picture;
	/** The level this region opens, and the level it belongs to. */
	public MapLevel childMap;
	public MapLevel subMap;
	public TextLabel sprite;
	public TextLabel titleSprite;
	public TextLabel badgeSprite;

	/**
	 * Reads: short id, byte type, name, info (strings), short x and y, bytes category, camp, flag,
	 * unlocked, short picture, then byte hasChildMap for an area or short link for a link.
	 */
	public MapRegion(DataInputStream in, MapLevel owner) throws IOException {
		// The owner is the level that lists this region, not the level it opens.
		this.subMap = owner;
		this.id = in.readShort();
		this.type = in.readByte();
		this.name = in.readUTF();
		this.info = in.readUTF();
		this.x = in.readShort();
		this.y = in.readShort();
		this.category = in.readByte();
		this.camp = in.readByte();
		this.flag = in.readByte();
		this.unlocked = in.readByte();
		this.picture = in.readShort();
		// Only an area carries hasChildMap and only a link carries link; the other field stays 0.
		if (this.type == 0) {
			this.hasChildMap = in.readByte();
		} else {
			this.link = in.readShort();
		}
		// Only the label is made here; the picture itself loads through load.
		this.sprite = new TextLabel("map/" + this.picture);
	}

	/** Starts or goes on loading the picture, and the title and badge of a header. */
	public final void load() {
		this.sprite.load();
		// The title and badge labels are made on the first call only; later calls go on loading
		// all three.
		if (this.titleSprite == null) {
			this.titleSprite = new TextLabel("map/t" + this.picture);
			this.badgeSprite = new TextLabel("map/b" + this.picture);
		}
		this.titleSprite.load();
		this.badgeSprite.load();
	}

	public final boolean isLoaded() {
		// Only the region picture counts; the title and badge may still be loading.
		return this.sprite.isReady();
	}

	/** Draws the picture at the place of the region; a locked area is drawn with a mark on it. */
	public final void render(Graphics g) {
		if (this.sprite.isReady()) {
			this.sprite.draw(g, this.x, this.y, Graphics.TOP | Graphics.LEFT);
		}
		// Any unlocked value other than 1 counts as locked. The mark is drawn only once the shared
		// label is ready.
		if (this.unlocked != 1 && mapLabel != null && mapLabel.isReady()) {
			mapLabel.draw(g, this.x, this.y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws the region with the selection arrow above it. */
	public final void renderSelected(Graphics g) {
		render(g);
		if (BigMapScreen.bigMapArrowSelected != null) {
			g.drawImage(BigMapScreen.bigMapArrowSelected, this.x + 7, this.y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/** The name of the level over the top bar. */
	public final void drawTitle(Graphics g) {
		g.setColor(0xFFFFFF);
		g.drawString(this.name, GameConfig.screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
	}

	public final boolean showsInfo() {
		// An empty info counts as none.
		return this.info != null && this.info.length() > 0;
	}

	/** The info line centred on x below y. */
	public final void drawInfo(Graphics g, int x, int y) {
		g.drawString(this.info, x, y + 2, Graphics.TOP | Graphics.HCENTER);
	}
}
