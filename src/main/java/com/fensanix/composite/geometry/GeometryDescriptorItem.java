package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.AttributeSet;

public interface GeometryDescriptorItem {

  /**
   * reads the type of the shape
   * @return int type of the shape
   */
  public abstract int getType();

  /**
   * reads the identifying name of the shape
   * @return String name of the shape
   */
  public abstract String getName();

  /**
   * returns the name of the loaded geometry item
   * @return String name
   */
  public abstract String getItemName();

  /**
   * returns the named geometry item
   * @return GeometryItem item
   */
  public abstract GeometryItem getItem();

  /**
   * returns the coordinates of this item
   * @return GeometryItemCoordinates coordinates
   */
  public abstract GeometryItemCoordinates getCoordinates();

  /**
   * reads all attributes of the shape
   * @return AttributeSet attributes
   */
  public abstract AttributeSet getAttributes();
  
  /**
   * True only when hints exist and are not empty.
   */
  public abstract boolean hasHints();
  
  /**
   * May return null when no hints were given.
   */
  public abstract AttributeSet getHints();
}
