package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;

/**
 * Composite line adapter.
 * 
 * 
 */
public class CompositeLineAdapter extends BaseCompositeAdapter implements
        CompositeLineListener {
    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositePreManipulating(com.fensanix.composite.event.line.LineManipulationEvent)
     */
    public void compositePreManipulating(LineManipulationEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositeManipulating(com.fensanix.composite.event.line.LineManipulationEvent)
     */
    public void compositeManipulating(LineManipulationEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositePostManipulating(com.fensanix.composite.event.line.LineManipulationEvent)
     */
    public void compositePostManipulating(LineManipulationEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositeChanged(com.fensanix.composite.event.line.LineChangedEvent)
     */
    public void compositeChanged(LineChangedEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositePreMoving(com.fensanix.composite.event.line.LineMoveEvent)
     */
    public void compositePreMoving(LineMoveEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositeMoving(com.fensanix.composite.event.line.LineMoveEvent)
     */
    public void compositeMoving(LineMoveEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeLineListener#compositePostMoving(com.fensanix.composite.event.line.LineMoveEvent)
     */
    public void compositePostMoving(LineMoveEvent e) {}
}
