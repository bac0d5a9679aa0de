package com.fensanix.graphics;

/**
 * Places the label (sign) of a line.
 */
public final class UtilitiesLineLabel {

	private UtilitiesLineLabel() {
	}

	/**
	 * Returns the upper left corner for a sign of size signSize at a line through coordinates,
	 * or null if the sign is placed freely (anchor or placement 0) or the line has fewer than
	 * two points.
	 * <p>
	 * The anchor chooses the point on the line: 1 its begin, 2 the middle of its length, 3 its
	 * end. With keepClearOfMarkers set, a begin or end point that carries a marker (type not 0)
	 * is moved by distance along the line, inward. The placement chooses the side: 2 centers the
	 * sign on the point, 1 (head) puts it beside the line on the left of its direction and 3
	 * (tail) on the right, with a gap of distance / 2 between line and sign.
	 *
	 * @param coordinates the line's points
	 * @param referenceCoordinates the line's reference points (the path follows coordinates)
	 * @param segmentTypes the line's segment types (the path follows coordinates)
	 * @param markerBegin the marker at the begin, or null
	 * @param markerEnd the marker at the end, or null
	 * @param lineType the line's type
	 * @param signSize the sign's size
	 * @param signAnchor 0 free, 1 begin, 2 center, 3 end
	 * @param signPlacement 0 free, 1 head, 2 center, 3 tail
	 * @param distance the distance kept from markers and, halved, from the line
	 * @param keepClearOfMarkers whether begin and end points move away from markers
	 */
	public static Coordinate getDefaultLocation(Coordinate[] coordinates, Coordinate[] referenceCoordinates,
			int[] segmentTypes, MarkerFormat markerBegin, MarkerFormat markerEnd, int lineType, Size signSize,
			int signAnchor, int signPlacement, int distance, boolean keepClearOfMarkers) {
		if (signAnchor == 0 || signPlacement == 0 || coordinates == null || coordinates.length < 2) {
			return null;
		}
		int n = coordinates.length;
		double px, py, dx, dy;
		if (signAnchor == 1 || signAnchor == 3) {
			boolean begin = signAnchor == 1;
			Coordinate a = begin ? coordinates[0] : coordinates[n - 1];
			// The neighbour point, so the direction points inward from the chosen end.
			Coordinate b = begin ? coordinates[1] : coordinates[n - 2];
			double len = length(a, b);
			// A zero-length end segment uses the direction (1, 0).
			dx = len == 0 ? 1 : (b.getX() - a.getX()) / len;
			dy = len == 0 ? 0 : (b.getY() - a.getY()) / len;
			MarkerFormat marker = begin ? markerBegin : markerEnd;
			// The shift is capped at the segment length so the point never passes the neighbour:
			// distance 10, length 6 gives 6.
			double shift = keepClearOfMarkers && marker != null && marker.getType() != 0 ? Math.min(distance, len) : 0;
			px = a.getX() + dx * shift;
			py = a.getY() + dy * shift;
			if (!begin) {
				// direction of the line, from begin to end
				dx = -dx;
				dy = -dy;
			}
		} else {
			double total = 0;
			for (int i = 1; i < n; i++) {
				total += length(coordinates[i - 1], coordinates[i]);
			}
			double half = total / 2.0;
			int i = 1;
			double len = length(coordinates[0], coordinates[1]);
			// Stops at the last segment even if half still exceeds len, so that segment takes any
			// leftover from rounding.
			while (i < n - 1 && half > len) {
				half -= len;
				i++;
				len = length(coordinates[i - 1], coordinates[i]);
			}
			Coordinate a = coordinates[i - 1];
			Coordinate b = coordinates[i];
			dx = len == 0 ? 1 : (b.getX() - a.getX()) / len;
			dy = len == 0 ? 0 : (b.getY() - a.getY()) / len;
			px = a.getX() + dx * half;
			py = a.getY() + dy * half;
		}
		double w = signSize.extensions[0];
		double h = signSize.extensions[1];
		double cx = px;
		double cy = py;
		if (signPlacement == 1 || signPlacement == 3) {
			// left normal of the direction in a y-down system
			double nx = dy;
			double ny = -dx;
			if (signPlacement == 3) {
				nx = -nx;
				ny = -ny;
			}
			// Adds half the sign's extent along the normal: for a horizontal line this is distance
			// / 2 + h / 2, leaving a gap of distance / 2 between line and sign edge.
			double offset = distance / 2.0 + Math.abs(nx) * w / 2.0 + Math.abs(ny) * h / 2.0;
			cx += nx * offset;
			cy += ny * offset;
		}
		// Converts the sign's center into its upper left corner.
		return new Coordinate((int) Math.round(cx - w / 2.0), (int) Math.round(cy - h / 2.0));
	}

	private static double length(Coordinate a, Coordinate b) {
		double dx = b.getX() - a.getX();
		double dy = b.getY() - a.getY();
		return Math.sqrt(dx * dx + dy * dy);
	}
}
