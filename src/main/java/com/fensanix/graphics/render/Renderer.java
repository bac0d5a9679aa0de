package com.fensanix.graphics.render;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.TextFormatter;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.primitive2D.Marker2D;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Draws the rendering data of primitives on a device, following the settings of its
 * configuration: "view_scale_x" / "view_scale_y" scale stroke widths, markers and pixel fonts,
 * "stroke_force_hairline" draws all strokes one pixel wide, "supress_stroke_caps" set to 0
 * draws flat line ends, and "suppress_text_background" / "suppress_text_border" leave out the
 * fill and the outline of labels. The composites read and set further settings of the
 * configuration while they draw.
 */
public class Renderer {

	/**
	 * There is one configuration per renderer, handed out by reference, so changes affect every
	 * later render call.
	 */
	private final RendererConfiguration configuration = new RendererConfiguration();

	/**
	 * Creates a renderer whose configuration draws everything.
	 */
	public Renderer() {
	}

	/**
	 * Returns the configuration (not a copy), whose settings may be changed while drawing.
	 */
	public RendererConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Draws the rendering data on the device: fills and outlines its shape, draws the markers of
	 * a line and the text of a label. Parts set to null are not drawn.
	 */
	public void render(RenderingData data, Device device) {
		if (data == null)
			return;
		Integer typeValue = (Integer) data.get(RenderingData.KEY_TYPE);
		// Data without a type is drawn as an area.
		int type = typeValue == null ? RenderingData.TYPE_AREA : typeValue.intValue();
		Shape shape = (Shape) data.get(RenderingData.KEY_SHAPE);
		Object[] paint = (Object[]) data.get(RenderingData.KEY_PAINT);
		Object[] stroke = (Object[]) data.get(RenderingData.KEY_STROKE);
		// A line is never filled, even if it has paint.
		if (type == RenderingData.TYPE_LINE)
			paint = null;
		if (type == RenderingData.TYPE_LABEL) {
			if (RendererConfigurationUtil.getBoolean(configuration, "suppress_text_background"))
				paint = null;
			if (RendererConfigurationUtil.getBoolean(configuration, "suppress_text_border"))
				stroke = null;
		}
		// Stroke widths and markers are scaled by view_scale_y only, never by view_scale_x.
		double scale = getViewScale("view_scale_y");
		if (shape != null)
			drawShape(device, shape, paint, stroke, scale);
		// Markers are drawn even when there is no shape.
		drawMarker(device, (Object[]) data.get(RenderingData.KEY_MARKER_BEGIN), scale);
		drawMarker(device, (Object[]) data.get(RenderingData.KEY_MARKER_END), scale);
		Object[] text = (Object[]) data.get(RenderingData.KEY_TEXT);
		if (text != null)
			drawText(device, text);
	}

	private void drawShape(Device device, Shape shape, Object[] paint, Object[] stroke, double scale) {
		if (paint != null) {
			// The fill comes before the stroke so that the outline lies on top of it.
			device.setPaintData(paint);
			device.drawShape(Device.DRAW_FILL, shape);
		}
		if (stroke != null) {
			boolean hairline = RendererConfigurationUtil.getBoolean(configuration, "stroke_force_hairline");
			// A missing setting or a non-number value keeps the caps. Any number whose intValue is
			// 0 drops them, so 0.5 drops them too.
			Object caps = configuration.getAttribute("supress_stroke_caps") == null ? null
					: configuration.getAttribute("supress_stroke_caps").getValue();
			// With hairline forced, 0 is passed as the scale instead of the view scale.
			device.setStrokeData(stroke, hairline ? 0 : scale,
					!(caps instanceof Number) || ((Number) caps).intValue() != 0);
			device.drawShape(Device.DRAW_STROKE, shape);
		}
	}

	/**
	 * Draws a marker {format data, x, y, next x, next y}: its tip at (x, y), pointing away from
	 * (next x, next y).
	 */
	private void drawMarker(Device device, Object[] marker, double scale) {
		if (marker == null)
			return;
		Object[] markerData = (Object[]) marker[0];
		double x = ((Double) marker[1]).doubleValue();
		double y = ((Double) marker[2]).doubleValue();
		// The angle in radians from the tip towards the neighbour point.
		double angle = Math.atan2(((Double) marker[4]).doubleValue() - y, ((Double) marker[3]).doubleValue() - x);
		Shape shape = Marker2D.createShape(markerData, angle, x, y, scale);
		if (shape == null)
			return;
		// Only closed markers are filled, with paint data at index 4; every marker is stroked with
		// index 3.
		drawShape(device, shape, Marker2D.isClosed(markerData) ? (Object[]) markerData[4] : null,
				(Object[]) markerData[3], scale);
	}

