package com.fensanix.generic.constraint;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a value breaks the constraint of the attribute that is to hold it.
 */
public class ConstraintViolationException extends StaticException
{
	/**
	 * @param message what was violated
	 */
	public ConstraintViolationException(String message)
	{
		super(message);
	}
}
