/*
 * Rebuilds a Composite from a persisted attribute list. A coordinate system and composite are
 * created first. Then, in a fixed order, the builder sets flags, location, size, handles, shadow
 * and cursor, adds primitives, sets geometry and style names, and applies an optional transform
 * last. Location, Size and the Resizable, Moveable and Selectable flags are read with
 * BuilderUtilities.getAttributeValue. Other attributes go through the MayBeNull variant or
 * getFirstValueInList and are skipped, or defaulted, when absent. The static Class fields are
 * filled lazily on first use and shared across all builders.
 */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.math.Matrix33D;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.Iterator;

/**
 * Restores a composite.
 *
 */
public class CompositeBuilder implements Builder
{
    /**
     * Cached Class objects passed as the expected value types to BuilderUtilities; each is loaded
     * through classForName the first time it is needed.
     */
    static Class stringClass;
    static Class integerClass;
    static Class booleanClass;
    
    /**
     * Inherited from interface {@link com.fensanix.generic.persistence.Builder}.<br />
     * <b>Not synchronized!</b>
     * 
     * @param spec the attribute list describing the composite
     * @return the built composite
     * @throws BuildException if building fails
     */
    public Object build(AttributeList spec)
        throws BuildException
    {
        CoordinateSystem cs = CoordinateSystemUtilities.createCoordinateSystem(spec, "CoordinateSystem");
        
        // The coordinate system must exist first because the factory takes it when creating the
        // composite.
        Composite composite = CompositeFactory.newInstance().newComposite(cs);

                
        setCompositeAttributes(composite, spec);
        addPrimitives(composite, spec);
        setGeometryAttributes(composite, spec);
        setStyleAttributes(composite, spec);

        // Optional. When present, the string is parsed into the doubles of a Matrix33D and
        // replaces the composite's transform after every other step.
        String transformAsString =
            (String) BuilderUtilities.getAttributeValueMayBeNull(
                spec,
                "Transform2D",
                (stringClass == null)
                    ? (stringClass = classForName("java.lang.String"))
                    : stringClass);
        if (transformAsString != null) 
        {
            Transform2D t2d = getTransform(transformAsString);
            composite.setTransform(t2d);
        }

        return composite;
    }

    protected void setCompositeAttributes(Composite composite, AttributeList spec)
        throws BuildException
    {
        // The composite is made resizable and movable before location and size are set; the stored
        // flags then overwrite both.
        composite.setResizable(true);
        composite.setMovable(true);

        composite.setLocation(getLocation(spec));
        // Read with the required lookup, unlike MinimumSize below.
        Size size = getSize(spec, "Size");
        if (size != null)
        {
            composite.setSize(size);
        }

        Size minimumSize = getSizeMayBeNull(spec, "MinimumSize");
        if (minimumSize != null)
        {
            composite.setMinimumSize(minimumSize);
        }

        composite.setResizable(readFlag(spec, "Resizable"));
        composite.setMovable(readFlag(spec, "Moveable"));
        composite.setSelectable(readFlag(spec, "Selectable"));
        
        Boolean atts;
        // Values are cast to Boolean; if either attribute is absent, the composite's own setting
        // is left as is.
        if ((atts = (Boolean) AttributeOperations.getFirstValueInList(spec, "HasSideHandles")) != null) {
        	composite.internalSetHasSideHandles(atts.booleanValue());
        }
        if ((atts = (Boolean) AttributeOperations.getFirstValueInList(spec, "KeepAspectRatioAtCornerHandles")) != null) {
        	composite.internalSetKeepAspectRatioAtCornerHandles(atts.booleanValue());
        }

        // Defaults to false when the attribute is absent.
        composite.setShadowVisible(readFlagMayBeNull(spec, "ShadowVisible", false));
        
        Integer shadowColor = (Integer) BuilderUtilities.getAttributeValueMayBeNull(spec, "ShadowColor", 
    			(integerClass == null)
                ? (integerClass = classForName("java.lang.Integer"))
                : integerClass);
        if (shadowColor != null) {
        	composite.setShadowColor(shadowColor.intValue());
        }

        Object valueFromAtts;
        // A Double is taken directly as an angle in degrees; an Integer is treated as a legacy
        // index. Any other type, or an absent attribute, leaves the direction unchanged.
        if ((valueFromAtts = AttributeOperations.getFirstValueInList(spec, "ShadowDirection")) instanceof Double) {
        	composite.setShadowDirection(((Double) valueFromAtts).doubleValue());
        } else if (valueFromAtts instanceof Integer) {
        	// legacy direction index (0 = north, clockwise in 45 degree steps) to angle in degrees
        	int sdir = ((Integer) valueFromAtts).intValue();
        	double sdirv = 0;
        	// Index 3 maps to 315 and index 6 to 180. An index outside 0 to 7 matches no case and
        	// yields 0.
        	switch(sdir) {
        	case 0 :
        		sdirv = 90; break;
        	case 1 :
        		sdirv = 45; break;
        	case 2 :
        		sdirv = 0; break;
        	case 3 :
        		sdirv = 315; break;
        	case 4 :
        		sdirv = 270; break;
        	case 5 :
        		sdirv = 225; break;
        	case 6 :
        		sdirv = 180; break;
        	case 7 :
        		sdirv = 135; break;
        	}
        	composite.setShadowDirection(sdirv);
        }
        
        String backgroundCursorAsString =
            (String) BuilderUtilities.getAttributeValueMayBeNull(
                 spec,
                 "BackgroundCursor",
                 (stringClass == null)
                     ? (stringClass = classForName("java.lang.String"))
                     : stringClass);
        if (backgroundCursorAsString != null)
        {
        	// The cursor name is converted to its numeric cursor constant.
        	composite.setBackgroundCursorID(GraphicConstantsTextConversions.cursor2Constant(backgroundCursorAsString));
        }

    }

