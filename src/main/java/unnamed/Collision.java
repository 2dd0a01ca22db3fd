/*
 * Tests two axis-aligned rectangles for overlap; touching edges or non-positive sizes never count.
 */
package unnamed;

public final class Collision {
	public static final boolean intersects(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
		return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
