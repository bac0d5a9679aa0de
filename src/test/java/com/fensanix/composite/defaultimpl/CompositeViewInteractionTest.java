/*
 * Drives a CompositeView by hand, as a caller's mouse and key listeners would, and checks
 * selection, moving, resizing, events, key commands, cursors, z-order, and drag-and-drop with
 * auto-scrolling. setUp gives an 800 x 600 view two composites, a and b, laid out in view units.
 * Helpers turn units into device pixels with the factor f and build InteractionInfo objects
 * carrying the current and the press location. The drag helper fires the whole press, move and
 * release sequence in order, and click adds a mouse click after a zero-length drag. Auto-scroll
 * steps run on the Swing event thread, so those tests wait and flush that thread before reading
 * the viewport.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.event.CompositeViewAdapter;
import com.fensanix.composite.event.EventMediatorAdapter;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.Observable;
import com.fensanix.generic.util.Observer;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.image.BufferedImage;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * The view's mouse and key interaction as a caller drives it: locations in device pixels of an
 * 800 x 600 view, composites laid out in the view's units.
 */
public class CompositeViewInteractionTest {

	/**
	 * Key mask for a held Ctrl: clicks made with it add composites to the selection or remove
	 * them, instead of replacing it.
	 */
	private static final int CTRL = 2;

	private CompositeView view;
	private Composite a, b;
	/** Device pixels per view unit. */
	private double f;

