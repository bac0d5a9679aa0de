package com.fensanix.composite;

import com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.CompositeTableException;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.TableElement;
import com.fensanix.composite.event.CompositeTableSelectionListener;
import com.fensanix.generic.attribute.CustomAttributeEditor;
import com.fensanix.generic.attribute.CustomAttributeRenderer;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;

import java.util.List;

/**
 * A <code>CompositeTable</code> can hold objects 
 * of any kind in a matrix of rows and columns.
 * So on the one hand this can be a simple grid that can be
 * filled with any data - a spread sheet.
 * On the other hand it can be a nested table structure called
 * a master/detail view. Here master tables may hold one or more
 * detail tables and master/detail layouts can be constructed
 * where detail tables are cell content of master tables.   
 *
 */
public interface CompositeTable extends CompositeControl {

	/**
	 * Tells if <code>CompositeTable</code> provides a selection
	 * focused to a certain <code>BaseComposite</code> as the owning
	 * <code>CompositeTable</code> fires the related
	 * <code>PropertyEvent</code>'s.
	 */
	public static final boolean SUPPRESS_CROSSOVER_MULTISELECTION = true;
    

	/* =======================================================================
	 * public constants
	 * =======================================================================
	 */
    public static final int EVENT_MASK_ADD_COMPOSITE       = 1<<20;
	/**
	 * The table's event bits run from 20 to 26. They do not overlap the CompositeLine bits 10 to
	 * 12 or the model bits 13 to 15 used by this table, so the masks can be combined with OR.
	 */
	public static final int EVENT_MASK_ADD_COMPOSITES      = 1<<21;
	public static final int EVENT_MASK_REMOVE_COMPOSITE    = 1<<22;
	public static final int EVENT_MASK_REMOVE_COMPOSITES   = 1<<23;
	public static final int EVENT_MASK_SELECTION_CHANGED   = 1<<24;
	public static final int EVENT_MASK_FOLDSTATE_CHANGE    = 1<<25;
	public static final int EVENT_MASK_SIZE_ADJUSTMENT     = 1<<26;
	
	
	/* =======================================================================
	 * public constants
	 * =======================================================================
	 */


	/**
	 * Describes a <code>CompositeTable</code> instance's non-top level related identity. 
	 */
	public static final int FOLDSTATE_FOLDED	= 1;

	/**
	 * Describes a <code>CompositeTable</code> instance's top level related identity. 
	 */
	public static final int FOLDSTATE_UNFOLDED	= 2;


	/**
	 * Describes a visualization's position on both axes as centered.
	 */
	public static final int FOLDPLACEMENT_CENTERED	= 1;

	/**
	 * Describes a visualization's position as the upper corner.
	 */
	public static final int FOLDPLACEMENT_UPPERCORNER	= 2;

		
	
	/**
	 * Event mask for dealing with the table's TableModel composite feedback
	 */
	final static int EVENT_MASK_MODEL            = 1<<13;
	
	/**
	 * Event mask for dealing with the table's TableModel composite feedback
	 */
	final static int EVENT_MASK_MODEL_COMPOSITE            = 1<<14;
	
	/**
	 * Event mask for dealing with the table's TableModel composite feedback
	 */
	final static int EVENT_MASK_RESTRICTED_BY_BUILDER            = 1<<15;
	
	/**
	 * Indicates that the next column has to be resized when a 
	 * column move occurs.
	 */
	static final public int RESIZE_NEXT			= 0;
	
	/**
	 * Indicates that the last column only has to be resized when a 
	 * column move occurs.
	 */
	static final public int RESIZE_LAST			= 1;
	
	/**
	 * Indicates that the subsequent columns has to be resized when a 
	 * column move occurs.
	 */
	static final public int RESIZE_SUBSEQUENT	= 2;
	
	/**
	 * Indicates that the whole table has to be resized 
	 * when a column move occurs.
	 */
	static final public int RESIZE_TABLE		= 3;
	
	/**
	 * Indicates that no resize ever has to occur.
	 */
	static final public int RESIZE_NONE			= 4;
	
	/** the table is in the cell selection mode */
	static final public int CELL_SELECTION	    = 1;
	
	/** the selection covers all cells */
	static final public int CELL_SELECTION_ALL   = 1;
	
	/** the selection covers all non-empty cells */
	static final public int CELL_SELECTION_NON_EMPTY = 2;
	
	/** the table is in the row selection mode */
	static final public int ROW_SELECTION	    = 2;
	
	/** the table is in the column selection mode */
	static final public int COLUMN_SELECTION    = 3;
	
