/*
 * Adjusts the layout of a composite group's primitives and child composites to its current
 * coordinate system and bounding box, using the group's geometry descriptor. Most methods look up
 * that descriptor and rebuild the coordinate system and box it was written in. They fill a map of
 * metric constants and a map from each primitive to its geometry data, and take x and y scale
 * factors from the original and current transforms. Label data computed from these feeds three
 * uses: the group's minimum size, content borders reserved for labels, and preferred label sizes
 * written back as constants before primitives are adjusted. Several methods change caller-owned
 * objects in place: the coordinate system, the bounding box, child layouts and the group
 * composites data.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.generic.util.metric.MetricConstants;
import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryHints;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Polygon2D;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers built on GeometryAdjustment for composite groups. The class has no fields, so all
 * shared values pass through parameters and the maps each method builds.
 */
class GeometryAdjustmentCompositeGroup extends GeometryAdjustment {
    /**
     * Fits the group's primitives to coordinateSystem and bbox. It computes label data and the
     * group's minimum size, enlarges coordinateSystem and bbox in place when that size exceeds
     * bbox, turns label preferred sizes into constants for the new scale, then adjusts each
     * rectangular or polygonal primitive. With a descriptor present, coordinateSystem is cast to
     * MutableCoordinateSystem unconditionally, so it must be one; without a descriptor nothing is
     * changed.
     */
    static final void adjustCompositeGroupGeometry(Transform2D objectTransform,
                                                   ScaleValues scaleValues,
                                                   CompositeGroup cg,
                                                   CoordinateSystem coordinateSystem,
                                                   BoundingBox bbox,
                                                   GeometryDataGroupComposites geomGroupCompositesData,
                                                   List excludedComposites,
                                                   Map compositesHighlightedInfo) {

		if (bbox.getWidth() != (int)coordinateSystem.getScaleRange(0) ||
			bbox.getHeight() != (int)coordinateSystem.getScaleRange(1)) {
			int dummy = 0;
			dummy++;
		}		
        // Obtain GeometryDescriptor instance
        GeometryDescriptor gobjdesc = GeometryAdjustment.getGeometryDescriptor(cg);
        if (gobjdesc != null) {
            // Compute original coordinate system and bounding box using GeometryDescriptor
            // instance
            CoordinateSystem cs_original = GeometryAdjustment.computeOriginalCompositeCoordinateSystem(gobjdesc);
            // The original coordinate system and box describe the space the descriptor's
            // coordinates were written in; scale factors taken from them convert descriptor values
            // to device units.
            BoundingBox bbox_original = GeometryAdjustment.computeOriginalCompositeBoundingBox(gobjdesc);

            // Create GeometryDataDescriptorItem objects for all Primitives and BaseComposites
            // in the CompositeGroup in original bounding box
            Map properties = new HashMap(16);
            Map defmetricsvalues = new HashMap(16);
            // Constants are registered with neutral scale factors of 1.0 before the descriptor
            // items are built. properties then maps each primitive to its geometry data item.
            GeometryHints.registerCoordinateSystemConstants(defmetricsvalues, coordinateSystem);
            GeometryHints.registerScaleConstants(defmetricsvalues, 1.0, 1.0, 1.0, 1.0);
            GeometryHints.registerCompositeGroupConstants(defmetricsvalues, cg);
            GeometryAdjustment.createGeometryDataDescriptorItems(cg, gobjdesc, defmetricsvalues, properties);

            // Compute transform from logical scale (when composite is layed-out) and device
            Transform2D tr_original = cs_original.getTransform2D(bbox_original.coordsX[0],
                                                                 bbox_original.coordsX[1],
                                                                 bbox_original.coordsY[0],
                                                                 bbox_original.coordsY[1]);
            // Entries 0 and 4 of the 3x3 matrix lie on its diagonal, giving the x and y scale from
            // logical to device units; translation entries are not read.
            double sx_original = tr_original.getMatrix33D().matrix[0];
            double sy_original = tr_original.getMatrix33D().matrix[4];
            // These current factors reflect bbox before any enlargement and serve only the label
            // computation; both are taken again after the resize below.
            Transform2D tr_current = coordinateSystem.getTransform2D(bbox.coordsX[0],
                                                                     bbox.coordsX[1],
                                                                     bbox.coordsY[0],
                                                                     bbox.coordsY[1]);
            double sx_current = tr_current.getMatrix33D().matrix[0];
            double sy_current = tr_current.getMatrix33D().matrix[4];

			// Set coordinates for labels that have to follow their respective composites
			PrimitiveIterator pit = cg.getPrimitiveIterator();
            while (pit.hasNext()) {
				Primitive primitive = pit.next();
				// Only labels whose hints carry CareLabelPosition get their adjusted box computed
				// here, so their positions are in place before computeGeometryDataLabel2D reads
				// properties. The cast assumes each Label2D entry in properties is rectangular
				// data.
				if (primitive instanceof Label2D) {
					GeometryDataDescriptorItemRectangular gditem = (GeometryDataDescriptorItemRectangular)properties.get(primitive);
					if (gditem != null && gditem.geometryhints != null) {
						Attribute attri_label_pos = gditem.geometryhints.get("CareLabelPosition");
						if (attri_label_pos != null) {
							computeAdjustedBBoxRectangularPrimitive(
								coordinateSystem,
								gobjdesc,
								gditem,
								primitive,
								defmetricsvalues,
								1.0, 1.0, 
								1.0, 1.0, 
								false, false);
						}
					}
				}
            }

            // Compute labels values
            GeometryDataLabel[] geomdata_labels = computeGeometryDataLabel2D(objectTransform, 
                                                                             scaleValues,
                                                                             properties,
																			 cg,
                                                                             cs_original, tr_original, 
                                                                             geomGroupCompositesData, 
                                                                             sx_original, sx_current,
                                                                             false,
                                                                             false);

			// Compute minimum geometry size
			Size size = computeMinimumGeometrySize(cg, 
												   cs_original, coordinateSystem, bbox, 
												   geomdata_labels, 
												   excludedComposites, 
												   compositesHighlightedInfo, 
												   sx_original, sy_original, 
												   geomGroupCompositesData.careChildren);

			// Enlarge the coordinate system and bounding box if the minimum size exceeds them
			int[] extension = size.extensions;
			// macs is the same object as coordinateSystem, so later calls on coordinateSystem see
			// the enlarged range. A coordinate system of another type fails here with
			// ClassCastException.
			MutableCoordinateSystem macs = (MutableCoordinateSystem)coordinateSystem;
			double scalefactor_x = 1.0;
			double scalefactor_y = 1.0;
			// An axis grows only when the minimum extension is positive and larger than the
			// current box. The logical range is stretched by the same ratio as the device box.
			// Example: width 200, extension 300, scale minimum 0 and range 100 give a factor of
			// 1.5, a new scale maximum of 150, and coordsX[1] = coordsX[0] + 300.
			if (extension[0] > 0 && extension[0] > bbox.getWidth()) {
				scalefactor_x = (double)extension[0] / (double)bbox.getWidth();
				macs.setScaleRange(0, macs.getScaleMinimum(0), macs.getScaleMinimum(0)+macs.getScaleRange(0) * scalefactor_x);
				bbox.coordsX[1] = bbox.coordsX[0] + extension[0];
			}
			// Same rule for the y axis, using the height and scale axis 1.
			if (extension[1] > 0 && extension[1] > bbox.getHeight()) {
				scalefactor_y = (double)extension[1] / (double)bbox.getHeight();
				macs.setScaleRange(1, macs.getScaleMinimum(1), macs.getScaleMinimum(1)+macs.getScaleRange(1) * scalefactor_y);
				bbox.coordsY[1] = bbox.coordsY[0] + extension[1];
			}

			// Initialization
			double preadjustment_sx = 1.0;
			double preadjustment_sy = 1.0;
			double preadjustment_px = 1.0;
			double preadjustment_py = 1.0;

			// Update label geometry hints
			GeometryHints.registerCoordinateSystemConstants(defmetricsvalues, macs);
			// The transform is rebuilt after the possible enlargement, so the current factors
			// match the resized box and range.
			tr_current = coordinateSystem.getTransform2D(bbox.coordsX[0],
														 bbox.coordsX[1],
														 bbox.coordsY[0],
														 bbox.coordsY[1]);
			sx_current = tr_current.getMatrix33D().matrix[0];
			sy_current = tr_current.getMatrix33D().matrix[4];
            for (int i = 0; i < geomdata_labels.length; i++) {
                if (geomdata_labels[i] != null) {
                    // Each label gets a two-entry array, width then height, stored under its
                    // geometry name. An entry keeps -1 when its value type is not 1, 2 or 3.
                    double[] preferred_physical_dimension = new double[]{-1, -1};
                    switch (geomdata_labels[i].preferredWidthValueType) {
                        case 1:
                        case 2:
                        case 3:
                            // The preferred size is rescaled from original to current logical
                            // units by multiplying by the original scale and dividing by the
                            // current one. Example: preferredWidth 50, sx_original 2 and
                            // sx_current 4 give 25.
                            preferred_physical_dimension[0] = geomdata_labels[i].preferredWidth * sx_original * (1.0 / sx_current);
                            break;
                        default:
                            break;
                    }
                    switch (geomdata_labels[i].preferredHeightValueType) {
                        case 1:
                        case 2:
                        case 3:
                            preferred_physical_dimension[1] = geomdata_labels[i].preferredHeight * sy_original * (1.0 / sy_current);
                            break;
                        default:
                            break;
                    }
                    // The primitive adjustments below receive defmetricsvalues, so they see these
                    // entries. An earlier entry with the same name is replaced.
                    defmetricsvalues.put(geomdata_labels[i].geometryname, preferred_physical_dimension);
                }
            }

			// Adjust the geometry of all primitives
			for (pit = cg.getPrimitiveIterator(); pit.hasNext(); ) {
				Primitive primitive = pit.next();
				// Primitives with no geometry data in properties are left as they are. The four
				// preadjustment factors passed are all 1.0.
				GeometryDataDescriptorItem gditem = (GeometryDataDescriptorItem)properties.get(primitive);
				if (gditem != null) {
					// The rectangular test comes first, so a primitive accepted by
					// isRectangularPrimitive is never handled as a polygon. Primitives of any
					// other type are skipped.
					if (GeometryAdjustment.isRectangularPrimitive(primitive)) {
						adjustRectangularPrimitive(
							coordinateSystem, 
							gobjdesc,
							(GeometryDataDescriptorItemRectangular)gditem, 
							primitive,
							defmetricsvalues,
							preadjustment_sx, preadjustment_sy, 
							preadjustment_px, preadjustment_py, 
							false);
					}
					else if (primitive instanceof Polygon2D) {
						adjustPolygonalPrimitive(
							coordinateSystem, 
							gobjdesc,
							(GeometryDataDescriptorItemPolygonal)gditem, 
							(Polygon2D)primitive, 
							defmetricsvalues,
							preadjustment_sx, preadjustment_sy, 
							preadjustment_px, preadjustment_py, 
							false);
					}
				}
			}
        }
    }
	
