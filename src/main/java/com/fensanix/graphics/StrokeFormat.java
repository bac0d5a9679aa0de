package com.fensanix.graphics;

/**
 * An immutable line format: a style (-1 for no line, 0 solid, positive values dashed styles), a
 * weight, a color (ARGB) and an optional custom dash pattern.
 */
public final class StrokeFormat extends Format {

	/** Solid black line of weight 1. */
	public static final StrokeFormat DEFAULT_STROKE_FORMAT = new StrokeFormat(0, 1, 0xFF000000, null);
	/** No line (style -1). */
	public static final StrokeFormat NULL_STROKE_FORMAT = new StrokeFormat(-1, 1, 0xFF000000, null);

	/**
	 * This array is only handed out as a clone, so callers can't change the default pattern.
	 */
	private static final float[] DEFAULT_PATTERN = { 4f, 4f };

	private final int style;
	private final int weight;
	private final int color;
	private final float[] customPattern;

	/**
	 * Creates a stroke format; customPattern (dash and gap lengths) may be null.
	 */
	public StrokeFormat(int style, int weight, int color, float[] customPattern) {
		this.style = style;
		this.weight = weight;
		this.color = color;
		// The pattern is cloned here and again in getCustomPattern, so no caller can change it
		// after construction.
		this.customPattern = customPattern == null ? null : (float[]) customPattern.clone();
		description = getCanonicalDescription(style, weight, color, customPattern);
	}

	/**
	 * Returns the canonical description Stroke(style,weight,#color).
	 */
	public static String getCanonicalDescription(int style, int weight, int color) {
		return getCanonicalDescription(style, weight, color, null);
	}

	/**
	 * Returns the canonical description Stroke(style,weight,#color[,pattern]) where the custom
	 * pattern, if not null, is written as its lengths separated by blanks.
	 */
	public static String getCanonicalDescription(int style, int weight, int color, float[] customPattern) {
		StringBuffer sb = new StringBuffer("Stroke(");
		sb.append(style).append(',').append(weight).append(',').append(colorToString(color));
		if (customPattern != null) {
			sb.append(',');
			for (int i = 0; i < customPattern.length; i++) {
				if (i > 0) sb.append(' ');
				// Each length is written as a float, for example 4.0, which parsePattern reads
				// back with Float.parseFloat.
				sb.append(customPattern[i]);
			}
		}
		return sb.append(')').toString();
	}

	/** Reads a description of getCanonicalDescription back; null if it is malformed. */
	static StrokeFormat parse(String description) {
		String[] a = arguments(description, "Stroke");
		// Three arguments mean no pattern and four mean a pattern; any other count is malformed.
		if (a == null || a.length < 3 || a.length > 4) {
			return null;
		}
		try {
			float[] pattern = a.length == 4 ? parsePattern(a[3]) : null;
			return new StrokeFormat(Integer.parseInt(a[0]), Integer.parseInt(a[1]), parseColor(a[2]), pattern);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Reads a pattern written as lengths separated by blanks. */
	static float[] parsePattern(String s) {
		java.util.StringTokenizer t = new java.util.StringTokenizer(s, " ");
		// Runs of blanks count as one separator. An empty string gives a zero-length pattern, not
		// null.
		float[] p = new float[t.countTokens()];
		for (int i = 0; i < p.length; i++) {
			p[i] = Float.parseFloat(t.nextToken());
		}
		return p;
	}

	/** Returns the dash pattern used for custom styles that carry no pattern of their own. */
	public static float[] getDefaultPattern() {
		return (float[]) DEFAULT_PATTERN.clone();
	}

	/**
	 * Returns {visible (Boolean, style != -1), weight, style, color (Integers), custom pattern
	 * (float[] or null), default pattern (float[])}.
	 */
	Object[] createFormatData() {
		// visible is false only for style -1; every other style, including unknown ones, counts as
		// visible.
		return new Object[] { Boolean.valueOf(style != -1), new Integer(weight), new Integer(style),
			new Integer(color), getCustomPattern(), getDefaultPattern() };
	}

	/** Returns the style; -1 means no line. */
	public int getStyle() {
		return style;
	}

	/** Returns the weight (line width). */
	public int getWeight() {
		return weight;
	}

	/** Returns the color (ARGB). */
	public int getColor() {
		return color;
	}

	/** Returns a copy of the custom dash pattern, or null. */
	public float[] getCustomPattern() {
		return customPattern == null ? null : (float[]) customPattern.clone();
	}
}
