/*
 * Event for a changed selection in a group; it prints the selected composites under the label
 * selection, and this class offers no getter for the list.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;

import java.util.List;

public class GroupSelectionChangeEvent
    extends AbstractCompositeGroupEvent
{
  public GroupSelectionChangeEvent(CompositeGroup group, List composites)
  {
    super(group, composites);
  }

  public String toString()
  {
    return super
        .toStringCompositesEvent("GroupSelectionChangeEvent", "selection");
  }
}