	/**
	 * Lays out each child Composite that has a descriptor item with hints. For each one it builds
	 * rectangular geometry data from the item, recreates its location and size adjustments,
	 * adjusts the box against coordinateSystem, and calls layout on the child with the result.
	 * Non-Composite children, and children without an item or hints, are not touched.
	 */
	static final void adjustComposites(Transform2D objectTransform,
									   ScaleValues scaleValues,
									   CompositeGroup cg,
									   CoordinateSystem coordinateSystem) {
		
        // Obtain GeometryDescriptor instance
        GeometryDescriptor gobjdesc = GeometryAdjustment.getGeometryDescriptor(cg);
        // With no descriptor the children keep their current layout.
        if (gobjdesc != null) {
			// Initialize preadjustment variables
			double preadjustment_sx = 1.0;
			double preadjustment_sy = 1.0;
			double preadjustment_px = 1.0;
			double preadjustment_py = 1.0;
			
            // Set placeholders for the GeometryHints' metrics constants in defmetricsvalues
			Map defmetricsvalues = new HashMap(16);
			// These group-wide constants are registered once and shared by every child. Only the
			// per-child constants are added and removed inside the loop.
			GeometryHints.registerCoordinateSystemConstants(defmetricsvalues, coordinateSystem);
			GeometryHints.registerScaleConstants(defmetricsvalues, preadjustment_sx, preadjustment_sy, preadjustment_px, preadjustment_py);
			GeometryHints.registerCompositeGroupConstants(defmetricsvalues, cg);
		
			// For each composite, find its descriptor in the geometry descriptor and set bbox
			BaseCompositeIterator it = cg.getCompositeIterator();
            while (it.hasNext()) {
				BaseComposite bc = it.next();
				if (bc instanceof Composite) {
					Composite child = (Composite)bc;
					// Align only viewable members of the composite, i.e. those with a geometry descriptor
					GeometryDescriptorItem gobj_composite = gobjdesc.getItem(((Composite)bc).getName());
					if (gobj_composite != null) {
						AttributeSet composite_geometry_hints = gobj_composite.getHints();
						if (composite_geometry_hints != null) {
							// Set composite placeholder values
							GeometryHints.registerCompositeAdjustmentConstants(defmetricsvalues, child);

							// Create geometry data for composite
							String gobjdesc_path = gobj_composite.getName();
							// The child's constants must be registered before this constructor and
							// the recreate calls, which all read defmetricsvalues. They are
							// removed after adjusting, so the next child does not see them.
							GeometryDataDescriptorItemRectangular gobj_data = new GeometryDataDescriptorItemRectangular(
								gobjdesc,
								child,
								defmetricsvalues,
								gobjdesc_path,
								composite_geometry_hints);
							// Recreate Location/Size adjustments
							gobj_data.recreateLocationAdjustments(defmetricsvalues);
							// Size adjustments are recreated after location adjustments.
							// bbox_adjusted is then seeded from bbox_current before adjust
							// computes the new coordinates. The child's layout takes the left,
							// top, right and bottom of that adjusted box.
							gobj_data.recreateSizeAdjustments(defmetricsvalues);
							// Set preadjusted coordinates
							gobj_data.bbox_adjusted = new BoundingBox(gobj_data.bbox_current);
							// Compute new coordinates for component
							GeometryAdjustmentRectangle.adjust(coordinateSystem, gobj_data, preadjustment_sx, preadjustment_sy, preadjustment_px, preadjustment_py, false);
							// Remove temporary values used for adjustment
							GeometryHints.unregisterCompositeAdjustmentConstants(defmetricsvalues);
							// Force layout for child
							child.layout(gobj_data.bbox_adjusted.coordsX[0], gobj_data.bbox_adjusted.coordsY[0], gobj_data.bbox_adjusted.coordsX[1], gobj_data.bbox_adjusted.coordsY[1]);
						}
					}
				}
            }
		}
	}
	
