package com.fensanix.composite.event;

import com.fensanix.composite.CompositeView;

/**
 * Composite view event interface.
 *  
 *
 */
public interface CompositeViewEvent extends CompositeRootEvent {
    /**
     * returns the composite view.
     * @return the composite view.
     */
    public CompositeView getCompositeView();
}
