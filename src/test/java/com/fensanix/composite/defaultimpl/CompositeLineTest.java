/*
 * Tests a three-point line joining two composites. EndFollower listeners translate the line's
 * start or end whenever the joined composite moves, whether by setBoundingBox or by a drag through
 * the view. Pixel checks confirm the begin and end markers are drawn. The tests also cover segment
 * types, a sign centered on the line or placed freely and kept at its offset, attribute paths into
 * the line and its sign, and grid snapping of a dragged end point. The drag helper replays a
 * press, drag and release as the view's sequence of interaction calls.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewGrid;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.event.CompositeAdapter;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.render.Renderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A line joins two composites: its ends follow them when they move, its markers are drawn at its
 * ends, its type sets its segments and its sign (label) stays at its center.
 */
public class CompositeLineTest {

	/** Moves one end of the line by the distance its composite moved. */
	private static final class EndFollower extends CompositeAdapter {
		/**
		 * The line whose start or end this listener moves.
		 */
		private final CompositeLine line;
		/**
		 * True moves the start point, false moves the end point.
		 */
		private final boolean start;
		/**
		 * The box recorded in compositePreMoving, which compositePostMoving needs to measure the
		 * move.
		 */
		private Boundary before;

		EndFollower(CompositeLine line, boolean start) {
			this.line = line;
			this.start = start;
		}

		/**
		 * The box is taken before the move so that the post-move event can work out the distance.
		 */
		public void compositePreMoving(MoveEvent e) {
			before = e.getComposite().getBoundingBox();
		}

		/**
		 * Only the left and top deltas are used. A move that also resizes the composite shifts the
		 * end by how far its upper left corner moved.
		 */
		public void compositePostMoving(MoveEvent e) {
			Boundary after = e.getComposite().getBoundingBox();
			int dx = after.left - before.left;
			int dy = after.top - before.top;
			// The first pair of translatePoints shifts the start and the second pair shifts the
			// end.
			if (start)
				line.translatePoints(dx, dy, 0, 0);
			else
				line.translatePoints(0, 0, dx, dy);
		}
	}

	@Test
	public void lineJoinsCompositesAndFollowsThem() throws Exception {
		CompositeFactory factory = CompositeFactory.newInstance();
		String lin = ScaleUtilities.getCanonicalDescription("Lin", 0.0, 100.0);
		// Both composites use a linear 0..100 system on each axis, built from its canonical
		// description. b reuses a's system.
		Composite a = factory.newComposite(CoordinateSystemPool.parse(CoordinateSystemUtilities.getCanonicalDescription(lin, lin)));
		Composite b = factory.newComposite(a.getCoordinateSystem());
		a.setBoundingBox(0, 100, 0, 50);
		b.setBoundingBox(300, 400, 0, 50);

		CompositeLine line = factory.newCompositeLine();
		// The start sits at the middle of a's right side, the end at the middle of b's left side,
		// with one inner point between them.
		line.setCoordinates(new Coordinate[] { new Coordinate(100, 25), new Coordinate(200, 25), new Coordinate(300, 25) });
		line.setMarkerBegin(new MarkerFormat(4, 3, StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK));
		line.setMarkerEnd(new MarkerFormat(2, 3, StrokeFormat.DEFAULT_STROKE_FORMAT, PaintFormat.DEFAULT_PAINT_FORMAT_BLACK));
		CompositeView view = factory.newCompositeView();
		view.addComposite(a);
		view.addComposite(b);
		view.addComposite(line);
		a.addCompositeListener(new EndFollower(line, true));
		b.addCompositeListener(new EndFollower(line, false));

		// a circle at the begin, an arrow at the end, a plain line between
		BufferedImage image = new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 400, 60);
		AWTDevice device = AWTDevice.getDevice(g);
		device.initiate();
		line.draw(new Renderer(), device, null);
		// (106, 29) lies inside the begin marker and (293, 28) inside the end marker, so both must
		// be black.
		assertEquals(0, image.getRGB(106, 29) & 0xFFFFFF);
		assertEquals(0, image.getRGB(293, 28) & 0xFFFFFF);
		// (200, 29) lies just below the thin line and must stay white.
		assertEquals(0xFFFFFF, image.getRGB(200, 29) & 0xFFFFFF);
		// (293, 35) lies outside the end marker and must stay white.
		assertEquals(0xFFFFFF, image.getRGB(293, 35) & 0xFFFFFF);

