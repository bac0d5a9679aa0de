package com.fensanix.composite.defaultimpl;

import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.primitive2D.Label2D;

/**
 * This is the data structure to store label values for further processing. One instance represents the settings for one composite in the given geometry descriptor
 */
class GeometryDataLabel {
	/**
	 * Value types for preferredWidthValueType and preferredHeightValueType.
	 */
	static final int DONT_CARE = 0;
	static final int GEOMETRYVALUE_ORIGINAL = 1;
	static final int GEOMETRYVALUE_ORIGINAL_PREFERRED = 2;
	static final int GEOMETRYVALUE_ORIGINAL_PREFERRED_NOMINSIZE = 3;
	
	/**
	 * Bit flags ORed into maskResizeComposite, one per dimension.
	 */
	static final int RESIZE_X = 1;
	static final int RESIZE_Y = 2;
	static final int RESIZE_Z = 4;
	
	Label2D label;
	
	// bounding box for gd associations
	BoundingBox bbox;	
	String geometryname;
	
	// the following represents the size adjustment mode for every dimension	
	int maskResizeComposite = 0;
	// if set...the preferred width of the composite, -1 if not set
	int preferredWidth = -1;
	// the value type of the preferredWidth.
	int preferredWidthValueType;
	
	// if set...the preferred height of the composite, -1 if not set
	int preferredHeight = -1;
	int preferredHeightValueType;	
}
