package com.fensanix.composite.coordinate;

/**
 * A scale whose minimum and maximum can be changed.
 */
public interface MutableScale extends Scale {

	/**
	 * Sets the smallest value of the scale.
	 */
	public void setScaleMinimum(double minimum);

	/**
	 * Sets the largest value of the scale.
	 */
	public void setScaleMaximum(double maximum);

	/**
	 * Sets minimum and maximum of the scale at once.
	 */
	public void setScaleRange(double minimum, double maximum);

}
