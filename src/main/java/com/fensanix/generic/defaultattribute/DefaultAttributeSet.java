package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.List;

/**
 * An AttributeSet keeping the attributes in the order they were added.
 */
public class DefaultAttributeSet extends AbstractAttributeCollection implements AttributeSet
{
	/**
	 * Adds an attribute whose name the set does not hold yet.
	 * @see com.fensanix.generic.attribute.AttributeCollection#add(Attribute)
	 */
	public void add(Attribute attribute) throws IllegalAttributeException, ConstraintViolationException
	{
		// Must come before getName() below, which would fail on null.
		if (attribute == null)
			throw new IllegalAttributeException("attribute must not be null");
		// The name is checked before the constraint, so a duplicate is reported even if its value
		// would also break the constraint. Nothing is added unless both checks pass.
		if (get(attribute.getName()) != null)
			throw new IllegalAttributeException(
				"the set already holds an attribute named \"" + attribute.getName() + "\"");
		DefaultAttribute.checkConstraint(attribute);
		attributes.add(attribute);
	}

	/**
	 * @see AttributeSet#get(String)
	 */
	public Attribute get(String name)
	{
		List found = getAll(name);
		// add keeps names unique, so at most one attribute matches when the set is filled through
		// add.
		return found.isEmpty() ? null : (Attribute)found.get(0);
	}
}
