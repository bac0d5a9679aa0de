package com.fensanix.composite.event;

import com.fensanix.composite.event.view.ViewAddCompositeEvent;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewModeChangeEvent;
import com.fensanix.composite.event.view.ViewParameterChangeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.generic.event.EventListenerTag;

/**
 * Composite view listener interface.  
 * 
 * 
 */
public interface CompositeViewListener extends EventListenerTag {
    /**
     * Will be triggered, if a composite was added to a view.
     * 
     * @param e
     *            the event.
     */
    void viewAddedComposite(ViewAddCompositeEvent e);

    /**
     * Will be triggered, if composites were added to a view.
     * 
     * @param e
     *            the event.
     */
    void viewAddedComposites(ViewAddCompositesEvent e);

    /**
     * Will be triggered, if a composite was removed from a view.
     * 
     * @param e
     *            the event.
     */
    void viewRemovedComposite(ViewRemoveCompositeEvent e);

    /**
     * Will be triggered, if composites were removed from a view.
     * 
     * @param e
     *            the event.
     */
    void viewRemovedComposites(ViewRemoveCompositesEvent e);

    /**
     * Will be triggered, if the selected composite is changed.
     * 
     * @param e
     *            the event.
     */
    void viewSelectionChanged(ViewSelectionChangeEvent e);

    /**
     * Will be triggered, if the composite order of a view changed.
     * 
     * @param e
     *            the event.
     */
    void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent e);

    /**
     * Will be triggered, if the area of a view changed.
     * 
     * @param e
     *            the event.
     */
    void viewParameterChanged(ViewParameterChangeEvent e);

    /**
     * Will be triggered, if the view mode is changed.
     * 
     * @param e
     *            the event.
     */
    void viewModeChanged(ViewModeChangeEvent e);

    /**
     * Will be triggered, if the view is scrolled.
     * 
     * @param e
     *            the event.
     */
    void viewScrolled(ViewScrolledEvent e);
}