	@Before
	public void setUp() throws Exception {
		CompositeFactory factory = CompositeFactory.newInstance();
		view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600);
		// The reference system's x range spans the 800 pixels; the tests use the same factor for
		// y.
		f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		a = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 400, 0, 400));
		// layout takes left, top, right, bottom, unlike setBoundingBox: a covers 500..700 by
		// 400..560 and b 1000..1200 by 800..960, so they do not overlap.
		a.layout(500, 400, 700, 560);
		b = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 400, 0, 400));
		b.layout(1000, 800, 1200, 960);
		view.addComposite(a);
		view.addComposite(b);
	}

	private int px(int units) {
		return (int)Math.round(units * f);
	}

	private InteractionInfo info(int x, int y, int sx, int sy, int keymask) {
		// Location and press location are both device pixels; the mouse info and the final 1 are
		// the same for every event.
		return new InteractionInfo(null, new Coordinate(x, y), new Coordinate(sx, sy), new MouseInfo(0, 1, 0), keymask, 1);
	}

	/** Press at (sx, sy), drag to (x, y) and release, as a caller's mouse listener does. */
	private void drag(int sx, int sy, int x, int y, int keymask) {
		// The press calls come first (select, mouse down, pre-action, start), then two moves, to
		// the midpoint and to the end, then stop, post-action and release; every call carries the
		// press point as its start.
		view.selectAt(info(sx, sy, sx, sy, keymask));
		view.mouseDownAt(info(sx, sy, sx, sy, keymask));
		view.preAction(info(sx, sy, sx, sy, keymask));
		view.startActionAt(info(sx, sy, sx, sy, keymask));
		view.actAt(info((sx + x) / 2, (sy + y) / 2, sx, sy, keymask));
		view.actAt(info(x, y, sx, sy, keymask));
		view.stopActionAt(info(x, y, sx, sy, keymask));
		view.postAction(info(x, y, sx, sy, keymask));
		view.mouseUpAt(info(x, y, sx, sy, keymask));
	}

	private void click(int x, int y, int keymask) {
		drag(x, y, x, y, keymask);
		// The click follows the release, as AWT delivers mouse events.
		view.mouseClickAt(info(x, y, x, y, keymask));
	}

	private void assertBox(int left, int top, int right, int bottom, Composite c) {
		// Expected values are left, top, right, bottom, compared as strings with the composite's
		// box.
		assertEquals(new Boundary(left, top, right, bottom).toString(), c.getBoundingBox().toString());
	}

	@Test
	public void selectMoveAndResizeByMouse() {
		// (600, 480) lies inside a, so mouseMoveAt returns 1; at (300, 300) nothing is hit and it
		// returns 0.
		assertEquals(1, view.mouseMoveAt(info(px(600), px(480), px(600), px(480), 0)));
		assertEquals(0, view.mouseMoveAt(info(px(300), px(300), px(300), px(300), 0)));
		assertEquals(2, view.hitsAt(info(px(1100), px(880), px(1100), px(880), 0)));
		// The 30 by 20 pixel drag converted to whole view units, the distance a is expected to
		// move.
		int dx = (int)Math.round(30 / f), dy = (int)Math.round(20 / f);
		drag(px(600), px(480), px(600) + 30, px(480) + 20, 0);
		assertEquals(Arrays.asList(new Object[] {a}), view.getSelection());
		assertBox(500 + dx, 400 + dy, 700 + dx, 560 + dy, a);
		assertBox(1000, 800, 1200, 960, b);

		// the handle at the lower right corner
		Boundary moved = a.getBoundingBox();
		// Pressed exactly on a's lower right corner, the same drag grabs the resize handle: right
		// and bottom grow by dx and dy while left and top stay.
		drag(px(moved.right), px(moved.bottom), px(moved.right) + 30, px(moved.bottom) + 20, 0);
		assertBox(500 + dx, 400 + dy, 700 + 2 * dx, 560 + 2 * dy, a);

		// (300, 1200) lies clear of both composites, so this click empties the selection and
		// clears a's selected flag.
		click(px(300), px(1200), 0);
		assertTrue(view.getSelection().isEmpty());
		assertFalse(a.isSelected());
	}

	@Test
	public void childOfSelectedGroupIsSelectedAndDraggedAlone() throws Exception {
		CompositeGroup g = CompositeFactory.newInstance().newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 1000, 0, 1000));
		// The group spans 1300..2000 by 100..800; its child c sits at 100..300 in the group's
		// 0..1000 system.
		g.setBoundingBox(1300, 2000, 100, 800);
		Composite c = CompositeFactory.newInstance().newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 400, 0, 400));
		c.setBoundingBox(100, 300, 100, 300);
		g.addComposite(c);
		view.addComposite(g);
		// (1950, 750) is inside the group but away from c, so the first click selects the group
		// itself.
		click(px(1950), px(750), 0);
		assertTrue(g.isSelected());
		Boundary before = g.getBoundingBox();
		// Pressing on c while its group is selected moves the selection down to c; only c moves,
		// and the group's box stays as recorded.
		drag(px(1400), px(200), px(1400) + 30, px(200) + 20, 0);
		assertTrue(c.isSelected());
		assertFalse(g.isSelected());
		assertEquals(before, g.getBoundingBox());
		assertFalse(new Boundary(100, 100, 300, 300).equals(c.getBoundingBox()));
	}

	@Test
	public void fixedDragOfGroupChildrenIsDrawnAtTheSamePlaceOnEveryRepaint() throws Exception {
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeGroup g = factory.newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		view.addComposite(g);
		// The 100-unit system spread over 400 view units puts c's 20..60 at about 1080..1240 in
		// the view, so the press at (1150, 1150) lands on c.
		g.setBoundingBox(1000, 1400, 1000, 1400);
		Composite c = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		g.addComposite(c);
		c.setBoundingBox(20, 60, 20, 60);
		c.setSelected(true);
		CompositeLine line = factory.newCompositeLine(new Line2D(10, 80, 90, 80));
		g.addComposite(line);
		line.setSelected(true);
		Composite drag = factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100));
		CompositeLine dragLine = factory.newCompositeLine(new Line2D(0, 0, 1, 1));
		// A move highlight and drag representations for a single composite and for a line are
		// registered; with representation mode 3 and fixing enabled, the drag is shown through
		// these registered composites.
		view.getHighlightRegistry().register(CompositeView.HIGHLIGHT_KEY_MOVE, factory.newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 100, 0, 100)));
		view.getDragRepresentationRegistry().register(CompositeView.DRAGREPRESENTAION_KEY_MOVE_SINGLE, drag);
		view.getDragRepresentationRegistry().register(CompositeView.DRAGREPRESENTATION_KEY_MOVE_LINE, dragLine);
		view.getInteractionConfiguration().setDragRepresentationMode(3);
		view.enableFixingCompositesOnInteraction(true);
		view.startActionAt(info(px(1150), px(1150), px(1150), px(1150), 0));
		view.actAt(info(px(1150) + 10, px(1150) + 10, px(1150), px(1150), 0));
		Boundary[] seen = new Boundary[4];
		// Two repaints after the same drag step; the representation boxes seen after each go to
		// even and odd indices.
		for (int i = 0; i < 4; i += 2) {
			AWTDevice device = AWTDevice.getDevice(new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics());
			device.initiate();
			view.draw(new Renderer(), device, null);
			device.dispose();
			seen[i] = drag.getBoundingBox();
			seen[i + 1] = dragLine.getBoundingBox();
		}
		// in view units, near the dragged children, and the same on the second repaint
		assertTrue(seen[0].toString(), seen[0].left > 1020 && seen[0].left < 1100);
		// Equal boxes on both repaints show that a repaint does not move the representations any
		// further.
		assertEquals(seen[0], seen[2]);
		assertEquals(seen[1], seen[3]);
	}

	@Test
	public void selectionAndMoveEvents() {
		final List selections = new ArrayList();
		final List moved = new ArrayList();
		view.addCompositeViewListener(new CompositeViewAdapter() {
			public void viewSelectionChanged(ViewSelectionChangeEvent e) {
				// Each change is stored as a set, so the order of composites within an event does
				// not matter.
				selections.add(new HashSet(e.getComposites()));
			}
		});
		view.addEventMediatorListener(new EventMediatorAdapter() {
			public void compositePostMoving(MoveEvent e) {
				// Records every composite reported after a move, to check that one drag moves each
				// selected composite exactly once.
				moved.add(e.getComposite());
			}
		});

		click(px(600), px(480), 0);
		// Ctrl-clicking b adds it to a; Ctrl-clicking a again removes it; the plain click on empty
		// space then clears; four clicks give four change events.
		click(px(1100), px(880), CTRL);
		assertEquals(new HashSet(Arrays.asList(new Object[] {a, b})), new HashSet(view.getSelection()));
		click(px(600), px(480), CTRL);
		assertEquals(Arrays.asList(new Object[] {b}), view.getSelection());
		assertFalse(a.isSelected());
		click(px(300), px(300), 0);
		assertTrue(view.getSelection().isEmpty());
		assertEquals(4, selections.size());

		// a selection box around both, then both dragged at once
		drag(px(400), px(300), px(1300), px(1000), 0);
		assertEquals(new HashSet(Arrays.asList(new Object[] {a, b})), new HashSet(view.getSelection()));
		assertEquals(new HashSet(Arrays.asList(new Object[] {a, b})), selections.get(4));
		int dx = (int)Math.round(30 / f), dy = (int)Math.round(20 / f);
		moved.clear();
		// Dragging b while both are selected moves both by dx, dy, and each sends one post-move
		// event.
		drag(px(1100), px(880), px(1100) + 30, px(880) + 20, 0);
		assertBox(500 + dx, 400 + dy, 700 + dx, 560 + dy, a);
		assertBox(1000 + dx, 800 + dy, 1200 + dx, 960 + dy, b);
		assertEquals(new HashSet(Arrays.asList(new Object[] {a, b})), new HashSet(moved));
		assertEquals(2, moved.size());
	}

	@Test
	public void releasingAnEmptySelectionBoxRepaints() {
		// A one-element array so the anonymous observer can count into it.
		final int[] updates = {0};
		view.addObserver(new Observer() {
			public void update(Observable observable, Object parameter) {
				updates[0]++;
			}
		});
		// Press and move lie in empty space, so a selection box is opened even without a select
		// call.
		view.startActionAt(info(px(300), px(1200), px(300), px(1200), 0));
		view.actAt(info(px(400), px(1300), px(300), px(1200), 0));
		assertNotNull(view.internalGetSelectionBox());
		int before = updates[0];
		// Releasing removes the box and, though nothing was selected, still notifies observers so
		// the view repaints.
		view.stopActionAt(info(px(400), px(1300), px(300), px(1200), 0));
		assertNull(view.internalGetSelectionBox());
		assertTrue(view.getSelection().isEmpty());
		assertTrue(updates[0] > before);
	}

	/** A command that records its calls under its name. */
	private static Command command(final String name, final boolean enabled, final List performed) {
		// The view runs a command only while isEnabled is true; perform appends the name, so the
		// list keeps the order of calls.
		return new Command() {
			public boolean isEnabled() {
				return enabled;
			}

			public void perform(Object argument) {
				performed.add(name);
			}
		};
	}

	@Test
	public void keyCommands() {
		List performed = new ArrayList();
		view.addKeyCommand(new KeyStroke('x', KeyEvent.VK_X, 0), command("x", true, performed));
		// The fourth argument binds this command to the key's release, which removePressedKey
		// triggers.
		view.addKeyCommand(new KeyStroke('x', KeyEvent.VK_X, 0, true), command("x up", true, performed));
		view.addKeyCommand(new KeyStroke('y', KeyEvent.VK_Y, 0), command("y", false, performed));

		// the first mouse button's bit (0x10) held with the key does not count
		assertTrue(view.addPressedKey(new KeyStroke('x', KeyEvent.VK_X, 0x10)));
		assertTrue(view.isKeyPressed(new KeyStroke('x', KeyEvent.VK_X, 0)));
		assertTrue(view.removePressedKey(new KeyStroke('x', KeyEvent.VK_X, 0)));
		assertFalse(view.isKeyPressed(new KeyStroke('x', KeyEvent.VK_X, 0)));
		// Shift does count, so no binding matches and false is returned; y is bound but its
		// command is disabled, so it also returns false and runs nothing.
		assertFalse(view.addPressedKey(new KeyStroke('x', KeyEvent.VK_X, KeyStroke.SHIFT_MASK)));
		assertFalse(view.addPressedKey(new KeyStroke('y', KeyEvent.VK_Y, 0)));
		assertEquals(Arrays.asList(new Object[] {"x", "x up"}), performed);

		// clearing the cache releases only the keys still held
		view.clearPressedKeyCache();
		assertEquals(2, performed.size());
		// Pressing x again runs "x", and the following clear releases it and runs "x up".
		view.addPressedKey(new KeyStroke('x', KeyEvent.VK_X, 0));
		view.clearPressedKeyCache();
		assertEquals(Arrays.asList(new Object[] {"x", "x up", "x", "x up"}), performed);
		assertFalse(view.isKeyPressed(new KeyStroke('x', KeyEvent.VK_X, 0)));
	}

	@Test
	public void foldButtonCursorOfGroup() throws Exception {
		CompositeGroup g = CompositeFactory.newInstance().newCompositeGroup(CoordinateSystemUtilities.createCoordinateSystem(0, 1000, 0, 1000));
		// The group's 0..1000 system fills its 1000-unit box, so the fold button covers 1300..1400
		// by 100..200 in view units.
		g.setBoundingBox(1300, 2300, 100, 1100);
		view.addComposite(g);
		g.setFoldable(true);
		g.setFoldStateButtonCursor(12);
		// the button takes its default size, 100 x 100 group units, at the group's upper left corner
		assertEquals(12, view.getCursorID(info(px(1380), px(180), px(1380), px(180), 0)));
		// Inside the group but off the button, the cursor ID is 1.
		assertEquals(1, view.getCursorID(info(px(1500), px(500), px(1500), px(500), 0)));
	}

	private List order() {
		List list = new ArrayList();
		// The iterator yields composites in drawing order, the last drawn on top.
		for (BaseCompositeIterator i = view.getCompositeIterator(); i.hasNext();) {
			list.add(i.next());
		}
		return list;
	}

	@Test
	public void zOrder() {
		// b now covers 600..800 by 450..610 and overlaps a; (650, 500) lies in both.
		b.layout(600, 450, 800, 610);
		List ab = Arrays.asList(new Object[] {a, b}), ba = Arrays.asList(new Object[] {b, a});
		// the later one is drawn above the other and gets the click on both
		click(px(650), px(500), 0);
		assertEquals(Arrays.asList(new Object[] {b}), view.getSelection());
		// Bringing a to the front moves it to the end of the drawing order.
		view.toFront(a);
		assertEquals(ba, order());
		// (the selection is drawn last, so it is cleared first)
		click(px(300), px(300), 0);
		click(px(650), px(500), 0);
		assertEquals(Arrays.asList(new Object[] {a}), view.getSelection());
		// moveForward on the front composite leaves the order as it is; the moveBackward after it
		// puts a behind b again.
		view.moveForward(a);
		assertEquals(ba, order());
		view.moveBackward(a);
		assertEquals(ab, order());
		view.moveForward(a);
		assertEquals(ba, order());
		view.toBack(a);
		assertEquals(ab, order());
	}

	/** Waits for the auto-scroll steps, which run on the event dispatch thread. */
	private static void settle(int millis) throws Exception {
		// The sleep gives the auto-scroll steps time to be queued; the empty invokeAndWait returns
		// only after events queued before it have run.
		Thread.sleep(millis);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void dragAndDropWithAutoscroll() throws Exception {
		Composite c = CompositeFactory.newInstance().newComposite(CoordinateSystemUtilities.createCoordinateSystem(0, 400, 0, 400));
		// c starts 2 and 1 units away from the grid point (1000, 800) of the 100-unit grid.
		c.layout(1002, 801, 1202, 961);
		view.getGrid().setVisible(true);
		// With no start delay, scrolling begins at the first drag near an edge.
		view.setAutoScrollingStartDelay(0);
		view.setAutoScrollingSpeed(20);
		view.addDragComposite(c);
		view.dragStart();
		// inside the view the dragged composite snaps to the grid
		view.dragAt(info(400, 300, 400, 300, 0));
		assertBox(1000, 800, 1200, 960, c);
		assertEquals(0, view.getViewportValues()[0], 0);

		// near the right edge the view scrolls and the composite follows the mouse
		view.dragAt(info(795, 300, 400, 300, 0));
		settle(300);
		double left = view.getViewportValues()[0];
		assertTrue(left > 0);
		assertEquals(0, view.getViewportValues()[1], 0);
		Boundary box = c.getBoundingBox();
		assertTrue(box.left > 1800);
		// The composite's vertical centre sits at the mouse's 300 pixels in view units, while the
		// scroll carries it right past x 1800.
		assertEquals(Math.round(300 / f), (box.top + box.bottom) / 2);

		// back inside, the scrolling stops
		view.dragAt(info(400, 300, 400, 300, 0));
		// settle(0) only flushes steps already queued; the viewport read after it must then stay
		// the same through another 100 ms.
		settle(0);
		left = view.getViewportValues()[0];
		settle(100);
		assertEquals(left, view.getViewportValues()[0], 0);

		view.dropStart();
		// Added between dropStart and dropStop, c becomes the view's third composite after a and
		// b.
		view.addComposite(c);
		view.dropStop();
		view.dragStop();
		view.removeDragComposite(c);
		assertEquals(3, view.getCompositeCount());
	}

	@Test
	public void zoomedViewportScrollsAtItsVisibleEdge() throws Exception {
		// a viewport scale of 2 shows half the reference range
		view.setViewportValues(new double[] {0, 0, 2, 2});
		double half = view.getReferenceCoordinateSystem().getScaleRange(0) / 2;
		// Index 3 of the horizontal scrollbar values, the visible extent, equals half the
		// reference range at scale 2.
		assertEquals(Math.round(half), view.getHorizontalScrollbarValues()[3]);
		view.setAutoScrollingStartDelay(0);
		view.setAutoScrollingSpeed(20);
		view.addDragComposite(a);
		view.dragStart();
		view.dragAt(info(400, 300, 400, 300, 0));
		view.dragAt(info(795, 300, 400, 300, 0));
		settle(300);
		view.dragStop();
		// the view scrolled and the dragged composite stays in sight
		double left = view.getViewportValues()[0];
		assertTrue(left > 0);
		Boundary box = a.getBoundingBox();
		// a stays within the visible x span, left to left + half, after the scroll.
		assertTrue(box.left > left && box.right < left + half);
	}
}
