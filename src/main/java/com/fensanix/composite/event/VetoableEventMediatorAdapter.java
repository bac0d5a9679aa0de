/*
 * Empty implementation of the combined veto listener that VetoableEventMediator accepts through
 * addMediatorListener, so a subclass overrides only the checks it needs. It implements the
 * interface directly rather than extending VetoableBaseCompositeAdapter, so it declares the
 * selection hook itself. None of its bodies does anything or throws.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

public class VetoableEventMediatorAdapter implements VetoableEventMediatorListener
{

  public void vetoablePreSelect(BCSelectEvent anEvent)
      throws BaseCompositeEventVetoException
  {
  }

  public void vetoableCompositePreManipulating(LineManipulationEvent anEvent)
      throws CompositeLineEventVetoException
  {
  }

  public void vetoableCompositeManipulating(LineManipulationEvent anEvent)
      throws CompositeLineEventVetoException
  {
  }

  /**
   * These overload the MoveEvent versions below; the argument's compile-time type chooses between
   * them, and each pair throws its own exception type.
   */
  public void vetoableCompositePreMoving(LineMoveEvent anEvent) throws CompositeLineEventVetoException
  {
  }

  public void vetoableCompositeMoving(LineMoveEvent anEvent) throws CompositeLineEventVetoException
  {
  }
  
  public void vetoableCompositePreMoving(MoveEvent anEvent)
  throws CompositeEventVetoException
  {
  }

  public void vetoableCompositeMoving(MoveEvent anEvent) throws CompositeEventVetoException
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
