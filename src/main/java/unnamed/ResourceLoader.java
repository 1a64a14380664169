package unnamed;

import java.io.InputStream;

/** Opens the files packed in the jar, and names the handset platform for the server. */
public final class ResourceLoader {
	private static ResourceLoader instance;

	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		return instance;
	}

	/** The file at path (from the jar root, e.g. "/gs.ini"), or null when the jar has none. */
	public InputStream openResource(String path) {
		// A path without a leading slash is resolved relative to this class's package.
		return getClass().getResourceAsStream(path);
	}

	public static String getPlatform() {
		// This is null when the handset does not set the property.
		return System.getProperty("microedition.platform");
	}
}
