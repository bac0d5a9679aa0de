package com.fensanix.generic.util;

/**
 * Receives the notifications of an Observable.
 */
public interface Observer
{
	/**
	 * Called when observable notifies its observers; parameter is what it passed (may be null).
	 */
	public void update(Observable observable, Object parameter);
}
