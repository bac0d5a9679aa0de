package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeTableState;
import com.fensanix.composite.CompositeIterator;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CategoryScale;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.DefaultMutableTableCellCategoryScale;
import com.fensanix.composite.coordinate.MutableCategoryScale;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.coordinate.range.CategoryRange;
import com.fensanix.composite.coordinate.range.DefaultCategoryRange;
import com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.CompositeTableException;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.DefaultCompositeTableModel;
import com.fensanix.composite.defaultimpl.table.SelectionHandler;
import com.fensanix.composite.defaultimpl.table.SelectionItems;
import com.fensanix.composite.defaultimpl.table.TableAttributeDelegate;
import com.fensanix.composite.defaultimpl.table.TableElement;
import com.fensanix.composite.defaultimpl.table.TableUtilities;
import com.fensanix.composite.event.CompositeAdapter;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.CompositeTableModelEvent;
import com.fensanix.composite.event.CompositeTableModelListener;
import com.fensanix.composite.event.CompositeTableSelectionEvent;
import com.fensanix.composite.event.CompositeTableSelectionListener;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.DefaultStyleDescriptorItem;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemApplyException;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StyleService;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.CustomAttributeEditor;
import com.fensanix.generic.attribute.CustomAttributeRenderer;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.AssertException;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a Composite-based table widget.
 * 
 */

class DefaultCompositeTable extends CompositeTableGroup implements CompositeTable, CompositeTableModelListener, SelectionHandler {
    
  /*
   * Default style values
   */
  private int columnHeaderHeight = 400;
  private int rowHeaderWidth = 600;
  private int cellResizeMode = 2;
  private boolean cellResizeEnabled = true;
  private int columnCategoryMode = 3;
  private int rowCategoryMode = 3;
  private boolean upperLeftCellVisible = true;
  private boolean rowPortsEnabled = true;
  
