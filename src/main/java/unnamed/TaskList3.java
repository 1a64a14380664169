package unnamed;

import java.util.Vector;

/**
 * Single shared list of server records; clear also resets stateCode to 4.
 */
public final class TaskList3 {
	public static byte stateCode = 4;
	private static TaskList3 instance;
	private Vector items = new Vector(2, 1);

	public static final TaskList3 getInstance() {
		if (instance == null) {
			instance = new TaskList3();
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
	 * Removes only the first record with a matching id.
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
	 * Matches records against the current player's id.
	 */
	public final ServerRecord findActive() {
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
	 * Returns the first record of kind 1, or null.
	 */
	public final ServerRecord findRunning() {
		for (int index = 0; index < this.items.size(); ++index) {
			ServerRecord record;
			if ((record = this.get(index)).kind == 1) {
				return record;
			}
		}

		return null;
	}

	/**
	 * True only when the first kind-1 record belongs to the player; later kind-1 records are
	 * ignored.
	 */
	public final boolean isRunning() {
		int playerId = GameWorld.getInstance().getPlayer().getId();

		// only the first running record is checked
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
	 * Null when the player has no record; an empty remark was already replaced when read.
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
