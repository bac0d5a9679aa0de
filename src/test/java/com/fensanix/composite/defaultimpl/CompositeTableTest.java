/*
 * Drives a table composite from the factory through its model, its own calls and simulated mouse
 * gestures in a view, then checks the resulting cell edges, selections, events, pixels and
 * attributes. The helpers columns and rows turn cell bounds into compact strings, tableInView lays
 * a table into an 800 x 600 view, drag replays the view's full press-drag-release sequence, and
 * pixel draws the view and samples one colour. Each test builds its own table from the shared
 * factory. Gesture tests convert view units to device pixels with f, the 800 device pixels divided
 * by the view's reference scale range on the first axis.
 */
package com.fensanix.composite.defaultimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.MutableCategoryScale;
import com.fensanix.composite.coordinate.range.CategoryRange;
import com.fensanix.composite.coordinate.range.DefaultCategoryRange;
import com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.DefaultCompositeTableModel;
import com.fensanix.composite.defaultimpl.table.TableAttributeDelegate;
import com.fensanix.composite.event.CompositeTableModelEvent;
import com.fensanix.composite.event.CompositeTableModelListener;
import com.fensanix.composite.event.CompositeTableSelectionEvent;
import com.fensanix.composite.event.CompositeTableSelectionListener;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.device.AWTDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.MouseInfo;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.awt.image.BufferedImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A table built by the factory, filled, changed and selected through its model and its own calls,
 * as a caller does. The table's units: header column 600 wide, header row 400 high.
 */
public class CompositeTableTest {

	/**
	 * JUnit 4 creates a fresh instance for each test method, so each test gets its own factory and
	 * nothing leaks between tests through this field.
	 */
	private final CompositeFactory factory = CompositeFactory.newInstance();

	/**
	 * The range on the first axis (0 to width) and on the second (0 to height) sets the table's
	 * own units. Every expected edge below is in these units.
	 */
	private static CoordinateSystem cs(int width, int height) throws Exception {
		return CoordinateSystemUtilities.createCoordinateSystem(0, width, 0, height);
	}

	/** Left and right edge of each column, header column first, on the first row. */
	private static String columns(CompositeTable t) {
		StringBuffer sb = new StringBuffer();
		// The loop runs to the column count inclusive because index 0 is the header column.
		// Reading row 1 needs at least one data row, and every table passed here has one.
		for (int c = 0; c <= t.getModel().getColumnCount(); c++) {
			sb.append(t.getCellBounds(c, 1).left).append('-').append(t.getCellBounds(c, 1).right).append(' ');
		}
		// The trim drops the trailing space left by the last append.
		return sb.toString().trim();
	}

