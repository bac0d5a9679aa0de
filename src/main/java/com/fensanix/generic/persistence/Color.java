package com.fensanix.generic.persistence;

/**
 * A color value in attributes: an ARGB int. Its text is the int in decimal, so that a
 * builder can read it back as an Integer.
 */
public class Color
{
	private final int rgb;

	/**
	 * @param rgb the color as ARGB int, e.g. 0xFF787878
	 */
	public Color(int rgb)
	{
		// Alpha is the top byte; with alpha 0xFF the int is negative.
		this.rgb = rgb;
	}

	/**
	 * @return the color as ARGB int
	 */
	public int getRGB()
	{
		return rgb;
	}

	/**
	 * @return true iff o is a Color of the same ARGB value
	 */
	public boolean equals(Object o)
	{
		return o instanceof Color && ((Color)o).rgb == rgb;
	}

	/**
	 * @return the ARGB value
	 */
	public int hashCode()
	{
		return rgb;
	}

	/**
	 * @return the ARGB value in decimal
	 */
	public String toString()
	{
		// Example: 0xFF787878 prints as -8882056, which Integer.valueOf reads back.
		return Integer.toString(rgb);
	}
}
