/*
 * Adds pre and ongoing move and resize veto hooks for a single composite to the selection hook;
 * each throws CompositeEventVetoException, not the line variant's exception.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

public interface VetoableCompositeListener extends VetoableBaseCompositeListener
{
  public void vetoableCompositePreMoving(MoveEvent anEvent)
      throws CompositeEventVetoException;

  public void vetoableCompositeMoving(MoveEvent anEvent)
      throws CompositeEventVetoException;

  public void vetoableCompositePreResizing(ResizeEvent anEvent)
      throws CompositeEventVetoException;

  public void vetoableCompositeResizing(ResizeEvent anEvent)
      throws CompositeEventVetoException;

}
