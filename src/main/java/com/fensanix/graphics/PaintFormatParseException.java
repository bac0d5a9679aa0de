package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a text is no canonical description of a paint format.
 */
public class PaintFormatParseException extends StaticException {

	/**
	 * Creates the exception with a message.
	 */
	public PaintFormatParseException(String message) {
		// Carries only the message. FormatPool puts the rejected description into it.
		super(message);
	}
}
