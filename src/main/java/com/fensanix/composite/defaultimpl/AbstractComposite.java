/*
 * Holds the shared state of a graphical composite built from primitives and routes its property
 * changes, selection changes and mouse input to listeners and mediators. The shadow setters record
 * what changed into attribute sets and pass them to the subclass's fire method. Selection changes
 * first send a vetoable pre-select event, then update the flag, then push the selection through
 * the chain of containers above the composite, and finally send a post-select event. The
 * interaction descriptor is built lazily by the subclass and cached until a flag that affects it
 * changes. All events name the composite returned by getSelectionComposite, which is either this
 * object or an alias stored as the info value.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.CompositeAttributeConstraintRegistry;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.event.BaseCompositeEventVetoException;
import com.fensanix.composite.event.BaseCompositeListener;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableBaseCompositeListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Direction;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.MouseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements AttributableOnSetListener because internalAddPrimitive registers this composite with
 * every primitive it holds. Subclasses must build the interaction descriptor and implement the
 * attribute-changed and composite-changed fire methods used below.
 */
abstract class AbstractComposite implements BaseComposite , AttributableOnSetListener{
    
    /**
     * Because this constant is true, changing the geometry or style name also calls the attribute
     * fire method, passing null for both sets.
     */
    final static boolean DISPLAY_GEOMETRY_AS_ATTRIBUTE = true;
    
    private boolean deletable;
    protected boolean selectable;
    protected boolean selectableInternal;
    protected boolean selected;
    protected boolean movable;
    protected boolean isShadowVisible;
    protected int shadowColor;
    /**
     * Default shadow direction. The copy path overwrites it with the source's value.
     */
    protected double shadowDirection = 315;
    protected String name;
    protected String geometryname;
    protected String stylename;
    
    /**
     * Raw list of Primitive objects. Entries are added and removed only through
     * internalAddPrimitive and internalRemovePrimitive, so that this composite's listener
     * registration on each primitive stays paired with list membership.
     */
    protected List primitives;	
    /**
     * Tells getSelectionComposite how to read infovalue. 0 is the default, setInfoValue(Object)
     * stores 1, and only 2 makes infovalue act as an alias composite in events.
     */
    protected int infovalue_identifier;
    protected Object infovalue;    

    private InteractionDescriptor interactionDescriptor;
    
    /**
     * Container that holds this composite. It is set from outside through
     * setBaseCompositeContainer and not copied by the copy constructors.
     */
    protected BaseCompositeContainer parent;
    
    /**
     * Constraints registered on this object, keyed by attribute name. The map stays null until the
     * first registration, and getAttributeConstraint falls back to the global registry when there
     * is no entry.
     */
    private HashMap attributeConstraints=null;

    // collection mode for changed attributes of the primitives
    boolean updatingAttributes = false;
    boolean collectChangedPrimitiveAttributes = false;        	    	
    AttributeSet attributeschanged_primitives_tablelike;      // collected changed attributes of primitives    	
    AttributeSet attributeschanged_primitives_treelike; // representation as treelike groups
    Map attribute2oldvalue_primitives_tablelike; // old values of the tablelike attributes
    Map attribute2oldvalue_primitives_treelike; // old values of the treelike groups
    protected boolean doAttributableEvents = true;
    protected AttributableOnSetListener attributableOnSetListener;
    /**
     * Bit mask of enabled event kinds. The fire methods test bit 1 for mouse events and bit 2 for
     * select events. The initial value -1 has every bit set, so all events start enabled.
     */
    protected int eventmask = -1;
    protected BaseCompositeListener basecompositeListener;
    protected VetoableBaseCompositeListener vbasecompositeListener;
    protected EventMediator eventmediator;
    protected VetoableEventMediator veventmediator;
    
    /**
     * Index into the interaction descriptor's items of the item selected last. -1 means none, and
     * internalRestoreSelectionStateAfterVeto keeps this value in step with the selected flag.
     */
    protected int lastSelectedInteractionItemIndex = -1;
    
    
    /**
     * Default state: deletable, selectable and movable, unselected, shadow hidden, no primitives,
     * and no alias info value.
     */
    AbstractComposite() {
        deletable = true;
        selectable = true;
        selectableInternal = true;
        selected = false;
        movable = true;
        isShadowVisible = false;
        shadowColor = 0xFF787878;
        name = "BaseComposite";
        geometryname = "none";
        stylename = "none";
        primitives = new ArrayList();
        infovalue_identifier = 0;
    }
    
    /**
     * Copies everything, including a deep copy of each primitive.
     */
    AbstractComposite(BaseComposite other) {
        this(other ,true);
    }
    
    /**
     * Copies the flags and the constraint map from other. Selection, info value, parent, listeners
     * and mediators are not taken over, and the event mask keeps its initial value. With
     * deepcopyprimitives false, the copy starts with an empty primitive list.
     */
    AbstractComposite(BaseComposite other, boolean deepcopyprimitives) {
        internalDeepCopyBaseComposite(other);
        internalDeepCopyConstraintRegistry(other);
        if (deepcopyprimitives) 
            internalDeepCopyPrimitives(other);
        else
            primitives = new ArrayList();
        // Resetting the identifier means events from the copy name the copy itself, even if the
        // source used an alias.
        infovalue_identifier = 0;
    }
    
