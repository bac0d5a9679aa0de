/*
 * Event for a change in a group's fold state.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;

public class GroupFoldStateChange
  extends AbstractCompositeGroupEvent
{
  public GroupFoldStateChange(CompositeGroup compositeGroup)
  {
    super(compositeGroup);
  }
  
  /**
   * Reads the group's fold state at the time of the call, not when the event was built.
   */
  public int getFoldSate()
  {
    return compositeGroup.getFoldState();
  }
}
