package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

/**
 * Operations on boxes: containment tests, resizing and transforming.
 */
public final class BBoxOperations {

	/** Containment mode: the center of the inner box must lie in the outer box. */
	public static final int CHECK_AGAINST_CENTER = 0;

	private BBoxOperations() {
	}

	/**
	 * Tells whether outer contains inner: with CHECK_AGAINST_CENTER its center, with
	 * any other mode (1) all of it (edges included).
	 */
	public static boolean contains(int checkMode, Boundary outer, Boundary inner) {
		// Any checkMode other than CHECK_AGAINST_CENTER tests full containment.
		return contains(checkMode, outer, inner.left, inner.top, inner.right, inner.bottom);
	}

	/**
	 * Tells whether outer contains inner, as contains(int,Boundary,Boundary).
	 */
	public static boolean contains(int checkMode, Boundary outer, BoundingBox inner) {
		return contains(checkMode, outer, inner.coordsX[0], inner.coordsY[0], inner.coordsX[1], inner.coordsY[1]);
	}

	private static boolean contains(int checkMode, Boundary outer, int left, int top, int right, int bottom) {
		if (checkMode == CHECK_AGAINST_CENTER) {
			// Summing as double avoids int overflow near Integer.MAX_VALUE and keeps half values:
			// edges 1 and 4 give center 2.5.
			double cx = (left + (double) right) / 2.0;
			double cy = (top + (double) bottom) / 2.0;
			return cx >= outer.left && cx <= outer.right && cy >= outer.top && cy <= outer.bottom;
		}
		return left >= outer.left && right <= outer.right && top >= outer.top && bottom <= outer.bottom;
	}

	/**
	 * Grows the boundary by the given amounts on each side (negative amounts shrink it).
	 */
	public static void resizeBoundingBox(Boundary b, int left, int top, int right, int bottom) {
		// left and top are subtracted so that positive amounts grow every side. 10,10,20,20 grown
		// by 1 on each side becomes 9,9,21,21.
		b.left -= left;
		b.top -= top;
		b.right += right;
		b.bottom += bottom;
	}

	/**
	 * Replaces the boundary by the axis-parallel box around its four transformed corners.
	 */
	public static void transform(Transform2D t, Boundary b) {
		int[] r = transformCorners(t, b.left, b.top, b.right, b.bottom);
		b.left = r[0];
		b.top = r[1];
		b.right = r[2];
		b.bottom = r[3];
	}

	/**
	 * Replaces the box by the axis-parallel box around its four transformed corners.
	 */
	public static void transform(Transform2D t, BoundingBox b) {
		int[] r = transformCorners(t, b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1]);
		b.coordsX[0] = r[0];
		b.coordsY[0] = r[1];
		b.coordsX[1] = r[2];
		b.coordsY[1] = r[3];
	}

	/**
	 * Returns the transformed boundary as a new one, leaving b unchanged.
	 */
	public static Boundary transform_createnew(Transform2D t, Boundary b) {
		// The transform works on a copy, so b stays unchanged.
		Boundary r = new Boundary(b);
		transform(t, r);
		return r;
	}

	/**
	 * Returns the transformed box as a new one, leaving b unchanged.
	 */
	public static BoundingBox transform_createnew(Transform2D t, BoundingBox b) {
		BoundingBox r = new BoundingBox(b);
		transform(t, r);
		return r;
	}

	private static int[] transformCorners(Transform2D t, int left, int top, int right, int bottom) {
		// All four corners are needed because a rotation can move any corner to an extreme. p
		// holds x,y pairs.
		double[] p = new double[] { left, top, right, top, right, bottom, left, bottom };
		t.apply(p);
		double minX = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6]));
		double maxX = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
		double minY = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7]));
		double maxY = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
		// Each edge is rounded to the nearest integer, so the result covers the exact transformed
		// corners only to within half a unit.
		return new int[] { (int) Math.round(minX), (int) Math.round(minY), (int) Math.round(maxX), (int) Math.round(maxY) };
	}
}
