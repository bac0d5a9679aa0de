/*
 * Converts a CompositeTable's view settings, formats and current selection into named attribute
 * sets, and applies such sets back to the table. Two readers build the set: getAttributes stores
 * each format as a plain value, while getAttributesTree also stores an editable tree under the
 * same name plus "SubSet". setAttributes and setAttributesTree take the matching form and push it
 * into the table, its model, selected label cells and selected columns and rows. Keys are the
 * display strings declared as constants. Entries for selected cells, columns and rows get names
 * built from current header texts, and the shared SelectionItems decides which of them are read or
 * written.
 */
package com.fensanix.composite.defaultimpl.table;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeTable;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.Format;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.StrokeFormat;

import java.util.List;

public class TableAttributeDelegate
{
  /**
   * Target of every read and write: header, grid, selection and format getters and setters are all
   * called on it.
   */
  private CompositeTable table;
  /**
   * Model captured at construction. Counts and column and row headers come from it, while cell
   * lookups and span reads call table.getModel() each time.
   */
  private CompositeTableModel model;
  /**
   * Selection state shared with the caller. Its selectedCells list is read directly when cell
   * entries are applied.
   */
  private SelectionItems selection;

  /**
   * The constants below serve both as keys looked up when a set is applied and as labels written
   * when one is built, so both sides must use the same string. Renaming one makes sets built with
   * the old text unreadable by the apply methods.
   */
  public static final String TABLE_ATTRIBUTESET_DESC         = "Table (View)";

  public static final String COLUMN_DESC                     = "Columns";
  public static final String ROW_DESC                        = "Rows";
  public static final String COLUMN_HEADER_HEIGHT_DESC       = "Column Header Height";
  public static final String ROW_HEADER_WIDTH_DESC           = "Row Header Width";
  public static final String ROW_PORTS_DESC                  = "Row Ports Enabled";
  public static final String SHOW_GRID_DESC                  = "Show Grid";
  public static final String MIN_VERT_CELL_SIZE_DESC         = "Min. Vert. Cell Size";
  public static final String MAX_VERT_CELL_SIZE_DESC         = "Max. Vert. Cell Size";
  public static final String MIN_HOR_CELL_SIZE_DESC          = "Min. Hor. Cell Size";
  public static final String MAX_HOR_CELL_SIZE_DESC          = "Max. Hor. Cell Size";
  public static final String RESIZE_GRID_DESC                = "Resize Grid";
  public static final String SHOW_COLUMN_HEADER_DESC         = "Show Column Header";
  public static final String SHOW_ROW_HEADER_DESC            = "Show Row Header";
  public static final String SHOW_UPPER_LEFT_CELL_DESC       = "Show Upper Left Cell";

  /**
   * These four names are the only values resizeModeConstraint allows; TableUtilities converts
   * between them and the table's resize mode.
   */
  public static final String RESIZE_MODE_DESC                 = "Grid Resize Mode";
  public static final String RESIZE_NEXT_DESC                 = "Next Cell";
  public static final String RESIZE_LAST_DESC                 = "Last Cell";
  public static final String RESIZE_SUBSEQUENT_DESC           = "Proportionally";
  public static final String RESIZE_TABLE_DESC                = "Whole Table";


  public static final String TABLE_BACKGROUND_DESC = "Table Background";  
  public static final String ACTSEL_ATTRIBUTESET_DESC   = "Actual Selection";
  
  public static final String COLUMN_HEADER_DESC             = "Column Header";
  public static final String ROW_HEADER_DESC                = "Row Header";  
  
  public static final String FORMAT_ATTRIBUTESET_DESC       = "Format";
  public static final String HEADER_BACK_DESC               = "Header Background";
  public static final String SEL_HEADER_BACK_DESC           = "Selected Header Background";
  
  public static final String HEADER_FONT_DESC               = "Header Font";
  public static final String HEADER_STROKE_DESC             = "Header Border";
  
  public static final String CELL_BACKGROUND_DESC           = "Cell Background";
  public static final String COLUMN_BACKGROUND_DESC         = "Column Background";
  public static final String ROW_BACKGROUND_DESC            = "Row Background";
  public static final String GRIDLINE_DESC                  = "Gridline";
  
  public static final String SELECTION_ATTRIBUTESET_DESC      = "Selection";
  public static final String SELECTION_MODES_DESC             = "Selection Mode";

  public static final String SELECTED_CELL_ATTRIBUTESET_DESC  = "Selected Cell";
  public static final String SELECTED_CELL_SET_DESC           = "Cell";

  public static final String SELECTED_COLUMN_DESC             = "Selected Column";
  public static final String SELECTED_ROW_DESC                = "Selected Row";

  public static final String CELL_SELECTION_DESC              = "Cell Selection";
  /**
   * The two values below are the only ones cellSelectionModeConstraint allows.
   */
  public static final String SELECTION_MODE_CELL_DESC         = "Cell Selection Mode";
  public static final String CELL_SELECTION_ALL_DESC          = "All";
  public static final String CELL_SELECTION_NON_EMPTY_DESC    = "No empty cells";

  public static final String ROW_SELECTION_DESC               = "Row Selection";
  public static final String COLUMN_SELECTION_DESC            = "Column Selection";

  public static final String SPAN_ATTRIBUTESET_DESC           = "Spans";
  public static final String SPAN_DESC                        = "Span";
  public static final String SPAN_START_COLUMN                = "Start Column";
  public static final String SPAN_START_ROW                   = "Start Row";
  public static final String SPAN_END_COLUMN                  = "End Column";
  public static final String SPAN_END_ROW                     = "End Row";

