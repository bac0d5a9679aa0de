/*
 * Marker for group veto listeners, adding nothing to EventListenerTag.
 */
package com.fensanix.composite.event;

import com.fensanix.generic.event.EventListenerTag;

public interface VetoableCompositeGroupListener extends EventListenerTag
{
}
