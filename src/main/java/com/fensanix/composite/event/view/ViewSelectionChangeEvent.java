/*
 * Event for a changed selection in a view; it keeps the selected composites as passed and prints
 * them in the compact list layout under the label selection.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;

import java.util.List;

public class ViewSelectionChangeEvent
    extends AbstractCompositeViewEvent
{
  public ViewSelectionChangeEvent(CompositeView compositeView, List composites)
  {
    super(compositeView, composites);
  }

  public List getComposites()
  {
    return composites;
  }

  public String toString()
  {
    return super.toStringCompositesEvent("ViewSelectionChangeEvent",
        "selection");
  }
}
