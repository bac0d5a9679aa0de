/*
 * Turns one item's AttributeList into a DefaultGeometryDescriptorItem. build checks the name and
 * resolves the named GeometryItem from GeometryItemPool through getGeometryItem. It converts the
 * nested Coordinates list through getCoordinates, copies every attribute not handled separately
 * into an attribute set, and merges all Hints sets into one hints set. getCoordinates uses
 * addCoordinates to parse comma-separated metric expressions into internal integer units, and
 * parseSegmentType to map segment names to codes. Any failure inside build is printed and rethrown
 * as a BuildException.
 */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.geometry.DefaultGeometryDescriptorItem;
import com.fensanix.composite.geometry.DefaultGeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItemPool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.ArrayUtilities;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;

import java.util.Iterator;

/**
 * Instances of class <code>GeometryDescriptorItemBuilder</code> can be used to
 * create <code>GeometryDescriptorItem</code>s from
 * <code>AttributeList</code>s.
 */
public class GeometryDescriptorItemBuilder implements Builder {

    /**
     * Lazily filled Class caches for the expected value types passed to BuilderUtilities, set by
     * the k$ accessors at the end of the class.
     */
    static Class class$java$lang$String;
    static Class class$com$fensanix$generic$attribute$AttributeList;

    /**
     * Creates a GeometryDescriptorItem and returns a reference to it.
     *
     * @param list the attribute list
     * @return the GeometryDescriptorItem created
     * @exception BuildException if the attribute list is <code>null</code>
     *            or empty or if the GeometryDescriptorItem could not be
     *            created for another reason
     */
    public Object build(AttributeList list) throws BuildException {

        // Everything runs inside one try that catches Throwable, so unchecked failures such as
        // InvalidArgumentException, ClassCastException or ArrayIndexOutOfBoundsException also
        // leave this method as BuildException.
        try {
            if (list == null || list.size() == 0) {
                throw new BuildException("can't build geometry descriptor "
                        + "item. reason: the attribute set to build "
                        + "the geometry descriptor item from must not be null");
            }

            // retrieve and validate name
            String name = (String) BuilderUtilities.getAttributeValue(list, 
                GeometryConstantsPersistence.NAME, k$java$lang$String());

            // A name made only of whitespace counts as empty, because it is trimmed before the
            // length test.
            if (name == null || name.trim().length() == 0) {
                throw new BuildException("can't build geometry descriptor item. "
                        + "reason: the geometry descriptor item name is empty");
            }

            // retrieve and validate item
            String itemName = 
                (String) BuilderUtilities.getAttributeValue(list, 
                  GeometryConstantsPersistence.GEOMETRYITEMNAME, 
                          k$java$lang$String());
            // getGeometryItem throws InvalidArgumentException for an empty name and BuildException
            // for an unknown one; both are caught below and rewrapped.
            GeometryItem item = getGeometryItem(itemName);

            if (item == null) {
                throw new BuildException("can't build geometry descriptor item"
                        + ". reason: the geometry item(" + itemName + ")"
                        + " refered to by the geometry descriptor"
                        + " item is not available");
            }

            // retrieve and validate coordinates

            AttributeList coords = (AttributeList) BuilderUtilities
                    .getAttributeValue(list, 
                                   GeometryConstantsPersistence.COORDINATES,
                                   k$com$fensanix$generic$attribute$AttributeList());

            // Coordinates must be a non-empty nested AttributeList; getCoordinates reads its
            // entries.
            GeometryItemCoordinates coordinates = getCoordinates(coords);

            // retrieve and validate attributes
            AttributeFactory factory = AttributeFactory.newInstance();
            AttributeSet attributes = null;
            // The first pass only counts attributes outside the five separately handled names
            // (Name, Type, GeometryItemName, Coordinates, Hints). The set is created only when at
            // least one such attribute exists and stays null otherwise.
            int attributeCnt = 0;

            Iterator it = null;
            Attribute attr = null;

            for (it = list.iterator(); it.hasNext();) {

                attr = (Attribute) it.next();

                // count all attributes that are not handled separately
                if (!(attr.getName().equals(GeometryConstantsPersistence.NAME))
                    && !(attr.getName().equals(
                                   GeometryConstantsPersistence.TYPE))
                    && !(attr.getName().equals(
                                   GeometryConstantsPersistence.GEOMETRYITEMNAME))
                    && !(attr.getName().equals(
                                   GeometryConstantsPersistence.COORDINATES))
                    && !(attr.getName().equals(
                                   GeometryConstantsPersistence.GEOMETRYHINTS))) {
                    attributeCnt++;
                }
            }

             if (attributeCnt > 0) {

                 attributes = factory.newAttributeSet();

                 // The second pass repeats the same name filter and adds the remaining attributes
                 // in list order.
                 for (it = list.iterator(); it.hasNext();) {

                     attr = (Attribute) it.next();
                     String attrName = attr.getName();

                     if (!(attrName.equals(GeometryConstantsPersistence.NAME))
                         && !(attr.getName().equals(
                                   GeometryConstantsPersistence.TYPE))
                         && !(attrName.equals(
                                  GeometryConstantsPersistence.GEOMETRYITEMNAME))
                         && !(attrName.equals(
                                  GeometryConstantsPersistence.COORDINATES))
                         && !(attrName.equals(
                                  GeometryConstantsPersistence.GEOMETRYHINTS))) {

                         // sort out invalid attribute definitions
                         try {
                             // Attributes the set refuses with IllegalAttributeException or
                             // ConstraintViolationException are dropped without notice, so the
                             // built item may hold fewer attributes than the list.
                             attributes.add(attr);
                         } catch (IllegalAttributeException e) {
                             ;
                         } catch (ConstraintViolationException e) {
                             ;
                         }

                     }
                 }
             }

               // GeometryHints mit in den GeometryDescriptionItem übernehmen
                AttributeSet hints = null;
                // Every Hints attribute's value is taken as an AttributeSet, and all their members
                // are merged into one set; hints remains null when the list has no Hints entry.
                Iterator hintIterator = list
                        .get(GeometryConstantsPersistence.GEOMETRYHINTS);
                        
                if (hintIterator.hasNext()) {

                    hints = factory.newAttributeSet();

                    for (; hintIterator.hasNext();) {

                        Attribute hintAttribute = (Attribute) hintIterator.next();

                        // A Hints value that is not an AttributeSet fails this cast and, through
                        // the outer catch, fails the whole build.
                        AttributeSet hintSet = (AttributeSet) hintAttribute.getValue();

                        for (Iterator iter = hintSet.iterator(); iter.hasNext();) {

                            Attribute av = (Attribute) iter.next();

                            // sort out invalid attribute definitions
                            try {
                                // As with the plain attributes, hints the merged set refuses are
                                // skipped silently.
                                hints.add(av);
                            } catch (IllegalAttributeException e) {
                                ;
                            } catch (ConstraintViolationException e) {
                                ;
                            }
                        }
                    }
                }
        
            // return finished GeometryDescriptorItem
            DefaultGeometryDescriptorItem geometryDescriptorItem =
                    new DefaultGeometryDescriptorItem(name, item.getName(),
                            coordinates, attributes, hints);

            // The descriptor item built just above stores the name of the pooled GeometryItem, not
            // the GeometryItemName string read from the list.
            return geometryDescriptorItem;

        } catch (Throwable th) {
            // The stack trace is printed before wrapping. The new BuildException keeps only the
            // message, so a BuildException thrown above appears nested in the text, e.g. "can't
            // build geometry descriptor item. reason: The item "x" was not found."
            th.printStackTrace();
            throw new BuildException("can't build geometry descriptor item. "
                    + "reason: " + th.getMessage());
        }
    }
  
