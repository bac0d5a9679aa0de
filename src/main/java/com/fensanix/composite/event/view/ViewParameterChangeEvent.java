/*
 * Event that names which view parameters changed, as a bit mask built from the four MASK
 * constants.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.CompositeView;

public class ViewParameterChangeEvent
    extends AbstractCompositeViewEvent
{
  /**
   * These are single bits 1, 2, 4 and 8 that can be OR-combined; background plus grid gives 1 | 4
   * = 5, and a bit is tested with (getTypeMask() & MASK_GRID) != 0.
   */
  public static final int MASK_BACKGROUND = 1 << 0;
  public static final int MASK_VIEWPORT   = 1 << 1;
  public static final int MASK_GRID        = 1 << 2;
  public static final int MASK_RULER      = 1 << 3;
  
  private int typeMask;

  /**
   * The mask defaults to MASK_VIEWPORT, whose value is 2.
   */
  public ViewParameterChangeEvent(CompositeView compositeView)
  {
    this(compositeView, MASK_VIEWPORT);
  }
  
  public ViewParameterChangeEvent(CompositeView compositeView, int mask)
  {
    super(compositeView);
    typeMask = mask;
  }
  
  public int getTypeMask()
  {
    return typeMask;
  }
  
  /**
   * The type mask does not appear in the text, and the Composite line prints null.
   */
  public String toString()
  {
    return super.toStringCompositeEvent("ViewParameterChangeEvent");
  }
}
