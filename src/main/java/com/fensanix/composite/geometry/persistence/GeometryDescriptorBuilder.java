/*
 * Turns a parsed AttributeList into a DefaultGeometryDescriptor. build reads the Name and Type
 * strings and maps the type name to an integer code through getType. It may rebuild a
 * CoordinateSystem from a nested CoordinateSystem list via CoordinateSystemPool and take an
 * Attributes set; both are optional. Each entry of the DescriptorItems list goes to one
 * GeometryDescriptorItemBuilder. The items keep the order in which the list iterates them, and a
 * failure in any single item aborts the whole build.
 */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a <code>GeometryDescriptor</code> from an <code>AttributeList</code>.
 *
 */
public class GeometryDescriptorBuilder implements Builder {

    /**
     * Class objects cached on first use by the k$ accessors below and passed to BuilderUtilities
     * as the expected value type; they start null and are filled by loadClass.
     */
    static Class class$java$lang$String;
    static Class class$com$fensanix$generic$attribute$AttributeList;
    static Class class$com$fensanix$generic$attribute$AttributeSet;

    public GeometryDescriptorBuilder() {
        ;
    }

    /**
     * Builds a <code>GeometryDescriptor</code> from a
     * <code>AttributeList</code>.
     *
     * @param list an <code>AttributeList</code>
     *
     * @return a <code>GeometryDescriptor</code>
     *
     * @throws BuildException if the <code>AttributeList</code> is <code>null
     *                   </code> or empty or if it cannot be parsed.
     */
    public Object build(AttributeList list) throws BuildException {

        // An empty list is rejected up front, so every later lookup works on a list holding at
        // least one attribute.
        if (list == null || list.size() == 0) {
            throw new BuildException("Cannot build from null- or empty "
                    + "AttributeList.");
        }

        // Name and Type use the plain lookup, unlike the MayBeNull lookups used below for the
        // optional coordinate system and attributes.
        String name = (String) BuilderUtilities.getAttributeValue(list, 
                  GeometryConstantsPersistence.NAME, k$java$lang$String());
        String typeString = 
            (String) BuilderUtilities.getAttributeValue(list, 
                                   GeometryConstantsPersistence.TYPE,
                                   k$java$lang$String());

        // The type string becomes an integer code before any nested parsing, so an unknown type
        // fails before coordinate systems or items are built.
        int type = getType(typeString);

        // csys stays null when the list has no CoordinateSystem entry; that key is a literal
        // string rather than one of the shared constants.
        CoordinateSystem csys = null;
        AttributeList cs = (AttributeList) BuilderUtilities
                              .getAttributeValueMayBeNull(list, 
                      "CoordinateSystem",
                      k$com$fensanix$generic$attribute$AttributeList());
        if (cs != null) {
            csys = createCoordinateSystem(cs);
        }

        // Attributes may be absent, in which case null is passed on to the descriptor.
        AttributeSet attributes = (AttributeSet) BuilderUtilities
                .getAttributeValueMayBeNull(list, 
                            GeometryConstantsPersistence.ATTRIBUTES,
                            k$com$fensanix$generic$attribute$AttributeSet());

        AttributeList itemList = (AttributeList) BuilderUtilities
                .getAttributeValue(list, 
                         GeometryConstantsPersistence.DESCRIPTORITEMS,
                         k$com$fensanix$generic$attribute$AttributeList());

        List items = new ArrayList();
        // One item builder is reused for every entry; it has no instance fields, so nothing
        // carries over between build calls.
        GeometryDescriptorItemBuilder builder =
           new GeometryDescriptorItemBuilder();

        // Every entry's value must itself be an AttributeList describing one item, otherwise the
        // cast throws ClassCastException. Any BuildException from an item propagates and ends this
        // build.
        for (Iterator it = itemList.iterator(); it.hasNext(); ) {

            Attribute attr = (Attribute) it.next();
            AttributeList item = (AttributeList) attr.getValue();
            Object o = builder.build(item);
            items.add(o);
        }

        // Items are passed in list order together with the coordinate system and attributes,
        // either of which may be null.
        DefaultGeometryDescriptor geometryDescriptor =
                new DefaultGeometryDescriptor(type, name, csys, items,
                    attributes);

        return geometryDescriptor;
    }

    /**
     * Creates a <code>CoordinateSystem</code> from an
     * <code>AttributeList</code>.
     *
     * @param list an <code>AttributeList</code>.
     * @return a <code>CoordinateSystem</code>.
     * @throws BuildException if the <code>AttributeList</code> cannot be parsed.
     */
    protected CoordinateSystem createCoordinateSystem(AttributeList list)
            throws BuildException {

        // The nested list is reduced to a canonical description string and parsed through
        // CoordinateSystemPool. The parse exception becomes a BuildException with a fixed message,
        // so its own detail is not carried over.
        String cd = CoordinateSystemUtilities
                .getCanonicalDescription(list);
        CoordinateSystem cs = null;

        try {
            cs = CoordinateSystemPool.parse(cd);
        } catch (CoordinateSystemParseException e) {
            throw new BuildException("can't build geometry descriptor. "
                    + "reason: the coordinate system cannot be parsed");
        }

        return cs;
    }

    /**
     * Maps a descriptor type name to its integer code: Composite 0, Compositeline 1,
     * Compositegroup 2, Compositetable 3, Compositeswimlane 4, CompositeLabel 5,
     * CompositeTableColumn 6, CompositeTableRow 7, CompositeView 8.
     */
    protected int getType(String type) throws BuildException {
    	
        // Null or empty input throws the unchecked InvalidArgumentException, not BuildException,
        // so a caller catching only BuildException does not catch it.
        if (type == null || type.length() == 0) {
            throw new InvalidArgumentException("Argument may not be null.");
        }

        // Both the input and each constant are lower-cased, so matching ignores case; for example
        // "compositeGroup" becomes "compositegroup" and returns 2. Because every test is an exact
        // equality, the order of the checks does not change the result.
        type = type.toLowerCase();

            if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITEVIEW
                    .toLowerCase())) {
                 return 8;
            }
            
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITE
                        .toLowerCase())) {
                     return 0;
                }
           
        	    if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITELINE
        	       				.toLowerCase())) {
        	       		return 1;
        	    } 
        		
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITEGROUP
                        .toLowerCase())) {
                     return 2;
                }
        		
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITETABLE
                        .toLowerCase())) {
                     return 3;
                }
        		
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITETABLE_COLUMN
      			       			  .toLowerCase())) {
                        return 6;
                }
        		
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITETABLE_ROW
                    		 .toLowerCase())) {
                        return 7;
                }
       
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITESWIMLANE
                        .toLowerCase())) {
                     return 4;
                }
        		
        		
        		if (type.equals(GeometryConstantsPersistence.TYPECOMPOSITELABEL
                        .toLowerCase())) {
                     return 5;
                }
            
            // No name matched; the message shows the lower-cased form of the input.
            throw new BuildException("The type <" + type + "> is not defined.");
       
     }
	
	
    /**
     * Lazily loads and caches the Class. The check-then-set is unsynchronized, so concurrent first
     * calls may each load it before one value is stored.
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

    static Class k$com$fensanix$generic$attribute$AttributeSet() {
        if (class$com$fensanix$generic$attribute$AttributeSet == null) { 
            class$com$fensanix$generic$attribute$AttributeSet =
                 loadClass("com.fensanix.generic.attribute.AttributeSet");
        }
        return class$com$fensanix$generic$attribute$AttributeSet;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError so the accessors need not declare a
     * checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // should never happen
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
