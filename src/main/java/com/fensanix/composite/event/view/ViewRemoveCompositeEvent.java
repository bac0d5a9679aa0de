/*
 * Event reporting that a single composite was removed from a view; it prints in the multi-line
 * layout with the view and the composite.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeView;

public class ViewRemoveCompositeEvent
    extends AbstractCompositeViewEvent
{
  public ViewRemoveCompositeEvent(CompositeView compositeView, BaseComposite composite)
  {
    super(compositeView, composite);
  }

  public BaseComposite getComposite()
  {
    return composite;
  }
  
  public String toString()
  {
    return super.toStringCompositeEvent("ViewRemoveCompositeEvent");
  }
}
