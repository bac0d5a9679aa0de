/*
 * Rebuilds a swim lane from a stored attribute list, reading the same keys that
 * CompositeSwimLaneSerializer writes. build first makes the coordinate system and an empty lane
 * through the factory. The inherited group setters then fill the shared attributes. Next the
 * lane's own top-level values are read, and the "Background", "Text" and "Watermark" sublists go
 * to one helper each. Every lookup passes the expected type to BuilderUtilities.getAttributeValue,
 * and those Class objects are loaded on first use and cached in static fields shared by all
 * instances.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.FormatUtilities;

/**
 * Instantiates a CompositeSwimLane object with its nested AttributeSet 
 * subsets.
 * 
 **/
public class CompositeSwimLaneBuilder extends CompositeGroupBuilder {

    /**
     * Returns the filled lane as an Object; a BuildException from any lookup or helper ends the
     * build and no lane is returned.
     */
    public Object build(AttributeList alist) throws BuildException {
        //
        // get CoordinateSystem attributes
        CoordinateSystem coord = CoordinateSystemUtilities.createCoordinateSystem(
            alist, "CoordinateSystem"
        );
        //
        // create an empty swimlane
        CompositeFactory factory = CompositeFactory.newInstance();
        // The coordinate system is given at construction, so it is read before the lane exists;
        // every later step only sets properties on this one instance.
        CompositeSwimLane swimlane = factory.newCompositeSwimLane(coord); 
        //
        // set composite and group attributes
        setCompositeAttributes(swimlane, alist);
        // Geometry, style and group values come from the same top-level list as the composite
        // ones, through setters inherited from CompositeGroupBuilder.
        setGeometryAttributes(swimlane, alist);
        setStyleAttributes(swimlane, alist);
        setGroupAttributes(swimlane, alist);
        //
        // set swimlane specific attributes
        setMainAttributes(swimlane, alist);
        // On the first call the conditional loads AttributeList's Class and stores it in the
        // static field, and later lookups reuse it; the cast needs the stored value to be an
        // AttributeList, or it throws ClassCastException.
        AttributeList attrSubList = (AttributeList) BuilderUtilities.getAttributeValue(
            alist, 
            "Background", 
            attributeListClass == null ?
                attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList") :
                attributeListClass
        );
        setBackgroundAttributes(swimlane, attrSubList);
        // Title settings sit in the sublist keyed "Text", and inside it a second "Text" entry
        // holds the caption itself, as setTitleAttributes reads it.
        attrSubList = (AttributeList) BuilderUtilities.getAttributeValue(
            alist, 
            "Text", 
            attributeListClass == null ?
                attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList") :
                attributeListClass
        );
        setTitleAttributes(swimlane, attrSubList); 
        attrSubList = (AttributeList) BuilderUtilities.getAttributeValue(
            alist, 
            "Watermark", 
            attributeListClass == null ?
                attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList") :
                attributeListClass
        );
        setWatermarkAttributes(swimlane, attrSubList); 
        return swimlane;
    }

    /**
     * Reads the four top-level lane values under the same keys that
     * CompositeSwimLaneSerializer.addMainAttributes writes.
     */
    private void setMainAttributes(
        final CompositeSwimLane swimlane, 
        final AttributeList attrList
    ) throws BuildException {
        // Index is passed on as the Integer object, while Weight and Beamarrowlength below are
        // unwrapped with intValue(), so those two entries must be present or a
        // NullPointerException follows.
        swimlane.setLaneIndex(
            (Integer) BuilderUtilities.getAttributeValue(
                attrList, 
                "Index", 
	             integerClass == null ? 
		            (integerClass = loadClass("java.lang.Integer")) : integerClass
            )
        );
        // Style is stored as text and turned into the lane's style value by
        // CompositeConstants.getLaneStyle; the serializer calls getLaneStyle on the lane's value
        // to produce that text.
        swimlane.setLaneStyle(
            CompositeConstants.getLaneStyle(
                (String) BuilderUtilities.getAttributeValue(
                    attrList, 
                    "Style", 
                    stringClass == null ? 
              	        (stringClass = loadClass("java.lang.String")) : stringClass
                )
            )
        );
        swimlane.setLaneWeight(
            ((Integer) BuilderUtilities.getAttributeValue(
                attrList, 
                "Weight", 
                integerClass == null ? 
           		    (integerClass = loadClass("java.lang.Integer")) : integerClass 
            )).intValue()
        );
        swimlane.setBeamArrowLength(
            ((Integer) BuilderUtilities.getAttributeValue(
                attrList, 
                "Beamarrowlength", 
                integerClass == null ? 
             		(integerClass = loadClass("java.lang.Integer")) : integerClass
            )).intValue()
        );
    }
    
