/*
 * Signals a coordinate system description that cannot be parsed, carrying the reason text.
 */
package com.fensanix.composite.coordinate;

import com.fensanix.generic.util.StaticException;

public class CoordinateSystemParseException extends StaticException {

	public CoordinateSystemParseException(String message) {
		super(message);
	}

}
