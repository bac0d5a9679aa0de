package com.fensanix.graphics;

/**
 * An immutable font format: size, weight (400 normal, 700 bold), family, color (ARGB) and the
 * italic, underline and strikethrough flags.
 */
public final class FontFormat extends Format {

	/** Dialog, size 12, normal weight, black. */
	public static final FontFormat DEFAULT_FONT_FORMAT = new FontFormat(12, 400, "Dialog", 0xFF000000, false, false, false);

	private final int size;
	private final int weight;
	private final String family;
	private final int color;
	private final boolean italic;
	private final boolean underline;
	private final boolean strikethrough;

	/**
	 * Creates a font format.
	 */
	public FontFormat(int size, int weight, String family, int color, boolean italic, boolean underline,
			boolean strikethrough) {
		this.size = size;
		this.weight = weight;
		this.family = family;
		this.color = color;
		this.italic = italic;
		this.underline = underline;
		this.strikethrough = strikethrough;
		// The description is built once from the final fields. equals and hashCode in Format rely
		// on it being set here.
		description = getCanonicalDescription(size, weight, family, color, italic, underline, strikethrough);
	}

	/**
	 * Returns the canonical description
	 * Font(size,weight,family,#color,italic,underline,strikethrough).
	 */
	public static String getCanonicalDescription(int size, int weight, String family, int color,
			boolean italic, boolean underline, boolean strikethrough) {
		return "Font(" + size + "," + weight + "," + family + "," + colorToString(color) + "," + italic + ","
			+ underline + "," + strikethrough + ")";
	}

	/** Reads a description of getCanonicalDescription back; null if it is malformed. */
	static FontFormat parse(String description) {
		String[] a = arguments(description, "Font");
		// Seven is the least: size, weight, family, color and three flags.
		if (a == null || a.length < 7) {
			return null;
		}
		// a family containing commas was split; the last four and first two parts are fixed
		int n = a.length;
		StringBuffer family = new StringBuffer(a[2]);
		// The family is rebuilt from a[2]..a[n-5]. "Font(12,400,A, B,#FF000000,false,false,false)"
		// has eight parts and gives "A,B", because arguments trims each part.
		for (int i = 3; i < n - 4; i++) {
			family.append(',').append(a[i]);
		}
		try {
			// parseInt, parseColor and parseBoolean all throw NumberFormatException, which becomes
			// null.
			return new FontFormat(Integer.parseInt(a[0]), Integer.parseInt(a[1]), family.toString(),
				parseColor(a[n - 4]), parseBoolean(a[n - 3]), parseBoolean(a[n - 2]), parseBoolean(a[n - 1]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Returns {visible (Boolean.TRUE), size, weight (Integers), family (String), color
	 * (Integer), italic, underline, strikethrough (Booleans)}.
	 */
	Object[] createFormatData() {
		// The entry order is the layout getFormatData hands out. Index 0 is always Boolean.TRUE.
		return new Object[] { Boolean.TRUE, new Integer(size), new Integer(weight), family,
			new Integer(color), Boolean.valueOf(italic), Boolean.valueOf(underline),
			Boolean.valueOf(strikethrough) };
	}

	/** Returns the size. */
	public int getSize() {
		return size;
	}

	/** Returns the weight (400 normal, 700 bold). */
	public int getWeight() {
		return weight;
	}

	/** Returns the family name. */
	public String getFamily() {
		return family;
	}

	/** Returns the color (ARGB). */
	public int getColor() {
		return color;
	}

	/** Tells whether the font is italic. */
	public boolean isItalic() {
		return italic;
	}

	/** Tells whether the text is underlined. */
	public boolean isUnderline() {
		return underline;
	}

	/** Tells whether the text is struck through. */
	public boolean isStrikethrough() {
		return strikethrough;
	}
}
