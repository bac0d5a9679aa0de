/*
 * Turns drawing calls into SVG markup collected in one buffer. Shapes become path elements with
 * fill, stroke, dash and opacity attributes, and strings become text elements. Clip regions and
 * gradients are written as definitions ahead of the elements that refer to them by a generated id.
 * A group counter drives the indentation and lets getSVG close groups left open when it wraps the
 * buffer in an svg root sized by the constructor. Elements appear in call order, so a clip must be
 * set before the shapes it should cut.
 */
package com.fensanix.graphics.device;

import com.fensanix.graphics.Boundary;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * A device that writes the drawing as an SVG document: each filled or outlined shape becomes a
 * path element, each string a text element, and enterGroup / leaveGroup enclose what is drawn
 * between them in a g element. getSVG returns the document text.
 */
public class SVGDevice extends Device {

	private final int width;
	private final int height;
	/**
	 * Holds every element written so far, without the XML declaration and root tags, which getSVG
	 * adds around it.
	 */
	private final StringBuffer body = new StringBuffer();
	private int openGroups;
	/**
	 * Shared counter for clip and gradient ids, so a clip and a gradient never get the same
	 * number: a first clip is "clip1" and a gradient after it is "paint2".
	 */
	private int ids;
	/**
	 * Id of the clipPath that appendClip attaches to each later path and text element; null means
	 * unclipped.
	 */
	private String clipId;

