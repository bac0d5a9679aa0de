package com.fensanix.generic.math;

/**
 * A 3x3 matrix of doubles, stored row by row in the nine entries of matrix.
 */
public class Matrix33D
{
	/**
	 * The nine entries, row by row: m00, m01, m02, m10, m11, m12, m20, m21, m22.
	 */
	public double[] matrix;

	/**
	 * Creates the identity matrix.
	 */
	public Matrix33D()
	{
		matrix = new double[] { 1., 0., 0., 0., 1., 0., 0., 0., 1. };
	}

	/**
	 * Creates a matrix from the first nine values of components (row by row); the array is copied.
	 */
	public Matrix33D(double[] components)
	{
		matrix = new double[9];
		// Fewer than nine values raise IndexOutOfBoundsException; extra values are ignored. Later
		// changes to components do not affect this matrix.
		System.arraycopy(components, 0, matrix, 0, 9);
	}

	/**
	 * Creates a copy of m.
	 */
	public Matrix33D(Matrix33D m)
	{
		matrix = (double[]) m.matrix.clone();
	}

	/**
	 * Returns the determinant.
	 */
	public double determinant()
	{
		double[] m = matrix;
		// Expansion along the first row; the identity gives 1.
		return m[0] * (m[4] * m[8] - m[5] * m[7])
			- m[1] * (m[3] * m[8] - m[5] * m[6])
			+ m[2] * (m[3] * m[7] - m[4] * m[6]);
	}

	/**
	 * Tells whether the matrix has an inverse, i.e. its determinant is neither zero nor NaN.
	 */
	public boolean isInvertible()
	{
		double det = determinant();
		// Infinity is refused too: dividing by an overflowed determinant would make the inverse
		// entries zero or NaN.
		return det != 0. && !Double.isNaN(det) && !Double.isInfinite(det);
	}

	/**
	 * Returns the product this * other as a new matrix.
	 */
	public Matrix33D multiply(Matrix33D other)
	{
		double[] a = matrix;
		double[] b = other.matrix;
		double[] r = new double[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Entry (row, col) is the dot product of that row of this with that column of
				// other. Neither input changes, so m.multiply(m) works.
				r[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
			}
		}
		Matrix33D result = new Matrix33D();
		result.matrix = r;
		return result;
	}

	/**
	 * Replaces this matrix by its inverse.
	 *
	 * @throws MathException if the matrix is singular
	 */
	public void invert() throws MathException
	{
		if (!isInvertible()) {
			throw new MathException("matrix is not invertible");
		}
		double det = determinant();
		double[] m = matrix;
		double[] r = new double[9];
		// Adjugate over determinant, all read from the old entries before matrix is replaced.
		// Example: for diag(2, 4, 1) det is 8 and r[0] = 4/8 = 0.5.
		r[0] = (m[4] * m[8] - m[5] * m[7]) / det;
		r[1] = (m[2] * m[7] - m[1] * m[8]) / det;
		r[2] = (m[1] * m[5] - m[2] * m[4]) / det;
		r[3] = (m[5] * m[6] - m[3] * m[8]) / det;
		r[4] = (m[0] * m[8] - m[2] * m[6]) / det;
		r[5] = (m[2] * m[3] - m[0] * m[5]) / det;
		r[6] = (m[3] * m[7] - m[4] * m[6]) / det;
		r[7] = (m[1] * m[6] - m[0] * m[7]) / det;
		r[8] = (m[0] * m[4] - m[1] * m[3]) / det;
		// A new array is assigned, so arrays taken earlier from matrix keep the old values.
		matrix = r;
	}

	/**
	 * Equal when all nine entries are equal.
	 */
	public boolean equals(Object obj)
	{
		// Arrays.equals compares doubles by bit pattern: NaN equals NaN and 0.0 differs from -0.0,
		// matching hashCode.
		return obj instanceof Matrix33D && java.util.Arrays.equals(matrix, ((Matrix33D) obj).matrix);
	}

	/**
	 * Hash of the nine entries.
	 */
	public int hashCode()
	{
		return java.util.Arrays.hashCode(matrix);
	}

	/**
	 * The entries row by row.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(64);
		sb.append('[');
		for (int i = 0; i < 9; i++) {
			if (i > 0) {
				// Rows are split by "; ", e.g. the identity prints as [1.0, 0.0, 0.0; 0.0, 1.0,
				// 0.0; 0.0, 0.0, 1.0].
				sb.append(i % 3 == 0 ? "; " : ", ");
			}
			sb.append(matrix[i]);
		}
		sb.append(']');
		return sb.toString();
	}
}
