package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.Iterator;
import java.util.List;

/**
 * <code>DefaultStyleDescriptor</code> is a default implementation of the
 * StyleDescriptor interface.
 *
 * 
 */
public class DefaultStyleDescriptor implements StyleDescriptor {
  
  // ------------------------------------------------- instance attributes --
  // style descriptor type
  private int                       type;
  
  // style descriptor name/id
  private String                    name;
  
  // style descriptor items
  private List                      items;
  
  // style descriptor attributes
  private AttributeSet              attributes;
  
  // --------------------------------------------------------- methods --
  
  /**
   * Returns an instance of <code>DefaultStyleDescriptor</code>.
   *
   * @param type  the style descriptor type
   * @param name  the style descriptor name/id
   * @param items the style descriptor items
   */
  public DefaultStyleDescriptor(
      int type, 
      String name,
      List items) {
    this(type, name, items, null);
  }
  
  /**
   * Returns an instance of <code>DefaultStyleDescriptor</code>.
   *
   * @param type  the style descriptor type
   * @param name  the style descriptor name/id
   * @param items the style descriptor items
   * @param attrs the optional attributes of the style descriptor
   */
  public DefaultStyleDescriptor(
      int type, 
      String name, 
      List items, 
      AttributeSet attrs) {
    
    // Only types GENERAL_DESCRIPTOR through DESCRIPTOR_TYPE_MAX (0 to 7) are accepted.
    if (type >= GENERAL_DESCRIPTOR && type <= DESCRIPTOR_TYPE_MAX) {
      // A null or empty list is rejected, and every element must be a StyleDescriptorItem;
      // otherwise construction fails before any field is set.
      if (items != null && items.size() != 0) {
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
          Object obj = iter.next();
          if (!(obj instanceof StyleDescriptorItem)) {
            throw new InvalidArgumentException("invalid style item list. "
                + "Found: " + obj);
          }
        }
      } else {
        throw new InvalidArgumentException("it makes no sense to create a "
            + "style descriptor with an empty list of items.");
      }
      this.type = type;
      this.name = name;
      // The list is stored as given, not copied, so later changes by the caller show up in
      // iteratorItems.
      this.items = items;
      this.attributes = attrs;
    } else {
      throw new InvalidArgumentException("given descriptor type not "
          + "supported: " + type);
    }
  }
  
  /**
   * Returns the style descriptor type.
   *
   * @return the style descriptor type
   */
  public int getType() {
    return this.type;
  }
  
  /**
   * Returns the style descriptor name.
   *
   * @return the style descriptor name
   */
  public String getName() {
    return this.name;
  }
  
  /**
   * Returns the optional attributes of the style descriptor
   *
   * @return the attributes of the style descriptor or null, if none is given
   */
  public AttributeSet getAttributes() {
    return this.attributes;
  }
  
  /**
   * Returns an iterator over all <code>StyleDescriptorItem</code> instances
   * of this style descriptor.
   *
   * @return an iterator over all style descriptor items
   */
  public Iterator iteratorItems() {
    return this.items.iterator();
  }
  
  public String toString() {
    return this.getName();
  }
  
  /**
   * Equality compares only names, across any StyleDescriptor implementation. A null name throws
   * NullPointerException. hashCode is derived from the name to match.
   */
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof StyleDescriptor) {
      StyleDescriptor sd = (StyleDescriptor) obj;
      result = sd.getName().equals(this.getName());
    }
    return result;
  }
  
  public int hashCode() {
    return this.name == null ? 0 : this.name.hashCode();
  }

}
