/*
 * Holds nine short combat values behind getters and setters and packs eight of them into two
 * four-element arrays. getAttributes gives attack, defense, speed and hp, and getModifiers gives
 * mp, evade, crit and recovery. A nonzero flag replaces the first entry of each array with a
 * negated sum. Luck is read only through its own getter.
 */
package unnamed;

public final class CombatStats {
	private short attack;
	private short defense;
	private short speed;
	private short hp;
	private short mp;
	private short evade;
	private short crit;
	private short recovery;
	private short luck;

	public final short[] getAttributes(final byte useMp) {
		final short[] attrs = new short[4];
		attrs[0] = this.getAttack(useMp);
		attrs[1] = this.defense;
		attrs[2] = this.speed;
		attrs[3] = this.hp;
		return attrs;
	}

	public final short[] getModifiers(final byte useMp) {
		final short[] mods = new short[4];
		// A nonzero flag gives -(mp + crit) cast back to short, so mp 20 and crit 5 give -25. Sums
		// outside the short range wrap.
		mods[0] = ((useMp == 0) ? this.mp : ((short) (-this.mp - this.crit)));
		mods[1] = this.evade;
		mods[2] = this.crit;
		mods[3] = this.recovery;
		return mods;
	}

	public final short getHp() {
		return this.hp;
	}

	public final void setHp(final short hp) {
		this.hp = hp;
	}

	public final short getSpeed() {
		return this.speed;
	}

	public final void setSpeed(final short speed) {
		this.speed = speed;
	}

	public final short getAttack(final int useMp) {
		if (useMp == 0) {
			return this.attack;
		}
		// A nonzero flag gives -(attack + speed) narrowed to short, so attack 30 and speed 12 give
		// -42. getAttributes puts this value in its first slot.
		return (short) (-this.attack - this.speed);
	}

	public final void setAttack(final short attack) {
		this.attack = attack;
	}

	public final short getDefense() {
		return this.defense;
	}

	public final void setDefense(final short defense) {
		this.defense = defense;
	}

	public final short getMp() {
		return this.mp;
	}

	public final short getRecovery() {
		return this.recovery;
	}

	public final void setRecovery(final short recovery) {
		this.recovery = recovery;
	}

	public final short getCrit() {
		return this.crit;
	}

	public final void setCrit(final short crit) {
		this.crit = crit;
	}

	public final short getLuck() {
		return this.luck;
	}

	public final void setMp(final short mp) {
		this.mp = mp;
	}

	public final void setEvade(final short evade) {
		this.evade = evade;
	}

	public final void setLuck(final short luck) {
		this.luck = luck;
	}
}
