/*
 * Event reporting that a single composite was resized, printed in the hash-only layout.
 */
package com.fensanix.composite.event.single;

import com.fensanix.composite.Composite;

public class ResizeEvent
  extends AbstractCompositeEvent
{
  public ResizeEvent(Composite composite)
  {
    super(composite);
  }

  public String toString()
  {
    return super.toStringComposite("ResizeEvent");
  }
}
