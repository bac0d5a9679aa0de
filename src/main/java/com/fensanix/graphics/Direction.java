package com.fensanix.graphics;

/**
 * A direction given as an angle in degrees, counted counterclockwise from east (0) with north at
 * 90; used as value of direction attributes such as the shadow direction.
 */
public class Direction {

	private static final String[] NAMES = { "East", "NorthEast", "North", "NorthWest",
		"West", "SouthWest", "South", "SouthEast" };

	private final int angle;

	/**
	 * Creates a direction for the given angle in degrees, rounded to whole degrees and taken
	 * modulo 360.
	 */
	public Direction(double angle) {
		// The angle is rounded before the modulo: 359.6 becomes 360, then 0. % keeps the sign, so
		// -90 stays -90 until the next line makes it 270.
		int a = (int) Math.round(angle) % 360;
		this.angle = a < 0 ? a + 360 : a;
	}

	/** Returns the angle in degrees (0..359). */
	public int getAngle() {
		return angle;
	}

	/**
	 * Returns the angle of a direction text: a compass name (East, NorthEast, North, ...,
	 * SouthEast, case ignored) or a number of degrees.
	 */
	public static double stringToAngle(String s) {
		String t = s.trim();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(t)) {
				// The index times 45 gives the angle: North at index 2 is 90.
				return i * 45;
			}
		}
		// Text that is neither a name nor a number throws NumberFormatException.
		return Double.parseDouble(t);
	}

	/** Returns the compass name for multiples of 45 degrees, else the number of degrees. */
	public String toString() {
		// angle / 45 is 0..7 because angle is 0..359.
		return angle % 45 == 0 ? NAMES[angle / 45] : String.valueOf(angle);
	}

	/** Two directions are equal when their angles are. */
	public boolean equals(Object o) {
		return o instanceof Direction && ((Direction) o).angle == angle;
	}

	/** Hash code from the angle. */
	public int hashCode() {
		return angle;
	}
}
