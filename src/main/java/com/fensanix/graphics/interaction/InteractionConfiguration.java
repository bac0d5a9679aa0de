package com.fensanix.graphics.interaction;

/**
 * Global interaction settings: where the resize handles sit relative to a composite's corners
 * and sides (the alignment used when descriptors are built).
 */
public class InteractionConfiguration {

	/** Handles centered on the corners and sides. */
	public static final int SELECTION_MARKER_CENTERED = 0;

	/**
	 * There is one value for the whole program, not one per view. Descriptors already built keep
	 * the alignment they were built with.
	 */
	private static int selectionMarkerAlignment = SELECTION_MARKER_CENTERED;

	/**
	 * No instances are made; the class is used only through its static members.
	 */
	private InteractionConfiguration() {
	}

	/** Returns the selection marker alignment (see setSelectionMarkerAlignment). */
	public static int getSelectionMarkerAlignment() {
		return selectionMarkerAlignment;
	}

	/**
	 * Sets the selection marker alignment: SELECTION_MARKER_CENTERED, 1 (handles inside the
	 * bounding box) or 2 (outside); descriptors built later use it.
	 */
	public static void setSelectionMarkerAlignment(int alignment) {
		selectionMarkerAlignment = alignment;
	}
}
