/*
 * Read-only view of a composite line's state: its type, per-point interaction flag, label
 * visibility, placement, location and size, and its coordinates.
 */
package com.fensanix.composite;

import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

public interface CompositeLineState  {

	/*
	 * =======================================================================
	 * getter methods
	 * =======================================================================
	 */

    public int getType();
    
    /**
     * Tells wether a point = one coordinate 
     * may trigger interaction events.
     */
    public boolean isEachPointInteractionAllowed();
    
    public boolean isLabelVisible();

    /**
     * Position code read back together with getLabelLocation and getLabelSize to restore the
     * label.
     */
    public int getLabelPositioning();
    
    public Coordinate getLabelLocation();
    
    public Size getLabelSize();

    public Coordinate[] getCoordinates();


}
