/*
 * Static helpers that act on a CompositeView from outside: recentering the viewport on a boundary
 * or on the current selection, building a modifier-key mask, collecting composites depth-first,
 * toggling selection, and measuring the whole view. recursiveEventDisable_SelectionChange and
 * recursiveEventEnable_SelectionChange are meant as a pair: the first silences selection events
 * across every reachable container and returns a map of their prior selections, and the second
 * must get that map back to restore and fire events. Bounding boxes are unioned by running min on
 * left/top and max on right/bottom after each composite is mapped through its hierarchy transform.
 */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeViewOperations {

	/**
	 * No instances; every member is static.
	 */
	private CompositeViewOperations() {}
    
    public static final double MINIMUM_ZOOM_LIMIT              = 0.01;
    public static final double MAXIMUM_ZOOM_LIMIT              = 10.0;
    
    /**
     * TRANSLATE_CENTERED recenters unconditionally, TRANSLATE_CENTERED_IF_NOT_VISIBLE only when
     * needed, and any other option value falls into the default branch and behaves like
     * TRANSLATE_CENTERED.
     */
    public static final int TRANSLATE_CENTERED                 = 0;
    public static final int TRANSLATE_CENTERED_IF_NOT_VISIBLE  = 1;
    
    /**
     * Unions the boxes of all selected composites, each first mapped through the transform built
     * for its hierarchy path, then centres the viewport on that union via translateViewport.
     */
    public static final void translateSelection(final CompositeView view, int options) {
        CompositeHierarchy selected = view.getSelectionHierarchy(1);
        Map mapping = CompositeHierarchyUtilities.buildTransformationMap(selected, 3);
        // Seeding with inverted extremes makes the first min/max adopt the first box outright:
        // after a box (10, 20, 30, 40) the union is exactly that box.
        Boundary bbox = new Boundary(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for(CompositeHierarchyIterator i = selected.iterator(); i.hasNext();) {
            CompositeHierarchyPath path = i.next();
            BaseComposite bc = path.getLastPathComposite();
            Transform2D trans = (Transform2D)mapping.get(bc);
            Boundary bcBBOx = bc.getBoundingBox();
            // The box is read from bcBBOx after this call, so the transform has to take effect on
            // that object.
            CompositeBBoxOperations.transform(trans, bcBBOx);
            bbox.left = Math.min(bbox.left, bcBBOx.left);
            bbox.top = Math.min(bbox.top, bcBBOx.top);
            bbox.right = Math.max(bbox.right, bcBBOx.right);
            bbox.bottom = Math.max(bbox.bottom, bcBBOx.bottom);
        }// for
        // correct bbox if no selection exists
        if (bbox.left == Integer.MAX_VALUE &&
            bbox.top == Integer.MAX_VALUE &&
            bbox.right == Integer.MIN_VALUE &&
            bbox.bottom == Integer.MIN_VALUE) {
            // With nothing selected the union becomes the point (0, 0), so the centring options
            // act on the origin.
            bbox.left = 0;
            bbox.top = 0;
            bbox.right = 0;
            bbox.bottom = 0;
        }// if
        translateViewport(view, bbox, options);
    }// translateSelection
    
    /**
     * Moves the viewport so that the boundary's centre lands at the middle of the visible area; it
     * writes only viewport positions 0 and 1 and leaves the scale entries as read.
     */
    public static final void translateViewport(final CompositeView view, 
                                               Boundary boundary, 
                                               int options) {
        // assure correct metric
        boundary.normalize();
        CoordinateSystem coSys = view.getCoordinateSystem();
        double[] viewportValues = view.getViewportValues();
        // accquire center in view-znk.
        int center_x = boundary.getCenterX();
        int center_y = boundary.getCenterY();
        // length and height of boundary must remain unchanged
        // so there is no need for calculating length and height of
        // the boundary in view-znk.
        // create view boundary in viewspc.
        Boundary view_bounds = createViewBoundary(view);
        boolean translate = true;
        switch (options) {
            case TRANSLATE_CENTERED_IF_NOT_VISIBLE:
                translate = false;
                // Recentering happens only when the boundary is not wholly inside the visible area
                // and its centre lies within [scale minimum, scale maximum) on both axes, so a
                // target outside the coordinate range leaves the view as it is.
                if (!view_bounds.contains(boundary) &&
                    center_x >= coSys.getScaleMinimum(0) &&
                    center_x < coSys.getScaleMaximum(0) &&
                    center_y >= coSys.getScaleMinimum(1) &&
                    center_y < coSys.getScaleMaximum(1)) {
                    translate = true;
                }// if
                break;
            default:    break;
        }// switch
        if (translate) {
            // Example: centre (500, 300) with a 200 by 100 visible area gives viewport origin
            // (400, 250).
            int viewPort_x = center_x - view_bounds.getWidth() / 2;
            int viewPort_y = center_y - view_bounds.getHeight() / 2;
            viewportValues[0] = viewPort_x;
            viewportValues[1] = viewPort_y;
            // Writing the array back and then calling updateView applies the move; changing the
            // array alone is not shown to affect the view.
            view.setViewportValues(viewportValues);
            view.updateView();
        }// if
    }// translateViewport
    
    /**
     * Builds the visible area in view coordinates: its origin is the rounded viewport position,
     * and each side is the reference scale range divided by viewport value 2 or 3 and then by view
     * value 2 or 3. Example: range 10000, viewport scale 5 and view scale 2 give a width of 1000.
     */
    private static final Boundary createViewBoundary(CompositeView view) {
        Boundary boundary = new Boundary();
        double[] viewPortValues = view.getViewportValues();
        double[] viewValues = view.getViewValues();
        // assign values
        boundary.left = (int)Math.round(viewPortValues[0]);
        boundary.top = (int)Math.round(viewPortValues[1]);
        boundary.setWidth((int)Math.round((view.getReferenceCoordinateSystem().getScaleRange(0) / viewPortValues[2]) / viewValues[2]));
        boundary.setHeight((int)Math.round((view.getReferenceCoordinateSystem().getScaleRange(1) / viewPortValues[3]) / viewValues[3]));
        return boundary;
    }// createViewBoundary
    
    /**
     * Shift adds 1, ctrl adds 2 and alt adds 8, so shift plus alt gives 9; bit 4 is never set
     * here.
     */
    public static int getModifierMask(CompositeView view) {
        int result = 0;
        if (view.isKeyPressed(KeyStroke.SHIFT_KEY)) {
            result |= 1;
        }// if
        if (view.isKeyPressed(KeyStroke.CTRL_KEY)) {
            result |= 2;
        }// if
        if (view.isKeyPressed(KeyStroke.ALT_KEY)) {
            result |= 8;
        }// if
        return result;
    }// getModifierMask
    
    /**
     * Appends in depth-first pre-order, each container before its own children, to the caller's
     * list, which is not cleared first, so repeat calls accumulate entries.
     */
    public static void gatherComposites(BaseCompositeContainer container, 
                                        List composites) {
        for (BaseCompositeIterator i = container.getCompositeIterator(); i.hasNext();) {
            BaseComposite current = i.next();
            composites.add(current);
            if (current instanceof BaseCompositeContainer) {
                gatherComposites((BaseCompositeContainer)current, composites);
            }// if
        }// for
    }// gatherComposites
    
    /**
     * Only containers that still had selection events on are recorded, with their current
     * selection, before being silenced; those already off stay out of the map, so the matching
     * enable call leaves them off. An unknown container type throws after earlier containers were
     * already silenced.
     */
    public static final Map recursiveEventDisable_SelectionChange(CompositeView view) {
        final HashMap selectionMap = new HashMap(32);
        BaseCompositeContainerOperations.visit(view, new BaseCompositeContainerOperations.BCCVisitor() {
            public int getOrder() { 
                return 0;
            }// getOrder
            
            public void visit(BaseCompositeContainer container) {
                if (container instanceof CompositeView) {
                    CompositeView cView = (CompositeView)container;
                    if (cView.areEventsEnabled(CompositeView.EVENT_MASK_SELECTION_CHANGED)) {
                        selectionMap.put(cView, cView.getSelection());
                        cView.disableEvents(CompositeView.EVENT_MASK_SELECTION_CHANGED);
                    }// if
                } else if (container instanceof CompositeGroup) {
                    CompositeGroup cGroup = (CompositeGroup)container;
                    // selection change event mask of groups
                    if (cGroup.areEventsEnabled(16777216)) {
                        selectionMap.put(cGroup, cGroup.getSelection());
                        cGroup.disableEvents(16777216);
                    }// if
                } else {
                    throw new DynamicException("can't visit BaseCompositeContainer. reason: unknown BaseCompositeContainer instance");
                }// else if
            }// visit
        });
        return selectionMap;
    }// recursiveEventDisable_SelectionChange
    
    /**
     * Takes the map from recursiveEventDisable_SelectionChange for the same view; only containers
     * found in it, keyed by the container object, are re-enabled and sent the saved prior
     * selection.
     */
    public static final void recursiveEventEnable_SelectionChange(CompositeView view, final Map selectionMap) {
        BaseCompositeContainerOperations.visit(view, new BaseCompositeContainerOperations.BCCVisitor() {
            public int getOrder() {
                return 1;
            }// getOrder
            
            public void visit(BaseCompositeContainer container) {
                List lastSelection = (List)selectionMap.get(container);
                if (lastSelection != null) {
                    if (container instanceof CompositeView) {
                        CompositeView cView = (CompositeView)container;
                        // first enable ...
                        cView.enableEvents(CompositeView.EVENT_MASK_SELECTION_CHANGED);
                        // then fire if necessary
                        cView.internalFireSelectionChangeEvent(lastSelection);
                    } else if (container instanceof CompositeGroup) {
                        CompositeGroup cGroup = (CompositeGroup)container;
                        // first enable ...
                        cGroup.enableEvents(16777216);
                        // then fire if necessary
                        cGroup.internalFireSelectionChangeEvent(lastSelection);
                    } else {
                        throw new DynamicException("can't visit BaseCompositeContainer. reason: unknown BaseCompositeContainer instance");
                    }// else if
                }// if
            }// visit
        });
    }// recursiveEventEnable_SelectionChange
    
    ////////////////////////// selection toggling ///////////////////////////
    
    public static final void recursiveSelection(CompositeView view, 
                                                final boolean selected) {
        BaseCompositeContainerOperations.visit(view, new BaseCompositeContainerOperations.BCCVisitor() {
           
            public int getOrder() {
                return 0;
            }// getOrder
            
            public void visit(BaseCompositeContainer container) {
                BaseCompositeIterator i = container.getCompositeIterator();
                for (; i.hasNext();) {
                    BaseComposite current = i.next();
                    current.setSelected(selected);
                }// for
            }// visit
        });
    }// recursiveSelection
    
    /**
     * Unions the boxes of every composite in the complete hierarchy, each mapped through its path
     * transform. A Composite contributes its box in the given coordinate system, a CompositeLine
     * its own box plus its sign's box when the sign is visible, and anything else its base box.
     * With no composites the box from createMaxMinBBox is returned as created.
     */
    public static BoundingBox getViewBoundingBox(CompositeView view, int coordinateSystem) {
        CompositeHierarchy hierarchy = view.getCompleteHierarchy(2);
        BoundingBox result = BoundingBox.createMaxMinBBox();
        for (CompositeHierarchyIterator i = hierarchy.iterator(); i.hasNext();) {
            CompositeHierarchyPath path = i.next();
            Transform2D root = CompositeHierarchyUtilities.buildTransformation(path, 3);
            BaseComposite bc = path.getLastPathComposite();
            if (bc instanceof Composite) {
                includeComposite(result, (Composite)bc, root, coordinateSystem);
            } else if (bc instanceof CompositeLine) {
                CompositeLine cLine = (CompositeLine)bc;
                includeBaseComposite(result, bc, root);
                if (cLine.isSignVisible()) {
                    includeComposite(result, cLine.getSign(), root, coordinateSystem);
                }// if
            } else {
                includeBaseComposite(result, bc, root);
            }// else if
        }// for
        return result;
    }// getViewBoundingBox
    
    /**
     * Index 0 of coordsX/coordsY holds the minimum corner and index 1 the maximum, so each new box
     * can only widen the total.
     */
    private static void includeComposite(BoundingBox total, Composite add, Transform2D t, int coordinateSystem) {
        BoundingBox nextBox = add.getBoundingBox(coordinateSystem);
        BBoxOperations.transform(t, nextBox);
        total.coordsX[0] = Math.min(total.coordsX[0], nextBox.coordsX[0]);
        total.coordsY[0] = Math.min(total.coordsY[0], nextBox.coordsY[0]);
        total.coordsX[1] = Math.max(total.coordsX[1], nextBox.coordsX[1]);
        total.coordsY[1] = Math.max(total.coordsY[1], nextBox.coordsY[1]);
    }// includeComposite
    
    /**
     * Maps Boundary edges onto the BoundingBox corners: left and top to index 0, right and bottom
     * to index 1.
     */
    private static void includeBaseComposite(BoundingBox total, BaseComposite add, Transform2D t) {
        Boundary nextBox = add.getBoundingBox();
        BBoxOperations.transform(t, nextBox);
        total.coordsX[0] = Math.min(total.coordsX[0], nextBox.left);
        total.coordsY[0] = Math.min(total.coordsY[0], nextBox.top);
        total.coordsX[1] = Math.max(total.coordsX[1], nextBox.right);
        total.coordsY[1] = Math.max(total.coordsY[1], nextBox.bottom);
    }// includeBaseComposite
	
}// CompositeViewOperations
