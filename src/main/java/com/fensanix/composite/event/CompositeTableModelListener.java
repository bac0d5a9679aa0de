package com.fensanix.composite.event;

import com.fensanix.generic.event.EventListenerTag;

/**
 * Listener for changes of a composite table model.
 * 
 */
public interface CompositeTableModelListener extends EventListenerTag {
    /**
     * Called once for each change of a composite table model.
     */
    void tableModelChanged(CompositeTableModelEvent e);
}