    protected final void setGeometryAttributes(Composite composite, AttributeList spec)
    {
    	String geometryName = (String) AttributeOperations.getFirstValueInList(spec, "GeometryName");
        // A value of "none", in any letter case, is treated the same as an absent name.
        if (geometryName != null && !geometryName.equalsIgnoreCase("none")) {
        	composite.internalSetGeometryName(geometryName);
        }
    }

    protected final void setStyleAttributes(Composite composite, AttributeList spec)
    {
        String styleName = (String) AttributeOperations.getFirstValueInList(spec, "StyleName");
        if (styleName != null && !styleName.equalsIgnoreCase("none")) {
        	composite.internalSetStyleName(styleName);
        }
    }

    protected final void addPrimitives(Composite composite, AttributeList spec)
        throws BuildException
    {
        // Primitives are added in the iterator's order.
        Iterator primitives = CompositeConstants.getPrimitives(spec);
        while (primitives.hasNext())
        {
            Primitive p2d = (Primitive) primitives.next();
            composite.addPrimitive(p2d);
        }
    }
    
    protected final boolean readFlag(AttributeList spec, String name)
        throws BuildException
    {
        Boolean result =
            (Boolean) BuilderUtilities.getAttributeValue(
                spec,
                name,
                (booleanClass == null)
                    ? (booleanClass = classForName("java.lang.Boolean"))
                    : booleanClass);
        // Required flag; the value is cast to Boolean.
        return result.booleanValue();
    }

    protected final boolean readFlagMayBeNull(AttributeList spec, String name, boolean defaultIfNull)
	    throws BuildException
	{
	    Boolean result =
	        (Boolean) BuilderUtilities.getAttributeValueMayBeNull(
	            spec,
	            name,
	            (booleanClass == null)
	                ? (booleanClass = classForName("java.lang.Boolean"))
	                : booleanClass);
	    // Returns defaultIfNull when the attribute is absent.
	    return (result != null ? result.booleanValue() : defaultIfNull);
	}

    protected Size getSize(AttributeList spec, String name)
        throws BuildException
    {
        String sizeAsString =
            (String) BuilderUtilities.getAttributeValue(
                spec,
                name,
                (stringClass == null)
                    ? (stringClass = classForName("java.lang.String"))
                    : stringClass);
        // The string is split into integer components, which become the Size extents.
        int[] components = CompositeConstants.getComponents(sizeAsString);
        return new Size(components);
    }

    protected Size getSizeMayBeNull(AttributeList spec, String name)
        throws BuildException
    {
        String sizeAsString =
            (String) BuilderUtilities.getAttributeValueMayBeNull(
                spec,
                name,
                (stringClass == null)
                    ? (stringClass = classForName("java.lang.String"))
                    : stringClass);
        if (sizeAsString != null)
        {
            int[] components = CompositeConstants.getComponents(sizeAsString);
            return new Size(components);
        }
        return null;
    }

    protected Coordinate getLocation(AttributeList spec)
        throws BuildException
    {
        String locationAsString =
            (String) BuilderUtilities.getAttributeValue(
                spec,
                "Location",
                (stringClass == null)
                    ? (stringClass = classForName("java.lang.String"))
                    : stringClass);
        // Parsed the same way as sizes, but into a Coordinate.
        int[] components = CompositeConstants.getComponents(locationAsString);
        return new Coordinate(components);
    }

    protected Transform2D getTransform(String asString)
    {
        // The parsed doubles go straight into Matrix33D, so their count must match what it
        // accepts.
        double[] components = CompositeConstants.getDoubleComponents(asString);
        return new Transform2D(new Matrix33D(components));
    }

    /**
     * Returns the class object for a given class name. On error a 
     * <code>NoClassDefFoundError</code> error is thrown.
     * 
     * @param className the class name
     * @return the class object
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
			// Turns the checked exception into an Error, so callers in static lookups need no
			// catch.
			throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
