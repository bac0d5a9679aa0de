package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.defaultattribute.DefaultAttributeFactory;

/**
 * Creates attributes and attribute collections.
 */
public abstract class AttributeFactory
{
	/**
	 * @return the factory in use, a DefaultAttributeFactory
	 */
	public static AttributeFactory newInstance()
	{
		// Each call makes a new DefaultAttributeFactory. No instance is cached and no other
		// implementation is chosen, so a caller that wants one shared factory must keep the
		// returned object itself.
		return new DefaultAttributeFactory();
	}

	/**
	 * Creates a mutable attribute without constraint.
	 * @param name the name, neither empty nor containing AttributeSet.SEPARATOR
	 * @param value the value, not null
	 * @return the attribute
	 * @throws IllegalNameException if the name is not allowed
	 * @throws IllegalValueException if the value is null
	 * @throws ConstraintViolationException never for this variant
	 */
	public abstract Attribute newAttribute(String name, Object value)
		throws IllegalNameException, IllegalValueException, ConstraintViolationException;

	/**
	 * Creates a mutable attribute whose value must satisfy a constraint.
	 * @param name the name, neither empty nor containing AttributeSet.SEPARATOR
	 * @param value the value, not null
	 * @param constraint the constraint, or null for none
	 * @return the attribute
	 * @throws IllegalNameException if the name is not allowed
	 * @throws IllegalValueException if the value is null
	 * @throws ConstraintViolationException if the value breaks the constraint
	 */
	public abstract Attribute newAttribute(String name, Object value, Constraint constraint)
		throws IllegalNameException, IllegalValueException, ConstraintViolationException;

	/**
	 * @return a new empty AttributeSet
	 */
	public abstract AttributeSet newAttributeSet();

	/**
	 * @return a new empty AttributeList
	 */
	public abstract AttributeList newAttributeList();

	/**
	 * @param attribute an attribute
	 * @return a view of the attribute that refuses changes, also of nested collections
	 */
	public abstract Attribute immutableAttribute(Attribute attribute);

	/**
	 * @param attributes an attribute set
	 * @return a view of the set that refuses changes, also of the attributes it holds
	 */
	public abstract AttributeSet immutableAttributeSet(AttributeSet attributes);
}
