package com.fensanix.graphics.color;

/**
 * Operations on ARGB colors.
 */
public final class ColorUtilities {

	private ColorUtilities() {
	}

	/**
	 * Blends two ARGB colors channel by channel: percent 0 gives color1, 100 gives color2, and
	 * values between mix them linearly (alpha included).
	 */
	public static int blend(int color1, int color2, int percent) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int c1 = (color1 >>> shift) & 0xFF;
			int c2 = (color2 >>> shift) & 0xFF;
			// Percent 50 between 0 and 255 gives 127.5, rounded to 128.
			int c = (int) Math.round((c1 * (100 - percent) + c2 * percent) / 100.0);
			// Clamping keeps a percent outside 0..100 from spilling into the neighbouring channel.
			result |= (Math.max(0, Math.min(255, c)) << shift);
		}
		return result;
	}
}
