package unnamed;

/**
 * Size of a map tile in pixels; pixel positions become tile positions with >> 4.
 */
public final class TileMetrics {
    /**
     * 16 is 1 << 4, so pixel 40 lies in tile 40 >> 4 = 2.
     */
    public static final int WIDTH = 16;

    public static final int HEIGHT = 16;
}
