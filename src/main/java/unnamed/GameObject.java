package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived thing on the map that belongs to a fighter, such as the flying part of a skill:
 * it plays the skill's animation where it stands and asks to be removed once played.
 * Status: 0 playing, 2 its fighter left, 3 to be removed.
 */
public final class GameObject extends BaseCombatant {
	private final GameScene owner;
	private final ActorInfo info;
	private short objectId;
	private byte status;

	public GameObject(GameScene owner, ActorInfo info) {
		this.owner = owner;
		this.info = info;
		// The object takes the owner's position and facing once, at creation; it does not follow
		// later moves.
		this.mapX = owner.mapX;
		this.mapY = owner.mapY;
		this.facing = owner.facing;
		this.active = true;
		this.visible = true;
		// Both tracks are needed. Without them there is no sprite, and the first update marks the
		// object for removal.
		if (info.trackB != null && info.trackA != null) {
			this.sprite = new CharacterPreview(info.trackB, info.trackA);
			this.sprite.setActionDirection((byte) 0, this.facing);
		}
	}

	public final void setObjectId(short objectId) {
		this.objectId = objectId;
	}

	public final short getObjectId() {
		return this.objectId;
	}

	/** The slot of the fighter the object belongs to. */
	public final short getKey() {
		// This returns the owner's slot, not this object's id.
		return this.owner.getIndex();
	}

	public final byte getStatus() {
		return this.status;
	}

	public final void setStatus(byte status) {
		this.status = status;
	}

	public final ActorInfo getInfo() {
		return this.info;
	}

	public final GameScene getOwner() {
		return this.owner;
	}

	/** Plays the animation once; an object without one, or played out, asks to be removed. */
	public final void update() {
		if (this.sprite == null) {
			this.status = 3;
			return;
		}
		// A sprite with no frames is never marked by update; the object stays at status 0 until
		// release.
		if (this.sprite.getFrameCount() == 0) {
			return;
		}
		this.sprite.nextFrame();
		if (this.sprite.isFinished()) {
			this.status = 3;
		}
	}

	public final void draw(Graphics g) {
		if (this.sprite != null) {
			this.sprite.draw(g, this.x, this.y);
		}
	}

	public final void drawShadow(Graphics g) {
		UiAssets.getShadowSheet().draw(g, this.x, this.y, 1, 3);
	}

	/** In the overlay pass the object shows over the figures. */
	public final void drawOverlay(Graphics g) {
		draw(g);
	}

	public final void release() {
		// Once the sprite is dropped, draw skips the object and update marks it 3 again.
		this.sprite = null;
		this.status = 3;
	}
}
