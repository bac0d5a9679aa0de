package com.fensanix.generic.util;

/**
 * Base of the checked exceptions: a failure the caller is expected to handle.
 */
public class StaticException extends Exception
{
	/**
	 * @param message what went wrong
	 */
	public StaticException(String message)
	{
		// Being a checked Exception, it must be declared or caught by callers.
		super(message);
	}
}
