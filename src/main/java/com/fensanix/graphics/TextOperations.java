package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures text with java.awt font metrics (no screen needed) and breaks text into lines.
 * Fonts are given as font format data (see FontFormat.getFormatData) and measured at their
 * nominal size, so results are in the units the font size is given in.
 */
public class TextOperations {

	/** Mode bit: lines too long are shortened and end with "...". */
	public static final int MODE_SHORTENING = 1;
	/** Mode bit: text is wrapped at blanks to fit the line length. */
	public static final int MODE_WORDWRAP = 2;
	/** Mode bit: a word longer than a line is broken between characters. */
	public static final int MODE_FIRSTWORDCHARACTERWRAP = 4;
	/** Mode bit: shortening keeps at least the first character. */
	public static final int MODE_KEEPFIRSTCHARACTER = 8;

	private static final String ELLIPSIS = "...";

	/**
	 * Identity transform with antialiasing and fractional metrics on, so widths are not rounded to
	 * whole pixels; Device measures with the same flags and AWTDevice draws with fractional
	 * metrics.
	 */
	private final FontRenderContext frc = new FontRenderContext(null, true, true);
	/**
	 * Keyed by Arrays.asList(fontData), so equal data arrays share one font; the key is a view
	 * backed by the caller's array, which therefore must not change afterwards. Entries are never
	 * removed.
	 */
	private final Map fonts = new HashMap();

	/**
	 * Creates text operations.
	 */
	public TextOperations() {
	}

	/**
	 * Returns the AWT font of font format data at its nominal size (weights from 600 on are
	 * bold).
	 */
	public synchronized Font getFont(Object[] fontData) {
		// Synchronized because the HashMap is shared by every caller of this instance.
		Font font = (Font) fonts.get(java.util.Arrays.asList(fontData));
		if (font == null) {
			int size = ((Integer) fontData[1]).intValue();
			int weight = ((Integer) fontData[2]).intValue();
			int style = (weight >= 600 ? Font.BOLD : Font.PLAIN)
				| (((Boolean) fontData[5]).booleanValue() ? Font.ITALIC : Font.PLAIN);
			// The font is made at size 1 and derived to the float size; sizes below 1, including 0
			// and negatives, become 1.
			font = new Font((String) fontData[3], style, 1).deriveFont((float) Math.max(1, size));
			fonts.put(java.util.Arrays.asList(fontData), font);
		}
		return font;
	}

	/**
	 * Returns the width of a text in the font at its nominal size.
	 */
	public double getTextWidth(Object[] fontData, String text) {
		// Empty text returns 0 without looking up or creating the font.
		if (text.length() == 0) {
			return 0;
		}
		return getFont(fontData).getStringBounds(text, frc).getWidth();
	}

	/**
	 * Returns the height of a line in the font at its nominal size: ascent plus descent, plus
	 * the leading if the line is one of several.
	 */
	public double getLineHeight(Object[] fontData, boolean multiLine) {
		LineMetrics lm = getFont(fontData).getLineMetrics("Xg", frc);
		return lm.getAscent() + lm.getDescent() + (multiLine ? lm.getLeading() : 0);
	}

	/**
	 * Breaks text into lines: at line breaks, then per the mode bits (word wrap, character wrap
	 * of overlong words, shortening) for the given width in nominal font units. A width of 0 or
	 * less disables wrapping and shortening.
	 */
	public String[] computeLines(Object[] fontData, String text, double width, int mode) {
		List lines = new ArrayList();
		// A limit of -1 keeps trailing empty parts, so "a\n" gives the lines "a" and "". "\r\n" is
		// tried first so it counts as one break; null text gives one empty line.
		String[] paragraphs = (text == null ? "" : text).split("\r\n|\r|\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			if (width > 0 && (mode & MODE_WORDWRAP) != 0) {
				wrap(fontData, paragraphs[p], width, (mode & MODE_FIRSTWORDCHARACTERWRAP) != 0, lines);
			} else {
				lines.add(paragraphs[p]);
			}
		}
		// Shortening runs after wrapping, so it only cuts lines still too wide, such as a single
		// long word when character wrap is off.
		if (width > 0 && (mode & MODE_SHORTENING) != 0) {
			for (int i = 0; i < lines.size(); i++) {
				lines.set(i, shorten(fontData, (String) lines.get(i), width, (mode & MODE_KEEPFIRSTCHARACTER) != 0));
			}
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}

