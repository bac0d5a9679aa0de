/*
 * Event reporting that a single composite changed, printed in the hash-only layout.
 */
package com.fensanix.composite.event.single;

import com.fensanix.composite.Composite;

public class ChangedEvent
  extends AbstractCompositeEvent
{
  public ChangedEvent(Composite composite)
  {
    super(composite);
  }

  public String toString()
  {
    return super.toStringComposite("ChangedEvent");
  }
}
