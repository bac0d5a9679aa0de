package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryHints;
import com.fensanix.composite.geometry.GeometryItemProvider;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.PunctualGeometryItem;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Polygon2D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GeometryAdjustmentComposite extends GeometryAdjustment {
    
    
    /**
     * Adjust the geometry of the primitives inside the given composite.
     */
    static final void adjustPrimitiveGeometries(
        final Transform2D transform,
        final ScaleValues scaleValues,
        final DefaultComposite c,
        final CoordinateSystem currentSystem,
        final BoundingBox currentBbox,
        boolean fireEvents) {
        
        adjustPrimitiveGeometries(
            transform,
            scaleValues,
            c,
            currentSystem,
            currentBbox,
            fireEvents,
            false);
    }
    
    /**
     * Adjust the geometry of the primitives inside the given composite.
     */
    static final void adjustPrimitiveGeometries(
        final Transform2D transform,
        final ScaleValues scaleValues,
        final DefaultComposite c,
        final CoordinateSystem currentSystem,
        final BoundingBox currentBbox,
        boolean fireEvents,
        final boolean force) {
        
        // check if the composite has geometry info
        GeometryDescriptor gd;
        if ((gd = getGeometryDescriptor(c)) == null) {
            return;
        }
        
        // compute the composite's original coordinate system and size
        final CoordinateSystem originalSystem =
            computeOriginalCompositeCoordinateSystem(gd);
        BoundingBox originalBbox =
            computeOriginalCompositeBoundingBox(gd);
        
        // create a mapping for primitive => GeometryDataDescriptorItem
        Map map = new HashMap(16);
        
        // the constants
        Map constants = new HashMap(16);
        GeometryHints.registerCoordinateSystemConstants(
            constants, currentSystem);
        // Neutral scale factors of 1 are registered first so expressions can be evaluated before
        // the resized box is known; they are replaced once the final box has been computed.
        GeometryHints.registerScaleConstants(constants, 1, 1, 1, 1);
        
        // populate the GeometryDataDescriptorItem map
        createGeometryDataDescriptorItems(c, gd, constants, map);
        
        // compute the original scale of the composite
        Transform2D t =
            originalSystem.getTransform2D(
                originalBbox.coordsX[0],
                originalBbox.coordsX[1],
                originalBbox.coordsY[0],
                originalBbox.coordsY[1]);
        // Entries 0 and 4 of the 3x3 matrix are the x and y scale factors, that is, pixels per
        // coordinate unit.
        final double origScaleX = t.getMatrix33D().matrix[0];
        final double origScaleY = t.getMatrix33D().matrix[4];
        
        // compute the current scale of the composite
        Transform2D currentTransform =
            currentSystem.getTransform2D(
                currentBbox.coordsX[0],
                currentBbox.coordsX[1],
                currentBbox.coordsY[0],
                currentBbox.coordsY[1]);
        // Only the x component of the current scale is passed on to the label computation below.
        final double currentScaleX = currentTransform.getMatrix33D().matrix[0];
        final double currentScaleY = currentTransform.getMatrix33D().matrix[4];
        
        // pre-compute labels for later (correct) size calculation
        GeometryDataLabel[] labels =
            computeGeometryDataLabel2D(
                transform,
                scaleValues,
                map,
                c,
                originalSystem,
                t,
                null,
                origScaleX,
                currentScaleX,
                true,
                force);
        
        // compute the minimum size required for the labels to fully
        // display their labels
        Size minsize = computeMinimumGeometrySize(
            originalSystem, map, labels, origScaleX, origScaleY);
        
        // get the minimum / maximum composite size
        Size min = c.getMinimumSize(), max = c.maximumsize;
        int[] mins = min.extensions, maxs = max.extensions;
        int[] exts = minsize.extensions;
        
        // adapt the minimum size
        exts[0] = Math.max(exts[0], mins[0]);
        exts[1] = Math.max(exts[1], mins[1]);
        // ... and the max size
        if (maxs[0] > 0)
            exts[0] = Math.min(exts[0], maxs[0]);
        if (maxs[1] > 0)
            exts[1] = Math.min(exts[1], maxs[1]);
        
        // set once the pre resizing event has been fired
        boolean preFired = false;
        
        try {
            
            // compute intermediate values
            int ex2, ey2;
            // With shrink-to-min the far corner is always placed at origin plus the computed
            // minimum extent, which may shrink or grow the box. Otherwise the box only grows to
            // reach the minimum or shrinks to honour the maximum, and other sizes are kept.
            if (c.getShrinkToMinGeoSize()) {
                ex2 = currentBbox.coordsX[0] + exts[0];
                ey2 = currentBbox.coordsY[0] + exts[1];
                // The pre-resizing event fires only when the box actually changes. It is not
                // vetoable: vetoable listeners are not asked, so the minimum size always holds.
                if (fireEvents
                    && (currentBbox.coordsX[1] != ex2
                        || currentBbox.coordsY[1] != ey2)) {
                    
                    // fire composite pre resizing event
                    c.fireCompositePreResizingEvent(false);
                    
                    // indicate that the event has been fired
                    preFired = true;
                }
                // update the bounding box
                currentBbox.coordsX[1] = ex2;
                currentBbox.coordsY[1] = ey2;
            } else {
                ex2 = currentBbox.coordsX[1];
                ey2 = currentBbox.coordsY[1];
                if (exts[0] > 0 && exts[0] > currentBbox.getWidth())
                    ex2 = currentBbox.coordsX[0] + exts[0];
                // The maximum is checked after the minimum, so when the two conflict the maximum
                // wins. A maximum of 0 or less means no upper limit.
                if (max.extensions[0] > 0
                    && max.extensions[0] < currentBbox.getWidth())
                    ex2 = currentBbox.coordsX[0] + max.extensions[0];
                if (exts[1] > 0 && exts[1] > currentBbox.getHeight())
                    ey2 = currentBbox.coordsY[0] + exts[1];
                if (max.extensions[1] > 0
                    && max.extensions[1] < currentBbox.getHeight())
                    ey2 = currentBbox.coordsY[0] + max.extensions[1];
                if (fireEvents
                    && (currentBbox.coordsX[1] != ex2
                        || currentBbox.coordsY[1] != ey2)) {
                    
                    // fire composite pre resizing event
                    c.fireCompositePreResizingEvent(false);
                    
                    // indicate that the event has been pre-fired
                    preFired = true;
                }
                // ensure that the composite exhibits the minimum size
                currentBbox.coordsX[1] = ex2;
                currentBbox.coordsY[1] = ey2;
            }
            
            // compute the current scale of the composite
            t = currentSystem.getTransform2D(
                currentBbox.coordsX[0],
                currentBbox.coordsX[1],
                currentBbox.coordsY[0],
                currentBbox.coordsY[1]);
            final double scaleX = t.getMatrix33D().matrix[0];
            final double scaleY = t.getMatrix33D().matrix[4];
            
            // compute transform scale relatives
            final double tfXScaleOrig =
                currentBbox.getWidth() / ((double) originalBbox.getWidth());
            final double tfYScaleOrig =
                currentBbox.getHeight() / ((double) originalBbox.getHeight());
            final double tfXScaleCurrent =
                originalBbox.getWidth() / ((double) currentBbox.getWidth());
            final double tfYScaleCurrent =
                originalBbox.getHeight() / ((double) currentBbox.getHeight());
            
            // update the constants map
            GeometryHints.registerScaleConstants(
                constants,
                tfXScaleOrig,
                tfYScaleOrig,
                tfXScaleCurrent,
                tfYScaleCurrent);
            
            // register the preferred label sizes (value types 1 to 3)
            double[] coord;
            // A preferred size is put into the constants only for value types 1 to 3; any other
            // type leaves -1, which marks the coordinate as unset. The pixel size is converted
            // back into current-system units by multiplying by the original scale and dividing by
            // the new scale.
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] != null) {
                    coord = new double[] {-1, -1};
                    switch (labels[i].preferredWidthValueType) {
                        case 1:
                        case 2:
                        case 3: {
                            coord[0] =
                                labels[i].preferredWidth * origScaleX * (1 / scaleX);
                            break;
                        }
                    }
                    switch (labels[i].preferredHeightValueType) {
                        case 1:
                        case 2:
                        case 3: {
                            coord[1] = labels[i].preferredHeight
                                * origScaleY
                                * (1 / scaleY);
                            break;
                        }
                    }
                    // Each label is stored under its geometry name, so a later label with the same
                    // name replaces an earlier one.
                    constants.put(labels[i].geometryname, coord);
                }
            }
            
            // -------------------------------------------------------------//
            // process all primitives                                        //
            // -------------------------------------------------------------//
            Primitive p;
            GeometryDataDescriptorItem gdi;
            // The constants must be complete before this loop, because the adjust methods evaluate
            // geometry expressions against them. For the same reason the scale constants
            // registered above must reflect the resized box.
            for (PrimitiveIterator iter = c.getPrimitiveIterator(); iter.hasNext();) {
                p = iter.next();
                if ((gdi = (GeometryDataDescriptorItem) map.get(p)) != null) {
                    
                    // process only primitives that have an item description
                    if (isRectangularPrimitive(p)) {
                        
                        // handle labels separately (apply local transform)
                        if (p instanceof Label2D) {
                            ((Label2D) p).internalSetLocalTransform(
                                Transform2D.createScale(
                                    tfXScaleOrig, tfYScaleOrig), !force);
                        }
                        adjustRectangularPrimitive(
                            currentSystem,
                            gd,
                            (GeometryDataDescriptorItemRectangular) gdi,
                            p,
                            constants,
                            tfXScaleOrig,
                            tfYScaleOrig,
                            tfXScaleCurrent,
                            tfYScaleCurrent,
                            true);
                        
                    } else if (p instanceof Polygon2D) {
                        adjustPolygonalPrimitive(
                            currentSystem,
                            gd,
                            (GeometryDataDescriptorItemPolygonal) gdi,
                            (Polygon2D) p,
                            constants,
                            tfXScaleOrig,
                            tfYScaleOrig,
                            tfXScaleCurrent,
                            tfYScaleCurrent,
                            true);
                    }
                    
                }
            }
            
            // -------------------------------------------------------------//
            // process the additional geometry items                         //
            // -------------------------------------------------------------//
            GeometryItemProvider gip;
            // Additional items are processed only when a geometry item provider is registered.
            // Polygon segments are registered first because the punctual items may refer to them.
            if ((gip = GeometryService.getGeometryItemProvider()) != null) {
                
                // register the polygon segments
                PrimitiveIterator it2 = c.getPrimitiveIterator();
                while (it2.hasNext()) {
                    p = it2.next();
                    String gn = (String) p
                        .getInfoValue("GeometryName");
                    // Primitives without a geometry name, or named "none" in any letter case,
                    // contribute no segments.
                    if (gn != null && !gn.equalsIgnoreCase("none")) {
                        if (p instanceof Polygon2D) {
                            Polygon2D polygon = (Polygon2D) p;
                            Coordinate[] points = polygon.getCoordinates();
                            int[] segment_types = polygon.getSegmentTypes();
                            if (segment_types == null) {
                                int i;
                                // Segment names are numbered from 1, so point i starts segment
                                // "i+1". Registering them under the primitive's geometry name lets
                                // later expressions for additional items refer to polygon edges.
                                for (i = 0; i < points.length - 1; i++) {
                                    constants.put(gn + "Segment" + (i + 1),
                                        new double[] {
                                            0, points[i].components[0], points[i].components[1],
                                            points[i + 1].components[0], points[i + 1].components[1] });
                                }
                                // After the loop i equals points.length - 1; this entry closes the
                                // polygon from the last point back to the first. Plain segments
                                // are stored as [0, x1, y1, x2, y2]. For three points the keys are
                                // Segment1, Segment2 and Segment3, the last joining point 3 to
                                // point 1.
                                constants.put(gn + "Segment" + (i + 1),
                                    new double[] {
                                        0, points[i].components[0], points[i].components[1],
                                        points[0].components[0], points[0].components[1] });
                            } else { // segment types available => the segments
                                // refer to the reference coordinates
                                // [.., segmenttype x1 y1 (control) x2 y2
                                // (control)
                                // x3 y3, ...]
                                Coordinate[] ctrls = polygon.getReferenceCoordinates();
                                // The ctrls array holds two control points per segment, so segment
                                // i reads ctrls[2i] and ctrls[2i+1]; getReferenceCoordinates must
                                // return at least twice as many entries as there are segments,
                                // counting the closing one when its type is nonzero.
                                int i;
                                for (i = 0; i < points.length - 1; i++) {
                                    constants.put(gn + "Segment" + (i + 1),
                                        new double[] {
                                            segment_types[i], points[i].components[0],
                                            points[i].components[1], ctrls[i * 2].components[0],
                                            ctrls[i * 2].components[1], ctrls[i * 2 + 1].components[0],
                                            ctrls[i * 2 + 1].components[1], points[i + 1].components[0],
                                            points[i + 1].components[1], });
                                }
                                // closing segment from last to first point
                                if (segment_types[i] == 0) {
                                    constants.put(gn + "Segment" + (i + 1),
                                        new double[] {
                                            segment_types[i], points[i].components[0],
                                            points[i].components[1], points[0].components[0],
                                            points[0].components[1] });
                                } else {
                                    constants.put(gn
                                        + "Segment"
                                        + (i + 1),
                                        new double[] {
                                            segment_types[i], points[i].components[0],
                                            points[i].components[1], ctrls[i * 2].components[0],
                                            ctrls[i * 2].components[1], ctrls[i * 2 + 1].components[0],
                                            ctrls[i * 2 + 1].components[1], points[0].components[0],
                                            points[0].components[1], });
                                }
                            }
                        }
                    }
                }
                
                // add-after position
                Object o;
                List l = gip
                    .getAdditionalItemsFor((Composite) internalGetReference(c));
                if (l != null) {
                    for (Iterator iter = l.iterator(); iter.hasNext();) {
                        if ((o = iter.next()) instanceof PunctualGeometryItem) {
                            PunctualGeometryItem pgi = (PunctualGeometryItem) o;
                            String gn = (String) pgi
                                .getGeometryValue("GeometryName");
                            // This test is case-sensitive, unlike the primitive check above, so
                            // "None" is processed here.
                            if (gn == null || gn.equals("none"))
                                continue;
                            
                            adjustPunctualItem(
                                currentSystem,
                                gd,
                                new GeometryDataAddDescriptorItemPunctual(
                                    pgi, gd, constants),
                                pgi,
                                constants,
                                tfXScaleOrig,
                                tfYScaleOrig,
                                tfXScaleCurrent,
                                tfYScaleCurrent,
                                true);
                        }
                    }
                }
            }
            
            // The post-resizing event is sent only when the pre event was fired, so the two always
            // come as a pair.
            if (fireEvents && preFired) {
                
                // fire composite resized event
                c.fireCompositePostResizingEvent();
            }
            
        } catch (CompositeEventVetoException cev) {
            // the resizing has been vetoed
        }
        
    }
    
    /**
     * Compute the minimum size to display geometry items fully. Or, compute
     * the size needed for the composite to display any displayable geometry
     * value.
     * 
     * @param t
     *          the current transform to map to pixel space
     * @param scaleValues
     *          the scale values
     * @param c
     *          compute min size for this composite
     * @param currentSystem
     *          the current coordinate system (reflect local size, or reflecting
     *          region / global size). The returned geometry value coordinates
     *          (geo_name.item) are in the range of the provided coordinate
     *          system
     * @param currentBbox
     *          the current bounding box (pixel)
     */
    static final Size computeMinimumGeometrySize(
        final Transform2D t,
        final ScaleValues scaleValues,
        final Composite c,
        final CoordinateSystem currentSystem,
        final BoundingBox currentBbox) {
        
        // check if the composite has geometry info
        GeometryDescriptor gd;
        // A composite without geometry info needs no space for labels, so the result is a 0 by 0
        // size.
        if ((gd = getGeometryDescriptor(c)) == null) {
            return new Size(0, 0);
        }
        
        // compute the composite's original coordinate system and size
        final CoordinateSystem originalSystem =
            computeOriginalCompositeCoordinateSystem(gd);
        BoundingBox originalBbox =
            computeOriginalCompositeBoundingBox(gd);
        
        // create a mapping for primitive -> GeometryDataDescriptorItem
        Map gntogdi = new HashMap(16);
        
        // the constants
        Map constants = new HashMap(16);
        GeometryHints.registerCoordinateSystemConstants(
            constants, currentSystem);
        GeometryHints.registerScaleConstants(constants, 1, 1, 1, 1);
        
        // populate the gntogdi map
        createGeometryDataDescriptorItems(c, gd, constants, gntogdi);
        
        // compute the original scale of the composite
        Transform2D tf =
            originalSystem.getTransform2D(
                originalBbox.coordsX[0],
                originalBbox.coordsX[1],
                originalBbox.coordsY[0],
                originalBbox.coordsY[1]);
        final double origScaleX = tf.getMatrix33D().matrix[0];
        final double origScaleY = tf.getMatrix33D().matrix[4];
        
        // compute the current scale of the composite
        Transform2D currentTf =
            currentSystem.getTransform2D(
                currentBbox.coordsX[0],
                currentBbox.coordsX[1],
                currentBbox.coordsY[0],
                currentBbox.coordsY[1]);
        final double currentScaleX = currentTf.getMatrix33D().matrix[0];
        
        // compute the required size for providing geometry labels
        return computeMinimumGeometrySize(
            currentSystem, gntogdi, computeGeometryDataLabel2D(
                t,
                scaleValues,
                gntogdi,
                c,
                currentSystem,
                tf,
                null,
                origScaleX,
                currentScaleX,
                true), origScaleX, origScaleY);
        
    }
    
    /**
     * Compute the minimum size required for the <code>labels</code> to be
     * fully displayed.
     * 
     * @param labels
     *          the labels
     */
    static final Size computeMinimumGeometrySize(
        final CoordinateSystem currentSystem,
        final Map map,
        final GeometryDataLabel[] labels,
        final double scaleX,
        final double scaleY) {
        
        // The result starts at 1 by 1 and only grows, so it is never smaller than one pixel in
        // either direction.
        Size s = new Size(1, 1);
        int[] exts = s.extensions;
        int x;
        GeometryDataDescriptorItemRectangular gdiRect;
        
        // process the labels
        for (int i = 0; i < labels.length;i++) {
            
            // assert valid label
            if (labels[i] == null) {
                continue;
            }
            
            // get the original width / height of the geometry value
            gdiRect =
                (GeometryDataDescriptorItemRectangular) map.get(labels[i].label);
            
            // handle the width
            if ((labels[i].maskResizeComposite & 1) > 0
                && labels[i].preferredWidth > 0
                && labels[i].preferredWidthValueType == 2) {
                
                // set the min extension to the radius of all labels; adjust
                // with the distance to adjacent labels
                // to_left: a.) to min x (current system), b.) max width of all
                // s.t. lx < l.min[i].x
                // to_right: a.) to max x (current system), b.) max width of all
                // s.t. lx > l.max[i].x
                // => to_left + width + to_right
                int to_left =
                    (int) Math.round((labels[i].bbox.coordsX[0] - currentSystem
                        .getScaleMinimum(0))
                        * scaleX),
                    to_right = (int) Math.round((currentSystem
                        .getScaleMaximum(0) - labels[i].bbox.coordsX[1])
                        * scaleX);
                
                // determine the label scale
                double label_scale =
                    (double) labels[i].preferredWidth / gdiRect.bbox_original.getWidth();
                
                // determine the adjustment constant
                int start_adj = gdiRect.getLocationAdjustmentConstant(0),
                    end_adj = gdiRect.getLocationAdjustmentConstant(2);
                
                // take care of location adjustment ("absoluteSize")
                if ((start_adj == 0 && gdiRect
                    .getLocationAdjustmentExpression(0) == null)
                    || start_adj == 1) {
                    // When the start edge has no adjustment expression and constant 0, or has
                    // constant 1, the margin scales with the label's growth ratio. For example, a
                    // margin of 30 with a preferred width twice the original width becomes 60.
                    to_left = (int) Math.round(to_left * label_scale);
                }
                if ((end_adj == 0 && gdiRect
                    .getLocationAdjustmentExpression(2) == null)
                    || end_adj == 1) {
                    to_right = (int) Math.round(to_right * label_scale);
                }
                
                // do some further adjustments
                for (int j = 0; j < labels.length; j++) {
                    if (labels[j] != null && j != i) {
                        // to_left
                        if (labels[j].bbox.coordsX[1] <= labels[i].bbox.coordsX[0]) {
                            // compute left adjustment
                            x =
                                (int) Math.round((labels[j].bbox.coordsX[0] - currentSystem
                                    .getScaleMinimum(0))
                                    * scaleX);
                            // compute gap to this label
                            x +=
                                (int) Math.round((labels[i].bbox.coordsX[0] - labels[j].bbox.coordsX[1])
                                    * scaleX);
                            // adjust
                            to_left =
                                Math
                                    .max(
                                        to_left,
                                        x
                                            + (int) Math
                                                .round(labels[j].preferredWidth
                                                    * scaleX));
                        }
                        // to_right
                        if (labels[j].bbox.coordsX[0] >= labels[i].bbox.coordsX[1]) {
                            // compute right adjustment
                            x =
                                (int) Math.round((currentSystem.getScaleMaximum(0) - labels[j].bbox.coordsX[1])
                                    * scaleX);
                            // compute gap to this label
                            x +=
                                (int) Math.round((labels[j].bbox.coordsX[0] - labels[i].bbox.coordsX[1])
                                    * scaleX);
                            // adjust
                            to_right =
                                Math
                                    .max(
                                        to_right,
                                        x
                                            + (int) Math
                                                .round(labels[j].preferredWidth
                                                    * scaleX));
                        }
                    }
                }
                
                // adjust minimum extension
                exts[0] =
                    Math.max(exts[0], to_left
                        + (int) Math.round(labels[i].preferredWidth * scaleX)
                        + to_right);
            }
            
            // handle the height
            if ((labels[i].maskResizeComposite & 2) > 0
                && labels[i].preferredHeight > 0
                && labels[i].preferredHeightValueType == 2) {
                
                // set the min extension to the radius of all labels; adjust
                // with the distance to adjacent labels
                int to_bottom =
                    (int) Math.round((labels[i].bbox.coordsY[0] - currentSystem
                        .getScaleMinimum(1))
                        * scaleY),
                    to_top =
                        (int) Math.round((currentSystem.getScaleMaximum(1) - labels[i].bbox.coordsY[1])
                            * scaleY);
                
                // determine the label scale
                double label_scale =
                    (double) labels[i].preferredHeight / gdiRect.bbox_original.getHeight();
                
                // determine the adjustment constant
                int start_adj = gdiRect.getLocationAdjustmentConstant(1),
                    end_adj = gdiRect.getLocationAdjustmentConstant(3);
                
                // take care of location adjustment ("absoluteSize")
                if ((start_adj == 0 && gdiRect
                    .getLocationAdjustmentExpression(1) == null)
                    || start_adj == 1) {
                    to_bottom = (int) Math.round(to_bottom * label_scale);
                }
                if ((end_adj == 0 && gdiRect
                    .getLocationAdjustmentExpression(3) == null)
                    || end_adj == 1) {
                    to_top = (int) Math.round(to_top * label_scale);
                }
                
                // do some further adjustments
                for (int j = 0; j < labels.length; j++) {
                    if (labels[j] != null && j != i) {
                        // to_bottom
                        if (labels[j].bbox.coordsY[1] <= labels[i].bbox.coordsY[0]) {
                            // compute bottom adjustment
                            x =
                                (int) Math.round((labels[j].bbox.coordsY[0] - currentSystem
                                    .getScaleMinimum(1))
                                    * scaleY);
                            // compute gap to this label
                            x +=
                                (int) Math.round((labels[i].bbox.coordsY[0] - labels[j].bbox.coordsY[1])
                                    * scaleY);
                            // adjust
                            to_bottom =
                                Math
                                    .max(
                                        to_bottom,
                                        x
                                            + (int) Math
                                                .round(labels[j].preferredHeight
                                                    * scaleY));
                        }
                        // to_top
                        if (labels[j].bbox.coordsY[0] >= labels[i].bbox.coordsY[1]) {
                            // compute top adjustment
                            x =
                                (int) Math.round((currentSystem.getScaleMaximum(1) - labels[j].bbox.coordsY[1])
                                    * scaleY);
                            // compute gap to this label
                            x +=
                                (int) Math.round((labels[j].bbox.coordsY[0] - labels[i].bbox.coordsY[1])
                                    * scaleY);
                            // adjust
                            to_top =
                                Math
                                    .max(
                                        to_top,
                                        x
                                            + (int) Math
                                                .round(labels[j].preferredHeight
                                                    * scaleY));
                        }
                    }
                }
                
                // adjust minimum extension
                exts[1] =
                    Math.max(exts[1],
                        to_bottom
                            + (int) Math
                                .round(labels[i].preferredHeight * scaleY)
                            + to_top);
            }
            
        }
        
        // done
        return s;
    }
    
}
