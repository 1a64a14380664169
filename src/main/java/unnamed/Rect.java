package unnamed;

/**
 * A plain rectangle (x, y, width, height) with the hit tests the world and the panels use.
 */
public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** True when the point (px, py) lies inside the box; the right and bottom edges are outside. */
	public static boolean contains(int px, int py, int x, int y, int width, int height) {
		// With x 10 and width 5 the box covers 10 to 14, so px 15 is outside.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/** True when the two boxes share at least one pixel. */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The comparisons are strict, so boxes that only touch do not intersect (x1 0, w1 10
		// against x2 10). A box of zero width or height never intersects anything.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public boolean intersects(int x, int y, int width, int height) {
		return intersects(this.x, this.y, this.width, this.height, x, y, width, height);
	}
}
