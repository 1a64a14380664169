/*
 * Keeps one shared, lazily created list of ServerRecord entries. Records can be looked up by id,
 * by the current player's id taken from GameWorld, or by kind 1. The static stateCode is kept
 * alongside the list.
 */
package unnamed;

import java.util.Vector;

/**
 * The player's team: one shared list of its members; clear also resets stateCode to 4.
 */
public final class TeamList {
	public static byte stateCode = 4;
	private static TeamList instance;
	private Vector items = new Vector(2, 1);

	public static final TeamList getInstance() {
		if (instance == null) {
			instance = new TeamList();
		}

		return instance;
	}

	public final int getCount() {
		return this.items.size();
	}

	public final void clear() {
		stateCode = 4;
		this.items.removeAllElements();
	}

	public final void add(ServerRecord record) {
		this.items.addElement(record);
	}

	public final ServerRecord get(int index) {
		return (ServerRecord) this.items.elementAt(index);
	}

	/**
	 * Only the first record with a matching id is removed; later duplicates stay in the list.
	 */
	public final void removeById(int id) {
		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).id == id) {
				this.items.removeElementAt(index);
				return;
			}
		}

	}

	/**
	 * Returns null when no record matches.
	 */
	public final ServerRecord findById(int id) {
		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).id == id) {
				return record;
			}
		}

		return null;
	}

	/**
	 * Matches on the id of the player object that GameWorld returns; returns null when the player
	 * has no record.
	 */
	public final ServerRecord findPlayer() {
		int playerId = GameWorld.getInstance().getPlayer().getId();

		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).id == playerId) {
				return record;
			}
		}

		return null;
	}

	/**
	 * Returns the first record of kind 1 (the leader), or null.
	 */
	public final ServerRecord findLeader() {
		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).kind == 1) {
				return record;
			}
		}

		return null;
	}

	/**
	 * Returns false when no record has kind 1, or when the first kind-1 record belongs to someone
	 * else, even if a later kind-1 record is the player's.
	 */
	public final boolean isPlayerLeader() {
		int playerId = GameWorld.getInstance().getPlayer().getId();

		// only the first leader record is checked
		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).kind == 1) {
				if (record.id == playerId) {
					return true;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Returns the remark of the player's record, which read has filled with a placeholder if it
	 * was empty, or null when the player has no record.
	 */
	public final String getActiveName() {
		int playerId = GameWorld.getInstance().getPlayer().getId();

		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).id == playerId) {
				return record.remark;
			}
		}

		return null;
	}
}