	/**
	 * Creates a device for a drawing of the given size in pixels.
	 */
	public SVGDevice(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Starts a group (an SVG g element) named by its class attribute and, if id is not null, with
	 * that id; everything drawn until the matching leaveGroup belongs to it.
	 */
	public void enterGroup(String name, String id) {
		indent();
		body.append("<g class=\"").append(escape(name)).append('"');
		if (id != null)
			body.append(" id=\"").append(escape(id)).append('"');
		body.append(">\n");
		// Counted after indent, so the opening tag sits at the outer depth and its children one
		// space deeper.
		openGroups++;
	}

	/**
	 * Ends the group started last.
	 */
	public void leaveGroup() {
		// An unmatched leaveGroup is ignored, so no stray closing tag is written and the counter
		// never goes negative.
		if (openGroups == 0)
			return;
		// Decremented before indent, so the closing tag lines up with its opening tag.
		openGroups--;
		indent();
		body.append("</g>\n");
	}

	/**
	 * Returns the SVG document of everything drawn so far, with groups still open closed.
	 */
	public String getSVG() {
		StringBuffer doc = new StringBuffer();
		doc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		doc.append("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"").append(width)
				.append("\" height=\"").append(height).append("\" viewBox=\"0 0 ").append(width).append(' ')
				.append(height).append("\">\n");
		doc.append(body);
		// Closes open groups only in the returned text; body and openGroups stay as they are, so
		// drawing can go on after getSVG.
		for (int i = 0; i < openGroups; i++)
			doc.append("</g>\n");
		doc.append("</svg>\n");
		return doc.toString();
	}

	/**
	 * Sets the clip region; the shapes and strings drawn afterwards are clipped to it.
	 */
	public void setClipBounds(Boundary bounds) {
		super.setClipBounds(bounds);
		// A null clip only stops later elements from referring to a clip; clipPath definitions
		// already written stay in the document.
		if (clipBounds == null) {
			clipId = null;
			return;
		}
		// Each call writes a new clipPath definition with a fresh id, even when the bounds equal
		// the previous ones.
		clipId = "clip" + (++ids);
		indent();
		body.append("<clipPath id=\"").append(clipId).append("\"><rect x=\"").append(clipBounds.left)
				.append("\" y=\"").append(clipBounds.top).append("\" width=\"")
				.append(clipBounds.right - clipBounds.left).append("\" height=\"")
				.append(clipBounds.bottom - clipBounds.top).append("\"/></clipPath>\n");
	}

	/** {@inheritDoc} */
	public void drawShape(int flags, Shape shape) {
		boolean fill = (flags & DRAW_FILL) != 0 && hasPaint();
		boolean stroke = (flags & DRAW_STROKE) != 0 && hasStroke();
		if (!fill && !stroke)
			return;
		String fillValue = "none";
		// Computed before the path tag is started, because fillValue may itself append a
		// linearGradient element to body.
		if (fill)
			fillValue = fillValue(shape.getBounds2D());
		indent();
		body.append("<path d=\"").append(pathData(shape)).append("\" fill=\"").append(fillValue).append('"');
		if (fill) {
			Color c = getPaintColor();
			appendOpacity("fill-opacity", c);
			// Only even-odd winding needs an attribute; for a non-zero winding rule the SVG
			// default fill rule already applies.
			if (shape.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD)
				body.append(" fill-rule=\"evenodd\"");
		}
		if (stroke) {
			Color c = getStrokeColor();
			body.append(" stroke=\"").append(rgb(c)).append('"');
			appendOpacity("stroke-opacity", c);
			float w = getStrokeWidth();
			// A width of zero or less becomes a one-unit stroke that keeps its screen width under
			// any scaling.
			body.append(" stroke-width=\"").append(w <= 0 ? "1" : number(w)).append('"');
			if (w <= 0)
				body.append(" vector-effect=\"non-scaling-stroke\"");
			body.append(" stroke-linecap=\"").append(strokeCaps ? "square" : "butt").append('"');
			float[] dash = getDashPattern();
			if (dash != null) {
				body.append(" stroke-dasharray=\"");
				for (int i = 0; i < dash.length; i++)
					body.append(i == 0 ? "" : ",").append(number(dash[i]));
				body.append('"');
			}
		}
		appendClip();
		body.append("/>\n");
	}

	/** {@inheritDoc} */
	public void drawString(String text, int x, int y) {
		Font font = getFont();
		Color c = getFontColor();
		indent();
		body.append("<text x=\"").append(x).append("\" y=\"").append(y).append("\" font-family=\"")
				.append(escape(font.getFamily())).append("\" font-size=\"").append(number(font.getSize2D()))
				.append('"');
		if (fontData != null && ((Integer) fontData[2]).intValue() >= 600)
			body.append(" font-weight=\"bold\"");
		if (fontData != null && Boolean.TRUE.equals(fontData[5]))
			body.append(" font-style=\"italic\"");
		// When both flags are set, underline wins, since only one decoration value is written.
		if (fontData != null && (Boolean.TRUE.equals(fontData[6]) || Boolean.TRUE.equals(fontData[7])))
			body.append(" text-decoration=\"").append(Boolean.TRUE.equals(fontData[6]) ? "underline" : "line-through")
					.append('"');
		body.append(" fill=\"").append(rgb(c)).append('"');
		appendOpacity("fill-opacity", c);
		appendClip();
		// Keeps runs of spaces in the text as they are.
		body.append(" xml:space=\"preserve\">").append(escape(text)).append("</text>\n");
	}

	/**
	 * Returns the fill attribute value of the current paint, defining a gradient for style 1.
	 */
	private String fillValue(Rectangle2D bounds) {
		java.awt.Paint p = getAWTPaint(bounds);
		// Any paint other than a GradientPaint is written as the solid paint colour.
		if (!(p instanceof java.awt.GradientPaint))
			return rgb(getPaintColor());
		java.awt.GradientPaint g = (java.awt.GradientPaint) p;
		String id = "paint" + (++ids);
		indent();
		body.append("<linearGradient id=\"").append(id).append("\" gradientUnits=\"userSpaceOnUse\" x1=\"")
				.append(number(g.getPoint1().getX())).append("\" y1=\"").append(number(g.getPoint1().getY()))
				.append("\" x2=\"").append(number(g.getPoint2().getX())).append("\" y2=\"")
				.append(number(g.getPoint2().getY())).append("\"><stop offset=\"0\" stop-color=\"")
				.append(rgb(g.getColor1())).append("\" stop-opacity=\"").append(number(g.getColor1().getAlpha() / 255.0))
				.append("\"/><stop offset=\"1\" stop-color=\"").append(rgb(g.getColor2()))
				.append("\" stop-opacity=\"").append(number(g.getColor2().getAlpha() / 255.0))
				.append("\"/></linearGradient>\n");
		return "url(#" + id + ")";
	}

	private void appendOpacity(String attribute, Color c) {
		// Opaque colours get no attribute; alpha 128 gives 128/255 ≈ 0.502, which number rounds to
		// "0.5".
		if (c.getAlpha() != 255)
			body.append(' ').append(attribute).append("=\"").append(number(c.getAlpha() / 255.0)).append('"');
	}

	private void appendClip() {
		if (clipId != null)
			body.append(" clip-path=\"url(#").append(clipId).append(")\"");
	}

	private void indent() {
		// Writes openGroups + 1 spaces, so top-level elements get one space and each open group
		// adds one more.
		for (int i = 0; i <= openGroups; i++)
			body.append(' ');
	}

	private static String pathData(Shape shape) {
		StringBuffer d = new StringBuffer();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO :
					d.append('M').append(number(c[0])).append(' ').append(number(c[1]));
					break;
				case PathIterator.SEG_LINETO :
					d.append('L').append(number(c[0])).append(' ').append(number(c[1]));
					break;
				case PathIterator.SEG_QUADTO :
					d.append('Q').append(number(c[0])).append(' ').append(number(c[1])).append(' ')
							.append(number(c[2])).append(' ').append(number(c[3]));
					break;
				case PathIterator.SEG_CUBICTO :
					d.append('C').append(number(c[0])).append(' ').append(number(c[1])).append(' ')
							.append(number(c[2])).append(' ').append(number(c[3])).append(' ')
							.append(number(c[4])).append(' ').append(number(c[5]));
					break;
				case PathIterator.SEG_CLOSE :
					d.append('Z');
					break;
			}
		}
		return d.toString();
	}

	private static String rgb(Color c) {
		// Masking drops the alpha byte; pure blue gives "ff", which is padded to "#0000ff".
		String hex = Integer.toHexString(c.getRGB() & 0xFFFFFF);
		while (hex.length() < 6)
			hex = "0" + hex;
		return "#" + hex;
	}

	private static String number(double v) {
		// Whole values below 1e9 print without a decimal point (3.0 gives "3"). Other values are
		// rounded to two decimals (2.456 gives "2.46"), and a trailing ".0" left by rounding is
		// cut (1.999 becomes 2.0, then "2").
		if (v == Math.rint(v) && Math.abs(v) < 1e9)
			return Long.toString((long) v);
		String s = Double.toString(Math.round(v * 100.0) / 100.0);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/**
	 * Replaces the four characters that would break the double-quoted attributes or the text
	 * content; every other character is copied unchanged.
	 */
	private static String escape(String s) {
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '<' :
					b.append("&lt;");
					break;
				case '>' :
					b.append("&gt;");
					break;
				case '&' :
					b.append("&amp;");
					break;
				case '"' :
					b.append("&quot;");
					break;
				default :
					b.append(ch);
			}
		}
		return b.toString();
	}
}
