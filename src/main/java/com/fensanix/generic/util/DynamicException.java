package com.fensanix.generic.util;

/**
 * Base of the unchecked exceptions: a failure that signals a programming error or a state the caller cannot recover from.
 */
public class DynamicException extends RuntimeException
{
	/**
	 * @param message what went wrong
	 */
	public DynamicException(String message)
	{
		// As a RuntimeException, it need not be declared or caught.
		super(message);
	}
}
