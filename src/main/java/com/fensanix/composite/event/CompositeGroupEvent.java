/*
 * Event type whose only method returns the composite group it concerns.
 */
package com.fensanix.composite.event;

import com.fensanix.composite.CompositeGroup;

/**
 * Composite Group event
 *
 */
public interface CompositeGroupEvent extends CompositeRootEvent {
	public CompositeGroup getCompositeGroup();
}
