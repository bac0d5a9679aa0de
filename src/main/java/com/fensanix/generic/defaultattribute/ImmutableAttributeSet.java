package com.fensanix.generic.defaultattribute;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.VisitException;

import java.util.Iterator;

/**
 * A read-only view of an AttributeSet whose attributes are read-only views too.
 */
class ImmutableAttributeSet implements AttributeSet
{
	private final AttributeSet set;

	/**
	 * @param set the set to show
	 */
	ImmutableAttributeSet(AttributeSet set)
	{
		// Held, not copied: the view follows later changes to the set.
		this.set = set;
	}

	/**
	 * Refuses the change.
	 * @throws IllegalAttributeException always
	 */
	public void add(Attribute attribute) throws IllegalAttributeException
	{
		throw new IllegalAttributeException("the attribute set is immutable");
	}

	public int size()
	{
		return set.size();
	}

	public Iterator iterator()
	{
		return new ImmutableIterator(set.iterator());
	}

	public Attribute get(String name)
	{
		Attribute a = set.get(name);
		// null is passed through rather than wrapped, so callers can still test for a missing
		// name.
		return a == null ? null : ImmutableAttribute.view(a);
	}

	public Iterator find(String path) throws VisitException
	{
		// The iterator from find must yield Attributes, since next() casts each element.
		return new ImmutableIterator(set.find(path));
	}

	/**
	 * @return a mutable deep copy of the collection shown
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return DefaultAttribute.copyValue(set);
	}

	public String toString()
	{
		return set.toString();
	}

	/**
	 * Hands out read-only views of the attributes and refuses remove().
	 */
	static class ImmutableIterator implements Iterator
	{
		private final Iterator it;

		ImmutableIterator(Iterator it)
		{
			this.it = it;
		}

		public boolean hasNext()
		{
			return it.hasNext();
		}

		public Object next()
		{
			// Elements that are not Attributes raise ClassCastException here. Each call makes a
			// new view unless the element is one already.
			return ImmutableAttribute.view((Attribute)it.next());
		}

		public void remove()
		{
			// Refused as the Iterator contract allows, so the underlying collection cannot lose
			// elements through this view.
			throw new UnsupportedOperationException("immutable");
		}
	}
}
