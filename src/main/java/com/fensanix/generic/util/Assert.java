package com.fensanix.generic.util;

/**
 * Assertions that stay active at run time; a failed one throws an AssertException.
 */
public final class Assert
{
	private Assert()
	{
	}

	/**
	 * Throws an AssertException if the condition does not hold.
	 */
	public static void check(boolean condition)
	{
		if (!condition) {
			// AssertException is unchecked, so callers of check and fail need no throws clause.
			throw new AssertException("assertion failed");
		}
	}

	/**
	 * Throws an AssertException; marks code that should never be reached.
	 */
	public static void fail()
	{
		throw new AssertException("assertion failed");
	}

	/**
	 * Throws an AssertException with the given message.
	 */
	public static void fail(String message)
	{
		throw new AssertException(message);
	}
}
