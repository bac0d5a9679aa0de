/*
 * Moves a single point item in place using the same code table as the polygon vertices. For each
 * axis, code 0 applies an attached expression and code 2 scales by the location factor. Codes 3/4
 * (x) or 5/6 (y) snap to the coordinate system's scale minimum or maximum, and other codes leave
 * the value untouched.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryHintExpression;
import com.fensanix.composite.geometry.GeometryHintExpressionEvaluationException;

class GeometryAdjustmentPunctual {

    static final void adjust(
    		CoordinateSystem coordsys, GeometryDataAddDescriptorItemPunctual punctual,	        		
		double sizeHFactor, double sizeVFactor,
		double locationHFactor, double locationVFactor,
		boolean suppressResolve) {

    	Object[] locationAdjustmentX = punctual.locationAdjustmentX;
    	Object[] locationAdjustmentY = punctual.locationAdjustmentY;
    	
        // Element 0 of each adjustment array must be a non-null Integer; for code 0, element 1 may
        // hold the expression.
        int x_a = ((Integer)locationAdjustmentX[0]).intValue();
        int y_a = ((Integer)locationAdjustmentY[0]).intValue();	    	

        // coords aliases the point's components, so x (index 0) and y (index 1) are overwritten
        // directly.
        int[] coords = punctual.coordAdjusted.components;

        // adjustment constants: 0 = expression, 2 = scaled by location factor,
        // 3 (x) / 5 (y) = scale minimum, 4 (x) / 6 (y) = scale maximum
        switch(x_a) {
	        
    		case 0:
    		    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentX)) {
    			    GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentX[1];
    			    try {
    			        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
    			        // A Double.MIN_VALUE result, like a failed evaluation, keeps the previous
    			        // x.
    			        if (result != Double.MIN_VALUE) {
    				        coords[0] = (int) Math.round(result);
    			        }
    		        } catch (GeometryHintExpressionEvaluationException ge) {
    			        // ignore; no x location adjustment possible
    		        }
    		    }
    			break;

    		case 2:
    			// Scaling uses the current x, so 40 with factor 1.5 becomes 60, and repeated calls
    			// compound.
    			coords[0] = (int)Math.round(coords[0] * locationHFactor);
    			break;
    			
    		case 3:
    			coords[0] = (int)Math.round(coordsys.getScaleMinimum(0));
    			break;
    			
	    	case 4:
	    	    coords[0] = (int)Math.round(coordsys.getScaleMaximum(0));
	    	    break;
    	}

    	// The y decision uses axis 1 and its own codes 5 and 6, independently of what happened to
    	// x.
    	switch (y_a) {

            case 0:
                if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentY)) {
                    GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentY[1];
                    try {
                        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
                        if (result != Double.MIN_VALUE) {
                            coords[1] = (int) Math.round(result);
                        }
                    } catch (GeometryHintExpressionEvaluationException ge) {
                        // ignore; no y location adjustment possible
                    }
                }
                break;

            case 2:
            	coords[1] = (int) Math.round(coords[1] * locationVFactor);
                break;

            case 5:
            	coords[1] = (int) Math.round(coordsys.getScaleMinimum(1));
            	break;

            case 6:
            	coords[1] = (int) Math.round(coordsys.getScaleMaximum(1));
            	break;
    	}	
    }  
}
