package com.fensanix.generic.math;

/**
 * An affine transform of the plane, x' = a*x + b*y + c and y' = d*x + e*y + f, held as the
 * 3x3 matrix [a b c; d e f; 0 0 1].
 * <p>
 * combine(t) on an instance makes this = this * t, so t is applied to a point first and the
 * former transform after it. The static combine(first, second) returns the transform that
 * applies first, then second.
 */
public class Transform2D
{
	/**
	 * The matrix of the transform.
	 */
	protected Matrix33D matrix33D;

	/**
	 * Creates the identity transform.
	 */
	public Transform2D()
	{
		matrix33D = new Matrix33D();
	}

	/**
	 * Creates a copy of t.
	 */
	public Transform2D(Transform2D t)
	{
		matrix33D = new Matrix33D(t.matrix33D);
	}

	/**
	 * Creates a transform from a 3x3 matrix (copied).
	 */
	public Transform2D(Matrix33D m)
	{
		matrix33D = new Matrix33D(m);
	}

	/**
	 * Creates the transform x' = a*x + b*y + c, y' = d*x + e*y + f.
	 */
	public Transform2D(double a, double b, double c, double d, double e, double f)
	{
		matrix33D = new Matrix33D(new double[] { a, b, c, d, e, f, 0., 0., 1. });
	}

	/**
	 * Returns a scaling transform by sx and sy.
	 */
	public static Transform2D createScale(double sx, double sy)
	{
		return new Transform2D(sx, 0., 0., 0., sy, 0.);
	}

	/**
	 * Returns a translation by tx and ty.
	 */
	public static Transform2D createTranslation(double tx, double ty)
	{
		return new Transform2D(1., 0., tx, 0., 1., ty);
	}

	/**
	 * Returns a new transform that applies first, then second; a null one counts as the identity.
	 */
	public static Transform2D combine(Transform2D first, Transform2D second)
	{
		// Copying second and then calling combine(first) gives second * first, so first acts on a
		// point first. Example: first = translation(1, 0), second = scale(2, 2) maps (1, 1) to (2,
		// 1), then to (4, 2). Neither argument is changed.
		Transform2D result = second == null ? new Transform2D() : new Transform2D(second);
		if (first != null)
			result.combine(first);
		return result;
	}

	/**
	 * Sets this = this * t: t is applied first, this transform after it.
	 */
	public void combine(Transform2D t)
	{
		// Replaces the Matrix33D object, so one obtained earlier from getMatrix33D no longer
		// follows this transform.
		matrix33D = matrix33D.multiply(t.matrix33D);
	}

	/**
	 * Sets this = this * translation(tx, ty): points are moved by (tx,ty) before this transform.
	 */
	public void translate(double tx, double ty)
	{
		// The offset is applied before this transform, so it is transformed too: for scale(2, 2),
		// translate(1, 0) maps (0, 0) to (2, 0).
		combine(new Transform2D(1., 0., tx, 0., 1., ty));
	}

	/**
	 * Replaces this transform by its inverse.
	 *
	 * @throws MathException if the transform is singular; it is left unchanged then
	 */
	public void invert() throws MathException
	{
		// Unlike combine, this changes the held Matrix33D itself, so a reference from getMatrix33D
		// sees the inverse.
		matrix33D.invert();
	}

	/**
	 * Returns the matrix of this transform (not a copy).
	 */
	public Matrix33D getMatrix33D()
	{
		return matrix33D;
	}

	/**
	 * Transforms in place the points held as x0, y0, x1, y1, ... ; results are rounded.
	 */
	public void apply(int[] points)
	{
		double[] m = matrix33D.matrix;
		// An odd final value is left as it is; the bottom matrix row is never read.
		for (int i = 0; i + 1 < points.length; i += 2) {
			double x = points[i];
			double y = points[i + 1];
			// Math.round rounds halves up, e.g. 2.5 to 3 and -2.5 to -2. A result outside the int
			// range wraps on the cast.
			points[i] = (int) Math.round(m[0] * x + m[1] * y + m[2]);
			points[i + 1] = (int) Math.round(m[3] * x + m[4] * y + m[5]);
		}
	}

	/**
	 * Transforms in place the points held as x0, y0, x1, y1, ...
	 */
	public void apply(double[] points)
	{
		double[] m = matrix33D.matrix;
		for (int i = 0; i + 1 < points.length; i += 2) {
			double x = points[i];
			double y = points[i + 1];
			points[i] = m[0] * x + m[1] * y + m[2];
			points[i + 1] = m[3] * x + m[4] * y + m[5];
		}
	}

	/**
	 * Transforms in place the points whose x values are in xs and y values in ys (same index).
	 */
	public void apply2(double[] xs, double[] ys)
	{
		double[] m = matrix33D.matrix;
		// Only the first n pairs change when the arrays differ in length.
		int n = Math.min(xs.length, ys.length);
		for (int i = 0; i < n; i++) {
			double x = xs[i];
			double y = ys[i];
			xs[i] = m[0] * x + m[1] * y + m[2];
			ys[i] = m[3] * x + m[4] * y + m[5];
		}
	}

	/**
	 * Equal when the matrices are equal.
	 */
	public boolean equals(Object obj)
	{
		// Exact double comparison: transforms that differ only by rounding are unequal.
		return obj instanceof Transform2D && matrix33D.equals(((Transform2D) obj).matrix33D);
	}

	/**
	 * Hash of the matrix.
	 */
	public int hashCode()
	{
		return matrix33D.hashCode();
	}

	/**
	 * The matrix row by row.
	 */
	public String toString()
	{
		return "Transform2D" + matrix33D.toString();
	}
}
