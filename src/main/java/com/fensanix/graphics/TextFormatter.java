package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

/**
 * The text settings of a label: its text and font, margins, the line length available for the
 * text, the wrap and shortening mode bits (see TextOperations: 1 shortening, 2 word wrap,
 * 4 first-word character wrap, 8 keep first character) and the label's local transform. It
 * breaks the text into lines and gives the label's preferred size.
 * <p>
 * Lengths (line length, margins, preferred size) are in the label's own units. The font size is
 * in pixels at view scale 1 when fontunit is 0, else in the label's own units.
 */
public class TextFormatter {

	/** The unit of the font size: 0 pixels, otherwise the label's own units. */
	public int fontunit;

	private String text;
	private FontFormat fontFormat;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int mode;
	private int lineLength;
	private Transform2D transform2D;
	private String[] preferredLines;

	/**
	 * Creates a formatter for the text in the font, without margins, modes or line length.
	 */
	public TextFormatter(String text, FontFormat fontFormat) {
		this.text = text;
		this.fontFormat = fontFormat;
	}

	/**
	 * Creates a copy of a formatter.
	 */
	public TextFormatter(TextFormatter tf) {
		// The copy shares the text and the font format object, but gets its own transform, so
		// changing one transform leaves the other alone.
		this(tf.text, tf.fontFormat);
		fontunit = tf.fontunit;
		setMargins(tf.marginLeft, tf.marginTop, tf.marginRight, tf.marginBottom);
		mode = tf.mode;
		lineLength = tf.lineLength;
		transform2D = tf.transform2D == null ? null : new Transform2D(tf.transform2D);
		// The kept lines array is shared with the original, not copied.
		preferredLines = tf.preferredLines;
	}

	/** Returns the text. */
	public String getText() {
		return text;
	}

	/** Sets the text. */
	public void setText(String text) {
		this.text = text;
		// Only text and font changes drop the kept lines. After margin, mode or line length
		// changes, getPreferredLines still returns the lines of the last getLines call.
		preferredLines = null;
	}

	/** Returns the font format. */
	public FontFormat getFontFormat() {
		return fontFormat;
	}

	/** Sets the font format. */
	public void setFontFormat(FontFormat fontFormat) {
		this.fontFormat = fontFormat;
		preferredLines = null;
	}

