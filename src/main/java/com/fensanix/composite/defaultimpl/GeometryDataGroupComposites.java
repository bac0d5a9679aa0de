package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GeometryDataGroupComposites {
	DefaultCompositeGroup dcg;
	// the original composite coord system and size of the group
	MutableCoordinateSystem mcs_curr;
	BoundingBox bbox_curr;
	// the composite coord system an size of the group pre-adjustments on an external level
	MutableCoordinateSystem mcs_preadjusted;
	/**
	 * Starts inverted (min at MAX_VALUE, max at MIN_VALUE) so the first Math.min/Math.max replaces
	 * each side, but init() overwrites it with a copy of the group's current box.
	 */
	BoundingBox bbox_preadjusted = new BoundingBox(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	// the computed bounding box of all composites
	BoundingBox bbox_computed = new BoundingBox(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	Size minimumsize;
	Size internal_minimumsize;
	boolean careChildren;
	int contentBorderLeft;
	int contentBorderRight;
	int contentBorderTop;
	int contentBorderBottom;
	// original shrink mode
	int bbox_shrinkmode;
	// original bbox adjustment mode
	int bbox_adjustmentmode;
	
	int count = 0; 
	
	/**
	 * Empty constructor.
	 */
	public GeometryDataGroupComposites() {
					
	}
	
	final boolean isBBoxEmpty() {		
		// The box counts as empty while any corner still holds its inverted start value, i.e.
		// compute() folded in no composite. The second and fourth checks repeat the first and
		// third; coordsY is never tested.
		if(this.bbox_computed.isEmpty() || this.bbox_computed.coordsX[0] == Integer.MAX_VALUE || this.bbox_computed.coordsX[0] == Integer.MAX_VALUE || this.bbox_computed.coordsX[1] == Integer.MIN_VALUE || this.bbox_computed.coordsX[1] == Integer.MIN_VALUE) {
			return true;
		}
		else {
			return false;
		}		
	}
	
	/**
	 * Must run before compute(), preadjust() or adjust(): it copies the group's size settings,
	 * borders and modes, and keeps a copy of the coordinate system and box so preadjust() can work
	 * on them without touching the group.
	 */
	final void init(DefaultCompositeGroup composite) {
		this.dcg = composite;
		
		// get the current mcs and bbox
		this.mcs_curr = (MutableCoordinateSystem) this.dcg.coordSystem;
		this.mcs_preadjusted = (MutableCoordinateSystem) CoordinateSystemUtilities.copy(this.mcs_curr);
		// Not a copy: adjust() writes through this reference into the group's own bounding box.
		this.bbox_curr = this.dcg.boundingBox;						
		this.bbox_preadjusted = new BoundingBox(this.bbox_curr);
		
		// this is initially set to the selected min size...step by step this gets adjusted to the step's min size
		this.internal_minimumsize = this.dcg.internal_minimumsize;
		this.minimumsize = this.dcg.minimumsize;
		this.careChildren = this.dcg.internalEnabledSizeAdjustment();		
		
		// default borders
		this.contentBorderLeft = this.dcg.contentBorderLeft;
		this.contentBorderRight = this.dcg.contentBorderRight;
		this.contentBorderTop = this.dcg.contentBorderTop;
		this.contentBorderBottom = this.dcg.contentBorderBottom;
		
		// bbox aspects
		this.bbox_shrinkmode = this.dcg.bbox_shrink_mode;
		this.bbox_adjustmentmode = this.dcg.bbox_adjustment_mode;
	}	
	
	/**
	 * Folds every counted child's box, grown by the content borders, into bbox_computed and counts
	 * them in count. Children in artificialChildren, children mapped to Boolean.TRUE in
	 * visibleInLocalLevelList, and lines under size adjustment 1 or 2 are skipped and not counted.
	 * Call once per pass, because count and bbox_computed only grow.
	 */
	final void compute(List composites, List artificialChildren, Map visibleInLocalLevelList) {
		boolean skipLines=false;
		switch(this.dcg.getSizeAdjustment()) {
			case 1:
			case 2:				
					skipLines = true;
					break;
		}
		
		CompositeHierarchyPath tmpList = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.dcg);
		tmpList.buildTransform(0);				
		BaseComposite curComp;
		for (Iterator cch = composites.iterator(); cch.hasNext(); ) {
			curComp = (BaseComposite) cch.next();
			 				
			// if there are artificial childs to skip -> then skip if necessary  
			if((artificialChildren != null) && (artificialChildren.contains(curComp)) ) {
				continue;
			}
			
			// skip composites marked as visible in the local level list
			if((visibleInLocalLevelList != null) && (visibleInLocalLevelList.get(curComp) != null)) {
				if(((Boolean) visibleInLocalLevelList.get(curComp)).booleanValue()){
					continue;
				}
			}

			
			// if lines are neglected and line is a lines -> ignore 
			if(skipLines && (curComp instanceof CompositeLine)) {
				continue;
			}
			
			// count picks the branch in preadjust()/adjust(): 0 shrinks to the minimum, 1 depends
			// on the single-child setting, more grows to the content.
			this.count += 1;
														
			// check origination...that is if it is defined in the geometry script via the IgnoreForContentBorder hint
			boolean isignoredforcontentBorder = GeometryDataGroupComposites.isIgnoredForContentBorder(this.dcg, curComp);
			// A child flagged IgnoreForContentBorder adds its raw box. Otherwise the box is
			// widened, e.g. left 5 and child left 20 gives 15.
			int leftTransformedDelta = isignoredforcontentBorder ? 0 : this.contentBorderLeft;
			int rightTransformedDelta = isignoredforcontentBorder ? 0 : this.contentBorderRight;
			int topTransformedDelta = isignoredforcontentBorder ? 0 : this.contentBorderTop;
			int bottomTransformedDelta = isignoredforcontentBorder ? 0 : this.contentBorderBottom;
			
			// calculate the new bbox...taking into consideration that the content 
			// can be larger than what the bbox really holds
			if(curComp instanceof Composite) {
				Composite tmpCC = (Composite)curComp;
				// The child box is taken as is, with no transform, so it is combined in whatever
				// space the child reports it.
				BoundingBox cbb = tmpCC.getBoundingBox(511);
				
				// TODO: hier muss noch die tranformation durchgeführt werden 
				this.bbox_computed.coordsX[0] = Math.min(this.bbox_computed.coordsX[0], (cbb.coordsX[0]-leftTransformedDelta));
				this.bbox_computed.coordsY[0] = Math.min(this.bbox_computed.coordsY[0], (cbb.coordsY[0]-topTransformedDelta));
				this.bbox_computed.coordsX[1] = Math.max(this.bbox_computed.coordsX[1], (cbb.coordsX[1]+rightTransformedDelta));
				this.bbox_computed.coordsY[1] = Math.max(this.bbox_computed.coordsY[1], (cbb.coordsY[1]+bottomTransformedDelta)); 				
			}
			else if(curComp instanceof CompositeLine) {
				CompositeLine curCL = (CompositeLine)curComp;
				// TODO: hier muss noch die tranformation durchgeführt werden					
				Boundary tmpb = curComp.getBoundingBox();
				this.bbox_computed.coordsX[0] = Math.min(this.bbox_computed.coordsX[0], (tmpb.left-leftTransformedDelta));
				this.bbox_computed.coordsY[0] = Math.min(this.bbox_computed.coordsY[0], (tmpb.top-topTransformedDelta));
				this.bbox_computed.coordsX[1] = Math.max(this.bbox_computed.coordsX[1], (tmpb.right+rightTransformedDelta));
				this.bbox_computed.coordsY[1] = Math.max(this.bbox_computed.coordsY[1], (tmpb.bottom+bottomTransformedDelta));											

				// TODO: either precalculate or incorporate dimension...if sign is visible					
				if(curCL.isSignVisible()) {
					Coordinate cc_coords = curCL.getSign().getLocation();
					Size cc_size = curCL.getSign().getSize();
					this.bbox_computed.coordsX[0] = Math.min(this.bbox_computed.coordsX[0], (cc_coords.components[0]-leftTransformedDelta));
					this.bbox_computed.coordsY[0] = Math.min(this.bbox_computed.coordsY[0], (cc_coords.components[1]-topTransformedDelta));
					this.bbox_computed.coordsX[1] = Math.max(this.bbox_computed.coordsX[1], (cc_coords.components[0]+cc_size.extensions[0]+rightTransformedDelta));
					this.bbox_computed.coordsY[1] = Math.max(this.bbox_computed.coordsY[1], (cc_coords.components[1]+cc_size.extensions[1]+bottomTransformedDelta));					
				}
			}
		}
	}	
	
	/**
	 * This method checks whether the current composite is marked in the current geometry to be ignored for content border
	 * @param dcg the group whose geometry is checked
	 * @param composite the current composite
	 * @return true if ignored, false else
	 */
	final static boolean isIgnoredForContentBorder(DefaultCompositeGroup dcg, BaseComposite composite) {		
		String geometryname = dcg.getGeometryName();
		if((geometryname==null) || (geometryname.equalsIgnoreCase("None"))) {
			return false;
		}
		
		// check global geometry
		GeometryDescriptor geometrydescriptor = GeometryPool.get(geometryname);		
		if(geometrydescriptor == null) {
			return false;
		}				
		
		// get the geometrydescriptoritem...if not defined ne'er mind
		GeometryDescriptorItem gditem = geometrydescriptor.getItem(composite.getName());		
		if(gditem == null) {
			return false;	
		}
		
		// get the gditem hints
		AttributeSet hints = gditem.getHints();
		if(hints == null) {
			return false;
		}
		// get attr to check
		Attribute attr = hints.get("IgnoreForContentBorder");
		if(attr == null) {
			return false;
		}
		
		return ((Boolean)attr.getValue()).booleanValue();
	}
	
	/**
	 * This method checks whether the current composite is marked in the current geometry to be ignored for min size
	 * @param dcg the group whose geometry is checked
	 * @param composite the current composite
	 * @return true if ignored, false else
	 */
	final static boolean isIgnoredForMinSize(DefaultCompositeGroup dcg, BaseComposite composite) {	
		String geometryname = dcg.getGeometryName();
		if((geometryname==null) || (geometryname.equalsIgnoreCase("None"))) {
			return false;
		}
			
		// check global geometry
		GeometryDescriptor geometrydescriptor = GeometryPool.get(geometryname);		
		if(geometrydescriptor == null) {
			return false;
		}				
				
		// get the geometrydescriptoritem...if not defined ne'er mind
		GeometryDescriptorItem gditem = geometrydescriptor.getItem(composite.getName());		
		if(gditem == null) {
			return false;	
		}
				
		// get the gditem hints
		AttributeSet hints = gditem.getHints();
		if(hints == null) {
			return false;
		}
		// get attr to check
		Attribute attr = hints.get("IgnoreForMinSize");
		if(attr == null) {
			return false;		
		}
				
		return ((Boolean)attr.getValue()).booleanValue();
	}
	
	/**
	 * Runs the same size rules as adjust() on the preadjusted copies, using the external
	 * minimumsize, and never updates the fold button or folded representation. Only mode 1
	 * refreshes the group labels here.
	 */
	final void preadjust() {
		switch(this.dcg.getSizeAdjustment()) {				
			case 1:
				// the new size is the one calculated by the children
				this.adjustToComputedBox(this.mcs_preadjusted, this.bbox_preadjusted, true);
				
				this.dcg.internalUpdateLabels();
				break;			
			case 2:
			case 3:
				switch(this.count) {
					// maximum does not matter
					case 0:
						this.shrinkToMinimum(this.mcs_preadjusted, this.bbox_preadjusted);
						break;
	
					// only one child...then it depends on whether the growth is required in shrink or grow
					// according to the corresponding shrink mode
					case 1:
						// if set to resize always and it should be possible to grow 
						if(this.dcg.isAdjustSizeToSingleChild()) {
							// we grow or shrink depending on the actual size of the child
							this.adjustKeepingSide(this.mcs_preadjusted, this.bbox_preadjusted, true);
						}
				
						// if not it depends...if mode set to both and not shrink and grow then check and if not shrink...nothing happens
						else {
							this.adjustWithShrink(this.mcs_preadjusted, this.bbox_preadjusted, true);
						}
						break;
	
					// the size equals to the growth
					default:
						this.adjustKeepingSide(this.mcs_preadjusted, this.bbox_preadjusted, true);
						break;							
				}
				break;				
		}
	}
	
	/**
	 * Applies the size rules to the group's own coordinate system and box, then refreshes labels.
	 * Modes other than 1, 2 and 3 change nothing.
	 */
	final void adjust() {
		switch(this.dcg.getSizeAdjustment()) {				
			case 1:
				// the new size is the one calculated by the children
				this.adjustToComputedBox(this.mcs_curr, this.bbox_curr, false);
				
				this.dcg.internalUpdateLabels();
				break;			
			case 2:
			case 3:
				switch(this.count) {
					// maximum does not matter
					case 0:
						this.shrinkToMinimum(this.mcs_curr, this.bbox_curr);
						this.dcg.internalUpdateLabels();
						break;
	
					// only one child...then it depends on whether the growth is required in shrink or grow
					// according to the corresponding shrink mode
					case 1:
						// if set to resize always and it should be possible to grow 
						if(this.dcg.isAdjustSizeToSingleChild()) {
							// we grow or shrink depending on the actual size of the child
							this.adjustKeepingSide(this.mcs_curr, this.bbox_curr, false);
						}
				
						// if not it depends...if mode set to both and not shrink and grow then check and if not shrink...nothing happens
						else {
							this.adjustWithShrink(this.mcs_curr, this.bbox_curr, false);
						}
						this.dcg.internalUpdateLabels();
						break;
	
					// the size equals to the growth
					default:
						this.adjustKeepingSide(this.mcs_curr, this.bbox_curr, false);
						this.dcg.internalUpdateLabels();
						break;						
				}
				break;				
		}
	}
	
	/**
	 * Mode 1: the left and top edges may only move outward to the content, and only if adjustment
	 * bits 1 and 2 allow it. Right and bottom are only raised so the box meets the minimum size.
	 * Does nothing when no child was counted.
	 */
	private final void adjustToComputedBox(MutableCoordinateSystem mcs, BoundingBox bbox, boolean preadjust) {
		if(this.count==0) {
			return;
		}
		
		// create trainsformation to original
		Transform2D transformtoorig = mcs.getTransform2D(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		Transform2D transformtolocal = mcs.getTransform2D_inverse(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		
		// transform composite bbox and check values
		double[] targetCoords = new double[]{this.bbox_computed.coordsX[0], this.bbox_computed.coordsY[0],this.bbox_computed.coordsX[1], this.bbox_computed.coordsY[1]};
		// apply() overwrites the array in place. Pairs are (x0,y0) and (x1,y1).
		transformtoorig.apply(targetCoords);
	
		// check which corner might be lefter than current coord for the left area			
		boolean leftcheck = targetCoords[0] < bbox.coordsX[0];
		boolean topcheck = targetCoords[1] < bbox.coordsY[0];
		
		// check adjustment against the left corner
		if(leftcheck && ((this.bbox_adjustmentmode&1) > 0)) {				
			bbox.coordsX[0] = (int)Math.round(targetCoords[0]);			
		}						
		if(topcheck && ((this.bbox_adjustmentmode&2) > 0)) {				
			bbox.coordsY[0] = (int)Math.round(targetCoords[1]);			
		}
		
		// determine internal minsize
		int[] minsize = preadjust ? this.minimumsize.extensions : this.internal_minimumsize.extensions;
		
		// check adjustment against width values
		// do it always...bcos should fit
		bbox.coordsX[1] = Math.max(bbox.coordsX[1], (bbox.coordsX[0]+minsize[0]));
		
		// set new y...if all three y values are bigger than before
		// do it always...bcos should fit
		bbox.coordsY[1] = Math.max(bbox.coordsY[1], (bbox.coordsY[0]+minsize[1]));			
		
		// recalculate
		BoundingBox bbox_newinlocal = BBoxOperations.transform_createnew(transformtolocal, bbox);
		
		// set new values
		mcs.getScale(0).setScaleMinimum(bbox_newinlocal.coordsX[0]);
		mcs.getScale(0).setScaleMaximum(bbox_newinlocal.coordsX[1]);
		mcs.getScale(1).setScaleMinimum(bbox_newinlocal.coordsY[0]);
		mcs.getScale(1).setScaleMaximum(bbox_newinlocal.coordsY[1]);
		
		// update if not preadjust only thing
		if(!preadjust) {
			this.dcg.internalAdjustFoldStateButtonSize(this.dcg.foldstate);			
			if(this.dcg.foldedrepresentation != null) {
				this.dcg.foldedrepresentation.setBoundingBox((int)mcs.getScaleMinimum(0), (int)mcs.getScaleMaximum(0), (int)mcs.getScaleMinimum(1), (int)mcs.getScaleMaximum(1));								
			}
		}
	}
	
	/**
	 * Applies the shrink mode bits: 1 pulls the right edge in to left plus minimum width, 2 pulls
	 * the bottom edge up to top plus minimum height. The left and top edges stay fixed, and a side
	 * already at or under the minimum stays as is.
	 */
	private final void shrinkToMinimum(MutableCoordinateSystem mcs, BoundingBox bbox) {		
		// create transformation to local
		Transform2D transformtolocal = mcs.getTransform2D_inverse(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		
		// determine minsize
		int[] minsize = this.internal_minimumsize.extensions;
		
		if(((this.bbox_shrinkmode&1) > 0) && (bbox.getWidth() > minsize[0])) {
			bbox.coordsX[1] = bbox.coordsX[0]+minsize[0];		
		}
		
		if(((this.bbox_shrinkmode&2) > 0) && (bbox.getHeight() > minsize[1])) {
			bbox.coordsY[1] = bbox.coordsY[0]+minsize[1];
		}		
		
		// recalculate
		BoundingBox bbox_newinlocal = BBoxOperations.transform_createnew(transformtolocal, bbox);
		
		// set new values
		mcs.getScale(0).setScaleMinimum(bbox_newinlocal.coordsX[0]);
		mcs.getScale(0).setScaleMaximum(bbox_newinlocal.coordsX[1]);
		mcs.getScale(1).setScaleMinimum(bbox_newinlocal.coordsY[0]);
		mcs.getScale(1).setScaleMaximum(bbox_newinlocal.coordsY[1]);
	}	
	
	/**
	 * Adjustment bits 1/2/4/8 (left/top/right/bottom) let an edge follow the content outward. The
	 * shrink bits then collapse a side to the minimum, but only when the content's far edge lies
	 * inside the box.
	 */
	private final void adjustWithShrink(MutableCoordinateSystem mcs, BoundingBox bbox, boolean preadjust) {
		if(this.isBBoxEmpty()) {
			return;
		}
		
		// create trainsformation to original
		Transform2D transformtoorig = mcs.getTransform2D(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		Transform2D transformtolocal = mcs.getTransform2D_inverse(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		
		// transform composite bbox and check values
		double[] targetCoords = new double[]{this.bbox_computed.coordsX[0], this.bbox_computed.coordsY[0],this.bbox_computed.coordsX[1], this.bbox_computed.coordsY[1]};
		transformtoorig.apply(targetCoords);	
	
		// check which corner might be lefter than current coord for the left area			
		boolean leftcheck = targetCoords[0] < bbox.coordsX[0];
		boolean rightcheck = targetCoords[2] > bbox.coordsX[1];
		boolean topcheck = targetCoords[1] < bbox.coordsY[0];			
		boolean bottomcheck = targetCoords[3] > bbox.coordsY[1];
		
		// check adjustment against the left corner
		if(leftcheck && ((this.bbox_adjustmentmode&1) > 0)) {				
			bbox.coordsX[0] = (int)Math.round(targetCoords[0]);			
		}
		// check adjustment against the right corner
		if(rightcheck && ((this.bbox_adjustmentmode&4) > 0)) {
			bbox.coordsX[1] = (int)Math.round(targetCoords[2]);			
		}					
		// check adjustment against the top corner
		if(topcheck && ((this.bbox_adjustmentmode&2) > 0)) {
			bbox.coordsY[0] = (int)Math.round(targetCoords[1]);			
		}			
		// check adjustment against the bottom corner					
		if(bottomcheck && ((this.bbox_adjustmentmode&8) > 0)) {
			bbox.coordsY[1] = (int)Math.round(targetCoords[3]);
		}
		
		// determine internal min size, here NO recalculation...if necessary for shrinkage or growth
		int[] minsize = preadjust ? this.minimumsize.extensions : this.internal_minimumsize.extensions;		
		
		// Example: box 0..200, minimum width 100, content right edge 150 gives 0..100. The max()
		// below still keeps the minimum.
		if(((this.bbox_shrinkmode&1) > 0) && (bbox.getWidth() > minsize[0]) && (((int)Math.round(targetCoords[2])) < bbox.coordsX[1])) {
			bbox.coordsX[1] = bbox.coordsX[0]+minsize[0];
		}
		
		if(((this.bbox_shrinkmode&2) > 0) && (bbox.getHeight() > minsize[1]) && ((((int)Math.round(targetCoords[3])) < bbox.coordsY[1]))) {
			bbox.coordsY[1] = bbox.coordsY[0]+minsize[1];
		}
		
		// check adjustment against width values
		// do it always...bcos should fit
		bbox.coordsX[1] = Math.max(bbox.coordsX[1], (bbox.coordsX[0]+minsize[0]));
		
		// set new y...if all three y values are bigger than before
		// do it always...bcos should fit
		bbox.coordsY[1] = Math.max(bbox.coordsY[1], (bbox.coordsY[0]+minsize[1]));			
		
		// recalculate
		BoundingBox bbox_newinlocal = BBoxOperations.transform_createnew(transformtolocal, bbox);
		
		// set new values
		mcs.getScale(0).setScaleMinimum(bbox_newinlocal.coordsX[0]);
		mcs.getScale(0).setScaleMaximum(bbox_newinlocal.coordsX[1]);
		mcs.getScale(1).setScaleMinimum(bbox_newinlocal.coordsY[0]);
		mcs.getScale(1).setScaleMaximum(bbox_newinlocal.coordsY[1]);
		
		// update if not preadjust only thing
		if(!preadjust) {
			this.dcg.internalAdjustFoldStateButtonSize(this.dcg.foldstate);			
			if(this.dcg.foldedrepresentation != null) {
				this.dcg.foldedrepresentation.setBoundingBox((int)mcs.getScaleMinimum(0), (int)mcs.getScaleMaximum(0), (int)mcs.getScaleMinimum(1), (int)mcs.getScaleMaximum(1));								
			}
		}
	}
	
	/**
	 * Skips everything when the content already fits inside the box at minimum size on both axes.
	 * Otherwise each edge allowed by the adjustment bits snaps to the content on both sides, so
	 * the box can grow or shrink.
	 */
	private final void adjustKeepingSide(MutableCoordinateSystem mcs, BoundingBox bbox, boolean preadjust) {
		if(this.isBBoxEmpty()) {
			return;
		}
		
		// create trainsformation to original
		Transform2D transformtoorig = mcs.getTransform2D(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		Transform2D transformtolocal = mcs.getTransform2D_inverse(bbox.coordsX[0],bbox.coordsX[1],bbox.coordsY[0],bbox.coordsY[1]);
		
		// transform composite bbox
		double[] targetCoords = new double[]{this.bbox_computed.coordsX[0], this.bbox_computed.coordsY[0],this.bbox_computed.coordsX[1], this.bbox_computed.coordsY[1]};
		
		// store differences between composite and original bbox regarding left / top corner
		int comp_bigger_left = Math.max(0, (int)Math.round(this.bbox_computed.coordsX[0]-mcs.getScaleMinimum(0)));
		int comp_bigger_top = Math.max(0, (int)Math.round(this.bbox_computed.coordsY[0]-mcs.getScaleMinimum(1)));
		
		transformtoorig.apply(targetCoords);
		
		// check whether the content already fits into the box at minimum size
		boolean widthcheck = ((targetCoords[0] >= bbox.coordsX[0]) && (targetCoords[2]<=(bbox.coordsX[0]+this.minimumsize.extensions[0])) && (bbox.coordsX[1]<=(bbox.coordsX[0]+this.minimumsize.extensions[0])));
		boolean heightcheck = ((targetCoords[1] >= bbox.coordsY[0]) && (targetCoords[3]<=(bbox.coordsY[0]+this.minimumsize.extensions[1])) && (bbox.coordsY[1]<=(bbox.coordsY[0]+this.minimumsize.extensions[1])));
		
		if(!widthcheck || !heightcheck) {
			// check adjustment against the left corner
			if(((this.bbox_adjustmentmode&1) > 0)) {				
				bbox.coordsX[0] = (int)Math.round(targetCoords[0]);			
			}
			// check adjustment against the right corner
			if(((this.bbox_adjustmentmode&4) > 0)) {
				bbox.coordsX[1] = (int)Math.round(targetCoords[2]);			
			}					
			// check adjustment against the top corner
			if(((this.bbox_adjustmentmode&2) > 0)) {
				bbox.coordsY[0] = (int)Math.round(targetCoords[1]);			
			}			
			// check adjustment against the bottom corner					
			if(((this.bbox_adjustmentmode&8) > 0)) {
				bbox.coordsY[1] = (int)Math.round(targetCoords[3]);
			}
			
			// determine internal min size, here NO recalculation...if necessary for shrinkage or growth
			int[] minsize = preadjust ? this.minimumsize.extensions : this.internal_minimumsize.extensions;
											
			// check adjustment against width values...if not new width bigger than preadjusted width of the shape
			if(!preadjust && (minsize[0] > bbox.getWidth())) {
				// set the x...the amount it is bigger...do not grow bigger than minimum
				int newwidth = Math.min(minsize[0], bbox.getWidth()+comp_bigger_left);				
				bbox.coordsX[0] = bbox.coordsX[1] - newwidth;
			}			
			
			if(!preadjust && (minsize[1] > bbox.getHeight())) {
				// set the height the amount it is bigger and not than the minimum
				int newheight = Math.min(minsize[1], bbox.getHeight()+comp_bigger_top);
				bbox.coordsY[0] = bbox.coordsY[1] - newheight;				
			}
			
			// Final guarantee: at least the minimum size, grown to the right and bottom.
			bbox.coordsX[1] = Math.max(bbox.coordsX[1], (bbox.coordsX[0]+minsize[0]));
			bbox.coordsY[1] = Math.max(bbox.coordsY[1], (bbox.coordsY[0]+minsize[1]));
														
			// recalculate
			BoundingBox bbox_newinlocal = BBoxOperations.transform_createnew(transformtolocal, bbox);
			
			// set new values
			mcs.getScale(0).setScaleMinimum(bbox_newinlocal.coordsX[0]);
			mcs.getScale(0).setScaleMaximum(bbox_newinlocal.coordsX[1]);
			mcs.getScale(1).setScaleMinimum(bbox_newinlocal.coordsY[0]);
			mcs.getScale(1).setScaleMaximum(bbox_newinlocal.coordsY[1]);
			
			// update if not preadjust only thing
			if(!preadjust) {
				this.dcg.internalAdjustFoldStateButtonSize(this.dcg.foldstate);			
				if(this.dcg.foldedrepresentation != null) {
					this.dcg.foldedrepresentation.setBoundingBox((int)mcs.getScaleMinimum(0), (int)mcs.getScaleMaximum(0), (int)mcs.getScaleMinimum(1), (int)mcs.getScaleMaximum(1));								
				}
			}
		}
	}	
}
