/*
 * Base class for events raised on a composite view, following the same pattern as the group event
 * base. It holds the view plus either one composite or a list, and it offers two toString helpers
 * to subclasses in this package. The chosen super constructor decides which helper can be used,
 * because the list layout needs a non-null list.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeViewEvent;
import com.fensanix.generic.util.Debug;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractCompositeViewEvent
    implements CompositeViewEvent
{
  protected CompositeView compositeView = null;
  protected BaseComposite composite = null;
  /**
   * Only the list constructor sets this field; the other constructors leave it null.
   */
  protected List composites = null;

  public AbstractCompositeViewEvent(CompositeView compositeView)
  {
    this.compositeView = compositeView;
  }

  public AbstractCompositeViewEvent(CompositeView compositeView, BaseComposite composite)
  {
    this.compositeView = compositeView;
    this.composite = composite;
  }


  public AbstractCompositeViewEvent(CompositeView compositeView, List composites)
  {
    this.compositeView = compositeView;
    this.composites = composites;
  }

  public CompositeView getCompositeView()
  {
    return compositeView;
  }
  
  String toStringCompositeEvent(String eventName)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(eventName + "[\n");
    buffer.append("CompositeView=\n  " + getCompositeView() + "\n");
    buffer.append("Composite=\n  " + composite);
    buffer.append("\n]");
    return buffer.toString();
  }
  
  /**
   * Unlike the group layout, this shows the view only by its Debug.hashcode, with no name. Two
   * elements give Name[CV=H, composites=(H1 A), (H2 B)]; a null list throws NullPointerException.
   */
  String toStringCompositesEvent(String eventName, String subject)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(eventName + "[");
    buffer.append("CV=" + Debug.hashcode(getCompositeView()) + ", ");
    buffer.append(subject + "="); 
    Iterator it = composites.iterator();
    // An empty list prints two spaces before nil, which gives Name[CV=H, composites=  nil].
    if(!it.hasNext())
    {
      buffer.append("  nil");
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
