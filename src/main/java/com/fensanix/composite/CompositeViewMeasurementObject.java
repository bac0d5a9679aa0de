/*
 * Declares the settings shared by view rulers and grids (visibility, an int unit and a coordinate
 * metric), exposed through the attributable interface it extends.
 */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.generic.attribute.AttributableOnSet;

public interface CompositeViewMeasurementObject extends AttributableOnSet {

	// predefined property names
	final static String VISIBLE_DESC                    = "Visible";
    /**
     * Display labels for the visible and unit attributes.
     */
    final static String METRIC_UNIT_DESC                = "Unit";
	
    public boolean isVisible();
    public void setVisible(boolean visible);
    public int getUnit();
    public void setUnit(int unit);
    public void setMetric(CoordinateSystemMetric metric);
    public CoordinateSystemMetric getMetric();
}// CompositeViewMeasurementObject
