package com.fensanix.composite.coordinate;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses scale descriptions as written by ScaleUtilities.getCanonicalDescription
 * and pools the parsed scales by their description. The pooled scales are
 * immutable, so they may be shared.
 */
public final class ScalePool {

	/** The parsed scales by description. */
	private final static Map scales = new HashMap();

	private ScalePool() {
		// empty
	}

	/**
	 * Returns the scale for a description such as "Lin[0.0;400.0]" (or "Lin[min=0;max=400]").
	 * @throws ScaleParseException if the description is null, names an unknown
	 * scale type or holds no valid minimum and maximum
	 */
	public static Scale parse(String scaleDesc) throws ScaleParseException {
		// Checked before the lookup, so null fails as a parse error.
		if (scaleDesc == null) {
			throw new ScaleParseException("cannot parse scale description. reason : description is null");
		}
		// Keys are exact texts: "Lin[0;400]" and "Lin[0.0;400.0]" are parsed and stored separately
		// as two equal scales.
		Scale retval = (Scale)scales.get(scaleDesc);
		if (retval != null) {
			return retval;
		}
		int posOpen = scaleDesc.indexOf('[');
		// A missing ';' gives -1, which the test posSeparator < posOpen rejects as well.
		int posSeparator = scaleDesc.indexOf(';');
		if (posOpen < 0 || posSeparator < posOpen || !scaleDesc.endsWith("]")) {
			throw new ScaleParseException("cannot parse scale description[" + scaleDesc
				+ "]. reason : illegal format");
		}
		String type = scaleDesc.substring(0, posOpen);
		if (!"Lin".equals(type)) {
			throw new ScaleParseException("cannot parse scale description[" + scaleDesc
				+ "]. reason : unknown scale type " + type);
		}
		double minimum, maximum;
		try {
			minimum = Double.parseDouble(stripName(scaleDesc.substring(posOpen + 1, posSeparator), "min="));
			maximum = Double.parseDouble(stripName(scaleDesc.substring(posSeparator + 1, scaleDesc.length() - 1), "max="));
		} catch (NumberFormatException e) {
			throw new ScaleParseException("cannot parse scale description[" + scaleDesc
				+ "]. reason : illegal number " + e.getMessage());
		}
		// Only linear scales come out of the pool; DefaultScaleLinear has no setters.
		retval = new DefaultScaleLinear(minimum, maximum);
		// Only descriptions that parse are stored; a failing one is parsed again on every call.
		scales.put(scaleDesc, retval);
		return retval;
	}

	/**
	 * Drops the optional name before a value, as in "Lin[min=0;max=400]".
	 */
	private static String stripName(String value, String name) {
		return value.startsWith(name) ? value.substring(name.length()) : value;
	}

}
