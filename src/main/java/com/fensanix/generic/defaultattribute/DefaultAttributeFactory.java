/*
 * Concrete AttributeFactory that hands out this package's default implementations: attributes
 * built by DefaultAttribute, with or without a constraint, new sets and lists, and read-only
 * views. The view methods delegate to ImmutableAttribute.view, which wraps a value only when it is
 * not already a view, so wrapping a view again returns that same view rather than stacking another
 * layer.
 */
package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * Creates DefaultAttributes, DefaultAttributeSets, DefaultAttributeLists and read-only views.
 */
public class DefaultAttributeFactory extends AttributeFactory
{
	/**
	 * @see AttributeFactory#newAttribute(String, Object)
	 */
	public Attribute newAttribute(String name, Object value)
		throws IllegalNameException, IllegalValueException, ConstraintViolationException
	{
		// The two-argument form passes null as the constraint to the same constructor the
		// three-argument form uses.
		return new DefaultAttribute(name, value, null);
	}

	/**
	 * @see AttributeFactory#newAttribute(String, Object, Constraint)
	 */
	public Attribute newAttribute(String name, Object value, Constraint constraint)
		throws IllegalNameException, IllegalValueException, ConstraintViolationException
	{
		return new DefaultAttribute(name, value, constraint);
	}

	/**
	 * @see AttributeFactory#newAttributeSet()
	 */
	public AttributeSet newAttributeSet()
	{
		return new DefaultAttributeSet();
	}

	/**
	 * @see AttributeFactory#newAttributeList()
	 */
	public AttributeList newAttributeList()
	{
		return new DefaultAttributeList();
	}

	/**
	 * @see AttributeFactory#immutableAttribute(Attribute)
	 */
	public Attribute immutableAttribute(Attribute attribute)
	{
		// An attribute that is already an ImmutableAttribute comes back unchanged.
		return ImmutableAttribute.view(attribute);
	}

	/**
	 * @see AttributeFactory#immutableAttributeSet(AttributeSet)
	 */
	public AttributeSet immutableAttributeSet(AttributeSet attributes)
	{
		// The argument's static type selects view(Object), which wraps a set in
		// ImmutableAttributeSet unless it already is one; the cast holds because the result is
		// that view or the set itself.
		return (AttributeSet)ImmutableAttribute.view(attributes);
	}
}
