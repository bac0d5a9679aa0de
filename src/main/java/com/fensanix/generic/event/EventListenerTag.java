package com.fensanix.generic.event;

import java.util.EventListener;

/**
 * Marks the listener interfaces that an EventMultiplexer can chain.
 */
public interface EventListenerTag extends EventListener
{
}
