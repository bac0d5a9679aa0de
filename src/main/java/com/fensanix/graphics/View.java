package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

/**
 * The zoom of a view: a rotation about a pivot, then a scale, then a translation. Its transform
 * maps content coordinates to view coordinates.
 */
public class View {

	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private double translateX;
	private double translateY;
	private double angle;
	private double pivotX;
	private double pivotY;

	/**
	 * Creates the identity view.
	 */
	public View() {
	}

	/**
	 * Sets t to this view's transform: p' = scale * rotate(p about pivot) + translate.
	 */
	public void getTransform(Transform2D t) {
		Transform2D r = new Transform2D(1, 0, translateX, 0, 1, translateY);
		r.combine(Transform2D.createScale(scaleX, scaleY));
		// Angle 0 skips the rotation, so the pivot has no effect.
		if (angle != 0) {
			double rad = Math.toRadians(angle);
			double cos = Math.cos(rad);
			double sin = Math.sin(rad);
			// The translation column pivot - R * pivot keeps the pivot fixed; the angle is in
			// degrees.
			r.combine(new Transform2D(cos, -sin, pivotX - cos * pivotX + sin * pivotY,
				sin, cos, pivotY - sin * pivotX - cos * pivotY));
		}
		// Overwrites all nine values of t rather than combining with them; t's matrix needs at
		// least nine entries.
		System.arraycopy(r.getMatrix33D().matrix, 0, t.getMatrix33D().matrix, 0, 9);
	}

	/** Sets the rotation angle in degrees and the pivot it turns about. */
	public void setRotation(double angle, double pivotX, double pivotY) {
		this.angle = angle;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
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
	public double getTranslateX() {
		return translateX;
	}

	/** Sets the x translation. */
	public void setTranslateX(double translateX) {
		this.translateX = translateX;
	}

	/** Returns the y translation. */
	public double getTranslateY() {
		return translateY;
	}

	/** Sets the y translation. */
	public void setTranslateY(double translateY) {
		this.translateY = translateY;
	}
}
