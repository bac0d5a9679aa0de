package com.fensanix.graphics;

/**
 * An axis-parallel rectangle in integer coordinates given by its edges. Width and height are
 * the differences right - left and bottom - top; a boundary whose width or height is not
 * positive is empty.
 */
public class Boundary
{
	/** The left edge. */
	public int left;
	/** The top edge. */
	public int top;
	/** The right edge. */
	public int right;
	/** The bottom edge. */
	public int bottom;

	/**
	 * Creates an empty boundary at the origin.
	 */
	public Boundary()
	{
	}

	/**
	 * Creates a boundary from its edges.
	 */
	public Boundary(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Creates a copy of b.
	 */
	public Boundary(Boundary b)
	{
		this(b.left, b.top, b.right, b.bottom);
	}

	/** Returns the width (right - left). */
	public int getWidth()
	{
		return right - left;
	}

	/** Returns the height (bottom - top). */
	public int getHeight()
	{
		return bottom - top;
	}

	/** Sets the width, keeping the left edge. */
	public void setWidth(int width)
	{
		right = left + width;
	}

	/** Sets the height, keeping the top edge. */
	public void setHeight(int height)
	{
		bottom = top + height;
	}

	/** Returns the x center, rounded down. */
	public int getCenterX()
	{
		// floor, not integer division. Edges -3 and 0 give -1.5, which becomes -2, where (left +
		// right) / 2 would give -1. The double sum also avoids overflow.
		return (int) Math.floor((left + (double) right) / 2.);
	}

	/** Returns the y center, rounded down. */
	public int getCenterY()
	{
		return (int) Math.floor((top + (double) bottom) / 2.);
	}

	/** Tells whether the boundary has no area (width or height not positive). */
	public boolean isEmpty()
	{
		// An inverted boundary (left > right or top > bottom) is empty as well.
		return right <= left || bottom <= top;
	}

	/** Tells whether the point (x, y) lies within the boundary, edges included. */
	public boolean contains(int x, int y)
	{
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/** Tells whether b lies completely within this boundary, edges included. */
	public boolean contains(Boundary b)
	{
		return b.left >= left && b.right <= right && b.top >= top && b.bottom <= bottom;
	}

	/** Tells whether this boundary and b overlap (touching edges count). */
	public boolean intersect(Boundary b)
	{
		// Touching edges overlap here, e.g. right 10 against left 10, although intersection then
		// yields a boundary of width 0, which isEmpty reports.
		return b.left <= right && b.right >= left && b.top <= bottom && b.bottom >= top;
	}

	/**
	 * Shrinks this boundary to its intersection with b; if they do not overlap the result is empty.
	 */
	public void intersection(Boundary b)
	{
		// Boundaries that do not overlap leave left > right or top > bottom, which isEmpty
		// reports.
		left = Math.max(left, b.left);
		top = Math.max(top, b.top);
		right = Math.min(right, b.right);
		bottom = Math.min(bottom, b.bottom);
	}

	/** Grows this boundary to cover b; a null b changes nothing. */
	public void union(Boundary b)
	{
		// An empty but non-null b still widens this boundary to its edges, so a union with new
		// Boundary() pulls in the origin.
		if (b == null) {
			return;
		}
		left = Math.min(left, b.left);
		top = Math.min(top, b.top);
		right = Math.max(right, b.right);
		bottom = Math.max(bottom, b.bottom);
	}

	/** Moves the boundary by dx and dy. */
	public void offset(int dx, int dy)
	{
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	/** Swaps the edges where needed so that left &lt;= right and top &lt;= bottom. */
	public void normalize()
	{
		if (left > right) {
			int t = left; left = right; right = t;
		}
		if (top > bottom) {
			int t = top; top = bottom; bottom = t;
		}
	}

	/** Returns the normalized edges {left, top, right, bottom} without changing this boundary. */
	public int[] getNormalizedValues()
	{
		// This returns a new array, so callers may change it freely.
		return new int[] { Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom) };
	}

	/** Equal when all edges are equal. */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Boundary)) {
			return false;
		}
		Boundary b = (Boundary) obj;
		return left == b.left && top == b.top && right == b.right && bottom == b.bottom;
	}

	/** Hash of the edges. */
	public int hashCode()
	{
		// Overflow only wraps, and equal boundaries still get equal hashes.
		return ((left * 31 + top) * 31 + right) * 31 + bottom;
	}

	/** Returns "left,top,right,bottom". */
	public String toString()
	{
		return left + "," + top + "," + right + "," + bottom;
	}
}
