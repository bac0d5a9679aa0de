package com.fensanix.composite.event;

/**
 * Event for the table-selection
 *  
 *
 */
public class CompositeTableSelectionEvent
{

    /**
     * Values pair up, each deselected value being its selected value plus one.
     */
    public static final int NOTHING_SELECTED = 0;
    public static final int COLUMN_SELECTED  = 2;
    public static final int COLUMN_DESELECTED= 3;
    public static final int ROW_SELECTED  = 4;
    public static final int ROW_DESELECTED= 5;
    public static final int CELL_SELECTED  = 8;
    public static final int CELL_DESELECTED= 9;


    /**
     * Both are -1 when no row or column is targeted.
     */
    private int column, row;



    private int type;

    /**
     * Constructor used by events targetting no particular row or column
     * @param type
     */
    public CompositeTableSelectionEvent(int type)
    {
        this(-1, -1, type);
    }
    /**
     * Constructor used by events targetting an entire row or column
     * @param index
     * @param type
     */
    public CompositeTableSelectionEvent(int index, int type)
    {
        // One index fills both column and row, so the type tells which axis applies.
        this(index, index, type);
    }
    /**
     * Constructor used by events targetting a cell
     * @param column
     * @param row
     * @param type
     */
    public CompositeTableSelectionEvent(int column, int row, int type)
    {
        this.column = column;
        this.row = row;
        this.type = type;
    }

    /**
     * @return Returns the type.
     */
    public int getType()
    {
        return type;
    }
    /**
     * @return Returns the column.
     */
    public int getColumn()
    {
        return column;
    }
    /**
     * @return Returns the row.
     */
    public int getRow()
    {
        return row;
    }


    public String toString()
    {
        // Type texts for COLUMN_DESELECTED and ROW_DESELECTED are missing, so those print the
        // indices with no closing bracket.
        String text = "CompositeTableSelectionEvent( "+column+", "+row;

        switch(type)
        {
            case NOTHING_SELECTED:
                // This case repeats the class name after the indices, for example
                // "CompositeTableSelectionEvent( -1, -1CompositeTableSelectionEvent( Nothing
                // Selected);".
                text+="CompositeTableSelectionEvent( Nothing Selected);";
                break;
            case COLUMN_SELECTED:
                text+=", Column Selected);";
                break;
            case ROW_SELECTED:
                text+=", Row Selected);";
                break;
            case CELL_SELECTED:
                text+=", Cell Selected);";
                break;
            case CELL_DESELECTED:
                text+=", Cell Deselected);";
                break;
        }

        return text;
    }
}
