package unnamed;

/**
 * A data file of the game's resources (type and name, e.g. 14 and "map.desc"): taken from the
 * local resource store when it is there, otherwise fetched once from the server (and stored).
 * load() is polled until isReady().
 */
public final class ResourceLoader2 {
	private final byte type;
	private final String name;
	private ImageData file;

	public ResourceLoader2(boolean async, byte type, String name) {
		this.type = type;
		this.name = name;
	}

	public void load() {
		// File is set once. The fetch starts only when the store lacks the file, so later calls
		// neither look up nor fetch again.
		if (this.file == null) {
			this.file = ResourceCache.find(this.type, this.name);
			if (this.file == null) {
				this.file = new ImageData(this.type);
				this.file.setName(this.name);
				this.file.fetch();
			}
		}
	}

	public boolean isReady() {
		return this.file != null && this.file.getData() != null;
	}

	/**
	 * Call only once isReady is true; before load, file is null.
	 */
	public byte[] getBytes() {
		return this.file.getData();
	}
}
