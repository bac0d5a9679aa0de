/*
 * Gives each callback of the combined composite listener an empty body, so a subclass overrides
 * only the notifications it needs and inherits silent no-ops for the rest. The callbacks fall into
 * groups: attribute changes, selection before and after, mouse events, line and single-composite
 * changes with pre, during and post phases, and changes to group and view membership, order,
 * selection, folding, sizing, parameters, mode and scrolling. The adapter itself keeps no state.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewAddCompositeEvent;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewModeChangeEvent;
import com.fensanix.composite.event.view.ViewParameterChangeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;

/**
 * An empty <code>EventMediatorListener</code>s implementation intended as a convenience
 * class. This class exists as a convenience for creating listener objects, derived
 * classes override the methods they are interested in.
 */
public class EventMediatorAdapter implements EventMediatorListener
{

  /**
   * Reports attributes set on an attributable object; left empty, these changes go unobserved
   * unless a subclass overrides it.
   */
  public void attributesChanged(AttributableOnSetEvent anEvent)
  {
  }

  /**
   * BCSelectEvent.isSelected reads the composite's flag at call time, so what an override sees in
   * preSelect and postSelect depends on when the caller invokes each one.
   */
  public void preSelect(BCSelectEvent anEvent)
  {
  }

  public void postSelect(BCSelectEvent anEvent)
  {
  }

  /**
   * These five mouse callbacks share BCMouseEvent, whose location an override can convert into
   * view or composite space with the event's own methods.
   */
  public void mouseEnter(BCMouseEvent anEvent)
  {
  }

  public void mouseExit(BCMouseEvent anEvent)
  {
  }

  public void mouseDown(BCMouseEvent anEvent)
  {
  }

  public void mouseUp(BCMouseEvent anEvent)
  {
  }

  public void mouseClick(BCMouseEvent anEvent)
  {
  }

  /**
   * compositeChanged is overloaded: this one takes line events and a later one takes
   * single-composite events. Java picks the overload from the argument's compile-time type, so
   * overriding one does not catch the other.
   */
  public void compositeChanged(LineChangedEvent anEvent)
  {
  }

  /**
   * These are the before, during and after hooks for line manipulation; each is empty, so
   * overriding one phase leaves the other two silent.
   */
  public void compositePreManipulating(LineManipulationEvent anEvent)
  {
  }

  public void compositeManipulating(LineManipulationEvent anEvent)
  {
  }

  public void compositePostManipulating(LineManipulationEvent anEvent)
  {
  }
  
  /**
   * These line-move hooks overload the MoveEvent hooks below by parameter type, so a subclass that
   * wants both kinds of move must override both sets.
   */
  public void compositePreMoving(LineMoveEvent anEvent)
  {
  }
  public void compositeMoving(LineMoveEvent anEvent)
  {
  }
  public void compositePostMoving(LineMoveEvent anEvent)
  {
  }
  
  public void compositeChanged(ChangedEvent anEvent)
  {
  }
  public void compositePreMoving(MoveEvent anEvent)
  {
  }
  public void compositeMoving(MoveEvent anEvent)
  {
  }
  public void compositePostMoving(MoveEvent anEvent)
  {
  }
  /**
   * Resizing has hooks only for single composites, in the same three-phase shape as moving.
   */
  public void compositePreResizing(ResizeEvent anEvent)
  {
  }
  public void compositeResizing(ResizeEvent anEvent)
  {
  }
  public void compositePostResizing(ResizeEvent anEvent)
  {
  }
  
  /**
   * The singular and plural add and remove forms are separate methods taking separate event types,
   * so each needs its own override.
   */
  public void groupAddedComposite(GroupAddCompositeEvent anEvent)
  {
  }
  public void groupRemovedComposite(GroupRemoveCompositeEvent anEvent)
  {
  }
  public void groupAddedComposites(GroupAddCompositesEvent anEvent)
  {
  }
  public void groupRemovedComposites(GroupRemoveCompositesEvent anEvent)
  {
  }
  public void groupSelectionChanged(GroupSelectionChangeEvent anEvent)
  {
  }
  public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent anEvent)
  {
  }
  /**
   * Folding has a pre-change hook and a changed hook, and both take the same event type.
   */
  public void groupFoldStatePreChange(GroupFoldStateChange anEvent)
  {
  }
  public void groupFoldStateChanged(GroupFoldStateChange anEvent)
  {
  }
  public void groupSizeAdjusted(GroupSizeAdjustmentEvent anEvent)
  {
  }
  /**
   * The view callbacks mirror the group ones for add, remove, selection and order, and add
   * parameter, mode and scroll notifications.
   */
  public void viewAddedComposite(ViewAddCompositeEvent anEvent)
  {
  }
  public void viewAddedComposites(ViewAddCompositesEvent anEvent)
  {
  }
  public void viewRemovedComposite(ViewRemoveCompositeEvent anEvent)
  {
  }
  public void viewRemovedComposites(ViewRemoveCompositesEvent anEvent)
  {
  }
  public void viewSelectionChanged(ViewSelectionChangeEvent anEvent)
  {
  }
  public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent anEvent)
  {
  }
  public void viewParameterChanged(ViewParameterChangeEvent anEvent)
  {
  }
  public void viewModeChanged(ViewModeChangeEvent anEvent)
  {
  }
  public void viewScrolled(ViewScrolledEvent anEvent)
  {
  }  
}
