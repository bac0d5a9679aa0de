/*
 * Records a composite's location, size, minimum size, event mask and the state of each of its
 * primitives at the moment of construction. Later reads return this snapshot rather than the
 * composite's live values.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.generic.util.Debug;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.HashMap;
import java.util.Map;

class DefaultCompositeState implements CompositeState
{
    /**
     * The location of the composite for this state.
     */
    Coordinate location;
    /**
     * The size of the composite for this state.
     */
    Size size;
    /**
     * The minimum size of the composite.
     */
    Size minimumsize;
    /**
     * The event mask of this composite.
     */
    int eventmask;
    /**
     * Map that maps primitives to their respective states.
     */
    Map primitive_states;

    /**
     * Leaves every field null or 0, so the package-visible fields must be set before the getters
     * build objects from them.
     */
    DefaultCompositeState()
    {
    }

    DefaultCompositeState(Composite composite)
	{
        this.location = composite.getLocation();
        this.size = composite.getSize();
        this.minimumsize = composite.getMinimumSize();
        this.eventmask = composite.getEventMask();
        this.primitive_states = new HashMap();
        // Each primitive is a key mapped to the state it reports now; a primitive the iterator
        // yields twice keeps its last state.
        for (PrimitiveIterator pit = composite.getPrimitiveIterator(); pit.hasNext();) {
			Primitive p = pit.next();
			primitive_states.put(p, p.getState());
        }
	}

    public Coordinate getLocation()
	{
		// Returns a new Coordinate built from the stored one on each call, rather than the stored
		// field.
		return new Coordinate(location);
	}

	public Size getSize()
	{
		return new Size(size);
	}

	public Size getMinimumSize()
	{
		return new Size(minimumsize);
	}

	public int getEventMask()
	{
		return eventmask;
	}

	public final Map getPrimitiveStateMap()
    {
        // Unlike the other getters, hands out the stored map itself, so changes made through it
        // alter this snapshot.
        return primitive_states;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(128);
        sb.append("CompositeState [");
        sb.append(Debug.hashcode(this));
        sb.append("]");
        // Only location and size are printed; the minimum size, mask and primitive states are left
        // out.
        sb.append(" location=" + location);
        sb.append(" size=" + size);
        return sb.toString();
    }
}