	/**
	 * Computes how wide each content border must be to hold the labels assigned to it. Stores in
	 * geomGroupCompositesData the larger of each computed value and the matching passed border.
	 * Returns left, top, right and bottom; an entry stays -1 when no label claims that side.
	 * Without a descriptor all four are -1 and geomGroupCompositesData is not updated.
	 */
	static final int[] adjustContentBorders(
		Transform2D objectTransform,
		ScaleValues scaleValues,
		CompositeGroup cg,
		CoordinateSystem coordinateSystem,
		BoundingBox bbox,
		GeometryDataGroupComposites geomGroupCompositesData,
		Map compositeInfo,
		int contentBorderLeft,
		int contentBorderTop,
		int contentBorderRight,
		int contentBorderBottom) {
	
		// Index order is left, top, right, bottom; -1 marks a side that no label claims.
		int[] borders = new int[]{-1,-1,-1,-1};
		// Obtain GeometryDescriptor instance
		GeometryDescriptor gobjdesc = GeometryAdjustment.getGeometryDescriptor(cg);
		if (gobjdesc == null) {
			return borders;
		}
		// Compute original coordinate system and bounding box using GeometryDescriptor
		// instance
		CoordinateSystem cs_original = GeometryAdjustment.computeOriginalCompositeCoordinateSystem(gobjdesc);
		BoundingBox bbox_original = GeometryAdjustment.computeOriginalCompositeBoundingBox(gobjdesc);

		// Create GeometryDataDescriptorItem objects for all Primitives and BaseComposites
		// in the CompositeGroup in original bounding box
		Map properties = new HashMap(16);
		Map defmetricsvalues = new HashMap(16);
		GeometryHints.registerCoordinateSystemConstants(defmetricsvalues, coordinateSystem);
		GeometryHints.registerScaleConstants(defmetricsvalues, 1.0, 1.0, 1.0, 1.0);
		GeometryHints.registerCompositeGroupConstants(defmetricsvalues, cg);
		GeometryAdjustment.createGeometryDataDescriptorItems(cg, gobjdesc, defmetricsvalues, properties);

		// Compute transform from logical scale (when composite is layed-out) and device
		Transform2D tr_original = cs_original.getTransform2D(bbox_original.coordsX[0],
															 bbox_original.coordsX[1],
															 bbox_original.coordsY[0],
															 bbox_original.coordsY[1]);
		double sx_original = tr_original.getMatrix33D().matrix[0];
		double sy_original = tr_original.getMatrix33D().matrix[4];
		Transform2D tr_current = coordinateSystem.getTransform2D(bbox.coordsX[0],
																 bbox.coordsX[1],
																 bbox.coordsY[0],
																 bbox.coordsY[1]);
		double sx_current = tr_current.getMatrix33D().matrix[0];
		double sy_current = tr_current.getMatrix33D().matrix[4];

		// Set coordinates for labels that have to follow their respective composites
		PrimitiveIterator pit = cg.getPrimitiveIterator();
        while (pit.hasNext()) {
			Primitive primitive = pit.next();
			if (primitive instanceof Label2D) {
				GeometryDataDescriptorItemRectangular gditem = (GeometryDataDescriptorItemRectangular)properties.get(primitive);
				if (gditem != null && gditem.geometryhints != null) {
					Attribute attri_label_pos = gditem.geometryhints.get("CareLabelPosition");
					if (attri_label_pos != null) {
						// Unlike the second pass below, this pre-pass places labels in
						// geomGroupCompositesData.mcs_preadjusted, so that field must be set
						// before the call.
						computeAdjustedBBoxRectangularPrimitive(
							geomGroupCompositesData.mcs_preadjusted,
							gobjdesc,
							gditem,
							primitive,
							defmetricsvalues,
							1.0, 1.0, 
							1.0, 1.0, 
							false, false);
					}
				}
			}
        }

		// Compute labels values
		GeometryDataLabel[] geomdata_labels = computeGeometryDataLabel2D(objectTransform, 
                                                                         scaleValues,
                                                                         properties,
																		 cg,
                                                                         cs_original, tr_original, 
                                                                         geomGroupCompositesData, 
                                                                         sx_original, sx_current,
                                                                         false,
                                                                         false);
		// Compute transform from logical scale (when composite is layed-out) and device
		tr_current = coordinateSystem.getTransform2D(bbox.coordsX[0],
													 bbox.coordsX[1],
													 bbox.coordsY[0],
													 bbox.coordsY[1]);
		// The current factors are read again from coordinateSystem and bbox just before they scale
		// the label preferred sizes.
		sx_current = tr_current.getMatrix33D().matrix[0];
		sy_current = tr_current.getMatrix33D().matrix[4];

		// Initialization
		double preadjustment_sx = 1.0;
		double preadjustment_sy = 1.0;
		double preadjustment_px = 1.0;
		double preadjustment_py = 1.0;

		// Update label geometry hints
		for (int i = 0; i < geomdata_labels.length; i++) {
			if (geomdata_labels[i] != null) {
				// Same conversion as in adjustCompositeGroupGeometry. Here the coordinate system
				// is not enlarged first, so the current scale comes from the unchanged bbox.
				double[] preferred_physical_dimension = new double[]{-1, -1};
				switch (geomdata_labels[i].preferredWidthValueType) {
					case 1:
					case 2:
					case 3:
						preferred_physical_dimension[0] = geomdata_labels[i].preferredWidth * sx_original * (1.0 / sx_current);
						break;
					default:
						break;
				}
				switch (geomdata_labels[i].preferredHeightValueType) {
					case 1:
					case 2:
					case 3:
						preferred_physical_dimension[1] = geomdata_labels[i].preferredHeight * sy_original * (1.0 / sy_current);
						break;
					default:
						break;
				}
				defmetricsvalues.put(geomdata_labels[i].geometryname, preferred_physical_dimension);
			}
		}
		// Second label pass, run after the preferred sizes are registered. Each label with
		// CareLabelPosition is placed against coordinateSystem, and its adjusted box sets the
		// border on the side its value names.
		for (pit = cg.getPrimitiveIterator(); pit.hasNext(); ) {
			Primitive primitive = pit.next();
			if (!(primitive instanceof Label2D)) {
				continue;
			}
			GeometryDataDescriptorItemRectangular gditem = (GeometryDataDescriptorItemRectangular)properties.get(primitive);
			if (gditem != null && gditem.geometryhints != null) {
				Attribute attri_label_pos = gditem.geometryhints.get("CareLabelPosition");
				if (attri_label_pos != null) {
					computeAdjustedBBoxRectangularPrimitive(
						coordinateSystem,
						gobjdesc,
						gditem,
						primitive,
						defmetricsvalues,
						preadjustment_sx, preadjustment_sy, 
						preadjustment_px, preadjustment_py, 
						false, true);
					// gap comes from the ContentBorderGap hint, a metric expression converted to
					// internal metric units and rounded. When the hint is absent or fails to
					// parse, gap stays 0 and the exception is not passed on.
					int gap = 0;
					Attribute attri_gap = gditem.geometryhints.get("ContentBorderGap");
					if (attri_gap != null) {
						String gap_expression = (String)attri_gap.getValue();
						try {
							MetricExpression expression = MetricExpressionParser.parse(gap_expression);
							double expression_value = Metric.getInstance().convertMetricExpressionValue(expression, MetricConstants.METRIC_UNIT_INTERN);
							gap = (int)Math.round(expression_value);
						}
						catch (MetricExpressionParserException mepe) {
						}
					}
					// Only the four AssignToContentBorder values set a border; any other value
					// leaves all entries unchanged. When several labels name the same side, the
					// last one iterated wins.
					if (attri_label_pos.getValue().equals("AssignToContentBorderLeft")) {
						// Left and top borders reach from the scale minimum to the label's far
						// edge, plus gap. Example: label right edge 40, scale minimum 0 and gap 5
						// give a left border of 45.
						borders[0] = (int)(Math.round(gditem.bbox_adjusted.coordsX[1] - coordinateSystem.getScaleMinimum(0) + gap));
					}
					else {
						if (attri_label_pos.getValue().equals("AssignToContentBorderTop")) {
							borders[1] = (int)(Math.round(gditem.bbox_adjusted.coordsY[1] - coordinateSystem.getScaleMinimum(1) + gap));
						}
						else {
							if (attri_label_pos.getValue().equals("AssignToContentBorderRight")) {
								// Right and bottom borders reach from the label's near edge to the
								// scale maximum, plus gap. Example: scale maximum 100, label left
								// edge 70 and gap 5 give 35.
								borders[2] = (int)Math.round(coordinateSystem.getScaleMaximum(0) - gditem.bbox_adjusted.coordsX[0] + gap);
							}
							else {
								if (attri_label_pos.getValue().equals("AssignToContentBorderBottom")) {
									borders[3] = (int)(Math.round(coordinateSystem.getScaleMaximum(1) - gditem.bbox_adjusted.coordsY[0] + gap));
								}
							}
						}
					}
				}
			}
		}
		// Unclaimed sides stay -1, so Math.max keeps the passed border whenever it is at least -1.
		// A claimed side can only widen a border, never narrow it.
		geomGroupCompositesData.contentBorderLeft = Math.max(contentBorderLeft, borders[0]);
		geomGroupCompositesData.contentBorderTop = Math.max(contentBorderTop, borders[1]);
		geomGroupCompositesData.contentBorderRight = Math.max(contentBorderRight, borders[2]);
		geomGroupCompositesData.contentBorderBottom = Math.max(contentBorderBottom, borders[3]);
		return borders;
	}
	
