package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The paper-doll figure of a player: up to eight parts (body, then the worn pieces), each an
 * animation sheet plus its image, played together. The body follows camp, class, gender and
 * appearance; a look received from the server replaces parts with downloaded ones. A part is
 * taken from SpriteBank and ActorBank the first time it is drawn, at most one per frame. The
 * actions of a sheet come in pairs, the first of each pair facing left. Idle (0) and walk (2)
 * loop; 3 and up are attacks and casts.
 */
public final class SlotHandler extends ActorSprite {
	/** Set once a part was loaded this frame; the frame loop clears it. */
	public static boolean rendering;

	/**
	 * Part 0 is the body, and every per-part array has this length.
	 */
	private static final int PARTS = 8;

	private byte profession;
	private final String[] names = new String[PARTS];
	private final ActionSprite[] anims = new ActionSprite[PARTS];
	private final Image[] images = new Image[PARTS];
	private SlotHandler mount;
	private byte lastAttack = 3;

	/** Sets the body and drops every worn piece. */
	public final void setup(byte camp, byte profession, byte gender, byte appearance) {
		this.profession = profession;
		for (int i = 0; i < PARTS; i++) {
			// Clears names and loaded sheets so no piece of the previous look survives.
			setPart(i, null);
		}
		// The body name joins the four numbers: camp 1, class 2, gender 0 and appearance 3 give
		// "1_2_0_3".
		setPart(0, new StringBuffer().append(camp).append('_').append(profession).append('_')
				.append(gender).append('_').append(appearance).toString());
	}

	/** Changes camp, gender and appearance and keeps the class. */
	public final void setSimple(byte camp, byte appearance, byte gender) {
		setup(camp, this.profession, gender, appearance);
	}

	/** Puts the downloaded parts of the look over the body; null keeps the plain body. */
	public final void setLook(HeroLook look) {
		if (look == null || look.appearance == null) {
			return;
		}
		for (int i = 0; i < PARTS && i < look.appearance.length; i++) {
			// Only parts flagged 1 are replaced; the rest keep what setup gave them.
			if (look.appearance[i] == 1) {
				setPart(i, fileName(look.binPaths[i]));
			}
		}
	}

	/** Shows the mount under the figure, or none for null. */
	public final void setMount(HeroLook look) {
		if (look == null) {
			this.mount = null;
			return;
		}
		if (this.mount == null) {
			this.mount = new SlotHandler();
		}
		// The mount has no body of its own, so every part is cleared and only the look's parts
		// remain.
		for (int i = 0; i < PARTS; i++) {
			this.mount.setPart(i, null);
		}
		this.mount.setLook(look);
	}

	private static String fileName(String path) {
		// Keeps the text after the last '/', so "a/b.bin" gives "b.bin"; a path without '/' is
		// kept whole.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private void setPart(int part, String name) {
		this.names[part] = name;
		this.anims[part] = null;
		this.images[part] = null;
	}

	/** Loads the part if it is still missing and no part was loaded yet in this frame. */
	private boolean load(int part) {
		if (this.anims[part] != null) {
			return true;
		}
		if (this.names[part] == null || rendering) {
			return false;
		}
		// The flag is static, so this figure, its mount and every other figure share one load per
		// frame.
		rendering = true;
		this.anims[part] = SpriteBank.getInstance().get(this.names[part]);
		this.images[part] = ActorBank.getInstance().get(this.names[part]);
		return true;
	}

	/** Sheet action for the current action and direction. */
	private int sequence(ActionSprite anim) {
		// Two entries per action: action 2 with direction 1 is 4, and the other direction is 5.
		int seq = this.action * 2 + (this.direction == 1 ? 0 : 1);
		if (seq < anim.actions.length) {
			return seq;
		}
		// A sheet without that pair falls back to the action index itself, then to 0.
		return this.action < anim.actions.length ? this.action : 0;
	}

	public final void setActionDirection(byte action, byte direction) {
		super.setActionDirection(action, direction);
		if (action >= 3) {
			// Idle and walk leave it alone, so getLastAttack still names the attack after it has
			// ended.
			this.lastAttack = action;
		}
	}

	/** The attack or cast action played last. */
	public final byte getLastAttack() {
		return this.lastAttack;
	}

	/** True for an attack that a further combo step follows. */
	public static boolean hasNextAttack(byte action) {
		return action == 3 || action == 4;
	}

	public final int getFrameCount() {
		ActionSprite body = this.anims[0];
		if (body == null || body.actions.length == 0) {
			return 0;
		}
		return body.actions[sequence(body)].length;
	}

	public final int getFrameHeight() {
		ActionSprite body = this.anims[0];
		if (body == null || body.actions.length == 0 || body.actions[0].length == 0) {
			return 0;
		}
		short[] parts = body.actions[0][0];
		return parts.length < 3 ? 0 : body.frames[parts[0]][3];
	}

	protected final boolean loops(byte action) {
		return action == 0 || action == 2;
	}

	public final void draw(Graphics g, int x, int y) {
		if (this.mount != null) {
			// Drawn first so it sits under the figure, with the same action, direction and frame
			// so both play in step.
			this.mount.action = this.action;
			this.mount.direction = this.direction;
			this.mount.frame = this.frame;
			this.mount.draw(g, x, y);
		}
		// The body sets the length for all parts; while the body is unloaded this is 0 and frame
		// is used unclamped.
		int count = getFrameCount();
		for (int i = 0; i < PARTS; i++) {
			if (!load(i)) {
				continue;
			}
			ActionSprite anim = this.anims[i];
			if (anim.actions.length == 0) {
				continue;
			}
			int seq = sequence(anim);
			// Holds the last frame past the end: with 4 frames, frame 6 draws step 3.
			int step = count > 0 && this.frame >= count ? count - 1 : this.frame;
			ActionSprite.drawAction(g, anim, this.images[i], seq, step, x, y);
		}
	}

	/** Drops the loaded parts; they load again when drawn. */
	public final void release() {
		for (int i = 0; i < PARTS; i++) {
			this.anims[i] = null;
			this.images[i] = null;
		}
		this.mount = null;
	}
}
