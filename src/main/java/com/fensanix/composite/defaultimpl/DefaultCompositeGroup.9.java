package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.event.CompositeAdapter;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DebugTraceUtilities;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.InteractionContext;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Line2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup {

	private Boundary a;
	private Transform2D b;
	private boolean c=true; //geometry adjustment enabled

	private boolean d; //whether this group can be folded, i.e. has a fold state button
	protected int foldstate;
	private Anchor e; //anchor used to relocate the group when the fold state changes

	protected Composite foldstatebutton;
	private Anchor f; //anchor of the fold state button
	private CompositeListener h;

	private String i; //name of the geometry used for the folded representation
	private String j; //name of the style used for the folded representation

	protected Composite foldedrepresentation;
	protected BoundingBox bboxFolded;

	protected boolean dragSource; //whether this group is the source of the current drag operation

	protected int sizeadjustment; //Determines the way in which geometry size adjustment happens.

	protected int contentBorderLeft, contentBorderRight, contentBorderTop, contentBorderBottom;

	protected List compositesAdded;

	private List k; //composites of this group, including the fold state button and the folded representation
	protected InteractionContext interactionContext;

	private VetoableCompositeGroupListener m;

	protected boolean DISPLAY_ADJUSTMENT_DEBUG_INFO=false;

	private double s,t,u;

	private Set v;

	List interactablesOutside=null;

	private int w;

	private double x=1.0; //horizontal scale of the fold state button
	private double y=1.0; //vertical scale of the fold state button

	protected CompositeGroup childgroupForState;
	protected CompositeGroupState childgroupStateOld;

	private class FoldstateButtonListener extends CompositeAdapter {
		public void mouseClick(BCMouseEvent event) {
			// Any button type other than 1 toggles the fold state; type 1 clicks are ignored.
			if (event.getMouseInfo().getButtonType()!=1)
			  toggleFoldState();
		}
	}

	/**
	 * Enables or disables the selection of all composites below the given container.
	 */
	protected final void internalSetSelectabilityState(BaseCompositeContainer       parent,     //the parent we start from
												 final boolean        enable)
	{
		// getOrder() returns 1 for this visitor; every container reached gets each of its direct
		// children enabled or disabled.
		CompositeUtilities.visit(parent, new CompositeUtilities.BaseCompositeContainerVisitor()
		{
			public int getOrder()
			{
				return 1;
			}

			public void visit(BaseCompositeContainer parent)
			{
				BaseCompositeIterator iterator = parent.getCompositeIterator();

				while(iterator.hasNext())
				{
					BaseComposite current = iterator.next();
					current.internalEnableSelection(enable);
				}
			}
		});
	}

	/////////////////////////////////////////////////////////////////
	// GEOMETRY
	/////////////////////////////////////////////////////////////////

	protected BoundingBox internalGetBBoxForAttributes(){
		// While folded, attributes refer to the folded box rather than the expanded bounding box.
		if (d)
			switch (foldstate){
				case 1:return bboxFolded; //folded
			}
		return boundingBox;
	}


	/** Returns whether the width of this composite may be changed. */
	protected boolean internalIsWidthMutable()
	{
		return s();
	}

	/** Returns whether the height of this composite may be changed. */
	protected boolean internalIsHeightMutable()
	{
		return s();
	}

	private boolean s(){
		boolean r=true;
		boolean expanded=x();
		// A folded group is never resizable in either direction.
		if (expanded==false) return false;
		// 1 always allows resizing; 2 allows it only with fewer than two Composite children and
		// when resizable; 3 counts every added child instead. Any other value allows resizing.
		switch (sizeadjustment){
			case 1:r=true;break;
			case 2:{
				int scales=0;
				for (BaseComposite bs : (List<BaseComposite>) compositesAdded){
					if (bs instanceof Composite)
						scales++;
				}

				if (scales<2 && isResizable())
					r=true;
				else
					r=false;

				break;
			}
			case 3:{
				if (compositesAdded.size()<2 && isResizable())
					r=true;
				else
					r=false;
				break;
			}
		}

		return r;
	}

	protected boolean internalIsMinimumWidthMutable()
	{
		if (d)
			switch (foldstate){
				case 1:return false;
			}
		return true;
	}

	protected boolean internalIsMinimumHeightMutable()
	{
		if (d)
			switch (foldstate){
				case 1:return false;
			}
		return true;
	}

	final private void t(){
		u(interactablesOutside,null);
	}

	/**
		Determines the minimum size of the group from its geometry and its children.
	 */	
	final private void u(List interactablesToIgnore,Map interactableTransforms){
		Transform2D mGS;
		ScaleValues sv;
		//mGS is a matrix constructed from the way up from the selfGroup to the root.
		CompositeHierarchyPath chp=CompositeHierarchyUtilities.getCompositeHierarchyFor(E());
		BaseCompositeContainer groups[]=chp.getBaseCompositeContainerArray();
		// Only a hierarchy rooted in a CompositeView yields a view transform; otherwise an
		// identity transform and default scale values are used.
		if ((groups!=null) && (groups.length !=0 ) && (groups[0] instanceof CompositeView) ){
			CompositeView g=(CompositeView)groups[0];
			Transform2D mOO=new Transform2D(g.getViewTransform(null));
	
			mGS= mOO;
			sv = new ScaleValues(g.getScaleX(),g.getScaleY());
			// Index 0 is the view itself, so the coordinate system transforms are combined from
			// the first group below it down to this group.
			for (int i=1;i<groups.length;i++)
			{
				Composite s= ((Composite)groups[i]);
				Transform2D cm=s.getCoordinateSytemTransform(1);
				mGS=Transform2D.combine(cm,mGS);
			}
			v(mGS,sv,interactablesToIgnore,interactableTransforms,c);
		}else{
			mGS= new Transform2D();
			sv = ScaleValues.DEFAULT_SCALEVALUES;
			v(mGS,sv,interactablesToIgnore,interactableTransforms,c);
		}
	}



	/** This method takes the geometry and and the boundings of all children to implement a pluggable default minimum geometric size computation. */
	final private void v(Transform2D viewTransform,ScaleValues scaleValues
								 ,List interactablesToIgnore,Map interactableTransforms,boolean geometryEnabled)
	{
		if (DISPLAY_ADJUSTMENT_DEBUG_INFO){
			com.fensanix.generic.util.DebugTraceUtilities.traceMethodCall(this,getName(),true);
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("  minsize old="+internal_minimumsize);
		}

		if (interactableTransforms==null)
			interactableTransforms=a();

		Size minimumsizeStandard=GeometryAdjustmentCompositeGroup.computeMinimumGeometrySize(
					  viewTransform,scaleValues,this,coordSystem,boundingBox
					 ,interactablesToIgnore
					 ,interactableTransforms
					 ,geometryEnabled
					);

		int[] inSize=minimumsizeStandard.extensions;
		int[] im=internal_minimumsize.extensions;
		int[] m=minimumsize.extensions;
		
		// The effective minimum is the larger of the geometry-derived minimum and the user
		// minimum, per axis; e.g. geometry 120x40 and user 100x60 give 120x60.
		im[0]=Math.max(inSize[0],m[0]);
		im[1]=Math.max(inSize[1],m[1]);

		if (DISPLAY_ADJUSTMENT_DEBUG_INFO) {
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("minsize geo="+minimumsizeStandard);
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("minsize group="+minimumsize);
			com.fensanix.generic.util.DebugTraceUtilities.traceLine("minsize new="+internal_minimumsize);
			com.fensanix.generic.util.DebugTraceUtilities.traceMethodCall(this,getName(),false);
		}
	}

	/** Combines the given constraint with the minimum width of this group.
	 */
	protected Constraint internalGetMinimumWidthConstraint(Constraint constraint)
	{
		if (minimumsize==null)
			return constraint;


		ConstraintParser cp=new ConstraintParser();
		try
		{
			if (d)
				switch (foldstate){
					case 1:{
						// While folded the minimum width is the folded box width, not the stored
						// minimum size, and a given constraint is ANDed with it.
						if(constraint != null)
							return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + bboxFolded.getWidth() + ")");
						else
							return cp.parse("value >= " + bboxFolded.getWidth());
					}
				}
			if(constraint != null)
				return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + minimumsize.extensions[0] + ")");
			else
				return cp.parse("value >= " + minimumsize.extensions[0]);
		}
		catch(ConstraintParserException e)
		{
			// A parse failure yields null, not the original constraint.
			return null;
		}
	}

	/** Combines the given constraint with the minimum height of this group.
	 */
	protected Constraint internalGetMinimumHeightConstraint(Constraint constraint)
	{
		if (minimumsize==null)
			return constraint;
		ConstraintParser cp=new ConstraintParser();
		try
		{
			if (d)
				switch (foldstate){
					case 1:{
						// Same rule as for width: the folded box height replaces the minimum
						// height while folded.
						if(constraint != null)
							return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + bboxFolded.getHeight() + ")");
						else
							return cp.parse("value >= " + bboxFolded.getHeight());
					}
				}
			
			if(constraint != null)
				return cp.parse("(" + constraint.toString() + ") && (" + "value >= " + minimumsize.extensions[1] + ")");
			else
				return cp.parse("value >= " + minimumsize.extensions[1]);
		}
		catch(ConstraintParserException e)
		{
			return null;
		}
	}


	/////////////////////////////////////////////////////////////////
	// PARENT LOGIC
	/////////////////////////////////////////////////////////////////

	protected void internalAdjustGeometryXX(Transform2D viewTransform, ScaleValues scaleValues,boolean adjustBorders,boolean restoreState)
	{
		//While this group is dragged as the drag source, its children are not adjusted.
		List interactablesToIgnore=null;
		Map interactableTransforms=null;
		if (adjustBorders)
			internalUpdateLabels();
		
		// While this group is the source of a running drag, its geometry is left untouched.
		if (interactionContext.isInteractionStarted() && dragSource)
		{

		}
		else
		{
			w(viewTransform, scaleValues,restoreState);
			internalUpdateLabels();
		}

	}

	private final void w(Transform2D viewTransform, ScaleValues scaleValues,boolean restoreState){
			GeometryDataGroupComposites oc=null;
			CompositeGroupState state=null;
			boolean expandedState;

			if (boundingBox.getWidth()==0 && boundingBox.getHeight()==0) return;

			// The second test checks the width again, so a box with non-zero width and zero height
			// still gets adjusted; only a zero width returns early here.
			if (boundingBox.getWidth()==0 || boundingBox.getWidth()==0) return;

			// The child state is captured before any geometry changes, so m() can restore it only
			// after location or size actually changed.
			state=internalGetState(childgroupForState,childgroupStateOld);
			

			BoundingBox bboxPreAdjust=null;
			// A copy of the box is taken before adjusting, because the location and size
			// comparisons below and the folded-box follow-up depend on the values before
			// adjustment.
			bboxPreAdjust=new BoundingBox(this.boundingBox);
			

			expandedState=x();

			Map interactableTransforms=a();
			oc = new GeometryDataGroupComposites();
			oc.init(this);
			if (c)
				oc.compute(compositesAdded,interactablesOutside,interactableTransforms);
			if (interactionContext.isInteractionStarted() && this.dragSource){
				//When the group is being dragged and we are the source of the drag, we will never update our children. 
			}else{
				if (c){
					oc.preadjust();
					GeometryAdjustmentCompositeGroup.adjustContentBorders(viewTransform,scaleValues,this,this.coordSystem,boundingBox,oc
							,interactableTransforms
							,contentBorderLeft,contentBorderTop
							,contentBorderRight,contentBorderBottom
						);
					// The count is cleared together with the box so the second compute() starts
					// from an empty accumulation after the content borders were adjusted.
					oc.count=0;
					// The computed box is reset to an inverted extreme box so the following
					// compute() can grow it by min/max over the children; without the reset,
					// bounds from the first pass would carry over.
					oc.bbox_computed=new BoundingBox(Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE);
					oc.compute(compositesAdded,interactablesOutside,interactableTransforms);
					// The minimum size is recomputed between the second compute() and adjust() so
					// adjust() sees a minimum that already reflects the moved content borders.
					u(interactablesOutside,interactableTransforms);
					oc.adjust();

					// Only in the expanded state does the folded box follow a move of the group's
					// top-left corner, so unfolding later starts at the new position.
					if (expandedState)
						if ((bboxPreAdjust.coordsX[0]!=this.boundingBox.coordsX[0])
							||(bboxPreAdjust.coordsY[0]!=this.boundingBox.coordsY[0])
						){
							//the folded box follows the location of the expanded group
							bboxFolded.setLeft(this.boundingBox.coordsX[0]);
							bboxFolded.setTop(this.boundingBox.coordsY[0]);
						}
				}
			}
			GeometryAdjustmentCompositeGroup.adjustCompositeGroupGeometry(viewTransform,scaleValues,this,this.coordSystem
				,boundingBox
				,oc,interactablesOutside,interactableTransforms
			);
			GeometryAdjustmentCompositeGroup.adjustComposites(viewTransform,scaleValues,this,this.coordSystem);
			
			internalAdjustFoldStateButtonLocation();
			
			//The child state is restored if the group changed its location or size
			//and is not the source of a running drag operation.
			if (restoreState){
				boolean changeX=(bboxPreAdjust.coordsX[0]!=this.boundingBox.coordsX[0]);
				boolean changeY=(bboxPreAdjust.coordsY[0]!=this.boundingBox.coordsY[0]);
				boolean changeW=(bboxPreAdjust.getWidth()!=this.boundingBox.getWidth());
				boolean changeH=(bboxPreAdjust.getHeight()!=this.boundingBox.getHeight());
				
				// The child state is only restored when no drag is running from this group,
				// adjustment is enabled, the group is expanded and something actually moved or
				// resized.
				if ((!interactionContext.isInteractionStarted() || !dragSource)
					&& (c)
					&& (expandedState)
					&& (changeX || changeY || changeW || changeH))
				{
					m(state);
				}
			}
	}

	private boolean x(){
		return y(this.foldstate);
	}
	private boolean y(int state){
		boolean expandedState=true;
		if (d)
		switch (state){
			case 1:
				expandedState=false;
				break;
		}
		return expandedState;
	}
	/**
	 * Enables or disables folding for this group by creating or destroying the fold state button.
	 */
	private void z(boolean folded){
		if (folded){
			if (this.d==false){
				// The button must exist before d is set, because D() only draws when d is true and
				// dereferences foldstatebutton.
				B();
				this.d=folded;
				D(foldstate);
			}
		} else {
			if (this.d==true){
				// The group is expanded (state 2) before the button is removed, so the folded
				// representation is destroyed while folding is still enabled.
				A(2);
				C();
				this.d=folded;
			}
		}
	}

	private boolean A(int state){

		return internalSetFoldState(state,true);

	}

	/**
	 * Internal API for implementation of folding operations. Relocates the group if requested,
	 * creates (state 1) or destroys (state 2) the folded representation and stores the new state.
	 * Returns false if the state did not change.
	 */
	protected boolean internalSetFoldState(int state,boolean adjustLocation){
		// Setting the state it already has is a no-op and returns false, so no representation is
		// created twice.
		if (state==this.foldstate) return false;
	
		if (adjustLocation){
			boolean expanded=x();
			// The location is computed from the representation currently shown toward the other
			// one: when expanded, the folded box is placed relative to the expanded box, and when
			// folded, the expanded box is placed relative to the folded one.
			Coordinate coord = Anchor.computeLocation(e
					,expanded?boundingBox.getLocation():bboxFolded.getLocation()
					,expanded?boundingBox.getSize():bboxFolded.getSize()
					,expanded?bboxFolded.getSize():boundingBox.getSize()
				);
			if (!expanded)
				boundingBox.setLocation(coord);
			else
				bboxFolded.setLocation(coord);
		
		}
		switch (state){
			case 1:{
				internalCreateFoldedRepresentation();break;
			}
			
			case 2:
				internalDestroyFoldedRepresentation();break;
			
		}
		
		// The button is redrawn for the new state before foldstate is assigned, and the
		// interaction descriptor receives both old and new state, so this order must stay.
		D(state);
		internalChangeInteractionDescriptor(this.foldstate,state);
		this.foldstate=state;

		return true;
	}

	/////////////////////////////////////////////////////////////////
	// FOLDING OPERATIONS
	/////////////////////////////////////////////////////////////////
	private void B(){
		try{
			// The button uses a 0..400 coordinate system on both axes, which the primitives drawn
			// in D() rely on.
			foldstatebutton=new DefaultComposite(
				CoordinateSystemPool.parse(
					CoordinateSystemUtilities.getCanonicalDescription(
						/*x*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
						/*y*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0)
						)
					)
				);
			foldstatebutton.setResizable(false);
			h=new FoldstateButtonListener();
			foldstatebutton.addCompositeListener(h);
			k.add(foldstatebutton);
		}catch(CoordinateSystemParseException e){
			return;
		}
	}

	private void C(){
		k.remove(foldstatebutton);
		foldstatebutton.removeCompositeListener(h);
		foldstatebutton.removeAllPrimitives();
		foldstatebutton=null;
		h=null;
	}

	private void D(int state){
		if (d){
			foldstatebutton.removeAllPrimitives();
			StrokeFormat sf=StrokeFormat.DEFAULT_STROKE_FORMAT;
			try{
				// The default stroke format stays in use if parsing fails.
				sf=FormatPool.parseStrokeFormat(StrokeFormat.getCanonicalDescription(0,1,0));
			}catch(Exception e){
				//that should ne happenin' as we know this is a valid stroke format
			}
			// Both states draw the square with a horizontal middle line at y=200; the folded state
			// adds the vertical line at x=200, forming a plus sign.
			switch (state){
				case 1:
				case 2:
					{
					Rect2D rect=new Rect2D(0,0,400,400);
					foldstatebutton.addPrimitive(rect);
					Line2D line=new Line2D(0,200,400,200);
					line.setStroke(sf);
					foldstatebutton.addPrimitive(line);
					break;
				}
			}
			
			//the folded state additionally shows a vertical line
			switch (state){
				case 1:{
					Line2D line=new Line2D(200,0,200,400);
					line.setStroke(sf);
					foldstatebutton.addPrimitive(line);
					break;
				}
				
			}

			internalAdjustFoldStateButtonSize(state);
		}
	}

	/** Moves the fold state button to its anchor position without changing its size.
	 */
	protected final void internalAdjustFoldStateButtonLocation(){
		if (foldstatebutton!=null){
			foldstatebutton.setLocation(Anchor.computeLocation(f
				,new Coordinate((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)))
	 			,new Size((int)Math.round(coordSystem.getScaleRange(0)),(int)Math.round(coordSystem.getScaleRange(1)))
	 			,foldstatebutton.getSize()
			));
		}
	}
	/** Scales the fold state button according to the given fold state. */
	protected void internalAdjustFoldStateButtonSize(int state){
		if(d)
			switch (state){
				case 1:
					// The scale is the ratio of expanded to folded size; e.g. an expanded width of
					// 200 and a folded width of 50 give scale 4.0.
					internalAdjustFoldStateButtonSize(((double)boundingBox.getWidth())/bboxFolded.getWidth(),((double)boundingBox.getHeight())/bboxFolded.getHeight());
					return;
				case 2:
					internalAdjustFoldStateButtonSize(1.0,1.0);
					break;
			}
	}
	protected void internalAdjustFoldStateButtonSize(double scale_x,double scale_y){
		// The scale is stored even when no button exists.
		this.x=scale_x;this.y=scale_y;
		if (foldstatebutton!=null){
			Size sz=foldstatebutton.getSize();
			// Size extensions are ints, so the scaled result is truncated.
			sz.extensions[0]*=scale_x;sz.extensions[1]*=scale_y;
			Coordinate coord=Anchor.computeLocation(f
				,new Coordinate((int)Math.round(coordSystem.getScaleMinimum(0)),(int)Math.round(coordSystem.getScaleMinimum(1)))
	 			,new Size((int)Math.round(coordSystem.getScaleRange(0)),(int)Math.round(coordSystem.getScaleRange(1)))
	 			,sz
	 		);
			// The button is laid out at its anchor with the scaled size, from the anchored corner
			// to that corner plus the size.
			foldstatebutton.layout(coord.components[0],coord.components[1]
				,coord.components[0]+sz.extensions[0],coord.components[1]+sz.extensions[1]
			);
		}
	}
	
	protected void internalCreateFoldedRepresentation(){
		GeometryDescriptor gd=null;
		if (i!=null)
			gd=GeometryPool.get(i);
		try{
			DefaultComposite f;
			f=new DefaultComposite(
				CoordinateSystemPool.parse(
					CoordinateSystemUtilities.getCanonicalDescription(
						/*x*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0),
						/*y*/ScaleUtilities.getCanonicalDescription("Lin", 0.0, 400.0)
						)
					)
				);
	
			f.disableAttributableEvents();
			// Events of the folded representation are switched off so it only displays and does
			// not react to interaction.
			f.disableEvents(-1);
			if (gd==null){
				//We have no geometry, copy the first rectangle of this group
				if (primitives.size()>0){
					if (primitives.get(0) instanceof Rect2D){
						Rect2D r=(Rect2D)primitives.get(0);
						Rect2D rect=new Rect2D(0,0,400,400);
						rect.setStroke(r.getStroke());
						rect.setPaint(r.getPaint());
						f.addPrimitive(rect);
					}
				}
			}else{
				//Add the applied geometry
				try{
					f.applyGeometry(gd);
					StyleDescriptor s=null;
					if (j!=null){
						s=StylePool.get(j);
						if (s!=null)
							f.applyStyle(s);
					}
				}catch(GeometryNotSupportedException e){
				}catch(StyleNotApplicableException e){
				}
	
				//Traverse all primitives and put the text of matching names into the labels of the folded element
				{
					for (Primitive p : (List<Primitive>) primitives){
						if (p instanceof com.fensanix.graphics.primitive2D.Label2D){
							String name=getPrimitiveGeometryName(p);
							if (name!=null){
								Primitive p2;
								PrimitiveIterator it2=f.getPrimitiveIterator();
								while (it2.hasNext()){
									p2=it2.next();
									// Only the first label with the same geometry name in the
									// folded representation receives the text.
									if (p2 instanceof Label2D
											&& name.equals(getPrimitiveGeometryName(p2))){
										((Label2D)p2).setText(
											((Label2D)p).getText());
										break;
									}
								}
							}
						}
					}
	
				}
			}
			f.setSelectable(false);
			// The representation spans this group's whole coordinate range, so it covers the
			// group's area.
			f.setBoundingBox((int)coordSystem.getScaleMinimum(0),(int)coordSystem.getScaleMaximum(0),(int)coordSystem.getScaleMinimum(1),(int)coordSystem.getScaleMaximum(1));
			
			foldedrepresentation=f;
		}catch(CoordinateSystemParseException e){
			
		}
		if (foldedrepresentation!=null){
			// It is inserted at index 0 so it comes before the other composites, including the
			// fold state button.
			k.add(0,foldedrepresentation);
		}

	}
	protected void internalDestroyFoldedRepresentation(){
		k.remove(foldedrepresentation);
		foldedrepresentation=null;
	}

}
