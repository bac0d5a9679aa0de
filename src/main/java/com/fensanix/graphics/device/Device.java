package com.fensanix.graphics.device;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * A drawing surface in device (pixel) coordinates. It holds the current paint, stroke and font
 * (as the format data of PaintFormat, StrokeFormat and FontFormat), a clip region, and the
 * antialiasing and printing flags; subclasses draw shapes and strings with them.
 */
public abstract class Device {

	/** Flag of drawShape and drawRect: draw the outline with the current stroke. */
	public static final int DRAW_STROKE = 1;
	/** Flag of drawShape and drawRect: fill the inside with the current paint. */
	public static final int DRAW_FILL = 2;

	/**
	 * Not tied to any Graphics, so text can be measured before initiate; same flags as
	 * TextOperations, so widths agree.
	 */
	private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

	/** Format data of the current paint, or null. */
	protected Object[] paintData;
	/** Format data of the current stroke, or null. */
	protected Object[] strokeData;
	/** Format data of the current font, or null. */
	protected Object[] fontData;
	/** Factor of the stroke weight giving the line width in pixels. */
	protected double strokeScale = 1.0;
	/** Whether lines get square ends (else flat ones). */
	protected boolean strokeCaps = true;
	/** Factor of the font size giving the size in pixels. */
	protected double fontScale = 1.0;
	/** The clip region, or null. */
	protected Boundary clipBounds;
	/** Whether drawing is antialiased. */
	protected boolean antialiasing;
	/** Whether the device draws for a print. */
	protected boolean printing;

	/**
	 * Sets the paint used to fill; null or a format of style -1 fills nothing.
	 */
	public void setPaintFormat(PaintFormat paint) {
		setPaintData(paint == null ? null : paint.getFormatData());
	}

	/**
	 * Sets the stroke used to draw lines and outlines; null or a format of style -1 draws none.
	 */
	public void setStrokeFormat(StrokeFormat stroke) {
		// Width scale 1 and square line ends.
		setStrokeData(stroke == null ? null : stroke.getFormatData(), 1.0, true);
	}

	/**
	 * Sets the font of drawString, at its own size in pixels.
	 */
	public void setFontFormat(FontFormat font) {
		setFontData(font == null ? null : font.getFormatData(), 1.0);
	}

	/**
	 * Sets the paint as PaintFormat format data.
	 */
	public void setPaintData(Object[] paintData) {
		// The array is stored as given; later changes to it change what is drawn.
		this.paintData = paintData;
	}

	/**
	 * Sets the stroke as StrokeFormat format data; the weight is multiplied by widthScale (0
	 * draws hairlines) and caps selects square line ends instead of flat ones.
	 */
	public void setStrokeData(Object[] strokeData, double widthScale, boolean caps) {
		this.strokeData = strokeData;
		this.strokeScale = widthScale;
		this.strokeCaps = caps;
	}

	/**
	 * Sets the font as FontFormat format data; its size is multiplied by sizeScale.
	 */
	public void setFontData(Object[] fontData, double sizeScale) {
		this.fontData = fontData;
		this.fontScale = sizeScale;
	}

	/**
	 * Returns a copy of the clip region, or null if the device does not clip.
	 */
	public Boundary getClipBounds() {
		// A copy, so changing the returned box does not change the device's clip.
		return clipBounds == null ? null : new Boundary(clipBounds);
	}

	/**
	 * Sets the clip region; null removes the clipping.
	 */
	public void setClipBounds(Boundary bounds) {
		clipBounds = bounds == null ? null : new Boundary(bounds);
	}

	/**
	 * Tells whether shapes and text are drawn antialiased.
	 */
	public boolean isAntialiasing() {
		return antialiasing;
	}

	/**
	 * Turns antialiasing on or off.
	 */
	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	/**
	 * Tells whether the device is drawing for a print.
	 */
	public boolean isPrinting() {
		return printing;
	}

	/**
	 * Marks the device as drawing for a print or not.
	 */
	public void setIsPrinting(boolean printing) {
		this.printing = printing;
	}

