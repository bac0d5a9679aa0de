package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.render.RenderingData;

import java.awt.geom.GeneralPath;

/**
 * A line between two points, or a Bezier curve from the first to the fourth of four points with
 * the second and third as control points, with markers at both ends. Attributes: "Stroke",
 * "MarkerBegin" and "MarkerEnd".
 */
public class Line2D extends AbstractLine2D {

	private int[] xs;
	private int[] ys;
	private int type;

	/**
	 * Creates a line of length 0 at the origin with a black stroke.
	 */
	public Line2D() {
		this(0, 0, 0, 0);
	}

	/**
	 * Creates a straight line (type 0) from (x1, y1) to (x2, y2).
	 */
	public Line2D(int x1, int y1, int x2, int y2) {
		// Type stays 0 here; only the four-point constructor sets it.
		stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		xs = new int[] { x1, x2 };
		ys = new int[] { y1, y2 };
	}

	/**
	 * Creates a curve of the given type from (x1, y1) to (x4, y4) with the control points (x2, y2)
	 * and (x3, y3).
	 */
	public Line2D(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int type) {
		stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		xs = new int[] { x1, x2, x3, x4 };
		ys = new int[] { y1, y2, y3, y4 };
		this.type = type;
	}

	/**
	 * Creates a copy of another line.
	 */
	protected Line2D(Line2D other) {
		super(other);
		copyFrom(other);
	}

	/** {@inheritDoc} */
	public Primitive deepCopy() {
		return new Line2D(this);
	}

	/** Returns the line type: 0 straight, other values for a curve through four points. */
	public int getType() {
		return type;
	}

	/** Returns copies of the points (two, or four for a curve). */
	public Coordinate[] getCoordinates() {
		return Shape2D.coordinates(xs, ys);
	}

	/** Moves the first and the last point. */
	public void setStartEndCoordinate(Coordinate start, Coordinate end) {
		// Works for two and four points alike: only the ends move, so the control points of a
		// curve stay where they were.
		xs[0] = start.components[0];
		ys[0] = start.components[1];
		xs[xs.length - 1] = end.components[0];
		ys[ys.length - 1] = end.components[1];
	}

	/** Sets the stroke to the current one with another weight. */
	public void setWeight(int weight) {
		// A missing stroke falls back to the default, and style, colour and pattern are kept, so
		// only the weight changes.
		StrokeFormat s = stroke == null ? StrokeFormat.DEFAULT_STROKE_FORMAT : stroke;
		setStroke(new StrokeFormat(s.getStyle(), weight, s.getColor(), s.getCustomPattern()));
	}

	/**
	 * Returns the interaction item over the line if the location of the interaction hits it,
	 * else null.
	 */
	public InteractionItem select(InteractionInfo info) {
		// One non-manipulable item from point 0 to the last point, reading this line's own arrays.
		LinearLineInteractionItem item = new LinearLineInteractionItem(xs, ys, 0, xs.length - 1, null, false, 0);
		int[] location = info.getLocation().components;
		return item.hits(info.getContextTransform(), location[0], location[1]) ? item : null;
	}

	/** {@inheritDoc} */
	public Boundary getBoundingBox() {
		return Shape2D.bounds(getCoordinates());
	}

	/** {@inheritDoc} */
	public RenderingData getRenderingData(Transform2D transform) {
		GeneralPath path = new GeneralPath();
		path.moveTo(xs[0], ys[0]);
		// The path follows the number of points, not the type: four points always give a cubic
		// curve, two a straight line.
		if (xs.length == 4)
			path.curveTo(xs[1], ys[1], xs[2], ys[2], xs[3], ys[3]);
		else
			path.lineTo(xs[1], ys[1]);
		RenderingData data = createRenderingData(RenderingData.TYPE_LINE, path, transform);
		Coordinate[] points = getCoordinates();
		int n = points.length;
		// Each marker points towards its neighbouring point, which for a curve is a control point,
		// so it follows the curve's direction at that end.
		Shape2D.putMarkers(data, toAffineTransform(transform), getMarkerBegin(), points[0], points[1], getMarkerEnd(),
				points[n - 1], points[n - 2]);
		return data;
	}

	/** {@inheritDoc} */
	protected void copyFrom(Primitive primitive) {
		super.copyFrom(primitive);
		Line2D other = (Line2D) primitive;
		// Cloned so that a copy never shares point arrays with the original.
		xs = (int[]) other.xs.clone();
		ys = (int[]) other.ys.clone();
		type = other.type;
	}
}
