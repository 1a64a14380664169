package unnamed;

/**
 * A fighter on the map: the player (Hero2), the mercenary (Mercenary) and the monsters
 * (Teammate). On top of the map entity it keeps the stats, HP and MP, the status effects, the
 * skill behaviour, the target and the state of the current attack.
 */
public abstract class GameScene extends BaseCombatant {
	/** Wait in ms after a potion before the automatic potion check runs again. */
	private static final int POTION_DELAY = 2000;

	public FontTable stats;
	public StatusOverlay overlay;
	public BehaviourController behaviour;
	/** Current HP and MP, each kept as two random parts. */
	public SplitValue hpCounter = new SplitValue(0);
	public SplitValue mpCounter = new SplitValue(0);
	/** Set while an attack or a cast started by this fighter is playing. */
	public boolean pendingAction;
	/** May walk; worked out by updateFlags(). */
	public boolean moving;
	public int animTick;
	/** Counts down (ms) after a potion; automatic potions wait until it is 0. */
	public int healTimer;
	/** Current combo step and the number of steps of a full combo. */
	public int E;
	public int F = 3;
	/** Basic attack ready and skill cast ready; worked out by updateFlags(). */
	public boolean G;
	public boolean H;
	/** Open after a combo step ended: the next step follows on. */
	public boolean J;
	/** Cast type of the skill being played. */
	public byte L;
	protected short targetIndex = -1;
	protected short flags;
	protected boolean targeted;
	protected boolean critical;
	/** The fighters this one is engaged with: whoever it fights back against when hit. */
	protected final java.util.Vector group = new java.util.Vector();

	/** Attacks (code 8) or casts the skill the behaviour picked (code 99). */
	public abstract void handleAction(int code);

	public final FontTable getStats() {
		return this.stats;
	}

	public final StatusOverlay getEffects() {
		return this.overlay;
	}

	public final BehaviourController getBehaviour() {
		return this.behaviour;
	}

	public final int getCurrentHp() {
		return this.hpCounter.getTotal();
	}

	public final void setCurrentHp(int hp) {
		this.hpCounter.setTotal(hp);
	}

	public final int getCurrentMp() {
		return this.mpCounter.getTotal();
	}

	public final void setCurrentMp(int mp) {
		this.mpCounter.setTotal(mp);
	}

	public final int getMaxHp() {
		return this.stats.getMaxHp();
	}

	public final void setMaxHp(int maxHp) {
		this.stats.setMaxHp(maxHp);
	}

	public final void setMaxMp(int maxMp) {
		this.stats.setMaxMp(maxMp);
	}

	/** Own slot in GameWorld. */
	public final short getActorId() {
		return this.index;
	}

	/** Slot of the target in GameWorld, -1 for none. */
	public final short getObjectId() {
		return this.targetIndex;
	}

	public final java.util.Vector getGroup() {
		return this.group;
	}

	/** The behaviour slot of the skill in use, -1 while no skill is chosen. */
	public final int getSlot() {
		// A fighter without a behaviour reads as having no skill chosen.
		return this.behaviour == null ? -1 : this.behaviour.selected;
	}

	public final void setTargetIndex(short targetIndex) {
		this.targetIndex = targetIndex;
	}

	public final boolean hasFlag(short flag) {
		// This is true if any bit of the mask is set.
		return (this.flags & flag) != 0;
	}

	public final void addFlag(short flag) {
		this.flags |= flag;
	}

	public final void removeFlag(short flag) {
		this.flags &= ~flag;
	}

	public final void setTargeted(boolean targeted) {
		this.targeted = targeted;
	}

	public final void setCritical(boolean critical) {
		this.critical = critical;
	}

	public final void setMoving(boolean moving) {
		this.moving = moving;
	}

	/** Works out what the fighter may do now: walk, attack, cast. */
	public void updateFlags() {
		// A fighter marked dying counts as dead even with HP left.
		boolean alive = !this.dying && getCurrentHp() > 0;
		// Modes 5, 100 and 101 count as acting: no walking, attacking or casting.
		boolean acting = this.mode == 5 || this.mode == 100 || this.mode == 101;
		this.moving = alive && !this.busy && !acting;
		// Busy blocks walking and casting but not the basic attack.
		this.G = alive && !acting;
		this.H = this.G && !this.busy;
	}

	/** Drops a running walk target and the pending action. */
	public void stopAction() {
		if (this.inputHandler != null) {
			this.inputHandler.stop();
		}
		this.pendingAction = false;
		this.busy = false;
	}

	/** Keeps the facing in line with a walk to the left or right and takes the sprite's hit boxes. */
	public final void updateMotion() {
		// Mode 0 faces 1 and mode 2 faces 0; other modes keep the current facing.
		if (this.mode == 0) {
			this.facing = 1;
		} else if (this.mode == 2) {
			this.facing = 0;
		}
		if (this.sprite != null) {
			this.sprite.setFacing(this.facing);
			CombatStats boxes = this.sprite.getAnimation();
			// When the sprite has no boxes, the previous ones are kept.
			if (boxes != null) {
				this.animation = boxes;
			}
		}
	}

	/**
	 * Plays the attack one step: the sprite moves on a frame every {@code delay} calls. When the
	 * attack has played out the fighter goes back to idle, the combo moves on a step and the
	 * window for the next step opens.
	 */
	public final void applyAttack(int delay) {
		if (this.sprite == null) {
			return;
		}
		this.animTick++;
		// A delay of 0 or less advances every call. A delay of 3 advances on ticks 3, 6, 9 and so
		// on.
		if (delay <= 0 || this.animTick % delay == 0) {
			this.sprite.nextFrame();
		}
		if (this.sprite.isFinished()) {
			// The tick restarts so the next attack counts from zero.
			this.animTick = 0;
			this.pendingAction = false;
			// With F = 3, E runs 0, 1, 2, 0. J is open after steps 1 and 2 and closed once the
			// combo wraps.
			this.E = this.E + 1 < this.F ? this.E + 1 : 0;
			this.J = this.E != 0;
			setMode((byte) -1);
		}
	}

	/** Applies a potion locally; the subclasses tell the server. */
	public void useItem(Item2 item) {
		// This only arms the timer; automatic potions wait for it to reach 0.
		this.healTimer = POTION_DELAY;
	}
}
