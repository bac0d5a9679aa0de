package com.fensanix.generic.math;

/**
 * Small numeric helpers.
 */
public final class MathUtil
{
	private MathUtil()
	{
	}

	/**
	 * Returns a modulo m with the sign of m (floored modulo), e.g. mod(-1, 2.0) is 1.0.
	 */
	public static double mod(double a, double m)
	{
		// Example: mod(5, -3) is -1. An m of 0 gives NaN.
		return a - m * Math.floor(a / m);
	}
}
