package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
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
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionProvider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup {
    private boolean foldable;
    private Anchor foldingAnchor;
    private Anchor foldStateButtonAnchor;
    private int mode = 1;
    private CompositeListener compositeListener;
    private String labelText;
    private String hintText;
    protected boolean enabledChildSelection;
    protected boolean enabledChildMovement;
    protected boolean enabledChildManipulation;
    protected boolean dragSource;
    protected boolean dropTarget;
    protected int sizeadjustment;
    protected boolean adjustSizeToSingleChild;
    protected int verticalContentBorder;
    protected int horizontalContentBorder;
    
    protected List compositesAdded;
    private List selectedList;
    protected InteractionContext interactionContext;
    
    private CompositeGroupListener groupListener;
    private VetoableCompositeGroupListener vetoableGroupListener;
    private CompositeInteractionHandler interactionHandler;
    private DefaultDrawingOrder drawingOrder;
    private final ChildListener childListener = new ChildListener();
    private final ChildGroupListener childGroupListener = new ChildGroupListener();
    
    private double scale;
    protected CompositeGroup childgroupForState;
    protected CompositeGroupState childgroupStateCurrent;
 
    
    public void setAttributes(AttributeSet attrs) {
        // These flags stay set for the whole bulk update so that primitive setters collect their
        // changes into the buffers below. Listeners are notified once at the end, not per
        // attribute.
        updatingAttributes = true;
        collectChangedPrimitiveAttributes = true;
        
        AttributeFactory fact = null;
        AttributeSet tattrs = null, pattrs = null;

        // Change sets are only allocated when attributable events are raised. Otherwise fact,
        // tattrs and pattrs stay null and the final notification receives null sets.
        if (raiseAttributableEvents()) {
            fact = AttributeFactory.newInstance();
            tattrs = fact.newAttributeSet();
            pattrs = fact.newAttributeSet();
            
            attributeschanged_primitives_tablelike = fact.newAttributeSet();
            attributeschanged_primitives_treelike = fact.newAttributeSet();
        }
            
        internalSetCompositeAttributes(fact, attrs, tattrs, pattrs, false);
        internalSetPrimitiveAttributes(attrs);

        // The geometry is recomputed once, after both composite and primitive attributes are
        // applied, so intermediate sizes are never adjusted for.
        internalAdjustGeometryXX(true, true);
           
        // Collected primitive changes are moved into the outgoing change sets only when both
        // buffers hold entries. Adding them to tattrs and pattrs is safe here because non-null
        // buffers imply that raiseAttributableEvents allocated those sets.
        if (attributeschanged_primitives_tablelike != null 
                && attributeschanged_primitives_tablelike.size() > 0 
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            Iterator itr = attributeschanged_primitives_tablelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                // Each entry is removed from the buffer as it is transferred. Attributes rejected
                // by the target set are dropped without notice.
                itr.remove();
                
                try {
                    tattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
            
            itr = attributeschanged_primitives_treelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    pattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
        }
        
        // The buffers are cleared before events fire so that listeners which set attributes again
        // are not collected into this update.
        attributeschanged_primitives_tablelike = null;
        attributeschanged_primitives_treelike = null;
        
        updatingAttributes = false;
        collectChangedPrimitiveAttributes = false;
        
        // The composite-changed event goes out before the attribute event, and only after the
        // update flags are reset.
        fireCompositeChangedEvent();
        
        fireAttributableOnSet_AttributesChanged(
                tattrs != null ? 
                        fact.immutableAttributeSet(tattrs) : 
                        null,
                pattrs != null ? 
                        fact.immutableAttributeSet(pattrs) : 
                        null);
    }
    
    
    public AttributeSet getAttributesTree() {
        AttributeFactory fact = AttributeFactory.newInstance();
        AttributeSet attrs = fact.newAttributeSet();
        internalGetCompositeAttributes(attrs, true);
        internalGetPrimitiveAttributesTree(attrs);
        return attrs;
    }
    
    /**
     * Same sequence as setAttributes, except the tree variant passes true for the tree flag and
     * also records old values for primitives. Those values are handed to the listeners and then
     * released.
     */
    public void setAttributesTree(AttributeSet attrs) {
        updatingAttributes = true;
        collectChangedPrimitiveAttributes = true;
        
        AttributeFactory fact = null;
        AttributeSet tattrs = null, pattrs = null;
        
        if (raiseAttributableEvents()) {
            fact = AttributeFactory.newInstance();
            tattrs = fact.newAttributeSet();
            pattrs = fact.newAttributeSet();
            
            attributeschanged_primitives_tablelike = fact.newAttributeSet();
            attributeschanged_primitives_treelike = fact.newAttributeSet();
            attribute2oldvalue_primitives_tablelike = new HashMap();
            attribute2oldvalue_primitives_treelike = new HashMap();
        }
            
        internalSetCompositeAttributes(fact, attrs, tattrs, pattrs, true);
        internalSetPrimitiveAttributesTree(attrs);
       
        internalAdjustGeometryXX(true, true);

        if (attributeschanged_primitives_tablelike != null 
                && attributeschanged_primitives_tablelike.size() > 0 
                && attributeschanged_primitives_treelike != null
                && attributeschanged_primitives_treelike.size() > 0) {
            Iterator itr = attributeschanged_primitives_tablelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    tattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
            
            itr = attributeschanged_primitives_treelike.iterator();
            
            while (itr.hasNext()) {
                Attribute attr = (Attribute)itr.next();
                itr.remove();
                
                try {
                    pattrs.add(attr);
                } catch (IllegalAttributeException e) {
                } catch (ConstraintViolationException e) {
                }
            }
        }
        
        attributeschanged_primitives_tablelike = null;
        attributeschanged_primitives_treelike = null;
        
        updatingAttributes = false;
        collectChangedPrimitiveAttributes = false;
        
        fireCompositeChangedEvent();
        
        fireAttributableOnSet_AttributesChanged(
                tattrs != null ? 
                        fact.immutableAttributeSet(tattrs) : 
                        null,
                pattrs != null ? 
                        fact.immutableAttributeSet(pattrs) : 
                        null,
                attribute2oldvalue_primitives_tablelike,
                attribute2oldvalue_primitives_treelike);
        
        // The old-value maps live only for the duration of one tree update and are dropped after
        // the listeners have run.
        attribute2oldvalue_primitives_tablelike = null;
        attribute2oldvalue_primitives_treelike = null;
    }
    

    /**
     * When geometry changes, the parent group may need to be updated.
     *
     */
    private final void adjustParentGroupGeometry() {
        CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(thisGroup());
        
        // The path runs from the root to this group, so this group is the last element and its
        // direct container is the second to last. A length of two or less means there is no
        // container above this group that could be a group.
        if (path != null && path.length() > 2) {
            BaseCompositeContainer[] comps = path.getBaseCompositeContainerArray(); 
            // Only a container that is itself a group is asked to recompute its size; any other
            // container kind is left as it is.
            final BaseCompositeContainer parent = comps[comps.length - 2];
            
            if (parent instanceof CompositeGroup) {
                CompositeGroup group = (CompositeGroup)parent;
                group.adjustGeometry();
            }
        }
    }
    
    
    private void fireGroupAddedComposite(BaseComposite composite) {
        
        // The listener and the mediator receive the same event instance. It is built only when at
        // least one of them is present, and nothing is built or sent while this event kind is
        // disabled by the mask.
        if (areEventsEnabled(1048576)) {
            GroupAddCompositeEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupAddCompositeEvent(thisGroup(), composite);
            }
            
            if (groupListener != null) {
                groupListener.groupAddedComposite(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupAddedComposite(event);
            }
        }
    }
    
    private void fireGroupRemovedComposite(BaseComposite composite) {
        if (areEventsEnabled(4194304)) {
            GroupRemoveCompositeEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupRemoveCompositeEvent(thisGroup(), composite);    
            }
            
            if (groupListener != null) {
                groupListener.groupRemovedComposite(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupRemovedComposite(event);
            }
        }
    }
    
    public void internalFireCompositesAddedEvent(List shapesadded) {
        if (areEventsEnabled(2097152)) {
            GroupAddCompositesEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupAddCompositesEvent(thisGroup(), shapesadded);
            }
            
            if (groupListener != null) {
                groupListener.groupAddedComposites(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupAddedComposites(event);
            }
        }
    }
    
    public void internalFireCompositesRemovedEvent(List shapesremoved) {
        if (areEventsEnabled(8388608)) {
            GroupRemoveCompositesEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupRemoveCompositesEvent(thisGroup(), shapesremoved);
            }
            
            if (groupListener != null) {
                groupListener.groupRemovedComposites(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupRemovedComposites(event);
            }
        }
    }
    
    public void internalFireSelectionChangeEvent(final List oldSelect) {
        // The new selection is read from the interaction context at call time, so callers must
        // capture the old selection before they change it.
        fireSelectionChanged(oldSelect, interactionContext.getSelection());
    }
    
    private void fireSelectionChanged(List oldSelect, List newSelect) {
        if (areEventsEnabled(16777216)) {
            // An unchanged selection sends no event: both lists null, or an old list equal to the
            // new one. A null old list paired with a non-null new list still counts as a change.
            if ((oldSelect == null && newSelect == null)
                    || (oldSelect != null && oldSelect.equals(newSelect))) {
                return; 
            }
            
            GroupSelectionChangeEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupSelectionChangeEvent(thisGroup(), newSelect);    
            }
            
            if (groupListener != null) {
                groupListener.groupSelectionChanged(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupSelectionChanged(event);
            }
        }
    }
    
    private void fireCompositeOrderChanged(List composites, Map oldToNew, Map newToOld) {
        // This reads the event mask directly instead of going through areEventsEnabled. An empty
        // reorder list never sends an event.
        if ((eventmask & 0x2000000) == 0 
                || composites.size() == 0) {  
            return;    
        }
        
        GroupCompositeOrderChangeEvent event = null;
        
        if (eventmediator != null || groupListener != null) {
            event = new GroupCompositeOrderChangeEvent(thisGroup(), composites, oldToNew, newToOld);
        }
        
        if (groupListener != null) {
            groupListener.groupCompositeOrderChanged(event);
        }
        
        if (eventmediator != null) {
            eventmediator.groupCompositeOrderChanged(event);
        }
    }
    
    private void fireFoldStatePreChange() {
        // Both the pre-change and the post-change notifications are gated by the same event bit,
        // so they are enabled or disabled together.
        if (areEventsEnabled(67108864)) {
            GroupFoldStateChange event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupFoldStateChange(thisGroup());    
            }
            
            if (groupListener != null) {
                groupListener.groupFoldStatePreChange(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupFoldStatePreChange(event);
            }
        }
    }
    
    private void fireFoldStateChanged() {
        if (areEventsEnabled(67108864)) {
            GroupFoldStateChange event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupFoldStateChange(thisGroup());    
            }
            
            if (groupListener != null) {
                groupListener.groupFoldStateChanged(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupFoldStateChanged(event);
            }
        }
    }
    
    private void fireSizeAdjusted(CompositeGroupState oldState) {
        if (areEventsEnabled(134217728)) {
            GroupSizeAdjustmentEvent event = null;
            
            if (eventmediator != null || groupListener != null) {
                event = new GroupSizeAdjustmentEvent(
                        thisGroup(), 
                        oldState, 
                        internalGetState(childgroupForState, childgroupStateCurrent));    
            }
            
            if (groupListener != null) {
                groupListener.groupSizeAdjusted(event);
            }
            
            if (eventmediator != null) {
                eventmediator.groupSizeAdjusted(event);
            }
        }
    }
    
    /**
     * This undoes attachChild in roughly reverse order. Selection is re-enabled and cleared first,
     * so a detached child is neither selected nor left unselectable. Then the interaction provider
     * and listeners are removed, and finally the container and mediators are unset.
     */
    private final void detachChild(BaseComposite child) {
        if (child instanceof BaseCompositeContainer) {
            internalSetSelectabilityState((BaseCompositeContainer)child, true);
        }
        
        child.internalEnableSelection(true);
        child.setSelected(false);
        
        if (child instanceof InteractionProvider) {
            interactionContext.internalRemoveInteractionProvider((InteractionProvider)child);
        }
        
        if (child instanceof Composite) {
            ((Composite)child).removeCompositeListener(childListener);
            
            if (child instanceof CompositeGroup) {
                ((CompositeGroup)child).removeCompositeGroupListener(childGroupListener);
            }
        }
        
        child.setBaseCompositeContainer(null);
        
        child.registerEventMediator(null);
        child.registerVetoableEventMediator(null);
    }
    
    private final void onChildAdding(BaseComposite child) {
        
    }
    
    private final void onChildRemoving(BaseComposite child) {
        
    }
    
    private final void attachChild(BaseComposite child) {
        // The container link and the event mediators are set first, so any events raised while
        // listeners are registered already reach this group's mediators.
        child.setBaseCompositeContainer(thisGroup());
        
        child.registerEventMediator(eventmediator);
        child.registerVetoableEventMediator(veventmediator);
        
        if (child instanceof Composite) {
            ((Composite)child).addCompositeListener(childListener);
            
            if (child instanceof CompositeGroup) {
                ((CompositeGroup)child).addCompositeGroupListener(childGroupListener);
            }
        }

        if (child instanceof InteractionProvider) {
            interactionContext.internalAddInteractionProvider((InteractionProvider)child);
        }
        
        // A child is selectable only when child selection is enabled and this group is itself
        // selectable internally. Nested containers receive the same state recursively.
        child.internalEnableSelection(enabledChildSelection && selectableInternal);
        
        if (child instanceof BaseCompositeContainer) {
            internalSetSelectabilityState((BaseCompositeContainer)child, enabledChildSelection && selectableInternal);
        }
    }
    
    /**
     * The selection rectangle arrives in the caller's context coordinates. Its corners are mapped
     * through the inverse group transform into the group's local space and rounded to whole
     * pixels. For example, a corner at 10.6 becomes 11.
     */
    private int selectInBoundary(InteractionInfo info, Boundary bounds) {
        //map the boundary into the group's local coordinates before selecting
        
        Transform2D relativeTransform = internalCreateGroupContextTransform(info.getContextTransform());
        Transform2D relativeTransformInverse = internalCreateGroupContextTransformInverse();
        
        double[] points = new double[4];
        
        points[0] = bounds.left;
        points[1] = bounds.top;
        points[2] = bounds.right;
        points[3] = bounds.bottom;
        
        // Only the two opposite corners are transformed. Under a rotation the result is not the
        // image of the whole rectangle, only of these two points.
        relativeTransformInverse.apply(points);
        
        Boundary relativeBounds = new Boundary(
                (int)Math.round(points[0]),
                (int)Math.round(points[1]),
                (int)Math.round(points[2]),
                (int)Math.round(points[3]));
        InteractionInfo localInfo = internalCreateInteractionInfo(info, relativeTransform);
        // The return value is whatever the interaction context reports for the selection among the
        // added composites.
        return interactionContext.select(localInfo, compositesAdded, relativeBounds);
    }
    
    
    /*attribute sets*/
    
    protected void internalAddSpecificCompositeGeometryAttributes(AttributeFactory fact, AttributeSet tattrs) {
        Attribute width = null;
        Attribute height = null;
        
        width = tattrs.get("Width");
        height = tattrs.get("Height");
                
        boolean mutable = isGeometryMutable();
        
        // Width and Height are assumed to have been placed in tattrs already by the shared
        // geometry attributes. When geometry is not mutable, they are marked read-only.
        if (!mutable) {
            width.setMutable(false);
            height.setMutable(false);
        }
        
        // If any addition fails, the attributes after it are skipped and the error is not
        // reported, so the order here decides which attributes survive a failure.
        try {
            tattrs.add(fact.newAttribute("VerticalContentBorder", new Integer(verticalContentBorder), getAttributeConstraint("Geometry.VerticalContentBorder")));
            tattrs.add(fact.newAttribute("HorizontalContentBorder", new Integer(horizontalContentBorder), getAttributeConstraint("Geometry.HorizontalContentBorder")));
            
            tattrs.add(fact.newAttribute("SizeAdjustment", CompositeAttributes.sizeadjustmentToString(sizeadjustment), CompositeAttributes.getSizeAdjustmentConstraint()));
            tattrs.add(fact.newAttribute("AdjustSizeToSingleChild", adjustSizeToSingleChild ? Boolean.TRUE : Boolean.FALSE));

            tattrs.add(fact.newAttribute("Foldable", foldable ? Boolean.TRUE : Boolean.FALSE));
            
            // The anchors are copied into new Anchor objects, so editing the attribute value does
            // not change this group's fields.
            tattrs.add(fact.newAttribute("FoldingAnchor", new Anchor(foldingAnchor), internalGetFoldingAnchorConstraint(getAttributeConstraint("Geometry.FoldingAnchor"))));
            tattrs.add(fact.newAttribute("FoldStateButtonAnchor", new Anchor(foldStateButtonAnchor), internalGetFoldStateButtonAnchorConstraint(getAttributeConstraint("Geometry.FoldStateButtonAnchor"))));
            
            tattrs.add(fact.newAttribute("ChildSelection", enabledChildSelection ? Boolean.TRUE : Boolean.FALSE));
            tattrs.add(fact.newAttribute("ChildMovement", enabledChildMovement ? Boolean.TRUE : Boolean.FALSE));
            tattrs.add(fact.newAttribute("ChildManipulation", enabledChildManipulation ? Boolean.TRUE : Boolean.FALSE));

            tattrs.add(fact.newAttribute("DragSource", dragSource ? Boolean.TRUE : Boolean.FALSE));
            tattrs.add(fact.newAttribute("DropTarget", dropTarget ? Boolean.TRUE : Boolean.FALSE));
        }catch (IllegalAttributeException e) {
        }catch (IllegalNameException e) {
        }catch (IllegalValueException e) {
        }catch (ConstraintViolationException e) {
        }
    }
    
    protected void internalSetSpecificCompositeGeometryAttributes(AttributeFactory fact, AttributeSet tattrs, AttributeSet tobfires, AttributeSet pobfires) {
        // Only the four size-related attributes count as geometry changes. Folding, child and
        // drag/drop settings are applied without recomputing the size.
        int geomchange = 0;
        Attribute attr;
        
        if ((attr = tattrs.get("VerticalContentBorder")) != null) {
            Integer i = (Integer)attr.getValue();
            internalSetVerticalContentBorder(fact, i, tobfires, pobfires);
            geomchange = 1;
        }
        
        if ((attr = tattrs.get("HorizontalContentBorder")) != null) {
            Integer i = (Integer)attr.getValue();
            internalSetHorizontalContentBorder(fact, i, tobfires, pobfires);
            geomchange = 1;
        }
        
        if ((attr = tattrs.get("SizeAdjustment")) != null) {
            internalSetSizeAdjustment(fact, CompositeAttributes.sizeadjustmentToConstant((String)attr.getValue()), tobfires, pobfires);
            geomchange = 1;
        }
        
        if ((attr = tattrs.get("AdjustSizeToSingleChild")) != null) {
            internalSetAdjustSizeToSingleChild(fact, (Boolean)attr.getValue(), tobfires, pobfires);
            geomchange = 1;
        }
        
        // The size is recomputed locally before the parent is asked to adjust, because the
        // parent's layout depends on this group's new size.
        if (geomchange != 0) {
            internalAdjustGeometryXX(true, true);
            adjustParentGroupGeometry();
        }
        
        if ((attr = tattrs.get("Foldable")) != null) {
            internalSetFoldable(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("FoldingAnchor")) != null) {
            internalSetFoldingAnchor(fact, (Anchor)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("FoldStateButtonAnchor")) != null) {
            internalSetFoldStateButtonAnchor(fact, (Anchor)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("ChildSelection")) != null) {
            internalEnableChildSelection(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("ChildMovement")) != null) {
            internalEnableChildMovement(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }

        if ((attr = tattrs.get("ChildManipulation")) != null) {
            internalEnableChildManipulation(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("DragSource")) != null) {
            internalSetDragSource(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
        
        if ((attr = tattrs.get("DropTarget")) != null) {
            internalSetDropTarget(fact, (Boolean)attr.getValue(), tobfires, pobfires);
        }
    }
    
    
    /**
     * With no constraint configured, the group-level constraint is used as it is. Otherwise both
     * constraints are combined by parsing "(group) && (current)", so a value must satisfy both. If
     * the combined text fails to parse, null is returned, meaning no constraint.
     */
    protected Constraint internalGetFoldingAnchorConstraint(Constraint current) {
        try {
            ConstraintParser parser = new ConstraintParser();
            Constraint superconstr = CompositeAttributes.getCompositeGroupFoldingAnchorConstraint();
            
            if (current == null) {
                return superconstr;
            }
            
            StringBuffer expr = new StringBuffer();
            
            expr.append("(").append(superconstr.toString()).append(") && (").append(current.toString()).append(")");
            
            current = parser.parse(expr.toString());
            return current;
        }catch (ConstraintParserException e) {
        }
        
        return null;
    }
    
    /**
     * Same combination rule as the folding anchor: the group-level constraint is combined with the
     * configured one, the group-level one is used alone when none is configured, and null is
     * returned on a parse error.
     */
    protected Constraint internalGetFoldStateButtonAnchorConstraint(Constraint current) {
        try {
            ConstraintParser parser = new ConstraintParser();
            Constraint superconstr = CompositeAttributes.getCompositeGroupFoldStateButtonAnchorConstraint();
            
            if (current == null) {
                return superconstr;
            }
            
            StringBuffer expr = new StringBuffer();
            
            expr.append("(").append(superconstr.toString()).append(") && (").append(current.toString()).append(")");
            
            current = parser.parse(expr.toString());
            return current;
        }catch (ConstraintParserException e) {
        }
        
        return null;
    }
}
