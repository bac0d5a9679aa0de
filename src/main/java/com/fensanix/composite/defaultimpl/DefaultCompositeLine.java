package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.event.BaseCompositeEventVetoException;
import com.fensanix.composite.event.CompositeEventMultiplexer;
import com.fensanix.composite.event.CompositeLineEventVetoException;
import com.fensanix.composite.event.CompositeLineListener;
import com.fensanix.composite.event.VetoableCompositeLineListener;
import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.composite.geometry.DefaultGeometryDescriptorItem;
import com.fensanix.composite.geometry.DefaultGeometryItem;
import com.fensanix.composite.geometry.DefaultGeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryConstants;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryItemPool;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.DefaultStyleDescriptorItem;
import com.fensanix.composite.style.DefaultStyleItem;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemApplyException;
import com.fensanix.composite.style.StyleItemInfo;
import com.fensanix.composite.style.StyleItemPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.style.StyleService;
import com.fensanix.composite.style.StyleUtilities;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.MathUtil;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveAttributes;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Polyline2D;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * default implementation of a <code>CompositeLine</code> based
 * on a wrapper for a 2d-primitive including member sign as proxy-wrapped
 * composite object (mainly using default composite label as sign replacement
 * for already existing sign-composite)<br>
 * copying includes a deep hierarchic copy of line and sign
 *
 * @see com.fensanix.composite.CompositeLine
 */
