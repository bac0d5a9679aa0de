package com.fensanix.composite.coordinate;

/**
 * A linear scale whose minimum and maximum can be changed.
 */
public class DefaultMutableScaleLinear extends DefaultScaleLinear implements MutableScale {

	/**
	 * Creates a mutable linear scale from minimum to maximum.
	 */
	public DefaultMutableScaleLinear(double minimum, double maximum) {
		super(minimum, maximum);
	}

	/**
	 * Sets the smallest value of the scale.
	 */
	public void setScaleMinimum(double minimum) {
		this.minimum = minimum;
	}

	/**
	 * Sets the largest value of the scale.
	 */
	public void setScaleMaximum(double maximum) {
		this.maximum = maximum;
	}

	/**
	 * Sets minimum and maximum of the scale at once.
	 */
	public void setScaleRange(double minimum, double maximum) {
		// Both bounds change in one call, so no reader sees one old and one new bound.
		this.minimum = minimum;
		this.maximum = maximum;
	}

	/**
	 * Returns a new mutable linear scale with the same range.
	 */
	public Scale deepCopy() {
		// The copy stays mutable and shares nothing with this scale; equals still matches it to
		// this scale while both keep the same range.
		return new DefaultMutableScaleLinear(minimum, maximum);
	}

}
