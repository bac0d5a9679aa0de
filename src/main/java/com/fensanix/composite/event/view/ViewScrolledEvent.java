/*
 * Event reporting that a view scrolled; it carries only the view, so its text shows the Composite
 * line as null.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;

public class ViewScrolledEvent
    extends AbstractCompositeViewEvent
{
  public ViewScrolledEvent(CompositeView compositeView)
  {
    super(compositeView);
  }

  public String toString()
  {
    return super.toStringCompositeEvent("ViewScrolledEvent");
  }
}
