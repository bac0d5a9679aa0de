package com.fensanix.generic.attribute;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a walk through an attribute tree cannot be carried out, e.g. for a malformed path.
 */
public class VisitException extends StaticException
{
	/**
	 * @param message the reason
	 */
	public VisitException(String message)
	{
		// This is not an AttributeException, so catch blocks for that type do not see it.
		super(message);
	}
}