  public static final String TABLE_MARGIN_DESC                = "Margin";

  /**
   * Built once in the static block and attached to the two mode attributes. If parsing throws, the
   * exception is dropped and the field stays null, so the mode attributes are then created with a
   * null constraint.
   */
  private static Constraint resizeModeConstraint = null;
  private static Constraint cellSelectionModeConstraint = null;
  
  static
  {
    ConstraintParser parser = new ConstraintParser();
    try
    {      
      // The expression quotes each allowed name and separates the names with '|', giving value in
      // ('Next Cell' | 'Last Cell' | 'Proportionally' | 'Whole Table').
      resizeModeConstraint = parser.parse("value in ('"+
        RESIZE_NEXT_DESC+"' | '"+RESIZE_LAST_DESC+"' | '"+
        RESIZE_SUBSEQUENT_DESC+"' | '"+RESIZE_TABLE_DESC+"')");
      cellSelectionModeConstraint = parser.parse("value in ('"+
          CELL_SELECTION_ALL_DESC+"' | '"+
          CELL_SELECTION_NON_EMPTY_DESC+"')");
    }
    catch (ConstraintParserException ex) {}
  }

  /**
   * The model is read once here; a table that gets a different model makes a new delegate.
   */
  public TableAttributeDelegate(CompositeTable table, SelectionItems selection)
  {
    this.table = table;
    this.model = table.getModel();
    this.selection = selection;
  }

