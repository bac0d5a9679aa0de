package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryHintExpression;
import com.fensanix.composite.geometry.GeometryHintExpressionEvaluationException;
import com.fensanix.composite.geometry.GeometryHintExpressionParser;
import com.fensanix.composite.geometry.GeometryHintExpressionParserException;
import com.fensanix.composite.geometry.GeometryHintLocationAdjustment;
import com.fensanix.composite.geometry.GeometryHintSizeAdjustment;
import com.fensanix.composite.geometry.GeometryHints;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Primitive;

import java.util.Map;

/**
 * Data object class for rectangular geometry items. Used
 * in conjunction with descriptor component. The data for
 * an item is parsed as much as possible, and state information
 * is managed.
 */
class GeometryDataDescriptorItemRectangular
    extends GeometryDataDescriptorItem {
    /**
     * Indicees for location adjustment components.
     */
    static final int COMPONENT_X1 = 0;
    static final int COMPONENT_Y1 = 1;
    static final int COMPONENT_X2 = 2;
    static final int COMPONENT_Y2 = 3;
    
    /**
     * Indicees for size adjustment components.
     */
    static final int AXIS_X = 0;
    static final int AXIS_Y = 1;
    
    /**
     * The bounding box extracted from the descriptor.
     */
    public final BoundingBox bbox_original;
    /**
     * A modifiable bounding box derived from the original one.
     */
    public final BoundingBox bbox_current;
    /**
     * Adjusted bounding box used for evaluation.
     */
    public BoundingBox bbox_adjusted;
    
    /**
     * Fundamental arrays for structuring data.<br>
     *
     * The first indicates the adjustment type
     * for the corresponding adjustment component.
     * The second indicates a potential expression that needs
     * to be evaluated. The third contains the state
     * info for the adjustment component.
     */
    public final Object []locationAdjustmentX1 = new Object[3];
    public final Object []locationAdjustmentY1 = new Object[3];
    public final Object []locationAdjustmentX2 = new Object[3];
    public final Object []locationAdjustmentY2 = new Object[3];
    public final Object []sizeAdjustmentX = new Object[3];
    public final Object []sizeAdjustmentY = new Object[3];
    
    /**
     * Constructor. 
     * <p>
     * @param descriptor of type GeometryDescriptor
     * @param primitive primitive object
     * @param map of strings and objects
     */
    public GeometryDataDescriptorItemRectangular(
    		final GeometryDescriptor descriptor,
    		final Primitive primitive,
    		final Map map) {

    	super(primitive);
    	
    	// Both create methods read geometryhints as left by the superclass constructor. They run
    	// before the bounding boxes are set.
    	createLocationAdjustments(map);
    	createSizeAdjustments(map);
    	
        // The descriptor item is looked up by the inherited itemname, while the other constructor
        // uses compositename.
        bbox_original = createOriginalBoundingBox(descriptor,itemname);
        bbox_current = new BoundingBox(primitive.getBoundingBox());
    }

    /**
     * Constructor. 
     * <p>
     * @param descriptor of type GeometryDescriptor
     * @param composite instance
     * @param map of strings and objects
     * @param compositename String representation for composite
     * @param geometryhints attribute set
     */
    public GeometryDataDescriptorItemRectangular(
            final GeometryDescriptor descriptor,
            final Composite composite,
            final Map map,
            final String compositename,
            final AttributeSet geometryhints) {

    	super(compositename,geometryhints);

        createLocationAdjustments(map);
        createSizeAdjustments(map);
        
        bbox_original = createOriginalBoundingBox(descriptor,compositename);
        // bbox_original comes from the descriptor but bbox_current from the composite, so the two
        // can differ from the start.
        bbox_current = new BoundingBox(composite.getBoundingBox());  
    }       
    
    /**
     * Determines whether item has an active location adjust.
     * <p>
     * @param component location-adjust component
     * @return <code>hasLocationAdjustment</code> boolean
     * @exception DynamicException if parameter <code>component</code>
     *  is invalid
     */
    public final boolean hasLocationAdjustment(final int component) {
    	boolean hasLocationAdjustment;
    	// Only the four COMPONENT_ indices 0 to 3 are accepted. Any other value throws instead of
    	// falling back to a default.
    	switch (component) {
    	case COMPONENT_X1:
        // A component is active only with both a nonzero type constant and a parsed expression; a
        // constant without an expression counts as inactive. Unboxing slot 0 relies on
        // createLocationAdjustments having filled it, which does not happen when geometryhints is
        // null.
        hasLocationAdjustment = 
            ((Integer) locationAdjustmentX1[0]).intValue() != 0 &&
            locationAdjustmentX1[1] != null;
    		break;
    	case COMPONENT_Y1:
            hasLocationAdjustment = 
                ((Integer) locationAdjustmentY1[0]).intValue() != 0 &&
                locationAdjustmentY1[1] != null;
    		break;
    	case COMPONENT_X2:
            hasLocationAdjustment = 
                ((Integer) locationAdjustmentX2[0]).intValue() != 0 &&
                locationAdjustmentX2[1] != null;
    		break;
    	case COMPONENT_Y2:
            hasLocationAdjustment = 
                ((Integer) locationAdjustmentY2[0]).intValue() != 0 &&
                locationAdjustmentY2[1] != null;
    		break;
    	default:
	        throw new DynamicException(
	            "unknown location adjustment component");
    	}
    	return hasLocationAdjustment;
    }
    
    /**
     * Returns a constant value for location adjustment.
     * <p>
     * @param component of location adjustment
     * @return int value of location adjustment
     * @throws DynamicException if paramter <code>component</code> is 
     *  invalid.
     */
    public int getLocationAdjustmentConstant(final int component) {
    	// This returns the raw type constant even when no expression exists, so a nonzero value
    	// alone does not make the component active.
    	int locationAdjustmentConstant;
    	switch (component) {
    	case COMPONENT_X1:
            locationAdjustmentConstant = 
                ((Integer) locationAdjustmentX1[0]).intValue();
    		break;
    	case COMPONENT_Y1:
            locationAdjustmentConstant = 
                ((Integer) locationAdjustmentY1[0]).intValue();
    		break;
    	case COMPONENT_X2:
            locationAdjustmentConstant = 
                ((Integer) locationAdjustmentX2[0]).intValue();
    		break;
    	case COMPONENT_Y2:
            locationAdjustmentConstant = 
                ((Integer) locationAdjustmentY2[0]).intValue();
    		break;
    	default:
	        throw new DynamicException(
	            "unknown location adjustment component");
    	}
    	return locationAdjustmentConstant;    	
    }
    
    /**
     * Determines whether an expression has been specified
     * for the location adjustment component.
     * <p>
     * @param component location adjustment type
     * @return <code>hasLocationAdjustmentExpression</code> boolean
     * @exception DynamicException if parameter <code>component</code>
     *  is invalid
     */
    public boolean hasLocationAdjustmentExpression(
        final int component) {

    	boolean hasLocationAdjustmentExpression;
    	
    	switch (component) {
    	case COMPONENT_X1:
        	hasLocationAdjustmentExpression =
                hasLocationAdjustmentExpression(locationAdjustmentX1);
    		break;
    	case COMPONENT_Y1:
            hasLocationAdjustmentExpression =
                hasLocationAdjustmentExpression(locationAdjustmentY1);
    		break;
    	case COMPONENT_X2:
            hasLocationAdjustmentExpression =
                hasLocationAdjustmentExpression(locationAdjustmentX2);
    		break;
    	case COMPONENT_Y2:
            hasLocationAdjustmentExpression =
                hasLocationAdjustmentExpression(locationAdjustmentY2);
    		break;
    	default:
	        throw new DynamicException(
	            "unknown location adjustment component");
    	}
    	return hasLocationAdjustmentExpression;    	
    }
    
    /**
     * Returns expression specifying the given location adjustment component.
     * @param component of location adjustment
     * @return the GeometryHintExpression
     * @throws DynamicException if parameter <code>component</code> is 
     *  invalid.
     */
    public GeometryHintExpression getLocationAdjustmentExpression(
        final int component) {
    	
        GeometryHintExpression locationAdjustmentExpression;
        
    	switch (component) {
    	case COMPONENT_X1:
            locationAdjustmentExpression =
                (GeometryHintExpression) locationAdjustmentX1[1];
    		break;
    	case COMPONENT_Y1:
            locationAdjustmentExpression =
                (GeometryHintExpression) locationAdjustmentY1[1];
    		break;
    	case COMPONENT_X2:
            locationAdjustmentExpression =
                (GeometryHintExpression) locationAdjustmentX2[1];
    		break;
    	case COMPONENT_Y2:
            locationAdjustmentExpression =
                (GeometryHintExpression) locationAdjustmentY2[1];
    		break;
    	default:
	        throw new DynamicException(
	            "unknown location adjustment component");
    	}
    	return locationAdjustmentExpression;   	 
    }
    
    /**
     * Evaluates the expression for the location adjustment
     * component indicated by the parameter <code>component</code>.
     * @param component of location adjustment
     * @return adjusted location value
     * @throws GeometryHintExpressionEvaluationException
     * @throws DynamicException if parameter <code>component</code> is invalid
     */
    public double resolveLocationAdjustmentExpression(final int component)
        throws GeometryHintExpressionEvaluationException {
        
        double resolvedLocationAdjustmentExpression;
            	 
    	// Slot 1 is null when no expression was parsed. hasLocationAdjustmentExpression tells
    	// whether there is anything to evaluate.
    	switch (component) {
    	case COMPONENT_X1:
            resolvedLocationAdjustmentExpression =
                resolveMetricExpressionValue(
                    (GeometryHintExpression) locationAdjustmentX1[1]);
    		break;
    	case COMPONENT_Y1:
            resolvedLocationAdjustmentExpression =                
                resolveMetricExpressionValue(
                    (GeometryHintExpression) locationAdjustmentY1[1]);
    		break;
    	case COMPONENT_X2:
            resolvedLocationAdjustmentExpression =
                resolveMetricExpressionValue(
                    (GeometryHintExpression) locationAdjustmentX2[1]);
    		break;
    	case COMPONENT_Y2:
            resolvedLocationAdjustmentExpression =
                resolveMetricExpressionValue(
                    (GeometryHintExpression) locationAdjustmentY2[1]);
    		break;
    	default:
	        throw new DynamicException(
	            "unknown location adjustment component");
    	}
    	return resolvedLocationAdjustmentExpression;
    }
    
    /**
     * Returns a constant value for size adjustment. Value
     * is <code>0</code> if there is no adjust.
     * <p>
     * @param axis the orientation axis
     * @return int value of the size adjustment constant
     * @throws DynamicException if paramter <code>axis</code> is invalid
     */
    public int getSizeAdjustmentConstant(final int axis) {
        
        // This also returns 0 when an expression was given or parsing failed, so 0 alone does not
        // mean the axis is unadjusted.
        final int sizeAdjustmentConstant;
    	switch (axis) {
	    	case AXIS_X:
	    		sizeAdjustmentConstant = ((Integer) sizeAdjustmentX[0]).intValue(); 
	    		break;
	    	case AXIS_Y:
	    		sizeAdjustmentConstant = ((Integer) sizeAdjustmentY[0]).intValue();
	    		break;
	    	default:
	            throw new DynamicException("unknown size adjustment axis");
    	}
    	return sizeAdjustmentConstant;
    }
    
    /**
     * Determines whether an expression has been specified for an size
     * adjustment component.
     * <p>
     * @param axis the base axis
     * @return <code>hasSizeAdjustmentExpression</code> boolean
     * @exception DynamicException if parameter <code>axis</code>
     *  is invalid
     */
    public boolean hasSizeAdjustmentExpression(final int axis) {
    	boolean hasSizeAdjustmentExpression;
    	
    	// Only AXIS_X and AXIS_Y are accepted. Any other value throws.
    	switch (axis) {
	    	case AXIS_X:
	    		// This is true only after a successful parse, because a failed parse leaves slot 1
	    		// null.
	    		hasSizeAdjustmentExpression = 
                    (sizeAdjustmentX[1] != null); 
	    		break;
	    	case AXIS_Y:
	    		hasSizeAdjustmentExpression = 
                    (sizeAdjustmentY[1] != null);
	    		break;
	    	default:
	            throw new DynamicException(
	                "unknown size adjustment axis");
    	}
    	return hasSizeAdjustmentExpression;
    }
    
    /**
     * Returns the specified <code>GeometryHintExpression</code> for
     * an size adjustment axis.
     * @param component of size adjustment axis
     * @return GeometryHintExpression of <code>sizeAdjustmentExpression</code>
     * @throws DynamicException if parameter is invalid
     */
    public GeometryHintExpression getSizeAdjustmentExpression(
    		final int component) {
    	
		final GeometryHintExpression sizeAdjustmentExpression;
    	 
    	switch (component) {
    	case AXIS_X:
            sizeAdjustmentExpression =
                (GeometryHintExpression) sizeAdjustmentX[1];
    		break;
    	case AXIS_Y:
            sizeAdjustmentExpression =
                (GeometryHintExpression) sizeAdjustmentY[1];
    		break;
    	default:
	        throw new DynamicException(
	            "unknown size adjustment axis");
    	}
    	return sizeAdjustmentExpression;
    }
    
    /**
     * Evaluates the expression for the size adjustment
     * axis indicated by the parameter <code>axis</code>.
     * @param axis the size adjustment axis
     * @return double value of <code>resolveSizeAdjustmentExpression</code>
     * @throws GeometryHintExpressionEvaluationException
     * @throws DynamicException if paramter <code>axis</code> is invalid
     */
    public double resolveSizeAdjustmentExpression(final int axis) 
        throws GeometryHintExpressionEvaluationException {
        final double resolveSizeAdjustmentExpression;
        
    	// Slot 1 is null for constants, "None" and failed parses. hasSizeAdjustmentExpression
    	// tells whether there is anything to evaluate.
    	switch (axis) {
	    	case AXIS_X:
                resolveSizeAdjustmentExpression =
                    resolveMetricExpressionValue(
                        (GeometryHintExpression) sizeAdjustmentX[1]);
	    		break;
	    	case AXIS_Y:
                resolveSizeAdjustmentExpression =
                    resolveMetricExpressionValue(
                        (GeometryHintExpression) sizeAdjustmentY[1]);
	    		break;
	    	default:
	            throw new DynamicException("unknown size adjustment axis");
    	}
    	return resolveSizeAdjustmentExpression;
    }

    /**
     * Creates the adjustment data structures. That is, content is parsed that
     * has been specified with the location adjustment geometry hints.
     * Components without a hint get the no-adjustment constant.
     * @param map map of object
     */
    public final void createLocationAdjustments(final Map map) {

    	Attribute content;

    	// Without geometry hints, every slot of the four location arrays stays null.
    	if (geometryhints != null) {
		    content = geometryhints.get("LocationAdjustmentX1");
		    // This constant is shared by every component below that has no hint. Only slot 0 is
		    // set for those components; slots 1 and 2 stay null.
		    final Integer noAdjustment = GeometryHintLocationAdjustment.toObject(0);
	        if (content != null) {
	            // Passing false marks a first creation, while recreateLocationAdjustments passes
	            // true.
	            createLocationAdjustment(map,locationAdjustmentX1,content,false);
	        }
	        else {
	        	locationAdjustmentX1[0] = noAdjustment;        	
	        }
	
		    content = geometryhints.get("LocationAdjustmentY1");
		    if (content != null) {
			    createLocationAdjustment(map,locationAdjustmentY1,content,false);
		    }
	        else {
	        	locationAdjustmentY1[0] = noAdjustment;        	
	        }
	        
		    content = geometryhints.get("LocationAdjustmentX2");
		    if (content != null) {
			    createLocationAdjustment(map,locationAdjustmentX2,content,false);
		    }
	        else {
	        	locationAdjustmentX2[0] = noAdjustment;        	
	        }
	
		    content = geometryhints.get("LocationAdjustmentY2");
		    if (content != null) {
			    createLocationAdjustment(map,locationAdjustmentY2,content,false);
		    }
	        else {
	        	locationAdjustmentY2[0] = noAdjustment;        	
	        }
    	}
    }
 
    /**
     * Recreates the adjustment data structures.<br>
     *
     * Parsing of the data that has been specified with the location
     * adjustment geometry hints will only be performed whenever
     * there is no underlying valid data.
     */
    public final void recreateLocationAdjustments(final Map map) {
        
        if (geometryhints != null) {
            Attribute content = null;
                
            content = geometryhints.get("LocationAdjustmentX1");

            // Components whose earlier parse succeeded, and components with no hint, are left as
            // they are.
            if (content != null && !parsingOK(locationAdjustmentX1))
                createLocationAdjustment(map,locationAdjustmentX1,content,true);
    
            content = geometryhints.get("LocationAdjustmentY1");
                
            if (content != null && !parsingOK(locationAdjustmentY1))
                createLocationAdjustment(map,locationAdjustmentY1,content,true);
                
            content = geometryhints.get("LocationAdjustmentX2");
                
            if (content != null && !parsingOK(locationAdjustmentX2))
                createLocationAdjustment(map,locationAdjustmentX2,content,true);
                
            content = geometryhints.get("LocationAdjustmentY2");
                
            if (content != null && !parsingOK(locationAdjustmentY2))
                createLocationAdjustment(map,locationAdjustmentY2,content,true);
        }
    }
    
    /**
     * Creates the data structures for the size adjustments.
     * @param map
     */
    public final void createSizeAdjustments(final Map map) {
		// Unlike the location arrays, both size arrays are fully written whenever hints exist,
		// whether or not a size hint is present.
		if (geometryhints != null) {
	        createSizeAdjustment(map,sizeAdjustmentX,AXIS_X);
	        createSizeAdjustment(map,sizeAdjustmentY,AXIS_Y);
		}
    }
   
    /**
     * Recreates the data structures for size adjustments.
     * @param map
     */
    public final void recreateSizeAdjustments(final Map map) {
        if (geometryhints != null) {
            recreateSizeAdjustment(map,sizeAdjustmentX,AXIS_X);
            recreateSizeAdjustment(map,sizeAdjustmentY,AXIS_Y);
    	}
    }
    
    /**
     * Actual creation. Distinguishes between constants
     * and expressions. If parsing of the data fails, the
     * no-adjustment constant <code>0</code> is taken for further
     * processing and the expression state is set to the error state.
     * @param map
     * @param info
     * @param component
     */
    private final void createSizeAdjustment(
    		final Map map,
    		final Object []info,
    		final int component) {
    	
    	final Attribute content;
    	int constant = 0;
    	GeometryHintExpression expression = null;
    	GeometryHintExpressionState expressionState = null;
    	
    	// An unknown axis is not rejected here. It gets no content and ends up as constant 0 with
    	// no expression.
    	switch (component) {
    	case AXIS_X:
    		content = geometryhints.get("SizeAdjustmentX");
			break;
    	case AXIS_Y:
    		content = geometryhints.get("SizeAdjustmentY");
    		break;
		default:
			content = null;
    	}
            
        // A value of "None", in any letter case, counts as no hint and gives constant 0 with no
        // expression and no state. The value is cast to String, so a non-string attribute value
        // throws ClassCastException.
        if (content != null && !((String) content.getValue()).equalsIgnoreCase(
        	"None")) {
        
	    	final String datastring = (String) content.getValue();
	        // The constant and expression paths exclude each other. A constant leaves expression
	        // and state null, and an expression leaves the constant at 0.
	        if (GeometryHints.isSizeAdjustmentConstant(datastring)) {
	            constant = GeometryHintSizeAdjustment.toConstant(datastring);
	        }
	        else {
	        	final GeometryHintExpressionParser parser =
	        		new GeometryHintExpressionParser();
	        	try {
	        		expression = parser.parse(map,datastring);
	        		// state 1: parsed successfully
	        		expressionState = new GeometryHintExpressionState(1);	        		
	        	}
	        	catch(GeometryHintExpressionParserException e) {
	        		// state 2: parsing failed
	        		expressionState = new GeometryHintExpressionState(2);
	        	}
	        }
        }
        
		// All three slots are always overwritten, so calling this again discards any earlier
		// expression and state.
		info[0] = GeometryHintSizeAdjustment.toObject(constant);
		info[1] = expression;
		info[2] = expressionState;
    }
    
    /**
     * Recreates a size ajustment that has failed the first time.
     * @param map
     * @param info
     * @param axis
     */
    private final void recreateSizeAdjustment(final Map map,final Object []info,
			final int axis) {
		// Only components holding the no-adjustment constant are revisited, so a real size
		// constant is fixed once parsed. Absent hints, "None", expressions and failed parses all
		// store 0 here and so all pass this test.
		if(info[0].equals(GeometryHintSizeAdjustment.toObject(0))) {
			
			// Absent or "None" hints and plain constants leave slot 2 null, so a fresh state
			// object is created before it is queried.
			if(info[2] == null) info[2] = new GeometryHintExpressionState();
			GeometryHintExpressionState expressionState =
					(GeometryHintExpressionState) info[2];
			
			// An expression that has already parsed (state 1) is kept. Only unparsed or failed
			// ones are tried again against the current map.
			if(!expressionState.isStateActive(1)) {
				
				final Attribute content;
				switch (axis) {
				case AXIS_X:
					content = geometryhints.get("SizeAdjustmentX");
					break;
				case AXIS_Y:
					content = geometryhints.get("SizeAdjustmentY");
					break;
				default:
					content = null;
				}
				
				GeometryHintExpression expression = null;
				if(content != null && !((String) content.getValue()).equalsIgnoreCase(
						"None")) {
					String datastring;
					datastring = (String) content.getValue();
					GeometryHintExpressionParser parser =
							new GeometryHintExpressionParser();
					try {
						expression = parser.parse(map,datastring);
						// State 2 is cleared on success so that later checks do not see the
						// success and failure flags together.
						expressionState.unsetState(2);
						expressionState.setState(1);
					}
					catch(GeometryHintExpressionParserException e) {
						// State 1 was not active on entry, so a repeated failure leaves only state
						// 2 set.
						expressionState.setState(2);
					}
				}
				// This is written even when parsing fails or the hint is absent. Slot 1 then stays
				// null, and hasSizeAdjustmentExpression reports false.
				info[1] = expression;	
			}
		}
	}
    
    /**
     * Creates the original bounding box from the descriptor.
     * @param descriptor
     * @param name
     * @return <code>BoundingBox</code>
     */
    private final BoundingBox createOriginalBoundingBox(
        final GeometryDescriptor descriptor,String name) {
        
        final GeometryDescriptorItem item = descriptor.getItem(name);
        final GeometryItemCoordinates coords = item.getCoordinates();
        int [] x = coords.getComponentsX();
        int [] y = coords.getComponentsY();
        if (geometryhints != null) {
		}
        // The corners come from the first two entries of each component array, so each array must
        // hold at least two values. For example, x {10, 50} and y {20, 80} give BoundingBox(10,
        // 20, 50, 80).
        return new BoundingBox(x[0],y[0],x[1],y[1]);
    }
}
