package com.fensanix.graphics.primitive2D;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * The marker drawn at the end of a line, given by the format data of a MarkerFormat {visible,
 * type, size, stroke data, paint data}. Its tip lies on the line's end point and it extends
 * along the line, whose direction from the end point towards the next point is the angle (in
 * radians). Types: 1 open arrow, 2 closed arrow, 3 diamond, 4 circle, 5 square, 6 bar, 7 slash,
 * 8 double open arrow, 9 double closed arrow, 10 half arrow, 11 concave arrow, 12 cross; other
 * types draw a closed arrow. A marker of size s is 3 + 3s units long.
 */
public final class Marker2D {

	private Marker2D() {
	}

	/**
	 * Returns the bounds of the marker at (x, y), mapped by the transform if it is not null;
	 * null for an invisible marker.
	 */
	public static Boundary getBoundingBox(Transform2D transform, Object[] markerData, double angle, int x, int y) {
		Shape shape = createShape(markerData, angle, x, y, 1.0);
		if (shape == null)
			return null;
		if (transform != null)
			shape = Primitive.toAffineTransform(transform).createTransformedShape(shape);
		return Shape2D.bounds(shape);
	}

	/**
	 * Returns the shape of the marker with its tip at (x, y), its length multiplied by scale;
	 * null for an invisible marker.
	 */
	public static Shape createShape(Object[] markerData, double angle, double x, double y, double scale) {
		// Only a non-null array whose first element is Boolean.TRUE gives a marker; null or any
		// other value means none.
		if (markerData == null || !Boolean.TRUE.equals(markerData[0]))
			return null;
		int type = ((Integer) markerData[1]).intValue();
		// Length and half-width: size 2 at scale 1 gives l = 9 and w = 4.5. Every shape is built
		// with its tip at the origin, extending along +x.
		float l = (float) ((3 + 3 * ((Integer) markerData[2]).intValue()) * scale);
		float w = l / 2;
		GeneralPath p = new GeneralPath();
		switch (type) {
			case 1 :
				openArrow(p, 0, l, w);
				break;
			case 3 :
				p.moveTo(0, 0);
				p.lineTo(l / 2, -w);
				p.lineTo(l, 0);
				p.lineTo(l / 2, w);
				p.closePath();
				break;
			case 4 :
				// Circle and square are l by l, centred on the line, with the tip on their left
				// edge.
				p.append(new Ellipse2D.Float(0, -l / 2, l, l), false);
				break;
			case 5 :
				p.append(new Rectangle2D.Float(0, -l / 2, l, l), false);
				break;
			case 6 :
				p.moveTo(0, -w);
				p.lineTo(0, w);
				break;
			case 7 :
				p.moveTo(l / 4, w);
				p.lineTo(3 * l / 4, -w);
				break;
			case 8 :
				openArrow(p, 0, l, w);
				// The second arrow starts halfway, so this marker is 1.5 l long; the double closed
				// arrow below reaches 2 l.
				openArrow(p, l / 2, l, w);
				break;
			case 9 :
				closedArrow(p, 0, l, w);
				closedArrow(p, l, l, w);
				break;
			case 10 :
				p.moveTo(0, 0);
				p.lineTo(l, -w);
				break;
			case 11 :
				p.moveTo(0, 0);
				p.lineTo(l, -w);
				p.lineTo(0.7f * l, 0);
				p.lineTo(l, w);
				p.closePath();
				break;
			case 12 :
				p.moveTo(l / 4, -w / 2);
				p.lineTo(3 * l / 4, w / 2);
				p.moveTo(l / 4, w / 2);
				p.lineTo(3 * l / 4, -w / 2);
				break;
			default :
				closedArrow(p, 0, l, w);
		}
		// Translating first and then rotating turns the shape about its tip before the tip is
		// moved to (x, y).
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		at.rotate(angle);
		return p.createTransformedShape(at);
	}

	/**
	 * Tells whether the marker of that format data is a closed shape that is filled.
	 */
	public static boolean isClosed(Object[] markerData) {
		// Reads only the type, not the visibility, so markerData must not be null. Unknown types
		// count as closed, like the closed-arrow default of createShape.
		switch (((Integer) markerData[1]).intValue()) {
			case 1 :
			case 6 :
			case 7 :
			case 8 :
			case 10 :
			case 12 :
				return false;
			default :
				return true;
		}
	}

	private static void openArrow(GeneralPath p, float offset, float l, float w) {
		p.moveTo(offset + l, -w);
		p.lineTo(offset, 0);
		p.lineTo(offset + l, w);
	}

	private static void closedArrow(GeneralPath p, float offset, float l, float w) {
		p.moveTo(offset, 0);
		p.lineTo(offset + l, -w);
		p.lineTo(offset + l, w);
		p.closePath();
	}
}
