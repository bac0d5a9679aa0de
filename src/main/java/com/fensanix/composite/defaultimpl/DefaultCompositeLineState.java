package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.generic.util.Debug;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.Arrays;

/**
 * Default implementation of CompositeLineState.
 */
class DefaultCompositeLineState implements CompositeLineState {

    //== PRIVATE MEMBERS ==========================================================

    /** type of the composite line */
    private int type;
    /** flag if each point interaction should be allowed */
    private boolean eachPointInteractionAllowed;
    /** coordinates */
    private Coordinate[] coordinates;
    /** flag if composite line sign is visible */
    private boolean labelVisible;
    /** placement of the composite line's sign */
    private int labelPositioning;
    /** location of the composite line's sign */
    private Coordinate labelLocation;
    /** size of the composite line's sign */
    private Size labelSize;

    //== CONSTRUCTION =============================================================

    /**
     * Creates a new composite line state.
     *
     * @param line the source line to get the state from.
     */
    public DefaultCompositeLineState(final CompositeLine line) {
        // Values are read once at construction; later changes to the line are not reflected.
        type = line.getType();
        eachPointInteractionAllowed = line.isEachPointInteractionAllowed();
        // The array is stored and returned as given by the line, with no copy made here.
        coordinates = line.getCoordinates();
        labelVisible = line.isSignVisible();
        labelPositioning = line.getLabelPositioning();
        labelLocation = line.getLabelLocation();
        labelSize = line.getLabelSize();
    }

    //== INTERFACE METHODS ========================================================

    public int getType() {
        return type;
    }

    public boolean isEachPointInteractionAllowed() {
        return eachPointInteractionAllowed;
    }

    public Coordinate[] getCoordinates() {
        return coordinates;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public int getLabelPositioning() {
        return labelPositioning;
    }

    public Coordinate getLabelLocation() {
        return labelLocation;
    }

    public Size getLabelSize() {
        return labelSize;
    }

    public String toString() {
        StringBuffer result = new StringBuffer(128);
        result.append("CompositeLineState [" + Debug.hashcode(this) + "]");
        // Only the coordinates are printed; Arrays.asList throws NullPointerException if the line
        // returned a null coordinates array.
        result.append(" coords=" + Arrays.asList(coordinates).toString());
        return result.toString();
    }
}
