/*
 * Event reporting that a list of composites was added to a group; it keeps the list as passed and
 * prints it in the compact list layout under the label composites.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;

import java.util.List;

public class GroupAddCompositesEvent
    extends AbstractCompositeGroupEvent
{

  public GroupAddCompositesEvent(CompositeGroup compositeGroup, List composites)
  {
    super(compositeGroup, composites);
  }

  public List getComposites()
  {
    return composites;
  }

  public String toString()
  {
    return super
        .toStringCompositesEvent("GroupAddCompositesEvent", "composites");
  }
}
