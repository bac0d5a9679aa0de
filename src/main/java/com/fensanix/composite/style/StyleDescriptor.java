package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;

import java.util.Iterator;

/**
 * <code>StyleDescriptor</code> is the interface implemented by classes
 * that hold additional information for style handling.<br>
 * The description is associated to the concrete composite at runtime.
 *
 * 
 */
public interface StyleDescriptor {
  
  // ---------------------------------------------------------- constants --
  // supported descriptor types
  public static final int           GENERAL_DESCRIPTOR         = 0;
  /**
   * Values must stay contiguous from GENERAL_DESCRIPTOR to DESCRIPTOR_TYPE_MAX, because
   * DefaultStyleDescriptor checks the range rather than each value.
   */
  public static final int           COMPOSITE_DESCRIPTOR       = 1;
  public static final int           COMPOSITELINE_DESCRIPTOR   = 2;
  public static final int           COMPOSITEGROUP_DESCRIPTOR  = 3;
  public static final int           COMPOSITETABLE_DESCRIPTOR  = 4;
  public static final int           COMPOSITESWIMLANE_DESCRIPTOR = 5;
  public static final int         COMPOSITELABEL_DESCRIPTOR = 6;
  public static final int         COMPOSITEVIEW_DESCRIPTOR = 7;
  
  /**
   * Must be raised whenever a new descriptor type is added, or DefaultStyleDescriptor rejects the
   * new type.
   */
  public static final int           DESCRIPTOR_TYPE_MAX        = 7;
  
  // -------------------------------------------------------- methods --
  
  /**
   * Returns the style descriptor type.
   *
   * @return the style descriptor type
   */
  public int getType();
  
  /**
   * Returns the style descriptor name.
   *
   * @return the style descriptor name
   */
  public String getName();
  
  /**
   * Returns the optional attributes of the style descriptor
   *
   * @return the attributes of the style descriptor or null, if none is given
   */
  public AttributeSet getAttributes();
  
  /**
   * Returns an iterator over all <code>StyleDescriptorItem</code> instances
   * of this style descriptor.
   *
   * @return an iterator over all style descriptor items
   */
  public Iterator iteratorItems();
  
}