	/**
	 * Draws the text of a label (see RenderingData.KEY_TEXT): its lines as the text formatter
	 * breaks them at the view scale, aligned in the label box within the margins.
	 */
	private void drawText(Device device, Object[] text) {
		TextFormatter formatter = (TextFormatter) text[0];
		Transform2D transform = (Transform2D) text[1];
		Boundary box = (Boundary) text[2];
		int hAlign = ((Integer) text[3]).intValue();
		int vAlign = ((Integer) text[4]).intValue();
		boolean clipping = ((Boolean) text[5]).booleanValue();
		Object[] background = (Object[]) text[6];
		// Without text or a font nothing is drawn and the clip is left as it was.
		if (formatter.getText() == null || formatter.getText().length() == 0 || formatter.getFontFormat() == null)
			return;

		String[] lines = formatter.getLines(transform,
				new ScaleValues(getViewScale("view_scale_x"), getViewScale("view_scale_y")));
		double[] m = transform.getMatrix33D().matrix;
		// The scale factors are the lengths of the transformed unit axes: a scale of 2 rotated by
		// 90 degrees gives m[0] 0 and m[3] 2, so scaleX is 2.
		double scaleX = Math.sqrt(m[0] * m[0] + m[3] * m[3]);
		double scaleY = Math.sqrt(m[1] * m[1] + m[4] * m[4]);
		// fontunit 0 takes the view scale; any other value takes the y scale of the label
		// transform.
		double fontScale = formatter.fontunit == 0 ? getViewScale("view_scale_y") : scaleY;
		device.setFontData(formatter.getFontFormat().getFormatData(), fontScale);

		// All four corners are mapped and their hull taken, so x0 <= x1 and y0 <= y1 hold even
		// under rotation or mirroring.
		double[] corners = new double[] { box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom };
		transform.apply(corners);
		double x0 = Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
		double x1 = Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
		double y0 = Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
		double y1 = Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));
		double left = x0 + formatter.getMarginLeft() * scaleX;
		double right = x1 - formatter.getMarginRight() * scaleX;
		double top = y0 + formatter.getMarginTop() * scaleY;
		double bottom = y1 - formatter.getMarginBottom() * scaleY;

		int[] heights = formatter.getLineHeights(lines);
		double total = formatter.getTextHeight(heights) * fontScale;
		double y;
		// vAlign 3 is top, 4 is bottom and any other value centres.
		switch (vAlign) {
			case 3 :
				y = top;
				break;
			case 4 :
				y = bottom - total;
				break;
			default :
				// With top 0, bottom 100 and a text height of 40, the first line starts at y 30.
				y = (top + bottom - total) / 2;
		}
		// The ascent is read after setFontData so that it belongs to this font.
		double ascent = device.getFontMetrics()[0];

		// The old clip is saved in every case but restored only when clipping changed it.
		Boundary clipRestore = device.getClipBounds();
		if (clipping) {
			// The clip is the whole label box, margins included, cut down to any existing clip so
			// that a label never widens it.
			Boundary clip = new Boundary((int) Math.floor(x0), (int) Math.floor(y0), (int) Math.ceil(x1), (int) Math.ceil(y1));
			if (clipRestore != null)
				clip.intersection(clipRestore);
			device.setClipBounds(clip);
		}
		for (int i = 0; i < lines.length; i++) {
			double lineHeight = heights[i] * fontScale;
			double width = device.getStringWidth(lines[i]);
			double x;
			// hAlign 1 is left, 2 is right and any other value centres.
			switch (hAlign) {
				case 1 :
					x = left;
					break;
				case 2 :
					x = right - width;
					break;
				default :
					x = (left + right - width) / 2;
			}
			// Empty lines get no background box.
			if (background != null && lines[i].length() > 0) {
				device.setPaintData(background);
				device.drawShape(Device.DRAW_FILL, new Rectangle2D.Double(x, y, width, lineHeight));
			}
			// y is the top of the line, and the string is drawn on its baseline at y + ascent.
			device.drawString(lines[i], (int) Math.round(x), (int) Math.round(y + ascent));
			y += lineHeight;
		}
		if (clipping)
			device.setClipBounds(clipRestore);
	}

	/**
	 * Returns a view scale setting, 1 if it is missing or not positive.
	 */
	private double getViewScale(String name) {
		double scale = RendererConfigurationUtil.getDouble(configuration, name);
		// A missing, zero or negative setting becomes 1, so a scale can never collapse the
		// drawing.
		return scale > 0 ? scale : 1.0;
	}
}
