package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;

/**
 * An Attributable that tells listeners when its attributes change.
 */
public interface AttributableOnSet extends Attributable
{
	/**
	 * @param listener the listener to add
	 */
	public void addAttributableOnSetListener(AttributableOnSetListener listener);

	/**
	 * @param listener the listener to remove
	 */
	public void removeAttributableOnSetListener(AttributableOnSetListener listener);

	/**
	 * Turns on the firing of attribute change events (the default).
	 */
	public void enableAttributableEvents();

	/**
	 * Turns off the firing of attribute change events.
	 */
	public void disableAttributableEvents();

	/**
	 * @return true iff attribute change events are fired
	 */
	public boolean areAttributableEventsEnabled();
}
