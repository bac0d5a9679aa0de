/*
 * Draws the body of a table composite and handles pointer interaction on it. draw paints, in this
 * order, a background rectangle spanning every cell, separator lines, any row, column and cell
 * fills, each cell's composite inside its margins, and the selection highlights. hitsAt and
 * selectAt resolve a pointer location to a cell, first by asking each cell composite and otherwise
 * through the table's grid lookup. select finds a column or row border under the pointer when cell
 * resizing is enabled, and stopAction then writes the border position back to the table. These
 * calls share handleActive, dragMode, resizeTarget, cellColumn, cellRow and the coordsX and
 * coordsY arrays, so select must run before stopAction for a resize to be committed.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.MutableCategoryScale;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.SelectionItems;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.color.ColorUtilities;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.LinearLineInteractionItem;
import com.fensanix.graphics.interaction.TableCellInteractionItem;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DefaultCompositeTableGrid extends DefaultComposite {

	/**
	 * Owning table, which supplies the model, the cell bounds, the position-to-index mappings and
	 * the selection state.
	 */
	DefaultCompositeTable table;
	/**
	 * One line object reused for every separator, moved before each render; its stroke comes from
	 * initialize or from the copied grid.
	 */
	Line2D gridLine = new Line2D(0,0,0,0);
	/**
	 * Its paint is the default that the paint getters return and that the paint setters compare
	 * against; its bounds are reset on every draw.
	 */
	Rect2D backgroundRect = new Rect2D();
	/**
	 * Item built by select for a border drag or by selectAt for an empty cell; hideSelectionHandle
	 * hides it and getInteractionDescriptor adds it to the descriptor.
	 */
	private InteractionItem interactionItem;
	/**
	 * Two-element x and y endpoints shared with the interaction items built here; select writes
	 * the border line into them and stopAction reads index 0 as the new border position.
	 */
	private int[] coordsX = new int[2];
	private int[] coordsY = new int[2];
	/**
	 * Display positions of the selected cell, or of the row or column whose border is being
	 * dragged; hideSelectionHandle resets both to -1.
	 */
	private int cellRow;
	private int cellColumn;
	/**
	 * 1 while a border is being resized (set by select) and 2 after a cell was picked (set by
	 * selectAt); stopAction only commits when it is 1.
	 */
	private int dragMode;
	/**
	 * 1 when the dragged border is a column border and 2 when it is a row border, chosen in
	 * select.
	 */
	private int resizeTarget;
	private boolean handleActive;
	/**
	 * The two active formats are derived from this one in setSelectedCellPaintFormat and are only
	 * rebuilt there.
	 */
	private PaintFormat selectedCellPaintFormat;
	private PaintFormat activeCellPaintFormat;
	private StrokeFormat activeCellStroke;
	/**
	 * Per-cell fills keyed by (column, row) as mapped model indices, the values getMapping
	 * returns, not display positions.
	 */
	private CellFormats cellFormats = new CellFormats();
	/**
	 * Whole-column fills keyed by (column, COLUMN) and whole-row fills keyed by (row, ROW), both
	 * using mapped indices.
	 */
	private CellFormats columnFormats = new CellFormats();
	private CellFormats rowFormats = new CellFormats();
	boolean showHorizontalLines = true;
	boolean showVerticalLines = true;
	/**
	 * Created lazily by drawSelection and set back to null when the selected paint changes, so
	 * they are rebuilt with the new formats.
	 */
	private Rect2D selectionRect;
	private Rect2D activeRect;
	
	/**
	 * Takes its coordinate system from the caller; initialize then installs the default grid
	 * stroke and selection paint.
	 */
	DefaultCompositeTableGrid(final CoordinateSystem coordinateSystem, final DefaultCompositeTable table) {
		super(coordinateSystem);
		this.table = table;
		initialize();
	}
	
	/**
	 * Builds its own coordinate system from the given scales. Formats are shared by reference, the
	 * background rectangle is copied through deepCopy because draw rewrites its bounds, and the
	 * row, column and cell fill lists start empty because they are not copied.
	 */
	DefaultCompositeTableGrid(final DefaultCompositeTableGrid other, final MutableCategoryScale xScale, final MutableCategoryScale yScale, final DefaultCompositeTable table){
		super(other);
		this.table = table;
		setCoordinateSystem(new MutableCoordinateSystem(xScale, yScale));
		gridLine.setStroke(other.gridLine.getStroke());
		this.selectedCellPaintFormat = other.selectedCellPaintFormat;
		this.activeCellPaintFormat = other.activeCellPaintFormat;
		this.activeCellStroke = other.activeCellStroke;
		backgroundRect = (Rect2D)other.backgroundRect.deepCopy();
		this.showHorizontalLines = other.showHorizontalLines;
		this.showVerticalLines = other.showVerticalLines;
	}
	
	/**
	 * The grid is neither resizable nor selectable as a composite. If parsing throws, the fields
	 * that parse would have set keep their earlier values.
	 */
	private void initialize() {
		setResizable(false);
		setSelectable(false);
		try {
            String descr;
            descr = StrokeFormat.getCanonicalDescription(0, 1, 0xFF666666);
            gridLine.setStroke(FormatPool.parseStrokeFormat(descr));
            descr = PaintFormat.getCanonicalDescription(
	            	0,
	            	0xFFDDDDDD,
	            	0xFF000000,
	            	0,0,
	            	50,
	            	true);
            // Going through the setter also derives the active-cell paint and stroke from this
            // selection paint.
            setSelectedCellPaintFormat(FormatPool.parsePaintFormat(descr));
        } catch (StrokeFormatParseException e) {
        } catch (PaintFormatParseException e) {
        }
	}
	
	/**
	 * Getter lookups fall back to the background paint when no entry exists, so a cell with no
	 * fill of its own reports the background.
	 */
	PaintFormat getCellPaintFormat(int column, int row) {
		if (cellFormats.contains(column, row))
			return ((CellFormats.Cell)cellFormats.get(column, row)).paintFormat;
		return backgroundRect.getPaint();
	}
	
	PaintFormat getColumnPaintFormat(int column) {
		if (columnFormats.contains(column, CellFormats.COLUMN))
			return ((CellFormats.Cell)columnFormats.get(column, CellFormats.COLUMN)).paintFormat;
		return backgroundRect.getPaint();
	}

	PaintFormat getRowPaintFormat(int row) {
		if (rowFormats.contains(row, CellFormats.ROW))
			return ((CellFormats.Cell)rowFormats.get(row, CellFormats.ROW)).paintFormat;
		return backgroundRect.getPaint();
	}
	
	void setCellPaintFormat(int column, int row, PaintFormat paintFormat) {
		// A paint whose hash code matches the background paint is not stored, so setting the
		// background paint does not add an entry and removes an existing entry for that cell.
		if (backgroundRect.getPaint().hashCode() != paintFormat.hashCode())
			cellFormats.set(column, row, paintFormat);
		else
			cellFormats.remove(cellFormats.get(column, row));
	}
	
	void setColumnPaintFormat(int column, PaintFormat paintFormat) {
		if (backgroundRect.getPaint().hashCode() != paintFormat.hashCode())
			columnFormats.set(column, CellFormats.COLUMN, paintFormat);
		else
			columnFormats.remove(columnFormats.get(column, CellFormats.COLUMN));
	}
	
	void setRowPaintFormat(int row, PaintFormat paintFormat) {
		if (backgroundRect.getPaint().hashCode() != paintFormat.hashCode())
			rowFormats.set(row, CellFormats.ROW, paintFormat);
		else
			rowFormats.remove(rowFormats.get(row, CellFormats.ROW));
	}

	/**
	 * Adds nothing of its own; the cell geometry used while drawing comes from the table's
	 * getCellBounds rather than from this layout.
	 */
	public void layout(int width, int height, int x, int y) {
		super.layout(width, height, x, y);
	}

	public void draw(final Renderer renderer, final Device device, Transform2D transform) {
		// Background corners come from the first cell and the last cell, so the rectangle follows
		// the current column widths and row heights on every call.
		final Boundary b0 = table.getCellBounds(1, 1);
		final Boundary b1 = table.getCellBounds(table.getModel().getColumnCount(), table.getModel().getRowCount());
		backgroundRect.set(b0.left, b0.top, b1.right, b1.bottom);
		renderer.render(backgroundRect.getRenderingData(transform), device);
		// Order matters: background, then grid lines, then custom backgrounds, then cell contents,
		// then selection, so later layers paint over earlier ones.
		drawGridLines(renderer, transform, device);
		// The fill pass is skipped entirely while no row, column or cell fill is stored.
		if (rowFormats.size() > 0 || columnFormats.size() > 0 || cellFormats.size() > 0)
			drawCellBackgrounds(renderer, device, transform);
		drawCells( renderer, transform, device);
		final SelectionItems selectionItems = table.getSelectionItems();
		// Selection is drawn only when at least one cell, column or row is selected.
		if (selectionItems.selectedCells.size() > 0 
				|| selectionItems.selectedColumns.size() > 0 || selectionItems.selectedRows.size() > 0)
			drawSelection(renderer, device, transform);
	}

	/**
	 * Loops over display positions and asks the model for the composite at the mapped indices; a
	 * position with no composite is left empty.
	 */
	private void drawCells(final Renderer renderer, Transform2D transform, Device device) {
		final Boundary b0 = getBoundingBox();
		final int xOff = b0.left;
		final int yOff = b0.top;
		final double[] bounds = new double[4];
		final CompositeTableModel model = table.getModel();
		for (int i = 1; i <= model.getColumnCount(); ++i) {
			for (int j = 1; j <= model.getRowCount(); ++j) {
				final Composite cell;
				if ((cell = model.getCompositeAt(table.tableColumns.getMapping(i), table.tableRows.getMapping(j))) != null) {
					Boundary boundary = table.getCellBounds(i, j);
					// The raw cell bounds are copied into the array first; margins, transform and
					// rounding are then applied to this copy only.
					bounds[0] = boundary.left; bounds[1] = boundary.top; 
                    bounds[2] = boundary.right; bounds[3] = boundary.bottom;
                    boundary.offset(xOff, yOff);
                    // The right and bottom margins come from the last column and row the cell
                    // covers, so a merged cell uses the margins of its far edges.
                    // (the model is asked by model index, the end it gives turned back into a position)
                    final int endColumn = table.tableColumns.getInverseMapping(model.getEndColumn(table.tableColumns.getMapping(i), table.tableRows.getMapping(j)));
                    final int endRow = table.tableRows.getInverseMapping(model.getEndRow(table.tableColumns.getMapping(i), table.tableRows.getMapping(j)));
					final int leftMargin = table.tableColumns.get(i).getMargin();
					final int topMargin = table.tableRows.get(j).getMargin();
					final int rightMargin = table.tableColumns.get(endColumn).getMargin();
					final int bottomMargin = table.tableRows.get(endRow).getMargin();
					// apply the margins only if the cell is large enough to hold them
					if (bounds[2] - bounds[0] > leftMargin + rightMargin) {
						bounds[0] += leftMargin;
						bounds[2] -= rightMargin;
					}
					if (bounds[3] - bounds[1] > topMargin + bottomMargin) {
						bounds[1] += topMargin;
						bounds[3] -= bottomMargin;
					}
					// The transform maps the four values in place, and they are rounded to whole
					// device coordinates when passed to the cell.
					if (transform != null)
						transform.apply(bounds);
					cell.draw(renderer, 
							device, 
							(int)Math.round(bounds[0]), 
							(int)Math.round(bounds[1]), 
							(int)Math.round(bounds[2]),
							(int)Math.round(bounds[3]));
				}
			}
		}
	}
	
	/**
	 * Only inner separators are drawn: with 3 columns, vertical lines sit on the right edges of
	 * columns 1 and 2 and run from the top of the first row to the bottom of the last.
	 */
	private void drawGridLines(final Renderer renderer, Transform2D transform, final Device device) {
		final CompositeTableModel model = table.getModel();
		if (showVerticalLines) {
			for (int i = 1; i < model.getColumnCount(); ++i) {
				final Boundary b = table.getCellBounds(i, 1);
				final Boundary b1 = table.getCellBounds(i, model.getRowCount());
				gridLine.setStartEndCoordinate(
						new Coordinate(b.right, b.top),
						new Coordinate(b.right, b1.bottom));
				renderer.render(gridLine.getRenderingData(transform), device);
			}
		}
		if (showHorizontalLines) {
			// Horizontal lines sit on the bottom edge of every row but the last and run from the
			// left of the first column to the right of the last.
			for (int j = 1; j < model.getRowCount(); ++j) {
				final Boundary b = table.getCellBounds(1, j);
				final Boundary b1 = table.getCellBounds(model.getColumnCount(), j);
				gridLine.setStartEndCoordinate(
						new Coordinate(b.left, b.bottom),
						new Coordinate(b1.right, b.bottom));
				renderer.render(gridLine.getRenderingData(transform), device);
			}
		}
	}
	
	/**
	 * Draws each row fill as its row is reached, each column fill during the first row pass only,
	 * and each cell fill after both. Because column fills are drawn in the first pass, fills of
	 * later rows lie over them, while in the first row the column fill lies over the row fill.
	 */
	private void drawCellBackgrounds(final Renderer renderer, final Device device, Transform2D transform) {
		final Rect2D rect = new Rect2D();
		for (int j = 1; j <= table.getModel().getRowCount(); ++j) {
			final int rowMapping = table.tableRows.getMapping(j);
			if (rowFormats.contains(rowMapping, CellFormats.ROW)) {
				// The row rectangle runs from the start row the model gives at column 1 to the end
				// row it gives at the last column, converted back to positions, so it stretches
				// over rows that cells in those columns are merged with.
				final Boundary b0 = table.getCellBounds(1, table.tableRows.getInverseMapping(table.getModel().getStartRow(1, rowMapping)));
				final Boundary b1 = table.getCellBounds(table.getModel().getColumnCount(), table.tableRows.getInverseMapping(table.getModel().getEndRow(table.getModel().getColumnCount(), rowMapping)));
				rect.set(b0.left, b0.top, b1.right, b1.bottom);
				final PaintFormat paint = ((CellFormats.Cell)rowFormats.get(rowMapping, CellFormats.ROW)).paintFormat;
				rect.setPaint(paint);
				renderer.render(rect.getRenderingData(transform), device);
			}
			for (int i = 1; i <= table.getModel().getColumnCount(); ++i) {
				final int columnMapping = table.tableColumns.getMapping(i);
				if (j == 1 && columnFormats.contains(columnMapping, CellFormats.COLUMN)) {
					final int startColumnInGrid = table.getModel().getStartColumn(columnMapping, 1);
					final int startRowInGrid = table.getModel().getStartRow(columnMapping, 1);
					final int endColumnInGrid = table.getModel().getEndColumn(columnMapping, table.getModel().getRowCount());
					final int endRowInGrid = table.getModel().getEndRow(columnMapping, table.getModel().getRowCount());
					final int startColumn = table.tableColumns.getInverseMapping(startColumnInGrid);
					final int startRow = table.tableRows.getInverseMapping(startRowInGrid);
					final int endColumn = table.tableColumns.getInverseMapping(endColumnInGrid);
					final int endRow = table.tableRows.getInverseMapping(endRowInGrid);
					// The rectangle edges are the boundaries the table gives after position start
					// - 1 and after position end; for a span over positions 2 to 3 these are
					// boundaries 1 and 3.
					rect.set(table.normalizeXCoordinateForColumn(startColumn - 1), table.normalizeYCoordinateForRow(startRow - 1), table.normalizeXCoordinateForColumn(endColumn), table.normalizeYCoordinateForRow(endRow));
					final PaintFormat paint = ((CellFormats.Cell)columnFormats.get(columnMapping, CellFormats.COLUMN)).paintFormat;
					rect.setPaint(paint);
					renderer.render(rect.getRenderingData(transform), device);
				}
				// A cell fill covers the cell's whole merged span, from the start to the end
				// column and row that the model reports for it.
				if (cellFormats.contains(columnMapping, rowMapping)) {
					final int startColumnInGrid = table.getModel().getStartColumn(columnMapping, rowMapping);
					final int startRowInGrid = table.getModel().getStartRow(columnMapping, rowMapping);
					final int endColumnInGrid = table.getModel().getEndColumn(columnMapping, rowMapping);
					final int endRowInGrid = table.getModel().getEndRow(columnMapping, rowMapping);
					final int startColumn = table.tableColumns.getInverseMapping(startColumnInGrid);
					final int startRow = table.tableRows.getInverseMapping(startRowInGrid);
					final int endColumn = table.tableColumns.getInverseMapping(endColumnInGrid);
					final int endRow = table.tableRows.getInverseMapping(endRowInGrid);
					rect.set(table.normalizeXCoordinateForColumn(startColumn - 1), table.normalizeYCoordinateForRow(startRow - 1), table.normalizeXCoordinateForColumn(endColumn), table.normalizeYCoordinateForRow(endRow));
					final PaintFormat paint = ((CellFormats.Cell)cellFormats.get(columnMapping, rowMapping)).paintFormat;
					rect.setPaint(paint);
					renderer.render(rect.getRenderingData(transform), device);
				}
			}
		}
	}
	
	private void drawSelection(final Renderer renderer, final Device device, Transform2D transform) {
		// Both rectangles are built on first use from the formats current at that time.
		if (selectionRect == null) {
			selectionRect = new Rect2D();
			selectionRect.setPaint(selectedCellPaintFormat);
		}
		if (activeRect == null) {
			activeRect = new Rect2D();
			activeRect.setStroke(activeCellStroke);
			activeRect.setPaint(activeCellPaintFormat);
		}
		final Rect2D rect = selectionRect;
		// Pass j = 0 stands for the header row and is used only to draw whole selected columns;
		// the passes from 1 on draw selected rows and single cells.
		for (int j = 0; j <= table.getModel().getRowCount(); ++j) {
			final int rowMapping = j > 0 ? table.tableRows.getMapping(j) : j;
			if (j > 0 && table.getSelectionItems().rowSelected(rowMapping)) {
				// The active row, column or cell is drawn with the active rectangle, which has the
				// lighter fill and the stroke; every other selected item uses the plain selection
				// rectangle.
				final Rect2D selectionRect = (table.getSelectionItems().getActiveRow() == rowMapping) ? this.activeRect : this.selectionRect;
				final Boundary b0 = table.getCellBounds(0, j);
				final Boundary b1 = table.getCellBounds(table.getModel().getColumnCount(), j);
				selectionRect.set(b0.left, b0.top, b1.right, b1.bottom);
				renderer.render(selectionRect.getRenderingData(transform), device);
			}
			// The loop condition skips a whole selected row, since its full-width rectangle was
			// already drawn above.
			for (int i = 1; i <= table.getModel().getColumnCount() && !table.getSelectionItems().rowSelected(rowMapping); ++i) {
				final int columnMapping = table.tableColumns.getMapping(i);
				if ((j == 0) && table.getSelectionItems().columnSelected(columnMapping)) {
					final Rect2D selectionRect = (table.getSelectionItems().getActiveColumn() == columnMapping) ? this.activeRect : this.selectionRect;
					final Boundary b0 = table.getCellBounds(i, 0);
					final Boundary b1 = table.getCellBounds(i, table.getModel().getRowCount());
					selectionRect.set(b0.left, b0.top, b1.right, b1.bottom);
					renderer.render(selectionRect.getRenderingData(transform), device);
				}
				// A single cell is drawn only when neither its row nor its column is selected, so
				// it is not painted a second time over a row or column highlight.
				if (j > 0 && table.getSelectionItems().cellSelected(columnMapping, rowMapping) && !table.getSelectionItems().rowSelected(rowMapping) && !table.getSelectionItems().columnSelected(columnMapping)) {
					final SelectionItems.TableCell activeCell = table.getSelectionItems().getActiveCell();
					final Rect2D selectionRect = (activeCell.column == columnMapping && activeCell.row == rowMapping) ? this.activeRect : this.selectionRect;
					final Boundary b = table.getCellBounds(i, j);
					selectionRect.set(b.left, b.top, b.right, b.bottom);
					renderer.render(selectionRect.getRenderingData(transform), device);
				}
			}
		}
	}
	
	/**
	 * Acts only while a handle is active; the interaction item is hidden rather than discarded,
	 * and the stored cell position is cleared.
	 */
	void hideSelectionHandle() {
		if (handleActive ) {
			if (interactionItem != null) interactionItem.setDraw(false);
			handleActive = false;
			this.cellRow = -1;
			this.cellColumn = -1;
		}
	}
	
	/**
	 * Returns 0 for no hit, 1 for a hit on a selected cell and 2 for a hit on an unselected cell.
	 * Each cell composite is tested with its bounds under the context transform, and both loops
	 * stop at the first hit.
	 */
	public int hitsAt(InteractionInfo transformedInfo) {
		Transform2D transform = transformedInfo.getContextTransform();
		int hit = 0;
		final CompositeTableModel model = table.getModel();
		for (int j = 1; j <= model.getRowCount() && hit == 0; ++j) {
			for (int i = 1; i <= model.getColumnCount() && hit == 0; ++i) {
				final Composite cell;
				if ((cell = model.getCompositeAt(table.tableColumns.getMapping(i), table.tableRows.getMapping(j))) != null) {
					Boundary transformedBounds = table.getCellBounds(i, j);
					if (transform != null)
						BBoxOperations.transform(transform, transformedBounds);
					if (cell.hits(new InteractionInfo(
							null,
							transformedBounds, 
							transformedInfo.getLocation(), 
							transformedInfo.getLocationStart(),
							transformedInfo.getMouseInfo(),
							transformedInfo.getKeymask())) != null) {
						if (table.getSelectionItems().cellSelected(table.tableColumns.getMapping(i), table.tableRows.getMapping(j))) {
							hit = 1;
						} else {
							hit = 2;
						}
					}
				}
			}
		}
		// When no composite was hit, and unless the cell selection mode is 2, the grid lookup
		// decides; positions outside 1 to the column count or 1 to the row count give no hit.
		if (hit == 0 && table.getCellSelectionMode() != 2) {
			final Coordinate modelCoordinate = transformedInfo.getLocation();
			final int[] gridCoords = table.getCoordinatesInGrid(modelCoordinate);
			if (gridCoords[0] > 0 && gridCoords[0] <= table.getModel().getColumnCount() && gridCoords[1] > 0 && gridCoords[1] <= table.getModel().getRowCount()) {
				if (table.getSelectionItems().cellSelected(table.tableColumns.getMapping(gridCoords[0]), table.tableRows.getMapping(gridCoords[1]))) {
					hit = 1;
				} else {
					hit = 2;
				}
			}
		}
		return hit;
	}
	
	public int selectAt(InteractionContext interactionContext, InteractionInfo info) {
		Composite toSelect = null;
		final Transform2D transform = info.getContextTransform();
		int result = 0;
		// Holding the toggle-selection modifier puts the table in selection mode 2, otherwise mode
		// 1.
		table.setSelectionMode(ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION, info.getKeymask()) ? 2 : 1);
		final CompositeTableModel model = table.getModel();
		for (int j = 1; j <= model.getRowCount(); ++j) {
			for (int i = 1; i <= model.getColumnCount(); ++i) {
				final Composite cell;
				if ((cell = model.getCompositeAt(table.tableColumns.getMapping(i), table.tableRows.getMapping(j))) != null) {
					// result changes from 0 to 1 at the first cell whose transformed bounds
					// contain the pointer. That cell is selected and its position recorded, and
					// every other cell composite, whether before or after it, is unselected in the
					// interaction context.
					switch (result) {
					case 0:
						Boundary transformedBounds = table.getCellBounds(i, j);
						if (transform != null)
							BBoxOperations.transform(transform, transformedBounds);
						if (transformedBounds.contains(info.getLocation().getX(), info.getLocation().getY())) {
							dragMode = 2;
							handleActive = true;
							cellColumn = i;
							cellRow = j;
							table.setSelection(table.tableColumns.getMapping(i), table.tableRows.getMapping(j), 1);
							toSelect = cell;
							result = 1;
						} else {
							interactionContext.unselect(cell, true);
						}
						break;
					case 1:
					case 2:
					case 3:
						interactionContext.unselect(cell, true);
						break;
					default:
						break;
					}
				}
				if (toSelect != null) {
					ArrayList<Composite> toSelectList = new ArrayList<Composite>();
					toSelectList.add(toSelect);
					interactionContext.select(toSelectList);
				}
			}
		}
		// If the pointer is over no composite, and unless the cell selection mode is 2, the empty
		// cell under it is selected through the grid lookup instead.
		if (result == 0 && table.getCellSelectionMode() != 2) {
			final Coordinate modelCoordinate = info.getLocation();
			final int[] gridCoords = table.getCoordinatesInGrid(modelCoordinate);
			if (gridCoords != null && gridCoords[0] > 0 && gridCoords[1] > 0) {
				this.interactionItem = new TableCellInteractionItem(coordsX, 
						coordsY, 
						0,
						1,
						null,
						0);
				dragMode = 2;
				handleActive = true;
				cellColumn = gridCoords[0];
				cellRow = gridCoords[1];
				table.setSelection(table.tableColumns.getMapping(cellColumn), table.tableRows.getMapping(cellRow), 1);
				// The cell's corners are taken as grid positions (column, row) and (column + 1,
				// row + 1); for the cell at (2, 3) that gives 2, 3, 3, 4 before any transform.
				final int[] cellBorderCoords = new int[] {
						cellColumn, cellRow,
						cellColumn + 1, cellRow + 1
				};
				if (transform != null)
					transform.apply(cellBorderCoords);
				InteractionItem selectedItem = new TableCellInteractionItem(
						new int[]{cellBorderCoords[0], cellBorderCoords[2]},
						new int[]{cellBorderCoords[1], cellBorderCoords[3]},
						0,
						1,
						null,
						0);
				interactionContext.select(this, selectedItem);
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Clears the handle state and returns null unless cell resizing is enabled and a border lies
	 * under the pointer. On a hit it records which border was found and returns the drag item.
	 */
	public InteractionItem select(InteractionInfo transformedInfo) {
		handleActive = false;
		interactionItem = null;
		final CompositeTableModel model = table.getModel();
        boolean found = false;
        if (table.isCellResizeEnabled()) {
			Line2D line = new Line2D();
			// column borders
			for (int i = 1; i < model.getColumnCount() && !found; ++i) {
				final Boundary b0 = table.getCellBounds(i, 0);
				final Boundary b1 = table.getCellBounds(i, model.getRowCount());
				Coordinate start = new Coordinate(b0.right, b0.bottom);
				Coordinate end = new Coordinate(b1.right, b1.bottom);
				line.setStartEndCoordinate(start, end);
				line.setWeight(4);
				if (line.select(transformedInfo) != null) {
					// The endpoints go into the shared arrays: x is the border's x and y spans 0
					// to the y scale maximum, so the drag item covers the full height.
					coordsX[0] = start.components[0];
					coordsX[1] = end.components[0];
					coordsY[0] = 0;
					coordsY[1] = (int)Math.round(table.getCoordinateSystem().getScaleMaximum(1));
					interactionItem = new LinearLineInteractionItem(coordsX, 
							coordsY, 
							0,
							1,
							getTransform(),
                            true,
                            2);
					dragMode = 1;
					resizeTarget = 1;
					cellColumn = i;
					handleActive = true;
					return interactionItem;
				}
			}
			// row borders
			for (int j = 1; j < model.getRowCount() && !found; ++j) {
				final Boundary b0 = table.getCellBounds(0, j);
				final Boundary b1 = table.getCellBounds(model.getColumnCount(), j);
				Coordinate start = new Coordinate(b0.left, b0.bottom);
				Coordinate end = new Coordinate(b1.right, b1.bottom);
				line.setStartEndCoordinate(start, end);
				if (line.select(transformedInfo) != null) {
					coordsX[0] = 0;
					coordsX[1] = (int)Math.round(table.getCoordinateSystem().getScaleMaximum(0));
					coordsY[0] = start.components[1];
					coordsY[1] = end.components[1];
					interactionItem = new LinearLineInteractionItem(coordsX, 
							coordsY, 
							0,
							1,
							null,
                            true,
                            1);
					dragMode = 1;
					resizeTarget = 2;
					cellRow = j;
					handleActive = true;
					return interactionItem;
				}
			}
        }
		return interactionItem;
	}

	/**
	 * Only a resize started by select, with dragMode 1 and the handle active, is committed;
	 * clearing handleActive means a second stop does not apply it again.
	 */
	public void stopAction(InteractionInfo transformedInfo, int flags) {
		// finish a column or row resize
		if (dragMode == 1 && handleActive) {
			if (resizeTarget == 1) {
				// The value in coordsX[0] when the drag ends becomes the boundary position of the
				// dragged column; for rows coordsY[0] is used the same way.
				table.setColumnCategory(cellColumn, coordsX[0]);
			} else {
				table.setRowCategory(cellRow, coordsY[0]);
			}
			handleActive = false;
		}
		super.stopAction(transformedInfo, flags);
	}

	public InteractionDescriptor getInteractionDescriptor() {
		// While a handle is active the descriptor holds a handle built over the shared coordinate
		// arrays, plus the current interaction item when there is one; otherwise the default from
		// the superclass is used.
		if (handleActive) {
			List<InteractionItem> items = new ArrayList<InteractionItem>();
			InteractionItem handleItem = new HandleInteractionItem(coordsX, 
					coordsY, 
					1,
					1,
					0,
					1,
					null);
			items.add(handleItem);
			if (interactionItem != null)
				items.add(interactionItem);
			return new DefaultInteractionDescriptor(items, 0);
		} else {
			return super.getInteractionDescriptor();
		}
	}

	/**
	 * @return the selectedCellPaintFormat
	 */
	public PaintFormat getSelectedCellPaintFormat() {
		return selectedCellPaintFormat;
	}

	/**
	 * @param selectedCellPaintFormat the selectedCellPaintFormat to set
	 */
	public void setSelectedCellPaintFormat(PaintFormat selectedCellPaintFormat) {
		// The new format is stored before anything is derived, so if derivation throws, the
		// selection paint has still changed but the active formats and cached rectangles keep
		// their earlier values.
		try {
			this.selectedCellPaintFormat = selectedCellPaintFormat;
			// The active cell color is the selection color blended with white by 80, and it is
			// used both for the active fill and for its stroke (style 4, weight 1).
			int activeColor = ColorUtilities.blend(this.selectedCellPaintFormat.getColor(), 0xFFFFFFFF, 80);
	        String descr = PaintFormat.getCanonicalDescription(
		            	0,
		            	activeColor,
		            	0xFF000000,
		            	0,0,
		            	50,
		            	true);
			activeCellPaintFormat = FormatPool.parsePaintFormat(descr);
			descr = StrokeFormat.getCanonicalDescription(4, 1, activeColor);
			activeCellStroke = FormatPool.parseStrokeFormat(descr);
			// Clearing the cached rectangles makes the next drawSelection rebuild them with the
			// new paint and stroke.
			selectionRect = null;
			activeRect = null;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * List of Cell entries searched linearly by the key (x, y); COLUMN and ROW are put in the y
	 * slot to mark whole-column and whole-row entries. set updates an existing entry in place, so
	 * adding through set keeps at most one entry for each key.
	 */
	private final static class CellFormats extends ArrayList {
		
		static final int COLUMN = -1;
		static final int ROW = -2;
		
		/**
		 * Entries are only added here, and never as null, so removing the null that get returns
		 * for a missing key leaves the list unchanged.
		 */
		void set(int x, int y, PaintFormat paintFormat) {
			Object result;
			if ((result = get(x, y)) != null) {
				((Cell)result).paintFormat = paintFormat;
			} else {
				add(new Cell(x, y, paintFormat));
			}
		}
		
		boolean contains(int x, int y) {
			for (Iterator i = iterator(); i.hasNext();) {
				Cell cell;
				if ((cell = (Cell)i.next()).x == x && cell.y == y)
					return true;
			}
			return false;
		}
		
		/**
		 * Returns the first entry whose key matches, or null when none does; each lookup walks the
		 * whole list in the worst case.
		 */
		Cell get(int x, int y) {
			for (Iterator i = iterator(); i.hasNext();) {
				Cell cell;
				if ((cell = (Cell)i.next()).x == x && cell.y == y)
					return cell;
			}
			return null;
		}

		private final static class Cell {
			int x;
			int y;
			PaintFormat paintFormat;
			
			Cell(int x, int y, PaintFormat paintFormat) {
				this.x = x;
				this.y = y;
				this.paintFormat = paintFormat;
			}
		}
	}
}
