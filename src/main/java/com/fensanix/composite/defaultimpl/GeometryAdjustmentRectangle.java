/*
 * Recomputes a rectangle's adjusted bounding box from its original one, with one decision per edge
 * in a fixed order: minimum x, minimum y, maximum x, maximum y. The minimum passes move the whole
 * box while keeping the original width or height. The maximum passes then overwrite only
 * coordsX[1] or coordsY[1], so they can resize what the earlier passes placed. Location adjustment
 * constants choose each case, and the maximum passes and aligned cases also consult size
 * adjustment constants. Values of bbox_adjusted that no reached case sets keep whatever they held
 * before.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryHintExpression;
import com.fensanix.composite.geometry.GeometryHintExpressionEvaluationException;

final class GeometryAdjustmentRectangle {

	/**
	 * Fits the rectangle item to the size/location adjustments as
	 * specified in the rectangle item.
	 */
    static final void adjust(
    		CoordinateSystem coordsys, GeometryDataDescriptorItemRectangular rectangle,
    		double sizeHFactor, double sizeVFactor,			
			double locationHFactor, double locationVFactor,
    		boolean suppressResolve) {

    	// Every derived value comes from bbox_original before anything is written, so it stays
    	// fixed while bbox_adjusted changes; x1 and y1 are the original maximum coordinates.
    	int x1 = rectangle.bbox_original.coordsX[1], y1 = rectangle.bbox_original.coordsY[1];
    	int width = rectangle.bbox_original.getWidth(), height = rectangle.bbox_original.getHeight();
	    // Size-scaled values use the size factors and location-scaled ones use the location
	    // factors. For coordsX {10, 50}, sizeHFactor 2 and locationHFactor 0.5, x1s is 20, x1l is
	    // 5 and x2l is 25.
	    int x1s = (int) Math.round(rectangle.bbox_original.coordsX[0] * sizeHFactor);
	    int y1s = (int) Math.round(rectangle.bbox_original.coordsY[0] * sizeVFactor);
	    int wti = (int) Math.round(rectangle.bbox_original.getWidth() * sizeHFactor);
	    int hti = (int) Math.round(rectangle.bbox_original.getHeight() * sizeVFactor);
	    int x1l = (int) Math.round(rectangle.bbox_original.coordsX[0] * locationHFactor);
      	int x2l = (int) Math.round(rectangle.bbox_original.coordsX[1] * locationHFactor);
  	    int y1l = (int) Math.round(rectangle.bbox_original.coordsY[0] * locationVFactor);
    	int y2l = (int) Math.round(rectangle.bbox_original.coordsY[1] * locationVFactor);
    	    	
    	// min. x-coordinate
    	switch (rectangle.getLocationAdjustmentConstant(0)) {
       	    
		    // An expression fixes the minimum x and the maximum follows at the original width, so
		    // result 30 and width 40 give {30, 70}.
		    case 0:
	    	    if (rectangle.hasLocationAdjustmentExpression(0)) {
	    		    GeometryHintExpression expr = rectangle.getLocationAdjustmentExpression(0);
	    		    try {
	    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
	    		        if (result != Double.MIN_VALUE) {
	    		        	rectangle.bbox_adjusted.coordsX[0] = (int) Math.round(result);
	    		        	rectangle.bbox_adjusted.coordsX[1] = (int) Math.round(result + width);
						}
	    	        } catch (GeometryHintExpressionEvaluationException ge) {
	    		        // ignore; no x location adjustment possible
	    	        }
	    	    }
		    	break;
		    	
		    // Moves the box by scaling its minimum but keeps the width unscaled: {10, 50} with
		    // factor 0.5 and width 40 becomes {5, 45}.
		    case 2:
		    	rectangle.bbox_adjusted.coordsX[0] = x1l;
		    	rectangle.bbox_adjusted.coordsX[1] = x1l + width;
		    	break;    	

	    	case 3:
	    	    rectangle.bbox_adjusted.coordsX[0] = (int) Math.round(coordsys.getScaleMinimum(0));
	    	    rectangle.bbox_adjusted.coordsX[1] = rectangle.bbox_adjusted.coordsX[0] + width;
		    	break;
		    	
		    // Code 4 aligns the box to the axis maximum, with the size constant choosing how; size
		    // constants not listed leave x unchanged.
		    case 4:
		    	switch(rectangle.getSizeAdjustmentConstant(0)) {
					
		    		case 0:	
		    			
		    		// Size constants 0 and 1 share this branch. The minimum is placed the scaled
		    		// width wti below the scale maximum, and the maximum comes from the unscaled
		    		// width: maximum 100, wti 80 and width 40 give {20, 60}.
		    		case 1:
		    			rectangle.bbox_adjusted.coordsX[0] = (int) Math.round(coordsys.getScaleMaximum(0) - wti);
				    	rectangle.bbox_adjusted.coordsX[1] = rectangle.bbox_adjusted.coordsX[0] + width;
				    	break;     			
		    			
		    		case 3:
		    			rectangle.bbox_adjusted.coordsX[0] = (int) Math.round(coordsys.getScaleMinimum(0));
				    	rectangle.bbox_adjusted.coordsX[1] = rectangle.bbox_adjusted.coordsX[0] + width;
				    	break;
				    	
		    		// Places the minimum at the size-scaled x1s and keeps the unscaled width.
		    		case 5:
		    			rectangle.bbox_adjusted.coordsX[0] = x1s;
			    		rectangle.bbox_adjusted.coordsX[1] = x1s + width;
			    		break;
		    	}
		    	break;
	    }
    	
    	// y-coordinate adjustment    	

    	switch (rectangle.getLocationAdjustmentConstant(1)) {
	    		
		    // The y codes are 5 and 6 instead of 3 and 4, and the nested size constants are 0/1, 4
		    // and 6. Otherwise each case mirrors the x pass, with height in place of width.
		    case 0:
	    	    if (rectangle.hasLocationAdjustmentExpression(1)) {
	    		    GeometryHintExpression expr = rectangle.getLocationAdjustmentExpression(1);
	    		    try {
	    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
	    		        if (result != Double.MIN_VALUE) {
	    			        rectangle.bbox_adjusted.coordsY[0] = (int) Math.round(result);
	    			        rectangle.bbox_adjusted.coordsY[1] = (int) Math.round(result + height);
		    	        }
	    	        } catch (GeometryHintExpressionEvaluationException ge) {
	    		        // ignore; no y location adjustment possible
	    	        }
	    	    }
		    	break;	    

		    case 2:
		    	rectangle.bbox_adjusted.coordsY[0] = y1l;
		    	rectangle.bbox_adjusted.coordsY[1] = (y1l + height);
    			break;

	    	case 5:
	    	    rectangle.bbox_adjusted.coordsY[0] = (int) Math.round(coordsys.getScaleMinimum(1));
	    	    rectangle.bbox_adjusted.coordsY[1] = rectangle.bbox_adjusted.coordsY[0] + height;
		    	break;
		    	
		    case 6:	    
		    	switch(rectangle.getSizeAdjustmentConstant(1)) {
				
		    		case 0:	    		
		    		case 1:
		    			rectangle.bbox_adjusted.coordsY[0] = (int) Math.round(coordsys.getScaleMaximum(1) - hti);
		    			rectangle.bbox_adjusted.coordsY[1] = rectangle.bbox_adjusted.coordsY[0] + height;
				    	break;     			
		    			
		    		case 4:	    			
		    			rectangle.bbox_adjusted.coordsY[0] = (int) Math.round(coordsys.getScaleMinimum(1));
				    	rectangle.bbox_adjusted.coordsY[1] = rectangle.bbox_adjusted.coordsY[0] + height;
				    	break;
				    	
		    		case 6:
		    			rectangle.bbox_adjusted.coordsY[0] = y1s;
			    		rectangle.bbox_adjusted.coordsY[1] = y1s + height;
				    	break;
		    		}
		    	break;
		    }

    	// max. x-coordinate: 
	    // either size adjustment or a relative movement of the max. coordinate.    		    

    	switch (rectangle.getLocationAdjustmentConstant(2)) {
    		
		    // This pass must follow the minimum-x pass because the size cases read the already
		    // adjusted coordsX[0]. If an expression is attached, a failed evaluation or
		    // Double.MIN_VALUE result leaves the maximum alone and no size adjustment is tried.
		    case 0:
		    	if (rectangle.hasLocationAdjustmentExpression(2)) {
	    		    GeometryHintExpression expr = rectangle.getLocationAdjustmentExpression(2);
	    		    try {
	    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
	    		        if (result != Double.MIN_VALUE) {
	    			        rectangle.bbox_adjusted.coordsX[1] = (int) Math.round(result);
		    	        }
	    	        } catch (GeometryHintExpressionEvaluationException ge) {
	    		        // ignore; no x location adjustment possible
	    	        }
	    	    } else {
	    	    	// handle size adjustment
	    	    	switch (rectangle.getSizeAdjustmentConstant(0)) {
                        	    
		    			case 0:
				    		if (rectangle.hasSizeAdjustmentExpression(0)) {
			    		        GeometryHintExpression expr = rectangle.getSizeAdjustmentExpression(0);
			    		        try {
			    			        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
			    			        // As for the locations, Double.MIN_VALUE (no value) leaves the size.
			    			        if (result != Double.MIN_VALUE) {
			    			        // The size expression acts as a width measured from the
			    			        // adjusted minimum: minimum 20 and result 35 give maximum 55.
			    			        rectangle.bbox_adjusted.coordsX[1] = (int) Math.round(rectangle.bbox_adjusted.coordsX[0] + result);
			    			        }
			    	        	} catch (GeometryHintExpressionEvaluationException ge) {
			    	        		// ignore; no x size adjustment possible
			    	        	}
						    }
				    	break;
				    	
				    case 2:
				    	rectangle.bbox_adjusted.coordsX[1] = x2l;
				    	break;
				    	
		    		case 3:
		    			// Stretches the box over the full scale range from its adjusted minimum,
		    			// so range 100 from minimum 20 gives maximum 120.
		    			rectangle.bbox_adjusted.coordsX[1] = (int) Math.round(rectangle.bbox_adjusted.coordsX[0] + coordsys.getScaleRange(0));
	                    break;
				    	
		    		case 5:
	        			rectangle.bbox_adjusted.coordsX[1] = (int) Math.round(coordsys.getScaleMaximum(0));
		    			break;
	    	    }
		   }
		   break;

		    case 1:
		    	// Restores the original maximum x, however the minimum was moved.
		    	rectangle.bbox_adjusted.coordsX[1] = x1;
		    	break;

		    case 2:
		    	// When the minimum also used code 2, both edges scale and so does the width: {10,
		    	// 50} at 0.5 becomes {5, 25}.
		    	rectangle.bbox_adjusted.coordsX[1] = x2l;
		    	break;

		    case 4:
		    	rectangle.bbox_adjusted.coordsX[1] = (int) Math.round(coordsys.getScaleMaximum(0));
		    	break;
    	}

    	// max. y-coordinate: 
	    // either size adjustment or a relative movement of the max. coordinate.    		    
    	switch (rectangle.getLocationAdjustmentConstant(3)) {
    		
		    case 0:
		    	// The y maximum follows the x maximum's rules with size constants 0, 2, 4 and 6 on
		    	// axis 1; being last, it decides the final coordsY[1].
		    	if (rectangle.hasLocationAdjustmentExpression(3)) {
	    		    GeometryHintExpression expr = rectangle.getLocationAdjustmentExpression(3);
	    		    try {
	    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
	    		        if (result != Double.MIN_VALUE) {
	    			        rectangle.bbox_adjusted.coordsY[1] = (int) Math.round(result);
	    			        return;
		    	        }
	    	        } catch (GeometryHintExpressionEvaluationException ge) {
	    		        // ignore; no y location adjustment possible
	    	        }
	    	    } else {
	    	    	// handle size adjustment
	    	    	switch (rectangle.getSizeAdjustmentConstant(1)) {
                        	    
		    			case 0:
				    		if (rectangle.hasSizeAdjustmentExpression(1)) {
			    		        GeometryHintExpression expr = rectangle.getSizeAdjustmentExpression(1);
			    		        try {
			    			        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
			    			        // As for x, Double.MIN_VALUE (no value) leaves the size.
			    			        if (result != Double.MIN_VALUE) {
			    			        rectangle.bbox_adjusted.coordsY[1] = (int) Math.round(rectangle.bbox_adjusted.coordsY[0] + result);
			    			        }
			    	        	} catch (GeometryHintExpressionEvaluationException ge) {
			    	        		// ignore; no y size adjustment possible
			    	        	}
						    }
				    	break;
				    	
				    case 2:
				    	rectangle.bbox_adjusted.coordsY[1] = y2l;
				    	break;
				    	
		    		case 4:
		    			// Stretches from the adjusted minimum y over the full range of axis 1.
		    			rectangle.bbox_adjusted.coordsY[1] = (int) Math.round(rectangle.bbox_adjusted.coordsY[0] + coordsys.getScaleRange(1));
				    	break;
				    	
		    		case 6:
	        			rectangle.bbox_adjusted.coordsY[1] = (int) Math.round(coordsys.getScaleMaximum(1));
		    			break;
	    	    }
		   }
		   break;

		    case 1:
		    	// Restores the original maximum y.
		    	rectangle.bbox_adjusted.coordsY[1] = y1;
		    	break;

		    case 2:
		    	rectangle.bbox_adjusted.coordsY[1] = y2l;
		    	break;

		    case 6:
		    	rectangle.bbox_adjusted.coordsY[1] = (int) Math.round(coordsys.getScaleMaximum(1));
		    	break;
    	}
	         
    }


}
