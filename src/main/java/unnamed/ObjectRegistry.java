package unnamed;

import java.util.Vector;

/**
 * What stands on the current map besides the ground: the NPCs, the monsters to spawn (template id
 * and tile), the drops on the ground, the chests, the question marks, the dungeon entrances and
 * the point groups of the minimap. The server sends it when a map is entered.
 */
public final class ObjectRegistry {
	/** Reach in tiles within which the player can use something. */
	private static final int REACH = 1;

	private NpcSprite[] units = new NpcSprite[0];
	private int[] ids = new int[0];
	private short[] spawnX = new short[0];
	private short[] spawnY = new short[0];
	private final Vector overlays = new Vector();
	private MapItem[] items = new MapItem[0];
	private MapMarker[] markers = new MapMarker[0];
	private MapPointGroup[] groups = new MapPointGroup[0];
	/** Entrance areas as tile rectangles {x, y, width, height} and the request each one offers. */
	private short[][] areas = new short[0][];
	private TeamRequest[] entrances = new TeamRequest[0];

	/**
	 * Reads the map block: NPCs, monsters (template id, tile), chests, question marks, point
	 * groups and entrances, each list led by a byte count.
	 */
	public final void read(NetMessage msg) {
		// Drops are not part of the map block; they come through add(), so the last map's drops
		// must be cleared here.
		this.overlays.removeAllElements();
		// A count byte above 127 reads as negative and gives an empty list, so each list holds at
		// most 127 entries.
		this.units = new NpcSprite[count(msg)];
		for (int i = 0; i < this.units.length; i++) {
			this.units[i] = NpcSprite.parse(msg);
		}
		// Monsters are kept as three parallel arrays: ids[i] spawns at (spawnX[i], spawnY[i]).
		int n = count(msg);
		this.ids = new int[n];
		this.spawnX = new short[n];
		this.spawnY = new short[n];
		for (int i = 0; i < n; i++) {
			this.ids[i] = msg.readInt();
			this.spawnX[i] = msg.readShort();
			this.spawnY[i] = msg.readShort();
		}
		this.items = new MapItem[count(msg)];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = MapItem.read(msg);
		}
		this.markers = new MapMarker[count(msg)];
		for (int i = 0; i < this.markers.length; i++) {
			this.markers[i] = MapMarker.read(msg);
		}
		this.groups = new MapPointGroup[count(msg)];
		for (int i = 0; i < this.groups.length; i++) {
			this.groups[i] = MapPointGroup.read(msg);
		}
		// Entrances close the block in the same layout update() reads alone.
		readEntrances(msg);
	}

	/** Reads a new list of entrances. */
	public final void update(NetMessage msg) {
		readEntrances(msg);
	}

	private void readEntrances(NetMessage msg) {
		int n = count(msg);
		// Areas and entrances are parallel and always replaced together, so index i of one matches
		// index i of the other.
		this.areas = new short[n][4];
		this.entrances = new TeamRequest[n];
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 4; k++) {
				this.areas[i][k] = msg.readShort();
			}
			this.entrances[i] = new TeamRequest(msg);
		}
	}

	private static int count(NetMessage msg) {
		byte n = msg.readByte();
		return n < 0 ? 0 : n;
	}

	/** Sets the state and count of the chest at the tile, or shows or hides the mark there. */
	public final void update(short x, short y, int count, byte state) {
		// A chest on the tile wins; marks are only touched when no chest stands there.
		MapItem item = findItem(x, y);
		if (item != null) {
			item.setState(state);
			// The count is cut to a byte, so values above 127 wrap negative.
			item.setCount((byte) count);
			return;
		}
		// Every mark on the tile is set, not just the first.
		for (int i = 0; i < this.markers.length; i++) {
			if (this.markers[i].getX() == x && this.markers[i].getY() == y) {
				this.markers[i].setVisible(state != 0);
			}
		}
	}

	// --- monsters

	public final byte getCount() {
		return (byte) this.ids.length;
	}

	/**
	 * The array itself, which the next read replaces rather than fills.
	 */
	public final int[] getIds() {
		return this.ids;
	}

	public final short getSpawnX(int index) {
		return this.spawnX[index];
	}

	public final short getSpawnY(int index) {
		return this.spawnY[index];
	}

	// --- NPCs

	public final byte size() {
		return (byte) this.units.length;
	}

	public final NpcSprite[] getUnits() {
		return this.units;
	}

	public final NpcSprite findUnit(short x, short y) {
		for (int i = 0; i < this.units.length; i++) {
			if (this.units[i].getX() == x && this.units[i].getY() == y) {
				return this.units[i];
			}
		}
		return null;
	}

	/** The NPC within reach of the player, the closest first. */
	public final NpcSprite nearestUnit() {
		NpcSprite best = null;
		// Starting at REACH + 1 admits only distances up to REACH (0 or 1 tile here); the strict <
		// keeps the first found on a tie.
		int bestDistance = REACH + 1;
		for (int i = 0; i < this.units.length; i++) {
			int d = distanceToPlayer(this.units[i].getX(), this.units[i].getY());
			if (d < bestDistance) {
				bestDistance = d;
				best = this.units[i];
			}
		}
		return best;
	}

	// --- drops

	public final short getOverlayCount() {
		return (short) this.overlays.size();
	}

	/**
	 * Out of range gives null, where getItem throws.
	 */
	public final MapOverlay getOverlay(short index) {
		if (index < 0 || index >= this.overlays.size()) {
			return null;
		}
		return (MapOverlay) this.overlays.elementAt(index);
	}

	public final MapOverlay find(short x, short y) {
		for (int i = 0; i < this.overlays.size(); i++) {
			MapOverlay overlay = (MapOverlay) this.overlays.elementAt(i);
			if (overlay.originX == x && overlay.originY == y) {
				return overlay;
			}
		}
		return null;
	}

	public final void add(MapOverlay overlay) {
		this.overlays.addElement(overlay);
	}

	public final void remove(MapOverlay overlay) {
		this.overlays.removeElement(overlay);
	}

	/** The drop within reach of the player, the closest first. */
	public final MapOverlay nearestOverlay() {
		MapOverlay best = null;
		int bestDistance = REACH + 1;
		for (int i = 0; i < this.overlays.size(); i++) {
			MapOverlay overlay = (MapOverlay) this.overlays.elementAt(i);
			int d = distanceToPlayer(overlay.originX, overlay.originY);
			if (d < bestDistance) {
				bestDistance = d;
				best = overlay;
			}
		}
		return best;
	}

	// --- chests

	public final short getItemCount() {
		return (short) this.items.length;
	}

	public final MapItem getItem(short index) {
		// No range check: a bad index throws ArrayIndexOutOfBoundsException.
		return this.items[index];
	}

	public final boolean isItemVisible(short index) {
		return this.items[index].isVisible();
	}

	public final MapItem findItem(short x, short y) {
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i].x == x && this.items[i].y == y) {
				return this.items[i];
			}
		}
		return null;
	}

	/** The shown chest within reach of the player, the closest first. */
	public final MapItem nearestItem() {
		MapItem best = null;
		int bestDistance = REACH + 1;
		for (int i = 0; i < this.items.length; i++) {
			if (!this.items[i].isVisible()) {
				continue;
			}
			int d = distanceToPlayer(this.items[i].x, this.items[i].y);
			if (d < bestDistance) {
				bestDistance = d;
				best = this.items[i];
			}
		}
		return best;
	}

	// --- question marks

	public final short getMarkerCount() {
		return (short) this.markers.length;
	}

	public final MapMarker getMarker(short index) {
		if (index < 0 || index >= this.markers.length) {
			return null;
		}
		return this.markers[index];
	}

	/** The shown mark within reach of the player, the closest first. */
	public final MapMarker nearestMarker() {
		MapMarker best = null;
		int bestDistance = REACH + 1;
		for (int i = 0; i < this.markers.length; i++) {
			if (!this.markers[i].isVisible()) {
				continue;
			}
			int d = distanceToPlayer(this.markers[i].getX(), this.markers[i].getY());
			if (d < bestDistance) {
				bestDistance = d;
				best = this.markers[i];
			}
		}
		return best;
	}

	// --- point groups and entrances

	public final byte getGroupCount() {
		return (byte) this.groups.length;
	}

	public final MapPointGroup[] getGroups() {
		return this.groups;
	}

	/** The entrance whose area holds the player's tile, or null. */
	public final TeamRequest getPlayer() {
		Hero2 player = GameWorld.getInstance().getPlayer();
		if (player == null) {
			return null;
		}
		// Shifting by 4 divides by 16 to get the tile: x 37 gives tile 2.
		int tx = player.getX() >> 4;
		int ty = player.getY() >> 4;
		// Where areas overlap, the first listed wins.
		for (int i = 0; i < this.areas.length; i++) {
			short[] a = this.areas[i];
			if (Rect.contains(tx, ty, a[0], a[1], a[2], a[3])) {
				return this.entrances[i];
			}
		}
		return null;
	}

	/** Tiles between the player and the tile, the larger of the two axes. */
	private static int distanceToPlayer(int tx, int ty) {
		Hero2 player = GameWorld.getInstance().getPlayer();
		if (player == null) {
			// With no player every distance is beyond reach, so the nearest* lookups return null.
			return Integer.MAX_VALUE;
		}
		int dx = Math.abs((player.getX() >> 4) - tx);
		int dy = Math.abs((player.getY() >> 4) - ty);
		// The larger axis counts, so a diagonal neighbour is 1 tile away: dx 1, dy 1 gives 1.
		return dx > dy ? dx : dy;
	}
}
