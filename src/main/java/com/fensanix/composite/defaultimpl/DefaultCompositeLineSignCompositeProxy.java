/*
 * Wraps the composite that serves as the sign of a DefaultCompositeLine and forwards most
 * Composite calls to it, so the line can watch and steer how its sign is placed. The constructor
 * ties the two together: it stores the proxy as info value 2 on the wrapped composite, turns on
 * shrinking to minimum geometry size when the sign is a DefaultComposite, and registers the parent
 * line as an attribute-set listener on it. Location and size changes go through the proxy so the
 * parent line is told about them, through internalUpdateSignFreeOffsets or internalLayoutSign.
 * Calls about state, events, info values, direct interaction and unguided placement throw a
 * DynamicException instead. adjustGeometry builds its transform from the view at the root of the
 * parent line's hierarchy rather than from a transform held by the sign.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.render.Renderer;

/**
 * Proxy for the sign composite contained in a DefaultCompositeLine.
 * Delegates to the given composite.
 */
class DefaultCompositeLineSignCompositeProxy implements Composite {

    //== MEMBERS ==================================================================

    DefaultCompositeLine parentline;
    /**
     * The wrapped sign that receives every delegated call; it must not be null, because the
     * constructor calls setInfoValue on it before any null check runs.
     */
    Composite composite;

    //== CONSTRUCTION =============================================================

    /**
     * Creates a new sign composite proxy.
     *
     * @param compositeLine the parent composite line of the sign.
     * @param composite         the composite to wrap.
     */
    public DefaultCompositeLineSignCompositeProxy(final DefaultCompositeLine compositeLine, final Composite composite) {
        // The parent line is stored before the listener registration at the end of the
        // constructor, which reads it.
        this.parentline = compositeLine;
        this.composite = composite;

        //store this proxy as info value of the wrapped composite
        this.composite.setInfoValue(2, this);

        //shrink the wrapped composite to its minimum geometry size
        if (this.composite instanceof DefaultComposite) {
            // Only DefaultComposite supports shrinking, so other Composite implementations keep
            // their own sizing.
            DefaultComposite defaultComposite = (DefaultComposite) this.composite;
            defaultComposite.setShrinkToMinGeoSize(true);
        }

        //register composite line as listener
        registerCompositeLineAsAttributableOnSetListener();
    }

    /**
     * Performs a deep copy on this sign composite proxy.
     *
     * @param parent the new parent of the copy.
     * @return the copied composite.
     */
    public Composite deepCopy(final DefaultCompositeLine parent) {
        // Copies the wrapped composite and wraps the copy in a new proxy, so the copy gets its own
        // info value and listener registration for the new parent; the no-argument deepCopy
        // throws, so copies of a sign must be made through this overload.
        return new DefaultCompositeLineSignCompositeProxy(parent, composite.deepCopy());
    }

    //== POSSIBLY OVERRIDABLE WRAPPER METHODS =====================================

    public void internalEnableSelection(boolean enabled) {
        // Forwarded directly, because selection is enabled or disabled on the wrapped sign itself.
        this.composite.internalEnableSelection(enabled);
    }

    public boolean isDeletable() {
        return composite.isDeletable();
    }

    public void setDeletable(final boolean bool) {
        composite.setDeletable(bool);
    }

    //== OVERRIDABLE WRAPPER METHODS ==============================================

    //composite related interface methods
    public int getBackgroundCursorID() {
        return composite.getBackgroundCursorID();
    }

    public void setBackgroundCursorID(final int backgroundCursorId) {
        composite.setBackgroundCursorID(backgroundCursorId);
    }

    public Coordinate getLocation() {
        return composite.getLocation();
    }

    public void setLocation(final Coordinate location) {
        // The parent line receives the target location before the wrapped composite moves, so the
        // line's sign offsets follow every move made through this method.
        parentline.internalUpdateSignFreeOffsets(location);
        composite.setLocation(location);
    }

    public void addToLocation(final Size delta) {
        // Relative moves and centering are refused, so a change of position must come through
        // setLocation or layout, which both tell the parent line.
        throwUnsupported();
    }

    public void centerAtLocation(final Coordinate location) {
        throwUnsupported();
    }

    public Size getMinimumSize() {
        return composite.getMinimumSize();
    }

    public void setMinimumSize(final Size size) {
        throwUnsupported();
    }

    public Size getSize() {
        return composite.getSize();
    }

    public void setSize(final Size size) {
        composite.setSize(size);
        // The size is set first so that the parent line lays out the sign with its new size.
        parentline.internalLayoutSign();
    }

    public void setBoundingBox(final int left, final int top, final int right, final int bottom) {
        throwUnsupported();
    }