	/** Sets the four margins. */
	public void setMargins(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	/** Returns the left margin. */
	public int getMarginLeft() {
		return marginLeft;
	}

	/** Returns the top margin. */
	public int getMarginTop() {
		return marginTop;
	}

	/** Returns the right margin. */
	public int getMarginRight() {
		return marginRight;
	}

	/** Returns the bottom margin. */
	public int getMarginBottom() {
		return marginBottom;
	}

	/** Returns the mode bits. */
	public int getMode() {
		return mode;
	}

	/** Sets the mode bits. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Tells whether all the given mode bits are set. */
	public boolean isModeEnabled(int modeBits) {
		// All given bits must be set: with mode 2, isModeEnabled(3) is false. isModeEnabled(0) is
		// always true.
		return (mode & modeBits) == modeBits;
	}

	/** Sets or clears the given mode bits. */
	public void setModeEnabled(int modeBits, boolean enabled) {
		// With mode 3, clearing bit 2 leaves 1.
		mode = enabled ? mode | modeBits : mode & ~modeBits;
	}

	/** Returns the line length (the label's width for the text, margins included). */
	public int getLineLength() {
		return lineLength;
	}

	/** Sets the line length. */
	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	/** Returns the label's local transform, or null. */
	public Transform2D getTransform2D() {
		return transform2D;
	}

	/** Sets the label's local transform (may be null). */
	public void setTransform2D(Transform2D transform2D) {
		this.transform2D = transform2D;
	}

	/**
	 * Returns the text's lines for a label drawn through t (label units to pixels, null for
	 * identity) at the view scale sv, and keeps them as the preferred lines.
	 */
	public String[] getLines(Transform2D t, ScaleValues sv) {
		// no line length: no wrapping; margins wider than the line leave the least width
		double width = 0;
		if (lineLength > 0) {
			// Width is in font size units: line length 100, margins 10 and 10 and 2 units per font
			// unit give 40. Width 0 means no wrapping for computeLines, so the floor stays above
			// zero.
			width = Math.max(1e-9, (lineLength - marginLeft - marginRight) / unitsPerNominalX(t, sv));
		}
		preferredLines = operations().computeLines(fontFormat.getFormatData(), text, width, mode);
		return preferredLines;
	}

	/**
	 * Returns the lines of the last getLines call, or the text's lines split at line breaks if
	 * there was none.
	 */
	public String[] getPreferredLines() {
		if (preferredLines == null) {
			// Width 0 and mode 0 split only at line breaks. The result is not kept.
			return operations().computeLines(fontFormat.getFormatData(), text, 0, 0);
		}
		return preferredLines;
	}

	/**
	 * Returns the height of each line in font size units (ascent, descent and, for several
	 * lines, leading, rounded up).
	 */
	public int[] getLineHeights(String[] lines) {
		int[] heights = new int[lines.length];
		// All lines share one height, and leading is included only when there is more than one
		// line.
		int h = (int) Math.ceil(operations().getLineHeight(fontFormat.getFormatData(), lines.length > 1));
		for (int i = 0; i < heights.length; i++) {
			heights[i] = h;
		}
		return heights;
	}

	/** Returns the sum of the line heights. */
	public int getTextHeight(int[] lineHeights) {
		int sum = 0;
		for (int i = 0; i < lineHeights.length; i++) {
			sum += lineHeights[i];
		}
		return sum;
	}

	/**
	 * Returns the size the label needs for its lines (see getLines) in label units, margins
	 * included.
	 */
	public Size getPreferredSize(Transform2D t, ScaleValues sv) {
		// Calling getLines here also replaces the kept preferred lines.
		String[] lines = getLines(t, sv);
		Object[] data = fontFormat.getFormatData();
		double w = 0;
		for (int i = 0; i < lines.length; i++) {
			w = Math.max(w, operations().getTextWidth(data, lines[i]));
		}
		double h = getTextHeight(getLineHeights(lines));
		// Scaling comes before rounding up, and margins are added after. A width of 30.2 at 2
		// units per font unit gives 61, then margins 5 and 5 give 71.
		return new Size((int) Math.ceil(w * unitsPerNominalX(t, sv)) + marginLeft + marginRight,
			(int) Math.ceil(h * unitsPerNominalY(t, sv)) + marginTop + marginBottom);
	}

	/** Returns the preferred height, see getPreferredSize. */
	public int getPreferredHeight(Transform2D t, ScaleValues sv) {
		return getPreferredSize(t, sv).extensions[1];
	}

	/** Label units per font size unit in x: for pixel fonts the view scale over t's scale. */
	private double unitsPerNominalX(Transform2D t, ScaleValues sv) {
		// A fontunit other than 0 already gives the size in label units, and a null t counts as
		// identity; both give the ratio 1.
		if (fontunit != 0 || t == null) {
			return 1.0;
		}
		double[] m = t.getMatrix33D().matrix;
		// hypot of m[0] and m[3] gives t's scale in x. For example, view scale 2 over a t scale of
		// 4 gives 0.5 label units per font size unit.
		return sv.scales[0] / Math.hypot(m[0], m[3]);
	}

	private double unitsPerNominalY(Transform2D t, ScaleValues sv) {
		if (fontunit != 0 || t == null) {
			return 1.0;
		}
		double[] m = t.getMatrix33D().matrix;
		return sv.scales[1] / Math.hypot(m[1], m[4]);
	}

	private static TextOperations operations() {
		return GraphicConfiguration.getTextOperationsInstance();
	}
}
