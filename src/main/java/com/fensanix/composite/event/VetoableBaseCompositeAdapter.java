/*
 * Empty selection veto hook that never throws, so it never objects.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.base.BCSelectEvent;

public class VetoableBaseCompositeAdapter implements
    VetoableBaseCompositeListener
{

  public void vetoablePreSelect(BCSelectEvent anEvent)
      throws BaseCompositeEventVetoException
  {
  }
}
