/*
 * Event reporting that a composite line moved, printed through the shared line layout with its
 * class name as the label.
 */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;

public class LineMoveEvent
  extends AbstractCompositeLineEvent
{
  public LineMoveEvent(CompositeLine compositeLine)
  {
    super(compositeLine);
  }

  public String toString()
  {
    return super.toStringCompositeLine("LineMoveEvent");
  }
}
