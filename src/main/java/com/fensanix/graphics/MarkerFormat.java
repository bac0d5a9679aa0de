package com.fensanix.graphics;

/**
 * An immutable line end marker format: a marker type (0 for none), a size, and the stroke and
 * paint it is drawn with (either may be null). Its canonical description is
 * Marker(type,size,stroke description or null,paint description or null).
 */
public final class MarkerFormat extends Format {

	private final int type;
	private final int size;
	private final StrokeFormat stroke;
	private final PaintFormat paint;

	/**
	 * Creates a marker format.
	 */
	public MarkerFormat(int type, int size, StrokeFormat stroke, PaintFormat paint) {
		this.type = type;
		this.size = size;
		this.stroke = stroke;
		this.paint = paint;
		// Built once, from the nested canonical descriptions. Equal markers with equal stroke and
		// paint therefore share one pool key, e.g. "Marker(0,5,null,null)".
		description = "Marker(" + type + "," + size + ","
			+ (stroke == null ? "null" : stroke.getCanonicalDescription()) + ","
			+ (paint == null ? "null" : paint.getCanonicalDescription()) + ")";
	}

	/**
	 * Returns {visible (Boolean, type != 0), type, size (Integers), stroke format data and paint
	 * format data (Object[] or null)}.
	 */
	Object[] createFormatData() {
		// Visible is derived, not stored: type 0 is hidden. Stroke and paint add their own format
		// data, or null when absent.
		return new Object[] { Boolean.valueOf(type != 0), new Integer(type), new Integer(size),
			stroke == null ? null : stroke.getFormatData(), paint == null ? null : paint.getFormatData() };
	}

	/** Returns the marker type. */
	public int getType() {
		return type;
	}

	/** Returns the marker size. */
	public int getSize() {
		return size;
	}

	/** Returns the stroke, or null. */
	public StrokeFormat getStroke() {
		return stroke;
	}

	/** Returns the paint, or null. */
	public PaintFormat getPaint() {
		return paint;
	}
}
