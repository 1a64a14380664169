package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images of one resource folder, loaded once by name and shared. getInstance() holds the images
 * of the players' figure parts, shared by every figure that wears the part; ItemBank holds the
 * pictures of the things on maps.
 */
public final class ActorBank {
	private static ActorBank instance;

	private final String dir;
	private final Hashtable images = new Hashtable();

	ActorBank(String dir) {
		this.dir = dir;
	}

	public static ActorBank getInstance() {
		if (instance == null) {
			// The shared bank reads its images from the "heropng" folder.
			instance = new ActorBank("heropng");
		}
		return instance;
	}

	/** The image, or null when there is no such resource. */
	public final Image get(String name) {
		Image image = (Image) this.images.get(name);
		// Only loaded images are cached, so a missing name is looked up again on every get.
		if (image == null) {
			image = UiAssets.loadImage(this.dir, name);
			if (image != null) {
				this.images.put(name, image);
			}
		}
		return image;
	}
}
