package com.fensanix.composite.style;

/**
 * <code>StyleDescriptorItem</code> is an interface implemented by classes
 * that represent an item of a style descriptor.<br>
 * It contains information for the association of a <code>StyleItem</code>
 * instance to a geometry item of a <code>Composite</code>'s geometry
 * description.
 *
 * 
 */
public interface StyleDescriptorItem {
  
  // -------------------------------------------------------- methods --
  
  /**
   * Returns the type of the referenced style item.
   *
   * @return the type of the referenced style item
   */
  public int getType();
  
  /**
   * Returns the name/id of the style descriptor item.
   *
   * @return the name/id of the style descriptor item
   */
  public String getName();
  
  /**
   * Returns the name/id of the referenced style item.
   *
   * @return the name/id of the referenced style item
   */
  public String getItemName();
  
  /**
   * Returns the StyleItem referenced by this StyleDescriptorItem.
   *
   * @return the StyleItem by this StyleDescriptorItem
   */
  public StyleItem getItem();
  
  /**
   * Returns the name of the geometry item.
   *
   * @return the name of the geometry item
   */
  public String getGeometryItemName();
  
}
