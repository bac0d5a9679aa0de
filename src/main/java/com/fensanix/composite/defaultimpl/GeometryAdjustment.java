/*
 * Fits a composite's primitives to a resized geometry. Each primitive with a geometry name gets a
 * data item that keeps its original box, point or polygon coordinates. The adjust methods copy
 * those originals into the adjusted fields and let the rectangle, punctual or polygon adjusters
 * rework them from offsets and scales; all but the bounding-box-only method then write the result
 * back into the primitive. The label method collects preferred label sizes in primitive iteration
 * order. Other helpers look up the descriptor from the geometry pool, derive the original box from
 * the coordinate system ranges and resolve a referencing composite.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.PunctualGeometryItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.primitive2D.Ellipse2D;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Polygon2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.Map;

/**
 * Stateless holder of static helpers; every method works only on its arguments and on the data
 * items passed in.
 */
class GeometryAdjustment
{
	static final boolean DISPLAY_DEBUG_INFO = false;
	
	/**
	 * Computes only data.bbox_adjusted and leaves the primitive untouched; passing recreateHints
	 * as false skips rebuilding the location and size adjustments when the caller knows they are
	 * still current.
	 */
	static final void computeAdjustedBBoxRectangularPrimitive(
			CoordinateSystem coordinateSystem, GeometryDescriptor descriptor,
			GeometryDataDescriptorItemRectangular data, Primitive primitive,
			Map itemMap, double offsetX, double offsetY, double scaleX,
			double scaleY, boolean limitScaleChanges, boolean recreateHints)
	{
		// Without geometry hints nothing is adjusted and bbox_adjusted keeps whatever value it had
		// before.
		if (data.geometryhints == null) return;

		if (recreateHints) 
		{
			data.recreateLocationAdjustments(itemMap);
			data.recreateSizeAdjustments(itemMap);
		}
		
		// Starting each time from a fresh copy of the original box means repeated calls with new
		// scales never compound earlier adjustments, because the rectangle adjuster changes
		// data.bbox_adjusted in place.
		data.bbox_adjusted = new BoundingBox(data.bbox_original);
		GeometryAdjustmentRectangle.adjust(coordinateSystem, data,
				offsetX, offsetY, scaleX, scaleY, limitScaleChanges);
	}

	/**
	 * Always rebuilds the location and size adjustments, then applies the adjusted box to a
	 * Rect2D, Label2D or Ellipse2D; any other primitive type only gets its data item updated.
	 */
	static final void adjustRectangularPrimitive(
			CoordinateSystem coordinateSystem, GeometryDescriptor descriptor,
			GeometryDataDescriptorItemRectangular data, Primitive primitive,
			Map itemMap, double offsetX, double offsetY, double scaleX,
			double scaleY, boolean limitScaleChanges)
	{
		if (data.geometryhints == null) return;

		data.recreateLocationAdjustments(itemMap);
		data.recreateSizeAdjustments(itemMap);
		
		data.bbox_adjusted = new BoundingBox(data.bbox_original);
		GeometryAdjustmentRectangle.adjust(coordinateSystem, data,
				offsetX, offsetY, scaleX, scaleY, limitScaleChanges);
		BoundingBox bbox_primitive = data.bbox_adjusted;

		// Apply the adjusted bounding box to the primitive without firing attribute events
		if (primitive instanceof Rect2D) {
			Rect2D rect = (Rect2D) primitive;
		    // Events are suspended so that repositioning during a geometry pass does not notify
		    // attribute listeners; they are switched back on right after the set.
		    rect.disableAttributableEvents();
			rect.set(bbox_primitive.coordsX[0], bbox_primitive.coordsY[0],
					bbox_primitive.coordsX[1], bbox_primitive.coordsY[1]);
		    rect.enableAttributableEvents();
		} else if (primitive instanceof Label2D) {
			Label2D label = (Label2D) primitive;
		    label.disableAttributableEvents();
			label
					.set(bbox_primitive.coordsX[0], bbox_primitive.coordsY[0],
							bbox_primitive.coordsX[1],
							bbox_primitive.coordsY[1]);
		    label.enableAttributableEvents();
		} else if (primitive instanceof Ellipse2D) {
	        // Index 0 of the box arrays is the left or top edge and index 1 the right or bottom
	        // edge, which is why they map to the four ellipse setters in this order.
	        Ellipse2D ellipse = (Ellipse2D) primitive;
	        ellipse.disableAttributableEvents();
	        ellipse.setLeft(bbox_primitive.coordsX[0]);
	        ellipse.setTop(bbox_primitive.coordsY[0]);
	        ellipse.setRight(bbox_primitive.coordsX[1]);
	        ellipse.setBottom(bbox_primitive.coordsY[1]);
	        ellipse.enableAttributableEvents();
	    }
	}

