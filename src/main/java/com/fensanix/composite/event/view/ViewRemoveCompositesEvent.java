/*
 * Event reporting that a list of composites was removed from a view; it keeps the list as passed
 * and prints it under the label composites.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;

import java.util.List;

public class ViewRemoveCompositesEvent
  extends AbstractCompositeViewEvent
{
  public ViewRemoveCompositesEvent(CompositeView compositeView, List composites)
  {
    super(compositeView, composites);
  }
  
  public List getComposites()
  {
    return composites;
  }
  
  public String toString()
  {
    return super.toStringCompositesEvent("ViewRemoveCompositesEvent", "composites");
  }
}
