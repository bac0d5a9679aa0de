package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;

import java.util.HashMap;
import java.util.Map;

/**
 * What an InteractionRestriction is asked to correct. Types (the same values an interaction
 * context's act returns): 2 one interactable moved, 3 several interactables moved together
 * (see getInteractable2itemMap), 4 a composite resized through a handle, 5 a line's point or
 * segment moved, 6 several interactables manipulated. For type 4 getBoundingBoxPosition tells
 * the dragged edges: 1 left, 2 right, 4 top, 8 bottom.
 */
public class InteractionRestrictionInfo {

	/**
	 * Fields are final and set only in the constructors, so an info never changes after it is
	 * built.
	 */
	private final BaseInteractable baseInteractable;
	private final InteractionItem item;
	private final Map interactable2item;
	private final int type;

	/**
	 * Describes one interactable acted on through item (the device location and context
	 * transform are not kept: nothing reads them).
	 */
	public InteractionRestrictionInfo(BaseInteractable baseInteractable, InteractionItem item,
			Coordinate location, Transform2D transform, int type) {
		this.baseInteractable = baseInteractable;
		this.item = item;
		// Even a single interactable gets a one-entry map, so getInteractable2itemMap works for
		// both kinds of info.
		this.interactable2item = new HashMap();
		this.interactable2item.put(baseInteractable, item);
		this.type = type;
	}

	/**
	 * Describes several interactables (mapped to their items) acted on together (location and
	 * transform as above).
	 */
	public InteractionRestrictionInfo(Map interactable2item, Coordinate location, Transform2D transform, int type) {
		this.baseInteractable = null;
		this.item = null;
		// The map is kept as given, without a copy, so later changes by the caller show through.
		this.interactable2item = interactable2item;
		this.type = type;
	}

	/** Returns the single interactable, or null for several. */
	public BaseInteractable getBaseInteractable() {
		return baseInteractable;
	}

	/** Returns the item of the single interactable, or null for several. */
	public InteractionItem getItem() {
		return item;
	}

	/** Returns the interactables mapped to their items. */
	public Map getInteractable2itemMap() {
		return interactable2item;
	}

	/** Returns the dragged edges of a handle (1 left, 2 right, 4 top, 8 bottom), 0 for other items. */
	public int getBoundingBoxPosition() {
		// For several interactables item is null, and instanceof fails on null, so the result is
		// 0.
		if (item instanceof HandleInteractionItem) {
			return ((HandleInteractionItem)item).getBoundingBoxPosition();
		}
		return 0;
	}

	/** Returns the type (see the class comment). */
	public int getType() {
		return type;
	}
}