  /**
   * Reads three optional sub-sets (table, selection, format) and applies only the entries present,
   * so a partial set changes only those settings. Both setters share it. In tree form the format
   * sub-set holds plain format entries next to the SubSet ones, and this method applies the plain
   * ones. Each value is cast to the type the readers write, such as Integer for counts and Boolean
   * for flags.
   */
  private void applyAttributes(AttributeSet attributes)
  {
    Attribute tableAttribute = attributes.get(TABLE_ATTRIBUTESET_DESC);
    Attribute formatAttribute = attributes.get(FORMAT_ATTRIBUTESET_DESC);
    if (tableAttribute != null)
    {
      // The Table (View) value must be an AttributeSet, as written by
      // addTableAndSelectionAttributes.
      AttributeSet tableSet = (AttributeSet) tableAttribute.getValue();
      Attribute columnAttribute = tableSet.get(COLUMN_DESC);
      if (columnAttribute != null)
      {
        int columns = ((Integer) columnAttribute.getValue()).intValue();
        // A count of zero or below is ignored, so Columns = 0 keeps the current column count.
        if (columns > 0)
        {
          model.setColumnCount(columns);
        }
      }      
      Attribute rowAttribute = tableSet.get(ROW_DESC);
      if (rowAttribute != null)
      {
        int rows = ((Integer) rowAttribute.getValue()).intValue();
        if (rows > 0)
        {
          model.setRowCount(rows);
        }
      }

      Attribute showGridAttribute = tableSet.get(SHOW_GRID_DESC);
      if (showGridAttribute != null)
      {
        table.setGridVisible(((Boolean) showGridAttribute.getValue()).booleanValue());
      }
      Attribute columnHeaderVisibleAttribute = tableSet.get(SHOW_COLUMN_HEADER_DESC);
      if(columnHeaderVisibleAttribute != null)
      {
        table.setColumnHeadersVisible(((Boolean) columnHeaderVisibleAttribute.getValue()).booleanValue());
      }
      Attribute columnHeaderHeightAttribute = tableSet.get(COLUMN_HEADER_HEIGHT_DESC);
      if (columnHeaderHeightAttribute != null)
      {
        int height = ((Integer) columnHeaderHeightAttribute.getValue()).intValue();
        // Unlike the counts, zero is accepted here: a height of 0 is applied and -1 is ignored.
        // The row header width below follows the same rule.
        if (height >= 0)
        {
          table.setColumnHeaderHeight(height);
        }
      }
      Attribute rowHeaderVisibleAttribute = tableSet.get(SHOW_ROW_HEADER_DESC);
      if(rowHeaderVisibleAttribute != null)
      {
        table.setRowHeadersVisible(((Boolean) rowHeaderVisibleAttribute.getValue()).booleanValue());
      }
      Attribute rowHeaderWidthAttribute = tableSet.get(ROW_HEADER_WIDTH_DESC);
      if (rowHeaderWidthAttribute != null)
      {
        int width = ((Integer) rowHeaderWidthAttribute.getValue()).intValue();
        if (width >= 0)
        {
          table.setRowHeaderWidth(width);
        }
      }
      Attribute upperLeftCellVisibleAttribute = tableSet.get(SHOW_UPPER_LEFT_CELL_DESC);
      if(upperLeftCellVisibleAttribute != null)
      {
        table.setUpperLeftCellVisible(((Boolean)upperLeftCellVisibleAttribute.getValue()).booleanValue());
      }
      Attribute cellResizeAttribute = tableSet.get(RESIZE_GRID_DESC);
      if(cellResizeAttribute != null)
      {
        table.setCellResizeEnabled(((Boolean)cellResizeAttribute.getValue()).booleanValue());
      }
      Attribute cellResizeModeAttribute = tableSet.get(RESIZE_MODE_DESC);
      if(cellResizeModeAttribute != null)
      {
        // The mode arrives as its display name, e.g. 'Whole Table', and TableUtilities maps it
        // onto the table.
        TableUtilities.setCellResizeMode(table, (String)cellResizeModeAttribute.getValue());
      }
    }

    Attribute selectionAttribute = attributes.get(SELECTION_ATTRIBUTESET_DESC);
    if (selectionAttribute != null)
    {
      // The Selection value must be an AttributeSet, as written by addTableAndSelectionAttributes.
      AttributeSet selectionSet = (AttributeSet) selectionAttribute.getValue();
      Attribute columnAttribute = selectionSet.get(COLUMN_SELECTION_DESC);
      if (columnAttribute != null)
      {
        table.setColumnSelectionEnabled(((Boolean)columnAttribute.getValue()).booleanValue());
      }
      Attribute rowAttribute = selectionSet.get(ROW_SELECTION_DESC);
      if (rowAttribute != null)
      {
        table.setRowSelectionEnabled(((Boolean)rowAttribute.getValue()).booleanValue());
      }
      Attribute cellAttribute = selectionSet.get(CELL_SELECTION_DESC);
      if (cellAttribute != null)
      {
        table.setCellSelectionEnabled(((Boolean)cellAttribute.getValue()).booleanValue());
      }
      Attribute cellSelectionModeAttribute = selectionSet.get(SELECTION_MODE_CELL_DESC);
      if(cellSelectionModeAttribute != null)
      {
        // Like the resize mode, the cell selection mode travels as one of its display names.
        TableUtilities.setCellSelectionMode(table, (String)cellSelectionModeAttribute.getValue());
      }
    }

    // Stays null when there is no Format sub-set, and then no format below is touched.
    AttributeSet formatSet = null;
    if (formatAttribute != null)
    {
      formatSet = (AttributeSet) formatAttribute.getValue();
    }
    if(selection.hasCellSelection())
    {
    }

    if(formatSet != null)
    {
      Attribute columnBackAttribute = null;
      // Column and row backgrounds reach only the one active column or row. Without an active
      // selection these entries are ignored; the lookup inside the condition runs only after the
      // selection check passes.
      if(selection.hasActiveColumnSelection() && (columnBackAttribute = formatSet.get(COLUMN_BACKGROUND_DESC)) != null)
      {
        table.setColumnPaintFormat(selection.getActiveColumn(), (PaintFormat)columnBackAttribute.getValue());
      }
      Attribute rowBackAttribute = null;
      if(selection.hasActiveRowSelection() && (rowBackAttribute = formatSet.get(ROW_BACKGROUND_DESC)) != null)
      {
        table.setRowPaintFormat(selection.getActiveRow(), (PaintFormat)rowBackAttribute.getValue());
      }
      Attribute headerBackAttribute = null;
      // One header background serves both headers. The same value goes to the column and row
      // headers, which matches the readers, because they write only the column header's format.
      if ((headerBackAttribute = formatSet.get(HEADER_BACK_DESC)) != null)
      {
        PaintFormat paint = (PaintFormat) headerBackAttribute.getValue();
        table.setColumnHeaderPaintFormat(paint);
        table.setRowHeaderPaintFormat(paint);
      }
      // The selected header background is likewise shared by selected column and row headers.
      Attribute selColBackAttribute = formatSet.get(SEL_HEADER_BACK_DESC);
      if(selColBackAttribute != null)
      {
        PaintFormat paint = (PaintFormat) selColBackAttribute.getValue();
        table.setSelectedColumnHeaderPaintFormat(paint);
        table.setSelectedRowHeaderPaintFormat(paint);
      }
      // The header font is shared by both headers, as the readers write only the column header
      // font.
      Attribute headerFontAttribute = formatSet.get(HEADER_FONT_DESC);
      if (headerFontAttribute != null)
      {
        FontFormat fontFormat = (FontFormat)headerFontAttribute.getValue();
        table.setColumnHeaderFontFormat(fontFormat);
        table.setRowHeaderFontFormat(fontFormat);
      }
      Attribute gridlineAttribute = formatSet.get(GRIDLINE_DESC);
      if(gridlineAttribute != null)
      {
        table.setGridStrokeFormat((StrokeFormat)gridlineAttribute.getValue());
      }
      // The header border is shared by both headers, like the header paint and font.
      Attribute headerStrokeAttribute = formatSet.get(HEADER_STROKE_DESC);
      if (headerStrokeAttribute != null)
      {
        StrokeFormat format = (StrokeFormat) headerStrokeAttribute.getValue();
        table.setColumnHeaderStrokeFormat(format);
        table.setRowHeaderStrokeFormat(format);
      }
      Attribute tableBackgroundAttribute = formatSet.get(TABLE_BACKGROUND_DESC);
      if(tableBackgroundAttribute != null)
      {
        table.setBackgroundPaintFormat((PaintFormat)tableBackgroundAttribute.getValue());
      }
    }
  }

  /**
   * Applies selected cells, then selected columns and rows (both inside
   * applySelectedCellAttributes), then the table-wide settings. Cell entry names are therefore
   * computed against the headers and spans as they stand before the counts change.
   */
  public final void setAttributes(AttributeSet attributes)
  {
    applySelectedCellAttributes(attributes);
    applyAttributes(attributes);
  }

