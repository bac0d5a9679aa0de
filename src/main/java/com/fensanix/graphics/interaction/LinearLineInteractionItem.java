package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;

/**
 * The points start..end (inclusive) of the owner's arrays as a polyline: with start == end a
 * single point (hit and drawn as a centered handle square), otherwise the segments between
 * them (hit within half a handle of a segment, drawn as lines). Dragging moves all its points
 * by the mouse's travel; direction 1 moves them only vertically (a horizontal border), 2 only
 * horizontally (a vertical border), any other value freely.
 * <p>
 * For a line's descriptor: one item per point (start == end == point index) in point order,
 * then the item over all points (0..n-1) as move item, so that item index i is point i and
 * the last point's item is at itemCount()-2.
 */
public class LinearLineInteractionItem extends InteractionItem {

	/** Direction: moves only vertically. */
	public static final int DIRECTION_VERTICAL_MOVE = 1;
	/** Direction: moves only horizontally. */
	public static final int DIRECTION_HORIZONTAL_MOVE = 2;

	private final int start;
	private final int end;
	private final int direction;

	/**
	 * Creates the item over the points start..end, drawn if draw is set, moving in direction.
	 */
	public LinearLineInteractionItem(int[] xs, int[] ys, int start, int end, Transform2D transform,
			boolean draw, int direction) {
		super(xs, ys, transform, direction == DIRECTION_VERTICAL_MOVE ? 6 : direction == DIRECTION_HORIZONTAL_MOVE ? 8 : 0, draw);
		// Sorting the indices lets an item built with start > end cover the same points, e.g. (5,
		// 2) becomes 2..5.
		this.start = Math.min(start, end);
		this.end = Math.max(start, end);
		this.direction = direction;
	}

	/** Returns true if the device location lies on the point or near a segment. */
	public boolean hits(Transform2D contextTransform, int x, int y) {
		double[] p = devicePoints(getFullTransform(contextTransform));
		if (start == end) {
			return inSquare(handleSquare(p[0], p[1], 4), x, y);
		}
		// This is in device pixels, because p is already transformed: half a handle plus one pixel
		// of slack.
		double tolerance = HANDLE_SIZE / 2 + 1;
		// The loop walks consecutive point pairs as segments; with fewer than two points there is
		// no segment and nothing is hit.
		for (int i = 0; i + 3 < p.length; i += 2) {
			if (distance(x, y, p[i], p[i + 1], p[i + 2], p[i + 3]) <= tolerance) {
				return true;
			}
		}
		return false;
	}

	/** Moves the points start..end in the item's direction. */
	protected void applyMove(int[] xs, int[] ys, double dx, double dy) {
		// Each axis is rounded on its own and the locked axis stays 0, e.g. dx 2.6 becomes 3, or 0
		// for vertical moves.
		int mx = direction == DIRECTION_VERTICAL_MOVE ? 0 : (int)Math.round(dx);
		int my = direction == DIRECTION_HORIZONTAL_MOVE ? 0 : (int)Math.round(dy);
		// The bound checks stop at the array ends, so an end past the arrays moves only the points
		// that exist.
		for (int i = start; i <= end && i < xs.length && i < ys.length; i++) {
			xs[i] += mx;
			ys[i] += my;
		}
	}

	/** Draws the point's square or the segments. */
	protected void drawItem(Device device, Transform2D fullTransform) {
		double[] p = devicePoints(fullTransform);
		device.setStrokeFormat(StrokeFormat.DEFAULT_STROKE_FORMAT);
		if (start == end) {
			int[] s = handleSquare(p[0], p[1], 4);
			device.drawRect(Device.DRAW_STROKE, s[0], s[1], s[2], s[3]);
			return;
		}
		for (int i = 0; i + 3 < p.length; i += 2) {
			device.drawLine((int)Math.round(p[i]), (int)Math.round(p[i + 1]),
				(int)Math.round(p[i + 2]), (int)Math.round(p[i + 3]));
		}
	}

	private double[] devicePoints(Transform2D fullTransform) {
		// last is clipped to the shorter array; n becomes 0 when start lies beyond it, which gives
		// an empty array.
		int last = Math.min(end, Math.min(coordsX.length, coordsY.length) - 1);
		int n = Math.max(0, last - start + 1);
		double[] p = new double[2 * n];
		for (int i = 0; i < n; i++) {
			p[2 * i] = coordsX[start + i];
			p[2 * i + 1] = coordsY[start + i];
		}
		if (fullTransform != null) {
			// p holds interleaved x,y pairs and is transformed in place.
			fullTransform.apply(p);
		}
		return p;
	}

	/**
	 * This is the distance to the segment, not to the infinite line. With (0,0)-(10,0) and the
	 * point (15,3), t = 1.5 is clamped to 1, giving the distance to (10,0), about 5.83.
	 */
	private static double distance(double x, double y, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double length2 = dx * dx + dy * dy;
		// A zero-length segment takes t = 0 and so measures the distance to its one point.
		double t = length2 == 0 ? 0 : ((x - x1) * dx + (y - y1) * dy) / length2;
		t = Math.max(0, Math.min(1, t));
		double px = x1 + t * dx - x;
		double py = y1 + t * dy - y;
		return Math.sqrt(px * px + py * py);
	}
}
