package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.event.CompositeAdapter;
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
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Comparison;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup
{
    protected void internalSetRight(int rnValue)
    {
        BoundingBox target = boundingBox;
        BoundingBox supplementary = bboxFolded;
        boolean scaledState = true;
        if(foldable)
        {
            switch(foldstate)
            {
                case 1 : {
                    // folded
                    target = bboxFolded;
                    supplementary = boundingBox;
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        int[] minimums = minimumsize.extensions;
        // A value left of the current left edge becomes the new left edge. Example: left 10,
        // rnValue 4 gives left 4 and width max(6, minimum).
        int lvLeftNew = Math.min(target.coordsX[0], rnValue);
        int lvWidthNew = Math.max(Math.max(target.coordsX[0], rnValue) - lvLeftNew, scaledState? minimums[0] : 1);
        // This must run before the box coordinates are assigned, because the scale factor divides
        // by the old boundingBox width. Example: old width 100, new width 150 gives factor 1.5.
        if(scaledState)
        {
//          coordinate system adjustment
            double lvScaleFactorX = (1.);
            // A zero old width would divide by zero, so the scale then stays 1.
            if(lvWidthNew != 0 && boundingBox.getWidth() != 0)
            {
                double lvBBoxWidthOld = boundingBox.getWidth();
                lvScaleFactorX = (double) lvWidthNew / (double) lvBBoxWidthOld;
            }

            internalAdjustCoordinateSystem(lvScaleFactorX, 1.0d);
        }
//      bounding box adjustment
        target.coordsX[0] = lvLeftNew;
        target.coordsX[1] = lvLeftNew + lvWidthNew;
        // The other box gets the same left edge so that the folded and unfolded boxes stay aligned
        // horizontally.
        supplementary.setLeft(lvLeftNew);
    }
    /**
     * Vertical counterpart of internalSetRight. The folded state edits bboxFolded unscaled with a
     * minimum height of 1. Otherwise minimumsize applies and the coordinate system is rescaled.
     */
    protected void internalSetBottom(int rnValue)
    {
        BoundingBox target = boundingBox;
        BoundingBox supplementary = bboxFolded;
        boolean scaledState = true;
        if(foldable)
        {
            switch(foldstate)
            {
                case 1 : {
                    // folded
                    target = bboxFolded;
                    supplementary = boundingBox;
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        int[] minimums = minimumsize.extensions;
        int lvTopNew = Math.min(target.coordsY[0], rnValue);
        int lvHeightNew = Math.max(Math.max(target.coordsY[0], rnValue) - lvTopNew, scaledState? minimums[1] : 1);

        if(scaledState)
        {
//          coordinate system adjustment
            double lvScaleFactorY = 1.;
            // This is computed from the old height, so it must precede the assignment to coordsY
            // below. A zero old height keeps the factor at 1.
            if(lvHeightNew != 0 && boundingBox.getHeight() != 0)
            {
                double lvBBoxHeightOld = boundingBox.getHeight();
                lvScaleFactorY = (double) lvHeightNew / (double) lvBBoxHeightOld;
            }
            
            internalAdjustCoordinateSystem(1.0d, lvScaleFactorY);
        }

//      bounding box adjustment
        target.coordsY[0] = lvTopNew;
        target.coordsY[1] = lvTopNew + lvHeightNew;
        // This keeps the folded and unfolded boxes aligned vertically.
        supplementary.setTop(lvTopNew);
    }

    /**
     * Multiplies each axis' scale range and keeps its lower end fixed. Example: minimum 0, range
     * 200 and sx 1.5 give 0..300. This requires coordSystem to be a MutableCoordinateSystem,
     * otherwise the cast throws ClassCastException.
     */
    final void internalAdjustCoordinateSystem(double sx, double sy)
    {
        MutableCoordinateSystem msys = (MutableCoordinateSystem)  coordSystem;

        double sxlow = msys.getScaleMinimum(0);
        double sylow = msys.getScaleMinimum(1);

        msys.setScaleRange(0, sxlow, sxlow + msys.getScaleRange(0) * sx);
        msys.setScaleRange(1, sylow, sylow + msys.getScaleRange(1) * sy);
    }

    /**
     * Returns infovalue only when the identifier is 2 and infovalue is a CompositeGroup, otherwise
     * this group.
     */
    private final CompositeGroup resolveInfoGroup()
    {
        switch(infovalue_identifier)
        {
            case 2 : {
                if(infovalue instanceof CompositeGroup)
                    return (CompositeGroup) infovalue;
                else
                    return this;
            }
            default : {
                return this;
            }
        }
    }

    /**
     * Builds the interaction info passed to children. It keeps location, mouse, keys, hotspot and
     * grid, but uses the group's own context.
     */
    protected InteractionInfo internalCreateInteractionInfo(InteractionInfo ii, Transform2D context)
    {
        InteractionInfo iiChild = new InteractionInfo(context, ii.getLocation(), ii.getLocationStart(), ii.getMouseInfo(), ii.getKeymask(), ii.getHotspot());
        iiChild.setRestrictionGrid(ii.getRestrictionGrid());
        // action flags: 8 = selection, 16 = movement, 32 = manipulation
        int storedDisabledActions =   (enabledChildSelection?0:8)
                         | (enabledChildMovement?0:16)
                         | (enabledChildManipulation?0:32);
        // This is the exact complement of the disabled mask, so every one of the three action bits
        // is set explicitly one way or the other.
        int storedEnabledActions =    (enabledChildSelection? 8:0)
                         | (enabledChildMovement? 16:0)
                         | (enabledChildManipulation? 32:0);
        iiChild.enableActions(storedEnabledActions);                        
        iiChild.disableActions(storedDisabledActions);
        // Bit 0x8000 of the parent mode is carried over as state 32768, the same bit value.
        if((ii.getMode() & 0x8000) != 0)
            iiChild.enableState(32768);
        return iiChild;
    }


    /**
     * Maps group coordinates through the coordinate system for the active box (folded or
     * unfolded), then this.transform, then the parent context, combined in that order.
     */
    protected Transform2D internalCreateGroupContextTransform(Transform2D ctParent)
    {
        CoordinateSystem responsibleCoordSystem = internalGetResponsibleCoordSystem();
        Transform2D ret = null;
        boolean scaledState = true;
        if(foldable)
        {
            switch(foldstate)
            {
                case 1 : {
                    ret = responsibleCoordSystem.getTransform2D(bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        if(scaledState)
            ret = responsibleCoordSystem.getTransform2D(boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);

        Transform2D pts = Transform2D.combine(this.transform, ret);
        return Transform2D.combine(pts, ctParent);
    }

    /**
     * Same as the overload above, but without a parent context.
     */
    protected Transform2D internalCreateGroupContextTransform()
    {
        CoordinateSystem responsibleCoordSystem = internalGetResponsibleCoordSystem();
        Transform2D ret = null;
        boolean scaledState = true;
        if(foldable)
        {
            switch(foldstate)
            {
                case 1 : {
                    ret = responsibleCoordSystem.getTransform2D(bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        if(scaledState)
            ret = responsibleCoordSystem.getTransform2D(boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);

        return Transform2D.combine(this.transform, ret);
    }

    /**
     * Inverse of the box mapping only. Neither this.transform nor a parent context is included.
     */
    protected Transform2D internalCreateGroupContextTransformInverse()
    {
        CoordinateSystem responsibleCoordSystem = internalGetResponsibleCoordSystem();
        Transform2D ret = null;
        boolean scaledState = true;
        if(foldable)
        {
            switch(foldstate)
            {
                case 1 : {
                    ret = responsibleCoordSystem.getTransform2D_inverse(bboxFolded.coordsX[0], bboxFolded.coordsX[1], bboxFolded.coordsY[0], bboxFolded.coordsY[1]);
                    scaledState = false;
                    break;
                }
                default : break;
            }
        }
        if(scaledState)
            ret = responsibleCoordSystem.getTransform2D_inverse(boundingBox.coordsX[0], boundingBox.coordsX[1], boundingBox.coordsY[0], boundingBox.coordsY[1]);
        return ret;
    }

    protected CoordinateSystem internalGetResponsibleCoordSystem()
    {
        return this.coordSystem;
    }
    
    /**
     * Walks up through enclosing groups to the first CompositeView and returns its active draw
     * flags. Returns -1 when the chain ends at a container that is neither a view nor a group.
     */
    final int getDrawflagsFromRoot()
    {
        int ret = -1;
        BaseCompositeContainer pivot = this;
        loop: while(true)
        {
            if(pivot instanceof CompositeView)
            {
                ret = ((CompositeView) pivot).getActiveDrawflags();
                break loop;
            }
            else if(pivot instanceof CompositeGroup)
            {
                pivot = ((CompositeGroup) pivot).getBaseCompositeContainer();
            }
            else
                break loop;
        }
        return ret;
    }

    private Boundary lastBoundary;
    private Transform2D lastTransform;
    /**
     * Places the fold-state button at its anchor within the coordinate system's scale area. Layout
     * is redone only when the target boundary or the transform differs from the last call.
     */
    private final void layoutFoldStateButton(Composite fsbutt, Transform2D foldStateTransform)
    {
        Size size = getFoldStateButtonSize();
        // Scales the size object returned by getFoldStateButtonSize in place.
        size.extensions[0] = (int) Math.round((double) size.extensions[0] * buttonScaleX);
        size.extensions[1] = (int) Math.round((double) size.extensions[1] * buttonScaleY);
        Coordinate loc = Anchor.computeLocation(foldStateButtonAnchor, new Coordinate((int) Math.round(coordSystem.getScaleMinimum(0)), (int) Math.round(coordSystem.getScaleMinimum(1))), new Size((int) Math.round(coordSystem.getScaleRange(0)), (int) Math.round(coordSystem.getScaleRange(1))), size);
        /* target boundary of the button */
        Boundary target = new Boundary(loc.components[0], loc.components[1], loc.components[0] + size.extensions[0], loc.components[1] + size.extensions[1]);
        if(!Comparison.safeEquals(target, this.lastBoundary) || !Comparison.safeEquals(foldStateTransform, this.lastTransform))
        {
            /* remember the last layout */
            this.lastBoundary = new Boundary(target);
            this.lastTransform = foldStateTransform;
            
            try
            {
                /* compute transformation */
                Transform2D realignttf = new Transform2D(foldStateTransform);
                CompositeBBoxOperations.transform(realignttf, target);

                // The last two entries form a second point at the origin. Their difference after
                // apply is the transformed extent of the button size.
                double[] newExtensions = new double []
                {
                    size.extensions[0], size.extensions[1], 0., 0.
                };
                realignttf.apply(newExtensions);

                int width = (int) Math.round(newExtensions[0] - newExtensions[2]) + 1;
                int height = (int) Math.round(newExtensions[1] - newExtensions[3]) + 1;
                // enforce odd size of target
                width += 1 - (width % 2);
                height += 1 - (height % 2);
                Boundary adjusted = new Boundary(target.left, target.top, target.left + (width - 1), target.top + (height - 1));

                /* transform boundary from composite cs to foldstatebutton cs */
                Transform2D ttf = new Transform2D(realignttf);
                ttf.invert();

                /* align anchor ! */
                int offsetWidth = adjusted.getWidth() - target.getWidth();
                int offsetHeight = adjusted.getHeight() - target.getHeight();
                switch(getFoldStateButtonAnchor().components[0])
                {
                    case 1	: adjusted.offset(-offsetWidth, 0);
                }
                switch(getFoldStateButtonAnchor().components[1])
                {
                    case 1	: adjusted.offset(0, -offsetHeight);
                }                    

                CompositeBBoxOperations.transform(ttf, adjusted);
                // After the inverse transform the button is kept at least 1 unit wide and high.
                adjusted.right = Math.max(adjusted.right, adjusted.left + 1);
                adjusted.bottom = Math.max(adjusted.bottom, adjusted.top + 1);

                /* adjust button size */
                fsbutt.layout(adjusted.left, adjusted.top, adjusted.right, adjusted.bottom);
            }
            catch(Exception e)
            {
            }
        }
    }
    
    /**
     * Toggles the fold state on clicks of any button type other than 1.
     */
    private class FoldstateButtonListener extends CompositeAdapter
    {
        private final DefaultCompositeGroup owner;
        
        private FoldstateButtonListener()
        {
            this.owner = DefaultCompositeGroup.this;
        }
        
        public void mouseClick(BCMouseEvent evt)
        {
            if(evt.getMouseInfo().getButtonType() != 1)
                owner.toggleFoldState();
        }
    }

    /**
     * Re-runs the group geometry adjustment after a child changes, finishes a move or finishes a
     * resize. The process flags can suppress each case separately.
     */
    private class ChildListener implements CompositeListener
    {
        private final DefaultCompositeGroup owner;
        
        boolean processChange = true;
        boolean processPostMove = true;
        boolean processPostResize = true;

        private ChildListener()
        {
            this.owner = DefaultCompositeGroup.this;
        }

        public void compositeChanged(ChangedEvent evt)
        {
            if(processChange)
            {
                owner.internalAdjustGeometryXX(true, true);
            }
        }

        public void compositePreMoving(MoveEvent me)
        {
        }
        public void compositeMoving(MoveEvent me)
        {
        }
        public void compositePostMoving(MoveEvent me)
        {
            if(processPostMove)
                owner.internalAdjustGeometryXX(true, true);
        }

        public void compositePreResizing(ResizeEvent re)
        {
        }
        public void compositeResizing(ResizeEvent re)
        {
        }
        public void compositePostResizing(ResizeEvent re)
        {
            if(processPostResize)
                owner.internalAdjustGeometryXX(true, true);
        }
        public void preSelect(BCSelectEvent be)
        {
        }
        public void postSelect(BCSelectEvent be)
        {
        }

        public void mouseEnter(BCMouseEvent me)
        {
        }
        public void mouseExit(BCMouseEvent me)
        {
        }
        public void mouseDown(BCMouseEvent me)
        {
        }
        public void mouseUp(BCMouseEvent me)
        {
        }
        public void mouseClick(BCMouseEvent me)
        {
        }
    }

    private class ChildGroupListener implements CompositeGroupListener
    {
        private final DefaultCompositeGroup owner;
        
        private ChildGroupListener()
        {
            this.owner = DefaultCompositeGroup.this;
        }

        public void groupAddedComposite(GroupAddCompositeEvent evt)
        {
        }
        public void groupAddedComposites(GroupAddCompositesEvent evt)
        {
        }
        public void groupRemovedComposite(GroupRemoveCompositeEvent evt)
        {
        }
        public void groupRemovedComposites(GroupRemoveCompositesEvent evt)
        {
        }
        public void groupSelectionChanged(GroupSelectionChangeEvent evt)
        {
        }
        public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent evt)
        {
        }
        /**
         * The child group and its old and current state are exposed in the owner fields only while
         * the geometry adjustment runs. The finally block clears them even if the adjustment
         * throws.
         */
        public void groupSizeAdjusted(GroupSizeAdjustmentEvent evt)
        {
            try
            {
                owner.childgroupForState = evt.getCompositeGroup();
                owner.childgroupStateOld = evt.getStateOld();
                owner.childgroupStateCurrent = evt.getStateCurrent();
                
                owner.internalAdjustGeometryXX(true, true);
            }
            finally
            {
                owner.childgroupForState = null;
                owner.childgroupStateOld = null;
                owner.childgroupStateCurrent = null;
            }
        }

        public void groupFoldStatePreChange(GroupFoldStateChange evt)
        {
        }

        public void groupFoldStateChanged(GroupFoldStateChange evt)
        {
        }
    }

    private double buttonScaleX = 1.0;
    private double buttonScaleY = 1.0;
    private boolean foldable;
    protected int foldstate;
    private Anchor foldStateButtonAnchor;

    protected BoundingBox bboxFolded;

    protected boolean enabledChildSelection;
    protected boolean enabledChildMovement;
    protected boolean enabledChildManipulation;


    /**
     * These are non-null only during groupSizeAdjusted, otherwise null.
     */
    protected CompositeGroup childgroupForState;
    protected CompositeGroupState childgroupStateOld;
    protected CompositeGroupState childgroupStateCurrent;



}
