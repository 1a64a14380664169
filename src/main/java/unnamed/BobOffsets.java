package unnamed;

/** The vertical offsets, one a frame, that make a pointer arrow bob up and down. */
public final class BobOffsets {
	/**
	 * Rises three pixels and comes back over six frames, so the last entry leads smoothly into the
	 * first.
	 */
	public static final byte[] OFFSETS = { 0, -1, -2, -3, -2, -1 };
}
