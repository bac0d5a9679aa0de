/*
 * Event for a reordering of composites in a view, carrying the affected list and two maps that
 * give each composite's precursor before and after the change.
 */
package com.fensanix.composite.event.view;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeView;

import java.util.List;
import java.util.Map;

/*
 * Indicates that composites in view changed their order.
 */
public class ViewCompositeOrderChangeEvent
    extends AbstractCompositeViewEvent
{
  private final Map oldPrecursors;
  private final Map newPrecursors;
  
  public ViewCompositeOrderChangeEvent(CompositeView compositeView,
      List composites,
      Map precursorOld, Map precursorNew)
    { 
      super(compositeView, composites);
      this.oldPrecursors = precursorOld;
      this.newPrecursors = precursorNew;
    }
    
    public final List getComposites() 
    { 
      return composites;
    }
    
    /**
     * Looks the composite up in the map of old precursors. A standard Map returns null for a key
     * with no entry, and a value that is not a BaseComposite throws ClassCastException.
     */
    public final BaseComposite getPrecursorOld(BaseComposite composite)
    {
      return (BaseComposite)oldPrecursors.get(composite);
    }
    
    public final BaseComposite getPrecursorNew(BaseComposite composite)
    {
      return (BaseComposite)newPrecursors.get(composite);
    }
}
