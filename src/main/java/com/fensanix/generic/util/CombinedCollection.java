package com.fensanix.generic.util;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only list view of two lists one after the other; changes to the lists show through.
 */
public class CombinedCollection extends AbstractList
{
	private final List first;
	private final List second;

	/**
	 * Creates the view of first followed by second; a null list counts as empty.
	 */
	public CombinedCollection(List first, List second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Returns the element at index, counting through first and then second.
	 */
	public Object get(int index)
	{
		// The size of first is read on every call, so changes to first show through.
		int n = first == null ? 0 : first.size();
		if (index < n) {
			return first.get(index);
		}
		if (second == null) {
			// Here first's size equals the combined size, so the message reports the view's true
			// size.
			throw new IndexOutOfBoundsException("index " + index + ", size " + n);
		}
		return second.get(index - n);
	}

	/**
	 * Returns the combined size.
	 */
	public int size()
	{
		return (first == null ? 0 : first.size()) + (second == null ? 0 : second.size());
	}
}
