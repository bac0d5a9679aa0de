package com.fensanix.graphics;

/**
 * An immutable line end marker format: a marker type (0 for none), a size, and the stroke and
 * paint it is drawn with (either may be null).
 */
public final class MarkerFormat extends Format {

	private final int type;
	private final int size;
	private final StrokeFormat stroke;
	private final PaintFormat paint;
	private final String description;
	private Object[] formatData;

	/**
	 * Creates a marker format.
	 */
	public MarkerFormat(int type, int size, StrokeFormat stroke, PaintFormat paint) {
		this.type = type;
		this.size = size;
		this.stroke = stroke;
		this.paint = paint;
		this.description = "Marker(" + type + "," + size + ","
			+ (stroke == null ? "null" : stroke.getCanonicalDescription()) + ","
			+ (paint == null ? "null" : paint.getCanonicalDescription()) + ")";
	}

	/** Reads a canonical description back; null if it is malformed. */
	static MarkerFormat parse(String description) {
		String[] a = arguments(description, "Marker");
		if (a == null || a.length != 4) {
			return null;
		}
		try {
			StrokeFormat s = "null".equals(a[2]) ? null : StrokeFormat.parse(a[2]);
			PaintFormat p = "null".equals(a[3]) ? null : PaintFormat.parse(a[3]);
			if ((s == null && !"null".equals(a[2])) || (p == null && !"null".equals(a[3]))) {
				return null;
			}
			return new MarkerFormat(Integer.parseInt(a[0]), Integer.parseInt(a[1]), s, p);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Returns Marker(type,size,stroke description or null,paint description or null). */
	public String getCanonicalDescription() {
		return description;
	}

	/**
	 * Returns {visible (Boolean, type != 0), type, size (Integers), stroke format data and paint
	 * format data (Object[] or null)}.
	 */
	public Object[] getFormatData() {
		if (formatData == null) {
			formatData = new Object[] { Boolean.valueOf(type != 0), new Integer(type), new Integer(size),
				stroke == null ? null : stroke.getFormatData(), paint == null ? null : paint.getFormatData() };
		}
		return formatData;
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
