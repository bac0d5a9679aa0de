/*
 * Holds the shared vocabulary of the geometry persistence layer: a DTD string for the XML form of
 * attribute lists, the attribute names used as keys when GeometryDescriptorBuilder,
 * GeometryDescriptorItemBuilder and GeometryDescriptorItemSerializer read or write AttributeLists,
 * and the type and segment-type names that the builders turn into integer codes. The builders
 * compare these names case-insensitively, while the serializer writes the segment-type names with
 * the exact spelling given here.
 */
package com.fensanix.composite.geometry.persistence;

public class GeometryConstantsPersistence {
	
	/**
	 * Private and empty so the class is used only through its static constants and is never
	 * instantiated.
	 */
	private GeometryConstantsPersistence() {
		;
	}
	
	 /**
	  * XML declaration and internal DTD for a root list element whose children are nested list,
	  * attribute and set elements. Attribute names are limited to the listed enumeration, set
	  * names are free CDATA, and the optional type attribute marks a value as Boolean, Double or
	  * Integer.
	  */
	 public final static String DTD =
     "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
   + "<!DOCTYPE list [\n"
   + "<!ELEMENT attribute EMPTY>\n"
   + "<!ATTLIST attribute\n"
   + "    name (ChildSelection | Visible | LabelPositioning | SizeAdjustmentX | SizeAdjustmentY | CareLabelSizeAdjustment| LocationAdjustmentX1 | \n"
   + "    LocationAdjustmentX2 | LocationAdjustmentY1 | LocationAdjustmentY2 |\n"
   + "    FoldPlacement | MinimumSize | FoldStateButtonSize | FoldedSize | \n"
   + "    HorizontalBorderToContent | Foldable | HorizontalAlignment |\n"
   + "    VerticalBorderToContent | VerticalAlignment | MarginLeft | MarginTop \n"
   + "    | MarginRight | MarginBottom | FirstWordCharacterWrap | WordWrap | \n"
   + "    LineShortening | SizeAdjustment | FontUnit | RoundEdges | ArcHeight | \n"
   + "    ArcWidth |\n"
   + "          DenotationName | DenotationIntervalBegin | DenotationIntervalEnd |\n"
   + "          Name | ElementName | Type | Text | Clipping | EnableWordWrap |  EnableShortening | EnableFirstWordWrap |\n"
   + "          GeometryItemName | Source | Target |\n"
   + "          Coordinate | RefCoordinate |\n"
   + "          ScaleX | ScaleY | Segment) #REQUIRED\n"
   + "    value CDATA #REQUIRED\n"
   + "    type (Boolean | Double | Integer) #IMPLIED\n"
   + ">\n"
   + "<!ELEMENT list (list | attribute | set | list)+>\n"
   + "<!ATTLIST list\n"
   + "     name (CoordinateSystem | Coordinates | DescriptorItem | DescriptorItems| GeometryDescriptor | GeometryItem) #IMPLIED\n"
   + ">\n"
   + "<!ELEMENT set (attribute+)>\n"
   + "<!ATTLIST set\n"
   + "     name CDATA #REQUIRED\n"
   + ">\n"
   + "]>\n";
	
  /**
   * Keys looked up in, and written to, AttributeLists; each must match the stored attribute name
   * exactly, since the item builder compares names with equals.
   */
  public final static String  NAME                          = "Name";
  public final static String  TYPE                          = "Type";
  public final static String  ATTRIBUTES                    = "Attributes";
  public final static String  GEOMETRYHINTS                 = "Hints";
  public final static String  GEOMETRYITEM                  = "GeometryItem";
  public final static String  GEOMETRYITEMNAME              = "GeometryItemName";
  public final static String  GEOMETRYDESCRIPTOR            = "GeometryDescriptor";
  public final static String  COORDINATES                   = "Coordinates";
  public final static String  COORDINATE                    = "Coordinate";
  public final static String  REFCOORDINATE                 = "RefCoordinate";
  public final static String  SEGMENT                       = "Segment";
  public final static String  DESCRIPTORITEMS               = "DescriptorItems";
  public final static String  DESCRIPTORITEM                = "DescriptorItem";

  /**
   * Descriptor type names. GeometryDescriptorBuilder.getType lower-cases both sides before
   * comparing, so for example COMPOSITELINE and Compositeline both map to code 1.
   */
  public final static String TYPECOMPOSITEVIEW = "CompositeView";
  public final static String TYPECOMPOSITE = "Composite";
  public final static String TYPECOMPOSITELINE = "Compositeline";
  public final static String TYPECOMPOSITEGROUP = "Compositegroup";
  public final static String TYPECOMPOSITETABLE = "Compositetable";
  public final static String TYPECOMPOSITETABLE_COLUMN = "CompositeTableColumn";
  public final static String TYPECOMPOSITETABLE_ROW = "CompositeTableRow";
  public final static String TYPECOMPOSITESWIMLANE = "Compositeswimlane";
  public final static String TYPECOMPOSITELABEL = "CompositeLabel";
  
  /**
   * Segment type names. parseSegmentType maps them case-insensitively to 0, 1 and 2, and the
   * serializer maps those codes back, so Bezier stands for code 1.
   */
  public final static String SEGMENTTYPELINEAR = "Linear";
  public final static String SEGMENTTYPECUBIC = "Bezier";
  public final static String SEGMENTTYPECATMULLROM = "CatmullRom";	
}
