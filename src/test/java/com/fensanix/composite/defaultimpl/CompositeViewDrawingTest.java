/*
 * Builds a view holding a red filled box and a blue vertical line, renders it onto a 400 x 300 AWT
 * image, into SVG and through print, and checks chosen pixels and SVG paths. The draw helper
 * renders the same view either by draw or by print onto a new image, so screen and printed output
 * can be compared. Other tests cover print hints, a group printed before any draw, label text that
 * runs outside its label, table cells after zooming or scrolling, and mode paints. Points are
 * given in view units and turned into pixels by the view transform for draw, or by the
 * coordinate-system ranges for print.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * A view with a red box and a blue line, drawn on an image, into SVG and printed.
 */
public class CompositeViewDrawingTest
{
	/**
	 * Full ARGB values as BufferedImage.getRGB returns them, so each pixel check compares alpha as
	 * well as colour.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

	private CompositeView view;
	private Rect2D rect;

	@Before
	public void build()
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		view = factory.newCompositeView();
		// The view's box matches the image size, so the view covers the whole 400 x 300 image.
		view.setBoundingBox(0, 400, 0, 300);
		Composite box = factory.newComposite(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 100.), new DefaultMutableScaleLinear(0., 100.)));
		// The rectangle covers the box's whole 0..100 system, so the box, placed at 100..300 on
		// both axes in view units, is red throughout.
		rect = new Rect2D(0, 0, 100, 100);
		rect.setPaint(new PaintFormat(0, RED, RED, 0, 0, null, 50, false));
		box.addPrimitive(rect);
		box.setBoundingBox(100, 300, 100, 300);
		view.addComposite(box);
		CompositeLine line = factory.newCompositeLine();
		// A vertical line at x 400, from y 100 to 500 in view units, stroked 20 wide.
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
			view.print(new Renderer(), device, null, new BoundingBox(0, 0, 400, 300), -1);
		else {
			view.draw(new Renderer(), device, null);
			// a device without a clip is left without one
			assertNull(device.getClipBounds());
		}
		device.dispose();
		return image;
	}

	/**
	 * p holds three x/y pairs in pixels: the first must be red, the second blue and the third the
	 * white background.
	 */
	private static void assertPixels(BufferedImage image, double[] p)
	{
		assertEquals(RED, image.getRGB((int) p[0], (int) p[1]));
		assertEquals(BLUE, image.getRGB((int) p[2], (int) p[3]));
		assertEquals(WHITE, image.getRGB((int) p[4], (int) p[5]));
	}

	@Test
	public void drawsOnImageAndIntoSvg()
	{
		// box centre, a point of the line, a point below the box
		double[] p = { 200, 200, 400, 300, 200, 450 };
		// The view transform turns the view-unit points in p, in place, into image pixels so they
		// can be looked up in the drawn image.
		Transform2D t = view.getViewTransform(null);
		t.apply(p);
		assertPixels(draw(false), p);

		SVGDevice svg = new SVGDevice(400, 300);
		view.draw(new Renderer(), svg, null);
		String text = svg.getSVG();
		// The box's rectangle appears as a path filled #ff0000 inside a group of class Composite;
		// groups 1 and 2 capture its first point and group 3 the x after the first L.
		Matcher m = Pattern.compile("<g class=\"Composite\">\\s*<path d=\"M([.0-9]+) ([.0-9]+)L([.0-9]+) [^\"]*\" fill=\"#ff0000\"").matcher(text);
		assertTrue(text, m.find());
		// matrix[0] is the transform's x factor in pixels per view unit; the checks expect the
		// same factor on y, so corners 100 and 300 come out as 100 * scale and 300 * scale.
		double scale = t.getMatrix33D().matrix[0];
		assertEquals(100 * scale, Double.parseDouble(m.group(1)), 0.01);
		assertEquals(100 * scale, Double.parseDouble(m.group(2)), 0.01);
		assertEquals(300 * scale, Double.parseDouble(m.group(3)), 0.01);
		// The line is written as an unfilled path stroked #0000ff inside a group of class
		// CompositeLine; (?s) lets .* run across the SVG's line breaks.
		assertTrue(text, text.matches("(?s).*<g class=\"CompositeLine\">\\s*<path d=\"M[^\"]*\" fill=\"none\" stroke=\"#0000ff\".*"));
	}

	@Test
	public void printsIntoAreaFollowingHints() throws Exception
	{
		// the print maps the view's coordinate system onto the printed area
		CoordinateSystem cs = view.getCoordinateSystem();
		// Print pixels per unit: the image width and height divided by the x and y ranges of the
		// view's system, not the screen transform.
		double sx = 400 / cs.getScaleRange(0), sy = 300 / cs.getScaleRange(1);
		double[] p = { 200 * sx, 200 * sy, 400 * sx, 300 * sy, 200 * sx, 450 * sy };
		assertPixels(draw(true), p);

		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet hints = factory.newAttributeSet();
		// A PrintFilling hint of false under GeometryHints on the rectangle leaves the box
		// unfilled when printed, so its centre comes out white.
		hints.add(factory.newAttribute("PrintFilling", Boolean.FALSE));
		rect.addInfoValue("GeometryHints", hints);
		assertEquals(WHITE, draw(true).getRGB((int) p[0], (int) p[1]));
		// Drawing on screen does not follow the print hint: a pixel inside the box stays red.
		assertEquals(RED, draw(false).getRGB(75, 75));
		// Once the view stops attending print hints, printing fills the box again.
		view.setAttendPrintingHints(false);
		assertEquals(RED, draw(true).getRGB((int) p[0], (int) p[1]));
		// The view leaves its printing mode once print returns.
		assertTrue(!view.isPrinting());
	}

