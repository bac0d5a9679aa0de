package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * A collection of attributes: an AttributeSet or an AttributeList.
 */
public interface AttributeCollection extends Cloneable
{
	/**
	 * @return a deep copy: a mutable collection of the same kind holding copies of the attributes
	 * @throws CloneNotSupportedException if an attribute cannot be copied
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Adds an attribute.
	 * @param attribute the attribute to add
	 * @throws IllegalAttributeException if the collection refuses the attribute
	 * @throws ConstraintViolationException if the attribute's value breaks its constraint
	 */
	public void add(Attribute attribute) throws IllegalAttributeException, ConstraintViolationException;

	/**
	 * @return the number of attributes
	 */
	public int size();

	/**
	 * @return an iterator over the attributes, in the order they were added
	 */
	public Iterator iterator();
}
