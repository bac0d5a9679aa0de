package com.fensanix.composite.coordinate;

/**
 * A scale of one coordinate axis: a range from a minimum to a maximum value
 * that is mapped onto an interval of another space, such as a bounding box.
 */
public interface Scale {

	/**
	 * Returns the smallest value of the scale.
	 */
	public double getScaleMinimum();

	/**
	 * Returns the largest value of the scale.
	 */
	public double getScaleMaximum();

	/**
	 * Returns the extent of the scale, maximum minus minimum.
	 */
	public double getScaleRange();

	/**
	 * Returns the factor by which the scale's range is stretched to cover the
	 * interval from valueMin to valueMax.
	 */
	public double getScaleFactor(double valueMin, double valueMax);

	/**
	 * Maps a value of this scale onto the interval from valueMin to valueMax
	 * and returns its offset from valueMin.
	 */
	public double scale(double valueMin, double valueMax, double value);

	/**
	 * Maps an offset from valueMin within the interval from valueMin to
	 * valueMax back to a value of this scale; the inverse of scale.
	 */
	public double descale(double valueMin, double valueMax, double offset);

	/**
	 * Returns a copy of this scale that shares no mutable state with it.
	 */
	public Scale deepCopy();

}