    public void layout(final int left, final int top, final int right, final int bottom) {
        // The wrapped composite is laid out first, then the parent line gets the top-left corner
        // of the new bounds; for example layout(10, 20, 50, 40) passes the coordinate (10, 20).
        composite.layout(left, top, right, bottom);
        //update the sign free offsets of the parent line
        parentline.internalUpdateSignFreeOffsets(new Coordinate(left, top));
    }

    public Transform2D getTransform() {
        // Returns null instead of asking the wrapped composite, so callers must cope with a sign
        // that reports no transform of its own.
        return null;
    }

    public void setTransform(final Transform2D transform) {
        throwUnsupported();
    }

    public CoordinateSystem getCoordinateSystem() {
        return composite.getCoordinateSystem();
    }

    public void setCoordinateSystem(final CoordinateSystem coordinateSystem) {
        composite.setCoordinateSystem(coordinateSystem);
    }

    public Transform2D getCoordinateSytemTransform(final int coordianteSystemIndex) {
        return composite.getCoordinateSytemTransform(coordianteSystemIndex);
    }

    public CompositeState getState() {
        throwUnsupported();
        // This return can never run, since throwUnsupported always throws; the compiler only needs
        // it because that helper is declared void.
        return null;
    }

    public void applyState(final CompositeState state) throws StateNotApplicableException {
        throwUnsupported();
    }

    public void adjustGeometry() {
        //adjust geometry to the overall view transform
        CompositeHierarchyPath hierarchyPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(parentline);
        // The transform starts from the view transform, then each deeper container's
        // coordinate-system transform is combined onto it. For a path [view, groupA, groupB] the
        // result is combine(tB, combine(tA, viewTransform)), with the view's X and Y scales passed
        // along.
        Transform2D finalTransform;
        ScaleValues scaleValues;
        //check if viewtransform and coordinatesystem is available
        BaseCompositeContainer[] baseCompositeContainers = hierarchyPath.getBaseCompositeContainerArray();
        // Needs a non-null, non-empty path whose first entry is a CompositeView; any other case
        // falls back to an identity transform and the default scale values.
        if ((baseCompositeContainers != null) && baseCompositeContainers.length != 0 && baseCompositeContainers[0] instanceof CompositeView) {
            CompositeView compositeView = (CompositeView) baseCompositeContainers[0];
            // The view transform is copied into a new Transform2D, so the combination steps below
            // do not work on the object the view handed back.
            finalTransform = new Transform2D(compositeView.getViewTransform(null));
            scaleValues = new ScaleValues(compositeView.getScaleX(), compositeView.getScaleY());
            //add coordinatesystemtransforms
            Composite composite;
            Transform2D currentCoordinateTransform;
            for (int i = 1; i < baseCompositeContainers.length; i++) {
                // Every container after the view is cast to Composite, so a container of another
                // kind at that point raises a ClassCastException.
                composite = (Composite) baseCompositeContainers[i];
                // Index 1 is passed to getCoordinateSytemTransform for each container in the path.
                currentCoordinateTransform = composite.getCoordinateSytemTransform(1);
                finalTransform = Transform2D.combine(currentCoordinateTransform, finalTransform);
            }
        } else {
            finalTransform = new Transform2D();
            scaleValues = ScaleValues.DEFAULT_SCALEVALUES;
        }
        // The local variable named composite exists only inside the if branch, so this call goes
        // to the wrapped sign held in the field.
        composite.adjustGeometry(finalTransform, scaleValues);
    }

    public void adjustGeometry(final Transform2D transform, ScaleValues scaleValues) {
        // The caller supplies the transform and scale values here, so no hierarchy lookup takes
        // place.
        composite.adjustGeometry(transform, scaleValues);
    }

    public void addCompositeListener(CompositeListener listener) {
        composite.addCompositeListener(listener);
    }

    public void removeCompositeListener(CompositeListener listener) {
        composite.removeCompositeListener(listener);
    }

    public void addVetoableCompositeListener(VetoableCompositeListener listener) {
        composite.addVetoableCompositeListener(listener);
    }

    public void removeVetoableCompositeListener(VetoableCompositeListener listener) {
        composite.removeVetoableCompositeListener(listener);
    }

    public Composite deepCopy() {
        throwUnsupported();
        return null;
    }

    public String getName() {
        return composite.getName();
    }

    public void setName(final String name) {
        composite.setName(name);
    }

    public boolean isShadowVisible() {
        return composite.isShadowVisible();
    }

    public void setShadowVisible(final boolean shadowVisible) {
        composite.setShadowVisible(shadowVisible);
    }

    public int getShadowColor() {
        return composite.getShadowColor();
    }

    public void setShadowColor(final int shadowColor) {
        composite.setShadowColor(shadowColor);
    }

    public void addPrimitive(final Primitive primitive) {
        composite.addPrimitive(primitive);
    }

    public void removePrimitive(final Primitive primitive) {
        composite.removePrimitive(primitive);
    }

