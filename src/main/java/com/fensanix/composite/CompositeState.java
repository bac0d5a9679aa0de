package com.fensanix.composite;

import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.Map;

/**
 * Snapshot of a composite's geometry, event mask and per-primitive states.
 */
public interface CompositeState  {

    public Coordinate getLocation();

    public Size getSize();

    public Size getMinimumSize();

    /**
     * Bit mask of the EVENT_MASK_* flags.
     */
    public int getEventMask();

    /**
     * 
     * @return A <code>Map</code> of key/value pairs where
     * key is of type <code>java.lang.String</code> and
     * value is of type <code>com.fensanix.composite.CompositePrimitiveState</code>
     */
    public Map getPrimitiveStateMap();

}
