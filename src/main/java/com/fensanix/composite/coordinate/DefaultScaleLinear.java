package com.fensanix.composite.coordinate;

/**
 * A linear scale from a minimum to a maximum value. Two linear scales are
 * equal when their minimums and maximums are equal.
 */
public class DefaultScaleLinear extends AbstractScale {

	/**
	 * Creates a linear scale from minimum to maximum.
	 */
	public DefaultScaleLinear(double minimum, double maximum) {
		super(minimum, maximum);
	}

	/**
	 * Returns the offset of value within the interval valueMin..valueMax,
	 * e.g. 100 for value 50 on the scale 0..400 and the interval 0..800.
	 */
	public double scale(double valueMin, double valueMax, double value) {
		// valueMin is not added, so the result is an offset: value 50 on 0..400 and interval
		// 0..800 gives 50 * 2 = 100.
		return (value - minimum) * getScaleFactor(valueMin, valueMax);
	}

	/**
	 * Returns the scale value at the given offset within valueMin..valueMax.
	 */
	public double descale(double valueMin, double valueMax, double offset) {
		// Offset 100 on 0..800 with scale 0..400 gives 0 + 100 / 2 = 50. An empty interval makes
		// the factor 0 and the result infinite or NaN.
		return minimum + offset / getScaleFactor(valueMin, valueMax);
	}

	/**
	 * Returns a new linear scale with the same range.
	 */
	public Scale deepCopy() {
		return new DefaultScaleLinear(minimum, maximum);
	}

	/**
	 * Equal to any linear scale, mutable or not, with the same minimum and
	 * maximum.
	 */
	public boolean equals(Object obj) {
		// instanceof, not getClass, so a mutable linear scale equals an immutable one of the same
		// range.
		if (!(obj instanceof DefaultScaleLinear)) {
			return false;
		}
		DefaultScaleLinear other = (DefaultScaleLinear)obj;
		// Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0, as doubleToLongBits in
		// hashCode does.
		return Double.compare(minimum, other.minimum) == 0
			&& Double.compare(maximum, other.maximum) == 0;
	}

	/**
	 * Hash of minimum and maximum, consistent with equals.
	 */
	public int hashCode() {
		long bits = Double.doubleToLongBits(minimum) * 31 + Double.doubleToLongBits(maximum);
		return (int)(bits ^ (bits >>> 32));
	}

	/**
	 * Returns the canonical description, e.g. "Lin[0.0;400.0]".
	 */
	public String toString() {
		return ScaleUtilities.getCanonicalDescription("Lin", minimum, maximum);
	}

}
