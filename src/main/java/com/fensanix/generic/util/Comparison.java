package com.fensanix.generic.util;

/**
 * Comparisons that accept null.
 */
public final class Comparison
{
	private Comparison()
	{
	}

	/**
	 * True when both are null or a.equals(b).
	 */
	public static boolean safeEquals(Object a, Object b)
	{
		// Only a's equals is called, so an asymmetric equals can give different results when the
		// arguments are swapped.
		return a == null ? b == null : a.equals(b);
	}
}
