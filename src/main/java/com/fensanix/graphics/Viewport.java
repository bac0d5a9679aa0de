package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

/**
 * The visible part of a view: a translation in content units (the negated scroll position),
 * followed by a scale. Its transform is p' = scale * (p + translation).
 */
public class Viewport {

	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private double translationX;
	private double translationY;

	/**
	 * Creates an untranslated, unscaled viewport (the id is not kept: nothing reads it).
	 */
	public Viewport(int id) {
	}

	/**
	 * Sets t to this viewport's transform.
	 */
	public void getTransform(Transform2D t) {
		// Writes t's matrix in place and overwrites all nine values; m[2] and m[5] hold the
		// translation.
		double[] m = t.getMatrix33D().matrix;
		m[0] = scaleX;
		m[1] = 0;
		// The translation is scaled because it is applied before the scale: translation 10, scale
		// 2 maps x 5 to 30.
		m[2] = scaleX * translationX;
		m[3] = 0;
		m[4] = scaleY;
		m[5] = scaleY * translationY;
		m[6] = 0;
		m[7] = 0;
		m[8] = 1;
	}

	/** Returns the x scale. */
	public double getScaleX() {
		return scaleX;
	}

	/** Sets the x scale. */
	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	/** Returns the y scale. */
	public double getScaleY() {
		return scaleY;
	}

	/** Sets the y scale. */
	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	/** Returns the x translation. */
	public double getTranslationX() {
		return translationX;
	}

	/** Sets the x translation. */
	public void setTranslationX(double translationX) {
		this.translationX = translationX;
	}

	/** Returns the y translation. */
	public double getTranslationY() {
		return translationY;
	}

	/** Sets the y translation. */
	public void setTranslationY(double translationY) {
		this.translationY = translationY;
	}
}
