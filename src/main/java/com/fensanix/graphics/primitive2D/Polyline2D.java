package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.render.RenderingData;

import java.util.ArrayList;
import java.util.List;

/**
 * An open line through points. Segment i runs from point i to point i+1; without segment types
 * all segments are straight, else type 0 is straight, 1 a Bezier curve with the reference
 * coordinates 2i and 2i+1 as control points and 2 a spline through the neighbouring points.
 * Markers may be drawn at both ends. Attributes: "Stroke", "MarkerBegin" and "MarkerEnd".
 * <p>
 * The points are kept in two arrays that the interaction items of getInteractionDescriptor share,
 * so moving points keeps the items current; a change of the number of points needs a new
 * descriptor.
 */
public class Polyline2D extends AbstractLine2D {

	/**
	 * Shared with the interaction items of getInteractionDescriptor; replaced only when the number
	 * of points changes.
	 */
	private int[] xs;
	private int[] ys;
	private int[] segmentTypes;
	private Coordinate[] referenceCoordinates;
	private boolean manipulable = true;
	private boolean eachPointInteractionAllowed = true;

	/**
	 * Creates a line of two points at the origin with a black stroke.
	 */
	public Polyline2D() {
		this(new int[] { 0, 0 }, new int[] { 0, 0 });
	}

	/**
	 * Creates a straight line through the points (x values and y values of the same index).
	 */
	public Polyline2D(int[] xs, int[] ys) {
		this(xs, ys, null, null, null);
	}

	/**
	 * Creates a line through the points with reference coordinates (may be null) and segment
	 * types (may be null).
	 */
	public Polyline2D(int[] xs, int[] ys, int[] referenceXs, int[] referenceYs, int[] segmentTypes) {
		stroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
		this.xs = (int[]) xs.clone();
		this.ys = (int[]) ys.clone();
		this.referenceCoordinates = Shape2D.coordinates(referenceXs, referenceYs);
		this.segmentTypes = segmentTypes == null ? null : (int[]) segmentTypes.clone();
	}

	/**
	 * Creates a copy of another line, formats and info values included.
	 */
	public Polyline2D(Polyline2D other) {
		super(other);
		copyFrom(other);
	}

	/** {@inheritDoc} */
	public Primitive deepCopy() {
		return new Polyline2D(this);
	}

	/** Returns the number of points. */
	public int getCoordinateCount() {
		return xs.length;
	}

	/** Returns a copy of point i. */
	public Coordinate getCoordinateAt(int index) {
		return new Coordinate(xs[index], ys[index]);
	}

	/** Moves point i. */
	public void setCoordinateAt(int index, Coordinate coordinate) {
		// Writes into the shared arrays, so the items of an existing descriptor see the move at
		// once.
		xs[index] = coordinate.components[0];
		ys[index] = coordinate.components[1];
	}

	/** Returns copies of the points. */
	public Coordinate[] getCoordinates() {
		return Shape2D.coordinates(xs, ys);
	}

	/**
	 * Sets the points; with the same number of points they are moved in place.
	 */
	public void setCoordinates(Coordinate[] coordinates) {
		// With the same number of points the arrays are kept and filled in place, so existing
		// descriptors stay valid. Otherwise new arrays are made, which the old items no longer
		// see.
		if (coordinates.length != xs.length) {
			xs = new int[coordinates.length];
			ys = new int[coordinates.length];
		}
		for (int i = 0; i < coordinates.length; i++)
			setCoordinateAt(i, coordinates[i]);
	}

	/** Returns the first point. */
	public Coordinate getStartingCoordinate() {
		return getCoordinateAt(0);
	}

	/** Moves the first point. */
	public void setStartingCoordinate(Coordinate coordinate) {
		setCoordinateAt(0, coordinate);
	}

	/** Returns the last point. */
	public Coordinate getEndingCoordinate() {
		return getCoordinateAt(xs.length - 1);
	}

	/** Moves the last point. */
	public void setEndingCoordinate(Coordinate coordinate) {
		setCoordinateAt(xs.length - 1, coordinate);
	}

