package com.fensanix.graphics;

/**
 * A point in integer coordinates; components holds x at index 0 and y at index 1.
 */
public class Coordinate
{
	/**
	 * The components: x, y.
	 */
	public int[] components;

	/**
	 * Creates the point (0, 0).
	 */
	public Coordinate()
	{
		this(0, 0);
	}

	/**
	 * Creates the point (x, y).
	 */
	public Coordinate(int x, int y)
	{
		components = new int[] { x, y };
	}

	/**
	 * Creates a point from the given components (copied).
	 */
	public Coordinate(int[] components)
	{
		// The clone means later changes to the caller's array do not reach this point.
		this.components = (int[]) components.clone();
	}

	/**
	 * Creates a copy of c.
	 */
	public Coordinate(Coordinate c)
	{
		// The copy gets its own array through the cloning constructor.
		this(c.components);
	}

	/**
	 * Returns the x component.
	 */
	public int getX()
	{
		return components[0];
	}

	/**
	 * Returns the y component.
	 */
	public int getY()
	{
		return components[1];
	}

	/**
	 * Equal when all components are equal.
	 */
	public boolean equals(Object obj)
	{
		// The arrays are compared by content, so points with different component counts are never
		// equal.
		return obj instanceof Coordinate && java.util.Arrays.equals(components, ((Coordinate) obj).components);
	}

	/**
	 * Hash of the components.
	 */
	public int hashCode()
	{
		return java.util.Arrays.hashCode(components);
	}

	/**
	 * Returns "x,y".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(16);
		// Every component is written, so a point built from a longer array prints more than "x,y".
		for (int i = 0; i < components.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(components[i]);
		}
		return sb.toString();
	}
}