    /**
     * The copy always starts unselected and internally selectable, whatever state the source was
     * in.
     */
    protected final void internalDeepCopyBaseComposite(BaseComposite other) {
        deletable = other.isDeletable();
        selectable = other.isSelectable();
        selectableInternal = true;
        selected = false;
        movable = other.isMovable();
        isShadowVisible = other.isShadowVisible();
        shadowColor = other.getShadowColor();
        shadowDirection = other.getShadowDirection();
        name = other.getName();
        geometryname = other.getGeometryName();        
        stylename = other.getStyleName();
    }
    
    /**
     * Only another AbstractComposite exposes a constraint map. For any other BaseComposite, or a
     * source without constraints, the map here stays as it was.
     */
    protected final void internalDeepCopyConstraintRegistry(BaseComposite other) {
        
        if (!(other instanceof AbstractComposite))
            return;
        
        AbstractComposite ac = (AbstractComposite)other;
        
        if (ac.attributeConstraints==null)
            return;
        
        // Makes a new map but reuses the same key and Constraint references, so both composites
        // share the constraint objects.
        Set s = ac.attributeConstraints.keySet();
        attributeConstraints = new HashMap();
        
        Iterator iter = s.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            
            attributeConstraints.put(o,ac.attributeConstraints.get(o));
        }
    }
    
    /**
     * Each copied primitive goes through internalAddPrimitive, so this composite listens to the
     * copies rather than to the source's primitives. Any Throwable stops the loop and leaves the
     * primitives copied so far in place.
     */
    protected final void internalDeepCopyPrimitives(BaseComposite other) {
        try {
            primitives = new ArrayList();
            
            // Primitives are copied in the source iterator's order, which keeps index-based names
            // from getPrimitiveName the same.
            for (PrimitiveIterator iter = other.getPrimitiveIterator(); iter.hasNext();)
                internalAddPrimitive(iter.next().deepCopy());
        }
        catch (Throwable t) {
        }
    }
    
    /**
     * Second selectability switch, kept apart from the public selectable flag. A real change drops
     * the cached interaction descriptor so that it is rebuilt. If either switch is now off, the
     * composite is deselected through the vetoable path.
     */
    public void internalEnableSelection(boolean state) {
        if (selectableInternal != state)
            interactionDescriptor = null;
        selectableInternal = state;
        if (!(selectable && selectableInternal))
            setSelectedState(false);
    }
    
    /**
     * deletable-flag
     */
    
    public boolean isDeletable() {
        // Plain flag read.
        return deletable;
    }
    
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public boolean isShadowVisible() {
        return isShadowVisible;
    }

    /**
     * Changes are first collected into a style set, then wrapped under "Appearance" so listeners
     * receive them grouped. Both sets stay empty when the value is unchanged, and the fire method
     * sends nothing for empty sets.
     */
    public void setShadowVisible(boolean isShadowVisible) {
        // The Appearance group is built only when the internal setter added entries, which happens
        // only when the value actually changes.
        AttributeFactory af = AttributeFactory.newInstance();
        AttributeSet as = af.newAttributeSet();
        AttributeSet undo_as = af.newAttributeSet();

        AttributeSet style_as = af.newAttributeSet();
        AttributeSet style_undo_as = af.newAttributeSet();

        internalSetShadowVisible(af, isShadowVisible,style_as,style_undo_as);

        if (style_as.size()>0 && style_undo_as.size()>0) {
            try {
                as.add(af.immutableAttribute(af.newAttribute("Appearance",af.immutableAttributeSet(style_as))));
                undo_as.add(af.immutableAttribute(af.newAttribute("Appearance",af.immutableAttributeSet(style_undo_as))));
            }
            // should not happen
            catch (IllegalAttributeException e1) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
        }
        
        // The fire method is always called, even when both sets are empty.
        fireAttributableOnSet_AttributesChanged(af.immutableAttributeSet(as) , af.immutableAttributeSet(undo_as));
    }
    
    /**
     * Changes the field whenever the value differs, even if as or undo_as is null. Callers that
     * pass null sets change the state without producing attribute entries. An unchanged value adds
     * nothing to either set.
     */
    protected final void internalSetShadowVisible(AttributeFactory af, boolean isShadowVisible, AttributeSet as,AttributeSet undo_as) {
        
        if (this.isShadowVisible!=isShadowVisible) {
            this.isShadowVisible = isShadowVisible;
            // The null check comes after the assignment, so callers that batch changes and pass
            // null still update the field.
            if (as == null || undo_as == null) return;
            try {
                as.add(af.immutableAttribute(af.newAttribute("Shadow",isShadowVisible ? Boolean.TRUE : Boolean.FALSE)));
                undo_as.add(af.immutableAttribute(af.newAttribute("Shadow",isShadowVisible ? Boolean.TRUE : Boolean.FALSE)));
            }
            // should not happen
            catch (IllegalAttributeException e1) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
        }
        
    }
    
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Uses the same collect, wrap and fire steps as setShadowVisible, with the entries coming from
     * internalSetShadowColor.
     */
    public void setShadowColor(int shadowColor) {
        AttributeFactory af = AttributeFactory.newInstance();

        AttributeSet as = af.newAttributeSet();
        AttributeSet undo_as = af.newAttributeSet();

        AttributeSet style_as = af.newAttributeSet();
        AttributeSet style_undo_as = af.newAttributeSet();

        
        internalSetShadowColor(af, shadowColor,style_as,style_undo_as);
        
        if (style_as.size()>0 && style_undo_as.size()>0) {
            try {
                as.add(af.immutableAttribute(af.newAttribute("Appearance",af.immutableAttributeSet(style_as))));
                undo_as.add(af.immutableAttribute(af.newAttribute("Appearance",af.immutableAttributeSet(style_undo_as))));
            }
            // should not happen
            catch (IllegalAttributeException e1) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
        }
        
        fireAttributableOnSet_AttributesChanged(af.immutableAttributeSet(as) , af.immutableAttributeSet(undo_as));
    }
    
    /**
     * as gets a plain ShadowColor entry. undo_as gets the same value nested inside a ShadowSubSet
     * group, so the two sets have different shapes.
     */
    protected final void internalSetShadowColor(AttributeFactory af, int shadowColor,AttributeSet as,AttributeSet undo_as) {
        
        if (this.shadowColor!=shadowColor) {
            this.shadowColor = shadowColor;
            // As with the other shadow setters, the field is already updated before this check,
            // whether or not any attribute entries are recorded.
            if (as == null || undo_as == null) return;
            try {
                as.add(af.immutableAttribute(af.newAttribute("ShadowColor",new Color(shadowColor))));
                
                // A new inner set holds the ShadowColor entry so it can be wrapped under the
                // ShadowSubSet name.
                AttributeSet shadow_aset = af.newAttributeSet();
                shadow_aset.add(af.immutableAttribute(af.newAttribute("ShadowColor",new Color(shadowColor))));                
                undo_as.add(af.immutableAttribute(af.newAttribute("ShadowSubSet",shadow_aset)));
            }
            // should not happen
            catch (IllegalAttributeException e1) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
        }    
    }
    
    public double getShadowDirection() {
        return shadowDirection;
    }
    
    /**
     * Uses the same collect, wrap and fire steps as setShadowVisible. Setting the current value,
     * for example 315 on a fresh composite, adds nothing and so builds no Appearance group.
     */
    public void setShadowDirection(double shadowDirection) {
        
        AttributeFactory af = AttributeFactory.newInstance();
        
        AttributeSet as = af.newAttributeSet();
        AttributeSet undo_as = af.newAttributeSet();
        
        AttributeSet style_as = af.newAttributeSet();
        AttributeSet style_undo_as = af.newAttributeSet();


        internalSetShadowDirection(af, shadowDirection,style_as,style_undo_as);

        if (style_as.size()>0 && style_undo_as.size()>0) {
            try {
                as.add(af.immutableAttribute(af.newAttribute("Appearance",af.immutableAttributeSet(style_as))));
                undo_as.add(af.immutableAttribute(af.newAttribute("Appearance",af.immutableAttributeSet(style_undo_as))));
            }
            // should not happen
            catch (IllegalAttributeException e1) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
        }
        
        fireAttributableOnSet_AttributesChanged(af.immutableAttributeSet(as) , af.immutableAttributeSet(undo_as));
    }
    
    /**
     * as gets a ShadowDirection entry wrapped in a Direction. undo_as gets the same value inside a
     * ShadowSubSet group, as in internalSetShadowColor.
     */
    protected final void internalSetShadowDirection(AttributeFactory af, double shadowDirection,AttributeSet as,AttributeSet undo_as) {
        // Exact double comparison: 315.0 and 315.0000001 count as a change.
        if (this.shadowDirection!=shadowDirection) {
            this.shadowDirection = shadowDirection;
            if (as == null || undo_as == null) return;
            try {
                as.add(af.immutableAttribute(af.newAttribute("ShadowDirection",new Direction(shadowDirection))));
                AttributeSet shadow_aset = af.newAttributeSet();
                shadow_aset.add(af.immutableAttribute(af.newAttribute("ShadowDirection",new Direction(shadowDirection))));                
                undo_as.add(af.immutableAttribute(af.newAttribute("ShadowSubSet",shadow_aset)));
            }
            // should not happen
            catch (IllegalAttributeException e1) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
        }
    }
    
    public String getGeometryName() {
        return geometryname;
    }
    
    /**
     * Stores the name without comparing it to the old one, so every call fires both the attribute
     * event and the composite-changed event.
     */
    public void internalSetGeometryName(String geometryname) {        
        
        this.geometryname = geometryname;
        
        if (DISPLAY_GEOMETRY_AS_ATTRIBUTE) {
            // null for both sets means no attribute detail is given, only a signal that something
            // changed.
            fireAttributableOnSet_AttributesChanged(null, null);
        }
        fireCompositeChangedEvent();
        
    }
    
    public String getStyleName() {
        return stylename;
    }
    
    /**
     * Same order as internalSetGeometryName: store the name, fire the attribute event with null
     * sets, then fire the composite-changed event.
     */
    public void internalSetStyleName(String stylename) {
        
        this.stylename = stylename;
        
        if (DISPLAY_GEOMETRY_AS_ATTRIBUTE) {
            fireAttributableOnSet_AttributesChanged(null, null);
        }
        
        fireCompositeChangedEvent();
    }
    
    public void addPrimitive(Primitive primitive) {
        internalAddPrimitive(primitive);
    }
    
    public void removePrimitive(Primitive primitive) {
        internalRemovePrimitive(primitive);
    }
    
    /**
     * Unregisters this composite from each primitive before clearing the list, so removed
     * primitives no longer report attribute changes here.
     */
    public void removeAllPrimitives() {
        
        Iterator iter = primitives.iterator();
        
        while (iter.hasNext()) {
            Primitive p = (Primitive) iter.next();
            p.removeAttributableOnSetListener(this);
        }
        
        primitives.clear();
    }
    
    /**
     * ArrayList allows duplicates, so adding the same primitive twice puts it in the list twice
     * and registers the listener twice.
     */
    protected final void internalAddPrimitive(Primitive primitive) {
        primitives.add(primitive);
        primitive.addAttributableOnSetListener(this);
    }
    
    /**
     * ArrayList.remove(Object) drops only the first matching entry.
     */
    protected final void internalRemovePrimitive(Primitive primitive) {
        primitive.removeAttributableOnSetListener(this);
        primitives.remove(primitive);
    }
    
    /**
     * Wraps a live iterator over the internal list, so changing the list while iterating affects
     * the iteration.
     */
    public PrimitiveIterator getPrimitiveIterator() {
        return new DefaultPrimitiveIterator(primitives.iterator());
    }

    /**
     * InfoValue, e.g. for containing an alias composite that is reported in selection and mouse events.
     */
    
    public int getInfoValueIdentifier() {
        return infovalue_identifier;
    }

    public Object getInfoValue() {
        return infovalue;
    }
    
    /**
     * Stores identifier 1, which getSelectionComposite treats like 0. A value set here is
     * therefore never used as an alias. Use identifier 2 for that.
     */
    public void setInfoValue(Object infovalue) {
        setInfoValue(1,infovalue);
    }
    
    /**
     * The identifier and the value are stored as given, with no type check. With identifier 2,
     * infovalue must be a BaseComposite, or the cast in getSelectionComposite fails when the next
     * event is fired.
     */
    public void setInfoValue(int identifier,Object infovalue) {
        this.infovalue_identifier = identifier;
        this.infovalue = infovalue;
    }
    
    /**
     * attribute constraints
     */
    
    public void registerAttributeConstraint(String attribute,Constraint constraint) {
        
        // Registering the same attribute again replaces the earlier constraint.
        if (attribute==null || constraint==null)
            throw new InvalidArgumentException("Argument may not be null.");
        
        if (attributeConstraints==null)
            attributeConstraints = new HashMap();
        
        attributeConstraints.put(attribute,constraint);
        
    }
    
    /**
     * Drops the map once its last entry is removed, so the null check in getAttributeConstraint
     * once again means "no local constraints".
     */
    public void unregisterAttributeConstraint(String attribute) {
        attributeConstraints.remove(attribute);
        if (attributeConstraints.size()==0) 
            attributeConstraints = null;
    }
    
    // evententities
    
    public void enableEvents(int eventmask) {
        // Sets bits without clearing others. For example, with mask 0, enableEvents(2) gives 2,
        // which turns select events on and leaves mouse events off.
        this.eventmask = (this.eventmask | eventmask);
    }
    
    /**
     * Clears only the given bits. For example, from -1, disableEvents(1) turns mouse events off
     * and keeps select events on.
     */
    public void disableEvents(int eventmask) {
        this.eventmask = (this.eventmask & ~eventmask);
    }
    
    public int getEventMask() {
        return eventmask;
    }
    
    public void setEventMask(int eventmask) {
        this.eventmask = eventmask;
    }
    
    /**
     * True if any bit in the argument is enabled. With mask 2, areEventsEnabled(3) is true even
     * though mouse events are off.
     */
    public boolean areEventsEnabled(int eventmask) {
        return ((this.eventmask & eventmask)!=0);
    }
    
    public void registerEventMediator(EventMediator eventmediator) {
        this.eventmediator = eventmediator;
    }
    
    public void registerVetoableEventMediator(VetoableEventMediator veventmediator) {
        this.veventmediator = veventmediator;
    }

    // containers
    
    public BaseCompositeContainer getBaseCompositeContainer() {
        return parent;
    }
    
    public void setBaseCompositeContainer(BaseCompositeContainer parent) {
        this.parent = parent;
    }
    
    /**
     * selectable-flag
     */
    
    public boolean isSelectable() {
        return selectable;
    }
    
    /**
     * A change drops the cached interaction descriptor, since its items may depend on
     * selectability. Turning the flag off also deselects the composite, and listeners may veto
     * that.
     */
    public void setSelectable(boolean selectable) {
        if (this.selectable != selectable)
            interactionDescriptor = null;
        this.selectable = selectable;
        if (!(selectable && selectableInternal))
            setSelectedState(false);
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Ignored when either selectability switch is off, so a call can leave the state unchanged
     * without any error.
     */
    public void setSelected(boolean selected) {
        if (this.selectable && this.selectableInternal) 
            setSelectedState(selected);
    }
    
    /**
     * A request for the current state does nothing and sends no events.
     */
    private final void setSelectedState(boolean selected) {
        
        if (this.selected==selected)
            return;
        
        // If the pre-select event is vetoed, the exception is thrown before the flag is assigned,
        // so a veto leaves the selection and all containers unchanged.
        try {
            // throws a vetoexception
            firePreSelectEvent();
            
            this.selected = selected;
            
            // The container path starts from the alias composite when one is set, so the alias is
            // what the containers select.
            BaseComposite bc = getSelectionComposite();
            
            CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(bc);
            BaseCompositeContainer[] containers = path.getBaseCompositeContainerArray();
            
            if (selected) {

                // containers[length-1] is the container that directly holds bc. It selects bc
                // first. Then, from the bottom upward, each container selects the one below it.
                // For example, with view V, group G and composite bc, G selects bc and then V
                // selects G. Containers other than the top one must also be InteractionProviders
                // for the casts to work.
                if (containers.length>0) {

                    // select bottom container using bottom composite for setting reference
                    if (containers[containers.length-1] instanceof CompositeView) 
                        ((CompositeView)containers[containers.length-1]).select(bc,false);
                    else if (containers[containers.length-1] instanceof CompositeGroup) 
                        ((CompositeGroup)containers[containers.length-1]).select(bc,false);

                    // the other containers select their direct children
                    for (int i = containers.length-2; i>=0; i--) { // i stands for container at index i within hierarchy
                        // Only CompositeView and CompositeGroup containers take part. Any other
                        // container type is skipped at its level.
                        if (containers[i] instanceof CompositeView) 
                            ((CompositeView)containers[i]).selectSubsequent((InteractionProvider)containers[i+1]);
                        else if (containers[i] instanceof CompositeGroup) 
                            ((CompositeGroup)containers[i]).selectSubsequent((InteractionProvider)containers[i+1]);
                    }
                }
            }
            else {

                // Mirrors the select branch: the direct container releases bc first, then each
                // container above releases its child, moving upward.
                if (containers.length>0) {
                
                    // unselect bottom container using bottom composite for setting reference
                    if (containers[containers.length-1] instanceof CompositeView) 
                        ((CompositeView)containers[containers.length-1]).unselect(bc,false);
                    else if (containers[containers.length-1] instanceof CompositeGroup) 
                        ((CompositeGroup)containers[containers.length-1]).unselect(bc,false);


                    // the other containers unselect their direct children (start with the one which points on bottom container)
                    for (int i = containers.length-2; i>=0; i--) { // i stands for container at index i within hierarchy
                        if (containers[i] instanceof CompositeView) 
                            ((CompositeView)containers[i]).unselectSubsequent((InteractionProvider)containers[i+1]);
                        else if (containers[i] instanceof CompositeGroup) 
                            ((CompositeGroup)containers[i]).unselectSubsequent((InteractionProvider)containers[i+1]);
                    }
                
                }
            }
            
            // Reached only when no veto occurred.
            firePostSelectEvent();
        }
        catch (BaseCompositeEventVetoException e) {
            // The veto is swallowed, so callers cannot tell from this method that the change was
            // refused.
            return;
        }
        
    }

    /**
     * Changes the flag with the pre- and post-select events but ignores the selectability switches
     * and leaves the containers untouched. internalAdjustSelectionHierarchy can bring them into
     * line afterwards.
     */
    public void internalSetSelected(boolean selected) {
        
        if (this.selected==selected)
            return;
        
        try {
            // throws a vetoexception
            firePreSelectEvent();
            
            this.selected = selected;

            firePostSelectEvent();
        }
        catch (BaseCompositeEventVetoException e) {
            return;
        }
    }
    
    
    /**
     * Restores the selection state after a veto and returns the interaction item to continue with,
     * or null if the composite ends up unselected.
     */
    
    protected final InteractionItem internalRestoreSelectionStateAfterVeto(InteractionDescriptor interactionDescriptor,boolean lastselectedstate) {
        
        // Restoring true keeps the last item if its index is still valid. For example, index 3
        // with 5 items returns item 3. Otherwise it falls back to the move item and records that
        // item's index.
        if (lastselectedstate) {
            
            this.selected = lastselectedstate;
           
            // The bounds check handles descriptors that were rebuilt with fewer items since the
            // index was recorded.
            if (lastSelectedInteractionItemIndex>=0 && lastSelectedInteractionItemIndex<interactionDescriptor.itemCount())
                return interactionDescriptor.getItem(lastSelectedInteractionItemIndex);
            else {
                // With no move item there is nothing to resume, so the composite is forced
                // unselected even though true was requested.
                InteractionItem moveitem = interactionDescriptor.getMoveItem();
                if (moveitem!=null) {
                    lastSelectedInteractionItemIndex = interactionDescriptor.indexOfMoveItem();
                    return moveitem;
                }
                // no item to fall back to
                else {
                    this.selected = false;
                    lastSelectedInteractionItemIndex = -1;
                    return null;
                }
            }
        }
        else {
            this.selected = lastselectedstate;
            lastSelectedInteractionItemIndex = -1;
            return null;
        }
        
    }
    
    /**
     * moveable-flag
     */
    
    public boolean isMovable() {
        return movable;
    }
    
    /**
     * Movability affects the interaction items, so a change drops the cached descriptor.
     */
    public void setMovable(boolean movable) {
        if (this.movable != movable)
            interactionDescriptor = null;
        this.movable = movable;
    }
    
    // interaction
    
    public InteractionItem getMoveItem() {
        
        // Built on the first request, and rebuilt after a flag change or
        // internalDestroyInteractionDescriptor has cleared it.
        if (interactionDescriptor==null)
            interactionDescriptor = internalCreateInteractionDescriptor();
        
        return interactionDescriptor.getMoveItem();
    }
    
    public com.fensanix.graphics.interaction.InteractionDescriptor getInteractionDescriptor() {
        if (interactionDescriptor==null)
            interactionDescriptor = internalCreateInteractionDescriptor();
        return interactionDescriptor;
    }

    protected abstract InteractionDescriptor internalCreateInteractionDescriptor();
    
    /**
     * Clears the cache so that the next getInteractionDescriptor or getMoveItem call builds a
     * fresh descriptor from the subclass.
     */
    protected final void internalDestroyInteractionDescriptor() {
        interactionDescriptor = null;
    }

    protected final boolean internalHasInteractionDescriptor() {
        return (interactionDescriptor!=null);
    }
    
    /**
     * Each mouse callback passes on the pointer info and location from the interaction. The fire
     * method decides, using the event mask, whether anything is sent.
     */
    public void mouseEnter(InteractionInfo interactionInfo) {
        
        fireMouseEnterEvent(interactionInfo.getMouseInfo(),interactionInfo.getLocation());
    }
    
    public void mouseExit(InteractionInfo interactionInfo) {
        fireMouseExitEvent(interactionInfo.getMouseInfo(),interactionInfo.getLocation());
    }
    
    public void mouseDown(InteractionInfo interactionInfo) {
        fireMouseDownEvent(interactionInfo.getMouseInfo(),interactionInfo.getLocation());
    }

    public void mouseUp(InteractionInfo interactionInfo) {
        fireMouseUpEvent(interactionInfo.getMouseInfo(),interactionInfo.getLocation());
    }

    public void mouseClick(InteractionInfo interactionInfo) {
        fireMouseClickEvent(interactionInfo.getMouseInfo(),interactionInfo.getLocation());
    }
    
    /**
     * Pushes the current flag into the containers without events. The order is the reverse of
     * setSelectedState: from the top down, each container handles its child first, and the direct
     * container handles bc last. Any container that is an InteractionProvider takes part.
     */
    public void internalAdjustSelectionHierarchy() {
        
        BaseComposite bc = getSelectionComposite();
                
        CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(bc);
        BaseCompositeContainer[] containers = path.getBaseCompositeContainerArray();
        
        if (selected) {
        
            // An empty path, for a composite with no container, makes no calls.
            if (containers.length>0) {

                // the other containers select their direct children
                for (int i = containers.length-2; i>=0; i--) {// i stands for container at index i within hierarchy
                    if (containers[i] instanceof InteractionProvider) 
                        ((InteractionProvider)containers[i]).selectSubsequent((InteractionProvider)containers[i+1]);
                }
            
                // finally the bottom container selects the composite
                if (containers[containers.length-1] instanceof InteractionProvider) 
                    ((InteractionProvider)containers[containers.length-1]).select(bc,false);
            
            }
        }
        else {
            
            if (containers.length>0) {
                
                // the other containers unselect their direct children
                for (int i = containers.length-2; i>=0; i--) {// i stands for container at index i within hierarchy
                        if (containers[i] instanceof InteractionProvider) 
                        ((InteractionProvider)containers[i]).unselectSubsequent((InteractionProvider)containers[i+1]);
                }

                // finally the bottom container unselects the composite
                if (containers[containers.length-1] instanceof InteractionProvider) 
                    ((InteractionProvider)containers[containers.length-1]).unselect(bc,false);
                
            }
            
                            
        }
        
    }
    
    /**
     * Checks only the public selectable flag, not the internal switch. The descriptor is created
     * here if it is not cached yet.
     */
    public InteractionItem internalSelect(InteractionInfo interactionInfo) {
        
        if (!isSelectable())
            return null;
        
        InteractionDescriptor interactionDescriptor = getInteractionDescriptor();
        
        Iterator interactionitemiterator = interactionDescriptor.iteratorItems();
        
        Transform2D transform = interactionInfo.getContextTransform();
        
        Coordinate location = interactionInfo.getLocation();
        
        int x, y;
        
        // first hit item takes priority
        {
            // Only the first two integer components are used as x and y. The hit test receives
            // them untransformed together with the context transform.
            int coords[] = location.components;

            x = coords[0];
            y = coords[1];
        }
        
        // Items are tested in descriptor order and the first hit is returned. null means no item
        // covers the point.
        while (interactionitemiterator.hasNext()) {
            InteractionItem interactionitem = (InteractionItem)interactionitemiterator.next();
            
            if (interactionitem.hits(transform, x, y))
                return interactionitem;
        }
        
        return null;
    }
    
    /**
     * attribute listening
     */
    
    public void addAttributableOnSetListener(AttributableOnSetListener attributableonsetlistener) {
        // Combines the new listener with any existing one into the single field that receives
        // attribute events.
        attributableOnSetListener = AttributableOnSetEventMultiplexer.multiplex(attributableOnSetListener,attributableonsetlistener);
    }
    
    public void removeAttributableOnSetListener(AttributableOnSetListener attributableonsetlistener) {
        attributableOnSetListener = AttributableOnSetEventMultiplexer.unmultiplex(attributableOnSetListener,attributableonsetlistener);
    }

    /**
     * handling of AttributableEvents
     */
    
    public void enableAttributableEvents() {
        // Passes the switch on to each primitive currently in the list. Primitives added later are
        // not changed by this call.
        doAttributableEvents = true;
        
        for (Iterator iter = primitives.iterator();iter.hasNext();)
            ((Primitive)iter.next()).enableAttributableEvents();
    }
    
    public void disableAttributableEvents() {
        doAttributableEvents = false;
        
        for (Iterator iter = primitives.iterator();iter.hasNext();)
            ((Primitive)iter.next()).disableAttributableEvents();
    }
    
    public boolean areAttributableEventsEnabled() {
        return doAttributableEvents;
    }

    /**
     * Uses the primitive's "GeometryName" info value unless it is missing or equals "none" (case
     * ignored). In that case it builds a label from the class's simple name and the primitive's
     * 1-based position. For example, an unnamed Rect2D at list index 2 gives "Rectangle 3".
     */
    protected final String getPrimitiveName(Primitive primitive) {
        String geometryname = (String)primitive.getInfoValue("GeometryName");
        if (geometryname==null || geometryname.equalsIgnoreCase("none")==true) {
            String geoname = primitive.getClass().getName();
            // lastIndexOf returns -1 for a class without a package, and substring(0) then keeps
            // the full name.
            geoname = geoname.substring(geoname.lastIndexOf('.')+1);
            if (geoname.equalsIgnoreCase("Line2D")==true)
                geoname = "Line";
            else if (geoname.equalsIgnoreCase("Polyline2D")==true)
                geoname = "Line";
            else if (geoname.equalsIgnoreCase("Rect2D")==true)
                geoname = "Rectangle";
            else if (geoname.equalsIgnoreCase("Ellipse2D")==true)
                geoname = "Ellipse";
            else if (geoname.equalsIgnoreCase("Polygon2D")==true)
                geoname = "Polygon";
            else if (geoname.equalsIgnoreCase("Label2D")==true)
                geoname = "Label";
            // Class names with no mapping keep their simple name. A primitive not in this list has
            // indexOf -1, which gives a suffix of 0.
            geometryname = geoname+" "+(primitives.indexOf(primitive)+1);
        }
        
        return geometryname;
    }

    /**
     * Returns the raw info value, which may be null or "none", with no fallback label.
     */
    protected final String getPrimitiveGeometryName(Primitive primitive) {
        String geometryname = (String)primitive.getInfoValue("GeometryName");
        return geometryname;
    }
    
    /**
     * A constraint registered on this object wins. Otherwise the global registry is looked up
     * under name plus dot plus attribute. For example, the default name with "Shadow" gives
     * "BaseComposite.Shadow".
     */
    protected final Constraint getAttributeConstraint(String attribute) {
        Constraint constraint = null;
        if (attributeConstraints!=null)
            constraint = (Constraint) attributeConstraints.get(attribute);
        if (constraint==null)
            constraint = CompositeAttributeConstraintRegistry.get(name+"."+attribute);
        return constraint;
    }
    
    protected boolean isKnownCategoryName(String categoryname) {
        // A name counts as a category only when its attribute value is itself an AttributeSet.
        // Plain values and missing attributes give false.
        if (!(getAttributeValue(categoryname) instanceof AttributeSet))
            return false;
        return true;
    }

    
    /**
     * The event object is created only if at least one receiver exists. Vetoable receivers are
     * called before the plain ones, so a veto from the vetoable listener stops the mediators and
     * listeners after it from seeing the pre-select.
     */
    void firePreSelectEvent() throws BaseCompositeEventVetoException { 
        // select events
        if (!areEventsEnabled(2))
            return;
        
        
        BCSelectEvent selectevent = null;
        if (eventmediator!=null || basecompositeListener!=null || veventmediator!=null || vbasecompositeListener!=null)
            selectevent = new BCSelectEvent(getSelectionComposite());
        
        if (vbasecompositeListener!=null)
            vbasecompositeListener.vetoablePreSelect(selectevent);
        
        if (veventmediator!=null)
            veventmediator.vetoablePreSelect(selectevent);
        
        if (basecompositeListener!=null)
            basecompositeListener.preSelect(selectevent);
        
        if (eventmediator!=null)
            eventmediator.preSelect(selectevent);
        
    }

    /**
     * Not vetoable. Only the plain listener and mediator are notified, listener first.
     */
    void firePostSelectEvent() { 
        // select events
        if (!areEventsEnabled(2))
            return;
        
        BCSelectEvent selectevent = null;
        if (eventmediator!=null || basecompositeListener!=null)
            selectevent = new BCSelectEvent(getSelectionComposite());
        
        if (basecompositeListener!=null)
            basecompositeListener.postSelect(selectevent);
        
        if (eventmediator!=null)
            eventmediator.postSelect(selectevent);

    }
    
    /**
     * All five mouse fire methods follow one pattern: check bit 1 of the mask, build the event
     * only if a listener or mediator exists, then call the listener before the mediator.
     */
    protected void fireMouseEnterEvent(MouseInfo mouseinfo,Coordinate location) { 
        // mouse events
        if (!areEventsEnabled(1))
            return;
        
        BCMouseEvent mouseevent = null;
        if (eventmediator!=null || basecompositeListener!=null)
            mouseevent = new BCMouseEvent(getSelectionComposite(),mouseinfo,location);
        
        if (basecompositeListener!=null)
            basecompositeListener.mouseEnter(mouseevent);
        
        if (eventmediator!=null)
            eventmediator.mouseEnter(mouseevent);
    }
    
    protected void fireMouseExitEvent(MouseInfo mouseinfo,Coordinate location) { 
        if (!areEventsEnabled(1))
            return;
        
        BCMouseEvent mouseevent = null;
        if (eventmediator!=null || basecompositeListener!=null)
            mouseevent = new BCMouseEvent(getSelectionComposite(),mouseinfo,location);
        
        if (basecompositeListener!=null)
            basecompositeListener.mouseExit(mouseevent);
        
        if (eventmediator!=null)
            eventmediator.mouseExit(mouseevent);

    }
    

    protected void fireMouseDownEvent(MouseInfo mouseinfo,Coordinate location) { 
        if (!areEventsEnabled(1))
            return;
        
        BCMouseEvent mouseevent = null;
        if (eventmediator!=null || basecompositeListener!=null)
            mouseevent = new BCMouseEvent(getSelectionComposite(),mouseinfo,location);
        
        if (basecompositeListener!=null)
            basecompositeListener.mouseDown(mouseevent);
        
        if (eventmediator!=null)
            eventmediator.mouseDown(mouseevent);

    }
    

    protected void fireMouseUpEvent(MouseInfo mouseinfo,Coordinate location) { 
        if (!areEventsEnabled(1))
            return;
        
        BCMouseEvent mouseevent = null;
        if (eventmediator!=null || basecompositeListener!=null)
            mouseevent = new BCMouseEvent(getSelectionComposite(),mouseinfo,location);
        
        if (basecompositeListener!=null)
            basecompositeListener.mouseUp(mouseevent);
        
        if (eventmediator!=null)

            eventmediator.mouseUp(mouseevent);

    }
    

    protected void fireMouseClickEvent(MouseInfo mouseinfo,Coordinate location) { 
        if (!areEventsEnabled(1))
            return;
        
        BCMouseEvent mouseevent = null;
        if (eventmediator!=null || basecompositeListener!=null)
            mouseevent = new BCMouseEvent(getSelectionComposite(),mouseinfo,location);
        
        if (basecompositeListener!=null)
            basecompositeListener.mouseClick(mouseevent);
        
        if (eventmediator!=null)
            eventmediator.mouseClick(mouseevent);

    }
    
    abstract void fireAttributableOnSet_AttributesChanged(AttributeSet as,AttributeSet undo_as);
    
    abstract void fireCompositeChangedEvent();
    
    /**
     * True only when attribute events are switched on and at least one receiver, a listener or the
     * mediator, exists.
     */
    protected final boolean raiseAttributableEvents() {
        return (doAttributableEvents && (attributableOnSetListener!=null || eventmediator!=null));
    }

    /**
     * Decides which composite events report. Identifier 2 returns the stored info value as the
     * alias. Every other identifier, including 0 and 1, returns this object.
     */
    private final BaseComposite getSelectionComposite() {
        switch (infovalue_identifier) {
            // the info value is an alias composite
            case 2:
                return (BaseComposite)infovalue;
                
            default:
                return this;
        }
        
    }
    
}