    /**
     * The sublist holds two AttributeSets, "Paint" and "Stroke", and FormatUtilities turns each
     * into a format object before it is set on the lane.
     */
    private void setBackgroundAttributes(
        final CompositeSwimLane swimlane, 
        final AttributeList alist
    ) throws BuildException {
        AttributeSet paint = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Paint",
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        swimlane.setBackgroundPaint(FormatUtilities.createPaintFormat(paint));
        AttributeSet stroke = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Stroke",
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        swimlane.setBackgroundStroke(FormatUtilities.createStrokeFormat(stroke));
    }

    /**
     * Position is text mapped through CompositeConstants.getTitlePosition; font, paint and stroke
     * are nested AttributeSets converted by FormatUtilities.
     */
    private void setTitleAttributes(
        final CompositeSwimLane swimlane, 
        final AttributeList alist
    ) throws BuildException  {
        swimlane.setTitlePosition(
            CompositeConstants.getTitlePosition(
                (String) BuilderUtilities.getAttributeValue(
                    alist, 
                    "Position",
	                 stringClass == null ? 
	                     (stringClass = loadClass("java.lang.String")) : stringClass
                )
            )
        );
        AttributeSet font = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Font",
            attributeSetClass == null ?
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        swimlane.setTitleFont(FormatUtilities.createFontFormat(font));
        AttributeSet paint = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Paint",
            attributeSetClass == null ?
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        swimlane.setTitlePaint(FormatUtilities.createPaintFormat(paint));
        AttributeSet stroke = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Stroke",
            attributeSetClass == null ?
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        swimlane.setTitleStroke(FormatUtilities.createStrokeFormat(stroke));
        swimlane.setTitle(
            (String) BuilderUtilities.getAttributeValue(
                alist, 
                "Text", 
                stringClass == null ? 
   		             (stringClass = loadClass("java.lang.String")) : stringClass
            )
        );
        // Visible is unwrapped with booleanValue(), so this entry must be present in the title
        // sublist.
        swimlane.setTitleVisible(
            ((Boolean) BuilderUtilities.getAttributeValue(
                alist, 
                "Visible", 
                booleanClass == null ? 
    	               (booleanClass = loadClass("java.lang.Boolean")) : booleanClass
            )).booleanValue()
        );
    }

    /**
     * The watermark keys reuse the names "Font", "Text", "Visible" and "Position" from the title
     * sublist, and stay apart only because they live in a separate list.
     */
    private void setWatermarkAttributes(
        final CompositeSwimLane swimlane, 
        final AttributeList alist
    ) throws BuildException {
        AttributeSet font = (AttributeSet) BuilderUtilities.getAttributeValue(
            alist, 
            "Font",
            attributeSetClass == null ? 
                attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet") :
                attributeSetClass
        );
        swimlane.setWatermarkFont(FormatUtilities.createFontFormat(font));
        swimlane.setWatermark(
            (String) BuilderUtilities.getAttributeValue(
                alist, 
                "Text", 
                stringClass == null ? 
  	                    (stringClass = loadClass("java.lang.String")) : stringClass
            )
        );
        swimlane.setWatermarkVisible(
            ((Boolean) BuilderUtilities.getAttributeValue(
                alist, 
                "Visible", 
                booleanClass == null ? 
   		               (booleanClass = loadClass("java.lang.Boolean")) : booleanClass
            )).booleanValue()
        );
        swimlane.setWatermarkPositioning(
            CompositeConstants.getWatermarkPosition(
                (String) BuilderUtilities.getAttributeValue(
                    alist, 
                    "Position", 
   	                 stringClass == null ? 
  		                   (stringClass = loadClass("java.lang.String")) : stringClass
                )
            )
        );
        // Here "Length" is the watermark repetition length, read from the watermark sublist and
        // unwrapped, so it must be present.
        swimlane.setWatermarkRepetitionLength(
            ((Integer) BuilderUtilities.getAttributeValue(
                alist, 
                "Length", 
                integerClass == null ? 
  	                 (integerClass = loadClass("java.lang.Integer")) : integerClass
            )).intValue()
        );
    }

    /**
     * Cached Class objects for the expected attribute types, filled lazily by the conditionals
     * above through loadClass and shared by every instance of this class.
     */
    static Class integerClass;
    static Class booleanClass;
    static Class stringClass;
    static Class attributeListClass;
    static Class attributeSetClass;


    /**
     * Loads a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError that
     * keeps only the message, so a missing class escapes build as an Error, not a BuildException.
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
