package com.fensanix.composite.event;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;

/**
 * Event mediator interface. Connects the event of all known composite types to
 * the mediator listener.
 * 
 * 
 */
public interface EventMediator extends CompositeLineListener, 
        CompositeListener, CompositeGroupListener, CompositeViewListener, 
        AttributableOnSetListener {

    /**
     * Adds a mediator listener.
     * 
     * @param listener
     *            the listener.
     */
    public void addMediatorListener(EventMediatorListener listener);
    
    
    /**
     * Removes a mediator listener.
     * 
     * @param listener
     *            the listener.
     */
    public void removeMediatorListener(EventMediatorListener listener);
    
}