	/**
	 * Draws a line with the current stroke.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		drawShape(DRAW_STROKE, new Line2D.Double(x1, y1, x2, y2));
	}

	/**
	 * Draws a rectangle: flags DRAW_STROKE draws its outline, DRAW_FILL fills it, both do both.
	 */
	public void drawRect(int flags, int x, int y, int width, int height) {
		drawShape(flags, new Rectangle(x, y, width, height));
	}

	/**
	 * Fills (DRAW_FILL) and/or outlines (DRAW_STROKE) a shape given in device coordinates with
	 * the current paint and stroke; an invisible paint or stroke draws nothing.
	 */
	public abstract void drawShape(int flags, Shape shape);

	/**
	 * Draws a string with the current font, its baseline starting at (x, y).
	 */
	public abstract void drawString(String text, int x, int y);

	/**
	 * Returns the width in pixels of a string in the current font.
	 */
	public double getStringWidth(String text) {
		Font font = getFont();
		return font.getStringBounds(text, FONT_RENDER_CONTEXT).getWidth();
	}

	/**
	 * Returns {ascent, descent, leading} in pixels of the current font.
	 */
	public double[] getFontMetrics() {
		Font font = getFont();
		java.awt.font.LineMetrics lm = font.getLineMetrics("Xg", FONT_RENDER_CONTEXT);
		return new double[] { lm.getAscent(), lm.getDescent(), lm.getLeading() };
	}

	/**
	 * Returns the bounds of the clip region as a rectangle, or null.
	 */
	protected Rectangle getClipRectangle() {
		if (clipBounds == null)
			return null;
		// Right and bottom become width and height; right below left gives a negative width.
		return new Rectangle(clipBounds.left, clipBounds.top, clipBounds.right - clipBounds.left,
				clipBounds.bottom - clipBounds.top);
	}

	/**
	 * Tells whether the current paint fills anything.
	 */
	protected boolean hasPaint() {
		// Element 0 is the visibility flag; only Boolean.TRUE counts, so null is invisible.
		return paintData != null && Boolean.TRUE.equals(paintData[0]);
	}

	/**
	 * Tells whether the current stroke draws anything.
	 */
	protected boolean hasStroke() {
		return strokeData != null && Boolean.TRUE.equals(strokeData[0]);
	}

	/**
	 * Returns the color of ARGB value, with the transparency in percent applied if transparent.
	 */
	protected static Color toColor(int argb, int transparency, boolean transparent) {
		// hasAlpha true keeps the top byte as alpha.
		Color c = new Color(argb, true);
		if (transparent) {
			// Transparency is clamped to 0..100 and scales the existing alpha: alpha 255 at 40
			// gives round(255 * 60 / 100) = 153.
			int alpha = (int) Math.round(c.getAlpha() * (100 - Math.max(0, Math.min(100, transparency))) / 100.0);
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		}
		return c;
	}

	/**
	 * Returns the fill color of the current paint (its foreground color).
	 */
	protected Color getPaintColor() {
		// Foreground is element 2, transparency element 7, the transparency flag element 8.
		return toColor(((Integer) paintData[2]).intValue(), ((Integer) paintData[7]).intValue(),
				((Boolean) paintData[8]).booleanValue());
	}

	/**
	 * Returns the java.awt paint of the current paint for a shape: style 1 is a gradient from the
	 * foreground to the background color (gradient type 0 horizontal, 1 vertical, 2 diagonal),
	 * other styles fill with the foreground color.
	 */
	protected Paint getAWTPaint(Rectangle2D bounds) {
		Color fg = getPaintColor();
		// Element 1 is the style; only style 1 makes a gradient.
		if (((Integer) paintData[1]).intValue() != 1)
			return fg;
		Color bg = toColor(((Integer) paintData[3]).intValue(), ((Integer) paintData[7]).intValue(),
				((Boolean) paintData[8]).booleanValue());
		// Default: x2 maxX and y2 minY, a horizontal gradient. Case 1 keeps x at minX for a
		// vertical one, case 2 runs diagonally to the bottom right corner.
		double x2 = bounds.getMaxX(), y2 = bounds.getMaxY();
		switch (((Integer) paintData[4]).intValue()) {
			case 1 :
				x2 = bounds.getMinX();
				break;
			case 2 :
				break;
			default :
				y2 = bounds.getMinY();
		}
		return new GradientPaint((float) bounds.getMinX(), (float) bounds.getMinY(), fg, (float) x2, (float) y2, bg);
	}

