package com.fensanix.composite.event;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;

/**
 * This interface synthesises all other event listener interfaces and thereby
 * provides one interface hiding all other interfaces.
 * Users of this event listener interface are by no means forced to implement
 * all methods since a dummy implementation can be achieved by inheriting
 * from class <code>EventMediatorAdapter</code>.
 */
public interface EventMediatorListener extends CompositeLineListener,
    CompositeListener, CompositeGroupListener, CompositeViewListener,
    AttributableOnSetListener
{
}
