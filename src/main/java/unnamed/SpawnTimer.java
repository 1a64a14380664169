package unnamed;

/**
 * Waits for two updates and then places a monster for a ResultEntry in the first free GameWorld
 * effect slot. It sets the monster's look and a path from the entry's coordinates, and reports
 * done after one more update.
 */
public final class SpawnTimer implements Task {
	private byte countdown;
	private ResultEntry source;

	public SpawnTimer(final ResultEntry e) {
		this.source = e;
		this.countdown = 2;
	}

	public final void update() {
		if (this.countdown == -1) {
			return;
		}
		--this.countdown;
		// The countdown goes from 2 to 1, then reaches 0 here; the next update takes it to -1,
		// which isDone reports.
		if (this.countdown == 0) {
			final GameWorld world = GameWorld.getInstance();
			int slot = 0;
			while (slot < 10 && world.getEffect(slot).isActive()) {
				++slot;
			}
			// If all ten slots are active, this entry is skipped and is never retried.
			if (slot < 10) {
				final MapMonster monster = world.getEffect(slot);
				monster.setActive(true);
				monster.setVisible(true);
				monster.setTarget(this.source);
				monster.setMapX((short) this.source.idA);
				monster.setMapY((short) this.source.idB);
				final SlotHandler h = (SlotHandler) monster.getSprite();
				h.setup(this.source.statD.classId, this.source.statD.specialization, this.source.statD.flagE, this.source.typeE);
				h.setLook(this.source.detailF);
				final MovementController move = monster.getMovement();
				move.reset();
				final int[][] path = move.findPath(this.source.idA, this.source.idB);
				if (path != null) {
					move.applyPath(path);
				}
			}
		}
	}

	public final byte getOrder() {
		return 0;
	}

	public final boolean isDone() {
		return this.countdown == -1;
	}

	public final byte getCategory() {
		return 1;
	}
}
