/*
 * Event for a change in a view's mode mask; it keeps the mask the view had before the change.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;

public class ViewModeChangeEvent
  extends AbstractCompositeViewEvent
{
  private final int previousModeMask; 
  
  public ViewModeChangeEvent(CompositeView view, int previousModeMask)
  {
    super(view);
    this.previousModeMask = previousModeMask;
  }
  
  /**
   * No composite is passed, so the Composite line prints null and neither mask appears in the
   * text.
   */
  public String toString()
  {
    return super.toStringCompositeEvent("ViewModeChangeEvent");
  }
  
  public int getPreviousModeMask()
  {
    return this.previousModeMask;
  }
  
  /**
   * This is read from the view at the time of the call, so it reflects the view's present mask.
   */
  public int getCurrentModeMask()
  {
    return this.getCompositeView().getModemask();
  }
}
