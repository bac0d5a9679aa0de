package com.fensanix.generic.persistence;

/**
 * Thrown when a file or resource read is not well-formed XML.
 */
public class XMLParseException extends ReadException
{
	/**
	 * @param message the reason
	 */
	public XMLParseException(String message)
	{
		// Being a ReadException, it is caught by handlers of read failures too.
		super(message);
	}
}
