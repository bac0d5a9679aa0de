package com.fensanix.composite.event;

import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.generic.event.EventListenerTag;

/**
 * Listener interface for a BaseComposite.
 * 
 * 
 */
public interface BaseCompositeListener extends EventListenerTag {
    /**
     * This will be triggered before the object is selected.
     * 
     * @param e
     *            the Event.
     */
    void preSelect(BCSelectEvent e);

    /**
     * This will be triggered after the object was selected.
     * 
     * @param e
     */
    void postSelect(BCSelectEvent e);

    /**
     * This will transport the enter-Event
     * 
     * @param e
     *            the mouse Event.
     */
    void mouseEnter(BCMouseEvent e);

    /**
     * This will transport the exit-Event
     * 
     * @param e
     *            the mouse Event.
     */
    void mouseExit(BCMouseEvent e);

    /**
     * This will transport the down-Event
     * 
     * @param e
     *            the mouse Event.
     */
    void mouseDown(BCMouseEvent e);

    /**
     * This will transport the up-Event
     * 
     * @param e
     *            the mouse Event.
     */
    void mouseUp(BCMouseEvent e);

    /**
     * This will transport the click-Event
     * 
     * @param e
     *            the mouse Event.
     */
    void mouseClick(BCMouseEvent e);
}
