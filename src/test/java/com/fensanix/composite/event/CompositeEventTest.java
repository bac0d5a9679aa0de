/*
 * Checks how change notifications travel: to listeners on a composite or group, to the view's own
 * listeners, and through the view's event mediator, which also reports composites nested inside
 * groups or tables in the view. Vetoable listeners throw a veto exception and leave the state as
 * it was. Every callback appends a word to a shared log, so each assert checks both which
 * listeners fired and in what order. Two more tests check that the view lists each composite only
 * once and reports only real additions and removals, and that growing to a geometry's minimum size
 * ignores a resize veto.
 */
package com.fensanix.composite.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewAddCompositeEvent;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.primitive2D.Line2D;

import java.util.Arrays;

import org.junit.Test;

/**
 * Listeners and vetoable listeners of composites, groups, lines and the view, and the view's
 * event mediators.
 */
public class CompositeEventTest {

	/**
	 * JUnit creates a new instance for each test method, so the log starts empty in each test.
	 */
	private final StringBuffer log = new StringBuffer();

	@Test
	public void aCellAddedToATableInAViewReportsThroughTheViewsMediator() throws Exception {
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		CompositeTable table = factory.newCompositeTable(CoordinateSystemUtilities.createCoordinateSystem(0, 3600, 0, 2400), 4, 3);
		view.addComposite(table);
		CompositeLabel label = factory.newCompositeLabel(CoordinateSystemUtilities.createCoordinateSystem(0, 400, 0, 400));
		table.getModel().setCompositeAt(2, 2, label);
		// The mediator listener is added after the label is already in its cell, and it still
		// hears the move.
		view.addEventMediatorListener(new EventMediatorAdapter() {
			public void compositePostMoving(MoveEvent e) {
				log.append("mediator-moved ");
			}
		});
		// The label's box changes to 10..20 on both axes, so a move event is expected.
		label.setBoundingBox(10, 20, 10, 20);
		assertEquals("mediator-moved ", log.toString());
	}

	@Test
	public void listenersAndMediatorsHearChangesAndVetoesRefuseThem() throws Exception {
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		Composite c = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		CompositeGroup group = factory.newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		CompositeLine line = factory.newCompositeLine(new Line2D(0, 0, 10, 10));

		view.addCompositeViewListener(new CompositeViewAdapter() {
			public void viewAddedComposite(ViewAddCompositeEvent e) {
				log.append("view+ ");
			}
		});
		view.addEventMediatorListener(new EventMediatorAdapter() {
			public void compositePostMoving(MoveEvent e) {
				log.append("mediator-moved ");
			}
			public void groupAddedComposite(GroupAddCompositeEvent e) {
				log.append("mediator-group+ ");
			}
		});
		group.addCompositeGroupListener(new CompositeGroupAdapter() {
			public void groupAddedComposite(GroupAddCompositeEvent e) {
				log.append("group+ ");
			}
		});
		c.addCompositeListener(new CompositeAdapter() {
			public void compositePostMoving(MoveEvent e) {
				log.append("moved ");
			}
		});
		view.addComposite(group);
		view.addComposite(line);
		group.addComposite(c);
		// Adding the group and then the line to the view gives two view events. Adding the child
		// gives the group's own listener first, then the mediator.
		assertEquals("view+ view+ group+ mediator-group+ ", log.toString());

		// the child reports through the mediator it got from group and view
		log.setLength(0);
		c.setBoundingBox(10, 20, 10, 20);
		// The composite's own listener hears the move before the mediator does.
		assertEquals("moved mediator-moved ", log.toString());

		// a vetoable listener refuses the move
		c.addVetoableCompositeListener(new VetoableCompositeAdapter() {
			public void vetoableCompositePreMoving(MoveEvent e) throws CompositeEventVetoException {
				throw new CompositeEventVetoException("no", e);
			}
			public void vetoableCompositeResizing(ResizeEvent e) throws CompositeEventVetoException {
				throw new CompositeEventVetoException("no", e);
			}
		});
		c.setBoundingBox(50, 60, 10, 20);
		// The left edge is still 10, so the veto kept the box where it was.
		assertEquals(10, c.getBoundingBox().left);
		// an interactive resize (action 0) is refused by the resizing veto, a move is not
		assertFalse(((BaseInteractable) c).preActing(null, 0));
		assertTrue(((BaseInteractable) c).preActing(null, 1));

		// a vetoable mediator listener of the view refuses moving the line
		view.addVetoableEventMediatorListener(new VetoableEventMediatorAdapter() {
			public void vetoableCompositePreMoving(LineMoveEvent e) throws CompositeLineEventVetoException {
				throw new CompositeLineEventVetoException("no", e);
			}
		});
		line.setStartingLocation(new Coordinate(5, 5));
		// The starting point stays at (0, 0), as given to the Line2D, because the mediator's veto
		// refused the move.
		assertEquals(new Coordinate(0, 0), line.getStartingLocation());
	}

	@Test
	public void viewListsEachCompositeOnceAndReportsOnlyRealChanges() throws Exception {
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		Composite a = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		Composite b = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		Composite foreign = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		view.addCompositeViewListener(new CompositeViewAdapter() {
			public void viewAddedComposites(ViewAddCompositesEvent e) {
				log.append("+" + e.getComposites().size() + " ");
			}
			public void viewRemovedComposites(ViewRemoveCompositesEvent e) {
				log.append("-" + e.getComposites().size() + " ");
			}
		});
		// The list holds the same composite twice, but the view counts it once and the event lists
		// one composite.
		view.addComposites(Arrays.asList(new Composite[] { a, a }));
		assertEquals(1, view.getCompositeCount());
		// Only b is new here, so the event reports one addition; no removal is reported because a
		// stays in the view.
		view.setComposites(Arrays.asList(new Composite[] { b, a, b }));
		assertEquals(2, view.getCompositeCount());
		// b is removed once, and foreign was never in the view, so the event lists a single
		// composite.
		view.removeComposites(Arrays.asList(new Composite[] { b, b, foreign }));
		assertEquals(1, view.getCompositeCount());
		assertEquals("+1 +1 -1 ", log.toString());
	}

	@Test
	public void theGeometrysGrowthToANewMinimumSizeIsNotVetoable() throws Exception {
		GeometryService.loadGeometriesFromResource("/com/fensanix/composite/geometry/geometries.xml", CompositeEventTest.class);
		Composite c = CompositeFactory.newInstance().newComposite(GeometryPool.get("Node"));
		// Before the minimum size is raised, the box measures 200 by 400.
		c.setBoundingBox(0, 200, 0, 400);
		c.addVetoableCompositeListener(new VetoableCompositeAdapter() {
			public void vetoableCompositePreResizing(ResizeEvent e) throws CompositeEventVetoException {
				throw new CompositeEventVetoException("no", e);
			}
		});
		c.addCompositeListener(new CompositeAdapter() {
			public void compositePreResizing(ResizeEvent e) {
				log.append("pre ");
			}
			public void compositePostResizing(ResizeEvent e) {
				log.append("post ");
			}
		});
		// The minimum of 300 by 500 exceeds the current box on both axes, so the box grows to it
		// even though pre-resizing is vetoed, and the plain listener hears both the pre and the
		// post resizing event.
		c.setMinimumSize(new Size(300, 500));
		assertEquals(new Boundary(0, 0, 300, 500), c.getBoundingBox());
		assertEquals("pre post ", log.toString());
	}
}
