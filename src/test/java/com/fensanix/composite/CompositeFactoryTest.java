/*
 * Builds every kind of composite through the single CompositeFactory, lays each out in its own
 * column, and checks its bounding box. It then puts them in a view, copies the view, and checks
 * the copy. A second test deep-copies labels, swim lanes and tables and checks that shadow,
 * minimum size and attributes carry over. It also checks that changing the copy leaves the
 * original as it was.
 */
package com.fensanix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Each kind of composite made through CompositeFactory.newInstance() is usable: it has a
 * bounding box where it was laid out and joins a view.
 */
public class CompositeFactoryTest
{
	/**
	 * Each call makes a new system with both scales from 0 to 100, so no two composites share one.
	 */
	private static MutableCoordinateSystem cs()
	{
		return new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 100.), new DefaultMutableScaleLinear(0., 100.));
	}

	@Test
	public void everyKindIsUsableInAView() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		// newInstance must return the same factory every time.
		assertSame(factory, CompositeFactory.newInstance());

		Composite composite = factory.newComposite(cs());
		composite.addPrimitive(new Rect2D(0, 0, 100, 100));
		CompositeGroup group = factory.newCompositeGroup(cs());
		CompositeLabel label = factory.newCompositeLabel(cs());
		// The two numbers are the row and column counts, as the next asserts show.
		CompositeTable table = factory.newCompositeTable(cs(), 2, 3);
		assertEquals(2, table.getModel().getRowCount());
		assertEquals(3, table.getModel().getColumnCount());
		CompositeSwimLane lane = factory.newCompositeSwimLane(cs());
		CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(cs());
		Composite[] boxed = { composite, group, label, table, lane, pool };
		List all = new ArrayList();
		for (int i = 0; i < boxed.length; i++) {
			// The i-th composite gets an 80 by 60 box shifted 100 to the right per index, e.g. i =
			// 2 gives left 210, right 290; left and top must match exactly, while right and bottom
			// are only lower bounds.
			boxed[i].layout(10 + 100 * i, 20, 90 + 100 * i, 80);
			Boundary bb = boxed[i].getBoundingBox();
			assertEquals(boxed[i].toString(), 10 + 100 * i, bb.left);
			assertEquals(boxed[i].toString(), 20, bb.top);
			// a swim lane keeps its (large) minimum size
			assertTrue(boxed[i].toString(), bb.right >= 90 + 100 * i && bb.bottom >= 80);
			all.add(boxed[i]);
		}
		CompositeLine line = factory.newCompositeLine(new Line2D(10, 200, 300, 250));
		Boundary lb = line.getBoundingBox();
		// The line's top is not checked, and the other edges only with inequalities.
		assertTrue(lb.left <= 10 && lb.right >= 300 && lb.bottom >= 250);
		all.add(line);

		CompositeView view = factory.newCompositeView();
		view.addComposites(all);
		assertEquals(all.size(), view.getCompositeCount());
		Boundary vb = view.getCompositeBoundingBox();
		// The last boxed composite (i = 5) reaches at least 590, so the view's box must too.
		assertTrue(vb.left <= 10 && vb.right >= 590);

		// the copy holds deep copies at the same places
		CompositeView copy = factory.newCompositeView(view);
		// The copy must hold as many composites as the view, in the same order as they were added.
		assertEquals(all.size(), copy.getCompositeCount());
		BaseCompositeIterator it = copy.getCompositeIterator();
		for (int i = 0; i < all.size(); i++) {
			BaseComposite c = it.next();
			// Each composite must be a new object, compared by identity, yet keep the bounding box
			// of its original.
			assertTrue(c != all.get(i));
			assertEquals(c.toString(), ((BaseComposite) all.get(i)).getBoundingBox(), c.getBoundingBox());
		}

		CompositeNavigator navigator = factory.newNavigator();
		navigator.setProvider(view);
		// The value 200 comes back as the right edge, so the arguments run left, right, top,
		// bottom.
		navigator.setBoundingBox(0, 200, 0, 150);
		assertEquals(200, navigator.getBoundingBox().right);
	}

	@Test
	public void aDeepCopyKeepsShadowAndMinimumSize() throws Exception
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		Composite[] kinds = { factory.newCompositeLabel(cs()), factory.newCompositeSwimLane(cs()), factory.newCompositeTable(cs(), 2, 2) };
		for (int i = 0; i < kinds.length; i++) {
			// Lays out each kind before copying, so the copy also has a real box.
			kinds[i].layout(10, 20, 300, 200);
			kinds[i].setShadowVisible(true);
			kinds[i].setMinimumSize(new Size(70, 90));
			Composite copy = kinds[i].deepCopy();
			assertTrue(copy.toString(), copy.isShadowVisible());
			assertEquals(copy.toString(), new Size(70, 90), copy.getMinimumSize());
			// Compares attributes through their string forms, not through equals.
			assertEquals(kinds[i].getAttributes().toString(), copy.getAttributes().toString());
			// the copy's sizes are its own
			copy.setMinimumSize(new Size(5, 5));
			copy.setShadowVisible(false);
			assertEquals(new Size(70, 90), kinds[i].getMinimumSize());
			assertTrue(kinds[i].isShadowVisible());
		}
	}
}
