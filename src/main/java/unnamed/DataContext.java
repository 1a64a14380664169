package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map manager: loads the current map in phases (queued as a task), holds its ground
 * (TileMap), its scenery (HeroRegistry) and what stands on it (ObjectRegistry), keeps the camera
 * on the player and draws the ground.
 *
 * A map file "/map/NAME.bin" holds: short width and height in tiles, the tile sheet and the
 * scenery sheet names (strings), a byte per tile (1 blocks), a short per tile (its picture in the
 * tile sheet), then the scenery block (see HeroRegistry.read). A missing file gives an open map
 * of one screen.
 */
public final class DataContext implements Task {
	/** The loading phase after which the map is complete. */
	public static final byte LAST_PHASE = 7;

	private static DataContext instance;

	private ObjectRegistry registry = new ObjectRegistry();
	/**
	 * Until a map loads, the ground is one open screen of tiles.
	 */
	private TileMap tileMap = new TileMap(GameConfig.screenWidth / TileMetrics.WIDTH, GameConfig.screenHeight / TileMetrics.HEIGHT);
	private HeroRegistry scenery;
	private Image tileSheet;
	private int offsetX;
	private int offsetY;
	private String sessionName;
	/**
	 * The phase starts complete, so update does nothing until startLoading sets it to 0.
	 */
	private byte phase = LAST_PHASE;
	private ProgressBar progress;
	private DataInputStream in;
	private String tileSheetName;
	private String scenerySheetName;

	public static DataContext getInstance() {
		if (instance == null) {
			instance = new DataContext();
		}
		return instance;
	}

	/**
	 * Drops the loaded map's scenery for a battle; the instance stays, as GameWorld keeps it and
	 * moves its camera after the battle.
	 */
	public static void reset() {
		if (instance != null) {
			instance.clear();
		}
	}

	public final ObjectRegistry getRegistry() {
		return this.registry;
	}

	public final TileMap getTileMap() {
		return this.tileMap;
	}

