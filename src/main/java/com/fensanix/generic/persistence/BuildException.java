package com.fensanix.generic.persistence;

import com.fensanix.generic.util.StaticException;

/**
 * Thrown when an object cannot be built from an AttributeList.
 */
public class BuildException extends StaticException
{
	/**
	 * @param message the reason
	 */
	public BuildException(String message)
	{
		// BuilderUtilities throws it for a missing list or attribute, a wrong type or too many
		// occurrences.
		super(message);
	}
}
