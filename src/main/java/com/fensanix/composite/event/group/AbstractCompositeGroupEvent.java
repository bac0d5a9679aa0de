/*
 * Base class for events raised on a composite group. It holds the group plus either one composite
 * or a list of composites, and it gives subclasses in this package two toString helpers. Each
 * subclass constructor picks one of the three super constructors, and that choice decides which
 * helper it can use. The single-composite layout accepts a null composite, while the list layout
 * needs a non-null list.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeGroupEvent;
import com.fensanix.generic.util.Debug;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractCompositeGroupEvent
    implements CompositeGroupEvent
{
  protected CompositeGroup compositeGroup = null;
  protected BaseComposite composite = null;
  /**
   * Only the list constructor sets this field; the other two constructors leave it null.
   */
  protected List composites = null;
  
  public AbstractCompositeGroupEvent(CompositeGroup compositeGroup)
  {
    this.compositeGroup = compositeGroup;
  }
  
  public AbstractCompositeGroupEvent(CompositeGroup compositeGroup,
                                     BaseComposite composite)
  {
    this.compositeGroup = compositeGroup;
    this.composite = composite;
  }
  
  public AbstractCompositeGroupEvent(CompositeGroup compositeGroup, 
      List composites)
  {
    this.compositeGroup = compositeGroup;
    this.composites = composites;
  }

  public CompositeGroup getCompositeGroup()
  {
    return compositeGroup;
  }
  
  /**
   * This is the multi-line layout, and string concatenation prints a null composite as the text
   * null.
   */
  String toStringCompositeEvent(String eventName)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(eventName + "[\n");
    buffer.append("CompositeGroup=\n  " + getCompositeGroup() + "\n");
    buffer.append("Composite=\n  " + composite);
    buffer.append("\n]");
    return buffer.toString();
  }
    
  /**
   * The list and the group must both be non-null, or this throws NullPointerException, and each
   * element is cast to BaseComposite. Two elements give Name[CG=(H G) composites=(H1 A), (H2 B)],
   * where each H is the Debug.hashcode result.
   */
  String toStringCompositesEvent(String eventName, String subject)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(eventName + "[");
    buffer.append("CG=(");
    buffer.append(Debug.hashcode(getCompositeGroup()));
    buffer.append(" ");
    buffer.append(getCompositeGroup().getName()); 
    buffer.append(") ");
    buffer.append(subject + "="); 
    Iterator it = composites.iterator();
    // An empty list prints nil, which gives Name[CG=(H G) composites=nil].
    if(!it.hasNext())
    {
      buffer.append("nil");
    }
    for(; it.hasNext();)
    {
      BaseComposite bc = (BaseComposite)it.next();
      buffer.append("(");
      buffer.append(Debug.hashcode(bc));
      buffer.append(" ");
      buffer.append(bc.getName()); 
      buffer.append(")");
      // The separator goes only between items, so the last item runs straight into the closing
      // bracket.
      if(it.hasNext())
      {
        buffer.append(", ");
      }
    }
    buffer.append("]");
    return buffer.toString();
  }
}
