/*
 * Stores a range as three plain ints: the from and to bounds and a width, with setters that accept
 * any value unchecked. The overall width scales the width by the count of indices between the
 * bounds, and deep copies go through the copy constructor.
 */
package com.fensanix.composite.coordinate.range;

public class DefaultCategoryRange implements CategoryRange
{
    private int from, to, width;

    public DefaultCategoryRange()
    {
        this.from = -1;
        this.to = -1;
        this.width = 300;
    }

    public DefaultCategoryRange(int from, int to, int width)
    {
        this.from = from;
        this.to = to;
        this.width = width;
    }

    public DefaultCategoryRange(CategoryRange r)
    {
        // Copies only the three ints through the getters, so the new range shares no state with r.
        this.from = r.getFrom();
        this.to = r.getTo();
        this.width = r.getWidth();
    }

    public int getFrom()
    {
        return from;
    }

    public void setFrom(int from)
    {
        this.from = from;
    }

    public int getTo()
    {
        return to;
    }

    public void setTo(int to)
    {
        this.to = to;
    }

    public int getWidth()
    {
        return width;
    }

    public int getWidthOverall()
    {
        // Bounds are inclusive: from 2 to 4 with width 300 gives 3 * 300 = 900, and the default -1
        // to -1 range gives 300. A to one below from gives zero, and anything lower gives a
        // negative result.
        return width * (this.to - this.from + 1);
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public CategoryRange deepCopy()
    {
        return new DefaultCategoryRange(this);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getName());
        buffer.append("[\n");
        buffer.append(new StringBuffer().append("from=").
                      append(this.from).append(", ").toString());
        buffer.append(new StringBuffer().append("to=").
                      append(this.to).append(", ").toString());
        buffer.append(new StringBuffer().append("width=").
                      append(this.width).append(", ").toString());
        buffer.append("\n]");
        return buffer.toString();
    }
}
