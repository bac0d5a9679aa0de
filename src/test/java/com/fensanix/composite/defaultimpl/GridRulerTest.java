package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewGrid;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionRestriction;
import com.fensanix.graphics.interaction.InteractionRestrictionInfo;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The view's grid (1 cm = 100 units, 4 subsections) snaps moved composites and is drawn with the
 * ruler, which insets the content by its size.
 */
public class GridRulerTest
{
	/**
	 * Expected pixel colours of the background, the main grid lines, the subsection lines and the
	 * ruler bands. Alpha is FF in each, so they compare exactly with getRGB on the ARGB image.
	 */
	private static final int WHITE = 0xFFFFFFFF, MAIN = 0xFFCCCCFF, SUB = 0xFFEEEEFF, RULER = 0xFFEEEEEE;

	private static BufferedImage draw(CompositeView view)
	{
		// Same size as the view box set in gridAndRulerAreDrawn, so one view unit maps to one
		// pixel before the ruler inset and scale.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		AWTDevice device = AWTDevice.getDevice(image.createGraphics());
		device.initiate();
		Renderer renderer = new Renderer();
		// Anti-aliasing is off so lines cover whole pixels in their exact colour. Blended edge
		// pixels would fail the exact colour checks.
		RendererConfigurationUtil.setBoolean(renderer.getConfiguration(), "anti_aliasing", false);
		view.draw(renderer, device, null);
		device.dispose();
		return image;
	}

