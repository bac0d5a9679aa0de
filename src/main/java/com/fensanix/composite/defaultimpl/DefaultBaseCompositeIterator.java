/*
 * Adapts a java.util.Iterator to BaseCompositeIterator, delegating hasNext and casting each next
 * element to BaseComposite, so a non-BaseComposite element throws ClassCastException.
 */
package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;

import java.util.Iterator;

class DefaultBaseCompositeIterator implements BaseCompositeIterator {
	
	Iterator iterator;
	
	DefaultBaseCompositeIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return this.iterator.hasNext();
	}

	public BaseComposite next() {
		return (BaseComposite) this.iterator.next();
	}

}
