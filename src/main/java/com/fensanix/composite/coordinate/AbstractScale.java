package com.fensanix.composite.coordinate;

/**
 * What the linear and the table cell category scales share: a minimum and a maximum, their
 * range, and the factor from the range to an interval.
 */
abstract class AbstractScale implements Scale {

	/** The smallest value of the scale. */
	protected double minimum;

	/** The largest value of the scale. */
	protected double maximum;

	/**
	 * Creates a scale from minimum to maximum.
	 */
	AbstractScale(double minimum, double maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	/**
	 * Returns the smallest value of the scale.
	 */
	public double getScaleMinimum() {
		return minimum;
	}

	/**
	 * Returns the largest value of the scale.
	 */
	public double getScaleMaximum() {
		return maximum;
	}

	/**
	 * Returns maximum minus minimum.
	 */
	public double getScaleRange() {
		return maximum - minimum;
	}

	/**
	 * Returns (valueMax - valueMin) / range, e.g. 2 for the range 0..400 on
	 * an interval of 800.
	 */
	public double getScaleFactor(double valueMin, double valueMax) {
		// A zero range gives an infinite factor, or NaN when the interval is empty too, since
		// double division does not throw.
		return (valueMax - valueMin) / getScaleRange();
	}

}
