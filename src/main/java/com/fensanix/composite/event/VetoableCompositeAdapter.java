/*
 * Adds empty move and resize veto hooks for a single composite to the selection veto adapter, so a
 * subclass objects to one step by overriding just that method. No hook here or inherited throws
 * anything.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

public class VetoableCompositeAdapter extends VetoableBaseCompositeAdapter
    implements VetoableCompositeListener
{

  public void vetoableCompositePreMoving(MoveEvent anEvent)
      throws CompositeEventVetoException
  {
  }

  public void vetoableCompositeMoving(MoveEvent anEvent)
      throws CompositeEventVetoException
  {
  }

  public void vetoableCompositePreResizing(ResizeEvent anEvent)
      throws CompositeEventVetoException
  {
  }

  public void vetoableCompositeResizing(ResizeEvent anEvent)
      throws CompositeEventVetoException
  {
  }
}
