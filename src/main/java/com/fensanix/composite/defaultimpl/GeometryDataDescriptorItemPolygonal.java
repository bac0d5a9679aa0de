/*
 * Collects, for one polygon, its coordinates and reference coordinates both as declared in the add
 * descriptor and as currently held by the polygon, plus parsed location-adjustment hints. Each
 * vertex gets one X and one Y adjustment array, and each vertex index also gets two segment
 * entries per axis, all in the base class's three-slot layout. The constructor fills the
 * coordinates first and then the adjustments. The recreate methods later retry only the entries
 * that parsingOK reports as not yet parsed. Hint names are 1-based while array indices are
 * 0-based.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryHintLocationAdjustment;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.primitive2D.Polygon2D;

import java.util.Map;

/* package */
class GeometryDataDescriptorItemPolygonal extends GeometryDataDescriptorItem
{
	/**
	 * Built from the descriptor's component lists; its length can differ from the polygon's
	 * current coordinate count, which is what sizes the adjustment arrays.
	 */
	public final Coordinate[] coordsOriginal;
	public final Coordinate[] coordsCurrent;
	public Coordinate[] coordsAdjusted;
	/**
	 * Null when the descriptor item has no segment types.
	 */
	public final Coordinate[] coordsRefOriginal;
	public final Coordinate[] coordsRefCurrent;
	public Coordinate[] coordsRefAdjusted;
	
	public final Object[][] locationAdjustmentsX;
	public final Object[][] locationAdjustmentsY;
	/**
	 * Two entries per vertex index: segment n's first point sits at index 2(n-1) and its second at
	 * 2(n-1)+1, so for n = 3 that is indices 4 and 5.
	 */
	public final Object[][] locationAdjustmentsSegmentX;
	public final Object[][] locationAdjustmentsSegmentY;
	
	public GeometryDataDescriptorItemPolygonal(GeometryDescriptor addDescriptor, Polygon2D polygon, Map hintVariables)
	{
		super(polygon);
		// Must follow super, which sets itemname from the polygon's GeometryName info value.
		coordsOriginal = createOriginalCoordinates(addDescriptor, itemname);
		coordsCurrent = currentCoordinates(polygon);
		coordsRefOriginal = createOriginalReferenceCoordinates(addDescriptor, itemname);
		coordsRefCurrent = currentReferenceCoordinates(polygon);
		// Sized from the polygon, so hints numbered beyond its current coordinate count are never
		// read.
		locationAdjustmentsX = new Object[polygon.getCoordinateCount()][3];
		locationAdjustmentsY = new Object[polygon.getCoordinateCount()][3];
		locationAdjustmentsSegmentX = new Object[polygon.getCoordinateCount() * 2][3];
		locationAdjustmentsSegmentY = new Object[polygon.getCoordinateCount() * 2][3];
		// Runs after all four arrays exist; the segment pass fills both entries for every vertex,
		// so with hints present no segment entry keeps a null slot 0.
		createLocationAdjustments(hintVariables);
		createLocationAdjustmentsSegment(hintVariables);
	}
	
	// not supported: always throws
	public GeometryDataDescriptorItemPolygonal(String geometryName, AttributeSet geometryHints)
	{
		super(geometryName, geometryHints);
		throw new DynamicException("currently not supported");
	}
	
