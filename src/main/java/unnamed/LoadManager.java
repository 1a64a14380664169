package unnamed;

/**
 * The start-up loader: reads the local resource tables of ResourceCache, one table a frame, while
 * the scene shows its loading steps.
 */
public final class LoadManager {
	private static LoadManager instance;
	private int table;

	public static LoadManager getInstance() {
		if (instance == null) {
			instance = new LoadManager();
		}
		return instance;
	}

	/**
	 * Each call loads one table; once every table is loaded, calls do nothing.
	 */
	public void step() {
		if (table < ResourceCache.flags.length) {
			ResourceCache.load((byte) table);
			table++;
		}
	}

	public boolean isFinished() {
		return table >= ResourceCache.flags.length;
	}
}
