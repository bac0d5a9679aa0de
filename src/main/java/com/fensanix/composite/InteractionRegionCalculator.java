package com.fensanix.composite;

import com.fensanix.graphics.Boundary;

/**
 * An interface to provide methods to calculate interaction regions
 * for composites.
 */
public interface InteractionRegionCalculator {
	
	/**
	 * Returns the region in which the composite reacts to interaction.
	 */
	public Boundary calculateRegion();	

}
