/*
 * Moves the vertices of a polygonal descriptor item in place, driven by per-coordinate adjustment
 * codes stored on the item. adjust always runs the vertex pass over coordsAdjusted, and runs a
 * second pass over pairs of reference points only when coordsRefAdjusted is non-null. Both passes
 * share one decision table. Code 0 evaluates an attached expression, code 2 multiplies by the
 * location factor, and codes 3/4 (x) or 5/6 (y) snap to the coordinate system's scale minimum or
 * maximum. Any other code leaves the coordinate as it is, and a failed evaluation or a
 * Double.MIN_VALUE result also means no adjustment.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryHintExpression;
import com.fensanix.composite.geometry.GeometryHintExpressionEvaluationException;

final class GeometryAdjustmentPolygon {

	/**
	 * Fits the polygon to the size/location adjustments as specified
	 * in the polygon item.
	 */
	static final void adjust(
    		CoordinateSystem coordsys, GeometryDataDescriptorItemPolygonal polygon,
    		double rectSizeHFactor, double rectSizeVFactor,			
			double rectLocationHFactor, double rectLocationVFactor,
    		boolean suppressResolve) {

    	// The vertex pass runs unconditionally; the pair pass below works on coordsRefAdjusted and
    	// the segment adjustment arrays instead.
    	adjustPoints(
        	coordsys, polygon, rectSizeHFactor, rectSizeVFactor, rectLocationHFactor, rectLocationVFactor, suppressResolve);       
		
    	// When coordsRefAdjusted is null the pair pass is skipped entirely; when it is non-null,
    	// locationAdjustmentsSegmentX/Y must also be set, since adjustSegments dereferences them
    	// without a check.
    	if(polygon.coordsRefAdjusted != null) {
	    	adjustSegments(
	    		coordsys, polygon, rectSizeHFactor, rectSizeVFactor, rectLocationHFactor, rectLocationVFactor, suppressResolve);
		}
	}    

    /**
     * Rewrites each vertex of coordsAdjusted in place, making one x and one y decision per index
     * i. Row i of locationAdjustmentsX/Y describes vertex i: element 0 is an Integer code and, for
     * code 0, element 1 may hold the expression. Both arrays need at least coordsAdjusted.length
     * rows.
     */
    private static final void adjustPoints(
    		CoordinateSystem coordsys, GeometryDataDescriptorItemPolygonal polygon,
    		double sizeHFactor, double sizeVFactor, double locationHFactor, double locationVFactor,
    		boolean suppressResolve) {

    	Object[][] locationAdjustmentsX = polygon.locationAdjustmentsX;
    	Object[][] locationAdjustmentsY = polygon.locationAdjustmentsY;
    	
    	// adjustment constants: 0 = expression, 2 = scaled by location factor,
    	// 3 (x) / 5 (y) = scale minimum, 4 (x) / 6 (y) = scale maximum
    	for(int i = 0; i < polygon.coordsAdjusted.length; ++i) {
       
        	// Unboxing assumes element 0 is a non-null Integer. Anything else throws
        	// ClassCastException or NullPointerException and aborts the remaining vertices.
        	int x_a = ((Integer)locationAdjustmentsX[i][0]).intValue();
        	int y_a = ((Integer)locationAdjustmentsY[i][0]).intValue();	    	

        	// coords aliases the vertex's component array, so the assignments below change the
        	// polygon directly; index 0 is x and index 1 is y.
        	int[] coords = polygon.coordsAdjusted[i].components;

        	switch(x_a) {
    	        
        		case 0:
		    	    // Without an attached expression, code 0 leaves x unchanged.
		    	    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentsX[i])) {
		    		    GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentsX[i][1];
		    		    try {
		    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
		    		        // Double.MIN_VALUE, the smallest positive double rather than a
		    		        // negative number, is the no-value marker, so exactly that result
		    		        // keeps x. Other results are rounded half up: 12.5 becomes 13 and
		    		        // -12.5 becomes -12.
		    		        if (result != Double.MIN_VALUE) {
		    			        coords[0] = (int) Math.round(result);
		    		        }
		    	        } catch (GeometryHintExpressionEvaluationException ge) {
		    		        // ignore; no x location adjustment possible
		    	        }
		    		}
        			break;
        			
        		case 2:
        			// Scales the current x, so 150 with factor 0.5 becomes 75, and 7 becomes 4
        			// because 3.5 rounds up.
        			coords[0] = (int)Math.round(coords[0] * locationHFactor);
        			break;
        			
        		case 3:
        			// Snaps x to the minimum of axis 0 whatever its previous value; case 4 snaps
        			// it to the maximum of the same axis.
        			coords[0] = (int)Math.round(coordsys.getScaleMinimum(0));
        			break;
        			
		    	case 4:
		    	    coords[0] = (int)Math.round(coordsys.getScaleMaximum(0));
		    	    break;
        	}

        	// The y decision is independent of the x decision and uses axis 1. Codes 3 and 4 are
        	// not y codes, so they leave y unchanged here, just as 5 and 6 leave x unchanged
        	// above.
        	switch (y_a) {

                case 0:
                    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentsY[i])) {
                        GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentsY[i][1];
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
    
    
    /**
     * This method handles possible segment adjustment for a polygon.
     * 
     */
    private static final void adjustSegments(
    		CoordinateSystem coordsys, GeometryDataDescriptorItemPolygonal polygon,
    		double sizeHFactor, double sizeVFactor, double locationHFactor, double locationVFactor,
    		boolean suppressResolve) {
    	    	
    	// Reference points come in pairs. For vertex index i, entries 2*i and 2*i+1 of
    	// coordsRefAdjusted and of both segment arrays form one pair, so all of them need at least
    	// twice as many entries as coordsAdjusted; with 3 vertices, indices 0 to 5 are read.
    	Object[][] locationAdjustmentsX = polygon.locationAdjustmentsSegmentX;
    	Object[][] locationAdjustmentsY = polygon.locationAdjustmentsSegmentY;

    	// The bound is the vertex count, so reference entries at or beyond 2*coordsAdjusted.length
    	// are never adjusted.
    	for(int i = 0; i < polygon.coordsAdjusted.length; ++i) {
       
        	// All four codes are read before any coordinate changes, and each one fails like the
        	// vertex pass on a non-Integer.
        	int x_a1 = ((Integer)locationAdjustmentsX[2*i][0]).intValue();
        	int y_a1 = ((Integer)locationAdjustmentsY[2*i][0]).intValue();	    	
        	int x_a2 = ((Integer)locationAdjustmentsX[2*i+1][0]).intValue();
        	int y_a2 = ((Integer)locationAdjustmentsY[2*i+1][0]).intValue();	    	
        	
        	int[] coords1 = polygon.coordsRefAdjusted[2*i].components;
        	int[] coords2 = polygon.coordsRefAdjusted[2*i+1].components;

        	// The four switches apply the vertex table to the first point's x and y, then to the
        	// second point's x and y. Each decision depends only on its own code and the current
        	// value.
        	switch(x_a1) {
    	        
        		case 0:
		    	    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentsX[2*i])) {
		    		    GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentsX[2*i][1];
		    		    try {
		    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
		    		        if (result != Double.MIN_VALUE) {
		    			        coords1[0] = (int) Math.round(result);
		    		        }
		    	        } catch (GeometryHintExpressionEvaluationException ge) {
		    		        // ignore; no x location adjustment possible
		    	        }
		    		}
        			break;
        			
        		case 2:
        			// Because the value is scaled in place, running the adjustment twice compounds
        			// the factor: at 0.5, 100 becomes 50, then 25.
        			coords1[0] = (int)Math.round(coords1[0] * locationHFactor);
        			break;
        			
        		case 3:
        			coords1[0] = (int)Math.round(coordsys.getScaleMinimum(0));
        			break;
        			
		    	case 4:
		    	    coords1[0] = (int)Math.round(coordsys.getScaleMaximum(0));
		    	    break;
        	}

        	switch (y_a1) {

                case 0:
                    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentsY[2*i])) {
                        GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentsY[2*i][1];
                        try {
                            double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
                            if (result != Double.MIN_VALUE) {
                                coords1[1] = (int) Math.round(result);
                            }
                        } catch (GeometryHintExpressionEvaluationException ge) {
                            // ignore; no y location adjustment possible
                        }
                    }
                    break;

                case 2:
                	coords1[1] = (int) Math.round(coords1[1] * locationVFactor);
                    break;

                case 5:
                	coords1[1] = (int) Math.round(coordsys.getScaleMinimum(1));
                    break;

                case 6:
                	coords1[1] = (int) Math.round(coordsys.getScaleMaximum(1));
                    break;
        	}
        
        	// Second point of the pair, driven by row 2*i+1 of the same arrays.
        	switch(x_a2) {
    	        
        		case 0:
		    	    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentsX[2*i+1])) {
		    		    GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentsX[2*i+1][1];
		    		    try {
		    		        double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
		    		        if (result != Double.MIN_VALUE) {
		    			        coords2[0] = (int) Math.round(result);
		    		        }
		    	        } catch (GeometryHintExpressionEvaluationException ge) {
		    		        // ignore; no x location adjustment possible
		    	        }
		    		}
        			break;
        			
        		case 2:
        			coords2[0] = (int)Math.round(coords2[0] * locationHFactor);
        			break;
        			
        		case 3:
        			coords2[0] = (int)Math.round(coordsys.getScaleMinimum(0));
        			break;
        			
		    	case 4:
		    	    coords2[0] = (int)Math.round(coordsys.getScaleMaximum(0));
		    	    break;
        	}

        	switch (y_a2) {

                case 0:
                    if (GeometryDataDescriptorItem.hasLocationAdjustmentExpression(locationAdjustmentsY[2*i+1])) {
                        GeometryHintExpression expr = (GeometryHintExpression)locationAdjustmentsY[2*i+1][1];
                        try {
                            double result = GeometryDataDescriptorItem.resolveMetricExpressionValue(expr);
                            if (result != Double.MIN_VALUE) {
                                coords2[1] = (int) Math.round(result);
                            }
                        } catch (GeometryHintExpressionEvaluationException ge) {
                            // ignore; no y location adjustment possible
                        }
                    }
                    break;

                case 2:
                	coords2[1] = (int) Math.round(coords2[1] * locationVFactor);
                    break;

                case 5:
                	coords2[1] = (int) Math.round(coordsys.getScaleMinimum(1));
                    break;

                case 6:
                	coords2[1] = (int) Math.round(coordsys.getScaleMaximum(1));
                    break;
        	}
        }
    		
    }
    
}
