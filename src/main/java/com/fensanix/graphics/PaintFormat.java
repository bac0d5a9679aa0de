package com.fensanix.graphics;

/**
 * An immutable fill format: a style (-1 for no fill, 0 solid, other values gradient or pattern
 * fills), a foreground and a background color (ARGB), gradient and pattern types, an optional
 * texture key and a transparency in percent that applies when the transparent flag is set.
 */
public final class PaintFormat extends Format {

	/** White solid fill. */
	public static final PaintFormat DEFAULT_PAINT_FORMAT_WHITE = new PaintFormat(0, 0xFFFFFFFF, 0xFF000000, 0, 0, null, 50, false);
	/** Black solid fill. */
	public static final PaintFormat DEFAULT_PAINT_FORMAT_BLACK = new PaintFormat(0, 0xFF000000, 0xFFFFFFFF, 0, 0, null, 50, false);
	/** No fill (style -1). */
	public static final PaintFormat DEFAULT_PAINT_FORMAT_NULL = new PaintFormat(-1, 0xFFFFFFFF, 0xFF000000, 0, 0, null, 50, false);

	private final int style;
	private final int color;
	private final int background;
	private final int gradientType;
	private final int patternType;
	private final String textureKey;
	private final int transparency;
	private final boolean transparent;

	/**
	 * Creates a paint format; textureKey may be null.
	 */
	public PaintFormat(int style, int color, int background, int gradientType, int patternType,
			String textureKey, int transparency, boolean transparent) {
		this.style = style;
		this.color = color;
		this.background = background;
		this.gradientType = gradientType;
		this.patternType = patternType;
		this.textureKey = textureKey;
		this.transparency = transparency;
		this.transparent = transparent;
		// The description without texture is built first. A texture key then goes in as an eighth
		// argument inside the parentheses. For example "Paint(0,f,b,0,0,50,false)" with key "wood"
		// becomes "Paint(0,f,b,0,0,50,false,wood)".
		String d = getCanonicalDescription(style, color, background, gradientType, patternType, transparency, transparent);
		description = textureKey == null ? d : d.substring(0, d.length() - 1) + "," + textureKey + ")";
	}

	/**
	 * Returns the canonical description of a paint format without texture, as
	 * Paint(style,#foreground,#background,gradientType,patternType,transparency,transparent).
	 */
	public static String getCanonicalDescription(int style, int color, int background, int gradientType,
			int patternType, int transparency, boolean transparent) {
		return "Paint(" + style + "," + colorToString(color) + "," + colorToString(background) + ","
			+ gradientType + "," + patternType + "," + transparency + "," + transparent + ")";
	}

	/** Reads a description of getCanonicalDescription back; null if it is malformed. */
	static PaintFormat parse(String description) {
		String[] a = arguments(description, "Paint");
		// Seven arguments mean no texture; eight mean a texture key in last place.
		if (a == null || a.length < 7 || a.length > 8) {
			return null;
		}
		try {
			// The description order is style, colors, gradient, pattern, transparency,
			// transparent, key. The constructor wants the key before transparency, hence the index
			// order 7, 5, 6.
			return new PaintFormat(Integer.parseInt(a[0]), parseColor(a[1]), parseColor(a[2]),
				Integer.parseInt(a[3]), Integer.parseInt(a[4]), a.length == 8 ? a[7] : null,
				Integer.parseInt(a[5]), parseBoolean(a[6]));
		} catch (NumberFormatException e) {
			// Bad numbers give null like a bad shape. FormatPool turns both into
			// PaintFormatParseException.
			return null;
		}
	}

	/**
	 * Returns {visible (Boolean, style != -1), style, foreground color, background color,
	 * gradient type, pattern type (Integers), texture key (String or null), transparency
	 * (Integer), transparent (Boolean)}.
	 */
	Object[] createFormatData() {
		// Visible is false only for style -1. All other styles count as a fill.
		return new Object[] { Boolean.valueOf(style != -1), new Integer(style), new Integer(color),
			new Integer(background), new Integer(gradientType), new Integer(patternType), textureKey,
			new Integer(transparency), Boolean.valueOf(transparent) };
	}

	/** Returns the style; -1 means no fill. */
	public int getStyle() {
		return style;
	}

	/** Returns the foreground color (ARGB). */
	public int getColor() {
		return color;
	}

	/** Returns the background color (ARGB). */
	public int getBackground() {
		return background;
	}

	/** Returns the gradient type. */
	public int getGradientType() {
		return gradientType;
	}

	/** Returns the pattern type. */
	public int getPatternType() {
		return patternType;
	}

	/** Returns the texture key, or null. */
	public String getTextureKey() {
		return textureKey;
	}

	/** Returns the transparency in percent (0 opaque, 100 invisible). */
	public int getTransparency() {
		return transparency;
	}

	/** Tells whether the transparency applies. */
	public boolean getTransparent() {
		return transparent;
	}
}
