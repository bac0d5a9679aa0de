package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a text is no canonical description of a font format.
 */
public class FontFormatParseException extends StaticException {

	/**
	 * Creates the exception with a message.
	 */
	public FontFormatParseException(String message) {
		// The message says which text is not a canonical font description.
		super(message);
	}
}
