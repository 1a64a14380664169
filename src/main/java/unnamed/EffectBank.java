package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The skill table (names, descriptions, icons, cast types) that the skill screens and the casts
 * read from ResourceTable; it is loaded once from "/data/skill.bin" during the start.
 */
public final class EffectBank {
	private static EffectBank instance;

	private boolean loaded;

	public static EffectBank getInstance() {
		if (instance == null) {
			instance = new EffectBank();
		}
		return instance;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	/** Reads the table into ResourceTable; a missing resource leaves the table empty. */
	public final void load() {
		// This is set before the read, so isLoaded turns true even when the file is missing or the
		// read fails.
		this.loaded = true;
		InputStream stream = ResourceLoader.getInstance().openResource("/data/skill" + AssetTypes.EXTENSIONS[1]);
		if (stream == null) {
			return;
		}
		try {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int n;
			// The file is read in 1 KB pieces until the stream ends, since its length is not known
			// up front.
			while ((n = stream.read(buffer)) > 0) {
				data.write(buffer, 0, n);
			}
			stream.close();
			// The table gets the bytes only after the whole file has been read.
			ResourceTable.getInstance().load(data.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
