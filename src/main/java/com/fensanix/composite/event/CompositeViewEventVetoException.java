package com.fensanix.composite.event;

/**
 * Event Vetoing Exception
 *
 */
public class CompositeViewEventVetoException extends Exception {
    /**
     * Holds the vetoed view event as passed in; no null check is made.
     */
    private CompositeViewEvent event;

    /**
     * Standard Constructor
     * 
     * @param reason
     *            the reason for throwing this Exception.
     * @param event
     *            the CompositeViewEvent.
     */
    public CompositeViewEventVetoException(String reason,
            CompositeViewEvent event) {
        super(reason);
        // Stored so a handler catching the veto can see which view event was refused.
        this.event = event;
    }

    /**
     * @return the Composite Event passed into the constructor.
     */
    public CompositeViewEvent getCompositeEvent() {
        return event;
    }
}
