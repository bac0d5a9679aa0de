package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.render.RenderingData;

/**
 * An ellipse filling the box between left/top and right/bottom; its radii are half the box's
 * width and height. Attributes: "Border" (stroke) and "Fill" (paint).
 */
public class Ellipse2D extends Primitive {

	private int left, top, right, bottom;

	/**
	 * Creates an empty ellipse at the origin with a black border and a white fill.
	 */
	public Ellipse2D() {
		// A zero box gives both radii 0.
		this(0, 0, 0, 0);
	}

	/**
	 * Creates an ellipse in the box with a black border and a white fill.
	 */
	public Ellipse2D(int left, int top, int right, int bottom) {
		stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		paint = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Creates a copy of another ellipse.
	 */
	protected Ellipse2D(Ellipse2D other) {
		super(other);
		// copyFrom runs after super(other), so the box is taken over after the formats.
		copyFrom(other);
	}

	/** {@inheritDoc} */
	public Primitive deepCopy() {
		return new Ellipse2D(this);
	}

	/** Sets the left side of the box. */
	public void setLeft(int left) {
		this.left = left;
	}

	/** Sets the top side of the box. */
	public void setTop(int top) {
		this.top = top;
	}

	/** Sets the right side of the box. */
	public void setRight(int right) {
		this.right = right;
	}

	/** Sets the bottom side of the box. */
	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	/** Returns the horizontal radius, half the box width. */
	public int getRadiusX() {
		// Integer division truncates: a box width of 7 gives radius 3.
		return Math.abs(right - left) / 2;
	}

	/** Sets the horizontal radius, keeping the center. */
	public void setRadiusX(int radius) {
		// The center is truncated too. Box 0..7 with radius 3 gives center 3 and box 0..6, so the
		// box can shrink and shift by one. Swapped sides come out ordered left < right.
		int center = (left + right) / 2;
		left = center - radius;
		right = center + radius;
	}

	/** Returns the vertical radius, half the box height. */
	public int getRadiusY() {
		return Math.abs(bottom - top) / 2;
	}

	/** Sets the vertical radius, keeping the center. */
	public void setRadiusY(int radius) {
		int center = (top + bottom) / 2;
		top = center - radius;
		bottom = center + radius;
	}

	/** {@inheritDoc} */
	public Boundary getBoundingBox() {
		// min/max give a proper boundary even when the sides are swapped.
		return new Boundary(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
	}

	/** {@inheritDoc} */
	public RenderingData getRenderingData(Transform2D transform) {
		Boundary b = getBoundingBox();
		// The AWT ellipse takes x, y, width and height, not two corners.
		return createRenderingData(RenderingData.TYPE_AREA,
				new java.awt.geom.Ellipse2D.Float(b.left, b.top, b.right - b.left, b.bottom - b.top), transform);
	}

	/** {@inheritDoc} */
	protected void copyFrom(Primitive primitive) {
		Ellipse2D other = (Ellipse2D) primitive;
		left = other.left;
		top = other.top;
		right = other.right;
		bottom = other.bottom;
	}
}
