package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The pictures of the things that stand on maps (chests, marks), loaded once by name from the ui
 * folder.
 */
public final class ItemBank {
	private static ItemBank instance;

	private final Hashtable pictures = new Hashtable();

	public static ItemBank getInstance() {
		if (instance == null) {
			instance = new ItemBank();
		}
		return instance;
	}

	/** The picture, or null when there is no such resource. */
	public final Image get(String name) {
		Image picture = (Image) this.pictures.get(name);
		if (picture == null) {
			picture = UiAssets.loadImage("ui", name);
			if (picture != null) {
				this.pictures.put(name, picture);
			}
		}
		return picture;
	}
}
