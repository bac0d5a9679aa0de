package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/**
 * The attribute that DefaultAttributeFactory creates: a name, a value that is never null
 * and an optional constraint checked on every change.
 */
public class DefaultAttribute implements Attribute
{
	private final String name;
	private Object value;
	private final Constraint constraint;
	private boolean mutable = true;

	/**
	 * @param name the name, neither empty nor containing AttributeSet.SEPARATOR
	 * @param value the value, not null
	 * @param constraint the constraint, or null
	 * @throws IllegalNameException if the name is not allowed
	 * @throws IllegalValueException if the value is null
	 * @throws ConstraintViolationException if the value breaks the constraint
	 */
	public DefaultAttribute(String name, Object value, Constraint constraint)
		throws IllegalNameException, IllegalValueException, ConstraintViolationException
	{
		// The name is checked before the value, so a bad name together with a null value reports
		// the name.
		if (name == null || name.length() == 0)
			throw new IllegalNameException("attribute name must not be null or empty");
		// A name containing the separator would break path lookups such as find("Geometry:Width").
		if (name.indexOf(AttributeSet.SEPARATOR) != -1)
			throw new IllegalNameException(
				"attribute name \"" + name + "\" must not contain " + AttributeSet.SEPARATOR);
		// The name and constraint are set before check, because its message and test use them.
		this.name = name;
		this.constraint = constraint;
		check(value);
		this.value = value;
	}

	private void check(Object newvalue) throws IllegalValueException, ConstraintViolationException
	{
		// Null is refused before the constraint runs, so constraints never see null.
		if (newvalue == null)
			throw new IllegalValueException("value of attribute \"" + name + "\" must not be null");
		if (constraint != null && !constraint.isSatisfiedBy(newvalue))
			throw new ConstraintViolationException(
				"value \"" + newvalue + "\" of attribute \"" + name + "\" violates " + constraint);
	}

	/**
	 * Checks the current value of an attribute against its constraint.
	 * @param attribute the attribute
	 * @throws ConstraintViolationException if the value breaks the constraint
	 */
	static void checkConstraint(Attribute attribute) throws ConstraintViolationException
	{
		Constraint c = attribute.getConstraint();
		Object v = attribute.getValue();
		// A null value, which other Attribute implementations may hold, is skipped rather than
		// checked.
		if (c != null && v != null && !c.isSatisfiedBy(v))
			throw new ConstraintViolationException(
				"value \"" + v + "\" of attribute \"" + attribute.getName() + "\" violates " + c);
	}

	/**
	 * @see Attribute#getName()
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @see Attribute#getValue()
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * @see Attribute#setValue(Object)
	 */
	public void setValue(Object value) throws IllegalValueException, ConstraintViolationException
	{
		// An immutable attribute refuses even a value its constraint would accept.
		if (!mutable)
			throw new IllegalValueException("attribute \"" + name + "\" is not mutable");
		check(value);
		// The value is assigned only after the check, so a refused value leaves the old one in
		// place.
		this.value = value;
	}

	/**
	 * @see Attribute#getConstraint()
	 */
	public Constraint getConstraint()
	{
		return constraint;
	}

	/**
	 * @see Attribute#isMutable()
	 */
	public boolean isMutable()
	{
		return mutable;
	}

	/**
	 * @see Attribute#setMutable(boolean)
	 */
	public void setMutable(boolean mutable)
	{
		this.mutable = mutable;
	}

	/**
	 * @see Attribute#cloneValue()
	 */
	public Object cloneValue()
	{
		return copyValue(value);
	}

	/**
	 * Copies a value; attribute collections are copied deeply into mutable collections,
	 * other values are shared.
	 * @param value the value
	 * @return the copy
	 */
	static Object copyValue(Object value)
	{
		// Values other than collections, mutable ones included, are shared by the original and the
		// copy.
		if (!(value instanceof AttributeCollection))
			return value;
		AbstractAttributeCollection copy;
		if (value instanceof AttributeList)
			copy = new DefaultAttributeList();
		else
			copy = new DefaultAttributeSet();
		for (Iterator it = ((AttributeCollection)value).iterator(); it.hasNext();) {
			try {
				// Clones are added directly, not through add(), in the original order. Each
				// DefaultAttribute clone keeps its mutable flag.
				copy.attributes.add(((Attribute)it.next()).clone());
			}
			catch (CloneNotSupportedException e) {
				// A clone failure becomes an unchecked error, so copyValue declares no exception.
				throw new InternalError(e.toString());
			}
		}
		return copy;
	}

	/**
	 * @see Attribute#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies the fields and so shares the value, which is then replaced by a deep
		// copy. The constraint stays shared.
		DefaultAttribute copy = (DefaultAttribute)super.clone();
		copy.value = cloneValue();
		return copy;
	}

	/**
	 * @return name=value
	 */
	public String toString()
	{
		// A collection value prints through its own toString, as in Geometry=[Width=3].
		return name + "=" + value;
	}
}
