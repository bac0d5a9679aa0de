package com.fensanix.graphics.interaction;

/**
 * A restriction of an interaction as a whole (for instance a snapping grid): after an
 * interaction context moved or resized interactables, it is asked to correct their geometry.
 */
public interface InteractionRestriction {

	/**
	 * Corrects the geometry of the interactables described by info.
	 */
	public void validate(InteractionRestrictionInfo info);
}
