/*
 * Tagged listener whose single pre-select hook may object by throwing
 * BaseCompositeEventVetoException.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.generic.event.EventListenerTag;

public interface VetoableBaseCompositeListener extends EventListenerTag
{

  public void vetoablePreSelect(BCSelectEvent anEvent)
      throws BaseCompositeEventVetoException;

}
