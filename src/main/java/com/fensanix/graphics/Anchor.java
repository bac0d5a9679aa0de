package com.fensanix.graphics;

/**
 * An anchor tells per dimension where an object is placed relative to a box:
 * 0 at the lower edge (x1, y1), 1 at the upper edge (x2, y2) and 2 centered.
 */
public class Anchor {

	/** Anchor code at the lower edge (left, top). */
	private static final int LOW = 0;
	/** Anchor code at the upper edge (right, bottom). */
	private static final int HIGH = 1;
	/** Anchor code at the center. */
	private static final int CENTER = 2;

	/** The anchor codes, one per dimension. */
	public int[] components;

	/**
	 * Creates an anchor of the given number of dimensions, all at the lower edge.
	 */
	public Anchor(int dimensions) {
		components = new int[dimensions];
	}

	/**
	 * Creates a two-dimensional anchor.
	 */
	public Anchor(int x, int y) {
		components = new int[] { x, y };
	}

	/**
	 * Creates a copy of the given anchor.
	 */
	public Anchor(Anchor anchor) {
		// The clone gives the copy its own array, so changing one anchor's codes leaves the other
		// alone.
		components = (int[]) anchor.components.clone();
	}

	/**
	 * Returns the location of an object of size objectSize placed by the anchor in the box
	 * given by location and size: at the lower edge its start meets the box start, at the upper
	 * edge its end meets the box end, centered their centers meet.
	 */
	public static Coordinate computeLocation(Anchor anchor, Coordinate location, Size size, Size objectSize) {
		int[] result = new int[2];
		for (int i = 0; i < 2; i++) {
			// A missing dimension counts as the lower edge. Codes beyond index 1 are ignored.
			int code = anchor.components.length > i ? anchor.components[i] : LOW;
			switch (code) {
				case HIGH:
					// An object larger than the box starts before location.
					result[i] = location.components[i] + size.extensions[i] - objectSize.extensions[i];
					break;
				case CENTER:
					// Integer division truncates toward zero. Box 10 and object 5 give offset 2;
					// box 5 and object 10 give -2.
					result[i] = location.components[i] + (size.extensions[i] - objectSize.extensions[i]) / 2;
					break;
				// Any code other than HIGH or CENTER places the object at the lower edge.
				default:
					result[i] = location.components[i];
			}
		}
		return new Coordinate(result[0], result[1]);
	}

	/** Two anchors are equal when all codes are. */
	public boolean equals(Object o) {
		return o instanceof Anchor && java.util.Arrays.equals(components, ((Anchor) o).components);
	}

	/** Hash code from the codes. */
	public int hashCode() {
		return java.util.Arrays.hashCode(components);
	}
}
