package com.fensanix.generic.math;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a mathematical operation cannot be carried out, e.g. inverting a singular matrix.
 */
public class MathException extends StaticException
{
	/**
	 * @param message what could not be computed
	 */
	public MathException(String message)
	{
		// Matrix33D.invert throws it when the determinant is zero, NaN or infinite.
		super(message);
	}
}
