package com.fensanix.graphics;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses canonical format descriptions into formats and pools them, so that equal formats are
 * shared as one instance.
 */
public final class FormatPool {

	/**
	 * Keyed by canonical description. It is only touched through the synchronized methods, so the
	 * class lock guards it.
	 */
	private static final Map pool = new HashMap();

	private FormatPool() {
	}

	/**
	 * Returns the pooled format equal to the given one, adding the given one if there is none.
	 */
	static synchronized Format pool(Format format) {
		// Lookup and put run under one lock. The first format pooled for a description is the
		// instance every later caller gets.
		Format pooled = (Format) pool.get(format.getCanonicalDescription());
		if (pooled == null) {
			pool.put(format.getCanonicalDescription(), format);
			pooled = format;
		}
		return pooled;
	}

	private static synchronized Format lookup(String description) {
		return (Format) pool.get(description);
	}

	/**
	 * Returns the paint format of a description made by PaintFormat.getCanonicalDescription.
	 * @throws PaintFormatParseException if the description is malformed
	 */
	public static PaintFormat parsePaintFormat(String description) throws PaintFormatParseException {
		// Lookup and pool are separate locked calls, so two threads may both parse the same text.
		// pool still hands both the one shared instance.
		Format f = lookup(description);
		if (f instanceof PaintFormat) {
			return (PaintFormat) f;
		}
		// parse returns null for malformed text, and that null is turned into the checked
		// exception here.
		PaintFormat p = PaintFormat.parse(description);
		if (p == null) {
			throw new PaintFormatParseException("not a paint format: " + description);
		}
		return (PaintFormat) pool(p);
	}

	/**
	 * Returns the stroke format of a description made by StrokeFormat.getCanonicalDescription.
	 * @throws StrokeFormatParseException if the description is malformed
	 */
	public static StrokeFormat parseStrokeFormat(String description) throws StrokeFormatParseException {
		Format f = lookup(description);
		if (f instanceof StrokeFormat) {
			return (StrokeFormat) f;
		}
		StrokeFormat s = StrokeFormat.parse(description);
		if (s == null) {
			throw new StrokeFormatParseException("not a stroke format: " + description);
		}
		return (StrokeFormat) pool(s);
	}

	/**
	 * Returns the font format of a description made by FontFormat.getCanonicalDescription.
	 * @throws FontFormatParseException if the description is malformed
	 */
	public static FontFormat parseFontFormat(String description) throws FontFormatParseException {
		Format f = lookup(description);
		if (f instanceof FontFormat) {
			return (FontFormat) f;
		}
		FontFormat ff = FontFormat.parse(description);
		if (ff == null) {
			throw new FontFormatParseException("not a font format: " + description);
		}
		return (FontFormat) pool(ff);
	}
}
