package com.fensanix.generic.attribute.event;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.generic.event.EventMultiplexer;

/**
 * Chains two AttributableOnSetListeners, calling the first one first.
 */
public class AttributableOnSetEventMultiplexer extends EventMultiplexer implements AttributableOnSetListener
{
	/**
	 * Private so that only multiplex builds chain nodes, and no node holds a null listener.
	 */
	private AttributableOnSetEventMultiplexer(AttributableOnSetListener a, AttributableOnSetListener b)
	{
		super(a, b);
	}

	/**
	 * @param a a listener or chain, or null
	 * @param b a listener to add, or null
	 * @return a chain calling a and then b; the other one if one of them is null
	 */
	public static AttributableOnSetListener multiplex(AttributableOnSetListener a, AttributableOnSetListener b)
	{
		// A single listener is returned as it is, without a chain node around it.
		if (a == null)
			return b;
		if (b == null)
			return a;
		return new AttributableOnSetEventMultiplexer(a, b);
	}

	/**
	 * @param l a listener or chain
	 * @param oldl the listener to remove
	 * @return the chain without oldl, or null if nothing is left
	 */
	public static AttributableOnSetListener unmultiplex(AttributableOnSetListener l, AttributableOnSetListener oldl)
	{
		// Both casts always hold, since AttributableOnSetListener extends EventListenerTag.
		return (AttributableOnSetListener)separate((EventListenerTag)l, (EventListenerTag)oldl);
	}

	/**
	 * Forwards the event to the first and then to the second listener.
	 */
	public void attributesChanged(AttributableOnSetEvent event)
	{
		((AttributableOnSetListener)a()).attributesChanged(event);
		((AttributableOnSetListener)b()).attributesChanged(event);
	}
}
