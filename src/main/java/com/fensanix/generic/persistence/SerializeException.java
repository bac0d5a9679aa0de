package com.fensanix.generic.persistence;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when an object cannot be serialized into an AttributeList.
 */
public class SerializeException extends StaticException
{
	/**
	 * @param message the reason
	 */
	public SerializeException(String message)
	{
		super(message);
	}
}