	@Test
	public void printsGroupsBeforeAnyDraw() throws Exception
	{
		// The group's 0..200 system is placed at 500..700 by 100..300 and fully covered by a red
		// rectangle; its centre (600, 200) is turned into print pixels with the same range ratios.
		CompositeGroup group = CompositeFactory.newInstance().newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 200, 0, 200));
		Rect2D red = new Rect2D(0, 0, 200, 200);
		red.setPaint(new PaintFormat(0, RED, RED, 0, 0, null, 50, false));
		group.addPrimitive(red);
		group.setBoundingBox(500, 700, 100, 300);
		view.addComposite(group);
		CoordinateSystem cs = view.getCoordinateSystem();
		assertEquals(RED, draw(true).getRGB((int) (600 * 400 / cs.getScaleRange(0)), (int) (200 * 300 / cs.getScaleRange(1))));
	}

	@Test
	public void textOutsideLabelCountsInBoundingBox() throws Exception
	{
		// six lines aligned to the bottom of a low label run out above it; the x scale of the view
		// does not change how far
		Composite box = CompositeFactory.newInstance().newComposite(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 100.), new DefaultMutableScaleLinear(0., 100.)));
		Label2D label = new Label2D(0, 40, 100, 60);
		label.setText("one\ntwo\nthree\nfour\nfive\nsix");
		label.enableClipping(false);
		label.setVerticalAlignment(4);
		box.addPrimitive(label);
		box.setBoundingBox(100, 300, 100, 300);
		view.addComposite(box);
		// With this mask the box includes text running outside labels; the six bottom-aligned
		// lines overflow the label's 40..60 band upwards, so the top lies above the box's set top
		// of 100.
		int top = box.getBoundingBox(Composite.BBOXMASK_INCLUDE_TEXT_OUTSIDE_OF_LABELS | 15).coordsY[0];
		assertTrue(top < 100);
		view.setScaleX(2);
		// Scaling the view horizontally leaves the vertical reach of the overflowing text
		// unchanged.
		assertEquals(top, box.getBoundingBox(Composite.BBOXMASK_INCLUDE_TEXT_OUTSIDE_OF_LABELS | 15).coordsY[0]);
	}

	@Test
	public void tableCellsAreDrawnWhenZoomedOrScrolled() throws Exception
	{
		// a table without row headers, its cells from its left edge; and a table grown past its
		// coordinate system: their cells must not be culled by stale part boxes
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeTable[] tables = new CompositeTable[2];
		for (int i = 0; i < 2; i++) {
			// Both tables have a 2600 x 1400 system with two columns and two rows; table i paints
			// column i + 1 red.
			tables[i] = factory.newCompositeTable(CoordinateSystemUtilities.createCoordinateSystem(0, 2600, 0, 1400), new Object[] { "a", "b" }, new Object[] { "1", "2" });
			tables[i].setRowHeadersVisible(false);
			tables[i].setColumnPaintFormat(i + 1, new PaintFormat(0, RED, RED, 0, 0, null, 50, false));
			view.addComposite(tables[i]);
		}
		tables[0].setColumnHeaderHeight(150);
		// Table 0 sits in an 800-wide box; table 1 gets a 4000 x 2450 box, larger than its system.
		tables[0].setBoundingBox(1250, 2050, 100, 550);
		tables[1].setBoundingBox(1250, 5250, 1000, 3450);
		view.setScaleX(2);
		view.setScaleY(2);
		// At scale 2 the viewport starts at x 1250, table 0's left edge, so its first column's
		// cells begin right at the visible edge.
		view.setViewportValues(new double[] { 1250, 0, 1, 1 });
		// x 1350 lies just inside table 0's left edge, and y 325 lies below its 150-high header
		// (100 + 150 = 250), in the red first column.
		double[] p = { 1350, 325 };
		view.getViewTransform(null).apply(p);
		assertEquals(RED, draw(false).getRGB((int) p[0], (int) p[1]));
		view.setScaleX(1);
		view.setScaleY(1);
		// Scrolled to (4500, 1900) at scale 1, the point (4750, 2000) falls in the right half of
		// table 1, its red second column.
		view.setViewportValues(new double[] { 4500, 1900, 1, 1 });
		p = new double[] { 4750, 2000 };
		view.getViewTransform(null).apply(p);
		assertEquals(RED, draw(false).getRGB((int) p[0], (int) p[1]));
	}

	@Test
	public void modePaintReplacesOnlyTheEntryOfSameModeAndMask()
	{
		PaintFormat gray = new PaintFormat(0, 0xFF808080, 0xFF808080, 0, 0, null, 50, false);
		// Two entries for mode 0, one with mask 8 and one set without a mask: they do not replace
		// each other, so both stay and getPaint still gives the gray one.
		view.setModePaint(gray, 0, 8);
		view.setModePaint(new PaintFormat(0, 0xFF00FF00, 0xFF00FF00, 0, 0, null, 50, false), 0);
		assertEquals(2, view.getModePaints().size());
		assertEquals(gray.getCanonicalDescription(), view.getPaint().getCanonicalDescription());
	}
}
