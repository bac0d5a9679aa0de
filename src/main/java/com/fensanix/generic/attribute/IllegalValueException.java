package com.fensanix.generic.attribute;

/**
 * Thrown when a value may not be given to an attribute, e.g. null or a change of an immutable attribute.
 */
public class IllegalValueException extends AttributeException
{
	/**
	 * @param message the reason
	 */
	public IllegalValueException(String message)
	{
		// Carries only the message, which names the attribute when DefaultAttribute raises it.
		super(message);
	}
}
