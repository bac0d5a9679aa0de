package com.fensanix.composite.event;

import com.fensanix.composite.CompositeLine;

/**
 * Composite line event
 *
 */
public interface CompositeLineEvent extends CompositeRootEvent {
    /**
     * returns the composite line
     * @return the composite line
     */
    public CompositeLine getCompositeLine();
}
