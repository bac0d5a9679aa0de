package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.Composite;
import com.fensanix.composite.event.CompositeTableModelListener;

import java.util.List;

/**
 * Implementors model the behaviour of a composite table. They have
 * to care about the following things:
 * <ul>
 * <li> Adding / removing columns at the end / in the middle of the table  
 * <li> Adding / removing rows at the end / in the middle of the table
 * <li> Setting / getting column headers 
 * <li> Setting / getting row headers
 * <li> Setting / getting composites at specific positions of the table
 * <li> Setting / getting columnspan / rowspan of the cells of the table
 * <li> Clearing the table
 * </ul>
 * <P>
 * Table cells addressed by their row/column uniquely describe a cell in the
 * grid of the table. No two cells may have the same row/column. The position
 * of a cell as well as its span is always defined by its row/column, though.
 * For instance: A specific cell may have the following coordinates:
 * [row=4/column=2/rowspan=2/columnspan=2]. Calling {@link #setCompositeAt} on
 * one of the following or within the rectangle looked down on from above is
 * not allowed as it would overwrite the position/span of the cell mentioned
 * above:
 * <ul>
 * <li> [x=4/y=2]
 * <li> [x=4/y=3]
 * <li> [x=5/y=2]
 * <li> [x=5/y=3]
 * </ul>
 */
public interface CompositeTableModel {

   /**
    * Conflict handling mode: raise an exception when adding cells or spans
    * that could overwrite other table content.
    */
   public static final int EXCEPTION_ON_CONFLICT = 1;
   
	/**
	 * Adds a new column to the right end of the table. The column is implicitly
	 * filled with 'null' fields for instance {@link Composite}s
	 */
	void addColumn();
	
	/**
	 * Inserts an additional column at column position <columnToInsert>, shifts
    * columns at position columnToInsertAt +- to the right.
    * @param columnToInsertAt an <code>int</code>.
	 */
	void insertColumnAt(int columnToInsertAt);
	
	/**
	 * Adds a new row to the bottom end of the table. The row is implicitly 
	 * filled with 'null' fields for instance {@link Composite}s
	 */
	void addRow();
	
	/**
	 * Inserts a new row at row position <rowToInsertAt>, shifts rows at 
	 * position rowToInsertAt +- to the bottom
    * @param rowToInsertAt an <code>int</code>.
	 */
	void insertRowAt(int rowToInsertAt);
	
	/**
	 * Removes the column at the right end of the table (> columnCount 1).
	 * Thus all cells located in this column are also removed.
	 */
	void removeLastColumn();
	
	/**
	 * Removes the column at position <columnToRemoveAt>. Columns at position
	 * > columnToDelete are shifted to the left
    * @param columnToRemoveAt an <code>int</code>.
	 */
	void removeColumnAt(int columnToRemoveAt);

	/**
	 * Removes the last row of the table. Thus all cells located in this row
	 * are also removed.
	 */
	void removeLastRow();
	
	/**
	 * Removes the row at position <rowToRemoveAt>. Rows at position > 
	 * rowToRemoveAt are shifted to the top
    * @param rowToRemoveAt an <code>int</code>.
	 */
	void removeRowAt(int rowToRemoveAt);
	
   /** @return an <code>int</code>. */
	int getRowCount();
	
   /** @param rows an <code>int</code>s. */
	void setRowCount(int rows);
	
   /** @return an <code>int</code>. */
	int getColumnCount();
	
   /** @param columns an <code>int</code> . */
	void setColumnCount(int columns);

	/**
    * @param header an <code>Object</code>.
    * @param forColumn an <code>int</code>.
	 */
	void setColumnHeader(Object header, int forColumn);
	
	/**
    * @param headerArray an <code>Object[]</code>.
	 */
	void setColumnHeaders(Object[] headerArray);
	
   /**
    * @param column an <code>int</code>.
    * @return an <code>Object</code> .
    */
	Object getColumnHeader(int column);
   
   /**
    * @param header an <code>Object</code>.
    * @param forRow an <code>int</code>.
    */
   void setRowHeader(Object header, int forRow);
	   
   /**
    * @param headerArray an <code>Object[]</code>.
    */
   void setRowHeaders(Object[] headerArray);
   
   /**
    * @param row an <code>int</code>.
    * @return an <code>Object</code>.
    */
   Object getRowHeader(int row);

