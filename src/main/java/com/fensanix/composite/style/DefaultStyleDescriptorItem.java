package com.fensanix.composite.style;

import com.fensanix.generic.util.DynamicException;

/**
 * <code>DefaultStyleDescriptorItem</code> is the default implementation of
 * the <code>StyleDescriptorItem</code> interface.
 *
 * 
 */
public class DefaultStyleDescriptorItem implements StyleDescriptorItem {
  
  // ------------------------------------------------- instance attributes --
  // geometry item name
  private String                    geometryItemName;
  // name/id of StyleItem instance
  private String                    itemName;
  
  // --------------------------------------------------------- methods --
  
  /**
   * Returns an instance of <code>DefaultStyleDescriptorItem</code>.
   *
   * @param geometryItemName the geometry item name
   * @param itemName         the name/id of the StyleItem instance
   */
  public DefaultStyleDescriptorItem(String geometryItemName, String itemName) {
    this.geometryItemName = geometryItemName;
    this.itemName = itemName;
  }
  
  /**
   * Returns the type of the referenced style item.
   *
   * @return the type of the referenced style item
   */
  public int getType() {
    // The item is looked up in StyleItemPool on every call, so the result follows later changes to
    // the pool. In thread-local mode it sees only the current thread's pool.
    StyleItem item = StyleItemPool.get(this.itemName);
    if(item == null) {
      throw new DynamicException("the StyleItem" + "[" + itemName + "]"
          + " referenced by this StyleDescriptorItem"
          + " is not part of the StyleItemPool");
    }
    return item.getType();
  }
  
  /**
   * Returns the name/id of the style descriptor item.
   *
   * @return the name/id of the style descriptor item
   */
  public String getName() {
    // The descriptor item has no name of its own; it returns the referenced style item's name, the
    // same value as getItemName.
    return this.itemName;
  }
  
  /**
   * Returns the name/id of the referenced style item.
   *
   * @return the name/id of the referenced style item
   */
  public String getItemName(){
    return this.itemName;
  }
  
  /**
   * Returns the StyleItem referenced by this StyleDescriptorItem.
   *
   * @return the StyleItem by this StyleDescriptorItem
   */
  public StyleItem getItem() {
    // Throws instead of returning null when the name is not pooled.
    StyleItem item = StyleItemPool.get(this.itemName);
    if(item == null) {
      throw new DynamicException("the StyleItem" + "[" + itemName + "]"
          + " referenced by this StyleDescriptorItem"
          + " is not part of the StyleItemPool");
      
    }
    return item;
  }
  
  /**
   * Returns the name of the geometry item.
   *
   * @return the name of the geometry item
   */
  public String getGeometryItemName() {
    return this.geometryItemName;
  }
  
}
