/*
 * Declares the drawing grid of a view: spacing, subdivisions, style, snapping, strokes and the
 * transform and printer scale used when it is drawn. Each configurable choice has a display label
 * and an int code, so style and snap strength have both String and int setters. Snap strength
 * codes run 8, 4 and 1 for the 25%, 50% and 100% labels, so the code shrinks as the percentage
 * grows. snap returns void, so any snapped coordinates can only come back through the array it is
 * given.
 */
package com.fensanix.composite;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

public interface CompositeViewGrid extends CompositeViewMeasurementObject {

	// predefined property names   
	final static String CATEGORY_VIEW_GRID_DESC         = "Grid";
	final static String DISTANCE_DESC                   = "Raster Size";
	final static String SUBSECTIONS_DESC                = "Subsections";
	final static String STYLE_DESC                      = "Style";
	final static String SNAP_TO_GRID_DESC               = "Snap To Grid";
	final static String SNAP_STRENGTH_DESC              = "Snap Strength";
	final static String STROKE_MAIN_DESC                = "Main Stroke";
	final static String STROKE_SUBSECTIONS_DESC         = "Subsection Stroke";
    final static String STYLE_LINE_DESC                 = "Line";
	final static String STYLE_POINT_DESC                = "Point";
    /**
     * Style codes are 1 for lines and 2 for points; the LINE and POINT labels above give their
     * display names.
     */
    final static int    STYLE_LINE                      = 1;
	final static int    STYLE_POINT                     = 2;
    final static String SNAP_STRENGTH_25_DESC           = "25%";
	final static String SNAP_STRENGTH_50_DESC           = "50%";
	final static String SNAP_STRENGTH_100_DESC          = "100%";
	final static int    SNAP_STRENGTH_25                = 8;
	final static int    SNAP_STRENGTH_50                = 4;
	final static int    SNAP_STRENGTH_100               = 1;
    public void setGridDistance(double distance);
    public double getGridDistance();
    public void setSubSections(int subSections);
    public int getSubSections();
    public void setStyle(int style);
	public void setStyle(String style);
	public int getStyle();
    public void snap(int[] coordinates);
    public void setSnapEnabled(boolean enabled);
    public boolean isSnapEnabled();
    public void setSnapStrength(int snapStrength);
    public void setSnapStrength(String snapStrength);
    public int getSnapStrength();
    public void setStroke(StrokeFormat stroke);
    public StrokeFormat getStroke();
    public void setSubSectionStroke(StrokeFormat subSectionStroke);
    public StrokeFormat getSubSectionStroke();
    /**
     * Supplies the attribute set to be written out for the grid.
     */
    public AttributeSet getWriteOutAttributes();
    public void draw(Renderer renderer, Device device);
    /**
     * The context transform and printer scale set here form the state that draw(Renderer, Device)
     * works with.
     */
    public void setContextTransform(Transform2D t);
    public Transform2D getContextTransform();
    public void setPrinterScale(double scale);
    public double getPrinterScale();
    
}// CompositeViewGrid
