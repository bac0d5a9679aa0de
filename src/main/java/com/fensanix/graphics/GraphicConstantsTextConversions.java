package com.fensanix.graphics;

/**
 * Conversions between graphic constants and their persisted names.
 */
public final class GraphicConstantsTextConversions {

	/**
	 * Cursor names; the cursor constant is the index plus one (1 Default ... 14 Move), i.e. the
	 * java.awt.Cursor type plus one.
	 */
	private static final String[] CURSORS = { "Default", "Crosshair", "Text", "Wait", "SWResize",
		"SEResize", "NWResize", "NEResize", "NResize", "SResize", "WResize", "EResize", "Hand", "Move" };

	private GraphicConstantsTextConversions() {
	}

	/**
	 * Returns the name of a cursor constant; constants without a name are written as their
	 * number.
	 */
	public static String cursor2String(int cursor) {
		// For example, 13 gives CURSORS[12], "Hand". 0, negative numbers and 15 and above are
		// written as digits.
		if (cursor >= 1 && cursor <= CURSORS.length) {
			return CURSORS[cursor - 1];
		}
		return String.valueOf(cursor);
	}

	/**
	 * Returns the cursor constant of a name (case ignored) or of a number written by
	 * cursor2String.
	 * @throws IllegalArgumentException for an unknown name
	 */
	public static int cursor2Constant(String name) {
		// Throws NullPointerException for null. Blanks are trimmed before both the name match and
		// the number parse, so " hand " gives 13.
		String n = name.trim();
		for (int i = 0; i < CURSORS.length; i++) {
			if (CURSORS[i].equalsIgnoreCase(n)) {
				return i + 1;
			}
		}
		try {
			// Any integer is accepted unchecked, so numbers written by cursor2String read back
			// unchanged.
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Unknown cursor: " + name);
		}
	}
}
