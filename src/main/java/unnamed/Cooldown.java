/*
 * Counts a remaining time down by the loop's elapsed time on each tick, clamps it at zero, and
 * restarts it from duration on reset.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class Cooldown {
	public ActorInfo owner;
	public int remaining;
	public int duration;
	public byte kind;

	public Cooldown(ActorInfo owner) {
		this.owner = owner;
	}

	public final void tick() {
		if (this.remaining > 0) {
			remaining = (int) (remaining - GameLoop.elapsed);
			// E.g. remaining 100 with elapsed 150 gives -50, which is clamped to 0.
			if (remaining < 0) {
				remaining = 0;
			}
		}

	}

	public final void reset() {
		this.remaining = this.duration;
	}
}
