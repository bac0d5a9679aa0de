/*
 * Base class for events on a composite line: it keeps the line in a private field and gives
 * subclasses in this package a multi-line toString helper that embeds the line's own toString.
 */
package com.fensanix.composite.event.line;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.event.CompositeLineEvent;

public class AbstractCompositeLineEvent
  implements CompositeLineEvent
{
  private CompositeLine compositeLine = null;
  
  public AbstractCompositeLineEvent(CompositeLine compositeLine)
  {
    this.compositeLine = compositeLine;
  }

  public CompositeLine getCompositeLine()
  {
    return compositeLine;
  }
  
  /**
   * A null line prints as the text null.
   */
  String toStringCompositeLine(String eventName)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(eventName + "[\n");
    buffer.append("CompositeLine=\n  " + compositeLine);
    buffer.append("\n]");
    return buffer.toString();
  }

}
