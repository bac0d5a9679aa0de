/*
 * Contract for a composite that contains other composites and adds group-level behaviour: switches
 * for child selection, movement and manipulation, drag and drop, resizing to content, folding with
 * its own button and folded look, content borders, layout, and listeners. The int values taken by
 * its setters are declared here as constants. The internal methods let helpers such as
 * CompositeGroupOperations switch selection events off and then fire the pending change with the
 * earlier selection.
 */
package com.fensanix.composite;

import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.util.List;

public interface CompositeGroup extends BaseCompositeContainer
										, Composite
										, InteractionProvider {

    /**
     * Each event mask occupies one distinct bit, from 0x00100000 to 0x08000000, so masks can be
     * combined with bitwise OR. CompositeGroupOperations passes EVENT_MASK_SELECTION_CHANGED to
     * areEventsEnabled, disableEvents and enableEvents.
     */
    public static final int EVENT_MASK_ADD_COMPOSITE =                  0x00100000;
    public static final int EVENT_MASK_ADD_COMPOSITES =                 0x00200000;
    public static final int EVENT_MASK_REMOVE_COMPOSITE =               0x00400000;
    public static final int EVENT_MASK_REMOVE_COMPOSITES =              0x00800000;
    public static final int EVENT_MASK_SELECTION_CHANGED =              0x01000000;
    public static final int EVENT_MASK_COMPOSITEORDER_CHANGED =         0x02000000;
    public static final int EVENT_MASK_FOLDSTATE_CHANGE =               0x04000000;
    public static final int EVENT_MASK_SIZE_ADJUSTMENT =                0x08000000;

    /**
     * Values for setFoldState and getFoldState, and for the foldState argument of getFoldStateSize
     * and setFoldStateSize.
     */
    public static final int FOLDSTATE_FOLDED =      0x01;

    public static final int FOLDSTATE_UNFOLDED =    0x02;

    /**
     * Values for setFoldPlacement; zero marks an unknown placement.
     */
    public static final int FOLDPLACEMENT_UNKNOWN =         0x00;

    public static final int FOLDPLACEMENT_CENTERED =        0x01;

    public static final int FOLDPLACEMENT_UPPERCORNER =     0x02;

    //
    // size adjustment
    //
    public static final int SIZEADJUSTMENT_NONE = 0x01;
    /**
     * Values for setSizeAdjustment. COMPOSITESANDLINES is 0x03, the bitwise OR of NONE and
     * COMPOSITES, so a bit test against either of those also matches it.
     */
    public static final int SIZEADJUSTMENT_COMPOSITES = 0x02;
    public static final int SIZEADJUSTMENT_COMPOSITESANDLINES = 0x03;

    //
    // selection
    //

    boolean isChildSelectionEnabled();

    void enableChildSelection(final boolean selectable);

    //
    // movement
    //

    boolean isChildMovementEnabled();

    void enableChildMovement(final boolean moveable);

    //
    // manipulation
    //

    boolean isChildManipulationEnabled();

    void enableChildManipulation(final boolean manipulable);

    //
    // interaction
    //

    boolean isDragSource();

    void setDragSource(final boolean enable);


    boolean isDropTarget();

    void setDropTarget(final boolean enable);

    //
    // content resizing
    //

    int getSizeAdjustment();

    void setSizeAdjustment(final int adjustment);

    boolean isAdjustSizeToSingleChild();

    void setAdjustSizeToSingleChild(final boolean adjust);


    //
    // folding
    //

    boolean isFoldable();

    void setFoldable(final boolean foldable);

    int getFoldPlacement();

    void setFoldPlacement(final int placement);

    Anchor getFoldingAnchor();

    void setFoldingAnchor(final Anchor anchor);

    int getFoldState();

    void setFoldState(final int foldState);

    void toggleFoldState();

    Size getFoldStateSize(final int foldState);

    /**
     * Stores a size for one fold state, given as FOLDSTATE_FOLDED or FOLDSTATE_UNFOLDED.
     */
    void setFoldStateSize(final int foldState,
                             final Size dim
                            );

    Anchor getFoldStateButtonAnchor();

    void setFoldStateButtonAnchor(final Anchor anchor);

    Size getFoldStateButtonSize();

    void setFoldStateButtonSize(final Size dim);

    int getFoldStateButtonCursor();

    void setFoldStateButtonCursor(final int cursorID);

    /**
     * returns the geometry for the folded representation
     *
     * @return <TT>String</TT>
     */
    String getFoldedGeometry();

    /**
     * sets the geometry for the folded representation
     *
     * @param geometry     - of type <TT>String</TT>.
     */
    void setFoldedGeometry(final String geometry);

    /**
     * returns the style for the folded representation
     *
     * @return <TT>String</TT>
     */
    String getFoldedStyle();

    /**
     * sets the style for the folded representation
     *
     * @param style     - of type <TT>String</TT>.
     */
    void setFoldedStyle(final String style);


    //
    // border for composites
    //

    int getHorizontalContentBorder();

    void setHorizontalContentBorder(final int border);

    int getVerticalContentBorder();

    void setVerticalContentBorder(final int border);


    int getContentBorderLeft();

    void setContentBorderLeft(final int border);

    int getContentBorderRight();

    void setContentBorderRight(final int border);

    int getContentBorderTop();

    void setContentBorderTop(final int border);

    int getContentBorderBottom();

    void setContentBorderBottom(final int border);



    BoundingBox computeCompositeBoundingBox();

    void adjustBoundingBoxToContent();

    void layout(
            final int x, final int y, final int width, final int height,
            final double scaleX, final double scaleY,
            final double translateX, final double translateY
            );

    //
    // interaction manager
    //

    void registerAdditionalInteractionHandler(final CompositeInteractionHandler handler);

    //
    // adding listeners
    //

    void addCompositeGroupListener(final CompositeGroupListener listener);

    void removeCompositeGroupListener(final CompositeGroupListener listener);


    void addVetoableCompositeGroupListener(final VetoableCompositeGroupListener listener);

    void removeVetoableCompositeGroupListener(final VetoableCompositeGroupListener listener);


    //
    // miscellaneaous
    //

    CompositeGroup deepCopy(final boolean copyListeners);


    void internalFireCompositesAddedEvent(final List addedComposites);

    void internalFireCompositesRemovedEvent(final List removedComposites);

    /**
     * CompositeGroupOperations calls this with the selection saved before events were disabled,
     * right after enabling EVENT_MASK_SELECTION_CHANGED again.
     */
    void internalFireSelectionChangeEvent(final List oldSelection);

    boolean internalEnabledSizeAdjustment();

    void internalEnableSizeAdjustment(final boolean enable);
}
