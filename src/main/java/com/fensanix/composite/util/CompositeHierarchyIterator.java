/*
 * Typed iteration over the paths of a composite hierarchy.
 */
package com.fensanix.composite.util;

public interface CompositeHierarchyIterator
{
  public boolean hasNext();
  
  public CompositeHierarchyPath next();
}