   /**
    * @param column an <code>int</code>.
    * @param row an <code>int</code>.
    * @return a {@link Composite}.
    */
	Composite getCompositeAt(int column, int row);
	
   /**
    * @param column an <code>int</code>.
    * @param row an <code>int</code>.
    * @param createSpannedComposites  <code>true</code> to also return the
    *        composite of a cell that spans this position.
    * @return a {@link Composite}.
    */
   Composite getCompositeAt(int column, 
                            int row, 
                            boolean createSpannedComposites);
   
   /**
    * @param startColumn an <code>int</code>.
    * @param startRow an <code>int</code>.
    * @param endColumn an <code>int</code>.
    * @param endRow an <code>int</code>.
    * @return an instance of <code>java.util.List</code>.
    */
   List /* Composite */ getCompositesInRegion(int startColumn, int startRow, 
					int endColumn, int endRow);
	
   /**
    * Sets the {@link Composite} <composite> located at <column>, <row>
    * <br>
    * Convenience call of: setCompositeAt(column, row, 1, 1, composite);
    * 
    * @param column an <code>int</code>.
    * @param row an <code>int</code>.
    * @param composite a {@link Composite}.
    * @throws CompositeTableException if something illegal happens.
    */
	void setCompositeAt(int column, 
                       int row, 
                       Composite composite) throws CompositeTableException;

	/**
	 * Sets the {@link Composite} <composite> that is located at <column>, <row> 
	 * and has <columnSpan> cells in horizontal and <rowSpan> cells in vertical
	 * dimension.
    * 
	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 * @param columnSpan an <code>int</code>.
	 * @param rowSpan an <code>int</code>.
	 * @param composite a {@link Composite}.
	 * @throws CompositeTableException if something illegal happens.
	 */
	void setCompositeAt(int column, 
						     int row, 
                       int columnSpan, 
                       int rowSpan, 
                       Composite composite) throws CompositeTableException;
	
	/**
	 * Removes the composite located at ([column|row]). <b>May not be called</b>
	 * on a cell thats composite lies underneath one or more cells that have 
	 * column span or row span greater than 1. Thus you may NOT call this 
	 * method on specific cells, that should be considered to be invisible as
	 * they are currently spanned by other, dominant cells. <br>
 	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 */
	void removeCompositeAt(int column, int row) throws CompositeTableException;
	
	/**
	 * Clears the entire Table.
	 */
	void clear();

	/**
	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 * @return an <code>int</code>. 
	 */
	int getColumnSpan(int column, int row);

	/**
	 * @param index an <code>int</code>.
	 * @return <code>true</code> if there is a row span.
	 */
	boolean hasRowSpan(int index);
	
	/**
    * @param column an <code>int</code>.
    * @param row an <code>int</code>.
    * @return an <code>int</code>.
    */
	int getRowSpan(int column, int row);
   
   /**
    * @param index an <code>int</code>.
    * @return <code>true</code> if there is a column span.
    */
   boolean hasColumnSpan(int index);
	
	/**
	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 */
	int getEndColumn(int column, int row);
	
	/**
	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 */
	int getEndRow(int column, int row);
	
	/**
	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 */
	int getStartColumn(int column, int row);
	
	/**
	 * @param column an <code>int</code>.
	 * @param row an <code>int</code>.
	 */
	int getStartRow(int column, int row);

	/**
	 * @param listener a {@link CompositeTableModelListener}.
	 */
	void addTableModelListener(CompositeTableModelListener listener);
	
	/**
	 * @param listener a {@link CompositeTableModelListener}.
	 */
	void removeTableModelListener(CompositeTableModelListener listener);

	/**
	 * Creates a deep copy of the model, that is a new model with the same 
    * attributes
    * @return a table-model.
    * @exception  CompositeTableException if the copy could not be created.
	 */
	CompositeTableModel deepCopy() throws CompositeTableException;
   
   /**
    * @return the list of composites (each composite is present exactly once).
    */
   List getComposites();
	
	/**
	 * Searches for the supplied composite and returns an array in the form
	 * [column, row, columnspan, rowspan] or null if the composite was not
	 * found in this composite-table-model 
    * @param composite a {@link Composite}.
    * @return <code>[column, row, columnspan, rowspan]</code> or
    *         <code>null</code>
	 */
	int[] getPosition(Composite composite);
}
