package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;

import java.util.Iterator;

/**
 * A read-only view of an AttributeList whose attributes are read-only views too.
 */
class ImmutableAttributeList implements AttributeList
{
	private final AttributeList list;

	/**
	 * @param list the list to show
	 */
	ImmutableAttributeList(AttributeList list)
	{
		// Held, not copied: the view follows later changes to the list.
		this.list = list;
	}

	/**
	 * Refuses the change.
	 * @throws IllegalAttributeException always
	 */
	public void add(Attribute attribute) throws IllegalAttributeException
	{
		// Refused even for null, before any check the list itself would make.
		throw new IllegalAttributeException("the attribute list is immutable");
	}

	public int size()
	{
		return list.size();
	}

	public Iterator iterator()
	{
		// Both iterators wrap each attribute in a read-only view and refuse remove().
		return new ImmutableAttributeSet.ImmutableIterator(list.iterator());
	}

	public Iterator get(String name)
	{
		return new ImmutableAttributeSet.ImmutableIterator(list.get(name));
	}

	/**
	 * @return a mutable deep copy of the collection shown
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return DefaultAttribute.copyValue(list);
	}

	public String toString()
	{
		return list.toString();
	}
}
