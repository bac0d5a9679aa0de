package com.fensanix.composite.event;

/**
 * Event Vetoing Exception
 *  
 *
 */
public class CompositeGroupEventVetoException extends Exception
{
	/**
	 * Holds the vetoed group event as given; it may be null if the caller passed null.
	 */
	private CompositeGroupEvent event;

	/**
	 * Standard Constructor
	 * @param reason     the reason for throwing this Exception
	 * @param event      the CompositeGroupEvent
	 */
	public CompositeGroupEventVetoException(String reason, CompositeGroupEvent event)
	{
		super(reason);
		// Stored so whoever catches the veto can inspect the refused group event.
		this.event=event;
	}

	/**
	 * @return the Composite Group Event passed into the constructor.
	 */
	public CompositeGroupEvent getCompositeGroupEvent()
	{
		return event;
	}
}