	// Matrix types
	/** Cell constant */
	static final public int CELL   = 1;
	
	/** Columns constant */
	static final public int COLUMN = 2;
	
	/** Rows constant */
	static final public int ROW    = 4;
	
	/** default number of columns */
	static final public int DEFAULT_COLUMN_COUNT = 5;
	
	/** default number of rows */
	static final public int DEFAULT_ROW_COUNT = 10;
	
	/** Vertical constant for a vertical orientation */
	static final public int VERTICAL   = 1;
	
	/** Horizontal constant for a horizontal orientation */
	static final public int HORIZONTAL = 2;
	
	/** a single selection cell mode */
	static final public int SINGLE_SELECTION_MODE	 = 1;
	
	/** a multiple selection cell mode */
	static final public int MULTIPLE_SELECTION_MODE  = 2;
	
	
	/* =======================================================================
	 * setter and getter methods
	 * =======================================================================
	 */
	
	/**
	 * Sets the width of the column at the specified position.	 
	 */
	public void setColumnWidth(int column, int width);	
	
	/**
	 * Returns the exact width of a column at a specified 
	 * column position in pixels.	 
	 */
	public int getColumnWidth(int index);
	
	/**
	 * Sets the height of the row at the specified position.	 
	 */
	public void setRowHeight(int row, int height);	
	
	/**
	 * Returns the exact height of a row at a specified 
	 * row position in pixels.
	 */
	public int getRowHeight(int index);
	
	/**
	 * Clears the column width and resets
	 * the table to its default width.	 
	 */
	public void clearColumnRanges();	

	/**
	 * Clears the row height and resets
	 * the table to its default height.	 
	 */
	public void clearRowRanges();	
	
	/**
	 * Determines whether the grid of the table is visible. 
	 */
	public boolean isGridVisible();
	
	/**
	 * Sets the grid of the table to visible.	 
	 */
	public void setGridVisible(boolean show);
	
	/**
	 * Determines whether the grid of the row or 
	 * column at position <code>index</code> is visible.
	 * @param index the index of the column or row.
	 * @return <code>true</code> if the grid is visible.
	 */
	public boolean isGridVisible(int index);
	
	/**
	 * Sets the grid of the row or column at position 
	 * at index to visible.
	 * @param index the index of the column or row.
	 * @param show <code>true</code> to show the grid.
	 */
	public void setGridVisible(int index, boolean show);
	
	/**
	 * Returns the <code>CompositeTable</code>'s column header height.
	 */
	public int getColumnHeaderHeight();
	
	/**
	 * Height in pixels of the column header row.
	 */
	public void setColumnHeaderHeight(int height);
	
	/**
	 * Whether column headers are shown; set by setColumnHeadersVisible.
	 */
	public boolean isShowColumnHeaders();
	
	public void setColumnHeadersVisible(boolean show);
	
	
	/**
	 * Width in pixels of the row header column.
	 */
	public int getRowHeaderWidth();
	
	public void setRowHeaderWidth(int width);
	
	/**
	 * Whether row headers are shown; set by setRowHeadersVisible.
	 */
	public boolean isShowRowHeaders();
	
	public void setRowHeadersVisible(boolean show);
	
	/**
	 * Determines whether the upper left header cell is visible
	 * @return A <code>boolean</code>.
	 */
	public boolean isUpperLeftCellVisible();
	
	/**
	 * Sets whether the upper left header cell is visible
	 * @param visible A <code>boolean</code>.
	 */
	public void setUpperLeftCellVisible(boolean visible);
	
	/**
	 * One of the RESIZE_* values, from RESIZE_NEXT (0) to RESIZE_NONE (4).
	 */
	public int getCellResizeMode();
	
	public void setCellResizeMode(int mode);

	public boolean isCellResizeEnabled();

	public void setCellResizeEnabled(boolean enabled);

	/**
	 * Paint formats can be set per cell, per column and per row, addressed by column and row
	 * index.
	 */
	public PaintFormat getCellPaintFormat(int column, int row);
	public void setCellPaintFormat(int column, int row, PaintFormat background);
	public PaintFormat getColumnPaintFormat(int column);
	public void setColumnPaintFormat(int column, PaintFormat background);
	public PaintFormat getRowPaintFormat(int row);
	public void setRowPaintFormat(int row, PaintFormat background);
	
	
	/**
	 * Background paint of the whole table.
	 */
	public PaintFormat getBackgroundPaintFormat();

	public void setBackgroundPaintFormat(PaintFormat background);
	
