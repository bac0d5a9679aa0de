package com.fensanix.composite.style.persistence;

import com.fensanix.generic.persistence.BuildException;

/**
 * Thrown when no style items can be found while building from AttributeLists.
 */
public class StyleItemNotFoundException extends BuildException {

	/**
	 * A subtype of BuildException, so callers that catch BuildException also handle it.
	 */
	public StyleItemNotFoundException(String msg) {
		super(msg);
	}

}
