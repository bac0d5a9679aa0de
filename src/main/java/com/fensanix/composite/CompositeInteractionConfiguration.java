/*
 * Holds how a dragged composite is shown: one of three drag representation modes, with single
 * highlight as the default, and a hotspot Coordinate that starts at 0,0.
 */
package com.fensanix.composite;

import com.fensanix.graphics.Coordinate;

public class CompositeInteractionConfiguration {

    public static final int NO_DRAG_REPRESENTATION = 1;

    public static final int SINGLE_HIGHLIGHT_DRAG_REPRESENTATION = 2;

    public static final int MULTIPLE_HIGHLIGHT_DRAG_REPRESENTATION = 3;

    /**
     * Kept private and copied on every get and set, so no caller shares this Coordinate with the
     * object.
     */
    private Coordinate dragRepresentationHotspot;

    private int dragRepresentationMode;


    public CompositeInteractionConfiguration() {
        dragRepresentationHotspot = new Coordinate(0, 0);
        dragRepresentationMode = SINGLE_HIGHLIGHT_DRAG_REPRESENTATION;
    }


    private CompositeInteractionConfiguration(final CompositeInteractionConfiguration config) {
        // copy
        this.dragRepresentationHotspot = config.getDragRepresentationHotspot();
        this.dragRepresentationMode = config.getDragRepresentationMode();
    }

    public final Coordinate getDragRepresentationHotspot() {
        // copy
        return new Coordinate(dragRepresentationHotspot);
    }

    public final void setDragRepresentationHotspot(final Coordinate coord) {
        // copy
        dragRepresentationHotspot = new Coordinate(coord);
    }

    public final int getDragRepresentationMode() {
        return dragRepresentationMode;
    }

    /**
     * Any int is accepted; nothing checks it against the three mode constants.
     */
    public final void setDragRepresentationMode(final int mode) {
        this.dragRepresentationMode = mode;
    }


    public final CompositeInteractionConfiguration deepCopy() {
        return new CompositeInteractionConfiguration(this);
    }

}
