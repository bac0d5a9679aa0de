package com.fensanix.composite.event;

/**
 * This interface combines all vetoable event listener interfaces and
 * allows <code>VetoableEventMediatorListener</code>s to be registered
 * and removed.
 */
public interface VetoableEventMediator extends VetoableCompositeLineListener,
    VetoableCompositeListener, VetoableCompositeGroupListener,
    VetoableCompositeViewListener
{
  /**
   * A mediator is itself a vetoable listener and forwards to listeners registered here.
   */
  public void addMediatorListener(VetoableEventMediatorListener listener);
  
  /**
   * Removes a listener previously added with addMediatorListener.
   */
  public void removeMediatorListener(VetoableEventMediatorListener listener);
  
}
