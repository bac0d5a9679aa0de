package com.fensanix.generic.attribute.event;

import com.fensanix.generic.event.EventListenerTag;

/**
 * Listens to the attribute changes of an AttributableOnSet.
 */
public interface AttributableOnSetListener extends EventListenerTag
{
	/**
	 * Called after attributes have changed.
	 * @param event tells what changed
	 */
	public void attributesChanged(AttributableOnSetEvent event);
}
