/*
 * Rebuilds a swim lane pool from a stored attribute list, reading the keys that
 * CompositeSwimLanePoolSerializer writes. build creates the coordinate system and an empty pool
 * and applies the inherited composite, geometry, style and group setters. It then reads the pool's
 * own "Length" and "Visible" from the top-level list and passes the "Background" and "Label"
 * sublists to two helpers. Type lookups use Class objects loaded once and cached in this class's
 * own static fields.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.FormatUtilities;

/**
 * Instantiates a CompositeSwimLanePool object with its nested AttributeSet 
 * subsets.
 * 
 **/
public class CompositeSwimLanePoolBuilder extends CompositeGroupBuilder {

    /**
     * Returns the filled pool as an Object; any BuildException from a lookup or helper ends the
     * build.
     */
    public Object build(AttributeList alist) throws BuildException {
        //
        // get CoordinateSystem attributes
        CoordinateSystem coord = CoordinateSystemUtilities.createCoordinateSystem(
            alist, "CoordinateSystem"
        );
        //
        // create an empty pool
        CompositeFactory factory = CompositeFactory.newInstance();
        CompositeSwimLanePool pool = factory.newCompositeSwimLanePool(coord);
        //
        // set composite and group attributes
        setCompositeAttributes(pool, alist);
        setGeometryAttributes(pool, alist);
        setStyleAttributes(pool, alist);
        setGroupAttributes(pool, alist);
        //
        // set pool specific attributes
        pool.setMinimumSwimLaneLength(
            ((Integer) BuilderUtilities.getAttributeValue(
                alist, 
                "Length",
                integerClass == null ? 
                    integerClass = loadClass("java.lang.Integer") :
                    integerClass
            )).intValue()
        );
        // Length and Visible are read from the top-level list next to the group attributes and
        // unwrapped with intValue() and booleanValue(), so both entries must be present.
        pool.setTitleVisible(
            ((Boolean) BuilderUtilities.getAttributeValue(
                alist, 
                "Visible",
                booleanClass == null ? 
		              booleanClass = loadClass("java.lang.Boolean") :
		              booleanClass
            )).booleanValue()
        );
        // Background is a nested AttributeList; the cast throws ClassCastException if the entry
        // holds another type.
        AttributeList attrSubList = (AttributeList) BuilderUtilities.getAttributeValue(
            alist, 
            "Background",
            attributeListClass == null ? 
                attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList") :
                attributeListClass
        );
        setBackgroundAttributes(pool, attrSubList);
        // Label settings sit in their own sublist under "Label", whose keys setLabelAttributes
        // reads.
        attrSubList = (AttributeList) BuilderUtilities.getAttributeValue(
            alist, 
            "Label",
            attributeListClass == null ? 
                attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList") :
                attributeListClass
        );
        setLabelAttributes(pool, attrSubList);
        return pool;
    }

    /**
     * FormatUtilities turns the background sublist's "Paint" and "Stroke" AttributeSets into
     * format objects, which are then set on the pool.
     */
    private void setBackgroundAttributes(
        final CompositeSwimLanePool pool, 
        final AttributeList alist
    ) throws BuildException  {
        AttributeSet paint = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Paint",
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        pool.setBackgroundPaint(FormatUtilities.createPaintFormat(paint));
        AttributeSet stroke = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Stroke",
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        pool.setBackgroundStroke(FormatUtilities.createStrokeFormat(stroke));
    }

    private void setLabelAttributes(
        final CompositeSwimLanePool pool, 
        final AttributeList alist
    ) throws BuildException  {
	     // Position and the key spelled "Adjustement" are stored as text and mapped to pool values
	     // by CompositeConstants; the serializer writes the same spelling, so the two must change
	     // together.
	     String v = (String) BuilderUtilities.getAttributeValue(
            alist, 
            "Position",
            stringClass == null ? 
                stringClass = loadClass("java.lang.String") :
                stringClass
        );
        pool.setLabelPosition(CompositeConstants.getLabelPosition(v));
        v = (String) BuilderUtilities.getAttributeValue(
            alist, 
            "Adjustement", 
            stringClass == null ? 
                stringClass = loadClass("java.lang.String") :
                stringClass
        );
        pool.setLabelAdjustment(CompositeConstants.getLabelAdjustment(v));
        // Stroke, paint and font each come from a nested AttributeSet converted by
        // FormatUtilities, while the caption under "Text" is set as a plain String.
        AttributeSet stroke = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Stroke", 
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        pool.setLabelStroke(FormatUtilities.createStrokeFormat(stroke));
        AttributeSet paint = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Paint", 
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        pool.setLabelPaint(FormatUtilities.createPaintFormat(paint));
        AttributeSet font = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Font", 
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        pool.setLabelFont(FormatUtilities.createFontFormat(font));
        pool.setLabelText(
            (String) BuilderUtilities.getAttributeValue(
                alist, 
                "Text", 
                stringClass == null ? 
                    stringClass = loadClass("java.lang.String") :
                    stringClass
            )
        );
    }

    /**
     * Type cache for lookups, filled lazily, and kept apart from the same-named fields in
     * CompositeSwimLaneBuilder because static fields belong to each class.
     */
    static Class integerClass;
    static Class booleanClass;
    static Class attributeListClass;
    static Class attributeSetClass;
    static Class stringClass;


    /**
     * Works as in the lane builder: a ClassNotFoundException becomes a NoClassDefFoundError that
     * keeps only its message and escapes build as an Error.
     */
    static Class loadClass(final String className) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }
}
