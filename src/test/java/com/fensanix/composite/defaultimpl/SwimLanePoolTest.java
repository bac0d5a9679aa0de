package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.DefaultStyleDescriptorItem;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleService;
import com.fensanix.composite.style.StyleServiceTest;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.primitive2D.Label2D;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A pool stacks its lanes by index without gaps, at one common length, and fits itself to them
 * when lanes are added, resized or removed.
 */
public class SwimLanePoolTest
{
	@Test
	public void lanesAreStackedResizedAndRemoved() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(CompositeGroupTest.cs(30000., 10000.));
		pool.setSizeAdjustment(CompositeGroup.SIZEADJUSTMENT_COMPOSITES);
		CompositeSwimLane[] lanes = new CompositeSwimLane[3];
		for (int n = 0; n < lanes.length; n++) {
			lanes[n] = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
			// dropped below the pool, so it is indexed last
			lanes[n].setLocation(new Coordinate(0, 50000));
			pool.addComposite(lanes[n]);
		}
		assertEquals(3, pool.getSwimLaneCount());
		for (int n = 0; n < lanes.length; n++) {
			assertSame(lanes[n], pool.getSwimLane(n));
			assertEquals("0," + 3000 * n + ",30000," + 3000 * (n + 1), lanes[n].getBoundingBox().toString());
		}
		assertEquals("0,0,30000,9000", pool.getBoundingBox().toString());

		// a taller lane pushes the ones below it down
		lanes[1].setSize(new Size(30000, 5000));
		pool.adjustBoundingBoxToContent();
		assertEquals("0,3000,30000,8000", lanes[1].getBoundingBox().toString());
		assertEquals("0,8000,30000,11000", lanes[2].getBoundingBox().toString());
		assertEquals("0,0,30000,11000", pool.getBoundingBox().toString());

