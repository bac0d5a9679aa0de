package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * A named value, optionally restricted by a constraint. A value may itself be an
 * AttributeSet or AttributeList, so attributes form trees.
 */
public interface Attribute extends Cloneable
{
	/**
	 * @return the name of this attribute
	 */
	public String getName();

	/**
	 * @return the value of this attribute
	 */
	public Object getValue();

	/**
	 * Replaces the value.
	 * @param value the new value
	 * @throws IllegalValueException if the value is null or the attribute is immutable
	 * @throws ConstraintViolationException if the value breaks the constraint
	 */
	public void setValue(Object value) throws IllegalValueException, ConstraintViolationException;

	/**
	 * @return the constraint the value must satisfy, or null
	 */
	public Constraint getConstraint();

	/**
	 * @return true iff the value may be changed
	 */
	public boolean isMutable();

	/**
	 * @param mutable whether the value may be changed
	 */
	public void setMutable(boolean mutable);

	/**
	 * @return a copy of the value; nested attribute collections are copied deeply
	 */
	public Object cloneValue();

	/**
	 * @return a copy of this attribute holding a copy of the value
	 * @throws CloneNotSupportedException if the attribute cannot be copied
	 */
	public Object clone() throws CloneNotSupportedException;
}