    public PrimitiveIterator getPrimitiveIterator() {
        return composite.getPrimitiveIterator();
    }

    public void removeAllPrimitives() {
        composite.removeAllPrimitives();
    }

    public int getInfoValueIdentifier() {
        // Info value calls on the proxy are refused; the constructor sets info value 2 on the
        // wrapped composite directly instead.
        throwUnsupported();
        return 0;
    }

    public Object getInfoValue() {
        throwUnsupported();
        return null;
    }

    public void setInfoValue(final Object infoValue) {
        throwUnsupported();
    }

    public void setInfoValue(int id, Object infoValue) {
        throwUnsupported();
    }

    public void registerAttributeConstraint(String attributeName, Constraint constraint) {
        throwUnsupported();
    }

    public void unregisterAttributeConstraint(String attributeName) {
        throwUnsupported();
    }

    public String getGeometryName() {
        return composite.getGeometryName();
    }

    public void internalSetGeometryName(final String geometryName) {
        composite.internalSetGeometryName(geometryName);
    }

    public void applyGeometry(final GeometryDescriptor descriptor) throws GeometryNotSupportedException {
        composite.applyGeometry(descriptor);
    }

    public String getStyleName() {
        return composite.getStyleName();
    }

    public void internalSetStyleName(final String styleName) {
        composite.internalSetStyleName(styleName);
    }

    public void applyStyle(final StyleDescriptor style) throws StyleNotApplicableException {
        composite.applyStyle(style);
    }

    public void enableEvents(final int eventMask) {
        throwUnsupported();
    }

    public void disableEvents(final int eventMask) {
        throwUnsupported();
    }

    public boolean areEventsEnabled(final int eventMask) {
        // Event queries are answered as disabled with an empty mask, without asking the wrapped
        // composite, while enabling or changing events throws.
        return false;
    }

    public int getEventMask() {
        return 0;
    }

    public void setEventMask(final int eventMask) {
        throwUnsupported();
    }

    public void registerEventMediator(EventMediator mediator) {
        throwUnsupported();
    }

    public void registerVetoableEventMediator(VetoableEventMediator mediator) {
        throwUnsupported();
    }

    public BaseCompositeContainer getBaseCompositeContainer() {
        // The sign is reported as living in the same container as its parent line, whatever
        // container the wrapped composite holds.
        return parentline.getBaseCompositeContainer();
    }

    public void setBaseCompositeContainer(final BaseCompositeContainer parent) {
        throwUnsupported();
    }

    public void draw(final Renderer renderer, final Device device, Transform2D dataPointGlobalTransform) {
        // Drawing with a transform is forwarded, while the variant with clip bounds and
        // drawComposite both throw.
        composite.draw(renderer, device, dataPointGlobalTransform);
    }

    public void draw(final Renderer renderer, final Device device, final int minimum_x, final int minimum_y, final int maximum_x, final int maximum_y) {
        // Drawing inside explicit clip bounds is not supported for a sign.
        throwUnsupported();
    }

    public void drawComposite(final Renderer renderer, final Device device, Transform2D dataPointGlobalTransform) {
        throwUnsupported();
    }

    public boolean isResizable() {
        return composite.isResizable();
    }

    public void setResizable(final boolean resizable) {
        composite.setResizable(resizable);
    }

    //interaction related interface methods
    public BoundingBox calculateBoundingBox(InteractionInfo interactioninfo) {
        // Bounding-box calculation from interaction info is refused; getBoundingBox and
        // getBoundingBox(int) are forwarded instead.
        throwUnsupported();
        return null;
    }

    public boolean isSelectable() {
        return composite.isSelectable();
    }

    public void setSelectable(final boolean selectable) {
        composite.setSelectable(selectable);
    }

    public boolean isSelected() {
        return composite.isSelected();
    }

    public void setSelected(final boolean selected) {
        composite.setSelected(selected);
    }

    public void internalSetSelected(final boolean selected) {
        composite.internalSetSelected(selected);
    }

    public boolean isMovable() {
        return composite.isMovable();
    }

    public void setMovable(final boolean movable) {
        composite.setMovable(movable);
    }

    public Boundary getBoundingBox() {
        return composite.getBoundingBox();
    }

    public InteractionItem getMoveItem() {
        // All direct mouse, hit, selection and action handling throws, so interaction has to reach
        // the sign by some path other than this proxy.
        throwUnsupported();
        return null;
    }

    public InteractionDescriptor getInteractionDescriptor() {
        throwUnsupported();
        return null;
    }

    public void mouseEnter(InteractionInfo interactioninfo) {
        throwUnsupported();
    }

    public void mouseExit(InteractionInfo interactioninfo) {
        throwUnsupported();
    }

    public void mouseDown(InteractionInfo interactioninfo) {
        throwUnsupported();
    }

