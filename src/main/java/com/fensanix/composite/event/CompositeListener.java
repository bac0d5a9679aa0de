package com.fensanix.composite.event;

import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

/**
 * Listener interface for a composite.
 * 
 * 
 */
public interface CompositeListener extends BaseCompositeListener {
    /**
     * This will be triggered if the change occured.
     * 
     * @param e
     *            the ChangedEvent.
     */
    public void compositeChanged(ChangedEvent e);

    /**
     * This is the pre-moving state
     * 
     * @param e
     *            the corresponding Event.
     */
    public void compositePreMoving(MoveEvent e);

    /**
     * This is the moving state
     * 
     * @param e
     *            the corresponding Event.
     */
    public void compositeMoving(MoveEvent e);

    /**
     * This is the after-moving state.
     * 
     * @param e
     *            the corresponding Event.
     */
    public void compositePostMoving(MoveEvent e);

    /**
     * This is the pre-resizing state.
     * 
     * @param e
     *            the corresponding Event.
     */
    public void compositePreResizing(ResizeEvent e);

    /**
     * This is the resizing state.
     * 
     * @param e
     *            the corresponding Event.
     */
    public void compositeResizing(ResizeEvent e);

    /**
     * This is the post-resizing state.
     * 
     * @param e
     *            the corresponding Event.
     */
    public void compositePostResizing(ResizeEvent e);
}