  private int cellSelectionMode = 1;
  private boolean rowSelectionEnabled = true;
  private boolean columnSelectionEnabled = true;
  private boolean cellSelectionEnabled = true;
  int selectionMode = 1;
  
  
	private static StrokeFormat defaultStrokeFormat;  
  private static PaintFormat defaultPaintFormat;
  static {
    try {
      defaultStrokeFormat = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, 0xff666666));
      defaultPaintFormat = FormatPool.parsePaintFormat(PaintFormat.getCanonicalDescription(0, 0xffaaaaaa, 0xff000000, 0, 0, 50, false));
    } catch (StrokeFormatParseException e) {
    } catch (PaintFormatParseException e) {
    }
  }
  
  MutableCategoryScale columnScale;
  MutableCategoryScale rowScale;
  
  private DefaultCompositeTableHeader columnHeader;
  private DefaultCompositeTableHeader rowHeader;
  DefaultCompositeTableGrid compGrid;
  
  // rectangle drawn in the upper left cell
  protected Rect2D scaleRect; 
  
  TableElements tableColumns;
  TableElements tableRows;
  
  SelectionItems selectionItems;
  
  private TableAttributeDelegate attributeDelegate;
  private CompositeTableModel model;
     
  private final boolean initialized;
  
  /**
   * Contains the style-item describing the styles of label.
   */
  private StyleItem labelStyleItem;
  
  /**
   * Listener that adjusts the columns and rows of the table when a label changes.
   */
  CompositeListener labelListener = new LabelListener();
  
  /**
   * Constructor.
   * @param cS The coordinate system for the table.
   */
  DefaultCompositeTable(CoordinateSystem cS) {
    this(cS, 5, 10);
  }
  
  /**
   * Constructor.
   * @param cS The coordinate system for the table.
   * @param columnCount The number of columns. 
   * @param rowCount The number of rows.
   */
  DefaultCompositeTable(CoordinateSystem cS, int columnCount, int rowCount) {
    super(cS);
    try {
      // A CompositeTableException here is swallowed, so a failed model leaves model null for
      // initialize.
      setModel(new DefaultCompositeTableModel(columnCount, rowCount));
    } catch (CompositeTableException e) {
    }    
    initialize(columnCount, rowCount, null, null);
    attributeDelegate = new TableAttributeDelegate(this, this.selectionItems);
    initialized = true;
  }
  
  /**
   * Constructor.
   * @param cS The coordinate system for the table.
   * @param columnLabels The labels of the columns.
   * @param rowLabels The labels of the rows.
   */
  DefaultCompositeTable(CoordinateSystem cS, Object[] columnLabels, Object[] rowLabels) {
    super(cS);
    try {
      setModel(new DefaultCompositeTableModel(columnLabels.length, rowLabels.length));
    } catch (CompositeTableException e) {
    }    
    initialize(columnLabels.length, rowLabels.length, columnLabels, rowLabels);
    attributeDelegate = new TableAttributeDelegate(this, this.selectionItems);
    initialized = true;
  }
  
  /**
   * Constructor.
   * @param cS The coordinate system for the table.
   * @param model This model will be used by the table.
   */
  DefaultCompositeTable(CoordinateSystem cS, CompositeTableModel model) throws CompositeTableException {
    super(cS);
    if (model == null)
      throw new CompositeTableException("model can not be null.");
    // The model is set before initialize, as in the count constructors, because initialize
    // calls defaultCellSize, which reads model.
    setModel(model);    
    initialize(model.getColumnCount(), model.getRowCount(), null, null);
    attributeDelegate = new TableAttributeDelegate(this, this.selectionItems);
    initialized = true;
  }
  
  /**
   * Constructor performing a deep copy of the given table.
   * @param table The table to be copied.
   */
  DefaultCompositeTable(DefaultCompositeTable table) {
    super(table);
    // The copied coordinate system is converted to a mutable one, because resizeLayout and
    // syncCoordinateRanges cast it to MutableCoordinateSystem.
    coordSystem = CoordinateSystemUtilities.convertToMutableCoordinateSystem(coordSystem);
    selectionItems = new SelectionItems(this);
    selectionItems.addSelectionListener(new AttributeChangedSelectionListener());
    scaleRect = (Rect2D)table.scaleRect.deepCopy();
    columnScale = new DefaultMutableTableCellCategoryScale(table.columnScale);
    rowScale = new DefaultMutableTableCellCategoryScale(table.rowScale);
    columnHeader = new DefaultCompositeTableHeader(table.columnHeader, this);
    rowHeader = new DefaultCompositeTableHeader(table.rowHeader, this);
    addComposite(columnHeader);
    addComposite(rowHeader);
    columnHeaderHeight = table.columnHeaderHeight;
    rowHeaderWidth = table.rowHeaderWidth;
    columnHeaderHeight = table.columnHeaderHeight;
    rowHeaderWidth = table.rowHeaderWidth;
    compGrid = new DefaultCompositeTableGrid(table.compGrid, columnScale, rowScale, this);
    addComposite(compGrid);
    tableColumns = table.tableColumns.deepCopy();
    tableRows = table.tableRows.deepCopy();
    try {
      setModel(table.getModel().deepCopy());
    } catch (CompositeTableException e) {
    }
    attributeDelegate = new TableAttributeDelegate(this, this.selectionItems);
    this.cellResizeEnabled = table.isCellResizeEnabled();
    this.cellResizeMode = table.getCellResizeMode();
    this.columnSelectionEnabled = table.isColumnSelectionEnabled();
    this.rowSelectionEnabled = table.isRowSelectionEnabled();
    this.cellSelectionEnabled = table.isCellSelectionEnabled();
    this.cellSelectionMode = table.getCellSelectionMode();
    this.upperLeftCellVisible = table.isUpperLeftCellVisible();
    this.rowPortsEnabled = table.rowPortsEnabled;
    this.columnCategoryMode = table.columnCategoryMode;
    this.rowCategoryMode = table.rowCategoryMode;
    this.labelStyleItem = table.labelStyleItem;
    updateLayout();
    // layout table
    Boundary oldBbox = table.getBoundingBox();
    layout(oldBbox.left, oldBbox.top, oldBbox.right, oldBbox.bottom);    
    // The copy constructor skips initialize, so fold placement is set here again.
    setFoldPlacement(2);
    initialized = true;    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#deepCopy()
   */
  public Composite deepCopy() {
    return new DefaultCompositeTable(this);
  }
  
  /**
   * Helper method for initializing the component.
   * @param colCount The number of columns.
   * @param rowCount The number of rows.
   * @param columnLabels The labels of the previously declared number of columns.
   * @param rowLabels The labels of the previously declared number of rows.
   */
  private void initialize(int colCount, int rowCount, Object[] columnLabels, Object[] rowLabels) {
      
    setFoldPlacement(2);
    // Folded tables use a fixed size of 1500 by 750.
    setFoldStateSize(1, new Size(1500, 750));
    setSelectable(true);
    // initialize selection handler
    selectionItems = new SelectionItems(this);
    selectionItems.addSelectionListener(new AttributeChangedSelectionListener());
    Boundary bB = getBoundingBox();
    
    // initialize column- and row-scale; their maximum is kept at the column or row count
    columnScale = new DefaultMutableTableCellCategoryScale(0.0d, colCount);
    rowScale = new DefaultMutableTableCellCategoryScale(0.0d, rowCount);
    
    // initialize empty-scale-rect-visualizer
    scaleRect = new Rect2D(0, 0, rowHeaderWidth, columnHeaderHeight);
    // The header and grid coordinate systems exclude the header sizes so that they map directly
    // onto their own areas.
    MutableCoordinateSystem cS = new MutableCoordinateSystem(new DefaultMutableScaleLinear(0.0d, bB.getWidth() - getRowHeaderWidth()), 
                                                             new DefaultMutableScaleLinear(0.0d, getColumnHeaderHeight()));
    // initialize column-header
    columnHeader = new DefaultCompositeTableHeader(cS, columnLabels, 1, this);
    
    // initialize row-header
    cS = new MutableCoordinateSystem(new DefaultMutableScaleLinear(0.0d, getRowHeaderWidth()), 
                                     new DefaultMutableScaleLinear(0.0d, bB.getHeight() - getColumnHeaderHeight()));
    rowHeader = new DefaultCompositeTableHeader(cS, rowLabels, 0, this);    
    
    Size minSize = defaultCellSize();
    Size remSize = defaultRemainderSize();
    tableColumns = new TableElements(colCount, minSize.extensions[0], remSize.extensions[0]);
    tableRows = new TableElements(rowCount, minSize.extensions[1], remSize.extensions[1]);
        
    // initialize grid on the column- and row-scale, as the copy constructor does, so that
    // normalizeXCoordinateForColumn and normalizeYCoordinateForRow give the cell edges
    cS = new MutableCoordinateSystem(columnScale, rowScale);    
    compGrid = new DefaultCompositeTableGrid(cS, this);    
    
    addComposite(columnHeader);
    addComposite(rowHeader);
    addComposite(compGrid);
    
    // Order matters: categories must exist before updateLayout, which adjusts them through
    // internalAdjustCategories.
    resetCategories(3);    
    updateStyles();
    updateHeaderScales();
    updateLayout(); 
  }
  
  /**
   * Helper method that assigns the current styles to their 
   * corresponding composites.
   */
  void updateStyles() {
    if (columnHeader != null && scaleRect != null) {
      scaleRect.setStroke(columnHeader.getStroke());
      scaleRect.setPaint(columnHeader.getUnselectedPaintFormat());
    }
  }
  
  /**
   * Update the layout of all compositen-parts.
   *
   */
  private void updateLayout() {
    scaleRect.set(0, 0, rowHeaderWidth, columnHeaderHeight);
    // a hidden header takes no space, as in updateHeaderScales
    int rowHeaderWidth = !isFoldable() && !rowHeader.isVisible() ? 0 : this.rowHeaderWidth;
    int columnHeaderHeight = !isFoldable() && !columnHeader.isVisible() ? 0 : this.columnHeaderHeight;
    int scaleMaxX = (int)Math.round(getCoordinateSystem().getScaleMaximum(0));
    int scaleMaxY = (int)Math.round(getCoordinateSystem().getScaleMaximum(1));
    columnHeader.layout(rowHeaderWidth, 0, scaleMaxX, columnHeaderHeight);
    rowHeader.layout(0, columnHeaderHeight, rowHeaderWidth, scaleMaxY);
    compGrid.layout(rowHeaderWidth, columnHeaderHeight, scaleMaxX, scaleMaxY);
    internalAdjustCategories(3);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnWidth(int, int)
   */
  public void setColumnWidth(int column, int width) {    
    // The requested width is clamped between the column's minimum and maximum sizes.
    width = Math.min(getTableColumn(column).getMaxSize(), Math.max(getTableColumn(column).getMinSize(), width)); 
    // Mode 4 writes only the range and does not record a set size, so later rebuilds treat the
    // column as unset.
    if (cellResizeMode != 4) {
      getTableColumn(column).setSetSize(width);
    }
    if (cellResizeMode == 0 || cellResizeMode == 2) {
      setElementSize(column,
                     width,
                     coordSystem.getScaleMaximum(0) - getRowHeaderWidth(),
                     tableColumns, 
                     columnScale);
    } else if (cellResizeMode == 3) {     
      CategoryRange range = columnScale.getCategoryRangeAt(column); 
      int oldWidth = range.getWidth();
      // a range of its own, so that the other columns of a shared range keep their widths
      columnScale.setCategoryRange(new DefaultCategoryRange(column, column, width));
      resizeLayout(width - oldWidth, 0);
    } else if (cellResizeMode == 1) {
      // the last column takes up the difference, as a mouse resize in this mode does
      int d = width - getColumnWidth(column), last = model.getColumnCount();
      columnScale.setCategoryRange(new DefaultCategoryRange(column, column, width));
      columnScale.setCategoryRange(new DefaultCategoryRange(last, last, getColumnWidth(last) - d));
      getTableColumn(last).setSetSize(getColumnWidth(last));
    } else if (cellResizeMode == 4) {
      CategoryRange range = new DefaultCategoryRange(column, column, width);
      columnScale.setCategoryRange(range);
    }
  }  
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getColumnWidth(int)
   */
  public int getColumnWidth(int column) {
    CategoryRange range;
    if ((range = columnScale.getCategoryRangeAt(column)) != null)
      return range.getWidth();
    // If the column has no range, the width falls back to an even share of the bounding box width;
    // this divides by zero when there are no columns.
    return boundingBox.getWidth() / model.getColumnCount();
  } 
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#clearColumnRanges()
   */
  public void clearColumnRanges() {
    resetCategories(2);    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeight(int, int)
   */
  public void setRowHeight(int row, int height) {
    height = Math.min(getTableRow(row).getMaxSize(), Math.max(getTableRow(row).getMinSize(), height));
    if (cellResizeMode != 4) {
      getTableRow(row).setSetSize(height);
    }
    if (cellResizeMode == 0 || cellResizeMode == 2) {
      setElementSize(row,
                     height,
                     coordSystem.getScaleMaximum(1) - getColumnHeaderHeight(),
                     tableRows, 
                     rowScale);
    } else if (cellResizeMode == 3) {
      CategoryRange range = rowScale.getCategoryRangeAt(row);
      int oldHeight = range.getWidth();
      rowScale.setCategoryRange(new DefaultCategoryRange(row, row, height));
      resizeLayout(0, height - oldHeight);
    } else if (cellResizeMode == 1) {
      int d = height - getRowHeight(row), last = model.getRowCount();
      rowScale.setCategoryRange(new DefaultCategoryRange(row, row, height));
      rowScale.setCategoryRange(new DefaultCategoryRange(last, last, getRowHeight(last) - d));
      getTableRow(last).setSetSize(getRowHeight(last));
    } else if (cellResizeMode == 4) {
      CategoryRange range = new DefaultCategoryRange(row, row, height);
      rowScale.setCategoryRange(range);
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getRowHeight(int)
   */
  public int getRowHeight(int row) {
    CategoryRange range;
    if ((range = rowScale.getCategoryRangeAt(row)) != null)
      return range.getWidth();
    return boundingBox.getHeight() / model.getRowCount();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#clearRowRanges()
   */
  public void clearRowRanges() {
    resetCategories(1);    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isGridVisible()
   */
  public boolean isGridVisible() {
    if (compGrid.showHorizontalLines && compGrid.showVerticalLines)
      return true;
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setGridVisible(boolean)
   */
  public void setGridVisible(boolean visible) {
    setGridVisible(3, visible);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isGridVisible(int)
   */
  public boolean isGridVisible(int type) {
    // When both bits are set, only the horizontal state is reported.
    if ((type & 2) == 2) {
      return compGrid.showHorizontalLines;
    }
    if ((type & 1) == 1) {
      return compGrid.showVerticalLines;
    }
    throw new AssertException("Illegal value for orientation.");
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setGridVisible(int, boolean)
   */
  public void setGridVisible(int type, boolean visible) {
    if ((type & 2) == 2) {
      compGrid.showHorizontalLines = visible;
    }
    if ((type & 1) == 1) {
      compGrid.showVerticalLines = visible;
    }
  }
  
  /**
   * Get <code>true</code> when the upper-left cell of the table is visible. 
   * @return <code>true</code> when the upper-left cell is visible.
   */
  public boolean isUpperLeftCellVisible() {
    return upperLeftCellVisible;
  }
  
  /**
   * Specify the visibility of the upper-left cell.
   * @param visible <code>true</code> makes the cell visible (the default) and <code>false
   * </code> makes the cell invisible.
   */
  public void setUpperLeftCellVisible(boolean visible) {
    upperLeftCellVisible = visible;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getBackgroundPaintFormat()
   */
  public PaintFormat getBackgroundPaintFormat() {
    return compGrid.backgroundRect.getPaint();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setBackgroundPaintFormat(com.fensanix.graphics.PaintFormat)
   */
  public void setBackgroundPaintFormat(PaintFormat paintFormat) {
    if (paintFormat == null) {
      throw new InvalidArgumentException("DefaultCompositeTable.setBackgroundPaintFormat -> paintFormat may not be null.");
    }
    compGrid.backgroundRect.setPaint(paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedCellPaintFormat()
   */
  public PaintFormat getSelectedCellPaintFormat() {
    return compGrid.getSelectedCellPaintFormat();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setSelectedCellPaintFormat(com.fensanix.graphics.PaintFormat)
   */
  public void setSelectedCellPaintFormat(PaintFormat paintFormat) {
    if (paintFormat == null) {
      throw new InvalidArgumentException("DefaultCompositeTable.setSelectedCellPaintFormat -> paintFormat may not be null.");
    }
    compGrid.setSelectedCellPaintFormat(paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedColumnHeaderPaintFormat()
   */
  public PaintFormat getSelectedColumnHeaderPaintFormat() {
    return columnHeader.getSelectedPaintFormat();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setSelectedColumnHeaderPaintFormat(com.fensanix.graphics.PaintFormat)
   */
  public void setSelectedColumnHeaderPaintFormat(PaintFormat paintFormat) {
    columnHeader.setSelectedPaintFormat(paintFormat);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getColumnHeaderPaintFormat()
   */
  public PaintFormat getColumnHeaderPaintFormat() {
    return columnHeader.getUnselectedPaintFormat();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnHeaderPaintFormat(com.fensanix.graphics.PaintFormat)
   */
  public void setColumnHeaderPaintFormat(PaintFormat paintFormat) {
    columnHeader.setPaintFormat(paintFormat);
    scaleRect.setPaint(paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedRowHeaderPaintFormat()
   */
  public PaintFormat getSelectedRowHeaderPaintFormat() {
    return rowHeader.getSelectedPaintFormat();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setSelectedRowHeaderPaintFormat(com.fensanix.graphics.PaintFormat)
   */
  public void setSelectedRowHeaderPaintFormat(PaintFormat paintFormat) {
    rowHeader.setSelectedPaintFormat(paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getRowHeaderPaintFormat()
   */
  public PaintFormat getRowHeaderPaintFormat() {
    return rowHeader.getUnselectedPaintFormat();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeaderPaintFormat(com.fensanix.graphics.PaintFormat)
   */
  public void setRowHeaderPaintFormat(PaintFormat paintFormat) {
    rowHeader.setPaintFormat(paintFormat);
    scaleRect.setPaint(paintFormat);    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getColumnHeaderFontFormat()
   */
  public FontFormat getColumnHeaderFontFormat() {
    return columnHeader.getFont();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnHeaderFontFormat(com.fensanix.graphics.FontFormat)
   */
  public void setColumnHeaderFontFormat(FontFormat fontFormat) {
    columnHeader.setFontFormat(fontFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getRowHeaderFontFormat()
   */
  public FontFormat getRowHeaderFontFormat() {
    return rowHeader.getFont();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeaderFontFormat(com.fensanix.graphics.FontFormat)
   */
  public void setRowHeaderFontFormat(FontFormat fontFormat) {
    rowHeader.setFontFormat(fontFormat);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getGridStrokeFormat()
   */
  public StrokeFormat getGridStrokeFormat() {
    return compGrid.gridLine.getStroke();
  }  
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setGridStrokeFormat(com.fensanix.graphics.StrokeFormat)
   */
  public void setGridStrokeFormat(StrokeFormat strokeFormat) {
    if (strokeFormat == null) {
      throw new InvalidArgumentException("DefaultCompositeTable.setGridStrokeFormat -> strokeFormat may not be null.");
    }
    compGrid.gridLine.setStroke(strokeFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getColumnHeaderStrokeFormat()
   */
  public StrokeFormat getColumnHeaderStrokeFormat() {
    return columnHeader.getStroke();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnHeaderStrokeFormat(com.fensanix.graphics.StrokeFormat)
   */
  public void setColumnHeaderStrokeFormat(StrokeFormat strokeFormat) {
    columnHeader.setStroke(strokeFormat);
  }   

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getRowHeaderStrokeFormat()
   */
  public StrokeFormat getRowHeaderStrokeFormat() {
    return rowHeader.getStroke();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeaderStrokeFormat(com.fensanix.graphics.StrokeFormat)
   */
  public void setRowHeaderStrokeFormat(StrokeFormat strokeFormat) {
    rowHeader.setStroke(strokeFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getColumnPaintFormat(int)
   */
  public PaintFormat getColumnPaintFormat(int column) {
    return compGrid.getColumnPaintFormat(column);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnPaintFormat(int, com.fensanix.graphics.PaintFormat)
   */
  public void setColumnPaintFormat(int column, PaintFormat paintFormat) {
    compGrid.setColumnPaintFormat(column, paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getCellPaintFormat(int, int)
   */
  public PaintFormat getCellPaintFormat(int column, int row) {
    return compGrid.getCellPaintFormat(column, row);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCellPaintFormat(int, int, com.fensanix.graphics.PaintFormat)
   */
  public void setCellPaintFormat(int column, int row, PaintFormat paintFormat) {
    compGrid.setCellPaintFormat(column, row, paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getRowPaintFormat(int)
   */
  public PaintFormat getRowPaintFormat(int row) {
    return compGrid.getRowPaintFormat(row);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowPaintFormat(int, com.fensanix.graphics.PaintFormat)
   */
  public void setRowPaintFormat(int row, PaintFormat paintFormat) {
    compGrid.setRowPaintFormat(row, paintFormat);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getColumnHeaderHeight()
   */
  public int getColumnHeaderHeight() {
    return columnHeaderHeight;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnHeaderHeight(int)
   */
  public void setColumnHeaderHeight(int value) {
    if (columnHeader.isVisible()) {
      if (value < 0 || value > coordSystem.getScaleMaximum(1))
        throw new InvalidArgumentException("setColumnHeaderHeight() ->  height is not applicable.");
      columnHeaderHeight = value;
      this.columnHeaderHeight = value;
      updateHeaderScales();
      updateLayout();
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isShowColumnHeaders()
   */
  public boolean isShowColumnHeaders() {
    return columnHeader.isVisible();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnHeadersVisible(boolean)
   */
  public void setColumnHeadersVisible(boolean value) {
    if (columnHeader.isVisible() != value) {
      columnHeader.setVisible(value);      
      updateHeaderScales();
      updateLayout();
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getRowHeaderWidth()
   */
  public int getRowHeaderWidth() {
    return rowHeaderWidth;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeaderWidth(int)
   */
  public void setRowHeaderWidth(int value) {
    if (rowHeader.isVisible()) {
      if (value < 0 || value > coordSystem.getScaleMaximum(0))
        throw new InvalidArgumentException("setRowHeaderWidth() ->  width is not applicable.");
      rowHeaderWidth = value;
      this.rowHeaderWidth = value;
      updateHeaderScales();
      updateLayout();
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isShowRowHeaders()
   */
  public boolean isShowRowHeaders() {
    return rowHeader.isVisible();
    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeadersVisible(boolean)
   */
  public void setRowHeadersVisible(boolean value) {
    if (rowHeader.isVisible() != value) {
      rowHeader.setVisible(value);
      updateHeaderScales();
      updateLayout();
    }    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCellResizeMode(int)
   */
  public void setCellResizeMode(int type) {
    if (type != 0 &&
        type != 1 && 
        type != 2 &&
        type != 3 && 
        type != 4) {
      throw new InvalidArgumentException("type not supported.");
    }
    this.cellResizeMode = type;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getCellResizeMode()
   */
  public int getCellResizeMode() {
    return cellResizeMode;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isCellResizeEnabled()
   */
  public boolean isCellResizeEnabled() {
    return cellResizeEnabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCellResizeEnabled(boolean)
   */
  public void setCellResizeEnabled(boolean value) {
    this.cellResizeEnabled = value;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setSelectionMode(int)
   */
  public void setSelectionMode(int mode) {
    if (mode != 1 && mode != 2)
      throw new InvalidArgumentException("DefaultCompositeTable.setSelectionMode -> illegal mode.");
    if (selectionMode != mode) {
      if (mode == 1) {
        clearSelection();
      }
      selectionMode = mode;
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getCellSelectionMode()
   */
  public int getCellSelectionMode() {
    return cellSelectionMode;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCellSelectionMode(int)
   */
  public void setCellSelectionMode(int type) {
    if (type != 1 &&
        type != 2) {
      throw new InvalidArgumentException("type not supported.");
    }
    cellSelectionMode = type;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#clearSelection()
   */
  public void clearSelection() {
    selectionItems.removeAllSelections();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#removeSelection(int, int, int)
   */
  public void removeSelection(int column, int row, int type) {
    switch (type) {
      case 1:      
        selectionItems.removeCell(column, row);
        break;
      case 2:
        selectionItems.removeRow(row);
        break;
      case 3:
        selectionItems.removeColumn(column); 
        break;       
      default: 
        throw new InvalidArgumentException("DefaultCompositeTable.enclosing_method -> unknown type.");
    }   
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setSelection(int, int, int)
   */
  public int setSelection(int column, int row, int type) {
    switch (type) {
      case 1:    
        if (cellSelectionEnabled) { 
          checkColumnAndRow(column, row);
          if (selectionMode == 2) {
            selectionItems.addCell(column, row);
          } else {
            selectionItems.setCell(column, row);            
          }
          return 1;
        }
        break;
      case 2:
        if (rowSelectionEnabled) {
          checkRow(row);
          if (selectionMode == 2) {
            selectionItems.addRow(row);
          } else {
            selectionItems.setRow(row);            
          }
          return 1;
        }
        break;
      case 3:
        if (columnSelectionEnabled) {
          checkColumn(column);
          if (selectionMode == 2) {
            selectionItems.addColumn(column);
          } else {
            selectionItems.setColumn(column);
          }
          return 1;
        }
        break; 
      default:
        throw new InvalidArgumentException("DefaultCompositeTable.setSelection -> unknown type.");
    }
    return 0;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedCells()
   */
  public List getSelectedCells() {
    return selectionItems.selectedCells;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedColumns()
   */
  public ArrayListInt getSelectedColumns() {
    return selectionItems.selectedColumns;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedRows()
   */
  public ArrayListInt getSelectedRows() {
    return selectionItems.selectedRows;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isCellSelectionEnabled()
   */
  public boolean isCellSelectionEnabled() {
    return this.cellSelectionEnabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isColumnSelectionEnabled()
   */
  public boolean isColumnSelectionEnabled() {
    return this.columnSelectionEnabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#isRowSelectionEnabled()
   */
  public boolean isRowSelectionEnabled() {
    return this.rowSelectionEnabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCellSelectionEnabled(boolean)
   */
  public void setCellSelectionEnabled(boolean enabled) {
    if (enabled == false) {
      selectionItems.selectedCells.clear();
      hideSelectionHandle(1);
    }
    cellSelectionEnabled = enabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnSelectionEnabled(boolean)
   */
  public void setColumnSelectionEnabled(boolean enabled) {
    if (enabled == false && columnSelectionEnabled == true) {
      selectionItems.removeAllSelections();
      hideSelectionHandle(2);
    }
    columnSelectionEnabled = enabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowSelectionEnabled(boolean)
   */
  public void setRowSelectionEnabled(boolean enabled) {
    if (enabled == false && rowSelectionEnabled == true) {
      selectionItems.removeAllSelections();
      hideSelectionHandle(4);
    }
    rowSelectionEnabled = enabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowMargin(int, int)
   */
  public void setRowMargin(int row, int margin) {    
    // Rows are 1-based; row 0 is the header category.
    if (row < 1 || row > model.getRowCount())
      throw new InvalidArgumentException("row not in range");
    tableRows.get(row).setMargin(margin);
  }

  public void setRowPortsEnabled(boolean enabled) {
    if (enabled ^ rowPortsEnabled) {
      rowPortsEnabled = enabled;
    }
  }
  
  public boolean areRowPortsEnabled() {
    return rowPortsEnabled;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnMargin(int, int)
   */
  public void setColumnMargin(int column, int margin) {
    if (column < 1 || column > model.getColumnCount())
      throw new InvalidArgumentException("column not in range");
    tableColumns.get(column).setMargin(margin);    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setMargin(int)
   */
  public void setMargin(int margin) {
    if (margin < 0)
      throw new InvalidArgumentException("margin may not be negative");
    // All rows are checked before any margin is set, so a rejected margin leaves every row
    // unchanged. A row must be at least 4 times the margin.
    for (int i = 1; i <= getModel().getRowCount(); i++)
      if (getRowHeight(i) < margin * 4)
        throw new InvalidArgumentException("margin is too large");    
    for (int i = 1; i <= getModel().getRowCount(); i++) {            
      setRowMargin(i, margin);
    }    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getSelectedComposites()
   */
  public List getSelectedComposites() {
    List composites = new ArrayList();
    Composite comp;
    SelectionItems.TableCell td;    
    for (int i = 0; i < selectionItems.selectedCells.size(); i++) {
      td = (SelectionItems.TableCell)selectionItems.selectedCells.get(i);      
      if ((comp = model.getCompositeAt(td.column, td.row)) != null) {
        composites.add(comp);          
      }      
    }
    for (ArrayListInt.Iterator it = selectionItems.selectedColumns.iterator(); it.hasNext();) {
      int column = it.next();
      for (int j = 1; j <= model.getRowCount(); j++) {
        if ((comp = model.getCompositeAt(column, j)) != null) {
          // contains() drops duplicates that come from overlapping cell, column and row selections
          // or from spans; the cost is quadratic in the list size.
          if (!composites.contains(comp)) {
            composites.add(comp);
          }
        }
      }
    }
    for (ArrayListInt.Iterator it = selectionItems.selectedRows.iterator(); it.hasNext();) {      
      int row = it.next();
      for (int j = 1; j <= model.getColumnCount(); j++) {
        if ((comp = model.getCompositeAt(j, row)) != null) {
          if (!composites.contains(comp)) {
            composites.add(comp);
          }
        }
      }      
    }    
    return composites;
  }
  
  private List getAllSelectedCells() {
    List cells = new ArrayList();    
    for (int i = 0; i < selectionItems.selectedCells.size(); i++) {
      cells.add((SelectionItems.TableCell)selectionItems.selectedCells.get(i));
    }    
    for (ArrayListInt.Iterator it = selectionItems.selectedColumns.iterator(); it.hasNext();) {
      int column = it.next();      
      for (int j = 1; j <= model.getRowCount(); j++) {
        cells.add(new SelectionItems.TableCell(column, j));        
      }      
    }    
    for (ArrayListInt.Iterator it = selectionItems.selectedRows.iterator(); it.hasNext();) {      
      int row = it.next();
      for (int j = 1; j <= model.getColumnCount(); j++) {
        cells.add(new SelectionItems.TableCell(j, row));
      }      
    }
    return cells;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#removeSelectedCompositesFromModel()
   */
  public void removeSelectedCompositesFromModel() {
    Iterator it = getAllSelectedCells().iterator();    
    try {
      // The first failing removal ends the loop; cells after it stay in the model.
      for (;it.hasNext();) {
        SelectionItems.TableCell td = (SelectionItems.TableCell)it.next();
        model.removeCompositeAt(td.column, td.row); 
      }
    } catch (CompositeTableException e) {  
    }        
  }
  
  /**
   * Returns the selection object.
   * @return The selection object.
   */
  SelectionItems getSelectionItems() {
    return selectionItems;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCustomSpanAttributeEditor(com.fensanix.generic.attribute.CustomAttributeEditor)
   */
  public void setCustomSpanAttributeEditor(CustomAttributeEditor editor) {    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setCustomSpanAttributeRenderer(com.fensanix.generic.attribute.CustomAttributeRenderer)
   */
  public void setCustomSpanAttributeRenderer(CustomAttributeRenderer renderer) {    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setColumnHeaderVisualizer(com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer)
   */
  public void setColumnHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
    columnHeader.setHeaderVisualizer(visualizer);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setRowHeaderVisualizer(com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer)
   */
  public void setRowHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
    rowHeader.setHeaderVisualizer(visualizer);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setMinimumCellSize(com.fensanix.graphics.Size)
   */
  public void setMinimumCellSize(Size size) {
    if (size.extensions[0] < 0 || size.extensions[1] < 0)    
      throw new InvalidArgumentException("One or more of the given values are not valid.");
    tableColumns.setMinimumSizeForAll(size.extensions[0]);
    tableRows.setMinimumSizeForAll(size.extensions[1]);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#setMaximumCellSize(com.fensanix.graphics.Size)
   */
  public void setMaximumCellSize(Size size) {
    if (size.extensions[0] < 0 || size.extensions[1] < 0)    
      throw new InvalidArgumentException("One or more of the given values are not valid.");
    tableColumns.setMaximumSizeForAll(size.extensions[0]);
    tableRows.setMaximumSizeForAll(size.extensions[1]);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#moveColumn(int, int)
   */
  public void moveColumn(int fromColumn, int toColumn) throws CompositeTableException {
    if (fromColumn == toColumn)
      return;
    if ((fromColumn < 1 || fromColumn > model.getColumnCount()) ||
        (toColumn < 1 || toColumn > model.getColumnCount())) {
      throw new InvalidArgumentException("DefaultCompositeTable.moveColumn -> illegal values given.");
    }
    int mappedFromColumn = tableColumns.getMapping(fromColumn);
    int mappedToColumn = tableColumns.getMapping(toColumn);
    boolean conflictError = false;
    // Moving into a spanned target is only a conflict when the moved element would land inside a
    // span: for a forward move the target must carry no span; for a backward move the target must
    // start every span.
    if (((DefaultCompositeTableModel)model).hasColumnSpan(mappedToColumn)) {
      if (fromColumn < toColumn) {
        for (int i = 1; i <= model.getRowCount(); i++)
          if (((DefaultCompositeTableModel)model).getColumnSpan(mappedToColumn, i) != 0) {
            conflictError = true;
            break;
          }
      } else {
        for (int i = 1; i <= model.getRowCount(); i++)
          if (((DefaultCompositeTableModel)model).getStartColumn(mappedToColumn, i) != mappedToColumn) {
            conflictError = true;
            break;
          }
      } 
    }
    if (((DefaultCompositeTableModel)model).hasColumnSpan(mappedFromColumn) || conflictError) {
      throw new CompositeTableException("DefaultCompositeTable.moveColumn -> columns have inlying composites with spans.");       
    } else {
      // The selection is dropped because the indices it holds refer to positions before the move.
      selectionItems.removeAllSelections();
      tableColumns.move(fromColumn, toColumn);
      rebuildCategories(columnScale, tableColumns, 2);
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#moveRow(int, int)
   */
  public void moveRow(int fromRow, int toRow) throws CompositeTableException {
    if (fromRow == toRow)
      return;
    if ((fromRow < 1 || fromRow > model.getRowCount()) ||
        (toRow < 1 || toRow > model.getRowCount())) {
      throw new InvalidArgumentException("DefaultCompositeTable.moveRow -> illegal values given.");
    }
    int mappedFromRow = tableRows.getMapping(fromRow);
    int mappedToRow = tableRows.getMapping(toRow);    
    boolean conflictError = false;
    if (((DefaultCompositeTableModel)model).hasRowSpan(mappedToRow)) {
      if (fromRow < toRow) {
        for (int j = 1; j <= model.getColumnCount(); j++)
          if (((DefaultCompositeTableModel)model).getRowSpan(j, mappedToRow) != 0) {
            conflictError = true;        
            break;
          }
      } else {
        for (int j = 1; j <= model.getColumnCount(); j++)
          if (((DefaultCompositeTableModel)model).getStartRow(j, mappedToRow) != mappedToRow) {
            conflictError = true;        
            break;
          }
      }
    }    
    if (((DefaultCompositeTableModel)model).hasRowSpan(mappedFromRow) || conflictError) {
      throw new CompositeTableException("DefaultCompositeTable.moveRow -> rows have inlying composites with spans.");       
    } else {
      selectionItems.removeAllSelections();
      tableRows.move(fromRow, toRow);
      rebuildCategories(rowScale, tableRows, 1);
    } 
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getModel()
   */
  public CompositeTableModel getModel() {
    return model;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fensanix.composite.CompositeTable#setModel(com.fensanix.composite.defaultimpl.table.CompositeTableModel)
   */
  public void setModel(CompositeTableModel model) throws CompositeTableException {
    if (model == null) {
      throw new CompositeTableException("CompositeTable.setModel() -> A null-model can not be set.");
    } else {
      // The old model's composites and listener are detached first, so that no stale children or
      // events remain tied to the table.
      if (this.model != null) {
        // Remove all current composites of the original model from this tile.
        List oldComps = this.model.getComposites();
        for (Iterator iter = oldComps.iterator(); iter.hasNext();) {
          Composite comp = (Composite)iter.next();
          removeComposite(comp);
        }
        this.model.removeTableModelListener(this);
      }
      this.model = model;
      List comps = model.getComposites();
      for (Iterator iter = comps.iterator(); iter.hasNext();) {
        Composite comp = (Composite)iter.next();
        addComposite(comp);
      } 
      // selectionItems is null during the count constructors, which call setModel before
      // initialize.
      if (selectionItems != null)
        selectionItems.removeAllSelections();     
      model.addTableModelListener(this);
      // A model set on a built table brings its own counts: its columns and rows share the table,
      // and the attribute delegate reads the new model.
      if (initialized) {
        columnScale.setScaleMaximum(model.getColumnCount());
        tableColumns.setElementCount(model.getColumnCount());
        rebuildCategories(columnScale, tableColumns, 2);
        rowScale.setScaleMaximum(model.getRowCount());
        tableRows.setElementCount(model.getRowCount());
        rebuildCategories(rowScale, tableRows, 1);
        attributeDelegate = new TableAttributeDelegate(this, selectionItems);
        updateLayout();
      }
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#applyGeometry(com.fensanix.composite.geometry.GeometryDescriptor)
   */
  public void applyGeometry(GeometryDescriptor gd) throws GeometryNotSupportedException {
    if (gd == null) {
      throw new GeometryNotSupportedException("the geometry is 'null'");
    }
    internalApplyBasicGeometry(gd);    
    Iterator geoIter = gd.iteratorItems();
    while (geoIter.hasNext()) {
      GeometryDescriptorItem gdi = (GeometryDescriptorItem)geoIter.next();
      switch (gdi.getType()) {
        case 5: {
          AttributeSet gdiAttr = gdi.getItem().getAttributes();
          Attribute nameAttr = gdiAttr.get("ElementName");
          GeometryDescriptor geo = GeometryPool.get((String)nameAttr.getValue());
          switch (geo.getType()) {
            case 5: {
              DefaultCompositeFactory compositeFactory = new DefaultCompositeFactory();
              CompositeLabel label = compositeFactory.newCompositeLabel(geo.getCoordinateSystem());
              GeometryItemCoordinates coords = gdi.getCoordinates();
              int[] coordsX = coords.getComponentsX();
              int[] coordsY = coords.getComponentsY();
              try {                
                if (coordsY.length == 1) {
                  model.setCompositeAt(coordsX[0], coordsY[0], label);
                } else {
                  // Two coordinates describe a span; the spans are computed inclusively. Example:
                  // columns 2 to 4 give a span of 3.
                  model.setCompositeAt(coordsX[0], coordsY[0], coordsX[1] - coordsX[0] + 1, coordsY[1] - coordsY[0] + 1, label);
                }
              } catch (CompositeTableException e) {                
              }
              label.setSizeAdjustmentMode(0);
              label.applyGeometry(geo);
              break;
            }
            default: {              
            }
          }
          break;
        }
        case 6: {
          GeometryDescriptorItem tableDesc = gdi;
          AttributeSet tableAttrs = tableDesc.getAttributes();
          GeometryItem gTable = gdi.getItem();          
          AttributeSet attrs = null;
          if ((attrs = gTable.getAttributes()) != null) {
            int[] coordsX = gdi.getCoordinates().getComponentsX();
            int[] coordsY = gdi.getCoordinates().getComponentsY();
            // The column count comes from the first x component and the row count from the second
            // y component; the other two components serve as the header height and width below.
            model.setColumnCount(coordsX[0]);
            model.setRowCount(coordsY[1]);
            resetCategories(3);
            Attribute attr1 = null;
            if ((attr1 = attrs.get("Column Selection")) != null) {
              setColumnSelectionEnabled(((Boolean)attr1.getValue()).booleanValue());
            }
            if ((attr1 = attrs.get("Row Selection")) != null) {
              setRowSelectionEnabled(((Boolean)attr1.getValue()).booleanValue());
            }
            if ((attr1 = attrs.get("Cell Selection")) != null) {
              setCellSelectionEnabled(((Boolean)attr1.getValue()).booleanValue());
            }
            if ((attr1 = attrs.get("Cell Selection Mode")) != null) {
              TableUtilities.setCellSelectionMode(this, (String)attr1.getValue());              
            }
            if ((attr1 = attrs.get("Resize Grid")) != null) {
              setCellResizeEnabled(((Boolean)attr1.getValue()).booleanValue());
            }
            if ((attr1 = attrs.get("Show Grid")) != null) {
              setGridVisible(((Boolean)attr1.getValue()).booleanValue());
            }            
            if ((attr1 = attrs.get("Row Ports Enabled")) != null) {
              setRowPortsEnabled(((Boolean)attr1.getValue()).booleanValue()); 
            }
            Size defMinSize = new Size((int)Math.round(coordSystem.getScaleMaximum(0) / (model.getColumnCount() * 10)),
                                       (int)Math.round(coordSystem.getScaleMaximum(1) / (model.getRowCount() * 10)));
            Size xRemainderSize = new Size((int)Math.round(coordSystem.getScaleMaximum(0) - defMinSize.extensions[0] * model.getColumnCount()), 
                                           (int)Math.round(coordSystem.getScaleMaximum(1) - defMinSize.extensions[1] * model.getRowCount()));
            tableColumns = new TableElements(model.getColumnCount(), defMinSize.extensions[0], xRemainderSize.extensions[0]);
            if (coordsX[1] > 0) {              
              setColumnHeaderHeight(coordsX[1]);              
            } else {              
              setColumnHeadersVisible(false);
            }
            tableRows = new TableElements(model.getRowCount(), defMinSize.extensions[1], xRemainderSize.extensions[1]);
            if (coordsY[0] > 0) {             
              setRowHeaderWidth(coordsY[0]);              
            } else {             
              setRowHeadersVisible(false);
            }
            if ((attr1 = attrs.get("Margin")) != null) {
              setMargin(((Integer)attr1.getValue()).intValue());
            }
            updateHeaderScales();
          }
          break;
        }
        case 7: {
          GeometryDescriptorItem colDesc = gdi;
          GeometryItemCoordinates coords = colDesc.getCoordinates();
          int[] colIndices = coords.getComponentsX();
          AttributeSet colAttrs = colDesc.getItem().getAttributes();
          TableElement colTE = getTableColumn(colIndices[0]); // column
          colTE.setAttributes(colAttrs);
          Attribute attr = null;      
          if ((attr = colAttrs.get("Width")) != null) {
            setElementSize(colIndices[0], 
                           ((Integer)attr.getValue()).intValue(), 
                           coordSystem.getScaleMaximum(0) - getRowHeaderWidth() * 0,
                           tableColumns, columnScale);
          }
          break;
        }
        case 8: {
          GeometryDescriptorItem rowDesc = gdi;
          GeometryItemCoordinates coords = rowDesc.getCoordinates();
          int[] rowIndices = coords.getComponentsY();
          AttributeSet rowAttrs = rowDesc.getItem().getAttributes();
          TableElement rowTE = getTableRow(rowIndices[0]); // row
          rowTE.setAttributes(rowAttrs);
          Attribute attr = null;
          if ((attr = rowAttrs.get("Height")) != null) {
            setElementSize(rowIndices[0], 
                           ((Integer)attr.getValue()).intValue(), 
                           coordSystem.getScaleMaximum(1) - getColumnHeaderHeight() * 0, 
                           tableRows, rowScale);
          }
          break;
        }
      }
    }    
    fireAttributableOnSet_AttributesChanged(null, null);
    fireCompositeChangedEvent();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#applyStyle(com.fensanix.composite.style.StyleDescriptor)
   */
  public void applyStyle(StyleDescriptor sd) throws StyleNotApplicableException {
    if (sd == null)
      throw new StyleNotApplicableException("the style is 'null'");
    internalApplyBasicStyle(sd);    
    applyLabelStyles(sd);
    Iterator iter = sd.iteratorItems();
    try {
      while (iter.hasNext()) {
        DefaultStyleDescriptorItem dsdi = (DefaultStyleDescriptorItem)iter.next();
        StyleItem si = dsdi.getItem();
        if (si.getType() == 5) {
          if (isHeaderStyle(si)) {
            AttributeSet attrs = si.getAttributes();
            Attribute attr;
            if ((attr = attrs.get("Border")) != null) {
              columnHeader.setStroke((StrokeFormat)attr.getValue());
              rowHeader.setStroke((StrokeFormat)attr.getValue());        
            }
            if ((attr = attrs.get("Fill")) != null) {
              columnHeader.setPaintFormat((PaintFormat)attr.getValue());
              rowHeader.setPaintFormat((PaintFormat)attr.getValue());
            }
            if ((attr = attrs.get("Font")) != null) {
              FontFormat f = (FontFormat)attr.getValue();
              rowHeader.setFontFormat(f);
              columnHeader.setFontFormat(f);
            }
          }
        } else if (si.getType() == 2) {
          if (isHeaderStyle(si)) {
            AttributeSet attrs = si.getAttributes();
            Attribute attr;
            if ((attr = attrs.get("Fill")) != null) {
              if (si.getName().equalsIgnoreCase("SelectedHeaderBackground")) {
                columnHeader.setSelectedPaintFormat((PaintFormat)attr.getValue());
                rowHeader.setSelectedPaintFormat((PaintFormat)attr.getValue());
              } else {
                columnHeader.setPaintFormat((PaintFormat)attr.getValue());
                rowHeader.setPaintFormat((PaintFormat)attr.getValue());
              }
            }
          } else {
            StyleService.applyItemtoPrimitive(compGrid.backgroundRect, si);
          }
        } else if (si.getType() == 1) {
          StyleService.applyItemtoPrimitive(compGrid.gridLine, si);
          StrokeFormat sF;
          // A zero-weight grid stroke is treated as a hidden grid.
          if ((sF = compGrid.gridLine.getStroke()).getWeight() == 0)
            setGridVisible(false);
        } 
      }
    } catch (StyleItemApplyException e) {
      throw new StyleNotApplicableException(e.getMessage());
    }
    stylename = sd.getName();

    fireAttributableOnSet_AttributesChanged(null, null);
    fireCompositeChangedEvent();    
  }  
  
  /**
   * Helper method that checks wheter the current style-item describes
   * a header-entry.
   * @param si The style-item currently under investigation.
   * @return <code>true</code> when the item describes a header-element, <code>false</code> else.
   */
  private boolean isHeaderStyle(StyleItem si) {
    if (si.getName().toLowerCase().indexOf("header") !=  -1)
      return true;
    return false;    
  }
  
  /**
   * Helper method that handles label-specific styles and applies them
   * to the corresponding primitives.
   * @param sd The style descriptor.
   * @throws StyleNotApplicableException
   */
  private void applyLabelStyles(StyleDescriptor sd) throws StyleNotApplicableException {    
    Iterator iter = sd.iteratorItems();
    CompositeIterator cI = getCellComposites();
    List labelList = new ArrayList();
    while (iter.hasNext()) {      
      DefaultStyleDescriptorItem dsdi = (DefaultStyleDescriptorItem)iter.next();
      StyleItem si = dsdi.getItem();
      if (si.getType() == 5 && !isHeaderStyle(si)) {              
        labelList.add(si);
      }        
    } 
    Iterator labelIter = labelList.iterator();
    try {
      // Label styles are handed out to cell composites in order; once the list is used up, the
      // last style stays on all remaining labels.
      while (labelList.size() != 0 && cI.hasNext()) {
        if (labelIter.hasNext())
          labelStyleItem = (StyleItem)labelIter.next();
        BaseComposite bC = cI.next();
        if (bC instanceof CompositeLabel) {
          PrimitiveIterator pI = bC.getPrimitiveIterator();
          while (pI.hasNext()) {
            Label2D primitive = (Label2D)pI.next();       
             StyleService.applyItemtoPrimitive(primitive, labelStyleItem);
          }
        }
      } 
    } catch (StyleItemApplyException e) {
      throw new StyleNotApplicableException(e.getMessage());
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.Composite#drawComposite(com.fensanix.graphics.render.Renderer, com.fensanix.graphics.device.Device, com.fensanix.generic.math.Transform2D)
   */
  public void drawComposite(Renderer renderer, Device device, Transform2D contextTransform) {
    super.drawComposite(renderer, device, contextTransform); 
    int drawflags = getDrawflagsFromRoot();
    // Only the draw pass matching the selection state draws the upper-left cell (128 when
    // selected, 32 otherwise).
    int flagss = DefaultDrawingOrder.isSelected(this) ? 128 : 32;
    if (!isFoldable() && (drawflags & flagss) != 0) {
      if (columnHeader.isVisible() && rowHeader.isVisible()) // display only if headers are visible
        if (upperLeftCellVisible)
          renderer.render(scaleRect.getRenderingData(contextTransform), device);
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.Composite#getAttributes()
   */
  public AttributeSet getAttributes() {
    return attributeDelegate.getAttributes(super.getAttributes());
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.Composite#setAttributes(com.fensanix.generic.attribute.AttributeSet)
   */
  public void setAttributes(AttributeSet attrs) {
    super.setAttributes(attrs);
    attributeDelegate.setAttributes(attrs);
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.Composite#getAttributesTree()
   */
  public AttributeSet getAttributesTree() {
    return attributeDelegate.getAttributesTree(super.getAttributesTree());    
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.Composite#setAttributesTree(com.fensanix.generic.attribute.AttributeSet)
   */
  public void setAttributesTree(AttributeSet attrs) {
    super.setAttributesTree(attrs);    
    attributeDelegate.setAttributesTree(attrs);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#hideSelectionHandle(int)
   */
  public void hideSelectionHandle(int type) {
    if ((type & 1) == 1 && compGrid != null) {
      compGrid.hideSelectionHandle();
    }
    if ((type & 2) == 2) {
      columnHeader.hideSelectionHandle(2);
    }
    if ((type & 4) == 4) {
      rowHeader.hideSelectionHandle(4);
    }
  }
  
  /**
   * Returns the paint format for the header when item is selected.
   * @return PaintFormat The paint format of the header when selected
   */
  public PaintFormat getSelectedPaintFormat() {
    return columnHeader.getSelectedPaintFormat();
  }
  
  /**
   * Returns the paint format for the header when item is not selected
   * @return PaintFormat The paint format of the header when not selected
   */
  public PaintFormat getUnselectedPaintFormat() {
    return columnHeader.getUnselectedPaintFormat();
  }
  
  /**
   * Returns the table column descriptor for a specific column
   * @param index
   * @return TableElement which stores information of a table column
   */
  public TableElement getTableColumn(int index) {
    return tableColumns.get(index);
  }
  
  /**
   * Return the table row descriptor for a specific row
   * @param index
   * @return TableElement which stores information of a table row
   */
  public TableElement getTableRow(int index) {
    return tableRows.get(index);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer sBuff = new StringBuffer();    
    sBuff.append(this.getClass().getName() + " : " + Debug.hashcode(this));
    sBuff.append("[\n");
    sBuff.append("  BoundingBox: " + getBoundingBox() + "\n");
    sBuff.append("--------------------------------------------------------\n");
    sBuff.append("  Ranges:\n");
    sBuff.append(rangesToString(2));
    sBuff.append(rangesToString(1));
    sBuff.append("  Columns:\n");
    sBuff.append(tableColumns);
    sBuff.append("  Rows:\n");
    sBuff.append(tableRows);
    sBuff.append("--------------------------------------------------------\n");
    sBuff.append("  Grid        = " + compGrid.toString());
    sBuff.append("  ColumnHeader= " + columnHeader.toString());
    sBuff.append("  RowHeader   = " + rowHeader.toString());
    sBuff.append("--------------------------------------------------------\n");
    sBuff.append("  Model       = " + model.toString());     
    sBuff.append("\n]");
    return sBuff.toString();
  }
  
  /**
   * Sets the resize-position when this table is resized. When set, the 
   * column will be resized, when resizing the table, with the current position
   * @param column The column that holds the position and will be varied in size.
   * @param pos The position on which the specified column will be cut.
   */
  void setColumnCategory(int column, int pos) {    
    resizeCategoryAt(coordSystem.getScaleMaximum(0), getRowHeaderWidth(), columnScale, tableColumns, pos, getTableColumn(column).getMinSize(), column, 2); 
  }
  
  /**
   * Sets the resize-position when this table is resized. When set, the 
   * row will be resized, when resizing the table, with the current position
   * @param row The row that holds the position and will be varied in size.
   * @param pos The position on which the specified row will be cut.
   */
  void setRowCategory(int row, int pos) {    
    resizeCategoryAt(coordSystem.getScaleMaximum(1), getColumnHeaderHeight(), rowScale, tableRows, pos, getTableRow(row).getMinSize(), row, 1); 
  }
  
  /**
   * Resets the categories of the rows (flag 1) and/or the columns (flag 2)
   * to equally sized ranges.
   * @param type The flags.
   */
  private void resetCategories(int type) {
    if ((type & 1) == 1) {
      double maxY = coordSystem.getScaleMaximum(1) - getColumnHeaderHeight();
      List catList = new ArrayList();
      catList.add(new DefaultCategoryRange(0, 0, getColumnHeaderHeight()));
      catList.add(new DefaultCategoryRange(1, model.getRowCount(), (int)Math.round(maxY / model.getRowCount())));
      rowScale.setCategories(catList);        
    }
    if ((type & 2) == 2) {
      double maxX = coordSystem.getScaleMaximum(0) - getRowHeaderWidth();
      List catList = new ArrayList();
      catList.add(new DefaultCategoryRange(0, 0, getRowHeaderWidth()));      
      catList.add(new DefaultCategoryRange(1, model.getColumnCount(), (int)Math.round(maxX / model.getColumnCount())));
      columnScale.setCategories(catList);     
    }
  }
  
  /**
   * Internal method adjusting the categories of this table when the maximum
   * of the coordinate system has been changed.
   * @param type The flags that specify wheter the width or height, or both have to be resized.
   */
  void internalAdjustCategories(int type) {
    // adjust categories only when the corresponding event flag is set
    if ((getEventMask() & 0x8000) != 0) {
      if ((type & 2) != 0)
        distributeResizableWidths(tableColumns, columnScale, coordSystem.getScaleMaximum(0));
      if ((type & 1) == 1)
        distributeResizableWidths(tableRows, rowScale, coordSystem.getScaleMaximum(1));
    }
  }
  
  /**
   * Distribute the resizable elements on the given scale by the given width.
   * The Method calculates the sum of the width of all resizables 
   * and distributes the remaining width over them.
   * @param te the resizables.
   * @param scale The scale the resizables got minded.
   * @param widthOverall The overall value to be layed on the scale-categories.
   */
  private void distributeResizableWidths(TableElements te, MutableCategoryScale scale, double widthOverall) {    
    // calculate elements still inside the scale    
    List resizables;
    // calculate the sum over all resizables
    double newWidth = 0;
    double sum = 0;
    for (Iterator iter = (resizables = getResizableRanges(te.getResizables(), scale)).iterator(); iter.hasNext();) {
      CategoryRange range = (CategoryRange)iter.next();
      sum += range.getWidthOverall();      
    }
    int newTotalWidth = 0;
    for (Iterator iter = scale.getCategories().iterator(); iter.hasNext();) {
       newTotalWidth += ((CategoryRange)iter.next()).getWidthOverall();
    }
    // Total space left for the resizable ranges: the overall width minus everything that is not
    // resizable. Example: overall 1000, all ranges 900, resizables 600, so 1000 - (900 - 600) =
    // 700 to spread over the resizables.
    double additionalResizableWidth = widthOverall - (newTotalWidth - sum);
    // Nothing to redistribute when the resizables already fill exactly their share; this also
    // avoids a pointless rescale pass.
    if (sum == additionalResizableWidth)
      return;
    // If no range is resizable, sum is 0 and this factor is infinite or NaN; the loop below then
    // runs zero times and the last-range branch is skipped.
    double reductionFactor = additionalResizableWidth / sum;
    int restMaximum = 0;
    List ranges = getResizableRanges(te.getResizables(), scale);
    // All but the last resizable range are scaled by the factor and rounded; the rounding error is
    // collected in restMaximum.
    for (int i = 0; i < ranges.size() - 1; i++) {
      CategoryRange range = (CategoryRange)ranges.get(i);      
      newWidth = Math.round(range.getWidth() * reductionFactor);
      range.setWidth((int)newWidth);
      restMaximum += range.getWidthOverall();
    }
    if (ranges.size() > 0) {
      CategoryRange range = (CategoryRange)ranges.get(ranges.size() - 1);
      // The last range absorbs whatever the others left over, divided by the number of categories
      // it spans, because setWidth sets a per-category width. Example: 700 remaining, 520 used,
      // last range spans 3 categories, so each gets 60.
      newWidth = (int)((additionalResizableWidth -  restMaximum) / (range.getTo() - range.getFrom() + 1));
      range.setWidth((int)newWidth);
    }    
  } 
  
  /**
   * Rebuilds the ranges of the given scale. All ranges will not be touched
   * if the table elements hold a set size.
   * @param scale The scale to be rebuilt.
   * @param te The table elements that holds the minimum width of a certain range and a resizable-flag.
   * @param type The type specification.
   */
  private void rebuildCategories(MutableCategoryScale scale, TableElements te, int type) {    
    scale.getCategories().clear();
    resetCategories(type);
    // When no element is unset, every set size is cleared so that all elements share the space
    // evenly; otherwise the division below would be by zero.
    if (te.getUnset() < 1) {
      te.clearSetSizes();
    }
    double maxScale = 0.0d;
    double average = 0.0d;
    double rest = 0.0d;
    if (type == 2) {
      maxScale = coordSystem.getScaleMaximum(0) - getRowHeaderWidth();
    } else {
      maxScale = coordSystem.getScaleMaximum(1) - getColumnHeaderHeight();
    }
    rest = maxScale - te.getSetSizeSum();
    // Unset elements get an equal share of what the set sizes leave. Example: 1000 space, set
    // sizes 300, 2 unset elements, so each gets 350.
    average = Math.round(rest / te.getUnset());    
    for (Iterator iter = te.iterator(); iter.hasNext();) {
      TableElement eI = (TableElement)iter.next();
      TableElement e = eI;
      if (e.getSetSize() != -1) {
        CategoryRange range = new DefaultCategoryRange();
        // The range is addressed by display position, so the element's model mapping is translated
        // back to its position in the list.
        int mapping = te.getInverseMapping(e.getMapping());
        range.setFrom(mapping);
        range.setTo(mapping);
        range.setWidth(e.getSetSize());
        scale.setCategoryRange(range);
      }
    }
    for (Iterator iter = scale.getCategories().iterator(); iter.hasNext();) {
      CategoryRange r = (CategoryRange)iter.next();
      // Ranges are addressed by position, so the element at that position tells whether it is
      // unset; range 0 is the header.
      if (r.getFrom() > 0 && te.get(r.getFrom()).getSetSize() == -1) 
        r.setWidth((int)average);
    }
  }
  
  /**
   * Method, that resizes the scale at the given index according to the
   * current cell resize mode.
   * @param maxScale The scale's maximum value.
   * @param loss The loss of the scale, s.t. the scale + loss = the current coordinate system's maximum.
   * @param scale The scale that currently changes.
   * @param te The table elements corresponding to the scale.
   * @param eventPos The position on which the element will be cut.
   * @param minSize The minimum size, s.t. the scale can not be collapsed completely.
   * @param index The index of the scale range that has to be changed.
   * @param type The type that specifies the axis (column / row).
   */
  private void resizeCategoryAt(double maxScale, int loss, MutableCategoryScale scale, TableElements te, int eventPos, int minSize, int index, int type) {    
    // The names are swapped relative to the helpers: currentFront holds the end coordinate of the
    // following cell, and currentEnd holds the start coordinate of the cell at index.
    double currentFront = cellEndCoordinate(index, type);
    double currentEnd = cellStartCoordinate(index, type);    
    switch (getCellResizeMode()) {
      case 0: {
        // the following element takes up the change; the table's outer edge (offered by the
        // headers for RESIZE_TABLE) has none, so it changes nothing here
        if (index < scale.getScaleMaximum() && (eventPos - currentEnd > minSize) && (currentFront - eventPos > minSize)) {
          CategoryRange catR = new DefaultCategoryRange();
          catR.setFrom(index); 
          catR.setTo(index);        
          int width = (int)Math.round(eventPos - currentEnd);
          catR.setWidth(width); 
          scale.setCategoryRange(catR);
          TableElement e = te.get(index);
          e.setSetSize(width);
          catR = new DefaultCategoryRange();
          catR.setFrom(index + 1); 
          catR.setTo(index + 1);      
          width = (int)Math.round(currentFront - eventPos);
          catR.setWidth(width);       
          scale.setCategoryRange(catR);
          e = te.get(index + 1);
          e.setSetSize(width);
        }
        break;
      }
      case 1: {   
        // the last element takes up the change
        List list = scale.getCategories();
        List categoryList = list;
        CategoryRange lastRange = (CategoryRange)list.get(list.size() - 1);
        // read before setCategoryRange below cuts the ranges it overlaps
        int last = lastRange.getTo();
        int lastWidth = lastRange.getWidth();
        int width = (int)Math.round(eventPos - currentEnd);
        int spansWidth = scale.getCategoryRangeAt(index).getWidth();        
        if ((eventPos - currentEnd > minSize) && 
            (spansWidth - width + lastRange.getWidth() > minSize)) {
          CategoryRange catR = new DefaultCategoryRange();
          catR.setFrom(index); 
          catR.setTo(index);
          catR.setWidth(width);       
          scale.setCategoryRange(catR);
          TableElement e = te.get(index);
          e.setSetSize(width);          
          catR = new DefaultCategoryRange();
          catR.setFrom(last);
          catR.setTo(last);          
          width = Math.round((spansWidth - width + lastWidth));
          catR.setWidth(width);       
          scale.setCategoryRange(catR);
          e = te.get(last);
          e.setSetSize(width);
        }
        break;
      }
      case 2: {
        // the elements on the other side of the cut are rescaled
        double front = maxScale - loss;
        List list = scale.getCategories();
        int numFollowingCols = 0;
        // Ranges hold both ends; the cells up to and including index precede the cut, and
        // precedingWidth starts with the header width.
        int numPrecedingCols = 0;
        double precedingWidth = loss;        
        for (int i = 0; i < list.size(); i++) {
          CategoryRange catR = (CategoryRange)list.get(i);
          if (catR.getFrom() > index) {
            numFollowingCols += (catR.getTo() - catR.getFrom() + 1);
          } else if (catR.getFrom() <= index && catR.getTo() > index) {
            numFollowingCols += (catR.getTo() - index);
            numPrecedingCols += (index - catR.getFrom() + 1);
            precedingWidth += ((index - catR.getFrom() + 1) * catR.getWidth());
          } else if (catR.getFrom() <= index && catR.getTo() <= index && catR.getFrom() > 0) {
            numPrecedingCols += (catR.getTo() - catR.getFrom() + 1);
            precedingWidth += catR.getWidthOverall();
          }
        }
        // The cut (a position in the table, header included) must leave at least minSize for
        // every cell on both sides; otherwise nothing changes.
        if ((eventPos < maxScale - numFollowingCols * minSize) &&
            (eventPos > numPrecedingCols * minSize + loss)) {
          CategoryRange catR = new DefaultCategoryRange();
          int width;
          // The side of the cut relative to the preceding width decides whether the cell at index
          // or the one after it takes the new width.
          boolean left = precedingWidth < eventPos;        
          if (left) {
          catR.setFrom(index); 
          catR.setTo(index);        
          width = (int)(Math.round(eventPos - currentEnd));
          te.get(index).setSetSize(width);
          } else {
          catR.setFrom(index + 1); 
          catR.setTo(index + 1);      
          width = (int)(Math.round(currentFront - eventPos));
          te.get(index + 1).setSetSize(width);
          }
          catR.setWidth(width); 
          scale.setCategoryRange(catR);
          
          // -- compression of other elements --
          
          double compColsRest = 0;
          double widthComp = 0;
          list = scale.getCategories();
          for (int i = 0; i < list.size(); i++) {
            CategoryRange catRC = (CategoryRange)list.get(i);
            if (catRC.getFrom() > index) {
              widthComp += catRC.getWidthOverall();            
            } else if (catRC.getFrom() > 0) {
              compColsRest += catRC.getWidthOverall();
            }
          }
          double reductionFactor1 = 0;
          if (left != false) {
            // The other side is rescaled so that the ranges sum to front again. Example: front
            // 1000, left part 400, right part 800, giving a factor of 0.75.
            reductionFactor1 = (front - compColsRest) / widthComp;
          } else {
            reductionFactor1 = (front - widthComp) / compColsRest;
          }
          for (int i = 0; i < list.size(); i++) {
            CategoryRange catRC = (CategoryRange)list.get(i);
            if (left != false) {
              if (catRC.getFrom() > index) {
                catRC.setWidth((int)Math.round(catRC.getWidth() * reductionFactor1));
              }
            } else {
              if (catRC.getTo() <= index && catRC.getFrom() > 0) {
                catRC.setWidth((int)Math.round(catRC.getWidth() * reductionFactor1));
              }
            }
          }              
        }     
        break;
      }
      case 3: {
        // the whole table grows or shrinks
        if (eventPos - currentEnd > minSize) {       
          int currentSpansWidth = scale.getCategoryRangeAt(index).getWidth();        
          CategoryRange catR = new DefaultCategoryRange();
          catR.setFrom(index); 
          catR.setTo(index);        
          int width = (int)Math.round(eventPos - currentEnd);
          catR.setWidth(width); 
          scale.setCategoryRange(catR);
          TableElement e = te.get(index);
          e.setSetSize(width);          
          if (type == 2)
            resizeLayout(width - currentSpansWidth, 0);
          else
            resizeLayout(0, width - currentSpansWidth);
        }
        break;
      }
    }
  }
  
  /**
   * Sets the size of the element with given index. The elements without
   * a set size share the remaining space.
   * @param index The index of the element.
   * @param size The new size.
   * @param maxScale The space available for all elements.
   * @param te The table elements.
   * @param scale The scale of the elements.
   */  
  private void setElementSize(int index, int size, double maxScale, 
                              TableElements te, MutableCategoryScale scale) {
    // The index is checked against the scale maximum, which is the column or row count.
    if (index < 1 || index > scale.getScaleMaximum() || size < 0)
      throw new InvalidArgumentException("DefaultCompositeTable.setColumnWidth -> illegal arguments.");
    double restSize = maxScale;  
    // numNonInsertedElements starts at -1 so that the element being set, which also falls into the
    // else branch, is not counted among the elements sharing the rest.
    int numInsertedAndFilledElements = 1;
    int numNonInsertedElements = -1;
    // Ranges and index are positions, as in rebuildCategories.
    for (int i = 1; i <= te.elementList.size(); i++) {
      if (i != index && te.get(i).getSetSize() != -1) {
        restSize -= scale.getCategoryRangeAt(i).getWidth();
        numInsertedAndFilledElements++;
      } else {
        numNonInsertedElements++;        
      }
    }
    restSize -= size;
    CategoryRange newCatR = new DefaultCategoryRange();
    newCatR.setFrom(index);
    newCatR.setTo(index);
    newCatR.setWidth(size);
    scale.setCategoryRange(newCatR);
    te.get(index).setSetSize(size);
    // The remaining space is split evenly across elements without a set size. Example: 900
    // remaining over 3 elements gives 300 each. If there are none, the width is 0.
    int restSize1 = numNonInsertedElements > 0 ? (int)(restSize / numNonInsertedElements) : 0;
    // distribute the remaining size over the categories whose element has no set size
    List list = scale.getCategories();
    for (Iterator iter = list.iterator(); iter.hasNext();) {
       CategoryRange category = (CategoryRange)iter.next(); 
       // Range 0 is the header category and is skipped.
       if (category.getFrom() > 0 && te.get(category.getFrom()).getSetSize() == -1)
        category.setWidth(restSize1);
    }
  }

  private void insertElement(MutableCategoryScale scale, TableElements te, int eventPos, int type) {
    te.insertNew(eventPos);
    scale.setScaleMaximum(scale.getScaleMaximum() + 1);
    int catMode = (type == 1 ? rowCategoryMode : columnCategoryMode);
    switch(catMode) {
      case 2: {
        // reset categories
        rebuildCategories(scale, type == 1 ? tableRows : tableColumns, type);
        break;
      }
      case 3: {
        if (model.getColumnCount() == eventPos) {
          // Both branches insert a fixed 300-unit range, and the table then grows by the same
          // amount so the existing cells keep their widths.
          scale.insertCategoryRangeAt(eventPos, 300);          
        } else {
          scale.insertCategoryRangeAt(eventPos, 300);
        }
        if (type == 1) {
          resizeLayout(0, 300);
        } else {
          resizeLayout(300, 0);
        }
        break;
      }
    }
  }
  
  private void removeElement(MutableCategoryScale scale, TableElements te, int eventPos, int type) {
    // The event position is a model index, while the list is ordered by display position, so it is
    // mapped back first.
    int index = te.getInverseMapping(eventPos);    
    te.removeAt(index);    
    scale.setScaleMaximum(scale.getScaleMaximum() - 1);
    int catMode = (type == 1 ? rowCategoryMode : columnCategoryMode);
    switch(catMode) {
      case 2:  {
        rebuildCategories(scale, type == 1 ? tableRows : tableColumns, type);
        break;
      }
      case 3: {
        // The range is fetched before it is removed so that its width is still known for shrinking
        // the layout.
        CategoryRange range = scale.getCategoryRangeAt(index);
        scale.removeCategoryRangeAt(index);
        if (type == 1)
          resizeLayout(0, -range.getWidth());
        else
          resizeLayout(-range.getWidth(), 0);
        break;
      }
    }
  }

  /**
   * Helper method. Resizes the whole bbox of this composite including 
   * the enclosed grids.
   * 
   */
  private void resizeLayout(int modx, int mody) {
    // modify our bounding box
    Boundary bbox = internalGetThisReference().getBoundingBox();
    Size minSize = getMinimumSize();
    // The change is clamped so the bounding box never falls below the minimum size; a shrink may
    // therefore be smaller than requested or become 0.
    if (bbox.getWidth() + modx < minSize.extensions[0])
      modx = minSize.extensions[0] - bbox.getWidth();
    if (bbox.getHeight() + mody < minSize.extensions[1])
      mody = minSize.extensions[1] - bbox.getHeight();
    // Returning early here skips the coordinate-system change and the relayout when the clamping
    // removes all change.
    if (modx == 0 && mody == 0)
      return;      
    MutableCoordinateSystem cS = (MutableCoordinateSystem)coordSystem;
    cS.setScaleRange(0, 
      coordSystem.getScaleMinimum(0),
      coordSystem.getScaleMaximum(0) + modx);
    cS.setScaleRange(1, 
      coordSystem.getScaleMinimum(1),
      coordSystem.getScaleMaximum(1) + mody);
    
    // set our bbox
    internalGetThisReference().layout(bbox.left, bbox.top, bbox.right + modx, bbox.bottom + mody);    
    // set the grid's bbox
    updateLayout(); 
  }
  
  /**
   * Returns the coordinate at which the cell with the given index starts.
   */
  private double cellStartCoordinate(int index, int type) {
    if (index < 1)
      return 0;
    if (type == 2)
      return normalizeXCoordinateForColumn(index - 1);
    return normalizeYCoordinateForRow(index - 1); 
  }
  
  /**
   * Returns the coordinate at which the cell following the given index ends.
   */
  private double cellEndCoordinate(int index, int type) {
    if (type == 2)
      return normalizeXCoordinateForColumn(index + 1);
    return normalizeYCoordinateForRow(index + 1);
  }  
  
  /**
   * Normalizes the x-axis of the given parameter.
   * @param xCoordinate The column's index of the element to be normalized.
   * @return The normalized coordinate.
   */
  int normalizeXCoordinateForColumn(int xCoordinate) {
    // linear mapping    
    return (int)Math.round(
      compGrid.boundingBox.coordsX[0] + 
        compGrid.getCoordinateSystem().scale(0, 
                                             compGrid.boundingBox.coordsX[0], 
                                             compGrid.boundingBox.coordsX[1],
                                             xCoordinate));
  }

  /**
   * Normalizes the y-axis of the given parameter.
   * @param yCoordinate The coordinate of the element to be normalized.
   * @return The normalized coordinate.
   */
  int normalizeYCoordinateForRow(int yCoordinate) {
    // linear mapping
    return (int)Math.round(
      compGrid.boundingBox.coordsY[0] + 
        compGrid.getCoordinateSystem().scale(1, 
                                             compGrid.boundingBox.coordsY[0], 
                                             compGrid.boundingBox.coordsY[1], 
                                             yCoordinate));
  }  
  
  /**
   * Helper method that throws an InvalidArgumentException when the given
   * coordinates not address a defined cell.
   * @param column The column-number.
   * @param row The row-number.
   */
  private void checkColumnAndRow(int column, int row) {
    checkColumn(column);
    checkRow(row);
  }
  
  /**
   * Helper method that throws an InvalidArgumentException when the given
   * column not addresses a defined cell.
   * @param column The column-number.
   */
  private void checkColumn(int column) {
    if (column >= 1 && column <= model.getColumnCount())
      return;
    throw new InvalidArgumentException("Column " + Integer.toString(column) + " not in range.");    
  }
  
  /**
   * Helper method that throws an InvalidArgumentException when the given
   * row not addresses a defined cell.
   * @param row The row-number.
   */
  private void checkRow(int row) {
    if (row >= 1 && row <= model.getRowCount())      
      return;
    throw new InvalidArgumentException("Row " + Integer.toString(row) + " not in range.");    
  }
  
  /**
   * Prints out the ranges of a specific scale.
   * @param type
   * @return The ranges as text.
   */
  private String rangesToString(int type) {
    StringBuffer sBuff = new StringBuffer();
    Iterator iter = null;
    if ((type & 2) == 2) {
      sBuff.append("Horizontal ranges:\n");
      sBuff.append("Scale_Max_X: " + getCoordinateSystem().getScaleMaximum(0) + "\n");
      iter = columnScale.getCategories().iterator();
    }
    if ((type & 1) == 1) {
      sBuff.append("Vertical ranges:\n");
      sBuff.append("Scale_Max_Y: " + getCoordinateSystem().getScaleMaximum(1) + "\n");
      iter = rowScale.getCategories().iterator();
    }     
    while (iter != null && iter.hasNext()) {
      CategoryRange catR = (CategoryRange)iter.next();
      sBuff
        .append("     Range: ")
        .append(catR.getFrom()).append(" - ").append(catR.getTo())
        .append(" : ").append(catR.getWidth())
        .append(" , overall width: ").append(catR.getWidthOverall())
        .append("\n");
    }
    return sBuff.toString();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.event.CompositeTableModelListener#tableModelChanged(com.fensanix.composite.event.CompositeTableModelEvent)
   */
  public void tableModelChanged(CompositeTableModelEvent e) {
    if (e.getModel() != getModel()) {
      throw new IllegalStateException("The source of the ModelEvent is not the model of this table!");
    }
    int type = e.getType();
    int column = e.getFirstColumn();
    int row = e.getFirstRow();    
    // Column flags (8 insert, 0x10 remove) are checked on their own, because one event can carry
    // both a column and a row change.
    if ((type & 8) != 0) {
      insertElement(columnScale, tableColumns, column, 2);
    } else if ((type & 0x10) != 0) {
      removeElement(columnScale, tableColumns, column, 2);
    }
    // The else-if chain means count changes (2, 4), composite adds (0x80) and removes (0x100) are
    // handled only when no row insert or remove flag is set.
    if ((type & 0x20) != 0) { // rows inserted at eventPos
      insertElement(rowScale, tableRows, row, 1);
    } else if ((type & 0x40) != 0) {
      removeElement(rowScale, tableRows, row, 1);
    } else if ((type & 2) != 0) {
      columnScale.setScaleMaximum(model.getColumnCount());
      tableColumns.setElementCount(model.getColumnCount());      
      rebuildCategories(columnScale, tableColumns, 2);
    } else if ((type & 4) != 0) {
      rowScale.setScaleMaximum(model.getRowCount());
      tableRows.setElementCount(model.getRowCount());      
      rebuildCategories(rowScale, tableRows, 1);
    } else if ((type & 0x80) != 0) {
      // A new spanning composite needs consecutive mappings; if moved elements break that, all
      // mappings and ranges are reset to model order.
      if (tableColumns.hasConflictWithSpan(e.getFirstColumn(), e.getLastColumn())) {
        tableColumns.resetMappings();
        rebuildCategories(columnScale, tableColumns, 2);
      }
      if (tableRows.hasConflictWithSpan(e.getFirstRow(), e.getLastRow())) {
        tableRows.resetMappings();
        rebuildCategories(rowScale, tableRows, 1);
      }
      addComposite(e.getComposite());
    } else if ((type & 0x100) != 0) {
      removeComposite(e.getComposite());      
    }
    // Cell composites that the model no longer holds (cleared, or dropped with a removed column
    // or row) leave the table.
    List held = model.getComposites();
    for (Iterator iter = new ArrayList(compositesAdded).iterator(); iter.hasNext();) {
      BaseComposite comp = (BaseComposite)iter.next();
      if (isCellComposite(comp) && !held.contains(comp))
        removeComposite(comp);
    }
    updateSelectionAfterModelChange(e);
    updateLayout();    
    // The bounding box is re-laid out with its own current corners so that layout-dependent state
    // (geometry, fold button) catches up with the scale changes made above; the box itself keeps
    // its position and size.
    internalGetThisReference().layout(getBoundingBox().left, getBoundingBox().top, getBoundingBox().right, getBoundingBox().bottom);
    if (attributableOnSetListener != null)
      attributableOnSetListener.attributesChanged(new AttributableOnSetEvent(2, this, null, null, null, null));
  }
  
  /**
   * Adjusts the selection after the Model has changed (account for rows or columns having been added or
   * deleted).
   * @param event the event fired by the model
   */
  private void updateSelectionAfterModelChange(CompositeTableModelEvent event) {
    int type = event.getType();
    int column = event.getFirstColumn();
    int row = event.getFirstRow();
    int numColumns = model.getColumnCount();
    int numRows = model.getRowCount();
    // With no insert or remove, only a shrunken count can leave selections out of range, so those
    // selections are dropped.
    if ((type & 8) == 0
        && (type & 0x10) == 0
        && (type & 0x20) == 0
        && (type & 0x40) == 0) {
      if ((type & 2) != 0 || (type & 4) != 0) {
        // Remove selected columns that are out of range
        ArrayListInt localSelectedColumnCache = (ArrayListInt)getSelectedColumns().clone();
        for (ArrayListInt.Iterator it = localSelectedColumnCache.iterator(); it.hasNext();) {
          int columnN = it.next();
          if (columnN > numColumns)
            getSelectionItems().removeColumn(columnN);
        }
        // Remove selected rows that are out of range
        ArrayListInt localSelectedRowCache = (ArrayListInt)getSelectedRows().clone();
        for (ArrayListInt.Iterator it = localSelectedRowCache.iterator(); it.hasNext();) {
          int rowN = it.next();
          if (rowN > numRows)
            getSelectionItems().removeRow(rowN);
        }
        // Remove selected cells that are out of range
        List localSelectedCellCache = new ArrayList();
        localSelectedCellCache.addAll(getSelectedCells());
        for (Iterator it = localSelectedCellCache.iterator(); it.hasNext();) {
          SelectionItems.TableCell cell = (SelectionItems.TableCell)it.next();
          if (cell.column > numColumns || cell.row > numRows)
            getSelectionItems().removeCell(cell.column, cell.row);
        }
      }
    } else {
      int startIndex = column;
      int startRow = row;
      int columnOffset = 0;
      int rowOffset = 0;
      if ((type & 8) != 0) {
        columnOffset = 1;
      } else if ((type & 0x10) != 0) {
        columnOffset = -1;
      } else {
        // Setting the start past the last column leaves the column selection unchanged when only
        // rows shift.
        startIndex = model.getColumnCount() + 1;
      }
      if ((type & 0x20) != 0) {
        rowOffset = 1;
      } else if ((type & 0x40) != 0) {
        rowOffset = -1;
      } else {
        startRow = model.getRowCount() + 1;
      }
      // Update selected columns
      ArrayListInt localSelectedColumnCache = (ArrayListInt)getSelectedColumns().clone();
      // All shifted ones are unselected before any is selected again, so that none toggles off
      // another.
      for (ArrayListInt.Iterator it = localSelectedColumnCache.iterator(); it.hasNext();) {
        int columnN = it.next();
        if (columnN >= startIndex)
          getSelectionItems().removeColumn(columnN);
      }
      for (ArrayListInt.Iterator it = localSelectedColumnCache.iterator(); it.hasNext();) {
        int columnN = it.next();
        // A shifted selection is kept only while it stays within the new count and does not
        // cross below the insertion point. Example: column 3 selected, column 2 removed, 3
        // becomes 2.
        if (columnN >= startIndex && columnN + columnOffset >= startIndex && columnN + columnOffset <= numColumns)
          getSelectionItems().addColumn(columnN + columnOffset);
      }
      // Update selected rows
      ArrayListInt localSelectedRowCache = (ArrayListInt)getSelectedRows().clone();
      for (ArrayListInt.Iterator it = localSelectedRowCache.iterator(); it.hasNext();) {
        int rowN = it.next();
        if (rowN >= startRow)
          getSelectionItems().removeRow(rowN);
      }
      for (ArrayListInt.Iterator it = localSelectedRowCache.iterator(); it.hasNext();) {
        int rowN = it.next();
        if (rowN >= startRow && rowN + rowOffset >= startRow && rowN + rowOffset <= numRows)
          getSelectionItems().addRow(rowN + rowOffset);
      }
      // Update selected cells
      List localSelectedCellCache = new ArrayList();
      localSelectedCellCache.addAll(getSelectedCells());
      for (Iterator it = localSelectedCellCache.iterator(); it.hasNext();) {
        SelectionItems.TableCell cell = (SelectionItems.TableCell)it.next();
        if (cell.column >= startIndex || cell.row >= startRow)
          getSelectionItems().removeCell(cell.column, cell.row);
      }
      for (Iterator it = localSelectedCellCache.iterator(); it.hasNext();) {
        SelectionItems.TableCell cell = (SelectionItems.TableCell)it.next();
        if (cell.column >= startIndex || cell.row >= startRow) {
          if ((columnOffset == 0 || (cell.column + columnOffset >= startIndex && cell.column + columnOffset <= numColumns)) &&
              (rowOffset == 0 || (cell.row + rowOffset >= startRow && cell.row + rowOffset <= numRows))) {
            getSelectionItems().addCell(cell.column + columnOffset, cell.row + rowOffset);
          }
        }
      }
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#addTableSelectionListener(com.fensanix.composite.event.CompositeTableSelectionListener)
   */
  public void addTableSelectionListener(CompositeTableSelectionListener listener) {
    selectionItems.addSelectionListener(listener);    
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#removeSelectionListener(com.fensanix.composite.event.CompositeTableSelectionListener)
   */
  public void removeSelectionListener(CompositeTableSelectionListener listener) {
    selectionItems.removeSelectionListener(listener);    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#select(com.fensanix.graphics.interaction.InteractionInfo)
   */
  public InteractionItem select(InteractionInfo iInfo) {
    InteractionItem ii = borderAt(iInfo);
    if (ii == null) {
      return super.select(iInfo);
    } else {
      return ii;
    }
  }

  /**
   * Returns the item of the column or row border of the grid or a header at the location, moving
   * in the parent's context, or null.
   */
  private InteractionItem borderAt(InteractionInfo iInfo) {
    InteractionInfo iI = new InteractionInfo(internalCreateGroupContextTransform(iInfo.getContextTransform()),
        iInfo.getLocation(), iInfo.getLocationStart(), iInfo.getMouseInfo(), iInfo.getKeymask());
    InteractionItem ii = compGrid.select(iI);
    if (ii == null)
      ii = columnHeader.select(iI);
    if (ii == null)
      ii = rowHeader.select(iI);
    if (ii != null)
      ii.setTransform(internalCreateGroupContextTransform());
    return ii;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#selectAt(com.fensanix.graphics.interaction.InteractionInfo)
   */
  public int selectAt(InteractionInfo iInfo) {
    Transform2D oldTransform = iInfo.getContextTransform();
    Transform2D transform = internalCreateGroupContextTransform(oldTransform);
    InteractionInfo iI = new InteractionInfo(transform,
                                             iInfo.getLocation(),
                                             iInfo.getLocationStart(),
                                             iInfo.getMouseInfo(),
                                             iInfo.getKeymask());
    int type = 0;
    // In fold state 1 no part is hit-tested, so a click counts as a miss; so does a click on a
    // border, which select makes the table's item.
    if (getFoldState() != 1 && borderAt(iInfo) == null) {
      type = compGrid.selectAt(interactionContext, iI);
      if (type == 0)
        type = columnHeader.selectAt(iI);
      if (type == 0)        
        type = rowHeader.selectAt(iI);
    }
    switch (type) {
      case 0:
        if (ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION, iInfo.getKeymask())) {
          break;
        }
        clearSelection();
        break;
      case 1:
        // A grid hit is reported as type 3 and also selects the table itself.
        type = 3;
        if (!isSelected() && isSelectable())
          setSelected(true);
        break;
      case 2:
        clearSelection();
        break;
      default:
        break;
    }
    return type;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#hitsAt(com.fensanix.graphics.interaction.InteractionInfo)
   */
  public int hitsAt(InteractionInfo iInfo) {
    Transform2D oldTransform = iInfo.getContextTransform();
    Transform2D transform = internalCreateGroupContextTransform(oldTransform);
    InteractionInfo iI = new InteractionInfo(transform,
                                             iInfo.getLocation(),
                                             iInfo.getLocationStart(),
                                             iInfo.getMouseInfo(),
                                             iInfo.getKeymask());
    int type = 0;
    if (getFoldState() != 1) {
      type = compGrid.hitsAt(iI);
      if (type == 0)
        type = columnHeader.hitsAt(iI);
      if (type == 0)        
        type = rowHeader.hitsAt(iI);
    }
    return type;
  }
  
  /**
   * Returns the indices (column, row) of the cell at the given mouse
   * coordinate.
   * @param mouseC The current position of the mouse.
   * @return The indices of the cell that would be hit by the mouse.
   */
  int[] getCoordinatesInGrid(Coordinate mouseC) {
    CompositeHierarchyPath cHP = CompositeHierarchyUtilities.getCompositeHierarchyFor(this);
    CompositeView cV = (CompositeView)cHP.getBaseCompositeContainer(0);
    Transform2D oTransForm = cV.getViewTransform(null);
    double f[] = new double[]{mouseC.components[0], mouseC.components[1]};
    try {
      // If inversion fails the transform is used as it is.
      oTransForm.invert();
    } catch (MathException e) {
    }
    if (oTransForm != null) {
      oTransForm.apply(f);
    }
    oTransForm = getCoordinateSytemTransform(0);
    oTransForm.apply(f);
    int[] indices = TableUtilities.getGridCoordinates(this, f);
    return indices;
  }  
 
  private Size defaultCellSize() {
    // The default minimum cell size is a tenth of an even share. Example: scale 1000 over 5
    // columns gives 20.
    return new Size((int)Math.round(coordSystem.getScaleMaximum(0) / (model.getColumnCount() * 10)),
                            (int)Math.round(coordSystem.getScaleMaximum(1) / (model.getRowCount() * 10)));    
  }
  
  private Size defaultRemainderSize() {
    Size minCellSize = defaultCellSize();
    // The remainder is the scale minus all minimum sizes. Example: 1000 - 20 * 5 = 900.
    return  new Size((int)Math.round(coordSystem.getScaleMaximum(0) - minCellSize.extensions[0] * model.getColumnCount()), 
                                            (int)Math.round(coordSystem.getScaleMaximum(1) - minCellSize.extensions[1] * model.getRowCount()));    
  }
  
  /**
   * Applies the corresponding style to the given label.
   * @param label The label to be adopted with the correct style.
   */
  private void applyStyleToLabel(CompositeLabel label) {
    if (labelStyleItem == null)
      return;
    PrimitiveIterator pI = label.getPrimitiveIterator();
    if (pI.hasNext()) {
      Label2D back = (Label2D)pI.next();
      try {
        StyleService.applyItemtoPrimitive(back, labelStyleItem);
      } catch (StyleItemApplyException e) {        
      }
    }
  }

  /**
   * Internal method. Returns this instance casted to CompositeTable.
   * @return this.
   */
  final CompositeTable internalGetThisReference() {
    // The table can be represented by another CompositeTable stored in infovalue; layout and size
    // calls go through it.
    switch (infovalue_identifier) {
      case 2: {
        if (infovalue instanceof CompositeTable)
          return (CompositeTable)infovalue;
        else
          break;
      }
      default:
        break;
    }
    return this;
  }
  
  /**
   * Sets the bounding box, respecting the minimum and maximum size.
   * @param left Left
   * @param right Right
   * @param top Top  
   * @param bottom Bottom (y-axis set up to bottom)
   */
  public void setBoundingBox(int left, int right, int top, int bottom) {
    try {
      int l = Math.min(left, right);
      int t = Math.min(top, bottom);
      int r = Math.max(left, right);
      int b = Math.max(top, bottom);
      int[] minimumExtensions = internal_minimumsize.extensions;
      int[] maximumExtensions = maximumsize.extensions;
      
      int w = Math.max(r - l, minimumExtensions[0]);
      int h = Math.max(b - t, minimumExtensions[1]);
      if (maximumExtensions[0] > 0) {
        w = Math.min(w, maximumExtensions[0]);
      }
      if (maximumExtensions[1] > 0) {
        h = Math.min(h, maximumExtensions[1]);
      }
      
      boolean moved = l != boundingBox.coordsX[0] || t != boundingBox.coordsY[0];
      boolean resized = w != boundingBox.getWidth() || h != boundingBox.getHeight();
      
      // Position and size change only when the table is movable or resizable respectively;
      // otherwise the old values are kept.
      int i1 = isMovable() && moved ? l : boundingBox.coordsX[0];
      int j1 = isMovable() && moved ? t : boundingBox.coordsY[0];
      
      int i2 = isResizable() && resized ? i1 + w : i1 + boundingBox.getWidth();
      int j2 = isResizable() && resized ? j1 + h : j1 + boundingBox.getHeight();
      
      if (isMovable() && moved) {
        fireCompositePreMovingEvent();
      }
      
      if (isResizable() && resized) {
        fireCompositePreResizingEvent();
      }
      
      internalSetBoundingBox(i1, i2, j1, j2);

      if (isResizable() && resized) {          
        internalAdjustGeometryXX(true, false);
      } 
      
      internalAdjustFoldStateButton();
      
      if (isMovable() && moved) {
        fireCompositePostMovingEvent();
      }
        
      if (isResizable() && resized) {
        fireCompositePostResizingEvent();
      }
      
      if ((isMovable() && moved) || (isResizable() && resized)) {
        fireAttributableOnSet_AttributesChanged(null, null);
      }    
    } catch (CompositeEventVetoException e) {
    }
  }
  
  /**
   * @see Composite#layout(int, int, int, int)
   */
  public void layout(int i1, int j1, int i2, int j2) {    
    int[] extensions = minimumsize.extensions;
    int l = Math.max(i1, i2) - Math.min(i1, i2);
    int w = Math.max(l, extensions[0]);
    int k = Math.max(j1, j2) - Math.min(j1, j2);
    int h = Math.max(k, extensions[1]);
    boolean widthChanged = boundingBox.getWidth() != w;
    boolean heightChanged = boundingBox.getHeight() != h;
    internalSetBoundingBox(i1, i2, j1, j2);
    if (widthChanged || heightChanged) {
      internalAdjustGeometryXX(true, false);
    }
    internalAdjustFoldStateButton();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#setMinimumSize(com.fensanix.graphics.Size)
   */
  public void setMinimumSize(Size minimumSize) {
    super.setMinimumSize(minimumSize);
    internal_minimumsize = minimumSize;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#areEventsEnabled(int)
   */
  public boolean areEventsEnabled(int type) {
    boolean area = super.areEventsEnabled(type);
    if ((type & 0x1000000) != 0)
      area &= selectionItems.areEventsEnabled();
    return area;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#disableEvents(int)
   */
  public void disableEvents(int type) {
    if ((type & 0x1000000) != 0)
      selectionItems.setEventsEnabled(false);
    super.disableEvents(type);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#enableEvents(int)
   */
  public void enableEvents(int type) {
    if ((type & 0x1000000) != 0)
      selectionItems.setEventsEnabled(true);
    super.enableEvents(type);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#startAction(com.fensanix.graphics.interaction.InteractionInfo, int)
   */
  public boolean startAction(InteractionInfo iInfo, int action) {
    boolean result = true;
    try {
      switch(action) {
        case 0:{
          if (isResizable())
            fireCompositePreResizingEvent();
          else
            result = false;
          break;
        }
        default: {
          if (isMovable())
            fireCompositePreMovingEvent();
          else
            result = false;
        }
      }
    } catch (CompositeEventVetoException e) {
      result =  false;
    }
    return result;
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#stopAction(com.fensanix.graphics.interaction.InteractionInfo, int)
   */
  public void stopAction(InteractionInfo iInfo, int action) {
    // a dragged border (see select) sets its column width or row height
    if (action == 0) {
      compGrid.stopAction(iInfo, action);
      columnHeader.stopAction(iInfo, action);
      rowHeader.stopAction(iInfo, action);
    }
    super.stopAction(iInfo, action);
    updateLayout();
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#preActing(com.fensanix.graphics.interaction.InteractionInfo, int)
   */
  public boolean preActing(InteractionInfo iInfo, int action) {
    updateLayout();
    return super.preActing(iInfo, action);
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.DefaultBaseComposite#postActing(com.fensanix.graphics.interaction.InteractionInfo, int)
   */
  public void postActing(InteractionInfo iInfo, int action) {
    syncCoordinateRanges();
    updateLayout();
  }
  
  /**
   * Overrides super-implementation in case of resizing.
   * @param left Left
   * @param right Right
   * @param top Top
   * @param bottom Bottom (y-axis down)
   */
  protected void internalSetBoundingBox(int left, int right, int top, int bottom) {
    BoundingBox cBB = null;
    BoundingBox oBB = null;
    // While folded, the folded box gets the full bounds and the normal box only takes the new
    // origin, and the reverse otherwise.
    if (isFoldable() && getFoldState() == 1) {
      cBB = bboxFolded;
      oBB = boundingBox;
    } else {
      cBB = boundingBox;
      oBB = bboxFolded;
    }
    cBB.coordsX[0] = left;
    cBB.coordsY[0] = top;      
    cBB.coordsX[1] = right;
    cBB.coordsY[1] = bottom;
    oBB.setLeft(left);
    oBB.setTop(top);         
    syncCoordinateRanges();
    updateLayout();
  }
  
  /**
   * Returns the ranges of the scale that contain at least one of the
   * given table elements.
   * @param tr The table elements.
   * @param scale The scale where the ranges are localizated.
   * @return A list of ranges matching the description.
   */
  private List getResizableRanges(TableElements tr, CategoryScale scale) {
    List catRList = new ArrayList();
    List ranges = scale.getCategories();
    TableElements tr1 = tr.deepCopy();      
    for (Iterator iter = ranges.iterator(); iter.hasNext();) {
      CategoryRange range = (CategoryRange)iter.next();
      boolean found = false;
      for (int i = 1; i <= tr1.elementList.size(); i++) {
        int mappedValue = tr1.get(i).getMapping();
        if (mappedValue >= range.getFrom() && mappedValue <= range.getTo()) {
          found = true;
          break;
        }        
      }
      if (found)
        catRList.add(range);
    }
    return catRList;
  }
  
  /**
   * Returns the given attribute from this instance's 
   * <code>AttributeSet</code>.
   * @see Attributable#getAttribute(String)
   */
  public Attribute getAttribute(String name) {
    if (name == null) {
      throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
    }
    
    // Callers use '.' as the separator, which is translated to ':' for the lookup.
    if (name.indexOf(":") != -1) {
      throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
    }
    
    AttributeSet attrs = getAttributes();
    try {
      Iterator it = attrs.find(name.replace('.', ':'));      
      if (!it.hasNext()) {
        return null;
      }
      AttributeFactory attrFactory = AttributeFactory.newInstance();
      Attribute attr = (Attribute)it.next();
      Attribute result = null;
      try {
        result = attrFactory.newAttribute(name, attr.getValue(), attr.getConstraint());
      } catch (IllegalNameException ine) {
        return null;               
      } catch (IllegalValueException ive) {
        return null;          
      } catch (ConstraintViolationException cve) {
        return null;      
      }
      return result;
    } catch (VisitException ve) {
      return null;
    }
  }
  
  /**
   * Sets this instance's Attribute.
   * @see Attributable#setAttribute(Attribute)
   */
  public void setAttribute(Attribute mainAttr) throws IllegalValueException, ConstraintViolationException {
    if (mainAttr == null) {
      throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");
    }
    
    AttributeSet attrs = getAttributes();
    try {
      Iterator it = attrs.find(mainAttr.getName().replace('.', ':'));      
      if (!it.hasNext()) {
        return;
      }
      Attribute currentAttr = (Attribute)it.next();
      // A value may only replace one of the same kind: a collection with a collection, a plain
      // value with a plain value.
      if (currentAttr.getValue() instanceof AttributeCollection) {
        if (!(mainAttr.getValue() instanceof AttributeCollection)) {
          throw new IllegalValueException("can't set attribute value. reason:" +
                                          "given value must be an instance of AttributeCollection");
        } 
      } else {
        if (mainAttr.getValue() instanceof AttributeCollection) {
          throw new IllegalValueException("can't set attribute value. reason:" +
          "given value must not be an instance of AttributeCollection");
        }        
      }
      currentAttr.setValue(mainAttr.getValue());
      setAttributes(attrs);
    } catch (VisitException ve) {      
    }
  }
  
  /**
   * Returns the value of the given attribute from this instance's 
   * <code>AttributeSet</code>.
   * @see Attributable#getAttributeValue(String)
   */
  public Object getAttributeValue(String name) {
    if (name == null) {
      throw new InvalidArgumentException("can't return attribute value. reason: given attribute name must not be null");
    }
    AttributeSet attrs = getAttributes();
    try {
      Iterator it = attrs.find(name.replace('.', ':'));      
      if (!it.hasNext()) {
        return null;
      }
      Attribute attr = (Attribute)it.next();
      return attr.getValue();
    } catch (VisitException ve) {
      return null;
    }
  }
  
  /**
   * Sets the value of the attribute with given name.
   * @see Attributable#setAttributeValue(String, Object)
   * @see Attributable#getAttributeValue(String)
   */
  public void setAttributeValue(String attrName, Object attrValue) throws IllegalValueException, ConstraintViolationException  {
    if (attrName == null) {
      throw new InvalidArgumentException("can't set attribute value. reason: given attribute name must not be null");
    }
    
    AttributeSet attrs = getAttributes();
    try {
      Iterator it = attrs.find(attrName.replace('.', ':'));      
      if (!it.hasNext()) {
        return;
      }
      Attribute currentAttr = (Attribute)it.next();
      if (currentAttr.getValue() instanceof AttributeCollection) {
        if (!(attrValue instanceof AttributeCollection)) {
          throw new IllegalValueException("can't set attribute value. reason:" +
                                          "given value must be an instance of AttributeCollection");
        } 
      } else {
        if (attrValue instanceof AttributeCollection) {
          throw new IllegalValueException("can't set attribute value. reason:" +
          "given value must not be an instance of AttributeCollection");
        }        
      }
      currentAttr.setValue(attrValue);
      setAttributes(attrs);
    } catch (VisitException ve) {      
    }    
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CellComposite#getCellBounds(int, int)
   */
  public Boundary getCellBounds(int column, int row) {
    Boundary cellBox = new Boundary();
    CompositeTableModel model = getModel();
    int columnSpan = 0;
    int rowSpan = 0;
    // Header cells, with index 0, always span 1.
    // Spans are kept by model indices; the bounds go by the positions shown.
    columnSpan = column == 0 || row == 0 ? 1 : model.getColumnSpan(tableColumns.getMapping(column), tableRows.getMapping(row));    
    if (column == 0 || row == 0) {
      rowSpan = 1;
    } else {
      rowSpan = model.getRowSpan(tableColumns.getMapping(column), tableRows.getMapping(row));
    }
    
    // Bounds are cumulative range widths: the left edge is the sum up to the previous index, and
    // the right edge is the sum up to the last spanned index.
    cellBox.left = column > 0 ? columnScale.getWidthSum(column - 1) : 0;
    cellBox.right = columnScale.getWidthSum(column + columnSpan - 1);
    
    cellBox.top = row > 0 ? rowScale.getWidthSum(row - 1) : 0;
    cellBox.bottom = rowScale.getWidthSum(row + rowSpan - 1);
    return cellBox;
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.Composite#setSelected(boolean)
   */
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    if (!selected) {
      clearSelection();
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.BaseComposite#internalSetSelected(boolean)
   */
  public void internalSetSelected(boolean selected) {
    super.internalSetSelected(selected);
    if (!selected) {
      clearSelection();
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeTable#getCellComposites()
   */
  public CompositeIterator getCellComposites() {
    return new DefaultCompositeIterator(model.getComposites().iterator());    
  }
  
  /**
   * Updates the scales of the header. If the table is not foldable and one of
   * the headers is not visible, its width/height will be set to <code>0</code>.
   */
  private void updateHeaderScales() {
    if (rowHeader == null || columnHeader == null)
      return;
    boolean isFoldable = isFoldable();
    // A hidden header gets width 0 only when the table is not foldable; foldable tables keep the
    // space for the fold button.
    int rowHeaderWidth = !isFoldable && !rowHeader.isVisible() ? 0 : this.rowHeaderWidth;      
    MutableCoordinateSystem cS = (MutableCoordinateSystem)rowHeader.coordSystem;
    cS.getScale(0).setScaleMaximum(rowHeaderWidth);
    columnScale.setCategoryRange(new DefaultCategoryRange(0, 0, rowHeaderWidth));
    int columnHeaderHeight = !isFoldable && !columnHeader.isVisible() ? 0 : this.columnHeaderHeight;      
    cS = (MutableCoordinateSystem)columnHeader.coordSystem;
    cS.getScale(1).setScaleMaximum(columnHeaderHeight);
    rowScale.setCategoryRange(new DefaultCategoryRange(0, 0, columnHeaderHeight));
    internalAdjustFoldStateButton();
  }
    
  /**
   * Adjusts the size of the fold-state-button (if existant). Works only
   * when this table is foldable, otherwise does nothing.
   */
  void internalAdjustFoldStateButton() {
    if (isFoldable()) {
      int w = rowHeaderWidth;
      int h = columnHeaderHeight;
      internalSetFoldStateButtonSize(new Size(w, h));
    }
  }
  
  void internalSetFoldable(boolean state) {
    super.internalSetFoldable(state);
    // This is skipped during construction, because the superclass may call it before the headers
    // exist.
    if (initialized) {
      updateHeaderScales();
      updateLayout();
    }    
  }
  
  /**
   * Synchronizes the coordinate system with the bounding box. This is only
   * done when the table is not folded.
   */
  private void syncCoordinateRanges() {
    if (!isFoldable() || getFoldState() != 1) {
      MutableCoordinateSystem cS = (MutableCoordinateSystem)coordSystem;
      cS.setScaleRange(0, 
                                      cS.getScaleMinimum(0), 
                                      cS.getScaleMinimum(0) + boundingBox.getWidth());
      cS.setScaleRange(1,                                                   
                                      cS.getScaleMinimum(1),
                                      cS.getScaleMinimum(1) + boundingBox.getHeight());
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#getState()
   */
  public CompositeState getState() {
    return new DefaultCompositeTableState(this);
  }
  
 
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#applyState(com.fensanix.composite.CompositeState)
   */
  public void applyState(CompositeState gS) throws StateNotApplicableException {    
    if (!(gS instanceof DefaultCompositeTableState))
      throw new StateNotApplicableException("state not applicable. reason: given state is not a CompositeGroup state");
    CompositeTableState cGS = (CompositeTableState)gS;   
    Map childStates = cGS.getChildStateMap();
    boolean done = false;
    // first handle this CompositeGroup's state;
    done |= internalApplyCompositeState(cGS);    
    // then handle the data given on this group's level
    done |= internalApplyCompositeTableState(cGS, childStates);    
    if (done) {
      fireAttributableOnSet_AttributesChanged(null, null);
      fireCompositeChangedEvent();    
    }    
  }  
  
  /**
   * Internal method that applies the given state to this instance.
   * @param cS The CompositeGroup-state to be set.
   * @param childStates The child-states that can be applied to the child-composites.
   * @return <code>true</code> if something has been changed, <code>false</code> else.
   * @throws StateNotApplicableException When state can not be applied.
   */
  protected boolean internalApplyCompositeTableState(CompositeTableState cS, Map childStates) throws StateNotApplicableException {
    double[] coordinatesystem = cS.getCoordinateSystemValues();    
    MutableCoordinateSystem cilS = (MutableCoordinateSystem)coordSystem;
    boolean changed = false;
    if (coordinatesystem[0] != cilS.getScaleMinimum(0) ||
        coordinatesystem[1] != cilS.getScaleMaximum(0)) {
      cilS.setScaleRange(0, 
          coordinatesystem[0], 
          coordinatesystem[1]);      
      changed = true;
    }
    if (coordinatesystem[2] != cilS.getScaleMinimum(1) ||
        coordinatesystem[3] != cilS.getScaleMaximum(1)) {
      cilS.setScaleRange(1, 
          coordinatesystem[2], 
          coordinatesystem[3]);
      changed = true;
    }
    for (Iterator iter = compositesAdded.iterator(); iter.hasNext();) {
      BaseComposite bC = (BaseComposite)iter.next();
      try {
        if (bC instanceof Composite) {
          CompositeState childState;
          if ((childState = (CompositeState)childStates.get(bC)) == null) {
            continue;
          }
          ((Composite)bC).applyState(childState);
        } else if (bC instanceof CompositeLine) {
          CompositeLineState lineState;
          if ((lineState = (CompositeLineState)childStates.get(bC)) != null) {
            ((CompositeLine)bC).applyState(lineState);
          }
        }
      } catch (StateNotApplicableException e) {
        throw new StateNotApplicableException("can't apply state. reason: the state of one of the children can't be applied.");
      }
    }
    if (cS.isFoldable() != isFoldable()) {
      internalSetFoldable(cS.isFoldable());
      changed = true;
    }
    if (cS.getFoldState() != foldstate) {
      if (isFoldable()) {
        if (internalSetFoldState(cS.getFoldState()))
          fireCompositePostResizingEvent();
      }
      changed = true;
    }
    Size s = cS.getFoldStateSize();
    bboxFolded.coordsX[0] = boundingBox.coordsX[0];
    bboxFolded.coordsY[0] = boundingBox.coordsY[0];        
    bboxFolded.setWidth(s.extensions[0]);
    bboxFolded.setHeight(s.extensions[1]);
    CompositeState childState1;
    if (foldstatebutton != null && (childState1 = cS.getFoldStateButtonState()) != null) {
      try {
        foldstatebutton.applyState(childState1);
      } catch (StateNotApplicableException e) {
        throw new StateNotApplicableException("can't apply state. reason: the state of the fold-state-button can't be applied.");
      }
    }
    if (foldedrepresentation != null && (childState1 = cS.getFoldedRepresentationState()) != null) {
      try {
        foldedrepresentation.applyState(childState1);
      } catch (StateNotApplicableException e) {
        throw new StateNotApplicableException("can't apply state. reason: the state of the folded representation can't be applied.");
      }
    } 
    return changed;    
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.defaultimpl.DefaultBaseComposite#registerEventMediator(com.fensanix.composite.event.EventMediator)
   */
  public void registerEventMediator(EventMediator eM) {
    super.registerEventMediator(eM);
    CompositeIterator cI = getCellComposites();
    while (cI.hasNext()) {
      BaseComposite composite = cI.next();
      composite.registerEventMediator(eM);
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.defaultimpl.DefaultBaseComposite#registerVetoableEventMediator(com.fensanix.composite.event.VetoableEventMediator)
   */
  public void registerVetoableEventMediator(VetoableEventMediator veM) {
    super.registerVetoableEventMediator(veM);
    CompositeIterator cI = getCellComposites();
    while (cI.hasNext()) {
      BaseComposite composite = cI.next();
      composite.registerVetoableEventMediator(veM);
    }
  }

  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#addComposite(com.fensanix.composite.BaseComposite)
   */
  public void addComposite(BaseComposite bComposite) {
    super.addComposite(bComposite);
    // A cell composite added while the table is in a view gets its mediators, as
    // registerEventMediator gives them to the cells.
    if (isCellComposite(bComposite)) {
      bComposite.registerEventMediator(eventmediator);
      bComposite.registerVetoableEventMediator(veventmediator);
    }
    if (bComposite instanceof CompositeLabel) {
      // Labels must already be placed in the model; this is a sanity check before styling and
      // sizing.
      if (getModel().getPosition((CompositeLabel)bComposite) == null) {
        getModel().getPosition((CompositeLabel)bComposite);
        throw new IllegalStateException("Added composite must be part of the model!");
      }
      CompositeLabel label = (CompositeLabel)bComposite;      
      // Apply the right style
      applyStyleToLabel(label);
      label.addCompositeListener(labelListener);
      adjustForLabel(label);               
    }
  }
  
  /* (non-Javadoc)
   * @see com.fensanix.composite.CompositeGroup#removeComposite(com.fensanix.composite.BaseComposite)
   */
  public void removeComposite(BaseComposite bComposite) {
    if (bComposite instanceof CompositeLabel) {
      CompositeLabel label = (CompositeLabel)bComposite;      
      label.removeCompositeListener(labelListener);     
    }
    super.removeComposite(bComposite);
  }
  
  /**
   * Adjusts the columns and/or rows the label is inside so that the label's preferred size
   * is not hindered.
   * @param label the label to adjust for
   */
  private void adjustForLabel(CompositeLabel label) {
    // Is not part of a graph?
    if (getBaseCompositeContainer() == null)
      return;
    int[] pos = model.getPosition(label);    
    // not in model anymore?
    if (pos == null)
      return;
    int column = pos[0];
    int row = pos[1];
    int column1 = model.getEndColumn(column, row);
    int row1 = model.getEndRow(column, row);
    Size labelPreferredSize = getLabelPreferredSize(label);
    if (labelPreferredSize == null)
      return;
    int labelWidth = labelPreferredSize.extensions[0];
    // The last spanned column takes up the extra width needed by the label.
    int requiredWidth = requiredColumnWidth(column1, Math.max(getTableColumn(column).getMinSize(), labelWidth));
    int deltaX = requiredWidth;
    for (int i = column; i <= column1; i++) {
      deltaX -= getColumnWidth(i);
    }
    int deltaY = 0;
    int deltaX1 = 0;
    // Growth happens only when the spanned columns are too narrow; margins are added on both
    // sides.
    if (deltaX >= 0) {
      deltaX += tableColumns.get(column).getMargin();
      deltaX1 = deltaX + tableColumns.get(column1).getMargin();
      int newWidth = getColumnWidth(column1) + deltaX1;
      CategoryRange catR = new DefaultCategoryRange();
      catR.setFrom(column1);
      catR.setTo(column1);
      catR.setWidth(newWidth);
      columnScale.setCategoryRange(catR);
    }
    int requiredHeight = requiredRowHeight(row);
    deltaX = requiredHeight - getRowHeight(row);
    // deltaX is reused here for the row height delta.
    if (deltaX >= 0) {
      deltaX = deltaX + tableRows.get(row).getMargin();
      deltaY = deltaX + tableRows.get(row1).getMargin();
      int newHeight = requiredHeight + tableRows.get(row).getMargin();
      newHeight += tableRows.get(row1).getMargin();
      CategoryRange catR = new DefaultCategoryRange();
      catR.setFrom(row);
      catR.setTo(row1);
      catR.setWidth(newHeight);
      rowScale.setCategoryRange(catR);
    }
    if (deltaX1 != 0 || deltaY != 0) {
      try {
        fireCompositePreResizingEvent();
        resizeLayout(deltaX1, deltaY);
        fireCompositePostResizingEvent();
      } catch (CompositeEventVetoException e) {                
      } catch (Exception e) {
      }
    }    
  }

  /**
   * Returns the preferred size of a label. This is determined by the Label2D inside the
   * label and the corresponding transformations involved.
   * @param label the label
   * @return the preferred size
   */
  private Size getLabelPreferredSize(CompositeLabel label) {
    CompositeHierarchyPath cHP = CompositeHierarchyUtilities.getCompositeHierarchyFor(internalGetThisReference());
    BaseCompositeContainer[] parents = cHP.getBaseCompositeContainerArray();
    ScaleValues scaleValues = new ScaleValues(1.0, 1.0);
    if (parents != null && parents.length > 0 && parents[0] instanceof CompositeView) {
      CompositeView view = (CompositeView)parents[0];
      scaleValues.scales[0] = view.getScaleX();
      scaleValues.scales[1] = view.getScaleY();
    }
    Label2D primitive;
    if ((primitive = getLabelPrimitive(label)) == null)
      return null;
    Transform2D compositeTransform;
    if ((compositeTransform = getLabelTransform(label)) == null)
      return null;
    return primitive.getPreferredSize(compositeTransform, scaleValues); 
  }

  /**
   * Retrieves the first primitive enclosed by a label. If there is none,
   * null is returned.
   * @param label the label from which the primitive is retrieved
   * @return the primitive or null, if no primitive exists.
   */
  private Label2D getLabelPrimitive(CompositeLabel label) {
    PrimitiveIterator primitiveIterator;
    if ((!(primitiveIterator = label.getPrimitiveIterator()).hasNext()))
      return null;
    return (Label2D)primitiveIterator.next();    
  }
  
  /**
   * Returns the transformation associated with a composite label relative to this
   * chart.
   * @param label the label
   * @return the transformation
   */
  private Transform2D getLabelTransform(CompositeLabel label) {
    Transform2D compositeTransform = label.getTransform();
    CompositeHierarchyPath cHP = CompositeHierarchyUtilities.getCompositeHierarchyFor(this);
    Transform2D transform = CompositeHierarchyUtilities.buildTransformation(cHP, 0);
    if (compositeTransform != null) {
      compositeTransform.combine(transform);
    } else {
      compositeTransform = transform;
    }
    if (cHP.length() > 1 && cHP.getBaseCompositeContainer(0) instanceof CompositeView) {
      CompositeView view = (CompositeView)cHP.getBaseCompositeContainer(0);
      compositeTransform.combine(new Transform2D(view.getViewTransform(null))); 
    }
    return compositeTransform;
  }

  /**
   * Returns the minimal height of a row based on required label sizes.
   * @param row the number of the row (indexed from 1)
   * @return the size
   */
  private int requiredRowHeight(int row) {
    int requiredHeight = -1;
    List composites = model.getCompositesInRegion(1, row, model.getColumnCount(), row);
    for (Iterator it = composites.iterator(); it.hasNext();) {
      Composite composite = (Composite)it.next();
      Composite c;
      Size preferredSize;
      if ((c = composite) instanceof CompositeLabel 
          && (preferredSize = getLabelPreferredSize((CompositeLabel)c)).extensions[1] > requiredHeight) {
        requiredHeight = preferredSize.extensions[1];
      }
    }
    int otherRows = getColumnHeaderHeight();
    for (int i = 1; i <= model.getRowCount(); i++) {
      if (i == row)
        continue;
      otherRows += rowScale.getWidth(i);
    }
    Size minimumSize = internalGetThisReference().getMinimumSize();
    // The row is stretched so the table still reaches its minimum height.
    if (requiredHeight + otherRows < minimumSize.extensions[1])
      requiredHeight = minimumSize.extensions[1] - otherRows;

    return requiredHeight;
  }

  /**
   * Returns the minimal width of a column based on required label sizes.
   * @param column the number of the column (indexed from 1)
   * @param width the size
   * @return the required width
   */
  private int requiredColumnWidth(int column, int width) {
    int otherColumns = getRowHeaderWidth();
    for (int i = 1; i <= model.getColumnCount(); i++) {
      if (i == column)
        continue;
      otherColumns += columnScale.getWidth(i);
    }
    Size minimumSize = internalGetThisReference().getMinimumSize();
    if (width + otherColumns < minimumSize.extensions[0])
      return minimumSize.extensions[0] - otherColumns;
    return width;
  }
  
  public boolean isVisible() {
    return true;
  }
  
  /**
   * Returns true, if the composite is one of the composites contained in cells 
   * of the table, i.e. not the grid or a column or row header.
   */
  protected boolean isCellComposite(BaseComposite comp) {
    if (comp != compGrid && comp != columnHeader && comp != rowHeader) {
      return true;
    }
    return false;
  }

  public int getActiveColumn() {
    return getSelectionItems().getActiveColumn();
  }

  public int getActiveRow() {
    return getSelectionItems().getActiveRow();
  } 
  
  /**
   * Internal class that handles behaviour for elements of a table (columns
   * and rows).
   */
  class TableElements {
    
    private List elementList;    

    /**
     * Creates a defined number of TableElement-objects completely
     * initialized with the given values.
     *
     */
    TableElements(int n, int minSize, int remSize) {
      elementList = new ArrayList();
      for (int i = 0; i < n; i++) {
        elementList.add(new TableElement(i + 1, minSize, remSize, true, true));        
      }      
    }
    
    /**
     * Constructor fully copying the element list of the given instance.   
     * @param other The other segment to be copied from.
     * @param onlyResizables <code>true</code> copies only the resizable elements.
     */
    TableElements(TableElements other, boolean onlyResizables) {
      elementList = new ArrayList();
      elementList = new ArrayList();
      for (Iterator iter = other.elementList.iterator(); iter.hasNext();) {
        TableElement element = (TableElement)iter.next();
        if (onlyResizables) {
          if (element.isResizable())
            elementList.add(element.deepCopy());
        } else {
          elementList.add(element.deepCopy());
        }
      }      
    }
    
    /**
     * Creates a deep copied instance of this TableElements.
     * @return The deep-copied object.
     */
    TableElements deepCopy() {
      TableElements copiedTables = new TableElements(this, false);
      return copiedTables;
    }
    
    /**
     * Get the table element at the given index. If not existing, a new
     * TableElement will be created and returned.
     * @param index The index of the table element.
     * @return the table element.
     */
    TableElement get(int index) {
      // A missing index returns a new detached element; changes to it are not stored.
      if (index <= elementList.size())
        return (TableElement)elementList.get(index - 1);
      return new TableElement(index);
    }
    
    /**
     * Inserts a TableElement on the given position. Increments all mappings
     * whose value is greater or equal eventPos, so that the mappings will still be unique.
     * @param element The element to be inserted.
     * @param eventPos The position on which the inserted element will be at.
     */
    void insert(int eventPos, TableElement element) {      
      for (int i = 1; i <= elementList.size(); i++) {
        if (get(i).getMapping() >= eventPos)          
          get(i).incMapping();
       } 
      // Positions are 1-based, so eventPos - 1 is the list index.
      elementList.add(eventPos - 1, element);
    }
    
    /**
     * Inserts a new table element at the given position.
     * @param eventPos
     */
    void insertNew(int eventPos) {     
      insert(eventPos, new TableElement(eventPos));      
    }
    
    /**
     * Removes the TableElement at the given position and decrements all
     * mappings greater than its mapping.
     * @param eventPos The position of the element.     
     */
    TableElement removeAt(int eventPos) {
      int mapping = get(eventPos).getMapping();
      for (int i = 1; i <= elementList.size(); i++) {       
        if (get(i).getMapping() > mapping)          
          get(i).decMapping();
      }       
      TableElement element = (TableElement)elementList.remove(eventPos - 1);      
      return element;
    }
    
    /**
     * Returns the position of the TableElement that is mapped from the
     * given index
     * @param index The index of the table element.
     * @return The position of the table element specified by the given index.
     */
    int getMapping(int index) {
      // For an index past the list size, the index itself is returned.
      if (elementList.size() < index)
        return index;
      return get(index).getMapping();
    }
    
    /**
     * Called when index is needed by a mapped value.
     * @param value The mapped value.
     * @return The index of the mapped value.
     */
    int getInverseMapping(int value) {
      for (int i = 1; i <= elementList.size(); i++) {
        if (get(i).getMapping() == value)
          return i;
      }
      // An unmapped value maps to itself.
      return value;
    }   
    
    /**
     * Moves the element from -> to. 
     * @param from
     * @param to
     */
     void move(int from, int to) {      
      Assert.check(from > 0 && to > 0);
      Assert.check(from <= elementList.size() && to <= elementList.size());
      if (from != to) {
        TableElement fromTE = (TableElement)elementList.remove(from - 1);
        elementList.add(to - 1, fromTE);
      }
    }

    void resetMappings() {
      for (int i = 1; i <= elementList.size(); i++)
        get(i).setMapping(i);
    }

    boolean hasConflictWithSpan(int firstIndex, int lastIndex) {
      int firstIndex1 = getInverseMapping(firstIndex);
      int currentMapping = getMapping(firstIndex1);
      // A span is conflict-free only while consecutive positions map to consecutive model indices.
      for (int i = firstIndex1 + 1; i <= firstIndex1 + (lastIndex - firstIndex); i++) {
        if (getMapping(i) != currentMapping + 1)
          return true;
        currentMapping = currentMapping + 1;
      }
      return false;
    }

    Iterator iterator() {
      return elementList.iterator();
    }
    
    int getUnset() {
      int unset = 0;
      for (Iterator iter = elementList.iterator(); iter.hasNext();) {
        TableElement element = (TableElement)iter.next();
        if (element.getSetSize() == -1)
          ++unset;
      }
      return unset;
    }

    TableElements getResizables() {
      TableElements rE = new TableElements(this, true);
      return rE;
    }

    void clearSetSizes() {
      for (Iterator iter = elementList.iterator(); iter.hasNext();) {
        TableElement element = (TableElement)iter.next();
        element.setSetSize(-1);
      } 
    }

    int getSetSizeSum() {
      int sum = 0;
      for (Iterator iter = elementList.iterator(); iter.hasNext();) {
        TableElement element = (TableElement)iter.next();
        if (element.getSetSize() == -1)
          continue;
        sum += element.getSetSize();
      }
      return sum;
    }

    void setMinimumSizeForAll(int minSize) {
      for (Iterator iter = elementList.iterator(); iter.hasNext();) {
        TableElement element = (TableElement)iter.next();
        element.setMinSize(minSize);
      }      
    }

    void setMaximumSizeForAll(int maxSize) {
      for (Iterator iter = elementList.iterator(); iter.hasNext();) {
        TableElement element = (TableElement)iter.next();
        element.setMaxSize(maxSize);
      }
    }

    void setElementCount(int count) {
      if (elementList.size() < count) {
        for (int i = elementList.size(); i < count; i++) {
          // New elements get 1-based mappings equal to their position.
          elementList.add(i, new TableElement(i + 1));
        }  
      } else if (elementList.size() > count){
        for (int i = elementList.size(); i > count; i--) {
          elementList.remove(i-1);
        }
      } 
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
      StringBuffer sBuff = new StringBuffer();
      for (int i = 1; i <= elementList.size(); i++) {
        sBuff.append("Element " + Integer.toString(i) + ", mapped to: " + Integer.toString(get(i).getMapping()) + "\n");
      }
      return sBuff.toString();
    }
    
  } 
  
  /**
   * Listener that adjusts the columns and rows of the table when a label
   * has changed.
   */
  class LabelListener extends CompositeAdapter {

    public void compositeChanged(ChangedEvent e) {
      CompositeLabel label = (CompositeLabel)e.getComposite();
      adjustForLabel(label);
    }

  }
  
  /**
   * Listens to selection-events fired by the selection-items and fires an
   * attribute-changed-event.
   *
   */
  private class AttributeChangedSelectionListener implements CompositeTableSelectionListener {

    public void tableSelectionChanged(CompositeTableSelectionEvent event) {      
      fireAttributableOnSet_AttributesChanged(null, null);
    }
    
  }

}
