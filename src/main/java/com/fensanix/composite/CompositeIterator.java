package com.fensanix.composite;

/**
 * An iterator specifically suited to iterate over a collection of Composites.
 *
 * @see Composite
 * @see java.util.Iterator
 */
public interface CompositeIterator {
    /**
     * Returns <code>true</code> if the iteration has more Composites.
     *
     * @return boolean indicating whether or not there are more components.
     */
    boolean hasNext();

    /**
     * Returns the next Composite in the iteration.
     *
     * @return Composite - the next in the iteration.
     */
    Composite next();
}
