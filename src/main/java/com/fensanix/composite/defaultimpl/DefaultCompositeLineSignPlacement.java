package com.fensanix.composite.defaultimpl;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.UtilitiesLineLabel;

/**
 * Package protected helper class for CompositeLine label placement
 */
class DefaultCompositeLineSignPlacement {

    //== CONSTRUCTION =============================================================

    /**
     * Creates a new placement helper.
     *
     */
    private DefaultCompositeLineSignPlacement() {
    }

    //== PACKAGE METHODS ==========================================================

    /**
     * Places the label of the given <code>compositeLine</code> on a suitable
     * location. Uses the method {@link UtilitiesLineLabel#getDefaultLocation}
     * to perform this action and sets the sign to the corresponding location.
     *
     * @param compositeLine the composite line to place the label for.
     */
    final static void place(final DefaultCompositeLine compositeLine) {
        // Fewer than two coordinates give no segment to place a label on, so the sign keeps its
        // location.
        if (compositeLine.getCoordinateCount() < 2) {
            return;//cant place label with fewer than two coordinates
        }
        // Passes 60 and true to getDefaultLocation unchanged; a null result leaves the sign where
        // it is.
        Coordinate nextLocation = UtilitiesLineLabel.getDefaultLocation
                (compositeLine.getCoordinates(),
                        compositeLine.getReferenceCoordinates(),
                        compositeLine.getSegmentTypes(),
                        compositeLine.getMarkerBegin(),
                        compositeLine.getMarkerEnd(),
                        compositeLine.getType(),
                        compositeLine.getSign().getSize(),
                        compositeLine.getSignAnchor(),
                        compositeLine.getSignPlacement(),
                        60,
                        true);
        if (nextLocation != null) {
            //update sign manually, since sign composite is proxied
            //get old size
            Boundary signBounds = compositeLine.getSign().getBoundingBox();
            // Width and height are captured first so moving the top left corner keeps the sign's
            // size, e.g. a 40 by 20 box moved to (100, 50) becomes (100, 50, 140, 70).
            int width = signBounds.getWidth();
            int height = signBounds.getHeight();
            //layout new bounds
            signBounds.left = nextLocation.components[0];
            signBounds.top = nextLocation.components[1];
            signBounds.right = signBounds.left + width;
            signBounds.bottom = signBounds.top + height;
            //temporaly allow updating to layout sign
            boolean oldUpdatingAttributes = compositeLine.updatingAttributes;
            // updatingAttributes is forced to true only for this manual layout and is then
            // restored to its previous value rather than cleared.
            compositeLine.updatingAttributes = true;
            compositeLine.getSign().layout(signBounds.left, signBounds.top, signBounds.right, signBounds.bottom);
            //after manual layout, update sign free offsets
            compositeLine.internalUpdateSignFreeOffsets(nextLocation);
            //restore updating state
            compositeLine.updatingAttributes = oldUpdatingAttributes;
        }
    }
}
