/*
 * Event reporting that a single composite was added to a group; it stores both through the base
 * constructor and prints them in the multi-line single-composite layout.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;

public class GroupAddCompositeEvent
  extends AbstractCompositeGroupEvent
{
  public GroupAddCompositeEvent(CompositeGroup compositeGroup, 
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
    return super.toStringCompositeEvent("GroupAddCompositeEvent");
  }
}
