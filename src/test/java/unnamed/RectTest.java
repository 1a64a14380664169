/*
 * Checks Rect's edge rules: a point on the left or top edge lies inside, one at x + width or y +
 * height does not, and boxes meeting only along an edge do not intersect.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {
	@Test
	public void containsTakesTheLeftAndTopEdgeButNotTheRightAndBottom() {
		assertTrue(Rect.contains(10, 20, 10, 20, 5, 5));
		assertTrue(Rect.contains(14, 24, 10, 20, 5, 5));
		assertFalse(Rect.contains(15, 22, 10, 20, 5, 5));
		assertFalse(Rect.contains(12, 25, 10, 20, 5, 5));
	}

	@Test
	public void boxesThatOnlyTouchDoNotIntersect() {
		Rect box = new Rect(0, 0, 24, 16);
		assertTrue(box.intersects(23, 15, 10, 10));
		assertFalse(box.intersects(24, 0, 10, 10));
		assertFalse(box.intersects(0, 16, 10, 10));
		assertTrue(box.intersects(-5, -5, 40, 40));
	}
}
