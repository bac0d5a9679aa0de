package com.fensanix.composite.coordinate;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a scale description cannot be parsed.
 */
public class ScaleParseException extends StaticException {

	/**
	 * Creates the exception with the reason as message.
	 */
	public ScaleParseException(String message) {
		// The message carries the description and the reason; no cause is attached.
		super(message);
	}

}