	/** Top and bottom edge of each row, header row first, in the first column. */
	private static String rows(CompositeTable t) {
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r <= t.getModel().getRowCount(); r++) {
			sb.append(t.getCellBounds(1, r).top).append('-').append(t.getCellBounds(1, r).bottom).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void cellsRowsColumnsSelectionAndEvents() throws Exception {
		// The asserts below show rows given before columns here: 4 rows, 3 columns. Width 3600
		// minus the 600 header leaves 3000, or 1000 per column. Height 2400 minus the 400 header
		// leaves 2000, or 500 per row.
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		CompositeView view = factory.newCompositeView();
		view.addComposite(table);
		// The laid-out box has the same size as the coordinate system, so one table unit is one
		// view unit, shifted by 1000 on each axis.
		table.layout(1000, 1000, 4600, 3400);
		final CompositeTableModel model = table.getModel();
		assertEquals(3, model.getColumnCount());
		assertEquals(4, model.getRowCount());
		// Default headers are letters for columns ("B" for column 2) and Integers for rows.
		assertEquals("B", model.getColumnHeader(2));
		assertEquals(new Integer(3), model.getRowHeader(3));
		assertEquals("0-600 600-1600 1600-2600 2600-3600", columns(table));
		assertEquals("0-400 400-900 900-1400 1400-1900 1900-2400", rows(table));

		// Collects selection and model events in arrival order. The closing assert compares the
		// whole sequence.
		final List events = new ArrayList();
		table.addTableSelectionListener(new CompositeTableSelectionListener() {
			public void tableSelectionChanged(CompositeTableSelectionEvent e) {
				events.add("sel " + e.getType() + " " + e.getColumn() + "/" + e.getRow());
			}
		});
		// The closing assert reads the row entry as the count of entries in the rows string, which
		// is the row count plus the header row. The first model event therefore shows 5 for 4
		// rows.
		model.addTableModelListener(new CompositeTableModelListener() {
			public void tableModelChanged(CompositeTableModelEvent e) {
				// the table has caught up with the model before a caller's listener hears of it
				events.add("model " + e.getType() + " " + e.getFirstColumn() + "/" + e.getFirstRow()
					+ " rows " + rows(table).split(" ").length);
			}
		});

		CompositeLabel label = factory.newCompositeLabel(cs(400, 400));
		label.setText("x");
		// Column 2, row 3. The setter fires the first model event, type 128 in the closing list.
		model.setCompositeAt(2, 3, label);
		assertSame(label, model.getCompositeAt(2, 3));
		// Fires "sel 8 2/3". A later row selection replaces this cell selection without a separate
		// deselect event for the cell.
		table.setSelection(2, 3, CompositeTable.CELL_SELECTION);
		assertEquals(1, table.getSelectedComposites().size());
		assertSame(label, table.getSelectedComposites().get(0));
		// Column 0 with ROW_SELECTION selects row 2 alone and fires "sel 4 2/2".
		table.setSelection(0, 2, CompositeTable.ROW_SELECTION);

		// a row inserted above (300 high) moves the selected row and the label down
		model.insertRowAt(1);
		// The new row takes 400 to 700. Each old row keeps its 500, so the table grows from 2400
		// to 2700 high.
		assertEquals("0-400 400-700 700-1200 1200-1700 1700-2200 2200-2700", rows(table));
		assertEquals("[3]", table.getSelectedRows().toString());
		assertSame(label, model.getCompositeAt(2, 4));
		// the last row added and a middle column removed: the other cells keep their sizes
		model.addRow();
		assertEquals("0-400 400-700 700-1200 1200-1700 1700-2200 2200-2700 2700-3000", rows(table));
		// Removing model column 1 fires "16 1/1". The two remaining columns keep 1000 each, so the
		// width drops from 3600 to 2600.
		model.removeColumnAt(1);
		assertEquals("0-600 600-1600 1600-2600", columns(table));
		// The box is left, top, right, bottom: 1000 + 2600 = 3600 across and 1000 + 3000 = 4000
		// down.
		assertEquals(new com.fensanix.graphics.Boundary(1000, 1000, 3600, 4000), table.getBoundingBox());
		assertEquals(2, model.getColumnCount());
		// The label moves with its column from 2 to 1 and stays in row 4.
		assertSame(label, model.getCompositeAt(1, 4));

		// Clearing fires type 0 with -1/-1 as column and row.
		table.clearSelection();
		assertEquals("[model 128 2/3 rows 5, sel 8 2/3, sel 4 2/2, sel 5 2/2, sel 4 3/3, model 32 1/1 rows 6,"
			+ " model 32 6/6 rows 7, model 16 1/1 rows 7, sel 0 -1/-1]", events.toString());
	}

	/** A table of 4 rows and 3 columns, width by height, laid out at (left, top) in an 800 x 600 view. */
	private CompositeTable tableInView(CompositeView view, int width, int height, int left, int top) throws Exception {
		// Only the view's box is fixed. The tests read the scale f from the view instead of taking
		// 1 unit per pixel.
		view.setBoundingBox(0, 800, 0, 600);
		CompositeTable table = factory.newCompositeTable(cs(width, height), 4, 3);
		view.addComposite(table);
		// Right and bottom are left + width and top + height, so one table unit stays one view
		// unit.
		table.layout(left, top, left + width, top + height);
		return table;
	}

	/** Press at (sx, sy) in device pixels, drag to (x, y) and release, as a caller's mouse listener does. */
	private static void drag(CompositeView view, int sx, int sy, int x, int y) {
		// The press carries the start point as both positions. The release carries the end point
		// first and still the press point second. Equal points make a plain click.
		InteractionInfo start = new InteractionInfo(null, new Coordinate(sx, sy), new Coordinate(sx, sy), new MouseInfo(0, 1, 0), 0, 1);
		InteractionInfo end = new InteractionInfo(null, new Coordinate(x, y), new Coordinate(sx, sy), new MouseInfo(0, 1, 0), 0, 1);
		// The calls run in the order a view's mouse handling uses: selection, press, then the
		// action from preAction to postAction, and release last. Skipping any of them would not
		// exercise the same path.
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
	public void headerClickSelectsTheColumnAndItsHeaderCell() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 3600, 2400, 1000, 1000);
		// Device pixels per view unit, used to turn table positions offset by the layout's 1000
		// into click pixels.
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		// column header 2 (1600-2600 x 0-400 in the table)
		int x = (int)Math.round((1000 + 2100) * f), y = (int)Math.round(1200 * f);
		drag(view, x, y, x, y);
		assertEquals(1, table.getSelectedColumns().size());
		assertEquals(2, table.getSelectedColumns().get(0));
		Coordinate at = new Coordinate(x, y);
		// The transform comes from the view because hitsAt works in device pixels. The later
		// header checks expect the same result, 1.
		assertEquals(1, table.hitsAt(new InteractionInfo(view.getViewTransform(null), at, at, new MouseInfo(0, 1, 0), 0, 1)));

		// the last column (2600-3600) and the last row (1900-2400) keep their marked header cell too
		x = (int)Math.round((1000 + 3100) * f);
		drag(view, x, y, x, y);
		assertEquals("[3]", table.getSelectedColumns().toString());
		at = new Coordinate(x, y);
		assertEquals(1, table.hitsAt(new InteractionInfo(view.getViewTransform(null), at, at, new MouseInfo(0, 1, 0), 0, 1)));
		// Table x 300 lies in the 0-600 header column. Table y 2150 lies in row 4 (1900-2400).
		x = (int)Math.round(1300 * f);
		y = (int)Math.round((1000 + 2150) * f);
		drag(view, x, y, x, y);
		assertEquals("[4]", table.getSelectedRows().toString());
		at = new Coordinate(x, y);
		assertEquals(1, table.hitsAt(new InteractionInfo(view.getViewTransform(null), at, at, new MouseInfo(0, 1, 0), 0, 1)));
	}

	/** Header visualizer that notes each header's text and mark and leaves the drawing to the default one. */
	private static class Marks extends AbstractTableHeaderVisualizer {
		/**
		 * Records the header value, with "*" appended when the table marks it selected, in the
		 * order the table asks for headers while drawing.
		 */
		final List seen = new ArrayList();
		/**
		 * Returning itself lets any copy the table makes keep writing into the same seen list.
		 */
		public AbstractTableHeaderVisualizer deepCopy() {
			return this;
		}
		/**
		 * Returning null is what makes the default drawing apply.
		 */
		public Composite getHeaderVisualizer(Object value, boolean selected, int index) {
			seen.add(value + (selected ? "*" : ""));
			return null;
		}
	}

