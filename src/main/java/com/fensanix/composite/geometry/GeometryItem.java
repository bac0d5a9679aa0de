package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.AttributeSet;

/**
 * Interface for a geometry item.
 */
public interface GeometryItem
{
	// geometry item types
	public static final int LINE_ITEM = 0;
	/**
	 * Type codes returned by getType; each kind has a distinct value.
	 */
	public static final int RECT_ITEM = 1;
	public static final int ELLIPSE_ITEM = 2;
	public static final int POLYGON_ITEM = 3;
	public static final int LABEL_ITEM = 4;
	public static final int ELEMENT_ITEM = 5;
	public static final int TABLE_ITEM = 6;
	public static final int TABLE_COLUMN_ITEM = 7;
	public static final int TABLE_ROW_ITEM = 8;

	/**
	 * Gets the geometry item's type.
	 * 
	 * @return the geometry item's type.
	 */
	public int getType();
	
	/**
	 * Gets the geometry item's attributes.
	 * 
	 * @return the geometry item's attributes.
	 */
	public AttributeSet getAttributes();
	
	/**
	 * Gets the geometry item's name.
	 * 
	 * @return the geometry item's name.
	 */
	public String getName();
}
