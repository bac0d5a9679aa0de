/*
 * Declares a geometry item placed at a single Coordinate that also stores extra values under
 * arbitrary object keys.
 */
package com.fensanix.composite.geometry;

import com.fensanix.graphics.Coordinate;

public interface PunctualGeometryItem {

	boolean hasGeometryValue(Object key);

	void addGeometryValue(Object key, Object value);
	
	Object getGeometryValue(Object key);
	
	Coordinate getCoordinate();
	
	void setCoordinate(Coordinate coordinte);

}
