/*
 * Event for a size adjustment of a group, carrying the group's state before and after the change.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;

public class GroupSizeAdjustmentEvent
  extends AbstractCompositeGroupEvent
{
  private final CompositeGroupState stateOld;
  private final CompositeGroupState stateCurrent;
  
  public GroupSizeAdjustmentEvent(CompositeGroup compositeGroup, 
      CompositeGroupState stateOld,
      CompositeGroupState stateCurrent)
  { 
    super(compositeGroup);
    this.stateOld = stateOld;
    this.stateCurrent = stateCurrent;
    
  }
  
  public CompositeGroupState getStateOld()
  {
    return stateOld;
  }
  
  public CompositeGroupState getStateCurrent()
  {
    return stateCurrent;
  }
  
  /**
   * This uses the single-composite layout with no composite, so the Composite line prints null and
   * neither state appears in the text.
   */
  public String toString()
  {
    return super.toStringCompositeEvent("GroupSizeAdjustmentEvent");
  }
}
