package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.render.RenderingData;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A rectangle between left/top and right/bottom, optionally with rounded edges of the given arc
 * width and height. Attributes: "Border" (stroke) and "Fill" (paint).
 */
public class Rect2D extends Primitive {

	/**
	 * The corners may be given in either order: getBoundingBox and getShape sort them with
	 * min/max, so left may be greater than right.
	 */
	private int left, top, right, bottom;
	private boolean edgesRounded;
	private int arcWidth = 25;
	private int arcHeight = 25;
	private boolean resizable = true;

	/**
	 * Creates an empty rectangle at the origin with a black border and a white fill.
	 */
	public Rect2D() {
		this(0, 0, 0, 0);
	}

	/**
	 * Creates a rectangle with a black border and a white fill.
	 */
	public Rect2D(int left, int top, int right, int bottom) {
		// The defaults are set before set() so that a new rectangle always has a border and a
		// fill.
		stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		paint = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
		set(left, top, right, bottom);
	}

	/**
	 * Creates a copy of another rectangle.
	 */
	protected Rect2D(Rect2D other) {
		super(other);
		// super(other) copies the shared primitive state; copyFrom then adds the corners, arc
		// settings and resizable flag.
		copyFrom(other);
	}

	/** {@inheritDoc} */
	public Primitive deepCopy() {
		return new Rect2D(this);
	}

	/**
	 * Sets the corners.
	 */
	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** Tells whether the edges are rounded. */
	public boolean getEdgesRounded() {
		return edgesRounded;
	}

	/** Turns rounded edges on or off. */
	public void setEdgesRounded(boolean edgesRounded) {
		this.edgesRounded = edgesRounded;
	}

	/** Returns the width of the edge arcs. */
	public int getArcWidth() {
		return arcWidth;
	}

	/** Sets the width of the edge arcs. */
	public void setArcWidth(int arcWidth) {
		this.arcWidth = arcWidth;
	}

	/** Returns the height of the edge arcs. */
	public int getArcHeight() {
		return arcHeight;
	}

	/** Sets the height of the edge arcs. */
	public void setArcHeight(int arcHeight) {
		this.arcHeight = arcHeight;
	}

	/** Sets whether the rectangle may be resized interactively. */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/** {@inheritDoc} */
	public Boundary getBoundingBox() {
		// Swapped corners are sorted here: left 50 and right 10 give a box from 10 to 50.
		return new Boundary(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
	}

	/**
	 * Returns the interaction item of the rectangle if the location of the interaction hits
	 * it, else null.
	 */
	public InteractionItem select(InteractionInfo info) {
		// The hit test uses the corners as stored, in their given order, not the sorted box.
		RectInteractionItem item = new RectInteractionItem(new int[] { left, right }, new int[] { top, bottom }, 0, 1,
				null);
		int[] location = info.getLocation().components;
		// A new item is built on every call; a miss returns null.
		return item.hits(info.getContextTransform(), location[0], location[1]) ? item : null;
	}

	/** {@inheritDoc} */
	public RenderingData getRenderingData(Transform2D transform) {
		return createRenderingData(RenderingData.TYPE_AREA, getShape(), transform);
	}

	/**
	 * Returns the outline of the rectangle.
	 */
	Shape getShape() {
		// Building from the bounding box keeps the width and height from going negative when the
		// corners are swapped.
		Boundary b = getBoundingBox();
		// The arc sizes apply only while edgesRounded is set, but they are kept and copied either
		// way.
		if (edgesRounded)
			return new RoundRectangle2D.Float(b.left, b.top, b.right - b.left, b.bottom - b.top, arcWidth, arcHeight);
		return new Rectangle2D.Float(b.left, b.top, b.right - b.left, b.bottom - b.top);
	}

	/** {@inheritDoc} */
	protected void copyFrom(Primitive primitive) {
		// This throws ClassCastException for any primitive that is not a Rect2D.
		Rect2D other = (Rect2D) primitive;
		set(other.left, other.top, other.right, other.bottom);
		edgesRounded = other.edgesRounded;
		arcWidth = other.arcWidth;
		arcHeight = other.arcHeight;
		resizable = other.resizable;
	}
}