	/**
	 * A point has no extent, so only location adjustments are rebuilt; the adjusted coordinate is
	 * pushed into the item with setCoordinate.
	 */
	static final void adjustPunctualItem(CoordinateSystem coordinateSystem,
			GeometryDescriptor descriptor,
			GeometryDataAddDescriptorItemPunctual data,
			PunctualGeometryItem item, Map itemMap, double offsetX,
			double offsetY, double scaleX, double scaleY,
			boolean limitScaleChanges)
	{
		if (data.geometryhints == null) return;

		data.recreateLocationAdjustments(itemMap);

		// A copy of the original point is taken so the punctual adjuster can change coordAdjusted
		// without touching coordOriginal.
		data.coordAdjusted = new Coordinate(data.coordOriginal);
		GeometryAdjustmentPunctual.adjust(coordinateSystem, data,
				offsetX, offsetY, scaleX, scaleY, limitScaleChanges);
		Coordinate coordadjusted = data.coordAdjusted;
		item.setCoordinate(coordadjusted);
	}
	
	
	/**
	 * Polygons need both vertex and segment location adjustments; the vertex list and the optional
	 * reference coordinates are each copied point by point before the polygon adjuster runs.
	 */
	static final void adjustPolygonalPrimitive(CoordinateSystem coordinateSystem,
			GeometryDescriptor descriptor,
			GeometryDataDescriptorItemPolygonal data, Polygon2D polygon,
			Map itemMap, double offsetX,
			double offsetY, double scaleX, double scaleY,
			boolean limitScaleChanges)
	{
		if (data.geometryhints == null) return;

		data.recreateLocationAdjustments(itemMap);
		data.recreateLocationAdjustmentsSegment(itemMap);
		
		// Start from copies of the original coordinates
		data.coordsAdjusted = new Coordinate[data.coordsOriginal.length];
		for (int i  = 0; i < data.coordsOriginal.length; i++)
		{
			data.coordsAdjusted[i] = new Coordinate(data.coordsOriginal[i]);
		}
		
		// Reference coordinates are optional; when there are none, coordsRefAdjusted is left as it
		// was and the polygon's reference coordinates are not set.
		if (data.coordsRefOriginal != null)
		{
			data.coordsRefAdjusted = new Coordinate[data.coordsRefOriginal.length];
			for (int i  = 0; i < data.coordsRefOriginal.length; i++)
			{
				data.coordsRefAdjusted[i] = new Coordinate(data.coordsRefOriginal[i]);
			}
		}

		GeometryAdjustmentPolygon.adjust(coordinateSystem, data,
				offsetX, offsetY, scaleX, scaleY, limitScaleChanges);

		polygon.setCoordinates(data.coordsAdjusted);

		if (data.coordsRefOriginal != null)
		{
			polygon.setReferenceCoordinates(data.coordsRefAdjusted);
		}
	}
	

	/**
	 * Convenience overload that always asks for font unit compensation.
	 */
	static final GeometryDataLabel[] computeGeometryDataLabel2D(
			Transform2D changedTransform, ScaleValues geometryScaleValues, Map map,
			Composite composite, CoordinateSystem coordinateSystem,
			Transform2D xferTransform,
			GeometryDataGroupComposites groupgeometry,
			double originalCompositeSizeInPrintableUnit, double resizedCompositeWidthInPrintableUnit, boolean limitScaleChanges)
	{
		return computeGeometryDataLabel2D(changedTransform, geometryScaleValues, map, composite, 
			coordinateSystem, xferTransform, groupgeometry, originalCompositeSizeInPrintableUnit, resizedCompositeWidthInPrintableUnit, 
			limitScaleChanges, true);
	}