class DefaultCompositeLine
        extends AbstractComposite implements CompositeLine {

    /** the type of the line */
    private int type;

    /** the underlying visual presentation */
    private Polyline2D line;

    /**
     * line-sign as proxy-composite wrapping a composite-object, default is
     * a default-composite label with standard text formatting
     */
    private Composite sign;

    /** boolean flag for sign visibility, default is <code>false</code> */
    private boolean signVisible;

    /** line-sign-placement position, default is 0 */
    private int signPlacement;

    /** line-sign-anchor position, default is 0 */
    private int signAnchor;

    /** internal default listener for composite-line-events */
    private CompositeLineListener compositeLineListener;

    /** internal default vetoable listener for composite-line-events */
    private VetoableCompositeLineListener vetoableCompositeLineListener;

    /** horizontal offset of the sign relative to its reference point */
    private int labelOffsetX;

    /** vertical offset of the sign relative to its reference point */
    private int labelOffsetY;

    /** whether attribute changes of the sign are collected during an attribute transaction */
    boolean collectChangedSignAttributes = false;

    /** collected table-like attribute changes of the sign */
    AttributeSet attributeschanged_sign_tablelike;

    /** collected tree-like attribute changes of the sign */
    AttributeSet attributeschanged_sign_treelike;

    /** stroke used for low-detail rendering */
    transient StrokeFormat lowDetailStroke;

    // CONSTRUCT / COPY
    /**
     * constructs <code>DefaultCompositeLine</code> object with point-coordinates {{0, 0}, {0, 0}},
     * line type 0, line-sign-visibility <code>false</code> and line-sign-content
     * <code>DefaultComposite</code> containing <code>Label2D</code> with default text formatting
     */
    public DefaultCompositeLine() {

        // A parse failure is swallowed, so lowDetailStroke stays null in that case. Every
        // constructor repeats this step.
        try {
            lowDetailStroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, -16777216));
        } catch (StrokeFormatParseException e) {}

        /* initialize */
        type = 0;
        // Two points that both sit at the origin give a zero-length line that still has a start
        // and an end coordinate.
        line = new Polyline2D(new int[]{0, 0}, new int[]{0, 0});
        // The line must be registered as a primitive before the sign is created, because drawing
        // and style application iterate over primitives.
        internalAddPrimitive(line);
        sign = createDefaultSign();
        signVisible = false;
    }

    /**
     * constructs <code>DefaultCompositeLine</code> object with underlying point-coordinates,
     * stroke and markers as given by the parameter <code>line2D</code>, line type 0,
     * line-sign-visibility <code>false</code> and line-sign-content
     * <code>DefaultComposite</code> containing <code>Label2D</code> with default text formatting
     *
     * @param line2D 2D-Primitive <code>Line2D</code> to be wrapped by the composite
     */
    public DefaultCompositeLine(Line2D line2D) {

        try {
            lowDetailStroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, -16777216));
        } catch (StrokeFormatParseException e) {}

        /* initialize */
        type = 0;
        // The Line2D is converted into a Polyline2D through its coordinates. Only the stroke and
        // the two markers are carried over beyond the points.
        Coordinate[] coordinates = line2D.getCoordinates();
        int[] xComponents = new int[coordinates.length];
        int[] yComponents = new int[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            int[] components = coordinates[i].components;
            xComponents[i] = components[0];
            yComponents[i] = components[1];
        }
        line = new Polyline2D(xComponents, yComponents);
        line.setStroke(line2D.getStroke());
        line.setMarkerBegin(line2D.getMarkerBegin());
        line.setMarkerEnd(line2D.getMarkerEnd());
        internalAddPrimitive(line);
        sign = createDefaultSign();
        signVisible = false;
    }

    /**
     * constructs <code>DefaultCompositeLine</code> object as copy of the given
     * <code>Polyline2D</code>, line type 0, line-sign-visibility <code>false</code>
     * and line-sign-content <code>DefaultComposite</code> containing <code>Label2D</code>
     * with default text formatting
     *
     * @param line2D 2D-Primitive <code>Polyline2D</code> to be wrapped by the composite
     */
    public DefaultCompositeLine(Polyline2D line2D) {

        try {
            lowDetailStroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, -16777216));
        } catch (StrokeFormatParseException e) {}

        /* initialize */
        type = 0;
        // The wrapped polyline is a new object built from the argument, not the argument itself.
        line = new Polyline2D(line2D);
        internalAddPrimitive(line);
        sign = createDefaultSign();
        signVisible = false;
    }

    /**
     * deep-hierarchic-copy constructs a new <code>DefaultCompositeLine</code> object
     * as copy of <code>DefaultCompositeLine</code> object as given by the parameter
     * <code>lineToCopy</code>
     *
     * @param lineToCopy CompositeLine-object to be copied
     */
    public DefaultCompositeLine(CompositeLine lineToCopy) {
        // The superclass copies the shared state. The primitives list is then replaced below, so
        // the copy holds only its own line.
        super(lineToCopy, false);

        try {
            lowDetailStroke = FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0, 1, -16777216));
        } catch (StrokeFormatParseException e) {}

        /* copy-construct */
        primitives = new ArrayList<Primitive>(); // after super ctor - before usage
        type = lineToCopy.getType();
        // The casts require lineToCopy to be a DefaultCompositeLine; any other CompositeLine
        // implementation throws a ClassCastException here.
        line = (Polyline2D) ((DefaultCompositeLine) lineToCopy).line.deepCopy();
        internalAddPrimitive(line);
        // the sign-object
        if (((DefaultCompositeLine) lineToCopy).sign instanceof DefaultCompositeLineSignCompositeProxy) {
            // A proxy sign is deep-copied with this line as its new owner. Any other kind of sign
            // is replaced by a fresh default sign.
            sign = ((DefaultCompositeLineSignCompositeProxy)
                    ((DefaultCompositeLine) lineToCopy).sign).deepCopy(this);
        }
        else {
            sign = createDefaultSign();
        }
        // Visibility, placement, anchor and the label offsets are copied as plain values.
        signVisible = lineToCopy.isSignVisible();
        signPlacement = lineToCopy.getSignPlacement();
        signAnchor = lineToCopy.getSignAnchor();
        labelOffsetX = ((DefaultCompositeLine) lineToCopy).labelOffsetX;
        labelOffsetY = ((DefaultCompositeLine) lineToCopy).labelOffsetY;
    }


    // QUERY / CONFIGURATION
    /**
     * gets the line-type
     *
     * @return the linetype as integer
     *
     * @see com.fensanix.composite.CompositeLine#getType
     */
    public int getType() {
        return type;
    }

    /**
     * sets the line-type
     *
     * @param typeValue the line-type as an integer
     *
     * @see com.fensanix.composite.CompositeLine#setType
     */
    public void setType(int typeValue) {

        /* initialize */
        AttributeFactory factory = null;
        // The change collectors exist only while attributable events are raised. When they are
        // null, the apply step changes the value without recording anything.
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applyType(factory, typeValue,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                // The recorded changes are wrapped under "Line" both flat and as a tree. Nothing
                // is wrapped unless both collectors recorded something.
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    /**
     * Changes the type only if it differs. Segment types are recomputed at once, because they
     * derive from the type.
     */
    private final void applyType(AttributeFactory factory, int typeValue,
                           AttributeSet attributeschanged,
                           AttributeSet attributeschanged_tree) {

        // apply type
        if (type != typeValue) {
            type = typeValue;
            // This must follow the assignment, since updateSegmentTypes switches on the new type.
            updateSegmentTypes(); // segment types depend on the line type
            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                    attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Type",
                                                           CompositeAttributes.linetypeToString(typeValue),
                                                           CompositeAttributes.getLineTypeConstraint())));
                    attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Type",
                                                                 CompositeAttributes.linetypeToString(typeValue),
                                                                 CompositeAttributes.getLineTypeConstraint())));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets whether sub-primitive-interaction is allowed<br>
     * (enabling interactions on sub-primitive basis)
     *
     * @return <code>true</code> sub-primitive-interaction allowed,
     *         <code>false</code> sub-primitive-interaction not allowed
     */
    public boolean isEachPointInteractionAllowed() {
        return line.isEachPointInteractionAllowed();
    }

    /**
     * sets whether sub-primitive-interaction is allowed<br>
     * (enabling interactions on sub-primitive basis)
     *
     * @param eachpointinteractionallowed <code>true</code> sub-primitive-interaction allowed,
     *         <code>false</code> sub-primitive-interaction not allowed
     */
    public void setEachPointInteractionAllowed(boolean eachpointinteractionallowed) {
        // just forward the delegate primitive
        line.setEachPointInteractionAllowed(eachpointinteractionallowed);
    }

    /**
     * gets the line-location for the starting-point
     *
     * @return the starting-point-location
     *
     * @see com.fensanix.composite.CompositeLine#getStartingLocation
     */
    public Coordinate getStartingLocation() {
        return line.getStartingCoordinate();
    }

    /**
     * sets the line-location for the starting-point
     *
     * @param location Coordinate-object which holds the location
     *
     * @see com.fensanix.composite.CompositeLine#setStartingLocation
     */
    public void setStartingLocation(Coordinate location) {
        // Null is rejected before any event is fired, so listeners never see a move that cannot
        // happen.
        if (location == null) {
            throw new InvalidArgumentException("given coordinate instance must not be null");
        }

        try {
            // A vetoable listener may throw here. The coordinate is then left unchanged and no
            // post event is fired.
            fireCompositePreMovingEvent();

            // configuration
            line.setStartingCoordinate(location);
            // The sign is placed relative to the line's points, so it is laid out again after
            // every change of geometry.
            internalLayoutSign();

            // reset interaction anchor point for non-each-point interaction
            updateInteractionDescriptor();

            // The post event is fired only after the line, the sign and the interaction descriptor
            // are all updated.
            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }

    /**
     * gets the line-location for the ending-point
     *
     * @return ending-point-location
     *
     * @see com.fensanix.composite.CompositeLine#getEndingLocation
     */
    public Coordinate getEndingLocation() {
        return line.getEndingCoordinate();
    }

    /**
     * sets the line-location for the ending-point
     *
     * @param location the Coordinate-object which holds the location
     *
     * @see com.fensanix.composite.CompositeLine#setEndingLocation
     */
    public void setEndingLocation(Coordinate location) {
        if (location == null) {
            throw new InvalidArgumentException("given coordinate instance must not be null");
        }

        try {
            fireCompositePreMovingEvent();

            // configuration
            line.setEndingCoordinate(location);
            internalLayoutSign();

            // reset interaction anchor point for non-each-point interaction
            updateInteractionDescriptor();

            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }

    /**
     * gets all coordinates of the polyline
     *
     * @return the coordinates as Coordinate-objects
     *
     * @see com.fensanix.composite.CompositeLine#getCoordinates
     */
    public Coordinate[] getCoordinates() {
        return line.getCoordinates();
    }

    /**
     * sets all coordinates of the polyline
     *
     * @param coordinates Coordinates as array to be assigned to the polyline
     *
     * @see com.fensanix.composite.CompositeLine#setCoordinates
     */
    public void setCoordinates(Coordinate[] coordinates) {
        if (coordinates == null) {
            throw new InvalidArgumentException("given coordinate array must not be null");
        }

        // assure non-null elements
        for (int i = 0; i < coordinates.length; i++) {
            // Every element is checked before the pre-moving event, so a single null leaves the
            // line and its listeners untouched.
            if (coordinates[i] == null) {
                throw new InvalidArgumentException("given coordinate instance must not be null");
            }
        }

        try {
            fireCompositePreMovingEvent();

            // configuration
            int oldCoordinateCount = line.getCoordinateCount();
            line.setCoordinates(coordinates);

            // Segment types and the interaction descriptor depend on the number of points. They
            // are rebuilt only when that count changes, not when points merely move.
            if (oldCoordinateCount != line.getCoordinateCount()) {
                    updateSegmentTypes();  // segment types depend on type and count of coordinates
            }
            internalLayoutSign();

            if (oldCoordinateCount != line.getCoordinateCount()) {
                // reset interaction anchor point for non-each-point interaction
                updateInteractionDescriptor();
            }

            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }

    /**
     * moves the line by translating its starting and ending point
     *
     * @param dx_start x-movement for starting point
     * @param dy_start y-movement for starting point
     * @param dx_end   x-movement for ending point
     * @param dy_end   y-movement for ending point
     *
     * @see com.fensanix.composite.CompositeLine#translatePoints
     */
    public void translatePoints(int dx_start, int dy_start,
                                int dx_end, int dy_end) {

        // A call with all deltas 0 is a no-op.
        if (dx_start != 0 || dy_start != 0 || dx_end != 0 || dy_end != 0) {
            try {
                fireCompositePreMovingEvent();

                // configuration
                line.translatePoints(dx_start, dy_start, dx_end, dy_end);
                internalLayoutSign();

                // reset interaction anchor point for non-each-point interaction
                updateInteractionDescriptor();

                fireCompositePostMovingEvent();

            } catch (CompositeLineEventVetoException e) {

                /* vetoed: the change is not performed */
                return;
            }
        }
    }

    /**
     * gets the reference coordinates of the polyline
     *
     * @return the reference coordinates as Coordinate-objects
     *
     * @see com.fensanix.composite.CompositeLine#getReferenceCoordinates
     */
    public Coordinate[] getReferenceCoordinates() {
        return line.getReferenceCoordinates();
    }

    /**
     * sets the reference coordinates of the polyline
     *
     * @param referenceCoordinates Coordinates as array to be assigned to the polyline
     *
     * @see com.fensanix.composite.CompositeLine#setReferenceCoordinates
     */
    public void setReferenceCoordinates(Coordinate[] referenceCoordinates) {
        if (referenceCoordinates == null) {
            throw new InvalidArgumentException("given coordinate array must not be null");
        }

        // check for non-null
        for (int i = 0; i < referenceCoordinates.length; i++) {
            if (referenceCoordinates[i] == null) {
                throw new InvalidArgumentException("given coordinate instance must not be null");
            }
        }

        try {
            fireCompositePreMovingEvent();

            // configuration
            int oldCoordinateCount = 0;
            // The reference coordinates may be null, which counts as zero coordinates for the
            // comparison below.
            Coordinate[] coordinates = line.getReferenceCoordinates();
            if (coordinates != null) {
                oldCoordinateCount = coordinates.length;
            }
            line.setReferenceCoordinates(referenceCoordinates);
            internalLayoutSign();

            // in case of changed coordinate-count reset the interaction descriptor
            int coordinateCount = 0;
            coordinates = line.getReferenceCoordinates();
            if (coordinates != null) {
                coordinateCount = coordinates.length;
            }
            // The interaction descriptor is rebuilt only if the number of reference coordinates
            // changed.
            if (oldCoordinateCount != coordinateCount) {
                updateInteractionDescriptor();
            }

            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }

    /**
     * gets the number of coordinates currently used by the polyline
     *
     * @return the number of coordinates
     *
     * @see com.fensanix.composite.CompositeLine#getCoordinateCount
     */
    public int getCoordinateCount() {
        return line.getCoordinateCount();
    }

    /**
     * gets the coordinate at the given position
     *
     * @param index the index of the coordinate to return
     *
     * @return the coordinate at the given position
     *
     * @see com.fensanix.composite.CompositeLine#getCoordinateAt
     */
    public Coordinate getCoordinateAt(int index) {
        return line.getCoordinateAt(index);
    }

    /**
     * modifies the coordinate at the given position
     *
     * @param index         the index of the coordinate to change
     * @param newcoordinate the coordinate to be set
     *
     * @see com.fensanix.composite.CompositeLine#setCoordinateAt
     */
    public void setCoordinateAt(int index, Coordinate newcoordinate) {
        if (newcoordinate == null) {
            throw new InvalidArgumentException("given coordinate instance must not be null");
        }

        try {
            fireCompositePreMovingEvent();

            // configuration
			line.setCoordinateAt(index, newcoordinate);
            internalLayoutSign();

            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }

    /**
     * appends a new coordinate to the coordinate-array
     * (with identical reference coordinates)
     *
     * @param newcoordinate the coordinate to be appended
     *
     * @see com.fensanix.composite.CompositeLine#addCoordinate
     */
    public void addCoordinate(Coordinate newcoordinate) {
        if (newcoordinate == null) {
            throw new InvalidArgumentException("given coordinate instance must not be null");
        }
        // Appending is an insert at index getCoordinateCount(), which is one past the last point.
        insertCoordinate(getCoordinateCount(), newcoordinate);
    }

    /**
     * inserts a coordinate with identical reference coordinates at the given position
     *
     * @param index the index of the coordinate to be inserted
     * @param newcoordinate the coordinate to be inserted
     *
     * @see com.fensanix.composite.CompositeLine#insertCoordinate
     */
    public void insertCoordinate(int index, Coordinate newcoordinate) {

        // Both segment coordinates of the inserted point are the point itself.
        insertCoordinate(index, newcoordinate, new Coordinate[]{
                                             newcoordinate, newcoordinate});
    }

    /**
     * inserts a coordinate with the given segment coordinates at the given position
     *
     * @param index the index of the coordinate to be inserted
     * @param newcoordinate the coordinate to be inserted
     * @param newsegmentcoordinates the segment coordinates of the inserted coordinate
     *
     * @see com.fensanix.composite.CompositeLine#insertCoordinate
     */
    public void insertCoordinate(int index, Coordinate newcoordinate, Coordinate[] newsegmentcoordinates) {
        if (newcoordinate == null) {
            throw new InvalidArgumentException("given coordinate instance must not be null");
        }

        try {
            fireCompositePreMovingEvent();

            // configuration
            line.insertCoordinate(index, newcoordinate, newsegmentcoordinates);
            // The point count has changed, so the segment types must be rebuilt. For type 3 they
            // need one entry per segment.
            updateSegmentTypes(); // update segment type accordingly
            internalLayoutSign();

            // reset interaction anchor point for non-each-point interaction
            updateInteractionDescriptor();

            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }

    /**
     * removes the coordinate at the given position
     *
     * @param index the index of the coordinate to remove
     *
     * @see com.fensanix.composite.CompositeLine#removeCoordinate
     */
    public void removeCoordinate(int index) {

        try {
            fireCompositePreMovingEvent();

			// The index is passed on unchecked; range handling is left to Polyline2D.
			line.removeCoordinate(index);
			updateSegmentTypes(); // update segment type accordingly
            internalLayoutSign();

            // reset interaction anchor point for non-each-point interaction
            updateInteractionDescriptor();

            fireCompositePostMovingEvent();

        } catch (CompositeLineEventVetoException e) {

            /* vetoed: the change is not performed */
            return;
        }
    }


    /**
     * removes the coordinates from start to end
     *
     * @param start index of the first coordinate to remove
     * @param end   end index of the coordinates to remove
     */
    public void removeCoordinates(int start, int end) {
        // An empty range (start equal to end) fires no events and changes nothing.
        if (start != end) {
            try {
                fireCompositePreMovingEvent();

                line.removeCoordinates(start, end);
                updateSegmentTypes(); 
                internalLayoutSign();
                updateInteractionDescriptor();

                fireCompositePostMovingEvent();
            }
            catch (CompositeLineEventVetoException e) {
                /* ignore */
            }
        }
    }

    /**
     * this method updates the segment types of this line
     * according to the line type<br>
     * for internal use only
     */
    private final void updateSegmentTypes() {
        // Types 0 and 2 clear the segment types and rebuild the descriptor only when some are set.
        // Type 1 always clears them. Type 3 marks every segment with segment type 2. Any other
        // type leaves the segment types alone.
        switch (type) {
            case 0 :
            case 2 :
                // reset types if any are set
                if (line.getSegmentTypes() != null) {
                    line.setSegmentTypes(null);
                    updateInteractionDescriptor();
                    return;
                }
                break;
            case 1 :
                line.setSegmentTypes(null);
                updateInteractionDescriptor();
                return;
            case 3 : {
                // every segment gets segment type 2
                int[] types = new int[line.getCoordinateCount()-1];
                for (int i = 0; i < types.length; i++) {
                    types[i] = 2;
                }
                line.setSegmentTypes(types);
                updateInteractionDescriptor();
                break;
            }
            default :
                break;
        }
    }

    /**
     * gets the state of the CompositeLine
     *
     * @return the state as a CompositeLineState
     * @see com.fensanix.composite.CompositeLine#getState
     */
    public CompositeLineState getState() {
        return new DefaultCompositeLineState(this);
    }

    /**
     * applies the given state to the CompositeLine
     *
     * @see com.fensanix.composite.CompositeLine#applyState
     */
    public void applyState(CompositeLineState compositelinestate)
                           throws StateNotApplicableException {

        boolean fire;
        // Events are fired only if something actually differed from the state.
        if (fire = internalApplyCompositeLineState(compositelinestate)) {
            fireAttributableOnSet_AttributesChanged(null, null);
            fireCompositeChangedEvent();
        }
    }

    protected boolean internalApplyCompositeLineState(CompositeLineState compositelinestate) {

        boolean changed = false;

        // specific-attributes
        if (compositelinestate.getType() != type) {
            // Segment types are recomputed below, as they depend on the type.
            type = compositelinestate.getType();
            changed = true;
        }
        Coordinate[] statecoordinates = compositelinestate.getCoordinates();
        Coordinate[] coordinates = line.getCoordinates();
        boolean coordinateschanged = false;
        // Coordinates are compared first by count and then element by element with equals. The
        // line is rewritten only on a real difference.
        if (statecoordinates.length != coordinates.length) {
            coordinateschanged = true;
        }
        if (!coordinateschanged) {
            for (int i = 0; i < statecoordinates.length; i++) {
                if (!statecoordinates[i].equals(coordinates[i])) {
                    coordinateschanged = true;
                    break;
                }
            }
        }
        if (coordinateschanged) {
            line.setCoordinates(statecoordinates);
            // The descriptor is dropped rather than rebuilt, so it is created again on next use.
            internalDestroyInteractionDescriptor();
            changed = true;
        }
        if (compositelinestate.isEachPointInteractionAllowed()
                != line.isEachPointInteractionAllowed()) {
            line.setEachPointInteractionAllowed(compositelinestate.isEachPointInteractionAllowed());
            changed = true;
        }
        if (compositelinestate.isLabelVisible() != signVisible) {
            signVisible = compositelinestate.isLabelVisible();
            changed = true;
        }
        if (compositelinestate.getLabelPositioning() != getLabelPositioning()) {
            applyLabelPositioning(null, compositelinestate.getLabelPositioning(), null, null);
            changed = true;
        }
        if (!compositelinestate.getLabelSize().equals(getLabelSize())
                || !compositelinestate.getLabelLocation().equals(getLabelLocation())) {
            sign.setSize(compositelinestate.getLabelSize());
            layoutLabel(compositelinestate.getLabelLocation());
            changed = true;
        }
        if (changed) {
            updateSegmentTypes();
            internalLayoutSign();
        }

        return changed;
    }

    /**
     * gets the stroke of the line
     *
     * @return the stroke format of the line
     *
     * @see com.fensanix.composite.CompositeLine#getStroke
     */
    public StrokeFormat getStroke() {
        return line.getStroke();
    }

    /**
     * sets the stroke of the line
     *
     * @param stroke the stroke format to be used
     *
     * @see com.fensanix.composite.CompositeLine#setStroke
     */
    public void setStroke(StrokeFormat stroke) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applyStroke(factory, stroke,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applyStroke(AttributeFactory factory, StrokeFormat stroke,
                             AttributeSet attributeschanged,
                             AttributeSet attributeschanged_tree) {

        // apply stroke
        if (!(line.getStroke().equals(stroke))) {
            line.setStroke(stroke);
            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                    attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Stroke", line.getStroke())));
                    attributeschanged_tree.add(factory.immutableAttribute(
                           factory.newAttribute("Stroke", line.getStroke())));
                    // Only the tree collector gets the additional "StrokeSubSet" breakdown; the
                    // flat set carries just "Stroke".
                    attributeschanged_tree.add(factory.immutableAttribute(
                           factory.newAttribute("StrokeSubSet", PrimitiveAttributes.getStrokeAttributesTree(line.getStroke(), true))));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets the marker at the line-begin
     *
     * @return the marker format at the line-begin
     *
     * @see com.fensanix.composite.CompositeLine#getMarkerBegin
     */
    public MarkerFormat getMarkerBegin() {
        return line.getMarkerBegin();
    }

    /**
     * sets the marker at the line-begin
     *
     * @param markerinfo the marker format to be used
     *
     * @see com.fensanix.composite.CompositeLine#setMarkerBegin
     */
    public void setMarkerBegin(MarkerFormat markerinfo) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applyMarkerBegin(factory, markerinfo,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applyMarkerBegin(AttributeFactory factory, MarkerFormat markerbegin,
                              AttributeSet attributeschanged,
                              AttributeSet attributeschanged_tree) {

        // apply marker-begin
        if (!(line.getMarkerBegin().equals(markerbegin))) {
            line.setMarkerBegin(markerbegin);
            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                    attributeschanged.add(factory.immutableAttribute(
                           factory.newAttribute("MarkerBegin", line.getMarkerBegin())));
                    attributeschanged_tree.add(factory.immutableAttribute(
                           factory.newAttribute("MarkerBegin", line.getMarkerBegin())));
                    // As with the stroke, only the tree variant carries the marker's sub-attribute
                    // set.
                    attributeschanged_tree.add(factory.immutableAttribute(
                           factory.newAttribute("MarkerBeginSubSet", PrimitiveAttributes.getMarkerAttributesTree(line.getMarkerBegin(), true))));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets the marker at the line-end
     *
     * @return the marker format at the line-end
     *
     * @see com.fensanix.composite.CompositeLine#getMarkerEnd
     */
    public MarkerFormat getMarkerEnd() {
        return line.getMarkerEnd();
    }

    /**
     * sets the marker at the line-end
     *
     * @param markerinfo the marker format to be used
     *
     * @see com.fensanix.composite.CompositeLine#setMarkerEnd
     */
    public void setMarkerEnd(MarkerFormat markerinfo) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applyMarkerEnd(factory, markerinfo,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Line", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applyMarkerEnd(AttributeFactory factory, MarkerFormat markerend,
                            AttributeSet attributeschanged,
                            AttributeSet attributeschanged_tree) {

        // apply marker-end
        if (!(line.getMarkerEnd().equals(markerend))) {
            line.setMarkerEnd(markerend);
            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                    attributeschanged.add(factory.immutableAttribute(factory.newAttribute("MarkerEnd", line.getMarkerEnd())));
                    attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("MarkerEnd", line.getMarkerEnd())));
                    attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("MarkerEndSubSet", PrimitiveAttributes.getMarkerAttributesTree(line.getMarkerEnd(), true))));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets the line's label text
     *
     * @return the label text or <code>null</code> if no unique label is available
     *
     * @see com.fensanix.composite.CompositeLine#getLabel
     */
    public String getLabel() {
        if (sign == null) {
            return null;
        }
        // The default sign is recognized by its geometry name. Its label is expected to be the
        // first primitive, so only that primitive is examined.
        if (sign.getGeometryName().equals("CompositeLineSignDefaultGeo")) {
            // extract information directly from own sign
            PrimitiveIterator iterator = sign.getPrimitiveIterator();
            if (iterator.hasNext()) {
                Primitive primitive = iterator.next();
                if (primitive instanceof Label2D) {
                    return ((Label2D) primitive).getText();
               }
            }
        }
        else {
            // composite sign: only used if it contains exactly one label
            Label2D label = null;
            int count = 0;
            PrimitiveIterator iterator = sign.getPrimitiveIterator();
            while (iterator.hasNext()) {
                Primitive primitive;
                if ((primitive = iterator.next()) instanceof Label2D) {
                    label = (Label2D) primitive;
                    count++;
                }
            }
            // just one label available
            if (count == 1 && label != null) {
                return label.getText();
            }
        }
        return null;
    }

    /**
     * sets the line's label text
     *
     * @param labeltext the label's text String
     *
     * @see com.fensanix.composite.CompositeLine#setLabel
     */
    public void setLabel(String labeltext) {
        if (sign == null) {
        }
        if (sign.getGeometryName().equals("CompositeLineSignDefaultGeo")) {
            // set information directly on own sign
            PrimitiveIterator iterator = sign.getPrimitiveIterator();
            if (iterator.hasNext()) {
                Primitive primitive = iterator.next();
                if (primitive instanceof Label2D) {
                    Label2D label = (Label2D) primitive;
                    // After a text change the sign is readjusted, because its size can depend on
                    // the text.
                    label.setText(labeltext);
                    adjustSignToCurrentView();
                }
            }
            return;
        }
        else {
            // composite sign: only used if it contains exactly one label
            Label2D label = null;
            int count = 0;
            PrimitiveIterator iterator = sign.getPrimitiveIterator();
            while (iterator.hasNext()) {
                Primitive primitive;
                if ((primitive = iterator.next()) instanceof Label2D) {
                    label = (Label2D) primitive;
                    count++;
                }
            }
            // just one label available
            if (count == 1 && label != null) {
                label.setText(labeltext);
                adjustSignToCurrentView();
            }
            return;
        }
    }

    /**
     * sets the line's label text using the given view transform and scales
     * for adjusting the sign
     *
     * @param currentviewtransform the current view transform
     * @param currentviewscales    the current view scales
     * @param labeltext            the label's text String
     *
     * @see com.fensanix.composite.CompositeLine#setLabel
     */
    public void setLabel(Transform2D currentviewtransform,
                         ScaleValues currentviewscales,
                         String labeltext) {
        if (sign == null) {
        }
        if (sign.getGeometryName().equals("CompositeLineSignDefaultGeo")) {
            // set information directly on own sign
            PrimitiveIterator iterator = sign.getPrimitiveIterator();
            if (iterator.hasNext()) {
                Primitive primitive = iterator.next();
                if (primitive instanceof Label2D) {
                    Label2D label = (Label2D) primitive;
                    label.setText(labeltext);
                    adjustSignToTransform(currentviewtransform, currentviewscales);
                }
            }
            return;
        }
        else {
            // composite sign: only used if it contains exactly one label
            Label2D label = null;
            int count = 0;
            PrimitiveIterator iterator = sign.getPrimitiveIterator();
            while (iterator.hasNext()) {
                Primitive primitive;
                if ((primitive = iterator.next()) instanceof Label2D) {
                    label = (Label2D) primitive;
                    count++;
                }
            }
            // just one label available
            if (count == 1 && label != null) {
                label.setText(labeltext);
                adjustSignToTransform(currentviewtransform, currentviewscales);
            }
            return;
        }
    }

    /**
     * gets the line-sign-visibility
     *
     * @return <code>true</code> if visible, <code>false</code> if invisible
     *
     * @see com.fensanix.composite.CompositeLine#isSignVisible
     */
    public boolean isSignVisible() {
        return signVisible;
    }

    /**
     * sets the visibility-state of the line-sign
     *
     * @param signvisible <code>true</code> sign visible, <code>false</code> sign invisible
     *
     * @see com.fensanix.composite.CompositeLine#setSignVisible
     */
    public void setSignVisible(boolean signvisible) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applySignVisible(factory, signvisible,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            // adjust and layout the sign in case of visibility-change
            adjustSignToCurrentView();
            // Layout runs only when the visibility really changed, since the collectors stay empty
            // otherwise.
            internalLayoutSign();
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    /**
     * variant of <code>setSignVisible</code> which adjusts the sign
     * using the given view transform and scales
     *
     * @param currentviewtransform the current view transform
     * @param currentviewscale     the current view scales
     * @param signvisible <code>true</code> sign visible, <code>false</code> sign invisible
     */
    public void setLabelVisible(Transform2D currentviewtransform, ScaleValues currentviewscale,
                                boolean signvisible) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applySignVisible(factory, signvisible,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            // adjust and layout the sign in case of visibility-change
            adjustSignToTransform(currentviewtransform, currentviewscale);
            internalLayoutSign();
            try {
                // This variant reports the change under "Label", whereas setSignVisible reports it
                // under "Sign".
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Label", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Label", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applySignVisible(AttributeFactory factory, boolean signvisible,
                                  AttributeSet attributeschanged,
                                  AttributeSet attributeschanged_tree) {

        // apply signvisible
        if (signVisible != signvisible) {
            // Changes and records visibility only when it differs. Adjusting and laying out the
            // sign is left to the callers.
            signVisible = signvisible;
            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                   attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Visible",
                                                                   (signvisible ? Boolean.TRUE : Boolean.FALSE))));
                   attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Visible",
                                                                                   (signvisible ? Boolean.TRUE : Boolean.FALSE))));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets the line-label-positioning combined from line-sign-placement
     * and line-sign-anchor
     *
     * @return labelpositioning (<code>0</code> to <code>9</code>) or
     *         <code>-1</code> in case of an unknown combination
     *
     * @see com.fensanix.composite.CompositeLine#getLabelPositioning
     */
    public int getLabelPositioning() {
        // Combines placement and anchor into one position number. Placement 0 gives 0 for every
        // valid anchor, and so does anchor 0. Any value outside 0..3 gives -1. For example,
        // placement 2 with anchor 3 gives 9.
        switch (signPlacement) {
            case 0:
                switch (signAnchor) {
                    case 0:
                        return 0;
                    case 1:
                        return 0;
                    case 2:
                        return 0;
                    case 3:
                        return 0;
                    default:
                        return -1;
                }
            case 1:
                switch (signAnchor) {
                    case 0:
                        return 0;
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 3;
                    default:
                        return -1;
                }
            case 2:
                switch (signAnchor) {
                    case 0:
                        return 0;
                    case 1:
                        return 8;
                    case 2:
                        return 7;
                    case 3:
                        return 9;
                    default:
                        return -1;
                }
            case 3:
                switch (signAnchor) {
                    case 0:
                        return 0;
                    case 1:
                        return 5;
                    case 2:
                        return 4;
                    case 3:
                        return 6;
                    default:
                        return -1;
                }
            default:
                break;
        }
        // return invalid position
        return -1;
    }

    /**
     * sets the line-label-positioning, which is mapped to a
     * line-sign-placement and line-sign-anchor
     *
     * @param labelpositioning line-label-positioning value
     *
     * @see com.fensanix.composite.CompositeLine#setLabelPositioning
     */
    public void setLabelPositioning(int labelpositioning) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applyLabelPositioning(factory, labelpositioning,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applyLabelPositioning(AttributeFactory factory, int labelpositioning,
                                          AttributeSet attributeschanged,
                                          AttributeSet attributeschanged_tree) {

        // apply
        int[] placementanchor = placementAnchorFor(labelpositioning);
        // The placement is applied before the anchor. Each step may lay out the sign and update
        // the free offset on its own.
        applySignPlacement(factory, placementanchor[0], attributeschanged, attributeschanged_tree);
        applySignAnchor(factory, placementanchor[1], attributeschanged, attributeschanged_tree);
    }

    /**
     * maps a line-label-positioning to line-sign-placement and line-sign-anchor
     *
     * @param labelpositioning the line-label-positioning
     * @return array of sign-placement (index 0) and sign-anchor (index 1)
     */
    private final int[] placementAnchorFor(int labelpositioning) {
        // This is the inverse of getLabelPositioning for the values 1..9. For example, 4 maps to
        // placement 3 with anchor 2. Unknown values keep the array's zero defaults, meaning
        // placement 0 with anchor 0.
        int[] placementanchor = new int[2];
        switch (labelpositioning) {
            case 0:
                placementanchor[0] = 0;
                placementanchor[1] = 0;
                break;
            case 1:
                placementanchor[0] = 1;
                placementanchor[1] = 2;
                break;
            case 2:
                placementanchor[0] = 1;
                placementanchor[1] = 1;
                break;
            case 3:
                placementanchor[0] = 1;
                placementanchor[1] = 3;
                break;
            case 4:
                placementanchor[0] = 3;
                placementanchor[1] = 2;
                break;
            case 5:
                placementanchor[0] = 3;
                placementanchor[1] = 1;
                break;
            case 6:
                placementanchor[0] = 3;
                placementanchor[1] = 3;
                break;
            case 7:
                placementanchor[0] = 2;
                placementanchor[1] = 2;
                break;
            case 8:
                placementanchor[0] = 2;
                placementanchor[1] = 1;
                break;
            case 9:
                placementanchor[0] = 2;
                placementanchor[1] = 3;
                break;
            default:
                break;
        }
        return placementanchor;
    }
    
    /**
     * gets the line-sign-content-object
     *
     * @return the line-sign-content as <code>Composite</code> or <code>null</code>
     *
     * @see com.fensanix.composite.CompositeLine#getSign
     */
    public Composite getSign() {
        return sign;
    }

    /**
     * sets the line-sign-content-object, which is wrapped by a proxy;<br>
     * composite groups are ignored
     *
     * @param composite the line-sign-content
     *
     * @see com.fensanix.composite.CompositeLine#setSign
     */
    public void setSign(Composite composite) {
        // Composite groups are silently rejected, and the current sign stays.
        if(composite instanceof CompositeGroup) return;
        // adopt: build up new object from contents
        if (sign != null) {
            ((DefaultCompositeLineSignCompositeProxy) sign).
                                   unregisterCompositeLineAsAttributableOnSetListener();
        }
        // The given composite is always wrapped in a new proxy that belongs to this line.
        sign = new DefaultCompositeLineSignCompositeProxy(this, composite);
        // a free sign keeps its offset from where the new sign is
        internalUpdateSignFreeOffsets(sign.getLocation());
        // Fire attribute change event, as sign has been replaced
        fireAttributableOnSet_AttributesChanged(null, null);
    }

    /**
     * gets the line-sign-placement position
     *
     * @return the line-sign-placement position
     *
     * @see com.fensanix.composite.CompositeLine#getSignPlacement
     */
    public int getSignPlacement() {
        return signPlacement;
    }

    /**
     * sets the line-sign-placement position
     *
     * @param position the line-sign-placement position
     *
     * @see com.fensanix.composite.CompositeLine#setSignPlacement
     */
    public void setSignPlacement(int position) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applySignPlacement(factory, position,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applySignPlacement(AttributeFactory factory, int position,
                                    AttributeSet attributeschanged,
                                    AttributeSet attributeschanged_tree) {

        // apply signplacement
        if (signPlacement != position) {
            signPlacement = position;

            // for placement 0 keep the current offset of the sign to the reference point of its anchor
            if (position == 0) {
                internalUpdateSignFreeOffsets(sign.getLocation());
            }

            // internal placing of the label
            internalLayoutSign();

            // The flat collector records the change as "Position" and the tree collector as
            // "Positioning".
            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                    attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Position",
                                            CompositeAttributes.compositelineSignPlacement2String(signPlacement),
                                            CompositeAttributes.getCompositeLineSignPlacementConstraint())));
                    attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Positioning",
                                            CompositeAttributes.compositelineSignPlacement2String(signPlacement),
                                            CompositeAttributes.getCompositeLineSignPlacementConstraint())));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets the line-sign-anchor position
     *
     * @return the line-sign-anchor position
     *
     * @see com.fensanix.composite.CompositeLine#getSignAnchor
     */
    public int getSignAnchor() {
        return signAnchor;
    }

    /**
     * sets the line-sign-anchor position
     *
     * @param position the line-sign-anchor position
     *
     * @see com.fensanix.composite.CompositeLine#setSignAnchor
     */
    public void setSignAnchor(int position) {

        /* initialize */
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        AttributeSet attributeschanged_primitives_tablelike = null;
        AttributeSet attributeschanged_primitives_treelike = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();
            attributeschanged_primitives_tablelike = factory.newAttributeSet();
            attributeschanged_primitives_treelike = factory.newAttributeSet();
        }

        // apply
        applySignAnchor(factory, position,
                attributeschanged_primitives_tablelike,
                attributeschanged_primitives_treelike);

        // collect attributeschanged
        if (attributeschanged_primitives_tablelike != null
                && attributeschanged_primitives_tablelike.size() > 0
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            try {
                attributeschanged.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_tablelike))));
                attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(attributeschanged_primitives_treelike))));
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null);
    }

    private final void applySignAnchor(AttributeFactory factory, int position,
                                 AttributeSet attributeschanged,
                                 AttributeSet attributeschanged_tree) {

        // apply signanchor
        if (signAnchor != position) {
            signAnchor = position;

            // for anchor 0 keep the current offset of the sign to the ending point
            if (position == 0) {
                // get info
                Coordinate freeoffsetcoordinate = line.getEndingCoordinate();
                int[] freeoffsetcoorcomponent = freeoffsetcoordinate.components;
                Coordinate currentcoordinate = sign.getLocation();

                // adjust
                labelOffsetX = currentcoordinate.components[0] - freeoffsetcoorcomponent[0];
                labelOffsetY = currentcoordinate.components[1] - freeoffsetcoorcomponent[1];
            }

            // internal placing of the label
            internalLayoutSign();

            if (attributeschanged != null && attributeschanged_tree != null) {
                try {
                    attributeschanged.add(factory.immutableAttribute(factory.newAttribute("LinePosition",
                                            CompositeAttributes.compositelineSignAnchor2String(signAnchor),
                                            CompositeAttributes.getCompositeLineSignAnchorConstraint())));
                    attributeschanged_tree.add(factory.immutableAttribute(factory.newAttribute("LinePosition",
                                            CompositeAttributes.compositelineSignAnchor2String(signAnchor),
                                            CompositeAttributes.getCompositeLineSignAnchorConstraint())));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }
    }

    /**
     * gets the current location of the line-sign
     *
     * @return the current sign location
     *
     * @see com.fensanix.composite.CompositeLine#getLabelLocation
     */
     public Coordinate getLabelLocation() {
        return (sign.getLocation());
    }

    /**
     * gets the current size of the line-sign
     *
     * @return the sign size
     *
     * @see com.fensanix.composite.CompositeLine#getLabelSize
     */
     public Size getLabelSize() {
         return (sign.getSize());
     }

    /**
     * places the line-sign at the given location, keeping its size
     *
     * @param anchorcoordinate the new location of the sign
     *
     * @see com.fensanix.composite.CompositeLine#layoutLabel
     */
    public void layoutLabel(Coordinate anchorcoordinate) {

        int[] anchorcomponents = anchorcoordinate.components;

        // suppress attribute handling while layouting
        boolean updatingattributes = updatingAttributes;
        updatingAttributes = true;
        {
            Boundary bounds = sign.getBoundingBox();
            // The sign is moved to the anchor and keeps its current width and height.
            sign.layout(
                    anchorcomponents[0],
                    anchorcomponents[1],
                    anchorcomponents[0] + bounds.getWidth(),
                    anchorcomponents[1] + bounds.getHeight()
            );
            // save manually adjusted offset
            internalUpdateSignFreeOffsets(anchorcoordinate);
        }
        updatingAttributes = updatingattributes;
    }

    /**
     * updates the sign offsets relative to the reference point of the sign anchor
     * if sign-placement or sign-anchor is 0<br>
     * just for internal usage!
     *
     * @param anchorcoordinate the sign location
     */
    void internalUpdateSignFreeOffsets(Coordinate anchorcoordinate) {

        int[] components = anchorcoordinate.components;

        // save manually adjusted free offset
        if (signPlacement == 0 || signAnchor == 0) {
            Coordinate referencepoint = null;
            switch (signAnchor) {
                case 0 :
                case 3 :
                    referencepoint = line.getEndingCoordinate();
                    break;
                case 1 :
                    referencepoint = line.getStartingCoordinate();
                    break;
                case 2 :
                    referencepoint = midpointCoordinate();
                    break;
                default :
                    break;
            }
            if (referencepoint != null) {
                int[] refcoordinatecomponents = referencepoint.components;
                // Each offset is the sign position minus the reference point. For example, (50,
                // 80) minus (40, 60) gives (10, 20).
                labelOffsetX = components[0] - refcoordinatecomponents[0];
                labelOffsetY = components[1] - refcoordinatecomponents[1];
                return;
            }
            labelOffsetX = 0;
            labelOffsetY = 0;
        }
    }

    private final Coordinate midpointCoordinate() {

        Coordinate midpointCoordinate = null;
        int coordinatecount = line.getCoordinateCount();

        // With an odd count the middle point is used; for example, 5 points give index 2. With an
        // even count the two middle points are averaged; for example, 4 points use indices 1 and
        // 2. The average uses integer division, so x values 10 and 15 give 12.
        if (MathUtil.mod(coordinatecount, 2.0) != 0.0) {
            // odd => take middle coordinate
            Coordinate coordinate = line.getCoordinateAt((coordinatecount-1)/2);
            int[] components = coordinate.components;
            midpointCoordinate = new Coordinate(components[0], components[1]);
        }
        else {
            // even => take middlepoint between middle coordinates
            Coordinate coordinate1 = line.getCoordinateAt((int) Math.floor((coordinatecount-1)/2.0));
            Coordinate coordinate2 = line.getCoordinateAt((int) Math.ceil((coordinatecount-1)/2.0));
            int[] components1 = coordinate1.components;
            int[] components2 = coordinate2.components;
            midpointCoordinate = new Coordinate((components1[0]+components2[0])/2,
                                                (components1[1]+components2[1])/2);
        }

        return midpointCoordinate;
    }

    // OBJECT
    public String toString() {

        StringBuffer description = new StringBuffer(128);
        description.append("DefaultCompositeLine [");
        description.append(Debug.hashcode(this));
        description.append("] ");
        description.append("line=");
        description.append((line == null ? "null" : line.toString()));

        return description.toString();
    }


    // INTERACTIONS
    /**
     * creates the interaction descriptor on basis of the underlying line
     */
    protected InteractionDescriptor internalCreateInteractionDescriptor() {

        InteractionDescriptor interactiondescriptor = null;

        // create on basis of underlying line
        interactiondescriptor = line.getInteractionDescriptor();

        return interactiondescriptor;
    }

    /**
     * recreates the interaction descriptor and informs the parent
     * about the item corresponding to the previously current interaction item
     */
    private void updateInteractionDescriptor() {
        // Without a parent there is no interaction provider to inform, so nothing is rebuilt.
        if(parent == null) return;
        if (internalHasInteractionDescriptor()) {
            CompositeLine currentselected = eventSource();
            InteractionProvider provider = (InteractionProvider) parent;

            // get current (before update) descriptor
            InteractionDescriptor prevdescriptor = getInteractionDescriptor();
            // The previously current item is fetched before the descriptor is destroyed, so that
            // its index in the old descriptor can still be determined.
            InteractionItem previtem = provider.getCurrentInteractionItemFor(currentselected);

            // reset and recreate
            internalDestroyInteractionDescriptor();
            internalCreateInteractionDescriptor();

            // get current (after update) descriptor
            InteractionDescriptor newdescriptor = getInteractionDescriptor();

            if (previtem != null) {
                int previtemindex = prevdescriptor.indexOf(previtem);
                // Selection is carried over by role, not by identity: the first item, the
                // second-last item (the last segment's manipulation handle), or the move item. Any
                // other item is not reselected.
                if (previtemindex == 0){
                    // try to keep selected manipulation-item
                    InteractionItem newitem = newdescriptor.getItem(0);
                    provider.descriptorChanged(currentselected, newdescriptor, newitem);
                }
                else if (previtemindex == (prevdescriptor.itemCount()-2)){
                    // try to keep selected manipulation-item of last line-segment
                    InteractionItem newitem = newdescriptor.getItem(newdescriptor.itemCount()-2);
                    provider.descriptorChanged(currentselected, newdescriptor, newitem);
                }
                else if (previtemindex == prevdescriptor.indexOfMoveItem()) {
                    // try to keep selected move-item
                    provider.descriptorChanged(currentselected, newdescriptor, newdescriptor.getMoveItem());
                }
            }
        }
    }


    /**
     * gets the boundingbox of this composite
     *
     * @return the boundingbox of the underlying line
     *
     * @see com.fensanix.composite.CompositeLine#getBoundingBox
     */
    public Boundary getBoundingBox() {
        return line.getBoundingBox();
    }

    /**
     * adjusts the sign to the current view and layouts it
     *
     * @see com.fensanix.composite.CompositeLine#adjustGeometry
     */
    public void adjustGeometry() {

        adjustSignToCurrentView();
        internalLayoutSign();
    }

    /**
     * adjusts the sign to the given view transform and scales and layouts it
     *
     * @param currentviewtransform the view transform
     * @param currentviewscale     the view scales
     *
     * @see com.fensanix.composite.CompositeLine#adjustGeometry
     */
    public void adjustGeometry(Transform2D currentviewtransform, ScaleValues currentviewscale) {

        adjustSignToTransform(currentviewtransform, currentviewscale);
        internalLayoutSign();
    }

    /**
     * applies the given composite-line geometry (line attributes, coordinates,
     * label and sign items)
     *
     * @param fullfeatured_geometry_descriptor the geometry descriptor to apply
     * @throws GeometryNotSupportedException if the descriptor is null, of a wrong type
     *         or contains an unknown item type
     */
    public void applyGeometry(GeometryDescriptor fullfeatured_geometry_descriptor)
                              throws GeometryNotSupportedException {

        if (fullfeatured_geometry_descriptor == null) {
            throw new GeometryNotSupportedException("the geometry is 'null'");
        }
        // Only descriptor type 1 is accepted for a composite line.
        if (fullfeatured_geometry_descriptor.getType() != 1) {
            throw new GeometryNotSupportedException("the geometry of type "
                    + GeometryUtilities.toStringGeometryDescriptorType(fullfeatured_geometry_descriptor.getType()) + " is "
                    + "not supported by a composite line");
        }

        // top-level-descriptor-attributes
        AttributeSet attributes =
                fullfeatured_geometry_descriptor.getAttributes();
        if (attributes != null) {
            // Type
            Attribute attribute = attributes.get("Type");
            if (attribute != null) {
                type = CompositeAttributes.linetypeToConstant(
                            (String) attribute.getValue());
            }
            // isLabelVisible
            attribute = attributes.get("isLabelVisible");
            // "SignVisible" is read after "isLabelVisible", so it wins when both are present.
            if (attribute != null) {
                signVisible = ((Boolean) attribute.getValue()).booleanValue();
            }
            // SignVisible
            attribute = attributes.get("SignVisible");
            if (attribute != null) {
                signVisible = ((Boolean) attribute.getValue()).booleanValue();
            }
            // LabelPositioning
            attribute = attributes.get("LabelPositioning");
            // "LabelPositioning" sets placement and anchor together. The explicit "SignAnchor" and
            // "SignPlacement" that follow override it when present.
            if (attribute != null) {
                int[] placementanchor = placementAnchorFor(GeometryConstants.
                        compositelineLabelPositioning2Constant(
                                (String) attribute.getValue()));
                signPlacement = placementanchor[0];
                signAnchor = placementanchor[1];
            }
            // SignAnchor
            attribute = attributes.get("SignAnchor");
            if (attribute != null) {
                signAnchor = CompositeAttributes.
                        compositelineSignAnchor2Constant(
                                (String) attribute.getValue());
            }
            // SignPlacement
            attribute = attributes.get("SignPlacement");
            if (attribute != null) {
                signPlacement = CompositeAttributes.
                    compositelineSignPlacement2Constant(
                            (String) attribute.getValue());
            }
        }

        // line
        Iterator li = fullfeatured_geometry_descriptor.iteratorItems();
        // description-item-based
        while (li.hasNext()) {
            GeometryDescriptorItem item = (GeometryDescriptorItem) li.next();
            // Item type 0 carries the line's points. Reference coordinates and segment types are
            // taken only if the item has segment types; otherwise they are cleared.
            if (item.getType() == 0) { // Line-Coordinates
                // get the coordinates
                GeometryItemCoordinates coords = item.getCoordinates();
                int[] xs = coords.getComponentsX();
                int[] ys = coords.getComponentsY();
                Coordinate[] cs = new Coordinate[xs.length];
                // set the coordinates
                for (int i = 0; i < xs.length; i++) {
                    cs[i] = new Coordinate(xs[i], ys[i]);
                }
                line.setCoordinates(cs);
                // reference-coordinates based on given coordinates
                if (coords.hasSegmentTypes()) {
                    xs = coords.getReferenceComponentsX();
                    ys = coords.getReferenceComponentsY();
                    cs = new Coordinate[xs.length];
                    // set the reference coordinates
                    for (int i = 0; i < xs.length; i++) {
                        cs[i] = new Coordinate(xs[i], ys[i]);
                    }
                    line.setReferenceCoordinates(cs);
                    int[] segmentTypes = coords.getSegmentTypes();
                    int[] newSegmentTypes = new int[segmentTypes.length];
                    // set the segment types
                    for (int i = 0; i < segmentTypes.length; i++) {
                        newSegmentTypes[i] = segmentTypes[i];
                    }
                    line.setSegmentTypes(newSegmentTypes);
                }
                else {
                    line.setSegmentTypes(null);
                }
                // The geometry names are stored as info values on the line. applyStyle later
                // matches targeted style items against "GeometryName".
                line.addInfoValue("geometry", item.getItem().getName());
                line.addInfoValue("GeometryName", item.getName());
            }
            else if (item.getType() == 4) { // Label of the default sign
                // recreate the default sign if the current sign is not the default one
                boolean currentSignNull = false;
                if (sign == null) {
                    currentSignNull = true;
                }
                else if (!sign.getName().equals("CompositeLineSignDefaultGeo")) {
                    currentSignNull = true;
                }
                if (currentSignNull) {
                    sign = createDefaultSign();
                }
                if (sign != null) {
                    GeometryItem geometryitem = item.getItem();
                    AttributeSet geometryitem_attributes = geometryitem.getAttributes();
                    // The default sign's first primitive is assumed to be its Label2D.
                    Label2D label = (Label2D) sign.getPrimitiveIterator().next();
                    Attribute labelattribute = null;
                    // Text
                    labelattribute = geometryitem_attributes.get("Text");
                    if (labelattribute != null) {
                        label.setText((String) labelattribute.getValue());
                    }
                    // Editable
                    labelattribute = geometryitem_attributes.get("Editable");
                    if (labelattribute != null) {
                        label.setEditable(((Boolean) labelattribute.getValue()).booleanValue());
                    }
                    // FontUnit
                    labelattribute = geometryitem_attributes.get("FontUnit");
                    if (labelattribute != null) {
                        label.setFontUnit(PrimitiveAttributes.
                                fontUnitToConstant(
                                     (String) labelattribute.getValue()));
                    }
                    // SizeAdjustment
                    labelattribute = geometryitem_attributes.get("SizeAdjustment");
                    if (labelattribute != null) {
                        label.setSizeAdjustmentMode(PrimitiveAttributes.
                                sizeAdjustmentToConstant(
                                     (String) labelattribute.getValue()));
                    }
                    // Clipping
                    labelattribute = geometryitem_attributes.get("Clipping");
                    if (labelattribute != null) {
                        label.enableClipping(((Boolean)
                                         (labelattribute.getValue())).booleanValue());
                    }
                    // LineShortening
                    labelattribute = geometryitem_attributes.get("LineShortening");
                    if (labelattribute != null) {
                        label.enableAutomaticShortening(((Boolean)
                                         (labelattribute.getValue())).booleanValue());
                    }
                    // KeepFirstCharacter
                    labelattribute = geometryitem_attributes.get("KeepFirstCharacter");
                    if (labelattribute != null) {
                        label.enableKeepingFirstCharacter(((Boolean)
                                         (labelattribute.getValue())).booleanValue());
                    }
                    // WordWrap
                    labelattribute = geometryitem_attributes.get("WordWrap");
                    if (labelattribute != null) {
                        label.enableAutomaticWordWrap(((Boolean)
                                         (labelattribute.getValue())).booleanValue());
                    }
                    // FirstWordCharacterWrap
                    labelattribute = geometryitem_attributes.get("FirstWordCharacterWrap");
                    if (labelattribute != null) {
                        label.enableFirstWordCharacterWrap(((Boolean)
                                         (labelattribute.getValue())).booleanValue());
                    }
                }
            }
            else if (item.getType() == 5) { // composite sign
                try {
                    // referenced geometry
                    BaseComposite baseComposite = GeometryService.createElementFromItem(item);
                    // A created element that is not a Composite leaves the current sign in place.
                    // A creation failure falls back to the default sign.
                    if (baseComposite instanceof Composite)
                    	sign = new DefaultCompositeLineSignCompositeProxy(this, (Composite)baseComposite);		
                } catch (GeometryItemCreationException gice) {
                    sign = createDefaultSign();
                }
            }
            else { // unkown-item-type
                // Items that were applied earlier stay applied when an unknown item type aborts
                // the method.
                throw new GeometryNotSupportedException(
                        "Unkown GeometryDescriptorItem type: (" + item.getName() + ")" + item.getType());
            }
        }

        // segment types depend on the line-type
        updateSegmentTypes();

        // set the referenced name and geometry name
        name = fullfeatured_geometry_descriptor.getName();
        geometryname = fullfeatured_geometry_descriptor.getName();

        // adjust sign
        adjustSignToCurrentView();
        internalLayoutSign();
        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(null, null);
        fireCompositeChangedEvent();
    }

    /**
     * applies the given general or specific style descriptor to the line and its sign
     *
     * @param descriptor the style descriptor to apply
     * @throws StyleNotApplicableException if the descriptor is null, of a wrong type
     *         or cannot be applied
     */
    public void applyStyle(StyleDescriptor descriptor) throws StyleNotApplicableException {

        if (descriptor == null) {
            throw new StyleNotApplicableException("the style is 'null'");
        }
        if (descriptor.getType() != 0
                && descriptor.getType() != 2) {
            throw new StyleNotApplicableException("the style <" + descriptor.getName()
                    + "> of type " + StyleUtilities.toStringStyleDescriptorType(descriptor.getType()) + " is "
                    + "not applicable for a composite line");
        }

        // top-level-descriptor-attributes
        AttributeSet descriptorattributes = descriptor.getAttributes();
        if (descriptorattributes != null) {
            Attribute interactionattribute = descriptorattributes.get("isEachPointInteractionAllowed");
            if (interactionattribute != null) {
                line.setEachPointInteractionAllowed(((Boolean) interactionattribute.getValue()).booleanValue());
            }
        }

        // distinguish by description-type
        Iterator ci = descriptor.iteratorItems();
        // A general style (type 0) applies its first item to every primitive. If it has no items,
        // it throws.
        if (descriptor.getType() == 0) { // general style
            if (!ci.hasNext()) {
                throw new StyleNotApplicableException(
                        "the general style descriptor has no style items");
            }
            StyleDescriptorItem styledescItem =
                    (StyleDescriptorItem) ci.next();
            Iterator gci = primitives.iterator();
            while (gci.hasNext()) {
                Primitive gitem = (Primitive) gci.next();
                try {
                    StyleService.applyItemtoPrimitive(gitem, styledescItem.getItem());
                } catch (StyleItemApplyException sprae) {
                    throw new StyleNotApplicableException(sprae.getMessage());
                }
            }
        }
        else {
            // only the first two items are considered if they have no target name
            int signitemcount = 0;
            while (ci.hasNext()) {
                StyleDescriptorItem styledescItem =
                        (StyleDescriptorItem) ci.next();
                String styledesc_targetname = styledescItem.getGeometryItemName();
                if (signitemcount < 2
                        && (styledesc_targetname == null || styledesc_targetname.trim().length() <= 0)) {
                    StyleItem styleitem = styledescItem.getItem();
                    try {
                        // Item type 1 styles the line, 5 styles the default sign's label, and 6
                        // applies a pooled style descriptor, named by "StyleDescriptorName", to
                        // the sign.
                        if (styleitem.getType() == 1) {
                            // the line item
                            StyleService.applyItemtoPrimitive(line, styledescItem.getItem());
                        }
                        else if (styleitem.getType() == 5) { // label
                            // label of the default sign
                            if (sign != null && sign.getGeometryName().equals("CompositeLineSignDefaultGeo")) {
                                Label2D label = (Label2D) sign.getPrimitiveIterator().next();
                                StyleService.applyItemtoPrimitive(label, styledescItem.getItem());
                            }
                        }
                        else if (styleitem.getType() == 6) { // style
                            // apply the referenced style descriptor to the sign
                            AttributeSet styledescAttributeSet = styledescItem.getItem().getAttributes();
                            Attribute stylenameAttribute = styledescAttributeSet.get("StyleDescriptorName");
                            if (stylenameAttribute == null) {
                                // A type 6 item without a name aborts the whole style application.
                                // A name that is not in the pool is ignored.
                                throw new StyleNotApplicableException("StyleDescriptorName not found");
                            }
                            StyleDescriptor styledescref =
                                 StylePool.get((String) stylenameAttribute.getValue());
                            if (styledescref != null) {
                                sign.applyStyle(styledescref);
                            }
                        }
                    } catch (StyleItemApplyException sprae) {
                        throw new StyleNotApplicableException(sprae.getMessage());
                    }
                }
                signitemcount++;
            }
            // The second pass handles only targeted items. A line item applies only if its target
            // equals the line's "GeometryName" info value.
            ci = descriptor.iteratorItems();
            while (ci.hasNext()) {
                StyleDescriptorItem styledescItem =
                        (StyleDescriptorItem) ci.next();
                // target-geometry-item-check
                String styledesc_targetname = styledescItem.getGeometryItemName();
                if (styledesc_targetname != null && styledesc_targetname.trim().length() != 0) {
                    StyleItem styleitem = styledescItem.getItem();
                    try {
                        if (styleitem.getType() == 1) { // line
                            // apply if the target name equals the geometry name of the line
                            String geometryname = (String) line.getInfoValue("GeometryName");
                            if (geometryname != null && geometryname.equals(styledesc_targetname.trim())) {
                                StyleService.applyItemtoPrimitive(line, styledescItem.getItem());
                            }
                        }
                        else if (styleitem.getType() == 5) { // label
                            // label of the default sign
                            if (sign != null && sign.getGeometryName().equals("CompositeLineSignDefaultGeo")) {
                                Label2D label = (Label2D) sign.getPrimitiveIterator().next();
                                StyleService.applyItemtoPrimitive(label, styledescItem.getItem());
                            }
                        }
                        else if (styleitem.getType() == 6) { // style
                            // apply the referenced style descriptor to the sign
                            AttributeSet styledescAttributeSet = styledescItem.getItem().getAttributes();
                            Attribute stylenameAttribute = styledescAttributeSet.get("StyleDescriptorName");
                            if (stylenameAttribute == null) {
                                throw new StyleNotApplicableException("StyleDescriptorName not found");
                            }
                            StyleDescriptor styledescref =
                                 StylePool.get((String) stylenameAttribute.getValue());
                            if (styledescref != null) {
                                sign.applyStyle(styledescref);
                            }
                        }
                    } catch (StyleItemApplyException sprae) {
                        throw new StyleNotApplicableException(sprae.getMessage());
                    }
                }
            }
        }

        // set the style name and adjust the sign
        stylename = descriptor.getName();
        adjustSignToCurrentView();
        internalLayoutSign();
        // fire attributableevent
        fireAttributableOnSet_AttributesChanged(null, null);
        fireCompositeChangedEvent();
    }

    /**
     * returns an iterator over the underlying line primitive
     */
    public PrimitiveIterator getPrimitiveIterator() {

        return (new DefaultCompositeLinePrimitiveIterator(line));
    }

    /**
     * interface for event-listener-registry
     *
     * @see com.fensanix.composite.CompositeLine#addCompositeLineListener
     */
    public void addCompositeLineListener(
            CompositeLineListener compositelinelistener) {

        // registry
        compositeLineListener =
                         CompositeEventMultiplexer.
                         multiplex(compositeLineListener,
                                   compositelinelistener);
        // The multiplexed listener is also assigned to the base field, so base-class events reach
        // the same listeners.
        basecompositeListener = compositeLineListener;
    }

    /**
     * interface for event-listener-removal
     *
     * @see com.fensanix.composite.CompositeLine#removeCompositeLineListener
     */
    public void removeCompositeLineListener(
            CompositeLineListener compositelinelistener) {

        // unregistry
        compositeLineListener =
                                 CompositeEventMultiplexer.
                                 unmultiplex(compositeLineListener, compositelinelistener);
        basecompositeListener = compositeLineListener;
    }

    /**
     * interface for vetoable-event-listener-registry
     *
     * @see com.fensanix.composite.CompositeLine#addVetoableCompositeLineListener
     */
    public void addVetoableCompositeLineListener(
            VetoableCompositeLineListener vetoablecompositelinelistener) {

        // registry
        vetoableCompositeLineListener =
                                         CompositeEventMultiplexer.
                                         multiplex(vetoableCompositeLineListener,
                                                   vetoablecompositelinelistener);
        vbasecompositeListener = vetoableCompositeLineListener;
    }

    /**
     * interface for vetoable-event-listener-removal
     *
     * @see com.fensanix.composite.CompositeLine#removeVetoableCompositeLineListener
     */
    public void removeVetoableCompositeLineListener(
            VetoableCompositeLineListener vetoablecompositelinelistener) {

        // unregistry
        vetoableCompositeLineListener =
                                         CompositeEventMultiplexer.
                                         unmultiplex(vetoableCompositeLineListener, vetoablecompositelinelistener);
        vbasecompositeListener = vetoableCompositeLineListener;
    }


    /**
     * sets info-value and its identifier
     */
    public void setInfoValue(int infovalue_identifier, Object infovalue) {
        // Identifier 2 makes eventSource report the given info value, which must then be a
        // CompositeLine.
        this.infovalue_identifier = infovalue_identifier;
        this.infovalue = infovalue;
    }

    /**
     * adds a primitive to the composite primitive collection
     *
     * @param primitive the primitive to be added to the collection of primitives
     */
    public void addPrimitive(Primitive primitive) {
        super.addPrimitive(primitive);
    }

    /**
     * removes a primitive from the primitive collection of the composite
     * and drops the underlying line
     */
    public void removePrimitive(Primitive primitive) {
        super.removePrimitive(primitive);
        // After removal the line field is null. Many methods dereference it, and only the
        // attribute methods check for null.
        line = null;
    }

    // RENDERING

    /**
     * renders the composite
     */
    public void draw(Renderer renderer, Device device, Transform2D contextTransform) {
        drawComposite(renderer, device, contextTransform);
    }

    /**
     * renders the composite without context transform
     */
    public void draw(Renderer render, Device device,
                     int width, int height, int scaleAccuracy, int strokeAccuracy) {
        drawComposite(render, device, null);
    }

    /**
     * renders the primitives and, if visible, the sign
     */
    public void drawComposite(Renderer renderer, Device device, Transform2D contextTransform) {
        // For SVG output, the line and its sign are wrapped in one group, which is always closed
        // at the end.
        if(device instanceof SVGDevice) {
            final SVGDevice svgDevice = (SVGDevice)device;
            svgDevice.enterGroup("CompositeLine", null);
        }
        Attribute suppressDetailAttribute = renderer.getConfiguration().getAttribute("suppress_details_globally");
        Attribute suppressDetailAttributeSel = renderer.getConfiguration().getAttribute("suppress_details_selection");
        Attribute suppressDetailAttributeAll = renderer.getConfiguration().getAttribute("suppress_details_all_items");
        // Detail suppression applies if it is set globally, for all items, or for the selection
        // while this line is selected.
        boolean suppressDetail = (suppressDetailAttribute != null && ((Boolean)suppressDetailAttribute.getValue()).booleanValue())
                                 || (suppressDetailAttributeSel != null && ((Boolean)suppressDetailAttributeSel.getValue()).booleanValue() && isSelected())
                                 || (suppressDetailAttributeAll != null && ((Boolean)suppressDetailAttributeAll.getValue()).booleanValue());
        for(Iterator it = primitives.iterator(); it.hasNext();) {
            final Primitive primitive = (Primitive)it.next();
            // Under suppression only Label2D primitives are skipped; the line itself is still
            // drawn.
            if(!suppressDetail || !(primitive instanceof Label2D))
                renderer.render(primitive.getRenderingData(contextTransform), device);
        }
        // The sign is drawn after the primitives, so it appears on top of the line.
        if (signVisible && sign != null) {
            // render if valid
            sign.draw(renderer, device, contextTransform);
        }
        if(device instanceof SVGDevice) {
            final SVGDevice svgDevice = (SVGDevice)device;
            svgDevice.leaveGroup();
        }
    }


    /**
     * creates a deep-copy of this composite-line
     *
     * @return a deep-copy of this composite
     *
     * @see com.fensanix.composite.CompositeLine#deepCopy
     */
    public CompositeLine deepCopy() {

        CompositeLine compositelinedeepcopy = new DefaultCompositeLine(this);
        return compositelinedeepcopy;
    }


    /**
     * returns <code>true</code> if this object is manipulable,
     * <code>false</code> otherwise
     *
     * @return <code>true</code> if this object is manipulable,
     *         <code>false</code> otherwise
     */
    public boolean isManipulable() {
        return line.isManipulable();
    }

    /**
     * sets the manipulable-state of this object
     *
     * @param manipulable <code>true</code> if this object is manipulable,
     *         <code>false</code> otherwise
     */
    public void setManipulable(boolean manipulable) {
        line.setManipulable(manipulable);
    }


    /**
     * calculates the coordinates of the line as they would result from
     * the current interaction
     *
     * @param interactioninfo the interaction-info-container
     *
     * @return the calculated coordinates, or the current coordinates if
     *         no interaction item is available
     */
    public Coordinate[] calculateCoordinates(InteractionInfo interactioninfo) {

        Coordinate[] calculatedLocations = null;

        if (parent instanceof InteractionProvider) {
            InteractionProvider iparent =
                    (InteractionProvider) parent;
            InteractionItem item =
                    iparent.getCurrentInteractionItemFor(eventSource());
            if (item != null) {
                // get for movement information
                Coordinate location = interactioninfo.getLocation();
                int[] components = location.components;
                // calculateMove returns an array whose element 0 holds the x values and element 1
                // the y values, index-aligned.
                Object[] calculateds =
                        (Object[]) item.calculateMove(interactioninfo.getContextTransform(),
                                                      components[0], components[1]);
                int[] calculatedsx = (int[]) calculateds[0];
                int[] calculatedsy = (int[]) calculateds[1];
                Coordinate[] modalLocations = new Coordinate[calculatedsx.length];
                for (int i = 0; i < modalLocations.length; i++) {
                    modalLocations[i] = new Coordinate(calculatedsx[i], calculatedsy[i]);
                }
                calculatedLocations = modalLocations;
            }
            else {
                System.err.println("can't calcualte bounding box. reason: no InteractionItem found.");
                // Without a current item, the current coordinates are returned unchanged after the
                // error message.
                calculatedLocations = line.getCoordinates();
            }
        }
        else {
            // unchanged coordinates
            calculatedLocations = line.getCoordinates();
        }

        return calculatedLocations;
    }

    /**
     * determines the action mode for the given interaction item
     *
     * @param item the current interaction item
     *
     * @return <code>0</code> for the first item, <code>1</code> for the
     *         second last item, <code>-1</code> otherwise
     */
    public int getActionMode(InteractionItem item) {
        InteractionDescriptor descriptor = getInteractionDescriptor();
        int index = descriptor.indexOf(item);
        // These indices match the roles kept in updateInteractionDescriptor: 0 is the first item
        // and itemCount-2 is the last segment's handle.
        if (index == 0) {
            return 0;
        }
        else if (index == descriptor.itemCount()-2) {
            return 1;
        }
        else {
            return -1;
        }
    }


    /**
     * gets the interaction item hit by the given interaction info
     *
     * @param calculationInfo the currently available interaction info
     * @return <code>null</code> if no item is hit, otherwise the hit item
     */
    public InteractionItem hits(InteractionInfo calculationInfo) {

        if (!isSelectable()) {
            return null;
        }

        InteractionDescriptor descriptor = getInteractionDescriptor();
        Iterator iter = descriptor.iteratorItems();
        InteractionItem item = null;
        Transform2D contextTransform = calculationInfo.getContextTransform();
        Coordinate locationofinfo = calculationInfo.getLocation();
        int[] locationofinfocomponents = locationofinfo.components;
        while (iter.hasNext()) {
            item = (InteractionItem) iter.next();
            if (item.hits(contextTransform,
                    locationofinfocomponents[0], locationofinfocomponents[1])) {
                return item;
            }
        }
        return null;
    }

    /**
     * selects or deselects this composite depending on whether an
     * interaction item is hit
     *
     * @param calculationInfo the currently available interaction info
     * @return null if not hit, or the hit interaction item
     */
    public InteractionItem select(InteractionInfo calculationInfo) {

        // selectable and selectability not inactive
        if (!isSelectable() || !selectableInternal) {
            // A line that is not selectable is deselected without firing any select events.
            selected = false;
            return null;
        }


        // prepare interaction
        InteractionDescriptor descriptor = getInteractionDescriptor();
        Iterator iter = null;
        InteractionItem hit = null;
        InteractionItem item = null;
        Transform2D contextTransform = calculationInfo.getContextTransform();
        Coordinate locationofinfo = calculationInfo.getLocation();
        int[] locationofinfocomponents = locationofinfo.components;

        boolean previousSelection = selected;

        // check for hit
        hit = null;
        iter = descriptor.iteratorItems();
        while (iter.hasNext()) {
            item = (InteractionItem) iter.next();
            if (item.hits(contextTransform,
                locationofinfocomponents[0], locationofinfocomponents[1])) {
                hit = item;
                break;
            }
        }
        if (hit != null) {
            try {
                // Select events are fired only on a transition. Re-hitting an already selected
                // line fires nothing.
                if (!previousSelection) {
                    //if the composite was not selected before..
                    firePreSelectEvent();
                }
                selected = true;
                internalAdjustSelectionHierarchy();
                if (!previousSelection)
                    firePostSelectEvent();

                return hit;
            } catch (BaseCompositeEventVetoException e) {
                // On a veto, the restore helper decides the resulting selection and the returned
                // item.
                return internalRestoreSelectionStateAfterVeto(descriptor, previousSelection);
            }
        } else {
            //a hit was not accomplished, the composite is not selected, deselect it if necessary
            try {
                if (previousSelection) {
                    firePreSelectEvent();
                }
                selected = false;
                if (previousSelection) {
                    firePostSelectEvent();
                }
                return hit;
            } catch (BaseCompositeEventVetoException e) {
                return internalRestoreSelectionStateAfterVeto(descriptor, previousSelection);
            }
        }
    }

    /**
     * fires the vetoable manipulating (mode 0) or moving event before acting
     *
     * @param interactioninfo the currently available interactioninfo container
     * @param mode the mode of the action
     * @return <code>true</code> if action is permitted,
     * <code>false</code> otherwise
     */
    public boolean preActing(InteractionInfo interactioninfo, int mode) {

        // initialize
        boolean permission = true;
        try {
            // check
            switch (mode) {
                // Mode 0 means manipulation; every other mode is treated as moving.
                case 0 : {
                    fireCompositeManipulatingEvent();
                    break;
                }
                default : {
                    fireCompositeMovingEvent();
                    break;
                }
            }
        } catch (CompositeLineEventVetoException e) {
            // veto handling
            permission = false;
        }
        return permission;
    }

    /**
     * layouts the sign after acting
     *
     * @param interactioninfo the currently available interactioninfo container
     * @param mode the mode of the action
     */
    public void postActing(InteractionInfo interactioninfo, int mode) {
        // layout sign
        internalLayoutSign();
    }

    /**
     * fires the vetoable pre-manipulating (mode 0) or pre-moving event
     * if the composite is manipulable or movable
     *
     * @param interactioninfo the currently available interactioninfo container
     * @param mode the mode of the action
     * @return true if the action is permitted
     */
    public boolean startAction(InteractionInfo interactioninfo, int mode) {

        boolean permission = true;
        try {
            switch (mode) {
                case 0 : {
                    // A line that is not manipulable or not movable refuses without firing any
                    // event.
                    if (isManipulable()) {
                        fireCompositePreManipulatingEvent();
                    }
                    else {
                        permission = false;
                    }
                    break;
                }
                default : {
                    if(isMovable()) {
                        fireCompositePreMovingEvent();
                    } else {
                        permission = false;
                    }
                    break;
                }
            }
        } catch (CompositeLineEventVetoException e) {
            permission = false;
        }

        return permission;
    }

    /**
     * fires the post-manipulating (mode 0) or post-moving event
     *
     * @param interactioninfo the currently available interactioninfo container
     * @param mode the mode of the action
     */
    public void stopAction(InteractionInfo interactioninfo, int mode) {

        switch (mode) {
            case 0 : {
                fireCompositePostManipulatingEvent();
                break;
            }
            default : {
                fireCompositePostMovingEvent();
                break;
            }
        }
    }


    /**
     * gets an attribute by name
     *
     * @param qualifiedName the name of the attribute
     *
     * @return the Attribute object or <code>null</code>
     * if no attribute with the given name could be found
     *
     * @see com.fensanix.generic.attribute.Attributable#getAttribute
     */
	public Attribute getAttribute(String qualifiedName) {

        if (qualifiedName == null) {
            throw new InvalidArgumentException(
                    "can't return attribute. reason: given attribute name must not be null");
        }

        // Callers must use '.' as the path separator. It is converted to ':' internally, so
        // "Sign.Visible" splits into category "Sign" and sub-name "Visible".
        if (qualifiedName.indexOf(":") != -1) {
            throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        }

        Attribute attribute = null;
        String attributeName = qualifiedName;
        qualifiedName = qualifiedName.replace('.', ':');
        String categoryName = "";
        String subName = "";
        boolean mutable = true;
        Object value = null;
        Constraint constraint = null;

        if (qualifiedName.indexOf(':') != -1) {

            // sub-attribute
            categoryName = qualifiedName.substring(0, qualifiedName.indexOf(':'));
            subName = qualifiedName.substring(qualifiedName.indexOf(':') + 1);
        }
        else {

            // primary attributes or sub-category
            categoryName = qualifiedName;
        }

        if (categoryName.equals("Geometry")) {

            if (subName.equals("Geometry")) {

                // primary attribute
                value = getGeometryName();
                mutable = false;
            }
            else {
                // An empty sub-name returns the whole category set. Any other unknown sub-name
                // returns null.
                if (subName.length() == 0) {

                    // if empty: fetch subattributes
                    try {
                        value = geometryAttributes(AttributeFactory.newInstance());
                    } catch (Exception e) {
                    }
                }
                else {
                    return null;
                }
            }
        }
        else if (categoryName.equals("Appearance")) {

            if (subName.equals("Style")) {

                // primary attribute
                value = getStyleName();
                mutable = false;
            }
            else {
                if (subName.length() == 0) {

                    // if empty: fetch subattributes
                    try {
                        value = styleAttributes(AttributeFactory.newInstance());
                    } catch (Exception e) {
                    }
                }
                else {
                    return null;
                }
            }
        }
        else if (categoryName.equals("Line")) {

            // After removePrimitive there is no line, so the "Line" category yields null.
            if (line != null) {
                if (subName.equals("Style")) {

                    StyleItemInfo styleiteminfo =
                            (StyleItemInfo) line.getInfoValue("style");
                    if (styleiteminfo != null) {
                        value = styleiteminfo.toString();
                        mutable = false;
                    }
                }
                else if (subName.equals("Type")) {

                    value = CompositeAttributes.linetypeToString(type);
                    constraint = CompositeAttributes.getLineTypeConstraint();
                }
                else if (subName.equals("Stroke")) {

                    value = line.getStroke();
                }
                else if (subName.equals("MarkerBegin")) {

                    value = line.getMarkerBegin();
                }
                else if (subName.equals("MarkerEnd")) {

                    value = line.getMarkerEnd();
                }
                else {
                    if (subName.length() == 0) {

                        // if empty: fetch subattributes
                        try {
                            value = lineAttributes(false);
                        } catch (Exception e) {
                        }
                    }
                    else {
                        return null;
                    }
                }
            }
        }
        else if (categoryName.equals("Sign")) {

            if (subName.equals("Visible")) {

                value = isSignVisible() ? Boolean.TRUE: Boolean.FALSE;
            }
            else if (subName.equals("Anchor")) {

                value = CompositeAttributes.compositelineSignAnchor2String(signAnchor);
                constraint = CompositeAttributes.getCompositeLineSignAnchorConstraint();
            }
            else if (subName.equals("Placement")) {

                value = CompositeAttributes.compositelineSignPlacement2String(signPlacement);
                constraint = CompositeAttributes.getCompositeLineSignPlacementConstraint();
            }
            else {

                // entire-sign-set/single-sign-attribute
                if (sign != null) {
                    if (subName.length() == 0) {

                        // if empty: fetch subattributes
                        try {
                            value = signAttributes(
                                    AttributeFactory.newInstance(), false);
                        } catch (Exception e) {
                        }
                    }
                    else {

                        // single-sign-attribute via delegation
                        Attribute signAttribute = sign.getAttribute(subName.replace(':', '.'));
                        if (signAttribute != null) {
                            value = signAttribute.getValue();
                            constraint = signAttribute.getConstraint();
                            mutable = signAttribute.isMutable();
                        }
                    }
                }
            }
        }

        // The attribute is built under the caller's dotted name, not the converted one.
        if (value !=null) {
            try {
                attribute = AttributeFactory.newInstance().newAttribute(attributeName, value, constraint);
                attribute.setMutable(mutable);
            } catch (Exception e) {
            }
        }
        return attribute;
	}

    /**
     * sets an attribute
     *
     * @param attribute the attribute to set
     *
     * @see com.fensanix.generic.attribute.Attributable#setAttribute
     */
	public void setAttribute(Attribute attribute)
			throws IllegalValueException, ConstraintViolationException {

        if (attribute == null) {
            throw new InvalidArgumentException(
                    "can't set attribute. reason: given attribute must not be null");
        }
        setAttributeValue(attribute.getName(), attribute.getValue());
	}

    /**
     * gets the value of an attribute
     *
     * @param pathName the name of the attribute
     *
     * @return the value of the attribute object or <code>null</code>
     * if no attribute with the given name could be found
     *
     * @see com.fensanix.generic.attribute.Attributable#getAttributeValue
     */
	public Object getAttributeValue(String pathName) {

        Object returnValue = null;
        Attribute attribute = getAttribute(pathName);
        if (attribute != null) {
            returnValue = attribute.getValue();
        }
        return returnValue;
	}

    /**
     * sets the value of an attribute
     *
     * @param pathName name of the attribute
     *
     * @param value value of the attribute to set
     *
     * @throws com.fensanix.generic.attribute.IllegalValueException illegal values
     *
     * @see com.fensanix.generic.attribute.Attributable#setAttributeValue
     */
	public void setAttributeValue(String pathName, Object value)
			throws IllegalValueException, ConstraintViolationException {

        if (pathName == null) {
            throw new InvalidArgumentException(
                    "can't return attribute. reason: given attribute name must not be null");
        }
        if (pathName.indexOf(":") != -1) {
            throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        }

        String attributeName = pathName;
        String categoryName = pathName;
        String localName = "";
        pathName = pathName.replace('.', ':');

        if (pathName.indexOf(':') != -1) {
            categoryName = pathName.substring(0, pathName.indexOf(':'));
            localName = pathName.substring(pathName.indexOf(':') + 1);
        }

        // A bare category name expects a whole AttributeSet. It is applied through a round trip
        // over all attributes.
        if (isKnownCategoryName(attributeName)) {

            // value refers to embedded AttributeSet
            if (!(value instanceof AttributeSet)) {
                throw new IllegalValueException("Value must be of type AttributeSet when setting a category attribute!");
            }

            AttributeSet set = getAttributes();
            Attribute existingAttribute = AttributeOperations.findByPath(set, pathName);
            if (existingAttribute != null) {
                existingAttribute.setValue(value);
                setAttributes(set);
                return;
            }
        }

        if (categoryName.equals("Geometry")) {
            if (localName.equals("Geometry")) {
                // Geometry and style names are read-only here.
                throw new IllegalValueException(
                        "Attribute \"" + attributeName +
                        "\" is not mutable!");
            }
        }
        else if (categoryName.equals("Appearance")) {
            if (localName.equals("Style")) {
                throw new IllegalValueException(
                        "Attribute \"" + attributeName +
                        "\" is not mutable!");
            }
        }
        else if (categoryName.equals("Line")) {
            if (line != null) {

                if (localName.equals("Type")) {
                    // Setting single values goes through the public setters, so each one fires its
                    // own event.
                    setType(CompositeAttributes.linetypeToConstant((String) value));
                }
                else if (localName.equals("Stroke")) {
                    setStroke((StrokeFormat) value);
                }
                else if (localName.equals("MarkerBegin")) {
                    setMarkerBegin((MarkerFormat) value);
                }
                else if (localName.equals("MarkerEnd")) {
                    setMarkerEnd((MarkerFormat) value);
                }
            }
        }
        else if (categoryName.equals("Sign")) {

            if (localName.equals("Visible")) {
                setSignVisible(((Boolean)value).booleanValue());
            }
            else if (localName.equals("Anchor")) {
                setSignAnchor(CompositeAttributes.compositelineSignAnchor2Constant((String) value));
            }
            else if (localName.equals("Placement")) {
                setSignPlacement(CompositeAttributes.compositelineSignPlacement2Constant((String) value));
            }
            else if (sign != null) {

                if (localName.length() == 0) {
                    sign.setAttributes((AttributeSet) value);
                }
                else {
                    sign.setAttributeValue(localName.replace(':', '.'), value);
                }
            }
        }
    }


	/**
	 * not implemented
	 *
	 * @param pathName local or qualified name
	 * @throws DynamicException always
	 * @see com.fensanix.generic.attribute.Attributable#getAttributeType
	 */
	public AttributeType getAttributeType(String pathName) {

        throw new DynamicException("not yet implemented");
    }

	/**
	 * returns a set of all attributes
	 *
	 * @see com.fensanix.generic.attribute.Attributable#getAttributes
	 */
	public AttributeSet getAttributes() {

        // the factory
        AttributeFactory factory = AttributeFactory.newInstance();

        // set
        AttributeSet attributes = factory.newAttributeSet();

        fillAttributes(attributes, false);

        return attributes;
	}

	/**
	 * sets the attributes of that object
	 *
	 * @param attributes AttributeSet with the attributes to apply
	 *
	 * @see com.fensanix.generic.attribute.Attributable#setAttributes
	 */
	public void setAttributes(AttributeSet attributes) {

        // suppress processing of own attribute-changed-events during the transaction
        updatingAttributes = true;
        // collect attribute changes of the sign
        collectChangedSignAttributes = true;

        // initialize
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();

            // collection-instances used by applyAttributes and attributesChanged
            attributeschanged_sign_tablelike =
                    factory.newAttributeSet();
            attributeschanged_sign_treelike =
                    factory.newAttributeSet();
            // The old-value maps are filled by attributesChanged during the apply step and passed
            // to the final event.
            attribute2oldvalue_primitives_tablelike = new HashMap<String, Object>();
            attribute2oldvalue_primitives_treelike = new HashMap<String, Object>();
        }

        // apply
        applyAttributes(factory, attributes,
                    attributeschanged, attributeschanged_tree, false);

        // process collected sign changes
        if (attributeschanged_sign_tablelike != null
            && attributeschanged_sign_tablelike.size() > 0
            && attributeschanged_sign_treelike != null
            && attributeschanged_sign_treelike.size() > 0) {

            // The sign is laid out once for all collected sign changes.
            internalLayoutSign();

            if (attributeschanged != null) {
                Iterator attribchangediterator =
                        attributeschanged_sign_tablelike.iterator();
                Attribute primitiveattribute = null;
                while (attribchangediterator.hasNext()) {
                    primitiveattribute =
                            (Attribute) attribchangediterator.next();
                    try {
                        attributeschanged.
                                add((Attribute) primitiveattribute.clone());
                    } catch (IllegalAttributeException e) {
                        /* OK */
                    } catch (ConstraintViolationException e) {
                        /* OK */
                    } catch (CloneNotSupportedException e) {
                        /* OK */
                    }
                }
            }
            if (attributeschanged_tree != null) {
                Iterator attribchangediterator =
                        attributeschanged_sign_treelike.iterator();
                Attribute primitiveattribute = null;
                // generate via sub-set
                AttributeSet signAttributeSet = factory.newAttributeSet();
                while (attribchangediterator.hasNext()) {
                    primitiveattribute =
                            (Attribute) attribchangediterator.next();
                    try {
                        signAttributeSet.add((Attribute) primitiveattribute.clone());
                    } catch (IllegalAttributeException e) {
                        /* OK */
                    } catch (ConstraintViolationException e) {
                        /* OK */
                    } catch (CloneNotSupportedException e) {
                        /* OK */
                    }
                }
                try {
                    attributeschanged_tree.
                            add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(
                                    signAttributeSet))));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }

        // to be cleaned
        attributeschanged_sign_tablelike = null;
        attributeschanged_sign_treelike = null;

        // re-enable processing of attribute-changed-events
        collectChangedSignAttributes = false;
        updatingAttributes = false;

        // fire according to change-state
        fireCompositeChangedEvent();
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                                                      attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null,
                                                      attribute2oldvalue_primitives_tablelike,
                                                      attribute2oldvalue_primitives_treelike);
        // The maps are cleared only after the event has been fired with them.
        attribute2oldvalue_primitives_tablelike = null;
        attribute2oldvalue_primitives_treelike = null;
	}

	/**
	 * returns a tree of all attributes
	 *
	 * @see com.fensanix.generic.attribute.Attributable#getAttributesTree
	 */
	public AttributeSet getAttributesTree() {

        AttributeFactory factory = AttributeFactory.newInstance();

        // set
        AttributeSet attributes = factory.newAttributeSet();

        fillAttributes(attributes, true);

        return attributes;
	}

	/**
	 * sets the attributes of that object from an attribute tree
	 *
	 * @param attributesTree AttributeSet with the attributes to apply
	 *
	 * @see com.fensanix.generic.attribute.Attributable#setAttributesTree
	 */
	public void setAttributesTree(AttributeSet attributesTree) {

        // suppress processing of own attribute-changed-events during the transaction
        updatingAttributes = true;
        // collect attribute changes of the sign
        collectChangedSignAttributes = true;

        // initialize
        AttributeFactory factory = null;
        AttributeSet attributeschanged = null;
        AttributeSet attributeschanged_tree = null;
        if (raiseAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributeschanged = factory.newAttributeSet();
            attributeschanged_tree = factory.newAttributeSet();

            // collection-instances used by applyAttributes and attributesChanged
            attributeschanged_sign_tablelike =
                    factory.newAttributeSet();
            attributeschanged_sign_treelike =
                    factory.newAttributeSet();
            attribute2oldvalue_primitives_tablelike = new HashMap<String, Object>();
            attribute2oldvalue_primitives_treelike = new HashMap<String, Object>();
        }

        // apply
        applyAttributes(factory, attributesTree,
                    attributeschanged, attributeschanged_tree, true);

        // process collected sign changes
        if (attributeschanged_sign_tablelike != null
            && attributeschanged_sign_tablelike.size() > 0
            && attributeschanged_sign_treelike != null
            && attributeschanged_sign_treelike.size() > 0) {

            internalLayoutSign();

            if (attributeschanged != null) {
                Iterator attribchangediterator =
                        attributeschanged_sign_tablelike.iterator();
                Attribute primitiveattribute = null;
                while (attribchangediterator.hasNext()) {
                    primitiveattribute =
                            (Attribute) attribchangediterator.next();
                    try {
                        attributeschanged.
                                add((Attribute) primitiveattribute.clone());
                    } catch (IllegalAttributeException e) {
                        /* OK */
                    } catch (ConstraintViolationException e) {
                        /* OK */
                    } catch (CloneNotSupportedException e) {
                        /* OK */
                    }
                }
            }
            if (attributeschanged_tree != null) {
                Iterator attribchangediterator =
                        attributeschanged_sign_treelike.iterator();
                Attribute primitiveattribute = null;
                // generate via sub-set
                AttributeSet signAttributeSet = factory.newAttributeSet();
                while (attribchangediterator.hasNext()) {
                    primitiveattribute =
                            (Attribute) attribchangediterator.next();
                    try {
                        signAttributeSet.add((Attribute) primitiveattribute.clone());
                    } catch (IllegalAttributeException e) {
                        /* OK */
                    } catch (ConstraintViolationException e) {
                        /* OK */
                    } catch (CloneNotSupportedException e) {
                        /* OK */
                    }
                }
                try {
                    attributeschanged_tree.
                            add(factory.immutableAttribute(factory.newAttribute("Sign", factory.immutableAttributeSet(
                                    signAttributeSet))));
                } catch (IllegalAttributeException e) {
                    /* OK */
                } catch (IllegalNameException e) {
                    /* OK */
                } catch (IllegalValueException e) {
                    /* OK */
                } catch (ConstraintViolationException e) {
                    /* OK */
                }
            }
        }

        // to be cleaned
        attributeschanged_sign_tablelike = null;
        attributeschanged_sign_treelike = null;

        // re-enable processing of attribute-changed-events
        collectChangedSignAttributes = false;
        updatingAttributes = false;

        // fire according to change-state
        fireCompositeChangedEvent();
        fireAttributableOnSet_AttributesChanged(attributeschanged != null ? factory.immutableAttributeSet(attributeschanged) : null,
                                                      attributeschanged_tree != null ? factory.immutableAttributeSet(attributeschanged_tree) : null,
                                                      attribute2oldvalue_primitives_tablelike,
                                                      attribute2oldvalue_primitives_treelike);
        attribute2oldvalue_primitives_tablelike = null;
        attribute2oldvalue_primitives_treelike = null;
	}

    /**
     * enables attributable events for this composite and its sign
     */
	public void enableAttributableEvents() {
		super.enableAttributableEvents();

		if (sign != null) {
            // delegation for sign-composite-object which is held as proxy
            ((DefaultCompositeLineSignCompositeProxy) sign).composite.enableAttributableEvents();
		}
	}

    /**
     * disables attributable events for this composite and its sign
     */
	public void disableAttributableEvents() {
		super.disableAttributableEvents();

		if (sign != null) {
            // delegation for sign-composite-object which is held as proxy
            ((DefaultCompositeLineSignCompositeProxy) sign).composite.disableAttributableEvents();
		}
	}

    /**
     * fills the given set with the categories "Geometry", "Appearance",
     * "Line" and "Sign"
     *
     * @param attributes        the set to be filled
     * @param subTreeComposites true if the attribute-tree-structure shall be used
     */
    private final void fillAttributes(AttributeSet attributes, boolean subTreeComposites) {

        AttributeFactory factory = AttributeFactory.newInstance();

        Attribute attribute = null;

        // category "Geometry":
        try {
            attribute = factory.newAttribute("Geometry", geometryAttributes(factory));
            attributes.add(attribute);
        } catch (IllegalAttributeException e) {
            /* OK */
        } catch (IllegalNameException e) {
            /* OK */
        } catch (IllegalValueException e) {
            /* OK */
        } catch (ConstraintViolationException e) {
            /* OK */
        }

        // category "Appearance":
        try {
            attribute = factory.newAttribute("Appearance", styleAttributes(factory));
            attributes.add(attribute);
        } catch (IllegalAttributeException e) {
            /* OK */
        } catch (IllegalNameException e) {
            /* OK */
        } catch (IllegalValueException e) {
            /* OK */
        } catch (ConstraintViolationException e) {
            /* OK */
        }

        // category "Line":
        if (line != null) {
            try {
                attribute = factory.newAttribute("Line", lineAttributes(subTreeComposites));
                attributes.add(attribute);
            } catch (IllegalAttributeException e) {
                /* OK */
            } catch (IllegalNameException e) {
                /* OK */
            } catch (IllegalValueException e) {
                /* OK */
            } catch (ConstraintViolationException e) {
                /* OK */
            }
        }

        // category "Sign":
        try {
            attribute = factory.newAttribute("Sign", signAttributes(factory, subTreeComposites));
            attributes.add(attribute);
        } catch (IllegalAttributeException e) {
            /* OK */
        } catch (IllegalNameException e) {
            /* OK */
        } catch (IllegalValueException e) {
            /* OK */
        } catch (ConstraintViolationException e) {
            /* OK */
        }
    }

    /**
     * retrieve an AttributeSet for category "Sign"
     *
     * @param factory    AttributeFactory to create Attributes with
     * @param subTreeSet if true, the attribute tree of the sign is used,
     *                   otherwise its flat attributes
     */
    private AttributeSet signAttributes(AttributeFactory factory, boolean subTreeSet)
            throws IllegalNameException, IllegalValueException,
            ConstraintViolationException, IllegalAttributeException {

        AttributeSet signAttributes = factory.newAttributeSet();

        // 1. level - "Visible"
        if (signVisible) {
            // Both branches add the same attribute; "Visible" always mirrors signVisible.
            signAttributes.add(factory.newAttribute("Visible",
                    signVisible ? Boolean.TRUE : Boolean.FALSE));
        } else {
            signAttributes.add(factory.newAttribute("Visible",
                    signVisible ? Boolean.TRUE : Boolean.FALSE));
        }
        // 1. level - "Anchor"
        signAttributes.add(factory.newAttribute("Anchor",
                CompositeAttributes.compositelineSignAnchor2String(signAnchor),
                CompositeAttributes.getCompositeLineSignAnchorConstraint()));
        // 1. level - "Placement"
        signAttributes.add(factory.newAttribute("Placement",
                CompositeAttributes.compositelineSignPlacement2String(signPlacement),
                CompositeAttributes.getCompositeLineSignPlacementConstraint()));

        // attributes of the sign itself
        AttributeSet signTypeValues = null;
        if (sign != null) {
            if (subTreeSet) {
                signTypeValues = sign.getAttributesTree();
            } else {
                signTypeValues = sign.getAttributes();
            }

            // iterate through attributes
            Iterator typesitr = signTypeValues.iterator();
            while (typesitr.hasNext()) {
                Attribute typesAttribute = (Attribute) typesitr.next();
                // Attributes are removed from the sign's set while being moved, so each attribute
                // belongs to only one set. The sign's "Geometry" category is dropped.
                typesitr.remove();
                // filter out the Geometry attribute-category
                if (!typesAttribute.getName().equals("Geometry")) {
                    signAttributes.add(typesAttribute);
                }
            }
        }

        return signAttributes;
    }


    /**
     * retrieve an AttributeSet for category "Appearance"
     */
    private AttributeSet styleAttributes(AttributeFactory factory)
			throws IllegalNameException, IllegalValueException,
				   ConstraintViolationException, IllegalAttributeException {

        AttributeSet styleAttributes = factory.newAttributeSet();
        Attribute attribute = null;

        // 1. level - "Style"
        attribute = factory.newAttribute("Style", getStyleName());
        attribute.setMutable(false);
        styleAttributes.add(attribute);

        return styleAttributes;
	}

    /**
     * retrieve an AttributeSet for category "Geometry"
     *
     * @return the geometry attributes
     * @throws IllegalAttributeException
     * @throws IllegalValueException
     * @throws IllegalNameException
     * @throws ConstraintViolationException
     */
    private AttributeSet geometryAttributes(AttributeFactory factory)
			throws IllegalNameException, IllegalValueException,
				   ConstraintViolationException, IllegalAttributeException {

        AttributeSet geometryAttributes = factory.newAttributeSet();
        Attribute attribute = null;

        // 1. level - "Geometry"
        attribute = factory.newAttribute("Geometry", getGeometryName());
        attribute.setMutable(false);
        geometryAttributes.add(attribute);

        return geometryAttributes;
	}

    /**
     * retrieve an AttributeSet for category "Line"
     *
     * @param subTreeComposites true if the "SubSet"-attributes shall be included
     * @return the line attributes
     * @throws IllegalAttributeException
     * @throws IllegalValueException
     * @throws IllegalNameException
     * @throws ConstraintViolationException
     */
    private AttributeSet lineAttributes(boolean subTreeComposites)
			throws IllegalNameException, IllegalValueException,
				   ConstraintViolationException, IllegalAttributeException {

        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet lineAttributes = factory.newAttributeSet();
        Attribute attribute = null;

        // 1. level - "Style":
        StyleItemInfo styleiteminfo = (StyleItemInfo) line.getInfoValue("style");
        if (styleiteminfo != null) {
            attribute = factory.newAttribute("Style", styleiteminfo.toString());
            attribute.setMutable(false);
            lineAttributes.add(attribute);
        }

        // 1. level - "Type"
        lineAttributes.add(factory.newAttribute("Type", CompositeAttributes.linetypeToString(type),
                                    CompositeAttributes.getLineTypeConstraint()));

        // 1. level - "Stroke"
        lineAttributes.add(factory.newAttribute("Stroke", line.getStroke()));
        // "StrokeSubSet" (if subTreeComposites = true)
        if (subTreeComposites) {
            // The sub-sets appear only in the tree form.
            lineAttributes.add(factory.newAttribute("StrokeSubSet", PrimitiveAttributes.getStrokeAttributesTree(line.getStroke(), false)));
        }

        // 1. level - "MarkerBegin"
        lineAttributes.add(factory.newAttribute("MarkerBegin", line.getMarkerBegin()));
        // "MarkerBeginSubSet" (if subTreeComposites = true)
        if (subTreeComposites) {
            lineAttributes.add(factory.newAttribute("MarkerBeginSubSet", PrimitiveAttributes.getMarkerAttributesTree(line.getMarkerBegin(), false)));
        }

        // 1. level - "MarkerEnd"
        lineAttributes.add(factory.newAttribute("MarkerEnd", line.getMarkerEnd()));
        // "MarkerEndSubSet" (if subTreeComposites = true)
        if (subTreeComposites) {
            lineAttributes.add(factory.newAttribute("MarkerEndSubSet", PrimitiveAttributes.getMarkerAttributesTree(line.getMarkerEnd(), false)));
        }

        return lineAttributes;
	}

    /**
     * applies the categories "Line" and "Sign" of the given AttributeSet
     *
     * @param factory              the factory to create attributes with
     * @param values               the attributes to apply
     * @param delta                collector for table-like attribute-changes
     * @param deltatree            collector for tree-like attribute-changes
     * @param applyTreeAttributes  true if the sign attributes shall be applied as tree
     */
    private final void applyAttributes(AttributeFactory factory,
                                 AttributeSet values, AttributeSet delta, AttributeSet deltatree,
                                 boolean applyTreeAttributes) {

        // 1. level - "Line"
        Attribute attribute = null;
        if (line != null) {
            if ((attribute = values.get("Line")) != null) {
                AttributeSet linedelta = null;
                AttributeSet linedeltatree = null;
                if (raiseAttributableEvents()) {
                    linedelta = factory.newAttributeSet();
                    linedeltatree = factory.newAttributeSet();
                }
                AttributeSet typevalues = (AttributeSet) attribute.getValue();
                // 2. level - "Type"
                if ((attribute = typevalues.get("Type")) != null) {
                    int newtype = CompositeAttributes.linetypeToConstant(
                                        (String) attribute.getValue());
                    boolean applyGoToFreeJoint = (getType() != newtype ? true : false);
                    if (applyGoToFreeJoint) {
                        // Switching to type 1 first cuts the line down to its first and last
                        // point. This needs at least one coordinate.
                        if (newtype == 1) {
                            // reduce to starting and ending point
                            Coordinate[] coordinates = line.getCoordinates();
                            Coordinate[] newcoordinates = new Coordinate[2];
                            newcoordinates[0] = coordinates[0]; // starting-point
                            newcoordinates[1] = coordinates[coordinates.length-1]; // ending-point
                            line.setCoordinates(newcoordinates);
                        }
                        applyType(factory, newtype, linedelta, linedeltatree);
                    }
                }
                // 2. level - "Stroke"
                // the subset is only used if the stroke itself was not applied
                boolean stored = false;
                if ((attribute = typevalues.get("Stroke")) != null) {
                    StrokeFormat newstroke = (StrokeFormat) attribute.getValue();
                    // Strokes are compared by canonical description. The sub-set is consulted only
                    // if the full stroke was absent or equal, so a differing full stroke wins.
                    if (!newstroke.getCanonicalDescription().equals(
                            line.getStroke().getCanonicalDescription())) {
                        applyStroke(factory, newstroke, linedelta, linedeltatree);
                        stored = true;
                    }
                }
                if (!stored && (attribute = typevalues.get("StrokeSubSet")) != null) {
                    // construct from subtree
                    StrokeFormat newstroke =
                            PrimitiveAttributes.createStrokeFromAttributesTree(
                            line.getStroke(), (AttributeSet) attribute.getValue());
                    if (newstroke != null) {
                        applyStroke(factory, newstroke, linedelta, linedeltatree);
                    }
                }
                // 2. level - "MarkerBegin"
                stored = false;
                if ((attribute = typevalues.get("MarkerBegin")) != null) {
                    MarkerFormat newmarkerbegin = (MarkerFormat) attribute.getValue();
                    if (!newmarkerbegin.getCanonicalDescription().equals(
                            line.getMarkerBegin().getCanonicalDescription())) {
                        applyMarkerBegin(factory, newmarkerbegin, linedelta, linedeltatree);
                        stored = true;
                    }
                }
                if (!stored && (attribute = typevalues.get("MarkerBeginSubSet")) != null) {
                    // construct from subtree
                    MarkerFormat newmarkerbegin =
                            PrimitiveAttributes.createMarkerFromAttributesTree(
                            line.getMarkerBegin(), (AttributeSet) attribute.getValue());
                    if (newmarkerbegin != null) {
                        applyMarkerBegin(factory, newmarkerbegin, linedelta, linedeltatree);
                    }
                }
                // 2. level - "MarkerEnd"
                stored = false;
                if ((attribute = typevalues.get("MarkerEnd")) != null) {
                    MarkerFormat newmarkerend = (MarkerFormat) attribute.getValue();
                    if (!newmarkerend.getCanonicalDescription().equals(
                            line.getMarkerEnd().getCanonicalDescription())) {
                        applyMarkerEnd(factory, newmarkerend, linedelta, linedeltatree);
                        stored = true;
                    }
                }
                if (!stored && (attribute = typevalues.get("MarkerEndSubSet")) != null) {
                    // construct from subtree
                    MarkerFormat newmarkerend =
                            PrimitiveAttributes.createMarkerFromAttributesTree(
                            line.getMarkerEnd(), (AttributeSet) attribute.getValue());
                    if (newmarkerend != null) {
                        applyMarkerEnd(factory, newmarkerend, linedelta, linedeltatree);
                    }
                }
                // collect line-based delta
                if (linedelta != null && linedelta.size() > 0
                    && linedeltatree != null && linedeltatree.size() > 0) {
                    try {
                        delta.
                                add(factory.newAttribute("Line", factory.immutableAttributeSet(linedelta)));
                        deltatree.
                                add(factory.newAttribute("Line", factory.immutableAttributeSet(linedeltatree)));
                    } catch (IllegalAttributeException e) { /* OK */ } catch (IllegalNameException e) { /* OK */ } catch (IllegalValueException e) { /* OK */ } catch (ConstraintViolationException e) { /* OK */ }
                }
            }
            else {
                /* no Line attributes available for application */
            }
        }

        // 1. level - "Sign"
        AttributeSet signAttributes;
        if ((attribute = values.get("Sign")) != null) {
            signAttributes = (AttributeSet) attribute.getValue();
            AttributeSet signApplicableAttributes = AttributeFactory.newInstance().newAttributeSet();
            Iterator signIterator = signAttributes.iterator();
            while (signIterator.hasNext()) {
                attribute = (Attribute) signIterator.next();

                // 2. level - "Visible"
                if (attribute.getName().equals("Visible")) {
                    // Visibility, anchor and placement are handled by this line. Every other
                    // attribute is passed on to the sign as one batch.
                    applySignVisible(factory, ((Boolean) attribute.getValue()).booleanValue(),
                                        attributeschanged_sign_tablelike,
                                        attributeschanged_sign_treelike);
                    continue;
                }
                // 2. level - "Anchor"
                else if (attribute.getName().equals("Anchor")) {
                    applySignAnchor(factory, CompositeAttributes.compositelineSignAnchor2Constant(
                                    (String) attribute.getValue()),
                                    attributeschanged_sign_tablelike,
                                    attributeschanged_sign_treelike);
                    continue;
                }
                // 2. level - "Placement"
                else if (attribute.getName().equals("Placement")) {
                    applySignPlacement(factory, CompositeAttributes.compositelineSignPlacement2Constant(
                                       (String) attribute.getValue()),
                                       attributeschanged_sign_tablelike,
                                       attributeschanged_sign_treelike);
                    continue;
                }
                // all other attributes are applied to the sign itself
                else {
                    try {
                        signApplicableAttributes.add((Attribute) attribute.clone());
                    } catch (IllegalAttributeException e) {/* OK */} catch (ConstraintViolationException e) {/* OK */}  catch (CloneNotSupportedException e) {/* OK */}
                }
            }

            if (sign != null) {
                if (signApplicableAttributes.size() > 0) {
                    // The tree flag decides whether the sign receives the batch as a tree or as a
                    // flat set.
                    if (applyTreeAttributes) {
                        sign.setAttributesTree(signApplicableAttributes);
                    }
                    else {
                        sign.setAttributes(signApplicableAttributes);
                    }
                }
                // The sign is adjusted only when the line-level sign settings really changed.
                if (attributeschanged_sign_tablelike != null
                        && attributeschanged_sign_tablelike.size() > 0
                        || attributeschanged_sign_treelike != null
                        && attributeschanged_sign_treelike.size() > 0) {
                    // adjust and layout the sign after changes
                    adjustSignToCurrentView();
                    internalLayoutSign();
                }
            }
            else {
                /* no sign available for application */
            }
        }
    }

    /**
     * handles attribute changes of contained primitives and of the sign:
     * keeps style item infos up to date, collects sign changes during
     * attribute transactions and otherwise forwards the changes
     *
     * @param attributableonsetevent the attributable-onset-event to be processed
     */
    public void attributesChanged(AttributableOnSetEvent attributableonsetevent) {

        AttributableOnSet source =
                attributableonsetevent.getAttributableOnSet();

        // initialize
        AttributeFactory factory = AttributeFactory.newInstance();

        if (source instanceof Primitive) {
            Primitive primitive = (Primitive) source;

            StyleItemInfo styleiteminfo = (StyleItemInfo) primitive.getInfoValue("style");
            // For a styled primitive, a value that deviates from its style item is remembered as
            // an override. A value equal to the style item clears the override.
            if (styleiteminfo != null && styleiteminfo.styleitem != null) {
                // remember values deviating from the applied style item
                AttributeSet changedAttributes = attributableonsetevent.getChangedAttributes();
                AttributeSet stored_styleattributes = styleiteminfo.styleitem.getAttributes();

                Attribute strokeAttribute = changedAttributes.get("Stroke");
                Attribute borderAttribute = changedAttributes.get("Border");
                Attribute fillAttribute = changedAttributes.get("Fill");
                Attribute fontAttribute = changedAttributes.get("Font");
                Attribute markerBeginAttribute = changedAttributes.get("MarkerBegin");
                Attribute markerEndAttribute = changedAttributes.get("MarkerEnd");
                Attribute styleAttribute;

                if (strokeAttribute != null) {
                    StrokeFormat changedValue = (StrokeFormat) strokeAttribute.getValue();
                    if ((styleAttribute = stored_styleattributes.get("Stroke")) != null) {
                        StrokeFormat styleValue = (StrokeFormat) styleAttribute.getValue();
                        if (!styleValue.equals(changedValue)) {
                            styleiteminfo.assignedStroke = changedValue;
                        }
                        else {
                            styleiteminfo.assignedStroke = null;
                        }
                    }
                }
                if (borderAttribute != null) {
                    StrokeFormat changedValue = (StrokeFormat) borderAttribute.getValue();
                    if ((styleAttribute = stored_styleattributes.get("Border")) != null) {
                        StrokeFormat styleValue = (StrokeFormat) styleAttribute.getValue();
                        if (!styleValue.equals(changedValue)) {
                            styleiteminfo.assignedBorder = changedValue;
                        }
                        else {
                            styleiteminfo.assignedBorder = null;
                        }
                    }
                }
                if (fillAttribute != null) {
                    PaintFormat changedValue = (PaintFormat) fillAttribute.getValue();
                    if ((styleAttribute = stored_styleattributes.get("Fill")) != null) {
                        PaintFormat styleValue = (PaintFormat) styleAttribute.getValue();
                        if (!styleValue.equals(changedValue)) {
                            styleiteminfo.assignedPaint = changedValue;
                        }
                        else {
                            styleiteminfo.assignedPaint = null;
                        }
                    }
                }
                if (fontAttribute != null) {
                    FontFormat changedValue = (FontFormat) fontAttribute.getValue();
                    if ((styleAttribute = stored_styleattributes.get("Font")) != null) {
                        FontFormat styleValue = (FontFormat) styleAttribute.getValue();
                        if (!styleValue.equals(changedValue)) {
                            styleiteminfo.assignedFont = changedValue;
                        }
                        else {
                            styleiteminfo.assignedFont = null;
                        }
                    }
                }
                if (markerBeginAttribute != null) {
                    MarkerFormat changedValue = (MarkerFormat) markerBeginAttribute.getValue();
                    if ((styleAttribute = stored_styleattributes.get("MarkerBegin")) != null) {
                        MarkerFormat styleValue = (MarkerFormat) styleAttribute.getValue();
                        if (!styleValue.equals(changedValue)) {
                            styleiteminfo.assignedMarkerBegin = changedValue;
                        }
                        else {
                            styleiteminfo.assignedMarkerBegin = null;
                        }
                    }
                }
                if (markerEndAttribute != null) {
                    MarkerFormat changedValue = (MarkerFormat) markerEndAttribute.getValue();
                    if ((styleAttribute = stored_styleattributes.get("MarkerEnd")) != null) {
                        MarkerFormat styleValue = (MarkerFormat) styleAttribute.getValue();
                        if (!styleValue.equals(changedValue)) {
                            styleiteminfo.assignedMarkerEnd = changedValue;
                        }
                        else {
                            styleiteminfo.assignedMarkerEnd = null;
                        }
                    }
                }
            }
        }

        // collect sign changes during setAttributes / setAttributesTree
        if (collectChangedSignAttributes
                && sign != null && attributeschanged_sign_tablelike != null
                && attributeschanged_sign_treelike != null) {

            // flat
            AttributeSet primitivechangedAttributes =
                    attributableonsetevent.getChangedAttributes();
            Iterator primitivechangedattributesIterator =
                    primitivechangedAttributes.iterator();
            while (primitivechangedattributesIterator.hasNext()) {
                Attribute primitiveattribute =
                        (Attribute) primitivechangedattributesIterator.next();
                try {
                    attributeschanged_sign_tablelike.add((Attribute) primitiveattribute.clone());
                } catch (IllegalAttributeException e) { /* OK */
                } catch (ConstraintViolationException e) { /* OK */
                } catch (CloneNotSupportedException e) { /* OK */ }
            }
            if (attributableonsetevent.hasOldValues()) {
                Iterator namesIterator = attributableonsetevent.iteratorOldValues();
                while (namesIterator.hasNext()) {
                    String name = (String) namesIterator.next();
                    attribute2oldvalue_primitives_tablelike.put(name, attributableonsetevent.getOldValue(name));
                }
            }

            // tree
            AttributeSet primitivechangedAttributesTree =
                    attributableonsetevent.getChangedAttributesTree();
            Iterator primitivechangedattributesTreeIterator =
                    primitivechangedAttributesTree.iterator();
            while (primitivechangedattributesTreeIterator.hasNext()) {
                Attribute primitiveattribute =
                        (Attribute) primitivechangedattributesTreeIterator.next();
                try {
                    attributeschanged_sign_treelike.add((Attribute) primitiveattribute.clone());
                } catch (IllegalAttributeException e) { /* OK */
                } catch (ConstraintViolationException e) { /* OK */
                } catch (CloneNotSupportedException e) { /* OK */ }
            }
            if (attributableonsetevent.hasOldValuesTree()) {
                Iterator namesIterator = attributableonsetevent.iteratorOldValuesTree();
                while (namesIterator.hasNext()) {
                    String name = (String) namesIterator.next();
                    // Tree old values get the prefix "Sign:", matching their nesting under "Sign".
                    attribute2oldvalue_primitives_treelike.put("Sign:"+name, attributableonsetevent.getOldValueTree(name));
                }
            }
        }

        // forward changes if not inside an attribute transaction
        if (!updatingAttributes && doAttributableEvents) {

            if (source == sign) {
                // adjust and layout the sign after changes
                adjustSignToCurrentView();
                internalLayoutSign();
            }

            fireCompositeChangedEvent();

            // initialize
            AttributeSet compositeattributes = factory.newAttributeSet();
            AttributeSet compositeattributestree = factory.newAttributeSet();
            Map<String, Object> oldvalues = new HashMap<String, Object>();
            Map<String, Object> oldvalues_tree = new HashMap<String, Object>();

            // changes of the sign are forwarded
            if (source == sign) {
                AttributeSet signAttributes =
                        factory.newAttributeSet();

                AttributeSet primitivechangedAttributes =
                        attributableonsetevent.getChangedAttributes();
                if (primitivechangedAttributes != null) {
                    Iterator primitivechangedattributesIterator =
                            primitivechangedAttributes.iterator();
                    Attribute primitiveattribute = null;
                    while (primitivechangedattributesIterator.hasNext()) {
                        primitiveattribute = (Attribute) primitivechangedattributesIterator.next();
                        try {
                            compositeattributes.add((Attribute) primitiveattribute.clone());
                        } catch (IllegalAttributeException e) { /* OK */
                        } catch (ConstraintViolationException e) { /* OK */
                        } catch (CloneNotSupportedException e) { /* OK */ }
                    }
                }
                if (attributableonsetevent.hasOldValues()) {
                    Iterator namesIterator = attributableonsetevent.iteratorOldValues();
                    while (namesIterator.hasNext()) {
                        String name = (String) namesIterator.next();
                        oldvalues.put(name, attributableonsetevent.getOldValue(name));
                    }
                }
                primitivechangedAttributes =
                        attributableonsetevent.getChangedAttributesTree();
                if (primitivechangedAttributes != null) {
                    Iterator primitivechangedattributesIterator =
                            primitivechangedAttributes.iterator();
                    Attribute primitiveattribute = null;
                    while (primitivechangedattributesIterator.hasNext()) {
                        primitiveattribute = (Attribute) primitivechangedattributesIterator.next();
                        try {
                            signAttributes.add((Attribute) primitiveattribute.clone());
                        } catch (IllegalAttributeException e) { /* OK */
                        } catch (ConstraintViolationException e) { /* OK */
                        } catch (CloneNotSupportedException e) { /* OK */ }
                    }
                }
                if (attributableonsetevent.hasOldValuesTree()) {
                    Iterator namesIterator = attributableonsetevent.iteratorOldValuesTree();
                    while (namesIterator.hasNext()) {
                        String name = (String) namesIterator.next();
                        oldvalues_tree.put("Sign:"+name, attributableonsetevent.getOldValueTree(name));
                    }
                }
                // An empty tree set produces no "Sign" wrapper attribute.
                if (signAttributes.size() > 0) {
                    try {
                        compositeattributestree.add(factory.immutableAttribute(factory.
                                newAttribute("Sign", factory.immutableAttributeSet(signAttributes))));
                    } catch (IllegalAttributeException e) { /* OK */
                    } catch (ConstraintViolationException e) { /* OK */
                    } catch (IllegalNameException e) { /* OK */
                    } catch (IllegalValueException e) { /* OK */ }
                }
            }
            fireAttributableOnSet_AttributesChanged(compositeattributes, compositeattributestree, oldvalues, oldvalues_tree);
        }
    }

    /**
     * fires an attributable-onset-event without old values
     */
    void fireAttributableOnSet_AttributesChanged(AttributeSet attributeschanged,
                                                 AttributeSet attributeschanged_tree) {

        fireAttributableOnSet_AttributesChanged(attributeschanged,
                                                attributeschanged_tree,
                                                null, null);
    }

    /**
     * fires an attributable-onset-event
     */
    void fireAttributableOnSet_AttributesChanged(AttributeSet attributeschanged,
                                                 AttributeSet attributeschanged_tree,
                                                 Map<String, Object> oldvalues,
                                                 Map<String, Object> oldvalues_tree) {

        // don't fire if disabled or nothing changed
        if (!raiseAttributableEvents()
            || (attributeschanged != null && attributeschanged.size() == 0)
            || (attributeschanged != null && attributeschanged_tree.size() == 0))
        {
            return;
        }

        // initialize
        AttributableOnSetEvent aose = null;

        // create event only on demand
        if (eventmediator != null || attributableOnSetListener != null) {
            // The event is created only if someone listens, so with no listeners nothing is
            // allocated.
            aose = new AttributableOnSetEvent(2,
                        eventSource(), attributeschanged, attributeschanged_tree,
                        oldvalues, oldvalues_tree);
        }

        if (attributableOnSetListener != null) {
            attributableOnSetListener.attributesChanged(aose);
        }
        if (eventmediator != null) {
            eventmediator.attributesChanged(aose);
        }
    }

    // FIRING EVENTS

    /**
     * fires the composite-line changed-event
     */
    protected void fireCompositeChangedEvent() {
        if(areEventsEnabled(1024)) {
            LineChangedEvent changed = null;
            // create event only on demand
            if (eventmediator != null || compositeLineListener != null) {
                changed = new LineChangedEvent(eventSource());
            }
            if (compositeLineListener != null) {
                compositeLineListener.compositeChanged(changed);
            }
            if (eventmediator != null) {
                eventmediator.compositeChanged(changed);
            }
        }
    }

    /**
     * fires the vetoable composite-line pre-manipulating-event
     */
    protected void fireCompositePreManipulatingEvent()
            throws CompositeLineEventVetoException {

        if(areEventsEnabled(2048)) {
          LineManipulationEvent manipulation = null;
          // create event only on demand
          if (vetoableCompositeLineListener != null ||
                  veventmediator != null ||
                  compositeLineListener != null ||
                  eventmediator != null) {
              manipulation = new LineManipulationEvent(eventSource());
          }

          // veto-listeners
          if (vetoableCompositeLineListener != null) {
              vetoableCompositeLineListener.vetoableCompositePreManipulating(manipulation);
          }
          if (veventmediator != null) {
              veventmediator.vetoableCompositePreManipulating(manipulation);
          }

          // then the others
          if (compositeLineListener != null) {
              compositeLineListener.compositePreManipulating(manipulation);
          }
          if (eventmediator != null) {
              eventmediator.compositePreManipulating(manipulation);
          }
        }
    }

    /**
     * fires the vetoable composite-line manipulating-event
     */
    protected void fireCompositeManipulatingEvent()
            throws CompositeLineEventVetoException {

        if(areEventsEnabled(2048)) {
            LineManipulationEvent manipulation = null;
            // create event only on demand
            if (vetoableCompositeLineListener != null ||
                    veventmediator != null ||
                    compositeLineListener != null ||
                    eventmediator != null) {
                manipulation = new LineManipulationEvent(eventSource());
            }

            // veto-listeners
            if (vetoableCompositeLineListener != null) {
                vetoableCompositeLineListener.vetoableCompositeManipulating(manipulation);
            }
            if (veventmediator != null) {
                veventmediator.vetoableCompositeManipulating(manipulation);
            }

            // then the others
            if (compositeLineListener != null) {
                compositeLineListener.compositeManipulating(manipulation);
            }
            if (eventmediator != null) {
                eventmediator.compositeManipulating(manipulation);
            }
        }
    }

    /**
     * fires the composite-line post-manipulating-event
     */
    protected void fireCompositePostManipulatingEvent() {
        if(areEventsEnabled(2048)) {
            LineManipulationEvent manipulation = null;
            // create event only on demand
            if (eventmediator != null || compositeLineListener != null) {
                manipulation = new LineManipulationEvent(eventSource());
            }

            if (compositeLineListener != null) {
                compositeLineListener.compositePostManipulating(manipulation);
            }
            if (eventmediator != null) {
                eventmediator.compositePostManipulating(manipulation);
            }
        }
    }

    /**
     * fires the vetoable composite-line pre-moving-event
     */
    protected void fireCompositePreMovingEvent()
            throws CompositeLineEventVetoException {
        if(areEventsEnabled(4096)) {
            LineMoveEvent move = null;
            // create event only on demand
            if (vetoableCompositeLineListener != null ||
                    veventmediator != null ||
                    compositeLineListener != null ||
                    eventmediator != null) {
                move = new LineMoveEvent(eventSource());
            }

            // veto-listeners
            if (vetoableCompositeLineListener != null) {
                vetoableCompositeLineListener.vetoableCompositePreMoving(move);
            }
            if (veventmediator != null) {
                veventmediator.vetoableCompositePreMoving(move);
            }

            // then the others
            if (compositeLineListener != null) {
                compositeLineListener.compositePreMoving(move);
            }
            if (eventmediator != null) {
                eventmediator.compositePreMoving(move);
            }
        }
    }

    /**
     * fires the vetoable composite-line moving-event
     */
    protected void fireCompositeMovingEvent()
            throws CompositeLineEventVetoException {

        if(areEventsEnabled(4096)) {
            LineMoveEvent move = null;
            // create event only on demand
            if (vetoableCompositeLineListener != null ||
                    veventmediator != null ||
                    compositeLineListener != null ||
                    eventmediator != null) {
                move = new LineMoveEvent(eventSource());
            }

            // veto-listeners
            if (vetoableCompositeLineListener != null) {
                vetoableCompositeLineListener.vetoableCompositeMoving(move);
            }
            if (veventmediator != null) {
                veventmediator.vetoableCompositeMoving(move);
            }

            // then the others
            if (compositeLineListener != null) {
                compositeLineListener.compositeMoving(move);
            }
            if (eventmediator != null) {
                eventmediator.compositeMoving(move);
            }
        }
    }

    /**
     * fires the composite-line post-moving-event
     */
    protected void fireCompositePostMovingEvent() {

        if(areEventsEnabled(4096)) {
            LineMoveEvent move = null;
            // create event only on demand
            if (eventmediator != null || compositeLineListener != null) {
                move = new LineMoveEvent(eventSource());
            }

            if (compositeLineListener != null) {
                compositeLineListener.compositePostMoving(move);
            }
            if (eventmediator != null) {
                eventmediator.compositePostMoving(move);
            }
        }
    }

    // OTHERS

    /**
     * determines the source object of events: the info value for
     * info value identifier 2, otherwise this composite
     *
     * @return the source-object of events
     */
    private final CompositeLine eventSource() {

        CompositeLine source = null;

        // Identifier 2 reports the info value as the event source, for example when this line acts
        // for another line. Otherwise the source is this line.
        switch (infovalue_identifier) {
            case 2 : {
                source = (CompositeLine) infovalue;
                break;
            }
            default : {
                source = this;
            }
        }

        return source;
    }

    /**
     * places the sign according to its placement and anchor
     */
    final void internalLayoutSign() {

        // free placement: the sign keeps its offset to the reference point of its anchor
        if ((signPlacement == 0 || signAnchor == 0) && line.getCoordinateCount() > 1) {
            Coordinate reference = signAnchor == 1 ? line.getStartingCoordinate()
                    : signAnchor == 2 ? midpointCoordinate() : line.getEndingCoordinate();
            layoutLabel(new Coordinate(reference.components[0] + labelOffsetX, reference.components[1] + labelOffsetY));
            return;
        }
        DefaultCompositeLineSignPlacement.place(this);
    }

    /**
     * adjusts the visible sign to the current view
     */
    private final void adjustSignToCurrentView() {

        // An invisible sign is not adjusted. It is adjusted when it becomes visible.
        if (signVisible && sign != null) {
            Object[] viewCircumstances = signViewTransforms();
            Transform2D viewtransform = (Transform2D) viewCircumstances[0];
            ScaleValues viewscale = (ScaleValues) viewCircumstances[1];
            sign.adjustGeometry(viewtransform, viewscale);
        }
    }

    /**
     * adjusts the visible sign to the given view transform and scales
     */
    private final void adjustSignToTransform(Transform2D viewtransform, ScaleValues viewscale) {

        if (signVisible && sign != null) {
                sign.adjustGeometry(viewtransform, viewscale);
        }
    }

    /**
     * creates the default sign based on
     * <code>CompositeLineSignDefaultGeo</code> and
     * <code>CompositeLineSignDefaultStyle</code>
     *
     * @return the default sign
     */
    private final Composite createDefaultSign() {

        Composite composite = createSignFromDescriptors(
                              defaultSignGeometry(), defaultSignStyle());

        // The initial layout spans the same 0..1000 range as the default sign's coordinate system.
        composite.layout(0, 0, 1000, 1000);

        return composite;
    }

    /**
     * creates a sign from the given geometry and style descriptors
     *
     * @param defaultSignGeo   the geometry descriptor
     * @param defaultSignStyle the style descriptor (may be null)
	 * @return the sign wrapped as <code>DefaultCompositeLineSignCompositeProxy</code>,
	 *         or null if the geometry is null or not supported
     */
    private final Composite createSignFromDescriptors(
    		GeometryDescriptor defaultSignGeo,
    		StyleDescriptor defaultSignStyle) {

    	// A missing default geometry yields a null sign, which callers must accept.
    	if(defaultSignGeo == null) return null;

		try {
            final CoordinateSystem system = defaultSignGeo.getCoordinateSystem();
            final DefaultComposite composite = new DefaultComposite(system);
            composite.applyGeometry(defaultSignGeo);

            if(defaultSignStyle != null) {
                try {
                	// Events are disabled while the default style is applied, so building the sign
                	// fires no attribute events.
                	composite.disableAttributableEvents();
                    composite.applyStyle(defaultSignStyle);
                    composite.enableAttributableEvents();
                } catch (StyleNotApplicableException e) {
                }
            }

            composite.setShrinkToMinGeoSize(true);

    		// represent as label-sign
        	DefaultCompositeLineSignCompositeProxy signDefaultComposite =
            new DefaultCompositeLineSignCompositeProxy(this, composite);

            // The sign field may still hold the previous sign at this point, so this adjusts that
            // sign, not the new one.
            adjustSignToCurrentView();

    		return signDefaultComposite;
        } catch (GeometryNotSupportedException e) {
            return null;
        }
    }

    /**
     * gets the default geometry of the sign, creating and pooling it if necessary
     */
    private final GeometryDescriptor defaultSignGeometry()  {
    	// check if preexisting
        if (GeometryPool.isAvailable("CompositeLineSignDefaultGeo")) {
    		// The default geometry is built once and pooled; all lines share the pooled
    		// descriptor.
    		return GeometryPool.get("CompositeLineSignDefaultGeo");
			}
		else {
		 	try {
		        // label attributes
                AttributeFactory factory = AttributeFactory.newInstance();
                AttributeSet attributes = factory.newAttributeSet();
	            attributes.add(factory.newAttribute("Text", ""));
	            attributes.add(factory.newAttribute("FontUnit", "Point"));
	            attributes.add(factory.newAttribute("SizeAdjustment", "LineCountAndLength"));
                attributes.add(factory.newAttribute("Clipping", Boolean.TRUE));
	            attributes.add(factory.newAttribute("LineShortening", Boolean.FALSE));
	            attributes.add(factory.newAttribute("WordWrap", Boolean.FALSE));
	            attributes.add(factory.newAttribute("FirstWordCharacterWrap", Boolean.FALSE));
            	GeometryItem geo = new DefaultGeometryItem(
            			4,
            			"CompositeLineSignDefaultLabel", attributes);
            	GeometryItemPool.pool(geo);
                // item attributes and constraints
                AttributeSet itemattributes = factory.newAttributeSet();
            	AttributeSet itemconstraints = factory.newAttributeSet();
	            itemconstraints.add(factory.newAttribute("LocationAdjustmentX1", "AlignToCoordSystemXMin"));
	            itemconstraints.add(factory.newAttribute("LocationAdjustmentY1", "AlignToCoordSystemYMin"));
	            itemconstraints.add(factory.newAttribute("LocationAdjustmentX2", "AlignToCoordSystemXMax"));
	            itemconstraints.add(factory.newAttribute("LocationAdjustmentY2", "AlignToCoordSystemYMax"));
            	itemconstraints.add(factory.newAttribute("CareLabelSizeAdjustment", Boolean.TRUE));
		        // The label spans 0..1000 on both axes, which matches the coordinate system built
		        // below.
		        DefaultGeometryItemCoordinates geocoords = new DefaultGeometryItemCoordinates(
		        		new int [] {0, 1000}, new int[] {0, 1000});
		        DefaultGeometryDescriptorItem geodesc = new DefaultGeometryDescriptorItem(
		        		"Label", geo.getName(), geocoords, itemattributes, itemconstraints);
		        ArrayList geodescitems = new ArrayList(1);
		        geodescitems.add(geodesc);
                // create system first as needed for ctor
                final String coordSysDesc = CoordinateSystemUtilities.getCanonicalDescription(ScaleUtilities.getCanonicalDescription("Lin", 0.0, 1000.0), ScaleUtilities.getCanonicalDescription("Lin", 0.0, 1000.0));
                final CoordinateSystem coordSys = CoordinateSystemPool.parse(coordSysDesc);
		        DefaultGeometryDescriptor defaultgeometry = new DefaultGeometryDescriptor(
		        		0,
		        		"CompositeLineSignDefaultGeo",
		        		coordSys, geodescitems);
		        GeometryPool.pool(defaultgeometry);
		        return defaultgeometry;
            } catch (IllegalAttributeException e) {
            } catch (IllegalNameException e) {
            } catch (IllegalValueException e) {
            } catch (ConstraintViolationException e) {
            } catch (CoordinateSystemParseException e) {}
        }
        return null;
    }

    /**
     * gets the default style of the sign, creating and pooling it if necessary
     */
    private final StyleDescriptor defaultSignStyle()  {
    	// check if preexisting
        if (StylePool.isAvailable("CompositeLineSignDefaultStyle")) {
    		// Like the geometry, the default style is created once and then taken from the pool.
    		return StylePool.get("CompositeLineSignDefaultStyle");
			}
		else {
		 	try {
		        // label attributes
            	AttributeFactory factory = AttributeFactory.newInstance();
	            AttributeSet attributes = factory.newAttributeSet();
	            attributes.add(factory.newAttribute("Border", StrokeFormat.NULL_STROKE_FORMAT));
	            attributes.add(factory.newAttribute("Fill", PaintFormat.DEFAULT_PAINT_FORMAT_WHITE));
	            attributes.add(factory.newAttribute("Font",
                        FormatPool.parseFontFormat(
                        FontFormat.getCanonicalDescription(12,
                        400, "Arial", -16777216, false,
                        false, false))));
            	StyleItem style = new DefaultStyleItem(
            			5,
            			"CompositeLineSignDefaultLabel", attributes);
	            StyleItemPool.pool(style);
	        	DefaultStyleDescriptorItem styledescitem = new DefaultStyleDescriptorItem(
	            		"Label", style.getName());
	            ArrayList styledescitems = new ArrayList(1);
	            styledescitems.add(styledescitem);
	        	DefaultStyleDescriptor defaultresult = new DefaultStyleDescriptor(
	            		1,
	            		"CompositeLineSignDefaultStyle",
	            		styledescitems);
				StylePool.pool(defaultresult);
				return defaultresult;
            } catch (IllegalAttributeException e) {
            } catch (IllegalNameException e) {
            } catch (IllegalValueException e) {
            } catch (ConstraintViolationException e) {
            } catch (FontFormatParseException fpe1) {}
		}
		return null;
    }

    /**
     * determines the view transform (combined with the coordinate system
     * transforms of the containing composites) and the view scales
     *
     * @return array of transform (index 0) and scales (index 1)
     */
    private final Object[] signViewTransforms() {

        // initialize
        Object[] viewCircumstances = new Object[2];

        CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(eventSource());
        BaseCompositeContainer[] containers = path.getBaseCompositeContainerArray();

        Transform2D viewtransform = null;
        ScaleValues viewscale = null;
        // The path is expected to start at a view. Each further container's coordinate system
        // transform is combined in front of the view transform. Without a view, the identity
        // transform and the default scales are used.
        if (containers != null && containers.length >= 1 && (containers[0] instanceof CompositeView)) {
            CompositeView viewContainer = (CompositeView) containers[0];
            viewtransform = new Transform2D(viewContainer.getViewTransform(null));
            Composite groupContainer = null;
            for (int index = 1; index < containers.length; index++) {
                groupContainer = (Composite) containers[index];
                viewtransform = Transform2D.combine(groupContainer.getCoordinateSytemTransform(1), viewtransform);
            }
            viewscale = new ScaleValues(viewContainer.getScaleX(), viewContainer.getScaleY());
        }
        else {
            viewtransform = new Transform2D();
            viewscale = ScaleValues.DEFAULT_SCALEVALUES;
        }

        viewCircumstances[0] = viewtransform;
        viewCircumstances[1] = viewscale;

        return viewCircumstances;
    }


    /**
     * Sets the segmentTypes attribute of the DefaultCompositeLine object
     *
     * @param segmentTypes the new segmentTypes value
     */
	public void setSegmentTypes(int[] segmentTypes) {
        try {
            fireCompositePreMovingEvent();
            // Null segment types count as length 0 when the old and new counts are compared.
            int[] oldSegmentTypes = line.getSegmentTypes();
            int oldSegmentLength;
            if (oldSegmentTypes != null) {
              oldSegmentLength = oldSegmentTypes.length;
            } else oldSegmentLength = 0 ;
            line.setSegmentTypes(segmentTypes);
            internalLayoutSign();

            int[] newSegments = line.getSegmentTypes();
            int newSegmentLength;
            if (newSegments != null) {
              newSegmentLength = newSegments.length;
            } else newSegmentLength = 0;
            // The interaction descriptor is rebuilt only if the number of segment types changed.
            if (oldSegmentLength != newSegmentLength) {
                // reset interaction anchor point for non-each-point interaction
                updateInteractionDescriptor();
            }

            fireCompositePostMovingEvent();
        } catch (CompositeLineEventVetoException e) {
            /* OK */
        }
    }

    /**
     * Gets the segmentTypes attribute of the DefaultCompositeLine object
     *
     * @return The segmentTypes value
     */
	public int[] getSegmentTypes() {
        return line.getSegmentTypes();
    }


    // INNER-CLASS
    final class DefaultCompositeLinePrimitiveIterator
            implements PrimitiveIterator {

        /* declarations */
        private final Polyline2D primitive;
        private int index;

        /**
         * ctor
         */
        DefaultCompositeLinePrimitiveIterator(Polyline2D primitive) {
            this.primitive = primitive;
            this.index = 0;
        }

        public boolean hasNext() {
            // The iterator yields exactly one element, the line, and then throws
            // NoSuchElementException.
            if (index < 1) {
                return true;
            }
            return false;
        }

        public Primitive next() {
            switch (index) {
                case 0 : { // primitive
                    index++;
                    return primitive;
                }
                default : {
                    throw (new NoSuchElementException());
                }
            }
        }
    }



}
