package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.GeometryDescriptionUtilities;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.event.BaseCompositeEventVetoException;
import com.fensanix.composite.event.CompositeEventMultiplexer;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorHandler;
import com.fensanix.composite.style.StyleDescriptorHandlerRegistry;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemApplyException;
import com.fensanix.composite.style.StyleItemInfo;
import com.fensanix.composite.style.StyleItemPool;
import com.fensanix.composite.style.StyleNotApplicableException;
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
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.persistence.Color;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Direction;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.GraphicConstantsTextConversions;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.PrimitiveState;
import com.fensanix.graphics.PrimitiveStateNotApplicableException;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.DefaultInteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionConfiguration;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.interaction.RectInteractionItem;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Package-private composite built through the constructors below or deepCopy. Much of the state it
 * reads and writes comes from the superclass chain: primitives, eventmask, eventmediator,
 * veventmediator, attributableOnSetListener, infovalue, the shadow settings, the selection flags
 * and the attribute-collection fields. This class coordinates those fields rather than owning
 * them.
 */
class DefaultComposite extends AbstractComposite implements Composite {
	/** the resize properties */
	protected boolean resizable;
	/**
	 * Passed to every corner-handle builder in internalAddRectangleInteractionItems. It is set
	 * from the KeepAspectRatioAtCornerHandles geometry attribute or through
	 * internalSetKeepAspectRatioAtCornerHandles.
	 */
	protected boolean keepAspectRatio;
	/**
	 * When true on a resizable composite, side handles are added next to the corner handles, and
	 * the interaction descriptor is created with 8 instead of 4. It is set from the HasSideHandles
	 * geometry attribute.
	 */
	protected boolean hasSideHandles;
	/**
	 * Cursor id given to the whole-box RectInteractionItem. The BackgroundCursor style attribute
	 * replaces it through GraphicConstantsTextConversions.cursor2Constant.
	 */
	protected int backgroundcursorID = 1;
	/** the bounding of the composite */
	protected BoundingBox boundingBox;
	/** additional transformation for the composite */
	protected Transform2D transform;
	/** the current minimum size in pixels */
	protected Size minimumsize;
	/**
	 * Upper size bound, applied per axis only when that component is above zero, which is why the
	 * constructors can use (0,0) or (-1,-1) to mean no bound. Example: maximum (200,0) clamps a
	 * requested width of 250 to 200 and leaves the height free.
	 */
	protected Size maximumsize;
	/** 
	 * the physical (pixel) minimum size of the composite. <br>
	 * this can used to check and restrict the size of the composite while resizing it.
	 */
	protected Size internal_minimumsize;

	/** the coordinate system for this composite */
	protected CoordinateSystem coordSystem;
	
	/** 
	 * the composite listener called if this composite fires events on composite level
	 */
	private CompositeListener compositeListener;
	/** 
	 * the composite listener called if this composite fires vetoable events on composite level
	 */
	private VetoableCompositeListener vetoableCompositeListener;
	
	/** greater than zero while a size change made through the attribute setters is being adjusted */
	private int attributeResizeDepth;
	
	/**
	 * Simplified rectangle drawn instead of the primitives when the renderer configuration asks to
	 * suppress details; drawComposite sets its corners before each use. The instance initializer
	 * below gives it a stroke and a paint when the object is constructed.
	 */
	transient Rect2D lowDetailPrimitive = new Rect2D(); 
	{
		int defaultColor = 0xffdddddd;
		try {
			// Parses a stroke from its canonical description. If parsing throws
			// StrokeFormatParseException, the empty catch leaves the rectangle without this stroke
			// and construction continues.
			StrokeFormat sf = FormatPool.parseStrokeFormat(
					StrokeFormat.getCanonicalDescription(
							0,
							1,
							0xff000000)
			);
			lowDetailPrimitive.setStroke(sf);
		}
		catch (StrokeFormatParseException e) {}
		// Uses the same null paint that drawComposite swaps in when a primitive must print without
		// filling.
		PaintFormat pf = PaintFormat.DEFAULT_PAINT_FORMAT_NULL;
		lowDetailPrimitive.setPaint(pf);
	}

    /**
     * Primitives whose attribute changes arrived through attributesChanged while collection was
     * switched on. setAttributes empties it after applying the new values.
     */
    protected List changedPrimitives = new ArrayList(10);
    private boolean shrinkToMinGeoSize = false;

    protected final boolean DISPLAY_GEOMETRYADJUSTMENT_DEBUG_INFO = false;

    /**
     * Distinct single-bit values (1, 2, 4, 8), so they can be OR-ed into one int and each tested
     * with &.
     */
    static final int RESTRICT_X_MINIMUM = 1;
    static final int RESTRICT_X_MAXIMUM = 2;
    static final int RESTRICT_Y_MINIMUM = 4;
    static final int RESTRICT_Y_MAXIMUM = 8;
    
	public int getBackgroundCursorID() {
		return backgroundcursorID;
	}
	public void setBackgroundCursorID(int backgroundcursorID) {
		this.backgroundcursorID = backgroundcursorID;
	}
	/**
	 * Builds a new Coordinate from the box corner on each call, so changing the result does not
	 * move the composite.
	 */
	public Coordinate getLocation() {
		return new Coordinate(boundingBox.coordsX[0], boundingBox.coordsY[0]);
	}

