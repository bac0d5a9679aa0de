package com.fensanix.composite.event;

import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.generic.event.EventListenerTag;

/**
 * Composite group listener interface.
 * 
 * 
 */
public interface CompositeGroupListener extends EventListenerTag {
    /**
     * This will be triggered if a composite is added to a group.
     * 
     * @param e
     */
    void groupAddedComposite(GroupAddCompositeEvent e);

    /**
     * This will be triggered if a composite is removed from a group.
     * 
     * @param e
     */
    void groupRemovedComposite(GroupRemoveCompositeEvent e);

    /**
     * This will be triggered if composites were added to a group.
     * 
     * @param e
     */
    void groupAddedComposites(GroupAddCompositesEvent e);

    /**
     * This will be triggered if composites were removed from a group.
     * 
     * @param e
     */
    void groupRemovedComposites(GroupRemoveCompositesEvent e);

    /**
     * This will be triggered if the selection of a group changes.
     * 
     * @param e
     */
    void groupSelectionChanged(GroupSelectionChangeEvent e);

    /**
     * This will be triggered if the composite order of the group changes.
     * 
     * @param e
     */
    void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent e);

    /**
     * This will be triggered before the state of a group changes.
     * 
     * @param e
     */
    void groupFoldStatePreChange(GroupFoldStateChange e);

    /**
     * This will be triggered if the state of a group changes.
     * 
     * @param e
     */
    void groupFoldStateChanged(GroupFoldStateChange e);

    /**
     * This will be triggered if the size of the group changes.
     * 
     * @param e
     */
    void groupSizeAdjusted(GroupSizeAdjustmentEvent e);
}
