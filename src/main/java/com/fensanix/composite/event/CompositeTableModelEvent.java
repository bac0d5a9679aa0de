package com.fensanix.composite.event;

import com.fensanix.composite.Composite;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;

/**
 * Event describing a change of a composite table model.
 * 
 */
public class CompositeTableModelEvent implements CompositeRootEvent {
    /** Indicates, that a resizing of the table occured. */
    public static final int RESIZING = 1;

    /** Indicates, that the column count has changed. */
    public static final int COLUMN_COUNT_CHANGED = 2;

    /** Indicates, that the row count has changed. */
    public static final int ROW_COUNT_CHANGED = 4;

    /** Indicates, that a column was added. */
    public static final int COLUMN_ADDED = 8;

    /** Indicates, that a column was removed. */
    public static final int COLUMN_REMOVED = 16;

    /** Indicates, that a row was added. */
    public static final int ROW_ADDED = 32;

    /** Indicates, that a row was removed. */
    public static final int ROW_REMOVED = 64;

    /** Indicates, that a cell was added. */
    public static final int CELL_ADDED = 128;

    /** Indicates, that a cell was removed. */
    public static final int CELL_REMOVED = 256;

    /** Indicates, that a cell was changed. */
    public static final int CELL_CHANGED = 512;

    /** Indicates, that the table was cleared. */
    public static final int CLEARED = 1024;

    /**
     * Bit values 1, 2, 4 up to 1024 let types be tested as flags, but toString matches only a
     * single exact value.
     */
    private int type;

    /**
     * The value -1 in both first and last column means the whole table is affected.
     */
    private int firstColumn;

    private int firstRow;

    private int lastColumn;

    private int lastRow;

    /**
     * Null unless one of the constructors taking a composite was used.
     */
    private Composite composite;

    private final CompositeTableModel model;

    /**
     * Standard Constructor
     * 
     * @param type
     *            Type of event
     * @param model
     *            the table model triggering this event
     */
    public CompositeTableModelEvent(int type, CompositeTableModel model) {
        // Passes -1 as both column and row, which the two-index constructor spreads into first and
        // last, so the event covers the whole table.
        this(-1, -1, type, model);
    }

    /**
     * This is constructor for events which target either an entire column or an
     * entire row.
     * 
     * @param index
     *            index of the targeted value(column or row). if index == -1, the
     *            entire table is affected.
     * @param type
     *            Type of event
     * @param model
     *            the table model triggering this event
     */
    public CompositeTableModelEvent(int index, int type,
            CompositeTableModel model) {
        // The same index goes into column and row, so an event for column 3 reports firstRow 3 as
        // well; the reader must know from the type which axis is meant.
        this(index, index, type, model);
    }

    /**
     * This constructor should be used for all single cell changes
     * 
     * @param columnIndex
     *            column index
     * @param rowIndex
     *            row index of the targeted cell
     * @param type
     *            Type of event
     * @param model
     *            the table model triggering this event
     */
    public CompositeTableModelEvent(int columnIndex, int rowIndex, int type,
            CompositeTableModel model) {
        // A single cell is a range whose first and last positions coincide, for example column 2,
        // row 5 gives 2 to 2 and 5 to 5.
        this(columnIndex, rowIndex, columnIndex, rowIndex, type, model);
    }

    /**
     * This constructor should be used for all single cell changes
     * 
     * @param columnIndex
     *            column index
     * @param rowIndex
     *            row index of the targeted cell
     * @param type
     *            Type of event
     * @param composite
     *            the composite
     * @param model
     *            the table model triggering this event
     */
    public CompositeTableModelEvent(int columnIndex, int rowIndex, int type,
            Composite composite, CompositeTableModel model) {
        // Single cell event that also carries the composite at that cell.
        this(columnIndex, rowIndex, columnIndex, rowIndex, type, composite,
                model);
    }

    /**
     * Constructor
     * 
     * @param fColumn
     *            index of the first column of the targeted cells, if fColumn ==
     *            -1 and lColumn == -1 the entire table is affected
     * @param fRow
     *            row index of the first row of the targeted cells
     * @param lColumn
     *            index of the last column of the targeted cells, if fColumn ==
     *            -1 and lColumn == -1 the entire table is affected
     * @param lRow
     *            row index of the last row of the targeted cell
     * @param type
     *            Type of the event
     * @param model
     *            the table model triggering this event
     */
    public CompositeTableModelEvent(int fColumn, int fRow, int lColumn,
            int lRow, int type, CompositeTableModel model) {
        // Range event without a composite, so getComposite returns null.
        this(fColumn, fRow, lColumn, lRow, type, null, model);
    }

    /**
     * Constructor
     * 
     * @param fColumn
     *            index of the first column of the targeted cells, if fColumn ==
     *            -1 and lColumn == -1 the entire table is affected
     * @param fRow
     *            row index of the first row of the targeted cells
     * @param lColumn
     *            index of the last column of the targeted cells, if fColumn ==
     *            -1 and lColumn == -1 the entire table is affected
     * @param lRow
     *            row index of the last row of the targeted cell
     * @param type
     *            Type of the event
     * @param composite
     *            the composite
     * @param model
     *            the table model triggering this event
     */
    public CompositeTableModelEvent(int fColumn, int fRow, int lColumn,
            int lRow, int type, Composite composite, CompositeTableModel model) {
        this.firstColumn = fColumn;
        this.firstRow = fRow;
        this.lastColumn = lColumn;
        this.lastRow = lRow;
        this.type = type;
        this.composite = composite;
        this.model = model;
    }

    /**
     * @return first column index affected by this event
     */
    public int getFirstColumn() {
        return firstColumn;
    }

    /**
     * @return first row index affected by this event
     */
    public int getFirstRow() {
        return this.firstRow;
    }

    /**
     * @return last column index affected by this event
     */
    public int getLastColumn() {
        return lastColumn;
    }

    /**
     * @return last row index affected by this event
     */
    public int getLastRow() {
        return lastRow;
    }

    /**
     * @return type flag
     */
    public int getType() {
        return type;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Builds a multi-line debug text with type name and the column and row ranges.
        String txt = "CompositeTableModelEvent\n Type: ";

        // Combined flag values and CELL_CHANGED or CLEARED match no case, so the type name is left
        // empty.
        switch (type) {
        case RESIZING:
            txt += "RESIZING";
            break;
        case COLUMN_COUNT_CHANGED:
            txt += "COLUMN_COUNT_CHANGED";
            break;
        case ROW_COUNT_CHANGED:
            txt += "ROW_COUNT_CHANGED";
            break;
        case COLUMN_ADDED:
            txt += "COLUMN_ADDED";
            break;
        case COLUMN_REMOVED:
            txt += "COLUMN_REMOVED";
            break;
        case ROW_ADDED:
            txt += "ROW_ADDED";
            break;
        case ROW_REMOVED:
            txt += "ROW_REMOVED";
            break;
        case CELL_ADDED:
            txt += "CELL_ADDED";
            break;
        case CELL_REMOVED:
            txt += "CELL_REMOVED";
            break;
        }
        // Range prints as first to last, for example 2 - 4, or -1 - -1 for the whole table.
        txt += "\n column : " + Integer.toString(firstColumn) + " - "
                + Integer.toString(lastColumn);
        txt += "\n row    : " + Integer.toString(firstRow) + " - "
                + Integer.toString(lastRow);
        return txt;
    }

    /**
     * @return the composite
     */
    public Composite getComposite() {
        return composite;
    }

    /**
     * @return the model
     */
    public CompositeTableModel getModel() {
        return model;
    }
}
