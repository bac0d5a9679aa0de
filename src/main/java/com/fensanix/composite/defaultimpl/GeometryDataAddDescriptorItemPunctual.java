/*
 * Captures, for one point, its coordinate as declared in the add descriptor, its current
 * coordinate, and parsed X and Y location-adjustment hints. The constructor takes the geometry
 * name and hints from the point and looks up the descriptor item with the same name to get the
 * original coordinate. It then fills one three-slot adjustment array per axis through the base
 * class helper. recreateLocationAdjustments later retries only the axes whose hint has not yet
 * parsed.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryHintLocationAdjustment;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.PunctualGeometryItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graphics.Coordinate;

import java.util.Map;

/* package */
class GeometryDataAddDescriptorItemPunctual extends GeometryDataDescriptorItem
{
	public final Coordinate coordOriginal;
	public final Coordinate coordCurrent;
	public Coordinate coordAdjusted;
	
	/**
	 * Three slots each, laid out by the base class INDEX_ constants: the adjustment constant, the
	 * parsed expression and the expression parse state.
	 */
	public final Object[] locationAdjustmentX;
	public final Object[] locationAdjustmentY;
	
	GeometryDataAddDescriptorItemPunctual(PunctualGeometryItem point, GeometryDescriptor addDescriptor, Map hintVariables)
	{
		super((String)point.getGeometryValue("GeometryName"), (AttributeSet)point.getGeometryValue("GeometryHints"));
		
		// Relies on itemname, which the super call has just set from the point's GeometryName
		// value.
		coordOriginal = createOriginalCoordinate(addDescriptor, itemname);
		coordCurrent = point.getCoordinate();
		
		locationAdjustmentX = new Object[3];
		locationAdjustmentY = new Object[3];
		
		createLocationAdjustment(hintVariables);
	}	
	
	final void createLocationAdjustment(Map hintVariables)
	{
		if (geometryhints != null)
		{
			Attribute hint = null;
			Integer adjustmentNONE = GeometryHintLocationAdjustment.toObject(0);
			// A missing hint stores the NONE constant in slot 0 so parsingOK can read it; with no
			// hint set at all, every slot stays null.
			if ((hint = geometryhints.get("LocationAdjustmentX")) != null)
				super.createLocationAdjustment(hintVariables, locationAdjustmentX, hint, false);
			else
				locationAdjustmentX[INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
			if ((hint = geometryhints.get("LocationAdjustmentY")) != null)
				super.createLocationAdjustment(hintVariables, locationAdjustmentY, hint, false);
			else
				locationAdjustmentY[INDEX_ADJUSTMENTCONSTANT] = adjustmentNONE;
		}
	}

	final void recreateLocationAdjustments(Map hintVariables)
	{
		if (geometryhints != null)
		{
			Attribute hint = null;
			// parsingOK is true for a non-NONE constant or a parsed expression, so only NONE or
			// failed axes are looked up again, and an axis with no hint is skipped by the null
			// check.
			if (!parsingOK(locationAdjustmentX))
			{
				if ((hint = geometryhints.get("LocationAdjustmentX")) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentX, hint, true);
			}
			if (!parsingOK(locationAdjustmentY))
			{
				if ((hint = geometryhints.get("LocationAdjustmentY")) != null)
					super.createLocationAdjustment(hintVariables, locationAdjustmentY, hint, true);
			}
		}
	}
	
	private final Coordinate createOriginalCoordinate(GeometryDescriptor addDescriptor, String geometryName)
	{
		GeometryDescriptorItem item = addDescriptor.getItem(geometryName);
		
		GeometryItemCoordinates coordinates = item.getCoordinates();
		int[] componentsX = coordinates.getComponentsX();
		int[] componentsY = coordinates.getComponentsY();
		
		// Only the first component pair is used; the descriptor item must exist and hold at least
		// one X and one Y component.
		return new Coordinate(componentsX[0], componentsY[0]);
	}
}
