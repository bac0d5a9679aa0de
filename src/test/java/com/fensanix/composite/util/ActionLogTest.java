package com.fensanix.composite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A drag recorded in an action log is played back on the view; while it runs, the view shows
 * the highlight and the drag representation from its registries.
 */
public class ActionLogTest {

	private static final int BLUE = 0xFF0000FF;

	/**
	 * All events share the first mouse button and the fixed (400, 400) coordinate, so start and
	 * act differ only in pointer position.
	 */
	private static InteractionInfo info(int x, int y) {
		return new InteractionInfo(new Transform2D(), new Coordinate(x, y), new Coordinate(400, 400),
			new MouseInfo(MouseInfo.BUTTON_FIRST, 1, 0), 0);
	}

	private static Composite composite(CompositeFactory f, int size) throws Exception {
		Composite c = f.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		c.setBoundingBox(0, size, 0, size);
		return c;
	}

	@Test
	public void recordedDragIsPlayedAndShowsTheRegisteredRepresentations() throws Exception {
		CompositeFactory f = CompositeFactory.newInstance();
		CompositeView view = f.newCompositeView();
		// 1000..1200 internal units are about 378..454 pixels
		Composite c = composite(f, 200);
		view.addComposite(c);
		// Placed after addComposite; at about 2.646 units per pixel, the pointer at 400, 400 falls
		// inside the 378..454 pixel square, so the drag starts on c.
		c.setBoundingBox(1000, 1200, 1000, 1200);
		c.setSelected(true);
		Composite highlight = composite(f, 100);
		Rect2D fill = new Rect2D(0, 0, 100, 100);
		fill.setPaint(new PaintFormat(0, BLUE, BLUE, 0, 0, null, 0, false));
		highlight.addPrimitive(fill);
		Composite drag = composite(f, 50);
		view.getHighlightRegistry().register(CompositeView.HIGHLIGHT_KEY_MOVE, highlight);
		view.getDragRepresentationRegistry().register(CompositeView.DRAGREPRESENTAION_KEY_MOVE_SINGLE, drag);
		view.enableFixingCompositesOnInteraction(true);
		// a copy of the view keeps the registered representations
		assertSame(highlight, f.newCompositeView(view).getHighlightRegistry().get(CompositeView.HIGHLIGHT_KEY_MOVE));

		ActionLog log = new ActionLog();
		InteractionInfo start = info(400, 400), to = info(420, 410);
		log.addStartActionAt(view, start);
		view.startActionAt(start);
		log.addActAt(view, to);
		view.actAt(to);
		// the drag representation follows the pointer (420, 410 pixels), the highlight is drawn
		// over the dragged composite
		assertEquals(1111, drag.getBoundingBox().left);
		assertEquals(1085, drag.getBoundingBox().top);
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		AWTDevice device = AWTDevice.getDevice(g);
		device.initiate();
		view.draw(new Renderer(), device, null);
		device.dispose();
		// Pixel 440, 440 lies inside the dragged composite's area, so blue shows the highlight
		// drawn there; 300, 300 is outside every composite and stays white.
		assertEquals(BLUE, image.getRGB(440, 440));
		assertEquals(0xFFFFFFFF, image.getRGB(300, 300));
		log.addStopActionAt(view, to);
		view.stopActionAt(to);
		Boundary moved = new Boundary(c.getBoundingBox());
		// 20 pixels of pointer travel are about 53 units: 1000 + 53 = 1053.
		assertEquals(1053, moved.left);

		// played back from another place and view scale, the drag ends where it ended before
		c.setBoundingBox(1000, 1200, 1000, 1200);
		double[] viewValues = view.getViewValues();
		view.setViewValues(new double[] { 5, 5, 2, 2 });
		log.play(view);
		assertEquals(moved.left, c.getBoundingBox().left);
		assertEquals(moved.top, c.getBoundingBox().top);
		assertArrayEquals(viewValues, view.getViewValues(), 0);
	}
}
