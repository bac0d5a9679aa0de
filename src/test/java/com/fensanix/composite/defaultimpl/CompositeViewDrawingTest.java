package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A view with a red box and a blue line drawn on an image, into SVG and printed.
 */
public class CompositeViewDrawingTest
{
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	private CompositeView view;
	private Composite box;

	private void build()
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		view = factory.newCompositeView();
		view.setBoundingBox(0, 400, 0, 300);
		box = factory.newComposite(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 100.), new DefaultMutableScaleLinear(0., 100.)));
		Rect2D rect = new Rect2D(0, 0, 100, 100);
		rect.setPaint(new PaintFormat(0, RED, RED, 0, 0, null, 50, false));
		box.addPrimitive(rect);
		box.setBoundingBox(100, 300, 100, 300);
		view.addComposite(box);
		CompositeLine line = factory.newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(400, 100), new Coordinate(400, 500) });
		line.setStroke(new StrokeFormat(0, 20, BLUE, null));
		view.addComposite(line);
	}

	private BufferedImage draw(boolean print)
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		AWTDevice device = AWTDevice.getDevice(g);
		device.initiate();
		if (print)
			((DefaultCompositeView) view).print(new Renderer(), device, null, new BoundingBox(0, 0, 400, 300), -1);
		else
			view.draw(new Renderer(), device, null);
		device.dispose();
		return image;
	}

	@Test
	public void drawsOnImageAndIntoSvg()
	{
		build();
		SVGDevice svg0 = new SVGDevice(400, 300);
		view.draw(new Renderer(), svg0, null);
		System.out.println(svg0.getSVG());
		BufferedImage image = draw(false);
		Transform2D t = view.getViewTransform(null);
		System.out.println(t);
		double[] p = { 200, 200, 400, 300, 500, 200 };
		t.apply(p);
		System.out.println(java.util.Arrays.toString(p));
		assertEquals(RED, image.getRGB((int) p[0], (int) p[1]));
		assertEquals(BLUE, image.getRGB((int) p[2], (int) p[3]));
		assertEquals(0xFFFFFFFF, image.getRGB((int) p[4], (int) p[5]));

		SVGDevice svg = new SVGDevice(400, 300);
		view.draw(new Renderer(), svg, null);
		String text = svg.getSVG();
		System.out.println(text);
		assertTrue(text.indexOf("fill=\"#ff0000\"") > 0);
		assertTrue(text.indexOf("stroke=\"#0000ff\"") > 0);

		image = draw(true);
		System.out.println(Integer.toHexString(image.getRGB(100, 100)));
	}
}
