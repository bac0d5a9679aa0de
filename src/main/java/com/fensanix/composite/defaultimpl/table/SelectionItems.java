/*
 * Tracks a table selection as three lists: single cells, whole columns and whole rows. The add
 * methods toggle, so adding an already selected element removes it, while the set methods clear
 * all three lists and keep only the new element. Each change notifies the combined listener with
 * an event carrying a numeric code, unless events are disabled. Deselecting a column, a row or
 * everything also asks the SelectionHandler to hide the matching handles. Adding a column or row
 * drops the selected cells it covers.
 */
package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.event.CompositeTableSelectionEvent;
import com.fensanix.composite.event.CompositeTableSelectionListener;
import com.fensanix.composite.event.CompositeTableSelectionMultiplexer;
import com.fensanix.generic.util.ArrayListInt;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectionItems {
    
  /**
   * Element types are distinct bits so they can be OR-ed, as in hideHandle(CELL | ROW | COLUMN) =
   * 0x07.
   */
  public static final int NONE     = 0x00;
  public static final int CELL     = 0x01;
  public static final int COLUMN   = 0x02;
  public static final int ROW      = 0x04;
  
  public static final int NO_SELECTION = 0;
  public static final int SELECTED = 1;
  public static final int UNSELECTED = 2;
  
  /**
   * Records the kind of the most recent change, not a summary: after a toggle-off it becomes NONE
   * even if other elements remain selected.
   */
  private int selectionType;
  /**
   * These lists are public; changing them directly fires no events and skips the column/row
   * coverage rules that the add methods keep.
   */
  public ArrayList selectedCells;
  public ArrayListInt selectedColumns;
  public ArrayListInt selectedRows;
  /**
   * May be null when passed to the constructor; hideHandle checks for null before using it.
   */
  private SelectionHandler handler;
  private CompositeTableSelectionListener selectionListener;
  private boolean eventsEnabled;

  public SelectionItems(SelectionHandler handler) {
    selectionType = NONE;
    selectedCells = new ArrayList();
    selectedColumns = new ArrayListInt();
    selectedRows = new ArrayListInt();
    this.handler = handler;
    eventsEnabled = true;
  }

  // selection modifiers
  
  public void addCell(int column, int row) {
    // A cell whose column or row is already selected whole is ignored, so with column 3 selected,
    // addCell(3, 5) changes nothing and fires nothing.
    if (!(columnSelected(column) || rowSelected(row))) {
      if (!cellSelected(column, row)) {
        selectedCells.add( new TableCell(column, row) );
        selectionType = CELL;
        // 8: cell selected
        CompositeTableSelectionEvent ev = new CompositeTableSelectionEvent(
          column, row, 8);
        this.fireSelectionEvent(ev);
      } else {
        // Toggle-off path: removeCell fires code 9, but no handle is hidden here, unlike the
        // column and row paths.
        removeCell(column, row);
        selectionType = NONE;
      }
    }
  }

  public void setCell(int column, int row) {
    // All three lists are cleared without firing unselect events; the only event sent is code 8
    // for the new cell.
    selectedCells.clear();
    selectedColumns.clear();
    selectedRows.clear();    
    selectedCells.add( new TableCell(column, row) );
    selectionType = CELL;
    CompositeTableSelectionEvent ev = new CompositeTableSelectionEvent(column, row, 
      8);
    fireSelectionEvent(ev);
  }

  public void addColumn(int column) {
    if (!columnSelected(column)) {
      selectedColumns.add( column );
      // Covered cells are dropped silently, with no code-9 events; e.g. with cells (2,1), (2,4)
      // and (3,1) selected, addColumn(2) leaves only (3,1).
      removeCellsInColumn(column);
      selectionType = COLUMN;      
      // 2: column selected
      CompositeTableSelectionEvent ev = 
        new CompositeTableSelectionEvent(column, 
          2);
      fireSelectionEvent(ev);
    } else {
      // Selecting a selected column toggles it off; removeColumn fires event 3 (column unselected).
      removeColumn(column);
      selectionType = NONE;
      // COLUMN handles are hidden even if other columns stay selected.
      hideHandle( COLUMN );
    }
  }

  public void setColumn(int column) {
    selectedCells.clear();
    selectedColumns.clear();
    selectedRows.clear();    
    selectedColumns.add( column );
    selectionType = COLUMN;      
    CompositeTableSelectionEvent ev = 
      new CompositeTableSelectionEvent(column, 
        2);
    fireSelectionEvent(ev);    
  }

  public void addRow(int row) {
    if (!rowSelected(row)) {
      selectedRows.add( row );
      // As with columns, cells in this row are removed without per-cell events.
      removeCellsInRow(row);
      selectionType = ROW;      
      // 4: row selected
      CompositeTableSelectionEvent ev = 
        new CompositeTableSelectionEvent(row, 
          4);
      fireSelectionEvent(ev);
    } else {
      // removeRow fires event 5 (row unselected).
      removeRow(row);
      selectionType = NONE;
      hideHandle( ROW );
    }
  }

  public void setRow(int row) {
    selectedCells.clear();
    selectedColumns.clear();
    selectedRows.clear();    
    selectedRows.add( row );
    selectionType = ROW;      
    CompositeTableSelectionEvent ev = 
      new CompositeTableSelectionEvent(row, 
        4);
    fireSelectionEvent(ev);
  }

  public void removeAllSelections() {
    // Code 0 fires only if something was selected, but the lists are cleared and the handles
    // hidden in either case.
    if (selectedColumns.size() > 0 || selectedRows.size() > 0 || selectedCells.size() > 0) {
      // 0: everything unselected
      fireSelectionEvent(new CompositeTableSelectionEvent(0));
    }
    selectedColumns.clear();
    selectedRows.clear();    
    selectedCells.clear();
    selectionType = NONE;
    hideHandle( CELL | ROW | COLUMN );
  }
  
  // selection lookups
  
  public boolean cellSelected(int column, int row) {
    TableCell cell = null;
    for (int i=0; i < selectedCells.size(); i++) {
      cell = (TableCell) selectedCells.get(i);
      if (cell.column == column && cell.row == row) {
        return (true);
      }
    }
    return (false);
  }

  public boolean rowSelected(int row) {
    return (selectedRows.contains(row));
  }

  public boolean columnSelected(int column) {
    return (selectedColumns.contains(column));
  }

  public boolean selectedCellInColumn(int column) {
    // -1 is the "ignore" value for the column, so only the row is compared; see anyCellMatches.
    return anyCellMatches(column, -1);
  }

  public boolean selectedCellInRow(int row) {
    return anyCellMatches(-1, row);
  }

  /**
   * A value of -1 in column or row never matches because only non-negative indices are compared.
   */
  private boolean anyCellMatches(int column, int row) {
    Iterator iter = selectedCells.iterator();
    TableCell cell = null;
    while (iter.hasNext()) {
      cell = (TableCell)iter.next();
      // The >= 0 guards stop a -1 argument from matching, so each caller effectively tests a
      // single coordinate.
      if ((cell.column >= 0 && cell.column == column) || (cell.row >= 0 && cell.row == row)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds append to the end, so the active column is the most recently added one; -1 means none.
   */
  public int getActiveColumn() {
    if (selectedColumns.size() > 0) {
      return selectedColumns.get(selectedColumns.size() - 1);
    }
    return -1;
  }
  
  public int getActiveRow() {
    if (selectedRows.size() > 0) {
      return selectedRows.get(selectedRows.size() - 1);
    }
    return -1;
  }
  
  /**
   * Returns the most recently added cell, or null when no cell is selected.
   */
  public TableCell getActiveCell() {
    if (selectedCells.size() > 0) {
      return (TableCell) selectedCells.get(selectedCells.size() - 1);
    }
    return null;
  }

  public boolean removeCell(int column, int row) {
    Iterator selectedCellsIter = selectedCells.iterator();
    boolean cellRemoved = false;
    // Stops at the first match; addCell never adds a duplicate, so at most one entry normally
    // exists.
    while (selectedCellsIter.hasNext()) {
      TableCell curTableCell = (TableCell) selectedCellsIter.next();
      if (curTableCell.column == column && curTableCell.row == row) {
        selectedCellsIter.remove();
        cellRemoved = true;
        break;
      }
    }
    if (cellRemoved) {
      // 9: cell unselected
      fireSelectionEvent(new CompositeTableSelectionEvent(column, row, 
        9));
    }
    return cellRemoved;
  }

  /**
   * Unlike removeCell, this fires no events; addColumn relies on that to replace cells with the
   * column quietly.
   */
  public boolean removeCellsInColumn(int column) {
    boolean cellRemoved = false;
    Iterator selCellsIter = selectedCells.iterator();
    while (selCellsIter.hasNext()) {
      TableCell nextCell = (TableCell) selCellsIter.next();
      if (nextCell.column == column) {
        selCellsIter.remove();
        cellRemoved = true;
      }
    }
    return cellRemoved;
  }

  public boolean removeCellsInRow(int row) {
    boolean cellRemoved = false;
    Iterator selCellsIter = selectedCells.iterator();
    while (selCellsIter.hasNext()) {
      TableCell nextCell = (TableCell) selCellsIter.next();
      if (nextCell.row == row) {
        selCellsIter.remove();
        cellRemoved = true;
      }
    }
    return cellRemoved;
  }

  public void removeColumn(int column) {
    int columnIndex = selectedColumns.indexOf(column);
    if (columnIndex != -1) {
      // The index comes from indexOf, so the argument is a column number, not a list position; an
      // absent column fires nothing.
      selectedColumns.remove(columnIndex);
      fireSelectionEvent(new CompositeTableSelectionEvent(column, 
        3));
    }
  }

  public void removeRow(int row) {
    int rowIndex = selectedRows.indexOf(row);
    if (rowIndex != -1) {
      selectedRows.remove(rowIndex);
      fireSelectionEvent(new CompositeTableSelectionEvent(row, 
        5));
    }
  }

  public boolean hasCellSelection() {
    if (selectedCells.size() > 0) {
      return true;
    }
    return false;
  }

  public boolean hasActiveColumnSelection() {
    if (selectedColumns.size() > 0) {
      return true;
    }
    return false;
  }

  public boolean hasActiveRowSelection() {
    if (selectedRows.size() > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * equals and hashCode use the same two fields, so equal cells hash alike; e.g. (2, 3) gives 37 *
   * (37 * 29 + 2) + 3 = 39778.
   */
  public static class TableCell {
    public int column;
    public int row;

    public TableCell(int column, int row) {
      this.column = column;
      this.row = row;
    }
  
    public boolean equals(Object other) {
      if (other instanceof TableCell) {
        TableCell otherCell = (TableCell) other;
        if (otherCell.column == column && otherCell.row == row) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }

    public int hashCode() {
      int hashCode = 29;
      hashCode = 37 * hashCode + column;
      hashCode = 37 * hashCode + row;
      return hashCode;
    }
    public String toString() {
      return "Cell (column = " + column + ", row = " + row + ")";
    }
  }

  public void setSelectionMediator(SelectionHandler handler) {
    if (handler == null) {
      // Null is rejected here even though the constructor accepts it and hideHandle tolerates it.
      throw new IllegalArgumentException(
        "SelectionItems.setSelectionHandler -> handler may not be null.");
    }
    this.handler = handler;
  }
  
  /* Fires the hide transition for the handles of <code>elementType</code>. */  
  private void hideHandle(int elementType) {
    if (handler != null) {
      handler.hideSelectionHandle(elementType);
    }
  }  
  
  public void addSelectionListener(CompositeTableSelectionListener l) {
    // Folds the new listener into the single selectionListener field; removeSelectionListener uses
    // separate to take it back out.
    selectionListener =
      CompositeTableSelectionMultiplexer.combine(selectionListener, l);
  }

  public void removeSelectionListener(CompositeTableSelectionListener l) {
    selectionListener =
      CompositeTableSelectionMultiplexer.separate(selectionListener, l);
  }
  
  private void fireSelectionEvent(CompositeTableSelectionEvent ev) {
    // Events are dropped while disabled, not queued for later delivery.
    if (selectionListener != null && eventsEnabled) {
      selectionListener.tableSelectionChanged(ev);
    }
  }

  public boolean areEventsEnabled() {
    return eventsEnabled;
  }
  
  public void setEventsEnabled(boolean eventsEnabled) {
    this.eventsEnabled = eventsEnabled;
  }

}
