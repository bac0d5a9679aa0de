package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.AttributeList;

/**
 * Builds an object from the AttributeList that a Serializer wrote or XMLIOUtilities read.
 */
public interface Builder
{
	/**
	 * @param attributes the description of the object
	 * @return the object
	 * @throws BuildException if the description is incomplete or wrong
	 */
	public Object build(AttributeList attributes) throws BuildException;
}