	public final HeroRegistry getScenery() {
		return this.scenery;
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

	/** Width of the map in tiles. */
	public final int getWidth() {
		return this.tileMap.getWidth();
	}

	/** Height of the map in tiles. */
	public final int getHeight() {
		return this.tileMap.getHeight();
	}

	/** The name of the map the server put the player on; it names the map file. */
	public final void setSessionName(String name) {
		this.sessionName = name;
	}

	public final byte getPhase() {
		return this.phase;
	}

	/** Forgets the scenery of the map left; the registry is already the new map's, read from its entry. */
	public final void clear() {
		closeStream();
		this.scenery = null;
		this.tileSheet = null;
	}

	/** Starts loading the map named by setSessionName; kind 0 is the world map. */
	public final void startLoading(byte kind, ProgressBar progress) {
		// A stream left from an unfinished load is closed before the phases restart.
		closeStream();
		this.progress = progress;
		this.phase = 0;
	}

	/**
	 * Puts the camera so that the point (x, y) is in the middle of the screen, as far as the map
	 * edges allow.
	 */
	public final void syncHero(int x, int y, int facing) {
		int viewW = GameConfig.screenWidth;
		int viewH = GameConfig.screenHeight;
		// For example, a map 320 pixels wide on a 240 screen: x = 100 gives offset 0, and x = 300
		// gives 180, held at 80.
		this.offsetX = clamp(x - viewW / 2, this.tileMap.getWidth() * TileMetrics.WIDTH - viewW);
		this.offsetY = clamp(y - viewH / 2, this.tileMap.getHeight() * TileMetrics.HEIGHT - viewH);
	}

	private static int clamp(int value, int max) {
		// On a map smaller than the screen, max is negative and the offset ends at 0, so the map
		// sits at the top left.
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	/** Runs a loading step while the map is not complete. */
	public final void tick() {
		update();
	}

	public final boolean isDone() {
		return this.phase >= LAST_PHASE;
	}

	/** One loading phase per call. */
	public final void update() {
		if (isDone()) {
			return;
		}
		try {
			switch (this.phase) {
			case 0:
				openMap();
				break;
			case 1:
				// Each read phase is skipped when no file is open. A missing map keeps the
				// one-screen open map and still runs through all phases.
				if (this.in != null) {
					int w = this.in.readShort();
					int h = this.in.readShort();
					this.tileSheetName = this.in.readUTF();
					this.scenerySheetName = this.in.readUTF();
					// The map is rebuilt at the file's size before phases 2 and 3 fill it.
					this.tileMap = new TileMap(w, h);
				}
				break;
			case 2:
				if (this.in != null) {
					for (int ty = 0; ty < this.tileMap.getHeight(); ty++) {
						for (int tx = 0; tx < this.tileMap.getWidth(); tx++) {
							// Tiles go row by row with x changing fastest, matching the order in
							// the file.
							this.tileMap.setBlocked(tx, ty, this.in.readByte() == 1);
						}
					}
				}
				break;
			case 3:
				if (this.in != null) {
					for (int ty = 0; ty < this.tileMap.getHeight(); ty++) {
						for (int tx = 0; tx < this.tileMap.getWidth(); tx++) {
							this.tileMap.setGround(tx, ty, this.in.readShort());
						}
					}
				}
				break;
			case 4:
				// This depends on the name, not the stream: a read failure after phase 1 still
				// loads the tile sheet.
				if (this.tileSheetName != null) {
					this.tileSheet = UiAssets.loadImage("map", this.tileSheetName);
				}
				break;
			case 5:
				if (this.in != null) {
					this.scenery = HeroRegistry.read(this.in, UiAssets.loadImage("map", this.scenerySheetName));
				}
				break;
			case 6:
				closeStream();
				break;
			}
		} catch (Exception e) {
			// A failed read closes the stream, so the later phases skip their reads and the map
			// keeps what was read. The phase still advances, so loading always completes.
			e.printStackTrace();
			closeStream();
		}
		this.phase++;
		if (this.progress != null) {
			// Each phase adds 5 to the bar's target.
			this.progress.addTarget(5);
		}
	}

	private void openMap() {
		// The names are cleared so a map without a file loads no sheet of the map before it.
		this.tileSheetName = null;
		this.scenerySheetName = null;
		this.tileMap = new TileMap(GameConfig.screenWidth / TileMetrics.WIDTH, GameConfig.screenHeight / TileMetrics.HEIGHT);
		// Without a session name, no file is opened and the one-screen map stays.
		if (this.sessionName == null) {
			return;
		}
		InputStream stream = ResourceLoader.getInstance().openResource("/map/" + this.sessionName + AssetTypes.EXTENSIONS[1]);
		if (stream != null) {
			this.in = new DataInputStream(stream);
		}
	}

	private void closeStream() {
		if (this.in != null) {
			try {
				this.in.close();
			} catch (Exception e) {
			}
			// The stream is dropped even when close throws.
			this.in = null;
		}
	}

	public final byte getCategory() {
		return 1;
	}

	public final byte getOrder() {
		return 0;
	}

	/**
	 * Draws the tiles in view; without a tile sheet the ground is a plain colour. With clear set
	 * the screen is cleared first, so the space beyond a small map stays black.
	 */
	public final void drawScene(Graphics g, boolean clear) {
		int viewW = GameConfig.screenWidth;
		int viewH = GameConfig.screenHeight;
		g.setClip(0, 0, viewW, viewH);
		if (clear) {
			g.setColor(0);
			g.fillRect(0, 0, viewW, viewH);
		}
		int mapW = this.tileMap.getWidth() * TileMetrics.WIDTH;
		int mapH = this.tileMap.getHeight() * TileMetrics.HEIGHT;
		if (this.tileSheet == null) {
			g.setColor(0x3A5F2A);
			// The plain ground follows the camera like the tiles, so the map's edges stay in
			// place.
			g.fillRect(-this.offsetX, -this.offsetY, mapW, mapH);
			return;
		}
		// Pictures run left to right, then down the sheet: with 8 tiles per sheet row, picture 19
		// is column 3, row 2.
		int columns = this.tileSheet.getWidth() / TileMetrics.WIDTH;
		int firstX = this.offsetX / TileMetrics.WIDTH;
		int firstY = this.offsetY / TileMetrics.HEIGHT;
		// The last tile is the one holding the pixel just past the view, so a partly shown tile is
		// drawn. It is held to the map's last tile.
		int lastX = Math.min(this.tileMap.getWidth() - 1, (this.offsetX + viewW) / TileMetrics.WIDTH);
		int lastY = Math.min(this.tileMap.getHeight() - 1, (this.offsetY + viewH) / TileMetrics.HEIGHT);
		for (int ty = firstY; ty <= lastY; ty++) {
			for (int tx = firstX; tx <= lastX; tx++) {
				int picture = this.tileMap.getGround(tx, ty);
				Painter.drawImage(g, this.tileSheet, tx * TileMetrics.WIDTH - this.offsetX, ty * TileMetrics.HEIGHT - this.offsetY,
						picture % columns * TileMetrics.WIDTH, picture / columns * TileMetrics.HEIGHT, TileMetrics.WIDTH, TileMetrics.HEIGHT);
			}
		}
		g.setClip(0, 0, viewW, viewH);
	}
}