	/**
	 * setBoundingBox takes left, right, top, bottom, while Boundary is built from left, top,
	 * right, bottom. This helper takes left, top, width, height.
	 */
	private static Composite box(CompositeFactory factory, int left, int top, int width, int height)
	{
		Composite box = factory.newComposite(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 10.), new DefaultMutableScaleLinear(0., 10.)));
		box.setBoundingBox(left, left + width, top, top + height);
		return box;
	}

	@Test
	public void movedCompositesSnapToGrid() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeViewGrid grid = view.getGrid();
		assertEquals(100., grid.getGridDistance(), 0.);
		// Each value moves to the nearest multiple of 20, the subsection step: 101 → 100, 118 →
		// 120, -9 → 0, 31 → 40.
		int[] points = { 101, 118, -9, 31 };
		grid.snap(points);
		assertArrayEquals(new int[] { 100, 120, 0, 40 }, points);

		// near the grid within 100 / 5 / 8 = 2.5 units: the top left corner, else the bottom
		// right one, is moved onto it, keeping the size
		Composite a = box(factory, 101, 118, 100, 100), b = box(factory, 105, 157, 97, 100), c = box(factory, 101, 118, 100, 100);
		view.addComposite(a);
		view.addComposite(b);
		view.addComposite(c);
		grid.setVisible(true);
		InteractionRestriction restriction = ((DefaultCompositeViewGrid) grid).getInteractionRestriction();
		restriction.validate(new InteractionRestrictionInfo(a, a.getMoveItem(), new Coordinate(0, 0), null, 2));
		restriction.validate(new InteractionRestrictionInfo(b, b.getMoveItem(), new Coordinate(0, 0), null, 2));
		assertEquals(new Boundary(100, 120, 200, 220), a.getBoundingBox());
		// b's corner (105, 157) is 5 and 3 units off the grid, so neither coordinate snaps there.
		// Its right edge 202 is 2 off 200, so b moves by -2 in x. Its bottom 257 is 3 off 260, so
		// y stays.
		assertEquals(new Boundary(103, 157, 200, 257), b.getBoundingBox());
		// snapping a resized composite leaves its resize events (4096) off if they were off
		c.disableEvents(4096);
		restriction.validate(new InteractionRestrictionInfo(c, c.getMoveItem(), new Coordinate(0, 0), null, 4));
		assertFalse(c.areEventsEnabled(4096));
		c.enableEvents(4096);
		// so does snapping a line's point with its move events (2048)
		CompositeLine line = factory.newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(101, 118), new Coordinate(300, 300) });
		view.addComposite(line);
		line.disableEvents(2048);
		restriction.validate(new InteractionRestrictionInfo(line, line.getInteractionDescriptor().getItem(0), new Coordinate(0, 0), null, 4));
		// The line's first point (101, 118) snaps like a box corner.
		assertEquals(new Coordinate(100, 120), line.getCoordinates()[0]);
		assertFalse(line.areEventsEnabled(2048));
		grid.setSnapEnabled(false);
		restriction.validate(new InteractionRestrictionInfo(c, c.getMoveItem(), new Coordinate(0, 0), null, 2));
		// With snapping off, c keeps its off-grid corner (101, 118) and its 100 by 100 size.
		assertEquals(new Boundary(101, 118, 201, 218), c.getBoundingBox());

		// setting several attributes at once tells a listener once
		final int[] events = { 0 };
		grid.addAttributableOnSetListener(new AttributableOnSetListener() {
			public void attributesChanged(AttributableOnSetEvent e) {
				events[0]++;
			}
		});
		AttributeSet attributes = grid.getAttributes();
		attributes.get("Subsections").setValue(new Integer(2));
		attributes.get("Snap To Grid").setValue(Boolean.TRUE);
		// Two attributes change, but the listener hears one event.
		grid.setAttributes(attributes);
		assertEquals(1, events[0]);
	}

	@Test
	public void selectedMembersOfAZoomedGroupSnapTogether() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeGroup group = factory.newCompositeGroup(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 1000.), new DefaultMutableScaleLinear(0., 1000.)));
		group.setSizeAdjustment(CompositeGroup.SIZEADJUSTMENT_NONE);
		view.addComposite(group);
		// the group shows its content twice as large
		((MutableCoordinateSystem) group.getCoordinateSystem()).setScaleRange(0, 0., 500.);
		((MutableCoordinateSystem) group.getCoordinateSystem()).setScaleRange(1, 0., 500.);
		// In view units the corner of a is (102, 118) and the corner of b is (300, 200).
		Composite a = box(factory, 51, 59, 50, 50), b = box(factory, 150, 100, 50, 50);
		group.addComposite(a);
		group.addComposite(b);
		view.getGrid().setVisible(true);
		// LinkedHashMap iterates a before b.
		Map selected = new LinkedHashMap();
		selected.put(a, a.getMoveItem());
		selected.put(b, b.getMoveItem());
		((DefaultCompositeViewGrid) view.getGrid()).getInteractionRestriction().validate(new InteractionRestrictionInfo(selected, new Coordinate(0, 0), null, 3));
		// the corner at (102, 118) in the view moves onto the grid at (100, 120)
		assertEquals(new Boundary(50, 60, 100, 110), a.getBoundingBox());
		// b's corner already lay on the grid, yet b moves by the same (-1, +1) group units as a,
		// so the selected members keep their relative places.
		assertEquals(new Boundary(149, 101, 199, 151), b.getBoundingBox());
	}

	@Test
	public void gridAndRulerAreDrawn()
	{
		CompositeView view = CompositeFactory.newInstance().newCompositeView();
		view.setBoundingBox(0, 400, 0, 300);
		view.getGrid().setVisible(true);
		view.getRuler().setVisible(true);
		BufferedImage image = draw(view);
		// the bands of the ruler
		assertEquals(RULER, image.getRGB(100, 3));
		assertEquals(RULER, image.getRGB(3, 100));
		// grid lines at every 100 units (37.8 pixels), behind the ruler's 14 pixels; subsections
		// every 20 units; y 56 lies between two subsection lines
		double s = view.getViewTransform(null).getMatrix33D().matrix[0];
		// The x translation is the ruler's 14 pixels.
		assertEquals(14., view.getViewTransform(null).getMatrix33D().matrix[2], 1e-9);
		int main = (int) Math.round(14 + 100 * s), next = (int) Math.round(14 + 200 * s);
		assertEquals(MAIN, image.getRGB(main, 56));
		// The first subsection line is at round(52 + 38 / 5) = 60. The pixel at main + 4 = 56 lies
		// between 52 and 60.
		assertEquals(SUB, image.getRGB((int) Math.round(main + (next - main) / 5.), 56));
		assertEquals(WHITE, image.getRGB(main + 4, 56));

		// zoomed out to 0.7, subsections would lie 5.3 pixels apart: they are left out
		view.setScaleX(0.7);
		view.setScaleY(0.7);
		image = draw(view);
		// At 0.7 the main lines fall at x 40 and 67. Every pixel from 41 to 66 must stay white.
		for (int x = (int) Math.round(14 + 100 * s * 0.7) + 1; x < (int) Math.round(14 + 200 * s * 0.7); x++)
			assertEquals("x " + x, WHITE, image.getRGB(x, 56));

		// with the y scale at a tenth of the x scale, the vertical ruler picks its own step: one
		// mark below the corner (0 and 50 cm), not one every 19 pixels with overlapping labels
		view.setScaleX(1);
		view.setScaleY(0.1);
		image = draw(view);
		int marks = 0;
		// Starts below the 14-pixel corner, so the 0 cm mark is not counted. The 50 cm mark falls
		// near y 14 + 5000 × 0.0378 ≈ 203.
		for (int y = 15; y < 300; y++)
			if (image.getRGB(0, y) != RULER)
				marks++;
		assertEquals(1, marks);
	}
}
