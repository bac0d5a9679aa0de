/*
 * Holds the attribute keys for geometry hints and the accepted spellings of location and size
 * adjustment values. Its helpers fill a caller-supplied variable map with named values for
 * expression evaluation. Each register method writes a fixed set of keys with Map.put, overwriting
 * any earlier entries of the same name, so one map can be refilled for a coordinate system, a
 * composite group or a single composite. Lengths are stored as MetricExpression values in
 * METRIC_UNIT_INTERN, while scale factors and child counts are stored as plain Double.
 * Per-composite bounds are added by registerCompositeAdjustmentConstants and taken out again by
 * unregisterCompositeAdjustmentConstants.
 */
package com.fensanix.composite.geometry;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graphics.Boundary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeometryHints
{
    /**
     * Keys looked up in an attribute set. GeometryHintsInfo reads the care-label key, the X1 and
     * Y1 location keys, and both size keys.
     */
    public static final String GEOMETRY_HINTKEY_CARE_LABELSIZE_ADJUSTMENT = "CareLabelSizeAdjustment";
    public static final String GEOMETRY_HINTKEY_LABEL_RESIZES_COMPOSITE_X = "LabelResizesCompositeInX";
    public static final String GEOMETRY_HINTKEY_LABEL_RESIZES_COMPOSITE_Y = "LabelResizesCompositeInY";
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_X = "LocationAdjustmentX";
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_Y = "LocationAdjustmentY";
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_SEGMENT = "LocationAdjustmentSegment";    
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_X1 = "LocationAdjustmentX1";    
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_Y1 = "LocationAdjustmentY1";    
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_X2 = "LocationAdjustmentX2";    
    public static final String GEOMETRY_HINTKEY_LOCATIONADJUSTMENT_Y2 = "LocationAdjustmentY2";    
    public static final String GEOMETRY_HINTKEY_SIZEADJUSTMENT_X = "SizeAdjustmentX";
    public static final String GEOMETRY_HINTKEY_SIZEADJUSTMENT_Y = "SizeAdjustmentY"; 
    public static final String GEOMETRY_HINTKEY_IGNOREFORSIZEADJUSTMENT= "IgnoreForSizeAdjustment";
    public static final String GEOMETRY_HINTKEY_IGNOREFOR_CONTENTBORDERS = "IgnoreForContentBorder";
    public static final String GEOMETRY_HINTKEY_IGNOREFOR_MINIMUMSIZE = "IgnoreForMinSize";
    
    /**
     * Names under which the coordinate-system and scale values are stored in the variable map.
     * getConstantsList returns all twelve of them in declaration order.
     */
    static final String CONSTANTNAME_CS_XMIN = "CoordSystemXMin";
    
    static final String CONSTANTNAME_CS_XMAX = "CoordSystemXMax";
    
    static final String CONSTANTNAME_CS_CENTERX = "CoordSystemCenterX";
    
    static final String CONSTANTNAME_CS_RANGEX = "CoordSystemRangeX";
    
    static final String CONSTANTNAME_CS_YMIN = "CoordSystemYMin"; 
    
    static final String CONSTANTNAME_CS_YMAX = "CoordSystemYMax"; 
    
    static final String CONSTANTNAME_CS_CENTERY = "CoordSystemCenterY";
    
    static final String CONSTANTNAME_CS_RANGEY = "CoordSystemRangeY";
    
    static final String CONSTANTNAME_SCALE_X = "ScaleX";   
    
    static final String CONSTANTNAME_SCALE_Y = "ScaleY";    
    
    static final String CONSTANTNAME_UNSCALE_X = "UnscaleX";
    
    static final String CONSTANTNAME_UNSCALE_Y = "UnscaleY";
    
    
    /**
     * Exact spellings accepted by isLocationAdjustmentConstant. The lookup goes through
     * List.contains, so it is case sensitive and does not trim.
     */
    private static final List LOCATION_ADJUSTMENT_CONSTANTS = new ArrayList(8);
    
    static {
        LOCATION_ADJUSTMENT_CONSTANTS.add( "None" );
        LOCATION_ADJUSTMENT_CONSTANTS.add( "Proportional" );
        LOCATION_ADJUSTMENT_CONSTANTS.add( "Fixed" );
        // special
        LOCATION_ADJUSTMENT_CONSTANTS.add( "AlignToCoordSystemXMin" );
        LOCATION_ADJUSTMENT_CONSTANTS.add( "AlignToCoordSystemXMax" );
        LOCATION_ADJUSTMENT_CONSTANTS.add( "AlignToCoordSystemYMin" );
        LOCATION_ADJUSTMENT_CONSTANTS.add( "AlignToCoordSystemYMax" );
    }
    
    /**
     * These are the same spellings that GeometryHintSizeAdjustment.toString produces, but they are
     * matched exactly. "Fixed" is accepted here, while "fixed" and " Fixed" are rejected, even
     * though GeometryHintSizeAdjustment.toConstant maps both of them to FIXED.
     */
    private static final List SIZE_ADJUSTMENT_CONSTANTS = new ArrayList(8);
    
    static {
        SIZE_ADJUSTMENT_CONSTANTS.add( "None" );
        SIZE_ADJUSTMENT_CONSTANTS.add( "Proportional" );
        SIZE_ADJUSTMENT_CONSTANTS.add( "Fixed" );
        // special
        SIZE_ADJUSTMENT_CONSTANTS.add( "ScaleToCoordSystemRangeX" );
        SIZE_ADJUSTMENT_CONSTANTS.add( "ScaleToCoordSystemRangeY" );
        SIZE_ADJUSTMENT_CONSTANTS.add( "ScaleToCoordSystemXMax" );
        SIZE_ADJUSTMENT_CONSTANTS.add( "ScaleToCoordSystemYMax" );
    }
    
    private GeometryHints()
    {
        // dont create
    }
    
    public static final boolean isLocationAdjustmentConstant( String s )
    {
        return LOCATION_ADJUSTMENT_CONSTANTS.contains( s );
    }
    
    public static final boolean isSizeAdjustmentConstant( String s )
    {
        return SIZE_ADJUSTMENT_CONSTANTS.contains( s );
    }
    
    /**
     * Builds a new array on each call, so a caller may change the result without affecting later
     * calls.
     */
    public static final String[] getConstantsList()
    {   
        return new String[] {
            CONSTANTNAME_CS_XMIN,
            CONSTANTNAME_CS_XMAX,
            CONSTANTNAME_CS_CENTERX,
            CONSTANTNAME_CS_RANGEX,
            CONSTANTNAME_CS_YMIN,
            CONSTANTNAME_CS_YMAX,
            CONSTANTNAME_CS_CENTERY,
            CONSTANTNAME_CS_RANGEY,
            CONSTANTNAME_SCALE_X,
            CONSTANTNAME_SCALE_Y,
            CONSTANTNAME_UNSCALE_X,
            CONSTANTNAME_UNSCALE_Y,
        }; 
    }

    /**
     * Shares the four scale names with getConstantsList and adds Textwidth and Textheight. No
     * register method in this class puts those two into the map.
     */
    public static final String[] getFunctionsList()
    {   
        return new String[] {
            CONSTANTNAME_SCALE_X,
            CONSTANTNAME_SCALE_Y,
            CONSTANTNAME_UNSCALE_X,
            CONSTANTNAME_UNSCALE_Y,
            "Textwidth",
            "Textheight",
        }; 
    }
    
    /**
     * Axis index 0 feeds the X entries and index 1 feeds the Y entries. The center is the midpoint
     * of minimum and maximum: a scale from 0 to 100 gives CoordSystemCenterX 50. The range is
     * taken from getScaleRange rather than computed here.
     */
    public static final void registerCoordinateSystemConstants( Map variables, CoordinateSystem cs )
    {
        variables.put( CONSTANTNAME_CS_XMIN, new MetricExpression( cs.getScaleMinimum( 0 ), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( CONSTANTNAME_CS_XMAX, new MetricExpression( cs.getScaleMaximum( 0 ), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( CONSTANTNAME_CS_CENTERX, new MetricExpression( ( cs.getScaleMinimum( 0 ) + cs.getScaleMaximum( 0 ) ) / 2.0, MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( CONSTANTNAME_CS_RANGEX, new MetricExpression( cs.getScaleRange( 0 ), MetricConstants.METRIC_UNIT_INTERN ) );
        
        variables.put( CONSTANTNAME_CS_YMIN, new MetricExpression( cs.getScaleMinimum( 1 ), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( CONSTANTNAME_CS_YMAX, new MetricExpression( cs.getScaleMaximum( 1 ), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( CONSTANTNAME_CS_CENTERY, new MetricExpression( ( cs.getScaleMinimum( 1 ) + cs.getScaleMaximum( 1 ) ) / 2.0, MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( CONSTANTNAME_CS_RANGEY, new MetricExpression( cs.getScaleRange( 1 ), MetricConstants.METRIC_UNIT_INTERN ) );
    }
    
    /**
     * Stores the four factors as unitless Doubles, unlike the coordinate-system lengths. sx and sy
     * go to ScaleX and ScaleY, and xx and xy go to UnscaleX and UnscaleY.
     */
    public static final void registerScaleConstants( Map variables, double sx, double sy, double xx, double xy )
    {
        variables.put( CONSTANTNAME_SCALE_X, new Double( sx ) );
        variables.put( CONSTANTNAME_SCALE_Y, new Double( sy ) );
        
        variables.put( CONSTANTNAME_UNSCALE_X, new Double( xx ) );
        variables.put( CONSTANTNAME_UNSCALE_Y, new Double( xy ) );
    }
    
    public static final void registerCompositeGroupConstants( Map variables, CompositeGroup composite )
    {
        int allc = 0;
        int linec = 0;
        int compc = 0;
        int groupc = 0;
        
        // The three instanceof checks below have no else, so a child matching several types is
        // counted in each, and a child matching none still adds to ChildCount. An empty group
        // yields four zero counts.
        BaseCompositeIterator iterator = composite.getCompositeIterator();
        
        while ( iterator.hasNext() ) 
        {
            BaseComposite c = iterator.next();
            allc++;
            if ( c instanceof CompositeLine ) {
                linec++;
            }
            if ( c instanceof Composite ) {
                compc++;
            }
            if ( c instanceof CompositeGroup ) {
                groupc++;
            }
        }
        
        variables.put( "ChildCount", new Double( allc ) );
        variables.put( "ChildCompositeLineCount", new Double( linec ) );
        variables.put( "ChildCompositeCount", new Double( compc ) );
        variables.put( "ChildCompositeGroupCount", new Double( groupc ) );
        
        // Content borders are lengths, so they are stored as MetricExpression in internal units
        // rather than as Double like the counts above.
        variables.put( "ContentBorderLeft", new MetricExpression( composite.getContentBorderLeft(), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "ContentBorderRight", new MetricExpression( composite.getContentBorderRight(), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "ContentBorderTop", new MetricExpression( composite.getContentBorderTop(), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "ContentBorderBottom", new MetricExpression( composite.getContentBorderBottom(), MetricConstants.METRIC_UNIT_INTERN ) );
    }
    
    public static final void registerCompositeAdjustmentConstants( Map variables, Composite composite )
    {
        // Reads the bounding box once at call time. left and right become CurrentX1 and CurrentX2,
        // top and bottom become CurrentY1 and CurrentY2, and width and height come from the
        // Boundary itself.
        Boundary b = composite.getBoundingBox();
        
        variables.put( "CurrentX1", new MetricExpression( b.left, MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "CurrentX2", new MetricExpression( b.right, MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "CurrentY1", new MetricExpression( b.top, MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "CurrentY2", new MetricExpression( b.bottom, MetricConstants.METRIC_UNIT_INTERN ) );
       
        variables.put( "CurrentWidth", new MetricExpression( b.getWidth(), MetricConstants.METRIC_UNIT_INTERN ) );
        variables.put( "CurrentHeight", new MetricExpression( b.getHeight(), MetricConstants.METRIC_UNIT_INTERN ) );
    }
    
    /**
     * Removes only the six Current keys and leaves the coordinate-system, scale and group entries
     * in place. Removing a key that is absent has no effect.
     */
    public static final void unregisterCompositeAdjustmentConstants( Map variables )
    {
        variables.remove( "CurrentX1" );
        variables.remove( "CurrentX2" );
        variables.remove( "CurrentY1" );
        variables.remove( "CurrentY2" );
       
        variables.remove( "CurrentWidth" );
        variables.remove( "CurrentHeight" );  
    }
}
