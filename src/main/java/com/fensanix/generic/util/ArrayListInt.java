package com.fensanix.generic.util;

/**
 * A growable list of int values, without boxing.
 */
public class ArrayListInt implements Cloneable
{
	/**
	 * Walks the values of an ArrayListInt in order.
	 */
	public interface Iterator
	{
		/** Tells whether another value follows. */
		public boolean hasNext();

		/** Returns the next value. */
		public int next();
	}

	private int[] data;
	private int size;

	/**
	 * Creates an empty list.
	 */
	public ArrayListInt()
	{
		this(10);
	}

	/**
	 * Creates an empty list with room for capacity values.
	 */
	public ArrayListInt(int capacity)
	{
		// The capacity is at least 1, so doubling in add always grows the storage. A capacity of 0
		// would double to 0.
		data = new int[Math.max(1, capacity)];
	}

	/**
	 * Appends a value.
	 */
	public void add(int value)
	{
		if (size == data.length) {
			int[] grown = new int[data.length * 2];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		data[size++] = value;
	}

	/**
	 * Returns the value at index.
	 */
	public int get(int index)
	{
		checkIndex(index);
		return data[index];
	}

	/**
	 * Removes the value at index and returns it; later values move down.
	 */
	public int remove(int index)
	{
		checkIndex(index);
		int value = data[index];
		// This moves size - index - 1 values down; with size 5 and index 1, three values move. The
		// last slot keeps a stale value outside size.
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
		return value;
	}

	/**
	 * Returns the index of the first occurrence of value, or -1.
	 */
	public int indexOf(int value)
	{
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Tells whether the list holds value.
	 */
	public boolean contains(int value)
	{
		return indexOf(value) >= 0;
	}

	/**
	 * Returns the number of values.
	 */
	public int size()
	{
		return size;
	}

	/**
	 * Removes all values.
	 */
	public void clear()
	{
		// The storage is kept and not zeroed. Slots beyond size are never read.
		size = 0;
	}

	/**
	 * Returns the values as a new array.
	 */
	public int[] toArray()
	{
		int[] result = new int[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}

	/**
	 * Copies the values into target (which must hold at least size() values) and returns it.
	 */
	public int[] toArray(int[] target)
	{
		// A target shorter than size makes arraycopy throw IndexOutOfBoundsException. Slots of
		// target beyond size keep their values.
		System.arraycopy(data, 0, target, 0, size);
		return target;
	}

	/**
	 * Returns an iterator over the values.
	 */
	public Iterator iterator()
	{
		return new Iterator() {
			private int next;

			public boolean hasNext()
			{
				// The iterator reads the list's current size and storage, so adds and removes
				// during a walk show through.
				return next < size;
			}

			public int next()
			{
				if (next >= size) {
					throw new java.util.NoSuchElementException();
				}
				return data[next++];
			}
		};
	}

	/**
	 * Returns a copy with its own storage.
	 */
	public Object clone()
	{
		// The copy has the same capacity and its own array, so later changes to either list leave
		// the other unchanged.
		ArrayListInt copy = new ArrayListInt(data.length);
		System.arraycopy(data, 0, copy.data, 0, size);
		copy.size = size;
		return copy;
	}

	/**
	 * The values in brackets, comma separated.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}

	private void checkIndex(int index)
	{
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
	}
}
