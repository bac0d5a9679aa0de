package com.fensanix.composite;

import com.fensanix.graphics.Primitive;

/**
 * Represents a handle for a composite's primitives, that can 
 * be used to iterate over the primitives of a composite.
 */
public interface PrimitiveIterator {
			
	/**
	 * @return The next primitive.
	 */
	public Primitive next();
	
	/**
	 * @return true if there is at least one further primitive, false
	 * otherwise.
	 */
	public boolean hasNext();
	
}
