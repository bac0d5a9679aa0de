/*
 * Event reporting a manipulation of a composite line, printed through the shared line layout with
 * its class name as the label.
 */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;

public class LineManipulationEvent
  extends AbstractCompositeLineEvent
{
  public LineManipulationEvent(CompositeLine compositeLine)
  {
    super(compositeLine);
  }

  public String toString()
  {
    return super.toStringCompositeLine("LineManipulationEvent");
  }
}
