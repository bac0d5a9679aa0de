package com.fensanix.composite.event;

/**
 * Event Vetoing Exception
 * 
 * 
 */
public class BaseCompositeEventVetoException extends Exception
{
	/**
	 * Stays null when the exception is built without an event, so callers of the getter must allow
	 * for null.
	 */
	private BaseCompositeEvent event;

	/**
	 * Standard Constructor
	 * 
	 * @param reason
	 *            the reason for throwing this Exception
	 * @param event
	 *            the BaseCompositeEvent
	 */
	public BaseCompositeEventVetoException(String reason,
			BaseCompositeEvent event)
	{
		super(reason);
		// Kept so a handler catching the veto can see which base composite event was refused.
		this.event = event;
	}

	/**
	 * @return the Composite Event passed into the constructor.
	 */
	public BaseCompositeEvent getCompositeEvent()
	{
		return event;
	}
}