	/**
	 * Returns an array with one slot per map entry, filled by iteration position. Slot i belongs
	 * to the i-th primitive of the composite and stays null unless that primitive is a Label2D
	 * whose hints set CareLabelSizeAdjustment to true. The map therefore needs at least as many
	 * entries as the composite has primitives, or the indexing runs past the array.
	 */
	static final GeometryDataLabel[] computeGeometryDataLabel2D(
		Transform2D changedTransform, ScaleValues geometryScaleValues, Map map,
		Composite composite, CoordinateSystem coordinateSystem,
		Transform2D xferTransform,
		GeometryDataGroupComposites groupgeometry,
		double originalCompositeSizeInPrintableUnit, double resizedCompositeWidthInPrintableUnit, boolean limitScaleChanges, boolean compensateFontUnit)
	{
		Primitive primitive;
		GeometryDataDescriptorItemRectangular geometrydataitem;

		GeometryDataLabel[] labelscheckPreferredSize = new GeometryDataLabel[map.size()];
		PrimitiveIterator piter;
		int counter = 0;
		
		Transform2D inheritedTransform;
		// The combined transfer and change transform is what the label measures its preferred size
		// against in every mode below.
		inheritedTransform = Transform2D.combine(xferTransform, changedTransform);
		
		piter = composite.getPrimitiveIterator();
		while (piter.hasNext()) {
			primitive = piter.next();
			if (primitive instanceof Label2D) {
				// Values stored for labels are expected to be rectangular data items, so a map of
				// another kind would fail this cast.
				geometrydataitem = (GeometryDataDescriptorItemRectangular) map.get(primitive);
				if (geometrydataitem != null) {
					if (geometrydataitem.geometryhints != null) {
						Attribute attr_caremask = geometrydataitem.geometryhints.get("CareLabelSizeAdjustment");
						if (attr_caremask != null) {
							boolean carefor = ((Boolean) attr_caremask.getValue()).booleanValue();
							if (carefor) {
								Label2D label = (Label2D) primitive;
								BoundingBox bbox_original = geometrydataitem.bbox_original;
								
								labelscheckPreferredSize[counter] = new GeometryDataLabel();
								labelscheckPreferredSize[counter].label = label;
								labelscheckPreferredSize[counter].bbox = bbox_original;
								labelscheckPreferredSize[counter].geometryname = geometrydataitem.itemname;
								// Preferred sizes start as the original box extents with value
								// type 1; the size adjustment modes below replace them with
								// measured values of type 2.
								labelscheckPreferredSize[counter].preferredWidth = bbox_original.getWidth();
								labelscheckPreferredSize[counter].preferredWidthValueType = 1;
								labelscheckPreferredSize[counter].preferredHeight = bbox_original.getHeight();
								labelscheckPreferredSize[counter].preferredHeightValueType = 1;

								// Mode 1 measures only a wrapped height, mode 2 only a width, mode
								// 3 both, and any other mode keeps the original extents.
								int sizeadjmode = label.getSizeAdjustmentMode();
								switch(sizeadjmode)
								{	
								case 1:
									// here we compute what would be the automatic height based on the wrapping mode.
									// To obtain this we:
									// (1) obtain the line length, the number of characters after which the string will be wrapped
									// (2) scale the line length by the ratio of resized to original composite size
									//     (without group geometry), or take the width of bbox_adjusted scaled by that ratio
									// (3) we then compute what would be the preferred height in this case
									if (groupgeometry == null)
									{
										int linelength_orig;
										double resizedCompositeWidthInUnit;
										linelength_orig = label.getLineLength();
										// The wrap length is scaled by the resized-to-original
										// composite ratio; for a line length of 40 characters, a
										// resized width of 150 and an original size of 100 this
										// gives 60 characters.
										resizedCompositeWidthInUnit = linelength_orig * resizedCompositeWidthInPrintableUnit * (1.0 / originalCompositeSizeInPrintableUnit);
										int preferredHeight = -1;
										// The finally block restores the original line length, so
										// the label's formatter is unchanged after measuring even
										// if getPreferredHeight throws.
										try
										{
											label.getTextFormatter().setLineLength((int) Math.round(resizedCompositeWidthInUnit));
											preferredHeight = label.getPreferredHeight(inheritedTransform, geometryScaleValues);
										}
										finally
										{
											label.getTextFormatter().setLineLength(linelength_orig);
										}
										labelscheckPreferredSize[counter].preferredHeight = preferredHeight;
										labelscheckPreferredSize[counter].preferredHeightValueType = 2;
									} 
									else
									{
										int lineLength = label.getLineLength();
										double adjusted_label_width = geometrydataitem.bbox_adjusted.getWidth();
										double resizedCompositeWidthInUnit;
										// With group geometry the wrap length comes from the
										// adjusted label width rather than the line length, so
										// bbox_adjusted must already have been computed; a width
										// of 80 at a ratio of 1.5 gives 120.
										resizedCompositeWidthInUnit = adjusted_label_width * resizedCompositeWidthInPrintableUnit * (1.0 / originalCompositeSizeInPrintableUnit);
										int preferredHeight = -1;
										try 
										{
											label.getTextFormatter().setLineLength((int) Math.round(resizedCompositeWidthInUnit));
											preferredHeight = label.getPreferredHeight(inheritedTransform, geometryScaleValues);
										}
										finally
										{
											label.getTextFormatter().setLineLength(lineLength);
										}
										labelscheckPreferredSize[counter].preferredHeight = preferredHeight;
										labelscheckPreferredSize[counter].preferredHeightValueType = 2;
									}									
									break;
								case 2:
									Size preferredSize;
									preferredSize = label.getPreferredSize(inheritedTransform, geometryScaleValues);
									// extensions[0] holds the width and extensions[1] the height
									// of the measured size.
									labelscheckPreferredSize[counter].preferredWidth = preferredSize.extensions[0];
									labelscheckPreferredSize[counter].preferredWidthValueType = 2;
									break;
								case 3:
									Size preferredsize_width_height;
									preferredsize_width_height = label.getPreferredSize(inheritedTransform, geometryScaleValues);
									labelscheckPreferredSize[counter].preferredWidth = preferredsize_width_height.extensions[0];
									labelscheckPreferredSize[counter].preferredWidthValueType = 2;
									labelscheckPreferredSize[counter].preferredHeight = preferredsize_width_height.extensions[1];
									labelscheckPreferredSize[counter].preferredHeightValueType = 2;
									break;
								default:
								}
								// Bit 1 of maskResizeComposite marks that the label may resize the
								// composite in X and bit 2 in Y; an explicit hint decides
								// directly, and its value must be a Boolean.
								Attribute lblszresizes_composite_x = geometrydataitem.geometryhints.get("LabelResizesCompositeInX");
								Attribute lblszresizes_composite_y = geometrydataitem.geometryhints.get("LabelResizesCompositeInY");
								boolean labelresizescompx = false;
								boolean labelresizescompy = false;
								
								if (lblszresizes_composite_x != null)
								{
									labelresizescompx = ((Boolean) lblszresizes_composite_x.getValue()).booleanValue();
									if (labelresizescompx)
									{
										labelscheckPreferredSize[counter].maskResizeComposite |= 1;
									}
								}
								else
								{
									// Without a hint and with limited scale changes, the X bit is
									// withheld when the original box falls outside the scale
									// range; with a range of 0 to 100, a box from 90 to 110 gets
									// no bit, while a box from 10 to 50 gets it.
									if (limitScaleChanges)
									{
										double minima = coordinateSystem.getScaleMinimum(0);
										double maxima = coordinateSystem.getScaleMaximum(0);
										if ((bbox_original.coordsX[0] + bbox_original.getWidth() < minima) || (bbox_original.coordsX[1] > maxima))
										{
										}
										else
										{
											labelscheckPreferredSize[counter].maskResizeComposite |= 1;
										}
									}
									else
									{
										labelscheckPreferredSize[counter].maskResizeComposite |= 1;
									}
								}
								if (lblszresizes_composite_y != null)
								{
									labelresizescompy = ((Boolean) lblszresizes_composite_y.getValue()).booleanValue();
									if (labelresizescompy)
									{
										labelscheckPreferredSize[counter].maskResizeComposite |= 2;
									}
								}
								else
								{
									if (limitScaleChanges)
									{
										double minima = coordinateSystem.getScaleMinimum(1);
										double maxima = coordinateSystem.getScaleMaximum(1);
										if ((bbox_original.coordsY[0] + bbox_original.getHeight() < minima) || (bbox_original.coordsY[1] > maxima))
										{
										}
										else
										{
											labelscheckPreferredSize[counter].maskResizeComposite |= 2;
										}
									}
									else
									{
										labelscheckPreferredSize[counter].maskResizeComposite |= 2;
									}
								}
								// For font unit 1 with compensation enabled, measured values of
								// type 2 become type 3, while values of type 1 that were kept from
								// the original box stay as they are.
								if ((Label2D.USE_COMPENSATION_FOR_SIZE_ADJUSTMENT) && (compensateFontUnit) && (label.getFontUnit() == 1))
								{
									if (labelscheckPreferredSize[counter].preferredHeightValueType == 2) labelscheckPreferredSize[counter].preferredHeightValueType = 3;
									if (labelscheckPreferredSize[counter].preferredWidthValueType == 2) labelscheckPreferredSize[counter].preferredWidthValueType = 3;
								}
							}
						}
					}
				}
			}
			// The counter advances for every primitive, not just labels, which keeps each slot
			// aligned with the iteration position.
			counter++;
		}
		return labelscheckPreferredSize;
	}

	
	/**
	 * Puts an entry into primitiveToDataItemMap for each primitive of the composite, so for
	 * distinct primitives that map has one entry per primitive, matching the array sizing in
	 * computeGeometryDataLabel2D. Unnamed, "none", and non-rectangular, non-polygon primitives map
	 * to null.
	 */
	static final void createGeometryDataDescriptorItems(Composite composite,
			GeometryDescriptor descriptor, Map map, Map primitiveToDataItemMap)
	{
		Primitive primitive;
		String s;
		PrimitiveIterator piter;
				
		piter = composite.getPrimitiveIterator();
		while (piter.hasNext())
		{
			primitive = piter.next();
			// If the item has no "GeometryName", we can ignore it.
			s = (String) primitive.getInfoValue("GeometryName");
			if ((s == null) || (s.equalsIgnoreCase("none")))
			{
				primitiveToDataItemMap.put(primitive, null);
				continue;
			}	
			if (isRectangularPrimitive(primitive))
			{
				primitiveToDataItemMap.put(primitive, new GeometryDataDescriptorItemRectangular(descriptor, primitive, map));
			}
			else if (primitive instanceof Polygon2D)
			{
				Polygon2D polygon = (Polygon2D) primitive;
				primitiveToDataItemMap.put(primitive, new GeometryDataDescriptorItemPolygonal(descriptor, polygon, map));
			}
			else
			{
				primitiveToDataItemMap.put(primitive, null);
			}
		}
	}

	
	/**
	 * Rect2D, Label2D and Ellipse2D all share the bounding-box handling in this class.
	 */
	static final boolean isRectangularPrimitive(Primitive primitive)
	{
		if (   (primitive instanceof Rect2D)
			|| (primitive instanceof Label2D)
			|| (primitive instanceof Ellipse2D)
				)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Uses the same naming test as createGeometryDataDescriptorItems, a non-null name other than
	 * "none" in any letter case, but tolerates values that are not strings.
	 */
	static final boolean hasDescriptorInfo(Primitive primitive)
	{
		Object info;
		
		info = primitive.getInfoValue("GeometryName");
		if ((info != null) && (info instanceof String))
		{
			String s = (String) info;
			if (!s.equalsIgnoreCase("none"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * A name of "none" in any case means the composite has no geometry and gives null; otherwise
	 * the pool lookup decides. A null name throws here.
	 */
	static final GeometryDescriptor getGeometryDescriptor(Composite composite)
	{
		String geometryName = composite.getGeometryName();
		if (geometryName.equalsIgnoreCase("none")) return null;
		GeometryDescriptor descriptor;
		descriptor = GeometryPool.get(geometryName);
		return descriptor;
	}
	
	
	static final BoundingBox computeOriginalCompositeBoundingBox(GeometryDescriptor descriptor)
	{
		CoordinateSystem coordsys = descriptor.getCoordinateSystem();
		// The box spans from the origin to the rounded scale ranges of both axes; a range of 199.6
		// becomes 200.
		BoundingBox oldbbox = new BoundingBox(0,0,(int)Math.round(coordsys.getScaleRange(0)),(int)Math.round(coordsys.getScaleRange(1)));
		return oldbbox;
	}
	
	static final CoordinateSystem computeOriginalCompositeCoordinateSystem(GeometryDescriptor descriptor)
	{
		return descriptor.getCoordinateSystem();
	}


	/**
	 * Resolves only one level of reference: the referenced composite is returned as is and not
	 * resolved again, and any other identifier returns the argument itself.
	 */
	static final BaseComposite internalGetReference(BaseComposite composite)
	{
		switch(composite.getInfoValueIdentifier())
		{
			// the info value holds the referenced composite
			case 2:
				return (BaseComposite) composite.getInfoValue();
		}
		return composite;
	}
}
