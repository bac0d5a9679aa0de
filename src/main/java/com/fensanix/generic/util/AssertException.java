package com.fensanix.generic.util;

/**
 * Thrown when an assertion made with Assert does not hold.
 */
public class AssertException extends DynamicException
{
	/**
	 * @param message what went wrong
	 */
	public AssertException(String message)
	{
		// It is unchecked through DynamicException, so callers are not forced to catch it.
		super(message);
	}
}
