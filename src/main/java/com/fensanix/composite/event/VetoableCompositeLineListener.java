/*
 * Adds pre and ongoing veto hooks for line manipulation and moves to the selection hook. A class
 * implementing this and VetoableCompositeListener gets two vetoableCompositePreMoving overloads,
 * told apart by LineMoveEvent versus MoveEvent.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;

public interface VetoableCompositeLineListener extends VetoableBaseCompositeListener
{
  public void vetoableCompositePreManipulating(LineManipulationEvent anEvent)
      throws CompositeLineEventVetoException;

  public void vetoableCompositeManipulating(LineManipulationEvent anEvent)
      throws CompositeLineEventVetoException;
  
  public void vetoableCompositePreMoving(LineMoveEvent anEvent)
      throws CompositeLineEventVetoException;

  public void vetoableCompositeMoving(LineMoveEvent anEvent)
      throws CompositeLineEventVetoException;
  
  
}
