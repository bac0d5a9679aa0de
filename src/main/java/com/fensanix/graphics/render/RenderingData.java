package com.fensanix.graphics.render;

import java.util.HashMap;

/**
 * What the renderer draws for a primitive, as values under keys: the kind of primitive, its
 * shape in device coordinates, the format data of its paint and stroke, the markers at the ends
 * of a line and the text of a label. A value may be set to null to leave that part undrawn.
 */
public class RenderingData extends HashMap {

	/** Key of the kind of primitive (Integer): TYPE_AREA, TYPE_LINE or TYPE_LABEL. */
	public static final String KEY_TYPE = "type";
	/** Key of the shape in device coordinates (java.awt.Shape). */
	public static final String KEY_SHAPE = "shape";
	/** Key of the format data of the fill (Object[] of PaintFormat.getFormatData). */
	public static final String KEY_PAINT = "paint";
	/** Key of the format data of the stroke (Object[] of StrokeFormat.getFormatData). */
	public static final String KEY_STROKE = "stroke";
	/**
	 * Key of the text of a label (Object[]): {text formatter (TextFormatter), transform from the
	 * label to the device (Transform2D), label box (Boundary), horizontal and vertical alignment
	 * (Integers), clipping (Boolean), text background paint data (Object[] or null)}.
	 */
	public static final String KEY_TEXT = "text";
	/**
	 * Key of the marker at the start of a line (Object[]): {marker format data (Object[]), end
	 * point x, end point y, neighbour point x, neighbour point y (Doubles, device coordinates)}.
	 */
	public static final String KEY_MARKER_BEGIN = "marker_begin";
	/** Key of the marker at the end of a line, laid out as KEY_MARKER_BEGIN. */
	public static final String KEY_MARKER_END = "marker_end";

	/** A closed shape that is filled and outlined. */
	public static final int TYPE_AREA = 0;
	/** An open line, outlined only, with markers at its ends. */
	public static final int TYPE_LINE = 1;
	/** A label: a box filled and outlined, with text in it. */
	public static final int TYPE_LABEL = 2;
}
