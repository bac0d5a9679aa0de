package com.fensanix.generic.util;

/**
 * Thrown when a factory implementation cannot be found, loaded or instantiated.
 */
public class FactoryConfigurationError extends Error
{
	/**
	 * @param message what went wrong
	 */
	public FactoryConfigurationError(String message)
	{
		super(message);
	}

	/**
	 * @param cause the failure that prevented creating the factory
	 */
	public FactoryConfigurationError(Exception cause)
	{
		// The cause's toString becomes the message, and the cause itself is kept for the stack
		// trace.
		super(cause.toString(), cause);
	}
}
