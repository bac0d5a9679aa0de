package com.fensanix.graphics.device;

import com.fensanix.graphics.Boundary;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

/**
 * A device drawing on a java.awt Graphics2D, e.g. of a BufferedImage or a component. Obtain it
 * with getDevice, call initiate before drawing and dispose when done, which also disposes the
 * graphics.
 */
public class AWTDevice extends Device {

	private final Graphics2D graphics;
	private Shape initialClip;

	private AWTDevice(Graphics2D graphics) {
		this.graphics = graphics;
	}

	/**
	 * Returns a device drawing on the given graphics, which must be a Graphics2D.
	 */
	public static AWTDevice getDevice(Graphics graphics) {
		// Throws ClassCastException if the graphics is not a Graphics2D.
		return new AWTDevice((Graphics2D) graphics);
	}

	/**
	 * Prepares the graphics for drawing: takes its current clip as the device's clip region
	 * and its antialiasing setting as the device's.
	 */
	public void initiate() {
		// Kept so that setClipBounds(null) can restore it.
		initialClip = graphics.getClip();
		Rectangle r = graphics.getClipBounds();
		// A null clip bounds means the graphics does not clip, so the device does not either.
		clipBounds = r == null ? null : new Boundary(r.x, r.y, r.x + r.width, r.y + r.height);
		// Only an explicit ON counts; an unset or default hint is taken as off.
		antialiasing = RenderingHints.VALUE_ANTIALIAS_ON.equals(graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
		graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		// text is drawn as wide as getStringWidth measures it
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	/**
	 * Releases the graphics; the device must not be used afterwards.
	 */
	public void dispose() {
		graphics.dispose();
	}

	/**
	 * Sets the clip region of the graphics; null restores the clip it had at initiate.
	 */
	public void setClipBounds(Boundary bounds) {
		// Super first, so getClipRectangle reads the new bounds.
		super.setClipBounds(bounds);
		Rectangle r = getClipRectangle();
		if (r == null)
			graphics.setClip(initialClip);
		else
			graphics.setClip(r);
	}

	/**
	 * Turns antialiasing of shapes and text on or off.
	 */
	public void setAntialiasing(boolean antialiasing) {
		super.setAntialiasing(antialiasing);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/** {@inheritDoc} */
	public void drawShape(int flags, Shape shape) {
		if ((flags & DRAW_FILL) != 0 && hasPaint()) {
			// The paint is built per shape because a gradient spans the shape's bounds.
			graphics.setPaint(getAWTPaint(shape.getBounds2D()));
			graphics.fill(shape);
		}
		if ((flags & DRAW_STROKE) != 0 && hasStroke()) {
			// setColor replaces the paint set for the fill.
			graphics.setColor(getStrokeColor());
			graphics.setStroke(getAWTStroke());
			graphics.draw(shape);
		}
	}

	/** {@inheritDoc} */
	public void drawString(String text, int x, int y) {
		// Font and color are set on every call because drawShape may have replaced the paint.
		graphics.setFont(getFont());
		graphics.setColor(getFontColor());
		graphics.drawString(text, x, y);
	}
}
