package com.fensanix.composite.defaultimpl;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeIterator;

import java.util.Iterator;

/**
 * Package internal wrapper of a java.util.Iterator to the CompositeIterator interface.
 */
class DefaultCompositeIterator implements CompositeIterator {
    /**
     * Holds the wrapped iterator; every element it yields must be a Composite.
     */
    Iterator iterator;

    /**
     * Constructor. Wraps the given iterator.
     *
     * @param iterator java.util.Iterator
     */
    DefaultCompositeIterator(final Iterator iterator) {
        super();

        this.iterator = iterator;

    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Composite next() {
        // Throws ClassCastException if the wrapped iterator yields anything other than a
        // Composite.
        return ( Composite )iterator.next();
    }
}
