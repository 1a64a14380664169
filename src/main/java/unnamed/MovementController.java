package unnamed;

/**
 * Where a map entity goes. For any entity it plans paths over the tiles (findPath) and hands them
 * to its InputHandler. For a fighter it is also the automatic fight: each update it keeps or picks
 * a target inside its area, walks up to it and attacks once in reach, and with no target it goes
 * back near its home (the player for the mercenary, else its anchor).
 */
public final class MovementController {
	/** Near home, nothing to do. */
	public static final byte HOME = 0;
	/** Walking to the target. */
	public static final byte CHASE = 1;
	/** In reach of the target; an attack is played. */
	public static final byte FIGHT = 2;
	/** Far behind, running to catch up. */
	public static final byte RUN = 3;
	/** Status of a fighter that is dead. */
	public static final byte DEAD = 3;
	/** Tiles searched around the start when planning a path. */
	private static final int SEARCH = 24;

	private final BaseCombatant owner;
	private final GameScene fighter;
	private final InputHandler mover;
	private byte state;
	private byte status;
	private byte direction;
	private byte speed = 5;
	private int homeX;
	private int homeY;
	/** Tiles around home within which targets are taken. */
	private int reach = 6;
	/** The area {x, y, width, height} in pixels the fighter acts in; null for no limit. */
	public int[] bounds;

	public MovementController(BaseCombatant owner, GameScene fighter, InputHandler mover) {
		this.owner = owner;
		this.fighter = fighter;
		this.mover = mover;
	}

	/** Back to the start: home where the entity stands, no target, nothing to walk. */
	public final void reset() {
		cancel();
		this.status = 0;
		this.homeX = this.owner.mapX;
		this.homeY = this.owner.mapY;
	}

	/** Stops walking. */
	public final void stop() {
		this.mover.stop();
		this.state = HOME;
	}

	/** Stops walking and drops the target and the area. */
	public final void clear() {
		cancel();
		this.bounds = null;
	}

	/** Drops the target; the fighter goes back home and looks for a new one. */
	public final void cancel() {
		stop();
		if (this.fighter != null) {
			this.fighter.setTargetIndex((short) -1);
		}
	}

