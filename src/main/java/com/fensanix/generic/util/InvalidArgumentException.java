package com.fensanix.generic.util;

/**
 * Thrown when a method is given an argument it does not accept.
 */
public class InvalidArgumentException extends DynamicException
{
	/**
	 * @param message what went wrong
	 */
	public InvalidArgumentException(String message)
	{
		// It is unchecked, and Metric throws it for an unknown unit.
		super(message);
	}
}