	private void wrap(Object[] fontData, String paragraph, double width, boolean charWrap, List lines) {
		// Splitting on single blanks with -1 keeps empty words, so runs of blanks survive: "a  b"
		// gives "a", "", "b" and joins back to "a  b".
		String[] words = paragraph.split(" ", -1);
		String line = null;
		for (int i = 0; i < words.length; i++) {
			String candidate = line == null ? words[i] : line + " " + words[i];
			// The first word of a line is always taken, even when it is wider than width, so
			// wrapping never emits an empty line for it.
			if (line != null && getTextWidth(fontData, candidate) > width) {
				lines.add(line);
				line = words[i];
			} else {
				line = candidate;
			}
			// an overlong word starting a line is broken between characters
			while (charWrap && getTextWidth(fontData, line) > width && line.length() > 1) {
				int n = fit(fontData, line, width);
				lines.add(line.substring(0, n));
				line = line.substring(n);
			}
		}
		// The last line is always added, so an empty paragraph still yields one empty line.
		lines.add(line == null ? "" : line);
	}

	/** Returns how many leading characters fit the width, at least one. */
	private int fit(Object[] fontData, String s, double width) {
		int n = 1;
		while (n < s.length() && getTextWidth(fontData, s.substring(0, n + 1)) <= width) {
			n++;
		}
		return n;
	}

	private String shorten(Object[] fontData, String line, double width, boolean keepFirst) {
		if (getTextWidth(fontData, line) <= width) {
			return line;
		}
		for (int n = line.length() - 1; n > 0; n--) {
			String s = line.substring(0, n) + ELLIPSIS;
			if (getTextWidth(fontData, s) <= width) {
				return s;
			}
		}
		// Even one character plus "..." is too wide here; the result may still exceed width.
		return keepFirst && line.length() > 0 ? line.substring(0, 1) + ELLIPSIS : ELLIPSIS;
	}

	/**
	 * Returns the box of one line of text placed in box: the text's nominal width and height
	 * are scaled by scaleX and scaleY and divided by the scale of t (t maps box units to
	 * pixels), and the result is aligned by alignment = {vertical, horizontal} (0 center,
	 * 1 left, 2 right, 3 top, 4 bottom). multiLine adds the leading to the height.
	 */
	public BoundingBox computeBoundingBox(Object[] fontData, BoundingBox box, Transform2D t, String line,
			int[] alignment, double scaleX, double scaleY, boolean multiLine) {
		// Only m[0] and m[4] are used as the scale of t; abs keeps a mirrored axis from giving a
		// negative size. Width 50, scaleX 2, m[0] 4 gives w 25.
		double[] m = t.getMatrix33D().matrix;
		double w = getTextWidth(fontData, line) * scaleX / Math.abs(m[0]);
		double h = getLineHeight(fontData, multiLine) * scaleY / Math.abs(m[4]);
		double x;
		switch (alignment[1]) {
			case 1: x = box.coordsX[0]; break;
			case 2: x = box.coordsX[1] - w; break;
			default: x = box.getCenterX() - w / 2.0;
		}
		double y;
		switch (alignment[0]) {
			case 3: y = box.coordsY[0]; break;
			case 4: y = box.coordsY[1] - h; break;
			default: y = box.getCenterY() - h / 2.0;
		}
		// Floor and ceil make the integer box enclose the text: x 10.4 and w 5.2 give left 10 and
		// right 16.
		int left = (int) Math.floor(x);
		int top = (int) Math.floor(y);
		return new BoundingBox(left, top, (int) Math.ceil(x + w), (int) Math.ceil(y + h));
	}
}
