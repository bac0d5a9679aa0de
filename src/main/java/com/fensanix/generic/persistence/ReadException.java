package com.fensanix.generic.persistence;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a file or resource cannot be read.
 */
public class ReadException extends StaticException
{
	/**
	 * @param message the reason
	 */
	public ReadException(String message)
	{
		super(message);
	}
}
