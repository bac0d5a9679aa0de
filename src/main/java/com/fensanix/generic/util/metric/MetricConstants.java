package com.fensanix.generic.util.metric;

import com.fensanix.generic.util.InvalidArgumentException;

/**
 * The units of length and their names.
 */
public final class MetricConstants
{
	/** Centimetres. */
	public static final int METRIC_UNIT_CM = 0;
	/** Millimetres. */
	public static final int METRIC_UNIT_MM = 1;
	/** Tenths of a millimetre. */
	public static final int METRIC_UNIT_TENTH_MM = 2;
	/** Hundredths of a millimetre. */
	public static final int METRIC_UNIT_HUNDREDTH_MM = 3;
	/** Inches. */
	public static final int METRIC_UNIT_INCH = 4;
	/** The internal unit of coordinate systems; Metric relates it to the other units. */
	public static final int METRIC_UNIT_INTERN = 65536;

	/**
	 * UNITS and NAMES are parallel arrays. The name at index i belongs to the unit at index i, so
	 * both must keep the same order and length.
	 */
	private static final int[] UNITS = {
		METRIC_UNIT_CM, METRIC_UNIT_MM, METRIC_UNIT_TENTH_MM, METRIC_UNIT_HUNDREDTH_MM,
		METRIC_UNIT_INCH, METRIC_UNIT_INTERN
	};

	private static final String[] NAMES = { "cm", "mm", "1/10mm", "1/100mm", "inch", "intern" };

	private MetricConstants()
	{
	}

	/**
	 * Returns the name of a unit, e.g. "cm" for METRIC_UNIT_CM.
	 *
	 * @throws InvalidArgumentException for an unknown unit
	 */
	public static String unit2String(int unit)
	{
		// This is a linear search because the codes are not contiguous (0 to 4, then 65536), so a
		// code cannot index NAMES directly.
		for (int i = 0; i < UNITS.length; i++) {
			if (UNITS[i] == unit) {
				return NAMES[i];
			}
		}
		throw new InvalidArgumentException("unknown unit " + unit);
	}

	/**
	 * Returns the unit of a name as unit2String gives it (case is ignored).
	 *
	 * @throws InvalidArgumentException for an unknown name
	 */
	public static int unit2Constant(String name)
	{
		int unit = findUnit(name);
		if (unit < 0) {
			throw new InvalidArgumentException("unknown unit '" + name + "'");
		}
		return unit;
	}

	/**
	 * Returns the unit of a name, or -1 if the name is unknown.
	 */
	static int findUnit(String name)
	{
		if (name != null) {
			for (int i = 0; i < NAMES.length; i++) {
				// The argument is trimmed and compared ignoring case, so " MM " finds
				// METRIC_UNIT_MM.
				if (NAMES[i].equalsIgnoreCase(name.trim())) {
					return UNITS[i];
				}
			}
		}
		// -1 is never a unit code, so callers can test for a negative result.
		return -1;
	}
}