		// removing the top lane moves the others up and reindexes them
		pool.removeComposite(lanes[0]);
		assertEquals(2, pool.getSwimLaneCount());
		assertEquals(0, lanes[1].getLaneIndex());
		assertEquals(1, lanes[2].getLaneIndex());
		assertNull(pool.getSwimLane(2));
		assertEquals("0,0,30000,5000", lanes[1].getBoundingBox().toString());
		assertEquals("0,5000,30000,8000", lanes[2].getBoundingBox().toString());
		assertEquals("0,0,30000,8000", pool.getBoundingBox().toString());
	}

	/** Presses at (sx, sy) in view units, drags to (x, y) and releases, as the view's mouse flow does. */
	private static void drag(CompositeView view, int sx, int sy, int x, int y)
	{
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		InteractionInfo start = new InteractionInfo(null, new Coordinate((int) Math.round(sx * f), (int) Math.round(sy * f)),
			new Coordinate((int) Math.round(sx * f), (int) Math.round(sy * f)), new MouseInfo(0, 1, 0), 0, 1);
		InteractionInfo end = new InteractionInfo(null, new Coordinate((int) Math.round(x * f), (int) Math.round(y * f)),
			start.getLocationStart(), new MouseInfo(0, 1, 0), 0, 1);
		view.selectAt(start);
		view.mouseDownAt(start);
		view.preAction(start);
		view.startActionAt(start);
		view.actAt(end);
		view.stopActionAt(end);
		view.postAction(end);
		view.mouseUpAt(end);
	}

	@Test
	public void lanesResizedOrDraggedByMouseAreRelaidAndReindexed() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600);
		CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(CompositeGroupTest.cs(30000., 10000.));
		pool.setSizeAdjustment(CompositeGroup.SIZEADJUSTMENT_COMPOSITES);
		view.addComposite(pool);
		CompositeSwimLane[] lanes = new CompositeSwimLane[3];
		for (int n = 0; n < lanes.length; n++) {
			lanes[n] = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
			lanes[n].setLocation(new Coordinate(0, 50000));
			pool.addComposite(lanes[n]);
		}
		pool.setLocation(new Coordinate(100, 100));
		// a click selects the middle lane; its lower handle makes it taller and pushes the last one down
		drag(view, 15100, 4600, 15100, 4600);
		drag(view, 30100, 6100, 30100, 6600);
		int bottom = lanes[1].getBoundingBox().bottom;
		assertTrue(bottom > 6000);
		assertEquals(bottom, lanes[2].getBoundingBox().top);

		// the top lane dragged below the last one takes the last index, and the others move up
		drag(view, 15100, 1600, 15100, 1600);
		drag(view, 15100, 1600, 15100, bottom + 4600);
		assertEquals(2, lanes[0].getLaneIndex());
		assertEquals(0, lanes[1].getLaneIndex());
		assertEquals("0,0,30000," + (bottom - 3000), lanes[1].getBoundingBox().toString());
		assertEquals(bottom, lanes[0].getBoundingBox().top);
	}

	@Test
	public void laneOutlineAndTitleFollowItsBox() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeSwimLane lane = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
		lane.setTitle("lane");
		view.addComposite(lane);
		lane.setBoundingBox(0, 30000, 0, 4000);
		PrimitiveIterator it = lane.getPrimitiveIterator();
		Boundary outline = it.next().getBoundingBox();
		Boundary title = it.next().getBoundingBox();
		// the beam fills the lane below its title, which ends (outside top right) where the arrow starts
		assertEquals(new Boundary(0, title.bottom, 30000, 4000), outline);
		assertEquals(30000 - lane.getBeamArrowLength(), title.right);

		// the same after a layout, which places the title first too
		lane = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
		lane.setTitle("lane");
		view.addComposite(lane);
		lane.layout(0, 0, 30000, 4000);
		it = lane.getPrimitiveIterator();
		assertEquals(new Boundary(0, title.bottom, 30000, 4000), it.next().getBoundingBox());
		assertEquals(title, it.next().getBoundingBox());
	}

	@Test
	public void poolBackgroundFollowsItsGrowthAndCopiesKeepTheLabel() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(CompositeGroupTest.cs(30000., 10000.));
		pool.setSizeAdjustment(CompositeGroup.SIZEADJUSTMENT_COMPOSITES);
		pool.setLabelPosition(1);
		for (int n = 0; n < 4; n++) {
			CompositeSwimLane lane = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
			lane.setLocation(new Coordinate(0, 50000));
			pool.addComposite(lane);
		}
		// four lanes of 3000 grow the pool to 12000; background and bottom label follow
		PrimitiveIterator it = pool.getPrimitiveIterator();
		assertEquals(new Boundary(0, 0, 30000, 12000), it.next().getBoundingBox());
		assertEquals(12000, it.next().getBoundingBox().bottom);

		// a copy has one background and the source's label
		pool.setLabelText("P");
		pool.setTitleVisible(false);
		CompositeSwimLanePool copy = (CompositeSwimLanePool) pool.deepCopy();
		assertEquals("P", copy.getLabelText());
		assertFalse(copy.isTitleVisible());
		it = copy.getPrimitiveIterator();
		it.next();
		assertFalse(it.hasNext());
	}

	@Test
	public void laneSettersStylesAndCopiesKeepTitleAndOutline() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeSwimLane lane = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
		lane.setTitle("lane");
		view.addComposite(lane);
		lane.setBoundingBox(0, 30000, 0, 4000);
		// a style switch keeps the outline below the title; the arrow length moves the title's end
		lane.setLaneStyle(0);
		PrimitiveIterator it = lane.getPrimitiveIterator();
		Boundary outline = it.next().getBoundingBox();
		Boundary title = it.next().getBoundingBox();
		assertEquals(title.bottom, outline.top);
		assertEquals(30000, title.right);
		lane.setLaneStyle(1);
		lane.setBeamArrowLength(1000);
		it = lane.getPrimitiveIterator();
		it.next();
		assertEquals(29000, it.next().getBoundingBox().right);

		// a copy keeps the title position
		lane.setTitlePosition(6);
		assertEquals(6, ((CompositeSwimLane) lane.deepCopy()).getTitlePosition());

		// a style showing the shown title adds it once, so hiding it removes it
		StyleService.loadStylesFromResource("styles.xml", StyleServiceTest.class);
		AttributeFactory af = AttributeFactory.newInstance();
		AttributeSet attrs = af.newAttributeSet();
		attrs.add(af.newAttribute("TitleVisible", Boolean.TRUE));
		lane.applyStyle(new DefaultStyleDescriptor(5, "Lane",
			Arrays.asList(new StyleDescriptorItem[] { new DefaultStyleDescriptorItem(null, "RedBorder") }), attrs));
		lane.setTitleVisible(false);
		it = lane.getPrimitiveIterator();
		it.next();
		assertFalse(it.hasNext());

		// a lane built from a geometry descriptor without a weight gets the default weight
		assertEquals(700, factory.newCompositeSwimLane(
			new DefaultGeometryDescriptor(4, "g", CompositeGroupTest.cs(20000., 3000.), new ArrayList())).getLaneWeight());
		// and a pool built from one takes its coordinate system
		assertEquals("0,0,30000,10000", new DefaultCompositeSwimLanePool(
			new DefaultGeometryDescriptor(2, "p", CompositeGroupTest.cs(30000., 10000.), new ArrayList())).getBoundingBox().toString());
	}

	@Test
	public void laneTitlePositionPlacesTitleBeforeOutline() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeSwimLane lane = factory.newCompositeSwimLane(CompositeGroupTest.cs(20000., 3000.));
		lane.setTitle("lane");
		view.addComposite(lane);
		lane.setTitleFont(new FontFormat(30, 400, "Dialog", 0xFF000000, false, false, false));
		// outside bottom left: the outline ends where the title begins
		lane.setTitlePosition(2);
		PrimitiveIterator it = lane.getPrimitiveIterator();
		Boundary outline = it.next().getBoundingBox();
		Boundary title = it.next().getBoundingBox();
		assertEquals(3000, title.bottom);
		assertEquals(title.top, outline.bottom);

		// so do a larger font set through the attributes and a smaller one through the tree
		for (int n = 0; n < 2; n++) {
			AttributeSet attrs = n == 0 ? lane.getAttributes() : lane.getAttributesTree();
			((AttributeSet) attrs.get("Text").getValue()).get("Font").setValue(
				new FontFormat(40 - 20 * n, 400, "Dialog", 0xFF000000, false, false, false));
			if (n == 0)
				lane.setAttributes(attrs);
			else
				lane.setAttributesTree(attrs);
			it = lane.getPrimitiveIterator();
			outline = it.next().getBoundingBox();
			assertEquals(it.next().getBoundingBox().top, outline.bottom);
		}

		// an unknown position name keeps the position, and the attributes stay whole
		AttributeFactory af = AttributeFactory.newInstance();
		AttributeSet text = af.newAttributeSet();
		text.add(af.newAttribute("Position", "Nowhere"));
		AttributeSet attrs = af.newAttributeSet();
		attrs.add(af.newAttribute("Text", text));
		lane.setAttributes(attrs);
		assertEquals(2, lane.getTitlePosition());
		assertTrue(lane.getAttributes().get("Watermark") != null);
	}

	@Test
	public void poolTitleFollowsTheLabelAdjustment() throws Exception
	{
		CompositeSwimLanePool pool = CompositeFactory.newInstance().newCompositeSwimLanePool(CompositeGroupTest.cs(30000., 10000.));
		pool.setLabelText("P");
		PrimitiveIterator it = pool.getPrimitiveIterator();
		it.next();
		Label2D title = (Label2D) it.next();
		pool.setLabelAdjustment(CompositeSwimLanePool.LABEL_ADJUSTMENT_CENTER);
		assertEquals("Center", PrimitiveAttributes.alignmentToString(title.getHorizontalAlignment()));
		pool.setLabelAdjustment(CompositeSwimLanePool.LABEL_ADJUSTMENT_BOTTOM);
		assertEquals("Left", PrimitiveAttributes.alignmentToString(title.getHorizontalAlignment()));
		assertEquals("Bottom", PrimitiveAttributes.alignmentToString(title.getVerticalAlignment()));

		// a copy lays its title out with the adjustment too
		it = ((CompositeSwimLanePool) pool.deepCopy()).getPrimitiveIterator();
		it.next();
		assertEquals("Bottom", PrimitiveAttributes.alignmentToString(((Label2D) it.next()).getVerticalAlignment()));
	}
}