	/**
	 * Returns the color of the current stroke.
	 */
	protected Color getStrokeColor() {
		// Unlike the paint, the stroke color gets no transparency applied.
		return new Color(((Integer) strokeData[3]).intValue(), true);
	}

	/**
	 * Returns the line width in pixels of the current stroke; 0 for a hairline.
	 */
	protected float getStrokeWidth() {
		// Weight 3 at scale 0.5 gives 1.5 pixels.
		return (float) (((Integer) strokeData[1]).intValue() * strokeScale);
	}

	/**
	 * Returns the dash pattern of the current stroke in pixels, or null for a solid line: style
	 * 1 dashed, 2 dotted, 3 dash-dot, other positive styles the custom pattern or, without one,
	 * the default pattern.
	 */
	protected float[] getDashPattern() {
		int style = ((Integer) strokeData[2]).intValue();
		float[] base;
		switch (style) {
			case 0 :
				return null;
			case 1 :
				base = new float[] { 6f, 4f };
				break;
			case 2 :
				base = new float[] { 1f, 3f };
				break;
			case 3 :
				base = new float[] { 6f, 3f, 1f, 3f };
				break;
			default :
				// The custom pattern is element 4; when it is null, element 5 is used.
				base = (float[]) (strokeData[4] != null ? strokeData[4] : strokeData[5]);
		}
		if (base == null || base.length == 0)
			return null;
		// Patterns scale with the width but never below 1: dashed at width 3 gives {18, 12}.
		float w = Math.max(1f, getStrokeWidth());
		float[] dash = new float[base.length];
		for (int i = 0; i < base.length; i++)
			dash[i] = Math.max(0.5f, base[i] * w);
		return dash;
	}

	/**
	 * Returns the java.awt stroke of the current stroke; a width of 0 or less draws a hairline.
	 */
	protected Stroke getAWTStroke() {
		int cap = strokeCaps ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
		// The floor at 0 keeps BasicStroke from rejecting a negative width.
		return new BasicStroke(Math.max(0f, getStrokeWidth()), cap, BasicStroke.JOIN_MITER, 10f, getDashPattern(), 0f);
	}

	/**
	 * Returns the java.awt font of the current font data at its scaled size (Dialog 12 if no
	 * font is set).
	 */
	protected Font getFont() {
		// A new Font is built on every call; nothing is cached.
		if (fontData == null)
			return new Font("Dialog", Font.PLAIN, 12);
		Map attributes = new HashMap();
		attributes.put(TextAttribute.FAMILY, fontData[3]);
		// At least 1 pixel: size 10 at scale 0.05 gives 1.
		attributes.put(TextAttribute.SIZE, new Float(Math.max(1.0, ((Integer) fontData[1]).intValue() * fontScale)));
		// Weights from 600 on are bold, as in TextOperations.
		if (((Integer) fontData[2]).intValue() >= 600)
			attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		// Boolean.TRUE.equals treats a null element as false.
		if (Boolean.TRUE.equals(fontData[5]))
			attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		if (Boolean.TRUE.equals(fontData[6]))
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		if (Boolean.TRUE.equals(fontData[7]))
			attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		return new Font(attributes);
	}

	/**
	 * Returns the text color of the current font.
	 */
	protected Color getFontColor() {
		// The color keeps its alpha byte.
		return fontData == null ? Color.black : new Color(((Integer) fontData[4]).intValue(), true);
	}
}
