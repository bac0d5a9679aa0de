/*
 * Keeps a grid of composites addressed by one-based column and row, in which one cell may cover a
 * rectangle of several positions, and tells registered listeners about changes through typed
 * events. The public methods hand the work to a private grid, which stores a reference to the same
 * cell object in every position that the cell covers. The grid keeps each cell's own origin and
 * span fields in step with that layout. Structural edits (insert, remove, resize) change the
 * storage first and then rebuild origins. Placing or clearing a cell fires its events from inside
 * the grid, through a back-reference to this model. Headers are stored in the grid beside the
 * cells and fall back to generated labels when unset.
 */
package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.Composite;
import com.fensanix.composite.event.CompositeTableModelEvent;
import com.fensanix.composite.event.CompositeTableModelListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A default implementation of the {@link CompositeTableModel} interface.
 */
public class DefaultCompositeTableModel implements CompositeTableModel {

   /**
    * The grid belongs to exactly this model; its back-reference must point here, which checkSource
    * enforces before the grid fires events through the model.
    */
   private final DynamicCellGrid cells;

   /**
    * Listeners are notified in the order they were added; Vector allows duplicates, so a listener
    * added twice hears every event twice, and removal drops only its first occurrence.
    */
   private final Vector /* CompositeTableModelListener */ listeners =
         new Vector ();

   /**
    * Public methods and events count columns and rows from 1, while the grid's storage and the
    * fields of each cell count from 0; these two helpers do the conversion between them.
    */
   private static int toZeroBased(int index) {
      return index - 1;
   }


   private static int toOneBased(int index) {
      return index + 1;
   }

   // Constructor -----------------------------------------------------------

   /**
    * Creates a new {@link CompositeTableModel} as a deep copy
    * from the supplied table-model.
    * @param model an instance of {@link CompositeTableModel}.
    * @throws CompositeTableException .
    */
   public DefaultCompositeTableModel(DefaultCompositeTableModel model) throws CompositeTableException {
      // The new grid is built with a back-reference to this new model, and the check confirms that
      // the field now holds it, so events from the copy go through the copy and not the original.
      this.cells = model.cells.copy(this);
      cells.checkSource ();
   }

   /**
    * Creates a new {@link CompositeTableModel} with the supplied dimensions
    * and an initialized header vector.
    * @param columns the number of columns.
    * @param rows the number of rows
    */
   public DefaultCompositeTableModel(int columns, int rows) {
      // Only the dimensions and the header slots are set up; no cell storage exists until a cell
      // is written.
      this.cells = new DynamicCellGrid (columns, rows, this);
      cells.checkSource ();
   }

