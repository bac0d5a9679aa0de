/*
 * Adds empty veto hooks for line manipulation and line moves to the selection veto adapter; an
 * override objects by throwing CompositeLineEventVetoException. Only the pre and ongoing phases
 * appear here, with no post hooks.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;

public class VetoableCompositeLineAdapter extends VetoableBaseCompositeAdapter
    implements VetoableCompositeLineListener
{

  public void vetoableCompositePreManipulating(LineManipulationEvent anEvent)
      throws CompositeLineEventVetoException
  {
  }

  public void vetoableCompositeManipulating(LineManipulationEvent anEvent)
      throws CompositeLineEventVetoException
  {
  }

  public void vetoableCompositePreMoving(LineMoveEvent anEvent)
      throws CompositeLineEventVetoException
  {
  }

  public void vetoableCompositeMoving(LineMoveEvent anEvent)
      throws CompositeLineEventVetoException
  {
  }
  
}
