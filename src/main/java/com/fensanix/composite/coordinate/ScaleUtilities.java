package com.fensanix.composite.coordinate;

/**
 * Builds the text descriptions of scales that ScalePool parses.
 */
public final class ScaleUtilities {

	private ScaleUtilities() {
		// empty
	}

	/**
	 * Returns the description of a scale of the given type ("Lin" for linear)
	 * from minimum to maximum, e.g. "Lin[0.0;400.0]". It holds no comma, so
	 * it can stand as one axis in a coordinate system description.
	 */
	public static String getCanonicalDescription(String type, double minimum, double maximum) {
		// Double.toString writes 0 as "0.0" and large values in exponent form such as "1.0E7".
		// Double.parseDouble reads both back to the same double.
		return type + "[" + Double.toString(minimum) + ";" + Double.toString(maximum) + "]";
	}

}
