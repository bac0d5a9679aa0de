package com.fensanix.generic.util;

/**
 * An object that observers can watch: once marked changed, notifyObservers tells every
 * observer and clears the mark.
 */
public interface Observable
{
	/** Adds an observer (once). */
	public void addObserver(Observer observer);

	/** Removes an observer. */
	public void deleteObserver(Observer observer);

	/** Removes all observers. */
	public void deleteObservers();

	/** Notifies the observers with a null parameter if changed. */
	public void notifyObservers();

	/** Notifies the observers with parameter if changed, then clears the changed mark. */
	public void notifyObservers(Object parameter);

	/** Marks this object as changed. */
	public void setChanged();

	/** Clears the changed mark. */
	public void clearChanged();

	/** Returns the registered observers. */
	public java.util.Collection getObservers();
}
