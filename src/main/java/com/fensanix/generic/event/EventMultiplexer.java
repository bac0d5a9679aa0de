package com.fensanix.generic.event;

/**
 * Chains two listeners: subclasses implement listener interfaces by forwarding each event
 * to a() and then to b(). Longer chains nest multiplexers.
 */
public class EventMultiplexer implements Cloneable
{
	/**
	 * Not final: separate() sets them on a fresh clone.
	 */
	private EventListenerTag a;
	private EventListenerTag b;

	/**
	 * @param a the listener called first
	 * @param b the listener called second
	 */
	protected EventMultiplexer(EventListenerTag a, EventListenerTag b)
	{
		this.a = a;
		this.b = b;
	}

	/**
	 * @return the listener called first
	 */
	protected final EventListenerTag a()
	{
		return a;
	}

	/**
	 * @return the listener called second
	 */
	protected final EventListenerTag b()
	{
		return b;
	}

	/**
	 * Removes a listener, compared by identity, from a chain.
	 * @param l the chain, a listener or a multiplexer
	 * @param oldl the listener to remove
	 * @return the chain without oldl: null if nothing is left, l itself if oldl was not in it
	 */
	public static EventListenerTag separate(EventListenerTag l, EventListenerTag oldl)
	{
		// Removing the whole chain, or removing from an empty one, leaves nothing.
		if (l == oldl || l == null)
			return null;
		if (!(l instanceof EventMultiplexer))
			return l;
		EventMultiplexer m = (EventMultiplexer)l;
		// Only the direct children are compared here; deeper matches are handled by the recursion
		// below.
		if (m.a == oldl)
			return m.b;
		if (m.b == oldl)
			return m.a;
		EventListenerTag a2 = separate(m.a, oldl);
		EventListenerTag b2 = separate(m.b, oldl);
		// Returning l itself when nothing changed lets callers detect an absent listener by
		// identity.
		if (a2 == m.a && b2 == m.b)
			return l;
		if (a2 == null)
			return b2;
		if (b2 == null)
			return a2;
		// a copy keeps the multiplexer's class and so the interfaces it implements
		EventMultiplexer copy;
		try {
			// The original multiplexer is not modified, so other holders of the chain keep it
			// intact. Example: from M(M(x, y), z), removing y yields a copy of the outer M holding
			// (x, z).
			copy = (EventMultiplexer)m.clone();
		}
		catch (CloneNotSupportedException e) {
			// Cannot happen: the class implements Cloneable.
			throw new InternalError(e.toString());
		}
		copy.a = a2;
		copy.b = b2;
		// The copy has m's class, which implements EventListenerTag since l does.
		return (EventListenerTag)copy;
	}
}
