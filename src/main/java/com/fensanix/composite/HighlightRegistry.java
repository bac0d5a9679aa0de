/*
 * Maps arbitrary keys to Composite cursors in a HashMap. A copy clones the map, so the two
 * registries have separate entries but share the same key and cursor objects. The iterators run
 * over the live map and refuse removal, so entries can only be dropped through unregister or
 * clear.
 */
package com.fensanix.composite;

import com.fensanix.generic.util.DynamicException;

import java.util.HashMap;
import java.util.Iterator;

public class HighlightRegistry {
	
    private final HashMap entries;

    public HighlightRegistry() {
        entries = new HashMap(20);
    }

    public HighlightRegistry(HighlightRegistry other) {
        // HashMap.clone is shallow, so the keys and cursors are not copied.
        entries = (HashMap)other.entries.clone();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    /**
     * containsValue scans every entry, so its cost grows with size.
     */
    public boolean containsCursor(Object cursor) {
        return entries.containsValue(cursor);
    }

    public int size() {
        return entries.size();
    }

    /**
     * Registering an existing key replaces its cursor, and the size does not grow.
     */
    public void register(Object key, Composite cursor) {
        entries.put(key, cursor);
    }

    public void unregister(Object key) {
        entries.remove(key);
    }

    public Composite get(Object key) {
        return (Composite)entries.get(key);
    }

    public void clear() {
        entries.clear();
    }

    public Iterator keyIterator() {
        return new InternalIterator(entries.keySet().iterator());
    }

    public Iterator cursorIterator() {
        return new InternalIterator(entries.values().iterator());
    }

    public HighlightRegistry deepCopy() {
        return new HighlightRegistry(this);
    }

    /**
     * Changing the registry while one of these iterators is open makes the HashMap iterator fail
     * fast with ConcurrentModificationException.
     */
    private final class InternalIterator implements Iterator {

        private final Iterator delegate;

        InternalIterator(Iterator iterator) {
            delegate = iterator;
        }
        
        public boolean hasNext() {
            return delegate.hasNext();
        }
        
        public Object next() {
            return delegate.next();
        }
        
        public void remove() {
            throw new DynamicException("operation not supported");
        }
    }
}
