package com.fensanix.composite.event;

/**
 * Event Vetoing Exception
 *
 */
public class CompositeLineEventVetoException extends Exception {
    /**
     * Holds the vetoed line event exactly as passed in; the constructor does not check for null.
     */
    private CompositeLineEvent event;

    /**
     * Standard Constructor
     * 
     * @param reason
     *            the reason for throwing this Exception.
     * @param event
     *            the CompositeLineEvent
     */
    public CompositeLineEventVetoException(String reason,
            CompositeLineEvent event) {
        super(reason);
        // Stored so a handler can learn which line event was refused and why through the message.
        this.event = event;
    }

    /**
     * @return the Composite Line Event passed into the constructor.
     */
    public CompositeLineEvent getCompositeLineEvent() {
        return event;
    }
}
