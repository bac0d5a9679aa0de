package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a PrimitiveState is applied to a primitive of another kind than the one it was
 * taken from.
 */
public class PrimitiveStateNotApplicableException extends StaticException {

	/**
	 * @param message what went wrong
	 */
	public PrimitiveStateNotApplicableException(String message) {
		// Only a message is kept; no cause is attached.
		super(message);
	}
}
