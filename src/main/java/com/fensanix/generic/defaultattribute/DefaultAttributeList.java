/*
 * Ordered attribute collection that accepts repeated names: add appends after a null and
 * constraint check, and get returns every attribute of a name.
 */
package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * An AttributeList: ordered, a name may occur several times.
 */
public class DefaultAttributeList extends AbstractAttributeCollection implements AttributeList
{
	/**
	 * Appends an attribute.
	 * @see com.fensanix.generic.attribute.AttributeCollection#add(Attribute)
	 */
	public void add(Attribute attribute) throws IllegalAttributeException, ConstraintViolationException
	{
		if (attribute == null)
			throw new IllegalAttributeException("attribute must not be null");
		// Checking before appending means an attribute that violates its constraint is never
		// stored.
		DefaultAttribute.checkConstraint(attribute);
		attributes.add(attribute);
	}

	/**
	 * @see AttributeList#get(String)
	 */
	public Iterator get(String name)
	{
		// Unlike the set's get, which keeps only the first match, this returns all matches.
		return getAll(name).iterator();
	}
}
