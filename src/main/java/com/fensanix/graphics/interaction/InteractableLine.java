package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Coordinate;

/**
 * A line interactable: it tells the points an interaction would give it.
 */
public interface InteractableLine extends BaseInteractable {

	/** Returns the points the current interaction item would give for the info's location. */
	public Coordinate[] calculateCoordinates(InteractionInfo interactionInfo);
}