	/**
	 * Builds the same label data as the other entry points, with null group composites data, and
	 * hands it to the overload below. Returns 0x0 when the group has no descriptor, whereas the
	 * overload never starts below 1x1.
	 */
	static final Size computeMinimumGeometrySize(				
				Transform2D objectTransform,
                ScaleValues scaleValues,
				CompositeGroup cg, 
				CoordinateSystem coordinateSystem, 
				BoundingBox bbox,
				List excludedComposites,
				Map compositesHighlightedInfo,
				boolean useCareChildren) {

        // Obtain GeometryDescriptor instance
        GeometryDescriptor gobjdesc = GeometryAdjustment.getGeometryDescriptor(cg);
        if (gobjdesc == null) {
            // Size is 0x0
			return new Size(0, 0);
		}
		
        // Compute original coordinate system and bounding box using GeometryDescriptor
        // instance
        CoordinateSystem cs_original = GeometryAdjustment.computeOriginalCompositeCoordinateSystem(gobjdesc);
        BoundingBox bbox_original = GeometryAdjustment.computeOriginalCompositeBoundingBox(gobjdesc);

        // Create GeometryDataDescriptorItem objects for all Primitives and BaseComposites
		// in the CompositeGroup in original bounding box
        Map properties = new HashMap(16);
        Map defmetricsvalues = new HashMap(16);
        GeometryHints.registerCoordinateSystemConstants(defmetricsvalues, coordinateSystem);
        GeometryHints.registerScaleConstants(defmetricsvalues, 1.0, 1.0, 1.0, 1.0);
        GeometryHints.registerCompositeGroupConstants(defmetricsvalues, cg);
        GeometryAdjustment.createGeometryDataDescriptorItems(cg, gobjdesc, defmetricsvalues, properties);

        // Compute transform from logical scale (when composite is layed-out) and device
        Transform2D tr_original = cs_original.getTransform2D(bbox_original.coordsX[0],
                                                             bbox_original.coordsX[1],
                                                             bbox_original.coordsY[0],
                                                             bbox_original.coordsY[1]);
        double sx_original = tr_original.getMatrix33D().matrix[0];
        double sy_original = tr_original.getMatrix33D().matrix[4];
        Transform2D tr_current = coordinateSystem.getTransform2D(bbox.coordsX[0],
                                                                 bbox.coordsX[1],
                                                                 bbox.coordsY[0],
                                                                 bbox.coordsY[1]);
        // Only the x factor of the current transform is needed, since computeGeometryDataLabel2D
        // takes sx values alone.
        double sx_current = tr_current.getMatrix33D().matrix[0];

        // Compute labels values
        GeometryDataLabel[] geomdata_labels = computeGeometryDataLabel2D(objectTransform, 
                                                                         scaleValues,
                                                                         properties,
																		 cg,
                                                                         cs_original, tr_original, 
                                                                         null, 
                                                                         sx_original, sx_current,
                                                                         false,
                                                                         false);

        // Compute minimum geometry size
        return computeMinimumGeometrySize(cg, 
										  cs_original, coordinateSystem, bbox, 
										  geomdata_labels, 
										  excludedComposites, 
										  compositesHighlightedInfo, 
										  sx_original, sy_original, 
										  useCareChildren);
    }

