package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;

/**
 * What Line2D and Polyline2D share: a marker at each end (none at first) and the attributes
 * "Stroke", "MarkerBegin" and "MarkerEnd".
 */
abstract class AbstractLine2D extends Primitive {

	/**
	 * Markers start as Shape2D.NO_MARKER rather than null.
	 */
	private MarkerFormat markerBegin = Shape2D.NO_MARKER;
	private MarkerFormat markerEnd = Shape2D.NO_MARKER;

	/**
	 * Creates a line without formats and markers.
	 */
	AbstractLine2D() {
	}

	/**
	 * Creates a copy of the formats and info values of another line; subclasses copy the rest
	 * by copyFrom.
	 */
	AbstractLine2D(AbstractLine2D other) {
		// Only the superclass state is copied here; the markers stay NO_MARKER until a subclass
		// calls copyFrom.
		super(other);
	}

	/** Returns "Stroke". */
	protected String getStrokeName() {
		return "Stroke";
	}

	/** Returns the marker at the first point. */
	public MarkerFormat getMarkerBegin() {
		return markerBegin;
	}

	/** Sets the marker at the first point. */
	public void setMarkerBegin(MarkerFormat marker) {
		// The old value is read before assignment, so the change notification carries both values.
		Object old = markerBegin;
		markerBegin = marker;
		changed("MarkerBegin", old, marker);
	}

	/** Returns the marker at the last point. */
	public MarkerFormat getMarkerEnd() {
		return markerEnd;
	}

	/** Sets the marker at the last point. */
	public void setMarkerEnd(MarkerFormat marker) {
		Object old = markerEnd;
		markerEnd = marker;
		changed("MarkerEnd", old, marker);
	}

	/** Takes over the markers; subclasses take over their geometry too. */
	protected void copyFrom(Primitive primitive) {
		AbstractLine2D other = (AbstractLine2D) primitive;
		// Marker formats are shared between the two lines, not copied.
		markerBegin = other.markerBegin;
		markerEnd = other.markerEnd;
	}

	/** {@inheritDoc} */
	protected void collectAttributes(AttributeSet set, boolean tree) {
		// stroke is read from the field directly, and only these three attributes are reported.
		addAttribute(set, tree, "Stroke", stroke, null);
		addAttribute(set, tree, "MarkerBegin", markerBegin, null);
		addAttribute(set, tree, "MarkerEnd", markerEnd, null);
	}

	/** {@inheritDoc} */
	protected void applyAttribute(String name, Object value) {
		// Other attribute names are ignored here.
		if (name.equals("Stroke"))
			setStroke((StrokeFormat) value);
		else if (name.equals("MarkerBegin"))
			setMarkerBegin((MarkerFormat) value);
		else if (name.equals("MarkerEnd"))
			setMarkerEnd((MarkerFormat) value);
	}
}