  /**
   * Builds the flat form: the Format sub-set holds format objects directly, and selected cells
   * copy their Border and Fill attributes. modelAttributes supplies only the Geometry sub-set. If
   * any factory call throws, the exception is dropped and the set is returned holding whatever was
   * added before it.
   */
  public final AttributeSet getAttributes(AttributeSet modelAttributes)
  {
    AttributeSet attributes = null;
    AttributeFactory factory = AttributeFactory.newInstance();
    attributes = factory.newAttributeSet();
    AttributeSet format = factory.newAttributeSet();
    try
    {
      // table and selection settings
      addTableAndSelectionAttributes(attributes, factory);

      // Only the column header getters are read here; the setters apply the same values to the row
      // headers as well.
      format.add(factory.newAttribute(HEADER_BACK_DESC, table.getColumnHeaderPaintFormat()));
      format.add(factory.newAttribute(SEL_HEADER_BACK_DESC, table.getSelectedColumnHeaderPaintFormat()));
      format.add(factory.newAttribute(HEADER_STROKE_DESC, table.getColumnHeaderStrokeFormat()));
      format.add(factory.newAttribute(HEADER_FONT_DESC, table.getColumnHeaderFontFormat()));
      format.add(factory.newAttribute(GRIDLINE_DESC, table.getGridStrokeFormat()));

      format.add(factory.newAttribute(TABLE_BACKGROUND_DESC, table.getBackgroundPaintFormat()));

      attributes.add(factory.newAttribute(FORMAT_ATTRIBUTESET_DESC, format));
      addGeometryAttributes(factory, attributes, modelAttributes);
      // false selects the flat form, so Border and Fill are taken from the composite's
      // Representation set.
      addSelectedCellAttributes(factory, attributes, false);
      addSelectedColumnsAndRows(factory, attributes);
    }
    catch (IllegalAttributeException e)   {}
    catch (IllegalNameException     ex)   {}
    catch (IllegalValueException    ex)   {}
    catch (ConstraintViolationException ex)   {}
    return attributes;
  }

  /**
   * Same layout as getAttributes, but each format goes through addSubSetAttribute, which adds a
   * plain entry plus a name+"SubSet" tree, and selected cells get Border and Fill as trees. This
   * is the form setAttributesTree expects. A throw is handled the same way: the set is returned
   * with what was added before it.
   */
  public final AttributeSet getAttributesTree(AttributeSet modelAttributes)
  {
    AttributeSet attributes = null;
    AttributeFactory factory = AttributeFactory.newInstance();
    attributes = factory.newAttributeSet();
    try
    {
      // table and selection settings
      addTableAndSelectionAttributes(attributes, factory);
      AttributeSet format = factory.newAttributeSet();

      addSubSetAttribute(factory, format, HEADER_BACK_DESC, table.getColumnHeaderPaintFormat());
      addSubSetAttribute(factory, format, SEL_HEADER_BACK_DESC, table.getSelectedColumnHeaderPaintFormat());
      addSubSetAttribute(factory, format, HEADER_FONT_DESC, table.getColumnHeaderFontFormat());
      addSubSetAttribute(factory, format, GRIDLINE_DESC, table.getGridStrokeFormat());
      addSubSetAttribute(factory, format, HEADER_STROKE_DESC, table.getColumnHeaderStrokeFormat());

      addSubSetAttribute(factory, format, TABLE_BACKGROUND_DESC, table.getBackgroundPaintFormat());

      attributes.add(factory.newAttribute(FORMAT_ATTRIBUTESET_DESC, format));
      addGeometryAttributes(factory, attributes, modelAttributes);
      // true makes selected cells carry Border and Fill as attribute trees.
      addSelectedCellAttributes(factory, attributes, true);
      addSelectedColumnsAndRows(factory, attributes);
    }
    catch (IllegalAttributeException      e)   {}
    catch (ConstraintViolationException ex)   {}
    catch (IllegalNameException ex)   {}
    catch (IllegalValueException ex)   {}

    return attributes;
  }

  /**
   * Order matters. applyAttributes first sets the plain format entries, and then cell, column and
   * row entries are applied. After that each SubSet tree is handed to PrimitiveAttributes together
   * with the format now on the table. A tree that yields null leaves that format unchanged.
   */
  public final void setAttributesTree(AttributeSet attributes)
  {
    applyAttributes(attributes);
    applySelectedCellAttributesTree(attributes);

    Attribute formatAttr = attributes.get(FORMAT_ATTRIBUTESET_DESC);
    if(formatAttr != null)
    {
      AttributeSet format = (AttributeSet)formatAttr.getValue();
      // The key is the display name plus "SubSet", e.g. 'Header BackgroundSubSet', the same key
      // addSubSetAttribute writes.
      Attribute headerAttr = format.get(HEADER_BACK_DESC + "SubSet");
      if(headerAttr != null)
      {
        // The current column header paint is passed along with the tree, and the result goes to
        // both headers, as in the flat path.
        PaintFormat headerBack = PrimitiveAttributes.createPaintFromAttributesTree(table.getColumnHeaderPaintFormat(), (AttributeSet)headerAttr.getValue());
        if(headerBack != null)
        {
          table.setColumnHeaderPaintFormat(headerBack);
          table.setRowHeaderPaintFormat(headerBack);
        }
      }
      headerAttr = format.get(SEL_HEADER_BACK_DESC + "SubSet");
      if (headerAttr != null)
      {
        PaintFormat headerBack = PrimitiveAttributes.createPaintFromAttributesTree(table.getSelectedColumnHeaderPaintFormat(), (AttributeSet)headerAttr.getValue());
        if (headerBack != null)
        {
          table.setSelectedColumnHeaderPaintFormat(headerBack);
          table.setSelectedRowHeaderPaintFormat(headerBack);
        }
      }

      // HEADER FONT
      Attribute fontAttribute = format.get(HEADER_FONT_DESC + "SubSet");
      if (fontAttribute != null)
      {
        // The font result is likewise applied to both headers, and only when it is not null.
        FontFormat font = PrimitiveAttributes.createFontFromAttributesTree(table.getColumnHeaderFontFormat(), (AttributeSet)fontAttribute.getValue());
        if(font != null)
        {
          table.setColumnHeaderFontFormat(font);
          table.setRowHeaderFontFormat(font);
        }
      }

      // GRIDLINE
      Attribute gridAttribute = format.get(GRIDLINE_DESC + "SubSet");
      if (gridAttribute != null)
      {
        StrokeFormat grid = PrimitiveAttributes.createStrokeFromAttributesTree(table.getGridStrokeFormat(), (AttributeSet)gridAttribute.getValue());
        if(grid != null)
        {
          table.setGridStrokeFormat(grid);
        }
      }

      // HEADER BORDER
      Attribute headerStrokeAttribute = format.get(HEADER_STROKE_DESC + "SubSet");
      if (headerStrokeAttribute != null)
      {
        // The header border result is shared by column and row headers, like the flat header
        // stroke.
        StrokeFormat stroke = PrimitiveAttributes.createStrokeFromAttributesTree(table.getColumnHeaderStrokeFormat(), (AttributeSet)headerStrokeAttribute.getValue());
        if(stroke != null)
        {
          table.setColumnHeaderStrokeFormat(stroke);
          table.setRowHeaderStrokeFormat(stroke);
        }
      }

      // TABLE BACKGROUND
      Attribute backAttribute = format.get(TABLE_BACKGROUND_DESC + "SubSet");
      if (backAttribute != null)
      {
        PaintFormat back = PrimitiveAttributes.createPaintFromAttributesTree(table.getBackgroundPaintFormat(), (AttributeSet)backAttribute.getValue());
        if(back != null)
        {
          table.setBackgroundPaintFormat(back);
        }
      }
    }
  }