	/**
	 * Returns the size the group needs. With useCareChildren it starts from the device-space
	 * extent of the union of child boxes, widened by content borders; otherwise it starts from
	 * 1x1. Each label allowed to resize the composite can then raise an axis to its original
	 * margins plus its preferred size. geomdata_labels must not be null.
	 * ht_containing_highlighted_composites must not be null when useCareChildren is true.
	 */
	static final Size computeMinimumGeometrySize(
				CompositeGroup cg,
				CoordinateSystem cs_original, 
				CoordinateSystem cs,
                BoundingBox bbox, 
				GeometryDataLabel[] geomdata_labels, 
				List excludedComposites, 
				Map ht_containing_highlighted_composites,
				double sx_original, 
				double sy_original, 
				boolean useCareChildren) {
					
				// extension_xy is the Size's own extensions array, so each write below lands in
				// the returned Size.
				Size size = new Size(1,1);
				int[] extension_xy = size.extensions;
		
                // Compute minimum size of Composites if useCareChildren is true
                Boundary b_care_composites = new Boundary(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                // The boundary starts inverted, with left and top at MAX_VALUE and right and
                // bottom at MIN_VALUE, so the first counted child sets it. If no child is counted
                // it stays inverted and the 1x1 fallback applies.
                if (useCareChildren) {
                    for (BaseCompositeIterator nested_it = cg.getCompositeIterator(); nested_it.hasNext(); ) {
                        BaseComposite composite = nested_it.next();
						// With size adjustment 1 or 2, CompositeLine children do not count toward
						// the minimum size. For other values every child type is considered.
						switch (cg.getSizeAdjustment()) {
							case 1:
								if (composite instanceof CompositeLine) {
									continue;
								}
								break;

							case 2:
								if (composite instanceof CompositeLine) {
									continue;
								}
								break;

							default:
								break;
						}
						// Children mapped to true in the highlighted map, children the group
						// ignores for minimum size, and children in excludedComposites are left
						// out. excludedComposites may be null.
						Boolean highlighted_boolean_obj = (Boolean)ht_containing_highlighted_composites.get(composite);
						if (highlighted_boolean_obj != null && highlighted_boolean_obj.booleanValue() == true) {
                            // Highlighted composites are skipped
                        }
                        else {
                            boolean is_case = GeometryDataGroupComposites.isIgnoredForMinSize((DefaultCompositeGroup)cg, composite);
                            if (is_case) {
                                // Composites ignored for the minimum size are skipped
                            }
                            else {
                                if (excludedComposites == null || !excludedComposites.contains(composite)) {
                                    Boundary b = composite.getBoundingBox();
									boolean isIgnoredForContentBorder = GeometryDataGroupComposites.isIgnoredForContentBorder((DefaultCompositeGroup)cg, composite);
									// Content borders widen each child's box outward, unless the
									// group ignores that child for content borders. Example: boxes
									// (10,20)-(50,60) and (30,5)-(90,40), with every border 2,
									// give a union of (8,3)-(92,62).
									int contentBorders_left = isIgnoredForContentBorder ? 0 : cg.getContentBorderLeft();
									int contentBorders_right = isIgnoredForContentBorder ? 0 : cg.getContentBorderRight();
									int contentBorders_top = isIgnoredForContentBorder ? 0 : cg.getContentBorderTop();
									int contentBorders_bottom = isIgnoredForContentBorder ? 0 : cg.getContentBorderBottom();
									b_care_composites.left = Math.min(b_care_composites.left, b.left - contentBorders_left);
                                    b_care_composites.top = Math.min(b_care_composites.top, b.top - contentBorders_top);
                                    b_care_composites.right = Math.max(b_care_composites.right, b.right + contentBorders_right);
                                    b_care_composites.bottom = Math.max(b_care_composites.bottom, b.bottom + contentBorders_bottom);
                                }
                            }
                        }                            
                    }
                }
                // Transform the care_children border with the cs coordinate system
                if (useCareChildren && b_care_composites.left != Integer.MAX_VALUE &&
                        b_care_composites.top != Integer.MAX_VALUE &&
                        b_care_composites.right != Integer.MIN_VALUE &&
                        b_care_composites.bottom != Integer.MIN_VALUE) {
                    // With size adjustment 1, left and top are pulled out to the scale minimum, so
                    // the size also covers the space before the first child. Example: left 8 with
                    // scale minimum 0 becomes 0.
                    int min_x = (int)Math.round(cs.getScaleMinimum(0));
                    int min_y = (int)Math.round(cs.getScaleMinimum(1));
                    switch (cg.getSizeAdjustment()) {
                        case 1:
                            if (b_care_composites.left > min_x) {
                                b_care_composites.left = min_x;
                            }
                            if (b_care_composites.top > min_y) {
                                b_care_composites.top = min_y;
                            }
                            break;
                        default:
                            break;
                    }
                    // The logical boundary is mapped to device units by the transform for bbox. If
                    // getTransform2D returns null, the logical values are used as they are.
                    Transform2D trm_cs = cs.getTransform2D(bbox.coordsX[0], bbox.coordsX[1],
                            bbox.coordsY[0], bbox.coordsY[1]);
                    double[] minmax_cs = new double[]{
                        b_care_composites.left, b_care_composites.top, b_care_composites.right,
                        b_care_composites.bottom
                    };
                    if (trm_cs != null) {
                        trm_cs.apply(minmax_cs);
                    }
                    // Width and height are the rounded differences of the mapped corners. They
                    // replace the 1x1 start outright, so a tiny extent can yield 0.
                    extension_xy[0] = (int)Math.round(minmax_cs[2] - minmax_cs[0]);
                    extension_xy[1] = (int)Math.round(minmax_cs[3] - minmax_cs[1]);
                }
                else {
					// No child was counted, so the care-children extent falls back to 1 on each
					// axis.
					extension_xy[0] = 1;
					extension_xy[1] = 1;
				}
	
				// Compute minimum size for labels in Device Coordinate System
				for (int i = 0; i < geomdata_labels.length; i++) {
					if (geomdata_labels[i] != null) {
						// Bit 1 of maskResizeComposite lets a label widen the composite and bit 2
						// lets it grow taller. Only value type 2 with a positive preferred size
						// counts.
						if ((geomdata_labels[i].maskResizeComposite & 1) > 0 && 
							geomdata_labels[i].preferredWidth > 0 && 
							geomdata_labels[i].preferredWidthValueType == 2) {
							// The margins are the label's distances from each side of the original
							// scale, converted to device units with the original factor. Example:
							// scale 0 to 100, label x from 10 to 30, sx_original 2 and
							// preferredWidth 50 give 20 + 100 + 140 = 260.
							int left_extension = (int)Math.round((geomdata_labels[i].bbox.coordsX[0] - cs_original.getScaleMinimum(0)) * sx_original);
							int right_extension = (int)Math.round((cs_original.getScaleMaximum(0) - geomdata_labels[i].bbox.coordsX[1]) * sx_original);
							int label_size = (int)Math.round(geomdata_labels[i].preferredWidth * sx_original);
							// The largest requirement wins, so a label can only enlarge the
							// extent.
							extension_xy[0] = Math.max(extension_xy[0], left_extension + label_size + right_extension);
						}
						if ((geomdata_labels[i].maskResizeComposite & 2) > 0 && 
							geomdata_labels[i].preferredHeight > 0 && 
							geomdata_labels[i].preferredHeightValueType == 2) {
							int top_extension = (int)Math.round((geomdata_labels[i].bbox.coordsY[0] - cs_original.getScaleMinimum(1)) * sy_original);
							int bottom_extension = (int)Math.round((cs_original.getScaleMaximum(1) - geomdata_labels[i].bbox.coordsY[1]) * sy_original);
							int label_size = (int)Math.round(geomdata_labels[i].preferredHeight * sy_original);
							extension_xy[1] = Math.max(extension_xy[1], top_extension + label_size + bottom_extension);
						}
					}
				}
				return size;
			}
}
