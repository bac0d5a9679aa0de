package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.util.Debug;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation for a CompositeGroupState.
 */
class DefaultCompositeGroupState extends DefaultCompositeState implements CompositeGroupState {
    /** minimum x value of the coordinate system */
    private double scaleMinX;
    /** maximum x value of the coordinate system */
    private double scaleMaxX;
    /** minimum y value of the coordinate system */
    private double scaleMinY;
    /** maximum y value of the coordinate system */
    private double scaleMaxY;
    /** horizontal content border */
    private int horizontalContentBorder;
    /** vertical content border */
    private int verticalContentBorder;
    /** horizontal left content border */
    private int contentBorderLeft;
    /** horizontal right content border */
    private int contentBorderRight;
    /** vertical top content border */
    private int contentBorderTop;
    /** vertical bottom content border */
    private int contentBorderBottom;
    /** size adjustment */
    private int sizeAdjustment;
    /** true if child selection is enabled */
    private boolean childSelectionEnabled;
    /** true if child movement is enabled */
    private boolean childMovementEnabled;
    /** true if child manipulation is enabled */
    private boolean childManipulationEnabled;
    /** flag if group is a drag source */
    private boolean dragSource;
    /** flag if group is a drop target */
    private boolean dropTarget;
    /** true if composite group can fold/unfold itself */
    private boolean foldable;
    /** state of the composite group */
    private int foldState;
    /** size of the composite group in the current folding state */
    private Size foldStateSize;
    /** state of the foldstate button */
    private CompositeState foldStateButtonState;
    /** state of the folded representation */
    private CompositeState foldedRepresentationState;
    /** child composite states */
    private Map childStateMap;

    /**
     * Creates a new composite group state.
     *
     * @param compositeGroup the source composite group.
     */
    DefaultCompositeGroupState(final CompositeGroup compositeGroup) {
        // Delegates with no replaced group, so every child state is read from its own composite.
        this(compositeGroup, null, null);
    }

    /**
     * Creates a new composite group state.
     *
     * @param compositeGroup  source composite group.
     * @param replacedGroup   special composite state replacement
     * @param replacementState the replacement state of the special composite
     */
    DefaultCompositeGroupState(final CompositeGroup compositeGroup, final CompositeGroup replacedGroup, final CompositeGroupState replacementState) {
        // Snapshots the group at construction time; later changes to the group are not reflected
        // in this state.
        super();
        // get location, size and minimum size
        location = compositeGroup.getLocation();
        // The overall size is taken from fold state size 2, while foldStateSize below uses 1; keep
        // the two indices distinct when changing either.
        size = compositeGroup.getFoldStateSize(2);
        minimumsize = compositeGroup.getMinimumSize();
        // get event mask
        eventmask = compositeGroup.getEventMask();
        // get primitive states
        primitive_states = new HashMap();
        // Maps each primitive instance to its own state, so a primitive appearing twice is stored
        // once.
        PrimitiveIterator iterator = compositeGroup.getPrimitiveIterator();
        Primitive primitive;
        while (iterator.hasNext()) {
            primitive = iterator.next();
            primitive_states.put(primitive, primitive.getState());
        }
        // get scale values
        CoordinateSystem coordinateSystem = compositeGroup.getCoordinateSystem();
        // Axis index 0 is x and 1 is y; getCoordinateSystemValues returns them in the order minX,
        // maxX, minY, maxY.
        scaleMinX = coordinateSystem.getScaleMinimum(0);
        scaleMaxX = coordinateSystem.getScaleMaximum(0);
        scaleMinY = coordinateSystem.getScaleMinimum(1);
        scaleMaxY = coordinateSystem.getScaleMaximum(1);
        // get grid cell border size
        horizontalContentBorder = compositeGroup.getHorizontalContentBorder();
        verticalContentBorder = compositeGroup.getVerticalContentBorder();
        // The cast requires the group to be a DefaultCompositeGroup; any other CompositeGroup
        // makes this constructor throw ClassCastException.
        DefaultCompositeGroup defaultGroup = (DefaultCompositeGroup) compositeGroup;
        contentBorderLeft = defaultGroup.contentBorderLeft;
        contentBorderRight = defaultGroup.contentBorderRight;
        contentBorderTop = defaultGroup.contentBorderTop;
        contentBorderBottom = defaultGroup.contentBorderBottom;
        // get size adjustment
        sizeAdjustment = compositeGroup.getSizeAdjustment();
        // get flags
        childSelectionEnabled = compositeGroup.isChildSelectionEnabled();
        childMovementEnabled = compositeGroup.isChildMovementEnabled();
        childManipulationEnabled = compositeGroup.isChildManipulationEnabled();
        dragSource = compositeGroup.isDragSource();
        dropTarget = compositeGroup.isDropTarget();
        foldable = compositeGroup.isFoldable();
        foldState = compositeGroup.getFoldState();
        foldStateSize = compositeGroup.getFoldStateSize(1);
        // The fold state button and folded representation may be absent; their states then stay
        // null and the getters return null.
        if (defaultGroup.foldstatebutton != null) {
            foldStateButtonState = defaultGroup.foldstatebutton.getState();
        }
        if (defaultGroup.foldedrepresentation != null) {
            foldedRepresentationState = defaultGroup.foldedrepresentation.getState();
        }
        // get child states
        childStateMap = new HashMap();
        // Child composites of other kinds than Composite or CompositeLine get no entry in the map.
        BaseCompositeIterator compositeIterator = compositeGroup.getCompositeIterator();
        BaseComposite composite;
        while (compositeIterator.hasNext()) {
            composite = compositeIterator.next();
            if (composite instanceof Composite) {
                // When a replaced group is given, its entry holds the supplied replacement state
                // instead of a fresh one, so a state in progress can stand in for that child.
                if (composite != replacedGroup) {
                    childStateMap.put(composite, ((Composite) composite).getState());
                } else {
                    childStateMap.put(composite, replacementState);
                }
            } else if (composite instanceof CompositeLine) {
                childStateMap.put(composite, ((CompositeLine) composite).getState());
            }
        }
    }