   // Interface -------------------------------------------------------------

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#addColumn()
    */
   public void addColumn() {
      cells.setColumns (cells.columnCount () + 1);
      // Read after growing, so the index is the new column count, which is also the one-based
      // index of the appended column; type 8 is what this model fires for appended or inserted
      // columns.
      fireEvent(new CompositeTableModelEvent(getColumnCount(),
                                            8,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#insertColumnAt(int)
    */
   public void insertColumnAt(int columnToBeNew) {
      cells.insertColumn (columnToBeNew);
      // The grid shifts existing content right and widens any cell spanning over the insertion
      // point before the event goes out.
      fireEvent(new CompositeTableModelEvent(columnToBeNew,
                                            8,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#addRow()
    */
   public void addRow() {
      cells.setRows (cells.rowCount () + 1);
      // As for addColumn, the index is the new count, here of rows; type 32 is fired for appended
      // or inserted rows.
      fireEvent(new CompositeTableModelEvent(getRowCount(),
                                            32,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#insertRowAt(int)
    */
   public void insertRowAt(int rowToBeNew) {
      cells.insertRow (rowToBeNew);
      fireEvent(new CompositeTableModelEvent(rowToBeNew,
                                            32,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#removeLastColumn()
    */
   public void removeLastColumn() {
      cells.setColumns (cells.columnCount () - 1);
      // Read after shrinking, so the count plus one is the one-based index of the dropped column:
      // 5 columns shrink to 4 and the event names column 5. Type 16 marks column removal.
      fireEvent(new CompositeTableModelEvent(getColumnCount()+1,
                                            16,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#removeColumnAt(int)
    */
   public void removeColumnAt(int column) {
      // Cells crossing the column lose one unit of column span and cells to its right move one
      // place left.
      cells.removeColumn (column);
      fireEvent(new CompositeTableModelEvent(column,
                                            16,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#removeLastRow()
    */
   public void removeLastRow() {
      cells.setRows (cells.rowCount () - 1);
      // As for columns, the index is the old row count, i.e. the removed row; type 64 marks row
      // removal.
      fireEvent(new CompositeTableModelEvent(getRowCount()+1,
                                            64,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#removeRowAt(int)
    */
   public void removeRowAt(int row) {
      cells.removeRow (row);
      fireEvent(new CompositeTableModelEvent(row,
                                            64,
                                            this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getRowCount()
    */
   public int getRowCount() {
      return cells.rowCount ();
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setRowCount(int)
    */
   public void setRowCount(int rows) {
      // Setting the current count changes nothing and fires nothing; a smaller count drops all
      // cells in the cut rows and shortens spans that crossed the cut.
      if( rows != getRowCount()){
         cells.setRows(rows);
         fireEvent(new CompositeTableModelEvent(4,this));
      }
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getColumnCount()
    */
   public int getColumnCount() {
      return cells.columnCount ();
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setColumnCount(int)
    */
   public void setColumnCount(int columns) {

      if(getColumnCount() != columns){
         cells.setColumns(columns);
         // Unlike add and remove, this event carries only its type, 2, and no index.
         fireEvent(new CompositeTableModelEvent(2,this));
      }
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setColumnHeader(java.lang.Object, int)
    */
   public void setColumnHeader(Object header, int forColumn) {
      // The grid takes the index first, so the argument order flips here.
      cells.setColumnHeader (forColumn, header);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setColumnHeaders(java.lang.Object[])
    */
   public void setColumnHeaders(Object[] headerArray) {
      // The array must cover the table exactly; a mismatch is rejected before any header is
      // written, so nothing changes on failure.
      if (headerArray.length != cells.columnCount ()) {
         throw new IllegalArgumentException (
                                                   "Length of headers array must be the width of the table!");
      }
      for (int i = 0; i < headerArray.length; i++) {
         // Array slot i sets one-based column i + 1.
         cells.setColumnHeader (toOneBased (i), headerArray[i]);
      }
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getColumnHeader(int)
    */
   public Object getColumnHeader(int column) {
      // When no header was set, the grid returns a generated letter label instead of null.
      return cells.getColumnHeader (column);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setRowHeader(java.lang.Object, int)
    */
   public void setRowHeader(Object header, int forRow) {
      cells.setRowHeader (forRow, header);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setRowHeaders(java.lang.Object[])
    */
   public void setRowHeaders(Object[] headerArray) {
      // Same all-or-nothing length check as for column headers, against the row count.
      if (headerArray.length != cells.rowCount ()) {
         throw new IllegalArgumentException (
                                                   "Length of headers array must be the height of the table!");
      }
      for (int i = 0; i < headerArray.length; i++) {
         // Array slot i sets one-based row i + 1.
         cells.setRowHeader (toOneBased (i), headerArray[i]);
      }
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getRowHeader(int)
    */
   public Object getRowHeader(int row) {
      // An unset row header comes back as the one-based row number.
      return cells.getRowHeader (row);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getCompositeAt(int, int)
    */
   public Composite getCompositeAt(int column, int row) {
      // Without spans, a composite is returned only at the origin of its cell; a position merely
      // covered by another cell's span yields null.
      return getCompositeAt (column, row, false);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getCompositeAt(int, int, boolean)
    */
   public Composite getCompositeAt(int column, int row, boolean spanned) {
      
      CompositeTableCell cell;
      // With spanned set, any covered position returns the covering cell's composite. Null means
      // an empty position or, when spanned is false, a non-origin position; positions beyond the
      // table raise IllegalArgumentException from the grid's bounds check.
      if ((cell = cells.findCell (column, row, spanned)) != null) {
         return cell.composite;
      }
      return null;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getCompositesInRegion(int, int, int, int)
    */
   public List /* Composite */getCompositesInRegion(int startCol,
                                                         int startRow, int endCol, int endRow) {

      // Both corners are inclusive one-based positions. Each position is looked up with spans
      // included, so a cell covering several positions of the region is added once per position: a
      // 2x2 cell fully inside the region appears four times. Empty positions add nothing.
      List comps = new ArrayList ();
      for (int column = startCol; column <= endCol; column++) {
         for (int row = startRow; row <= endRow; row++) {
            CompositeTableCell cell;
            if ( (cell = cells.findCell (column, row, true)) != null) {
               comps.add (cell.composite);
            }
         }
      }
      return comps;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setCompositeAt(int, int, com.fensanix.composite.Composite)
    */
   public void setCompositeAt(int column, int row, Composite composite) throws CompositeTableException {
      setCompositeAt (column, row, 1, 1, composite);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#setCompositeAt(int, int, int, int, com.fensanix.composite.Composite)
    */
   public void setCompositeAt(int column, int row, int columnSpan,
                              int rowSpan, Composite composite) throws CompositeTableException {
      // The grid fires this change's events itself: type 256 for each cell whose origin it
      // overwrites, then type 128 for the new cell. Writing into a position covered only by
      // another cell's span fails with CompositeTableException.
      cells.setCell (composite, column, row, columnSpan, rowSpan);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#removeCompositeAt(int, int)
    */
   public void removeCompositeAt(int column, int row) throws CompositeTableException {
      CompositeTableCell cell;
      // Only an origin position finds a cell here; a position covered by another cell's span
      // yields null, so nothing is cleared and no event is fired.
      if ( (cell = cells.getCell (column, row)) != null) {
         cells.clearCell (cell);
      }
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#clear()
    */
   public void clear() {
      // Only cell content is discarded; dimensions and headers stay, and a single type 1024 event
      // is fired.
      cells.clearAll ();
      fireEvent(new CompositeTableModelEvent(1024,this));
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getColumnSpan(int, int)
    */
   public int getColumnSpan(int column, int row) {
      CompositeTableCell cell;
      // Spans are reported only at a cell's origin; an empty or merely covered position counts as
      // span 1.
      if ( (cell = cells.getCell (column, row)) != null) {
         return cell.columnSpan;
      }
      return 1;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getRowSpan(int, int)
    */
   public int getRowSpan(int column, int row) {
      CompositeTableCell cell;
      // Same origin-only rule as getColumnSpan, for rows.
      if ( (cell = cells.getCell (column, row)) != null) {
         return cell.rowSpan;
      }
      return 1;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getEndColumn(int, int)
    */
   public int getEndColumn(int column, int row) {
      CompositeTableCell cell;
      if ( (cell = cells.findCell (column, row, true)) != null) {
         // Resolved through the covering cell, so any position inside a span gives the same
         // answer. Example: a cell at zero-based column 2 with span 3 covers one-based columns 3
         // to 5, and 2 + 3 - 1 = 4 converts to 5. An empty position returns its own column.
         return toOneBased (cell.column + cell.columnSpan - 1);
      }
      return column;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getEndRow(int, int)
    */
   public int getEndRow(int column, int row) {
      CompositeTableCell cell;
      if ( (cell = cells.findCell (column, row, true)) != null) {
         // Same as getEndColumn along rows; an empty position returns its own row.
         return toOneBased (cell.row + cell.rowSpan - 1);
      }
      return row;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getStartColumn(int, int)
    */
   public int getStartColumn(int column, int row) {
      CompositeTableCell cell;
      if ( (cell = cells.findCell (column, row, true)) != null) {
         // Returns the one-based origin column of the covering cell, so every position of a span
         // maps back to the same start.
         return toOneBased (cell.column);
      }
      return column;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getStartRow(int, int)
    */
   public int getStartRow(int column, int row) {
      CompositeTableCell cell;
      if ( (cell = cells.findCell (column, row, true)) != null) {
         return toOneBased (cell.row);
      }
      return row;
   }

  

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#addTableModelListener(com.fensanix.composite.event.CompositeTableModelListener)
    */
   public void addTableModelListener(CompositeTableModelListener listener) {
      listeners.add (listener);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#removeTableModelListener(com.fensanix.composite.event.CompositeTableModelListener)
    */
   public void removeTableModelListener(CompositeTableModelListener listener) {
      listeners.remove (listener);
   }



   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getComposites()
    */
   public List getComposites() {
      List result = new ArrayList();
      // allCells yields each cell once even when it covers several positions, so a spanned
      // composite appears only once; the order follows hash iteration, not grid order.
      for (Iterator iter = cells.allCells (); iter.hasNext ();) {
         CompositeTableCell cell = (CompositeTableCell) iter.next ();
         result.add(cell.composite);
      }
      return result;
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#deepCopy()
    */
   public CompositeTableModel deepCopy()  throws CompositeTableException {
      // The new model deep-copies each cell's composite and every header that is a Composite; this
      // model's grid is checked afterwards and is left unchanged.
      DefaultCompositeTableModel t = new DefaultCompositeTableModel(this);
      cells.checkSource();
      return t;
   }
   
   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#getPosition(com.fensanix.composite.Composite)
    */
   public int[] getPosition(Composite composite) {
      // Matching is by identity, not equals; the result is the one-based column and row followed
      // by the column span and row span, or null.
      return cells.positionOf(composite);
   }

   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#hasRowSpan(int)
    */
   public boolean hasRowSpan(int index) {
      // Only cells whose origin lies in this row count, because getRowSpan reads origins only; a
      // cell spanning into this row from above is not seen.
      for(int col = 1; col <= getColumnCount(); col++)
         if(getRowSpan(col,index) > 1)
            return true;
      return false;
   }
   
   /**
    * @see com.fensanix.composite.defaultimpl.table.CompositeTableModel#hasColumnSpan(int)
    */
   public boolean hasColumnSpan(int index){
      // Likewise only cells whose origin lies in this column count; a span entering it from the
      // left is not seen.
      for(int row = 1; row <= getRowCount(); row++)
         if(getColumnSpan(index,row) > 1)
            return true;
      return false;
      
   }
   
   // Privates --------------------------------------------------------------

   /**
    * Fires the supplied {@link CompositeTableModelEvent} to the collected
    * listeners of this CompositeTable
    * @param event a {@link CompositeTableModelEvent}.
    */
   private void fireEvent(CompositeTableModelEvent event) {
      // Listeners run synchronously on the caller's thread, one after another; an exception thrown
      // by one ends the loop, so later listeners miss that event.
      for (Iterator iter = listeners.iterator(); iter.hasNext();) {
         CompositeTableModelListener cur = (CompositeTableModelListener) iter
               .next();
         cur.tableModelChanged(event);
      }
   }

   // // Classes -----------------------------------------------------
   /**
    * The grid of the table knows the dimensions of the table, manages cell
    * creation and maintains positions/spans of the cells contained in the
    * table.
    */
   private static class DynamicCellGrid {

      /**
       * Logical dimensions; the storage in cellRows can be shorter, because rows and row positions
       * are only materialised when written.
       */
      private int columns;

      private int rows;

      /**
       * Header slots; every constructor, resize, insert and remove keeps their sizes equal to rows
       * and columns.
       */
      private Vector rowHeaders = new Vector ();

      private Vector columnHeaders = new Vector ();

      /**
       * Rows of cells, each a Vector indexed by zero-based column, or null when never written. A
       * cell covering several positions sits by reference in each of them.
       */
      private Vector cellRows = new Vector ();

      /**
       * Used to fire events; it must be the model whose cells field is this grid.
       */
      private final DefaultCompositeTableModel model;

      private DynamicCellGrid(int columns, int rows, DefaultCompositeTableModel model) {
         this.columns = columns;
         this.rows = rows;
         // Padding with nulls makes every in-range header index valid for Vector.set, while the
         // getters still fall back to generated labels for unset slots.
         columnHeaders.setSize (this.columns);
         rowHeaders.setSize (this.rows);
         this.model = model;
      }

      /**
       * Composite headers are deep-copied; other headers, such as strings, are shared.
       */
      private DynamicCellGrid(DynamicCellGrid original, DefaultCompositeTableModel model) throws CompositeTableException {
         this.columns = original.columns;
         this.rows = original.rows;
         this.model = model;
         // Header lists are rebuilt element by element, which keeps their sizes equal to the
         // original's.
         for (Iterator iter = original.rowHeaders.iterator (); iter.hasNext ();) {
            Object cur = iter.next ();
            if (cur instanceof Composite) {
               cur = ((Composite) cur).deepCopy ();
            }
            rowHeaders.add (cur);
         }
         for (Iterator iter = original.columnHeaders.iterator (); iter.hasNext ();) {
            Object cur = iter.next ();
            if (cur instanceof Composite) {
               cur = ((Composite) cur).deepCopy ();
            }
            columnHeaders.add (cur);
         }
         // Each distinct cell is copied once, with a deep copy of its composite, and then spread
         // again over every position of its span, so the copy shares no cell objects with the
         // original.
         for (Iterator iter = original.allCells (); iter.hasNext ();) {
            CompositeTableCell cell = (CompositeTableCell) iter.next ();
            occupy (cell.copy ());
         }
      }

      private Iterator allCells() {
         // The set removes the repeats that spans produce; cells do not override equals or
         // hashCode, so each cell object counts as one entry.
         HashSet cells = new HashSet ();
         for (Iterator iter = this.cellRows.iterator (); iter.hasNext ();) {
            Vector cur = (Vector) iter.next ();
            if (cur != null) {
               for (Iterator iterator = cur.iterator (); iterator.hasNext ();) {
                  CompositeTableCell cell = (CompositeTableCell) iterator
                        .next ();
                  if (cell != null) {
                     cells.add (cell);
                  }
               }
            }
         }
         return cells.iterator ();
      }

      /**
       * Origin-only lookup: a position covered only by another cell's span reads as empty.
       */
      private CompositeTableCell getCell(int column, int row) {
         return findCell (column, row, false);
      }

      private CompositeTableCell findCell(int oneBasedCol, int oneBasedRow,
            boolean allowSpannedIncl) {
         int column = toZeroBased (oneBasedCol);
         int row = toZeroBased (oneBasedRow);
         // Positions at or beyond the table's size raise IllegalArgumentException before storage
         // is touched.
         checkBounds (column, row);
         CompositeTableCell c;
         // A position inside the table but beyond materialised storage reads as empty.
         if ( (c = rawCell (column, row)) != null) {
            // The cell's stored origin decides whether this position is its origin or only covered
            // by its span.
            if (allowSpannedIncl || (c.row == row && c.column == column)) {
               return c;
            }
         }
         return null;
      }

      private void checkBounds(int column, int row) {
         // Indexes are zero-based here, and so are the numbers in the message.
         if (column >= columns || row >= rows) {
            throw new IllegalArgumentException ("Position [" + column + "/"
                  + row + "] is out of bounds " + "columns=" + columns + "/"
                  + "rows=" + rows + "]");
         }
      }

      private CompositeTableCell rawCell(int column, int row) {
         Vector vector;
         // Storage is sparse: a missing row vector or a short row reads as empty instead of
         // failing.
         if (row < cellRows.size () && (vector = (Vector) cellRows.get (row)) != null) {
            if (column < vector.size ()) {
               return (CompositeTableCell) vector.get (column);
            }
         }
         return null;
      }

      private void occupy(CompositeTableCell cell) throws CompositeTableException {
         // Writes the cell's reference into every position of its rectangle, row by row; an origin
         // at zero-based column 1, row 0 with spans 2 and 2 fills (1,0), (2,0), (1,1) and (2,1).
         for (int row = cell.row; row < cell.row + cell.rowSpan; row++) {
            for (int column = cell.column; column < cell.column
                  + cell.columnSpan; column++) {
               setRawCell (column, row, cell);
            }
         }
      }
      
     

      private void setCell(Composite comp, int oneBasedCol, int oneBasedRow,
            int colSpan, int rowSpan) throws CompositeTableException {
         int column = toZeroBased (oneBasedCol);
         int row = toZeroBased (oneBasedRow);
         // The cell keeps a zero-based origin; the spans are stored as given.
         CompositeTableCell cell = new CompositeTableCell (comp, column, row,
               colSpan, rowSpan);
         // Any origin met along the way is cleared first, firing its own event, before the new
         // cell's event below.
         occupy (cell);
         // setCell fires one event of type 128, covering the cell's whole span, after any events
         // of type 256 that were raised for replaced cells.
         checkSource ();
         // The event bounds are the first and last covered positions, converted back to one-based
         // form.
         model.fireEvent (new CompositeTableModelEvent (
                                                             toOneBased (cell.column),
                                                             toOneBased (cell.row),
                                                             toOneBased (cell.column + cell.columnSpan - 1),
                                                             toOneBased (cell.row + cell.rowSpan - 1),
                                                             128,
                                                             cell.composite,
                                                             model));
      }

      private void checkSource() {
         // Stops a grid from firing events through a model that does not hold it as its cells
         // field.
         if (model.cells != this) {
            throw new IllegalStateException ("Event source is a foreign "
                  + "DynamicCellGrid!");
         }
      }

      private void clearCell(CompositeTableCell cell) throws CompositeTableException {
         // Every position of the cell is emptied, then one event of type 256 tells of its composite.
         for (int row = cell.row; row < cell.row + cell.rowSpan; row++) {
            for (int column = cell.column; column < cell.column
                  + cell.columnSpan; column++) {
               // The identity check leaves positions that already hold a different cell, such as
               // the one being placed, untouched.
               if (rawCell (column, row) == cell) {
                  rowVector (row).set (column, null);
               }
            }
         }
         checkSource ();
         // The event carries only the origin and the composite, not the span.
         model.fireEvent (new CompositeTableModelEvent (toOneBased (cell.column),
                                                             toOneBased (cell.row), 256,
                                                             cell.composite, model));
      }

      private void setRawCell(int column, int row, CompositeTableCell cell) throws CompositeTableException {
         checkBounds (column, row);
         CompositeTableCell oldCell = rawCell (column, row);
         // Writing into a position covered only by another cell's span is refused; a null write or
         // a write onto an origin goes ahead.
         if (cell != null && oldCell != null
               && (oldCell.column != column || oldCell.row != row)) {
            throw new CompositeTableException ("Can't set the cell at [" + column
                  + "/" + row + "] because this " + "cell is occupied by "
                  + "the span of another cell!");
         }
         // An overwritten origin clears the whole old cell, its span included.
         if (oldCell != null) {
            // Clearing removes the old cell's reference from every position it covers, so no stray
            // piece of a larger cell stays behind.
            clearCell (oldCell);
         }
         Vector vector = rowVector (row);
         // Row vectors grow on demand, padded with nulls.
         if (vector.size () <= column) {
            vector.setSize (column + 1);
         }
         vector.set (column, cell);
      }

      private Vector rowVector(int row) {
         // cellRows grows to reach the row, and an absent row is created empty, so callers always
         // get a real vector.
         if (cellRows.size () <= row) {
            cellRows.setSize (row + 1);
         }
         if (cellRows.get (row) == null) {
            cellRows.set (row, new Vector ());
         }
         return (Vector) cellRows.get (row);
      }

      private int columnCount() {
         return columns;
      }

      private int rowCount() {
         return rows;
      }

      private void setColumns(int newColumns) {
         // The grid only shrinks from the end, which drops the cells there. A span that crossed
         // the cut is cut to the new count.
         if ((newColumns < columnCount ())) {
            // Each stored row is trimmed; setSize also pads a shorter row with nulls up to the new
            // count.
            for (Iterator iter = cellRows.iterator (); iter.hasNext ();) {
               Vector vector = (Vector) iter.next ();
               if (vector != null) {
                  vector.setSize (newColumns);
                  // Only the cell at the new last column can reach past the cut. Example: a cell
                  // at zero-based column 2 with span 4 and newColumns 4 gets min(4, 4 - 2) = 2. A
                  // cell referenced in several rows is clamped to the same value each time.
                  CompositeTableCell cell = newColumns > 0 ? (CompositeTableCell) vector.get (newColumns - 1) : null;
                  if (cell != null) {
                     cell.columnSpan = Math.min (cell.columnSpan, newColumns - cell.column);
                  }
               }
            }
         }
         // Growing changes only the count and header slots; new positions stay empty until
         // written.
         columns = newColumns;
         columnHeaders.setSize (newColumns);
      }

      private void setRows(int newRows) {
         if (newRows < rowCount ()) {
            // Dropping the trailing row vectors drops the cells stored there.
            cellRows.setSize (newRows);
            // Only cells in the new last row can reach past the cut; their row spans are clamped
            // like columns, so a cell at row 3 with span 5 and newRows 6 gets 3.
            Vector vector = newRows > 0 ? (Vector) cellRows.get (newRows - 1) : null;
            for (int i = 0; vector != null && i < vector.size (); i++) {
               CompositeTableCell cell = (CompositeTableCell) vector.get (i);
               if (cell != null) {
                  cell.rowSpan = Math.min (cell.rowSpan, newRows - cell.row);
               }
            }
         }
         rows = newRows;
         rowHeaders.setSize (newRows);
      }

      private void insertColumn(int oneBasedIndex) {
         int col = toZeroBased (oneBasedIndex);
         int i = 0;
         // i is the zero-based row of each vector, compared with a cell's origin row so a cell
         // spanning several rows grows only once.
         for (Iterator iter = cellRows.iterator (); iter.hasNext (); i++) {
            Vector vector = (Vector) iter.next ();
            if (vector != null) {
               // Rows that do not reach the insertion column need no change; they stay short and
               // read as empty there.
               if (vector.size () > col) {
                  CompositeTableCell cell = (CompositeTableCell) vector
                        .get (col);
                  // A cell spanning across the inserted column is widened (once, in its origin row)
                  // and its reference is repeated in the new slot. Otherwise the slot is left
                  // empty, and a cell whose origin sits here moves right.
                  if (cell != null && cell.column != col) {
                     if (cell.row == i) {
                        cell.columnSpan++;
                     }
                  }
                  else {
                     cell = null;
                  }
                  // Shifts the element at col and all later ones one place right. Example: a cell
                  // at zero-based column 1 with span 2 and insertion at one-based 3 is found at
                  // column 2, not its origin, so its span becomes 3.
                  vector.insertElementAt (cell, col);
               }
            }
         }
         // With the header slot inserted here, the setSize inside setColumns keeps the header list
         // at the new count.
         columnHeaders.insertElementAt (null, col);
         setColumns (columnCount () + 1);
         // Cells that moved right still hold their old column; updatePositions rewrites every
         // origin from the new layout.
         updatePositions ();
      }

      private void insertRow(int oneBasedIndex) {
         int row = toZeroBased (oneBasedIndex);
         // Creates the row at the insertion index if it was never written, so the loop and the
         // insert below work on a real vector.
         Vector vector = rowVector (row);
         Vector newRow = new Vector ();
         int i = 0;
         // i is the zero-based column, compared with each cell's origin column so a cell wider
         // than one column grows only once.
         for (Iterator iter = vector.iterator (); iter.hasNext (); i++) {
            CompositeTableCell cell = (CompositeTableCell) iter
                  .next ();
            // Same idea as for columns: a span crossing the new row grows (once, in its origin
            // column) and its reference is repeated, while the other cells move down.
            if (cell != null && cell.row != row) {
               if (cell.column == i) {
                  cell.rowSpan++;
               }
            }
            else {
               cell = null;
            }
            newRow.add (cell);
         }
         // The old row and all rows below move one place down.
         cellRows.insertElementAt (newRow, row);
         rowHeaders.insertElementAt (null, row);
         setRows (rowCount () + 1);
         updatePositions ();
      }

      private void removeColumn(int oneBasedIndex) {
         int col = toZeroBased (oneBasedIndex);
         int i = 0;
         for (Iterator iter = cellRows.iterator (); iter.hasNext (); i++) {
            Vector vector = (Vector) iter.next ();
            if (vector != null) {
               if (vector.size () > col) {
                  CompositeTableCell cell = (CompositeTableCell) vector
                        .get (col);
                  // Every cell touched by the removed column loses one unit of columnSpan (once, in
                  // its origin row), whether the column held its origin or only part of its span.
                  if (cell != null && cell.row == i) {
                     cell.columnSpan--;
                  }
                  else {
                     cell = null;
                  }
                  // Later positions shift left; a cell whose only column was this one ends with
                  // span 0 and has no reference left in that row.
                  vector.remove (col);
               }
            }
         }
         if (columnHeaders.size () > col) {
            columnHeaders.remove (col);
         }
         // Origins are rebuilt from the shifted layout first; setColumns then trims each row and
         // clamps against already corrected origins.
         updatePositions ();
         setColumns (columnCount () - 1);
      }

      private void removeRow(int oneBasedIndex) {
         int row = toZeroBased (oneBasedIndex);
         int i = 0;
         // rowVector makes sure the row exists in storage, so the cellRows.remove below finds it
         // even for a row never written.
         for (Iterator iter = rowVector (row).iterator (); iter.hasNext (); i++) {
            CompositeTableCell cell = (CompositeTableCell) iter.next ();
            // Each cell crossing the row loses one unit of row span, once, at its origin column.
            if (cell != null && cell.column == i) {
               cell.rowSpan--;
            }
            else {
               cell = null;
            }
         }
         // Rows below move one place up; their cells still hold the old row until updatePositions
         // runs.
         cellRows.remove (row);
         if (rowHeaders.size () > row) {
            rowHeaders.remove (row);
         }
         updatePositions ();
         setRows (rowCount () - 1);
      }

      private void setColumnHeader(int oneBasedIndex, Object header) {
         int index = toZeroBased (oneBasedIndex);
         // Vector.set throws for an index outside the padded header list, that is outside
         // 1..columnCount.
         columnHeaders.set (index, header);
      }

      private Object getColumnHeader(int oneBasedIndex) {
         int index = toZeroBased (oneBasedIndex);
         Object o;
         // An unset slot, or one beyond the list, falls back to a generated label.
         if ( (o = (columnHeaders.size () > index ? columnHeaders.get (index)
               : null)) != null) {
            return o;
         }
         return defaultColumnHeader (index);
      }

      private void setRowHeader(int oneBasedIndex, Object header) {
         int index = toZeroBased (oneBasedIndex);
         rowHeaders.set (index, header);
      }

      private Object getRowHeader(int oneBasedIndex) {
         int index = toZeroBased (oneBasedIndex);
         Object o;
         // Same fallback as for column headers, here to the row number.
         if ( (o = (rowHeaders.size () > index ? rowHeaders.get (index) : null)) != null) {
            return o;
         }
         return defaultRowHeader (index);
      }

      private void clearAll() {
         // Dimensions and header lists stay; every position reads as empty afterwards, and no
         // per-cell events are fired.
         cellRows.clear ();
      }

      private DynamicCellGrid copy(DefaultCompositeTableModel model) throws CompositeTableException {
         return new DynamicCellGrid (this, model);
      }

      private int[] positionOf(Composite comp) {
         Iterator cellIter = allCells();
         while(cellIter.hasNext()){
            CompositeTableCell cell = (CompositeTableCell) cellIter.next();
            // The first match in hash order wins if the same composite object sits in several
            // cells.
            if(cell.composite == comp){
               return new int[] {
               toOneBased(cell.column), toOneBased(cell.row),
               cell.columnSpan, cell.rowSpan};
            }
         }
         return null;
      }

      private void updatePositions() {
         int row = 0;
         // Collect cells of previous row for determination of dominants...
         CompositeTableCell[] prev = new CompositeTableCell[columnCount ()];
         for (Iterator iter = cellRows.iterator (); iter.hasNext (); row++) {
            Vector vector = (Vector) iter.next ();
            if (vector != null) {
               int column = 0;
               CompositeTableCell predecessor = null;
               for (Iterator cellIter = vector.iterator (); cellIter.hasNext ();) {
                  CompositeTableCell cell = (CompositeTableCell) cellIter.next ();
                  if (cell != null) {
                     // A cell equal to its left neighbour or to the cell above continues a span;
                     // any other cell is met here for the first time, scanning top to bottom and
                     // left to right, so this position becomes its origin. A 2x2 cell at (0,0),
                     // (1,0), (0,1), (1,1) gets origin (0,0) and keeps it at the other three.
                     if (cell != predecessor && cell != prev[column]) {
                        cell.column = column;
                        cell.row = row;
                     }
                  }
                  // Null entries are recorded too, so an empty gap ends a chain of continuations.
                  predecessor = cell;
                  prev[column] = cell;
                  column++;
               }

            }
         }
      }

      private Object defaultColumnHeader(int index) {
         // Index 0 gives "A" and 25 gives "Z"; past that a number is appended, so 26 gives "A2",
         // 27 gives "B2" and 52 gives "A3".
         char letter = (char) ('A' + (index % 26));
         int wrap = index / 26;
         String result = String.valueOf (letter);
         if (wrap > 0) {
            result += (wrap + 1);
         }
         return result;
      }

      private Object defaultRowHeader(int index) {
         // Zero-based index 0 gives row label 1.
         return new Integer (toOneBased (index));
      }
   }

   /**
    * Representation of a single table cell adressed by its row/column and its
    * span.
    */
   private static class CompositeTableCell {

      /**
       * Fixed for the cell's life; the other fields are rewritten by updatePositions and by
       * inserts, removals and resizes.
       */
      private final Composite composite;

      private int columnSpan;

      private int rowSpan;

      /**
       * Zero-based origin; positions covered by the span hold the same object and do not change
       * these values.
       */
      private int column;

      private int row;

      private CompositeTableCell(Composite composite, int col, int row,
            int colSpan, int rowSpan) {
         this.composite = composite;
         this.column = col;
         this.row = row;
         this.columnSpan = colSpan;
         this.rowSpan = rowSpan;
      }

      private CompositeTableCell copy() {
         // The composite is copied deeply; origin and spans are copied as plain values.
         return new CompositeTableCell (composite.deepCopy (),
                                           column, row, columnSpan, rowSpan);
      }

      public String toString() {
         StringBuffer buf = new StringBuffer ();
         buf.append ("CELL[");
         // Printed one-based from first to last covered position; a cell at zero-based (1,0) with
         // spans 2 and 1 prints CELL[2/1]-[3/1].
         buf.append (toOneBased (column));
         buf.append ("/");
         buf.append (toOneBased (row));
         buf.append ("]-[");
         buf.append (toOneBased (column + columnSpan - 1));
         buf.append ("/");
         buf.append (toOneBased (row + rowSpan - 1));
         buf.append ("]: ");
         buf.append (composite);
         return buf.toString ();
      }
   }
}
