/*
 * Each test takes a state with getState, changes the composite, group or line, then applies the
 * state and checks that the old values are back. Values compared afterwards are the ones current
 * when getState ran, not when applyState runs. A group's state also carries its child's box and
 * its content border. A group throws on a plain composite's state and keeps its own box.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import org.junit.Test;

/**
 * A state taken with getState puts a composite or a group (with its children) back where it was;
 * a group refuses the state of a plain composite.
 */
public class CompositeStateTest
{
	@Test
	public void stateRestoresGeometry() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		Composite composite = factory.newComposite(CompositeGroupTest.cs(100., 100.));
		// setBoundingBox takes left, right, top, bottom, while getBoundingBox().toString() prints
		// left, top, right, bottom: 100..300 across and 50..150 down print as "100,50,300,150".
		composite.setBoundingBox(100, 300, 50, 150);
		CompositeState compositeState = composite.getState();
		composite.setLocation(new Coordinate(500, 500));
		composite.setSize(new Size(40, 40));
		composite.applyState(compositeState);
		assertEquals("100,50,300,150", composite.getBoundingBox().toString());

		CompositeGroup group = factory.newCompositeGroup(CompositeGroupTest.cs(1000., 1000.));
		Composite child = factory.newComposite(CompositeGroupTest.cs(100., 100.));
		child.setBoundingBox(100, 300, 50, 150);
		group.addComposite(child);
		group.setContentBorderLeft(20);
		// Taken after the child is added and the left border set to 20 but before layout, so the
		// state holds the 0,0,1000,1000 box and that border.
		CompositeState groupState = group.getState();
		group.layout(200, 200, 700, 900);
		child.setLocation(new Coordinate(400, 400));
		group.setContentBorderLeft(5);
		group.applyState(groupState);
		assertEquals("0,0,1000,1000", group.getBoundingBox().toString());
		assertEquals(1000., group.getCoordinateSystem().getScaleMaximum(0), 0.);
		assertEquals(1000., group.getCoordinateSystem().getScaleMaximum(1), 0.);
		assertEquals("100,50,300,150", child.getBoundingBox().toString());
		assertEquals(20, group.getContentBorderLeft());

		try {
			// The rejected apply must throw StateNotApplicableException, and the box check after
			// the catch shows the group was left as it was.
			group.applyState(compositeState);
			fail("a group took the state of a plain composite");
		} catch (StateNotApplicableException expected) {
		}
		assertEquals("0,0,1000,1000", group.getBoundingBox().toString());
	}

	@Test
	public void stateRestoresMinimumSize() throws Exception
	{
		Composite composite = CompositeFactory.newInstance().newComposite(CompositeGroupTest.cs(100., 100.));
		composite.setBoundingBox(100, 300, 50, 150);
		CompositeState compositeState = composite.getState();
		// This 250 x 250 minimum is set after the state was taken, so applyState drops it and the
		// earlier minimum of 1,1 returns.
		composite.setMinimumSize(new Size(250, 250));
		composite.applyState(compositeState);
		assertEquals("1,1", composite.getMinimumSize().toString());
		// Resizing from the corner (100, 50) to 60 x 60 gives 100,50,160,110; a size below 250
		// taking effect shows the larger minimum is gone.
		composite.setSize(new Size(60, 60));
		assertEquals("100,50,160,110", composite.getBoundingBox().toString());
	}

	@Test
	public void groupStateRestoresSizeAdjustment() throws Exception
	{
		CompositeGroup group = CompositeFactory.newInstance().newCompositeGroup(CompositeGroupTest.cs(1000., 1000.));
		group.setSizeAdjustment(1);
		CompositeState state = group.getState();
		group.setSizeAdjustment(0);
		group.applyState(state);
		assertEquals(1, group.getSizeAdjustment());
	}

	@Test
	public void lineStateRestoresTypeSegmentsAndSign() throws Exception
	{
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(100, 25), new Coordinate(200, 25), new Coordinate(300, 25) });
		line.setType(CompositeLine.TYPE_CURVED);
		Coordinate sign = line.getLabelLocation();
		CompositeLineState state = line.getState();
		line.setType(CompositeLine.TYPE_DYNAMIC);
		// Moving every point by 50 also moves the label away from the location read above.
		line.translatePoints(50, 50, 50, 50);
		line.applyState(state);
		// the curved type brings back its curved segments, and the sign returns with the points
		assertEquals(CompositeLine.TYPE_CURVED, line.getType());
		// Three points give two segments, so two segment types.
		assertEquals(2, line.getSegmentTypes().length);
		assertEquals(sign, line.getLabelLocation());
	}

	@Test
	public void lineStateRestoresSignPlacementAndLocation() throws Exception
	{
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(100, 25), new Coordinate(300, 25) });
		line.setLabelPositioning(CompositeLine.LABEL_POSITION_HEAD);
		Coordinate sign = line.getLabelLocation();
		CompositeLineState state = line.getState();
		// Tail-end placement moves the label, so the check below holds only if both the head
		// placement and its location come back.
		line.setLabelPositioning(CompositeLine.LABEL_POSITION_TAIL_END);
		line.applyState(state);
		assertEquals(CompositeLine.LABEL_POSITION_HEAD, line.getLabelPositioning());
		assertEquals(sign, line.getLabelLocation());
		// a sign moved freely goes back to where the state saw it
		line.setLabelPositioning(CompositeLine.LABEL_POSITION_FREE);
		line.layoutLabel(new Coordinate(500, 400));
		state = line.getState();
		// After the state, the freely placed label is moved to (20, 30); applying the state must
		// bring it back to (500, 400).
		line.layoutLabel(new Coordinate(20, 30));
		line.applyState(state);
		assertEquals(new Coordinate(500, 400), line.getLabelLocation());
	}
}
