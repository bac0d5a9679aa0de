package com.fensanix.graphics.interaction;

/**
 * Global interaction settings: where the resize handles sit relative to a composite's corners
 * and sides (the alignment used when descriptors are built).
 */
public class InteractionConfiguration {

	/** Handles centered on the corners and sides. */
	public static final int SELECTION_MARKER_CENTERED = 0;
	/** Handles inside the bounding box. */
	public static final int SELECTION_MARKER_INNER = 1;
	/** Handles outside the bounding box. */
	public static final int SELECTION_MARKER_OUTER = 2;

	private static int selectionMarkerAlignment = SELECTION_MARKER_CENTERED;

	private InteractionConfiguration() {
	}

	/** Returns the selection marker alignment (SELECTION_MARKER_*). */
	public static int getSelectionMarkerAlignment() {
		return selectionMarkerAlignment;
	}

	/** Sets the selection marker alignment (SELECTION_MARKER_*); descriptors built later use it. */
	public static void setSelectionMarkerAlignment(int alignment) {
		selectionMarkerAlignment = alignment;
	}
}
