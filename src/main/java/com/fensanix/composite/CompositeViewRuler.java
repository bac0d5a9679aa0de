package com.fensanix.composite;

/**
 * Adds an origin, returned as a double array, and a size to the shared ruler and grid settings.
 */
public interface CompositeViewRuler extends CompositeViewMeasurementObject  {
    
    // predefined property names
    final static String CATEGORY_VIEW_RULER_DESC        = "Ruler";

    public void setOrigin(double org_x, double org_y);
    public double[] getOrigin();
    public int    getSize();
    
}// CompositeViewRuler
