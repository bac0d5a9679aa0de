package com.fensanix.generic.math;

/**
 * A vector of the plane.
 */
public class Vector2
{
	/** The x component. */
	public double x;
	/** The y component. */
	public double y;

	/**
	 * Creates the vector (x, y).
	 */
	public Vector2(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns the Euclidean length.
	 */
	public double length()
	{
		// (3, 4) gives 5. Components above about 1e154 overflow the square to Infinity.
		return Math.sqrt(x * x + y * y);
	}
}
