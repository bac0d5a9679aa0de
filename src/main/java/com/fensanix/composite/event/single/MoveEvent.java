/*
 * Event reporting that a single composite moved, printed in the hash-only layout.
 */
package com.fensanix.composite.event.single;

import com.fensanix.composite.Composite;

public class MoveEvent
    extends AbstractCompositeEvent
{
  public MoveEvent(Composite composite)
  {
    super(composite);
  }

  public String toString()
  {
    return super.toStringComposite("MoveEvent");
  }
}
