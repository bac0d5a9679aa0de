package com.fensanix.generic.util;

/**
 * A growable list of double values, without boxing.
 */
public class ArrayListDouble
{
	private double[] data;
	private int size;

	/**
	 * Creates an empty list.
	 */
	public ArrayListDouble()
	{
		// The initial capacity is 10, and add doubles it when full: 10, 20, 40.
		data = new double[10];
	}

	/**
	 * Appends a value.
	 */
	public void add(double value)
	{
		if (size == data.length) {
			double[] grown = new double[data.length * 2];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		data[size++] = value;
	}

	/**
	 * Returns the values as a new array.
	 */
	public double[] toArray()
	{
		// The copy holds only the used part, so later adds do not change it.
		double[] result = new double[size];
		System.arraycopy(data, 0, result, 0, size);
		return result;
	}
}