    /**
     * Returns the scale values of the coordinate system as array of four double values.
     *
     * @return the scaling values.
     */
    public double[] getCoordinateSystemValues() {
        // A new array is built on each call, so callers may modify it without touching this state.
        double[] coordinateValues = new double[4];
        coordinateValues[0] = scaleMinX;
        coordinateValues[1] = scaleMaxX;
        coordinateValues[2] = scaleMinY;
        coordinateValues[3] = scaleMaxY;
        return coordinateValues;
    }

    /**
     * Returns the horizontal content border.
     *
     * @return the horizontal content border.
     */
    public int getHorizontalContentBorder() {
        return horizontalContentBorder;
    }

    /**
     * Returns the vertical content border.
     *
     * @return the vertical content border.
     */
    public int getVerticalContentBorder() {
        return verticalContentBorder;
    }

    /**
     * Returns the horizontal left content border.
     *
     * @return the horizontal left content border.
     */
    public int getContentBorderLeft() {
        return contentBorderLeft;
    }

    /**
     * Returns the horizontal right content border.
     *
     * @return the horizontal right content border.
     */
    public int getContentBorderRight() {
        return contentBorderRight;
    }

    /**
     * Returns the vertical top content border.
     *
     * @return the vertical top content border.
     */
    public int getContentBorderTop() {
        return contentBorderTop;
    }

    /**
     * Returns the vertical bottom content border.
     *
     * @return the vertical bottom content border.
     */
    public int getContentBorderBottom() {
        return contentBorderBottom;
    }

    /**
     * Returns the size adjustment.
     *
     * @return the size adjustment.
     */
    public int getSizeAdjustment() {
        return sizeAdjustment;
    }

    /**
     * Sets the size adjustment.
     *
     * @param sizeAdjustment the size adjustment.
     */
    public void setSizeAdjustment(final int sizeAdjustment) {
        this.sizeAdjustment = sizeAdjustment;
    }

    /**
     * Returns true if child selection is enabled.
     *
     * @return true if child selection is enabled.
     */
    public boolean isChildSelectionEnabled() {
        return childSelectionEnabled;
    }

    /**
     * Returns true if child moving is enabled.
     *
     * @return true if child moving is enabled.
     */
    public boolean isChildMovementEnabled() {
        return childMovementEnabled;
    }

    /**
     * Returns true if child manipulation is enabled.
     *
     * @return true if child manipulation is enabled.
     */
    public boolean isChildManipulationEnabled() {
        return childManipulationEnabled;
    }

    /**
     * Returns true if the group is a drag source in case of a drag and drop operation.
     *
     * @return true if group is a drag source.
     */
    public boolean isDragSource() {
        return dragSource;
    }

    /**
     * Returns true if composite group is a drop target.
     *
     * @return true if group is a drop target.
     */
    public boolean isDropTarget() {
        return dropTarget;
    }

    /**
     * Returns true if the composite group can fold/unfold itself.
     *
     * @return true if the group can fold itself.
     */
    public boolean isFoldable() {
        return foldable;
    }

    /**
     * Returns the current folding state of the group.
     *
     * @return the current folding state.
     */
    public int getFoldState() {
        return foldState;
    }

    /**
     * Returns a copy of the stored fold state size of the group.
     *
     * @return the fold state size.
     */
    public Size getFoldStateSize() {
        // Returns a fresh Size so callers cannot change the stored fold state size.
        return new Size(foldStateSize);
    }

    /**
     * Returns the state of the foldstate button.
     *
     * @return the folding button's state.
     */
    public CompositeState getFoldStateButtonState() {
        return foldStateButtonState;
    }

    /**
     * Returns the state of the folded representation.
     *
     * @return the state of the folded representation.
     */
    public CompositeState getFoldedRepresentationState() {
        return foldedRepresentationState;
    }

    /**
     * Returns the child state map.
     *
     * @return the child state map.
     */
    public Map getChildStateMap() {
        // The live map is returned, not a copy; changes by the caller alter this state.
        return childStateMap;
    }

    /**
     * Returns a string representation of this composite group state.
     *
     * @return a string representation.
     */
    public String toString() {
        StringBuffer result = new StringBuffer(128);
        result.append("CompositeGroupState [" + Debug.hashcode(this) + "]");
        result.append(" location=" + location);
        result.append(" size=" + size);
        Object currentState;
        result.append("\nchildstates {");
        // Iteration order follows the HashMap and is not stable between runs; a null replacement
        // state here would throw NullPointerException.
        Iterator elementEnum = childStateMap.keySet().iterator();
        while (elementEnum.hasNext()) {
            currentState = childStateMap.get(elementEnum.next());
            result.append("\n  " + currentState.toString());
        }
        result.append("\n}");
        return result.toString();
    }
}
