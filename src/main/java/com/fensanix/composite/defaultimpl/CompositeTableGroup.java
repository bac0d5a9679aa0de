/*
 * Implements an abstract table-like composite group that holds child composites, draws them,
 * routes mouse interaction to them and can fold into a smaller representation. Two boxes hold the
 * geometry: boundingBox for the unfolded state and bboxFolded for the folded state, and foldstate
 * 1 selects the folded box only while the group is foldable. Size changes rescale the mutable
 * coordinate system's scale range and then call internalAdjustGeometryXX, which child and
 * child-group listeners also trigger. Interaction maps parent coordinates through
 * internalCreateGroupContextTransform and passes rescaled infos to the interaction context, which
 * sees the ordered children plus extraComposites (fold button and folded representation), or only
 * the extras while folded.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.GeometryDescriptionUtilities;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.event.CompositeAdapter;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.style.StyleUtilities;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DebugTraceUtilities;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.DefaultInteractionContext;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply isCellComposite, which drawUnfoldedGroup uses to leave cell children out of
 * its drawing loop. Most methods decide between the two boxes with the same test: the folded box
 * applies only when foldable is true and foldstate is 1, and any other combination uses
 * boundingBox.
 */
abstract class CompositeTableGroup extends DefaultComposite implements CompositeTable {
    static final boolean DEBUG_DRAWING = false;

    /**
     * Cache for drawFoldstateButton: together with lastButtonTransform it holds the inputs of the
     * last button layout, and the layout is recomputed only when the current boundary or parent
     * transform differs from these.
     */
    private Boundary lastButtonBoundary;
    private Transform2D lastButtonTransform;

    /** 
     * defines the adjustment mode of the bounding box
     */
    protected int bbox_adjustment_mode = -1;
    
    /**
     * defines the shrink policy for bounding box adjustment
     */
    protected int bbox_shrink_mode = 0;

    /**
     * defines whether we are in foldable mode
     */
    private boolean foldable;

    /** 
     * defines current foldstate (valid values: <code>CompositeTable.FOLDABLE_XXX</code>) 
     */
    int foldstate;

    /** 
     * defines where foldstate button is placed when foldstate is changed (valid values: 
     * <code>CompositeTable.FOLD_PLACEMENT_XXX</code>)
     */
    private int foldPlacement;

    /** 
     * contains the foldstate button, or <code>null</code> if not yet created 
     * or not foldable
     */
    protected Composite foldstatebutton;

    /** 
     * defines the size of the foldstate button
     */
    protected Size foldstatebuttonSize;
    
    /**
     * defines the cursor set when mouse hovers the foldstate-button
     */
    private int foldStateButtonCursor = 1;

    /** 
     * state listener for foldstate button
     */
    private CompositeListener foldstateButtonListener;

    /** 
     * geometry descriptor of the folded representation, or <code>null</code> 
     * if folded representation consists out of a single rectangle
     */
    private String foldedGeometry;

    /** 
     * style descriptor of the folded representation, or <code>null</code> 
     * if style of folded representation is copied from unfolded style
     */
    private String foldedStyle;

    /** 
     * contains the folded representation, or <code>null</code> if not yet created 
     * or not foldable
     */
    protected Composite foldedrepresentation;

    /** bbox if foldstate is folded */
    protected BoundingBox bboxFolded;

    /**
     * contains all composites added to this group
     */
    protected List compositesAdded;
    
    /** 
     * extra composites that have to be drawn.
     */
    private List extraComposites;

    /**
     * context, manages interaction data
     */
    protected InteractionContext interactionContext;
    /**
     * Supplies the child lists handed to the interaction context: selectAt asks for an ordered
     * list with the last argument false, while the mouse routing methods pass true and combine the
     * result with extraComposites.
     */
    private DefaultDrawingOrder drawingOrder;

    // used to draw additional debug information
    protected boolean DISPLAY_ADJUSTMENT_DEBUG_INFO = false;

    /** 
     * interaction items which are outside of our (folded) bounding box or 
     * <code>null</code> if not yet created 
     */
    List interactablesOutside = null;
    
    /**
     * true while an interaction over the children is running
     */
    boolean interactionStarted = false;

    /**
     * remember the last action result for postAction()
     */
    private int lastActionResult;

    // scaling used to align the corresponding fold-state button
    private double foldstateButtonScaleX = 1.0;
    /**
     * Set together with foldstateButtonScaleX by internalAdjustFoldStateButtonSize; while folded
     * each holds the unfolded-to-folded size ratio, e.g. an unfolded width of 1000 over a folded
     * width of 500 gives 2.0, and drawFoldstateButton multiplies the transform's diagonal by these
     * values.
     */
    private double foldstateButtonScaleY = 1.0;
    
    // group and child state descriptor matching the current event
    protected CompositeGroup childgroupForState;
    /**
     * childgroupForState, childgroupStateOld and childgroupStateCurrent are non-null only while
     * ChildGroupListener.groupSizeAdjusted runs internalAdjustGeometryXX, so that adjustment can
     * read the nested group's old and current state.
     */
    protected CompositeGroupState childgroupStateOld;
    /**
     * Reset to null in a finally block, so an adjustment started from any other path does not see
     * state left over from an earlier nested-group event.
     */
    protected CompositeGroupState childgroupStateCurrent;

    /**
     * Listener for child composites that re-runs internalAdjustGeometryXX(true, true) after a
     * child has changed, finished moving or finished resizing; every other callback is empty.
     */
    class ChildListener implements CompositeListener {
        /**
         * Each flag starts true; clearing one suppresses the geometry adjustment for the matching
         * event kind while the others still react.
         */
        boolean processChange = true;
        boolean processPostMove = true;
        boolean processPostResize = true;

        public void compositeChanged(ChangedEvent event) {
            if (processChange) {
                internalAdjustGeometryXX(true, true);
            }
        }
        
        public void compositePreMoving(MoveEvent event) {
        }

        public void compositeMoving(MoveEvent event) {
        }
        
        /**
         * Reacts only to the post-move event, so one adjustment runs per completed move instead of
         * one for each intermediate moving step.
         */
        public void compositePostMoving(MoveEvent event) {
            if (processPostMove) {
                internalAdjustGeometryXX(true, true);
            }
        }
        
        public void compositePreResizing(ResizeEvent event) {
        }

        public void compositeResizing(ResizeEvent event) {
        }
        
        /**
         * Like the post-move case, the adjustment runs once per finished resize rather than on the
         * pre-resizing or resizing notifications.
         */
        public void compositePostResizing(ResizeEvent event) {
            if (processPostResize) {
                internalAdjustGeometryXX(true, true);
            }
        }
        
        public void preSelect(BCSelectEvent event) {
        }

        public void postSelect(BCSelectEvent event) {
        }
        
        public void mouseEnter(BCMouseEvent event) {
        }

        public void mouseExit(BCMouseEvent event) {
        }
        
        public void mouseDown(BCMouseEvent event) {
        }

        public void mouseUp(BCMouseEvent event) {
        }

        public void mouseClick(BCMouseEvent event) {
        }
    }
    
    /**
     * Listener for nested groups; only size adjustments matter here, every other group event is
     * ignored.
     */
    private class ChildGroupListener implements CompositeGroupListener {
        public void groupAddedComposite(GroupAddCompositeEvent event) {
        }
        
        public void groupAddedComposites(GroupAddCompositesEvent event) {
        }
        
        public void groupRemovedComposite(GroupRemoveCompositeEvent event) {
        }

        public void groupRemovedComposites(GroupRemoveCompositesEvent event) {
        }
        
        public void groupSelectionChanged(GroupSelectionChangeEvent event) {
        }
        
        public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent event) {
        }
        
        /**
         * Publishes the nested group and its old and current state in fields for the duration of
         * the adjustment, because internalAdjustGeometryXX takes no parameters carrying them.
         */
        public void groupSizeAdjusted(GroupSizeAdjustmentEvent event) {
            try {
                // save new state descriptors
                childgroupForState = event.getCompositeGroup();
                childgroupStateOld = event.getStateOld();
                childgroupStateCurrent = event.getStateCurrent();
                // adjust (this) groups size
                internalAdjustGeometryXX(true, true);
            } finally {
                // reset state descriptors
                childgroupForState = null;
                childgroupStateOld = null;
                childgroupStateCurrent = null;
            }
        }
        
        public void groupFoldStatePreChange(GroupFoldStateChange event) {
        }
        
