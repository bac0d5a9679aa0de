package com.fensanix.composite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A view painted through RAM repaint buffers: unselected composites in the background buffer,
 * selected ones in the foreground buffer; a selection invalidates the repaint manager and the
 * buffers drawn again show the changed region.
 */
public class RepaintManagerTest
{
	/**
	 * These are ARGB colours as getRGB returns them, plus the paint flags for each buffer.
	 */
	private static final int RED = 0xFFFF0000, WHITE = 0xFFFFFFFF, BACKGROUND = 1 | 2 | 0x20, FOREGROUND = 0x80;

	private CompositeView view;
	private RepaintBuffer background, foreground;

	/** Paints as a panel would: the buffers are drawn again only when the manager is invalid. */
	private BufferedImage paint()
	{
		RepaintManager manager = view.getRepaintManager();
		// validate keeps the manager valid until the next selection or invalidate, so the buffers
		// are drawn only after a change.
		if (!manager.isValid()) {
			RepaintBuffer[] buffers = { background, foreground };
			int[] flags = { BACKGROUND, FOREGROUND };
			for (int i = 0; i < 2; i++) {
				buffers[i].prepare();
				buffers[i].drawIntoBuffer(new Renderer(), view, flags[i]);
				buffers[i].unprepare();
			}
			// After this, paint shows the buffers through the manager's getBackground and
			// getForeground.
			manager.validate(background, foreground);
		}
		// The screen is the 400 x 300 buffers plus 5 pixels on each side.
		BufferedImage screen = new BufferedImage(410, 310, BufferedImage.TYPE_INT_ARGB);
		Graphics g = screen.getGraphics();
		g.setColor(Color.black);
		// Black marks pixels that neither buffer covers.
		g.fillRect(0, 0, 410, 310);
		manager.getBackground().drawBufferContents(g, 5, 5);
		// The foreground is drawn last, over the background.
		manager.getForeground().drawBufferContents(g, 5, 5);
		g.dispose();
		return screen;
	}

	@Test
	public void repaintsChangedRegion()
	{
		CompositeFactory factory = CompositeFactory.newInstance();
		view = factory.newCompositeView();
		view.setBoundingBox(0, 400, 0, 300);
		// Both scales run 0 to 10 like the rectangle, so the rectangle fills the box.
		Composite box = factory.newComposite(new MutableCoordinateSystem(new DefaultMutableScaleLinear(0., 10.), new DefaultMutableScaleLinear(0., 10.)));
		Rect2D rect = new Rect2D(0, 0, 10, 10);
		rect.setPaint(new PaintFormat(0, RED, RED, 0, 0, null, 50, false));
		box.addPrimitive(rect);
		box.setBoundingBox(100, 300, 100, 300);
		view.addComposite(box);
		view.enableRepaintManager();
		RepaintBufferFactory buffers = RepaintBufferFactory.getInstance();
		assertSame(buffers, RepaintBufferFactory.getInstance());
		background = buffers.newRepaintBuffer(400, 300, null);
		foreground = buffers.newRepaintBuffer(400, 300, null);

		// 200 units are about 76 pixels; the buffers are shown at (5, 5)
		BufferedImage screen = paint();
		assertEquals(RED, screen.getRGB(5 + 75, 5 + 75));
		// At about 0.38 pixels per unit the box spans pixels 38 to 114, so 75 is inside it and 150
		// outside.
		assertEquals(WHITE, screen.getRGB(5 + 150, 5 + 75));
		assertEquals(WHITE, screen.getRGB(5 + 400, 100));
		assertTrue(view.getRepaintManager().isValid());

		// selecting moves the box into the foreground
		view.select(box, true);
		assertFalse(view.getRepaintManager().isValid());
		paint();
		// Once selected, the box is drawn only into the foreground buffer.
		assertEquals(RED, ((BufferedImage) foreground.getBuffer()).getRGB(75, 75));
		assertEquals(WHITE, ((BufferedImage) background.getBuffer()).getRGB(75, 75));

		// the selected box moved: the foreground drawn again holds it only at its new place
		box.setBoundingBox(400, 600, 100, 300);
		// The move is followed by an invalidate, so paint draws both buffers again.
		view.getRepaintManager().invalidate(RepaintManager.REASON_CONTENT_CHANGE);
		screen = paint();
		assertEquals(WHITE, screen.getRGB(5 + 75, 5 + 75));
		// The box now spans 400 to 600 units, about pixels 152 to 228.
		assertEquals(RED, screen.getRGB(5 + 190, 5 + 75));
	}
}