  /**
   * Adds a pair only for a paint, font or stroke format: the format itself under name and its
   * attribute tree under name+"SubSet". A null format or any other Format type matches no branch.
   * Then neither entry is added, and the apply side finds no SubSet key for it.
   */
  private void addSubSetAttribute(AttributeFactory factory,
                                  AttributeSet sibling,
                                  String name,
                                  Format format)
  throws IllegalNameException,
         IllegalValueException,
         IllegalAttributeException,
         ConstraintViolationException
  {
    AttributeSet attSet = null;
    if (format instanceof PaintFormat)
    {
      attSet = PrimitiveAttributes.getPaintAttributesTree((PaintFormat)format, false);
    }
    else if (format instanceof FontFormat)
    {
      attSet = PrimitiveAttributes.getFontAttributesTree((FontFormat) format, false);
    }
    else if (format instanceof StrokeFormat)
    {
      attSet = PrimitiveAttributes.getStrokeAttributesTree((StrokeFormat) format, false);
    }
    if(attSet != null)
    {
      // The plain format goes in first and its tree second; applyAttributes reads the plain one by
      // name, and setAttributesTree reads the tree.
      sibling.add(factory.newAttribute(name, format));
      sibling.add(factory.newAttribute(name + "SubSet", attSet));
    }
  }

  /**
   * Writes the "Table (View)" and "Selection" sub-sets.
   */
  private void addTableAndSelectionAttributes(AttributeSet attributes, AttributeFactory factory)
    throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException
  {
    // table attributeset
    AttributeSet attributeSet = factory.newAttributeSet();

    // columns
    attributeSet.add(factory.newAttribute(COLUMN_DESC, new Integer(model.getColumnCount())));

    // rows
    attributeSet.add(factory.newAttribute(ROW_DESC, new Integer(model.getRowCount())));

    // column header height
    attributeSet.add(factory.newAttribute(COLUMN_HEADER_HEIGHT_DESC, new Integer(table.getColumnHeaderHeight())));

    // row header width
    attributeSet.add(factory.newAttribute(ROW_HEADER_WIDTH_DESC, new Integer(table.getRowHeaderWidth())));

    // column header visibility
    attributeSet.add(factory.newAttribute(SHOW_COLUMN_HEADER_DESC, table.isShowColumnHeaders() ? Boolean.TRUE : Boolean.FALSE));
    
    // row header visibility
    attributeSet.add(factory.newAttribute(SHOW_ROW_HEADER_DESC, table.isShowRowHeaders() ? Boolean.TRUE : Boolean.FALSE));
    
    // upper left cell visibility
    attributeSet.add(factory.newAttribute(SHOW_UPPER_LEFT_CELL_DESC, table.isUpperLeftCellVisible() ? Boolean.TRUE : Boolean.FALSE));

    // grid visibility
    attributeSet.add(factory.newAttribute(SHOW_GRID_DESC, table.isGridVisible() ? Boolean.TRUE : Boolean.FALSE));
    attributeSet.add(factory.newAttribute(RESIZE_GRID_DESC, table.isCellResizeEnabled() ? Boolean.TRUE : Boolean.FALSE));
    // The mode is stored by display name with resizeModeConstraint attached, which limits edits to
    // the four resize names.
    attributeSet.add(factory.newAttribute(RESIZE_MODE_DESC, TableUtilities.getCellResizeModeName(table), resizeModeConstraint));

    // The sub-set is added only after all its entries are in, so a throw above leaves the whole
    // Table (View) sub-set out of the result.
    attributes.add(factory.newAttribute(TABLE_ATTRIBUTESET_DESC, attributeSet));

    // A fresh set for the Selection sub-set; the table sub-set has already been added and keeps
    // its own object.
    attributeSet = factory.newAttributeSet();

    attributeSet.add(factory.newAttribute(COLUMN_SELECTION_DESC, table.isColumnSelectionEnabled() ? Boolean.TRUE : Boolean.FALSE));
    attributeSet.add(factory.newAttribute(ROW_SELECTION_DESC, table.isRowSelectionEnabled() ? Boolean.TRUE : Boolean.FALSE));
    attributeSet.add(factory.newAttribute(CELL_SELECTION_DESC, table.isCellSelectionEnabled() ? Boolean.TRUE : Boolean.FALSE));
    // The cell selection mode is stored by name with cellSelectionModeConstraint attached.
    attributeSet.add(factory.newAttribute(SELECTION_MODE_CELL_DESC, TableUtilities.getCellSelectionModeName(table), cellSelectionModeConstraint));

    attributes.add(factory.newAttribute(SELECTION_ATTRIBUTESET_DESC, attributeSet));
  }

