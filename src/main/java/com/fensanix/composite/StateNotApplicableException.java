package com.fensanix.composite;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when a state cannot be applied, i.e. there is a conflict 
 * with the current state of the target to which the state should be applied. 
 */
public class StateNotApplicableException extends StaticException {

	/**
	 * The message describes the conflict that prevented the state from being applied.
	 */
	public StateNotApplicableException(String message) {
		super(message);
	}

}