    /**
     * Creates a GeometryItemCoordinates object from an
     * <code>AttributeList</code> and returns the GeometryItemCoordinates.
     *
     * @param coords the coordinates
     *
     * @return the GeometryItemCoordinates
     *
     * @exception BuildException if <code>coords</code> is <code>null</code>
     *            or empty.
     */
    public static final GeometryItemCoordinates getCoordinates(
            AttributeList coords) throws BuildException {

        // This method is public and static, so it can also be called without build. Its exceptions
        // then reach the caller unwrapped, including an index error from addCoordinates when a
        // value yields fewer than two numbers.
        if (coords == null || coords.size() == 0) {
            throw new BuildException("can't build geometry descritpor item. "
                    + "reason: coordinates are not specified");
        }

        // coordinates
        ArrayListInt x = new ArrayListInt();
        ArrayListInt y = new ArrayListInt();

        // Coordinate entries fill x and y in list order, one element each per entry.
        GeometryDescriptorItemBuilder.addCoordinates(coords, 
                            GeometryConstantsPersistence.COORDINATE, x, y);

        // reference coordinates
        ArrayListInt rx = new ArrayListInt();
        ArrayListInt ry = new ArrayListInt();

        // RefCoordinate entries fill rx and ry the same way; no check here ties their count to the
        // plain coordinates' count.
        GeometryDescriptorItemBuilder.addCoordinates(coords, 
                            GeometryConstantsPersistence.REFCOORDINATE, rx, ry);

        // segment type

        ArrayListInt st = new ArrayListInt();

        // Each Segment value is a name such as Linear, mapped to its code by parseSegmentType; an
        // unknown name throws BuildException.
        Iterator iter = coords.get(
                              GeometryConstantsPersistence.SEGMENT);

        while (iter.hasNext()) {

            Attribute attr = (Attribute) iter.next();

            String value = (String) attr.getValue();

            st.add(GeometryDescriptorItemBuilder.parseSegmentType(value));
        }

        GeometryItemCoordinates gic = null;

        // Reference coordinates select the five-array form. Without any, the two-array form is
        // used and any parsed segment types are ignored; for example, two Coordinate entries and
        // one Segment entry but no RefCoordinate give a points-only result.
        if (rx.size() > 0) {

            // reference coordinates and segment types given
            gic = new DefaultGeometryItemCoordinates(x.toArray(), y.toArray(),
                    rx.toArray(), ry.toArray(), st.toArray());
        } else {

            // points only
            gic = new DefaultGeometryItemCoordinates(x.toArray(), y.toArray());
        }

        return gic;
    }

