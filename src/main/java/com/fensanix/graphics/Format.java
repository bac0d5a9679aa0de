package com.fensanix.graphics;

/**
 * Base of the immutable drawing formats (paint, stroke, font, marker). A format is described
 * completely by its canonical description, which FormatPool parses back into an equal format;
 * two formats are equal when they are of the same class and their descriptions are equal.
 */
public abstract class Format {

	/** The canonical description; the constructor of each subclass sets it. */
	String description;
	private Object[] formatData;

	/**
	 * Returns the canonical description, a text FormatPool parses back into an equal format.
	 */
	public String getCanonicalDescription() {
		return description;
	}

	/**
	 * Returns the format's values as an array in the layout the renderers and devices read (see
	 * createFormatData of the subclasses), made once; callers must not change it.
	 */
	public Object[] getFormatData() {
		// The array is built on the first call and kept, so later calls return the same array.
		if (formatData == null) {
			formatData = createFormatData();
		}
		return formatData;
	}

	/** Returns a new array of the format's values, see getFormatData. */
	abstract Object[] createFormatData();

	/** Formats are equal when of the same class with equal canonical descriptions. */
	public boolean equals(Object o) {
		// getClass rather than instanceof, so formats of different classes never match even with
		// equal descriptions. null gives false.
		return o != null && o.getClass() == getClass()
			&& ((Format) o).getCanonicalDescription().equals(getCanonicalDescription());
	}

	/** Hash code of the canonical description. */
	public int hashCode() {
		return getCanonicalDescription().hashCode();
	}

	/** Returns the canonical description. */
	public String toString() {
		return getCanonicalDescription();
	}

	/** Writes an ARGB color as #AARRGGBB. */
	static String colorToString(int argb) {
		// toHexString drops leading zeros: 0x0000FF00 gives "FF00", padded to "0000FF00".
		String hex = Integer.toHexString(argb).toUpperCase();
		while (hex.length() < 8) {
			hex = "0" + hex;
		}
		return "#" + hex;
	}

	/** Reads a color written by colorToString, or a decimal ARGB value. */
	static int parseColor(String s) {
		s = s.trim();
		if (s.startsWith("#")) {
			// Long is needed because "FF000000" exceeds int. The cast keeps the low 32 bits,
			// giving the negative int 0xFF000000.
			return (int) Long.parseLong(s.substring(1), 16);
		}
		return Integer.parseInt(s);
	}

	/**
	 * Returns the comma separated arguments between "name(" and the closing parenthesis of a
	 * description, or null if the description has not this form.
	 */
	static String[] arguments(String description, String name) {
		if (description == null) {
			return null;
		}
		String d = description.trim();
		// No blank may stand between name and "(".
		if (!d.startsWith(name + "(") || !d.endsWith(")")) {
			return null;
		}
		String inner = d.substring(name.length() + 1, d.length() - 1);
		java.util.List parts = new java.util.ArrayList();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < inner.length(); i++) {
			char c = inner.charAt(i);
			// Commas inside nested parentheses do not split, so an argument such as "Color(1,2)"
			// stays whole.
			if (c == '(') depth++;
			else if (c == ')') depth--;
			else if (c == ',' && depth == 0) {
				parts.add(inner.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The last part is always added, so "Font()" yields one empty string.
		parts.add(inner.substring(start).trim());
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	/** Reads "true" or "false", anything else is an error. */
	static boolean parseBoolean(String s) {
		// Matching is case-sensitive: "TRUE" is rejected.
		if ("true".equals(s)) return true;
		if ("false".equals(s)) return false;
		// NumberFormatException lets callers such as FontFormat.parse catch this together with
		// number errors.
		throw new NumberFormatException("not a boolean: " + s);
	}
}