    public void mouseUp(InteractionInfo interactioninfo) {
        throwUnsupported();
    }

    public void mouseClick(InteractionInfo interactioninfo) {
        throwUnsupported();
    }

    public InteractionItem hits(InteractionInfo interactioninfo) {
        throwUnsupported();
        return null;
    }

    public InteractionItem select(InteractionInfo interactioninfo) {
        throwUnsupported();
        return null;
    }

    public InteractionItem internalSelect(InteractionInfo interactioninfo) {
        throwUnsupported();
        return null;
    }

    public boolean startAction(InteractionInfo interactioninfo, final int actiontype) {
        throwUnsupported();
        return false;
    }

    public boolean preActing(InteractionInfo interactioninfo, final int actiontype) {
        throwUnsupported();
        return false;
    }

    public void postActing(InteractionInfo interactioninfo, final int actiontype) {
        throwUnsupported();
    }

    public void stopAction(InteractionInfo interactioninfo, final int actiontype) {
        throwUnsupported();
    }

    //attributable related interface methods
    public Attribute getAttribute(String name) {
        return composite.getAttribute(name);
    }

    public void setAttribute(Attribute attribute) throws IllegalValueException, ConstraintViolationException {
        // A null attribute is refused here with an InvalidArgumentException before the wrapped
        // composite sees it.
        if (attribute == null)
            throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");

        // The parent line is registered as an attribute-set listener on the wrapped composite, so
        // it hears about attributes set through this call.
        composite.setAttribute(attribute);
    }

    public Object getAttributeValue(String attributeName) {
        return composite.getAttributeValue(attributeName);
    }

    public void setAttributeValue(String attributeName, Object value) throws IllegalValueException, ConstraintViolationException {
        composite.setAttributeValue(attributeName, value);
    }

    public AttributeType getAttributeType(String attributeName) {
        return composite.getAttributeType(attributeName);
    }

    public AttributeSet getAttributes() {
        return composite.getAttributes();
    }

    public void setAttributes(AttributeSet attributeSet) {
        composite.setAttributes(attributeSet);
    }

    public AttributeSet getAttributesTree() {
        return composite.getAttributesTree();
    }

    public void setAttributesTree(AttributeSet attributeSet) {
        composite.setAttributesTree(attributeSet);
    }

    public void addAttributableOnSetListener(AttributableOnSetListener listener) {
        // Outside callers cannot add listeners through the proxy; the parent line is registered
        // through the package helpers below, which call the wrapped composite directly.
        throwUnsupported();
    }


    public BoundingBox getBoundingBox(final int i) {
        return composite.getBoundingBox(i);
    }

    public void internalSetHasSideHandles(boolean hasSideHandles) {
        composite.internalSetHasSideHandles(hasSideHandles);
    }

    public boolean internalGetHasSideHandles() {
        return composite.internalGetHasSideHandles();
    }

    public void internalSetKeepAspectRatioAtCornerHandles(boolean keepAspectRatio) {
        composite.internalSetKeepAspectRatioAtCornerHandles(keepAspectRatio);
    }

    public boolean internalGetKeepAspectRatioAtCornerHandles() {
        return composite.internalGetKeepAspectRatioAtCornerHandles();
    }

    public void removeAttributableOnSetListener(AttributableOnSetListener listener) {
        // Removing listeners through the proxy throws just like adding them, so unregistering the
        // parent line goes through unregisterCompositeLineAsAttributableOnSetListener.
        throwUnsupported();
    }

    public void enableAttributableEvents() {
        throwUnsupported();
    }

    public void disableAttributableEvents() {
        throwUnsupported();
    }

    public boolean areAttributableEventsEnabled() {
        throwUnsupported();
        return false;
    }

    //== PRIVATE HELPER METHODS ===================================================

    // registers the parent line as attribute listener of the wrapped composite
    final void registerCompositeLineAsAttributableOnSetListener() {
        // Returns silently when either side is missing, so calling it with no sign or no parent
        // line does nothing.
        if (composite == null || parentline == null) return;
        composite.addAttributableOnSetListener(parentline);
    }

    // unregisters the parent line as attribute listener of the wrapped composite
    final void unregisterCompositeLineAsAttributableOnSetListener() {
        // Mirrors the register helper and takes the parent line off the wrapped composite's
        // attribute-set listeners.
        if (composite == null || parentline == null) return;
        composite.removeAttributableOnSetListener(parentline);
    }

    private final void throwUnsupported() {
        // Always throws, so any method that calls it never returns normally.
        throw new DynamicException("operation not supported");
    }

    public double getShadowDirection() {
        // Shadow direction is read from the wrapped composite, just like the other shadow
        // settings.
        return composite.getShadowDirection();
    }

    public void setShadowDirection(double shadowDirection) {
        composite.setShadowDirection(shadowDirection);
    }

}
