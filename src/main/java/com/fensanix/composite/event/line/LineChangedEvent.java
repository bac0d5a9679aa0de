/*
 * Event reporting that a composite line changed; its text carries the label LineChangeEvent.
 */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;

public class LineChangedEvent
  extends AbstractCompositeLineEvent
{
  public LineChangedEvent(CompositeLine compositeLine)
  {
    super(compositeLine);
  }

  public String toString()
  {
    return super.toStringCompositeLine("LineChangeEvent");
  }
}
