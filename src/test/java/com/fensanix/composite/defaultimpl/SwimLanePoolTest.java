package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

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
}
