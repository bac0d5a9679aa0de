package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.device.Device;

import java.util.Arrays;

/**
 * A part of an interactable that the mouse can grab: its whole area (the move item), a resize
 * handle, a point or a line. An item works on the coordinate arrays of its owner (for instance
 * the two x and the two y values of a bounding box, or the points of a line), which it shares
 * and does not copy, in the owner's coordinate space ("item space"); the item's own transform
 * (may be null) maps item space to the space of the context transforms handed in, which map on
 * to device coordinates.
 * <p>
 * An action runs as startAction (remembers the coordinates and the grabbed point), any number
 * of calculateMove (new coordinates for the current mouse location, the owner's arrays left
 * untouched) or act (writes them into the owner's arrays), and stopAction. New coordinates are
 * the remembered ones moved by the mouse's travel since startAction, in item space.
 */
public abstract class InteractionItem {

	/** Side length of a handle square in device pixels. */
	public static final int HANDLE_SIZE = 7;

	/** The owner's x values (shared). */
	protected int[] coordsX;
	/** The owner's y values (shared). */
	protected int[] coordsY;
	/** Item space to context space, or null for none. */
	protected Transform2D transform;
	/** Cursor shown over this item. */
	protected int cursorID;
	/** Whether paint draws this item. */
	protected boolean draw;

	private int[] originalX;
	private int[] originalY;
	private double[] startPoint;

	/**
	 * Creates an item on the owner's arrays xs and ys.
	 */
	protected InteractionItem(int[] xs, int[] ys, Transform2D transform, int cursorID, boolean draw) {
		this.coordsX = xs;
		this.coordsY = ys;
		this.transform = transform;
		this.cursorID = cursorID;
		this.draw = draw;
	}

	/**
	 * Returns true if the device location (x, y) lies on this item, with the context transform
	 * (may be null) mapping the item's context space to device coordinates.
	 */
	public abstract boolean hits(Transform2D contextTransform, int x, int y);

	/**
	 * Moves the item's part of xs and ys (copies of the remembered coordinates) by dx, dy in item
	 * space.
	 */
	protected abstract void applyMove(int[] xs, int[] ys, double dx, double dy);

	/**
	 * Draws the item in device coordinates through the full transform (may be null).
	 */
	protected abstract void drawItem(Device device, Transform2D fullTransform);

	/**
	 * Starts an action grabbed at the device location (x, y): remembers the current coordinates
	 * and the grabbed point in item space.
	 */
	public void startAction(Transform2D contextTransform, int x, int y) {
		// The owner's arrays are cloned because act later writes into those same arrays. Without
		// the clones, each step would start from the last one instead of from the start state.
		originalX = (int[])coordsX.clone();
		originalY = (int[])coordsY.clone();
		// This is null if the full transform cannot be inverted. calculateMove then returns the
		// current coordinates for the whole action.
		startPoint = toItem(contextTransform, x, y);
	}

	/**
	 * Returns the coordinates the owner gets for the mouse at the device location (x, y), as
	 * Object[] { int[] xs, int[] ys } (new arrays of the owner's length). Before startAction the
	 * current coordinates are returned.
	 */
	public Object calculateMove(Transform2D contextTransform, int x, int y) {
		// This path is taken before startAction, after stopAction, or when the start point could
		// not be mapped. It returns copies, so the caller cannot write into the owner's arrays
		// through the result.
		if (originalX == null || startPoint == null) {
			return new Object[] { coordsX.clone(), coordsY.clone() };
		}
		// Each call starts from the remembered coordinates and applies the whole travel since
		// startAction. Repeated calls therefore never add up, and moving the mouse back restores
		// the start.
		int[] xs = (int[])originalX.clone();
		int[] ys = (int[])originalY.clone();
		double[] p = toItem(contextTransform, x, y);
		// If the transform cannot be inverted now, the remembered coordinates are returned
		// unchanged.
		if (p != null) {
			applyMove(xs, ys, p[0] - startPoint[0], p[1] - startPoint[1]);
		}
		return new Object[] { xs, ys };
	}

	/**
	 * Writes the coordinates for the mouse at the device location (x, y) into the owner's arrays.
	 */
	public void act(Transform2D contextTransform, int x, int y) {
		Object[] moved = (Object[])calculateMove(contextTransform, x, y);
		int[] xs = (int[])moved[0];
		int[] ys = (int[])moved[1];
		// The owner's arrays are written in place, so every other item sharing them sees the
		// change. Math.min keeps the copy within both lengths if the arrays differ in size.
		System.arraycopy(xs, 0, coordsX, 0, Math.min(xs.length, coordsX.length));
		System.arraycopy(ys, 0, coordsY, 0, Math.min(ys.length, coordsY.length));
	}

