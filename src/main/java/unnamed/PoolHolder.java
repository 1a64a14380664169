/*
 * A single shared instance, created on first request, that wraps a ByteList. get casts every
 * element to ResultEntry, so the list must hold only ResultEntry objects.
 */
package unnamed;

public final class PoolHolder {
	private static PoolHolder instance;
	private ByteList pool;

	public PoolHolder() {
		this.pool = new ByteList(5, 1);
	}

	public static PoolHolder getInstance() {
		if (instance == null) {
			instance = new PoolHolder();
		}
		return instance;
	}

	public final ResultEntry get(int index) {
		return (ResultEntry) this.pool.get(index);
	}

	public final int size() {
		return this.pool.size();
	}
}
