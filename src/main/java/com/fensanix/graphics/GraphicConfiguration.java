package com.fensanix.graphics;

/**
 * Process-wide settings of the graphics layer.
 */
public final class GraphicConfiguration {

	/**
	 * Shared by every caller in the process. A replacement applies to all measurements made after
	 * it.
	 */
	private static TextOperations textOperations = new TextOperations();
	private static boolean useSingleLineCalc = true;

	private GraphicConfiguration() {
	}

	/** Returns the text operations used to measure text. */
	public static TextOperations getTextOperationsInstance() {
		return textOperations;
	}

	/** Replaces the text operations used to measure text. */
	public static void setTextOperationsInstance(TextOperations operations) {
		// The value is stored as given, null included, and the getter returns it unchanged.
		textOperations = operations;
	}

	/**
	 * Tells whether single-line text is measured as one line aligned like the label (true,
	 * the default) rather than as a block of lines.
	 */
	public static boolean isUseSingleLineCalc() {
		return useSingleLineCalc;
	}

	/** Sets whether single-line text is measured as one aligned line. */
	public static void setUseSingleLineCalc(boolean use) {
		useSingleLineCalc = use;
	}
}
