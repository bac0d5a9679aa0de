package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.render.RenderingData;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Geometry shared by the primitives: paths through points with straight, Bezier and spline
 * segments, bounds and coordinate copies.
 */
final class Shape2D {

	/** The marker of a line end without marker (type 0). */
	static final MarkerFormat NO_MARKER = new MarkerFormat(0, 2, StrokeFormat.DEFAULT_STROKE_FORMAT,
			PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);

	private Shape2D() {
	}

	/**
	 * Puts the markers of a line into the rendering data: each with its end point and the point
	 * the line leaves it towards, both mapped by the transform.
	 */
	static void putMarkers(RenderingData data, AffineTransform at, MarkerFormat begin, Coordinate begin0, Coordinate begin1,
			MarkerFormat end, Coordinate end0, Coordinate end1) {
		data.put(RenderingData.KEY_MARKER_BEGIN, marker(at, begin, begin0, begin1));
		data.put(RenderingData.KEY_MARKER_END, marker(at, end, end0, end1));
	}

	private static Object[] marker(AffineTransform at, MarkerFormat marker, Coordinate point, Coordinate next) {
		// A null marker or type 0 gives a null entry, and the renderer skips null entries.
		if (marker == null || marker.getType() == 0)
			return null;
		double[] p = new double[] { x(point), y(point), x(next), y(next) };
		// Maps both points in place: two points, so four doubles.
		at.transform(p, 0, p, 0, 2);
		return new Object[] { marker.getFormatData(), new Double(p[0]), new Double(p[1]), new Double(p[2]),
				new Double(p[3]) };
	}

	/**
	 * Returns the integer boundary enclosing a shape.
	 */
	static Boundary bounds(Shape shape) {
		Rectangle2D r = shape.getBounds2D();
		// Floor and ceil let the integer boundary enclose fractional bounds: 1.2..3.7 becomes
		// 1..4.
		return new Boundary((int) Math.floor(r.getMinX()), (int) Math.floor(r.getMinY()), (int) Math.ceil(r.getMaxX()),
				(int) Math.ceil(r.getMaxY()));
	}

	/**
	 * Returns the boundary enclosing the path through the points (see path); without segment
	 * types that of the points.
	 */
	static Boundary bounds(Coordinate[] points, int[] types, Coordinate[] refs, boolean closed) {
		// Straight segments cannot leave the hull of their points, so without types the path is
		// not built.
		return types == null ? bounds(points) : bounds(path(points, types, refs, closed));
	}

	/**
	 * Returns the path through the points: segment i runs from point i to point i+1 (for a
	 * closed path the last one back to point 0). Segment type 0 (or no types) is straight, 1 a
	 * Bezier curve with the reference coordinates 2i and 2i+1 as control points, 2 a spline
	 * through the neighbouring points.
	 */
	static GeneralPath path(Coordinate[] points, int[] types, Coordinate[] refs, boolean closed) {
		GeneralPath p = new GeneralPath();
		int n = points.length;
		if (n == 0)
			return p;
		p.moveTo(x(points[0]), y(points[0]));
		// A closed path has n segments, the last one back to point 0; an open path has n-1. A
		// single point gives only a moveTo.
		int segments = closed ? n : n - 1;
		for (int i = 0; i < segments; i++) {
			Coordinate a = points[i];
			Coordinate b = points[(i + 1) % n];
			// Segments beyond the end of types are straight.
			int type = (types != null && i < types.length) ? types[i] : 0;
			// A Bezier segment needs refs 2i and 2i+1. If refs is too short, the segment falls
			// through to a straight line.
			if (type == 1 && refs != null && 2 * i + 1 < refs.length) {
				p.curveTo(x(refs[2 * i]), y(refs[2 * i]), x(refs[2 * i + 1]), y(refs[2 * i + 1]), x(b), y(b));
			}
			else if (type == 2) {
				float[] before = neighbour(points, i, -1, closed);
				float[] after = neighbour(points, (i + 1) % n, 1, closed);
				// This converts the spline to a Bezier. With x values before 0, a 10, b 20 and
				// after 30, the control points lie at 10 + 20/6 ≈ 13.33 and 20 - 20/6 ≈ 16.67.
				p.curveTo(x(a) + (x(b) - before[0]) / 6f, y(a) + (y(b) - before[1]) / 6f,
						x(b) - (after[0] - x(a)) / 6f, y(b) - (after[1] - y(a)) / 6f, x(b), y(b));
			}
			else {
				p.lineTo(x(b), y(b));
			}
		}
		if (closed)
			p.closePath();
		return p;
	}

	/**
	 * Returns the point before (direction -1) or after (1) point i; at an open end the point
	 * mirrored through point i.
	 */
	private static float[] neighbour(Coordinate[] points, int i, int direction, boolean closed) {
		int n = points.length;
		int j = i + direction;
		// Closed paths wrap around, so the neighbour of point 0 going back is point n-1.
		if (closed)
			j = (j + n) % n;
		if (j >= 0 && j < n)
			return new float[] { x(points[j]), y(points[j]) };
		// At an open end the point is mirrored through point i: for i 0 the result is 2*p0 - p1.
		// The clamp keeps a one-point path in range, where the mirror is the point itself.
		Coordinate other = points[Math.max(0, Math.min(n - 1, i - direction))];
		return new float[] { 2 * x(points[i]) - x(other), 2 * y(points[i]) - y(other) };
	}

	/**
	 * Returns copies of the coordinates, or null for null.
	 */
	static Coordinate[] copy(Coordinate[] coordinates) {
		if (coordinates == null)
			return null;
		Coordinate[] c = new Coordinate[coordinates.length];
		for (int i = 0; i < c.length; i++)
			c[i] = new Coordinate(coordinates[i]);
		return c;
	}

	/**
	 * Returns the coordinates of the x and y values (same index), or null if xs is null.
	 */
	static Coordinate[] coordinates(int[] xs, int[] ys) {
		if (xs == null)
			return null;
		Coordinate[] c = new Coordinate[xs.length];
		for (int i = 0; i < c.length; i++)
			c[i] = new Coordinate(xs[i], ys[i]);
		return c;
	}

	/**
	 * Returns the boundary enclosing the points.
	 */
	static Boundary bounds(Coordinate[] points) {
		// Null or no points give a zero-size boundary at the origin.
		if (points == null || points.length == 0)
			return new Boundary(0, 0, 0, 0);
		Boundary b = new Boundary(x0(points[0]), y0(points[0]), x0(points[0]), y0(points[0]));
		for (int i = 1; i < points.length; i++) {
			b.left = Math.min(b.left, x0(points[i]));
			b.top = Math.min(b.top, y0(points[i]));
			b.right = Math.max(b.right, x0(points[i]));
			b.bottom = Math.max(b.bottom, y0(points[i]));
		}
		return b;
	}

	private static int x0(Coordinate c) {
		return c.components[0];
	}

	private static int y0(Coordinate c) {
		return c.components[1];
	}

	private static float x(Coordinate c) {
		return c.components[0];
	}

	private static float y(Coordinate c) {
		return c.components[1];
	}
}
