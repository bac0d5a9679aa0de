package com.fensanix.composite.geometry;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.persistence.GeometryDescriptorBuilder;
import com.fensanix.composite.geometry.persistence.GeometryItemBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class provides static methods to the class 
 * <code>GeometryDescriptor</code> and to the class 
 * instances themselves.
 */
public class GeometryService {
  // all different geometric item types
  private static final HashMap itemNames;
  
  // static initializer ( for all supported item types)
  static {
    // Type ids 0 to 8 below are the same numbers the switch statements in this class test; a
    // registry id and its switch case must change together.
    itemNames    = new HashMap();
    registerItem(0, "Line");
    registerItem(1, "Rectangle");
    registerItem(2, "Ellipse");
    registerItem(3, "Polygon");
    registerItem(4, "Label");
    registerItem(5, "Element");
    registerItem(6, "Table");
    registerItem(7, "TableColumn");
    registerItem(8, "TableRow");
  }
  
  /**
   * Package visible and unsynchronized; registering a provider simply replaces the previous one,
   * and null is accepted.
   */
  static GeometryItemProvider geometryitemProvider = null;
  
  private GeometryService() { }
  
  /**
   * Registers a geometry item type with a given id. Any primitive registered 
   * here is accepted by the geometry module.
   * @param id <code>int</code> the id of the primitive
   * @param itemName <code>String</code> The name of the item.
   */
  public static final void registerItem(int id, String itemName) {
    if (itemName == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    // Only names are checked for duplicates; registering an existing id with a new name silently
    // replaces the old name.
    if (itemNames.containsValue(itemName)) {
      throw new InvalidArgumentException("The value " +
                                         "\"" + itemName + "\"" +
                                         " is already registered.");
    }
    // Keys are boxed Integers, so lookups must box the id the same way to find the entry.
    itemNames.put(new Integer(id), itemName);
  }
  
  /**
   * Registers a new geometry item provider. 
   * @param provider <code>GeometryItemProvider</code>.
   */
  public static final void registerGeometryItemProvider(GeometryItemProvider provider) {
    geometryitemProvider = provider;
  }
  
  /**
   * Returns the registered geometry item provider.
   * @return <code>GeometryItemProvider</code>. 
   */
  public static final GeometryItemProvider getGeometryItemProvider() {
    return geometryitemProvider;
  }
  
  /**
   * Returns the name of an registered item type or <code>null</code> if it cannot 
   * be found.
   * @param id <code>int</code> the id of an item type.
   */
  public static final String getItemName(int id) {
    // Returns null for an id that was never registered, for example getItemName(9) with the
    // default registry.
    return (String)itemNames.get(new Integer(id));
  }
  
  /**
   * Loads geometry from the given resource that is expected to contain an valid
   * XML file.
   * @param name   <code>String</code> Relative path & file name to the XML file. 
   * @param caller <code>Class</code> Reference to the caller to resolv relative paths.    
   * @throws ReadException Thrown if the geometry could not be loaded.
   * @throws XMLParseException Thrown if parsing the XML for geometry was not possible.
   */
  public static final void loadGeometriesFromResource(String name, 
                                                      Class caller) 
                                                        throws ReadException, 
                                                               XMLParseException {
    loadGeometriesFromResource(name, caller, true);
  }
  
  /**
   * Loads geometry from the given resource that is expected to contain an valid
   * XML file.
   * @param name   <code>String</code> Relative path & file name to the XML file.
   * @param overwrite <code>boolean</code> If <code>true</code>, than existing GeometryDescriptor
   *                                       overwrites equal GeometryDescriptor in the GeometryPool.
   *                                       If <code>false</code>, then the equal GeometryDescriptor 
   *                                       in the GeometryPool becomes NOT overwritten and stays intact.      
   * @param caller <code>Class</code> Reference to the caller to resolv relative paths.    
   * @throws ReadException Thrown if the geometry could not be loaded.
   * @throws XMLParseException Thrown if parsing the XML for geometry was not possible.
   */
  public static final void loadGeometriesFromResource(String name, 
                                                      Class caller,
                                                      boolean overwrite) 
                                                                 throws ReadException, 
                                                                        XMLParseException {
    if (name == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    final AttributeList root;
    // With a caller the name is resolved relative to that class's resources; without one it is
    // read as a plain file path.
    if (caller != null) {
      root = XMLIOUtilities.readXMLFile(name, caller);  
    } else {
      root = XMLIOUtilities.readXMLFile(new File(name));  
    }
    // A null root means nothing is loaded and the method returns quietly.
    if (root != null) {
      Attribute attr;
      AttributeList attributes;
      GeometryItem item;
      GeometryItemBuilder itemBuilder;
      GeometryDescriptor descriptor;
      GeometryDescriptorBuilder builder;
      // query all geometry items
      final Iterator itemIter = root.get("GeometryItem");
      while (itemIter.hasNext()) {
        attr = (Attribute)itemIter.next();
        attributes = (AttributeList)attr.getValue();
        itemBuilder = new GeometryItemBuilder();
        item = null;
        // A broken item is dropped without notice, whereas a broken descriptor below aborts the
        // whole load.
        try {
          item = (GeometryItem)itemBuilder.build(attributes);
        } catch (BuildException e) {
          // items that cannot be built are skipped
        }
        if (item != null) {
          // Without overwrite, an item already pooled under the same name keeps its first
          // definition.
          if (!GeometryItemPool.isAvailable(item.getName()) || overwrite) {
            GeometryItemPool.pool(item);
          }
        }
      }
      // query all geometry descriptor
      final Iterator descrIter  = root.get("GeometryDescriptor");
      while (descrIter.hasNext()) {
        attr = (Attribute)descrIter.next();
        attributes = (AttributeList)attr.getValue();
        builder = new GeometryDescriptorBuilder();
        descriptor = null;
        try {
          descriptor = (GeometryDescriptor)builder.build(attributes);
        } catch (BuildException e) {
          // Descriptors read before the failing one stay pooled; the load is not rolled back.
          throw new ReadException(e.getMessage() + 
                                  " Cannot create GemetryDescriptor from AttributeList: " + 
                                  attributes);
        }
        if (descriptor != null) {
          // Same rule as for items: an existing descriptor of that name survives unless overwrite
          // is true.
          if (!GeometryPool.isAvailable(descriptor.getName()) || overwrite) {
            GeometryPool.pool(descriptor);
          }
        }
      }
    }
  }
  
  /**
   * Returns the item id associated with the given item name.
   * @param itemName the name of item.
   * @return int the <code>Primitive</code> type id.  
   * @throws InvalidArgumentException Thrown if the given name type has not been
   *         registered before.
   */ 
  public static final int getItemID(String itemName) {
    // for every id check the names for equality
    String tmp;
    Object key;
    // Linear scan over all registered names; the comparison ignores case, so "line" and "LINE"
    // both yield 0.
    Iterator iter = itemNames.keySet().iterator();
    while (iter.hasNext()) {
      key = iter.next();
      tmp = (String)itemNames.get(key);
      // Throws NullPointerException if a registered name is null, which registerItem prevents.
      if (tmp.equalsIgnoreCase(itemName)) {
        return ((Integer)key).intValue(); 
      }
    }
    // item type not found
    throw new InvalidArgumentException("The item " + '\"' +
                                       itemName + '\"' + 
                                       " is not registered."); 
  }
  
  /**
   * Returns a new <code>AttributeSet</code> containing attributes supported by
   * the <code>GeometryItem</code> having the specified type id.
   * @param itemType <code>int</code> the id of the specified item type.
   * @return <code>AttributeSet</code> An <code>AttributeSet</code> containing 
   *         the known attributes. 
   */
  public static final AttributeSet getItemAttributes(int itemType) {
    final AttributeSet result;
    // Ids 7 and 8 (TableColumn, TableRow) are registered but fall to the default case and throw.
    switch (itemType) {
      // A null result means the type exists but has no item attributes; callers must allow for
      // null.
      case 0 /* line */      : result = lineAttributes();  
      break;
      case 1 /* rectangle */ : result = rectangleAttributes();
      break;
      case 3 /* polygon */   : 
      result = polygonAttributes();
      break;
      case 2 /* ellipse */   : result = ellipseAttributes();   
      break;
      case 4 /* label */     : result = labelAttributes();
      break;
      case 5 /* element */   : result = elementAttributes();
      break;
      case 6 /* table */     : result = tableAttributes();
      break;
      default                : 
        throw new InvalidArgumentException("item type not supported");
    }
    return result;
  }
  
  /**
   * Creates a new <code>Primitive</code> from a given <code>GeometryItem</code>.
   * @param crtitem <code>GeometryDescriptorItem</code> Containing the data for the
   *                       new <code>Primitive</code> to be created.  
   * @return <code>Primitive</code> The new created <code>Primitive</code> made from
   *                          the given item. 
   * @throws GeometryItemCreationException Thrown if the item has been corrupted
   *                                       or a general error with creation occurs.
   */
  public static final Primitive createPrimitiveFromItem(GeometryDescriptorItem crtitem) throws GeometryItemCreationException {
    if (crtitem == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    // get item data
    final Primitive      result;
    final GeometryItemCoordinates coords = crtitem.getCoordinates();
    final GeometryItem    gitem  = crtitem.getItem();
 
    // Dispatch uses the raw type ids from the registry; cases 5 and up fall to the default branch.
    switch (gitem.getType()) {
      case 0          : // a straight line
        // Exactly two points without segment types give a simple line; more points or segment
        // types give a polyline.
        if ((coords.getCoordinateCount() == 2) && !coords.hasSegmentTypes()) {
          int[] coordsX = coords.getComponentsX();
          int[] coordsY = coords.getComponentsY();
          result = new Line2D(coordsX[0], coordsY[0], coordsX[1], coordsY[1]);
        } else if (coords.hasSegmentTypes()) {
          result = new Polyline2D(coords.getComponentsX(), coords.getComponentsY(), coords.getReferenceComponentsX(), coords.getReferenceComponentsY(), coords.getSegmentTypes());
        } else {
          result = new Polyline2D(coords.getComponentsX(), coords.getComponentsY());
        }
      break;
      
      case 1     : // a rectangle with rounded borders or not
        // Only the first two points are used, as opposite corners; extra points are ignored and
        // fewer than two throw ArrayIndexOutOfBounds.
        int[] rectCoords1 = coords.getComponentsX();
        int[] rectCoords2 = coords.getComponentsY();
        // create the rectangle
        result = new Rect2D(rectCoords1[0], rectCoords2[0], 
                            rectCoords1[1], rectCoords2[1]);     
        // set up the rectangle
        applyRectangleAttributes((Rect2D)result, gitem.getAttributes());
      break;
      
      case 3       : // a polygon (maybe with segment types)
        rectCoords1 = coords.getComponentsX();
        rectCoords2 = coords.getComponentsY();
        // create the polygon
        if (coords.hasSegmentTypes()) {
          int[] refercoordsx = coords.getReferenceComponentsX();
          int[] refercoordsy = coords.getReferenceComponentsY();
          int[] segTypes = coords.getSegmentTypes();
          result = new Polygon2D(rectCoords1, rectCoords2, refercoordsx, refercoordsy, segTypes);
        } else {
          result = new Polygon2D(rectCoords1, rectCoords2);
        }
      break;  
      
      case 2       : // an ellipse
        // Uses the first two points as the ellipse bounds, like the rectangle case.
        rectCoords1 = coords.getComponentsX();
        rectCoords2 = coords.getComponentsY();
        // create the ellipse
        result = new Ellipse2D(rectCoords1[0],
                               rectCoords2[0], 
                               rectCoords1[1],
                               rectCoords2[1]);
      break;
      
      case 4         : // a text label
        rectCoords1 = coords.getComponentsX();
        rectCoords2 = coords.getComponentsY();
        // create the label
        Label2D label = new Label2D(rectCoords1[0], rectCoords2[0], 
                                    rectCoords1[1], rectCoords2[1]);
        // Attributes are applied first and the bounds are set again afterwards, so the label keeps
        // the item coordinates whatever the attributes changed.
        applyLabelAttributes(label, gitem.getAttributes());
        label.set(rectCoords1[0], rectCoords2[0], rectCoords1[1], rectCoords2[1]);
        result = label;
      break;
      
      default                :
        // try looking up this type - if not possible throw an exception
        final String type = getItemName(gitem.getType());
        // An unknown id throws; a known id such as 5 (Element) or 6 (Table) returns null because
        // it has no primitive.
        if ((type == null) || (type.length() == 0)) {
          throw new InvalidArgumentException("Either the " + "ID = " + 
                                             gitem.getType() + " is unknown or the " +
                                             "registered type name " + "has 0-length.");
        } else {
          // a registered type without a primitive yields no result
          result = null;
        }
    }
    
    // add info values / points to the created primitive
    if (result != null) {
      // Info values record both the item name and the descriptor item name, so the primitive can
      // be traced back to its geometry.
      result.addInfoValue("geometry", gitem.getName());
      result.addInfoValue("GeometryName", crtitem.getName());
      if (crtitem.hasHints()) {
        result.addInfoValue("GeometryHints", crtitem.getHints()); 
      }
    }
    
    return result;
  }
  
  /**
   * Creates a new <code>BaseComposite</code> from a given <code>GeometryItem</code>.
   * @param   crtItem         <code>GeometryDescriptorItem</code> the specifing element 
   * @return  <code>BaseComposite</code> the created <code>BaseComposite</code> 
   */
  
  public static final BaseComposite createElementFromItem(GeometryDescriptorItem crtItem) throws GeometryItemCreationException {
    
    if (crtItem == null){
      throw new InvalidArgumentException("Argument may not be null.");
    }
    
    // get item data
    final GeometryItemCoordinates coords = crtItem.getCoordinates(); 
    GeometryItem gItem;
    // Wraps a DynamicException from getItem into the checked creation exception of this method.
    try{
      gItem = crtItem.getItem();
    } catch(DynamicException de){
      throw new GeometryItemCreationException(de.getMessage());
    }
    
    // Switches on the descriptor item type, not on the item type used in createPrimitiveFromItem.
    switch(crtItem.getType()){
      case 5: // element
        CompositeFactory compositeFactory = CompositeFactory.newInstance();
        GeometryDescriptor geoDesc = null;
        AttributeSet attSet;
        if((attSet = gItem.getAttributes()) != null){
          Attribute attr = null;
          if((attr = attSet.get("ElementName")) != null){
            // The ElementName attribute names a descriptor that must already be pooled, for
            // example by loadGeometriesFromResource.
            if((geoDesc = GeometryPool.get((String)attr.getValue())) != null){
              int[] coordsX = coords.getComponentsX();
              int[] coordsY = coords.getComponentsY();
              try{
              switch(geoDesc.getType()){
                case 0: // composite descriptor
                  Composite composite = compositeFactory.newComposite(geoDesc);
                  composite.setName(crtItem.getName());
                  // Bounding box arguments are ordered x0, x1, y0, y1, unlike the primitive
                  // constructors, which take x0, y0, x1, y1.
                  composite.setBoundingBox(coordsX[0],coordsX[1],coordsY[0],coordsY[1]);
                  return composite;
                case 1: // composite line descriptor
                  throw new GeometryItemCreationException("not yet implemented");
                case 2: // composite group descriptor
                  CompositeGroup group = compositeFactory.newCompositeGroup(geoDesc);
                  group.setName(crtItem.getName());
                  group.setBoundingBox(coordsX[0],coordsX[1],coordsY[0],coordsY[1]);
                  return group;
                case 5: // composite label descriptor
                  CompositeLabel label = null;
                  try{
                    // A label gets a fixed 0..400 by 0..400 coordinate system instead of one taken
                    // from the descriptor.
                    label = compositeFactory.newCompositeLabel(CoordinateSystemUtilities.createCoordinateSystem(0, 400, 0, 400));
                    label.setName(crtItem.getName());
                    label.setBoundingBox(coordsX[0],coordsX[1],coordsY[0],coordsY[1]);
                  } catch (CoordinateSystemParseException cspe) {
                    // the label is returned as far as it was created
                  }
                  // May return null if the coordinate system could not be created before the label
                  // existed.
                  return label;
                default:
                  // Other descriptor types leave the switch and end in the unsupported exception
                  // below.
                  break;
              }
              } catch(GeometryNotSupportedException e){
                throw new GeometryItemCreationException("can't create element because the geometry of the element is not supported");
              }
            } else{
              //can't create element. reason: the specified element is not part of the geometry pool
              throw new GeometryItemCreationException("can't create element. reason: the specified element (" +
                                                      attr.getValue() +
                                                      ") is not part of the geometry pool");
            }
          } else{
            throw new GeometryItemCreationException("can't create element. reason: " +
                                                    "element name is not specified in the GeometryDescriptorItem attributes");
          }
        } else{
          // can't create element. reason: gitem attributes are missing
          throw new GeometryItemCreationException("can't create element. reason: " +
                                                  "GeometryDescriptorItem attributes are missing");
        }
        break;
        
      default:
        break;
    }
    // Reached for any item type other than 5 and for unhandled descriptor types.
    throw new GeometryItemCreationException("can't create element because the descriptor type is not supported");
  }
  
  /**
   * Returns a new <code>AttributeSet</code> conforming to the rectangle
   * definition in the geometry documentation. It contains the default values.
   * @return <code>AttributeSet</code> A new information set.
   */
  private static final AttributeSet rectangleAttributes() {
    // The attribute exceptions are swallowed and turned into one unchecked DynamicException at the
    // end.
    try {
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet result = factory.newAttributeSet();
      // attribute roundEdges
      Attribute temp = factory.newAttribute("RoundEdges", Boolean.valueOf(false));
      result.add(temp);
      // attribute arcWidth
      temp = factory.newAttribute("ArcWidth", new Integer(25));
      result.add(temp);
      // attribute arcHeight
      temp = factory.newAttribute("ArcHeight", new Integer(25));
      result.add(temp);
      // return the created set
      return result;
    } catch (IllegalAttributeException e) {
    } catch (IllegalNameException e) {
    } catch (IllegalValueException e) {
    } catch (ConstraintViolationException e) { }
    throw new DynamicException("can't create item attributes");
  }
  
  /**
   * An ellipse has no item attributes.
   * @return <code>null</code>.
   */
  private static final AttributeSet ellipseAttributes() {
    return null;
  }
  
  /**
   * A polygon has no item attributes.
   * @return <code>null</code>.
   */
  private static final AttributeSet polygonAttributes() {
    return null;
  }
  
  /**
   * Returns a new <code>AttributeSet</code> conforming to the label 
   * definition in the geometry documentation. It contains the default values.
   * @return <code>AttributeSet</code> A new information set.
   */
  private static final AttributeSet labelAttributes() {
    try {
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet result = factory.newAttributeSet();
      // attribute text
      Attribute temp = factory.newAttribute("Text", "");
      result.add(temp);
      // attribute editable
      temp = factory.newAttribute("Editable", Boolean.valueOf(true));
      result.add(temp);
      // attribute horizontal alignment 
      temp = factory.newAttribute("HorizontalAlignment", 
                                  PrimitiveAttributes.alignmentToString(0));
      result.add(temp);
      // attribute vertical alignment 
      temp = factory.newAttribute("VerticalAlignment", 
                                  PrimitiveAttributes.alignmentToString(0));
      result.add(temp);
      // attribute size adjustment 
      temp = factory.newAttribute("SizeAdjustment", 
                                  PrimitiveAttributes.sizeAdjustmentToString(0));
      result.add(temp);
      // attribute clipping
      temp = factory.newAttribute("Clipping", Boolean.valueOf(false));
      result.add(temp);
      // attribute line shortening
      temp = factory.newAttribute("LineShortening", Boolean.valueOf(false));
      result.add(temp);
      // attribute first character handling
      temp = factory.newAttribute("KeepFirstCharacter", Boolean.valueOf(true));
      result.add(temp);
      // attribute word wrap handling
      temp = factory.newAttribute("WordWrap", Boolean.valueOf(false));
      result.add(temp);
      // attribute first word handling
      temp = factory.newAttribute("FirstWordCharacterWrap", 
                                  Boolean.valueOf(false));
      result.add(temp);
      // attribute for the unit type of the fonts
      temp = factory.newAttribute("FontUnit", 
                                  PrimitiveAttributes.fontUnitToString(1));
      result.add(temp);
      // return the created set
      return result;
    } catch (IllegalAttributeException e) {
    } catch (IllegalNameException e) {
    } catch (IllegalValueException e) {
    } catch (ConstraintViolationException e) { }
    throw new DynamicException("can't create item attributes");
  }
  
  /**
   * A line has no item attributes.
   * @return <code>null</code>.
   */
  private static final AttributeSet lineAttributes() {
    return null;
  }
  
  /**
   * A table has no item attributes.
   * @return <code>null</code>.
   */
  private static final AttributeSet tableAttributes() {
    return null;
  }
  
  /**
   * Returns a new <code>AttributeSet</code> conforming to the element
   * definition in the geometry documentation. It contains the default values.
   * @return <code>AttributeSet</code> A new information set.
   */
  private static final AttributeSet elementAttributes() {
    try{
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet result = factory.newAttributeSet();
      // attribute name
      Attribute temp = temp = factory.newAttribute("ElementName", "");
      result.add(temp);
      return result;
    } catch (IllegalAttributeException e) {
    } catch (IllegalNameException e) {
    } catch (IllegalValueException e) {
    } catch (ConstraintViolationException e) { }
    throw new DynamicException("can't create item attributes");
    
  }
  
  /**
   * Applies a set of attributes represented by the given attribute set to 
   * the given rectangle primitive.
   * @param rect <code>Rect2D</code> A two-dimensional rectangle.
   * @param attributes <code>AttributeSet</code> A set of attributes which must
   * comply to the specification given in the geometry documentation.
   */
  private static final void applyRectangleAttributes(Rect2D rect, 
                                                     AttributeSet attributes) {
    // A null set leaves the rectangle unchanged, and so does each missing attribute; values must
    // be Boolean or Integer, otherwise a ClassCastException follows.
    if (attributes != null) {
      Attribute attr;
      // set the rounded edges attribute
      attr = attributes.get("RoundEdges");
      if (attr != null) {
        rect.setEdgesRounded(((Boolean)attr.getValue()).booleanValue());
      }
      // set the arc width attribute
      attr = attributes.get("ArcWidth");
      if (attr != null) {
        rect.setArcWidth(((Integer)attr.getValue()).intValue());
      }
      // set the arc height attribute
      attr = attributes.get("ArcHeight");
      if (attr != null) {
        rect.setArcHeight(((Integer)attr.getValue()).intValue());
      }
    }
  }
  
  /**
   * Applies a set of attributes represented by the given attribute set to 
   * the given label primitive.
   * @param label <code>Label2D</code> A two-dimensional label.
   * @param attributes <code>AttributeSet</code> A set of attributes which must
   * comply to the specification given in the geometry documentation.
   */
  private static final void applyLabelAttributes(Label2D label, 
                                                 AttributeSet attributes) {
    if (attributes != null) {
      // The whole set is handed to the label; a null set leaves the label at its defaults.
      label.setAttributes(attributes);
    }
  }
  
}