  /**
   * Copies Text, Font, both alignments and WordWrap from the composite's "Label" sub-set into a
   * new set. It stores that set under the selected cell name and returns it, so the caller can
   * append Shadow, Border and Fill. The composite's attributes must contain a "Label" set. The
   * Attribute instances returned by get are added as they are.
   */
  private AttributeSet addLabelAttributes(AttributeFactory factory,
                                          AttributeSet  attributes,
                                          Composite composite,
                                          int column, int row)
    throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException
  {
    AttributeSet appearance = null;
    AttributeSet cellLabel = factory.newAttributeSet();
    AttributeSet attSet = composite.getAttributes();
    appearance = (AttributeSet)attSet.get("Label").getValue();
    
    cellLabel.add(appearance.get("Text"));
    cellLabel.add(appearance.get("Font"));
    cellLabel.add(appearance.get("HorizontalAlignment"));
    cellLabel.add(appearance.get("VerticalAlignment"));
    cellLabel.add(appearance.get("WordWrap"));
    attributes.add(factory.newAttribute(selectedCellName(row, column), cellLabel));
    return cellLabel;
  }

  /**
   * Returns false and adds nothing without a cell selection. Otherwise it scans every cell in
   * 1-based order, from 1 through the counts inclusive, and adds an entry for each selected,
   * non-null label composite.
   */
  private boolean addSelectedCellAttributes(AttributeFactory factory, 
                                            AttributeSet attributes, 
                                            boolean tree)
    throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException
  {
    if(!selection.hasCellSelection())
    {
      return false;
    }
    // selected cells
    CompositeTableModel model = table.getModel();
    // Both loops run from 1 through the count inclusive, with rows outside. A model with 3 columns
    // and 2 rows visits (1,1), (2,1), (3,1), then (1,2), (2,2), (3,2), as (column, row).
    for(int row = 1; row <= model.getRowCount(); ++row)
    {
      for(int col = 1; col <= model.getColumnCount(); ++col)
      {
        Composite composite = table.getModel().getCompositeAt(col, row);
        // Non-label composites and null are both rejected by instanceof, so every composite passed
        // on is a CompositeLabel.
        if(selection.cellSelected(col, row) && composite instanceof CompositeLabel)
        {
          AttributeSet label = addLabelAttributes(factory, attributes, composite, col, row);
          // The tree form stores Border and Fill as attribute trees built from the label's stroke
          // and paint. The flat form copies the composite's own "Border" and "Fill" from its
          // "Representation" set. Non-label composites are skipped above, so the casts to
          // CompositeLabel in the tree branch hold.
          if(tree)
          {
            AttributeSet attSet = composite.getAttributes();
            // Both forms take Shadow from the composite's Appearance set and put it into the same
            // cell set as the label entries.
            label.add(((AttributeSet)attSet.get("Appearance").getValue()).get("Shadow"));
            label.add(factory.newAttribute("Border",
                                           PrimitiveAttributes.getStrokeAttributesTree(((CompositeLabel)composite).getStroke(), false)));
            label.add(factory.newAttribute("Fill",
                                           PrimitiveAttributes.getPaintAttributesTree(((CompositeLabel)composite).getPaint(), false)));
          }
          else
          {
            AttributeSet attSet = composite.getAttributes();
            label.add(((AttributeSet)attSet.get("Appearance").getValue()).get("Shadow"));
            // In the flat form Border and Fill are the composite's own attributes from its
            // Representation set, added unchanged.
            attSet = (AttributeSet)attSet.get("Representation").getValue();
            label.add(attSet.get("Border"));
            label.add(attSet.get("Fill"));
          }
        }
      }
    }
    // Returns true whenever a cell selection exists, even if no selected cell held a label.
    return true;
  }

  /**
   * Builds the key from header texts, column first, e.g. 'Selected Cell [B, 3]'. A span appends
   * the header texts of its last cell. For column 2, row 3 with column span 2 and row span 1, the
   * end column is 2+2-1=3 and the end row is 3+1-1=3, so with headers B, C and 3 the key becomes
   * 'Selected Cell [B, 3]-[C, 3]'. Parameters come row first, then column.
   */
  private String selectedCellName(int row, int col)
  {
    String rowStr = rowHeaderText(row);
    String columnStr = columnHeaderText(col);

    String ret = SELECTED_CELL_ATTRIBUTESET_DESC + " [" + columnStr + ", " + rowStr + "]";
    // Spans are read at call time, so a cell whose span changes gets a different key.
    int colSpan = table.getModel().getColumnSpan(col, row);
    int rowSpan = table.getModel().getRowSpan(col, row);
    // Either span above 1 adds the end part; a 1x1 cell keeps the short form.
    if((rowSpan > 1 || colSpan > 1))
    {
      rowStr = rowHeaderText(row+rowSpan-1);
      columnStr = columnHeaderText(col+colSpan-1);
      ret += "-[" + columnStr + ", " + rowStr + "]";
    }
    return ret;
  }

