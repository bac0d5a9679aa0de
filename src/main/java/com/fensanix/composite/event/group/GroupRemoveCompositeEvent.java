/*
 * Event reporting that a single composite was removed from a group; it stores both through the
 * base constructor and prints them in the multi-line single-composite layout.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;

public class GroupRemoveCompositeEvent
   extends AbstractCompositeGroupEvent
{
  public GroupRemoveCompositeEvent(CompositeGroup compositeGroup, 
      BaseComposite composite)
  {
    super(compositeGroup, composite);
  }

  public BaseComposite getComposite()
  {
    return composite;
  }
  
  public String toString()
  {
    return super.toStringCompositeEvent("GroupRemoveCompositeEvent");
  }
}