	@Test
	public void movedColumnOrRowIsSelectedAndMarkedThroughItsHeader() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 3600, 2400, 1000, 1000);
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		Marks columnMarks = new Marks(), rowMarks = new Marks();
		table.setColumnHeaderVisualizer(columnMarks);
		table.setRowHeaderVisualizer(rowMarks);
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		// Position 1 goes to position 3, so the columns show as B, C, A. moveRow(1, 4) likewise
		// shows rows 2, 3, 4, 1.
		table.moveColumn(1, 3);
		table.moveRow(1, 4);

		// the last column shown is the model's first, "A"; the last row shown the model's first
		int x = (int)Math.round((1000 + 3100) * f), y = (int)Math.round(1200 * f);
		drag(view, x, y, x, y);
		// The click lands on position 3, but the selection reports model column 1.
		assertEquals("[1]", table.getSelectedColumns().toString());
		view.draw(new Renderer(), AWTDevice.getDevice(image.getGraphics()), null);
		// Headers are visited in display order, and only the model's "A" carries the mark.
		assertEquals("[B, C, A*]", columnMarks.seen.toString());
		x = (int)Math.round(1300 * f);
		y = (int)Math.round((1000 + 2150) * f);
		drag(view, x, y, x, y);
		assertEquals("[1]", table.getSelectedRows().toString());
		// The first draw also filled rowMarks. Clearing keeps only the entries from the draw after
		// the row click.
		rowMarks.seen.clear();
		view.draw(new Renderer(), AWTDevice.getDevice(image.getGraphics()), null);
		assertEquals("[2, 3, 4, 1*]", rowMarks.seen.toString());
	}

	@Test
	public void movedColumnTakesItsCellCompositeAndWidthAlong() throws Exception {
		CompositeView view = factory.newCompositeView();
		// At 1800 x 1200 from the origin, columns are (1800 - 600) / 3 = 400 wide and rows (1200 -
		// 400) / 4 = 200 high.
		CompositeTable table = tableInView(view, 1800, 1200, 0, 0);
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		// A 100 x 100 composite filled opaque blue, so any pixel inside its cell reads 0xFF0000FF.
		Composite blue = factory.newComposite(cs(100, 100));
		Rect2D fill = new Rect2D(0, 0, 100, 100);
		fill.setPaint(new PaintFormat(0, 0xFF0000FF, 0xFF0000FF, 0, 0, null, 0, false));
		blue.addPrimitive(fill);
		table.getModel().setCompositeAt(1, 1, blue);
		table.moveColumn(1, 3);
		// the model's column 1 is shown third (1400-1800), row 1 is 400-600
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		AWTDevice device = AWTDevice.getDevice(image.createGraphics());
		// Here and in pixel, the device is initiated before the view is drawn.
		device.initiate();
		view.draw(new Renderer(), device, null);
		// Table 1600 is the middle of position 3 (1400-1800). Table 500 is the middle of row 1
		// (400-600).
		int x = (int)Math.round(1600 * f), y = (int)Math.round(500 * f);
		assertEquals(0xFF0000FF, image.getRGB(x, y));
		// Table 800 lies in position 1 (600-1000), where model column 1 used to be. It reads
		// white, so the blue moved along with the column.
		assertEquals(0xFFFFFFFF, image.getRGB((int)Math.round(800 * f), y));
		drag(view, x, y, x, y);
		// A click at the shown position 3 is reported as the model cell column 1, row 1.
		assertEquals("[Cell (column = 1, row = 1)]", table.getSelectedCells().toString());
		assertSame(blue, table.getSelectedComposites().get(0));
		// the selected model column reports the width of the position it is shown at
		table.setColumnWidth(3, 600);
		table.setSelection(1, 0, CompositeTable.COLUMN_SELECTION);
		AttributeSet column = (AttributeSet)table.getAttributes().get("Selected Column [A]").getValue();
		assertEquals(new Integer(600), column.get("Width").getValue());
	}

	@Test
	public void movedSelectedColumnOrRowTakesItsAttributes() throws Exception {
		// No view or layout is needed, because only attributes and the column and row objects are
		// checked.
		CompositeTable table = factory.newCompositeTable(cs(1800, 1200), 4, 3);
		table.moveColumn(1, 3);
		table.moveRow(1, 4);
		// the model's column "A" is shown third, its row "1" last
		String[] keys = {"Selected Column [A]", "Selected Row [1]"};
		int[][] selections = {{1, 0, CompositeTable.COLUMN_SELECTION}, {0, 1, CompositeTable.ROW_SELECTION}};
		// Pass 0 handles the column and pass 1 the row. Each pass reads the attribute set, edits
		// the selected entry in place and writes the whole set back.
		for (int k = 0; k < 2; k++) {
			table.setSelection(selections[k][0], selections[k][1], selections[k][2]);
			AttributeSet all = table.getAttributes();
			((AttributeSet)all.get(keys[k]).getValue()).get("Resizable").setValue(Boolean.FALSE);
			table.setAttributes(all);
		}
		// getTableColumn takes the shown position. Position 3 holds model column "A", which was
		// made not resizable. Position 1 (model "B") keeps true.
		assertEquals("false true", table.getTableColumn(3).isResizable() + " " + table.getTableColumn(1).isResizable());
		assertEquals("false true", table.getTableRow(4).isResizable() + " " + table.getTableRow(1).isResizable());
	}

	/** Colour at view units (x, y) after drawing the view afresh. */
	private static int pixel(CompositeView view, double x, double y) throws Exception {
		// A fresh image on each call keeps earlier drawings from showing through.
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		AWTDevice device = AWTDevice.getDevice(image.createGraphics());
		device.initiate();
		view.draw(new Renderer(), device, null);
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		// The same unit-to-pixel scale f as the tests, rounded to the nearest pixel.
		return image.getRGB((int)Math.round(x * f), (int)Math.round(y * f));
	}

	@Test
	public void movedColumnOrRowIsHighlightedWhereItIsShown() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 1800, 1200, 0, 0);
		table.moveColumn(1, 3);
		table.moveRow(1, 4);
		// the model's column 1 is shown third (1400-1800), its row 1 last (1000-1200); clicks on the
		// cell, the column header and the row header each select them alone, drawn as the active one
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		// The points are the moved cell (shown column 3, shown row 4), its column header at table
		// y 200, and its row header at table x 300.
		int[][] clicks = {{1600, 1100}, {1600, 200}, {300, 1100}};
		for (int k = 0; k < clicks.length; k++) {
			int x = (int)Math.round(clicks[k][0] * f), y = (int)Math.round(clicks[k][1] * f);
			drag(view, x, y, x, y);
			// The moved cell reads the same highlight colour after each click, while table (800,
			// 500) in shown column 1 and row 1 stays white.
			assertEquals(0xFFFBFBFB, pixel(view, 1600, 1100));
			assertEquals(0xFFFFFFFF, pixel(view, 800, 500));
		}
	}

	@Test
	public void movedRowTakesItsBackgroundAndMovedColumnsShiftASpan() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 1800, 1200, 0, 0);
		// The paint goes on model row 1 before the move, so the check shows that it follows the
		// row.
		table.setRowPaintFormat(1, new PaintFormat(0, 0xFFFF0000, 0xFFFF0000, 0, 0, null, 0, false));
		table.moveRow(1, 4);
		// the model's row 1 is shown last (1000-1200)
		assertEquals(0xFFFF0000, pixel(view, 800, 1100));
		assertEquals(0xFFFFFFFF, pixel(view, 800, 500));
		// the model's columns 1 and 2 spanned by one cell are shown second and third
		table.getModel().setCompositeAt(1, 2, 2, 1, factory.newCompositeLabel(cs(400, 400)));
		// Shown column 3 moves to position 1, and the two spanned columns shift together to
		// positions 2 and 3.
		table.moveColumn(3, 1);
		assertEquals("0-600 600-1000 1000-1800 1400-1800", columns(table));
	}

	@Test
	public void movedColumnsDrawACellWithItsOwnMargins() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 1800, 1200, 0, 0);
		Composite blue = factory.newComposite(cs(100, 100));
		Rect2D fill = new Rect2D(0, 0, 100, 100);
		fill.setPaint(new PaintFormat(0, 0xFF0000FF, 0xFF0000FF, 0, 0, null, 0, false));
		blue.addPrimitive(fill);
		// The span covers model columns 1-2 in row 2, and the blue composite sits alone in model
		// column 3 of row 2.
		table.getModel().setCompositeAt(1, 2, 2, 1, factory.newCompositeLabel(cs(400, 400)));
		table.getModel().setCompositeAt(3, 2, blue);
		// After the move, model column 3 is shown at 600-1000 and row 2 at 600-800, so table (900,
		// 700) lies inside the blue cell.
		table.moveColumn(3, 1);
		// the model's column 3 is shown first (600-1000); the span's first column, shown second,
		// gets a margin that is not the blue cell's
		table.setColumnMargin(2, 300);
		assertEquals(0xFF0000FF, pixel(view, 900, 700));
		// a column background lies under the cell, not over it
		table.setColumnPaintFormat(3, new PaintFormat(0, 0xFFFF0000, 0xFFFF0000, 0, 0, null, 0, false));
		assertEquals(0xFF0000FF, pixel(view, 900, 700));
	}

	@Test
	public void cellSelectionAndColumnResizeByMouse() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 3600, 2400, 1000, 1000);
		// device pixels per view unit
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		final List events = new ArrayList();
		table.addTableSelectionListener(new CompositeTableSelectionListener() {
			public void tableSelectionChanged(CompositeTableSelectionEvent e) {
				events.add("sel " + e.getType() + " " + e.getColumn() + "/" + e.getRow());
			}
		});

		// a click into cell 2/2 (1600-2600 x 900-1400 in the table) selects it and the table
		int y = (int)Math.round((1000 + 1150) * f);
		drag(view, (int)Math.round((1000 + 2100) * f), y, (int)Math.round((1000 + 2100) * f), y);
		assertEquals("[sel 8 2/2]", events.toString());
		assertEquals("[Cell (column = 2, row = 2)]", table.getSelectedCells().toString());
		// The view's selection holds one entry, because a click into a cell also selects the table
		// in the view.
		assertEquals(1, view.getSelection().size());

		// the border of column 1 dragged in the grid: the columns behind it share the rest
		int dx = (int)Math.round(30 / f);
		// Table x 1600 is the right edge of column 1. The press is in the grid row, not the
		// header.
		int x = (int)Math.round((1000 + 1600) * f);
		drag(view, x, y, x + 30, y);
		assertEquals(1000 + dx, table.getColumnWidth(1));
		// Columns 2 and 3 split the 2000 - dx left to them equally.
		assertEquals(table.getColumnWidth(2), table.getColumnWidth(3));
		// the border of column 2 dragged in the header
		int width = table.getColumnWidth(2);
		// The press sits on column 2's current right edge at table y 200, in the header.
		x = (int)Math.round((1000 + table.getCellBounds(2, 0).right) * f);
		drag(view, x, (int)Math.round(1200 * f), x + 30, (int)Math.round(1200 * f));
		assertEquals(width + dx, table.getColumnWidth(2));
		// Column 1 is unchanged by the header drag of column 2's edge.
		assertEquals(1000 + dx, table.getColumnWidth(1));
		// a drag from a cell after the border drags moves the table again, not a border
		x = (int)Math.round((1000 + table.getCellBounds(2, 2).left + 200) * f);
		drag(view, x, y, x + 30, y);
		assertEquals(1000 + dx, table.getBoundingBox().left);
		assertEquals(width + dx, table.getColumnWidth(2));
	}

	@Test
	public void outerEdgeDraggedInResizeNextModeChangesNothing() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 3600, 2400, 1000, 1000);
		// In RESIZE_NEXT a border gives and takes width only with the column after it.
		table.setCellResizeMode(CompositeTable.RESIZE_NEXT);
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		// the header offers the table's right edge too (for RESIZE_TABLE); it has no next column
		int x = (int)Math.round(4600 * f) - 1;
		drag(view, x, (int)Math.round(1200 * f), x - 100, (int)Math.round(1200 * f));
		assertEquals("0-600 600-1600 1600-2600 2600-3600", columns(table));
	}

	@Test
	public void lastColumnTakesUpTheChangeInResizeLastMode() throws Exception {
		CompositeView view = factory.newCompositeView();
		CompositeTable table = tableInView(view, 3600, 2400, 1000, 1000);
		// In RESIZE_LAST a change is absorbed by the last column.
		table.setCellResizeMode(CompositeTable.RESIZE_LAST);
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		// the border between columns 2 and 3, dragged to the left in the header
		int x = (int)Math.round(3600 * f);
		drag(view, x, (int)Math.round(1200 * f), x - 40, (int)Math.round(1200 * f));
		// d is what column 2 lost to the 40-pixel drag. Requiring more than 50 makes sure the drag
		// took effect.
		int d = 1000 - table.getColumnWidth(2);
		assertTrue(d > 50);
		// Column 1 keeps 1000, column 2 ends at 2600 - d, and column 3 grows by d to reach 3600
		// again.
		assertEquals("0-600 600-1600 1600-" + (2600 - d) + " " + (2600 - d) + "-3600", columns(table));
	}

	@Test
	public void columnWidthsMoveTheCells() throws Exception {
		// 2 rows and 3 columns: rows are (2400 - 400) / 2 = 1000 high, columns 1000 wide.
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 2, 3);
		table.setColumnWidth(1, 1500);
		assertEquals(1500, table.getColumnWidth(1));
		// the other columns share what is left of the 3000 units
		assertEquals("0-600 600-2100 2100-2850 2850-3600", columns(table));
		// Column 2 spans 2100-2850 and row 1 spans 400-1400, read as left, top, right, bottom.
		assertEquals(new com.fensanix.graphics.Boundary(2100, 400, 2850, 1400), table.getCellBounds(2, 1));

		// a column inserted grows the table, and its width can be set too
		table.getModel().insertColumnAt(4);
		assertEquals("0-600 600-2100 2100-2850 2850-3600 3600-3900", columns(table));
		// The data columns keep their total of 3300. Column 1 keeps 1500, so columns 2 and 3 split
		// the remaining 900 as 450 each.
		table.setColumnWidth(4, 900);
		assertEquals("0-600 600-2100 2100-2550 2550-3000 3000-3900", columns(table));
		// Column 5 does not exist. The call throws InvalidArgumentException, and the next check
		// shows no edge moved.
		try {
			table.setColumnWidth(5, 900);
			fail("there is no column 5");
		} catch (InvalidArgumentException expected) {
		}
		assertEquals("0-600 600-2100 2100-2550 2550-3000 3000-3900", columns(table));

		// the whole table grows by what a column or row gains
		table.setCellResizeMode(CompositeTable.RESIZE_TABLE);
		table.setColumnWidth(2, 500);
		// Column 2 gains 50 (450 to 500), so every later edge shifts by 50 and the width becomes
		// 3950.
		assertEquals("0-600 600-2100 2100-2600 2600-3050 3050-3950", columns(table));
		table.setRowHeight(1, 800);
		// Row 1 goes from 1000 to 800 while row 2 keeps 1000, so the height shrinks from 2400 to
		// 2200.
		assertEquals("0-400 400-1200 1200-2200", rows(table));
		assertEquals(3950, table.getBoundingBox().getWidth());
		assertEquals(2200, table.getBoundingBox().getHeight());
	}

	@Test
	public void toggledRowOrColumnFiresOneEventEach() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		final List events = new ArrayList();
		table.addTableSelectionListener(new CompositeTableSelectionListener() {
			public void tableSelectionChanged(CompositeTableSelectionEvent e) {
				events.add(e.getType() + " " + e.getColumn() + "/" + e.getRow());
			}
		});
		// In selection mode 2, selecting the same row or column again deselects it.
		table.setSelectionMode(2);
		table.setSelection(0, 2, CompositeTable.ROW_SELECTION);
		table.setSelection(0, 2, CompositeTable.ROW_SELECTION);
		table.setSelection(3, 0, CompositeTable.COLUMN_SELECTION);
		table.setSelection(3, 0, CompositeTable.COLUMN_SELECTION);
		// Each call fires exactly one event: 4 and 5 for a row selected and deselected, 2 and 3
		// for a column.
		assertEquals("[4 2/2, 5 2/2, 2 3/3, 3 3/3]", events.toString());
	}

	@Test
	public void newModelsAndCountsShareTheTableAndMovedColumnsKeepTheirWidths() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(4600, 2400), 4, 4);
		// The new model's 2 columns and 2 rows share the unchanged 4000 x 2000 data area: 2000 and
		// 1000 each.
		table.setModel(new DefaultCompositeTableModel(2, 2));
		assertEquals("0-600 600-2600 2600-4600", columns(table));
		assertEquals("0-400 400-1400 1400-2400", rows(table));
		// The table attribute set reports the new model's column count.
		AttributeSet view = (AttributeSet)table.getAttributes().get(TableAttributeDelegate.TABLE_ATTRIBUTESET_DESC).getValue();
		assertEquals(new Integer(2), view.get(TableAttributeDelegate.COLUMN_DESC).getValue());
		table.getModel().setColumnCount(3);
		// 4000 / 3 truncates to 1333 per column, so the last edge ends at 4599, not 4600.
		assertEquals("0-600 600-1933 1933-3266 3266-4599", columns(table));
		table.getModel().setRowCount(4);
		// Four rows share the 2000 units: 500 each.
		assertEquals("0-400 400-900 900-1400 1400-1900 1900-2400", rows(table));

		table.setColumnWidth(1, 2000);
		// The 2000-wide column moves to position 3 with its width, and the other two keep 1000
		// each.
		table.moveColumn(1, 3);
		assertEquals("0-600 600-1600 1600-2600 2600-4600", columns(table));
		// the column shown last is the model's first
		assertEquals(1, ((DefaultCompositeTable)table).tableColumns.getMapping(3));
	}

	@Test
	public void movedColumnsTakeWidthsAndRemovalsByPosition() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 2, 3);
		// Afterwards the shown order is B, C, A.
		table.moveColumn(1, 3);
		// the column shown first gets the width, the other two share the rest
		table.setColumnWidth(1, 1500);
		assertEquals("0-600 600-2100 2100-2850 2850-3600", columns(table));
		// the model's first column (shown last) removed: the others map to the model's 1 and 2
		table.getModel().removeColumnAt(1);
		DefaultCompositeTable t = (DefaultCompositeTable)table;
		assertEquals("1 2", t.tableColumns.getMapping(1) + " " + t.tableColumns.getMapping(2));
	}

	@Test
	public void spansInTheLastRowOrColumnBlockMoves() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 2, 3);
		// Columns 1-2 are spanned in row 2, the last row of this 2-row table.
		table.getModel().setCompositeAt(1, 2, 2, 1, factory.newCompositeLabel(cs(400, 400)));
		// Rows 1-2 are spanned in column 3, the last column.
		table.getModel().setCompositeAt(3, 1, 1, 2, factory.newCompositeLabel(cs(400, 400)));
		try {
			// Moving column 1 would break the span in the last row, so CompositeTableException is
			// thrown.
			table.moveColumn(1, 3);
			fail("column 1 holds a span in the last row");
		} catch (com.fensanix.composite.defaultimpl.table.CompositeTableException expected) {
		}
		try {
			table.moveRow(1, 2);
			fail("row 1 holds a span in the last column");
		} catch (com.fensanix.composite.defaultimpl.table.CompositeTableException expected) {
		}
		// The failed move leaves the mapping as it was.
		assertEquals(1, ((DefaultCompositeTable)table).tableColumns.getMapping(1));
	}

	@Test
	public void resizeSubsequentModeKeepsTheMinimumSizes() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(4600, 2400), 4, 4);
		CompositeView view = factory.newCompositeView();
		view.setBoundingBox(0, 800, 0, 600);
		view.addComposite(table);
		// The 4000 units left after the header give 4 columns of 1000 each. Column 3's right edge
		// is at table 3600.
		table.layout(1000, 1000, 5600, 3400);
		// a range of its own for each column; the minimum size is 4600 / 40 = 115
		table.setColumnWidth(1, 1000);
		table.setColumnWidth(3, 1000);
		// The later asserts compare against this string, so a rejected drag must leave every edge
		// as it was.
		String before = columns(table);
		double f = 800 / view.getReferenceCoordinateSystem().getScaleRange(0);
		int y = (int)Math.round(1200 * f);
		// the border of column 3 dragged to 200 behind the header would leave columns 1 to 3 67 each
		int x = (int)Math.round((1000 + 3600) * f);
		// View 1800 is table 800, so the drag would squeeze columns 1 to 3 below the minimum. It
		// is rejected.
		drag(view, x, y, (int)Math.round(1800 * f), y);
		assertEquals(before, columns(table));
		// the border of column 1 dragged to 300 before the right edge would leave columns 2 to 4 100 each
		x = (int)Math.round((1000 + 1600) * f);
		// View 5300 is table 4300. Moving column 1's border there would leave columns 2 to 4 under
		// the minimum.
		drag(view, x, y, (int)Math.round(5300 * f), y);
		assertEquals(before, columns(table));
		// the border of column 3 dragged there leaves 300 to column 4
		x = (int)Math.round((1000 + 3600) * f);
		// Only column 4 gives way here. It keeps 4600 - (3600 + d), and d stays above 500 despite
		// pixel rounding.
		drag(view, x, y, (int)Math.round(5300 * f), y);
		int d = table.getColumnWidth(3) - 1000;
		assertTrue(d > 500);
		assertEquals("0-600 600-1600 1600-2600 2600-" + (3600 + d) + " " + (3600 + d) + "-4600", columns(table));
	}

	@Test
	public void rowPortsAndModesAreKeptAndReportedInTheAttributes() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 2, 3);
		// The switch is stored and read back as set.
		table.setRowPortsEnabled(false);
		assertFalse(table.areRowPortsEnabled());

		// the modes come back in the attributes, as their labels, with the constraints that list them
		table.setCellResizeMode(CompositeTable.RESIZE_LAST);
		table.setCellSelectionMode(CompositeTable.CELL_SELECTION_NON_EMPTY);
		AttributeSet all = table.getAttributes();
		AttributeSet view = (AttributeSet)all.get(TableAttributeDelegate.TABLE_ATTRIBUTESET_DESC).getValue();
		AttributeSet selection = (AttributeSet)all.get(TableAttributeDelegate.SELECTION_ATTRIBUTESET_DESC).getValue();
		// Modes are reported as their label constants. RESIZE_GRID is read back as true.
		assertEquals(TableAttributeDelegate.RESIZE_LAST_DESC, view.get(TableAttributeDelegate.RESIZE_MODE_DESC).getValue());
		assertEquals(Boolean.TRUE, view.get(TableAttributeDelegate.RESIZE_GRID_DESC).getValue());
		assertEquals(TableAttributeDelegate.CELL_SELECTION_NON_EMPTY_DESC, selection.get(TableAttributeDelegate.SELECTION_MODE_CELL_DESC).getValue());
		try {
			// The constraint on the mode attribute rejects an unknown label when the value is set,
			// before setAttributes is reached.
			view.get(TableAttributeDelegate.RESIZE_MODE_DESC).setValue("Sideways");
			fail("not a resize mode");
		} catch (ConstraintViolationException expected) {
		}
		view.get(TableAttributeDelegate.RESIZE_MODE_DESC).setValue(TableAttributeDelegate.RESIZE_TABLE_DESC);
		// A valid label written back through setAttributes changes the table's mode.
		table.setAttributes(all);
		assertEquals(CompositeTable.RESIZE_TABLE, table.getCellResizeMode());
	}

	@Test
	public void tableFromModelCopiesAndState() throws Exception {
		DefaultCompositeTableModel model = new DefaultCompositeTableModel(2, 3);
		CompositeLabel label = factory.newCompositeLabel(cs(400, 400));
		model.setCompositeAt(1, 2, label);
		// The table uses the passed model instance itself. The expected edges show two columns of
		// 1000 in the 2000 left after the header.
		CompositeTable table = factory.newCompositeTable(cs(2600, 1600), model);
		assertSame(model, table.getModel());
		assertEquals("0-600 600-1600 1600-2600", columns(table));
		// The only cell composite is the label, so it is the first one the iterator returns.
		assertSame(label, table.getCellComposites().next());

		// The first array gives the column headers, so column 2 is headed "b".
		CompositeTable named = factory.newCompositeTable(cs(2600, 1600), new Object[] {"a", "b"}, new Object[] {"x", "y", "z"});
		named.setColumnWidth(2, 400);
		// The copy keeps both the headers and the column edges, including the 400 set on column 2.
		CompositeTable copy = (CompositeTable)named.deepCopy();
		assertEquals("b", copy.getModel().getColumnHeader(2));
		assertEquals(columns(named), columns(copy));

		CompositeState state = table.getState();
		// Doubling the layout box in between shows that applyState restores the scale maximum of
		// 2600 on the first axis.
		table.layout(0, 0, 5200, 3200);
		table.applyState(state);
		assertEquals(2600., table.getCoordinateSystem().getScaleMaximum(0), 0.);
		// a folded table unfolds again with the state taken before
		table.setFoldable(true);
		state = table.getState();
		// Folding happens after the state was taken, so applying that state brings back
		// FOLDSTATE_UNFOLDED.
		table.setFoldState(CompositeTable.FOLDSTATE_FOLDED);
		table.applyState(state);
		assertEquals(CompositeTable.FOLDSTATE_UNFOLDED, table.getFoldState());
	}

	@Test
	public void spannedCellsRemovedReplacedAndDroppedLeaveModelAndTable() throws Exception {
		DefaultCompositeTable table = (DefaultCompositeTable)factory.newCompositeTable(cs(3600, 2400), 4, 3);
		CompositeTableModel model = table.getModel();
		// the grid and the two headers
		assertEquals(3, table.getCompositeCount());
		model.setCompositeAt(2, 2, 2, 2, factory.newCompositeLabel(cs(400, 400)));
		// Removing the span's origin clears the model and takes the composite back out of the
		// table.
		model.removeCompositeAt(2, 2);
		assertEquals(0, model.getComposites().size());
		assertEquals(3, table.getCompositeCount());
		// a span set again over a span at the same origin replaces all of it
		model.setCompositeAt(2, 2, 2, 2, factory.newCompositeLabel(cs(400, 400)));
		CompositeLabel label = factory.newCompositeLabel(cs(400, 400));
		model.setCompositeAt(2, 2, 2, 2, label);
		// The true flag lets a position covered by the span, here (3, 3), return the span's
		// composite, which sits at (2, 2).
		assertSame(label, model.getCompositeAt(3, 3, true));
		// Replacing the span leaves one cell composite, not two.
		assertEquals(4, table.getCompositeCount());
		// cells dropped with a removed column or by clearing leave the table too
		model.setCompositeAt(1, 1, factory.newCompositeLabel(cs(400, 400)));
		// The single cell in column 1 goes with its column, and the span shifts left. The count
		// stays at 4.
		model.removeColumnAt(1);
		assertEquals(4, table.getCompositeCount());
		model.clear();
		assertEquals(3, table.getCompositeCount());

		// a span set over columns shown out of order puts them back in model order
		table.moveColumn(1, 2);
		// Spanning model columns 1-2 undoes the earlier move, so position 1 maps to model column 1
		// again.
		model.setCompositeAt(1, 1, 2, 1, factory.newCompositeLabel(cs(400, 400)));
		assertEquals(1, table.tableColumns.getMapping(1));

		// a span crossed by an inserted or removed column or row grows or shrinks by one
		model.setCompositeAt(1, 1, 2, 2, label);
		// An insert inside the span, at column 2 and again at row 2, widens it from 2 to 3 each
		// way.
		model.insertColumnAt(2);
		model.insertRowAt(2);
		assertEquals("3 3", model.getColumnSpan(1, 1) + " " + model.getRowSpan(1, 1));
		// Removing the origin's column and row shrinks the span back to 2 x 2. It still starts at
		// (1, 1), where (2, 2) still finds the label.
		model.removeColumnAt(1);
		model.removeRowAt(1);
		assertEquals("2 2", model.getColumnSpan(1, 1) + " " + model.getRowSpan(1, 1));
		assertSame(label, model.getCompositeAt(2, 2, true));
	}

	@Test
	public void selectedColumnOrRowWithANullHeaderTakesItsAttributes() throws Exception {
		DefaultCompositeTableModel model = new DefaultCompositeTableModel(4, 3) {
			// A null header for column 2 and row 2 gives attribute keys with empty brackets.
			public Object getColumnHeader(int column) {
				return column == 2 ? null : super.getColumnHeader(column);
			}
			public Object getRowHeader(int row) {
				return row == 2 ? null : super.getRowHeader(row);
			}
		};
		CompositeTable table = factory.newCompositeTable(cs(1800, 1200), model);
		String[] keys = {"Selected Column []", "Selected Row []"};
		int[][] selections = {{2, 0, CompositeTable.COLUMN_SELECTION}, {0, 2, CompositeTable.ROW_SELECTION}};
		for (int k = 0; k < 2; k++) {
			table.setSelection(selections[k][0], selections[k][1], selections[k][2]);
			AttributeSet all = table.getAttributes();
			((AttributeSet)all.get(keys[k]).getValue()).get("Resizable").setValue(Boolean.FALSE);
			table.setAttributes(all);
		}
		// Both selections reached their entries through the empty-bracket keys.
		assertEquals("false false", table.getTableColumn(2).isResizable() + " " + table.getTableRow(2).isResizable());
	}

	@Test
	public void selectedHeaderPaintKeepsItsOwnTextureThroughTheTree() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(1800, 1200), 4, 3);
		table.setColumnHeaderPaintFormat(new PaintFormat(0, 0xFFCCCCCC, 0xFF000000, 0, 0, "headTex", 0, false));
		table.setSelectedColumnHeaderPaintFormat(new PaintFormat(0, 0xFF999999, 0xFF000000, 0, 0, "selTex", 0, false));
		// A round trip through the attributes tree must keep each paint's own texture key and not
		// swap or merge them.
		table.setAttributesTree(table.getAttributesTree());
		assertEquals("selTex", table.getSelectedColumnHeaderPaintFormat().getTextureKey());
		assertEquals("headTex", table.getColumnHeaderPaintFormat().getTextureKey());
	}

	@Test
	public void shrunkModelCutsTheSpansThatCrossTheCut() throws Exception {
		CompositeTableModel model = factory.newCompositeTable(cs(3600, 2400), 4, 3).getModel();
		// Columns 2-3 of row 1 are spanned. Cutting the count to 2 trims the span to 1, ending at
		// column 2.
		model.setCompositeAt(2, 1, 2, 1, factory.newCompositeLabel(cs(400, 400)));
		model.setColumnCount(2);
		assertEquals("1 2", model.getColumnSpan(2, 1) + " " + model.getEndColumn(2, 1));
		// Rows 3-4 of column 1 are spanned. Dropping the last row trims it to 1, ending at row 3.
		model.setCompositeAt(1, 3, 1, 2, factory.newCompositeLabel(cs(400, 400)));
		model.removeLastRow();
		assertEquals("1 3", model.getRowSpan(1, 3) + " " + model.getEndRow(1, 3));
		int c = model.getColumnCount(), r = model.getRowCount();
		// c = 2 and r = 3. Removing row 1 and column 1 moves this cell to (1, 2) with spans of 1.
		model.setCompositeAt(c, r, factory.newCompositeLabel(cs(400, 400)));
		model.removeRowAt(1);
		model.removeColumnAt(1);
		assertEquals("1 1", model.getColumnSpan(c - 1, r - 1) + " " + model.getRowSpan(c - 1, r - 1));
	}

	@Test
	public void paintSetBackToTheBackgroundRemovesTheCellColumnOrRowPaint() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(1800, 1200), 4, 3);
		PaintFormat red = new PaintFormat(0, 0xFFFF0000, 0xFFFF0000, 0, 0, null, 0, false);
		PaintFormat background = table.getBackgroundPaintFormat();
		table.setCellPaintFormat(2, 2, red);
		table.setColumnPaintFormat(2, red);
		table.setRowPaintFormat(2, red);
		// Setting the background paint back removes the cell's own paint. The getters then return
		// the background instance itself, as the assertSame checks show.
		table.setCellPaintFormat(2, 2, background);
		table.setColumnPaintFormat(2, background);
		table.setRowPaintFormat(2, background);
		assertSame(background, table.getCellPaintFormat(2, 2));
		assertSame(background, table.getColumnPaintFormat(2));
		assertSame(background, table.getRowPaintFormat(2));
	}

	@Test
	public void attributesTreeSetsTheSizeBeforeTheHeaderHeight() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		AttributeSet tree = table.getAttributesTree();
		((AttributeSet)tree.get("Geometry").getValue()).get("Height").setValue(new Integer(4800));
		AttributeSet view = (AttributeSet)tree.get(TableAttributeDelegate.TABLE_ATTRIBUTESET_DESC).getValue();
		view.get(TableAttributeDelegate.COLUMN_HEADER_HEIGHT_DESC).setValue(new Integer(3000));
		table.setAttributesTree(tree);
		assertEquals("4800 3000", table.getBoundingBox().getHeight() + " " + table.getColumnHeaderHeight());
	}

	@Test
	public void insertedColumnOrRowMovesTheSelectedOnesAlong() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		table.setSelectionMode(2);
		table.setSelection(2, 0, CompositeTable.COLUMN_SELECTION);
		table.setSelection(3, 0, CompositeTable.COLUMN_SELECTION);
		// An insert at 2 moves the selected columns 2 and 3 to 3 and 4. Rows behave the same
		// below.
		table.getModel().insertColumnAt(2);
		assertEquals("[3, 4]", table.getSelectedColumns().toString());
		table.setSelection(0, 2, CompositeTable.ROW_SELECTION);
		table.setSelection(0, 3, CompositeTable.ROW_SELECTION);
		table.getModel().insertRowAt(2);
		assertEquals("[3, 4]", table.getSelectedRows().toString());
		table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		table.setSelectionMode(2);
		table.setSelection(2, 1, CompositeTable.CELL_SELECTION);
		table.setSelection(3, 1, CompositeTable.CELL_SELECTION);
		table.getModel().insertColumnAt(2);
		assertEquals("[Cell (column = 3, row = 1), Cell (column = 4, row = 1)]", table.getSelectedCells().toString());
		table.setSelection(3, 2, CompositeTable.CELL_SELECTION);
		// Row 1 inserted above pushes every selected cell down by one row.
		table.getModel().insertRowAt(1);
		assertEquals("[Cell (column = 3, row = 2), Cell (column = 4, row = 2), Cell (column = 3, row = 3)]",
			table.getSelectedCells().toString());
	}

	@Test
	public void columnRangeSetPastTheLastKeepsTheRangesBeforeIt() throws Exception {
		MutableCategoryScale scale = ((DefaultCompositeTable)factory.newCompositeTable(cs(3600, 2400), 2, 3)).columnScale;
		// the header 0..0 and the columns 1..3; a range after them, then one from inside past the end
		scale.setCategoryRange(new DefaultCategoryRange(4, 4, 100));
		// The new range 2..6 covers 2, 3 and the 4..4 just set, so all of them are replaced. The
		// 0..0 header and 1..1 before it stay.
		scale.setCategoryRange(new DefaultCategoryRange(2, 6, 50));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < scale.getCategories().size(); i++) {
			CategoryRange r = (CategoryRange)scale.getCategories().get(i);
			sb.append(r.getFrom()).append("..").append(r.getTo()).append(' ');
		}
		assertEquals("0..0 1..1 2..6", sb.toString().trim());
	}

	@Test
	public void lastColumnOrRowTakesUpASetSizeInResizeLastMode() throws Exception {
		// Columns are (1200 - 600) / 3 = 200 wide; rows (600 - 400) / 2 = 100 high.
		CompositeTable table = factory.newCompositeTable(cs(1200, 600), 2, 3);
		table.setCellResizeMode(CompositeTable.RESIZE_LAST);
		table.setColumnWidth(1, 150);
		// Column 1 shrinks by 50, column 2 keeps 200 and the last column takes the 50 to reach
		// 250.
		assertEquals("0-600 600-750 750-950 950-1200", columns(table));
		table.setRowHeight(1, 50);
		// Row 1 at 50 leaves the last row 150, so the height stays 600.
		assertEquals("0-400 400-450 450-600", rows(table));
	}

	@Test
	public void selectedCellHoldingAPlainCompositeKeepsTheAttributesReadable() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		// A plain composite rather than a label, selected as a cell, must still yield non-empty
		// attribute sets.
		table.getModel().setCompositeAt(2, 2, factory.newComposite(cs(400, 400)));
		table.setSelection(2, 2, CompositeTable.CELL_SELECTION);
		assertTrue(table.getAttributes().size() > 0);
		assertTrue(table.getAttributesTree().size() > 0);
	}

	@Test
	public void foldableSwitchTellsTheOldAndTheNewValue() throws Exception {
		CompositeTable table = factory.newCompositeTable(cs(3600, 2400), 4, 3);
		final List told = new ArrayList();
		table.addAttributableOnSetListener(new AttributableOnSetListener() {
			public void attributesChanged(AttributableOnSetEvent e) {
				told.add(e.getChangedAttributes() + " " + e.getChangedAttributesTree());
			}
		});
		// The default is not foldable. One change event reports the old value in the changed
		// attributes and the new value in the changed tree.
		table.setFoldable(!table.isFoldable());
		assertEquals("[[Geometry=[Foldable=false]] [Geometry=[Foldable=true]]]", told.toString());
	}
}
