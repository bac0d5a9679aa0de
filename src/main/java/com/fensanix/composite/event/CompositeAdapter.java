package com.fensanix.composite.event;

import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

/**
 * Composite listener adapter.
 * 
 * 
 */
public class CompositeAdapter extends BaseCompositeAdapter implements
        CompositeListener {
    /**
     * Constructs a new object.
     */
    public CompositeAdapter() {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositeChanged(com.fensanix.composite.event.single.ChangedEvent)
     */
    public void compositeChanged(ChangedEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositePreMoving(com.fensanix.composite.event.single.MoveEvent)
     */
    public void compositePreMoving(MoveEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositeMoving(com.fensanix.composite.event.single.MoveEvent)
     */
    public void compositeMoving(MoveEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositePostMoving(com.fensanix.composite.event.single.MoveEvent)
     */
    public void compositePostMoving(MoveEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositePreResizing(com.fensanix.composite.event.single.ResizeEvent)
     */
    public void compositePreResizing(ResizeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositeResizing(com.fensanix.composite.event.single.ResizeEvent)
     */
    public void compositeResizing(ResizeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeListener#compositePostResizing(com.fensanix.composite.event.single.ResizeEvent)
     */
    public void compositePostResizing(ResizeEvent e) {}
}
