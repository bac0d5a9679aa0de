package com.fensanix.graphics;

import com.fensanix.generic.util.ArrayListInt;

/**
 * Geometry of lines: points along polylines, cubic curves as point sequences and hit tests.
 */
public final class UtilitiesLine
{
	private UtilitiesLine()
	{
	}

	/**
	 * Returns the point at the given fraction (0 = first point, 1 = last point) of the length
	 * of the polyline whose points are held as x0, y0, x1, y1, ... (an odd last value is
	 * ignored); the fraction is clamped to [0, 1] and the point rounded.
	 */
	public static Coordinate computeCoordinateOfSegment(double[] points, double fraction)
	{
		// Integer division drops an odd trailing value.
		int n = points.length / 2;
		if (n == 0) {
			throw new IllegalArgumentException("no points");
		}
		double total = 0.;
		for (int i = 1; i < n; i++) {
			total += Math.sqrt(square(points[2 * i] - points[2 * i - 2]) + square(points[2 * i + 1] - points[2 * i - 1]));
		}
		double f = Math.max(0., Math.min(1., fraction));
		double remaining = total * f;
		for (int i = 1; i < n; i++) {
			double x0 = points[2 * i - 2];
			double y0 = points[2 * i - 1];
			double x1 = points[2 * i];
			double y1 = points[2 * i + 1];
			double length = Math.sqrt(square(x1 - x0) + square(y1 - y0));
			// Zero-length segments are skipped, avoiding a division by zero; a target on a shared
			// vertex is taken from the earlier segment.
			if (remaining <= length && length > 0.) {
				double t = remaining / length;
				return new Coordinate((int) Math.round(x0 + t * (x1 - x0)), (int) Math.round(y0 + t * (y1 - y0)));
			}
			remaining -= length;
		}
		// zero length, or rounding left a remainder past the last segment
		int last = f == 0. ? 0 : n - 1;
		return new Coordinate((int) Math.round(points[2 * last]), (int) Math.round(points[2 * last + 1]));
	}

	/**
	 * Appends to xs and ys the rounded points of a cubic curve given by four points (x[0..3],
	 * y[0..3]), at parameter steps of stepsize from 0 up to and including 1. Mode 0 is a Bezier
	 * curve from point 0 to point 3 with points 1 and 2 as controls; mode 1 is the
	 * Catmull-Rom spline from point 1 to point 2, with points 0 and 3 as neighbours.
	 */
	public static void createCubicSegments(double[] x, double[] y, ArrayListInt xs, ArrayListInt ys, int mode, double stepsize)
	{
		double[] cx = coefficients(x, mode);
		double[] cy = coefficients(y, mode);
		// A step of 0 or less becomes 1, so the loop ends and only the points at t 0 and 1 are
		// added.
		double step = stepsize > 0. ? stepsize : 1.;
		// t is summed, so rounding can leave it just under 1; with step 0.1 the end point may be
		// added twice.
		for (double t = 0.; t < 1.; t += step) {
			xs.add((int) Math.round(cubic(cx, t)));
			ys.add((int) Math.round(cubic(cy, t)));
		}
		xs.add((int) Math.round(cubic(cx, 1.)));
		ys.add((int) Math.round(cubic(cy, 1.)));
	}

	/**
	 * Returns the direction from (x1, y1) towards (x2, y2) as an angle in radians, measured
	 * from the positive x axis towards the positive y axis.
	 */
	public static double getLineDirection(int x1, int y1, int x2, int y2)
	{
		// The result lies in (-pi, pi]; equal points give 0.
		return Math.atan2(y2 - y1, x2 - x1);
	}

	/**
	 * Tells whether (px, py) lies within distance tolerance of the segment (x1,y1)-(x2,y2).
	 */
	public static boolean hits(double x1, double y1, double x2, double y2, int px, int py, int tolerance)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		double lengthSquared = dx * dx + dy * dy;
		double t = 0.;
		// A zero-length segment keeps t at 0, measuring to its single point.
		if (lengthSquared > 0.) {
			t = ((px - x1) * dx + (py - y1) * dy) / lengthSquared;
			// Clamping makes points beyond either end measure to the nearer end point.
			t = Math.max(0., Math.min(1., t));
		}
		double distanceSquared = square(x1 + t * dx - px) + square(y1 + t * dy - py);
		// Squared distances avoid a square root; the cast keeps tolerance * tolerance from
		// overflowing int.
		return distanceSquared <= (double) tolerance * tolerance;
	}

	/**
	 * Tells whether (px, py) lies within distance tolerance of the segment (x1,y1)-(x2,y2).
	 */
	public static boolean hits(int x1, int y1, int x2, int y2, int px, int py, int tolerance)
	{
		return hits((double) x1, (double) y1, (double) x2, (double) y2, px, py, tolerance);
	}

	/**
	 * The polynomial coefficients c0 + c1*t + c2*t^2 + c3*t^3 of one coordinate of the curve.
	 */
	private static double[] coefficients(double[] p, int mode)
	{
		// Catmull-Rom with tension 0.5: the coefficients sum to p[2], so t 0 gives p[1] and t 1
		// gives p[2].
		if (mode == 1) {
			return new double[] {
				p[1],
				0.5 * (p[2] - p[0]),
				0.5 * (2. * p[0] - 5. * p[1] + 4. * p[2] - p[3]),
				0.5 * (-p[0] + 3. * p[1] - 3. * p[2] + p[3])
			};
		}
		// Any mode other than 1 is Bezier; the coefficients sum to p[3], so t 1 gives the last
		// point.
		return new double[] {
			p[0],
			3. * (p[1] - p[0]),
			3. * (p[0] - 2. * p[1] + p[2]),
			-p[0] + 3. * p[1] - 3. * p[2] + p[3]
		};
	}

	private static double cubic(double[] c, double t)
	{
		// Horner's form of c0 + c1*t + c2*t^2 + c3*t^3.
		return ((c[3] * t + c[2]) * t + c[1]) * t + c[0];
	}

	private static double square(double v)
	{
		return v * v;
	}
}
