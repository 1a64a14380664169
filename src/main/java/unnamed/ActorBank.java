package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The images of the players' figure parts, loaded once by name and shared by every figure that
 * wears the part.
 */
public final class ActorBank {
	private static final String DIR = "heropng";
	private static ActorBank instance;

	private final Hashtable images = new Hashtable();

	public static ActorBank getInstance() {
		if (instance == null) {
			instance = new ActorBank();
		}
		return instance;
	}

	/** The image, or null when there is no such resource. */
	public final Image get(String name) {
		Image image = (Image) this.images.get(name);
		if (image == null) {
			image = UiAssets.loadImage(DIR, name);
			if (image != null) {
				this.images.put(name, image);
			}
		}
		return image;
	}
}
