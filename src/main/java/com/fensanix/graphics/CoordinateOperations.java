package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

/**
 * Operations on coordinates.
 */
public final class CoordinateOperations {

	private CoordinateOperations() {
	}

	/**
	 * Transforms the coordinates in place (results rounded).
	 */
	public static void transform(Transform2D t, Coordinate[] coordinates) {
		for (int i = 0; i < coordinates.length; i++) {
			// Each point's own components array is passed, so the coordinates change in place.
			t.apply(coordinates[i].components);
		}
	}
}
