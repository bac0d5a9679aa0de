package com.fensanix.composite.coordinate;

/**
 * A coordinate system whose scale ranges can be changed.
 */
public class MutableCoordinateSystem extends CoordinateSystem {

	/**
	 * Creates a system of the given scales for the x and y axis; the scales
	 * are used, not copied.
	 */
	public MutableCoordinateSystem(MutableScale sX, MutableScale sY) {
		super(sX, sY);
	}

	/**
	 * Creates a copy of cs with copies of its scales.
	 */
	MutableCoordinateSystem(MutableCoordinateSystem cs) {
		super(cs);
	}

	/**
	 * Returns the scale of the axis SCALE_X or SCALE_Y itself.
	 */
	public MutableScale getScale(int scaleIndex) {
		// The cast holds because the public constructor takes only MutableScale objects. Changing
		// the returned scale changes this system.
		return (MutableScale)scales[scaleIndex];
	}

	/**
	 * Sets minimum and maximum of the scale of the axis SCALE_X or SCALE_Y.
	 */
	public void setScaleRange(int scaleIndex, double minimum, double maximum) {
		getScale(scaleIndex).setScaleRange(minimum, maximum);
	}

}