	/**
	 * Returns true if the mouse at the device location (x, y) gives coordinates other than those
	 * remembered at startAction (false before startAction).
	 */
	public boolean isMoved(Transform2D contextTransform, int x, int y) {
		if (originalX == null) {
			return false;
		}
		Object[] moved = (Object[])calculateMove(contextTransform, x, y);
		// The result is compared with the coordinates from startAction, not the current ones. It
		// stays true after act has already applied the same location.
		return !Arrays.equals((int[])moved[0], originalX) || !Arrays.equals((int[])moved[1], originalY);
	}

	/**
	 * Ends the action and forgets the remembered coordinates.
	 */
	public void stopAction() {
		originalX = null;
		originalY = null;
		startPoint = null;
	}

	/**
	 * Draws the item if its draw flag is set.
	 */
	public void draw(Device device, Transform2D contextTransform) {
		if (draw) {
			drawItem(device, getFullTransform(contextTransform));
		}
	}

	/** Sets whether paint draws this item. */
	public void setDraw(boolean draw) {
		this.draw = draw;
	}

	/** Sets the transform from item space to context space (may be null). */
	public void setTransform(Transform2D transform) {
		this.transform = transform;
	}

	/** Returns the cursor id shown over this item. */
	public int getCursorID() {
		return cursorID;
	}

	/** Sets the cursor id shown over this item. */
	public void setCursorID(int cursorID) {
		this.cursorID = cursorID;
	}

	/**
	 * Returns the transform from item space to device coordinates: the item's transform, then
	 * the context transform (either may be null; null if both are).
	 */
	protected Transform2D getFullTransform(Transform2D contextTransform) {
		if (transform == null) {
			return contextTransform;
		}
		if (contextTransform == null) {
			return transform;
		}
		return Transform2D.combine(transform, contextTransform);
	}

	/**
	 * Maps the item-space point (x, y) to device coordinates.
	 */
	protected double[] toDevice(Transform2D contextTransform, double x, double y) {
		double[] p = new double[] { x, y };
		Transform2D t = getFullTransform(contextTransform);
		if (t != null) {
			t.apply(p);
		}
		return p;
	}

	/**
	 * Maps the device point (x, y) to item space; null if the transform cannot be inverted.
	 */
	protected double[] toItem(Transform2D contextTransform, double x, double y) {
		double[] p = new double[] { x, y };
		Transform2D t = getFullTransform(contextTransform);
		if (t != null) {
			// The inversion works on a new Transform2D built from t, not on t itself. t may be the
			// item's own transform or the caller's context transform.
			Transform2D inverse = new Transform2D(t);
			try {
				inverse.invert();
			} catch (MathException e) {
				return null;
			}
			inverse.apply(p);
		}
		return p;
	}

	/**
	 * Returns the handle square { left, top, size, size } in device coordinates for the device
	 * point (px, py) and an alignment: 0 right-below the point, 1 left-below, 2 right-above,
	 * 3 left-above, 4 centered, 5 right of it and 6 left of it (vertically centered), 7 below and
	 * 8 above it (horizontally centered).
	 */
	protected static int[] handleSquare(double px, double py, int alignment) {
		int s = HANDLE_SIZE;
		// The point is rounded before the offsets are applied, and Math.round takes .5 upward.
		int x = (int)Math.round(px);
		int y = (int)Math.round(py);
		int left;
		int top;
		// Alignment 4 and any unlisted value fall to the centered default. s / 2 is integer
		// division, 3 for a size of 7. Example: centered at (100, 50) gives left 97 and top 47.
		switch (alignment) {
		case 0: left = x; top = y; break;
		case 1: left = x - s; top = y; break;
		case 2: left = x; top = y - s; break;
		case 3: left = x - s; top = y - s; break;
		case 5: left = x; top = y - s / 2; break;
		case 6: left = x - s; top = y - s / 2; break;
		case 7: left = x - s / 2; top = y; break;
		case 8: left = x - s / 2; top = y - s; break;
		default: left = x - s / 2; top = y - s / 2; break;
		}
		return new int[] { left, top, s, s };
	}

	/**
	 * Returns true if (x, y) lies in the square { left, top, w, h }, borders included.
	 */
	protected static boolean inSquare(int[] square, int x, int y) {
		// Both borders are included, so the hit area is one pixel wider and taller than the size.
		// A square at left 97 with size 7 hits x from 97 to 104.
		return x >= square[0] && x <= square[0] + square[2] && y >= square[1] && y <= square[1] + square[3];
	}
}
