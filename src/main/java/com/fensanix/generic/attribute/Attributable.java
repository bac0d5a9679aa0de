package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * An object whose state can be read and written as attributes. Paths use '.' between names.
 */
public interface Attributable
{
	/**
	 * @param path the attribute path, e.g. "Geometry.Width"
	 * @return the attribute, or null
	 */
	public Attribute getAttribute(String path);

	/**
	 * Sets the value of the attribute named like the given one.
	 * @param attribute name and new value
	 * @throws IllegalValueException if the value is not accepted
	 * @throws ConstraintViolationException if the value breaks a constraint
	 */
	public void setAttribute(Attribute attribute) throws IllegalValueException, ConstraintViolationException;

	/**
	 * @param path the attribute path
	 * @return the value, or null
	 */
	public Object getAttributeValue(String path);

	/**
	 * @param path the attribute path
	 * @param value the new value
	 * @throws IllegalValueException if the value is not accepted
	 * @throws ConstraintViolationException if the value breaks a constraint
	 */
	public void setAttributeValue(String path, Object value) throws IllegalValueException, ConstraintViolationException;

	/**
	 * @param path the attribute path
	 * @return the type of the attribute
	 */
	public AttributeType getAttributeType(String path);

	/**
	 * @return all attributes, grouped in categories
	 */
	public AttributeSet getAttributes();

	/**
	 * @param attributes the attributes to apply
	 */
	public void setAttributes(AttributeSet attributes);

	/**
	 * @return all attributes as a tree, with nested sub sets
	 */
	public AttributeSet getAttributesTree();

	/**
	 * @param attributes the attribute tree to apply
	 */
	public void setAttributesTree(AttributeSet attributes);
}
