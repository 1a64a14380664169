package unnamed;

/**
 * The pictures of the things that stand on maps (chests, marks), loaded once by name from the ui
 * folder.
 */
public final class ItemBank {
	private static ActorBank instance;

	/**
	 * The bank is created on first call and shared after that.
	 */
	public static ActorBank getInstance() {
		if (instance == null) {
			instance = new ActorBank("ui");
		}
		return instance;
	}
}