  /**
   * A null header becomes the empty string, so a cell in a row without a header still gets a key,
   * e.g. 'Selected Cell [B, ]'.
   */
  private String rowHeaderText(int row)
  {
    Object obj = table.getModel().getRowHeader(row);
    String rowStr = "";
    if(obj != null)
    {
      rowStr = obj.toString();
    }
    return rowStr;
  }

  private String columnHeaderText(int col)
  {
    Object obj = table.getModel().getColumnHeader(col);
    String columnStr = "";
    if(obj != null)
    {
      columnStr = obj.toString();
    }
    return columnStr;
  }

  /**
   * For each selected column and row, adds the element's own attributes plus its current size and
   * header text, under a name made from the header. The element and its width or height are looked
   * up by position, and selection and header by getMapping(), because the two indices can differ.
   */
  private boolean addSelectedColumnsAndRows(AttributeFactory factory, AttributeSet attributes)
    throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException
  {
    // selected columns: elements and widths go by position, selection and headers by the
    // position's model index
    for(int position = 1; position <= model.getColumnCount(); ++position)
    {
      TableElement column = table.getTableColumn(position);
      int columnNum = column.getMapping();
      if(selection.columnSelected(columnNum))
      {
        AttributeSet columnAttributes = column.getAttributes(2);
        columnAttributes.add(factory.newAttribute("Width", new Integer(table.getColumnWidth(position))));
        Object obj = model.getColumnHeader(columnNum);
        // A null header is stored as empty text and yields the name 'Selected Column []'.
        if(obj == null) obj = "";
        columnAttributes.add(factory.newAttribute(COLUMN_HEADER_DESC, obj));
        // The entry name depends only on the header text; applySelectedColumnAndRowAttributes
        // computes the same name to find it.
        attributes.add(factory.newAttribute(selectedColumnName(obj), columnAttributes));
      }
    }

    // selected rows
    for(int position = 1; position <= model.getRowCount(); ++position)
    {
      TableElement row = table.getTableRow(position);
      int rowNum = row.getMapping();
      if(selection.rowSelected(rowNum))
      {
        AttributeSet rowAttributes = row.getAttributes(4);
        // The height is read by position, like the column width above.
        rowAttributes.add(factory.newAttribute("Height", new Integer(table.getRowHeight(position))));
        Object obj = model.getRowHeader(rowNum);
        if(obj == null) obj = "";
        rowAttributes.add(factory.newAttribute(ROW_HEADER_DESC, obj));
        attributes.add(factory.newAttribute(selectedRowName(obj), rowAttributes));
      }
    }
    
    // Reports whether an active column or row selection exists, regardless of which entries the
    // loops added.
    if(selection.hasActiveColumnSelection() || selection.hasActiveRowSelection())
    {
      return true;
    }
    return false;
  }

  /**
   * Copies a Geometry sub-set from modelAttributes into the result; without one, nothing is added.
   */
  private void addGeometryAttributes(AttributeFactory factory, AttributeSet attributes, AttributeSet modelAttributes)
    throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException
  {
    // geometry attributeset
    Attribute attribute = modelAttributes.get("Geometry");
    if(attribute != null)
    {
      AttributeSet geometrySet = (AttributeSet)attribute.getValue();
      AttributeSet attributeSet = factory.newAttributeSet();

      // origin x
      attributeSet.add(geometrySet.get("X"));

      // origin y
      attributeSet.add(geometrySet.get("Y"));

      // width
      attributeSet.add(geometrySet.get("Width"));

      // height
      attributeSet.add(geometrySet.get("Height"));

      // foldable
      try
      {
        // Foldable and the two minimum sizes share one try. If adding one throws
        // IllegalAttributeException, the rest of these three are skipped, while X, Y, Width and
        // Height are kept and Geometry is still added.
        attributeSet.add(geometrySet.get("Foldable"));

        // minimum width
        attributeSet.add(geometrySet.get("MinimumWidth"));

        // minimum height
        attributeSet.add(geometrySet.get("MinimumHeight"));
      }
      catch (IllegalAttributeException e) { }
      attributes.add(factory.newAttribute("Geometry", attributeSet));
    }
  }
  /**
   * The caller must pass a CompositeLabel. Text, Font, both alignments, WordWrap and Shadow are
   * each applied only when present, and alignment values are names converted by
   * PrimitiveAttributes.alignmentToConstant.
   */
  private void applyLabelAttributes(AttributeSet attributes, Composite composite)
  {
    CompositeLabel cell = (CompositeLabel) composite;
    Attribute attribute = attributes.get("Text");
    if (attribute != null)
    {
      cell.setText((String)attribute.getValue());
    }
    attribute = attributes.get("Font");
    if (attribute != null)
    {
      cell.setFont((FontFormat)attribute.getValue());
    }
    attribute = attributes.get("HorizontalAlignment");
    if(attribute != null)
    {
      cell.setHorizontalAlignment(PrimitiveAttributes.alignmentToConstant((String)attribute.getValue()));
    }
    attribute = attributes.get("VerticalAlignment");
    if (attribute != null)
    {
      cell.setVerticalAlignment(PrimitiveAttributes.alignmentToConstant((String)attribute.getValue()));
    }
    attribute = attributes.get("WordWrap");
    if (attribute != null)
    {
      cell.enableWordWrap(((Boolean)attribute.getValue()).booleanValue());
    }
    attribute = attributes.get("Shadow");
    if (attribute != null)
    {
      cell.setShadowVisible(((Boolean)attribute.getValue()).booleanValue());
    }
  }

