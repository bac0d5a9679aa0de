package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;

/**
 * A read-only view of an attribute; a collection value is handed out as a read-only view too.
 */
class ImmutableAttribute implements Attribute
{
	private final Attribute attribute;

	/**
	 * @param attribute the attribute to show
	 */
	ImmutableAttribute(Attribute attribute)
	{
		// The attribute is not copied: later changes to it show through the view.
		this.attribute = attribute;
	}

	/**
	 * @param value a value
	 * @return a read-only view of the value if it is an attribute collection, else the value
	 */
	static Object view(Object value)
	{
		// A set or list that is already a read-only view is returned as it is, so repeated reads
		// do not stack wrappers. Other values, null included, come back unchanged.
		if (value instanceof AttributeSet && !(value instanceof ImmutableAttributeSet))
			return new ImmutableAttributeSet((AttributeSet)value);
		if (value instanceof AttributeList && !(value instanceof ImmutableAttributeList))
			return new ImmutableAttributeList((AttributeList)value);
		return value;
	}

	/**
	 * @param a an attribute
	 * @return a read-only view of it
	 */
	static Attribute view(Attribute a)
	{
		// Other attributes get a fresh view on each call, and views do not override equals, so two
		// views of one attribute differ under both == and equals.
		return a instanceof ImmutableAttribute ? a : new ImmutableAttribute(a);
	}

	public String getName()
	{
		return attribute.getName();
	}

	public Object getValue()
	{
		// Wrapped on each read so a nested set or list cannot be changed through this view.
		return view(attribute.getValue());
	}

	/**
	 * Refuses the change.
	 * @throws IllegalValueException always
	 */
	public void setValue(Object value) throws IllegalValueException
	{
		throw new IllegalValueException("attribute \"" + getName() + "\" is immutable");
	}

	public Constraint getConstraint()
	{
		return attribute.getConstraint();
	}

	/**
	 * @return false
	 */
	public boolean isMutable()
	{
		return false;
	}

	/**
	 * Ignored: the view stays immutable.
	 */
	public void setMutable(boolean mutable)
	{
	}

	public Object cloneValue()
	{
		return attribute.cloneValue();
	}

	/**
	 * @return a mutable copy of the attribute shown
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return attribute.clone();
	}

	public String toString()
	{
		return attribute.toString();
	}
}
