/*
 * Adapts a plain java.util.Iterator to PrimitiveIterator, casting each element to Primitive in
 * next, with no filtering or removal.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.graphics.Primitive;

import java.util.Iterator;

class DefaultPrimitiveIterator implements PrimitiveIterator {

	DefaultPrimitiveIterator(Iterator iterator) {
		this.iterator = iterator;
	}
	
	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Primitive next() {
		return (Primitive)iterator.next();
	}
	
	Iterator iterator;
}