		// the type sets the segments
		line.setType(CompositeLine.TYPE_CURVED);
		assertEquals(2, line.getSegmentTypes().length);
		// A curved line yields two segment types, the second of which is 2. A straight line yields
		// none, so the next check expects null.
		assertEquals(2, line.getSegmentTypes()[1]);
		// a curved line lists its type among its attributes as the other types do
		assertEquals("Curved", line.getAttributeValue("Line.Type"));
		line.setType(CompositeLine.TYPE_STRAIGHT);
		assertNull(line.getSegmentTypes());

		// the sign shows the label at the line's center
		line.setLabel("join");
		line.setSignVisible(true);
		line.setLabelPositioning(CompositeLine.LABEL_POSITION_CENTER);
		assertEquals("join", line.getLabel());
		// The line runs from 100 to 300 at y 25, so its center is (200, 25).
		assertCenteredAt(line, 200, 25);

		// moving a joined composite moves its end of the line, and the sign with it
		b.setBoundingBox(300, 400, 100, 150);
		assertEquals(new Coordinate(100, 25), line.getStartingLocation());
		assertEquals(new Coordinate(300, 125), line.getEndingLocation());
		// The inner point moves by half the end's shift, from (200, 25) to (200, 75), and the sign
		// stays centered on it.
		assertEquals(new Coordinate(200, 75), line.getCoordinateAt(1));
		assertCenteredAt(line, 200, 75);
		// a moves down by 200, so the start goes from (100, 25) to (100, 225) while the end stays.
		a.setBoundingBox(0, 100, 200, 250);
		assertEquals(new Coordinate(100, 225), line.getStartingLocation());
		assertEquals(new Coordinate(300, 125), line.getEndingLocation());

