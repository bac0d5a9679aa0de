package com.fensanix.generic.attribute;

/**
 * Thrown when an attribute may not be added to a collection, e.g. a second one of a name in an AttributeSet or any one in an immutable collection.
 */
public class IllegalAttributeException extends AttributeException
{
	/**
	 * @param message the reason
	 */
	public IllegalAttributeException(String message)
	{
		// Only the message is added; the subtype alone tells the kind of failure.
		super(message);
	}
}
