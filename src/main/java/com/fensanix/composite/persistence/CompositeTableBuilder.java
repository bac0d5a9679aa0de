/*
 * Rebuilds a composite table from an attribute list in the shape CompositeTableSerializer writes.
 * build first creates the table in the coordinate system read from the list. It then applies
 * composite, geometry, style, fold-state, view and format attributes, then per-column and per-row
 * settings, and finally places the cell composites into the table's model. The table under
 * construction is held in a field so the row and column step can reach it, which means that step
 * works only after build has created the table. The Class objects passed to BuilderUtilities
 * lookups are looked up lazily and cached in static fields.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.TableElement;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;

import java.util.Iterator;

public class CompositeTableBuilder extends CompositeBuilder {

  /**
   * Table made by the most recent build call; setColumnAndRowAttributes reads it, so a second
   * build on the same builder replaces it.
   */
  private CompositeTable compositeTable;
  /**
   * Cached Class objects, filled on first use through classForName and passed to BuilderUtilities
   * as the expected type of a looked-up value.
   */
  static Class attributeSetClass;
  static Class stringClass;

  /**
   * The column and row step and the cell step run after the table exists and loop over the counts
   * its model reports at that point.
   */
  public Object build(AttributeList list) throws BuildException {
    CoordinateSystem cs =
        CoordinateSystemUtilities.createCoordinateSystem(list, "CoordinateSystem");
    compositeTable = CompositeFactory.newInstance().newCompositeTable(cs);
    setCompositeAttributes(compositeTable, list);
    setGeometryAttributes(compositeTable, list);
    setStyleAttributes(compositeTable, list);
    setGroupAttributes(compositeTable, list);
    setTableAttributes(compositeTable, list);
    setFormatAttributes(compositeTable, list);
    setColumnAndRowAttributes(list);
    setCellComposites(compositeTable.getModel(), list);
    return compositeTable;
  }

  /**
   * Switches the cell resize mode to 4 while widths and heights are applied, then puts the
   * previous mode back at the end.
   */
  private void setColumnAndRowAttributes(AttributeList list) throws BuildException {
    int oldViewMode = compositeTable.getCellResizeMode();
    compositeTable.setCellResizeMode(4);
    // Indices are 1-based: for a model with 3 columns the keys TableColumn1, TableColumn2 and
    // TableColumn3 are looked up, and a missing key yields null and leaves that column as it is.
    for (int i = 1; i <= compositeTable.getModel().getColumnCount(); i++) {
      AttributeSet attSet =
          (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(
              list,
              CompositeTableSerializer.TABLE_COLUMN + Integer.toString(i),
              attributeSetClass == null
                  ? (attributeSetClass =
                      classForName("com.fensanix.generic.attribute.AttributeSet"))
                  : attributeSetClass);
      if (attSet != null) {
        TableElement element = compositeTable.getTableColumn(i);
        // The whole stored set goes onto the column element first; Width and Column Header are
        // then also pushed to the table and model, and Width must hold an Integer or the cast
        // fails.
        element.setAttributes(attSet);
        Attribute att = attSet.get("Width");
        if (att != null) {
          compositeTable.setColumnWidth(i, ((Integer) att.getValue()).intValue());
        }
        att = attSet.get("Column Header");
        if (att != null) {
          compositeTable.getModel().setColumnHeader(att.getValue(), i);
        }
      }
    }
    // Same pattern for rows, with keys TableRow1 to TableRowN and the entries Height and Row
    // Header.
    for (int i = 1; i <= compositeTable.getModel().getRowCount(); i++) {
      AttributeSet attSet =
          (AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(
              list,
              CompositeTableSerializer.TABLE_ROW + Integer.toString(i),
              attributeSetClass == null
                  ? (attributeSetClass =
                      classForName("com.fensanix.generic.attribute.AttributeSet"))
                  : attributeSetClass);
      if (attSet != null) {
        TableElement element = compositeTable.getTableRow(i);
        element.setAttributes(attSet);
        Attribute att = attSet.get("Height");
        if (att != null) {
          compositeTable.setRowHeight(i, ((Integer) att.getValue()).intValue());
        }
        att = attSet.get("Row Header");
        if (att != null) {
          int index = i;
          compositeTable.getModel().setRowHeader(att.getValue(), index);
        }
      }
    }
    compositeTable.setCellResizeMode(oldViewMode);
  }

  /**
   * Event type 32768 is disabled while the stored view set is applied and re-enabled afterwards.
   * Only the first Attributes entry is used, and with none the table's attributes are left alone.
   */
  private void setTableAttributes(CompositeTable table, AttributeList list) {
    table.disableEvents(32768);
    Iterator i = list.get(CompositeTableSerializer.CUSTOM_ATT_NAME);
    if (i.hasNext()) {
      table.setAttributes((AttributeSet) ((Attribute) i.next()).getValue());
    }
    table.enableEvents(32768);
  }

  /**
   * Each key holds a format ID that FormatIDMap resolves; missing keys leave the current format
   * unchanged.
   */
  private void setFormatAttributes(CompositeTable table, AttributeList list) {
    Iterator i = list.get("Format");
    if (i.hasNext()) {
      AttributeSet formatAtts = (AttributeSet) ((Attribute) i.next()).getValue();
      Attribute att = formatAtts.get("Header Background");
      if (att != null) {
        // The same header format goes to both column and row headers, since the serializer stores
        // only the column header values.
        PaintFormat pf =
            (PaintFormat) FormatIDMap.getFormat((String) att.getValue());
        table.setColumnHeaderPaintFormat(pf);
        table.setRowHeaderPaintFormat(pf);
      }
      att = formatAtts.get("Selected Header Background");
      if (att != null) {
        PaintFormat pf =
            (PaintFormat) FormatIDMap.getFormat((String) att.getValue());
        table.setSelectedColumnHeaderPaintFormat(pf);
        table.setSelectedRowHeaderPaintFormat(pf);
      }
      att = formatAtts.get("Header Font");
      if (att != null) {
        FontFormat ff =
            (FontFormat) FormatIDMap.getFormat((String) att.getValue());
        table.setColumnHeaderFontFormat(ff);
        table.setRowHeaderFontFormat(ff);
      }
      att = formatAtts.get("Header Border");
      if (att != null) {
        StrokeFormat sf =
            (StrokeFormat) FormatIDMap.getFormat((String) att.getValue());
        table.setColumnHeaderStrokeFormat(sf);
        table.setRowHeaderStrokeFormat(sf);
      }
      att = formatAtts.get("Table Background");
      if (att != null) {
        table.setBackgroundPaintFormat((PaintFormat) FormatIDMap.getFormat(
            (String) att.getValue()));
      }
      att = formatAtts.get("Gridline");
      if (att != null) {
        table.setGridStrokeFormat(
            (StrokeFormat) FormatIDMap.getFormat((String) att.getValue()));
      }
    }
  }

  /**
   * Resizing is forced on while fold-state sizes are set, and the finally block turns it back off
   * if it was off, even when reading a size throws.
   */
  protected void setGroupAttributes(CompositeTable table, AttributeList list)
      throws BuildException {
    table.setFoldable(readFlagMayBeNull(
        list, "IsFoldable", false));
    boolean isResizable = table.isResizable();
    table.setResizable(true);
    try {
      // With no Folded entry the size defaults to 500 by 500, so fold state 1 is given a size in
      // every case.
      Size foldSize = getSizeMayBeNull(list,
          "Folded", new Size(500, 500));
      table.setFoldStateSize(1, foldSize);
      if (foldSize != null) {
        table.setFoldStateSize(1, foldSize);
      }
      Size unfoldSize = getSizeMayBeNull(list,
          "Unfolded");
      // With no Unfolded entry the size of fold state 2 is left unchanged.
      if (unfoldSize != null) {
        table.setFoldStateSize(2, unfoldSize);
      }
    } finally {
      if (!isResizable) {
        table.setResizable(isResizable);
      }
    }
    String cursor =
        (String) BuilderUtilities.getAttributeValueMayBeNull(
            list,
            "ButtonCursor",
            stringClass == null
                ? (stringClass =
                    classForName("java.lang.String"))
                : stringClass);
    if (cursor != null) {
      // The stored cursor name is converted back to a cursor constant, mirroring cursor2String in
      // the serializer.
      table.setFoldStateButtonCursor(
          GraphicConstantsTextConversions.cursor2Constant(cursor));
    }
    String foldedGeometry =
        (String) BuilderUtilities.getAttributeValueMayBeNull(
            list,
            "FoldedGeometry",
            stringClass == null
                ? (stringClass =
                    classForName("java.lang.String"))
                : stringClass);
    if (foldedGeometry != null) {
      table.setFoldedGeometry(foldedGeometry);
    }
    String foldedStyle =
        (String) BuilderUtilities.getAttributeValueMayBeNull(
            list,
            "FoldedStyle",
            stringClass == null
                ? (stringClass =
                    classForName("java.lang.String"))
                : stringClass);
    if (foldedStyle != null) {
      table.setFoldedStyle(foldedStyle);
    }
    // Set last, after the sizes: IsFolded true selects state 1, and false or absent selects state
    // 2.
    table.setFoldState(
        readFlagMayBeNull(list, "IsFolded", false) ?
        1 : 2);
  }

  /**
   * Expects a Cells entry whose value is a list of Cell entries. Each Cell entry carries Column,
   * Row, ColSpan and RowSpan integers plus one nested composite list.
   */
  private void setCellComposites(CompositeTableModel model, AttributeList list) {
    Iterator cellIter = ((AttributeList) AttributeOperations.getFirstValueInList(
        list, CompositeTableSerializer.COMPOSITETABLECELLS)).
        get(CompositeTableSerializer.COMPOSITETABLECELL);
    while (cellIter.hasNext()) {
      Attribute cellAtt = (Attribute) cellIter.next();
      AttributeList atts = (AttributeList) cellAtt.getValue();
      int col = ((Integer) AttributeOperations.getFirstValueInList(atts,
          CompositeTableSerializer.COMPOSITETABLECOLUMN)).intValue();
      int row = ((Integer) AttributeOperations.getFirstValueInList(atts,
          CompositeTableSerializer.COMPOSITETABLEROW)).intValue();
      int colspan = ((Integer) AttributeOperations.getFirstValueInList(atts,
          CompositeTableSerializer.COMPOSITETABLECOLUMNSPAN)).intValue();
      int rowspan = ((Integer) AttributeOperations.getFirstValueInList(atts,
          CompositeTableSerializer.COMPOSITETABLEROWSPAN)).intValue();
      Composite c = createCellComposite(atts);
      // A cell whose composite could not be built is skipped, and any exception from
      // setCompositeAt is ignored, so the remaining cells are still placed.
      if (c != null) {
        try {
          model.setCompositeAt(col, row, colspan, rowspan, c);
        } catch (Exception ex) {
        }
      }
    }
  }

  /**
   * Scans the cell's entries in order and builds from the first one named CompositeGroup,
   * CompositeLabel or Composite with the matching builder. For example, entries Column, Row,
   * ColSpan, RowSpan, CompositeLabel yield a label. It returns null when no such entry exists or
   * when building throws.
   */
  private Composite createCellComposite(AttributeList col) {
    Composite cell = null;
    try {
      Iterator i = col.iterator();
      while (i.hasNext()) {
        Attribute att = (Attribute) i.next();
        if (att.getName().equals("CompositeGroup")) {
          CompositeGroupBuilder builder = new CompositeGroupBuilder();
          return (Composite) builder.build((AttributeList) att.getValue());
        } else if (att.getName().equals("CompositeLabel")) {
          CompositeLabelBuilder builder = new CompositeLabelBuilder();
          return (Composite) builder.build((AttributeList) att.getValue());
        } else if (att.getName().equals("Composite")) {
          CompositeBuilder builder = new CompositeBuilder();
          return (Composite) builder.build((AttributeList) att.getValue());
        }
      }
    } catch (Exception ex) {
    }
    return cell;
  }

  /**
   * The stored string, in the form getSizeAttribute writes such as "120, 80", is split by
   * CompositeConstants.getComponents into the Size components. An absent entry returns
   * defaultValue.
   */
  protected Size getSizeMayBeNull(
      AttributeList subAttributeList, String labelName, Size defaultValue)
      throws BuildException {
    String value =
        (String) BuilderUtilities.getAttributeValueMayBeNull(
            subAttributeList,
            labelName,
            stringClass == null
                ? (stringClass =
                    classForName("java.lang.String"))
                : stringClass);
    if (value != null) {
      return new Size(
          CompositeConstants.getComponents(value));
    } else {
      return defaultValue;
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so the inline cache
   * expressions need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
