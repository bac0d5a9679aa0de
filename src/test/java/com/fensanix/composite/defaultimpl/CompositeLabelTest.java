/*
 * Tests a composite label by painting it on a white image and measuring the bounding box of the
 * non-white pixels. The first test checks that text runs outside the box when clipping, wrap and
 * shortening are off, that word wrap and line shortening keep it inside, and that the alignment
 * values place it at the sides or the center. The second test checks that a size adjustment mode
 * fits the box to the text without going below minimum sizes from a Representation attribute set.
 * It also checks that an ellipse registered with the label passes through the corners of the
 * label's box.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.label.CompositeLabelEllipse;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class CompositeLabelTest {

	/**
	 * The image is filled white so that inked can treat any other color as drawn.
	 */
	private static BufferedImage blank() {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 200);
		return image;
	}

	private static BufferedImage draw(CompositeLabel label) {
		BufferedImage image = blank();
		AWTDevice device = AWTDevice.getDevice(image.createGraphics());
		device.initiate();
		label.draw(new Renderer(), device, null);
		return image;
	}

	/** Returns {left, top, right, bottom} of the non-white pixels, or null. */
	private static int[] inked(BufferedImage image) {
		// r stays null until the first non-white pixel, so a blank image returns null.
		int[] r = null;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					if (r == null)
						r = new int[] { x, y, x, y };
					r[0] = Math.min(r[0], x);
					r[1] = Math.min(r[1], y);
					r[2] = Math.max(r[2], x);
					r[3] = Math.max(r[3], y);
				}
		return r;
	}

	@Test
	public void textWrapsShortensAndAligns() throws Exception {
		CompositeLabel label = CompositeFactory.newInstance().newCompositeLabel(CoordinateSystemUtilities.createCoordinateSystem(0, 200, 0, 100));
		label.setBoundingBox(10, 210, 20, 120);
		// Clipping is off so that text overflowing the box still reaches the image and can be
		// measured.
		label.enableClipping(false);
		label.setText("alpha beta gamma delta epsilon zeta eta theta");
		// without wrap or shortening the line runs out of the box
		int[] ink = inked(draw(label));
		// Ink left of 10 and right of 210 shows that the single line is wider than the box.
		assertTrue(ink[0] < 10 && ink[2] > 210);

		// word wrap breaks the text into lines that fit, and the rectangle fits the height to them
		label.enableWordWrap(true);
		// Mode 1 fits the height to the wrapped lines. The two lines must join back, with a space,
		// into the original text.
		label.setSizeAdjustmentMode(1);
		String[] lines = label.getTextFormatter().getPreferredLines();
		assertEquals(2, lines.length);
		assertEquals("alpha beta gamma delta epsilon zeta eta theta", lines[0] + " " + lines[1]);
		Boundary box = label.getBoundingBox();
		assertEquals(20, box.top);
		// Two lines of text give a height between 20 and 40, with the top kept at 20.
		assertTrue(box.getHeight() > 20 && box.getHeight() < 40);
		ink = inked(draw(label));
		assertTrue(ink[0] >= 10 && ink[2] <= 210 && ink[1] >= 20 && ink[3] <= box.bottom);

		// shortening cuts the one line to the box's width
		label.enableWordWrap(false);
		label.enableLineShortening(true);
		// After wrap is turned off and shortening on, adjustSize recomputes the preferred lines
		// for the box's width.
		label.adjustSize();
		lines = label.getTextFormatter().getPreferredLines();
		assertEquals(1, lines.length);
		assertTrue(lines[0], lines[0].startsWith("alpha beta") && lines[0].endsWith("..."));
		ink = inked(draw(label));
		assertTrue(ink[0] >= 10 && ink[2] <= 210);

		// alignment puts the text at the box's sides or its center
		label.setSizeAdjustmentMode(0);
		label.setBoundingBox(10, 210, 20, 120);
		label.setText("side");
		label.setHorizontalAlignment(1);
		label.setVerticalAlignment(3);
		ink = inked(draw(label));
		// The text must start within 3 pixels of the box's left side (10) and top (20).
		assertTrue(ink[0] - 10 < 3 && ink[1] - 20 < 3);
		label.setHorizontalAlignment(2);
		label.setVerticalAlignment(4);
		ink = inked(draw(label));
		// The bottom check allows 6 pixels rather than 3.
		assertTrue(210 - ink[2] < 3 && 120 - ink[3] < 6);
		label.setHorizontalAlignment(0);
		label.setVerticalAlignment(0);
		ink = inked(draw(label));
		// The center of the box is (10 + 210) / 2 = 110 across and (20 + 120) / 2 = 70 down.
		assertEquals(110, (ink[0] + ink[2]) / 2, 2);
		assertEquals(70, (ink[1] + ink[3]) / 2, 3);
	}

	@Test
	public void representationsFitTheLabel() throws Exception {
		CompositeLabel label = CompositeFactory.newInstance().newCompositeLabel(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 40));
		label.setBoundingBox(100, 200, 80, 120);
		label.setText("x");

		// the rectangle fits width and height to the text, not below its minimum sizes
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet minimum = factory.newAttributeSet();
		minimum.add(factory.newAttribute("MinimumWidth", new Integer(30)));
		minimum.add(factory.newAttribute("MinimumHeight", new Integer(5)));
		AttributeSet set = factory.newAttributeSet();
		set.add(factory.newAttribute("Representation", minimum));
		label.setAttributes(set);
		// Mode 3 fits both sides to the text. "x" is narrower than MinimumWidth, so the width is
		// raised to 30.
		label.setSizeAdjustmentMode(3);
		Boundary box = label.getBoundingBox();
		assertEquals(30, box.getWidth());
		assertTrue(box.getHeight() > 5 && box.getHeight() < 20);

		// the ellipse runs through the corners of the label's box
		label.setSizeAdjustmentMode(0);
		label.setBoundingBox(100, 200, 80, 120);
		Label2D text = (Label2D) label.getPrimitiveIterator().next();
		CompositeLabelEllipse ellipse = new CompositeLabelEllipse();
		// The ellipse is tied to the label and to its Label2D primitive, the first one the label
		// holds.
		ellipse.registerCompositeLabel(label, text);
		AttributeSet fill = factory.newAttributeSet();
		fill.add(factory.newAttribute("Fill", PaintFormat.DEFAULT_PAINT_FORMAT_BLACK));
		ellipse.setAttributes(fill);
		ellipse.revalidate();
		BufferedImage image = blank();
		AWTDevice device = AWTDevice.getDevice(image.createGraphics());
		device.initiate();
		// The ellipse is drawn through the label's coordinate transform, so it lands in the box
		// 100..200 by 80..120.
		ellipse.draw(new Renderer(), device, label.getCoordinateSytemTransform(1));
		int[] ink = inked(image);
		// a = 54.43, b = 50.62 around (150, 100)
		assertEquals(96, ink[0], 1);
		assertEquals(204, ink[2], 1);
		assertEquals(49, ink[1], 1);
		assertEquals(151, ink[3], 1);
	}
}