		// a drag through the view moves b, and the end follows
		view.setBoundingBox(0, 800, 0, 600);
		// The view is 800 by 600 pixels. The press at (132, 43) falls on b, and the drag moves it
		// right.
		drag(view, 132, 43, 170, 81);
		Boundary moved = b.getBoundingBox();
		assertTrue(moved.left > 300);
		// The end keeps following b: it stays at b's left side, halfway down.
		assertEquals(new Coordinate(moved.left, (moved.top + moved.bottom) / 2), line.getEndingLocation());
	}

	@Test
	public void freeSignKeepsItsOffsetToTheLine() {
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(100, 25), new Coordinate(200, 25), new Coordinate(300, 25) });
		line.setLabel("free");
		line.setSignVisible(true);
		// placed by the user 10 right of and 15 below the end, the sign follows the end
		line.layoutLabel(new Coordinate(310, 40));
		line.translatePoints(0, 0, 50, 50);
		// Moving the end by (50, 50) carries the sign by the same amount, from (310, 40) to (360,
		// 90).
		assertEquals(new Coordinate(360, 90), line.getLabelLocation());
		CompositeLine copy = line.deepCopy();
		copy.translatePoints(0, 0, -50, -50);
		// The copy keeps the sign's offset. Moving its end back by (-50, -50) returns the sign to
		// (310, 40).
		assertEquals(new Coordinate(310, 40), copy.getLabelLocation());

		// switched from the center to free placement, the sign stays, then follows the middle point
		line.setSignAnchor(2);
		line.setSignPlacement(2);
		Coordinate centered = line.getLabelLocation();
		// Placement 0 keeps the location that placement 2 gave, rather than jumping.
		line.setSignPlacement(0);
		assertEquals(centered, line.getLabelLocation());
		line.translatePoints(20, 0, 20, 0);
		// Moving both ends 20 to the right moves the middle point, and so the sign, by 20 as well.
		assertEquals(new Coordinate(centered.getX() + 20, centered.getY()), line.getLabelLocation());
	}

	@Test
	public void freeSignMovedBySetLocationStaysAndFollowsTheLine() {
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(100, 100), new Coordinate(500, 300) });
		line.setSignVisible(true);
		line.setLabelPositioning(CompositeLine.LABEL_POSITION_FREE);
		// The sign is moved through its own setLocation and must stay where it was put.
		line.getSign().setLocation(new Coordinate(600, 350));
		assertEquals(new Coordinate(600, 350), line.getSign().getLocation());
		line.translatePoints(10, 0, 10, 0);
		// Moving both ends by 10 across carries the freely placed sign by the same 10.
		assertEquals(new Coordinate(610, 350), line.getSign().getLocation());
	}

	@Test
	public void wholeLineCategorySetsTheLine() throws Exception {
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		AttributeSet lineSet = (AttributeSet) line.getAttributeValue("Line");
		lineSet.get("Type").setValue("Straight");
		line.setAttributeValue("Line", lineSet);
		// The Type attribute inside the whole Line category, set back as one set, sets the line's
		// type.
		assertEquals(CompositeLine.TYPE_STRAIGHT, line.getType());
	}

	@Test
	public void signAttributeIsReadAndSetThroughTheLine() throws Exception {
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		line.setLabel("old");
		// The path reaches through the Sign category into its Label sub category.
		assertEquals("old", line.getAttributeValue("Sign.Label.Text"));
		line.setAttributeValue("Sign.Label.Text", "new");
		assertEquals("new", line.getLabel());
	}

	@Test
	public void endPointOfLineWithoutEachPointInteractionSnapsToGrid() {
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600);
		view.getGrid().setVisible(true);
		view.getGrid().setSnapEnabled(true);
		view.getGrid().setSnapStrength(CompositeViewGrid.SNAP_STRENGTH_100);
		// f converts the view's reference units to pixels, because the view is 800 pixels wide.
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		CompositeLine line = factory.newCompositeLine();
		line.setCoordinates(new Coordinate[] { new Coordinate(100, 100), new Coordinate(305, 107), new Coordinate(500, 100) });
		// Each point interaction is turned off, so only the end points can be dragged.
		line.setEachPointInteractionAllowed(false);
		view.addComposite(line);

		// the end point's item is dragged: the end snaps to the grid, the inner point stays
		drag(view, (int) Math.round(500 * f), (int) Math.round(100 * f), (int) Math.round(593 * f), (int) Math.round(107 * f));
		assertEquals(new Coordinate(305, 107), line.getCoordinateAt(1));
		assertEquals(new Coordinate(600, 100), line.getEndingLocation());
	}

	private static InteractionInfo info(int x, int y, int sx, int sy) {
		// The first coordinate is the current point and the second the point where the action
		// started.
		return new InteractionInfo(null, new Coordinate(x, y), new Coordinate(sx, sy), new MouseInfo(0, 1, 0), 0, 1);
	}

	/** Presses at (sx, sy), drags to (x, y) and releases, as a caller's mouse listener does. */
	private static void drag(CompositeView view, int sx, int sy, int x, int y) {
		// The calls run in this order: select, press, pre-action, start, act, stop, post-action,
		// release. Only the move and the later calls carry the target point.
		view.selectAt(info(sx, sy, sx, sy));
		view.mouseDownAt(info(sx, sy, sx, sy));
		view.preAction(info(sx, sy, sx, sy));
		view.startActionAt(info(sx, sy, sx, sy));
		view.actAt(info(x, y, sx, sy));
		view.stopActionAt(info(x, y, sx, sy));
		view.postAction(info(x, y, sx, sy));
		view.mouseUpAt(info(x, y, sx, sy));
	}

	private static void assertCenteredAt(CompositeLine line, int x, int y) {
		Boundary sign = line.getSign().getBoundingBox();
		// The sign must have a non-empty box, and its center must be within 1 of the expected
		// point on each axis.
		assertTrue(sign.getWidth() > 0 && sign.getHeight() > 0);
		assertEquals(x, (sign.left + sign.right) / 2, 1);
		assertEquals(y, (sign.top + sign.bottom) / 2, 1);
	}
}