	/**
	 * Determines the Paint format of the selected cell.
	 * @return A <code>PaintFormat</code>
	 */
	public PaintFormat getSelectedCellPaintFormat() ;
	
	/**
	 * Sets the Paint format of the selected cell.
	 * @param background A <code>PaintFormat</code>
	 */
	public void setSelectedCellPaintFormat(PaintFormat background);
	
	/**
	 * Determines the Paint format of the selected column header.
	 * @return A <code>PaintFormat</code>
	 */
	public PaintFormat getSelectedColumnHeaderPaintFormat();

	/**
	 * Sets the Paint format of the selected column header.
	 * @param background A <code>PaintFormat</code>
	 */
	public void setSelectedColumnHeaderPaintFormat(PaintFormat background);

	/**
	 * Determines the Paint format of the selected row header.
	 * @return A <code>PaintFormat</code>
	 */
	public PaintFormat getSelectedRowHeaderPaintFormat();

	/**
	 * Sets the Paint format of the selected row header.
	 * @param background A <code>PaintFormat</code>
	 */
	public void setSelectedRowHeaderPaintFormat(PaintFormat background);
	
	
	/**
	 * Background paint of the column headers.
	 */
	public PaintFormat getColumnHeaderPaintFormat();

	public void setColumnHeaderPaintFormat(PaintFormat background);

	/**
	 * Background paint of the row headers.
	 */
	public PaintFormat getRowHeaderPaintFormat();

	public void setRowHeaderPaintFormat(PaintFormat background);
	
	/**
	 * Determines the <code>FontFormat</code> of the column header.
	 * @return A <code>FontFormat</code>
	 */
	public FontFormat getColumnHeaderFontFormat();

	/**
	 * Sets the <code>FontFormat</code> of the column header.
	 * @param font A <code>FontFormat</code>
	 */
	public void setColumnHeaderFontFormat(FontFormat font);

	/**
	 * Determines the <code>FontFormat</code> of the row header.
	 * @return A <code>FontFormat</code>
	 */
	public FontFormat getRowHeaderFontFormat();
	
	/**
	 * Sets the <code>FontFormat</code> of the row header.
	 * @param font A <code>FontFormat</code>
	 */
	public void setRowHeaderFontFormat(FontFormat font);

	
	/**
	 * Stroke used to draw the grid lines between cells.
	 */
	public StrokeFormat getGridStrokeFormat();

	public void setGridStrokeFormat(StrokeFormat format);
	
	/**
	 * Stroke used to draw the column headers.
	 */
	public StrokeFormat getColumnHeaderStrokeFormat();

	public void setColumnHeaderStrokeFormat(StrokeFormat format);

	/**
	 * Determines the <code>StrokeFormat</code> of the row header.
	 * @return A <code>StrokeFormat</code>
	 */
	public StrokeFormat getRowHeaderStrokeFormat();
	
	/**
	 * Sets the <code>StrokeFormat</code> of the row header.
	 * @param stroke A <code>StrokeFormat</code>
	 */
	public  void setRowHeaderStrokeFormat(StrokeFormat stroke);
	
	
	/**
	 * Returns the cell selection mode.
	 */
	public int getCellSelectionMode();

	/**
	 * Sets the selection mode.	 
	 */
	public void setCellSelectionMode(int mode);	

	
	/**
	 * Selects the range from begin to end. The mode is one of CELL_SELECTION, ROW_SELECTION or
	 * COLUMN_SELECTION. CELL_SELECTION shares the value 1 with CELL_SELECTION_ALL, and
	 * ROW_SELECTION shares 2 with CELL_SELECTION_NON_EMPTY, so these constants cannot be told
	 * apart by value.
	 */
	public int setSelection(int begin, int end, int mode);
		
	/** 
	 * Clear all cell selections.	 
	 */
	public void clearSelection();		
	
	/** 
	 *Removes elements from the current selection.
	 */
	public void removeSelection(int beginE, int endE, int mode);
	
	/**
	 * Indices of the selected columns.
	 */
	public ArrayListInt getSelectedColumns();
	
	public int getActiveColumn();
	
	public int getActiveRow();
	
	/**
	 * Indices of the selected rows.
	 */
	public ArrayListInt getSelectedRows();
	
	public List getSelectedCells();
	
	/**
	 * Determines whether the selection of cells is enabled.
	 * @return <code>true</code> if cell selection is enabled.
	 */
	public boolean isCellSelectionEnabled();

