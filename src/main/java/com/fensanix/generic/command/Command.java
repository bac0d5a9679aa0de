package com.fensanix.generic.command;

/**
 * An action that can be bound, e.g. to a key stroke.
 */
public interface Command
{
	/**
	 * @return true iff the command may be performed now
	 */
	public boolean isEnabled();

	/**
	 * Performs the command.
	 * @param argument what the command works on, or null
	 */
	public void perform(Object argument);
}
