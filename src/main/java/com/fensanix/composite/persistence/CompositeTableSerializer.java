/*
 * Turns a CompositeTable into an attribute list that CompositeTableBuilder can read back.
 * serialize appends the base composite attributes and fold-state attributes first. It then adds a
 * copy of the view and selection attributes, the header, background and gridline format IDs, one
 * TableColumnN or TableRowN set per column and row, and a Cells list. Each entry in the Cells list
 * holds a composite's position, spans and nested serialized form. The table and its model are
 * captured by the constructor, and serialize reads their state at the time it is called.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.Size;

import java.util.Iterator;
import java.util.List;

public class CompositeTableSerializer extends CompositeSerializer {

  /**
   * Key names shared with CompositeTableBuilder; each must match the name the builder looks up.
   */
  public static final String COMPOSITETABLECELL = "Cell";

  public static final String COMPOSITETABLECELLS = "Cells";

  static final String COMPOSITETABLEROW = "Row";

  static final String COMPOSITETABLEROWSPAN = "RowSpan";

  static final String COMPOSITETABLECOLUMNSPAN = "ColSpan";

  static final String COMPOSITETABLECOLUMN = "Column";

  static final String TABLE_COLUMN = "TableColumn";

  static final String TABLE_ROW = "TableRow";

  static final String CUSTOM_ATT_NAME = "Attributes";

  static final String ROW_HEIGHT_PREFIX = "rowheight";

  static final String COL_WIDTH_PREFIX = "colwidth";

  private CompositeTableModel model;
  private CompositeTable table;
  private AttributeFactory attributeFactory;

  /**
   * The model is fetched from the table once here and reused by every serialize call.
   */
  public CompositeTableSerializer(CompositeTable table) {
    super(table);
    this.table = table;
    this.model = this.table.getModel();
    attributeFactory = AttributeFactory.newInstance();
  }

  /**
   * Errors raised after the group attributes are reported as a SerializeException, so no partial
   * list is returned.
   */
  public AttributeList serialize() throws SerializeException {
    // Entries are appended in this order. The builder finds them by name, except for the cell
    // step, which reads the first Cells entry.
    AttributeList compositeTableList = null;
    AttributeFactory factory = AttributeFactory.newInstance();
    compositeTableList = factory.newAttributeList();
    addCompositeAttributes(compositeTableList);
    addCompositeGroupAttributes(compositeTableList);
    try {
      addViewAttributes(compositeTableList);
      addFormatAttributes(compositeTableList);
      addRowAndColumnAttributes(compositeTableList, factory);
      addCellAttributes(compositeTableList);
    } catch (AttributeException ex) {
      throw new SerializeException("error while serializing");
    } catch (ConstraintViolationException ex) {
      throw new SerializeException("error while serializing");
    }
    return compositeTableList;
  }

  /**
   * Clones the Table (View) and Selection attributes into a new set stored under Attributes, which
   * the builder's setTableAttributes applies. If cloning is not supported, that attribute is left
   * out of the set.
   */
  private void addViewAttributes(AttributeList list)
      throws IllegalNameException, IllegalAttributeException,
      ConstraintViolationException, IllegalValueException {
    AttributeSet atts = table.getAttributes();
    Attribute att = atts.get("Table (View)");
    AttributeSet viewCopy = attributeFactory.newAttributeSet();
    try {
      viewCopy.add((Attribute) att.clone());
    } catch (CloneNotSupportedException ex) {
    }
    att = atts.get("Selection");
    try {
      viewCopy.add((Attribute) att.clone());
    } catch (CloneNotSupportedException ex) {
    }
    list.add(attributeFactory.newAttribute(
        CUSTOM_ATT_NAME, viewCopy));
  }

  /**
   * Only the column header formats are written; when reading, the builder applies them to the row
   * headers as well.
   */
  private void addFormatAttributes(AttributeList list)
      throws AttributeException, ConstraintViolationException {
    AttributeSet atts = attributeFactory.newAttributeSet();
    CompositeConstants.addFormat(atts,
        "Header Background", table.getColumnHeaderPaintFormat());
    CompositeConstants.addFormat(atts,
        "Selected Header Background",
        table.getSelectedColumnHeaderPaintFormat());
    CompositeConstants.addFormat(atts,
        "Header Font", table.getColumnHeaderFontFormat());
    CompositeConstants.addFormat(atts,
        "Header Border", table.getColumnHeaderStrokeFormat());
    CompositeConstants.addFormat(atts,
        "Table Background", table.getBackgroundPaintFormat());
    CompositeConstants.addFormat(atts,
        "Gridline", table.getGridStrokeFormat());
    list.add(attributeFactory.newAttribute(
        "Format", atts));
  }

  /**
   * The Cells entry is added before it is filled, so it is present even when the model holds no
   * composites.
   */
  private void addCellAttributes(AttributeList list) throws
      IllegalAttributeException, ConstraintViolationException,
      IllegalValueException,
      IllegalNameException, SerializeException {
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeList cellListList = factory.newAttributeList();
    list.add(factory.newAttribute(
        COMPOSITETABLECELLS, cellListList));
    List composites = model.getComposites();
    Iterator i = composites.iterator();
    while (i.hasNext()) {
      Composite composite = (Composite) i.next();
      // Composites for which the model reports no position are not written.
      int[] cell = model.getPosition(composite);
      if (cell != null) {
        AttributeList cellList = factory.newAttributeList();
        cellListList.add(factory.newAttribute(COMPOSITETABLECELL, cellList));
        // For a composite at position {2, 3} spanning 2 columns and 1 row, this writes Column 2,
        // Row 3, ColSpan 2 and RowSpan 1.
        cellList.add(factory.newAttribute(
            COMPOSITETABLECOLUMN, new Integer(cell[0])));
        cellList.add(factory.newAttribute(
            COMPOSITETABLEROW, new Integer(cell[1])));
        cellList.add(factory.newAttribute(
            COMPOSITETABLECOLUMNSPAN,
            new Integer(model.getColumnSpan(cell[0], cell[1]))));
        // rowspan
        cellList.add(factory.newAttribute(
            COMPOSITETABLEROWSPAN,
            new Integer(model.getRowSpan(cell[0], cell[1]))));
        // create composite data from composite
        AttributeList data = null;
        String name = "UNKNOWNCOMPOSITE";
        CompositeSerializer serializer = null;
        // The entry name written here selects the builder used for this cell when it is read back.
        // Groups are tested before labels, and anything else falls to the plain
        // CompositeSerializer.
        if (composite instanceof CompositeGroup) {
          name = "CompositeGroup";
          serializer =
              CompositeConstants.getSerializer((CompositeGroup) composite);
        } else if (composite instanceof CompositeLabel) {
          name = "CompositeLabel";
          serializer =
              CompositeConstants.getSerializer(composite);
        } else {
          serializer = new CompositeSerializer(composite);
          name = "Composite";
        }
        // A failure in the nested serializer propagates as its SerializeException.
        data = serializer.serialize();
        cellList.add(CompositeConstants.makeAttribute(name, data));
      }
    }
  }

  private void addRowAndColumnAttributes(
      AttributeList list, AttributeFactory factory) throws
      IllegalAttributeException, IllegalNameException, IllegalValueException,
      ConstraintViolationException {
    // The loop counts from 0, but table and model columns are 1-based, hence i + 1; 3 columns give
    // TableColumn1 to TableColumn3.
    for (int i = 0; i < model.getColumnCount(); i++) {
      AttributeSet cAtts =
          table.getTableColumn(i + 1).getAttributes(2);
      cAtts.add(factory.newAttribute(
          "Width", new Integer(table.getColumnWidth(i + 1))));
      cAtts.add(factory.newAttribute(
          "Column Header", model.getColumnHeader(i + 1)));
      list.add(factory.newAttribute(TABLE_COLUMN + Integer.toString(i + 1),
          cAtts));
    }
    for (int i = 0; i < model.getRowCount(); i++) {
      // Rows take getAttributes(4) where columns take getAttributes(2), and each row set adds
      // Height and Row Header.
      AttributeSet cAtts =
          table.getTableRow(i+1).getAttributes(4);
      cAtts.add(factory.newAttribute(
          "Height", new Integer(table.getRowHeight(i+1))));
      cAtts.add(factory.newAttribute(
          "Row Header", model.getRowHeader(i+1)));
      list.add(factory.newAttribute(TABLE_ROW + Integer.toString(i + 1),
          cAtts));
    }
  }

  protected void addCompositeGroupAttributes(AttributeList list)
      throws SerializeException {
    try {
      addFoldStateAttributes(list);
    } catch (AttributeException ex) {
      throw new SerializeException("error while serializing");
    } catch (ConstraintViolationException ex) {
      throw new SerializeException("error while serializing");
    }
  }

  /**
   * IsFolded is true only when the fold state is 1, which matches the builder mapping true back to
   * state 1. Both fold-state sizes go through getSizeAttribute, which throws for a null or empty
   * size.
   */
  protected void addFoldStateAttributes(AttributeList list)
      throws AttributeException, ConstraintViolationException {
    addFlag(list, "IsFoldable",
        table.isFoldable());
    addFlag(list, "IsFolded",
        table.getFoldState() == 1);
    list.add(getSizeAttribute(
        "Folded", table.getFoldStateSize(1)));
    list.add(getSizeAttribute(
        "Unfolded",
        table.getFoldStateSize(2)));
    list.add(CompositeConstants.makeAttribute(
        "ButtonCursor",
        GraphicConstantsTextConversions.cursor2String(
            table.getFoldStateButtonCursor())));
    // FoldedGeometry and FoldedStyle are omitted when null, and the builder then leaves them
    // unset.
    String geo = table.getFoldedGeometry();
    if (geo != null) {
      list.add(CompositeConstants.makeAttribute(
          "FoldedGeometry", geo));
    }
    String fStyle = table.getFoldedStyle();
    if (fStyle != null) {
      list.add(CompositeConstants.makeAttribute(
          "FoldedStyle", fStyle));
    }
  }

  /**
   * Joins the size's extensions with ", ": {120, 80} gives "120, 80" and {50} gives "50". A null
   * size, null array or empty array throws InvalidArgumentException.
   */
  protected Attribute getSizeAttribute(String name, Size size)
      throws ConstraintViolationException, AttributeException {
    if ((size == null) || (size.extensions == null) || (size.extensions.length == 0)) {
      throw new InvalidArgumentException(
          "<<null>> is not allowed as argument");
    }
    String extensionString = "";
    for (int i = 0; i < size.extensions.length; i++) {
      extensionString = new StringBuffer().append(extensionString).
          append(size.extensions[i]).toString();
      if (i < size.extensions.length - 1) {
        extensionString = new StringBuffer().append(extensionString).
            append(", ").toString();
      }
    }
    return CompositeConstants.makeAttribute(name, extensionString);
  }
}
