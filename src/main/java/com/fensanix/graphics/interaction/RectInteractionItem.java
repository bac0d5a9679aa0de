package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;

/**
 * The rectangle spanned by two points of the owner's arrays (for a bounding box: indices 0 and
 * 1). It is hit anywhere inside, moves both points by the mouse's travel (the usual move item)
 * and draws as an outline. Not drawn by default.
 */
public class RectInteractionItem extends InteractionItem {

	/** Index of the first corner. */
	protected final int index1;
	/** Index of the second corner. */
	protected final int index2;

	/**
	 * Creates the item over (xs[index1], ys[index1]) - (xs[index2], ys[index2]).
	 */
	public RectInteractionItem(int[] xs, int[] ys, int index1, int index2, Transform2D transform) {
		super(xs, ys, transform, 0, false);
		this.index1 = index1;
		this.index2 = index2;
	}

	/** Returns true if the device location lies inside the rectangle (borders included). */
	public boolean hits(Transform2D contextTransform, int x, int y) {
		// toItem maps the device location into the item's coordinates; a null from it counts as a
		// miss.
		double[] p = toItem(contextTransform, x, y);
		if (p == null) {
			return false;
		}
		// min/max let the two corners come in any order.
		double left = Math.min(coordsX[index1], coordsX[index2]);
		double right = Math.max(coordsX[index1], coordsX[index2]);
		double top = Math.min(coordsY[index1], coordsY[index2]);
		double bottom = Math.max(coordsY[index1], coordsY[index2]);
		// half a device pixel of slack against rounding
		return p[0] >= left - 0.5 && p[0] <= right + 0.5 && p[1] >= top - 0.5 && p[1] <= bottom + 0.5;
	}

	/** Moves both corners. */
	protected void applyMove(int[] xs, int[] ys, double dx, double dy) {
		// Both corners get the same rounded shift, so a move never changes the rectangle's size.
		int mx = (int)Math.round(dx);
		int my = (int)Math.round(dy);
		xs[index1] += mx;
		ys[index1] += my;
		// When both indices name one point, it is moved only once; otherwise it would travel twice
		// the distance.
		if (index2 != index1) {
			xs[index2] += mx;
			ys[index2] += my;
		}
	}

	/** Draws the outline. */
	protected void drawItem(Device device, Transform2D fullTransform) {
		double[] p = new double[] { coordsX[index1], coordsY[index1], coordsX[index2], coordsY[index2] };
		if (fullTransform != null) {
			fullTransform.apply(p);
		}
		// min/max are taken after the transform, because a mirroring transform can swap the
		// corners.
		int left = (int)Math.round(Math.min(p[0], p[2]));
		int top = (int)Math.round(Math.min(p[1], p[3]));
		int right = (int)Math.round(Math.max(p[0], p[2]));
		int bottom = (int)Math.round(Math.max(p[1], p[3]));
		device.setStrokeFormat(StrokeFormat.DEFAULT_STROKE_FORMAT);
		// Width and height come from the rounded sides, so the outline lands on whole pixels.
		device.drawRect(Device.DRAW_STROKE, left, top, right - left, bottom - top);
	}
}
