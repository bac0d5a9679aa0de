/*
 * Snapshot accessors for a group's settings held as a CompositeState: borders, size adjustment,
 * child and drag-and-drop switches, and folding. The fold button, the folded look and the children
 * are given as nested states. setSizeAdjustment is its only setter.
 */
package com.fensanix.composite;

import com.fensanix.graphics.Size;

import java.util.Map;

public interface CompositeGroupState extends CompositeState {

    int getHorizontalContentBorder();

    int getVerticalContentBorder();


    int getContentBorderLeft();

    int getContentBorderRight();

    int getContentBorderTop();

    int getContentBorderBottom();


    int getSizeAdjustment();

    void setSizeAdjustment(final int adjustment);


    double[] getCoordinateSystemValues();


    //
    // selection
    //

    boolean isChildSelectionEnabled();

    //
    // movement
    //

    boolean isChildMovementEnabled();


    //
    // manipulation
    //

    boolean isChildManipulationEnabled();

    //
    // dnd
    //


    boolean isDragSource();

    boolean isDropTarget();


    //
    // folding
    //

    boolean isFoldable();

    int getFoldState();

    Size getFoldStateSize();

    CompositeState getFoldStateButtonState();

    CompositeState getFoldedRepresentationState();



    /**
     * Map of child states; this interface does not fix its key and value types.
     */
    Map getChildStateMap();
}
