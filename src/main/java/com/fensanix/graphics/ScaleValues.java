package com.fensanix.graphics;

/**
 * The scale factors of a view in x and y direction, as used to measure text and markers.
 */
public class ScaleValues {

	/** The neutral scale values (1, 1). */
	public static final ScaleValues DEFAULT_SCALEVALUES = new ScaleValues(1.0, 1.0);

	/** The scale factors, index 0 for x and index 1 for y. */
	public double[] scales;

	/**
	 * Creates scale values for the given x and y scale.
	 */
	public ScaleValues(double scaleX, double scaleY) {
		scales = new double[] { scaleX, scaleY };
	}

	/** Two scale values are equal when both factors are. */
	public boolean equals(Object o) {
		// Arrays.equals compares doubles as Double.equals does, so NaN equals NaN and 0.0 differs
		// from -0.0; hashCode follows the same rule.
		return o instanceof ScaleValues && java.util.Arrays.equals(scales, ((ScaleValues) o).scales);
	}

	/** Hash code from the factors. */
	public int hashCode() {
		return java.util.Arrays.hashCode(scales);
	}
}
