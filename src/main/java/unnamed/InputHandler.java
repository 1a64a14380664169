package unnamed;

/**
 * Moves a map entity step by step: along a list of waypoints when it has one, else in the
 * direction of its walking mode (0 left, 1 down, 2 right, 3 up). A step never ends on a blocked
 * tile. While walking waypoints it turns the entity's mode toward the next one.
 */
public final class InputHandler {
	private final BaseCombatant owner;
	/** Waypoints {x, y} in world pixels, null when there is nothing to walk. */
	private int[][] path;
	private int next;

	public InputHandler(BaseCombatant owner) {
		this.owner = owner;
	}

	/** True when no waypoint is left to walk. */
	public final boolean isFinished() {
		return this.path == null;
	}

	/** Forgets the waypoints. */
	public final void stop() {
		this.path = null;
	}

	/** Walks straight to the point; false when the entity already stands there. */
	public final boolean moveTo(int x, int y) {
		if (this.owner.mapX == x && this.owner.mapY == y) {
			this.path = null;
			return false;
		}
		setPath(new int[][] { { x, y } });
		return true;
	}

	/** Walks the waypoints in order. */
	public final void setPath(int[][] path) {
		// A null or empty path means standing still.
		this.path = path != null && path.length > 0 ? path : null;
		this.next = 0;
		if (this.path != null) {
			turn();
		}
	}

	/** Points the walking mode at the next waypoint, along the longer axis first. */
	private void turn() {
		int dx = this.path[this.next][0] - this.owner.mapX;
		int dy = this.path[this.next][1] - this.owner.mapY;
		// On a tie between the axes the horizontal direction wins. Example: dx 3 and dy -3 turns
		// to mode 2.
		if (dx != 0 && Math.abs(dx) >= Math.abs(dy)) {
			this.owner.mode = (byte) (dx < 0 ? 0 : 2);
		} else if (dy != 0) {
			this.owner.mode = (byte) (dy < 0 ? 3 : 1);
		}
	}

	/** Moves the entity by up to {@code step} pixels. */
	public final void step(byte step) {
		int x = this.owner.mapX;
		int y = this.owner.mapY;
		if (this.path != null) {
			int[] target = this.path[this.next];
			int dx = target[0] - x;
			int dy = target[1] - y;
			if (dx != 0 && Math.abs(dx) >= Math.abs(dy)) {
				// The step is cut to the remaining distance, so the waypoint is never overshot.
				// Example: 5 px left with a step of 8 moves 5.
				x += dx < 0 ? -Math.min(step, -dx) : Math.min(step, dx);
			} else {
				y += dy < 0 ? -Math.min(step, -dy) : Math.min(step, dy);
			}
		} else {
			switch (this.owner.mode) {
			case 0:
				x -= step;
				break;
			case 1:
				y += step;
				break;
			case 2:
				x += step;
				break;
			case 3:
				y -= step;
				break;
			default:
				// An unknown mode does not move the entity.
				return;
			}
		}
		// Tiles are 16 px wide. A blocked target tile drops the path and leaves the entity where
		// it was.
		if (DataContext.getInstance().getTileMap().isBlocked(x >> 4, y >> 4)) {
			this.path = null;
			return;
		}
		this.owner.mapX = (short) x;
		this.owner.mapY = (short) y;
		if (this.path != null) {
			int[] target = this.path[this.next];
			// The waypoint only counts as reached on an exact hit, which the capped step
			// guarantees.
			if (target[0] == x && target[1] == y) {
				this.next++;
				if (this.next >= this.path.length) {
					this.path = null;
				} else {
					turn();
				}
			} else {
				turn();
			}
		}
	}
}
