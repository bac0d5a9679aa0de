/*
 * A mutable range with from and to bounds and a width, which can report an overall width and copy
 * itself.
 */
package com.fensanix.composite.coordinate.range;

public interface CategoryRange
{
    public int getFrom();

    public void setFrom(int from);

    public int getTo();

    public void setTo(int to);

    public int getWidth();

    public int getWidthOverall();

    public void setWidth(int width);

    public CategoryRange deepCopy();
}
