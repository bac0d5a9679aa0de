package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Coordinate;

/**
 * Limits where the point dragged by an interaction item (a resize handle) may go.
 */
public interface InteractionItemRestriction {

	/**
	 * Corrects in place the new location c (in the item's coordinate space).
	 */
	public void validate(Coordinate c);
}
