/*
 * Gives an empty body to each of the nine CompositeGroupListener callbacks, so a subclass can
 * override only the group events it cares about and inherit a do-nothing method for the rest.
 * Every method ignores its event and returns at once, so registering a bare instance has no
 * effect. Unlike CompositeAdapter and CompositeLineAdapter it does not extend
 * BaseCompositeAdapter, because CompositeGroupListener declares no selection or mouse callbacks.
 * The fold-state callbacks before and after the change are separate empty methods, so a subclass
 * that needs both must override each.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;

/**
 * Composite group listener adapter.
 * 
 * 
 */
public class CompositeGroupAdapter implements CompositeGroupListener {
    /**
     * Takes no arguments and sets no state; the class has no fields, so an instance keeps nothing
     * between callbacks.
     */
    public CompositeGroupAdapter() {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupAddedComposite(com.fensanix.composite.event.group.GroupAddCompositeEvent)
     */
    public void groupAddedComposite(GroupAddCompositeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupRemovedComposite(com.fensanix.composite.event.group.GroupRemoveCompositeEvent)
     */
    public void groupRemovedComposite(GroupRemoveCompositeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupAddedComposites(com.fensanix.composite.event.group.GroupAddCompositesEvent)
     */
    public void groupAddedComposites(GroupAddCompositesEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupRemovedComposites(com.fensanix.composite.event.group.GroupRemoveCompositesEvent)
     */
    public void groupRemovedComposites(GroupRemoveCompositesEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupSelectionChanged(com.fensanix.composite.event.group.GroupSelectionChangeEvent)
     */
    public void groupSelectionChanged(GroupSelectionChangeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupCompositeOrderChanged(com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent)
     */
    public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupFoldStatePreChange(com.fensanix.composite.event.group.GroupFoldStateChange)
     */
    public void groupFoldStatePreChange(GroupFoldStateChange e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupFoldStateChanged(com.fensanix.composite.event.group.GroupFoldStateChange)
     */
    public void groupFoldStateChanged(GroupFoldStateChange e) {}

    /**
     * @see com.fensanix.composite.event.CompositeGroupListener#groupSizeAdjusted(com.fensanix.composite.event.group.GroupSizeAdjustmentEvent)
     */
    public void groupSizeAdjusted(GroupSizeAdjustmentEvent e) {}
}
