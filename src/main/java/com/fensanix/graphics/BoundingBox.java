package com.fensanix.graphics;

/**
 * An axis-parallel box given by its x range (coordsX) and y range (coordsY); index 0 holds the
 * left or top and index 1 the right or bottom. Width and height are the differences.
 */
public class BoundingBox {

	/** The x range: left and right. */
	public int[] coordsX;
	/** The y range: top and bottom. */
	public int[] coordsY;

	/**
	 * Creates an empty box at the origin.
	 */
	public BoundingBox() {
		this(0, 0, 0, 0);
	}

	/**
	 * Creates a box from its edges.
	 */
	public BoundingBox(int left, int top, int right, int bottom) {
		// Each box gets its own arrays, so copies made by the constructors share nothing.
		coordsX = new int[] { left, right };
		coordsY = new int[] { top, bottom };
	}

	/**
	 * Creates a box from its upper left and lower right corners.
	 */
	public BoundingBox(Coordinate upperLeft, Coordinate lowerRight) {
		this(upperLeft.components[0], upperLeft.components[1], lowerRight.components[0], lowerRight.components[1]);
	}

	/**
	 * Creates a box with the edges of the given boundary.
	 */
	public BoundingBox(Boundary b) {
		this(b.left, b.top, b.right, b.bottom);
	}

	/**
	 * Creates a copy of the given box.
	 */
	public BoundingBox(BoundingBox b) {
		this(b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1]);
	}

	/**
	 * Returns an inverted box (minimum edges at Integer.MAX_VALUE, maximum edges at
	 * Integer.MIN_VALUE), which the first union replaces by the united box.
	 */
	public static BoundingBox createMaxMinBBox() {
		// Any union sets min and max to the given edges, but until then isEmpty is true, and
		// getWidth wraps: MIN_VALUE - MAX_VALUE gives 1.
		return new BoundingBox(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	/** Returns the width (right - left). */
	public int getWidth() {
		return coordsX[1] - coordsX[0];
	}

	/** Returns the height (bottom - top). */
	public int getHeight() {
		return coordsY[1] - coordsY[0];
	}

	/** Returns the x center. */
	public double getCenterX() {
		// Unlike Boundary.getCenterX this keeps the half: edges 1 and 4 give 2.5. Summing as
		// double avoids overflow.
		return (coordsX[0] + (double) coordsX[1]) / 2.0;
	}

	/** Returns the y center. */
	public double getCenterY() {
		return (coordsY[0] + (double) coordsY[1]) / 2.0;
	}

	/** Returns the upper left corner. */
	public Coordinate getLocation() {
		return new Coordinate(coordsX[0], coordsY[0]);
	}

	/** Moves the box so that its upper left corner is at the given coordinate. */
	public void setLocation(Coordinate c) {
		// setLeft and setTop keep width and height, so the box moves without resizing.
		setLeft(c.components[0]);
		setTop(c.components[1]);
	}

	/** Returns the size (width and height). */
	public Size getSize() {
		return new Size(getWidth(), getHeight());
	}

	/** Sets width and height, keeping the upper left corner. */
	public void setSize(Size size) {
		// Sizes are applied from the upper left corner, which stays where it is.
		setWidth(size.extensions[0]);
		setHeight(size.extensions[1]);
	}

	/** Sets the width, keeping the left edge. */
	public void setWidth(int width) {
		coordsX[1] = coordsX[0] + width;
	}

	/** Sets the height, keeping the top edge. */
	public void setHeight(int height) {
		coordsY[1] = coordsY[0] + height;
	}

	/** Moves the box horizontally so that its left edge is at x, keeping the width. */
	public void setLeft(int x) {
		// The right edge must move first, because the shift needs the old left edge. Left 10 and
		// right 30 with setLeft(5) give 5..25.
		coordsX[1] += x - coordsX[0];
		coordsX[0] = x;
	}

	/** Moves the box vertically so that its top edge is at y, keeping the height. */
	public void setTop(int y) {
		// The bottom edge must move first for the same reason as in setLeft.
		coordsY[1] += y - coordsY[0];
		coordsY[0] = y;
	}

	/** Moves the box by dx and dy. */
	public void movePosition(int dx, int dy) {
		coordsX[0] += dx;
		coordsX[1] += dx;
		coordsY[0] += dy;
		coordsY[1] += dy;
	}

	/** Tells whether the box has no area (width or height not positive). */
	public boolean isEmpty() {
		return coordsX[1] <= coordsX[0] || coordsY[1] <= coordsY[0];
	}

	/** Swaps the edges where needed so that left &lt;= right and top &lt;= bottom. */
	public void normalize() {
		if (coordsX[0] > coordsX[1]) {
			int t = coordsX[0]; coordsX[0] = coordsX[1]; coordsX[1] = t;
		}
		if (coordsY[0] > coordsY[1]) {
			int t = coordsY[0]; coordsY[0] = coordsY[1]; coordsY[1] = t;
		}
	}

	/** Grows this box to cover the given boundary. */
	public void union(Boundary b) {
		// An empty boundary is not skipped. Its edges still widen the box.
		coordsX[0] = Math.min(coordsX[0], b.left);
		coordsY[0] = Math.min(coordsY[0], b.top);
		coordsX[1] = Math.max(coordsX[1], b.right);
		coordsY[1] = Math.max(coordsY[1], b.bottom);
	}

	/**
	 * Returns the intersection of this box with the box of the given edges as a new box; boxes
	 * that do not overlap give an empty box (see isEmpty).
	 */
	public BoundingBox intersection_createnew(int left, int top, int right, int bottom) {
		// Boxes that do not overlap give left > right or top > bottom.
		return new BoundingBox(Math.max(coordsX[0], left), Math.max(coordsY[0], top),
			Math.min(coordsX[1], right), Math.min(coordsY[1], bottom));
	}

	/** Returns a boundary with the edges of this box. */
	public Boundary toBoundary() {
		return new Boundary(coordsX[0], coordsY[0], coordsX[1], coordsY[1]);
	}

	/** Two boxes are equal when all edges are. */
	public boolean equals(Object o) {
		if (!(o instanceof BoundingBox)) return false;
		BoundingBox b = (BoundingBox) o;
		// The arrays are compared by content and length, not by identity.
		return java.util.Arrays.equals(coordsX, b.coordsX) && java.util.Arrays.equals(coordsY, b.coordsY);
	}

	/** Hash code from the edges. */
	public int hashCode() {
		return 31 * java.util.Arrays.hashCode(coordsX) + java.util.Arrays.hashCode(coordsY);
	}

	/** Returns "left,top,right,bottom". */
	public String toString() {
		return coordsX[0] + "," + coordsY[0] + "," + coordsX[1] + "," + coordsY[1];
	}
}
