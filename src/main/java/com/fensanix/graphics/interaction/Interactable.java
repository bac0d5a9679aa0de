package com.fensanix.graphics.interaction;

import com.fensanix.graphics.BoundingBox;

/**
 * A rectangular interactable (a composite): it can also be resized, and tells the bounding box
 * an interaction would give it.
 */
public interface Interactable extends BaseInteractable {

	/** Returns whether this can be resized. */
	public boolean isResizable();

	/** Sets whether this can be resized. */
	public void setResizable(boolean resizable);

	/** Returns the bounding box the current interaction item would give for the info's location. */
	public BoundingBox calculateBoundingBox(InteractionInfo interactionInfo);
}
