package com.fensanix.composite.event;

import com.fensanix.composite.BaseComposite;

/**
 * Event for a BaseComposite.
 *  
 *
 */
public interface BaseCompositeEvent extends CompositeRootEvent {
	/**
	 * returns the basecomposite.
	 * @return the basecomposite.
	 */
	public BaseComposite getBaseComposite();
}
