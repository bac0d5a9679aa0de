/*
 * Builds a view holding c1, a group g containing c2 and a nested group h with c3, and a line. It
 * then checks the hierarchies that the view and CompositeHierarchyUtilities build over this tree.
 * Each path runs from the view down through its containers to the composite it ends in. The tests
 * cover counting, lookup, sub-paths, removing child paths, selection order, hit tests that go
 * through the view transform, and the deepest-composite search for lines.
 */
package com.fensanix.composite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSelectionUtilities;
import com.fensanix.composite.CompositeUtilities;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.CompositeLine;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polyline2D;

import org.junit.Before;
import org.junit.Test;

/**
 * Complete and selection hierarchies of a view with nested groups, their paths, and the
 * selection utilities.
 */
public class CompositeHierarchyTest {

	private CompositeView view;
	private Composite c1, c2, c3;
	private CompositeGroup g, h;

	/**
	 * JUnit runs this before every test, so selection and bounds set in one test never reach
	 * another.
	 */
	@Before
	public void buildView() throws Exception {
		// view: c1, g(c2, h(c3)), a line
		CompositeFactory f = CompositeFactory.newInstance();
		view = f.newCompositeView();
		c1 = f.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		c2 = f.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		c3 = f.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		g = f.newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		h = f.newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		view.addComposite(c1);
		view.addComposite(g);
		view.addComposite(f.newCompositeLine(new Line2D(0, 0, 10, 10)));
		g.addComposite(c2);
		g.addComposite(h);
		h.addComposite(c3);
	}

	@Test
	public void completeHierarchyHoldsAPathToEveryComposite() {
		// There are six composites: c1, g, the line, c2, h and c3.
		assertEquals(6, view.getCompleteHierarchy(0).size());
		CompositeHierarchy hierarchy = CompositeHierarchyUtilities.buildCompleteHierarchy(view,
			CompositeHierarchyUtilities.HIERARCHY_EXCLUDES_COMPOSITE_LINES);
		// Excluding composite lines drops the single line and leaves five paths.
		assertEquals(5, hierarchy.size());
		CompositeHierarchyIterator it = hierarchy.iterator();
		// Iteration starts with c1 and then g, the order in which they were added to the view.
		assertSame(c1, it.next().getLastPathComposite());
		assertSame(g, it.next().getLastPathComposite());

		CompositeHierarchyPath path = hierarchy.findHierarchyPath(c3);
		// The container array holds the view and each enclosing group, but not c3 itself.
		assertArrayEquals(new BaseCompositeContainer[] { view, g, h }, path.getBaseCompositeContainerArray());
		assertSame(h, path.getDeepestBaseCompositeContainer());
		assertSame(view, path.getCompositeView());
		assertEquals(path.getCompositeList(), CompositeHierarchyUtilities.getCompositeHierarchyFor(c3).getCompositeList());
		// c3's path runs through g, so g's path counts as a sub-path of it.
		assertTrue(path.isSubPath(hierarchy.findHierarchyPath(g)));

		// the paths below g are children of g's path
		assertEquals(3, hierarchy.eliminateChildren().size());
		// eliminateChildren returns the three paths it removed, for c2, h and c3, which leaves
		// those of c1 and g.
		assertEquals(2, hierarchy.size());

		hierarchy.clear();
		assertTrue(hierarchy.isEmpty());
		assertNull(hierarchy.findHierarchyPath(c1));
		// A cleared hierarchy is equal to a newly made one.
		assertTrue(hierarchy.isEqualTo(new CompositeHierarchy()));
	}

	@Test
	public void selectionHierarchyAndUtilitiesFollowTheSelection() {
		c1.setSelected(true);
		c2.setSelected(true);
		g.setSelected(true);
		CompositeHierarchy selection = view.getSelectionHierarchy(0);
		// The three selected composites give three paths, and c2's path ends in g as its deepest
		// container.
		assertEquals(3, selection.size());
		assertSame(g, selection.findHierarchyPath(c2).getDeepestBaseCompositeContainer());

		// c1 was selected first, g holds a selection of its own
		assertSame(c1, CompositeSelectionUtilities.getFirstSelectedBaseComposite(view));
		assertSame(c2, CompositeSelectionUtilities.getFirstSelectedBaseComposite(g));
		// The view has a sub-selection because c2 inside g is selected; g has none, since nothing
		// below its children is selected.
		assertTrue(CompositeSelectionUtilities.checkForSubSelection(view));
		assertFalse(CompositeSelectionUtilities.checkForSubSelection(g));
	}