	final void createLocationAdjustments(Map hintVariables)
	{
		if (geometryhints != null)
		{
			Attribute hint = null;
			Integer adjustmentNONE = GeometryHintLocationAdjustment.toObject(0);
			// Vertex i reads hint LocationAdjustmentX(i+1), so the first vertex uses
			// LocationAdjustmentX1; a missing hint stores the NONE constant.
			for (int i = 0; i < locationAdjustmentsX.length; i++)
				if ((hint = geometryhints.get("LocationAdjustmentX" + (i+1))) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentsX[i], hint, false);
				else
					locationAdjustmentsX[i][INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
			for (int i = 0; i < locationAdjustmentsY.length; i++)
				if ((hint = geometryhints.get("LocationAdjustmentY" + (i+1))) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentsY[i], hint, false);
				else
					locationAdjustmentsY[i][INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
		}
	}
	
	/**
	 * Only entries whose constant is NONE and whose expression has not parsed are looked up again,
	 * and only if a hint with that name exists.
	 */
	final void recreateLocationAdjustments(Map hintVariables)
	{
		if (geometryhints != null)
		{
			Attribute hint = null;
			for (int i = 0; i < locationAdjustmentsX.length; i++)
				if (!parsingOK(locationAdjustmentsX[i]))
					if ((hint = geometryhints.get("LocationAdjustmentX" + (i+1))) != null)
						super.createLocationAdjustment(hintVariables, locationAdjustmentsX[i], hint, true);
			for (int i = 0; i < locationAdjustmentsY.length; i++)
				if (!parsingOK(locationAdjustmentsY[i]))
					if ((hint = geometryhints.get("LocationAdjustmentY" + (i+1))) != null)
						super.createLocationAdjustment(hintVariables, locationAdjustmentsY[i], hint, true);
		}
	}
	
	final void createLocationAdjustmentsSegment(Map hintVariables)
	{
		if (geometryhints != null)
		{
			Attribute hint = null;
			Integer adjustmentNONE = GeometryHintLocationAdjustment.toObject(0);
			// Looping to the coordinate count covers the doubled segment arrays exactly, two slots
			// per pass, e.g. 4 vertices fill indices 0 to 7.
			for (int i = 0; i < locationAdjustmentsX.length; i++)
			{
				if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "X1")) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentX[i * 2], hint, false);
				else
					locationAdjustmentsSegmentX[i * 2][INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
				if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "X2")) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentX[(i * 2) + 1], hint, false);
				else
					locationAdjustmentsSegmentX[(i * 2) + 1][INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
			}
			for (int i = 0; i < locationAdjustmentsY.length; i++)
			{
				if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "Y1")) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentY[i * 2], hint, false);
				else
					locationAdjustmentsSegmentY[i * 2][INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
				if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "Y2")) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentY[(i * 2) + 1], hint, false);
				else
					locationAdjustmentsSegmentY[(i * 2) + 1][INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
			}
		}
	}
	
	/**
	 * Same retry rule as recreateLocationAdjustments, applied to both entries of each segment.
	 */
	final void recreateLocationAdjustmentsSegment(Map hintVariables)
	{
		if (geometryhints != null)
		{
			Attribute hint = null;
			for (int i = 0; i < locationAdjustmentsX.length; i++)
			{
				if (!parsingOK(locationAdjustmentsSegmentX[i * 2]))
					if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "X1")) != null)
						super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentX[i * 2], hint, true);
				if (!parsingOK(locationAdjustmentsSegmentX[(i * 2) + 1]))
					if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "X2")) != null)
						super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentX[(i * 2) + 1], hint, true);
			}
			for (int i = 0; i < locationAdjustmentsY.length; i++)
			{
				if (!parsingOK(locationAdjustmentsSegmentY[i * 2]))
					if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "Y1")) != null)
						super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentY[i * 2], hint, true);
				if (!parsingOK(locationAdjustmentsSegmentY[(i * 2) + 1]))
					if ((hint = geometryhints.get("LocationAdjustmentSegment" + (i+1) + "Y2")) != null)
						super.createLocationAdjustment(hintVariables, locationAdjustmentsSegmentY[(i * 2) + 1], hint, true);
			}
		}
	}
	
	private final Coordinate[] createOriginalCoordinates(GeometryDescriptor addDescriptor, String geometryName)
	{
		GeometryDescriptorItem item = addDescriptor.getItem(geometryName);
		
		GeometryItemCoordinates coordinates = item.getCoordinates();
		
		int[] componentsX = coordinates.getComponentsX();
		int[] componentsY = coordinates.getComponentsY();
		
		// Unpaired trailing components are dropped when the X and Y lists differ in length.
		int ncoords = Math.min(componentsX.length, componentsY.length);
		Coordinate[] coords = new Coordinate[ncoords];
		for (int i = 0; i < ncoords; i++)
			coords[i] = new Coordinate(componentsX[i], componentsY[i]);
		
		return coords;
	}
	
	private final Coordinate[] currentCoordinates(Polygon2D polygon)
	{
		return polygon.getCoordinates();
	}
	
	private final Coordinate[] createOriginalReferenceCoordinates(GeometryDescriptor addDescriptor, String geometryName)
	{
		GeometryDescriptorItem item = addDescriptor.getItem(geometryName);
		
		GeometryItemCoordinates coordinates = item.getCoordinates();
		
		// Without segment types there are no reference components to read.
		if (!coordinates.hasSegmentTypes())
			return null;
		
		int[] componentsX = coordinates.getReferenceComponentsX();
		int[] componentsY = coordinates.getReferenceComponentsY();
		
		int ncoords = Math.min(componentsX.length, componentsY.length);
		Coordinate[] coords = new Coordinate[ncoords];
		for (int i = 0; i < ncoords; i++)
			coords[i] = new Coordinate(componentsX[i], componentsY[i]);
		
		return coords;
	}

	private final Coordinate[] currentReferenceCoordinates(Polygon2D polygon)
	{
		return polygon.getReferenceCoordinates();
	}
}
