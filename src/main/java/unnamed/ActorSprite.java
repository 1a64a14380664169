package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated figure on the map: an action (idle, walk, attack...) seen in a direction, played
 * frame by frame. Idle and walk loop; the other actions play once and stop on their end.
 */
public abstract class ActorSprite {
	protected byte action;
	/** 0 faces right, 1 faces left. */
	protected byte direction;
	protected int frame;
	private final CombatStats boxes = new CombatStats();

	/** Frames of the current action in the current direction; 0 while the resources load. */
	public abstract int getFrameCount();

	/** Height of the first frame of the figure; 0 while the resources load. */
	public abstract int getFrameHeight();

	/** Draws the current frame with its foot point at (x, y). */
	public abstract void draw(Graphics g, int x, int y);

	/** True for the actions that loop. */
	protected abstract boolean loops(byte action);

	public final byte getAction() {
		return this.action;
	}

	/** Starts the action from its first frame in the current direction. */
	public final void setAction(byte action) {
		setActionDirection(action, this.direction);
	}

	public void setActionDirection(byte action, byte direction) {
		this.action = action;
		this.direction = direction;
		// Restarts at frame 0 even when the action and direction are unchanged.
		this.frame = 0;
	}

	public final byte getDirection() {
		return this.direction;
	}

	public final void setFacing(byte direction) {
		this.direction = direction;
	}

	public final int getFrameIndex() {
		return this.frame;
	}

	/** Moves on a frame: a looping action wraps to 0, another one stops after its last frame. */
	public final void nextFrame() {
		int count = getFrameCount();
		// While the resources load there are no frames, and the frame index stays where it is.
		if (count <= 0) {
			return;
		}
		this.frame++;
		if (this.frame >= count) {
			// A non-looping action stops at count, one past its last frame, which is what
			// isFinished tests for.
			this.frame = loops(this.action) ? 0 : count;
		}
	}

	/** True once an action that plays once has shown its last frame. */
	public final boolean isFinished() {
		// While the resources load the count is 0, so this is true for any frame.
		return this.frame >= getFrameCount();
	}

	/**
	 * The hit boxes of the figure: the body box as {x, y, width, height} around the foot point,
	 * mirrored by CombatStats for the left facing; it has no height while the figure loads.
	 */
	public final CombatStats getAnimation() {
		// The same CombatStats object is overwritten and returned on every call.
		int h = getFrameHeight();
		// A 24-wide box centred on the foot point and reaching h above it: h = 60 gives {-12, -60,
		// 24, 60}.
		this.boxes.setAttack((short) -12);
		this.boxes.setDefense((short) -h);
		this.boxes.setSpeed((short) 24);
		this.boxes.setHp((short) h);
		return this.boxes;
	}
}
