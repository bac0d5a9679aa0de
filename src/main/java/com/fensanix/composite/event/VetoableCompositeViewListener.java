/*
 * Marker for view veto listeners, adding nothing to EventListenerTag.
 */
package com.fensanix.composite.event;

import com.fensanix.generic.event.EventListenerTag;

public interface VetoableCompositeViewListener extends EventListenerTag
{
}