	public final byte getState() {
		return this.state;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final byte getStatus() {
		return this.status;
	}

	/** Direction to the target: 0 right, 1 left. */
	public final byte getDirection() {
		return this.direction;
	}

	public final void setSpeed(byte speed) {
		this.speed = speed;
	}

	public final void setMapX(int x) {
		this.homeX = x;
	}

	public final void setMapY(int y) {
		this.homeY = y;
	}

	public final int getGridX() {
		return this.homeX;
	}

	public final int getGridY() {
		return this.homeY;
	}

	/** Sets the area around home in tiles to the left, up, right and down, and the reach. */
	public final void setArea(byte left, byte up, byte right, byte down, byte reach) {
		// Tiles are 16 pixels, so a shift by 4 converts. For example, left 2 and right 3 give x
		// from homeX - 32 and a width of 80.
		this.bounds = new int[] { this.homeX - (left << 4), this.homeY - (up << 4), (left + right) << 4,
				(up + down) << 4 };
		this.reach = reach;
	}

	/** Sets a square area of {@code range} pixels around home. */
	public final void setRange(int range) {
		// Range 20 gives a 40 by 40 square centred on home.
		this.bounds = new int[] { this.homeX - range, this.homeY - range, range << 1, range << 1 };
	}

	/** Walks the waypoints of a planned path. */
	public final void applyPath(int[][] path) {
		this.mover.setPath(path);
	}

	/**
	 * Plans a walk over free tiles from where the entity stands to the point (x, y) in pixels:
	 * the corners of a shortest four-way path at tile centres, ending on the point itself. Null
	 * when the entity is there already, the goal tile is blocked or no way is found nearby.
	 */
	public final int[][] findPath(int x, int y) {
		TileMap map = DataContext.getInstance().getTileMap();
		int sx = this.owner.mapX >> 4;
		int sy = this.owner.mapY >> 4;
		int gx = x >> 4;
		int gy = y >> 4;
		// On the start tile there is nothing to search. The path is a single step to the exact
		// point, or null if the entity already stands on it.
		if (sx == gx && sy == gy) {
			if (this.owner.mapX == x && this.owner.mapY == y) {
				return null;
			}
			return new int[][] { { x, y } };
		}
		// A blocked goal is refused before the search, which could never reach it.
		if (map.isBlocked(gx, gy)) {
			return null;
		}
		int size = SEARCH * 2 + 1;
		int left = sx - SEARCH;
		int top = sy - SEARCH;
		// The search window is 49 by 49 tiles centred on the start; a goal outside it gets null.
		if (Math.abs(gx - sx) > SEARCH || Math.abs(gy - sy) > SEARCH) {
			return null;
		}
		int[] from = new int[size * size];
		for (int i = 0; i < from.length; i++) {
			// -1 marks an unvisited cell; the start points to itself, so it counts as visited.
			from[i] = -1;
		}
		// Each cell is queued at most once, so size * size slots are enough.
		int[] queue = new int[size * size];
		int head = 0;
		int tail = 0;
		int start = (sy - top) * size + (sx - left);
		int goal = (gy - top) * size + (gx - left);
		from[start] = start;
		queue[tail++] = start;
		// The search is breadth first, so the goal's first parent gives a shortest four-way path;
		// it stops as soon as the goal is reached.
		while (head < tail && from[goal] < 0) {
			int cell = queue[head++];
			int cx = cell % size;
			int cy = cell / size;
			for (int d = 0; d < 4; d++) {
				// d is 0 left, 1 down, 2 right and 3 up.
				int nx = cx + (d == 0 ? -1 : d == 2 ? 1 : 0);
				int ny = cy + (d == 1 ? 1 : d == 3 ? -1 : 0);
				if (nx < 0 || ny < 0 || nx >= size || ny >= size) {
					continue;
				}
				int n = ny * size + nx;
				// Visited cells are skipped, so each cell keeps its first parent, the one on a
				// shortest way.
				if (from[n] >= 0 || map.isBlocked(nx + left, ny + top)) {
					continue;
				}
				from[n] = cell;
				queue[tail++] = n;
			}
		}
		if (from[goal] < 0) {
			return null;
		}
		// Walk back from the goal, keeping the tiles where the way turns.
		int[] cells = new int[tail];
		int count = 0;
		// Cells are collected from the goal back to the start; the start itself is not included.
		for (int cell = goal; cell != start; cell = from[cell]) {
			cells[count++] = cell;
		}
		int[][] corners = new int[count][];
		int n = 0;
		for (int i = count - 1; i >= 0; i--) {
			int cell = cells[i];
			if (i > 0) {
				// Before the first step, the previous cell is the start tile.
				int prev = i + 1 < count ? cells[i + 1] : start;
				int after = cells[i - 1];
				// A cell in line with both neighbours on the same axis is no turn and is dropped.
				boolean straight = (prev % size == cell % size && cell % size == after % size)
						|| (prev / size == cell / size && cell / size == after / size);
				if (straight) {
					continue;
				}
				// This is the tile centre in pixels: tile 3 gives 56.
				corners[n++] = new int[] { ((cell % size + left) << 4) + 8, ((cell / size + top) << 4) + 8 };
			} else {
				// The last waypoint is the exact goal point, not its tile centre.
				corners[n++] = new int[] { x, y };
			}
		}
		int[][] path = new int[n][];
		System.arraycopy(corners, 0, path, 0, n);
		return path;
	}

	/** One step of the automatic fight; an entity that is no fighter only walks its path. */
	public final void update() {
		if (this.fighter == null) {
			return;
		}
		// A fighter counts as dead by its flag or by hp at or below 0.
		if (this.fighter.isDead() || this.fighter.getCurrentHp() <= 0) {
			this.status = DEAD;
			this.mover.stop();
			return;
		}
		this.status = 0;
		// An attack still under way is not interrupted by a new choice of target.
		if (this.state == FIGHT && this.fighter.pendingAction) {
			return;
		}
		GameScene target = findTarget();
		if (target != null) {
			this.fighter.setTargetIndex(target.getIndex());
			this.direction = (byte) (target.mapX < this.owner.mapX ? 1 : 0);
			int distance = tiles(target.mapX, target.mapY);
			// Reach means one tile on both axes, diagonals included.
			if (distance <= 1) {
				this.mover.stop();
				this.state = FIGHT;
				this.fighter.setFacing(this.direction);
				// Modes 0 to 3 are reset to -1 before the attack; other modes are left alone.
				if (this.fighter.mode >= 0 && this.fighter.mode <= 3) {
					this.fighter.setMode((byte) -1);
				}
				this.fighter.handleAction(this.fighter.getBehaviour() != null
						&& this.fighter.getBehaviour().getSkillSlot() != null ? 99 : 8);
			} else {
				// More than 4 tiles from the target counts as running.
				this.state = distance > 4 ? RUN : CHASE;
				walkTo(target.mapX, target.mapY);
			}
			return;
		}
		this.fighter.setTargetIndex((short) -1);
		int hx = this.homeX;
		int hy = this.homeY;
		// An owner of type 3 uses the player's position as home.
		if (this.owner.type == 3) {
			Hero2 player = GameWorld.getInstance().getPlayer();
			hx = player.mapX;
			hy = player.mapY;
		}
		int distance = tiles(hx, hy);
		// Within 2 tiles of home it stays; beyond 5 tiles it runs.
		if (distance > 2) {
			this.state = distance > 5 ? RUN : HOME;
			walkTo(hx, hy);
		} else {
			this.state = HOME;
			if (this.mover.isFinished() && this.fighter.mode >= 0 && this.fighter.mode <= 3) {
				this.fighter.setMode((byte) -1);
			}
		}
	}

	private void walkTo(int x, int y) {
		// A new path is planned only after the current one is finished, so a moving target is
		// followed once per finished path.
		if (!this.mover.isFinished()) {
			return;
		}
		int[][] path = findPath(x, y);
		if (path != null) {
			this.mover.setPath(path);
		}
	}

	/** Tiles from the entity to the point, the larger of the two axes. */
	private int tiles(int x, int y) {
		int dx = Math.abs((this.owner.mapX >> 4) - (x >> 4));
		int dy = Math.abs((this.owner.mapY >> 4) - (y >> 4));
		// This is the larger axis distance: dx 3 and dy 1 give 3.
		return dx > dy ? dx : dy;
	}

	private boolean usable(GameScene sprite) {
		return sprite != null && sprite != this.fighter && sprite.isActive() && sprite.isVisible() && !sprite.isDead()
				&& (this.bounds == null || Rect.contains(sprite.mapX, sprite.mapY, this.bounds[0], this.bounds[1],
						this.bounds[2], this.bounds[3]));
	}

	/**
	 * Keeps the target while it can be fought, else takes the nearest foe within reach: the
	 * player and the mercenary take monsters, a monster takes the player or the mercenary.
	 */
	private GameScene findTarget() {
		GameWorld world = GameWorld.getInstance();
		GameScene current = world.getSprite(this.fighter.getObjectId());
		// The current target is kept even beyond reach, as long as it is usable.
		if (usable(current)) {
			return current;
		}
		GameScene best = null;
		// Starting at reach + 1, the strict test takes only foes within reach tiles; on a tie the
		// lower slot is kept.
		int bestDistance = this.reach + 1;
		// The player and the mercenary stand in slots 0 and 30, the monsters from slot 1 on.
		boolean monster = this.owner.type == 1;
		int end = monster ? 31 : 1 + DataContext.getInstance().getRegistry().getCount();
		// A monster checks slot 0 and then slot 30; others check slots 1 through the registry
		// count.
		for (int i = monster ? 0 : 1; i < end; i += monster ? 30 : 1) {
			GameScene sprite = world.getSprite(i);
			if (usable(sprite) && tiles(sprite.mapX, sprite.mapY) < bestDistance) {
				bestDistance = tiles(sprite.mapX, sprite.mapY);
				best = sprite;
			}
		}
		return best;
	}
}
