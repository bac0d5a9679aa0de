package com.fensanix.generic.attribute;

/**
 * Thrown when an attribute name is null, empty or contains the path separator.
 */
public class IllegalNameException extends AttributeException
{
	/**
	 * @param message the reason
	 */
	public IllegalNameException(String message)
	{
		// Only the message is passed on; callers tell this case apart by its type.
		super(message);
	}
}
