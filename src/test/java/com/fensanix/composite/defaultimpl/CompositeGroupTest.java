package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.event.CompositeGroupAdapter;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.render.Renderer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Groups as a caller uses them: children added and removed, the box fitted to the content and
 * its borders, folding by a click on the fold state button, and the group's events.
 */
public class CompositeGroupTest
{
	/**
	 * Both axes are linear and start at 0.
	 */
	static CoordinateSystem cs(double width, double height)
	{
		return new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., width), new DefaultMutableScaleLinear(0., height));
	}

	/** Records the group events in the order they arrive. */
	static class Recorder extends CompositeGroupAdapter
	{
		final List events = new ArrayList();

		public void groupAddedComposite(GroupAddCompositeEvent e) { events.add("add"); }
		public void groupRemovedComposite(GroupRemoveCompositeEvent e) { events.add("remove"); }
		public void groupFoldStatePreChange(GroupFoldStateChange e) { events.add("prefold"); }
		public void groupFoldStateChanged(GroupFoldStateChange e) { events.add("fold"); }
	}

	@Test
	public void groupFitsItsChildrenAndBorders() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeGroup group = factory.newCompositeGroup(cs(1000., 1000.));
		Recorder recorder = new Recorder();
		group.addCompositeGroupListener(recorder);
		// With this adjustment the box follows the children plus the content borders.
		group.setSizeAdjustment(CompositeGroup.SIZEADJUSTMENT_COMPOSITES);
		group.setContentBorderLeft(10);
		group.setContentBorderTop(20);
		group.setContentBorderRight(30);
		group.setContentBorderBottom(40);
		// left, right, top, bottom
		Composite a = factory.newComposite(cs(100., 100.));
		a.setBoundingBox(100, 200, 50, 100);
		Composite b = factory.newComposite(cs(100., 100.));
		b.setBoundingBox(300, 400, 100, 200);

		group.addComposite(a);
		group.addComposite(b);
		assertEquals(2, group.getCompositeCount());
		// The children span 100..400 by 50..200. Adding the borders gives 100-10, 50-20, 400+30
		// and 200+40, printed as left, top, right, bottom.
		assertEquals("90,30,430,240", group.getBoundingBox().toString());
		// the coordinate system follows the box, so the children keep their place
		assertEquals(90., group.getCoordinateSystem().getScaleMinimum(0), 0.);
		assertEquals(240., group.getCoordinateSystem().getScaleMaximum(1), 0.);

		// a child moved by a caller makes the group follow it
		b.setLocation(new Coordinate(600, 100));
		// b now spans 600..700, so the right edge is 700 + 30. The top of 100 is unchanged and the
		// box does not shrink.
		assertEquals("90,30,730,240", group.getBoundingBox().toString());

		// one child left: the box is kept unless it is to fit a single child too
		group.removeComposite(a);
		assertEquals(1, group.getCompositeCount());
		assertEquals("90,30,730,240", group.getBoundingBox().toString());
		group.setAdjustSizeToSingleChild(true);
		group.adjustBoundingBoxToContent();
		// Only b (600..700 by 100..200) is left: 600-10, 100-20, 700+30 and 200+40.
		assertEquals("590,80,730,240", group.getBoundingBox().toString());

		// Borders, moves and adjustment fire none of the recorded events; only add and remove do.
		assertEquals(Arrays.asList(new Object[] {"add", "add", "remove"}), recorder.events);
	}

	/** Pixels of the view (96 dpi) for a length in the view's units (0.1 mm). */
	static int px(int units)
	{
		// 254 tenths of a millimetre make an inch. For example px(20) = round(7.56) = 8 and
		// px(270) = round(102.05) = 102.
		return (int)Math.round(units * 96 / 254.);
	}

	static void click(CompositeView view, int x, int y, int button)
	{
		// the view is painted before, as on screen: painting places the fold state button
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		view.draw(new Renderer(), AWTDevice.getDevice(image.getGraphics()), null);
		// Both the current and the start coordinate are the click point in view pixels.
		view.mouseClickAt(new InteractionInfo(null, new Coordinate(x, y), new Coordinate(x, y), new MouseInfo(button, 1, 0), 0, 1));
	}

	@Test
	public void clickOnFoldStateButtonFoldsAndUnfolds() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600);
		CompositeGroup group = factory.newCompositeGroup(cs(1000., 1000.));
		view.addComposite(group);
		Composite child = factory.newComposite(cs(100., 100.));
		child.setBoundingBox(400, 500, 400, 500);
		group.addComposite(child);
		group.setFoldable(true);
		Recorder recorder = new Recorder();
		group.addCompositeGroupListener(recorder);

		// the button sits at the group's upper left corner
		click(view, px(20), px(20), MouseInfo.BUTTON_FIRST);
		assertEquals(CompositeGroup.FOLDSTATE_FOLDED, group.getFoldState());
		// the folded size (500 x 500) is centered on the unfolded box
		assertEquals("250,250,750,750", group.getBoundingBox().toString());
		assertEquals(Arrays.asList(new Object[] {"prefold", "fold"}), recorder.events);

		// the second button leaves the button alone
		click(view, px(270), px(270), MouseInfo.BUTTON_SECOND);
		assertEquals(CompositeGroup.FOLDSTATE_FOLDED, group.getFoldState());

		// the button has moved with the folded box, over the folded representation
		click(view, px(270), px(270), MouseInfo.BUTTON_FIRST);
		assertEquals(CompositeGroup.FOLDSTATE_UNFOLDED, group.getFoldState());
		assertEquals("0,0,1000,1000", group.getBoundingBox().toString());
		// The second fold toggle adds another pre change and change pair, and the second button
		// added none.
		assertEquals(4, recorder.events.size());
	}

	@Test
	public void stateTakesBackTheFoldStateOfAnInnerGroup() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600);
		CompositeGroup outer = factory.newCompositeGroup(cs(1000., 1000.));
		view.addComposite(outer);
		CompositeGroup inner = factory.newCompositeGroup(cs(1000., 1000.));
		outer.addComposite(inner);
		Composite child = factory.newComposite(cs(100., 100.));
		child.setBoundingBox(400, 500, 400, 500);
		inner.addComposite(child);
		inner.setFoldable(true);
		// This state is taken before the click and holds the unfolded box and fold state.
		CompositeState unfolded = inner.getState();
		click(view, px(20), px(20), MouseInfo.BUTTON_FIRST);
		assertEquals(CompositeGroup.FOLDSTATE_FOLDED, inner.getFoldState());
		CompositeState folded = inner.getState();

		inner.applyState(unfolded);
		assertEquals(CompositeGroup.FOLDSTATE_UNFOLDED, inner.getFoldState());
		assertEquals("0,0,1000,1000", inner.getBoundingBox().toString());
		// Applying the folded state also brings back the foldable flag.
		inner.setFoldable(false);
		inner.applyState(folded);
		assertTrue(inner.isFoldable());
		assertEquals(CompositeGroup.FOLDSTATE_FOLDED, inner.getFoldState());
	}

	@Test
	public void foldingClearsTheSelectionOfTheHiddenChildren() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeGroup group = factory.newCompositeGroup(cs(1000., 1000.));
		view.addComposite(group);
		Composite child = factory.newComposite(cs(100., 100.));
		child.setBoundingBox(400, 500, 400, 500);
		group.addComposite(child);
		group.setFoldable(true);
		child.setSelected(true);
		assertEquals(true, group.hasSelection());
		// The fold is toggled directly, with no view painted or clicked.
		group.toggleFoldState();
		assertEquals(CompositeGroup.FOLDSTATE_FOLDED, group.getFoldState());
		assertEquals(false, group.hasSelection());
		assertEquals(false, child.isSelected());
	}

	@Test
	public void copyKeepsItsChildrenJoined() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeGroup group = factory.newCompositeGroup(cs(1000., 1000.));
		group.setSizeAdjustment(CompositeGroup.SIZEADJUSTMENT_COMPOSITES);
		Composite a = factory.newComposite(cs(100., 100.));
		a.setBoundingBox(100, 200, 50, 100);
		group.addComposite(a);
		group.addComposite(factory.newComposite(cs(100., 100.)));
		// The copy's children must point to the copy as their container, not to the original
		// group.
		CompositeGroup copy = (CompositeGroup)((Composite)group).deepCopy();
		Composite copied = (Composite)copy.getCompositeIterator().next();
		assertEquals(copy, copied.getBaseCompositeContainer());
		// a moved child of the copy makes the copy follow it, not the original
		copied.setLocation(new Coordinate(600, 100));
		// The copied child moved to 600..700 by 100..150 gives the right edge 700 and the bottom
		// 150. Left and top stay 0 from the other child.
		assertEquals("0,0,700,150", copy.getBoundingBox().toString());
		assertEquals("0,0,200,100", group.getBoundingBox().toString());

		// a lane's copy joins its children too
		CompositeSwimLane lane = factory.newCompositeSwimLane(cs(20000., 3000.));
		lane.addComposite(factory.newComposite(cs(100., 100.)));
		CompositeGroup laneCopy = (CompositeGroup)((Composite)lane).deepCopy();
		// A swim lane's copy must join its children as well.
		assertEquals(laneCopy, laneCopy.getCompositeIterator().next().getBaseCompositeContainer());
	}

	@Test
	public void labelOfTheGroupGeometryNeedsItsMarginsOnBothAxes() throws Exception
	{
		// Geometries must be loaded before GeometryPool can return "Titled".
		GeometryService.loadGeometriesFromResource("/com/fensanix/composite/geometry/geometries.xml", CompositeGroupTest.class);
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeGroup group = factory.newCompositeGroup(GeometryPool.get("Titled"));
		group.setBoundingBox(0, 100, 0, 100);
		group.addComposite(factory.newComposite(cs(10., 10.)));
		// the title (0..50 by 0..20 of 100 by 100) needs its text and the space beside it: the 50
		// units right of it and the 80 units below it
		Size min = ((DefaultComposite)group).internal_minimumsize;
		assertTrue(min.extensions[0] > 50);
		assertTrue(min.extensions[1] > 80);
	}

	@Test
	public void foldingAnchorIsSetAsAnAttribute() throws Exception
	{
		CompositeGroup group = CompositeFactory.newInstance().newCompositeGroup(cs(1000., 1000.));
		// A new group starts with anchor (2, 2); the attribute path changes it.
		assertEquals(new Anchor(2, 2), group.getFoldingAnchor());
		group.setAttributeValue("Geometry.FoldingAnchor", new Anchor(0, 0));
		assertEquals(new Anchor(0, 0), group.getFoldingAnchor());
	}

	@Test
	public void groupNotResizableKeepsItsCoordinateSystem() throws Exception
	{
		CompositeGroup group = CompositeFactory.newInstance().newCompositeGroup(cs(1000., 500.));
		group.setResizable(false);
		// only moved: the box keeps its size and the children their scale
		group.setBoundingBox(100, 3100, 100, 1600);
		assertEquals("100,100,1100,600", group.getBoundingBox().toString());
		assertEquals(1000., group.getCoordinateSystem().getScaleRange(0), 0.);
		assertEquals(500., group.getCoordinateSystem().getScaleRange(1), 0.);
	}
}
