/*
 * Keeps observers in a list and a changed flag under this object's lock; setChanged marks a
 * change, and notifyObservers calls each observer's update only while marked, clearing the mark so
 * a repeat call does nothing.
 */
package com.fensanix.generic.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Default Observable: keeps its observers in order of addition and notifies them in that order.
 */
public class DefaultObservable implements Observable
{
	private final List observers = new ArrayList();
	private boolean changed;

	public synchronized void addObserver(Observer observer)
	{
		if (observer == null) {
			throw new NullPointerException("observer");
		}
		// Duplicates, judged by equals, are skipped, so each observer gets one update per round.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void deleteObserver(Observer observer)
	{
		observers.remove(observer);
	}

	public synchronized void deleteObservers()
	{
		observers.clear();
	}

	public void notifyObservers()
	{
		notifyObservers(null);
	}

	public void notifyObservers(Object parameter)
	{
		Object[] current;
		// The list is copied under the lock but updates run outside it, so observers added or
		// removed during update count from the next round.
		synchronized (this) {
			if (!changed) {
				return;
			}
			changed = false;
			current = observers.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			((Observer) current[i]).update(this, parameter);
		}
	}

	public synchronized void setChanged()
	{
		changed = true;
	}

	public synchronized void clearChanged()
	{
		changed = false;
	}

	/**
	 * Returns a read-only snapshot of the observers.
	 */
	public synchronized Collection getObservers()
	{
		return Collections.unmodifiableList(new ArrayList(observers));
	}
}
