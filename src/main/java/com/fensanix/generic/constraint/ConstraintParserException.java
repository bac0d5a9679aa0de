package com.fensanix.generic.constraint;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a constraint expression cannot be parsed.
 */
public class ConstraintParserException extends StaticException
{
	/**
	 * @param message what is wrong with the expression
	 */
	public ConstraintParserException(String message)
	{
		super(message);
	}
}