  /**
   * Walks the selected cells list rather than the grid and recomputes each cell's key from current
   * headers and spans. It applies the flat entry when one is found; Border and Fill here are
   * format objects set directly. Selected columns and rows are applied afterwards, whether or not
   * a cell selection exists.
   */
  private void applySelectedCellAttributes(AttributeSet attributes)
  {
    // cells
    if(selection.hasCellSelection())
    {
      List cellSelection  = selection.selectedCells;
      for(int i = 0; i < cellSelection.size(); i++)
      {
        SelectionItems.TableCell cell = (SelectionItems.TableCell) cellSelection.get(i);
        Composite composite = table.getModel().getCompositeAt(cell.column, cell.row);
        if(composite != null && composite instanceof CompositeLabel)
        {
          // The key must match the one getAttributes wrote. If headers or spans have changed since
          // then, no entry is found and the cell stays as it is.
          Attribute cellAttribute = attributes.get(selectedCellName(cell.row, cell.column));
          if(cellAttribute != null)
          {
            CompositeLabel cellLabel = (CompositeLabel)composite;
            AttributeSet labelSet = (AttributeSet) cellAttribute.getValue();
            applyLabelAttributes(labelSet, composite);
            Attribute bAttribute = null;
            if ((bAttribute = labelSet.get("Border")) != null)
            {
              cellLabel.setStroke((StrokeFormat)bAttribute.getValue());
            }
            if ((bAttribute = labelSet.get("Fill")) != null)
            {
              cellLabel.setPaint((PaintFormat)bAttribute.getValue());
            }
          }
        }
      }
    }
    applySelectedColumnAndRowAttributes(attributes);
  }

  /**
   * Same walk as applySelectedCellAttributes, but Border and Fill hold attribute trees. Each tree
   * is passed along with the label's current stroke or paint, and a null result keeps the current
   * one.
   */
  private void applySelectedCellAttributesTree(AttributeSet attributes)
  {
    // cells
    if(selection.hasCellSelection())
    {
      List cellSelection  = selection.selectedCells;
      for(int i = 0; i < cellSelection.size(); i++)
      {
        SelectionItems.TableCell cell = (SelectionItems.TableCell)cellSelection.get(i);
        Composite composite = table.getModel().getCompositeAt(cell.column, cell.row);
        if(composite != null && composite instanceof CompositeLabel)
        {
          Attribute cellAttribute = attributes.get(selectedCellName(cell.row, cell.column));
          if(cellAttribute != null)
          {
            CompositeLabel label = (CompositeLabel)composite;
            AttributeSet cellSet = (AttributeSet)cellAttribute.getValue();
            applyLabelAttributes(cellSet, composite);
            Attribute bAttribute = null;
            if ((bAttribute = cellSet.get("Border")) != null)
            {
              StrokeFormat stroke = PrimitiveAttributes.createStrokeFromAttributesTree(label.getStroke(), (AttributeSet)bAttribute.getValue());
              if(stroke != null)
              {
                label.setStroke(stroke);
              }
            }
            if ((bAttribute = cellSet.get("Fill")) != null)
            {
              PaintFormat paint = PrimitiveAttributes.createPaintFromAttributesTree(label.getPaint(), (AttributeSet)bAttribute.getValue());
              if(paint != null)
              {
                label.setPaint(paint);
              }
            }
          }
        }
      }
    }
    applySelectedColumnAndRowAttributes(attributes);
  }

  /**
   * Finds each selected column and row by the same header-based name the reader used and hands the
   * whole stored set to the element's setAttributes. Elements are taken by position, while
   * selection and header use the mapped model index.
   */
  private void applySelectedColumnAndRowAttributes(AttributeSet attributes)
  {
    // columns: elements go by position, selection and headers by the position's model index
    for(int position = 1; position <= model.getColumnCount(); ++position)
    {
      TableElement column = table.getTableColumn(position);
      int columnNum = column.getMapping();
      // Unselected columns are skipped before any header lookup, so entries for them are never
      // read.
      if(!selection.columnSelected(columnNum)) continue;
      Object obj = model.getColumnHeader(columnNum);
      if(obj == null) obj = "";
      Attribute columnAttribute = attributes.get(selectedColumnName(obj));
      if(columnAttribute != null)
      {
        AttributeSet columnSet = (AttributeSet) columnAttribute.getValue();
        column.setAttributes(columnSet);
      }
    }
    
    // rows
    for(int position = 1; position <= model.getRowCount(); ++position)
    {
      TableElement row = table.getTableRow(position);
      int rowNum = row.getMapping();
      if(!selection.rowSelected(rowNum)) continue;
      Object obj = model.getRowHeader(rowNum);
      if(obj == null) obj = "";
      Attribute rowAttribute = attributes.get(selectedRowName(obj));
      if(rowAttribute != null)
      {
        AttributeSet rowSet = (AttributeSet) rowAttribute.getValue();
        row.setAttributes(rowSet);
      }
    }
  }

  /**
   * String concatenation calls toString on the header object, so header 'A' gives 'Selected Column
   * [A]'.
   */
  private String selectedColumnName(Object columnObject)
  {
    return SELECTED_COLUMN_DESC + " [" + columnObject + "]";
  }

  /**
   * Row names follow the column pattern, e.g. header 5 gives 'Selected Row [5]'.
   */
  private String selectedRowName(Object rowObject)
  {
    return SELECTED_ROW_DESC + " [" + rowObject + "]";
  }
}