	/**
	 * hook called after the size was changed through the attribute setters,
	 * given the scale factors of width and height. Does nothing by default.
	 * @param scaleX
	 * @param scaleY
	 */
    void internalAdjustCoordinateSystem(double scaleX,double scaleY){
    	
    }
    
    
	/**
	 * Moves the upper-left corner to location and keeps the size. The move happens only if the
	 * composite is movable and the corner actually differs. A veto thrown by the pre-moving
	 * listeners is caught at the end, which leaves the box untouched and fires no further events.
	 * When attribute events are raised, the X and Y values that changed are gathered into a
	 * Geometry sub-set and reported.
	 */
	public void setLocation(Coordinate location) {
		if (location == null)
			throw new InvalidArgumentException(
					"given coordinate instance must not be null");

		// check if state of AttributeSet is already corect:
		int [] locationExtensions = location.components;
		// Compares with the current corner. Example: a box at (10,5) and location (10,20) give
		// true, because Y differs.
		boolean bLocationChanged = boundingBox.coordsX[0] != locationExtensions[0] 
			|| boundingBox.coordsY[0] != locationExtensions[1];
		
		try {
			// When the composite is not movable or nothing differs, the current coordinates are
			// kept, so the computed corner equals the present one.
			int newLeft   = this.isMovable() && bLocationChanged
				? locationExtensions[0] : boundingBox.coordsX[0];
			int newTop    = this.isMovable() && bLocationChanged 
				? locationExtensions[1] : boundingBox.coordsY[0];
			
			// Vetoable listeners run here before anything is changed; a
			// CompositeEventVetoException jumps straight to the catch at the end of the method.
			if ( this.isMovable() && bLocationChanged ) fireCompositePreMovingEvent();

	        AttributeFactory attr_factory=null;
	        AttributeSet newattributes = null;
	        AttributeSet oldattributes = null;
	        AttributeSet geometry_newattributes = null;
	        AttributeSet geometry_oldattributes = null;
	        
	        // The attribute sets are created only when attribute events are raised and a real move
	        // will happen. Otherwise they stay null, and internalSetLocation then records no
	        // attributes.
	        if (raiseAttributableEvents()) {
	            if ( this.isMovable() 
                     && bLocationChanged 
                ) {
	                
		            attr_factory = AttributeFactory.newInstance();
		            newattributes = attr_factory.newAttributeSet();
		            oldattributes = attr_factory.newAttributeSet();
		            geometry_newattributes = attr_factory.newAttributeSet();
		            geometry_oldattributes = attr_factory.newAttributeSet();
                }
            }
            
            if ( this.isMovable() 
                     && bLocationChanged
            ) {
		    	// Writes into boundingBox's existing coordsX and coordsY arrays, so code that
		    	// holds those arrays sees the new corner without re-reading the box.
		    	internalSetLocation(
		    		attr_factory, 
		    		newLeft,
		    		newTop,
		    		boundingBox,
		    		geometry_newattributes,
		    		geometry_oldattributes);
		    }
			
		    // The post-moving event cannot be vetoed and fires only after the box has moved.
		    if (this.isMovable()	&& bLocationChanged) fireCompositePostMovingEvent();
		    
		    
            // The recorded values are wrapped under one Geometry attribute only if something was
            // recorded; a move along Y alone yields a sub-set holding just Y. If building that
            // attribute fails, the failure is swallowed and newattributes lacks the Geometry
            // entry.
            if (geometry_newattributes!=null
                    && geometry_newattributes.size()>0
                    && geometry_oldattributes!=null
                    && geometry_oldattributes.size()>0){
                try {
                    newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_newattributes))));
                	oldattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_oldattributes))));	
                }
                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
                catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
                catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
                catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
            }

		    // When no sets were created, both arguments are null.
		    // fireAttributableOnSet_AttributesChanged returns early only for empty non-null sets,
		    // so with attribute events enabled an event with null change sets still goes out even
		    // when nothing moved.
		    fireAttributableOnSet_AttributesChanged(
		            newattributes !=null
		                ? attr_factory.immutableAttributeSet(newattributes)
		                : null,
			        oldattributes!=null
		                ? attr_factory.immutableAttributeSet(oldattributes)
		                : null			                
			);
			
		} catch (CompositeEventVetoException e) {
			// A veto from the pre-moving listeners is absorbed here, and the caller gets no sign
			// that the move was refused.
			e=null;
		}
		    
	}

	/**
	 * Moves by a delta from the current corner by calling setLocation, so the same movability
	 * check, events and attribute reporting apply. Example: corner (10,20) plus size (5,-3)
	 * requests (15,17). A (0,0) delta returns before any event.
	 */
	public void addToLocation(Size size) {
		if (size == null)
			throw new InvalidArgumentException(
					"given Size instance must not be null");

		int [] sizeExtensions = size.extensions;
		// check if anything needs to be done
		if ( sizeExtensions[0] == 0 && sizeExtensions[1]==0 ) return;
		
		// compute new location
		int newLeft = boundingBox.coordsX[0] + sizeExtensions[0];
		int newTop  = boundingBox.coordsY[0] + sizeExtensions[1];
		// move to this
		setLocation(new Coordinate(newLeft,newTop));
	}
	
	/**
	 * Shifts bb so its corner becomes (newLeft,newTop) and keeps its width and height. Each axis
	 * reads its extent before overwriting the start coordinate, then rebuilds the end coordinate
	 * from it; for example x 10..50 with newLeft 30 becomes 30..70. An axis whose start already
	 * matches is skipped and records no attribute, and attributes are recorded only when both sets
	 * are non-null.
	 */
	protected final void internalSetLocation(
		AttributeFactory attr_factory, 
		int newLeft, 
		int newTop, 
		BoundingBox bb,
		AttributeSet geometry_newattributes,
		AttributeSet geometry_oldattributes)
	{
		
		if ( bb.coordsX[0] != newLeft ) {
			
			// The width is captured before coordsX[0] is overwritten, so the right edge can be
			// rebuilt from it.
			int w = bb.getWidth();
			bb.coordsX[0] = newLeft;
			bb.coordsX[1] = newLeft+w;	
			if ( geometry_newattributes!=null &&
					geometry_oldattributes!=null )	
				internalAddXAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
		if ( bb.coordsY[0] != newTop ) {
			int h = bb.getHeight();
			bb.coordsY[0] = newTop;
			bb.coordsY[1] = newTop+h;	
			if ( geometry_newattributes!=null &&
					geometry_oldattributes!=null )	
					internalAddYAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
	}

	/**
	 * Centers the box on the given point by moving its corner back by half the width and half the
	 * height, rounded to whole pixels. The move goes through setLocation, so movability and vetoes
	 * apply. Example: center (100,50) and a 40x21 box give corner (80, round(39.5)=40).
	 */
	public void centerAtLocation(Coordinate center) {
		if (center == null)
			throw new InvalidArgumentException(
					"given Coordinate instance must not be null");

		int [] centerComponents = center.components;
		Boundary bounds = getBoundingBox();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		// move the upper left corner so that the composite is centered at the given location
		setLocation(new Coordinate(
				(int)Math.round(centerComponents[0]-0.5*w),
				(int)Math.round(centerComponents[1]-0.5*h)));
	}
    
	/**
	 * Moves the box horizontally to start at left and keeps its width. No events or attributes are
	 * produced, so callers must notify listeners themselves.
	 */
	protected void internalSetLeft(int left) {
	    int w = boundingBox.getWidth();
		boundingBox.coordsX[0] = left;
        boundingBox.coordsX[1] = left+w;
	}

	/**
	 * Vertical counterpart of internalSetLeft; it keeps the height and fires nothing.
	 */
	protected void internalSetTop(int top) {
	    int h = boundingBox.getHeight();
	    boundingBox.coordsY[0] = top;
        boundingBox.coordsY[1] = top+h;
	}
	
    /**
     * Unlike internalSetLeft, only the end coordinate changes, so the width becomes right minus
     * the left edge. setAttributeValue uses it to widen the box after a new minimum width.
     */
    protected void internalSetRight(int right){
        boundingBox.coordsX[1] = right;
    }
    
    /**
     * Changes only the bottom edge, so the height follows; it is used after a new minimum height.
     */
    protected void internalSetBottom(int bottom){
        boundingBox.coordsY[1] = bottom;
    }

	/**
	 * Returns a copy of the requested minimum, not the effective internal_minimumsize used for
	 * clamping.
	 */
	public Size getMinimumSize() {
		return new Size(minimumsize);
	}

	/**
	 * Copies the requested minimum into minimumsize, recomputes internal_minimumsize from the
	 * current view, and re-fits the primitives with label updating and bSizeChanged both true. No
	 * move or resize events are fired here.
	 */
	public void setMinimumSize(Size size) {
		// Writing into the existing array rather than replacing minimumsize keeps any captured
		// reference to minimumsize.extensions current; setAttributeValue relies on this after
		// calling this method.
		int [] minimumsizeExtensions = minimumsize.extensions;
		int [] sizeExtensions = size.extensions;
		minimumsizeExtensions[0] = sizeExtensions[0];
		minimumsizeExtensions[1] = sizeExtensions[1];
		updateMinimumSizeFromView();
		internalAdjustGeometryXX(true,true);
	}

	/**
	 * Updates only the requested minimum width and leaves internal_minimumsize to the caller. An
	 * unchanged value returns before anything is recorded, and when either set is null the value
	 * is stored without an attribute. Attribute-building failures are swallowed after the field
	 * has already been changed.
	 */
	protected final void internalSetMinimumWidth(
		AttributeFactory attr_factory,
		int minimumWidth,
		AttributeSet geometry_newattributes,
		AttributeSet geometry_oldattributes)
	{
		int [] minimumsizeExtensions = minimumsize.extensions;
		if ( minimumsizeExtensions[0] == minimumWidth ) return;
		minimumsizeExtensions[0] = minimumWidth;
		if ( geometry_newattributes==null || geometry_oldattributes==null ) return;
		try {
			geometry_newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("MinimumWidth",new Integer(minimumsizeExtensions[0]),getAttributeConstraint("Geometry.MinimumWidth"))));
			geometry_oldattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("MinimumWidth",new Integer(minimumsizeExtensions[0]),getAttributeConstraint("Geometry.MinimumWidth"))));
		}
		catch(IllegalAttributeException iae) {iae=null;}
		catch(IllegalNameException ine){ine=null;}
		catch(IllegalValueException ive){ive=null;}
		catch(ConstraintViolationException cve){cve=null;}
	}

	/**
	 * Height counterpart of internalSetMinimumWidth, with the same early returns, using the
	 * Geometry.MinimumHeight constraint.
	 */
	protected final void internalSetMinimumHeight(
		AttributeFactory attr_factory,
		int minimumHeight,
		AttributeSet geometry_newattributes,
		AttributeSet geometry_oldattributes)
	{
		int [] minimumsizeExtensions = minimumsize.extensions;
		if ( minimumsizeExtensions[1] == minimumHeight ) return;
		minimumsizeExtensions[1] = minimumHeight;
		if ( geometry_newattributes==null || geometry_oldattributes==null ) return;
		try {
			geometry_newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("MinimumHeight",new Integer(minimumsizeExtensions[1]),getAttributeConstraint("Geometry.MinimumHeight"))));
			geometry_oldattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("MinimumHeight",new Integer(minimumsizeExtensions[1]),getAttributeConstraint("Geometry.MinimumHeight"))));
		}
		catch(IllegalAttributeException iae) {iae=null;}
		catch(IllegalNameException ine){ine=null;}
		catch(IllegalValueException ive){ive=null;}
		catch(ConstraintViolationException cve){cve=null;}
	}

	/**
	 * Builds a new Size from the box on each call, so callers get a snapshot.
	 */
	public Size getSize() {
		return new Size(boundingBox.getWidth(), boundingBox.getHeight());
	}

	/**
	 * Resizes the box and keeps its upper-left corner. The request is raised to
	 * internal_minimumsize, then lowered to maximumsize on each axis whose maximum is positive.
	 * Example: internal minimum (30,10), maximum (0,0) and request (20,50) give (30,50). Nothing
	 * happens unless the composite is resizable and the clamped size differs; otherwise events,
	 * the change, geometry adjustment and attribute reporting follow in that order.
	 */
	public void setSize(Size size) {
		if (size == null)
			throw new InvalidArgumentException(
					"given size instance must not be null");

		int [] sizeExtensions = size.extensions;
		boolean bRequestedSizeDiffers = boundingBox.getWidth() != sizeExtensions[0]
			|| boundingBox.getHeight() != sizeExtensions[1];

		try {
			int [] minimumSizeExtensions = internal_minimumsize.extensions;
			int [] maximumSizeExtensions = maximumsize.extensions;

			int newWidth = Math.max(sizeExtensions[0],minimumSizeExtensions[0]);
			int newHeight = Math.max(sizeExtensions[1],minimumSizeExtensions[1]);

			if ( maximumSizeExtensions[0] > 0 )
				newWidth = Math.min( newWidth, maximumSizeExtensions[0] );
			if ( maximumSizeExtensions[1] > 0 ) 
				newHeight = Math.min(newHeight,maximumSizeExtensions[1]);

			// Only the clamped size is compared with the box. Requesting 20x50 when the minimum
			// width is 30 and the box is already 30x50 changes nothing and fires no event.
			boolean sizevalueChanged = newWidth != boundingBox.getWidth()
				|| newHeight != boundingBox.getHeight();

			// Vetoable pre-resizing. A veto lands in the catch at the end and leaves the box
			// untouched.
			if ( this.isResizable() && sizevalueChanged ) fireCompositePreResizingEvent();

	        AttributeFactory attr_factory=null;
	        AttributeSet newattributes = null;
	        AttributeSet oldattributes = null;
	        AttributeSet geometry_newattributes = null;
	        AttributeSet geometry_oldattributes = null;

	        if (raiseAttributableEvents()) {
	            if ( this.isResizable() && sizevalueChanged ) {
		            attr_factory = AttributeFactory.newInstance();
		            newattributes = attr_factory.newAttributeSet();
		            oldattributes = attr_factory.newAttributeSet();
		            geometry_newattributes = attr_factory.newAttributeSet();
		            geometry_oldattributes = attr_factory.newAttributeSet();
	            }
	        }

	        if ( this.isResizable() && sizevalueChanged ) {
	        	// internalSetSize keeps the corner coordinates and records Width or Height only
	        	// for an axis that actually changes.
	        	internalSetSize(attr_factory,newWidth,newHeight,boundingBox,geometry_newattributes,geometry_oldattributes);
	        }

	        // Primitives are re-fitted before the post-resizing event, so its listeners see the
	        // adjusted primitives. Labels are updated, and bSizeChanged is passed as false.
	        if ( this.isResizable() && sizevalueChanged )
	        	internalAdjustGeometryXX(true,false);

	        // Only after the post-resizing event are the recorded values wrapped and reported.
	        if ( this.isResizable() && sizevalueChanged ) fireCompositePostResizingEvent();

            if(geometry_newattributes!=null
			        && geometry_newattributes.size()>0
					&& geometry_oldattributes!=null
					&& geometry_oldattributes.size()>0){
			    try {
                    newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_newattributes))));
					oldattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_oldattributes))));
                }
                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
                catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
                catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
                catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
            }
		    fireAttributableOnSet_AttributesChanged(
		            newattributes !=null
	                ? attr_factory.immutableAttributeSet(newattributes)
	                : null,
					oldattributes!=null
	                ? attr_factory.immutableAttributeSet(oldattributes)
	                : null			                
			);
		}
		catch(CompositeEventVetoException ceve) {ceve=null;}
	}

	/**
	 * Applies width and height through bb's setters, each axis only when it differs from the
	 * current extent. The matching attribute is recorded when both sets are given.
	 */
	protected final void internalSetSize(
		AttributeFactory attr_factory,
		int newWidth,
		int newHeight,
		BoundingBox bb,
		AttributeSet geometry_newattributes,
		AttributeSet geometry_oldattributes)
	{
		if ( bb.getWidth() != newWidth ) {
			bb.setWidth(newWidth);
			if ( geometry_newattributes!=null &&
					geometry_oldattributes!=null )
				internalAddWidthAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
		if ( bb.getHeight() != newHeight ) {
			bb.setHeight(newHeight);
			if ( geometry_newattributes!=null &&
					geometry_oldattributes!=null )
				internalAddHeightAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
	}
    	
	/**
	 * Copy constructor used by deepCopy. The box, the sizes and the transform become new objects,
	 * and the coordinate system goes through CoordinateSystemUtilities.copy. The casts require
	 * composite to be a DefaultComposite; any other Composite implementation throws
	 * ClassCastException.
	 */
	DefaultComposite(Composite composite) {
		super(composite);
		resizable=composite.isResizable();
		hasSideHandles=((DefaultComposite)composite).hasSideHandles;
		keepAspectRatio=((DefaultComposite)composite).keepAspectRatio;
		backgroundcursorID=composite.getBackgroundCursorID();
		boundingBox = new BoundingBox(composite.getBoundingBox());
		// A null transform stays null instead of being copied.
		transform = composite.getTransform()==null
			? null
			: new Transform2D(composite.getTransform());
		minimumsize = new Size( ((DefaultComposite)composite).minimumsize );
		maximumsize = new Size( ((DefaultComposite)composite).maximumsize );
		internal_minimumsize = new Size( ((DefaultComposite)composite).internal_minimumsize );
		coordSystem = CoordinateSystemUtilities.copy(composite.getCoordinateSystem());
	}
	
    /**
     * Starts resizable with a 1x1 box at the origin, minimum 1x1 and maximum (0,0). Only positive
     * components act as bounds, so (0,0) means no maximum.
     */
    DefaultComposite(CoordinateSystem coordSystem) {
        super();
        resizable=true;
        hasSideHandles=false;
        keepAspectRatio=false;
        boundingBox = new BoundingBox(0,0,1,1);
        minimumsize = new Size(1,1);
        maximumsize = new Size(0,0);
        internal_minimumsize = new Size(1,1);
        this.coordSystem = coordSystem;
    }

    /**
     * Same defaults as the coordinate-system constructor except maximum (-1,-1), which also means
     * no bound. applyGeometry then supplies the coordinate system, size limits, handle flags and
     * primitives, and throws GeometryNotSupportedException for a null descriptor or a type other
     * than 0.
     */
    DefaultComposite(GeometryDescriptor descriptor)
    throws
    GeometryNotSupportedException
    {
        super();
        resizable=true;
        hasSideHandles=false;
        keepAspectRatio=false;
        boundingBox = new BoundingBox(0,0,1,1);
        minimumsize = new Size(1,1);
        maximumsize = new Size(-1,-1);
        internal_minimumsize = new Size(1,1);
        applyGeometry(descriptor);
    }

    /**
     * Unlike the other constructors, this one starts not resizable and assigns no coordinate
     * system here.
     */
    DefaultComposite() {
        super();
        resizable=false;
        hasSideHandles=false;
        keepAspectRatio=false;
        boundingBox = new BoundingBox(0,0,1,1);
        minimumsize = new Size(1,1);
        maximumsize = new Size(0,0);
        internal_minimumsize = new Size(1,1);
    }

	/**
	 * sets the bounds directly; the geometry is adjusted only if the size,
	 * restricted by the minimum and maximum size, differs from the current one
	 */
	public void layout(int left, int top, int right, int bottom) {
		// The clamp uses minimumsize rather than internal_minimumsize. The clamped values only
		// decide whether adjustment runs; the box receives the four arguments as given. No move,
		// resize or attribute events are fired.
		int [] minimumsizeExtensions = minimumsize.extensions;
		int [] maximumsizeExtensions = maximumsize.extensions;
		
		// Max minus min gives the absolute extent, so swapped arguments still give a positive
		// width: left 50 and right 10 give 40.
		int newWidth = Math.max(
				Math.max(left,right) - Math.min(left,right),
				minimumsizeExtensions[0]);
		int newheight = Math.max(
				Math.max(top,bottom) - Math.min(top,bottom),
				minimumsizeExtensions[1]);
		
		if ( maximumsizeExtensions[0] > 0 )
			newWidth = Math.min( newWidth, maximumsizeExtensions[0] );
		if ( maximumsizeExtensions[1] > 0 ) 
			newheight = Math.min(newheight,maximumsizeExtensions[1]);

		 //check if state of AttributeSet is already corect:
    	boolean widthvalueChanged  = boundingBox.getWidth()  != newWidth;
        boolean heightvalueChanged = boundingBox.getHeight() != newheight;
        
		// adjust values
		boundingBox.coordsX[0] = left;
		boundingBox.coordsY[0] = top;
		boundingBox.coordsX[1] = right;
		boundingBox.coordsY[1] = bottom;

		// layout called
		if ( widthvalueChanged || heightvalueChanged) {
	    	// Labels are updated and bSizeChanged is false, the same call setSize makes after a
	    	// resize.
	    	internalAdjustGeometryXX(true,false);
		}
	}
		

	/**
	 * Stores the given instance itself, so later changes to it affect drawing and the handles
	 * built from getTransform.
	 */
	public void setTransform(Transform2D transform) {
		this.transform = transform;
	}

	public Transform2D getTransform() {
		return (transform);
	}

	/**
	 * Returns a new Boundary with the four coordinates, so callers cannot change the composite
	 * through it.
	 */
	public Boundary getBoundingBox() {
		Boundary bb = null;
		bb = new Boundary(
			boundingBox.coordsX[0],
			boundingBox.coordsY[0],
			boundingBox.coordsX[1],
			boundingBox.coordsY[1]
		);
		return (bb);
	}
 
	/**
	 * returns the BoundingBox of the composite given by a int identifier
	 * @param identifier
	 * @return BoundingBox bb
	 */
	public BoundingBox getBoundingBox(int identifier) {
		// Delegates to CompositeUtilities.computeCompositeBoundingBox, which defines the meaning
		// of identifier.
		return(CompositeUtilities.computeCompositeBoundingBox(this,identifier));
	}
	
	/**
	 * Takes the edges in the order left, right, top, bottom, unlike layout, which takes left, top,
	 * right, bottom; setAttributeValue calls it in this order. Edges are ordered and the size is
	 * clamped as in setSize. Position and size are then applied separately: a non-movable
	 * composite keeps its corner but may still resize, and a non-resizable one keeps its size but
	 * may move. Example: (40,10,30,0) on a movable, resizable box with minimum 1x1 gives corner
	 * (10,0) and size 30x30.
	 */
	public void setBoundingBox(int left, int right, int top, int bottom) {
		try {
			int newX1 = Math.min(left,right);
			int newY1 = Math.min(top,bottom);
			int newX2 = Math.max(left,right);
			int newY2 = Math.max(top,bottom);
			
			int[] minimumSizeExtensions = internal_minimumsize.extensions;
			int[] maximumSizeExtensions = maximumsize.extensions;
			
			int newWidth = Math.max(newX2-newX1,minimumSizeExtensions[0]);
			int newHeight = Math.max(newY2-newY1,minimumSizeExtensions[1]);			
			
			if ( maximumSizeExtensions[0] > 0 )
				newWidth = Math.min( newWidth, maximumSizeExtensions[0] );
			if ( maximumSizeExtensions[1] > 0 ) 
				newHeight = Math.min(newHeight,maximumSizeExtensions[1]);

			// Position and size changes are detected separately, so the movable and resizable
			// flags each gate only their own part.
			boolean positionvalueChanged =
			    newX1 != boundingBox.coordsX[0]
			    ||
			    newY1 != boundingBox.coordsY[0];
			
	    	boolean sizevalueChanged  =
	    	    newWidth != boundingBox.getWidth() 
	    	    ||
	    	    newHeight != boundingBox.getHeight();
	        
            // The end coordinates are rebuilt from the chosen corner. When only a move is allowed,
            // the current width and height are carried to the new corner instead of being taken
            // from the arguments.
            newX1 = isMovable() 
            	&& positionvalueChanged
                ? newX1
                : boundingBox.coordsX[0];

            newY1 = isMovable()
            	&& positionvalueChanged
                ? newY1
                : boundingBox.coordsY[0];
            
            newX2 = isResizable()
	    		&& sizevalueChanged
                ? newX1+newWidth
                : newX1+boundingBox.getWidth();
            newY2 = isResizable()
			    && sizevalueChanged
                ? newY1+newHeight
                : newY1+boundingBox.getHeight();

            // Both pre-events may fire, moving first. A veto from either ends the method in the
            // catch before the box changes.
            if ( isMovable()
                 && positionvalueChanged )
                    fireCompositePreMovingEvent();

            if ( isResizable()
            		&& sizevalueChanged  )
                    fireCompositePreResizingEvent();
            
	        AttributeFactory attr_factory=null;
	        AttributeSet newattributes = null;
	        AttributeSet oldattributes = null;
	        AttributeSet geometry_newattributes = null;
	        AttributeSet geometry_oldattributes = null;
	        
	        // The attribute sets are allocated when an allowed move or an allowed resize is
	        // pending; otherwise they stay null.
	        if (raiseAttributableEvents()) {
	            if ( ( this.isMovable() && positionvalueChanged ) ||
	                  this.isResizable() && sizevalueChanged ) {
	                
		            attr_factory = AttributeFactory.newInstance();
		            newattributes = attr_factory.newAttributeSet();
		            oldattributes = attr_factory.newAttributeSet();
		            geometry_newattributes = attr_factory.newAttributeSet();
		            geometry_oldattributes = attr_factory.newAttributeSet();
                }
            }
            
	        if ( ( this.isMovable() && positionvalueChanged) ||
                this.isResizable() && sizevalueChanged) {
		    	// internalSetBoundingBox compares each coordinate on its own and records an
		    	// attribute only for a coordinate that actually changes.
		    	internalSetBoundingBox(attr_factory,newX1,newY1,newX2,newY2,boundingBox,geometry_newattributes,geometry_oldattributes);
		    }
			
            // Geometry adjustment runs only for an allowed size change, and it runs before the
            // post events.
            if (this.isResizable() && sizevalueChanged
            )
	            internalAdjustGeometryXX(true,false);

		    // Post events fire in the same order as the pre events: moving, then resizing.
		    if (this.isMovable()	&& positionvalueChanged) fireCompositePostMovingEvent();
		    if (this.isResizable()
		    		&& sizevalueChanged
		    ) fireCompositePostResizingEvent();
		    
            if(geometry_newattributes!=null
			        && geometry_newattributes.size()>0
					&& geometry_oldattributes!=null
					&& geometry_oldattributes.size()>0){
			    try {
                    newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_newattributes))));
					oldattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_oldattributes))));
                }
                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
                catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
                catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
                catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
            }
		    fireAttributableOnSet_AttributesChanged(
		            newattributes !=null
	                ? attr_factory.immutableAttributeSet(newattributes)
	                : null,
					oldattributes!=null
	                ? attr_factory.immutableAttributeSet(oldattributes)
	                : null			                
			);				
		}
		catch(CompositeEventVetoException ceve) {ceve=null;}        		
	}
	
	/**
	 * Writes the four coordinates of bb one at a time. A changed right edge records a Width
	 * attribute and a changed bottom edge a Height attribute, both read from bb after the write. A
	 * move that shifts both edges of an axis therefore records the position and the extent for
	 * that axis, even when the extent stays the same.
	 */
	protected final void internalSetBoundingBox(AttributeFactory attr_factory,int newX1, int newY1,int newX2,int newY2,BoundingBox bb,AttributeSet geometry_newattributes,AttributeSet geometry_oldattributes){
		if ( bb.coordsX[0] != newX1 ) {
			bb.coordsX[0] = newX1;
			if ( geometry_newattributes!=null &&
				 geometry_oldattributes!=null )	
				 internalAddXAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
		if ( bb.coordsY[0] != newY1 ) {
			bb.coordsY[0] = newY1;
			if ( geometry_newattributes!=null &&
				 geometry_oldattributes!=null )	
				 internalAddYAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
		if ( bb.coordsX[1] != newX2 ) {
			bb.coordsX[1] = newX2;
			if ( geometry_newattributes!=null &&
					geometry_oldattributes!=null )	
					internalAddWidthAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
		if ( bb.coordsY[1] != newY2 ) {
			bb.coordsY[1] = newY2;
			if ( geometry_newattributes!=null &&
					geometry_oldattributes!=null )	
					internalAddHeightAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
		}
	}
	
	public CoordinateSystem getCoordinateSystem() {
		return(coordSystem);
	}

	/**
	 * Rejects null but otherwise stores the instance as given. The box is not changed, so the next
	 * draw maps the primitives with the new system into the same rectangle.
	 */
	public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
		if (coordinateSystem == null)
			throw new InvalidArgumentException(
					"can't set CoordinateSystem. reason: the given CoordinateSystem must not be null");

		this.coordSystem = coordinateSystem;
	}
	
	/**
	 * computes a new Transform2D from the coordinate system and the bounding box
	 * of this composite
	 * 
	 * @param transformType
	 *            indicates how to do the transformtion. <br>Values <li>
	 *            1 = from viewspace to displayspace (pixelspace) </li> <li>
	 *            0 = from displayspace(pixelspace) to viewspace
	 *            </li>
	 */
	public Transform2D getCoordinateSytemTransform(int transformType) {
		// Builds the transform from the coordinate system and the current box edges on each call.
		// Type 1 uses getTransform2D, type 0 uses getTransform2D_inverse, and any other value
		// falls through to the exception. updateMinimumSizeFromView and internalAdjustGeometryXX
		// call it with 1 on enclosing composites.
		switch (transformType) {
            case 0:
                return(coordSystem.getTransform2D_inverse(
                		boundingBox.coordsX[0],
                		boundingBox.coordsX[1],
                		boundingBox.coordsY[0],
                		boundingBox.coordsY[1]
            ));
            case 1:
				return(coordSystem.getTransform2D(
                		boundingBox.coordsX[0],
                		boundingBox.coordsX[1],
                		boundingBox.coordsY[0],
                		boundingBox.coordsY[1]
				));
		}

		throw new InvalidArgumentException("type not supported.");
	}
	
	/**
	 * The returned DefaultCompositeState is built from this composite; applyState takes such a
	 * state back.
	 */
	public CompositeState getState() {
		return(new DefaultCompositeState(this));
	}
	
	/**
	 * Applies a captured state. Only if something differed are attribute listeners told with null
	 * change sets and a changed event fired. A StateNotApplicableException from a primitive
	 * propagates after the box and earlier primitives have already been updated.
	 */
	public void applyState(CompositeState state)
			throws StateNotApplicableException {
		boolean bChanged = internalApplyCompositeState(state);

		if (bChanged) {
			fireAttributableOnSet_AttributesChanged(null,null);
            fireCompositeChangedEvent();
        }			
	}

	/**
	 * The location is applied after the size, so setLeft and setTop act on a box that already has
	 * the new size; the result is copied into the existing box so that shared references to its
	 * arrays stay valid. The minimum size of the state is restored too.
	 */
	protected boolean internalApplyCompositeState(CompositeState state) throws StateNotApplicableException {
		// Size and location are compared with the box separately. A primitive counts as a change
		// whenever its state is in the map, even if applying it alters nothing. The event mask is
		// replaced by the state's at the end, unless a primitive state throws first.
		Coordinate newLocation = state.getLocation();
		Size newSize = state.getSize();
		int[] newMinimumSizeExtensions = state.getMinimumSize().extensions;
		
		boolean bChanged = false;
		int[] newSizeExtensions = newSize.extensions;
		int[] newLocationComponents = newLocation.components;

		// Works on a copy, so the size change and the corner change can be combined before being
		// written back.
		BoundingBox bb = new BoundingBox(boundingBox);
		if ( newSizeExtensions[0]  != boundingBox.getWidth()
				|| newSizeExtensions[1] != boundingBox.getHeight() ) {
			bChanged = true;
			bb.setWidth(newSizeExtensions[0]);
			bb.setHeight(newSizeExtensions[1]);
		}

		if ( newLocationComponents[0] != boundingBox.coordsX[0] 
				|| newLocationComponents[1] != boundingBox.coordsY[0] ) {
			bChanged = true;
			bb.setLeft(newLocationComponents[0]);
			bb.setTop(newLocationComponents[1]);
		}

		boundingBox.coordsX[0] = bb.coordsX[0];
		boundingBox.coordsX[1] = bb.coordsX[1];
		boundingBox.coordsY[0] = bb.coordsY[0];
		boundingBox.coordsY[1] = bb.coordsY[1];
		
		if ( newMinimumSizeExtensions[0] != minimumsize.extensions[0]
				|| newMinimumSizeExtensions[1] != minimumsize.extensions[1] ) {
			bChanged = true;
			minimumsize.extensions[0] = newMinimumSizeExtensions[0];
			minimumsize.extensions[1] = newMinimumSizeExtensions[1];
			updateMinimumSizeFromView();
		}
		
		// Lookups are by primitive instance; a primitive without an entry keeps its current state.
		Map statemap = state.getPrimitiveStateMap();

		Primitive primitive;
		PrimitiveState primitiveState;
		for (Iterator it = primitives.iterator(); it.hasNext();) {
			primitive = (Primitive) it.next();
			primitiveState = (PrimitiveState) statemap.get(primitive);
			if (primitiveState != null)
				try {
					primitive.applyState(primitiveState);
					bChanged = true;
				} catch (PrimitiveStateNotApplicableException pse) {
					throw (new StateNotApplicableException(
							"can't apply state. reason: one of the primitive states can't be applied."));
				}
		}


		eventmask = state.getEventMask();

		return bChanged;
	}
    /**
     * @see com.fensanix.composite.Composite#adjustGeometry()
     */
    public void adjustGeometry() {
    	// Recomputes the effective minimum from the current view hierarchy, then re-fits the
    	// primitives with label updating and bSizeChanged both true.
    	updateMinimumSizeFromView();
        internalAdjustGeometryXX(true,true);     
    }

	/**
	 * Variant for callers that already hold the view transform and scale values: the hierarchy
	 * walk is skipped, and both steps use what is passed in.
	 */
	public void adjustGeometry(Transform2D geometryTransform,
			ScaleValues newScaleValues
	) {
		this.updateMinimumSize(geometryTransform,newScaleValues);
		this.internalAdjustGeometryXX(geometryTransform,newScaleValues,true,true);
	}

	/**
	 * adds a CompositeListener to the set of the registered ones
	 * @param cl
	 */
	public void addCompositeListener(CompositeListener cl) {
		// Null is rejected; otherwise the listener is combined with those already registered
		// through CompositeEventMultiplexer.multiplex, and the single combined listener is kept.
		if (cl == null)
			throw new InvalidArgumentException(
					"can't add CompositeListener. reason: given CompositeListener must not be null");

		this.compositeListener = CompositeEventMultiplexer.multiplex(
				compositeListener, cl);
		// init baseclass event mediator
		this.basecompositeListener=this.compositeListener;
	}

	/**
	 * removes a CompositeListener from the set of the registered ones
	 * @param cl
	 */
	public void removeCompositeListener(CompositeListener cl) {
		if (cl == null)
			throw new InvalidArgumentException(
					"can't remove CompositeListener. reason: given CompositeListener must not be null");

		this.compositeListener = CompositeEventMultiplexer.unmultiplex(
				compositeListener, cl);
		// init baseclass event mediator
		this.basecompositeListener=this.compositeListener;
	}
	
	/**
	 * adds a VetoableCompositeListener to the set of the registered ones
	 * @param vcl
	 */
	public void addVetoableCompositeListener(VetoableCompositeListener vcl) {
		// Vetoable listeners are combined the same way. They are the ones that can throw
		// CompositeEventVetoException from the pre-event and in-progress fire methods.
		this.vetoableCompositeListener = CompositeEventMultiplexer.multiplex(
				vetoableCompositeListener, vcl);
		
		// init baseclass vetoablecompositelistener
		this.vbasecompositeListener=this.vetoableCompositeListener;
	}

	/**
	 * removes a VetoableCompositeListener from the set of the registered ones
	 * @param vcl
	 */
	public void removeVetoableCompositeListener(VetoableCompositeListener vcl) {
		this.vetoableCompositeListener = CompositeEventMultiplexer.unmultiplex(
				vetoableCompositeListener, vcl);
		
		// init baseclass vetoablecompositelistener
		this.vbasecompositeListener=this.vetoableCompositeListener;
	}
	
	/**
	 * Labels are prepared before the superclass adds them. Their own size adjustment is switched
	 * off, and text formatter updating follows the font unit: off for unit 0, on for unit 1,
	 * unchanged for any other unit. Every primitive then goes through super.addPrimitive.
	 */
	public void addPrimitive(Primitive primitive) {
		 if(primitive instanceof Label2D) {
			Label2D label = (Label2D)primitive;
			label.doSizeAdjustments = false;
			switch (label.getFontUnit()) {
	            case 0:
					label.updateTextFormatter = false;
					break;
			    case 1:
					label.updateTextFormatter = true;
				    break;
			}
        }
        super.addPrimitive(primitive);
	}
	
	/**
	 * Stores the identifier and value that getEventComposite reads. With identifier 2 the value
	 * must be a Composite, which is then reported as the source of the events this composite
	 * fires.
	 */
	public void setInfoValue(int identifier, Object value) {
		this.infovalue_identifier=identifier;
		this.infovalue=value;
	}
    
	/**
	 * this method registers a new descriptor for the composite and replaces primitives
	 * already added to the composite.
	 * 
	 * 
	 * @param descriptor
	 */
	public void applyGeometry(GeometryDescriptor descriptor)
	throws
		GeometryNotSupportedException
	{
		// Replaces the whole geometry: first the coordinate system, size limits and handle flags,
		// then every primitive, then the names. Only descriptors of type 0 are accepted. If an
		// item fails to build, the exception is rethrown as GeometryNotSupportedException after
		// the old primitives were removed and earlier items added, and the names are not updated.
		if (descriptor == null)
            throw new GeometryNotSupportedException("the geometry is 'null'");

		if (descriptor.getType()!=0)
            throw new GeometryNotSupportedException("the geometry of type "
            	+ GeometryUtilities.toStringGeometryDescriptorType(
            		descriptor.getType())
            	+ " is not supported by a composite"
            );

        this.coordSystem = descriptor.getCoordinateSystem();
        
        // internal composite attributes
        internalApplyCompositeGeometryAttributes(descriptor);
		
		// composite item attributes/geometry
		List primitives = new ArrayList(this.primitives);
		// The loop runs over the copy made on the line before, so the live list can change during
		// removal without disturbing the iterator.
		for (Iterator it = primitives.iterator(); it.hasNext();) {
			Primitive primitive = (Primitive)it.next();
			internalRemovePrimitive(primitive);
		}
        Iterator it = descriptor.iteratorItems();
        while (it.hasNext()) {
        	GeometryDescriptorItem item = (GeometryDescriptorItem)it.next();
        	try {
                Primitive primitive = null;
                primitive = GeometryService.createPrimitiveFromItem(item);
                // GeometryService may return null for an item; such items are skipped without
                // error.
                if (primitive==null) continue;
                // Going through addPrimitive gives new labels the Label2D preparation.
                addPrimitive(primitive);
            }
        	catch (GeometryItemCreationException gice) {
                throw (new GeometryNotSupportedException(gice.getMessage()));
            }
        }
		
		// declare current geometry of this composite
		this.name = descriptor.getName(); 
        // name and geometryname both take the descriptor's name.
        this.geometryname = descriptor.getName(); 
		
		// update view
		fireAttributableOnSet_AttributesChanged(null, null);
        fireCompositeChangedEvent();
	}

    /**
     * Reads the optional composite-level geometry attributes. MinimumSize and MaximumSize are
     * strings parsed as metric size expressions, and they replace the size objects outright;
     * internal_minimumsize is left unchanged. A missing set or entry keeps the current value, and
     * an entry of the wrong type throws ClassCastException.
     */
    final void internalApplyCompositeGeometryAttributes(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
        AttributeSet attributeSet = descriptor.getAttributes();
        if (attributeSet == null)
        	return;
        
        Attribute specificAttribute = null;
        
        specificAttribute = attributeSet.get("MinimumSize");
        if (specificAttribute != null) {
        	this.minimumsize =
                GeometryDescriptionUtilities.parseMetricExpressionSize(
                (String)specificAttribute.getValue(),
                "the minimum size expression cannot be parsed");
        }
        
        specificAttribute = attributeSet.get("MaximumSize");
        if (specificAttribute != null) {
        	this.maximumsize =
                GeometryDescriptionUtilities.parseMetricExpressionSize((String)specificAttribute.getValue(),
                "the maximum size expression cannot be parsed");
        }
        
        specificAttribute = attributeSet.get("HasSideHandles");
        if(specificAttribute!=null){
        	this.hasSideHandles=((Boolean)specificAttribute.getValue()).booleanValue();
        }
        
        specificAttribute = attributeSet.get("KeepAspectRatioAtCornerHandles");
        if(specificAttribute!=null){
        	this.keepAspectRatio=((Boolean)specificAttribute.getValue()).booleanValue();
        }
    }


   
	/**
	 * Accepts style types 0 and 1 only, and applies composite-level attributes first. Type 0
	 * applies the descriptor's first item to every primitive and throws if there is none. For type
	 * 1, a handler registered under this composite's name may map items to primitives; without
	 * one, unnamed items are matched by position and named items by each primitive's GeometryName
	 * info. A failure stops the loop with earlier primitives already styled and stylename
	 * unchanged.
	 */
	public void applyStyle(StyleDescriptor descriptor) throws StyleNotApplicableException{
		if (descriptor == null)
            throw new StyleNotApplicableException("the style is 'null'");
        
		if (descriptor.getType()!=0
        	&&
        	descriptor.getType()!=1)
            throw (new StyleNotApplicableException(
                	"the style <"+descriptor.getName()+"> of type "
              		+ StyleUtilities.toStringStyleDescriptorType(
              			descriptor.getType())
              		+	" is not applicable for a composite"
             ));
 
	    applyCompositeStyleAttributes(descriptor);

		// composite item attributes/style
        if (descriptor.getType()==0) {
    		Iterator it;
    		if (!(it = descriptor.iteratorItems()).hasNext())
                throw (new StyleNotApplicableException(
                    	"the general style descriptor has no style items"
                ));
    		StyleDescriptorItem styleDescriptorItem = (StyleDescriptorItem)it.next();
    		for (Iterator styleAppIt = primitives.iterator(); styleAppIt.hasNext();) {
    			try {	
	            	StyleService.applyItemtoPrimitive(
	            		(Primitive)styleAppIt.next(),
	            		styleDescriptorItem.getItem()
	            	);
    			}
				catch (StyleItemApplyException siae) {
	            	throw (new StyleNotApplicableException(siae.getMessage()));
	            }	
          }
        }
        else {
        	// The handler is looked up by composite name and is used only if it agrees to handle
        	// this composite and descriptor.
        	StyleDescriptorHandler cph = 
        		StyleDescriptorHandlerRegistry.get(this.getName());
			if (cph!=null && 
				cph.willHandlePrimitives(this,descriptor)) {
				// The handler gets a copy of the primitive list and returns a map keyed by
				// primitive. applyHandlerMap2Primitives accepts either StyleDescriptorItem or
				// StyleItem values.
				Map item2primitiveMap = cph.createMapItem2Primitives(
						new ArrayList(primitives),
						descriptor
                );
				applyHandlerMap2Primitives(item2primitiveMap);
			}
			else {
		        // Each pass gets its own iterator. The positional pass skips named items and the
		        // name pass skips unnamed ones, so each item is used by at most one pass.
		        applyDescriptorItems2PrimitivesByOrder(descriptor.iteratorItems());
		        applyDescriptorItems2PrimitivesByName(descriptor.iteratorItems());
			}
        	
        }
        // stylename is recorded only after every primitive was styled; listeners are then told
        // with null change sets and a changed event.
        this.stylename = descriptor.getName();
		// update view	
		fireAttributableOnSet_AttributesChanged(null, null);
        fireCompositeChangedEvent();	
    }

	/**
	 * will assign the base composite style attributes from the given descriptor instance
	 * if available.
	 * 
	 * @param descriptor the <code>StyleDescriptor</code> instance to configure
	 * the composite appearance
	 */
	protected final void applyCompositeStyleAttributes(StyleDescriptor descriptor) {
	    // Each style attribute is optional. ShadowVisible must be a Boolean and ShadowColor an
	    // Integer. ShadowDirection and BackgroundCursor are strings, converted through
	    // Direction.stringToAngle and cursor2Constant.
	    AttributeSet styleAttributes = descriptor.getAttributes();
        if (styleAttributes==null) return;
        Attribute styleAttribute;
        if ((styleAttribute=styleAttributes.get("ShadowVisible"))!=null) {
            isShadowVisible = ((Boolean)styleAttribute.getValue()).booleanValue();
        }
        if ((styleAttribute=styleAttributes.get("ShadowColor"))!=null) {
            shadowColor = ((Integer)styleAttribute.getValue()).intValue();
        }
        if ((styleAttribute=styleAttributes.get("ShadowDirection"))!=null) {
            shadowDirection = Direction.stringToAngle((String)styleAttribute.getValue());
        }
        
        if ((styleAttribute=styleAttributes.get("BackgroundCursor"))!=null) {
        	this.backgroundcursorID=GraphicConstantsTextConversions.cursor2Constant((String)styleAttribute.getValue());                
        }
   	}

	
    /**
     * does the applying of a single PrimitiveStyleItem to a Primitive. catches
     * and expects StyleItemApplyExceptions and forwards a wrapped Exception
     * inside the StyleItemApplyException as a StyleNotApplicableException
     *  
     * @param primitive the primitive to configure
     * @param styleItem the style item to apply to the above primitive instance
     * @throws StyleNotApplicableException if something goes wrong, which will
     * be wrapped in the StyleNotApplicableException
     */
    protected final void applyItem2Primitive(Primitive primitive,
            StyleItem styleItem) throws StyleNotApplicableException {
        try {
            StyleService.applyItemtoPrimitive(primitive, styleItem);
        }
        catch (StyleItemApplyException siae) {
            throw new StyleNotApplicableException(siae.getMessage());
        }
    }
	
	
	/**
	 * retrieves the style items given by the iterator and applies them simply by using
	 * the order of both composite primitives
	 * and style items. It is of course just a best guess. This uses the default method
	 * of applying the items from the style descriptor item list and retrieving the
	 * attributes of the style items in order and applying them to a corresponding
	 * composite item primitive in order.
	 *  
	 * @param descriptorIterator the <code>Iterator</code> instance to provide the
	 * primitive descriptors to apply by parsing their style items.
	 * 
	 * @throws StyleNotApplicableException if something goes wrong, which will
	 * be wrapped in the StyleNotApplicableException
	 */    
	protected final void applyDescriptorItems2PrimitivesByOrder(Iterator descriptorIterator) throws StyleNotApplicableException {
		// Both iterators advance together even when a named item is skipped, so the primitive at
		// that position gets nothing from this pass. Example: primitives [A, B] and items [named,
		// unnamed] leave A unstyled here and give B the unnamed item. Extra items or extra
		// primitives are ignored.
		Iterator styleAppIt = primitives.iterator();
		while(styleAppIt.hasNext() && descriptorIterator.hasNext()) {
			Primitive primitive = (Primitive)styleAppIt.next();
			StyleDescriptorItem item = (StyleDescriptorItem)descriptorIterator.next();
			String geometryItemName = item.getGeometryItemName();
			if (
				(geometryItemName!=null)&&
				(geometryItemName.trim().length()>0)
			) continue;
			applyItem2Primitive(primitive,item.getItem());
		}
	}
	
	
	/**
	 * retrieves the style items given by the iterator and applies them by using
	 * the primitive names and the style item names. It is of course just a best guess. 
	 * This uses the default method
	 * of applying the items from the style descriptor item list and retrieving the
	 * attributes of the style items by their names and looking for a primitive with the
	 * corresponding name and configure it with the style items attributes.
	 * 
	 * @param descriptorIterator the <code>Iterator</code> instance to provide the
	 * primitive descriptors to apply by parsing their style items.
	 * @throws StyleNotApplicableException if the parsed style items are not
	 * applicable for this composite
	 */    
	protected final void applyDescriptorItems2PrimitivesByName(Iterator descriptorIterator) throws StyleNotApplicableException {
		// For each named item, the first primitive whose GeometryName info equals the trimmed item
		// name receives it, and names without a match are skipped. Only the item name is trimmed,
		// so an info value with surrounding spaces does not match.
		Primitive primitive;
		while(descriptorIterator.hasNext()) {
			StyleDescriptorItem item = (StyleDescriptorItem)descriptorIterator.next();
			String primitivename = item.getGeometryItemName();
			if (primitivename==null||primitivename.trim().length()==0) continue;
			primitive = null;
			for (Iterator styleAppIt = primitives.iterator(); styleAppIt.hasNext();) {
				Primitive candidate = (Primitive)styleAppIt.next();
				String infoname = (String)candidate.getInfoValue("GeometryName");
				if (infoname!=null&&infoname.equals(primitivename.trim())) {
					primitive = candidate;
					break;
				}
			}
			if (primitive != null) {
				applyItem2Primitive(primitive,item.getItem());
			}
		}
	}
	
	/**
	 * Walks this composite's primitives rather than the map, so map entries for other primitives
	 * are ignored. A primitive without an entry, or with a value of another type, is left
	 * unchanged.
	 */
	protected final void applyHandlerMap2Primitives(Map map)
	throws
		StyleNotApplicableException
	{
		for (Iterator styleAppIt = primitives.iterator(); styleAppIt.hasNext();) {
			Primitive primitive = (Primitive)styleAppIt.next();
			Object info = map.get(primitive);
			StyleItem item = null;
			if (info instanceof StyleDescriptorItem)
				item = ((StyleDescriptorItem)info).getItem();
			else if (info instanceof StyleItem)
				item = (StyleItem)info;
			if (item != null)
				applyItem2Primitive(primitive,item);
		}
	}

    /**
     * renders the composite onto the given device by using the given renderer.<br>
     * 
     * @param renderer the Renderer to render the composite with
     * @param device the Device representing the painting environment for the Renderer to render within
     * @param transform a global transform to be applied for the composite drawing
     * 
     * @see Renderer
     * @see Device
     */
    public void draw(Renderer renderer, Device device, Transform2D transform) {
        // Builds the box mapping from the coordinate system over the current edges, combines
        // this.transform with it and then the caller's global transform, and passes the result to
        // drawComposite.
        Transform2D	transformView = coordSystem.getTransform2D(
                boundingBox.coordsX[0],
                boundingBox.coordsX[1],
                boundingBox.coordsY[0],
                boundingBox.coordsY[1]
        );
        transformView = Transform2D.combine(this.transform,transformView);
        transformView = Transform2D.combine(transformView,transform);
        drawComposite(renderer,device,transformView);
    }

    /**
     * renders the composite onto the given device by using the given renderer
     * and applying the transform that represents the given boundary.<br>
     * 
     * @param renderer the Renderer to render the composite with
     * @param device the Device representing the painting environment for the Renderer to render within
     * @param left the left bound
     * @param top the top bound
     * @param right the right bound
     * @param bottom the bottom bound
     * 
     * @see Renderer
     * @see Device
     */    
    public void draw(Renderer renderer, Device device, int left, int top, int right, int bottom) {
        // The stored box is ignored here: the coordinate system is mapped onto the given edges,
        // then combined with this.transform, and no further global transform is applied.
        Transform2D tbw = coordSystem.getTransform2D(left,right,top,bottom);
        tbw = Transform2D.combine(tbw,transform);
        drawComposite(renderer,device,tbw);
    }

    /**
     * internally called as common denominator of a composite draw call on the given
     * device and its associated graphics context by using the given transform
     * to apply to the primitive graphics.<br>
     * This method will be called after the final transform for the composite has
     * been calculated from both the composite geometry and the given parametrical
     * transform.
     * 
     * @param renderer the renderer initiating and calling this method
     * @param device the device to draw upon
     * @param transform the final transform for all drawing operations
     */
    public void drawComposite(Renderer renderer, Device device, Transform2D transform) {
        // check visibility of device
        Boundary devicebb = device.getClipBounds();
        
        // Any of three renderer configuration flags switches to low detail:
        // suppress_details_globally, suppress_details_all_items, or suppress_details_selection
        // while this composite is selected. Each of these attributes must hold a Boolean when
        // present.
        Attribute suppressGlobally = 
            renderer.getConfiguration().getAttribute("suppress_details_globally");
        Attribute suppressSelection = 
            renderer.getConfiguration().getAttribute("suppress_details_selection");
        Attribute suppressAllItems = 
            renderer.getConfiguration().getAttribute("suppress_details_all_items");
        if(
            (
                suppressGlobally != null 
                &&
                ((Boolean)suppressGlobally.getValue())
                .booleanValue()
            )
            ||
            (
                suppressSelection != null
                &&
                ((Boolean)suppressSelection.getValue())
                .booleanValue()
                &&
                this.isSelected()
            )
            ||
            (
                suppressAllItems != null
                &&
                ((Boolean)suppressAllItems.getValue())
                .booleanValue()
            )
        ) {
            // The simplified rectangle spans the coordinate system's minimum to maximum scale
            // values on both axes. Drawing returns right after it, before any SVG group is opened
            // or any shadow drawn.
            lowDetailPrimitive.set(
                    (int)Math.round(coordSystem.getScaleMinimum(0)),
                    (int)Math.round(coordSystem.getScaleMinimum(1)),
                    (int)Math.round(coordSystem.getScaleMaximum(0)),
                    (int)Math.round(coordSystem.getScaleMaximum(1))
            );
             
            CompositeUtilities.drawPrimitive(
                    devicebb,
                    lowDetailPrimitive,
                    renderer,
                    device,
                    transform
            );
            return;
        }
        
        // SVG output wraps this composite's primitives in one group named Composite, which
        // leaveGroup closes at the end of the method.
        if (device instanceof SVGDevice) {
        	((SVGDevice)device).enterGroup("Composite",null);
        }
        
        boolean printing = false;
        boolean useprintinghints = false;
        CompositeHierarchyPath path;
        BaseCompositeContainer bcontainer = null;
    	// Printing hints apply only when the hierarchy path is longer than 1 and its container at
    	// index 0 is a CompositeView; otherwise both flags stay false.
    	if ( ( path = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.getEventComposite()) )!=null &&
    		path.length()>1 ) {
    		if ( (bcontainer = path.getBaseCompositeContainer(0)) instanceof CompositeView ) {
    			CompositeView cv = (CompositeView)bcontainer;
	            printing = cv.isPrinting();
	            useprintinghints = cv.getAttendPrintingHints();
    		}
    	}
        
        // Shadows for all primitives are drawn in a separate first pass, so no shadow is painted
        // over a primitive.
        if (isShadowVisible) {
            for (Iterator it = primitives.iterator(); it.hasNext();) {
                CompositeUtilities.drawShadow(
                		devicebb, 
                		(Primitive)it.next(), 
                		renderer,
                		device,
                		transform,
                		shadowColor,
                		this.getShadowDirection()
                );
            }
        }

        PaintFormat paintformat = null;
        
        for (Iterator it = primitives.iterator(); it.hasNext();) {
            Primitive primitive = (Primitive)it.next();

            Object hint = primitive.getInfoValue("GeometryHints");
            boolean originalpaintstored = false;
            // A primitive whose GeometryHints hold PrintFilling=false loses its paint while
            // printing with hints enabled. updatingAttributes is raised around each setPaint, so
            // if the primitive reports the change to attributesChanged, that method skips the
            // notification it only sends while the flag is false.
            if ((hint!=null)
            	&& (hint instanceof AttributeSet)) {
            	AttributeSet hints = (AttributeSet)hint;
            	Attribute printFillingAttribute = hints.get("PrintFilling");
            	if (printing
            		&& useprintinghints
            		&& (printFillingAttribute!=null)
            		&& !((Boolean)printFillingAttribute.getValue()).booleanValue()
            	) {
            			paintformat = primitive.getPaint();
            			this.updatingAttributes = true;
            			primitive.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_NULL);
            			this.updatingAttributes = false;
            			originalpaintstored = true;
            	}
            }
            
            CompositeUtilities.drawPrimitive(
                    devicebb, 
                    primitive, 
                    renderer,
                    device,
                    transform
            );
            
            // restore paint
            if (originalpaintstored) {
            	// The paint saved before drawing is put back under the same guard.
            	this.updatingAttributes = true;
            	primitive.setPaint(paintformat);
            	this.updatingAttributes = false;
            }
        }
        
        if (device instanceof SVGDevice) {
        	((SVGDevice)device).leaveGroup();
        }
    }

    /**
     * creates and returns a deep copy of this composite
     * 
     * @return a deep copy of this DefaultComposite instance
     */
    public Composite deepCopy() {
        // Returns a new instance from the copy constructor, so the result is always a
        // DefaultComposite, even when this object is of a subclass.
        return new DefaultComposite(this);
    }

    /**
     * converts the Composite to a String representation
     * 
     * @return a String containing name, coordinate system, bounding box and transform
     */
    public String toString() {

        // Multi-line summary for debugging: the class name, then name, coordinate system, box and
        // transform, each on its own line inside brackets.
        StringBuffer sb = new StringBuffer();

        sb.append(this.getClass().getName());
        sb.append("[\n");
        sb.append("name=" + name + "\n");
        sb.append("coordinatesystem=" + coordSystem + "\n");
		sb.append("boundingbox=" + boundingBox + "\n");
		sb.append("transform=" + transform);
		sb.append("\n]");

        return(sb.toString());
    }
    
    // geometry base attributes
    
	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		// Changing the flag discards the interaction descriptor, so handles are rebuilt from the
		// new value by internalCreateInteractionDescriptor; setting the same value keeps it.
		if(this.resizable!=resizable) {
			internalDestroyInteractionDescriptor();
		}
		this.resizable = resizable;
	}
    
    /**
     * Computes the box an ongoing interaction would produce, without applying it. Without an
     * InteractionProvider parent or a current interaction item, it returns a copy of the current
     * box. Otherwise the item's calculateMove result supplies new x and y coordinate arrays, which
     * the returned box takes as its own.
     */
    public BoundingBox calculateBoundingBox(InteractionInfo interactionInfo) {
    	
    	// move actor requires a valid interaction provider
    	if (!(this.parent instanceof InteractionProvider))
    		return(new BoundingBox(boundingBox));
    	
        InteractionItem actor= null;
        InteractionProvider provider = (InteractionProvider)this.parent;
        if ((actor=provider.getCurrentInteractionItemFor(this.getEventComposite()))==null){
            // A missing interaction item is reported on standard error, and the current box is
            // returned.
            System.err.println("can't calcualte bounding box. reason: no InteractionItem found.");
            return(new BoundingBox(boundingBox));
        }
        
        //  compute delta resize in actors plane-space
        Coordinate location = interactionInfo.getLocation();
		int[] locationextensions = location.components;
        Object[] delta = (Object[])actor.calculateMove(
		    interactionInfo.getContextTransform(),
            locationextensions[0],
            locationextensions[1]
        );
        
        BoundingBox bb = new BoundingBox();
        bb.coordsX = (int[])delta[0];
        bb.coordsY = (int[])delta[1];
        return(bb);
    }
    /**
     * called by the framework to create the <code>InteractionDescriptor</code>
     * object to be used for interaction. This is called when interaction methods
     * on the composite are called for the first time and the composite interaction
     * descriptor has been destroyed.
     * 
     * @return the <code>InteractionDescriptor</code> instance to use for the current
     * state of the composite
     */
    protected InteractionDescriptor internalCreateInteractionDescriptor() {
    	// Adds the handles and the whole-box item, then creates the descriptor with 8 when side
    	// handles are on, 4 for corner handles only, and 0 when not resizable. A provider parent
    	// is told about the new descriptor: with this composite when its current item is not a
    	// RectInteractionItem, otherwise with the event composite.
    	List items = new ArrayList();
    	boolean resizable=isResizable();
        
        internalAddRectangleInteractionItems(items,resizable);
        
		DefaultInteractionDescriptor descriptor=
        	new DefaultInteractionDescriptor(
				items,
				resizable 
					? (hasSideHandles ? 8 : 4)
					: 0
		);
		
		// inform managing provider upon descriptor creation
		Composite eventcompositeview = this.getEventComposite();
		if (this.parent instanceof InteractionProvider) {
		    InteractionProvider provider = (InteractionProvider)this.parent;
		    
	    	InteractionItem actor = 
	    		provider.getCurrentInteractionItemFor(
	    			eventcompositeview
	    		);
		    if ((actor!=null) && !(actor instanceof RectInteractionItem)) {
		        provider.descriptorChanged(
		                this,
		                descriptor,
		                descriptor.getMoveItem()
		        );
		    }
		    else {
                provider.descriptorChanged(
                    eventcompositeview,
                    descriptor,
                    descriptor.getMoveItem()
                );
		    }
        }
		
        return(descriptor);
    }
    
    /**
     * this method checks the current appearance configuration to add
     * interaction items for the composite appearance according to the
     * <code>InteractionConfiguration</code> appearance settings.
     *  
     *
     * @param list the list to add the composite interaction items 
     * appearance interaction items to
     * 
     * @see InteractionConfiguration
     */
    protected final void internalAddRectangleInteractionItems(List list) {
        // Convenience overload that uses the current resizable flag.
        internalAddRectangleInteractionItems(list,isResizable());
    }

    /**
     * called on internal creation of the composite interaction descriptor.
     * this will fill the list with the composite interaction items described
     * by the flag <code>resizable</code> and the current
     * <code>InteractionConfiguration</code> settings.
     * 
     * @param items the local list to store the <code>RectInteractionItem</code>
     * instances to initialize the interaction descriptor for the drawer with.
     * @param resizable if <code>true</code> the resize identification item
     * creation will be activated.
     * 
     * @see CompositeInteractionUtilities
     * @see InteractionConfiguration
     */
    protected final void internalAddRectangleInteractionItems(
            List items,
            boolean resizable) {
        // add items for resize if composite is resizable
        if (resizable) {
           
            // Handle placement follows the global selection marker alignment. Case 0 calls the
            // centered builders, 1 the inner ones and 2 the outer ones; any other value adds no
            // handles. Side handles are added only when hasSideHandles is set, and every builder
            // receives the box, internal_minimumsize and the current transform.
            switch (InteractionConfiguration.getSelectionMarkerAlignment()) {
                case 0 :
                    
                    CompositeInteractionUtilities.addHandlesRectangleCornerCentered(boundingBox, internal_minimumsize,getTransform(), items,keepAspectRatio);
                    
                    if(hasSideHandles)
                        CompositeInteractionUtilities.addHandlesRectangleSideCentered(boundingBox, internal_minimumsize,getTransform(), items);                       
                    
                    break;
                    
                case 1 :
                    
                    CompositeInteractionUtilities.addHandlesRectangleCornerInner(boundingBox, internal_minimumsize,getTransform(), items,keepAspectRatio);
                    
                    if(hasSideHandles)
                        CompositeInteractionUtilities.addHandlesRectangleSideInner(boundingBox, internal_minimumsize,getTransform(), items);
                    
                    break;
                   
                case 2 :
                    
                    CompositeInteractionUtilities.addHandlesRectangleCornerOuter(boundingBox, internal_minimumsize,getTransform(), items,keepAspectRatio);           
                    
                    if(hasSideHandles)
                        CompositeInteractionUtilities.addHandlesRectangleSideOuter(boundingBox, internal_minimumsize,getTransform(), items);
                    
                    break;
            }
        }

        // The whole-box item is built from boundingBox's own coordinate arrays rather than copies,
        // and the setters in this class write into those arrays in place instead of replacing
        // them.
        RectInteractionItem rectItem=
        	new RectInteractionItem(
				boundingBox.coordsX,
				boundingBox.coordsY,
				0,
		        1,
		        this.getTransform()
			);
        
        // The item carries the background cursor and is drawn only for a non-resizable composite;
        // a resizable one has the handles added above instead.
        rectItem.setCursorID(backgroundcursorID);
        
        // draw the rectangle only if the composite is not resizable
        if (!resizable)
        	rectItem.setDraw(true);
        else
        	rectItem.setDraw(false);
        
		items.add(rectItem);
    }
    
    /**
     * called on description based interaction method calls. in this case, the composite looks up
     * the rendered geometry for interaction. if an item is found, this will be returned and null otherwise.
     * this method assumes, that an InteractionDescriptor is available, called after initialization
     * 
     * @param identificationInfo the <code>InteractionInfo</code> instance provides the necessary 
     * information which the composite should interact with
     * 
     * @return if an interaction item has been identified, the identified
     * <code>InteractionItem</code> instance will be returned. otherwise,
     * <code>null</code> will be returned.
     */
    public InteractionItem hits(InteractionInfo identificationInfo) {
    	// Returns the first descriptor item that reports a hit, in descriptor order; this list was
    	// filled with the handles first and the whole-box item last. With mode bit 2, the
    	// transformed bounds are written into boundingBox's own arrays for the test, and the
    	// original corners are written back on both return paths. Otherwise the context transform
    	// is used with the unchanged box.
    	InteractionDescriptor descriptor = getInteractionDescriptor();
        Iterator it=descriptor.iteratorItems();
        InteractionItem ii = null;
        Transform2D transform = null; 
        Coordinate wp = identificationInfo.getLocation();
        int wpX = wp.components[0];
        int wpY = wp.components[1];
        BoundingBox boundswtr = null; 
        
        // mode 2: identification by the transformed bounding box
        if ((identificationInfo.getMode() & 2)!=0) {
        	boundswtr = new BoundingBox(boundingBox);
        	Boundary transformedbounds=identificationInfo.getTransformedBoundingBox();
        	boundingBox.coordsX[0] = transformedbounds.left;
        	boundingBox.coordsX[1] = transformedbounds.right;
            boundingBox.coordsY[0] = transformedbounds.top;
            boundingBox.coordsY[1] = transformedbounds.bottom;
        }
        else {
        	transform = identificationInfo.getContextTransform();
        }

        while (it.hasNext())
        {
            ii = (InteractionItem)it.next();
            // In mode 2 the transform stays null, because the bounds were already transformed.
            if (ii.hits(transform,wpX,wpY)) {
            	if ((identificationInfo.getMode() & 2)!=0) {
            		boundingBox.coordsX[0] = boundswtr.coordsX[0];
            		boundingBox.coordsX[1] = boundswtr.coordsX[1];
            		boundingBox.coordsY[0] = boundswtr.coordsY[0];
            		boundingBox.coordsY[1] = boundswtr.coordsY[1];
                }
                return(ii);
            }
        }
    	if ((identificationInfo.getMode() & 2)!=0) {
    		boundingBox.coordsX[0] = boundswtr.coordsX[0];
    		boundingBox.coordsX[1] = boundswtr.coordsX[1];
    		boundingBox.coordsY[0] = boundswtr.coordsY[0];
    		boundingBox.coordsY[1] = boundswtr.coordsY[1];
        }
        return(null);
    }
    
    /**
     * 
     * called on description based interaction method calls. in this case, the composite looks up
     * the rendered geometry for interaction. if an item is found, it will be returned and null otherwise.
     * the correct interaction item will than be asked to identify this object.
     * this method assumes, that an InteractionDescriptor is available, called after initialization
     * 
     * @param identificationInfo the <code>InteractionInfo</code> instance providing the location to test
     * @return if the interaction item identified this composite, it will be returned and null otherwise
     */
    public InteractionItem select(InteractionInfo identificationInfo) {
        
    	// Hit-tests like hits, then updates the selection. A hit selects the composite, records
    	// the item's index and adjusts the selection hierarchy; a miss deselects it. A veto from
    	// the select events is passed to internalRestoreSelectionStateAfterVeto, whose result is
    	// returned. A composite that is not selectable is deselected silently, with no events.
    	if (!isSelectable() || !selectableInternal) {
        	selected = false;
        	return null;
        }
    	
    	InteractionDescriptor descriptor = getInteractionDescriptor();
        Transform2D transform = null; 
        Coordinate wp = identificationInfo.getLocation();
        int wpX = wp.components[0];
        int wpY = wp.components[1];
        BoundingBox boundswtr = null; 
        
    	// The previous flag decides whether events are needed: selecting an already selected
    	// composite fires no select events, and a miss on an unselected one fires none either.
    	boolean wasselected = selected;
        if ((identificationInfo.getMode() & 2)!=0) {
        	boundswtr = new BoundingBox(boundingBox);
        	Boundary transformedbounds=identificationInfo.getTransformedBoundingBox();
        	boundingBox.coordsX[0] = transformedbounds.left;
        	boundingBox.coordsX[1] = transformedbounds.right;
            boundingBox.coordsY[0] = transformedbounds.top;
            boundingBox.coordsY[1] = transformedbounds.bottom;
        }
        else {
        	transform = identificationInfo.getContextTransform();
        }
        
        Iterator it=descriptor.iteratorItems();
        InteractionItem ii = null;
        try {
            while (it.hasNext())
            {
                ii = (InteractionItem)it.next();
                if (ii.hits(transform,wpX,wpY))
                {
                	// The box is restored before the events, so listeners see the real corners.
                	if ((identificationInfo.getMode() & 2)!=0) {
                		boundingBox.coordsX[0] = boundswtr.coordsX[0];
                		boundingBox.coordsX[1] = boundswtr.coordsX[1];
                		boundingBox.coordsY[0] = boundswtr.coordsY[0];
                		boundingBox.coordsY[1] = boundswtr.coordsY[1];
                    }
                    
                    if (!wasselected) this.firePreSelectEvent();
                    selected = true;
                    // Stores the hit item's position in the descriptor in
                    // lastSelectedInteractionItemIndex.
                    lastSelectedInteractionItemIndex = descriptor.indexOf(ii);
                    internalAdjustSelectionHierarchy();
                    if (!wasselected) this.firePostSelectEvent();
                    
                	return(ii);
                }
            }
        }
        catch (BaseCompositeEventVetoException bcve) {
            return(internalRestoreSelectionStateAfterVeto(descriptor, wasselected));
        }
        
        // Miss path: the box is restored first, then the selection is cleared.
        if ((identificationInfo.getMode() & 2)!=0) {
    		boundingBox.coordsX[0] = boundswtr.coordsX[0];
    		boundingBox.coordsX[1] = boundswtr.coordsX[1];
    		boundingBox.coordsY[0] = boundswtr.coordsY[0];
    		boundingBox.coordsY[1] = boundswtr.coordsY[1];
        }
        
        try {
        	if (wasselected) firePreSelectEvent();
            selected = false;
            if (wasselected) firePostSelectEvent();
            return null;
        }
        catch (BaseCompositeEventVetoException bcve) {
            return(internalRestoreSelectionStateAfterVeto(descriptor, wasselected));
        }
    }
    
    /**
     * does notification of pre-action to the interacted composite upon
     * assignment of the current interaction item (for instance <code>startAction</code> 
     * and the type of interaction which will be performed (for instance move).
     * 
      * @param identificationInfo the <code>InteractionInfo</code> instance providing
     * the current location information and 
     * 
     * @param actionType the type of action
     * @see InteractionItem
     * @return true, if the action can be performed on this composite. if false, the 
     * associated interaction item won't do anything
     */
     public boolean preActing(InteractionInfo identificationInfo, int actionType) {
    	 // Fires the in-progress event for an action: type 0 is treated as a resize and every
    	 // other type as a move. A veto makes the result false. When the event mask disables the
    	 // event, the result stays true.
    	 boolean bPreactionResult = true;
         try {
             switch (actionType) {
             
		      	 case 0 :
		      	     fireCompositeResizingEvent();
		      	     break;
		      	 default:
		      	     fireCompositeMovingEvent();
		      	     break;
             }
         }
         catch (CompositeEventVetoException ceve) {
             bPreactionResult = false;
         }
         return bPreactionResult;
     }    
    
     /**
      * Labels are refreshed for every action type. After a type 0 action, the effective minimum is
      * recomputed and the primitives re-fitted with both flags false, so adjustPrimitiveGeometries
      * receives bSizeChanged false and a true last flag.
      */
     public void postActing(InteractionInfo identificationInfo, int actionType) {
         internalUpdateLabels();
         switch (actionType) {
      	 case 0 :
	       updateMinimumSizeFromView();
		    this.internalAdjustGeometryXX(false,false);
		    break;
	      }
     }
     
     /**
     * does notification of start-action to the interacted composite upon
     * assignment of the current interaction item (for instance <code>startAction</code> 
     * and the type of interaction which will be performed (for instance move).
     * 
     * @param identificationInfo the <code>InteractionInfo</code> instance providing
     * the current location information and 
     * 
     * @param actionType the type of action
     * @see InteractionItem
     * @return true, if the action can be performed on this composite. if false, the 
     * associated interaction item won't do anything
     */
     public boolean startAction(InteractionInfo identificationInfo, int actionType){
		 // Type 0 starts a resize only on a resizable composite; the vetoable pre-resize fires
		 // first and the effective minimum is refreshed afterwards. Other types start a move only
		 // when the composite is movable. A refused or vetoed start returns false.
		 boolean bPreactionResult = true;
		 try {
	         switch (actionType) {
	          case 0 :
	              if (this.isResizable()) {
	                  fireCompositePreResizingEvent();
	                  updateMinimumSizeFromView();
	              }  
	              else bPreactionResult = false;
	              break;
	              
		      default:
		          if (isMovable())
		              fireCompositePreMovingEvent();
		          else
		              bPreactionResult = false;
		          break;
	         }
	     }
	     catch (CompositeEventVetoException ceve) {
	         bPreactionResult = false;
	     }
	     return bPreactionResult;
     }
     
     /**
      * Ends an interaction; the box is normalized first. Type 0 fires post-resizing and type 3
      * post-moving, and when attribute events are raised each also records X, Y, Width and Height
      * from internalGetBBoxForAttributes. Any other type fires nothing and leaves the sets empty,
      * so the final attributes-changed call returns early.
      */
     public void stopAction(InteractionInfo identificationInfo, int actionType){
    	 // rectify bounding box (if witdh or height were negative - for example)
     	boundingBox.normalize();
     	
    	AttributeFactory attr_factory=null;
        AttributeSet newattributes = null;
        AttributeSet oldattributes = null;
        AttributeSet geometry_newattributes = null;
        AttributeSet geometry_oldattributes = null;
        if (raiseAttributableEvents()) {
        	 attr_factory = AttributeFactory.newInstance();
        	 newattributes = attr_factory.newAttributeSet();
        	 oldattributes = attr_factory.newAttributeSet();
        	 geometry_newattributes = attr_factory.newAttributeSet();
        	 geometry_oldattributes = attr_factory.newAttributeSet();
		}
         switch (actionType) {
          case 0 :
              fireCompositePostResizingEvent();
              
              if ((geometry_oldattributes != null)
                      &&
                      (geometry_newattributes != null))
              {
            	  BoundingBox bb = this.internalGetBBoxForAttributes();
  				internalAddXAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
  				internalAddYAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
  				internalAddWidthAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
  				internalAddHeightAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
              }
	          break;
          case 3 :
              fireCompositePostMovingEvent();
			  if ((geometry_oldattributes != null)
				  	&& (geometry_newattributes != null))
		      {
				  BoundingBox bb = this.internalGetBBoxForAttributes();
				  internalAddXAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
				  internalAddYAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
				  internalAddWidthAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
				  internalAddHeightAttribute(attr_factory,bb,geometry_newattributes,geometry_oldattributes);
			  }
	          break;
         }
         
         if(geometry_newattributes!=null
		        	&& geometry_newattributes.size()>0
					&& geometry_oldattributes!=null
					&& geometry_oldattributes.size()>0){
		        try {
 				    newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_newattributes))));
 					oldattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(geometry_oldattributes))));
 		    	}
 		    	catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
 		        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
 		        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
 		        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		}
		
     	fireAttributableOnSet_AttributesChanged(
     			newattributes!=null
     			? attr_factory.immutableAttributeSet(newattributes)
     			: null,
     			oldattributes!=null
				? attr_factory.immutableAttributeSet(oldattributes)
				: null	
     	);
     }     
     
     /**
     * called on persistence oriented query methods. returns the
     * attribute having the given path.
     *  
     * @param path hierarchical attribute path
     * 
     * @return the attribute or null if nothing is to be returned
     * 
     * @exception InvalidArgumentException the given attributePath must not be null
     * or contain the separator ':'.
     */
    public Attribute getAttribute(
        String path
    ) {
        // check and do sanity stuff
        if (path == null)
            throw new InvalidArgumentException(
                "can't return attribute. reason: given attribute name must not be null");
        // Resolves a dotted path whose part before the first dot selects Geometry, Appearance or a
        // primitive by name; the rest names an entry. Example: Geometry.Width yields the box width
        // with a constraint that also requires value >= the effective minimum, immutable when
        // internalIsWidthMutable is false. An empty rest returns the whole category set. Unknown
        // names and any failure while building yield null.
        if (path.indexOf(":")!=-1) 
            throw new InvalidArgumentException(
                "the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        
        // do some parsing on separator
        String fullpath = path.replace('.',':');
        String slvl2 = "";
        String slvl3 = "";

        // the attribute data values
        Object value = null;
        Constraint constraint = null;
        boolean immutable = false;

        // Only the first separator splits the path: for Label.Font.Size, slvl2 is Label and slvl3
        // is Font:Size, because the dots were already replaced.
        if (fullpath.indexOf(':')!=-1) {
            slvl2 = fullpath.substring(
                    0,
                    fullpath.indexOf(':')
            );            
            slvl3 = fullpath.substring(
                    fullpath.indexOf(':') + 1
            );
        }
        else {
            slvl2 = path;
        }

        // The do/while(false) body runs once and lets break leave the category dispatch early.
        do {
            if (slvl2.equals("Geometry")) {
	        	BoundingBox bb = this.internalGetBBoxForAttributes();
            	boolean widthmutable = this.internalIsWidthMutable();
            	boolean heightmutable = this.internalIsHeightMutable();
            	boolean minimumwidthmutable = this.internalIsMinimumWidthMutable();
            	boolean minimumheightmutable = this.internalIsMinimumHeightMutable();
                int[] minimumSizeExtensions = minimumsize.extensions;
                if (slvl3.equals("X")) {
                    value = new Integer(bb.coordsX[0]);
                }
                else if (slvl3.equals("Y")) {
                    value = new Integer(bb.coordsY[0]);
                }
                else if (slvl3.equals("Width")) {
                    value = new Integer(bb.getWidth());
                    constraint=getAttributeConstraint("Geometry.Width");
                    constraint=internalGetMinimumWidthConstraint(constraint);
                    immutable = !widthmutable;
                }
                else if (slvl3.equals("Height")) {
                    value = new Integer(bb.getHeight());
                    constraint=getAttributeConstraint("Geometry.Height");
                    constraint=internalGetMinimumHeightConstraint(constraint);
                    immutable = !heightmutable;
                }
                else if (slvl3.equals("MinimumWidth")) {
                    value = new Integer(minimumSizeExtensions[0]);
                    immutable = !minimumwidthmutable;
                }
                else if (slvl3.equals("MinimumHeight")) {
                    value = new Integer(minimumSizeExtensions[1]);
                    immutable = !minimumheightmutable;
                }    
                else if (slvl3.equals("Geometry")) {
                    value = this.getGeometryName();
                    immutable = true;
                }     
                else if (slvl3.length()==0){
                    // The whole Geometry set becomes one attribute value. A failure to build it is
                    // swallowed and leaves value null.
                    try {
                        AttributeFactory attr_factory=AttributeFactory.newInstance();
                        value = buildGeometryAttributes(attr_factory);
                    } catch (Exception e){e=null;}
                }
                break;
            }
            else if (slvl2.equals("Appearance")) {
                if (slvl3.equals("Shadow")) {
                    value = this.isShadowVisible()?Boolean.TRUE:Boolean.FALSE;
                }
                else if (slvl3.equals("ShadowColor")) {
                    value = new Color(this.getShadowColor());
                }
                else if (slvl3.equals("ShadowDirection")) {
                    value = new Direction(this.getShadowDirection());
                }                
                else if (slvl3.equals("Style")) {
                    value = this.getStyleName();
                    immutable = true;
                }                
                else if (slvl3.length()==0) {
                    try {
                        AttributeFactory attr_factory=AttributeFactory.newInstance();
                        value = buildAppearanceAttributes(attr_factory,false);
                    } catch (Exception e){e=null;}
                }
                break;
            }
            else {
                // looking for the primitive which uses its slvl2 as friendly
                // name and looking for the path inside this
                PrimitiveIterator it = this.getPrimitiveIterator();
                Primitive primitive = null;
                String primitivedisplayname = null;
                while(it.hasNext()){
                    primitive = it.next();
                    primitivedisplayname=getPrimitiveName(primitive);
                    if(primitivedisplayname!=null){
                        if(primitivedisplayname.equals(slvl2)){
                            // For a matching primitive, an empty rest returns its attribute set;
                            // otherwise the original dotted path goes to the primitive. If this
                            // composite has no constraint for that path, the primitive's attribute
                            // is returned as is. Otherwise it is rebuilt below with the
                            // composite's constraint and the primitive's mutability.
                            if (slvl3.length()==0){
                                value = primitive.getAttributes();
                            }
                            else {
                                Attribute attribute=primitive.getAttribute(path);
                                
                                constraint = this.getAttributeConstraint(path);
                                
                                if (constraint == null)
                                    return (attribute);
                                else {
                                    immutable=!attribute.isMutable();
                                    value=attribute.getValue();                                
                                }    
                            }
                            break;
                        }
                    }
                }
            }
        }while (false);
        
        Attribute attribute=null;
        
        if(value!=null){
            try {
                // The constraint falls back to the one registered for the full path. If building
                // the attribute fails, null is returned.
                constraint=constraint!=null?constraint:this.getAttributeConstraint(path);
                attribute=AttributeFactory.newInstance().newAttribute(path,value,constraint);
                attribute.setMutable(!immutable);
            }catch(Exception e) {e=null;}                
        }
        
        // put attribute values
        return (attribute);
    }

    public void setAttribute(Attribute attribute)
        throws
            IllegalValueException,
            ConstraintViolationException
    {
        if (attribute == null)
            throw new InvalidArgumentException(
                "can't set attribute. reason: given attribute must not be null");
        // Only the name and value are used; the incoming attribute's constraint and mutability are
        // not consulted here.
        setAttributeValue(attribute.getName(), attribute.getValue());
    }
    
    /**
     * called on persistence oriented query methods. returns the value of
     * an attribute having the given path.
     *  
     * @param path hierarchical attribute path
     * 
     * @return value of the attribute or null if nothing is to be returned
     * 
     * @exception InvalidArgumentException the given attributePath must not be null
     * or contain the separator ':'.
     */
    public Object getAttributeValue(
        String path
    ) {
        // Goes through getAttribute, so values come with the same lookup and fallbacks; null means
        // not found.
        Attribute attribute = this.getAttribute(path);
        if (attribute!=null)
            return(attribute.getValue());
        return (null);
    }

    /**
     * called on persistence oriented query methods. sets the value of
     * an attribute having the given path.
     *  
     * @param path hierarchical attribute path
     * @param value the new attribute value
     * 
     * @exception InvalidArgumentException the given attributePath must not be null
     * or contain the separator ':'.
     */
    public void setAttributeValue(
        String path, 
        Object value
    ) 
        throws
            IllegalValueException,
            ConstraintViolationException
    {
        // Parses the path as getAttribute does. Category paths, as decided by isKnownCategoryName,
        // need an AttributeSet and are applied by rewriting the full attribute set through
        // setAttributes. Geometry entries go through setBoundingBox or setMinimumSize, then fire a
        // changed event. Immutable entries and the Geometry and Style names throw
        // IllegalValueException, and values of the wrong class throw ClassCastException.
        if (path == null)
            throw new InvalidArgumentException(
                "can't return attribute. reason: given attribute name must not be null");
        if (path.indexOf(":")!=-1) 
            throw new InvalidArgumentException(
                "the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        
        // do some parsing on separator
        String fullpath = path.replace('.',':');
        String slvl2 = "";
        String slvl3 = "";

        if (fullpath.indexOf(':')!=-1) {
            slvl2 = fullpath.substring(
                    0,
                    fullpath.indexOf(':')
            );            
            slvl3 = fullpath.substring(
                    fullpath.indexOf(':') + 1
            );
        }
        else {
            slvl2 = path;
        }
        // If the category is not found in the current attributes, execution falls through to the
        // per-entry dispatch below.
        if (isKnownCategoryName(path)){
            if (value instanceof AttributeSet) {
                AttributeSet attributes = this.getAttributes();
		        Attribute attribute=AttributeOperations.findByPath(attributes,path);
		        if (attribute!=null) {
		            attribute.setValue(value);
		            this.setAttributes(attributes);		            
		            return;
		        }
            }
            else throw new IllegalValueException(
                    "Value must be of type AttributeSet when setting a category attribute!");
        }

        do {
            if (slvl2.equals("Geometry")) {
	        	BoundingBox bb = this.internalGetBBoxForAttributes();
            	boolean widthmutable = this.internalIsWidthMutable();
            	boolean heightmutable = this.internalIsHeightMutable();
            	boolean minimumwidthmutable = this.internalIsMinimumWidthMutable();
            	boolean minimumheightmutable = this.internalIsMinimumHeightMutable();
                int[] minimumSizeExtensions = minimumsize.extensions;

                if (slvl3.equals("X")) {
                    // setBoundingBox takes left, right, top, bottom. The current width and height
                    // are carried to the new X, so the size is kept. Example: a box at 10..50 with
                    // value 30 requests 30..70.
                    this.setBoundingBox(
                            ((Integer)value).intValue(),
                            ((Integer)value).intValue()+bb.getWidth(),
                            bb.coordsY[0],
                            bb.coordsY[0]+bb.getHeight()
                    );
                    this.fireCompositeChangedEvent();
                    break;
                }
                else if (slvl3.equals("Y")) {
                    this.setBoundingBox(
                            bb.coordsX[0],
                            bb.coordsX[0]+bb.getWidth(),
                            ((Integer)value).intValue(),
                            ((Integer)value).intValue()+bb.getHeight()    
                    );
                    this.fireCompositeChangedEvent();                    
                    break;
                }
                else if (slvl3.equals("Width")) {
                    if (widthmutable) {
                        // Width keeps X and Y and sets the right edge. setBoundingBox still clamps
                        // to internal_minimumsize and maximumsize, so a width below the effective
                        // minimum comes out at that minimum.
                        this.setBoundingBox(
                                bb.coordsX[0],
                                bb.coordsX[0]+((Integer)value).intValue(),
                                bb.coordsY[0],
                                bb.coordsY[0]+bb.getHeight()    
                        );
                        this.fireCompositeChangedEvent();                    
                    } else throw new IllegalValueException(
                            "Attribute \""+path+"\" is not mutable!");
                    break;
                }
                else if (slvl3.equals("Height")) {
                    if (heightmutable) {
                        this.setBoundingBox(
                                bb.coordsX[0],
                                bb.coordsX[0]+bb.getWidth(),
                                bb.coordsY[0],
                                bb.coordsY[0]+((Integer)value).intValue()    
                        );
                        this.fireCompositeChangedEvent();                    
                    } else throw new IllegalValueException(
                            "Attribute \""+path+"\" is not mutable!");
                    break;
                }
                else if (slvl3.equals("MinimumWidth")) {
                    if (minimumwidthmutable) {
                        // After setMinimumSize, the captured minimumSizeExtensions already holds
                        // the new value, because setMinimumSize writes into the same array. The
                        // right edge then grows if the box is narrower. Example: width 20 and new
                        // minimum 30 put the right edge at X+30, while a wider box keeps its edge.
                        this.setMinimumSize(
                                new Size(
                                        ((Integer)value).intValue(),
                                        minimumSizeExtensions[1]
                        ));
                        this.internalSetRight(bb.coordsX[0]+Math.max(bb.getWidth(),minimumSizeExtensions[0]));
                        this.fireCompositeChangedEvent();                    
                    } else throw new IllegalValueException(
                            "Attribute \""+path+"\" is not mutable!");
                    break;
                }
                else if (slvl3.equals("MinimumHeight")) {
                    if (minimumheightmutable) {
                        // Same pattern for the height: the new minimum is read back through the
                        // shared array, and the bottom edge is moved by internalSetBottom.
                        this.setMinimumSize(
                                new Size(
                                        minimumSizeExtensions[0],
                                        ((Integer)value).intValue()
                        ));
                        this.internalSetBottom(bb.coordsY[0]+Math.max(bb.getHeight(),minimumSizeExtensions[1]));
                        this.fireCompositeChangedEvent();                    
                    } else throw new IllegalValueException(
                            "Attribute \""+path+"\" is not mutable!");
                    break;
                }    
                else if (slvl3.equals("Geometry")) {
                    throw new IllegalValueException(
                            "Attribute \""+path+"\" is not mutable!");
                }     
            }
            else if (slvl2.equals("Appearance")) {
                // Appearance values go through the public setters, followed by a changed event,
                // and Style is read-only. Unknown Appearance entries are ignored silently.
                if (slvl3.equals("Shadow")) {
                    this.setShadowVisible(((Boolean)value).booleanValue());
                    this.fireCompositeChangedEvent();                    
                }
                else if (slvl3.equals("ShadowColor")) {
                    this.setShadowColor(((Color)value).getRGB());
                    this.fireCompositeChangedEvent();                    
                }
                else if (slvl3.equals("ShadowDirection")) {
                    this.setShadowDirection(((Direction)value).getAngle());
                    this.fireCompositeChangedEvent();                    
                }                
                else if (slvl3.equals("Style")) {
                    throw new IllegalValueException(
                            "Attribute \""+path+"\" is not mutable!");
                }                
                break;
            }
            else {
                // looking for the primitive which uses its slvl2 as friendly
                // name and looking for the path inside this
                PrimitiveIterator it = this.getPrimitiveIterator();
                // Any other first level names a primitive. The full dotted path goes to the first
                // primitive whose name matches, and no changed event is fired here.
                Primitive primitive = null;
                String primitivedisplayname = null;
                while(it.hasNext()){
                    primitive = it.next();
                    primitivedisplayname=getPrimitiveName(primitive);
                    if(primitivedisplayname!=null){
                        if(primitivedisplayname.equals(slvl2)){
                            primitive.setAttributeValue(path,value);
                            break;
                        }
                    }
                }
            }
        }while (false);
        
    }
    
	/**
	 * Attribute metadata is not available from a composite; every call throws
	 * UnsupportedMethodException.
	 */
	public AttributeType getAttributeType(String attributePath) 
    {
	    throw(new UnsupportedMethodException ("operation not supported!!"));
    }

    /**
     * called on persistence oriented query methods.
     * This returns all the attributes an object of the requested implementor has.
     * note that implementors are allowed to hold temporary objects, but no underlying data like text-contents
     * 
     * @return an AttributeSet instance containing all the objects
     * attributes and its values
     */
	public AttributeSet getAttributes() {
        // Flat form: the Geometry and Appearance sets first, then one set per primitive under its
        // name, with composite-level constraints attached where they are defined.
        AttributeFactory attr_factory=AttributeFactory.newInstance();
        
        AttributeSet attributes = attr_factory.newAttributeSet();
        
        internalGetCompositeAttributes(attributes,false);
        internalGetPrimitiveAttributes(attributes);
        
		return attributes;
	}
    /**
     * applies the given attributes to the composite and its primitives
     * and fires the resulting change events.
     */
	public void setAttributes(AttributeSet attributes) {
	    
	    // Order matters here. Collection is switched on first, so change callbacks from primitives
	    // are gathered instead of fired one by one. internal_minimumsize is reset to minimumsize
	    // before the composite geometry is applied, so clamping starts from the requested minimum.
	    // Only after the primitives are updated is the effective minimum recomputed and the
	    // geometry adjusted.
	    this.updatingAttributes=true;
	    this.collectChangedPrimitiveAttributes = true;
	    
        AttributeFactory attr_factory = null;
        AttributeSet changedattributes = null;
        AttributeSet changedattributesTree = null;

        if (raiseAttributableEvents()) {
            attr_factory = AttributeFactory.newInstance();
            changedattributes=attr_factory.newAttributeSet();
            changedattributesTree=attr_factory.newAttributeSet();
            // These collector fields exist only while this call runs: attributesChanged fills
            // them, and they are cleared again before the event is fired.
            attributeschanged_primitives_tablelike=attr_factory.newAttributeSet();
            attributeschanged_primitives_treelike=attr_factory.newAttributeSet();
            attribute2oldvalue_primitives_tablelike = new HashMap();
            attribute2oldvalue_primitives_treelike = new HashMap();
        }
        
        int oldWidth = boundingBox.getWidth();
        int oldHeight = boundingBox.getHeight();
        
        this.internal_minimumsize.extensions[0]=
            this.minimumsize.extensions[0];
        this.internal_minimumsize.extensions[1]=
            this.minimumsize.extensions[1];
        
		this.internalSetCompositeAttributes(attr_factory,attributes,changedattributes,changedattributesTree,false);
        this.internalSetPrimitiveAttributes(attributes);
        
        changedPrimitives.clear();
        
        // changeDetected compares the size before and after. While it holds, attributeResizeDepth
        // is raised, so applyGeometryAdjustment passes true as its last flag although bSizeChanged
        // is true. The finally block keeps the counter balanced if the adjustment throws.
        boolean changeDetected = (oldWidth != boundingBox.getWidth())
                                 ||
                                 (oldHeight != boundingBox.getHeight()); 
		
		try {
			if (changeDetected) attributeResizeDepth++;
			updateMinimumSizeFromView();
            this.internalAdjustGeometryXX(true,true);
		}
		finally {
            if (changeDetected) attributeResizeDepth--;
        }
		
		// Collected primitive changes are merged only when both the flat and the tree collectors
		// are non-empty. Each entry is cloned, and an entry whose clone fails is dropped.
		if(
		        (
			        attributeschanged_primitives_tablelike!=null
		            &&
					attributeschanged_primitives_tablelike.size()>0
		        )
				&&
				(
					attributeschanged_primitives_treelike!=null
					&& attributeschanged_primitives_treelike.size()>0
				)
		){
		    for (Iterator it=attributeschanged_primitives_tablelike.iterator();it.hasNext();){
		        Attribute attribute=(Attribute)it.next();
		        try{
		            changedattributes.add((Attribute)attribute.clone());		            
		        }
		        catch(IllegalAttributeException iae){iae=null;}
		        catch(ConstraintViolationException cve){cve=null;}
		        catch(CloneNotSupportedException cce) {cce=null;}
		    }
		    for (Iterator it=attributeschanged_primitives_treelike.iterator();it.hasNext();){
		        Attribute attribute=(Attribute)it.next();
		        try{
		            changedattributesTree.add((Attribute)attribute.clone());		            
		        }
		        catch(IllegalAttributeException iae){iae=null;}
		        catch(ConstraintViolationException cve){cve=null;}
		        catch(CloneNotSupportedException cce) {cce=null;}
		    }
		}
		
		attributeschanged_primitives_tablelike=null;
        attributeschanged_primitives_treelike=null;
		
	    // The flags are cleared before firing, so primitive changes made by reacting listeners are
	    // handled as ordinary single changes.
	    this.updatingAttributes=false;
	    this.collectChangedPrimitiveAttributes = false;

	    fireCompositeChangedEvent();
	    
		// If either change set is empty, this event is suppressed; the changed event above has
		// already fired regardless.
		fireAttributableOnSet_AttributesChanged(
				changedattributes != null
				? attr_factory.immutableAttributeSet(changedattributes)
				: null,
				changedattributesTree!=null
                ? attr_factory.immutableAttributeSet(changedattributesTree)
                : null,
                attribute2oldvalue_primitives_tablelike,
                attribute2oldvalue_primitives_treelike
        );
		
		// The old-value maps are dropped after the event, so the next call starts fresh.
		attribute2oldvalue_primitives_tablelike=null;
		attribute2oldvalue_primitives_treelike=null;
		
	}
	
    /**
     * called on persistence oriented query methods.
     * This returns all the attributes an object of the requested implementor has.
     * note that implementors are allowed to hold temporary objects, but no underlying data like text-contents
     * 
     * @return an AttributeSet instance containing all the objects
     * attributes and its values
     */
	public AttributeSet getAttributesTree() {
        // Tree form: like getAttributes, but Appearance nests ShadowColor and ShadowDirection
        // under ShadowSubSet. Each primitive set starts with read-only Geometry and Style info
        // entries when the primitive carries them.
        AttributeFactory attr_factory=AttributeFactory.newInstance();
        
        AttributeSet attributes = attr_factory.newAttributeSet();
        
        internalGetCompositeAttributes(attributes,true);
        internalGetPrimitiveAttributesTree(attributes);
        
		return attributes;
	}
    /**
     * applies the given tree-like attributes to the composite and its primitives
     * and fires the resulting change events.
     */
	public void setAttributesTree(AttributeSet attributes) {
        
        // Tree counterpart of setAttributes with the same order of steps. Composite attributes are
        // read in tree form, and the primitives receive their sets through setAttributesTree.
        this.updatingAttributes=true;
	    this.collectChangedPrimitiveAttributes = true;

	    AttributeFactory attr_factory = null;
        AttributeSet changedattributes = null;
        AttributeSet changedattributesTree = null;
        
        if (raiseAttributableEvents()) {
            attr_factory = AttributeFactory.newInstance();
            changedattributes=attr_factory.newAttributeSet();
            changedattributesTree=attr_factory.newAttributeSet();
            attributeschanged_primitives_tablelike=attr_factory.newAttributeSet();
            attributeschanged_primitives_treelike=attr_factory.newAttributeSet();
            attribute2oldvalue_primitives_tablelike = new HashMap();
            attribute2oldvalue_primitives_treelike = new HashMap();
        }
        
        int oldWidth = boundingBox.getWidth();
        int oldHeight = boundingBox.getHeight();
        
        this.internal_minimumsize.extensions[0]=
            this.minimumsize.extensions[0];
        this.internal_minimumsize.extensions[1]=
            this.minimumsize.extensions[1];
        
		this.internalSetCompositeAttributes(attr_factory,attributes,changedattributes,changedattributesTree,true);
        this.internalSetPrimitiveAttributesTree(attributes);
		
        boolean changeDetected = (oldWidth != boundingBox.getWidth())
						         ||
						         (oldHeight != boundingBox.getHeight()); 
		
		try {
			if (changeDetected) attributeResizeDepth++;
			updateMinimumSizeFromView();
		    this.internalAdjustGeometryXX(true,true);			
		}
		finally {
            if (changeDetected) attributeResizeDepth--;
        }
		
		if(
					(attributeschanged_primitives_tablelike!=null
					&& attributeschanged_primitives_tablelike.size()>0)
					&&
					(attributeschanged_primitives_treelike!=null
					&& attributeschanged_primitives_treelike.size()>0)
		){
		    for (Iterator it=attributeschanged_primitives_tablelike.iterator();it.hasNext();){
		        Attribute attribute=(Attribute)it.next();
                try{
                	changedattributes.add((Attribute)attribute.clone());		            
	            }
	            catch(IllegalAttributeException iae){iae=null;}
		        catch(ConstraintViolationException cve){cve=null;}
		        catch(CloneNotSupportedException cce) {cce=null;}
                
		    }
		    for (Iterator it=attributeschanged_primitives_treelike.iterator();it.hasNext();){
		        Attribute attribute=(Attribute)it.next();
                try{
                	changedattributesTree.add((Attribute)attribute.clone());		            
	            }
	            catch(IllegalAttributeException iae){iae=null;}
		        catch(ConstraintViolationException cve){cve=null;}
		        catch(CloneNotSupportedException cce) {cce=null;}
		    }
		}
		
		attributeschanged_primitives_tablelike=null;
        attributeschanged_primitives_treelike=null;
		
	    this.updatingAttributes=false;
	    this.collectChangedPrimitiveAttributes = false;

	    fireCompositeChangedEvent();
	    
	    fireAttributableOnSet_AttributesChanged(
				changedattributes != null
				? attr_factory.immutableAttributeSet(changedattributes)
				: null,
				changedattributesTree!=null
                ? attr_factory.immutableAttributeSet(changedattributesTree)
                : null,
                attribute2oldvalue_primitives_tablelike,
                attribute2oldvalue_primitives_treelike
	    );
	    
		attribute2oldvalue_primitives_tablelike=null;
		attribute2oldvalue_primitives_treelike=null;
	}

	/**
	 * applies a certain style to a primitive
	 * @param primitive
	 * @param stylename
	 */
	protected void applyStyleToPrimitive(Primitive primitive, String stylename) {
		// The name None leaves the primitive unchanged. Otherwise the pooled style item's
		// attributes are copied onto the primitive, and a StyleItemInfo pointing to the item is
		// stored as its style info; attributesChanged later compares manual edits against that
		// item.
		if (!stylename.equals("None")) {
			StyleItem styleitem = StyleItemPool.get(stylename);
            primitive.setAttributes(styleitem.getAttributes());
            StyleItemInfo styleiteminfo = new StyleItemInfo();
			styleiteminfo.styleitem=styleitem;
			primitive.addInfoValue("style",styleiteminfo);
		}
	}
    
	/**
	 * Callback for attribute changes of primitives and other attributables, doing three things in
	 * turn. It tracks manual overrides against a primitive's style item. It collects the change
	 * while setAttributes or setAttributesTree runs. Otherwise it fires the change again as a
	 * composite-level change, with the primitive's attributes grouped under its name.
	 */
	public void attributesChanged(AttributableOnSetEvent aose) {
	    AttributableOnSet attributable = aose.getAttributableOnSet();
	    AttributeFactory attr_factory = AttributeFactory.newInstance();
	    
	    boolean changedStyle = false;
		StyleItemInfo styleiteminfo = null;
        AttributeSet tableattributes = null;
        // check styleiteminfo and correct style to be displayed for manual changes
    	if ( attributable instanceof Primitive) {
            if (((Primitive)attributable).getInfoValue("style") instanceof StyleItemInfo) {
                styleiteminfo = (StyleItemInfo)((Primitive)attributable).getInfoValue("style");
                if ((styleiteminfo != null) && (styleiteminfo.styleitem!=null))
                {
                	tableattributes = aose.getChangedAttributes();
        	        if (tableattributes!=null) {
        	            AttributeSet defaultstylebasedAttributes = styleiteminfo.styleitem.getAttributes();
        	            Attribute tableattribute, defaultstylebasedAttribute;
                        Object tableattributevalue=null;
        	            Object defaultstylebasedAttributeValue=null;

        		        if ((tableattribute=tableattributes.get("Stroke"))!=null) {
                            tableattributevalue=tableattribute.getValue();
                            if((defaultstylebasedAttribute=defaultstylebasedAttributes.get("Stroke"))!=null) {
                                defaultstylebasedAttributeValue=defaultstylebasedAttribute.getValue();
                                if (!((StrokeFormat)defaultstylebasedAttributeValue).equals((StrokeFormat)tableattributevalue)) {
                                    styleiteminfo.assignedStroke = (StrokeFormat)tableattributevalue;
                                }
                                else {
                                    styleiteminfo.assignedStroke = null;
                                }
                            }
                            // changedStyle becomes true whenever the attribute changed, even if
                            // the style item has no default for it, so the collected change gains
                            // a Style entry.
                            changedStyle=true;
                        }
        		        if ((tableattribute=tableattributes.get("Border"))!=null) {
                            tableattributevalue=tableattribute.getValue();
                            if((defaultstylebasedAttribute=defaultstylebasedAttributes.get("Border"))!=null) {
                                defaultstylebasedAttributeValue=defaultstylebasedAttribute.getValue();
                                if (!((StrokeFormat)defaultstylebasedAttributeValue).equals((StrokeFormat)tableattributevalue)) {
                                    styleiteminfo.assignedBorder = (StrokeFormat)tableattributevalue;
                                }
                                else {
                                    styleiteminfo.assignedBorder = null;
                                }
                            }
                            changedStyle=true;                        }
        		        if ((tableattribute=tableattributes.get("Fill"))!=null) {
                            tableattributevalue=tableattribute.getValue();
                            if((defaultstylebasedAttribute=defaultstylebasedAttributes.get("Fill"))!=null) {
                                defaultstylebasedAttributeValue=defaultstylebasedAttribute.getValue();
                                if (!((PaintFormat)defaultstylebasedAttributeValue).equals((PaintFormat)tableattributevalue)) {
                                    styleiteminfo.assignedPaint = (PaintFormat)tableattributevalue;
                                }
                                else {
                                    styleiteminfo.assignedPaint = null;
                                }
                            }
                            changedStyle=true;                        }
        		        if ((tableattribute=tableattributes.get("Font"))!=null) {
                            tableattributevalue=tableattribute.getValue();
                            if((defaultstylebasedAttribute=defaultstylebasedAttributes.get("Font"))!=null) {
                                defaultstylebasedAttributeValue=defaultstylebasedAttribute.getValue();
                                if (!((FontFormat)defaultstylebasedAttributeValue).equals((FontFormat)tableattributevalue)) {
                                    styleiteminfo.assignedFont = (FontFormat)tableattributevalue;
                                }
                                else {
                                    styleiteminfo.assignedFont = null;
                                }
                            }
                            changedStyle=true;                        }
        		        if ((tableattribute=tableattributes.get("MarkerBegin"))!=null) {
                            tableattributevalue=tableattribute.getValue();
                            if((defaultstylebasedAttribute=defaultstylebasedAttributes.get("MarkerBegin"))!=null) {
                                defaultstylebasedAttributeValue=defaultstylebasedAttribute.getValue();
                                if (!((MarkerFormat)defaultstylebasedAttributeValue).equals((MarkerFormat)tableattributevalue)) {
                                    styleiteminfo.assignedMarkerBegin = (MarkerFormat)tableattributevalue;
                                }
                                else {
                                    styleiteminfo.assignedMarkerBegin = null;
                                }
                            }
                            changedStyle=true;                        }
        		        if ((tableattribute=tableattributes.get("MarkerEnd"))!=null) {
                            tableattributevalue=tableattribute.getValue();
                            if((defaultstylebasedAttribute=defaultstylebasedAttributes.get("MarkerEnd"))!=null) {
                                defaultstylebasedAttributeValue=defaultstylebasedAttribute.getValue();
                                if (!((MarkerFormat)defaultstylebasedAttributeValue).equals((MarkerFormat)tableattributevalue)) {
                                    styleiteminfo.assignedMarkerEnd = (MarkerFormat)tableattributevalue;
                                }
                                else {
                                    styleiteminfo.assignedMarkerEnd = null;
                                }
                            }
                            changedStyle=true;
                        }
        	          }
                }
            }
        }
        
    	// changes during composite.setAttributes ?
	    if(collectChangedPrimitiveAttributes &&
			attributable instanceof Primitive &&
			attributeschanged_primitives_tablelike!=null
			&&
			attributeschanged_primitives_treelike!=null
	    ){
	        // add primitive
	    	changedPrimitives.add(attributable);
	        
	        // Collection path: the primitive's flat changes are rebuilt with composite-level
	        // constraints under primitiveName. Each old value is stored under
	        // primitiveName:attributeName for the final event.
	        String primitiveName = getPrimitiveName((Primitive)attributable);
	        AttributeSet attributes = aose.getChangedAttributes();
	        Object oldValue = null;
	        
	        if (attributes!=null){
	            AttributeSet newattributes=attr_factory.newAttributeSet();
	            // change in style ?
	    		if (changedStyle
					&& collectChangedPrimitiveAttributes
					&& attributeschanged_primitives_tablelike!=null
					&& attributeschanged_primitives_treelike!=null
	    		) {
	    			// When a style override changed, a read-only Style entry holding the style
	    			// info's text heads the primitive's set.
	    			try {
	                    Attribute attr = attr_factory.newAttribute("Style", ((StyleItemInfo)((Primitive)attributable).getInfoValue("style")).toString());
	                    attr.setMutable(false);
	                    newattributes.add(attr_factory.immutableAttribute(attr));
	            	}
	            	catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
	                catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	                catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	                catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
	    		}
	            
	            // other change ?
	            for (Iterator it=attributes.iterator();it.hasNext();){
	                Attribute attribute = (Attribute)it.next();
	                Constraint constraint = this.
	                	getAttributeConstraint(
	                		primitiveName+"."+attribute.getName()
	                	);
		            try{
		                newattributes.add(
		                	attr_factory.immutableAttribute(
			                	attr_factory.newAttribute(
			                        attribute.getName(),
			                        attribute.getValue(),
			                        constraint
		                	))
		                );
		            }
		            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
		            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
		            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
		            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		                
	        		// Old values are keyed with ':' while constraints are looked up with '.',
	        		// matching the two path forms used by getAttribute and setAttributes.
	        		if (
	        		    (oldValue=aose.getOldValue(attribute.getName()))
	        		    !=null
	        		)
		        		this.attribute2oldvalue_primitives_tablelike.put(
		        			primitiveName+":"+attribute.getName(), 
		        			oldValue
		        		);
		        }
		        try{      	
	                attributeschanged_primitives_tablelike.add(
	                	attr_factory.immutableAttribute(
	                		attr_factory.newAttribute(
		                		primitiveName,
		                		attr_factory.immutableAttributeSet(newattributes)
	                		)
	                	)
	                );
	            }
	            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
	            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
	        }
	        
	        // The tree form of the change goes into the tree collector the same way.
	        AttributeSet attributesTree = aose.getChangedAttributesTree();	
	        if (attributesTree!=null){
	            AttributeSet newattributes=attr_factory.newAttributeSet();

                // change in style ?
        		if (changedStyle
    					&& collectChangedPrimitiveAttributes
    					&& attributeschanged_primitives_tablelike!=null
    					&& attributeschanged_primitives_treelike!=null
        		) {
        			try {
                        Attribute attr = attr_factory.newAttribute("Style", ((StyleItemInfo)((Primitive)attributable).getInfoValue("style")).toString());
                        attr.setMutable(false);
                        newattributes.add(attr_factory.immutableAttribute(attr));
                	}
                    catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
                    catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
                    catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
                    catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
                }
                
                // add attributes
	            for (Iterator it=attributesTree.iterator();it.hasNext();){
	                Attribute attribute=(Attribute)it.next();
	                Constraint constraint = this.
	                	getAttributeConstraint(
	                		primitiveName+"."+attribute.getName()
	                	);
		            try{
		                newattributes.add(
		                	attr_factory.immutableAttribute(
				                attr_factory.newAttribute(
			                        attribute.getName(),
			                        attribute.getValue(),
			                        constraint
					        ))
					    );
		            }
		            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
		            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
		            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
		            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		                
	                if ((oldValue=aose.getOldValueTree(attribute.getName()))!=null
	                ){
		                this.attribute2oldvalue_primitives_treelike.put(
		                    primitiveName+":"+attribute.getName(), 
		                    oldValue
		                );
	                }
		        }
		        try{
	                attributeschanged_primitives_treelike.add(
	                		attr_factory.immutableAttribute(
	        	                attr_factory.newAttribute(
	        		                primitiveName,
	        	                	attr_factory.immutableAttributeSet(newattributes)
	        	                )
	        		        )
	                );
	            }
	            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
	            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
	        }
	    }
	    
	    // Direct path: it runs outside setAttributes and only while doAttributableEvents is set. A
	    // Label2D change recomputes the effective minimum and re-fits the geometry before the
	    // changed event.
	    if (!updatingAttributes && 
				this.doAttributableEvents
    	)
        {

            if (attributable instanceof Label2D) {
                updateMinimumSizeFromView();
                this.internalAdjustGeometryXX(true,true);
            }
            
        	fireCompositeChangedEvent();
	        
	        // Changes from non-primitives are reported with null change sets. Primitive changes
	        // are rebuilt under the primitive's name in flat and tree form, each with its own
	        // old-value map.
	        if(
					!((attributable instanceof Primitive)
			)){	
		    	fireAttributableOnSet_AttributesChanged(null,null);
	    	}
	    	else
	    	{
				AttributeSet newattributes = attr_factory.newAttributeSet(),
					newattributesTree = attr_factory.newAttributeSet();
				Map oldattributes = new HashMap(),
					oldattributesTree = new HashMap();
				Object oldValue =null;
				
		        String primitiveName = getPrimitiveName((Primitive)attributable);
		        AttributeSet attributes = aose.getChangedAttributes();
		        AttributeSet newattrs = attr_factory.newAttributeSet();
		        // add attributes
	            for (Iterator it=attributes.iterator();it.hasNext();){
		            Attribute attribute = (Attribute)it.next();
	                Constraint constraint = 
	                    getAttributeConstraint(primitiveName+"."+attribute.getName());
	                try {
		                newattrs.add(attr_factory.immutableAttribute(attr_factory.newAttribute(attribute.getName(),attribute.getValue(),constraint)));
	                }
	                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
		            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
		            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
		            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		            
			        
	        		if ((oldValue=aose.getOldValue(attribute.getName()))!=null
	        		){
		        		oldattributes.put(primitiveName+":"+attribute.getName(), oldValue);
	            	}
		        }
		        try{
	                newattributes.add(attr_factory.immutableAttribute(attr_factory.newAttribute(primitiveName,attr_factory.immutableAttributeSet(newattrs))));        
	            }
	            catch(com.fensanix.generic.attribute.IllegalAttributeException iaet) {iaet=null;}
	            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		        	    
		        AttributeSet attributesTree = aose.getChangedAttributesTree();	
		        AttributeSet newattrsTree=attr_factory.newAttributeSet();
	            for (Iterator it=attributesTree.iterator();it.hasNext();){
		            Attribute attribute=(Attribute)it.next();

	                Constraint constraint = 
	                    getAttributeConstraint(primitiveName+"."+attribute.getName());
	                try {
		                newattrsTree.add(attr_factory.immutableAttribute(attr_factory.newAttribute(attribute.getName(),attribute.getValue(),constraint)));
	                }
	                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
		            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
		            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
		            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

		            if ((oldValue=aose.getOldValueTree(attribute.getName()))!=null
	        		){
			        	oldattributesTree.put(primitiveName+":"+attribute.getName(), oldValue);
	            	}
		        }
		        try{
		        	newattributesTree.add(attr_factory.immutableAttribute(attr_factory.newAttribute(primitiveName,attr_factory.immutableAttributeSet(newattrsTree))));		        
		        }
		        catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
	            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		        
		    	fireAttributableOnSet_AttributesChanged(
		    			attr_factory.immutableAttributeSet(newattributes),
		    			attr_factory.immutableAttributeSet(newattributesTree),
		    			oldattributes,
		    			oldattributesTree
		    	);

	    	}
        }
    }

	/**
	 * Skipped when the event mask does not enable 1024. The event object is created only when
	 * someone will receive it, and the direct listener is called before the mediator.
	 */
	void fireCompositeChangedEvent() {
		// check if we have to fire changed
		// events at all
		if ( !areEventsEnabled( 1024 ) )
			return;

		ChangedEvent changedevent=null;
		if(eventmediator!=null || compositeListener!=null)
		    changedevent=new ChangedEvent(getEventComposite());
		
		// fire basecompositeListener changed event
		if ( compositeListener != null ) {
		    compositeListener.compositeChanged(changedevent);
		}
		
		// fire eventmediator changed event
		if ( eventmediator != null ) {
		    eventmediator.compositeChanged(changedevent);
		}
	}
    
	/**
	 * Shorthand for the vetoable form.
	 */
	void fireCompositePreMovingEvent()
	throws
		CompositeEventVetoException
	{
	    fireCompositePreMovingEvent(true);
	}
	
	/**
	 * With vetoable true, the vetoable listener and then veventmediator can throw
	 * CompositeEventVetoException before any plain listener hears of the move. With false, only
	 * compositeListener and eventmediator are called. The method is gated by mask bit 2048.
	 */
	void fireCompositePreMovingEvent(boolean vetoable)
	throws
		CompositeEventVetoException
	{
		// check if we have to fire move
		// events at all
		if ( !areEventsEnabled( 2048 ) )
			return;

		MoveEvent moveevent=null;
		if(vetoableCompositeListener!=null || veventmediator!=null || eventmediator!=null || compositeListener!=null)
		    moveevent=new MoveEvent(getEventComposite());
		
		if ( vetoable ) {
		    // fire vetoable pre-moving event
	        if (vetoableCompositeListener != null) {
	            vetoableCompositeListener.vetoableCompositePreMoving(moveevent);
	        }

	        if ( veventmediator != null ) {
	            veventmediator.vetoableCompositePreMoving(moveevent);
	        }
        }
	    
		// fire pre-moving event
		if ( compositeListener != null ) {
		    compositeListener.compositePreMoving(moveevent);
		}
		
		if ( eventmediator != null ) {
		    eventmediator.compositePreMoving(moveevent);
		}
	}
	
	/**
	 * In-progress move during an interaction. It always offers the veto first, with the same
	 * gating and order as the pre-moving event.
	 */
	void fireCompositeMovingEvent()
	throws
		CompositeEventVetoException
	{
		// check if we have to fire move
		// events at all
		if ( !areEventsEnabled( 2048 ) )
			return;

		MoveEvent moveevent=null;
		if(vetoableCompositeListener!=null || veventmediator!=null || eventmediator!=null || compositeListener!=null)
		    moveevent=new MoveEvent(getEventComposite());
		
	    // fire vetoable moving event
        if (vetoableCompositeListener != null) {
            vetoableCompositeListener.vetoableCompositeMoving(moveevent);
        }

        if ( veventmediator != null ) {
            veventmediator.vetoableCompositeMoving(moveevent);
        }
        
		// fire moving event
		if ( compositeListener != null ) {
		    compositeListener.compositeMoving(moveevent);
		}
		
		if ( eventmediator != null ) {
		    eventmediator.compositeMoving(moveevent);
		}
		
	}
	
	/**
	 * Post events cannot be vetoed and reach only compositeListener and eventmediator.
	 */
	void fireCompositePostMovingEvent(){
		// check if we have to fire move
		// events at all
		if ( !areEventsEnabled( 2048 ) )
			return;

		MoveEvent moveevent=null;
		if(eventmediator!=null || compositeListener!=null)
		    moveevent=new MoveEvent(getEventComposite());
		
		// fire post-moving event
		if ( compositeListener != null ) {
		    compositeListener.compositePostMoving(moveevent);
		}
		
		if ( eventmediator != null ) {
		    eventmediator.compositePostMoving(moveevent);
		}
		
	}

	/**
	 * Shorthand for the vetoable form.
	 */
	void fireCompositePreResizingEvent()
	throws
		CompositeEventVetoException
	{
		fireCompositePreResizingEvent(true);
	}

	/**
	 * Resize counterpart of the pre-moving event, gated by mask bit 4096.
	 */
	void fireCompositePreResizingEvent(boolean vetoable)
	throws
		CompositeEventVetoException
	{
		// check if we have to fire resize
		// events at all
		if ( !areEventsEnabled( 4096 ) )
			return;
	    
		ResizeEvent resizeevent=null;
		if(vetoableCompositeListener!=null || veventmediator!=null || eventmediator!=null || compositeListener!=null)
		    resizeevent=new ResizeEvent(getEventComposite());
		
	    // fire vetoable pre-resizing event (a non-vetoable pre-resize skips the vetoable listeners)
        if (vetoable && vetoableCompositeListener != null) {
            vetoableCompositeListener.vetoableCompositePreResizing(resizeevent);
        }
        
        if ( vetoable && veventmediator != null ) {
            veventmediator.vetoableCompositePreResizing(resizeevent);
        }
        
		// fire pre-resizing event
		if ( compositeListener != null ) {
		    compositeListener.compositePreResizing(resizeevent);
		}
		
		if ( eventmediator != null ) {
		    eventmediator.compositePreResizing(resizeevent);
		}
		
	}
	/**
	 * In-progress resize: vetoable listeners first, then the plain ones.
	 */
	void fireCompositeResizingEvent()
	throws
		CompositeEventVetoException
	{
		// check if we have to fire resize
		// events at all
		if ( !areEventsEnabled( 4096 ) )
			return;
	    
		ResizeEvent resizeevent=null;
		if(vetoableCompositeListener!=null || veventmediator!=null || eventmediator!=null || compositeListener!=null)
		    resizeevent=new ResizeEvent(getEventComposite());
		
	    // fire vetoable event
        if (vetoableCompositeListener != null) {
            vetoableCompositeListener.vetoableCompositeResizing(resizeevent);
        }

        if ( veventmediator != null ) {
            veventmediator.vetoableCompositeResizing(resizeevent);
        }
        
		// fire resizing event
		if ( compositeListener != null ) {
		    compositeListener.compositeResizing(resizeevent);
		}
		
		if ( eventmediator != null ) {
		    eventmediator.compositeResizing(resizeevent);
		}
		
	}
	
	/**
	 * Resize completion; like post-moving, it reaches only the plain listeners.
	 */
	void fireCompositePostResizingEvent(){
		// check if we have to fire resize
		// events at all
		if ( !areEventsEnabled( 4096 ) )
			return;

		ResizeEvent resizeevent=null;
		if(eventmediator!=null || compositeListener!=null)
		    resizeevent=new ResizeEvent(getEventComposite());
		
		// fire post-resizing event
		if ( compositeListener != null ) {
		    compositeListener.compositePostResizing(resizeevent);
		}
		
		if ( eventmediator != null ) {
		    eventmediator.compositePostResizing(resizeevent);
		}
		
	}

	/**
	 * Convenience form without old-value maps.
	 */
	void fireAttributableOnSet_AttributesChanged(
		AttributeSet changes, 
        AttributeSet changedTree
	){
	    fireAttributableOnSet_AttributesChanged(
	    		changes,changedTree,
	            null,null
	    );
	}
    
	/**
	 * Nothing is sent when attribute events are off, or when either given set is non-null but
	 * empty. Null sets pass through, which callers use to report a change without details. The
	 * event is built with the constant 2 and the event composite as source, and it reaches
	 * attributableOnSetListener before eventmediator.
	 */
	void fireAttributableOnSet_AttributesChanged(
			AttributeSet changes, 
	        AttributeSet changedTree,
	        Map changes_oldvalues,
	        Map changedTree_oldvalues
	){
		// check if we have to fire changed
		// events at all
		if ( !raiseAttributableEvents() 
			 ||
			 (changes!=null && changes.size()==0)
			 ||
			 (changedTree!=null && changedTree.size()==0)
		) 
			return;

		AttributableOnSetEvent attributesChangedEvent=null;
		if(eventmediator!=null || attributableOnSetListener!=null)
		    attributesChangedEvent=new AttributableOnSetEvent(
	    		2,
	    		this.getEventComposite(),
	    		changes,
	    		changedTree,
				changes_oldvalues,
				changedTree_oldvalues
		    );

		// fire listener
		if (
				attributableOnSetListener != null
		){
			attributableOnSetListener.attributesChanged(attributesChangedEvent);
		}
		
		// fire event mediator changed event
		if ( eventmediator != null ) {
		    eventmediator.attributesChanged(attributesChangedEvent);
		}
	}

	/**
	 * Adds Geometry and Appearance as nested sets. A failure to build either is swallowed, and
	 * that entry is then missing from the result.
	 */
	protected final void internalGetCompositeAttributes(AttributeSet attributeSet, boolean tree){
        AttributeFactory attr_factory = AttributeFactory.newInstance();
        AttributeSet subattributes=null;
        
        subattributes = attr_factory.newAttributeSet();
        try {
            Attribute attribute=attr_factory.newAttribute("Geometry",buildGeometryAttributes(attr_factory));
            attributeSet.add(attribute);
        }
        catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

        subattributes = attr_factory.newAttributeSet();
        try {
            Attribute attribute=attr_factory.newAttribute("Appearance",buildAppearanceAttributes(attr_factory,tree));
            attributeSet.add(attribute);
        }
        catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
        
    }

    
    /**
     * Applies the Geometry and Appearance entries of an incoming set. Minimum width and height
     * come first and are copied into internal_minimumsize, so the position and size computed next
     * respect them. Missing entries keep the current value. A pre-event veto skips the box update,
     * but the subclass hook and the Appearance entries still run.
     */
    protected final void internalSetCompositeAttributes(AttributeFactory attr_factory,AttributeSet attributeSet,
    		AttributeSet changes,AttributeSet changedTree,boolean tree)
    {
        Attribute attribute;
    
        if ((attribute=attributeSet.get("Geometry"))!=null) {
            // check and update
            AttributeSet subattributes=null;
            AttributeSet attrchanges = null;
            AttributeSet attrchangesTree = null;
            if(raiseAttributableEvents()){
                attrchanges = attr_factory.newAttributeSet();
                attrchangesTree = attr_factory.newAttributeSet();
            }
            
            subattributes=(AttributeSet)(attribute.getValue());
            
	        // update values according to the given sets           
        	Attribute subattribute = null;
        	if ((subattribute=subattributes.get("MinimumWidth"))!=null)
            {
                internalSetMinimumWidth(attr_factory,((Integer)subattribute.getValue()).intValue(),attrchanges,attrchangesTree);
                this.internal_minimumsize.extensions[0]=
                    this.minimumsize.extensions[0];
            }
            
            if ((subattribute=subattributes.get("MinimumHeight"))!=null)
            {
                internalSetMinimumHeight(attr_factory,((Integer)subattribute.getValue()).intValue(),attrchanges,attrchangesTree);
                this.internal_minimumsize.extensions[1]=
                    this.minimumsize.extensions[1];
            }

            int newX1 = 0;
            int newY1 = 0;
            int newX2 = 0;
            int newY2 = 0;           

            BoundingBox bb = this.internalGetBBoxForAttributes();
            BoundingBox bboriginal = new BoundingBox(bb);
            
            // retrieve bounds given by minimum size if allowed
            int[] minimumSizeExtensions = minimumsize.extensions;
            // When the attribute box is the live box, the current size is first raised to the
            // minimum; a subclass box is taken as it is. Example: width 20 with minimum 30 gives
            // minWidth 30, so setting only X also widens the box to 30.
            int minWidth = 
                bb==boundingBox
                ? Math.max(bb.getWidth(),minimumSizeExtensions[0])
                : bb.getWidth();
            int minHeight = 
                bb==boundingBox
                ? Math.max(bb.getHeight(),minimumSizeExtensions[1])
                : bb.getHeight();
            
            newX1 = bb.coordsX[0];
            newY1 = bb.coordsY[0];            
            newX2 = bb.coordsX[1];
            newY2 = bb.coordsY[1];

			// X and Y each rebuild their far edge from minWidth or minHeight. The Width and Height
			// branches below overwrite that edge again in either case.
			if ((subattribute=subattributes.get("X"))!=null)
            {
                newX1 = ((Integer)subattribute.getValue()).intValue();
                newX2 = newX1+minWidth;
            }
            
            if ((subattribute=subattributes.get("Y"))!=null)
            {
                newY1 = ((Integer)subattribute.getValue()).intValue();
                newY2 = newY1+minHeight;
            }

            // An explicit Width is raised to the requested minimum, and a missing Width falls back
            // to minWidth. Example: minimum width 30 and Width=10 give a box 30 wide.
            if ((subattribute=subattributes.get("Width"))!=null)
            {
                int av = minimumSizeExtensions[0];
                newX2 = newX1+
                    Math.max(
                            ((Integer)subattribute.getValue()).intValue(),                    
                            av
                    );
            }
            else {
                newX2 = newX1+minWidth;
            }

            if ((subattribute=subattributes.get("Height"))!=null)
            {
                int av = minimumSizeExtensions[1];
                newY2 = newY1+
                	Math.max(
                            ((Integer)subattribute.getValue()).intValue(),
                            av
                    );
            }
            else {
                newY2 = newY1+minHeight;
            }

            try {
                // Only one pre-event fires: moving when the corner changes, resizing only when the
                // corner stays. A change of both is reported as a move alone.
                if (
                    (newX1!=bboriginal.coordsX[0])
                    ||
                    (newY1!=bboriginal.coordsY[0])
                ) fireCompositePreMovingEvent();
                else if (
                        (newX2-newX1!=bboriginal.getWidth())
                        ||
                        (newY2-newY1!=bboriginal.getHeight())
                    )
                        fireCompositePreResizingEvent();
                
                internalSetBoundingBox(attr_factory,newX1,newY1,newX2,newY2,bb,attrchanges,attrchangesTree);

                if (
                        (newX1!=bboriginal.coordsX[0])
                        ||
                        (newY1!=bboriginal.coordsY[0])
                ) fireCompositePostMovingEvent();
                else if (
                        (newX2-newX1!=bboriginal.getWidth())
                        ||
                        (newY2-newY1!=bboriginal.getHeight())
                ){
                        fireCompositePostResizingEvent();
                        // After a pure resize, the hook receives the new-to-old ratios. Example:
                        // width 100 to 150 with the height unchanged gives 1.5 and 1.0.
                        internalAdjustCoordinateSystem(
                                (double)(newX2-newX1)/(double)bboriginal.getWidth(),
                                (double)(newY2-newY1)/(double)bboriginal.getHeight());
                }

            }
            catch (CompositeEventVetoException ceve) {
                // prevent this from being worked out
            }
            
            // The subclass hook runs even after a veto, with the same change sets.
            internalSetSpecificCompositeGeometryAttributes(attr_factory,subattributes,attrchanges,attrchangesTree);

            // Geometry is reported only when both change sets gained entries.
            if(attrchanges!=null
		        	&& attrchanges.size()>0
					&& attrchangesTree!=null
					&& attrchangesTree.size()>0){
			    try {
	                changes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(attrchanges))));
					changedTree.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Geometry",attr_factory.immutableAttributeSet(attrchangesTree))));
	            }
	            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
	            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

			}
        }
        if ((attribute=attributeSet.get("Appearance"))!=null) {
            // check and update
            AttributeSet subattributes=null;
            Attribute subattribute=null;
            AttributeSet attrchanges = null;
            AttributeSet attrchangesTree = null;
            if(raiseAttributableEvents()){
                attrchanges = attr_factory.newAttributeSet();
                attrchangesTree = attr_factory.newAttributeSet();
            }
            
            subattributes=(AttributeSet)(attribute.getValue());
            
	          // Entries are found with getFirstAttributeInList rather than get; in tree form,
	          // buildAppearanceAttributes puts ShadowColor and ShadowDirection under ShadowSubSet.
	          if ((subattribute=AttributeOperations.getFirstAttributeInList(subattributes,"Shadow",true))!=null)
	          {
	              internalSetShadowVisible(
	                      attr_factory,
	                      ((Boolean)subattribute.getValue()).booleanValue(),
	                      attrchanges,
	                      attrchangesTree
	              );    
	          }
              

              if ((subattribute=AttributeOperations.getFirstAttributeInList(subattributes,"ShadowColor",true))!=null)
            {
                // ShadowColor arrives as a Color and is stored as its RGB int; ShadowDirection
                // arrives as a Direction and is stored as its angle.
                int v = ((Color)subattribute.getValue()).getRGB();
                internalSetShadowColor(attr_factory,v,attrchanges,attrchangesTree);
            }    

            if ((subattribute=AttributeOperations.getFirstAttributeInList(subattributes,"ShadowDirection",true))!=null)
            {
                int v = ((Direction)subattribute.getValue()).getAngle();
                internalSetShadowDirection(attr_factory,
                        v,
                        attrchanges,
                        attrchangesTree
                );
            }
            
            internalSetSpecificCompositeAppearanceAttributes(attr_factory,subattributes,attrchanges,attrchangesTree);
            
            if(attrchanges!=null
		        	&& attrchanges.size()>0
					&& attrchangesTree!=null
					&& attrchangesTree.size()>0){
			    try {
                    changes.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Appearance",attr_factory.immutableAttributeSet(attrchanges))));
					changedTree.add(attr_factory.immutableAttribute(attr_factory.newAttribute("Appearance",attr_factory.immutableAttributeSet(attrchangesTree))));
	            }
	            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
	            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
	            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
	            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

			}
            
        }
    }
    
   	/**
   	 * Empty hooks for subclasses. The Add forms contribute extra entries to the built Geometry and
   	 * Appearance sets, and the Set forms read them back and record changes.
   	 */
   	protected void internalAddSpecificCompositeGeometryAttributes(AttributeFactory attr_factory,AttributeSet attributeSet){}
	
	protected void internalSetSpecificCompositeGeometryAttributes(AttributeFactory attr_factory,AttributeSet attributeSet,AttributeSet changes,AttributeSet changedTree){}
   
	protected void internalAddSpecificCompositeAppearanceAttributes(AttributeFactory attr_factory,AttributeSet attributeSet,boolean tree){}
   
	protected void internalSetSpecificCompositeAppearanceAttributes(AttributeFactory attr_factory,AttributeSet attributeSet,AttributeSet changes,AttributeSet changedTree){}
	
	/**
	 * Groups each primitive's flat attributes under its name. An attribute with a composite-level
	 * constraint at name.attribute is replaced by a copy carrying that constraint; otherwise the
	 * primitive's own instance is added. Failures silently drop the single attribute or the whole
	 * group.
	 */
	protected final void internalGetPrimitiveAttributes(AttributeSet attributeSet){
		AttributeFactory attr_factory=AttributeFactory.newInstance();
		for(Iterator it = this.primitives.iterator(); it.hasNext();) { 
	        Primitive primitive = (Primitive)it.next();
	        
	        String primitiveName=getPrimitiveName(primitive);
	        AttributeSet primitiveAttributeSet=primitive.getAttributes();
	        
            AttributeSet groupattributeSet = attr_factory.newAttributeSet();
	        for (Iterator itg=primitiveAttributeSet.iterator();itg.hasNext();){

                Attribute attribute = (Attribute)itg.next();
                Constraint constraint = 
                    this.getAttributeConstraint(primitiveName+"."+attribute.getName());
                
                try {
	                if(constraint==null)
	                    groupattributeSet.add(attribute);
	                else
	                	groupattributeSet.add(attr_factory.newAttribute(attribute.getName(),attribute.getValue(),constraint));
                }
                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
                catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
                catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
                catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

        	}
	        try {
	            Attribute attribute=attr_factory.newAttribute(primitiveName,groupattributeSet);
	            attributeSet.add(attribute);
			}
			catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		}
	}
	
	/**
	 * Primitives are matched by name. A primitive without an entry keeps its attributes, and
	 * entries that name no primitive are ignored.
	 */
	protected final void internalSetPrimitiveAttributes(AttributeSet primitiveassociationAttributeSet){
	    Attribute attribute;
        for(Iterator it = this.primitives.iterator(); it.hasNext();) { 
            Primitive primitive = (Primitive)it.next();
            if ((attribute=primitiveassociationAttributeSet.get(
                                getPrimitiveName(primitive)
            ))!=null)
            {
	            primitive.setAttributes(
	                    (AttributeSet)attribute.getValue()
	                );                
            }
        }
	}
	
	/**
	 * Tree form: each group starts with read-only Geometry and Style entries, built from the
	 * primitive's geometry and style info text when present. Each attribute is removed from the
	 * set returned by getAttributesTree as it is copied, and constrained copies keep the original
	 * mutability.
	 */
	protected final void internalGetPrimitiveAttributesTree(AttributeSet attributeSet){
		AttributeFactory attr_factory=AttributeFactory.newInstance();
		for(Iterator it = this.primitives.iterator(); it.hasNext();) { 
	        Primitive primitive = (Primitive)it.next();
	        
	        String primitiveName=getPrimitiveName(primitive);
	        AttributeSet primitiveAttributeSet=primitive.getAttributesTree();
	        
            AttributeSet groupattributeSet = attr_factory.newAttributeSet();
            
            try {
                Object geometryinfo=primitive.getInfoValue("geometry");
                if(geometryinfo!=null){
                    Attribute attribute=attr_factory.newAttribute("Geometry",geometryinfo.toString());
                    attribute.setMutable(false);
                    groupattributeSet.add(attribute);		            
                }
                Object styleinfo=primitive.getInfoValue("style");
                if(styleinfo!=null){
                    Attribute attribute=attr_factory.newAttribute("Style",styleinfo.toString());
                    attribute.setMutable(false);
                    groupattributeSet.add(attribute);		            
                }
            }
            catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

	        
	        for (Iterator itg=primitiveAttributeSet.iterator();itg.hasNext();){

                Attribute attribute = (Attribute)itg.next();
                itg.remove();
                Constraint constraint = 
                    this.getAttributeConstraint(
                    	primitiveName+"."+attribute.getName()
                    );
                
                try {
	                if(constraint==null)
	                    groupattributeSet.add(attribute);
	                else {
	                	Attribute newattribute=attr_factory.newAttribute(attribute.getName(),attribute.getValue(),constraint);
	                    newattribute.setMutable(attribute.isMutable());
	                    groupattributeSet.add(newattribute);
	                }
                }
                catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
                catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
                catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
                catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}

        	}
            
	        try {
	            Attribute attribute=attr_factory.newAttribute(
	            		primitiveName,
	            		groupattributeSet
	            );
	            attributeSet.add(attribute);
			}
			catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
            catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
            catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
            catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
		}
	}
	
	/**
	 * Matched by name like internalSetPrimitiveAttributes, but each primitive receives its set
	 * through setAttributesTree.
	 */
	protected final void internalSetPrimitiveAttributesTree(AttributeSet primitiveassociationAttributeTree){
	    Attribute attribute;
        for(Iterator it = this.primitives.iterator(); it.hasNext();) { 
            Primitive primitive = (Primitive)it.next();
            if ((attribute=primitiveassociationAttributeTree.get(
                                getPrimitiveName(primitive)
            ))!=null)
            {
	            primitive.setAttributesTree(
	                    (AttributeSet)attribute.getValue()
	                );                
            }
        }
	}

	/**
	 * Subclasses may return another box for the attribute views. Callers compare the result with
	 * boundingBox to decide whether minimum-size constraints apply.
	 */
	protected BoundingBox internalGetBBoxForAttributes(){
	    return boundingBox;
	}

	/**
	 * Mutability hooks; all four return true here. A subclass returning false makes that attribute
	 * read-only and makes setAttributeValue throw for it.
	 */
	protected boolean internalIsWidthMutable(){
		return(true);
	}	

	protected boolean internalIsHeightMutable(){
		return(true);
	}

	protected boolean internalIsMinimumWidthMutable(){
		return(true);
	}	

	protected boolean internalIsMinimumHeightMutable(){
		return(true);
	}
	
	/**
	 * Finds the view context of this composite and recomputes internal_minimumsize from it.
	 * Without a CompositeView at index 0 of the hierarchy path, an identity transform and the
	 * default scale values are used. Otherwise the view transform and scale are copied, and each
	 * further container's type 1 coordinate system transform is combined with the accumulated one
	 * as the first argument of Transform2D.combine. Each container after index 0 must be a
	 * Composite.
	 */
	private final void updateMinimumSizeFromView() {
    	
		CompositeHierarchyPath path;
        BaseCompositeContainer[] bcontainers = null;
         
        path = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.getEventComposite());

        bcontainers=path.getBaseCompositeContainerArray();
    	// get values from the composite hierarchy
         
         if (bcontainers==null
         	|| bcontainers.length==0
         	|| !(bcontainers[0] instanceof CompositeView)
         ){
             updateMinimumSize(
            		new Transform2D(),
                 ScaleValues.DEFAULT_SCALEVALUES
             );
             return;
         }
         
        Transform2D cgeoT = null;
        ScaleValues cgeoS = null;
         CompositeView cv = (CompositeView)bcontainers[0];
         cgeoT=new Transform2D(cv.getViewTransform(null));
         cgeoS=new ScaleValues(cv.getScaleX(),cv.getScaleY());
         Transform2D t = null;
         Composite cgeoscv = null;
         for (int c=1;c<bcontainers.length;c++){
         	cgeoscv = (Composite)bcontainers[c];
         	t=cgeoscv.getCoordinateSytemTransform(1);
         	cgeoT=Transform2D.combine(t,cgeoT);
         	t=null;
         }
 
         updateMinimumSize(cgeoT,cgeoS);
    }
    
	/**
	 * internal_minimumsize becomes, per axis, the larger of the size the primitives need under the
	 * given transform and scale and the requested minimumsize. Example: needed (55,12) and
	 * requested (40,20) give (55,20).
	 */
	private final void updateMinimumSize(Transform2D t,ScaleValues s) {
		// check for primitives required size being equal to "physical" size
		Size geoSize = 
			GeometryAdjustmentComposite.computeMinimumGeometrySize(
					t,
					s,
                    this,
					coordSystem,
					boundingBox
			);
		int [] geoSizeExtensions = geoSize.extensions;
		int [] scenesizeExtensions = internal_minimumsize.extensions;
		int [] minimumsizeExtensions = minimumsize.extensions;
		// newMinimumSize is the larger of
		//   1.) primitives required size
		//   2.) this minimumsize
		scenesizeExtensions[0] = Math.max( 
				geoSizeExtensions[0], minimumsizeExtensions[0] );
		scenesizeExtensions[1] = Math.max( 
				geoSizeExtensions[1], minimumsizeExtensions[1] );
	}
	
	
	/**
	 * Builds constraint text requiring value >= the effective minimum width, capped by a positive
	 * maximum, and ANDs it with the given constraint's text. Example: effective minimum 40, no
	 * maximum and existing 'value <= 500' give '(value >= 40) && (value <= 500)'; with maximum 30
	 * the bound becomes 30. A parse failure returns null, which drops the given constraint too.
	 */
	protected Constraint internalGetMinimumWidthConstraint(Constraint constraint){
		if(minimumsize==null) return constraint;
		ConstraintParser cp=new ConstraintParser();
		try{
			int[] minimumSizeExtensions = internal_minimumsize.extensions;
            int[] maximumSizeExtensions  = maximumsize.extensions;
            int av = maximumSizeExtensions[0] > 0
                     ? Math.min(minimumSizeExtensions[0], maximumSizeExtensions[0])
                     : minimumSizeExtensions[0];
			if(constraint!=null)
				return cp.parse("(value >= "+av+") && ("+constraint.toString()+")");
			else
				return cp.parse("value >= "+av);
		}
		catch(ConstraintParserException cpe) {cpe=null;}
		return null;
	}

	/**
	 * Height counterpart, with the same capping and the same null result on a parse failure.
	 */
	protected Constraint internalGetMinimumHeightConstraint(Constraint constraint){
		if(minimumsize==null) return constraint;
		ConstraintParser cp=new ConstraintParser();
		try{
			int[] minimumSizeExtensions = internal_minimumsize.extensions;
            int[] maximumSizeExtensions  = maximumsize.extensions;
            int av = maximumSizeExtensions[1] > 0
                     ? Math.min(minimumSizeExtensions[1], maximumSizeExtensions[1])
                     : minimumSizeExtensions[1];
			if(constraint!=null)
				return cp.parse("(value >= "+av+") && ("+constraint.toString()+")");
			else
				return cp.parse("value >= "+av);
		}
		catch(ConstraintParserException cpe) {cpe=null;}
		return null;
	}
    
    protected boolean getShrinkToMinGeoSize() {
        return this.shrinkToMinGeoSize;
    }

    protected void setShrinkToMinGeoSize(boolean shrinkToMinGeoSize) {
    	this.shrinkToMinGeoSize = shrinkToMinGeoSize;
    }
    
    /**
     * Same hierarchy walk as updateMinimumSizeFromView. It ends in the four-argument form, which
     * subclasses may override.
     */
    protected final void internalAdjustGeometryXX(boolean bUpdateLabels, boolean bSizeChanged) {
    	
        CompositeHierarchyPath path;
        BaseCompositeContainer[] bcontainers = null;
         
        path = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.getEventComposite());

        bcontainers=path.getBaseCompositeContainerArray();
    	// get values from the composite hierarchy
         
         if (bcontainers==null
         	|| bcontainers.length==0
         	|| !(bcontainers[0] instanceof CompositeView)
         ){
        	 internalAdjustGeometryXX(new Transform2D(),ScaleValues.DEFAULT_SCALEVALUES,bUpdateLabels,bSizeChanged);
             return;
         }
         
        Transform2D cgeoT = null;
        ScaleValues cgeoS = null;
         CompositeView cv = (CompositeView)bcontainers[0];
         cgeoT=new Transform2D(cv.getViewTransform(null));
         cgeoS=new ScaleValues(cv.getScaleX(),cv.getScaleY());
         Transform2D t = null;
         Composite cgeoscv = null;
         for (int c=1;c<bcontainers.length;c++){
         	cgeoscv = (Composite)bcontainers[c];
         	t=cgeoscv.getCoordinateSytemTransform(1);
         	cgeoT=Transform2D.combine(t,cgeoT);
         	t=null;
         }
 
         internalAdjustGeometryXX(cgeoT,cgeoS,bUpdateLabels,bSizeChanged);
    }

    /**
     * Labels are refreshed before the adjustment when asked, and always after it, so label line
     * lengths match the widths the adjustment produced.
     */
    protected void internalAdjustGeometryXX(
    		Transform2D t,
    		ScaleValues s,
    		boolean bUpdateLabels,
            boolean bSizeChanged)
    {
        if (bUpdateLabels) 
        	this.internalUpdateLabels();
    	applyGeometryAdjustment(t,s,bSizeChanged);
        this.internalUpdateLabels();
    }
    
    /**
     * Each Label2D's line length is reset to its current width; other primitives are skipped.
     */
    protected final void internalUpdateLabels() {
	    // force minimumsize-updates in Labels
        for (Iterator it = this.primitives.iterator(); it.hasNext();) {
            Object candidate = it.next();
            if (candidate instanceof Label2D) {
                Label2D label = (Label2D)candidate;
                label.setLineLength(label.getWidth());
            }
        }
    }
    
    
	/**
	 * Returns without adjusting when either the width or the height is zero. The last argument to
	 * adjustPrimitiveGeometries is true when bSizeChanged is false. When bSizeChanged is true it
	 * is false, except while attributeResizeDepth is above zero.
	 */
	private final void applyGeometryAdjustment(
			Transform2D geoT,
			ScaleValues geoS,
            boolean bSizeChanged
	) {
    	if (((boundingBox.getWidth() == 0)
    		&& (boundingBox.getHeight() == 0))
    		|| (boundingBox.getWidth()==0)
    		|| (boundingBox.getHeight()==0)
		) 
    		return;
    	
    	GeometryAdjustmentComposite.adjustPrimitiveGeometries(
    			geoT,
    			geoS,
    			this,
    			coordSystem,
    			this.boundingBox,
        		bSizeChanged,
                !bSizeChanged || attributeResizeDepth>0
		);
	}
	
    
    
    private final Composite getEventComposite() {
    	// identifier 2: the info value holds the composite to report in events
    	switch (infovalue_identifier) {
	    	case 2:
	    		return ((Composite)infovalue);
	      default:
	          return this;
    	}
    }
    
    /**
     * Adds an immutable X attribute with the Geometry.X constraint to each of the two sets, read
     * from bb at call time. Callers invoke it after writing the coordinate, and construction
     * failures are swallowed.
     */
    protected final void internalAddXAttribute(
    	AttributeFactory attr_factory,
    	BoundingBox bb,
    	AttributeSet newattribute,
    	AttributeSet oldattribute
	) {
		try {
            Attribute attribute=attr_factory.newAttribute("X",new Integer(bb.coordsX[0]),getAttributeConstraint("Geometry.X"));
		    newattribute.add(
		    	attr_factory.immutableAttribute(attribute)
		   );
            attribute=attr_factory.newAttribute("X",new Integer(bb.coordsX[0]),getAttributeConstraint("Geometry.X"));
		    oldattribute.add(
		    	attr_factory.immutableAttribute(
		        	attribute
		    	)
		    );
		}
		catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
	}
	
	/**
	 * Width entries carry the minimum-width constraint and the current mutability before being
	 * wrapped as immutable.
	 */
	protected final void internalAddWidthAttribute(
	    	AttributeFactory attr_factory,
	    	BoundingBox bb,
	    	AttributeSet newattribute,
	    	AttributeSet oldattribute
	 ){
            try {
                Attribute attribute=attr_factory.newAttribute("Width",new Integer(bb.getWidth()),internalGetMinimumWidthConstraint(this.getAttributeConstraint("Geometry.Width")));
                attribute.setMutable(internalIsWidthMutable());
            	newattribute.add(
            		attr_factory.immutableAttribute(
                		attribute
            		)
                );
                attribute=attr_factory.newAttribute("Width",new Integer(bb.getWidth()),internalGetMinimumWidthConstraint(this.getAttributeConstraint("Geometry.Width")));
                attribute.setMutable(internalIsWidthMutable());
            	oldattribute.add(
            		attr_factory.immutableAttribute(
                		attribute
            		)
                );
        }
        catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
    }
    
	/**
	 * Y counterpart of internalAddXAttribute, using the Geometry.Y constraint.
	 */
	protected final void internalAddYAttribute(
        	AttributeFactory attr_factory,
        	BoundingBox bb,
        	AttributeSet newattribute,
        	AttributeSet oldattribute
    ){
        try {
        	Attribute attribute=attr_factory.newAttribute("Y",new Integer(bb.coordsY[0]),getAttributeConstraint("Geometry.Y"));
    		newattribute.add(
    		    	attr_factory.immutableAttribute(
    		        		attribute
                	)
            );
    		attribute=attr_factory.newAttribute("Y",new Integer(bb.coordsY[0]),getAttributeConstraint("Geometry.Y"));
            oldattribute.add(
                attr_factory.immutableAttribute(
                        attribute
                )
            );
        }
        catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
    }
	
	/**
	 * Height counterpart of internalAddWidthAttribute, using the minimum-height constraint and
	 * height mutability.
	 */
	protected final void internalAddHeightAttribute(
        	AttributeFactory attr_factory,
        	BoundingBox bb,
        	AttributeSet newattribute,
        	AttributeSet oldattribute
	) {
		try {
            Attribute attribute=attr_factory.newAttribute("Height",new Integer(bb.getHeight()),internalGetMinimumHeightConstraint(this.getAttributeConstraint("Geometry.Height")));
            attribute.setMutable(internalIsHeightMutable());
            newattribute.add(
                attr_factory.immutableAttribute(
                	attribute
                )
            );
            attribute=attr_factory.newAttribute("Height",new Integer(bb.getHeight()),internalGetMinimumHeightConstraint(this.getAttributeConstraint("Geometry.Height")));
            attribute.setMutable(internalIsHeightMutable());
            oldattribute.add(
                attr_factory.immutableAttribute(
                	attribute
                )
            );
        }
        catch(com.fensanix.generic.attribute.IllegalAttributeException iae) {iae=null;}
        catch(com.fensanix.generic.attribute.IllegalNameException ine){ine=null;}
        catch(com.fensanix.generic.attribute.IllegalValueException ive){ive=null;}
        catch(com.fensanix.generic.constraint.ConstraintViolationException cve){cve=null;}
	}
	
    /**
     * Appearance set: read-only Style, Shadow, then ShadowColor and ShadowDirection, either flat
     * or nested under ShadowSubSet in tree form, followed by subclass entries. Exceptions
     * propagate to the callers, which swallow them.
     */
    private AttributeSet buildAppearanceAttributes(
            AttributeFactory attr_factory,
            boolean tree
    )
    throws
        com.fensanix.generic.attribute.IllegalNameException,
        com.fensanix.generic.attribute.IllegalValueException,
        com.fensanix.generic.constraint.ConstraintViolationException,
        com.fensanix.generic.attribute.IllegalAttributeException
    {
        Attribute attribute;
        AttributeSet subattributes = attr_factory.newAttributeSet();
        
        attribute=attr_factory.newAttribute("Style",this.getStyleName());
        attribute.setMutable(false);
        
        subattributes.add(attribute);
        
        attribute=attr_factory.newAttribute("Shadow",isShadowVisible?Boolean.TRUE:Boolean.FALSE);
        subattributes.add(attribute);
        
        if(tree){
            AttributeSet ssubattributes = attr_factory.newAttributeSet();
            ssubattributes.add(attr_factory.newAttribute("ShadowColor",new Color(shadowColor)));
            ssubattributes.add(attr_factory.newAttribute("ShadowDirection",new Direction(this.getShadowDirection())));
            subattributes.add(attr_factory.newAttribute("ShadowSubSet",ssubattributes));
        }
        else {
            subattributes.add(attr_factory.newAttribute("ShadowColor",new Color(shadowColor)));
            subattributes.add(attr_factory.newAttribute("ShadowDirection",new Direction(this.getShadowDirection())));
        }
        
        internalAddSpecificCompositeAppearanceAttributes(attr_factory, subattributes,tree);
        
        return subattributes;
    }

    /**
     * Geometry set in a fixed order: X, Y, Width, Height, MinimumWidth, MinimumHeight, subclass
     * entries, then the read-only Geometry name. Width and Height carry the minimum-size
     * constraints only when the attribute box is the live boundingBox.
     */
    private AttributeSet buildGeometryAttributes(AttributeFactory attr_factory) 
    throws 
        com.fensanix.generic.attribute.IllegalNameException,
        com.fensanix.generic.attribute.IllegalValueException,
        com.fensanix.generic.constraint.ConstraintViolationException,
        com.fensanix.generic.attribute.IllegalAttributeException
    {
        Attribute attribute;
        AttributeSet subattributes = attr_factory.newAttributeSet();
    
        BoundingBox bb = this.internalGetBBoxForAttributes();
    	boolean widthmutable = this.internalIsWidthMutable();
    	boolean heightmutable = this.internalIsHeightMutable();
    	boolean minimumwidthmutable = this.internalIsMinimumWidthMutable();
    	boolean minimumheightmutable = this.internalIsMinimumHeightMutable();

    	subattributes.add(attr_factory.newAttribute("X",new Integer(bb.coordsX[0]),getAttributeConstraint("Geometry.X")));
        subattributes.add(attr_factory.newAttribute("Y",new Integer(bb.coordsY[0]),getAttributeConstraint("Geometry.Y")));

        attribute = attr_factory.newAttribute(
        		"Width",
        		new Integer(bb.getWidth()),
        		bb == boundingBox
		        ? internalGetMinimumWidthConstraint(this.getAttributeConstraint("Geometry.Width"))
		        : null
        ); 
    	if (!widthmutable)
        	attribute.setMutable(false);
        subattributes.add(attribute);
    	    	
        attribute = 
            attr_factory.newAttribute(
	            	"Height",
	            	new Integer(bb.getHeight()),
	            	bb == boundingBox
		            ? internalGetMinimumHeightConstraint(this.getAttributeConstraint("Geometry.Height"))
		            : null
            ); 
    	if (!heightmutable)
        	attribute.setMutable(false);
        subattributes.add(attribute);

    	int[] minimumSizeExtensions = minimumsize.extensions;
        attribute=attr_factory.newAttribute("MinimumWidth",new Integer(minimumSizeExtensions[0]),this.getAttributeConstraint("Geometry.MinimumWidth")); 
    	if (!minimumwidthmutable)
        	attribute.setMutable(false);
        subattributes.add(attribute);        
    	
        attribute=attr_factory.newAttribute("MinimumHeight",new Integer(minimumSizeExtensions[1]),this.getAttributeConstraint("Geometry.MinimumHeight")); 
    	if (!minimumheightmutable)
        	attribute.setMutable(false);
        subattributes.add(attribute);
        
        internalAddSpecificCompositeGeometryAttributes(attr_factory, subattributes);
        
        attribute = attr_factory.newAttribute("Geometry", getGeometryName());
        attribute.setMutable(false);
        subattributes.add(attribute);
        
        return subattributes;
    }
    
    /**
     * Changes only the flag; unlike setResizable, it does not discard the interaction descriptor.
     */
    public void internalSetHasSideHandles(boolean hasSideHandles) {
        this.hasSideHandles = hasSideHandles;
    }
    
    public boolean internalGetHasSideHandles() {
        return(hasSideHandles);
    }

    /**
     * Changes only the flag; the interaction descriptor is left in place here as well.
     */
    public void internalSetKeepAspectRatioAtCornerHandles(boolean keepAspectRatio) {
        this.keepAspectRatio=keepAspectRatio;
    }

    public boolean internalGetKeepAspectRatioAtCornerHandles() {
        return(keepAspectRatio);
    }    
    
}