	/**
	 * Inserts a point at the index with its two reference coordinates (used if the line has
	 * reference coordinates); a straight segment type is added if the line has segment types.
	 */
	public void insertCoordinate(int index, Coordinate coordinate, Coordinate[] segmentCoordinates) {
		// insert returns new arrays, so a descriptor made before no longer follows this line.
		xs = insert(xs, index, coordinate.components[0]);
		ys = insert(ys, index, coordinate.components[1]);
		if (referenceCoordinates != null) {
			List refs = new ArrayList(java.util.Arrays.asList(referenceCoordinates));
			// The reference pair of the new point goes to 2 * index, clamped to the end. Adding
			// [1] first and then [0] at the same place leaves [0] before [1]; index 1 puts them at
			// 2 and 3. segmentCoordinates needs two entries here.
			int at = Math.min(2 * index, refs.size());
			refs.add(at, new Coordinate(segmentCoordinates[1]));
			refs.add(at, new Coordinate(segmentCoordinates[0]));
			referenceCoordinates = (Coordinate[]) refs.toArray(new Coordinate[refs.size()]);
		}
		// The new type is straight (0), placed at index or appended when index is past the last
		// type.
		if (segmentTypes != null)
			segmentTypes = insert(segmentTypes, Math.min(index, segmentTypes.length), 0);
	}

	/** Removes point i, see removeCoordinates. */
	public void removeCoordinate(int index) {
		removeCoordinates(index, index + 1);
	}

	/**
	 * Removes the points from start to end (exclusive), with their reference coordinates and
	 * segment types.
	 */
	public void removeCoordinates(int start, int end) {
		xs = remove(xs, start, end);
		ys = remove(ys, start, end);
		if (referenceCoordinates != null) {
			List refs = new ArrayList(java.util.Arrays.asList(referenceCoordinates));
			// Point i owns references 2i and 2i+1, so removeCoordinate(1) drops references 2 and
			// 3. Both bounds are clamped so a shorter list is not overrun.
			refs.subList(Math.min(2 * start, refs.size()), Math.min(2 * end, refs.size())).clear();
			referenceCoordinates = (Coordinate[]) refs.toArray(new Coordinate[refs.size()]);
		}
		// Types are cut the same way, with both bounds clamped to their length.
		if (segmentTypes != null)
			segmentTypes = remove(segmentTypes, Math.min(start, segmentTypes.length), Math.min(end, segmentTypes.length));
	}

	/**
	 * Moves the first point by (dxStart, dyStart) and the last by (dxEnd, dyEnd); points and
	 * reference coordinates between them move by the deltas interpolated along the points.
	 */
	public void translatePoints(int dxStart, int dyStart, int dxEnd, int dyEnd) {
		int n = xs.length;
		for (int i = 0; i < n; i++) {
			// Share of the way from the first to the last point: with n = 3, a start delta of 0
			// and an end delta of 10, point 1 moves by 5. A single point moves by the start delta
			// only.
			double f = n > 1 ? (double) i / (n - 1) : 0;
			xs[i] += (int) Math.round(dxStart + (dxEnd - dxStart) * f);
			ys[i] += (int) Math.round(dyStart + (dyEnd - dyStart) * f);
		}
		if (referenceCoordinates != null) {
			for (int i = 0; i < referenceCoordinates.length; i++) {
				// Reference i belongs to segment i / 2 and moves like that segment's first point;
				// the factor is capped at 1 for references past the last point.
				double f = n > 1 ? Math.min(1.0, (double) (i / 2) / (n - 1)) : 0;
				int[] c = referenceCoordinates[i].components;
				c[0] += (int) Math.round(dxStart + (dxEnd - dxStart) * f);
				c[1] += (int) Math.round(dyStart + (dyEnd - dyStart) * f);
			}
		}
	}

	/** Returns the segment types, or null if all segments are straight. */
	public int[] getSegmentTypes() {
		return segmentTypes == null ? null : (int[]) segmentTypes.clone();
	}

	/** Sets the segment types; null makes all segments straight. */
	public void setSegmentTypes(int[] segmentTypes) {
		this.segmentTypes = segmentTypes == null ? null : (int[]) segmentTypes.clone();
	}

	/** Returns copies of the reference coordinates, or null. */
	public Coordinate[] getReferenceCoordinates() {
		return Shape2D.copy(referenceCoordinates);
	}

	/** Sets the reference coordinates (two per point), or null. */
	public void setReferenceCoordinates(Coordinate[] referenceCoordinates) {
		this.referenceCoordinates = Shape2D.copy(referenceCoordinates);
	}

	/** Tells whether the points may be moved interactively. */
	public boolean isManipulable() {
		return manipulable;
	}

	/** Sets whether the points may be moved interactively. */
	public void setManipulable(boolean manipulable) {
		this.manipulable = manipulable;
	}

	/** Tells whether every point (not only the first and last) has an interaction item. */
	public boolean isEachPointInteractionAllowed() {
		return eachPointInteractionAllowed;
	}

