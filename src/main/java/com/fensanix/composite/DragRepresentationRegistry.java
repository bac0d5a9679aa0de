/*
 * Maps Object keys to the BaseComposite shown while dragging, on top of a HashMap, so keys match
 * by equals and hashCode and registering an existing key replaces its value. The copy constructor
 * and deepCopy give the new registry its own map, but since HashMap.clone copies only the map
 * structure, keys and composites are shared with the original. Both iterators wrap the map's own
 * iterators and refuse remove, so entries change only through register, unregister and clear.
 */
package com.fensanix.composite;

import com.fensanix.generic.util.DynamicException;

import java.util.HashMap;
import java.util.Iterator;

public class DragRepresentationRegistry {
    
    // the representations, map of keys and representations
	private final HashMap representations;
    
    public DragRepresentationRegistry() {
        representations = new HashMap(20);
    }// DragRepresentationRegistry
    
    public DragRepresentationRegistry(DragRepresentationRegistry original) {
        representations = (HashMap)original.representations.clone();
    }// DragRepresentationRegistry
    
    public boolean isEmpty() {
        return representations.isEmpty();
    }// isEmpty
    
    public boolean containsKey(Object key) {
        return representations.containsKey(key);
    }// containsKey
    
    /**
     * Despite its name, this checks the registered drag representations, the map's values, by
     * equals.
     */
    public boolean containsCursor(Object cursor) {
        return representations.containsValue(cursor); 
    }// containsCursor
    
    public int size() { return representations.size(); }
    
    public void register(Object key, BaseComposite representation) {
        representations.put(key, representation); 
    }// register
    
    public void unregister(Object key) { 
        representations.remove(key); 
    }// unregister
    
    public BaseComposite get(Object key) { 
        // An unknown key yields null; a value put there by other means would fail this cast with
        // ClassCastException.
        return (BaseComposite)representations.get(key); 
    }// get
    
    public void clear() { representations.clear(); }
    
    public Iterator keyIterator() {
        return new InternalIterator(representations.keySet().iterator());
    }// keyIterator

    /**
     * Iterates the registered representations, not cursors.
     */
    public Iterator cursorIterator() {
        return new InternalIterator(representations.values().iterator());
    }// cursorIterator
    
    public DragRepresentationRegistry deepCopy() {
        return new DragRepresentationRegistry(this);
    }// deepCopy
    
    private final class InternalIterator implements Iterator {
        
        private final Iterator iterator;
        
        InternalIterator(Iterator iterator) {
            this.iterator = iterator;
        }// <init>
        
        public boolean hasNext() { return iterator.hasNext(); }
        public Object next() { return iterator.next(); }
        /**
         * Removal through an iterator throws DynamicException.
         */
        public void remove() { throw new DynamicException("operation not supported"); }
        
    }// InternalIterator
}// DragRepresentationRegistry
