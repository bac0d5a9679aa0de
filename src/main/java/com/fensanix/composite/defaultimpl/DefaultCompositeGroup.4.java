package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeLineState;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.GeometryDescriptionUtilities;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DebugTraceUtilities;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultCompositeGroup extends DefaultComposite implements CompositeGroup
{
	// size adjustment enabled
	private boolean c       = true;

	// foldable
 	private boolean d;
 	protected int foldstate;
	// folding anchor
	private Anchor e;

	protected Composite foldstatebutton;
	protected Composite foldedrepresentation;
	/**
	 * the folded bounding box
	 */
	protected BoundingBox	bboxFolded;

	protected boolean enabledChildSelection;
	protected boolean enabledChildMovement;
	protected boolean enabledChildManipulation;

	protected boolean dragSource;
	protected boolean dropTarget;

	protected int sizeadjustment; // built in constants
	protected boolean adjustSizeToSingleChild;

	protected int verticalContentBorder;
	protected int horizontalContentBorder;

	// 'per side' content border options
	protected int contentBorderLeft;
	protected int contentBorderRight;
	protected int contentBorderTop;
	protected int contentBorderBottom;

	protected List compositesAdded;
	// listener on the children
	private final ChildListener p = new ChildListener();
	
	protected boolean DISPLAY_ADJUSTMENT_DEBUG_INFO = false;
	
	/**
	 * @see com.fensanix.composite.CompositeGroup#computeCompositeBoundingBox()
	 */
	public BoundingBox computeCompositeBoundingBox()
	{
		// Only the direct children (level 1 to 1) are collected, so grandchildren count only
		// through their parent's own box.
		CompositeHierarchy ht = CompositeHierarchyUtilities.buildLeveledHierarchy
		(
			this, // root composite
			1, // minimum level (1 is the root's children)
			1 // maximum level (1 is the root's children)
		);
		
		// Starts as an inverted max/min box, so the first child's union replaces it. With no
		// children it is returned as it is.
		BoundingBox union = BoundingBox.createMaxMinBBox();
		
		// iterate through all children, and 
		// add their bounding boxes to the partial one
		CompositeHierarchyIterator it = ht.iterator();
		while ( it.hasNext() )
		{
			Composite child = it.next();
			CompositeUtilities.computeUnionBoundingBoxForGroup(child, union);
		}
		
		return union;
	}

	/**
 	 * adjust the bounding box to the current content
	 * @see CompositeGroup#adjustBoundingBoxToContent()
 	 */
	public void adjustBoundingBoxToContent()
	{
		if ( DISPLAY_ADJUSTMENT_DEBUG_INFO )
		{
			DebugTraceUtilities.traceMethodCall(this,getName(),true);
			
			// The stack trace is printed only when debug output is on. It shows which caller set
			// off the adjustment.
			new Throwable().printStackTrace();
		}
		
		// Both flags are true here, unlike layout(), which passes false for the second flag.
		internalAdjustGeometryXX(true,true);
		
		if ( DISPLAY_ADJUSTMENT_DEBUG_INFO )		
			DebugTraceUtilities.traceMethodCall(this,getName(),false);
	}

	/**
 	 * configure the layout of the composite
 	 */
	public void layout(int x1, int y1, int x2, int y2)
	{
		// get the bounding box wo layout
		BoundingBox layoutBBox = null;
		// get the bbox to save the new values in
		BoundingBox savedBBox = null;
		// holds true, if the bounding boxes should be adjusted to the new geometry
		boolean adjustToMinimumSize = true;
		
		// When the group is foldable and folded (foldstate 1), the layout goes to the folded box.
		// The unfolded box only has its top-left corner moved, so its size is kept for unfolding.
		if ( d )
		{
			switch ( foldstate )
			{
				// folded
				case 1 : {
					layoutBBox  = bboxFolded;			
					savedBBox = boundingBox;
					// In the folded state the minimum size is not enforced (the floor is 1 pixel),
					// and the coordinate system is not rescaled.
					adjustToMinimumSize = false;
					break;
				}		
	
				default : {
					layoutBBox  = boundingBox;			
					savedBBox = bboxFolded;
				}
			}			
		}
		else
		{
			layoutBBox  = boundingBox;			
			savedBBox = bboxFolded;			
		}			

		// use minimum size as base for layout
		Size minSize = minimumsize;
		int [] minSizeExt = minSize.extensions;

		// compute top-left corner
		int left = Math.min(x1,x2);
		// Corners may be given in any order. x1=50, x2=10 gives left 10 and width 40. If the
		// minimum width is 60, the width becomes 60.
		int top  = Math.min(y1,y2);

		// compute width and height
		int width  = Math.max(Math.max(x1,x2) - left, adjustToMinimumSize ? minSizeExt[0] : 1);
		int height = Math.max(Math.max(y1,y2) - top,  adjustToMinimumSize ? minSizeExt[1] : 1);
		
		// check if the size has changed
		boolean sizeChanged = boundingBox.getWidth()  != width  ||
							  boundingBox.getHeight() != height;

		if ( adjustToMinimumSize )
		{
			BoundingBox adjustedBBox = null;

			// we need to adjust the coordinate systems if we are not
			// folded
			adjustedBBox = boundingBox;	
			
			// compute scaling factors
			double scaleX = 1;
			double scaleY = 1;
	
			// A zero old or new extent leaves the factor at 1, which avoids a division by zero.
			// Old width 100 and new width 200 give scaleX 2.0.
			if ( width != 0 && adjustedBBox.getWidth() != 0 )
				scaleX = (double) width / adjustedBBox.getWidth();
	
			if ( height != 0 && adjustedBBox.getHeight() != 0 )
				scaleY = (double) height / adjustedBBox.getHeight();
	
			// adjust the coordinate systems			
			internalAdjustCoordinateSystem(scaleX,scaleY);
		}

		// adjust the geometry
		layoutBBox.coordsX[0] = left;
		layoutBBox.coordsY[0] = top;
		// The far corner is derived from the near one, so the box is always normalized (left <=
		// right, top <= bottom).
		layoutBBox.coordsX[1] = layoutBBox.coordsX[0] + width;
		layoutBBox.coordsY[1] = layoutBBox.coordsY[0] + height;
		// Only the top-left is copied into the other box, so both boxes stay anchored together
		// while keeping their own sizes.
		savedBBox.setLeft(left);
		savedBBox.setTop(top);

		
		// re-position children iff the composite size changed
		if ( sizeChanged )
		{
			// adjust geometry w/o size adjustment rule applied
			internalAdjustGeometryXX(true,false);
		}
		
		// adjust the location of the fold-state button
		internalAdjustFoldStateButtonLocation();
	}


	/**
 	 * configure the layout of the composite and the scale ranges of its coordinate system
 	 */
	public void layout
	(
		int left, int top, int right, int bottom,
		double x1, double y1, double x2, double y2
	)
	{
		// get the bounding box wo layout
		BoundingBox layoutBBox = null;
		// get the bbox to save the new values in
		BoundingBox savedBBox = null;
		// holds true, if the bounding boxes should be adjusted to the new geometry
		boolean adjustToMinimumSize = true;
		
		if ( d )
		{
			switch ( foldstate )
			{
				// folded
				case 1 : {
					layoutBBox  = bboxFolded;			
					savedBBox = boundingBox;
					adjustToMinimumSize = false;
					break;
				}		
	
				default : {
					layoutBBox  = boundingBox;			
					savedBBox = bboxFolded;
				}
			}			
		}
		else
		{
			layoutBBox  = boundingBox;			
			savedBBox   = bboxFolded;			
		}			

		// use minimum size as base for layout
		Size minSize = minimumsize;
		int [] minSizeExt = minSize.extensions;

		// compute top-left corner
		int l = Math.min(left,right);
		int t = Math.min(top,bottom);

		// compute width and height
		int width  = Math.max(Math.max(left,right) - l, adjustToMinimumSize ? minSizeExt[0] : 1);
		int height = Math.max(Math.max(top,bottom) - t,  adjustToMinimumSize ? minSizeExt[1] : 1);
		
		// check if the size has changed
		boolean sizeChanged = boundingBox.getWidth()  != width  ||
							  boundingBox.getHeight() != height;

		// Scale ranges are applied only when not folded. In the folded state x1..y2 are ignored.
		// The cast requires a mutable coordinate system; any other kind throws ClassCastException.
		if ( adjustToMinimumSize )
		{
			MutableCoordinateSystem mcs = (MutableCoordinateSystem) coordSystem;
			
			mcs.getScale(0).setScaleMinimum(x1);
			mcs.getScale(0).setScaleMaximum(x2);
			mcs.getScale(1).setScaleMinimum(y1);
			mcs.getScale(1).setScaleMaximum(y2);
		}

		// adjust the geometry
		layoutBBox.coordsX[0] = l;
		layoutBBox.coordsY[0] = t;
		layoutBBox.coordsX[1] = layoutBBox.coordsX[0] + width;
		layoutBBox.coordsY[1] = layoutBBox.coordsY[0] + height;
		savedBBox.setLeft(l);
		savedBBox.setTop(t);
		
		// re-position children iff the composite size changed
		if ( sizeChanged )
		{
			// adjust geometry w/o size adjustment rule applied
			internalAdjustGeometryXX(true,false);
		}
		
		// adjust the location of the fold-state button
		internalAdjustFoldStateButtonLocation();
	}

	/**
	 * Sets the coordinate system and scales the physical size of the
	 * composite by the ratio of the new and the old scale ranges.
	 * 
	 * @see com.fensanix.composite.CompositeGroup#setCoordinateSystem(com.fensanix.composite.coordinate.CoordinateSystem)
	 */
	public void setCoordinateSystem(CoordinateSystem coordSys)
	{
		if (coordSys == null)
			throw new InvalidArgumentException("Passed coordinate system must not be null!");
		
		// calculate scaling factors
		double scaleX = coordSys.getScaleRange(0) / coordSystem.getScaleRange(0);
		double scaleY = coordSys.getScaleRange(1) / coordSystem.getScaleRange(1);

		// set new coordinate system
		super.setCoordinateSystem(coordSys);

		int width  = boundingBox.getWidth();
		int height = boundingBox.getHeight();

		// adjust the physical size of the composite
		boundingBox.setWidth((int)Math.round(width * scaleX));
		boundingBox.setHeight((int)Math.round(height * scaleY));
	}

	/**
	 * returns the whole transformation matrix for the coord system the
	 * current composite uses
	 *
	 * @param inType the type of transformation to return (0: inverse, 1: normal)
	 * @return a transformation for the given <code>inType</code>
	 */
	public Transform2D getCoordinateSytemTransform(int inType)
	{
		// obviously, the child's coordinate system is not
		// responsible of the coordinate transformation!
		CoordinateSystem cs = internalGetResponsibleCoordSystem();
		// 0 gives the inverse and 1 the forward transform, both over the current unfolded bounding
		// box. Any other value throws.
		switch (inType)
		{
			case 0:
				return cs.getTransform2D_inverse(
					boundingBox.coordsX[0],
					boundingBox.coordsX[1],
					boundingBox.coordsY[0],
					boundingBox.coordsY[1]
					);
			case 1:
				return cs.getTransform2D(
					boundingBox.coordsX[0],
					boundingBox.coordsX[1],
					boundingBox.coordsY[0],
					boundingBox.coordsY[1]
					);
			default:
				throw new IllegalArgumentException("given type is not supported");
		}
	}

	/** Creates composite group specific composite state. Should be overridden by derived classes with own attributes
	 * @see com.fensanix.composite.CompositeGroup#getState()
	 */
	public CompositeState getState()
	{
		return new DefaultCompositeGroupState(this);
	}

	/** Returns composite group state.
	 */
	protected final CompositeGroupState internalGetState(CompositeGroup inComposite, CompositeGroupState inCompositeGroupState)
	{
		return new DefaultCompositeGroupState(this, inComposite, inCompositeGroupState);
	}

	/** Applies the composite state (incl. the children's states). Should be overridden by derived classes with own attributes
	 */
	public void applyState(CompositeState compositeState) throws StateNotApplicableException
	{
		// currently only composite group states are applicable 
		if ( !(compositeState instanceof CompositeGroupState) )
			throw new StateNotApplicableException("state not applicable. reason: given state is not a CompositeGroup state");
		
		CompositeGroupState compositeGroupState =
			(CompositeGroupState)compositeState;
		// get the map between the children of this container and children of the state. childStatesMap can contain null values.
		Map childStatesMap = compositeGroupState.getChildStateMap();

		boolean attributesChanged = false;

		// Both steps always run; neither result short-cuts the other. Events fire once, and only
		// if the own or the group attributes changed. Changes in the children are not counted.
		boolean stateChanged = internalApplyCompositeState(compositeGroupState);
		attributesChanged |= stateChanged;

		stateChanged = internalApplyCompositeGroupState(compositeGroupState, childStatesMap);
		attributesChanged |= stateChanged;

		if ( attributesChanged )
		{
			// Null arguments report the change without naming single attributes.
			fireAttributableOnSet_AttributesChanged(null,null);
			fireCompositeChangedEvent();
		}
	}

	/** Applies the given composite group state, including the states of the children. Should be overridden by derived classes with own state
	 * @param inCompositeGroupState - the new composite group state
	 * @param inCompositeGroupStateChildren - map from the children to their states. may contain null values
	 * @return true - if any of the group's attributes changed, otherwise false.
	 */
	protected boolean internalApplyCompositeGroupState(CompositeGroupState inCompositeGroupState, Map inCompositeGroupStateChildren) throws StateNotApplicableException
	{
		boolean bRet = false;

		// apply the coord system
		double coordSystemBorders[] = inCompositeGroupState.getCoordinateSystemValues();
		MutableCoordinateSystem mcs = (MutableCoordinateSystem) coordSystem;
		if ( ( coordSystemBorders[ 0 ] != mcs.getScaleMinimum( 0 ) ) || ( coordSystemBorders[ 1 ] != mcs.getScaleMaximum( 0 ) ) )
		{
			mcs.setScaleRange(0, coordSystemBorders[0], coordSystemBorders[1]);
			bRet = true;
		}

		if ( ( coordSystemBorders[ 2 ] != mcs.getScaleMinimum( 1 ) ) || ( coordSystemBorders[ 3 ] != mcs.getScaleMaximum( 1 ) ) )
		{
			mcs.setScaleRange(1, coordSystemBorders[2], coordSystemBorders[3]);
			bRet = true;
		}

		if ( inCompositeGroupState.getHorizontalContentBorder() != horizontalContentBorder )
		{
			horizontalContentBorder = inCompositeGroupState.getHorizontalContentBorder();
			bRet = true;
		}
		if ( inCompositeGroupState.getVerticalContentBorder() != verticalContentBorder )
		{
			verticalContentBorder = inCompositeGroupState.getVerticalContentBorder();
			bRet = true;
		}

		// 'per side' content border options
		if ( inCompositeGroupState.getContentBorderLeft() != contentBorderLeft )
		{
			contentBorderLeft = inCompositeGroupState.getContentBorderLeft();
			bRet = true;
		}
		if ( inCompositeGroupState.getContentBorderRight() != contentBorderRight )
		{
			contentBorderRight = inCompositeGroupState.getContentBorderRight();
			bRet = true;
		}
		if ( inCompositeGroupState.getContentBorderTop() != contentBorderTop )
		{
			contentBorderTop = inCompositeGroupState.getContentBorderTop();
			bRet = true;
		}
		if ( inCompositeGroupState.getContentBorderBottom() != contentBorderBottom )
		{
			contentBorderBottom = inCompositeGroupState.getContentBorderBottom();
			bRet = true;
		}


		if ( inCompositeGroupState.isChildSelectionEnabled() != enabledChildSelection )
		{
			enabledChildSelection = inCompositeGroupState.isChildSelectionEnabled();
			bRet = true;
		}
		if ( inCompositeGroupState.isChildMovementEnabled() != enabledChildMovement )
		{
			enabledChildMovement = inCompositeGroupState.isChildMovementEnabled();
			bRet = true;
		}
		if ( inCompositeGroupState.isChildManipulationEnabled() != enabledChildManipulation )
		{
			enabledChildManipulation = inCompositeGroupState.isChildManipulationEnabled();
			bRet = true;
		}

		if ( inCompositeGroupState.isDragSource() != dragSource )
		{
			dragSource = inCompositeGroupState.isDragSource();
			bRet = true;
		}
		if ( inCompositeGroupState.isDropTarget() != dropTarget )
		{
			dropTarget = inCompositeGroupState.isDropTarget();
			bRet = true;
		}

		// update the children
		try
		{
			// make sure to ignore/block any adjustments while
			// applying the childrens state
			p.processChange = false;
			
			// Children missing from the map or mapped to null keep their current state. Anything
			// that is neither a Composite nor a CompositeLine is skipped.
			Iterator it = compositesAdded.iterator();
			while ( it.hasNext() )
			{
				try
				{
					BaseComposite child = (BaseComposite)it.next();
	
					if ( child instanceof Composite )
					{
						CompositeState childState = (CompositeState)inCompositeGroupStateChildren.get( child);
						if ( childState != null )
							( (Composite)child ).applyState( childState );
					}
					else
					{
						if ( child instanceof CompositeLine )
						{
							CompositeLineState childState = (CompositeLineState)inCompositeGroupStateChildren.get( child);
							if ( childState != null )
								( (CompositeLine)child ).applyState( childState );
						}
					}
				}
				catch (StateNotApplicableException e)
				{
					// rethrow the exception
					throw new StateNotApplicableException("can't apply state. reason: the state of one of the children can't be applied.");
				}
			}
		}
		finally
		{
			p.processChange = true;
		}
		
		
		// apply the fold-state values
		Size foldStateSize = inCompositeGroupState.getFoldStateSize();
		// The folded box is anchored at the unfolded box's top-left corner and takes the stored
		// folded size.
		bboxFolded.coordsX[ 0 ] = boundingBox.coordsX[ 0 ];
		bboxFolded.coordsY[ 0 ] = boundingBox.coordsY[ 0 ];
		bboxFolded.setWidth( foldStateSize.extensions[ 0 ] );
		bboxFolded.setHeight( foldStateSize.extensions[ 1 ] );

		// The fold-state button and the folded representation are handled apart from the child
		// loop. Each is skipped if absent or if the state has no entry for it.
		if (foldstatebutton != null)
		{
			CompositeState childState = inCompositeGroupState.getFoldStateButtonState();
			if (childState != null)
				try
				{
					foldstatebutton.applyState(childState);
				}
				catch (StateNotApplicableException e)
				{
					// rethrow the exception
					throw new StateNotApplicableException("can't apply state. reason: the state of the fold-state-button can't be applied.");
				}
		}

		if (foldedrepresentation != null)
		{
			CompositeState childState = inCompositeGroupState.getFoldedRepresentationState();
			if (childState != null)
				try
				{
					foldedrepresentation.applyState(childState);
				}
				catch (StateNotApplicableException e)
				{
					// rethrow the exception
					throw new StateNotApplicableException("can't apply state. reason: the state of the folded representation can't be applied.");
				}
		}

		return bRet;
	}

	/**
	 * Returns the flag that internalEnableSizeAdjustment sets; it starts as true.
	 */
	public boolean internalEnabledSizeAdjustment()
	{
		return c;
	}
	
	public void internalEnableSizeAdjustment(boolean enable)
	{
		c = enable;
	}

	/**
	 * Order matters: type check, then the coordinate system, then the attributes, then the
	 * primitives are removed, and last the items are rebuilt. The attribute parsing may depend on
	 * the new coordinate system.
	 */
	public void applyGeometry(GeometryDescriptor geometry_descriptor) throws GeometryNotSupportedException	
	{
		/* NULL check */
		if (geometry_descriptor == null)
			throw new GeometryNotSupportedException("the geometry is 'null'");
		
		// check if the type of the geometry descriptor fits
		checkGeometryDescriptor(geometry_descriptor);
		
		// try to apply the coordinate system
		coordSystem = CoordinateSystemUtilities.convertToMutableCoordinateSystem(geometry_descriptor.getCoordinateSystem());

  	    // applies attributes only related to geometry
  	    internalApplyCompositeGeometryAttributes(geometry_descriptor);
   	    internalApplyCompositeGroupGeometryAttributes(geometry_descriptor);

  	    // remove the current primitives of the composite
		List primitivesClone = new ArrayList(primitives);
		Iterator primitivesIt = primitivesClone.iterator();
		while (primitivesIt.hasNext())
		{
			Primitive primitive = (Primitive)primitivesIt.next();
			internalRemovePrimitive(primitive);
		}
  	   	
		// iterate through items and add their primitives/children
		Iterator items = geometry_descriptor.iteratorItems();
		while (items.hasNext())
		{
			try
			{

				GeometryDescriptorItem item = (GeometryDescriptorItem)items.next();
			
				Primitive primitive;
				
				switch (item.getType())
				{
					// if we have a composite
					case 5:
						
						// instantiate it
						BaseComposite newChild = GeometryService.createElementFromItem(item);

						if (newChild == null)
							break;

						// add the instantiated composite to this
						addComposite(newChild);
						break;
						
					// if this isn't something that can be instantiated simple add the primitive
					default:
						
						primitive = GeometryService.createPrimitiveFromItem(item);

						if (primitive == null)
							break;

						internalAddPrimitive(primitive);
						break;
				}
			}
			catch (GeometryItemCreationException e)
			{
				// A failing item stops the rebuild part way. Items already added stay, and the
				// name and events below are not reached.
				throw new GeometryNotSupportedException(e.getMessage());
			}
		}
		
		// set the name of this composite
		name = geometry_descriptor.getName();
		geometryname = geometry_descriptor.getName();
		
		// Fired once after the whole rebuild, not once per item.
		fireAttributableOnSet_AttributesChanged(null,null);
		fireCompositeChangedEvent();
	}

	protected void checkGeometryDescriptor(GeometryDescriptor geometry_descriptor) throws GeometryNotSupportedException
	{
		// 2 is the composite group descriptor type
		if ( geometry_descriptor.getType() != 2 )
			throw new GeometryNotSupportedException
			(
				"the geometry of type " +
				GeometryUtilities.toStringGeometryDescriptorType(geometry_descriptor.getType()) +	
				" is not supported by a composite group"
			);
	}

	/**
	 * sets all the attributes of this composite
	 * @param geometry_descriptor the geometry descriptor to read the attributes from	
	 */
	final void internalApplyCompositeGroupGeometryAttributes(GeometryDescriptor geometry_descriptor) throws GeometryNotSupportedException
	{
		AttributeSet attributes = geometry_descriptor.getAttributes();  
   	    // A descriptor without attributes leaves all group settings unchanged. The same holds for
   	    // each attribute that is missing.
   	    if (attributes != null)
   	    {	
   	    	Attribute attribute;
		 	
		 	// parse the vertical-border-to-content attribute
   	    	attribute = (Attribute)attributes.get("VerticalBorderToContent");

			if (attribute != null)
			{
				setVerticalContentBorder(
						GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
						    attribute,
						    "vertical-border-to-content within a composite group definition should be given in metric units (e.g. 3.5mm).",
						    "the vertical-border-to-content expression cannot be parsed"
						));
			}

		 	// parse the horizontal-border-to-content attribute	
			attribute = (Attribute)attributes.get("HorizontalBorderToContent");

			if (attribute != null)
			{
				setHorizontalContentBorder(
						GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
						    attribute,
						    "horizontal-border-to-content within a composite group definition should be given in metric units (e.g. 3.5mm).",
						    "the horizontal-border-to-content expression cannot be parsed"
						));
			}		

			// Left
			attribute = (Attribute)attributes.get("ContentBorderLeft");

			if (attribute != null)
			{
				// The per-side borders are assigned directly, while the vertical and horizontal
				// borders go through their setters.
				contentBorderLeft = 
						GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
						    attribute,
						    "content-border-left within a composite group definition should be given in metric units (e.g. 3.5mm).",
						    "the content-border-left expression cannot be parsed"
						);
			}	

			// Right
			attribute = (Attribute)attributes.get("ContentBorderRight");

			if (attribute != null)
			{
				contentBorderRight = 
					GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
					    attribute,
					    "content-border-right within a composite group definition should be given in metric units (e.g. 3.5mm).",
					    "the content-border-right expression cannot be parsed"
					);
			}	

			// Top
			attribute = (Attribute)attributes.get("ContentBorderTop");

			if (attribute != null)
			{
				contentBorderTop = 
					GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
					    attribute,
					    "content-border-top within a composite group definition should be given in metric units (e.g. 3.5mm).",
					    "the content-border-top expression cannot be parsed"
					);
			}	

			// Bottom
			attribute = (Attribute)attributes.get("ContentBorderBottom");

			if (attribute != null)
			{
				contentBorderBottom = 
					GeometryDescriptionUtilities.readDeprecatedInteger2MetricExpressionValue(
					    attribute,
					    "content-border-bottom within a composite group definition should be given in metric units (e.g. 3.5mm).",
					    "the content-border-bottom expression cannot be parsed"
					);
			}	

			// parse the size-adjustment attribute 	
			attribute = (Attribute)attributes.get("SizeAdjustment");

			if (attribute != null)
			{
				sizeadjustment = CompositeAttributes.sizeadjustmentToConstant((String)attribute.getValue());
			}

			// parse the adjust-size-to-single-child attribute 	
			attribute = (Attribute)attributes.get("AdjustSizeToSingleChild");

			if (attribute != null)
			{
				// This unboxes the value, so a present attribute with a null value throws
				// NullPointerException.
				adjustSizeToSingleChild = (Boolean)attribute.getValue();
			}

		 	// parse the FoldedGeometry attribute
		 	attribute = (Attribute)attributes.get("FoldedGeometry");
		 	 
			if (attribute != null)
			{
				setFoldedGeometry((String)attribute.getValue());
			}
			
			// parse the foldable attribute
			attribute = (Attribute)attributes.get("Foldable");
			
			if (attribute != null)
			{
				setFoldable(((Boolean)attribute.getValue()).booleanValue());
			}						
			
			// parse the folding anchor attribute
			attribute = (Attribute)attributes.get("FoldingAnchor");
			
			if (attribute != null)
			{
				setFoldingAnchor
				(
					GeometryDescriptionUtilities.parseAnchor
					(
						(String)attribute.getValue(),
						"the folding anchor attribute cannot be parsed"
					)
				);
			}					
			else
			{
				// parse the fold placement
				attribute = (Attribute)attributes.get("FoldPlacement");
				
				if (attribute != null)
				{
					setFoldPlacement(
							CompositeAttributes.foldplacementToConstant((String)attribute.getValue()));
				}
			}		
			
			// get the folded size, if available
			attribute = (Attribute)attributes.get("FoldedSize");
			
			if (attribute != null)
			{
				setFoldStateSize
				(
					1, // folded state
					GeometryDescriptionUtilities.parseMetricExpressionSize
					(
						(String)attribute.getValue(),
						"the folded size expression cannot be parsed"
					)
				);
			}
			
			// parse the fold state button anchor attribute
			attribute = (Attribute)attributes.get("FoldStateButtonAnchor");
			
			if (attribute != null)
			{
				setFoldStateButtonAnchor
				(
					GeometryDescriptionUtilities.parseAnchor
					(
						(String)attribute.getValue(),
						"the foldstate button anchor attribute cannot be parsed"
					)
				);
			}

			// parse the fold state button size attribute
			attribute = (Attribute)attributes.get("FoldStateButtonSize");
			
			if (attribute != null)
			{
				setFoldStateButtonSize
				(
					GeometryDescriptionUtilities.parseMetricExpressionSize
					(
						(String)attribute.getValue(),
						"the foldstate button size expression cannot be parsed"
					)
				);
			}
			
   	    }				
	}

}
