package com.fensanix.generic.attribute;

import com.fensanix.generic.util.StaticException;

/**
 * Base of the checked exceptions raised when attributes are created or changed.
 */
public class AttributeException extends StaticException
{
	/**
	 * @param message the reason
	 */
	public AttributeException(String message)
	{
		// Only the message is kept; this class adds no state of its own.
		super(message);
	}
}
