package com.fensanix.generic.util;

/**
 * Thrown when a method is called that the implementation does not support.
 */
public class UnsupportedMethodException extends DynamicException
{
	/**
	 * @param message what went wrong
	 */
	public UnsupportedMethodException(String message)
	{
		// It is unchecked, so callers need not declare it.
		super(message);
	}
}