	/** Sets whether every point (not only the first and last) has an interaction item. */
	public void setEachPointInteractionAllowed(boolean allowed) {
		eachPointInteractionAllowed = allowed;
	}

	/**
	 * Returns a new descriptor of the line's interaction items: if the line is manipulable one
	 * item per point, so that item i is point i (unless each point may be moved, the items of the
	 * inner points are neither drawn nor hit), then the item over the whole line, its move item.
	 */
	public InteractionDescriptor getInteractionDescriptor() {
		List items = new ArrayList();
		int n = xs.length;
		if (manipulable) {
			// Item i must stay point i, so every point gets an item even when it may not be moved.
			for (int i = 0; i < n; i++)
				if (eachPointInteractionAllowed || i == 0 || i == n - 1)
					items.add(new LinearLineInteractionItem(xs, ys, i, i, null, true, 0));
				else
					items.add(new LinearLineInteractionItem(xs, ys, i, i, null, false, 0) {
						public boolean hits(Transform2D contextTransform, int x, int y) {
							return false;
						}
					});
		}
		// The item over the whole line is always last; its index is passed as the move item.
		items.add(new LinearLineInteractionItem(xs, ys, 0, n - 1, null, false, 0));
		return new DefaultInteractionDescriptor(items, items.size() - 1);
	}

	/** {@inheritDoc} */
	public Boundary getBoundingBox() {
		return Shape2D.bounds(getCoordinates(), segmentTypes, referenceCoordinates, false);
	}

	/** {@inheritDoc} */
	public RenderingData getRenderingData(Transform2D transform) {
		Coordinate[] points = getCoordinates();
		RenderingData data = createRenderingData(RenderingData.TYPE_LINE,
				Shape2D.path(points, segmentTypes, referenceCoordinates, false), transform);
		int n = points.length;
		// Markers need a direction, which a single point does not give.
		if (n > 1)
			Shape2D.putMarkers(data, toAffineTransform(transform), getMarkerBegin(), points[0], direction(0, 1),
					getMarkerEnd(), points[n - 1], direction(n - 1, -1));
		return data;
	}

	/**
	 * Returns the point the line leaves point i towards: the neighbouring point, or the control
	 * point of a Bezier segment.
	 */
	private Coordinate direction(int i, int step) {
		// Leaving forwards uses segment i and its first control point 2i; leaving backwards uses
		// segment i - 1 and its second control point 2i - 1.
		int segment = step > 0 ? i : i - 1;
		int ref = step > 0 ? 2 * segment : 2 * segment + 1;
		// A control point equal to the end point gives no direction, so the neighbouring point is
		// used instead.
		if (segmentTypes != null && segment < segmentTypes.length && segmentTypes[segment] == 1
				&& referenceCoordinates != null && ref < referenceCoordinates.length
				&& !referenceCoordinates[ref].equals(getCoordinateAt(i)))
			return referenceCoordinates[ref];
		return getCoordinateAt(i + step);
	}

	/** {@inheritDoc} */
	protected void copyFrom(Primitive primitive) {
		super.copyFrom(primitive);
		Polyline2D other = (Polyline2D) primitive;
		// With the same number of points the arrays are filled in place, so this line's
		// interaction items keep working. From the copy constructor xs is still null, and the
		// arrays are cloned.
		if (xs != null && xs.length == other.xs.length) {
			System.arraycopy(other.xs, 0, xs, 0, xs.length);
			System.arraycopy(other.ys, 0, ys, 0, ys.length);
		}
		else {
			xs = (int[]) other.xs.clone();
			ys = (int[]) other.ys.clone();
		}
		segmentTypes = other.getSegmentTypes();
		referenceCoordinates = other.getReferenceCoordinates();
		manipulable = other.manipulable;
		eachPointInteractionAllowed = other.eachPointInteractionAllowed;
	}

	/**
	 * index must lie in 0..a.length; the value ends up at index and later entries shift up by one.
	 */
	private static int[] insert(int[] a, int index, int value) {
		int[] b = new int[a.length + 1];
		System.arraycopy(a, 0, b, 0, index);
		b[index] = value;
		System.arraycopy(a, index, b, index + 1, a.length - index);
		return b;
	}

	/**
	 * Needs 0 <= start <= end <= a.length; entries from end on shift down to start.
	 */
	private static int[] remove(int[] a, int start, int end) {
		int[] b = new int[a.length - (end - start)];
		System.arraycopy(a, 0, b, 0, start);
		System.arraycopy(a, end, b, start, a.length - end);
		return b;
	}
}
