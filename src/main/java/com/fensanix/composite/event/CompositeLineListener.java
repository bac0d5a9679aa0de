package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;

/**
 * Composite line listener interface.
 * 
 * 
 */
public interface CompositeLineListener extends BaseCompositeListener {
    /**
     * This will transport the manipulation-Event.
     * 
     * @param e
     */
    void compositePreManipulating(LineManipulationEvent e);

    /**
     * This will transport the manipulation-Event.
     * 
     * @param e
     */
    void compositeManipulating(LineManipulationEvent e);

    /**
     * This will transport the manipulation-Event.
     * 
     * @param e
     */
    void compositePostManipulating(LineManipulationEvent e);

    /**
     * This will transport the change-Event.
     * 
     * @param e
     */
    void compositeChanged(LineChangedEvent e);

    /**
     * This will transport the move-Event.
     * 
     * @param e
     */
    void compositePreMoving(LineMoveEvent e);

    /**
     * This will transport the move-Event.
     * 
     * @param e
     */
    void compositeMoving(LineMoveEvent e);

    /**
     * This will transport the move-Event.
     * 
     * @param e
     */
    void compositePostMoving(LineMoveEvent e);
}
