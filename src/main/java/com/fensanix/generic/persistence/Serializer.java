package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.AttributeList;

/**
 * Describes an object as an AttributeList that a Builder can build it from again.
 */
public interface Serializer
{
	/**
	 * @return the description of the object
	 * @throws SerializeException if the object cannot be described
	 */
	public AttributeList serialize() throws SerializeException;
}
