package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a text is no canonical description of a stroke format.
 */
public class StrokeFormatParseException extends StaticException {

	/**
	 * Creates the exception with a message.
	 */
	public StrokeFormatParseException(String message) {
		super(message);
	}
}
