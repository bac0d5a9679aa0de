package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.HandleInteractionItem;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.RectInteractionItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup {

    private boolean c = true;

    /**
     * The folded state.
     */
    private boolean d;

    /**
     * Defines the current state of a composite, i.e. how it is displayed. This
     * is only an indicator, what the composite should be displayed as. It is
     * the responsibility of the <code>Presenter</code> to react on this mode.
     */
    protected int foldstate;

    /**
     * The Anchor defining a fixed position.
     */
    private Anchor e;

    /**
     * The Composite to use as fold state button.
     */
    protected Composite foldstatebutton;

    /**
     * The cursor to use inside the folded state button.
     */
    private int g = 1;

    private String i;

    /**
     * The bounding box for the folded state.
     */
    protected BoundingBox bboxFolded;

    /**
     * Indicates whether this composite allows selection of contained
     * composites.
     */
    protected boolean enabledChildSelection;

    /**
     * Indicates this composite acts as a drag source.
     */
    protected boolean dragSource;

    /**
     * Defines how the group of composites contained in this composite influences
     * the size of this composite.
     */
    protected int sizeadjustment;

    /**
     * Determines, if only one child is required to cause the surrounding bounding
     * box of this composite to be adjusted. It only applies when
     * <code>sizeadjustment</code> is set to <code>COMPOSITIONBIGGEREQUAL</code>
     * or <code>COMPOSITIONBIGGERTHAN</code>. Otherwise it has no effect.
     */
    protected boolean adjustSizeToSingleChild;

    /**
     * The list containing all <code>Composite</code> objects added to this.
     */
    protected List compositesAdded;

    /**
     * A list with composites providing extra interaction capabilities.
     */
    private List k;

    /**
     * The list containing all <code>Composite</code> objects added to this that
     * issued a <code>MODE_D_FIXEDINTERACTION</code> mode. These composite will
     * not be notified about any changes to their interaction descriptors.
     * Instead, descriptor changes will be abandoned. This list is used in
     * <code>startActionAt()<code> to fix all composites that are to be interacted
     * with, and is cleared in <code>stopActionAt()</code>.
     */
    protected List compositesFixedInteraction;

    protected InteractionContext interactionContext;

    /**
     * The handler interface for extent interaction as provided by a template (or the
     * template instance).
     */
    private CompositeInteractionHandler n;

    /**
     * Allows this composition to influence the drawing order (and interaction order).
     */
    private DefaultDrawingOrder o;

    private final ChildListener p = new ChildListener();

    /**
     * A bounding box storing the state at the beginning of an action.
     */
    BoundingBox bboxStartAction;

    private double r;

    private double s;

    private double t;

    private double u;

    private Set v;

    List interactablesOutside = null;

    private int w;


    protected InteractionDescriptor internalCreateInteractionDescriptor(final int units) {
        List items = new ArrayList();
        boolean posRangeIndicator = true;
        int freeness = 0;
        //
        // If the composition is folded, use bounding box for folded state as
        // reference.
        if (this.d) {
            //
            // No handles, except for the move item (if draw area).
            switch (units) {
            case 1:
                RectInteractionItem later;
                (later = new RectInteractionItem(bboxFolded.coordsX, bboxFolded.coordsY, 0, 1, getTransform())).
                    setCursorID(backgroundcursorID);
                later.setDraw(true);
                items.add(later);
                freeness = 0;
                //
                // Important: disable size adjustment items.
                posRangeIndicator = false;
                break;
            }
        }
        if (posRangeIndicator) {
            switch (this.sizeadjustment) {
            case 1:
                internalAddRectangleInteractionItems(items, this.isResizable());
                // Resizable groups get 8 handles with side handles, 4 corner handles without; 0
                // means the descriptor offers no resizing.
                freeness = this.isResizable() ? (this.hasSideHandles ? 8 : 4) : 0;
                break;
            case 2: {
                int adj = 0;
                for (Iterator it = compositesAdded.iterator(); it.hasNext();) {
                    BaseComposite area = (BaseComposite) it.next();
                    if (area instanceof Composite) {
                        adj++;
                    }
                }
                // With adjustSizeToSingleChild one Composite child already ties the size to the
                // content; otherwise two are needed. For example, one child gives free == false
                // with the flag set and free == true without it.
                boolean free = this.adjustSizeToSingleChild ? adj < 1 : adj < 2;
                internalAddRectangleInteractionItems(items, free && this.isResizable());
                freeness = free && this.isResizable() ? (this.hasSideHandles ? 8 : 4) : 0;
            }
            break;
            case 3: {
                boolean free = this.adjustSizeToSingleChild ? compositesAdded.size() < 1
                    : compositesAdded.size() < 2;
                internalAddRectangleInteractionItems(items, free && this.isResizable());
                freeness = free && this.isResizable() ? (this.hasSideHandles ? 8 : 4) : 0;
            }
            break;
            }
        }
        DefaultInteractionDescriptor descriptor = new DefaultInteractionDescriptor(items, freeness);
        return descriptor;
    }

    protected void internalChangeInteractionDescriptor(int oldState, int newState) {
        if (this.parent != null && internalHasInteractionDescriptor()) {
            CompositeGroup group = E();
            InteractionProvider provider = (InteractionProvider) this.parent;
            InteractionDescriptor oldDescriptor = getInteractionDescriptor();
            InteractionItem currentItem = provider.getCurrentInteractionItemFor(group);
            internalDestroyInteractionDescriptor();
            //
            // Build the descriptor for the new fold state, then restore the state.
            this.foldstate = newState;
            InteractionDescriptor newDescriptor = getInteractionDescriptor();
            // The fold state is switched only long enough to build the new descriptor, so the
            // group keeps reporting its old state until the caller commits the change.
            this.foldstate = oldState;
            // When the fold state really changes, the previously active handle has no counterpart
            // in the new descriptor, so the move item becomes current.
            if (oldState != newState) {
                provider.descriptorChanged(group, newDescriptor, newDescriptor.getMoveItem());
                return;
            }
            if (currentItem != null) {
                boolean resizable = isResizable();
                switch (sizeadjustment) {
                case 2: {
                    int count = 0;
                    for (Iterator it = compositesAdded.iterator(); it.hasNext();) {
                        BaseComposite area = (BaseComposite) it.next();
                        if (area instanceof Composite) {
                            count++;
                        }
                    }
                    // Mirrors the creation rule for adjustment mode 2 with two or more Composite
                    // children, the box follows its content and resize handles are not offered, so
                    // the active handle cannot be kept.
                    resizable &= count < 2;
                    break;
                }
                case 3:
                    // Mode 3 counts every added child, not only Composite instances, before
                    // disabling resizing.
                    resizable &= compositesAdded.size() < 2;
                    break;
                }
                if (resizable) {
                    int index = oldDescriptor.indexOf(currentItem);
                    // An index equal to itemCount() passes this check, so getItem(index) is then
                    // asked for one past the last item; a negative index (item not found) falls
                    // back to the move item.
                    boolean useMoveItem = index >= 0 && index <= oldDescriptor.itemCount()
                        ? oldDescriptor.getItem(index) == oldDescriptor.getMoveItem() : true;
                    if (useMoveItem) {
                        provider.descriptorChanged(group, newDescriptor, newDescriptor.getMoveItem());
                        return;
                    }
                    provider.descriptorChanged(group, newDescriptor, newDescriptor.getItem(index));
                    return;
                }
                provider.descriptorChanged(group, newDescriptor, newDescriptor.getMoveItem());
            }
        }
    }

    public void postActing(InteractionInfo info, int cycle) {
        boolean hasObjects = x();
        switch (cycle) {
        case 0:
            //
            // Do adjustment if necessary (irrespective of whether there are
            // children or not).
            t();
            //
            // Check minimum size if interactables void
            if (hasObjects) {
                // Only groups with interactables are clamped to the minimum size; an empty group
                // keeps whatever size the adjustment gave it.
                boundingBox.setWidth(Math.max(boundingBox.getWidth(), internal_minimumsize.extensions[0]));
                boundingBox.setHeight(Math.max(boundingBox.getHeight(), internal_minimumsize.extensions[1]));
            }
            break;
        }
        if (hasObjects) {
            MutableCoordinateSystem cs = (MutableCoordinateSystem) this.coordSystem;
            // Scale factors relate the current box to the box saved in startAction; a start box of
            // zero width or height yields an infinite or NaN factor.
            final double xfactor = (double) boundingBox.getWidth() / bboxStartAction.getWidth();
            final double yfactor = (double) boundingBox.getHeight() / bboxStartAction.getHeight();
            // The scale minimum stays fixed while the range grows with the box. For example,
            // minimum 0, range 100 and a box widened from 50 to 75 gives range 0 to 150.
            cs.setScaleRange(0, r, r + t * xfactor);
            cs.setScaleRange(1, s, s + u * yfactor);
        }
        switch (cycle) {
        case 0:
            internalAdjustGeometryXX(true, false);
            break;
        }
    }

    public boolean startAction(InteractionInfo info, int units) {
        boolean allowed = true;
        try {
            switch (units) {
            case 0:
                if (isResizable()) {
                    fireCompositePreResizingEvent();
                    t();
                } else {
                    allowed = false;
                }
                break;
            default:
                if (isMovable()) {
                    fireCompositePreMovingEvent();
                    break;
                } else {
                    allowed = false;
                }
                break;
            }
        } catch (CompositeEventVetoException e) {
            // A veto from a pre-resize or pre-move listener is treated like a non-resizable or
            // non-movable group: the action is disallowed.
            allowed = false;
        }
        if (!allowed) {
            info.disallowAction();
        }
        BoundingBox bb = null;
        // Despite its name, this flag is true when the live bounding box is the reference; it is
        // false only for a folded group in fold state 1, which uses the folded box.
        boolean isfolded = true;
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                bb = bboxFolded;
                isfolded = false;
                break;
            }
        }
        if (isfolded) {
            bb = boundingBox;
        }
        // A copy is kept so later changes to the live box do not alter the reference used for
        // scaling in postActing and stopAction.
        bboxStartAction = new BoundingBox(bb);
        r = coordSystem.getScaleMinimum(0);
        s = coordSystem.getScaleMinimum(1);
        t = coordSystem.getScaleRange(0);
        u = coordSystem.getScaleRange(1);
        return allowed;
    }

    public void stopAction(InteractionInfo info, int cycle) {
        boolean hasObjects = x();
        switch (cycle) {
        case 0:
            //
            // Do adjustment if necessary (irrespective of whether there are
            // children or not).
            t();
            //
            // Check minimum size if interactables void
            if (hasObjects) {
                boundingBox.setWidth(Math.max(boundingBox.getWidth(), internal_minimumsize.extensions[0]));
                boundingBox.setHeight(Math.max(boundingBox.getHeight(), internal_minimumsize.extensions[1]));
            }
            break;
        }
        if (hasObjects) {
            MutableCoordinateSystem cs = (MutableCoordinateSystem) this.coordSystem;
            final double xfactor = (double) boundingBox.getWidth() / bboxStartAction.getWidth();
            final double yfactor = (double) boundingBox.getHeight() / bboxStartAction.getHeight();
            cs.setScaleRange(0, r, r + t * xfactor);
            cs.setScaleRange(1, s, s + u * yfactor);
        }
        switch (cycle) {
        case 0:
            internalAdjustGeometryXX(true, false);
            break;
        }
        super.stopAction(info, cycle);
        //
        // Set to null as this may save memory if used in list, e.g. for Redo/Undo.
        bboxStartAction = null;
    }

    public int getCursorID(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        boolean hasobjects = x();
        int cursorID = -1;
        if (hasobjects) {
            cursorID = interactionContext.getCursorID(clocal, o.getOrderedList(null, compositesAdded, -1, null, true));
        }
        // The fold button cursor is only used when no child supplied a cursor.
        if (cursorID == -1 && this.d && foldstatebutton != null) {
            Boundary b = foldstatebutton.getBoundingBox();
            Coordinate coordinate = info.getLocation();
            int[] arr = coordinate.components;
            b.normalize();
            double[] br = { b.left, b.top, b.right, b.bottom };
            transform.apply(br);
            // Coordinates on the button border count as inside, so the button cursor is also shown
            // on its edge.
            if ((br[0] <= arr[0] && br[2] >= arr[0]) && (br[1] <= arr[1] && br[3] >= arr[1])) {
                cursorID = g;
            }
        }
        return cursorID;
    }

    public int hitsAt(InteractionInfo info) {
        boolean hasobjects;
        if (!(hasobjects = x())) {
            return 0;
        } else {
            InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
            return interactionContext.hits(clocal, compositesAdded);
        }
    }

    public Boundary getSelectionBoundingBox() {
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

    public void setSelection(List areas) {
        List old = interactionContext.getSelection();
        interactionContext.select(areas);
        // Selection change notification receives the selection from before and after, so the old
        // list is fetched before the context is modified.
        i(old, interactionContext.getSelection());
    }

    public boolean hasSubSelection() {
        return interactionContext.hasSubSelection();
    }

    public void dismissFromInteractionCycle(BaseInteractable obj) {
        if (v == null) {
            v = new HashSet();
        }
        // A dismissed interactable is also removed from the list of children outside the group, so
        // postAction does not see it.
        v.add(obj);
        if (interactablesOutside != null) {
            interactablesOutside.remove(obj);
        }
    }

    public List getInteractionProviders() {
        return interactionContext.getInteractionProviders();
    }

    public InteractionItem getCurrentInteractionItemFor(BaseInteractable interactable) {
        return interactionContext.internalGetCurrentInteractionItemFor(interactable);
    }

    public void descriptorChanged(BaseInteractable interactable, InteractionDescriptor descriptor, InteractionItem newmove) {
        interactionContext.internalChangeDescriptor(interactable, compositesFixedInteraction, descriptor, newmove);
    }

    public void select(BaseInteractable obj, boolean addtoselect) {
        if (addtoselect) {
            List old = interactionContext.getSelection();
            interactionContext.select(obj, addtoselect);
            i(old, interactionContext.getSelection());
        } else {
            // Replacing rather than extending the selection does not go through the before/after
            // notification.
            interactionContext.select(obj, addtoselect);
        }
    }

    public void selectAll() {
        List old = interactionContext.getSelection();
        interactionContext.select(compositesAdded);
        i(old, interactionContext.getSelection());
    }

    public void unselect(BaseInteractable obj, boolean removefromselect) {
        if (removefromselect) {
            List old = interactionContext.getSelection();
            interactionContext.unselect(obj, removefromselect);
            i(old, interactionContext.getSelection());
        } else {
            interactionContext.unselect(obj, removefromselect);
        }
    }

    public void unselect(List objects) {
        List old = interactionContext.getSelection();
        interactionContext.unselect(objects);
        i(old, interactionContext.getSelection());
    }

    public void selectSubsequent(InteractionProvider object) {
        interactionContext.selectSubsequent(object);
    }

    public void unselectSubsequent(InteractionProvider object) {
        interactionContext.unselectSubsequent(object);
    }

    public void unselectAll() {
        List old = interactionContext.getSelection();
        interactionContext.unselect();
        i(old, interactionContext.getSelection());
    }

    public int selectAt(InteractionInfo info) {
        int result = 0;
        boolean hasobjects;
        // Children can only be selected by a pointer when child selection has been enabled for
        // this group.
        if ((hasobjects = x()) && this.enabledChildSelection) {
            Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
            List old = interactionContext.getSelection();
            InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
            result = interactionContext.select(clocal, o.getOrderedList(null, compositesAdded, -1, null, false));
            i(old, interactionContext.getSelection());
        }
        return result;
    }

    public int selectContaining(InteractionInfo info, Boundary boundary) {
        int result = 0;
        boolean hasobjects;
        if (hasobjects = x()) {
            List old = interactionContext.getSelection();
            result = r(info, boundary);
            i(old, interactionContext.getSelection());
        }
        return result;
    }

    public int mouseDownAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseDown(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            // Children come first in drawing order, followed by the extra interactables, so both
            // get the event in a single pass.
            result = interactionContext.mouseDown(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    public int mouseUpAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseUp(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseUp(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    public int mouseMoveAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseMove(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseMove(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    public int mouseClickAt(InteractionInfo info) {
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        boolean tick = true;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        if (this.d) {
            switch (this.foldstate) {
            case 1:
                //
                // Only process extra interactables here.
                result = interactionContext.mouseClick(clocal, this.k);
                tick = false;
                break;
            }
        }
        if (tick) {
            result = interactionContext.mouseClick(clocal, new CombinedCollection(o.getOrderedList(null, compositesAdded, -1, null, true),
                this.k));
        }
        return result;
    }

    public void preAction(InteractionInfo info) {
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        boolean interactables = x();
        if (interactables) {
            interactionContext.preAction(clocal, compositesAdded);
        }
        if (this.n != null) {
            n.preAction(null, E(), info);
        }
    }

    public void startActionAt(InteractionInfo info) {
        // Bit 0x8000 marks a multi-object action; selected children are then recorded here and the
        // list is cleared again in stopActionAt.
        if ((info.getMode() & 0x8000) > 0) {
            for (Iterator it = this.compositesAdded.iterator(); it.hasNext();) {
                BaseComposite area;
                if ((area = (BaseComposite) it.next()).isSelected()) {
                    this.compositesFixedInteraction.add(area);
                }
            }
        }
        // The result of the previous cycle is reset so that postAction only sees the result of
        // this cycle's stopActionAt.
        w = 0;
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        if (this.interactionContext.hasSelection() || this.interactionContext.hasSubSelection()) {
            // This flag is always true here, so the selection test alone decides whether the
            // context starts the action.
            boolean hasobjects = true;
            if (hasobjects) {
                int smode = clocal.getMode();
                this.interactionContext.startAction(clocal);
                // State bits cleared by the children during the local call are also cleared on the
                // caller's info.
                info.disableState(smode & ~clocal.getMode());
                if (!clocal.isActionAllowed()) {
                    info.disallowAction();
                }
            }
        }
        if (this.n != null) {
            n.startActionAt(null, E(), info);
        }
    }

    public int actAt(InteractionInfo info) {
        //
        // Callback here before actual action performed.
        if (this.n != null) {
            n.preActAt();
        }
        Transform2D transform = internalCreateGroupContextTransform(info.getContextTransform());
        int result = 0;
        InteractionInfo clocal = internalCreateInteractionInfo(info, transform);
        boolean interactables;
        if ((this.interactionContext.hasSelection() || this.interactionContext.hasSubSelection()) && (interactables = x())) {
            // Child listener post-move handling is switched off while the context moves the
            // children and switched back on before the group adapts to its content, so the
            // adjustment is not triggered once per child.
            this.p.processPostMove = false;
            boolean multi = (info.getMode() & 0x8000) != 0;
            int smode = clocal.getMode();
            if (multi) {
                // For multi-object actions only the composites fixed in startActionAt are acted
                // on.
                result = this.interactionContext.act(clocal, this.compositesFixedInteraction);
            } else {
                result = this.interactionContext.act(clocal);
            }
            info.disableState(smode & ~clocal.getMode());
            if (!clocal.isActionAllowed()) {
                info.disallowAction();
            }
            switch (result) {
            // Result 4 signals a size change; with a corner handle the origin stays fixed, so the
            // aspect ratio and handle position of the first selected item are passed on for
            // adjustment.
            case 4:
                //
                // If a size change happened with a handle in corner, the
                // origin remains fixed and therefore some stuff is to adjust.
                List sels = this.interactionContext.getSelection();
                if (sels.size() >= 1 && sels.get(0) instanceof Interactable) {
                    InteractionItem ii;
                    if ((ii = this.interactionContext.internalGetCurrentInteractionItemFor((Interactable) sels.get(0))) instanceof
                        HandleInteractionItem) {
                        HandleInteractionItem item = (HandleInteractionItem) ii;
                        d(CompositeInteractionUtilities.hasAspectRatio(item),
                            CompositeInteractionUtilities.getPosition(item));
                    }
                }
            }
            c();
            this.p.processPostMove = true;
            adjustBoundingBoxToContent();
        }
        if (n != null) {
            n.actAt(null, E(), info, result);
        }
        return result;
    }

    public int stopActionAt(InteractionInfo info) {
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        int result = 0;
        // Cleared before the stop is forwarded, so the fixed list only lives for one startActionAt
        // to stopActionAt cycle.
        this.compositesFixedInteraction.clear();
        boolean interactables;
        if ((this.interactionContext.hasSelection() || this.interactionContext.hasSubSelection()) && (interactables = x())) {
            this.p.processPostMove = false;
            int smode = clocal.getMode();
            result = this.interactionContext.stopAction(clocal);
            info.disableState(smode & ~clocal.getMode());
            if (!clocal.isActionAllowed()) {
                info.disallowAction();
            }
            switch (result) {
            case 4:
                //
                // If a size change happened with a handle in corner, the
                // origin remains fixed and therefore some stuff is to adjust.
                List sels = this.interactionContext.getSelection();
                if (sels.size() >= 1 && sels.get(0) instanceof Interactable) {
                    InteractionItem ii;
                    if ((ii = this.interactionContext.internalGetCurrentInteractionItemFor((Interactable) sels.get(0))) instanceof
                        HandleInteractionItem) {
                        HandleInteractionItem item = (HandleInteractionItem) ii;
                        d(CompositeInteractionUtilities.hasAspectRatio(item),
                            CompositeInteractionUtilities.getPosition(item));
                    }
                }
            }
            c();
            this.p.processPostMove = true;
            if (this.dragSource) {
                // For drag sources, the children that ended outside the group are collected for
                // postAction, which clears and drops the list.
                this.interactablesOutside = e(info,
                    internalCreateGroupContextTransform(null), result);
            }
        }
        if (n != null) {
            n.stopActionAt(null, E(), info, result);
        }
        // The result is kept for postAction, which skips the geometry adjustment when it is 0 or
        // 1.
        w = result;
        return result;
    }

    public int postAction(InteractionInfo info) {
        int result = 0;
        InteractionInfo clocal = internalCreateInteractionInfo(info, internalCreateGroupContextTransform(info.getContextTransform()));
        boolean interactables;
        if (interactables = x()) {
            this.p.processPostMove = false;
            result = this.interactionContext.postAction(clocal, compositesAdded);
            this.p.processPostMove = true;
        }
        //
        // Use the result of the last action to avoid needless notification.
        if (w != 0 && w != 1) {
            internalAdjustGeometryXX(true, true);
        }
        if (this.interactablesOutside != null) {
            this.interactablesOutside.clear();
            this.interactablesOutside = null;
        }
        if (n != null) {
            n.postAction(null, E(), info);
        }
        w = 0;
        // The set of dismissed interactables is only valid for one interaction cycle and is
        // dropped here; dismissFromInteractionCycle recreates it on demand.
        this.v = null;
        return result;
    }

}
