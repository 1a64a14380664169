package unnamed;

/** Takes the keys of a menu in its place (MenuBase.setDelegate). */
public interface KeyHandler {
	/**
	 * Gets the raw key code and answers as a widget does: code 0 confirms, 1 closes, 2 stays open.
	 */
	KeyResult handleKey(int key);
}