	/**
	 * Sets selection of cells <code>enabled</code> to 
	 * <code>true</code> if the selection of cells shall be allowed.	 
	 */
	public void setCellSelectionEnabled(boolean enabled);
	/**
	 * Enable or disable selection of whole columns and whole rows, independently of cell
	 * selection.
	 */
	public boolean isColumnSelectionEnabled();
	public void setColumnSelectionEnabled(boolean enabled);
	public boolean isRowSelectionEnabled();
	public void setRowSelectionEnabled(boolean enabled);

	
	/**
	 * Sets the margin of a single row, next to setColumnMargin and the table-wide setMargin.
	 */
	public void setRowMargin(int row, int height);

	public void setRowPortsEnabled(boolean rowPortsEnabled);
	
	public boolean areRowPortsEnabled();

	
	public void setColumnMargin(int index, int width);
	
	public void setMargin(int margin);
	
	
	/* =======================================================================
	 * listener and event handling methods
	 * =======================================================================
	 */
	
	/**
	 * Adds a <code>CompositeTableSelectionListener</code> to the
	 * <code>CompositeTableListeners</code>'s listener list.
	 */
	public void addTableSelectionListener(CompositeTableSelectionListener l);
	
	/**
	 * Removes a <code>CompositeTableSelectionListener</code> from the
	 * <code>CompositeTableListeners</code>'s listener list.
	 */
	public void removeSelectionListener(CompositeTableSelectionListener l);


	/**
	 * Returns a <code>List</code> of all <code>BaseComposite</code>s related to
	 * currently seleted cells in the <code>CompositeTable</code>.
	 * If the <code>CompositeTable</code> has no cell selection, an empty <code>List</code> is returned.
	 * @return A <code>List</code> of <code>BaseComposite</code>s.
	 */
	public List getSelectedComposites();

	/**
	 * Removes the selected composites from the table's model.
	 */
	public void removeSelectedCompositesFromModel();
	
	/**
	 * Sets a <code>CustomAttributeEditor</code> to be 
	 * used instead of the default editor.
	 * @param editor <code>CustomAttributeEditor</code> interface.
	 */
	public void setCustomSpanAttributeEditor(CustomAttributeEditor editor);

	/**
	 * Sets a renderer to be used in place of the default span attribute renderer; the counterpart
	 * of setCustomSpanAttributeEditor.
	 */
	public void setCustomSpanAttributeRenderer(CustomAttributeRenderer customAttributeRenderer);


	/**
	 * Sets a <code>AbstractTableHeaderVisualizer</code> to be 
	 * used instead of the default visualizer.
	 */
	public void setColumnHeaderVisualizer(AbstractTableHeaderVisualizer visualizer);

	/**
	 * Sets a <code>AbstractTableHeaderVisualizer</code> to be 
	 * used instead of the default visualizer.
	 */
	public void setRowHeaderVisualizer(AbstractTableHeaderVisualizer visualizer);

	/**
	 * Lower and upper limits on the size of a cell.
	 */
	public void setMinimumCellSize(Size dim);

	public void setMaximumCellSize(Size dim);
    
    /**
     * Moves a column from index from to index to. Throws CompositeTableException if the move
     * cannot be made.
     */
    public void moveColumn(int from, int to) throws CompositeTableException;
    
    public void moveRow(int from, int to) throws CompositeTableException;
    
    public TableElement getTableColumn(int index);
    
    public TableElement getTableRow(int index);
    
    public CompositeTableModel getModel();
    
	/**
	 * Replaces the table's model. Throws CompositeTableException if the model is rejected.
	 */
	public void setModel(CompositeTableModel model) throws CompositeTableException;
    
    public Boundary getCellBounds(int col, int row);
    
    
	/**
	 * Returns an iterator over any <code>BaseComposite</code>'s that are resident in the cells.
	 */
	public CompositeIterator getCellComposites();
	
    
    //foldStateButtons
    public boolean isFoldable();
    
    public void setFoldable(boolean isFoldable);
    
    /**
     * One of FOLDSTATE_FOLDED (1) or FOLDSTATE_UNFOLDED (2).
     */
    public int getFoldState();
    
    public void setFoldState(int foldState);
    
    
    /**
     * The size is kept separately for each fold state.
     */
    public Size getFoldStateSize(int foldState);
    
    public void setFoldStateSize(int foldState, Size size);

    
    public int getFoldStateButtonCursor();
    
    public void setFoldStateButtonCursor(int cursor);
    
    
    public String getFoldedGeometry();
    
    public void setFoldedGeometry(String geometry);
    
    public String getFoldedStyle();
    
    public void setFoldedStyle(String style);

	//selectionStuff	

	public void setSelectionMode(int mode);
	
	
	


}
