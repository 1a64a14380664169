package unnamed;

import java.util.Hashtable;

/**
 * The animation sheets of the players' figure parts, loaded once by name and shared by every
 * figure that wears the part.
 */
public final class SpriteBank {
	private static final String DIR = "herobin";
	private static SpriteBank instance;

	private final Hashtable sheets = new Hashtable();

	public static SpriteBank getInstance() {
		if (instance == null) {
			instance = new SpriteBank();
		}
		return instance;
	}

	public final ActionSprite get(String name) {
		// Each name is read from DIR once; later calls get the same sheet, and nothing here
		// removes it.
		ActionSprite sheet = (ActionSprite) this.sheets.get(name);
		if (sheet == null) {
			sheet = new ActionSprite(DIR, name);
			this.sheets.put(name, sheet);
		}
		return sheet;
	}
}
