/*
 * Base class for events on one composite; it holds the composite in a private field and offers
 * subclasses in this package a toString helper.
 */
package com.fensanix.composite.event.single;

import com.fensanix.composite.Composite;
import com.fensanix.composite.event.CompositeEvent;
import com.fensanix.generic.util.Debug;

public abstract class AbstractCompositeEvent
    implements CompositeEvent
{
  private Composite composite = null;
  
  public AbstractCompositeEvent(Composite composite)
  {
    this.composite = composite;
  }
  
  public Composite getComposite()
  {
    return composite;
  }
  
  /**
   * This prints only the Debug.hashcode of the composite, not its own toString, so the output
   * names the object without describing its content.
   */
  String toStringComposite(String eventName)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(eventName + "[\n");
    buffer.append("Composite=" + Debug.hashcode(composite));
    buffer.append("\n]");
    return buffer.toString();
  }

}