	@Test
	public void zOrderedSearchSkipsSelectedCompositesWhenAsked() {
		c1.setBoundingBox(0, 100, 0, 100);
		g.setBoundingBox(50, 150, 50, 150);
		g.setSelected(true);
		// at 30, 30 pixels (about 79, 79 internal units) both c1 and g are hit; g lies on top
		assertSame(h, CompositeHierarchyUtilities.findZOrderedBaseCompositeHierarchyAt(
			view, 30, 30, false, null).getLastPathComposite());
		// With the two extra flags the selected g is passed over and c1, lying beneath it, is
		// found.
		assertSame(c1, CompositeHierarchyUtilities.findZOrderedBaseCompositeHierarchyAt(
			view, 30, 30, false, null, false, true).getLastPathComposite());
	}

	@Test
	public void zOrderedSearchHitsEveryStraightSegmentOfALineWithSegmentTypes() {
		Polyline2D polyline = new Polyline2D(new int[] { 2000, 3000, 3000 }, new int[] { 0, 0, 1000 });
		// Three points make two segments, so there is one segment type for each.
		polyline.setSegmentTypes(new int[] { 0, 0 });
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine(polyline);
		line.setSignVisible(false);
		view.addComposite(line);
		// These are the midpoints of the horizontal and the vertical segment, in internal units.
		double[][] points = { { 2500, 0 }, { 3000, 500 } };
		for (int i = 0; i < points.length; i++) {
			// apply overwrites the array with view coordinates, which are then rounded and used as
			// the pixel point of the search.
			view.getViewTransform(null).apply(points[i]);
			assertSame("segment " + i, line, CompositeHierarchyUtilities.findZOrderedBaseCompositeHierarchyAt(
				view, (int) Math.round(points[i][0]), (int) Math.round(points[i][1]), false, null).getLastPathComposite());
		}
	}

	@Test
	public void eliminateChildrenDropsAChildSortedBeforeItsParent() {
		g.setBoundingBox(0, 100, 0, 100);
		c2.setBoundingBox(50, 100, 50, 100);
		g.setSelected(true);
		c2.setSelected(true);
		CompositeHierarchy selection = view.getSelectionHierarchy(0);
		// After sorting on CRITERION_X1, c2 comes first, ahead of its parent g.
		CompositeHierarchyUtilities.sortHierarchyToLocation(selection, CompositeHierarchyUtilities.CRITERION_X1, false);
		assertSame(c2, selection.iterator().next().getLastPathComposite());
		// c2's path is dropped even though it is sorted before g, so only g remains.
		assertEquals(1, selection.eliminateChildren().size());
		assertSame(g, selection.iterator().next().getLastPathComposite());
	}

	@Test
	public void deepestBaseCompositeSearchFindsLinesInViewAndGroup() throws Exception {
		CompositeFactory f = CompositeFactory.newInstance();
		view.setBoundingBox(0, 800, 0, 600);
		CompositeLine line = f.newCompositeLine(new Line2D(500, 350, 1500, 350));
		line.setSignVisible(false);
		view.addComposite(line);
		double[] p = { 1000, 350 };
		view.getViewTransform(null).apply(p);
		// The point is the line's midpoint, 1000, 350, mapped through the view transform and
		// rounded to pixels.
		assertSame(line, CompositeUtilities.findDeepestBaseCompositeAt(view, (int) Math.round(p[0]), (int) Math.round(p[1])));

		CompositeGroup group = f.newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 1000, 0, 500));
		group.setBoundingBox(100, 1100, 100, 600);
		line = f.newCompositeLine(new Line2D(100, 250, 900, 250));
		line.setSignVisible(false);
		group.addComposite(line);
		// The group maps its 0..1000 by 0..500 system onto 100..1100 by 100..600, one unit to one,
		// so the line at y 250 lies at y 350 between x 200 and 1000, which covers 600, 350.
		assertSame(line, CompositeUtilities.findDeepestBaseCompositeAt(group, 600, 350));
	}
}
