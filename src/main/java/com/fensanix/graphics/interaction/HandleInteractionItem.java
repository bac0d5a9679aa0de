package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;

/**
 * A resize handle: a small square at a corner (xs[xIndex], ys[yIndex]) of the owner's arrays,
 * or at the middle of a side between two such points. Dragging it moves the x value(s) it
 * names if its mode mask has bit 2 and the y value(s) if it has bit 4 (default 6, both; 1 and
 * 0 keep it in place), each point kept inside its restriction. The alignment places the square
 * relative to the point (see InteractionItem.handleSquare: 4 centered, 0-3 inner or outer
 * corners, 5-8 beside a side). Drawn by default.
 */
public class HandleInteractionItem extends InteractionItem {

	/** Mode mask bit: the handle moves x values. */
	public static final int MODE_X = 2;
	/** Mode mask bit: the handle moves y values. */
	public static final int MODE_Y = 4;

	private final int xIndex1;
	private final int yIndex1;
	private final int xIndex2;
	private final int yIndex2;
	private final int alignment;
	/**
	 * This is the only field that is not final. setModemask can change the axes a handle moves
	 * after it is built.
	 */
	private int modemask;
	private final InteractionItemRestriction restriction;

	/**
	 * Creates a corner handle without restriction.
	 */
	public HandleInteractionItem(int[] xs, int[] ys, int xIndex, int yIndex, int alignment, int cursorID,
			Transform2D transform) {
		this(xs, ys, xIndex, yIndex, xIndex, yIndex, MODE_X | MODE_Y, alignment, cursorID, transform, null);
	}

	/**
	 * Creates a corner handle whose point is kept inside the restriction.
	 */
	public HandleInteractionItem(int[] xs, int[] ys, int xIndex, int yIndex, int alignment, int cursorID,
			Transform2D transform, InteractionItemRestriction restriction) {
		this(xs, ys, xIndex, yIndex, xIndex, yIndex, MODE_X | MODE_Y, alignment, cursorID, transform, restriction);
	}

	/**
	 * Creates a side handle at the middle of (xs[xIndex1], ys[yIndex1]) - (xs[xIndex2], ys[yIndex2])
	 * moving the values its mode mask names.
	 */
	public HandleInteractionItem(int[] xs, int[] ys, int xIndex1, int yIndex1, int xIndex2, int yIndex2,
			int modemask, int alignment, int cursorID, Transform2D transform, InteractionItemRestriction restriction) {
		super(xs, ys, transform, cursorID, true);
		this.xIndex1 = xIndex1;
		this.yIndex1 = yIndex1;
		this.xIndex2 = xIndex2;
		this.yIndex2 = yIndex2;
		this.modemask = modemask;
		this.alignment = alignment;
		this.restriction = restriction;
	}

	/** Returns the restriction, or null. */
	public InteractionItemRestriction getRestriction() {
		return restriction;
	}

	/** Sets the mode mask (MODE_X, MODE_Y; neither keeps the handle in place). */
	public void setModemask(int modemask) {
		this.modemask = modemask;
	}

	/**
	 * Returns the edges of a bounding box this handle drags: 1 left (x index 0), 2 right, 4 top
	 * (y index 0), 8 bottom.
	 */
	public int getBoundingBoxPosition() {
		int position = 0;
		if ((modemask & MODE_X) != 0) {
			// Only xIndex1 decides the edge: 0 means left and any other index means right. yIndex1
			// decides top or bottom the same way. xIndex2 and yIndex2 are ignored here.
			position |= xIndex1 == 0 ? 1 : 2;
		}
		if ((modemask & MODE_Y) != 0) {
			position |= yIndex1 == 0 ? 4 : 8;
		}
		return position;
	}

	/** Returns true if the device location lies on the handle's square. */
	public boolean hits(Transform2D contextTransform, int x, int y) {
		return inSquare(square(contextTransform), x, y);
	}

	/** Moves the handle's point by the delta, restricted, on the axes of the mode mask. */
	protected void applyMove(int[] xs, int[] ys, double dx, double dy) {
		// The point is the midpoint of the two points. For a corner handle both indices are equal,
		// so it is the point itself. Example: x values 10 and 15 with dx 0 give round(12.5) = 13.
		// An axis outside the mask is still computed and passed to the restriction, but is not
		// written.
		Coordinate c = new Coordinate(
			(int)Math.round((xs[xIndex1] + xs[xIndex2]) / 2.0 + dx),
			(int)Math.round((ys[yIndex1] + ys[yIndex2]) / 2.0 + dy));
		if (restriction != null) {
			// The values written below are read from c after validate, so any change validate
			// makes to c is what the owner gets.
			restriction.validate(c);
		}
		if ((modemask & MODE_X) != 0) {
			// Both indices get the same value. A side handle whose two indices differ on a moved
			// axis makes those two values equal.
			xs[xIndex1] = c.components[0];
			xs[xIndex2] = c.components[0];
		}
		if ((modemask & MODE_Y) != 0) {
			ys[yIndex1] = c.components[1];
			ys[yIndex2] = c.components[1];
		}
	}

	/** Draws the square, white with a black outline. */
	protected void drawItem(Device device, Transform2D fullTransform) {
		double[] p = new double[] { (coordsX[xIndex1] + coordsX[xIndex2]) / 2.0, (coordsY[yIndex1] + coordsY[yIndex2]) / 2.0 };
		if (fullTransform != null) {
			fullTransform.apply(p);
		}
		int[] s = handleSquare(p[0], p[1], alignment);
		device.setPaintFormat(PaintFormat.DEFAULT_PAINT_FORMAT_WHITE);
		device.setStrokeFormat(StrokeFormat.DEFAULT_STROKE_FORMAT);
		device.drawRect(Device.DRAW_FILL | Device.DRAW_STROKE, s[0], s[1], s[2], s[3]);
	}

	/**
	 * This builds the same square as drawItem, so the hit area always matches what is drawn.
	 */
	private int[] square(Transform2D contextTransform) {
		double[] p = toDevice(contextTransform, (coordsX[xIndex1] + coordsX[xIndex2]) / 2.0,
			(coordsY[yIndex1] + coordsY[yIndex2]) / 2.0);
		return handleSquare(p[0], p[1], alignment);
	}
}
