package com.fensanix.composite.event;

/**
 * Root event interface.
 * 
 * 
 */
public interface CompositeRootEvent {
	//just here so that the events have a root class
}
