package com.fensanix.composite.event;

import com.fensanix.composite.Composite;

/**
 * Basic Composite Event.
 * 
 *  
 *
 */
public interface CompositeEvent extends CompositeRootEvent {
	/**
	 * returns the composite.
	 * @return the composite.
	 */
	public Composite getComposite();
}
