package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Root of everything placed on the world map: fighters (GameScene), other players' figures
 * (MapMonster), NPC slots (UnitSlot) and transient objects (GameObject). It holds the world
 * position, the screen position of the current frame, the mode, the facing and the sprite.
 */
public abstract class BaseCombatant {
	/** World position in pixels; the tile is this shifted right by 4. */
	public short mapX;
	/**
	 * Short coordinates keep the world within 32767 pixels, tile 2047.
	 */
	public short mapY;
	/** Screen position, set from the world position and the camera by project(). */
	public int x;
	/**
	 * Valid only after project() has run for the current frame.
	 */
	public int y;
	/** -1 idle, 0..3 walking left, down, right, up; higher values are actions. */
	public byte mode = -1;
	/** 0 faces right, 1 faces left. */
	public byte facing;
	/** 0 player, 1 monster, 2 NPC slot, 3 mercenary. */
	public byte type;
	public boolean visible;
	public boolean active;
	public boolean busy;
	protected boolean dying;
	public ActorSprite sprite;
	public MovementController movement;
	public InputHandler inputHandler;
	/** Hit boxes of the sprite. */
	public CombatStats animation;
	protected short index;
	protected short width;
	protected short height;

	public abstract void update();

	public abstract void draw(Graphics g);

	public abstract void drawShadow(Graphics g);

	public abstract void drawOverlay(Graphics g);

	public abstract void release();

	/** Moves the screen position to the world position seen from the camera at (camX, camY). */
	public final void project(int camX, int camY) {
		// No scaling: mapX 300 with camX 120 gives x 180.
		this.x = this.mapX - camX;
		this.y = this.mapY - camY;
	}

	/**
	 * Returns the world position, not the screen field x.
	 */
	public final short getX() {
		return this.mapX;
	}

	public final short getY() {
		return this.mapY;
	}

	public final void setMapX(short mapX) {
		this.mapX = mapX;
	}

	public final void setMapY(short mapY) {
		this.mapY = mapY;
	}

	/**
	 * Sets the screen position, which the next project() overwrites.
	 */
	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isBusy() {
		return this.busy;
	}

	public final boolean isDead() {
		return this.dying;
	}

	public final void setDying(boolean dying) {
		this.dying = dying;
	}

	public final short getIndex() {
		return this.index;
	}

	public final void setIndex(short index) {
		this.index = index;
	}

	public final byte getType() {
		return this.type;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final byte getMode() {
		return this.mode;
	}

	/**
	 * Not final, so subclasses may act on a change of mode.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public final byte getFacing() {
		return this.facing;
	}

	public final void setFacing(byte facing) {
		this.facing = facing;
	}

	public final ActorSprite getSprite() {
		return this.sprite;
	}

	public final MovementController getMovement() {
		return this.movement;
	}

	public final CombatStats getAnimation() {
		return this.animation;
	}

	public void setAnimation(CombatStats animation) {
		this.animation = animation;
	}

	public final void setWidth(short width) {
		this.width = width;
	}

	public final short getHeight() {
		return this.height;
	}

	public final void setHeight(short height) {
		this.height = height;
	}
}
