/*
 * Checks that the navigator paints a scaled-down copy of a view's composites with the outline of
 * the view's visible area, and that mouse actions on it change the view's zoom and scroll
 * position. The helpers build a coloured box composite, render the navigator into an image, and
 * map a point in view units to an image pixel. Each map uses the transform the navigator itself
 * reports, so the expected pixels follow whatever scale it picks. A zoom listener collects each
 * value the navigator sends, so the tests can count the notifications and read their values.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeNavigator;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The navigator draws an overview of a view with the frame of its visible area, and dragging a
 * corner of the frame zooms the view.
 */
public class NavigatorTest
{
	/**
	 * Opaque ARGB values in the form that getRGB returns for a TYPE_INT_ARGB image; white is the
	 * colour the asserts expect where nothing is drawn.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, WHITE = 0xFFFFFFFF;

	/**
	 * The parameters come in left, top, right, bottom order, but setBoundingBox takes left, right,
	 * top, bottom, so the call below reorders them; box(factory, RED, 100, 100, 300, 300) covers
	 * 100..300 on both axes.
	 */
	private static Composite box(CompositeFactory factory, int color, int left, int top, int right, int bottom)
	{
		// The composite's own units run 0..10 on each axis, so the 10x10 rectangle fills the whole
		// composite wherever its box is placed.
		Composite box = factory.newComposite(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 10.), new DefaultMutableScaleLinear(0., 10.)));
		Rect2D rect = new Rect2D(0, 0, 10, 10);
		rect.setPaint(new PaintFormat(0, color, color, 0, 0, null, 50, false));
		box.addPrimitive(rect);
		box.setBoundingBox(left, right, top, bottom);
		return box;
	}

	private static BufferedImage draw(CompositeNavigator navigator)
	{
		// The image is as large as the navigator's box of 0..200 by 0..150, so the rounded
		// transform outputs can be passed straight to getRGB.
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_ARGB);
		AWTDevice device = AWTDevice.getDevice(image.createGraphics());
		device.initiate();
		Renderer renderer = new Renderer();
		navigator.draw(renderer, device, null);
		// a device without a clip is left without one
		assertNull(device.getClipBounds());
		device.dispose();
		// the overview's hairline strokes don't stay on for the view drawn next
		assertFalse(RendererConfigurationUtil.getBoolean(renderer.getConfiguration(), "stroke_force_hairline"));
		return image;
	}

	/**
	 * The transform is applied in place to a two-element array and each coordinate is rounded to
	 * the nearest pixel; with a scale of 0.5 and no offset, (120, 120) would become (60, 60).
	 */
	private static int[] at(Transform2D t, double x, double y)
	{
		double[] p = { x, y };
		t.apply(p);
		return new int[] { (int) Math.round(p[0]), (int) Math.round(p[1]) };
	}

	@Test
	public void overviewFrameAndZoom()
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 400, 0, 300);
		view.addComposite(box(factory, RED, 100, 100, 300, 300));
		view.addComposite(box(factory, GREEN, 300, 300, 500, 500));
		// zoomed in 4 times, scrolled to (150, 150): the visible area spans a quarter of the
		// view's extent in units
		double w = view.getReferenceCoordinateSystem().getScaleRange(0) / 4, h = view.getReferenceCoordinateSystem().getScaleRange(1) / 4;
		// The viewport values (offset 150, 150 and scale 1) place the visible area, and the view
		// values (zoom 4 on both axes) make it a quarter of the range, which is why w and h divide
		// by 4.
		view.setViewportAndViewValues(new double[] { 150, 150, 1, 1 }, new double[] { 0, 0, 4, 4 });

		CompositeNavigator navigator = factory.newNavigator();
		navigator.setProvider(view);
		navigator.setBoundingBox(0, 200, 0, 150);
		// Holds one Double per notification, in the order the notifications arrive.
		final List zooms = new ArrayList();
		navigator.addZoomValueListener(new CompositeNavigator.ZoomValueListener() {
			public void zoomValueChanged(double value) {
				zooms.add(new Double(value));
			}
		});
		BufferedImage image = draw(navigator);

		// the whole content, scaled into the navigator's box
		Transform2D t = navigator.getViewTransform(null);
		// (120, 120) lies inside the red box at 100..300, (480, 480) inside the green box at
		// 300..500, and (480, 120) inside neither.
		int[] red = at(t, 120, 120), green = at(t, 480, 480), outside = at(t, 480, 120);
		assertEquals(RED, image.getRGB(red[0], red[1]));
		assertEquals(GREEN, image.getRGB(green[0], green[1]));
		assertEquals(WHITE, image.getRGB(outside[0], outside[1]));
		// the frame of the visible area is outlined with the viewport stroke
		int[] nw = at(t, 150, 150), se = at(t, 150 + w, 150 + h);
		// The right and bottom edges are derived from the north-west pixel plus the frame size
		// times the transform's diagonal scale entries, not from the rounded south-east pixel.
		int right = nw[0] + (int) Math.round(w * t.getMatrix33D().matrix[0]), bottom = nw[1] + (int) Math.round(h * t.getMatrix33D().matrix[4]);
		// These asserts sample the middle of the left, right and bottom edges of the frame.
		assertEquals(0xFF6C94D4, image.getRGB(nw[0], (nw[1] + bottom) / 2));
		assertEquals(0xFF6C94D4, image.getRGB(right, (nw[1] + bottom) / 2));
		assertEquals(0xFF6C94D4, image.getRGB((nw[0] + right) / 2, bottom));
		assertEquals(WHITE, image.getRGB(right + 2, (nw[1] + bottom) / 2));
		// The first draw sends exactly one notification, and it carries the zoom of 4 that was set
		// above.
		assertEquals(1, zooms.size());
		assertEquals(4., ((Double) zooms.get(0)).doubleValue(), 0.);

		// dragging the south-east corner to halve the frame zooms in twice as far
		int[] half = at(t, 150 + w / 2, 150 + h / 2);
		// The press lands on the south-east corner. The move and release keep that corner as their
		// start location and move the current point to the halfway point.
		navigator.startActionAt(new InteractionInfo(null, new Coordinate(se[0], se[1]), new Coordinate(se[0], se[1]), new MouseInfo(MouseInfo.BUTTON_FIRST, 1, 0), 0));
		navigator.actAt(new InteractionInfo(null, new Coordinate(half[0], half[1]), new Coordinate(se[0], se[1]), new MouseInfo(MouseInfo.BUTTON_FIRST, 1, 0), 0));
		navigator.stopActionAt(new InteractionInfo(null, new Coordinate(half[0], half[1]), new Coordinate(se[0], se[1]), new MouseInfo(MouseInfo.BUTTON_FIRST, 1, 0), 0));
		double[] values = view.getViewValues();
		// Halving the frame from zoom 4 should give about 8; the tolerance of 0.3 allows for the
		// rounding of the drag points to whole pixels.
		assertEquals(8., values[2], 0.3);
		assertEquals(values[2], values[3], 0.);
		// The north-west corner stays where it was, so the viewport's x offset is still 150.
		assertEquals(150., view.getViewportValues()[0], 0.);
		// Drawing again sends the new zoom, so the listener now holds two values and the second
		// one equals the view's new zoom.
		draw(navigator);
		assertEquals(2, zooms.size());
		assertEquals(values[2], ((Double) zooms.get(1)).doubleValue(), 0.);

		// a double click centers the visible area at the clicked point, also where the navigator
		// sits at an offset given by the context transform
		Transform2D context = new Transform2D(1, 0, 50, 0, 1, 20);
		int[] click = at(navigator.getViewTransform(context), 300, 250);
		navigator.startActionAt(new InteractionInfo(context, new Coordinate(click[0], click[1]), new Coordinate(click[0], click[1]), new MouseInfo(MouseInfo.BUTTON_FIRST, 2, 0), 0));
		double[] vp = view.getViewportValues();
		// The centre is the offset plus half the visible width, where the visible width is the
		// range divided by the viewport scale and by the zoom; the tolerance is 4 units.
		assertEquals(300., vp[0] + view.getReferenceCoordinateSystem().getScaleRange(0) / vp[2] / values[2] / 2, 4.);
		assertEquals(250., vp[1] + view.getReferenceCoordinateSystem().getScaleRange(1) / vp[3] / values[3] / 2, 4.);
	}

	@Test
	public void cornerDragZoomsToTheFrameWithAViewportScale()
	{
		// the viewport's own scale of 2 shows half the range; halving the frame halves it again
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 400, 0, 300);
		// The box spans 100..900 by 100..700, so it lies under the whole frame.
		view.addComposite(box(factory, RED, 100, 100, 900, 700));
		view.setViewportValues(new double[] { 150, 150, 2, 2 });
		double w = view.getReferenceCoordinateSystem().getScaleRange(0) / 2, h = view.getReferenceCoordinateSystem().getScaleRange(1) / 2;
		CompositeNavigator navigator = factory.newNavigator();
		navigator.setProvider(view);
		navigator.setBoundingBox(0, 200, 0, 150);
		Transform2D t = navigator.getViewTransform(null);
		int[] se = at(t, 150 + w, 150 + h), half = at(t, 150 + w / 2, 150 + h / 2);
		navigator.startActionAt(new InteractionInfo(null, new Coordinate(se[0], se[1]), new Coordinate(se[0], se[1]), new MouseInfo(MouseInfo.BUTTON_FIRST, 1, 0), 0));
		navigator.actAt(new InteractionInfo(null, new Coordinate(half[0], half[1]), new Coordinate(se[0], se[1]), new MouseInfo(MouseInfo.BUTTON_FIRST, 1, 0), 0));
		// The visible width is the range divided by the viewport scale and then by the zoom, and
		// it should come out at half the original frame width, within 10 percent.
		double visible = view.getReferenceCoordinateSystem().getScaleRange(0) / view.getViewportValues()[2] / view.getViewValues()[2];
		assertEquals(w / 2, visible, w / 20);
	}
}
