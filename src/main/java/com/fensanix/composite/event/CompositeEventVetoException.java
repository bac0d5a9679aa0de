package com.fensanix.composite.event;

/**
 * Event Vetoing Exception
 *
 */
public class CompositeEventVetoException extends Exception
{
	/**
	 * Holds the vetoed event as given; the constructor neither checks nor copies it.
	 */
	private CompositeEvent event;

	/**
	 * Standard Constructor
	 * @param reason     the reason for throwing this Exception
	 * @param event      the CompositeEvent
	 */
	public CompositeEventVetoException(String reason,CompositeEvent event)
	{
		super(reason);
		// Stored so a handler catching the veto can see which composite event was refused.
		this.event=event;
	}

	/**
	 * @return the Composite Event passed into the constructor.
	 */
	public CompositeEvent getCompositeEvent()
	{
		return event;
	}
}
