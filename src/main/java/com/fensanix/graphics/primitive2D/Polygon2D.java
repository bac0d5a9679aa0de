package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.render.RenderingData;

/**
 * A closed shape through points: segment i runs from point i to point i+1 and the last one back
 * to point 0, straight without segment types, else as in Polyline2D (0 straight, 1 Bezier with
 * the reference coordinates 2i and 2i+1, 2 spline). Attributes: "Border" (stroke) and "Fill"
 * (paint).
 */
public class Polygon2D extends Primitive {

	private Coordinate[] coordinates;
	private int[] segmentTypes;
	private Coordinate[] referenceCoordinates;

	/**
	 * Creates a polygon through the points with a black border and a white fill.
	 */
	public Polygon2D(Coordinate[] coordinates) {
		stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		paint = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
		// Copied so that later changes to the caller's array do not move the polygon.
		this.coordinates = Shape2D.copy(coordinates);
	}

	/**
	 * Creates a polygon through the points (x values and y values of the same index).
	 */
	public Polygon2D(int[] xs, int[] ys) {
		this(Shape2D.coordinates(xs, ys));
	}

	/**
	 * Creates a polygon through the points with reference coordinates and segment types.
	 */
	public Polygon2D(int[] xs, int[] ys, int[] referenceXs, int[] referenceYs, int[] segmentTypes) {
		this(Shape2D.coordinates(xs, ys));
		// Two reference coordinates per segment: segment i uses 2i and 2i+1, so the closing
		// segment of n points uses 2n-2 and 2n-1.
		this.referenceCoordinates = Shape2D.coordinates(referenceXs, referenceYs);
		this.segmentTypes = segmentTypes == null ? null : (int[]) segmentTypes.clone();
	}

	/**
	 * Creates a copy of another polygon.
	 */
	protected Polygon2D(Polygon2D other) {
		super(other);
		copyFrom(other);
	}

	/** {@inheritDoc} */
	public Primitive deepCopy() {
		return new Polygon2D(this);
	}

	/** Returns the number of points. */
	public int getCoordinateCount() {
		return coordinates.length;
	}

	/** Returns a copy of point i. */
	public Coordinate getCoordinateAt(int index) {
		return new Coordinate(coordinates[index]);
	}

	/** Returns copies of the points. */
	public Coordinate[] getCoordinates() {
		return Shape2D.copy(coordinates);
	}

	/** Sets the points. */
	public void setCoordinates(Coordinate[] coordinates) {
		this.coordinates = Shape2D.copy(coordinates);
	}

	/** Returns the segment types, or null if all segments are straight. */
	public int[] getSegmentTypes() {
		// A copy, so callers cannot change the types in place.
		return segmentTypes == null ? null : (int[]) segmentTypes.clone();
	}

	/** Sets the segment types (one per point, the last for the closing segment), or null. */
	public void setSegmentTypes(int[] segmentTypes) {
		this.segmentTypes = segmentTypes == null ? null : (int[]) segmentTypes.clone();
	}

	/** Returns copies of the reference coordinates, or null. */
	public Coordinate[] getReferenceCoordinates() {
		return Shape2D.copy(referenceCoordinates);
	}

	/** Sets the reference coordinates (two per segment), or null. */
	public void setReferenceCoordinates(Coordinate[] referenceCoordinates) {
		this.referenceCoordinates = Shape2D.copy(referenceCoordinates);
	}

	/** {@inheritDoc} */
	public Boundary getBoundingBox() {
		// The flag true marks the shape as closed, unlike Polyline2D, which passes false.
		return Shape2D.bounds(coordinates, segmentTypes, referenceCoordinates, true);
	}

	/** {@inheritDoc} */
	public RenderingData getRenderingData(Transform2D transform) {
		return createRenderingData(RenderingData.TYPE_AREA, Shape2D.path(coordinates, segmentTypes, referenceCoordinates, true),
				transform);
	}

	/** {@inheritDoc} */
	protected void copyFrom(Primitive primitive) {
		Polygon2D other = (Polygon2D) primitive;
		// The getters return copies, so the two polygons share no arrays afterwards.
		coordinates = other.getCoordinates();
		segmentTypes = other.getSegmentTypes();
		referenceCoordinates = other.getReferenceCoordinates();
	}
}
