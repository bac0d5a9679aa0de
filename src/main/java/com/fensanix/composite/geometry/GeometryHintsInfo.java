/*
 * Reads a fixed set of geometry hints from an attribute set once, at construction, into public
 * fields. Each field keeps its default when its hint is absent. Every hint is looked up by its
 * GeometryHints key and converted with the matching toConstant method.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;

public class GeometryHintsInfo
{
    public boolean careLabelSizeAdjustments = false;
    // proportional
    public int locationAdjustmentX = 1;
    public int locationAdjustmentY = 1;
    public int sizeAdjustmentX = GeometryHintSizeAdjustment.PROPORTIONAL;
    public int sizeAdjustmentY = GeometryHintSizeAdjustment.PROPORTIONAL;
   
    private AttributeSet attributes;
   
    public GeometryHintsInfo( AttributeSet attrs )
    {
        attributes = attrs;   
       
        // check for simple hints
       
        Attribute a = attrs.get( GeometryHints.GEOMETRY_HINTKEY_CARE_LABELSIZE_ADJUSTMENT );
        // The attribute value must be a Boolean; any other type fails the cast with
        // ClassCastException.
        if ( a != null ) {
            careLabelSizeAdjustments = ((Boolean) a.getValue()).booleanValue();
        }
       
        // The X1 key fills locationAdjustmentX, and below the Y1 key fills locationAdjustmentY.
        a = attrs.get( GeometryHints.GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_X1 );
        if ( a != null ) {
            locationAdjustmentX = GeometryHintLocationAdjustment.toConstant( (String) a.getValue() );
        }
       
        a = attrs.get( GeometryHints.GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_Y1 );
        if ( a != null ) {
            locationAdjustmentY = GeometryHintLocationAdjustment.toConstant( (String) a.getValue() );
        }
        
        // An unrecognised size name makes GeometryHintSizeAdjustment.toConstant throw
        // DynamicException, so construction fails instead of keeping PROPORTIONAL.
        a = attrs.get( GeometryHints.GEOMETRY_HINTKEY_SIZEADJUSTMENT_X );
        if ( a != null ) {
            sizeAdjustmentX = GeometryHintSizeAdjustment.toConstant( (String) a.getValue() );
        }
        
        a = attrs.get( GeometryHints.GEOMETRY_HINTKEY_SIZEADJUSTMENT_Y );
        if ( a != null ) {
            sizeAdjustmentY = GeometryHintSizeAdjustment.toConstant( (String) a.getValue() );
        }
    }

}