        public void groupFoldStateChanged(GroupFoldStateChange event) {
        }
    }
    
    
    /**
     * Leaves bboxFolded, foldstatebuttonSize and foldstate at their Java defaults (null, null and
     * 0); isUnfolded treats state 0 as unfolded because only state 1 counts as folded.
     */
    CompositeTableGroup() {
        super();
        drawingOrder = new DefaultDrawingOrder();
        interactionContext = new DefaultInteractionContext();
        foldPlacement = 1;
        compositesAdded = new ArrayList();
        extraComposites = new ArrayList();
    }
        
    /**
     * Starts with the unfolded box at the origin, sized to the coordinate system's scale ranges, a
     * 500 by 500 folded box, a 100 by 100 button size, not foldable and in state 2 (unfolded).
     */
    CompositeTableGroup(CoordinateSystem csystem) {
        super( CoordinateSystemUtilities.convertToMutableCoordinateSystem(csystem) );
        // init bounding box
        this.boundingBox.coordsX[0] = 0;
        this.boundingBox.coordsY[0] = 0;
        // The box right edge is origin plus the rounded scale range, e.g. an x range of 399.6
        // gives coordsX[1] = 400.
        this.boundingBox.coordsX[1] = (int) Math.round
            (this.boundingBox.coordsX[0] + csystem.getScaleRange(0));
        this.boundingBox.coordsY[1] = (int) Math.round
            (this.boundingBox.coordsY[0] + csystem.getScaleRange(1));
        this.drawingOrder = new DefaultDrawingOrder();
        this.interactionContext = new DefaultInteractionContext();
        this.foldPlacement = 1;
        this.compositesAdded = new ArrayList();
        this.extraComposites = new ArrayList();
        this.bboxFolded = new BoundingBox
            (new Coordinate(0, 0), new Coordinate(500, 500));
        this.foldstatebuttonSize = new Size(100, 100);
        this.foldable = false;
        this.foldstate = 2;
    }

    /**
     * Fields are set before applyGeometry so that any fold-related setter reached while applying
     * the descriptor, such as setFoldStateSize with bboxFolded, finds them initialized.
     */
    CompositeTableGroup(GeometryDescriptor descriptor)
        throws GeometryNotSupportedException {
        // create with default unsized coordinate system
        super( (CoordinateSystem)null );
        // init members
        this.drawingOrder = new DefaultDrawingOrder();
        this.interactionContext = new DefaultInteractionContext();
        this.foldPlacement = 1;
        this.compositesAdded = new ArrayList();
        this.extraComposites = new ArrayList();
        this.bboxFolded = new BoundingBox
            (new Coordinate(0, 0), new Coordinate(500, 500));
        this.foldstatebuttonSize = new Size(100, 100);
        this.foldable = false;
        this.foldstate = 2;
        // apply geometry, this replaces the unsized coordinate system
        this.applyGeometry(descriptor);
        // init bounding box
        this.boundingBox.coordsX[0] = 0;
        this.boundingBox.coordsY[0] = 0;
        this.boundingBox.coordsX[1] = (int) Math.round
            (this.boundingBox.coordsX[0] + coordSystem.getScaleRange(0));
        this.boundingBox.coordsY[1] = (int) Math.round
            (this.boundingBox.coordsY[0] + coordSystem.getScaleRange(1));
    }

    /**
     * Copies fold settings and sizes but starts with empty child and extra lists, so children of
     * toCopy are not carried over; the folded box is cloned from the already resized unfolded box
     * and then given toCopy's folded size, so both share one top-left corner.
     */
    CompositeTableGroup(CompositeTableGroup toCopy) {
        super(toCopy);
        this.coordSystem = CoordinateSystemUtilities.copy( toCopy.getCoordinateSystem() );
        this.drawingOrder = new DefaultDrawingOrder();
        this.interactionContext = new DefaultInteractionContext();
        this.foldPlacement = toCopy.getFoldPlacement();
        this.compositesAdded = new ArrayList();
        this.extraComposites = new ArrayList();
        // init bounding box
        Size size = toCopy.getFoldStateSize(2);
        int[] extensions = size.extensions;
        boundingBox.coordsX[1] = boundingBox.coordsX[0] + extensions[0];
        boundingBox.coordsY[1] = boundingBox.coordsY[0] + extensions[1];
        this.bboxFolded = new BoundingBox(boundingBox);
        this.bboxFolded.setSize(toCopy.getFoldStateSize(1));
        this.foldstatebuttonSize = new Size(toCopy.getFoldStateButtonSize());
        this.foldStateButtonCursor = toCopy.getFoldStateButtonCursor();
        this.foldedGeometry = toCopy.getFoldedGeometry();
        this.foldedStyle = toCopy.getFoldedStyle();
        // Foldable is set before the fold state because internalSetFoldable(true) creates the
        // button, and internalSetFoldState later updates that button's graphics; passing false as
        // second argument keeps the copied boxes where they are instead of repositioning them by
        // fold placement.
        this.internalSetFoldable( toCopy.isFoldable() );
        this.internalSetFoldState( toCopy.getFoldState(), false );
    }

    /**
     * returns the foldable state
     * @return <code>true</code> if foldable
     */
    public boolean isFoldable() {
        return foldable;
    }
    
    /**
     * sets the foldable state
     * @param foldable <code>true</code> if set to foldable
     */
    public void setFoldable(boolean foldable) {
        // Public setter that also reports the change: the attribute sets are built only when
        // raiseAttributableEvents() is true, primitive-level Foldable changes get wrapped into a
        // single Geometry attribute, and AttributesChanged fires on every call, with null sets
        // when events are not raised.
        AttributeFactory aux_attr_factory = null;
        AttributeSet attributeschanged_old_composite = null;
        AttributeSet attributeschanged_new_composite = null;
        AttributeSet attributeschanged_old_primitives = null;
        AttributeSet attributeschanged_new_primitives = null;
        if (raiseAttributableEvents()) {
            aux_attr_factory = AttributeFactory.newInstance();
            attributeschanged_old_composite = aux_attr_factory.newAttributeSet();
            attributeschanged_new_composite = aux_attr_factory.newAttributeSet();
            attributeschanged_old_primitives = aux_attr_factory.newAttributeSet();
            attributeschanged_new_primitives = aux_attr_factory.newAttributeSet();
        }
        // Fills the primitive-level old and new sets with Foldable entries only when the value
        // actually changes, so the Geometry wrapping below is skipped for a no-op call.
        internalSetFoldable(aux_attr_factory, foldable, 
                attributeschanged_old_primitives, attributeschanged_new_primitives);
        //
        if (attributeschanged_old_primitives!=null && attributeschanged_new_primitives!=null && 
                attributeschanged_old_primitives.size()>0 && attributeschanged_new_primitives.size()>0) {
            // Both sets must be non-empty; each is frozen into an immutable set and added as the
            // value of a Geometry attribute on the composite-level old and new sets.
            try {
                Attribute geometry_att_old =
                    aux_attr_factory.newAttribute("Geometry", 
                            aux_attr_factory.immutableAttributeSet(attributeschanged_old_primitives));
                attributeschanged_old_composite.add(aux_attr_factory.immutableAttribute(geometry_att_old));
                Attribute geometry_att_new =
                    aux_attr_factory.newAttribute("Geometry", 
                            aux_attr_factory.immutableAttributeSet(attributeschanged_new_primitives));
                attributeschanged_new_composite.add(aux_attr_factory.immutableAttribute(geometry_att_new));
            }catch (IllegalAttributeException iae) {
                // should never occur
            }catch (IllegalNameException ine) {
                // should never occur
            }catch (IllegalValueException ive) {
                // should never occur
            }catch (ConstraintViolationException iae) {
                // should never occur
            }
        }
        //
        fireAttributableOnSet_AttributesChanged(
                attributeschanged_old_composite!=null ? 
                        aux_attr_factory.immutableAttributeSet(attributeschanged_old_composite) : null, 
                attributeschanged_new_composite!=null?
                        aux_attr_factory.immutableAttributeSet(attributeschanged_new_composite):null);        
    }

    /**
     * Does nothing when the value is unchanged; otherwise applies the change and, when both result
     * sets are supplied, records Foldable attributes checked against the Geometry.Foldable
     * constraint.
     */
    protected final void internalSetFoldable(AttributeFactory aux_attr_factory, boolean foldable, 
            AttributeSet attributeschanged_old, AttributeSet attributeschanged_new) {
        if (this.foldable != foldable) {
            // this.foldable already holds the new value when both attributes are built, so the
            // "old" Foldable attribute carries its negation.
            internalSetFoldable(foldable);
            // The sets are null when the caller is not raising attribute events, which skips
            // recording entirely.
            if (attributeschanged_old!=null && attributeschanged_new!=null) {
                try {
                    Attribute foldable_attr_old =
                        aux_attr_factory.newAttribute("Foldable", this.foldable ? Boolean.FALSE : Boolean.TRUE, 
                                getAttributeConstraint("Geometry." + "Foldable"));
                    attributeschanged_old.add(aux_attr_factory.immutableAttribute(foldable_attr_old));
                    Attribute foldable_attr_new =
                        aux_attr_factory.newAttribute("Foldable", this.foldable ? Boolean.TRUE : Boolean.FALSE, 
                                getAttributeConstraint("Geometry." + "Foldable"));
                    attributeschanged_new.add(aux_attr_factory.immutableAttribute(foldable_attr_new));
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (IllegalNameException ine) {
                    // should never occur
                }catch (IllegalValueException ive) {
                    // should never occur
                }catch (ConstraintViolationException iae) {
                    // should never occur
                }
            }
        }
     }
    
    /**
     * returns the placement of foldstate button 
     * (using <code>CompositeTable.FOLD_PLACEMENT_XXX</code> constants)
     * 
     * @return int, the used fold placement of <code>CompositeTable.FOLD_PLACEMENT_XXX</code> constant
     */
    public int getFoldPlacement() {
        return foldPlacement;
    }
    
    /**
     * sets the placement of the foldstate button 
     * (using <code>CompositeTable.FOLD_PLACEMENT_XXX</code> constants)
     */
    public void setFoldPlacement(int foldPlacement) {
        // No range check: values other than 1 and 2 are stored as given and make
        // internalSetFoldState skip repositioning on fold changes.
        this.foldPlacement = foldPlacement;
    }
    
    /**
     * returns the current fold state (using <code>CompositeTable.FOLDABLE_XXX</code> constants)	
     * 
     * @return int, the current fold state of <code>CompositeTable.FOLDABLE_XXX</code> constant
     */
    public int getFoldState() {
        return foldstate;
    }

    /**
     * sets the fold state (using <code>CompositeTable.FOLDABLE_XXX</code> constants)
     */
    public void setFoldState(int state) {
        // Accepts only states 1 and 2, only while foldable and only when the state differs; resize
        // and attribute events fire only when internalSetFoldState reports a real change, and the
        // attribute event carries null sets.
        if ( (state == 1 || state == 2) && foldable &&
             (foldstate != state) ) {
            if ( internalSetFoldState( state ) ) {
                // fire composite post resize event
                fireCompositePostResizingEvent();
                fireAttributableOnSet_AttributesChanged(null, null);
            }
        }
    }

    /** 
     * returns the size for the given foldstate (using <code>CompositeTable.FOLDABLE_XXX</code> constants)
     * <p>
     * <b>NOTE:</b>	throws an exception for any other state
     * 
     * @return Size, the size of given fold state of <code>CompositeTable.FOLDABLE_XXX</code> constant
     */
    public Size getFoldStateSize(int state) {
        // Only states 1 (folded box) and 2 (unfolded box) are answered; any other value throws
        // DynamicException.
        switch (state) {
            case 1:
                return bboxFolded.getSize();
            case 2:
                return boundingBox.getSize();
            default:
                    throw new DynamicException("not yet implemented");
        }
    }

    /** 
     * sets the size for the given foldstate (using <code>CompositeTable.FOLDABLE_XXX</code> constants)
     * <p>
     * <b>NOTE:</b>	throws an exception for any other state
     */
    public void setFoldStateSize(int state, Size size) {
        // Sets a box size without changing the current fold state; resize events fire only when
        // the affected box is the one currently in use and its size actually changes.
        if (size == null) {
            throw new InvalidArgumentException("given size instance must not be null");
        }
        try {
            //
            int [] sizeexts = size.extensions;
            // The minimum size applies only to the unfolded case; e.g. a request of 300 by 50 with
            // minimum 200 by 100 gives 300 by 100, while the folded case below uses the raw 300 by
            // 50.
            int [] minsizeexts = minimumsize.extensions;
            int newwidth = Math.max(sizeexts[0], minsizeexts[0]);
            int newheight = Math.max(sizeexts[1], minsizeexts[1]);
            switch (state) {
                case 1:
                    {
                        Size oldsize = bboxFolded.getSize();
                        int[] oldsizeexts = oldsize.extensions;
                        // For the folded box the change test compares raw requested extensions,
                        // because no minimum is applied there.
                        boolean dimchanged = oldsizeexts[0] != sizeexts[0] ||
                               oldsizeexts[1] != sizeexts[1];
                        // Pre- and post-resize events wrap the update only when the folded box is
                        // the active one, so setting the folded size while unfolded stays silent.
                        if (foldstate == state && dimchanged) {
                            fireCompositePreResizingEvent();
                        }
                        bboxFolded.setSize(new Size(sizeexts[0], sizeexts[1]));
                        if (foldstate == state && dimchanged) {
                            fireCompositePostResizingEvent();
                        }
                    }
                    break;
                case 2:
                    {
                        Size oldsize = boundingBox.getSize();
                        int[] oldsizeexts = oldsize.extensions;
                        boolean dimchanged = oldsizeexts[0] != newwidth ||
                               oldsizeexts[1] != newheight;
                        // When the group is not resizable or nothing changes, the old extensions
                        // are kept, so the setSize below writes back the same size.
                        newwidth = isResizable() && dimchanged ? newwidth : oldsizeexts[0];
                        newheight = isResizable() && dimchanged ? newheight : oldsizeexts[1];
                        double scalex = 1.0;
                        double scaley = 1.0;
                        // Scaling is computed only when the unfolded box is active: e.g. width
                        // 1000 resized to 1500 gives scalex 1.5; a zero old or new extent leaves
                        // the factor at 1.0 to avoid division by zero.
                        if (foldstate == state && isResizable() && dimchanged) {
                            fireCompositePreResizingEvent();
                            // evaluate scaling
                            if (newwidth != 0 && boundingBox.getWidth() != 0)
                                scalex = (double)newwidth / (double)boundingBox.getWidth();
							if (newheight != 0 && boundingBox.getHeight() != 0)
                                scaley = (double)newheight / (double)boundingBox.getHeight();
                        }
                        // While folded, the unfolded box still takes the new size, but no events
                        // fire and the coordinate system keeps its scale range.
                        boundingBox.setSize(new Size(newwidth, newheight));
                        if (foldstate == state && isResizable() && dimchanged) {
                            // adjust system scale range
                            internalAdjustCoordinateSystem(scalex, scaley);
                            fireCompositePostResizingEvent();
                        }
                    }
                    break;
                default:
                    // The try only catches CompositeEventVetoException, so this DynamicException
                    // for an unknown state reaches the caller.
                    throw new DynamicException("not yet implemented");
            }
        }catch (CompositeEventVetoException cvee) {
            // should not occur
        }
    }
    
    /** 
     * returns the size of the foldstate button
     * 
     * @return Size, the size of foldstate button
     */
    public Size getFoldStateButtonSize() {
        // Returns a fresh Size so callers cannot alter the stored button size through the result.
        return new Size(foldstatebuttonSize);
    }

    /**
     * Writes into the existing extensions array of foldstatebuttonSize instead of replacing the
     * object, then lays the button out again for the current fold state.
     */
    protected void internalSetFoldStateButtonSize(Size size) {
        if (size == null) {
            throw new InvalidArgumentException("given size instance must not be null");
        }
        int[] buttonsize = foldstatebuttonSize.extensions;
        int[] givensize = size.extensions;
        buttonsize[0] = givensize[0];
        buttonsize[1] = givensize[1];
        internalAdjustFoldStateButtonSize(foldstate);
    }

    /**
     * returns the cursor which is shown when the mouse hovers the fold-button
     * 
     * @return the Cursor ID
     */
    public int getFoldStateButtonCursor() {
        return foldStateButtonCursor;
    }
    
    /**
     * sets the cursor which is shown when the mouse hovers the fold-button
     *
     * @param cursor the Cursor ID
     */
    public void setFoldStateButtonCursor(int cursor) {
        this.foldStateButtonCursor = cursor;
    }
    
    /** 
     * returns the geometry of the folded representation, or <code>null</code> if
     * folded representation consists out of a single rectangle
     */
    public String getFoldedGeometry() {
        return foldedGeometry;
    }

    /** 
     * sets the geometry for the folded representation, or <code>null</code> if
     * folded representation consists out of a single rectangle
     */
    public void setFoldedGeometry(String descriptor) {
        // Stores the descriptor name; the folded representation is rebuilt at once only when the
        // group is foldable and currently folded, otherwise it is used on the next fold.
        foldedGeometry = descriptor;
        boolean unfolded = true;
        if (foldable) {
            switch (foldstate) {
            case 1:
                unfolded = false;
                break;
            default:
                break;
            }
        }
        // recreate the folded representation if currently folded
        if (unfolded == false) {
            // The old representation is destroyed first so it leaves extraComposites before the
            // new one is inserted at index 0.
            internalDestroyFoldedRepresentation();
            internalCreateFoldedRepresentation();
        }
    }

    /** 
     * returns the style of the folded representation, or <code>null</code> if
     * style of folded representation is copied from unfolded style
     */
    public String getFoldedStyle() {
        return foldedStyle;
    }

    /** 
     * sets the style for the folded representation, or <code>null</code> if
     * style of folded representation is copied from unfolded style
     */
    public void setFoldedStyle(String styledescriptor) {
        // Only stored; unlike setFoldedGeometry it does not rebuild an existing folded
        // representation, so a new style takes effect the next time the folded representation is
        // created.
        foldedStyle = styledescriptor;
    }

    /**
     * returns the number of composites added to this group
     */
    public int getCompositeCount() {
        return compositesAdded.size();
    }

    /**
     * adds the specified composite to this group
     */
    public void addComposite(BaseComposite composite) {
        // Duplicates are ignored via contains (equals-based); after the add, the interaction
        // descriptor is rebuilt so the new child takes part in interaction.
        if (compositesAdded.contains(composite) == false) {
            onCompositeAdding(composite);
            compositesAdded.add(composite);
            // Passing the current state as both old and new state means no fold change, so
            // internalChangeInteractionDescriptor tries to keep the currently active interaction
            // item.
            internalChangeInteractionDescriptor(foldstate, foldstate);
            onCompositeAdded(composite);
        }
    }

    /**
     * removes the specified composite from this group
     */
    public void removeComposite(BaseComposite composite) {
        // Absent composites are ignored; a removal rebuilds the interaction descriptor like an
        // addition does.
        if (compositesAdded.contains(composite)) {
            onCompositeRemoving(composite);
            compositesAdded.remove(composite);
            internalChangeInteractionDescriptor(foldstate, foldstate);
            onCompositeRemoved(composite);
        }
    }

    /**
     * sets the composites of this group
     */
    public void setComposites(List newComposites) {
        // Replaces the children with newComposites in its order: removed children are those absent
        // from the new list, added ones those absent from the old list, and a reorder is detected
        // when a kept child's new index differs from its old one, e.g. old [A,B,C] and new [B,A,C]
        // flags A at index 0. The list is rebuilt only when something changed.
        boolean resetSelection = false;
        // Assignment inside the condition: the flag records whether mask 16777216 was enabled, so
        // only then are those events disabled here and enabled again at the end.
        if (resetSelection = areEventsEnabled(16777216)) {
            getSelection();
            disableEvents(16777216);
        }
        int i;
        Set tmpOldMap = new HashSet();
        List tmpAdded = new ArrayList();
        List tmpRemoved = new ArrayList();
        // Despite its name, tmpOldMap holds the new composites as a set, giving fast membership
        // tests in the removal loop.
        tmpOldMap.addAll(newComposites);
        boolean localrectsdirty = false;
        i = 0;
        for (Iterator it = compositesAdded.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (!tmpOldMap.contains(obj)) {
                BaseComposite child = (BaseComposite)obj;
                tmpRemoved.add(child);
                onCompositeRemoving(child);
                onCompositeRemoved(child);
            }else if (!localrectsdirty) {
            	if (newComposites.indexOf(obj) != i) {
                    localrectsdirty = true;
                }
            }
            i++;
        }
        // Iterates the HashSet, so the adding hooks run in hash order rather than in list order.
        for (Iterator it = tmpOldMap.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (!compositesAdded.contains(obj)) {
                BaseComposite child = (BaseComposite)obj;
                tmpAdded.add(obj);
                onCompositeAdding(child);
                onCompositeAdded(child);
                localrectsdirty = true;
            }
        }
        // compositesAdded becomes a copy of newComposites, including any duplicate entries that
        // the set-based comparisons did not count.
        if (localrectsdirty || tmpRemoved.size() > 0 || tmpAdded.size() > 0) {
            compositesAdded.clear();
            compositesAdded.addAll(newComposites);
            internalChangeInteractionDescriptor(foldstate, foldstate);
        }
        if (resetSelection) {
            enableEvents(16777216);
        }
    }

    /** 
     * sets the absolute location in parent's coordinate system of this <code>Composite</code>.
     * Relative position to parent's coordinate origin
     */
    public void setLocation(Coordinate location) {
        if (location == null) {
            throw new InvalidArgumentException
            ("given coordinate instance must not be null");
        }
        //
        int [] coords = location.components;
        // The change test compares against the unfolded box only, since both boxes share the same
        // top-left corner after a move.
        boolean cloc_changing = boundingBox.coordsX[0] != coords[0] ||
                               boundingBox.coordsY[0] != coords[1];
        try {
            // A non-movable group or an unchanged location keeps the current corner; the pre-move
            // event fires only for an effective move.
            int new_cloc_left = isMovable()  && cloc_changing ? coords[0] : boundingBox.coordsX[0];
            int new_cloc_top = isMovable()  && cloc_changing ? coords[1] : boundingBox.coordsY[0];
            
            if (isMovable()  && cloc_changing) {
                fireCompositePreMovingEvent();
            }
            AttributeFactory aux_attr_factory = null;
            AttributeSet attributeschanged_old_composite = null;
            AttributeSet attributeschanged_new_composite = null;
            AttributeSet attributeschanged_old_primitives = null;
            AttributeSet attributeschanged_new_primitives = null;
            // Attribute sets are prepared only when events are raised and a move actually happens.
            if (raiseAttributableEvents() && isMovable() && cloc_changing) {
                aux_attr_factory = AttributeFactory.newInstance();
                attributeschanged_old_composite = aux_attr_factory.newAttributeSet();
                attributeschanged_new_composite = aux_attr_factory.newAttributeSet();
                attributeschanged_old_primitives = aux_attr_factory.newAttributeSet();
                attributeschanged_new_primitives = aux_attr_factory.newAttributeSet();
            }
            if (isMovable()  && cloc_changing) {
                // Moves the unfolded box and records primitive attribute changes, then copies the
                // same corner to the folded box so both stay aligned for the next fold change.
                internalSetLocation(aux_attr_factory, new_cloc_left, new_cloc_top,
                        boundingBox, attributeschanged_old_primitives, attributeschanged_new_primitives);
                bboxFolded.setLeft(new_cloc_left);
                bboxFolded.setTop(new_cloc_top);
            }
            if (isMovable()  && cloc_changing) {
                fireCompositePostMovingEvent();
            }
            //
            if (attributeschanged_old_primitives!=null && attributeschanged_new_primitives!=null && 
                    attributeschanged_old_primitives.size()>0 && attributeschanged_new_primitives.size()>0) {
                try {
                    Attribute geometry_att_old =
                        aux_attr_factory.newAttribute("Geometry", 
                                aux_attr_factory.immutableAttributeSet(attributeschanged_old_primitives));
                    attributeschanged_old_composite.add(aux_attr_factory.immutableAttribute(geometry_att_old));
                    Attribute geometry_att_new =
                        aux_attr_factory.newAttribute("Geometry", 
                                aux_attr_factory.immutableAttributeSet(attributeschanged_new_primitives));
                    attributeschanged_new_composite.add(aux_attr_factory.immutableAttribute(geometry_att_new));
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (IllegalNameException ine) {
                    // should never occur
                }catch (IllegalValueException ive) {
                    // should never occur
                }catch (ConstraintViolationException iae) {
                    // should never occur
                }
            }
            //
            fireAttributableOnSet_AttributesChanged(
                    attributeschanged_old_composite!=null ? 
                            aux_attr_factory.immutableAttributeSet(attributeschanged_old_composite) : null, 
                    attributeschanged_new_composite!=null?
                            aux_attr_factory.immutableAttributeSet(attributeschanged_new_composite):null);
        }catch (CompositeEventVetoException cvee) {
            // should not occur
        }
    }
    
    /** 
     * returns the size of this <code>Composite</code>, using internal coordinate system.
     */
    public Size getSize() {
        // The folded size is reported only when foldable and in state 1; every other combination
        // reports the unfolded size.
        if(foldable) {
            switch(foldstate) {
                case 1:
                    return bboxFolded.getSize();
                default:
                    return boundingBox.getSize();
            }
        }else {
            return boundingBox.getSize();
        }
    }
    
    /** sets the size of this <code>Composite</code>, using internal coordinate system */
    public void setSize(Size size) {
        if (size == null) {
            throw new InvalidArgumentException
                ("given size instance must not be null");
        }
        //
        int [] size_exts = size.extensions;
        // This first change test is replaced below once the active box and minimum are known.
        boolean csize_changing = boundingBox.getWidth()!=size_exts[0] || boundingBox.getHeight()!=size_exts[1];
        try {
            boolean unfolded = true;
            BoundingBox bbox = null;
            // use bboxFolded if folded, otherwise boundingBox
            if (foldable) {
                switch (foldstate) {
                    case 1: bbox = bboxFolded; unfolded = false; break;
                }

            }
            // bbox is the folded box only when foldable and folded; otherwise it falls back to the
            // unfolded box.
            if (unfolded) bbox = boundingBox;
            
            int [] minsize_exts = minimumsize.extensions;
            // adjust given values to minimum size (if unfolded, otherwise 1x1)
            int new_csize_w = Math.max(size_exts[0], (unfolded ? minsize_exts[0] : 1));
            int new_csize_h = Math.max(size_exts[1], (unfolded ? minsize_exts[1] : 1));
            csize_changing =  new_csize_w != bbox.getWidth() ||
                              new_csize_h != bbox.getHeight() ;
            // propagate event to registered listeners
            if (isResizable() && csize_changing) {
                fireCompositePreResizingEvent();
            }
            AttributeFactory aux_attr_factory = null;
            AttributeSet attributeschanged_old_composite = null;
            AttributeSet attributeschanged_new_composite = null;
            AttributeSet attributeschanged_old_primitives = null;
            AttributeSet attributeschanged_new_primitives = null;
            if (raiseAttributableEvents() && isResizable() && csize_changing) {
                aux_attr_factory = AttributeFactory.newInstance();
                attributeschanged_old_composite = aux_attr_factory.newAttributeSet();
                attributeschanged_new_composite = aux_attr_factory.newAttributeSet();
                attributeschanged_old_primitives = aux_attr_factory.newAttributeSet();
                attributeschanged_new_primitives = aux_attr_factory.newAttributeSet();
            }
            if (isResizable() && csize_changing) {
                // Resizes only the active box; the inactive box keeps its size.
                internalSetSize(aux_attr_factory, new_csize_w, new_csize_h, bbox, 
                        attributeschanged_old_primitives, attributeschanged_new_primitives);
            }
            // aligns the childs inside the table
            if (isResizable() && csize_changing) {
                // Children are realigned before the post-resize event, so post-resize listeners
                // run after the children have been realigned.
                internalAdjustGeometryXX(true, false);
            }
            if (isResizable() && csize_changing) {
                fireCompositePostResizingEvent();
            }
            
            //
            if (attributeschanged_old_primitives!=null && attributeschanged_new_primitives!=null && 
                    attributeschanged_old_primitives.size()>0 && attributeschanged_new_primitives.size()>0) {
                try {
                    Attribute geometry_att_old =
                        aux_attr_factory.newAttribute("Geometry", 
                                aux_attr_factory.immutableAttributeSet(attributeschanged_old_primitives));
                    attributeschanged_old_composite.add(aux_attr_factory.immutableAttribute(geometry_att_old));
                    Attribute geometry_att_new =
                        aux_attr_factory.newAttribute("Geometry", 
                                aux_attr_factory.immutableAttributeSet(attributeschanged_new_primitives));
                    attributeschanged_new_composite.add(aux_attr_factory.immutableAttribute(geometry_att_new));
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (IllegalNameException ine) {
                    // should never occur
                }catch (IllegalValueException ive) {
                    // should never occur
                }catch (ConstraintViolationException iae) {
                    // should never occur
                }
            }
            //
            fireAttributableOnSet_AttributesChanged(
                    attributeschanged_old_composite!=null ? 
                            aux_attr_factory.immutableAttributeSet(attributeschanged_old_composite) : null, 
                    attributeschanged_new_composite!=null ? 
                            aux_attr_factory.immutableAttributeSet(attributeschanged_new_composite) : null);
        }catch (CompositeEventVetoException cvee) {
            // should not occur
        }
    }

    /**
     * returns the bounding box
     * <b>NOTE:</b> if folded table, 'folded' values are used
     */
    public Boundary getBoundingBox() {
        // Returns a new Boundary built from the active box, so changing the result does not move
        // the group.
        if(foldable) {
            switch(foldstate) {
                case 1:
                    return new Boundary(bboxFolded.coordsX[0],
                                        bboxFolded.coordsY[0],
                                        bboxFolded.coordsX[1],
                                        bboxFolded.coordsY[1]);
                default:
                    return new Boundary(boundingBox.coordsX[0],
                                        boundingBox.coordsY[0],
                                        boundingBox.coordsX[1],
                                        boundingBox.coordsY[1]);
            }
        }else {
            return new Boundary(boundingBox.coordsX[0],
                                boundingBox.coordsY[0],
                                boundingBox.coordsX[1],
                                boundingBox.coordsY[1]);
        }
    }

    /**
     * sets the bounding box
     * <b>NOTE:</b> if folded table, 'folded' values are used
     */
    public void setBoundingBox(int x1, int x2, int y1, int y2) {
        // Parameters come as x1, x2, y1, y2, unlike layout's x1, y1, x2, y2; the corners may be
        // given in either order and are normalized below.
        try {
            // performs actual move-operation, if given values differ from
            // current location (and location is changeable)
            AttributeFactory aux_attr_factory = null;
            AttributeSet attributeschanged_old_composite = null;
            AttributeSet attributeschanged_new_composite = null;
            AttributeSet attributeschanged_old_primitives = null;
            AttributeSet attributeschanged_new_primitives = null;
            BoundingBox bbox1 =  null;
            BoundingBox bbox2 =  null;
            // bbox1 is the box currently in use and receives the full change; bbox2 is the other
            // box and only takes the new top-left corner.
            if (!isUnfolded()) {
                bbox1 = bboxFolded;
                bbox2 = boundingBox;
            }else {
                bbox1 = boundingBox;
                bbox2 = bboxFolded;
            }
            // Normalizes the corners, e.g. x1=300 and x2=100 give iminx 100, imaxx 300 and a width
            // of 200 before the minimum is applied.
            int iminx = Math.min(x1, x2);
            int iminy = Math.min(y1, y2);
            int imaxx = Math.max(x1, x2);
            int imaxy = Math.max(y1, y2);
            int [] minsize_exts = minimumsize.extensions;
            // Unfolded boxes are clamped to the minimum size, folded ones to at least 1 pixel per
            // side.
            int new_csize_w = Math.max(imaxx-iminx, (isUnfolded() ? minsize_exts[0] : 1));
            int new_csize_h = Math.max(imaxy-iminy, (isUnfolded() ? minsize_exts[1] : 1));
            boolean cloc_changing = iminx != bbox1.coordsX[0] || iminy != bbox1.coordsY[0];
            boolean csize_changing = new_csize_w!=bbox1.getWidth() || new_csize_h!=bbox1.getHeight();
            // Location and size are decided separately: a non-movable group keeps its corner but
            // may still resize, e.g. corner (0,0), width 200 and a new width 300 give right edge
            // 300.
            int new_cloc_left = isMovable()  && cloc_changing ? iminx : bbox1.coordsX[0];
            int new_cloc_top = isMovable()  && cloc_changing ? iminy : bbox1.coordsY[0];
            int new_cloc_right = isResizable()  && csize_changing ? new_cloc_left + new_csize_w : new_cloc_left+bbox1.getWidth();
            int new_cloc_bottom = isResizable()  && csize_changing ? new_cloc_top + new_csize_h : new_cloc_top+bbox1.getHeight();
            //
            if (isMovable()  && cloc_changing) {
                fireCompositePreMovingEvent();
            }
            if (isResizable() && csize_changing) {
                fireCompositePreResizingEvent();
            }
            if (raiseAttributableEvents() && ((isMovable() && cloc_changing) || 
                    (isResizable() && csize_changing))) {
                aux_attr_factory = AttributeFactory.newInstance();
                attributeschanged_old_composite = aux_attr_factory.newAttributeSet();
                attributeschanged_new_composite = aux_attr_factory.newAttributeSet();
                attributeschanged_old_primitives = aux_attr_factory.newAttributeSet();
                attributeschanged_new_primitives = aux_attr_factory.newAttributeSet();
            }
            // The coordinate system is rescaled only for an unfolded resize, e.g. width 400 set to
            // 800 doubles the x scale range; zero extents leave the factor at 1.0.
            if (isUnfolded() && isResizable() && csize_changing) {
                double scalex = 1.0;
                double scaley = 1.0;
                // evaluate scaling
                if (new_csize_w != 0 && boundingBox.getWidth() != 0)
                    scalex = (double)new_csize_w / (double)boundingBox.getWidth();
                if (new_csize_h != 0 && boundingBox.getHeight() != 0)
                    scaley = (double)new_csize_h / (double)boundingBox.getHeight();
                // adjust system scale range
                internalAdjustCoordinateSystem(scalex, scaley);
            }
            if ((isMovable() && cloc_changing) || 
                    (isResizable() && csize_changing)) {
                // The inactive box keeps its own size and only follows the top-left corner.
                internalSetBoundingBox(aux_attr_factory, new_cloc_left, new_cloc_top, new_cloc_right, new_cloc_bottom,
                        bbox1, attributeschanged_old_primitives, attributeschanged_new_primitives);
                bbox2.setLeft(new_cloc_left);
                bbox2.setTop(new_cloc_top);
            }
            // aligns the childs inside the table
            if (isResizable() && csize_changing) {
                // The minimum size is refreshed from the content before the children are realigned
                // to the new size.
                updateMinimumSize();
                internalAdjustGeometryXX(true, false);
            }
            // aligns the foldstate button inside the table
            internalAdjustFoldStateButtonLocation();
            if (isMovable() && cloc_changing) {
                fireCompositePostMovingEvent();
            }
            if (isResizable() && csize_changing) {
                fireCompositePostResizingEvent();
            }
            //
            if (attributeschanged_old_primitives!=null && attributeschanged_new_primitives!=null && 
                    attributeschanged_old_primitives.size()>0 && attributeschanged_new_primitives.size()>0) {
                try {
                    Attribute geometry_att_old =
                        aux_attr_factory.newAttribute("Geometry", 
                                aux_attr_factory.immutableAttributeSet(attributeschanged_old_primitives));
                    attributeschanged_old_composite.add(aux_attr_factory.immutableAttribute(geometry_att_old));
                    Attribute geometry_att_new =
                        aux_attr_factory.newAttribute("Geometry", 
                                aux_attr_factory.immutableAttributeSet(attributeschanged_new_primitives));
                    attributeschanged_new_composite.add(aux_attr_factory.immutableAttribute(geometry_att_new));
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (IllegalNameException ine) {
                    // should never occur
                }catch (IllegalValueException ive) {
                    // should never occur
                }catch (ConstraintViolationException iae) {
                    // should never occur
                }
            }
            //
            fireAttributableOnSet_AttributesChanged(
                    attributeschanged_old_composite!=null ? 
                            aux_attr_factory.immutableAttributeSet(attributeschanged_old_composite) : null, 
                    attributeschanged_new_composite!=null?
                            aux_attr_factory.immutableAttributeSet(attributeschanged_new_composite):null);
        }catch (CompositeEventVetoException cvee) {
            // should not occur
        }
    }

    /**
     * lays out the bounding box without events
     * <b>NOTE:</b> if folded table, 'folded' values are used
     */
    public void layout(int x1, int y1, int x2, int y2) {
        // Event-free counterpart of setBoundingBox taking x1, y1, x2, y2: it ignores the movable
        // and resizable flags, updates the active box in place and moves the other box's corner
        // along.
        boolean unfolded = true;
        BoundingBox bbox = null;
        BoundingBox bboxother = null;
        // use bboxFolded if folded, otherwise boundingBox
        if (foldable) {
            switch (foldstate) {
                case 1: bbox = bboxFolded; bboxother = boundingBox; unfolded = false; break;
            }

        }
        // perform change
        int [] minsize_exts = minimumsize.extensions;
        int iminx = Math.min(x1, x2);
        int iminy = Math.min(y1, y2);
        int new_csize_w = Math.max(Math.max(x1, x2)-iminx, (unfolded ? minsize_exts[0] : 1));
        int new_csize_h = Math.max(Math.max(y1, y2)-iminy, (unfolded ? minsize_exts[1] : 1));
        // The change flags compare against the unfolded box even when folded, so children are
        // realigned when the requested size differs from the unfolded size.
        boolean csize_wchanged = boundingBox.getWidth()!=new_csize_w;
        boolean csize_hchanged = boundingBox.getHeight()!=new_csize_h;

        // Only the unfolded case rescales the coordinate system, using the same ratio rule as
        // setBoundingBox.
        if (unfolded) {
            bbox = boundingBox;
            bboxother = bboxFolded;
            double scalex = 1.0;
            double scaley = 1.0;
            // evaluate scaling
            if (new_csize_w != 0 && boundingBox.getWidth() != 0)
                scalex = (double)new_csize_w / (double)boundingBox.getWidth();
            if (new_csize_h != 0 && boundingBox.getHeight() != 0)
                scaley = (double)new_csize_h / (double)boundingBox.getHeight();
            // adjust system scale range
            internalAdjustCoordinateSystem(scalex, scaley);
        }

        // Coordinates are written directly, without the setLocation and setSize paths and their
        // events.
        bbox.coordsX[0] = iminx;
        bbox.coordsY[0] = iminy;
        bbox.coordsX[1] = iminx + new_csize_w;
        bbox.coordsY[1] = iminy + new_csize_h;
        
        // The other box follows only the top-left corner, keeping its own size.
        bboxother.setLeft(iminx);
        bboxother.setTop(iminy);
        // notify internal node representations
        if (csize_wchanged || csize_hchanged) {
            internalAdjustGeometryXX(true, false);
        }
        // aligns the foldstate button inside the table
        internalAdjustFoldStateButtonLocation();
    }
    
    /**
     * sets the coordinates system.
     * @param csystem the new coordinate system, must not be <code>null</code> 
     * @see Composite#setCoordinateSystem(CoordinateSystem)
     */
    public void setCoordinateSystem(CoordinateSystem csystem) {
        // Replaces the coordinate system and scales the unfolded box proportionally, so e.g. a new
        // x range of 800 over an old range of 400 turns a width of 300 into 600.
        if (csystem == null) {
            throw new InvalidArgumentException
                ("Passed coordinate system must not be null!");
        }
        // scale factors between new and current scale ranges
        double scalex = csystem.getScaleRange(0) / coordSystem.getScaleRange(0);
        double scaley = csystem.getScaleRange(1) / coordSystem.getScaleRange(1);
        super.setCoordinateSystem(csystem);
        // adjust current bbox by the scale factors
        int old_w = boundingBox.getWidth();
        int old_h = boundingBox.getHeight();
        boundingBox.setWidth( (int)Math.round(old_w * scalex) );
        boundingBox.setHeight( (int)Math.round(old_h * scaley) );
    }

    /** 
     * returns the transform2D between internal coordinates and parent's coordinates
     * 
     * @param type the matrix type, 0 for the inverse and 1 for the standard transform
     */
    public Transform2D getCoordinateSytemTransform(int type) {
        // Uses the unfolded box regardless of fold state, unlike
        // internalCreateGroupContextTransform, which picks the folded box while folded.
        CoordinateSystem coordsystem = internalGetResponsibleCoordSystem(); 
        switch (type) {
            case 0:
                return coordsystem.getTransform2D_inverse(boundingBox.coordsX[0], 
                        boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
            case 1:
                return coordsystem.getTransform2D(boundingBox.coordsX[0], 
                        boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
            default:
                // Only 0 (inverse) and 1 (standard) are supported; other values throw.
                throw new IllegalArgumentException("given type is not supported");
        }    
    }

    /**
     * Rebuilds the group from a descriptor: check type, install the coordinate system, apply
     * composite and group attributes, remove all old primitives, then create new primitives from
     * the descriptor items.
     */
    void internalApplyBasicGeometry(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
        if (descriptor == null) {
            throw new GeometryNotSupportedException("the geometry is 'null'");
        }
        // check geometry descriptor for consistency
        checkGeometryDescriptor(descriptor);
        // set new coordinate system
        coordSystem = CoordinateSystemUtilities.convertToMutableCoordinateSystem(descriptor.getCoordinateSystem());
        // create and apply the primitives
        Iterator iter;
        // apply composite geometry attributes
        internalApplyCompositeGeometryAttributes(descriptor);
        // apply composite group geometry attributes
        internalApplyCompositeGroupGeometryAttributes(descriptor);
        // remove the old primitives, iterating over a copy
        List tmpOld = new ArrayList(primitives);
        // Iterates a copy because internalRemovePrimitive changes the primitives list, which would
        // break an iterator over the list itself.
        for (iter = tmpOld.iterator(); iter.hasNext(); ) {
            Primitive prim = (Primitive) iter.next();
            internalRemovePrimitive(prim);
        }
        // create the primitives of the descriptor
        for (iter = descriptor.iteratorItems(); iter.hasNext(); ) {
            try {
                // get next primitive item
                GeometryDescriptorItem item = (GeometryDescriptorItem) iter.next();
                switch (item.getType()) {
                case 5:
                	// skip logical composite definitions
                	continue;
                default:
                    // try to create primitive
                    Primitive prim = GeometryService.createPrimitiveFromItem(item);
                    if (prim == null) {
                        // nothing created => continue
                        continue;
                    }
                    // add primitive
                    internalAddPrimitive(prim);
                }
            }catch (GeometryItemCreationException gice) {
                // A failing item aborts the rebuild with GeometryNotSupportedException; primitives
                // already added earlier in this loop stay in place.
                throw new GeometryNotSupportedException(gice.getMessage());
            }
            
        }
        // update names after application of geometry
        name = descriptor.getName();
        // Both the composite name and the geometry name take the descriptor's name.
        geometryname = descriptor.getName();
    }

    /**
     * Only descriptor type 3 is accepted; anything else is rejected with the type's text form in
     * the message.
     */
    void checkGeometryDescriptor(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
        if (descriptor.getType() != 3) {
            throw new GeometryNotSupportedException("the geometry of type " + 
                    GeometryUtilities.toStringGeometryDescriptorType( descriptor.getType() ) + 
                    " is not supported by a composite group");
        }
    }

    /**
     * applies the composite group specific geometry attributes, for example
     * the foldable properties
     * 
     * @param descriptor the geometry
     */
    final void internalApplyCompositeGroupGeometryAttributes(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
        // Reads the FoldedGeometry, Foldable and FoldedSize attributes in that order;
        // FoldPlacement and FoldStateButtonSize are looked up but not applied; values of the wrong
        // type fail with ClassCastException.
        AttributeSet geometry_attrs = descriptor.getAttributes();
        if (geometry_attrs != null) {
            // set the folded geometry first, before the foldable state
            Attribute geometry_att_folded_geometry = geometry_attrs.get("FoldedGeometry");
            if (geometry_att_folded_geometry != null) {
                // Goes through setFoldedGeometry, which rebuilds the folded representation right
                // away only if the group is already foldable and folded.
                setFoldedGeometry( (String)geometry_att_folded_geometry.getValue() );
            }
            // set the foldable state
            Attribute geometry_att_foldable = geometry_attrs.get("Foldable");
            if (geometry_att_foldable != null) {
                // Uses the public setter, so an effective change fires attribute events.
                setFoldable( ((Boolean)geometry_att_foldable.getValue()).booleanValue() );
            }
            // fold placement is not applied
            geometry_attrs.get("FoldPlacement");
            // set the folded size
            Attribute geometry_att_foldstate_size = geometry_attrs.get("FoldedSize");
            if (geometry_att_foldstate_size != null) {
                // parse size
                Size fsizefolded = GeometryDescriptionUtilities.parseMetricExpressionSize
                    ((String)geometry_att_foldstate_size.getValue(), "the folded size expression cannot be parsed");
                // The folded size is set through setFoldStateSize(1, ...), which applies no
                // minimum size and fires resize events only when the folded box is active.
                setFoldStateSize(1, fsizefolded);
            }
            // fold state button size is not applied
            geometry_attrs.get("FoldStateButtonSize");
        }
    }
    
    /**
     * Applies general composite style attributes first, then the optional folded style name and
     * fold button cursor, and finally records the descriptor's name as style name.
     */
    void internalApplyBasicStyle(StyleDescriptor descriptor) throws StyleNotApplicableException {
        if (descriptor == null) {
            throw new StyleNotApplicableException("the style is 'null'");
        }
        checkStyleDescriptor(descriptor);
        // apply style attributes
        applyCompositeStyleAttributes(descriptor);
        // apply folded style and fold button cursor
        AttributeSet style_attrs = descriptor.getAttributes();
        // A null or empty attribute set skips both fold-specific settings.
        if (style_attrs != null && style_attrs.size() > 0) {
            // set the folded style if specified
            Attribute folded_style_attr = style_attrs.get("FoldedStyle");
            if (folded_style_attr != null) {
                setFoldedStyle( (String)folded_style_attr.getValue() );
            }
            // set the fold button cursor if specified
            Attribute folded_button_cursor_attr = style_attrs.get("FoldStateButtonCursor");
            if (folded_button_cursor_attr != null) {
                // The cursor text is converted to a cursor constant through
                // GraphicConstantsTextConversions.
                foldStateButtonCursor = GraphicConstantsTextConversions.cursor2Constant
                    ( (String)folded_button_cursor_attr.getValue() );
            }
        }
        // sets the name of the style descriptor as name of the style 
        stylename = descriptor.getName();
    }

    /**
     * Only style descriptor types 0 and 4 are accepted for a group.
     */
    void checkStyleDescriptor(StyleDescriptor descriptor) throws StyleNotApplicableException {
        if (descriptor.getType() != 0 &&
            descriptor.getType() != 4) {
            throw new StyleNotApplicableException("the style <" +
                    descriptor.getName() + "> of type " +
                        StyleUtilities.toStringStyleDescriptorType( descriptor.getType() ) + 
                        " is not applicable for a composite group");
        }
    }

    /**
     * applies the style from the descriptor items to the children of this group,
     * in order
     * 
     * @param iter
     */
    protected final void applyDescriptorItems2ChildrenByOrder(Iterator iter) throws StyleNotApplicableException {
        // Pairs children and style items by position and stops at the shorter sequence; items
        // carrying a geometry item name still consume a child position without styling it, e.g.
        // children [A,B] with items [named X, unnamed Y] leave A unchanged and style B with Y.
        Iterator iter_primitives = compositesAdded.iterator();
        while (iter_primitives.hasNext() && iter.hasNext()) {
            BaseComposite composite_next = (BaseComposite) iter_primitives.next();
            StyleDescriptorItem style_item_next = (StyleDescriptorItem) iter.next();
            // Unnamed items must be of type 6 and carry a StyleDescriptorName attribute, otherwise
            // StyleNotApplicableException stops the loop with earlier children already styled.
            if (style_item_next.getGeometryItemName() == null || style_item_next.getGeometryItemName().trim().length() <= 0) {
                // check style item for correct type
                if (style_item_next.getType() != 6) {
                    throw new StyleNotApplicableException("non element style items can't be applied to composites!\n" +
                            "may be the style descriptor has the wrong order of\n" +
                            "style items.\n" + 
                            "Style Type is: " + style_item_next.getType() + " Name: " + style_item_next.getName() + "\n" +
                            "Expected type Element");
                }
                Attribute styledesc_name_attr = null;
                AttributeSet tmp_attributes = style_item_next.getItem().getAttributes();
                // The descriptor is looked up by that name in StylePool and applied to the paired
                // child.
                if ( (styledesc_name_attr=tmp_attributes.get("StyleDescriptorName")) == null) {
                    throw new StyleNotApplicableException("StyleDescriptorName not found");
                }
                //
                StyleDescriptor subordinate_styl = StylePool.get( (String)styledesc_name_attr.getValue() );
                // apply style of subordinate style descriptor
                composite_next.applyStyle(subordinate_styl);
            }
        }
    }

    /**
     * applies the style from the descriptor items to the children of this group,
     * matched by name
     * 
     * @param iter
     */
    protected final void applyDescriptorItems2ChildrenByName
        (Iterator iter) throws StyleNotApplicableException {
        // Matches each named style item to the first child whose name equals the item's trimmed
        // name; unnamed items and items without a matching child are skipped.
        while (iter.hasNext()) {
            StyleDescriptorItem next_item = 
                (StyleDescriptorItem) iter.next();
            String geometryitemname = next_item.getGeometryItemName();
            if (geometryitemname != null && 
                geometryitemname.trim().length() != 0) {
                BaseComposite next_composite = null;
                for (Iterator iterMatch = compositesAdded.iterator(); iterMatch.hasNext(); ) {
                    BaseComposite next_composite_PartialMatch = 
                        (BaseComposite) iterMatch.next(); 
                    String next_composite_name = 
                        next_composite_PartialMatch.getName();
                    // Only the item name is trimmed; a child name with surrounding spaces does not
                    // match.
                    if (next_composite_name != null &&
                        next_composite_name.equals(geometryitemname.trim())) {
                        next_composite = next_composite_PartialMatch;
                        break;
                    }
                }
                if (next_composite != null) {
                    Attribute name_attr = null;
                    AttributeSet item_attrs = next_item.getItem().getAttributes();
                    if ( (name_attr=item_attrs.get("StyleDescriptorName")) == null) {
                        throw new StyleNotApplicableException
                            ("StyleDescriptorName attribute not found");
                    }
                    StyleDescriptor subordinate_styl = 
                        StylePool.get((String)name_attr.getValue());
                    // A matched child whose named descriptor is missing from StylePool aborts with
                    // an exception, leaving earlier children already styled.
                    if (subordinate_styl == null) {
                        throw new StyleNotApplicableException
                            ("StyleDescriptor not found");
                    }
                    // apply style of subordinate style descriptor
                    next_composite.applyStyle(subordinate_styl);
                }
            }
        }
    }

    /**
     * applies the style from the handler map items to the children of this group
     * 
     * @param handler_items_map
     */
    protected final void applyHandlerMap2Children(Map handler_items_map) throws StyleNotApplicableException {
        // The map is keyed by child composite; its value may be a StyleDescriptorItem or a
        // StyleItem, and children with any other value or no entry keep their style.
        for (Iterator iter_next = compositesAdded.iterator(); iter_next.hasNext(); ) {
            BaseComposite composite_next = (BaseComposite) iter_next.next();
            Object style_item_or_descitem_tmp = handler_items_map.get(composite_next);
            StyleItem style_item_next = null;
            if (style_item_or_descitem_tmp instanceof StyleDescriptorItem) {
                StyleDescriptorItem styldesc_next = (StyleDescriptorItem)style_item_or_descitem_tmp;
                style_item_next = styldesc_next.getItem();
            }else if (style_item_or_descitem_tmp instanceof StyleItem) {
                style_item_next = (StyleItem)style_item_or_descitem_tmp;
            }
            if (style_item_next != null) {
                Attribute styledesc_name_attr = null;
                AttributeSet tmp_attributes = style_item_next.getAttributes();
                if ( (styledesc_name_attr=tmp_attributes.get("StyleDescriptorName")) == null) {
                    throw new StyleNotApplicableException("StyleDescriptorName attribute not found");
                }
                StyleDescriptor subordinate_styl = StylePool.get( (String)styledesc_name_attr.getValue() );
                if (subordinate_styl == null) {
                    throw new StyleNotApplicableException("StyleDescriptor not found");
                }
                // apply style of subordinate style descriptor
                composite_next.applyStyle(subordinate_styl);
            }
        }
    }

    /**
     * removes all primitives and clears the added composites
     */
    public void removeAllPrimitives() {
        // remove all primitives
        super.removeAllPrimitives();
        // clear child list
        compositesAdded.clear();
    }

    /**
     * Identifier 2 with a CompositeTableGroup value makes resolveInfoGroup return that group,
     * which then stands in for this one in hierarchy lookups and interaction notifications.
     */
    public void setInfoValue(int id, Object value) {
        infovalue_identifier = id;
        infovalue = value;
    }

    /** draws the primitive contained into this <code>Composite</code> */
    public void draw(Renderer renderer, Device device, Transform2D parentTransform) {
        // get transform from internal to parent composites coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(parentTransform);
        // draw primitives
        drawComposite(renderer, device, transf_parent2copmosite);
    }

    /** draws the primitive contained into this <code>Composite</code>, using given pixel range */
    public void draw(Renderer renderer, Device device, int minx, int miny, int maxx, int maxy) {
        // get transform from internal to parent composites coordinate system
        Transform2D transf_iso2parentso = coordSystem.getTransform2D(minx, maxx, miny, maxy);
        // The pixel-range transform from the coordinate system is combined with the composite's
        // local transform before drawing.
        Transform2D transf_iso2local = transform;
        Transform2D transf_parent2copmosite = Transform2D.combine(transf_iso2parentso, transf_iso2local);
        // draw primitives
        CompositeTableGroup.this.drawComposite(renderer, device, transf_parent2copmosite);
    }

    /** draws the primitive contained into this <code>Composite</code> */
    public void drawComposite(Renderer renderer, Device device, Transform2D transform) {
        // Low-detail shortcut: when the renderer asks to suppress details of a selection and this
        // group is selected and movable, only one rectangle across the scale range is drawn,
        // skipping fold button and children.
        Attribute suppress_details_sel_attr = 
             renderer.getConfiguration().getAttribute("suppress_details_selection");
        // A missing attribute counts as false.
        boolean suppress_det_sel = suppress_details_sel_attr!=null ? (Boolean)suppress_details_sel_attr.getValue() : false;
        if (suppress_det_sel && selected && movable) {
            Boundary view_bounds =
                device.getClipBounds();
            Rect2D rect2D = lowDetailPrimitive;
            // lowDetailPrimitive is a shared Rect2D that is reset to the current scale range
            // before each use.
            lowDetailPrimitive.set(
                    (int)Math.round(coordSystem.getScaleMinimum(0)),
                    (int)Math.round(coordSystem.getScaleMinimum(1)),
                    (int)Math.round(coordSystem.getScaleMaximum(0)),
                    (int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(view_bounds, rect2D, renderer, device, transform);
            return;
        }
        // SVG Support
        if(device instanceof SVGDevice) {
            SVGDevice svgdevice = (SVGDevice) device;
            // The SVG group is entered after the low-detail return, so every enterGroup here pairs
            // with the leaveGroup at the end.
            svgdevice.enterGroup("CompositeGroup", null);
        }
        boolean unfolded = true;
        // When the suppress_group_marker configuration value is set, the button is not laid out
        // here and drawCompositesExtra skips it.
        boolean suppress_group_marker = RendererConfigurationUtil.getBoolean
            (renderer.getConfiguration(), "suppress_group_marker");
        // draw fold state icon
        if (foldstatebutton != null && !suppress_group_marker) {
            // drawFoldstateButton only lays out the button; its primitives are painted later
            // through extraComposites in drawCompositesExtra, so the layout is current before
            // painting.
            drawFoldstateButton(foldstatebutton, transform);
        }
        // draw folded representation
        if(foldable) {
            // Exactly one of the folded or unfolded drawing paths runs, chosen by the same
            // foldable-and-state-1 test used for the boxes.
            switch(foldstate) {
                case 1:
                    drawFoldedGroup(renderer, device, transform);
                    unfolded = false;
                    break;
            }
        }
        // draw unfolded representation
        if(unfolded) {
            drawUnfoldedGroup(renderer, device, transform);
        }
        if(device instanceof SVGDevice) {
            SVGDevice svgdevice = (SVGDevice) device;
            svgdevice.leaveGroup();
        }
    }
    
    /**
     * Folded drawing: either a single low-detail rectangle, or the group's own primitives (only
     * when no folded representation exists) followed by the extra composites, which include the
     * folded representation and the button.
     */
    public void drawFoldedGroup(Renderer renderer, Device device, Transform2D transform) {
        // suppress drawing of details for various reasons
        int previousDrawflags = getDrawflagsFromRoot();
        Attribute suppress_details_global_attr =
            renderer.getConfiguration().getAttribute("suppress_details_globally");
        Attribute suppress_details_allitems_attr =
            renderer.getConfiguration().getAttribute("suppress_details_all_items");
        if ( (suppress_details_global_attr!=null && ((Boolean)suppress_details_global_attr.getValue()).booleanValue()) ||
                (suppress_details_allitems_attr != null) && ((Boolean)suppress_details_allitems_attr.getValue()).booleanValue() ) {
            Boundary view_bounds =
                device.getClipBounds();
            Rect2D rect2D = lowDetailPrimitive;
            lowDetailPrimitive.set(
                    (int)Math.round(coordSystem.getScaleMinimum(0)),
                    (int)Math.round(coordSystem.getScaleMinimum(1)),
                    (int)Math.round(coordSystem.getScaleMaximum(0)),
                    (int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(view_bounds, rect2D, renderer, device, transform);
        }else {
            // draw own primitives if there is no folded representation,
            // respecting the primitive draw flags
            if (foldedrepresentation == null) {
                // Own primitives obey the primitive draw flags here, while the unfolded path
                // checks the node flags; a draw flag value of -1 from a missing view has all bits
                // set, so any nonzero flag test passes.
                if (DefaultDrawingOrder.isSelected( this ) == false) {
                    if ((previousDrawflags & CompositeView.DRAWFLAG_CONTENT_PRIMITIVES) != 0) {
                        drawPrimitives(renderer, device, transform);
                    }
                }else {
                    if ((previousDrawflags & CompositeView.DRAWFLAG_CONTENT_SELECTED_PRIMITIVES) != 0) {
                        drawPrimitives(renderer, device, transform);
                    }
                }
            }
            
            // draw extra composites
            Boundary view_bounds =
                device.getClipBounds();
            // The folded representation sits at index 0 of extraComposites, so it is painted
            // before the button.
            drawCompositesExtra( previousDrawflags, view_bounds, renderer, device, transform );
        }
    }
    
    /**
     * Unfolded drawing: own primitives (or a low-detail rectangle), then every child that is not a
     * cell composite, then the extra composites, then the interaction context when its flag is
     * set.
     */
    public void drawUnfoldedGroup(Renderer renderer, Device device, Transform2D transform) {
        // suppress drawing of details for various reasons
        int previousDrawflags = getDrawflagsFromRoot();
        Attribute suppress_details_global_attr =
            renderer.getConfiguration().getAttribute("suppress_details_globally");
        Attribute suppress_details_allitems_attr =
            renderer.getConfiguration().getAttribute("suppress_details_all_items");
        if ( (suppress_details_global_attr!=null && ((Boolean)suppress_details_global_attr.getValue()).booleanValue()) ||
                (suppress_details_allitems_attr != null) && ((Boolean)suppress_details_allitems_attr.getValue()).booleanValue() ) {
            Boundary view_bounds =
                device.getClipBounds();
            Rect2D rect2D = lowDetailPrimitive;
            lowDetailPrimitive.set(
                    (int)Math.round(coordSystem.getScaleMinimum(0)),
                    (int)Math.round(coordSystem.getScaleMinimum(1)),
                    (int)Math.round(coordSystem.getScaleMaximum(0)),
                    (int)Math.round(coordSystem.getScaleMaximum(1)));
            CompositeUtilities.drawPrimitive(view_bounds, rect2D, renderer, device, transform);
        }else {
            // draw own primitives, respecting the node draw flags
            if (DefaultDrawingOrder.isSelected( this ) == false) {
                if ((previousDrawflags & CompositeView.DRAWFLAG_CONTENT_NODES) != 0) {
                    drawPrimitives(renderer, device, transform);
                }
            }else {
                if ((previousDrawflags & CompositeView.DRAWFLAG_CONTENT_SELECTED_NODES) != 0) {
                    drawPrimitives(renderer, device, transform);
                }
            }
        }
        // draw additional group stuff
        //
        Boundary view_bounds =
            device.getClipBounds();
        List processed_compositesAdded = new ArrayList();
        // Children for which isCellComposite returns true are not drawn by this loop.
        for (Iterator iter = compositesAdded.iterator(); iter.hasNext(); ) {
            BaseComposite next_composite = (BaseComposite) iter.next();
            if (!isCellComposite(next_composite)) {
                CompositeUtilities.drawComposite(view_bounds, next_composite, renderer, device, transform);
            }
        }
        if (processed_compositesAdded.removeAll(compositesAdded)) {
            Assert.fail( "group drawn twice");
        }
        for (Iterator iter = processed_compositesAdded.iterator(); iter.hasNext(); ) {
            CompositeGroup next_composite = (CompositeGroup) iter.next();
            CompositeUtilities.drawComposite(view_bounds, next_composite, renderer, device, transform);
        }

        // draw extra composites
        drawCompositesExtra( previousDrawflags, view_bounds, renderer, device, transform );

        // draw interaction extensions, if flag is set
        if ((previousDrawflags & CompositeView.DRAWFLAG_INTERACTION_CONTEXT) != 0) {
            // Painted last, so interaction decorations appear above children and extras.
            interactionContext.paint(renderer, device, transform);
        }
    } 
    
    /**
     * Draws the extra composites only when the node flag matching the selection state is set; the
     * button is skipped under suppress_group_marker, and around it the supress_stroke_caps value
     * is set to 0 and reset to 1 in finally, even if drawing throws.
     */
    private final void drawCompositesExtra(int drawflags, Boundary boundary, 
            Renderer renderer, Device device, Transform2D transform) {
        boolean isSelected = DefaultDrawingOrder.isSelected( this );
        boolean suppress_group_marker = RendererConfigurationUtil.getBoolean
            (renderer.getConfiguration(), "suppress_group_marker");
        if ((isSelected && (drawflags & CompositeView.DRAWFLAG_CONTENT_SELECTED_NODES) != 0) ||
                (!isSelected && (drawflags & CompositeView.DRAWFLAG_CONTENT_NODES) != 0)) {
            for (Iterator exiter = extraComposites.iterator(); exiter.hasNext(); ) {
                BaseComposite next_composite = (BaseComposite) exiter.next();
                // Skips only the button; the folded representation is still drawn with the marker
                // suppressed.
                if ( suppress_group_marker && next_composite == foldstatebutton ) continue; // suppress marker if set
                try {
                    // The setting is changed only for the button composite, so the folded
                    // representation draws with the value currently configured.
                    if ( next_composite == foldstatebutton ) RendererConfigurationUtil.setValue
                        (renderer.getConfiguration(), "supress_stroke_caps", new Integer(0));
                    CompositeUtilities.drawComposite(boundary, next_composite, renderer, device, transform);
                }finally {
                    if ( next_composite == foldstatebutton ) RendererConfigurationUtil.setValue
                        (renderer.getConfiguration(), "supress_stroke_caps", new Integer(1));                    
                }
            }
        }else {
            System.out.println("CompositeTableGroup.drawCompositesExtra(): ");
        }
    }
    
    /**
     * draws the primitives, uses shadow parameters if any are applied
     */
    protected void drawPrimitives(Renderer renderer, Device device, Transform2D transform) {
        // Draws shadows first and then the primitives, so primitives paint over their shadows.
        Boundary view_bounds =
            device.getClipBounds();
        boolean isPrinting = false;
        boolean attendPrintingHints = false;
        // evaluate printing state and printing hints policy
        CompositeHierarchyPath comp_hpath = CompositeHierarchyUtilities.getCompositeHierarchyFor( resolveInfoGroup() );
        // Printing state and the printing-hints policy come from the first container of the
        // hierarchy path, and only when that path has more than one entry and the container is a
        // CompositeView.
        if (comp_hpath != null && comp_hpath.length() > 1) {
            BaseCompositeContainer container = comp_hpath.getBaseCompositeContainer(0);
            if (container instanceof CompositeView) {
                CompositeView view = (CompositeView)container;
                isPrinting = view.isPrinting();
                attendPrintingHints = view.getAttendPrintingHints();
            }
        }
        // With shadows visible, the button's primitives get shadows too, using the button's
        // transform combined with the group's.
        if (isShadowVisible) {
            for (Iterator iter = primitives.iterator(); iter.hasNext(); ) {
                Primitive next_prim = (Primitive) iter.next();
                CompositeUtilities.drawShadow(view_bounds, next_prim, renderer, device, transform, shadowColor, getShadowDirection());            
            }
            if (foldable && foldstatebutton != null) {
                // Type 1 selects the standard transform from the button's internal coordinates
                // into this group's coordinates.
                Transform2D fold_button_parent_transform = foldstatebutton.getCoordinateSytemTransform(1);
                Transform2D foldstatebutton_trafo = Transform2D.combine(fold_button_parent_transform, transform);
                for (PrimitiveIterator prim_iter=foldstatebutton.getPrimitiveIterator(); prim_iter.hasNext(); ) {
                    Primitive prim_next = prim_iter.next();
                    CompositeUtilities.drawShadow(view_bounds, prim_next, renderer, device, foldstatebutton_trafo, 
                            shadowColor, getShadowDirection());
                }
            }
        }
        //
        for (Iterator iter = primitives.iterator(); iter.hasNext(); ) {
            Primitive next_prim  = (Primitive) iter.next();
            Object info_hints = 
                next_prim.getInfoValue("GeometryHints");
            PaintFormat pfstored = null;
            boolean set_paint_null_printing = false;
            // A primitive whose GeometryHints set has PrintFilling false is drawn without fill
            // while printing with hints attended; its paint is replaced only for this draw call.
            if (info_hints != null && info_hints instanceof AttributeSet) {
                AttributeSet infohints_attrs = (AttributeSet) info_hints;
                Attribute printfilling_attr =
                    infohints_attrs.get("PrintFilling");
                if (isPrinting && attendPrintingHints && printfilling_attr!=null && 
                        !(Boolean)printfilling_attr.getValue()) {
                    // save paint
                    pfstored = next_prim.getPaint();
                    // set paint null in internal update mode
                    this.updatingAttributes = true;
                    // updatingAttributes is true around the temporary change, marking the setPaint
                    // as an internal update.
                    next_prim.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
                    this.updatingAttributes = false;
                    set_paint_null_printing = true;
                }
            }
            CompositeUtilities.drawPrimitive(view_bounds, next_prim, renderer, device, transform);
            // Restores the saved paint with the same update flag, so the primitive ends with its
            // original paint.
            if (set_paint_null_printing) {
                // restore paint in internal update mode
                this.updatingAttributes = true;
                next_prim.setPaint(pfstored);
                this.updatingAttributes = false;
            }
        }
    }

    /**
     * returns the interaction descriptor for the current fold state of the table
     */
    protected InteractionDescriptor internalCreateInteractionDescriptor() {
        // Uses the current fold state; internalChangeInteractionDescriptor temporarily sets
        // foldstate to the target state before a descriptor is requested.
        return internalCreateInteractionDescriptor(foldstate);
    }
    
    /**
     * returns the interaction descriptor of the table, a single rectangle
     * item if the table is folded
     */
    protected InteractionDescriptor internalCreateInteractionDescriptor(int state) {
        // The state argument is not read; the result follows the foldstate field through
        // isUnfolded, which is why callers switch that field before asking.
        List interactables = new ArrayList();
        int movableidx = 0;
        if (isUnfolded()) {
            internalAddRectangleInteractionItems(interactables, isResizable());
            if (isMovable()) {
                // The move-item index given to the descriptor is 8 with side handles and 4 without
                // when resizable, and 0 when not resizable or not movable.
                movableidx = isResizable() ? (hasSideHandles ? 8 : 4) : 0;
            }
        }else {
            // While folded the whole interaction is one drawn rectangle over the folded box with
            // the background cursor, and it is also the move item at index 0.
            RectInteractionItem item = new RectInteractionItem(
                    bboxFolded.coordsX, bboxFolded.coordsY, 0, 1,
                    getTransform());
            item.setCursorID(backgroundcursorID);
            item.setDraw(true);
            interactables.add(item);
            movableidx = 0;
        }
        return new DefaultInteractionDescriptor(interactables, movableidx);
    }
    
    /**
     * changes interaction descriptor to the new state of the table
     * <p>
     * note, that old state values must be given as (possible not given) current state values
     * 
     * @param oldstate, the state of the table (folding) prior operation
     * @param newstate, the state of the table (folding) after operation
     */
    protected void internalChangeInteractionDescriptor(int oldstate, int newstate) {
        // Rebuilds the descriptor for newstate and tells the parent provider which item becomes
        // current: the move item on a fold change, otherwise the item at the index that was active
        // before, unless it was the move item or the group is not resizable. No parent or no
        // existing descriptor means nothing to update.
        if (this.parent == null || !internalHasInteractionDescriptor()) {
            return;
        }
        // save current state to backup data
        CompositeTableGroup group = resolveInfoGroup();
        InteractionProvider intprov = (InteractionProvider) this.parent;
        InteractionDescriptor backup_descriptor = getInteractionDescriptor();
        // The active item is read before the old descriptor is destroyed, since afterwards it can
        // no longer be found.
        InteractionItem backup_item = intprov.getCurrentInteractionItemFor(group);
        // destroy interaction descriptor created for old state
        internalDestroyInteractionDescriptor();
        // set new state
        foldstate = newstate;
        // get and set new interaction descriptor
        InteractionDescriptor new_descriptor = getInteractionDescriptor();
        // set old state again
        foldstate = oldstate;
        // on fold state change, use the move item of the new descriptor
        boolean foldstatechanged = oldstate != newstate;
        // With no fold change and no active item, the parent is not notified at all.
        if (foldstatechanged) {
            intprov.descriptorChanged(group, new_descriptor, new_descriptor.getMoveItem());
        }else if (backup_item != null) {
            boolean resizable = isResizable();
            if (resizable) {
                // look if former item has been the move item, because
                // move items do not need merging
                int host_backup_item_idx = backup_descriptor.indexOf(backup_item);
                // Example: if the active item was at index 2 and the move item is elsewhere, item
                // 2 of the new descriptor becomes current, keeping the same handle active.
                boolean backup_item_is_moveitem = (backup_descriptor.getItem(host_backup_item_idx) == backup_descriptor.getMoveItem());
                if (backup_item_is_moveitem == true) {
                    intprov.descriptorChanged(group, new_descriptor, new_descriptor.getMoveItem());
                }else {
                    // merge interaction parts
                    intprov.descriptorChanged(group, new_descriptor, 
                            new_descriptor.getItem(host_backup_item_idx) );
                }
            }else {
                intprov.descriptorChanged(group, new_descriptor, new_descriptor.getMoveItem());
            }
        }
    }

    /**
     * Mode 0 is a resize and every other mode a move; a non-resizable or non-movable group, or a
     * vetoed pre-event, disallows the action on the info and returns false.
     */
    public boolean startAction(InteractionInfo iinfo, int mode) {
        boolean ret = true;
        try {
            switch (mode) {
            case 0:
                if (!isResizable()) {
                    ret = false;
                }else {
                    // perform pre-resize event
                    fireCompositePreResizingEvent();
                    // adjust the minimum size from content 
                    updateMinimumSize();
                }
                break;
            default:
                if ( !isMovable() ) {
                    ret = false;
                }else {
                    // perform pre-move event
                    fireCompositePreMovingEvent();
                }
                break;
            }
        }catch (CompositeEventVetoException cvee) {
            // A veto from a pre-event listener turns into a disallowed action instead of an
            // exception.
            ret = false;
        }
        if (ret == false) {
            iinfo.disallowAction();
        }
        return ret;
    }

    /**
     * After a resize (mode 0), the unfolded box is widened to the computed internal minimum, e.g.
     * width 150 with minimum 200 becomes 200, children are realigned and then the inherited
     * handling notifies listeners.
     */
    public void stopAction(InteractionInfo iinfo, int mode) {
        boolean unfolded = isUnfolded();
        switch (mode) {
            case 0:
                // ensure minimum size
                updateMinimumSize();
                if (unfolded) {
                    boundingBox.setWidth( Math.max( boundingBox.getWidth(), internal_minimumsize.extensions[0]) );
                    boundingBox.setHeight( Math.max( boundingBox.getHeight(), internal_minimumsize.extensions[1]) );
                }
                break;
        }
        // A second switch on the same mode; the realignment runs after the clamping above so
        // children use the final size.
        switch (mode) {
        case 0:
            // internal geometry adjustment
            internalAdjustGeometryXX(true, false);
        }
        // fall through to basic implementation, notify listeners
        super.stopAction(iinfo, mode);
    }

    /**
     * returns the cursor ID according to the location of given InteractionInfo 
     * 
     * @return int, the cursor id, -1 if the foldstate button is not hit
     */
    public int getCursorID(InteractionInfo info) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(info.getContextTransform());
        internalCreateInteractionInfo(info, transf_parent2copmosite);
        // -1 means the location is not over the button.
        int hotspotID = -1;
        boolean unfolded = isUnfolded();   
        // ask foldstate-button, if exists (but table must be foldable) 
        if (hotspotID == -1 && foldable && foldstatebutton != null) {
            Boundary bounds = foldstatebutton.getBoundingBox();
            Coordinate loc = info.getLocation();
            int [] locexts = loc.components;
            // Normalized so left and top are the smaller values before the corners are
            // transformed.
            bounds.normalize();
            double[] bounds_coordsd = new double[] {
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom };
            // transform bounds_coordsd to parent's coordinate system
            transf_parent2copmosite.apply(bounds_coordsd);
            // Inclusive test against the transformed corners, so a point on the button's edge
            // still counts as a hit.
            if (bounds_coordsd[0] <= locexts[0] && bounds_coordsd[2] >= locexts[0] &&
                bounds_coordsd[1] <= locexts[1] && bounds_coordsd[3] >= locexts[1]) {
                // Returns the configured cursor, set by setFoldStateButtonCursor or the
                // FoldStateButtonCursor style attribute.
                hotspotID = foldStateButtonCursor;
            }
        }
        return hotspotID;
    }

    /**
     * return the number of objects hit at current coordinate location
     */
    public int hitsAt(InteractionInfo iinfo) {
        // Counts hits among the children only, with the location rescaled into this group's
        // coordinates.
        InteractionInfo info_rescaled = internalCreateInteractionInfo
            (iinfo, internalCreateGroupContextTransform(iinfo.getContextTransform()));
        return interactionContext.hits(info_rescaled, compositesAdded);
    }
    
    public Boundary getSelectionBoundingBox() {
        // No selection boundary is computed; callers receive null.
        return null;
    }

    public boolean hasSelection() {
        return interactionContext.hasSelection();
    }

    public boolean hasMultiSelection() {
        return interactionContext.hasMultiSelection();
    }

    public List getSelection() {
        return interactionContext.getSelection();
    }

    public void setSelection(List list) {
        // Selection is delegated to the interaction context.
        interactionContext.getSelection();
        interactionContext.select(list);
    }

    public boolean hasSubSelection() {
        return interactionContext.hasSubSelection();
    }

    /**
     * Intentionally does nothing.
     */
    public void dismissFromInteractionCycle(BaseInteractable interactable) {
        // do nothing
    }
    
    public List getInteractionProviders() {
        return interactionContext.getInteractionProviders();
    }

    public InteractionItem getCurrentInteractionItemFor(BaseInteractable provider) {
        return interactionContext.internalGetCurrentInteractionItemFor(provider);
    }

    public void descriptorChanged(BaseInteractable provider,
            InteractionDescriptor descriptor, InteractionItem currentItem) {
        // update interaction context
        interactionContext.internalChangeDescriptor(provider, null, descriptor, currentItem);
    }

    /** select given provider and specifies if it is a multi-selection */
    public void select(BaseInteractable provider, boolean multi) {
        interactionContext.getSelection();
        // forward parameters to interaction context
        interactionContext.select(provider, multi);
    }

    /** selects all children */
    public void selectAll() {
        interactionContext.getSelection();
        // select all children
        interactionContext.select(compositesAdded);
    }

    /** removes given provider from selection */
    public void unselect(BaseInteractable provider, boolean sub) {
        // Only sub-selection removals read the current selection first.
        if (sub) interactionContext.getSelection();
        interactionContext.unselect(provider, sub);
    }

    /** removes given composites from selection */
    public void unselect(List provider) {
        interactionContext.getSelection();
        interactionContext.unselect(provider);
    }

    /** 
     * select next subsequent composite of given provider
     */
    public void selectSubsequent(InteractionProvider provider) {
        interactionContext.selectSubsequent(provider);
    }
    
    /** 
     * unselect subsequent composite of given provider
     */
    public void unselectSubsequent(InteractionProvider provider) {
        interactionContext.unselectSubsequent(provider);
    }
    
    /** removes all composites from selection */
    public void unselectAll() {
        interactionContext.getSelection();
        interactionContext.unselect();
    }

    /**
     * selects the topmost child at current location, only if unfolded
     * 
     * @param iinfo, the interaction info containing location, modifier and information 
     * @return int, 0 if folded, otherwise the result of the interaction context
     */
    public int selectAt(InteractionInfo iinfo) {
    	// While folded nothing is selected and 0 is returned; otherwise the topmost child under
    	// the rescaled location is selected from the drawing-ordered list.
    	int res = 0;
        boolean isUnfolded = isUnfolded();
        if ( isUnfolded ) {
            // transform point location from parent coordinate system 
            // into internal coordinate system
            Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
            interactionContext.getSelection();
            InteractionInfo info_rescaled = internalCreateInteractionInfo
                    (iinfo, transf_parent2copmosite);
            // forward to interaction context ===> select topmost object under cursor
            res = interactionContext.select(info_rescaled, drawingOrder.getOrderedList(null, compositesAdded, -1, null, false));
        }
        return res;
    }

    /**
	 * selects all children enclosed by given boundary, only if unfolded
	 * 
	 * @param iinfo, the interaction info containing location, modifier and information 
	 * @return int, 0 if folded, otherwise the result of the interaction context
	 */
	public int selectContaining(InteractionInfo iinfo, Boundary boundary) {
    	// Folded groups return 0; unfolded groups select children inside the boundary through
    	// selectInBoundary.
    	int res = 0;
        boolean isUnfolded = isUnfolded();
        if ( isUnfolded ) {
            res = selectInBoundary(iinfo, boundary);
        }
        return res;
    }

    /**
     * notifies this provider about a mousedown from interaction manager
     */
	public int mouseDownAt(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transform_parent2this = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // While folded only the extra composites receive the press, so the button stays clickable;
        // unfolded, the ordered children and then the extras are offered in one combined
        // collection.
        int eventRes = 0;
		// Cleared in the folded branch so the unfolded branch below is skipped.
		boolean unodered2drawing_events = true;
        boolean unfolded = isUnfolded();
        InteractionInfo info_rescaled = null;
        // if folded, only the extra composites are asked
        if ( unfolded == false ) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transform_parent2this);
            eventRes = interactionContext.mouseDown(info_rescaled, this.extraComposites);
            unodered2drawing_events = false;
        }
        if (unodered2drawing_events) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transform_parent2this);
            eventRes = interactionContext.mouseDown
                    (info_rescaled, new CombinedCollection(
                    		drawingOrder.getOrderedList(null, compositesAdded, -1, null, true),
                            this.extraComposites));
		}
		return eventRes;
	}

	/**
     * notifies this provider about a mouseup from interaction manager
     */
	public int mouseUpAt(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // Same routing as mouseDownAt, for the release.
        int eventRes = 0;
		boolean unodered2drawing_events = true;
        boolean unfolded = isUnfolded();
        InteractionInfo info_rescaled = null;
        // if folded, only the extra composites are asked
        if ( unfolded == false ) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
            eventRes = interactionContext.mouseUp(info_rescaled, this.extraComposites);
            unodered2drawing_events = false;
        }
        if (unodered2drawing_events) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
            eventRes = interactionContext.mouseUp
                    (info_rescaled, new CombinedCollection(
                    		drawingOrder.getOrderedList(null, compositesAdded, -1, null, true),
                            this.extraComposites));
		}
		return eventRes;
	}

	/**
     * notifies this provider about a mousemove from interaction manager
     */
	public int mouseMoveAt(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // Same routing as mouseDownAt, for movement.
        int eventRes = 0;
		boolean unodered2drawing_events = true;
        boolean unfolded = isUnfolded();
        InteractionInfo info_rescaled = null;
        // if folded, only the extra composites are asked
        if ( unfolded == false ) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
            eventRes = interactionContext.mouseMove(info_rescaled, this.extraComposites);
            unodered2drawing_events = false;
        }
        if (unodered2drawing_events) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
            eventRes = interactionContext.mouseMove
                    (info_rescaled, new CombinedCollection(
                    		drawingOrder.getOrderedList(null, compositesAdded, -1, null, true),
                            this.extraComposites));
		}
		return eventRes;
	}

	/**
     * notifies this provider about a mouseclick from interaction manager
     */
	public int mouseClickAt(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // Same routing as mouseDownAt; a click that reaches the fold button toggles the fold state
        // through FoldstateButtonListener.
        int eventRes = 0;
		boolean unodered2drawing_events = true;
        boolean unfolded = isUnfolded();
        InteractionInfo info_rescaled = null;
        // if folded, only the extra composites are asked
        if ( unfolded == false ) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
            eventRes = interactionContext.mouseClick(info_rescaled, this.extraComposites);
            unodered2drawing_events = false;
        }
        if (unodered2drawing_events) {
            info_rescaled = internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
            eventRes = interactionContext.mouseClick
                    (info_rescaled, new CombinedCollection(
                    		drawingOrder.getOrderedList(null, compositesAdded, -1, null, true),
                            this.extraComposites));
		}
		return eventRes;
	}

    /**
     * notifies this provider about pre action from interaction manager
     */
    public void preAction(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // Forwards the pre-action to the children only when something is selected or sub-selected
        // and the group is unfolded.
        boolean unfolded = false;
        InteractionInfo info_rescaled =
            internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
    	if ( interactionContext.hasSelection() || interactionContext.hasSubSelection() ) {
            unfolded = isUnfolded();
            if ( unfolded ) {
            	interactionContext.preAction(info_rescaled, this.compositesAdded);
            }
    	}
    }

    /**
     * notifies this provider about a startaction from interaction manager
     */
    public void startActionAt(InteractionInfo iinfo) {
        // set internal state for processing
    	interactionStarted = true;
        // Starts an interaction: interactionStarted is set and the stored result cleared, so
        // postAction only sees the result of this action's stopActionAt.
        lastActionResult = 0;
        // create interaction info in correct coordinate system of this instance
        InteractionInfo info_rescaled =
            internalCreateInteractionInfo
                (iinfo, internalCreateGroupContextTransform(iinfo.getContextTransform()));
        // handle self interaction
    	boolean selfInteraction = false;
        if ( interactionContext.hasSelection() || interactionContext.hasSubSelection() ) {
            selfInteraction = true;
    	}
    	if (selfInteraction) {
            // Mode bits cleared by the inner context are cleared on the outer info too, e.g. old
            // mode 0b1010 and new mode 0b1000 give 0b0010 to disable.
            int modeold = info_rescaled.getMode();
    	    interactionContext.startAction(info_rescaled);
    	    // transfer state change from the internal interaction info 
            // to the external interaction info
            iinfo.disableState(modeold & (~ info_rescaled.getMode()));
            // A refusal by the inner context is passed on to the outer info.
            if (info_rescaled.isActionAllowed() == false) {
                iinfo.disallowAction();
            }
        }
    }

    /**
     * notifies this provider about an act from interaction manager
     */
    public int actAt(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // Forwards the act step only with a selection and while unfolded; otherwise returns 0.
        int hotspotID = 0;
        InteractionInfo info_rescaled =
            internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
        // handle self interaction
        boolean unfolded = false;
    	if ( interactionContext.hasSelection() || interactionContext.hasSubSelection() ) {
            unfolded = isUnfolded();
            if ( unfolded ) {
                int modeold = info_rescaled.getMode();
            	hotspotID = interactionContext.act(info_rescaled);
                // transfer state change from the internal interaction info 
                // to the external interaction info
                iinfo.disableState(modeold & (~ info_rescaled.getMode()));
                if (info_rescaled.isActionAllowed() == false) {
                    iinfo.disallowAction();
                }
            }
    	}
        return hotspotID;
    }

    /**
     * notifies this provider about a stopaction from interaction manager
     */
    public int stopActionAt(InteractionInfo iinfo) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // Same forwarding as actAt; the result is stored for postAction.
        int hotspotID = 0;
        InteractionInfo info_rescaled =
            internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
        // handle self interaction
        boolean unfolded = false;
    	if ( interactionContext.hasSelection() || interactionContext.hasSubSelection() ) {
            unfolded = isUnfolded();
            if ( unfolded ) {
                int modeold = info_rescaled.getMode();
            	hotspotID = interactionContext.stopAction(info_rescaled);
                // transfer state change from the internal interaction info 
                // to the external interaction info
                iinfo.disableState(modeold & (~ info_rescaled.getMode()));
                if (info_rescaled.isActionAllowed() == false) {
                    iinfo.disallowAction();
                }
            }
    	}
        // Saved so postAction can decide whether the group's geometry must be adjusted.
        lastActionResult = hotspotID;
        return hotspotID;
    }

    /**
     * notifies this provider about a postaction from interaction manager
     */
    public int postAction(InteractionInfo iinfo) {
        // indicates, that external interaction has finished
        int hotspotID = 0;
        // Marks the end of the interaction, finishes it for the children while unfolded, and
        // adjusts geometry when the stored stop result was neither 0 nor 1.
        interactionStarted = false;
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        InteractionInfo info_rescaled =
            internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
        boolean unfolded = false;
        // handle interaction for children
        if ( (unfolded=isUnfolded()) ) {
            hotspotID = interactionContext.postAction(info_rescaled, this.compositesAdded);
        }
        // adjust geometry depending on the last action result
        if ((lastActionResult != 0) && (lastActionResult != 1)) {
            // Runs after the children's post-action so the adjustment sees their final positions.
            internalAdjustGeometryXX(true, true);
        }
        // clear temporary stuff after action finished
        if ( interactablesOutside != null ) {
            // Clears the temporary outside items so the next interaction starts without them.
            interactablesOutside.clear(); 
            interactablesOutside = null;
        }
        lastActionResult = 0;
        return hotspotID;
    }

    /**
     * Names use '.' as separator and are rewritten to ':' internally, e.g. "Geometry.Foldable"
     * gives namespace "Geometry" and subname "Foldable"; a name without a dot uses the whole name
     * for both.
     */
    public Attribute getAttribute(String name) {
        if (name == null) {
            throw new InvalidArgumentException("can't return attribute. " + 
                    "reason: given attribute name must not be null");
        }
        if (name.indexOf(":") != -1) {
            throw new InvalidArgumentException("the name must not contain the " +
                    "AttributeSet.SEPARATOR, use '.' instead!");
        }
        // A ':' in the given name is rejected above, so every ':' here comes from the replaced
        // dots.
        String attrname = name.replace('.', ':');
        // determine namespace and name
        int index = -1;
        String namespace = name;
        String subname = attrname;
        if ((index = attrname.indexOf(':')) != -1) {
            namespace = attrname.substring(0, index);
            subname = attrname.substring(index + 1); 
        }
        //
        Boolean value = null;
    	boolean mutable = true;
    	Constraint constraint = null;
        if (namespace.equals("Geometry") && subname.equals("Foldable")) {
            value = isFoldable() ? Boolean.TRUE : Boolean.FALSE;
        }
        // Only Geometry.Foldable is answered here; every other name goes to the superclass.
        if (value == null) {
            Attribute attr = super.getAttribute(name);
            if (attr != null) {
                return attr;
            }
            return null;
        }
        // The Foldable attribute is built without a constraint and mutable; any failure during
        // creation returns null.
        try {
            AttributeFactory aux_attr_factory =
                AttributeFactory.newInstance();
            Attribute attr_valued = aux_attr_factory.newAttribute(name, value, constraint);
            attr_valued.setMutable(mutable);
            return attr_valued;
        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the same name parsing as getAttribute; Geometry.Foldable goes through setFoldable, and
     * a value that is not a Boolean throws ClassCastException, a null value a
     * NullPointerException.
     */
    public void setAttributeValue(String name, Object value)
            throws IllegalValueException, ConstraintViolationException {
        // check arguments
        if (name == null) {
            throw new InvalidArgumentException("can't return attribute. " + 
                    "reason: given attribute name must not be null");
        }
        if (name.indexOf(":") != -1) {
            throw new InvalidArgumentException("the name must not contain the " +
            "AttributeSet.SEPARATOR, use '.' instead!");
        }
        String attrname = name.replace('.', ':');
        // determine namespace and name
        int index = -1;
        String namespace = name;
        String subname = attrname;
        if ((index = attrname.indexOf(':')) != -1) {
            namespace = attrname.substring(0, index);
            subname = attrname.substring(index + 1); 
        }
        if (namespace.equals("Geometry")) {
            if (subname.equals("Foldable")) {
                setFoldable( ((Boolean)value).booleanValue() );
                return;
            }
        }
        // let superclass handle setting of attribute
        super.setAttributeValue(name, value);
    }

    /**
     * Collects composite attributes in flat form (false) and primitive attributes;
     * getAttributesTree is the tree variant.
     */
    public AttributeSet getAttributes() {
        AttributeFactory aux_attr_factory = AttributeFactory.newInstance();
        AttributeSet attr_set = aux_attr_factory.newAttributeSet();
        internalGetCompositeAttributes(attr_set, false);
        internalGetPrimitiveAttributes(attr_set);
        return attr_set;
    }

    /**
     * Applies composite then primitive attributes with update and collection modes on, realigns
     * the children, merges collected primitive changes into the event sets, resets the modes and
     * fires a changed event followed by the attribute event.
     */
    public void setAttributes(AttributeSet attributes) {
        // set primitive update modes ...
        this.updatingAttributes = true;
        // While this flag is set, primitive changes are collected into the two fields created
        // below.
        this.collectChangedPrimitiveAttributes = true;
        // evaluate attribute update event data
        AttributeFactory aux_attr_factory = null;
        AttributeSet attributeschanged_old_composite = null;
        AttributeSet attributeschanged_new_composite = null;
        if (raiseAttributableEvents()) {
            aux_attr_factory = AttributeFactory.newInstance();
            attributeschanged_old_composite = aux_attr_factory.newAttributeSet();
            attributeschanged_new_composite = aux_attr_factory.newAttributeSet();
            // Both collectors exist only when events are raised; otherwise they stay null and the
            // merge is skipped.
            this.attributeschanged_primitives_tablelike = aux_attr_factory.newAttributeSet();
            this.attributeschanged_primitives_treelike = aux_attr_factory.newAttributeSet();
        }
        // set composite attributes
        internalSetCompositeAttributes
            (aux_attr_factory, attributes, 
             attributeschanged_old_composite, attributeschanged_new_composite, false);
        // set primitive attributes
        internalSetPrimitiveAttributes(attributes);
        // update inner representation
        internalAdjustGeometryXX(true, true);
        //
        if (this.attributeschanged_primitives_tablelike!=null && this.attributeschanged_primitives_tablelike.size()>0 &&
                this.attributeschanged_primitives_treelike!=null && this.attributeschanged_primitives_treelike.size()>0) {
            // merge result from table-like primitives
            for (Iterator iter = this.attributeschanged_primitives_tablelike.iterator(); iter.hasNext(); ) {
                // Draining each collector with iterator removal leaves it empty before the fields
                // are cleared.
                Attribute nextattr = (Attribute) iter.next();
                iter.remove();
                try {
                    attributeschanged_old_composite.add(nextattr);
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (ConstraintViolationException cve) {
                    // should never occur
                }
            }
            // merge result from tree-like primitives
            for (Iterator iter = this.attributeschanged_primitives_treelike.iterator(); iter.hasNext(); ) {
                Attribute nextattr = (Attribute) iter.next();
                iter.remove();
                try {
                    attributeschanged_new_composite.add(nextattr);
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (ConstraintViolationException cve) {
                    // should never occur
                }
            }
        }
        // Cleared after every call so a later primitive update outside this method does not
        // collect into stale sets.
        this.attributeschanged_primitives_tablelike = null;
        this.attributeschanged_primitives_treelike = null;
        // reset attribute update mode for primitives
        this.updatingAttributes = false;
        this.collectChangedPrimitiveAttributes = false;
        // informs all listener that this component is changed
        fireCompositeChangedEvent();
        // fire attribute set event
        fireAttributableOnSet_AttributesChanged(
                attributeschanged_old_composite!=null ? 
                        aux_attr_factory.immutableAttributeSet(attributeschanged_old_composite) : null, 
                attributeschanged_new_composite!=null?
                        aux_attr_factory.immutableAttributeSet(attributeschanged_new_composite):null);        
    }

    /**
     * Like getAttributes but uses the tree form of composite and primitive attributes.
     */
    public AttributeSet getAttributesTree() {
        AttributeFactory aux_attr_factory = AttributeFactory.newInstance();
        AttributeSet attr_set = aux_attr_factory.newAttributeSet();
        internalGetCompositeAttributes(attr_set, true);
        internalGetPrimitiveAttributesTree(attr_set);
        return attr_set;
    }

    /**
     * Like setAttributes but uses the tree variants for composite and primitive attributes.
     */
    public void setAttributesTree(AttributeSet attributes) {
        // set primitive update modes ...
        this.updatingAttributes = true;
        this.collectChangedPrimitiveAttributes = true;
        // evaluate attribute update event data
        AttributeFactory aux_attr_factory = null;
        AttributeSet attributeschanged_old_composite = null;
        AttributeSet attributeschanged_new_composite = null;
        if (raiseAttributableEvents()) {
            aux_attr_factory = AttributeFactory.newInstance();
            attributeschanged_old_composite = aux_attr_factory.newAttributeSet();
            attributeschanged_new_composite = aux_attr_factory.newAttributeSet();
            this.attributeschanged_primitives_tablelike = aux_attr_factory.newAttributeSet();
            this.attributeschanged_primitives_treelike = aux_attr_factory.newAttributeSet();
        }
        // set composite attributes
        internalSetCompositeAttributes
            (aux_attr_factory, attributes, 
             attributeschanged_old_composite, attributeschanged_new_composite, true);
        // set primitive attributes
        internalSetPrimitiveAttributesTree(attributes);
        // update inner representation
        internalAdjustGeometryXX(true, true);
        //
        if (this.attributeschanged_primitives_tablelike!=null && this.attributeschanged_primitives_tablelike.size()>0 &&
                this.attributeschanged_primitives_treelike!=null && this.attributeschanged_primitives_treelike.size()>0) {
            // merge result from table-like primitives
            for (Iterator iter = this.attributeschanged_primitives_tablelike.iterator(); iter.hasNext(); ) {
                Attribute nextattr = (Attribute) iter.next();
                iter.remove();
                try {
                    attributeschanged_old_composite.add(nextattr);
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (ConstraintViolationException cve) {
                    // should never occur
                }
            }
            // merge result from tree-like primitives
            for (Iterator iter = this.attributeschanged_primitives_treelike.iterator(); iter.hasNext(); ) {
                Attribute nextattr = (Attribute) iter.next();
                iter.remove();
                try {
                    attributeschanged_new_composite.add(nextattr);
                }catch (IllegalAttributeException iae) {
                    // should never occur
                }catch (ConstraintViolationException cve) {
                    // should never occur
                }
            }
        }
        this.attributeschanged_primitives_tablelike = null;
        this.attributeschanged_primitives_treelike = null;
        // reset attribute update mode for primitives
        this.updatingAttributes = false;
        this.collectChangedPrimitiveAttributes = false;
        // informs all listener that this component is changed
        fireCompositeChangedEvent();
        // fire attribute set event
        fireAttributableOnSet_AttributesChanged(
                attributeschanged_old_composite!=null ? 
                        aux_attr_factory.immutableAttributeSet(attributeschanged_old_composite) : null, 
                attributeschanged_new_composite!=null?
                        aux_attr_factory.immutableAttributeSet(attributeschanged_new_composite):null);        
    }

    /** adjusts the geometry of the enclosing group, if there is one */
    private final void adjustParentGroup() {
        // Needs a hierarchy path longer than 2; the container one before the last entry is asked
        // to adjust its geometry when it is a CompositeGroup.
        CompositeHierarchyPath comp_hpath = CompositeHierarchyUtilities.getCompositeHierarchyFor( resolveInfoGroup() );
		if (comp_hpath!=null && comp_hpath.length() > 2) {
            BaseCompositeContainer[] array = comp_hpath.getBaseCompositeContainerArray();
            if (array[array.length-2] instanceof CompositeGroup) {
                CompositeGroup tmp = (CompositeGroup) array[array.length-2];
                tmp.adjustGeometry();
            }
        }
    }

    /**
     * hook called before a composite is removed, does nothing
     *
     * @param composite
     */
    private final void onCompositeRemoving(BaseComposite composite) {
    }

    /**
     * hook called after a composite is removed, does nothing
     *
     * @param composite
     */
    private final void onCompositeRemoved(BaseComposite composite) {
    }
    
    /**
     * hook called before a composite is added, does nothing
     *
     * @param composite
     */
    private final void onCompositeAdding(BaseComposite composite) {
    }
    
    /**
     * hook called after a composite is added, does nothing
     *
     * @param composite
     */
    private final void onCompositeAdded(BaseComposite composite) {
    }

    /**
     * selects the children enclosed by given boundary, called from selectContaining()
     * 
     * @param iinfo
     */
    private int selectInBoundary
        (InteractionInfo iinfo, Boundary boundary) {
        // transform point location from parent coordinate system 
        // into internal coordinate system
        Transform2D transf_parent2copmosite = internalCreateGroupContextTransform(iinfo.getContextTransform());
        // create inverse transform
        Transform2D transf_parent2this_inv = internalCreateGroupContextTransformInverse();
        // transform coords of boundary to composite coordinates
        double [] boundary_coords =
            new double[]{boundary.left, boundary.top, boundary.right, boundary.bottom};
        // The selection boundary arrives in parent coordinates and is moved into internal
        // coordinates with the inverse transform, then rounded to integers.
        transf_parent2this_inv.apply(boundary_coords);
        // create integer boundary instance
        Boundary transf_boundary =
            new Boundary( (int)Math.round(boundary_coords[0]), (int)Math.round(boundary_coords[1]), 
                    (int)Math.round(boundary_coords[2]), (int)Math.round(boundary_coords[3]) );
        // rescale
        InteractionInfo info_rescaled =
            internalCreateInteractionInfo
                (iinfo, transf_parent2copmosite);
        // propagate call to interaction context
        int ret = interactionContext.select(info_rescaled, compositesAdded, transf_boundary);
        // The interaction context selects among all children using the transformed boundary.
        return ret;
    }

    /**
     * While folded, Width and Height are marked immutable; the Foldable value is added to the
     * geometry attributes in every fold state.
     */
    protected void internalAddSpecificCompositeGeometryAttributes
        (AttributeFactory aux_attr_factory, AttributeSet geomattrset) {
        //
        Attribute width_attr = geomattrset.get("Width");
    	Attribute height_attr = geomattrset.get("Height");
    	boolean mutable = isDimensionMutable();
    	if (!mutable) {
    		width_attr.setMutable(false);
    		height_attr.setMutable(false);
        }
        try {
            Attribute foldable_att = aux_attr_factory.newAttribute("Foldable", foldable ? Boolean.TRUE : Boolean.FALSE);
            geomattrset.add(foldable_att);
        }catch (IllegalAttributeException iae) {
            // should never occur
        }catch (IllegalNameException ine) {
            // should never occur
        }catch (IllegalValueException ive) {
            // should never occur
        }catch (ConstraintViolationException iae) {
            // should never occur
        }
    }

    protected void internalSetSpecificCompositeGeometryAttributes
        (AttributeFactory aux_attr_factory, AttributeSet setgeomattrs, 
                AttributeSet attributeschanged_old, AttributeSet attributeschanged_new) {
    	boolean pos_x_set = false;    	
    	boolean pos_y_set = false;    	
        Attribute attr_next = null;
        if (pos_x_set || pos_y_set) {
            internalAdjustGeometryXX(true, true);
            adjustParentGroup();
        }
		// Foldable is applied through internalSetFoldable, which records old and new values when
		// result sets are supplied.
		if ( (attr_next = setgeomattrs.get("Foldable")) != null) {
			internalSetFoldable(aux_attr_factory, 
                    ((Boolean)attr_next.getValue()).booleanValue(), attributeschanged_old, attributeschanged_new );
		}
    }

    /**
     * sets the selectability for all subordinate objects to given state
     * 
     * @param lookAtContainer, the container to start with
     * @param state, the new selectability state, true makes selectable
     */
    protected final void internalSetSelectabilityState(BaseCompositeContainer
            lookAtContainer, final boolean state) {
        // The state parameter is final because the anonymous visitor reads it; every composite in
        // each visited container gets its selection enabled or disabled.
        CompositeUtilities.visit(lookAtContainer, 
                new CompositeUtilities.BaseCompositeContainerVisitor () {
                    public int getOrder() {
                        return 1;
                    }
                    public void visit(BaseCompositeContainer next) {
                        BaseCompositeIterator iter = next.getCompositeIterator();
                        while (iter.hasNext()) {
                            BaseComposite composite = iter.next();
                            composite.internalEnableSelection(state);
                        }
                    }
            });        
    }

    /**
     * Returns the live box, not a copy, so changes made through the result alter the group.
     */
    protected BoundingBox internalGetBBoxForAttributes() {
	    if (foldable) {
	        switch (foldstate) {
	            case 1: return bboxFolded;
	        }
	    }
	    return boundingBox;
    }

    /**
     * Width and height are editable only while unfolded.
     */
    protected boolean internalIsWidthMutable() {
        return isDimensionMutable();
    }
    
    protected boolean internalIsHeightMutable() {
        return isDimensionMutable();
    }
    
    private boolean isDimensionMutable() {
        if (isUnfolded()) {
            return true;
        }
        return false;
    }
    
    /**
     * The minimum size is editable only while unfolded.
     */
    protected boolean internalIsMinimumWidthMutable() {
        return isUnfolded();
    }

    protected boolean internalIsMinimumHeightMutable() {
        return isUnfolded();
    }

    /**
     * With a CompositeView at the root of the hierarchy path, builds the combined view-to-group
     * transform and the view scale; otherwise passes an identity transform and default scale
     * values to adjustMinimumSize.
     */
    private final void updateMinimumSize() {
        CompositeHierarchyPath comp_hpath  = CompositeHierarchyUtilities.getCompositeHierarchyFor( resolveInfoGroup() );
        BaseCompositeContainer[] containerarray = 
            comp_hpath.getBaseCompositeContainerArray();
        if (containerarray != null && 
            containerarray.length != 0 &&
            containerarray[0] instanceof CompositeView) {
            CompositeView view = (CompositeView) containerarray[0];
            // combine the view transform with the transforms along the hierarchy
            Transform2D transf = 
                new Transform2D(view.getViewTransform(null));
            double scalex = view.getScaleX();
            double scaley = view.getScaleY();
            // Starts at 1 because index 0 is the view whose transform seeds transf.
            for (int i=1;i<containerarray.length;i++) {
                Composite composite = (Composite)
                    containerarray[i];
                Transform2D newtrans = composite.getCoordinateSytemTransform(1);
                transf = Transform2D.combine(newtrans, transf);
            }
            
            adjustMinimumSize(transf, new ScaleValues(scalex, scaley));
        }else {
            adjustMinimumSize(new Transform2D(), ScaleValues.DEFAULT_SCALEVALUES);
        }
    }
    
    /**
     * The internal minimum is the larger of the calculated table size and the configured minimum
     * per axis, e.g. 1200 by 1200 against 1500 by 800 gives 1500 by 1200.
     */
    private final void adjustMinimumSize(Transform2D zoom_trafo, ScaleValues scales) {
        Size minsize = internalCalculateMinimumTableSize();
        int [] sizeexts = minsize.extensions;
        int [] minsize_geom_exts = internal_minimumsize.extensions;
        int [] minsize_group_exts = minimumsize.extensions;
        minsize_geom_exts[0] = Math.max( sizeexts[0], minsize_group_exts[0]);
        minsize_geom_exts[1] = Math.max( sizeexts[1], minsize_group_exts[1]);

        if ( DISPLAY_ADJUSTMENT_DEBUG_INFO ) {
            DebugTraceUtilities.traceLine("minsize geo=" + minsize);
            DebugTraceUtilities.traceLine("minsize group=" + minimumsize);
            DebugTraceUtilities.traceLine("minsize new=" + internal_minimumsize);
            DebugTraceUtilities.traceMethodCall( this, getName(), false);
        }
    }
    
    /**
     * Default table minimum of 1200 by 1200; subclasses can override it.
     */
    protected Size internalCalculateMinimumTableSize() {
        return new Size(1200, 1200);
    }
    
    /**
     * Builds "value >= w" from the folded width while folded, or from the minimum width otherwise,
     * and joins it with an existing constraint, e.g. "(value <= 5000) && (value >= 200)"; a parse
     * failure returns null.
     */
    protected Constraint internalGetMinimumWidthConstraint
        (Constraint origconstraint) {
        if (minimumsize == null) return origconstraint;
        ConstraintParser parser = new ConstraintParser();
        try {
            if (foldable) {
                switch (foldstate) {
                    case 1:
                        if (origconstraint != null) {
                            return parser.parse
                                ("(" + origconstraint.toString() + ") && (" + 
                                        "value >= " + bboxFolded.getWidth() + ")");
                        }else {
                            return parser.parse
                                ("value >= " + bboxFolded.getWidth());
                        }
                }
            }
            if (origconstraint != null) {
                return parser.parse("(" + origconstraint.toString() + ") && (" + 
                        "value >= " + minimumsize.extensions[0] + ")");
            }else {
                return parser.parse("value >= " + minimumsize.extensions[0]);
            }
        }catch (ConstraintParserException cpe) {
            // should never occur ...
        }
        return null;
    }
    
    /**
     * Same construction as the width constraint, using heights.
     */
    protected Constraint internalGetMinimumHeightConstraint
        (Constraint origconstraint) {
        if (minimumsize == null) return origconstraint;
        ConstraintParser parser = new ConstraintParser();
        try {
            if (foldable) {
                switch (foldstate) {
                    case 1:
                        if (origconstraint != null) {
                            return parser.parse("(" + origconstraint.toString() + ") && (" + 
                                    "value >= " + bboxFolded.getHeight() + ")");
                        }else {
                            return parser.parse("value >= " + bboxFolded.getHeight());
                        }
                }
            }
            if (origconstraint != null) {
                return parser.parse("(" + origconstraint.toString() + ") && (" + 
                        "value >= " + minimumsize.extensions[1] + ")");
            }else {
                return parser.parse("value >= " + minimumsize.extensions[1]);
            }
        }catch (ConstraintParserException cpe) {
            // should never occur ...
        }
        return null;
    }
    
    /**
     * Folded only when foldable and in state 1; states 0 and 2 count as unfolded.
     */
    private boolean isUnfolded() {
        return isUnfolded(foldstate);
    }

    private boolean isUnfolded(int state) {
        boolean unfolded = true;
        if (foldable) {
            switch (state) {
                case 1:
                    unfolded = false;
                    break;
            }
        }
        return unfolded;
    }
    
    /**
     * internal method for setting foldable, performs internal state
     * change without geometry adjustment, attribute update, nor event
     * notification.
     */
    void internalSetFoldable(boolean b) {
        // Enabling creates the button before setting foldable, and updateFoldstateButtonGraphics
        // needs both; disabling unfolds first while still foldable so the folded representation is
        // removed and the button updated before the button is destroyed.
        if (b) {
            if (foldable == false) {
                createFoldstateButton();
                foldable = b;
                updateFoldstateButtonGraphics(foldstate);
                return;
            }
        }else {
            if (foldable == true) {
                // set unfolded
                internalSetFoldState(2);
                // destroy states button
                destroyFoldstateButton();
                // set folding status marker
                foldable = b;
            }
        }
    }
    
    /**
     * internal method for setting foldstate. Performs internal state
     * change without geometry adjustment, attribute update, nor event
     * notification. Returns <code>true</code> if state effectively 
     * changes, otherwise false
     */
    boolean internalSetFoldState(int state) {
        // Repositions the boxes by fold placement on change.
        return internalSetFoldState(state, true);
    }

    /**
     * internal method for setting foldstate. Performs internal state
     * change without geometry adjustment, attribute update, nor event
     * notification. If specified, on change, the bounding boxes are moved
     * according to the fold placement.
     * Returns <code>true</code> if state effectively changes, otherwise 
     * false
     */
    boolean internalSetFoldState(int state, boolean isfolded_adjust) {
        // Changes state in a fixed order: reposition boxes, create or destroy the folded
        // representation, redraw the button, rebuild the interaction descriptor, and only then
        // store the new state.
        if (state != foldstate) {
            // adjust location according to the fold placement
            if (isfolded_adjust) {
                switch(foldPlacement) {
                    case 1: {
                                // center the unfolded box on the folded box
                                Boundary bbox_folded = bboxFolded.toBoundary();
                                // Placement 1 centers the unfolded box on the folded one, e.g.
                                // folded 0..500 (center 250) and unfolded 0..1000 (center 500)
                                // move the unfolded box by -250 to -250..750.
                                int foldedcenter_cx = bbox_folded.getCenterX();
                                int foldedcenter_cy = bbox_folded.getCenterY();
                                Boundary bbox_unfolded = boundingBox.toBoundary();
                                int unfoldedcenter_cx = bbox_unfolded.getCenterX();
                                int unfoldedcenter_cy = bbox_unfolded.getCenterY();
                                boundingBox.movePosition
                                    ( -(unfoldedcenter_cx-foldedcenter_cx), 
                                      -(unfoldedcenter_cy-foldedcenter_cy));
                            }
                            break;
                    case 2: {
                                // align the locations of both boxes
                                Coordinate bbox_folded_loc = bboxFolded.getLocation();
                                Coordinate bbox_unfolded_loc = boundingBox.getLocation();
                                int tmpx = 0;
                                int tmpy = 0;
                                BoundingBox bboxToMove = null;
                                // Placement 2 moves the box being shown onto the other's corner,
                                // e.g. folding with the unfolded box at (100,50) and the folded
                                // box at (0,0) moves the folded box by (100,50).
                                switch (state) {
                                    case 1:
                                        tmpx = bbox_unfolded_loc.getX() - bbox_folded_loc.getX();
                                        tmpy = bbox_unfolded_loc.getY() - bbox_folded_loc.getY();
                                        bboxToMove = bboxFolded;
                                        break;
                                    case 2:
                                        tmpx = bbox_folded_loc.getX() - bbox_unfolded_loc.getX();
                                        tmpy = bbox_folded_loc.getY() - bbox_unfolded_loc.getY();
                                        bboxToMove = boundingBox;
                                        break;
                                }
                                if (bboxToMove != null) {
                                    bboxToMove.movePosition(tmpx, tmpy);
                                }
                            }
                            break;
                }
            }
            //
            switch (state) {
                // Folding creates the folded representation and unfolding destroys it.
                case 1:
                    internalCreateFoldedRepresentation();
                    break;
                case 2:
                    internalDestroyFoldedRepresentation();
                    break;
            }
            // update state button graphics
            updateFoldstateButtonGraphics(state);
            // adjust interaction descriptor to new folding-state
            internalChangeInteractionDescriptor(foldstate, state);
            // set new foldstate
            foldstate = state;
            // foldstate is written last because internalChangeInteractionDescriptor expects the
            // old state in the field and restores it before returning.
            return true;
        }
        return false;
    }

    // ==> SUPPORT METHODS FOR FoldStateButton
    
    private void createFoldstateButton() {
        // Button uses a 0..400 linear coordinate system on both axes, matching the 400 by 400
        // primitives drawn into it, is not resizable and gets the click listener; if the system
        // cannot be parsed no button is created.
        try {
            foldstatebutton = new DefaultComposite(CoordinateSystemPool.parse
                (CoordinateSystemUtilities.getCanonicalDescription
                        ( ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
                          ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0) )));
            foldstatebutton.setResizable(false);
            foldstateButtonListener = new CompositeTableGroup.FoldstateButtonListener();
            foldstatebutton.addCompositeListener(foldstateButtonListener);
            // Appended at the end, while the folded representation is inserted at index 0, so the
            // button is painted after it.
            extraComposites.add(foldstatebutton);
        }catch (CoordinateSystemParseException csepe) {
            // button is not created
        }
    }
    
    /**
     * Detaches the button from extras and its listener before dropping both references.
     */
    private void destroyFoldstateButton() {
        extraComposites.remove(foldstatebutton);
        foldstatebutton.removeCompositeListener(foldstateButtonListener);
        foldstatebutton.removeAllPrimitives();
        foldstatebutton = null;
        foldstateButtonListener = null;
    }
    
    /**
     * Redraws the button: both states get a 400 by 400 frame with a horizontal center line, and
     * state 1 adds a vertical line, giving a plus while folded and a minus while unfolded.
     */
    private void updateFoldstateButtonGraphics(int state) {
        if (foldable) {
            foldstatebutton.removeAllPrimitives();
            // create stroke and rect
            StrokeFormat fstroke = StrokeFormat.DEFAULT_STROKE_FORMAT;
            try {
                // If the stroke cannot be parsed, the default stroke format is used.
                fstroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription
                        (0, 1, 0));
            }catch (Exception e) {
                // should never occur ...
            }
            // Case 2 falls through to case 1, so both states share the frame and the horizontal
            // line; other states get no primitives.
            switch (state) {
                case 2:
                case 1: {
                    // rectangle with horizontal line
                    Rect2D rect = new Rect2D(0,0,400,400);
                    foldstatebutton.addPrimitive(rect);
                    Line2D line;
                    line = new Line2D(0,200,400,200);
                    line.setStroke(fstroke);
                    foldstatebutton.addPrimitive(line);
                  }
            }
            switch (state) {
                case 1: {
                    // additional vertical line if folded
                    Line2D line;
                    line = new Line2D(200,0,200,400);
                    line.setStroke(fstroke);
                    foldstatebutton.addPrimitive(line);
                  }
            }
            // The button is resized to match the state just drawn.
            internalAdjustFoldStateButtonSize(state);
        }
    }
    
    /**
     * sets the location of the fold button to the scale minimum of the
     * table's coordinate system
     */
    protected final void internalAdjustFoldStateButtonLocation() {
        // Places the button at the scale minimum of the group's coordinate system, its internal
        // top-left corner.
        if (foldstatebutton != null) {
            double xloc = coordSystem.getScaleMinimum(0);
            double yloc = coordSystem.getScaleMinimum(1);
            foldstatebutton.setLocation(new Coordinate((int)Math.round(xloc), (int)Math.round(yloc)));
        }
    }

    /**
     * adjusts the size of the fold button according to the <code>foldstatebuttonSize</code>
     * values, scaling values for the according fold state are taken into respect
     */
    protected void internalAdjustFoldStateButtonSize(int state) {
        // While folded the button is scaled by the unfolded-to-folded ratio, e.g. widths 1000 and
        // 500 give 2.0; unfolded uses 1.0.
        if (foldable) {
            // scale button size if folded
            switch (state) {
                case 1:
                    internalAdjustFoldStateButtonSize
                        ( (double)boundingBox.getWidth() / (double)bboxFolded.getWidth(),
                          (double)boundingBox.getHeight() / (double)bboxFolded.getHeight() );
                    break;
                case 2:
                    internalAdjustFoldStateButtonSize(1.0, 1.0);
                    break;
            }
        }
    }    
    
    /**
     * adjusts the fold button according to the given scaling-values, which are 
     * stored in <code>foldstateButtonScaleX</code> and
     * <code>foldstateButtonScaleY</code>. 
     */
    protected void internalAdjustFoldStateButtonSize(double foldstateButtonScaleX, 
            double foldstateButtonScaleY) {
        // The factors are stored even when no button exists, so drawFoldstateButton uses them once
        // a button is there.
        this.foldstateButtonScaleX = foldstateButtonScaleX;
        this.foldstateButtonScaleY = foldstateButtonScaleY;
        //            
        if (foldstatebutton != null) {
            double xloc = coordSystem.getScaleMinimum(0);
            double yloc = coordSystem.getScaleMinimum(1);
            int [] origsize = foldstatebuttonSize.extensions;
            // Example: origin 0, button width 100 and factor 2.0 lay the button out from 0 to 200.
            foldstatebutton.layout
                ( (int)Math.round(xloc), 
                  (int)Math.round(yloc), 
                  (int)Math.round(xloc+origsize[0]*foldstateButtonScaleX),
                  (int)Math.round(yloc+origsize[1]*foldstateButtonScaleY) );
        }
    }    
    
    // ==> SUPPORT METHODS FOR Folded Representation
    
    protected void internalCreateFoldedRepresentation() {
        // Builds the folded representation in a 0..400 coordinate system from the named folded
        // geometry and style, or by copying the first rectangle's stroke and paint when no folded
        // geometry is set or found; it is unselectable, spans this group's scale range and goes to
        // the front of extraComposites.
        GeometryDescriptor descriptor = null;
        if (foldedGeometry != null) {
            descriptor = GeometryPool.get(foldedGeometry);
        }
        try {
            DefaultComposite newfoldedrep = new DefaultComposite(CoordinateSystemPool.parse
                (CoordinateSystemUtilities.getCanonicalDescription
                        ( ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
                          ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0) )));
            // Events are disabled so building and laying out the representation notifies no
            // listeners.
            newfoldedrep.disableAttributableEvents();
            newfoldedrep.disableEvents(-1);
            if (descriptor == null) {
                // copy the first rectangle, if any
                if (primitives.size() > 0 && primitives.get(0) instanceof Rect2D) {
                    Rect2D rect1 = (Rect2D) primitives.get(0);
                    Rect2D rect2 = new Rect2D(0, 0, 400, 400);
                    rect2.setStroke(rect1.getStroke());
                    rect2.setPaint(rect1.getPaint());
                    newfoldedrep.addPrimitive(rect2);
                }
            }else {
                try {
                    // Geometry or style failures are swallowed, leaving whatever was built so far.
                    newfoldedrep.applyGeometry(descriptor);
                    // apply style
                    StyleDescriptor style = null;
                    if (foldedStyle != null) {
                        if ( (style = StylePool.get(foldedStyle)) != null) {
                            newfoldedrep.applyStyle(style);
                        }
                    }                    
                }catch (GeometryNotSupportedException ve) {
                }catch (StyleNotApplicableException ve) {
                }
                // copy label texts to the labels of the same name
                for (Primitive prim : (List<Primitive>) primitives) {
                    // Label texts are copied to labels of the same geometry name, so the folded
                    // view shows the current texts.
                    if (prim instanceof Label2D) {
                        Label2D lbl = (Label2D)prim;
                        String lbL_name = getPrimitiveGeometryName(lbl);
                        if (lbL_name != null) {
                            PrimitiveIterator newfoldedrep_iter = newfoldedrep.getPrimitiveIterator();
                            while (newfoldedrep_iter.hasNext()) {
                                Primitive newfoldedprim = newfoldedrep_iter.next();
                                if (newfoldedprim instanceof Label2D) {
                                    Label2D newfoldedlabel = (Label2D) newfoldedprim;
                                    String newfoldedlabel_name = getPrimitiveGeometryName(newfoldedlabel);
                                    // Only the first matching label receives the text.
                                    if (lbL_name.equals(newfoldedlabel_name)) {
                                        newfoldedlabel.setText(lbl.getText());
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Not selectable, so clicks on the folded view are not taken as a selection of the
            // representation.
            newfoldedrep.setSelectable(false);
            // Arguments follow setBoundingBox's x1, x2, y1, y2 order; the scale limits are
            // truncated rather than rounded.
            newfoldedrep.setBoundingBox((int)coordSystem.getScaleMinimum(0),
                                        (int)coordSystem.getScaleMaximum(0),
                                        (int)coordSystem.getScaleMinimum(1),
                                        (int)coordSystem.getScaleMaximum(1) );
            foldedrepresentation = newfoldedrep;
        }catch (CoordinateSystemParseException csepe) {
            // folded representation is not created
        }
        if (foldedrepresentation != null) {
            // Index 0 makes it the first extra drawn, below the button.
            extraComposites.add(0, foldedrepresentation);
        }
    }

    /**
     * Removes the representation from extras so drawing and folded mouse routing no longer see it.
     */
    protected void internalDestroyFoldedRepresentation() {
        extraComposites.remove(foldedrepresentation);
        foldedrepresentation = null;
    }

    /**
     * Copies location, start, mouse info, key mask, hotspot and restriction grid into a new info
     * using the given transform, enables action mask 8 and carries over mode bit 0x8000.
     */
    protected InteractionInfo internalCreateInteractionInfo
        (InteractionInfo origInfo, Transform2D transform) {
    	// create interaction info instance
        InteractionInfo info = new InteractionInfo(transform, 
                origInfo.getLocation(), origInfo.getLocationStart(), origInfo.getMouseInfo(), 
                origInfo.getKeymask(), origInfo.getHotspot());
        // The restriction grid is copied so children use the same grid as the outer interaction.
        info.setRestrictionGrid(origInfo.getRestrictionGrid());
        // adjust enabled actions
    	int changemask = 0;
    	// The mask is built as a separate value so it can be passed to enableActions.
    	changemask |= 8;
        info.enableActions(changemask);
    	changemask = 0;
        info.disableActions(changemask);
        // take over state 0x8000 from the original info
        if ((origInfo.getMode() & 0x8000) != 0) {
        	// 32768 is the same value as 0x8000, the bit tested just above.
        	info.enableState(32768);
        }
    	return info;
    }

    /**
     * sets the right coordinate, i.e. the maximum x-extension of a table
     * is adjusted (scale of x-axis)
     *
     * @param x the x-coordinate
     * @see Boundary
     */
    protected void internalSetRight(int x) {
        // Sets the right edge of the active box; a value left of the current left edge becomes the
        // new left, e.g. left 100 with x=50 gives left 50 and width 50, while x=400 gives width
        // 300, then the minimum applies.
        BoundingBox thisBbox = boundingBox;
        BoundingBox otherBbox = bboxFolded;
        boolean unfolded = true;
        if (foldable) {
            switch (foldstate) {
                case 1:
                    unfolded = false;
                    thisBbox = bboxFolded;
                    otherBbox = boundingBox;
                    break;
            }
        }

        int [] minsize_exts = minimumsize.extensions;
        int newLeft = Math.min(thisBbox.coordsX[0], x);
        int newWidth = Math.max(Math.max(thisBbox.coordsX[0], x)-newLeft, (unfolded ? minsize_exts[0] : 1));
        
        if (unfolded) {
            double scalex = 1.0;
            if (newWidth != 0 && boundingBox.getWidth() != 0)
                scalex = (double)newWidth / (double)boundingBox.getWidth();
            // adjust system scale range
            internalAdjustCoordinateSystem(scalex, 1.0);
        }
        // Written directly, without events.
        thisBbox.coordsX[0] = newLeft;
        thisBbox.coordsX[1] = newLeft + newWidth;
        
        // The other box follows the new left edge only.
        otherBbox.setLeft(newLeft);
    }
    
    /**
     * sets the bottom coordinate, i.e. the maximum y-extension of a table is
     * adjusted (scale of y-axis)
     *  
     * @param y the y-coordinate
     * @see Boundary
     */
    protected void internalSetBottom(int y) {
        // Vertical counterpart of internalSetRight, with the same clamping and scaling rules.
        BoundingBox thisBbox = boundingBox;
        BoundingBox otherBbox = bboxFolded;
        boolean unfolded = true;
        // use bboxFolded if folded, otherwise boundingBox
        if (foldable) {
            switch (foldstate) {
                case 1:
                    unfolded = false;
                    thisBbox = bboxFolded;
                    otherBbox = boundingBox;
                    break;
            }
        }        
        int [] minsize_exts = minimumsize.extensions;
        int newTop = Math.min(thisBbox.coordsY[0], y);
        int newHeight = Math.max(Math.max(thisBbox.coordsY[0], y)-newTop, (unfolded ? minsize_exts[1] : 1));
        
        if (unfolded) {
            double scaley = 1.0;
            if (newHeight != 0 && boundingBox.getHeight() != 0)
                scaley = (double)newHeight / (double)boundingBox.getHeight();
            // adjust system scale range
            internalAdjustCoordinateSystem(1.0, scaley);
        }
        thisBbox.coordsY[0] = newTop;
        thisBbox.coordsY[1] = newTop + newHeight;
        otherBbox.setTop(newTop);
    }

    /**
     * adjusts systems scale ranges by specified scalings
     */
    protected void internalAdjustCoordinateSystem(double scalex, double scaley) {
        // Requires a MutableCoordinateSystem; keeps each minimum and scales the range, e.g.
        // minimum 0, range 400 and factor 1.5 give 0..600.
        MutableCoordinateSystem coordsystem = (MutableCoordinateSystem)coordSystem;
        double xminhelp = coordsystem.getScaleMinimum(0);
        double yminhelp = coordsystem.getScaleMinimum(1);
        coordsystem.setScaleRange(0, xminhelp, xminhelp + coordsystem.getScaleRange(0) * scalex);
        coordsystem.setScaleRange(1, yminhelp, yminhelp + coordsystem.getScaleRange(1) * scaley);
    }
    
    /**
     * Returns the group stored as info value 2, if it is a CompositeTableGroup; otherwise this
     * group.
     */
    private final CompositeTableGroup resolveInfoGroup() {
        switch (infovalue_identifier) {
            case 2:
                if (infovalue instanceof CompositeTableGroup) {
                    CompositeTableGroup group = (CompositeTableGroup) infovalue;
                    return group;
                }
                break;
        }
        return this;
    }
    
    /**
     * Maps parent coordinates to internal ones: local transform, then the active box's
     * coordinate-system transform, then the given parent transform.
     */
    protected Transform2D internalCreateGroupContextTransform(Transform2D parentTransform) {
    	CoordinateSystem coordSys = internalGetResponsibleCoordSystem();
    	boolean unfolded = true;
        // use bboxFolded if folded, otherwise boundingBox
        Transform2D bbox2groupTrans = null;
        if (foldable) {
            switch (foldstate) {
                case 1:
                    // get transform from internal to parent composites coordinate system
                    bbox2groupTrans = coordSys.getTransform2D
                        (bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    unfolded = false;
                    break;
            }
        }
        if (unfolded) {
        	bbox2groupTrans = coordSys.getTransform2D
                (boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
        }
        // combine local transform, bbox transform and given parent transform
        Transform2D transform_parent_iso2this_iso = Transform2D.combine(transform, bbox2groupTrans);
        Transform2D transf_parent2copmosite = Transform2D.combine(transform_parent_iso2this_iso, parentTransform);
        return transf_parent2copmosite;
    }

    /**
     * Same as the overload without the parent transform.
     */
    protected Transform2D internalCreateGroupContextTransform() {
    	CoordinateSystem coordSys = internalGetResponsibleCoordSystem();
    	boolean unfolded = true;
        // use bboxFolded if folded, otherwise boundingBox
        Transform2D bbox2groupTrans = null;
        if (foldable) {
            switch (foldstate) {
                case 1:
                    // get transform from internal to parent composites coordinate system
                    bbox2groupTrans = coordSys.getTransform2D
                        (bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    unfolded = false;
                    break;
            }
        }
        if (unfolded) {
        	bbox2groupTrans = coordSys.getTransform2D
                (boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
        }
        // combine local transform and bbox transform
        Transform2D transform_parent_iso2this_iso = Transform2D.combine(transform, bbox2groupTrans);
        Transform2D transf_parent2copmosite = transform_parent_iso2this_iso;
        return transf_parent2copmosite;
    }
    
    /**
     * Returns only the inverse of the active box's coordinate-system transform; the local
     * transform is not included.
     */
    protected Transform2D internalCreateGroupContextTransformInverse() {
    	CoordinateSystem coordSys = internalGetResponsibleCoordSystem();
    	boolean unfolded = true;
        // use bboxFolded if folded, otherwise boundingBox
        Transform2D bbox2groupTrans = null;
        if (foldable) {
            switch (foldstate) {
                case 1:
                    bbox2groupTrans = coordSys.getTransform2D_inverse
                        (bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    unfolded = false;
                    break;
            }
        }
        if (unfolded) {
        	bbox2groupTrans = coordSys.getTransform2D_inverse
                (boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
        }
        Transform2D transf_parent2copmosite = bbox2groupTrans;
        return transf_parent2copmosite;
    }

    /**
     * Hook for the coordinate system used by the transform methods; here the group's own.
     */
    protected CoordinateSystem internalGetResponsibleCoordSystem() {
        return coordSystem;
    }

    /**
     * Walks up through enclosing groups to the first CompositeView and returns its active draw
     * flags; -1 is returned when no view is found, and since -1 has all bits set, any nonzero flag
     * test passes.
     */
    final int getDrawflagsFromRoot() {
        // return, indicating illegal state
        int returnvalue = -1;
        CompositeView compview = null;
        BaseCompositeContainer compcontainer = getBaseCompositeContainer();
        while (true) {
            if (compcontainer instanceof CompositeView) {
                compview = (CompositeView)compcontainer;
                returnvalue = compview.getActiveDrawflags();
                break;
            }else if (compcontainer instanceof CompositeGroup) {
                compcontainer = ((CompositeGroup) compcontainer).getBaseCompositeContainer();
            }else {
                break;
            }
        }
        return returnvalue;
    }
    
    /**
     * lays out the fold-state button, determines mapping between fold-state button
     * pixel size and the composite graphics size
     */
    private void drawFoldstateButton(Composite fsbutton_composite, 
            Transform2D transf_parent2copmosite) {
        // Lays the button out so its on-screen size becomes an odd whole number of pixels,
        // recomputing only when the boundary or parent transform changed.
        if (isFoldable()) {
            Boundary boundary = fsbutton_composite.getBoundingBox();
            // A button with zero width or height is not laid out.
            if (boundary.getWidth() == 0 || boundary.getHeight() == 0) return;
            Size fsbuttonsize = getFoldStateButtonSize();
            double originx = coordSystem.getScaleMinimum(0);
            double originy = coordSystem.getScaleMinimum(1);
            // The button's nominal boundary in internal coordinates starts at the scale minimum
            // and has the configured button size.
            Boundary transformBoundary = new Boundary((int)originx, (int)originy,
                    (int)originx+fsbuttonsize.extensions[0], (int)originy+fsbuttonsize.extensions[1]);

            // only recalculate if boundary or transform changed
            if (!Comparison.safeEquals(transformBoundary, lastButtonBoundary) ||
                !Comparison.safeEquals(transf_parent2copmosite, lastButtonTransform)) {
                lastButtonBoundary =
                    new Boundary(transformBoundary);
                lastButtonTransform =
                    transf_parent2copmosite;
                // The cache fields are set before the try, so a failing layout is not retried
                // until the boundary or transform changes; exceptions are swallowed.
                try {
                    Transform2D transf_buttonBB2parent = 
                        new Transform2D(transf_parent2copmosite);
                    // Scaling the matrix diagonal applies the stored button scale factors on top
                    // of the parent transform.
                    transf_buttonBB2parent.getMatrix33D().matrix[0]
                        *= foldstateButtonScaleX;
                    transf_buttonBB2parent.getMatrix33D().matrix[4]
                        *= foldstateButtonScaleY;
                    // transform original boundary to parent's coordinate system
                    CompositeBBoxOperations.transform(transf_buttonBB2parent, transformBoundary);
                    // transform the button size to parent's coordinates
                    int testsizeforx = -1;
                    int testsizefory = -1;
                    double [] coord2dArray= new double[] {
                            fsbuttonsize.extensions[0],
                            fsbuttonsize.extensions[1],
                            0.0, 0.0};
                    // Transforms the size vector and the origin; their difference plus one gives
                    // the pixel size.
                    transf_buttonBB2parent.apply(coord2dArray);
                    testsizeforx = (int)Math.round(coord2dArray[0]-coord2dArray[2])+1;
                    testsizefory = (int)Math.round(coord2dArray[1]-coord2dArray[3])+1;
                    // normalize size, set to next odd size
                    testsizeforx = testsizeforx + (1-(testsizeforx % 2));
                    testsizefory = testsizefory + (1-(testsizefory % 2));
                    // The pixel box starts at the transformed corner and has the odd pixel size.
                    Boundary testboundingBox = new Boundary(transformBoundary.left,
                            transformBoundary.top, transformBoundary.left + (testsizeforx-1), transformBoundary.top + (testsizefory-1));
                    // transform back into the composite's coordinates
                    Transform2D transf_parent2BB = new Transform2D(transf_buttonBB2parent);
                    // Inverting the scaled transform maps the pixel box back into internal
                    // coordinates for the layout call below, which keeps at least one unit per
                    // side.
                    transf_parent2BB.invert();
                    CompositeBBoxOperations.transform(transf_parent2BB, testboundingBox);
                    // layout button
                    fsbutton_composite.layout(testboundingBox.left, testboundingBox.top,
                        testboundingBox.left + Math.max(1, (int)Math.round(testboundingBox.getWidth() * foldstateButtonScaleX)),
                        testboundingBox.top + Math.max(1, (int)Math.round(testboundingBox.getHeight() * foldstateButtonScaleY)));
                }catch (Exception alle) {
                }
            }
        }
    }
    
    // *** PRIVATE CLASSES ***
    
    private class FoldstateButtonListener extends CompositeAdapter {
        /**
         * Any button type other than 1 toggles between state 1 and 2; setFoldState ignores the
         * change when the group is not foldable.
         */
        public void mouseClick(BCMouseEvent event) {
            // toggle the fold state
            if (event.getMouseInfo().getButtonType() != 1) {
                if (getFoldState() == 1) {
                    setFoldState(2);
                }else {
                    setFoldState(1);
                }
            }
        }
    }

    /* used for creating masking info */
    protected String getDrawMaskInfo(int drawmask) {
        // Flag values and their names are paired by position in the two arrays, so both lists must
        // stay in the same order.
        return Debug.getMaskInfo(drawmask,
                new int[] {
                    CompositeView.DRAWFLAG_COMPOSITES_DRAGGED,
                    CompositeView.DRAWFLAG_CONTENT_EDGES,
                    CompositeView.DRAWFLAG_CONTENT_NODES,
                    CompositeView.DRAWFLAG_CONTENT_PORTS,
                    CompositeView.DRAWFLAG_CONTENT_PRIMITIVES,
                    CompositeView.DRAWFLAG_CONTENT_SELECTED_EDGES,
                    CompositeView.DRAWFLAG_CONTENT_SELECTED_NODES,
                    CompositeView.DRAWFLAG_CONTENT_SELECTED_PRIMITIVES,
                    CompositeView.DRAWFLAG_INDICATORS,
                    CompositeView.DRAWFLAG_VIEW_BACKGROUND,
                    CompositeView.DRAWFLAG_VIEW_GRID,
                    CompositeView.DRAWFLAG_VIEW_PRIMITIVES,
                    CompositeView.DRAWFLAG_VIEW_RULER,
                    CompositeView.DRAWFLAG_INTERACTION_CONTEXT },
                new String[] {
                    "CompositeView.DRAWFLAG_COMPOSITES_DRAGGED",
                    "CompositeView.DRAWFLAG_CONTENT_EDGES",
                    "CompositeView.DRAWFLAG_CONTENT_NODES",
                    "CompositeView.DRAWFLAG_CONTENT_PORTS",
                    "CompositeView.DRAWFLAG_CONTENT_PRIMITIVES",
                    "CompositeView.DRAWFLAG_CONTENT_SELECTED_EDGES",
                    "CompositeView.DRAWFLAG_CONTENT_SELECTED_NODES",
                    "CompositeView.DRAWFLAG_CONTENT_SELECTED_PRIMITIVES",
                    "CompositeView.DRAWFLAG_INDICATORS",
                    "CompositeView.DRAWFLAG_VIEW_BACKGROUND",
                    "CompositeView.DRAWFLAG_VIEW_GRID",
                    "CompositeView.DRAWFLAG_VIEW_PRIMITIVES",
                    "CompositeView.DRAWFLAG_VIEW_RULER",
                    "CompositeView.DRAWFLAG_INTERACTION_CONTEXT"
                });
    }

    /**
     * returns true, if given composite is a cell composite of this table group
     * 
     * @param composite, the child composite to test
     * @return true, if a cell composite
     */
    abstract boolean isCellComposite(BaseComposite composite);

}
