/*
 * Gives an empty body to each of the nine CompositeViewListener callbacks, so a subclass overrides
 * only the view events it needs, such as viewScrolled or viewModeChanged, and the others do
 * nothing. Each method ignores its event and returns at once. It implements CompositeViewListener
 * directly rather than through BaseCompositeAdapter, because that interface carries no selection
 * or mouse callbacks. Adding and removing one composite or several are separate callbacks, so a
 * subclass that tracks membership must override both forms of each.
 */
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

/**
 * View listener adapter.
 * 
 * 
 */
public class CompositeViewAdapter implements CompositeViewListener {
    /**
     * Takes no arguments and sets no state; with no fields, an instance holds nothing between
     * callbacks.
     */
    public CompositeViewAdapter() {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewAddedComposite(com.fensanix.composite.event.view.ViewAddCompositeEvent)
     */
    public void viewAddedComposite(ViewAddCompositeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewAddedComposites(com.fensanix.composite.event.view.ViewAddCompositesEvent)
     */
    public void viewAddedComposites(ViewAddCompositesEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewRemovedComposite(com.fensanix.composite.event.view.ViewRemoveCompositeEvent)
     */
    public void viewRemovedComposite(ViewRemoveCompositeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewRemovedComposites(com.fensanix.composite.event.view.ViewRemoveCompositesEvent)
     */
    public void viewRemovedComposites(ViewRemoveCompositesEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewSelectionChanged(com.fensanix.composite.event.view.ViewSelectionChangeEvent)
     */
    public void viewSelectionChanged(ViewSelectionChangeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewCompositeOrderChanged(com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent)
     */
    public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewParameterChanged(com.fensanix.composite.event.view.ViewParameterChangeEvent)
     */
    public void viewParameterChanged(ViewParameterChangeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewModeChanged(com.fensanix.composite.event.view.ViewModeChangeEvent)
     */
    public void viewModeChanged(ViewModeChangeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeViewListener#viewScrolled(com.fensanix.composite.event.view.ViewScrolledEvent)
     */
    public void viewScrolled(ViewScrolledEvent e) {}
}