    /**
     * <p>This method parses a segment type described by a
     * String.
     * A segment type can be 'linear', 'catmullrom' or 'bezier'.</p>
     * @param segType to be parsed.
     * @return int
     * @throws BuildException
     */
    private static int parseSegmentType(String segType)
            throws BuildException {

        // Null and empty are rejected here as BuildException, unlike getGeometryItem, which uses
        // InvalidArgumentException.
        if (segType == null || segType.length() == 0) {
            throw new BuildException(
                    "Cannot retrieve segment type from null or empty string");
        }

        // Matching ignores case, since input and constants are both lower-cased: "BEZIER" or
        // "bezier" gives 1, "Linear" gives 0 and "catmullrom" gives 2.
        segType = segType.toLowerCase();

        if (segType.equals(
                GeometryConstantsPersistence.SEGMENTTYPELINEAR
                        .toLowerCase())) {
            return 0;
        }

        if (segType.equals(
                GeometryConstantsPersistence.SEGMENTTYPECUBIC
                        .toLowerCase())) {
            return 1;
        }

        if (segType.equals(
                GeometryConstantsPersistence.SEGMENTTYPECATMULLROM
                        .toLowerCase())) {
            return 2;
        }

        // The message shows the lower-cased input.
        throw new BuildException("The segment type \""
                + segType
                + "\" is undefined.");

    }

    /**
     *
     * @param name
     * @return GeometryItem
     * @throws BuildException
     */
    protected GeometryItem getGeometryItem(String name)
            throws BuildException {

        // Null or empty names throw the unchecked InvalidArgumentException rather than
        // BuildException.
        if (name == null || name.length() == 0) {

            throw new InvalidArgumentException(
                    "Cannot retrieve GeometryItem with null or empty string.");
        }

        GeometryItem gi = null;

        // Lookup is by exact name in GeometryItemPool. A null result becomes a BuildException, so
        // this method never returns null.
        if ((gi = GeometryItemPool.get(name)) == null) {

            throw new BuildException("The item \""
                                     + name
                                     + "\" was not found.");
        }

        return gi;

    }

    /**
     * Parses the coordinate pairs stored under the given name and adds
     * their components to the given lists.
     *
     * @param cords
     * @param s
     * @param Coord
     * @param rCoord
     * @throws BuildException
     */
    private static void addCoordinates(AttributeList cords,
                                       String s,
                                       ArrayListInt Coord,
                                       ArrayListInt rCoord) throws BuildException {

        // Only attributes named s are visited, in list order; other entries in the coordinates
        // list are ignored here.
        Iterator itCord = cords.get(s);

        while (itCord.hasNext()) {

            Attribute attr = (Attribute) itCord.next();

            String value = (String) attr.getValue();

            // Each value is split at its commas with ArrayUtilities and every resulting token is
            // parsed as a metric expression; one unparsable token fails the whole build with a
            // fixed message.
            String[] tokens = ArrayUtilities.getStringTokenArray(value, 
                                               ",", true);

            MetricExpression[] exps = new MetricExpression[tokens.length];

            try {

                for (int j = 0; j < tokens.length; j++) {

                    exps[j] = MetricExpressionParser.parse(tokens[j]);

                }

            } catch (MetricExpressionParserException e) {

                throw new BuildException("can't build geometry "
                        + "descriptor item. "
                        + "reason: a coordinate cannot be parsed");
            }

            // Despite its name, dblValues holds ints. Each expression is converted to the internal
            // metric unit by the shared CoordinateSystemMetric, rounded to the nearest whole
            // number and narrowed to int; e.g. a converted 12.5 becomes 13 and -12.5 becomes -12.
            int[] dblValues = new int[tokens.length];

            for (int i = 0; i < tokens.length; i++) {
            	
                dblValues[i] = (int) (Math.round(CoordinateSystemMetric
                        .SOLE_CSMETRIC.convertMetricExpressionValue(
                                exps[i], MetricConstants.METRIC_UNIT_INTERN)));
            }

            // The first value goes to the first list and the second to the second. Further values
            // are parsed and converted but unused, and fewer than two values throws
            // ArrayIndexOutOfBoundsException.
            Coord.add(dblValues[0]);

            rCoord.add(dblValues[1]);
        }

    }

    /**
     * Same lazy Class caching as in GeometryDescriptorBuilder, with no synchronization.
     */
    static Class k$java$lang$String() {
        if (class$java$lang$String == null) { 
            class$java$lang$String = loadClass("java.lang.String");
        }
        return class$java$lang$String;
    }

    static Class k$com$fensanix$generic$attribute$AttributeList() {
        if (class$com$fensanix$generic$attribute$AttributeList == null) { 
            class$com$fensanix$generic$attribute$AttributeList =
                 loadClass("com.fensanix.generic.attribute.AttributeList");
        }
        return class$com$fensanix$generic$attribute$AttributeList;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so callers need not handle a checked
     * exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // won't ever happen
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
