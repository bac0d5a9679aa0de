/*
 * Selection event that stores no selected value; it asks the composite each time, so the answer
 * follows the composite's flag at the moment of the call.
 */
package com.fensanix.composite.event.base;

import com.fensanix.composite.BaseComposite;
import com.fensanix.generic.util.Debug;

public class BCSelectEvent extends AbstractBaseCompositeEvent
{
  public BCSelectEvent(BaseComposite composite)
  {
    super(composite);
  }
  
  /**
   * Being final, it stops subclasses from replacing the live lookup; a null composite raises
   * NullPointerException here.
   */
  public final boolean isSelected()
  {
    return getBaseComposite().isSelected();
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("BCSelectEvent [");
    sb.append("selected=" + isSelected());
    sb.append(", ");
    sb.append("BaseComposite=" + Debug.hashcode(getBaseComposite()));
    sb.append("]");
    return sb.toString();
  }
}
