/*
 * Event for a reordering of composites in a group, carrying the affected list and two maps that
 * give each composite's precursor before and after the change.
 */
package com.fensanix.composite.event.group;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;

import java.util.List;
import java.util.Map;

/*
 * Indicates that composites in group changed their order.
 */
public class GroupCompositeOrderChangeEvent
    extends AbstractCompositeGroupEvent
{
  private final Map oldPrecursors;
  private final Map newPrecursors;
  
  public GroupCompositeOrderChangeEvent(CompositeGroup compositeGroup,
      List composites,
      Map precursorOld, Map precursorNew)
    { 
      super(compositeGroup, composites);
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
