package com.fensanix.composite.geometry;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.Iterator;

/**
 * Descriptor type codes run from 0 to DESCRIPTOR_TYPE_MAX, 8.
 */
public interface GeometryDescriptor  {

  public static final int COMPOSITE_DESCRIPTOR = 0;
  public static final int COMPOSITELINE_DESCRIPTOR = 1;
  public static final int COMPOSITEGROUP_DESCRIPTOR = 2;
  public static final int COMPOSITETABLE_DESCRIPTOR = 3;
  public static final int COMPOSITESWIMLANE_DESCRIPTOR = 4;
  public static final int COMPOSITELABEL_DESCRIPTOR = 5;
  public static final int COMPOSITETABLE_COLUMN_DESCRIPTOR = 6;
  public static final int COMPOSITETABLE_ROW_DESCRIPTOR = 7;
  public static final int COMPOSITEVIEW_DESCRIPTOR = 8;
  /**
   * Upper bound for the constructor check, which is inclusive.
   */
  public static final int DESCRIPTOR_TYPE_MAX = 8;
  
  /**
   * reads the type of the CompositeDescriptor. See above.
   * @return int 0=composite, 1=compositeline, 2=compositegroup
   */
  public abstract int getType();

  /**
   * reads the name of the CompositeDescriptor
   * @return String name
   */
  public abstract String getName();

  /**reads the coordinate system of the composite 
   * @return CoordinateSystem coordinate system of the composite
   */
  public abstract CoordinateSystem getCoordinateSystem();
  
  /**returns the attributes of this geometryDescriptor
   * @return AttributeSet attributes of descriptor
   */
  public abstract AttributeSet getAttributes();

  /**returns the geometry-descriptor-item specified by an identifying name
   * @return GeometryDescriptorItem 
   */
  public abstract GeometryDescriptorItem getItem(String name);

  /**
   * returns an iterator which supports the foreach functionality for descriptorItems.
   * @return a new iterator positioned before the first element
   */
  public Iterator iteratorItems();
}
